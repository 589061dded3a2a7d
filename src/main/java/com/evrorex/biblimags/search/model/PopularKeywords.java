/*
 * Carries the trending data returned for popular searches: three string lists, a list of magazine
 * names and a list of MagTrend entries, each filled by Gson from its exact JSON key. Nothing here
 * links the lists to each other, so equal length or matching order between trendingMagazines and
 * trendingMagazinesName is not checked. Any list whose key is missing stays null.
 */
package com.evrorex.biblimags.search.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PopularKeywords {

    @SerializedName("Trending_Magazines")
    @Expose
    private List<String> trendingMagazines = null;
    /**
     * This key's casing differs from its neighbours ("Trending_articles"), and Gson matches keys
     * exactly, so changing it to match the others would leave this list null.
     */
    @SerializedName("Trending_articles")
    @Expose
    private List<String> trendingArticles = null;
    @SerializedName("Trending_News")
    @Expose
    private List<String> trendingNews = null;
    @SerializedName("Trending_Magazines_name")
    @Expose
    private List<String> trendingMagazinesName = null;

    @SerializedName("Trending_mag_details")
    @Expose
    private List<MagTrend> magTrendList;

    public List<MagTrend> getMagTrendList() {
        return magTrendList;
    }

    public List<String> getTrendingArticles() {
        return trendingArticles;
    }

    public List<String> getTrendingMagazines() {
        return trendingMagazines;
    }

    public List<String> getTrendingMagazinesName() {
        return trendingMagazinesName;
    }

    public List<String> getTrendingNews() {
        return trendingNews;
    }

    public void setMagTrendList(List<MagTrend> magTrendList) {
        this.magTrendList = magTrendList;
    }

    public void setTrendingArticles(List<String> trendingArticles) {
        this.trendingArticles = trendingArticles;
    }

    public void setTrendingMagazines(List<String> trendingMagazines) {
        this.trendingMagazines = trendingMagazines;
    }

    public void setTrendingMagazinesName(List<String> trendingMagazinesName) {
        this.trendingMagazinesName = trendingMagazinesName;
    }

    public void setTrendingNews(List<String> trendingNews) {
        this.trendingNews = trendingNews;
    }


}
