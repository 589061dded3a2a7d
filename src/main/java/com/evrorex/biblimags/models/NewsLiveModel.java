/*
 * Holds a page of news articles plus a next string, and the nested Article class carries each
 * item's fields. Gson fills the @Expose fields from JSON. A Gson instance set to require the
 * annotation skips next, savedTime, addeddate and aType in both directions. The article list can
 * be replaced, appended to or spliced at a position.
 */
package com.evrorex.biblimags.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsLiveModel implements Serializable{
    private String next = "";
    /**
     * Starts as an empty ArrayList so that both setAddArticles overloads work on a fresh instance.
     * The capitalised field name is also the JSON key under Gson's default naming.
     */
    @Expose
    private List<Article> Articles = new ArrayList<>();

    public List<Article> getArticles() {
        return Articles;
    }

    /**
     * Stores the given list reference instead of copying it. After passing null, later
     * setAddArticles calls throw NullPointerException.
     */
    public void setArticles(List<Article> articles) {

        Articles = articles;
    }

    /**
     * Appends after the current items and keeps the given order; 10 held plus 5 given leaves 15.
     */
    public void  setAddArticles(List<Article> articles)
    {
        Articles.addAll(articles);
    }

    /**
     * Inserts at pos and shifts later items right. pos must lie between 0 and the current size: on
     * a 3-item list, pos 3 appends and pos 4 throws IndexOutOfBoundsException.
     */
    public void  setAddArticles(int pos, Article article)
    {
        Articles.add(pos,article);
    }


    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    /**
     * Article is a non-static inner class, so each instance keeps a hidden reference to its
     * NewsLiveModel. Serializing an Article therefore also serializes that enclosing model.
     */
    public class Article implements Serializable {
        @Expose
        private String title = "";
        @Expose
        private String thumb = "";
        /**
         * The JSON key short_desc maps onto shortDesc.
         */
        @Expose
        @SerializedName("short_desc") private String shortDesc = "";
        @Expose
        private String url = "";
        @Expose
        private String date = "";
        @Expose
        private String author = "";
        @Expose
        private String format = "";
        @Expose
        private String src_id = "";
        @Expose
        private String keyurl = "";
        @Expose
        private String srcname = "";
        @Expose
        private String tags = "";
        private String savedTime = "";
        private String addeddate = "";
        private String aType = "";

        /**
         * The adddate argument goes into addeddate, while savedTime and aType keep their ""
         * defaults.
         */
        public Article(String title, String thumb, String shortDesc, String url, String date, String author, String format, String src_id, String keyurl, String srcname, String tags, String adddate) {
            this.title = title;
            this.thumb = thumb;
            this.shortDesc = shortDesc;
            this.url = url;
            this.date = date;
            this.author = author;
            this.format = format;
            this.src_id = src_id;
            this.keyurl = keyurl;
            this.srcname = srcname;
            this.tags = tags;
            this.addeddate = adddate;
        }

        public Article() {

        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getShortDesc() {
            return shortDesc;
        }

        public void setShortDesc(String shortDesc) {
            this.shortDesc = shortDesc;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public String getSrc_id() {
            return src_id;
        }

        public void setSrc_id(String src_id) {
            this.src_id = src_id;
        }

        public String getKeyurl() {
            return keyurl;
        }

        public void setKeyurl(String keyurl) {
            this.keyurl = keyurl;
        }

        public String getSrcname() {
            return srcname;
        }

        public void setSrcname(String srcname) {
            this.srcname = srcname;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public String getSavedTime() {
            return savedTime;
        }

        public void setSavedTime(String savedTime) {
            this.savedTime = savedTime;
        }

        public String getAddeddate() {
            return addeddate;
        }

        public void setAddeddate(String adddate) {
            this.addeddate = adddate;
        }

        public String getaType() {
            return aType;
        }

        public void setaType(String aType) {
            this.aType = aType;
        }


    }
}
