package com.evrorex.biblimags.models;

import java.io.Serializable;
import java.util.ArrayList;

public class GetDetailedArticles implements Serializable {
    private String next;
    private ArrayList<Articles> mArticlesList;

    public ArrayList<Articles> getmArticlesList() {
        return mArticlesList;
    }

    public String getNext() {
        return next;
    }

    public class Articles implements Serializable {
        private String agerate;
        private String articletype;
        private String artid;
        private String date;
        private int flag;
        private String format;
        private String issueid;
        private String issuename;
        private String language;
        private String magcat;
        private String magid;
        private String magname;
        private String pgno;
        private String short_desc;
        private String thumb;
        private String time_read;
        private String title;
        private String totalPages;
        private String url;
        private String aType;

        public String getaType() {
            return aType;
        }

        public void setaType(String aType) {
            this.aType = aType;
        }

        public String getAgerate() {
            return agerate;
        }

        public void setAgerate(String agerate) {
            this.agerate = agerate;
        }

        public String getArticletype() {
            return articletype;
        }

        public void setArticletype(String articletype) {
            this.articletype = articletype;
        }

        public String getArtid() {
            return artid;
        }

        public void setArtid(String artid) {
            this.artid = artid;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public String getIssueid() {
            return issueid;
        }

        public void setIssueid(String issueid) {
            this.issueid = issueid;
        }

        public String getIssuename() {
            return issuename;
        }

        public void setIssuename(String issuename) {
            this.issuename = issuename;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getMagcat() {
            return magcat;
        }

        public void setMagcat(String magcat) {
            this.magcat = magcat;
        }

        public String getMagid() {
            return magid;
        }

        public void setMagid(String magid) {
            this.magid = magid;
        }

        public String getMagname() {
            return magname;
        }

        public void setMagname(String magname) {
            this.magname = magname;
        }

        public String getPgno() {
            return pgno;
        }

        public void setPgno(String pgno) {
            this.pgno = pgno;
        }

        public String getShort_desc() {
            return short_desc;
        }

        public void setShort_desc(String short_desc) {
            this.short_desc = short_desc;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getTime_read() {
            return time_read;
        }

        public void setTime_read(String time_read) {
            this.time_read = time_read;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTotalPages() {
            return totalPages;
        }

        public void setTotalPages(String totalPages) {
            this.totalPages = totalPages;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
