/*
 * One result entry that ties together magazine details, an issue, a relevance score read from
 * "_score", and the matched pages with their highlights. Gson fills every field except clickedPage
 * from the JSON.
 */
package com.evrorex.biblimags.search.model.discoverpages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Hit {
    @SerializedName("magDetails")
    @Expose
    private MagDetails magDetails;
    @SerializedName("_score")
    @Expose
    private double score;
    @SerializedName("issue")
    @Expose
    private Issue issue;
    @SerializedName("fIn")
    @Expose
    private int fIn;

    @SerializedName("pages")
    @Expose
    private List<Page> pages = null;
    /**
     * This field has no Gson annotations, so a Gson set to expose-only skips it, while a default
     * Gson maps it by the name clickedPage. Code sets it through setClickedPage, and it starts at
     * 0.
     */
    private int clickedPage;

    public int getClickedPage() {
        return clickedPage;
    }

    public int getFIn() {
        return fIn;
    }

    public Issue getIssue() {
        return issue;
    }

    public MagDetails getMagDetails() {
        return magDetails;
    }

    public List<Page> getPages() {
        return pages;
    }

    public double getScore() {
        return score;
    }

    public void setClickedPage(int clickedPage) {
        this.clickedPage = clickedPage;
    }

    public void setFIn(int fIn) {
        this.fIn = fIn;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public void setMagDetails(MagDetails magDetails) {
        this.magDetails = magDetails;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
