/*
 * Has the same shape as MyInterest, but its magazine list holds MagData and is typed as the List
 * interface, so any List implementation can be stored. On a fresh instance mList is an empty
 * ArrayList, cid and cn are "", and only articleList is null.
 */
package com.evrorex.biblimags.models;

import java.util.ArrayList;
import java.util.List;

public class MyInterestNew {
    private ArrayList<GetDetailedArticles.Articles> articleList;
    List<MagData> mList = new ArrayList<MagData>();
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

    public List<MagData> getmList() {
        return mList;
    }

    public void setmList(List<MagData> mList) {
        this.mList = mList;
    }
}
