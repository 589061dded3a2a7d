/*
 * Groups one category, identified by cid and cn, with its magazines and articles. On a fresh
 * instance mList is an empty list and cid and cn are empty strings, while articleList alone is
 * null and needs a check before use.
 */
package com.evrorex.biblimags.models;

import java.util.ArrayList;

public class MyInterest {
    private ArrayList<GetDetailedArticles.Articles> articleList;
    ArrayList<Magazines> mList = new ArrayList<Magazines>();
    String cid = "", cn = "";

    public ArrayList<GetDetailedArticles.Articles> getArticleList() {
        return articleList;
    }

    public void setArticleList(ArrayList<GetDetailedArticles.Articles> articleList) {
        this.articleList = articleList;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public ArrayList<Magazines> getmList() {
        return mList;
    }

    public void setmList(ArrayList<Magazines> mList) {
        this.mList = mList;
    }
}
