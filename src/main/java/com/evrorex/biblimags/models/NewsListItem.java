/*
 * Wraps one NewsLiveModel.Article with its position in a list and a rowType string. The int
 * position defaults to 0, and the article and the row type stay null until set.
 */
package com.evrorex.biblimags.models;

public class NewsListItem {

    private NewsLiveModel.Article article;


    private int listPosition;
    private String rowType;


    public NewsLiveModel.Article getArticle() {
        return article;
    }

    public void setArticle(NewsLiveModel.Article article) {
        this.article = article;
    }

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    public String getRowType() {
        return rowType;
    }

    public void setRowType(String rowType) {
        this.rowType = rowType;
    }

}
