/*
 * Serializable container for a list of Detail entries; the list and every entry in it must be
 * Serializable for Java serialization of the outer object to succeed. Each Detail carries an
 * article's headline, body, author, city, dates, image paths, source, video, web url and a
 * category id.
 */
package com.evrorex.biblimags.models;

import java.io.Serializable;
import java.util.ArrayList;

public class DetailArticleModel implements Serializable {
    /**
     * ArrayList is itself Serializable, so the list is written along with its elements.
     */
    private ArrayList<Detail> detail;

    public ArrayList<Detail> getDetail() {
        return detail;
    }

    public void setDetail(ArrayList<Detail> detail) {
        this.detail = detail;
    }

    /**
     * An inner, non-static class: each Detail keeps a hidden reference to its DetailArticleModel,
     * so serializing a Detail also writes the outer object, and creating one needs an outer
     * instance, as in model.new Detail().
     */
    public class Detail implements Serializable {
        private String addeddate;
        private String author;
        private String body;
        /**
         * The only numeric field; every other value, dates included, is a string.
         */
        private int catid;
        private String city;
        private String citydate;
        private String date;
        private String format;
        private String headline;
        private String highres;
        private String keywordfile;
        private String lowres;
        private String srcname;
        private String video;
        private String weburl;
        private String savedtime;

        public String getAddeddate() {
            return addeddate;
        }

        public void setAddeddate(String addeddate) {
            this.addeddate = addeddate;
        }

        /**
         * Author, city, citydate, date, format, keywordfile, lowres and video are write-only here:
         * they can be set but not read back.
         */
        public void setAuthor(String author) {
            this.author = author;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setCatid(int catid) {
            this.catid = catid;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCitydate(String citydate) {
            this.citydate = citydate;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public String getHeadline() {
            return headline;
        }

        public void setHeadline(String headline) {
            this.headline = headline;
        }

        public String getHighres() {
            return highres;
        }

        public void setHighres(String highres) {
            this.highres = highres;
        }

        public void setKeywordfile(String keywordfile) {
            this.keywordfile = keywordfile;
        }

        public void setLowres(String lowres) {
            this.lowres = lowres;
        }

        /**
         * Has a getter but no setter, so nothing in this class ever assigns savedtime.
         */
        public String getSavedtime() {
            return savedtime;
        }

        public String getSrcname() {
            return srcname;
        }

        public void setSrcname(String srcname) {
            this.srcname = srcname;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getWeburl() {
            return weburl;
        }

        public void setWeburl(String weburl) {
            this.weburl = weburl;
        }
    }
}
