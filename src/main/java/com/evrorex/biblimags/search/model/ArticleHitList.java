/*
 * Holds one article entry as nineteen String properties plus an int flag. Each field has a plain
 * getter and setter, and toString prints every field. There are no Gson annotations.
 * Numeric-looking values such as magid, issueid, pgno and totalPages stay Strings that callers
 * must parse. Every field starts null except flag.
 */
package com.evrorex.biblimags.search.model;

import java.io.Serializable;

public class ArticleHitList implements Serializable {
    private String url;
    private String magid;
    private String issueid;
    private String issuename;
    private String artid;
    private String pgno;
    private String articletype;
    private String magcat;
    private String title;
    /**
     * short_desc and time_read keep their underscores, and their accessors follow as getShort_desc
     * and getTime_read.
     */
    private String short_desc;
    private String format;
    private String date;
    private String magname;
    private String thumb;
    /**
     * The accessors for aType are getaType and setaType, with a lowercase a after get and set.
     */
    private String aType;
    private String agerate;
    private String language;
    private String time_read;
    private String totalPages;
    /**
     * flag is the only int field and the only field with an initializer, so a new instance reports
     * 0 until setFlag is called.
     */
    private int flag = 0;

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

    public String getaType() {
        return aType;
    }

    public void setaType(String aType) {
        this.aType = aType;
    }

    /**
     * Each String is wrapped in single quotes, so an unset field prints as url='null'; flag prints
     * unquoted. All twenty fields appear, though thumb comes between short_desc and format rather
     * than in declaration order.
     */
    @Override
    public String toString() {
        return "ArticleHitList{" +
                "url='" + url + '\'' +
                ", magid='" + magid + '\'' +
                ", issueid='" + issueid + '\'' +
                ", issuename='" + issuename + '\'' +
                ", artid='" + artid + '\'' +
                ", pgno='" + pgno + '\'' +
                ", articletype='" + articletype + '\'' +
                ", magcat='" + magcat + '\'' +
                ", title='" + title + '\'' +
                ", short_desc='" + short_desc + '\'' +
                ", thumb='" + thumb + '\'' +
                ", format='" + format + '\'' +
                ", date='" + date + '\'' +
                ", magname='" + magname + '\'' +
                ", aType='" + aType + '\'' +
                ", agerate='" + agerate + '\'' +
                ", language='" + language + '\'' +
                ", time_read='" + time_read + '\'' +
                ", totalPages='" + totalPages + '\'' +
                ", flag=" + flag +
                '}';
    }
}
