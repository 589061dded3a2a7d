package com.evrorex.biblimags.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TrendingSearchModel {
    @SerializedName("Trending_Magazines")
    private List<String> trending_Magazines = new ArrayList<>();
    @SerializedName("Trending_News")
    private List<String> trending_News = new ArrayList<>();
    @SerializedName("Trending_articles")
    private List<String> trending_articles = new ArrayList<>();

    public List<String> getTrending_Magazines() {
        return trending_Magazines;
    }

    public List<String> getTrending_News() {
        return trending_News;
    }

    public List<String> getTrending_articles() {
        return trending_articles;
    }
}
