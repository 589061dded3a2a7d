/*
 * Holds a search result as a list of Magazines entries. Each entry carries thirteen string fields
 * about one match: url, title, magazine and issue ids and names, page number, short description,
 * thumbnail, issue date, language, and two fields named flag and mg. Both classes implement
 * Serializable, so the whole result can be handed on as one serialized object. Magazines is an
 * inner, non-static class, so every entry is created through an enclosing model, for example
 * model.new Magazines().
 */
package com.evrorex.biblimags.models;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchMagazinesModel implements Serializable {

    /**
     * Returns the stored list itself rather than a copy, so adding or removing through it changes
     * this model.
     */
    public ArrayList<Magazines> getMagazines() {
        return Magazines;
    }

    public void setMagazines(ArrayList<Magazines> magazines) {
        this.Magazines = magazines;
    }

    public void SearchMagazinesModel() {

    }

    /**
     * Has no initializer, so getMagazines returns null until setMagazines has been called.
     */
    private ArrayList<Magazines> Magazines;

    /**
     * Each inner instance holds a hidden reference to its enclosing SearchMagazinesModel, so
     * serializing an entry on its own writes the outer model along with it.
     */
    public class Magazines implements Serializable {

        /**
         * Every field starts as an empty string, so getters return "" until set. pgno and issdate
         * stay text and are not parsed here.
         */
        private String url = "";
        private String title = "";
        private String magid = "";
        private String issueid = "";
        private String issuename = "";
        private String magname = "";
        private String pgno = "";
        private String short_desc = "";
        private String thumb = "";
        private String issdate = "";
        private String language = "";
        private String flag = "";
        private String mg = "";

        public String getFlag() {
            return flag;
        }

        public String getIssdate() {
            return issdate;
        }

        public String getIssueid() {
            return issueid;
        }

        public String getIssuename() {
            return issuename;
        }

        public String getLanguage() {
            return language;
        }

        public String getMagid() {
            return magid;
        }

        public String getMagname() {
            return magname;
        }

        public String getMg() {
            return mg;
        }

        public String getPgno() {
            return pgno;
        }

        public String getShort_desc() {
            return short_desc;
        }

        public String getThumb() {
            return thumb;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setIssdate(String issdate) {
            this.issdate = issdate;
        }

        public void setIssueid(String issueid) {
            this.issueid = issueid;
        }

        public void setIssuename(String issuename) {
            this.issuename = issuename;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setMagid(String magid) {
            this.magid = magid;
        }

        public void setMagname(String magname) {
            this.magname = magname;
        }

        public void setMg(String mg) {
            this.mg = mg;
        }

        public void setPgno(String pgno) {
            this.pgno = pgno;
        }

        public void setShort_desc(String short_desc) {
            this.short_desc = short_desc;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void Magazines() {
        }
    }
}
