/*
 * Pairs a list of article rows with a next string. Both are read-only here and stay null unless
 * filled by reflection.
 */
package com.evrorex.biblimags.models;

import com.evrorex.biblimags.search.model.ArticleHitList;

import java.io.Serializable;
import java.util.ArrayList;

public class GetDetailedArticles implements Serializable {
    private String next;
    private ArrayList<Articles> mArticlesList;

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public ArrayList<Articles> getmArticlesList() {
        return mArticlesList;
    }

    public String getNext() {
        return next;
    }

    /** An article row: search.model.ArticleHitList's fields, under the name the callers use. */
    public class Articles extends ArticleHitList {
    }
}
