package com.evrorex.biblimags.models;

public class TrendingSearchModel {
    private String trending_Magazines;
    private String trending_News;
    private String trending_articles;

    public String getTrending_Magazines() {
        return trending_Magazines;
    }

    public String getTrending_News() {
        return trending_News;
    }

    public String getTrending_articles() {
        return trending_articles;
    }
}
