/*
 * Gathers the filters and paging options of one search request in a Serializable bean with no JSON
 * annotations, so Gson maps it by field name, and age_rating keeps its underscore. The fields are
 * plain holders with no validation. hitsPerPage and page are boxed Integers, so they can be null
 * as distinct from 0, whereas gold is a primitive and defaults to false.
 */
package com.evrorex.biblimags.search.model;

import java.io.Serializable;
import java.util.Arrays;

public class SearchModel implements Serializable {
    private Integer hitsPerPage;
    private String pt;
    private String query;
    private Integer page;
    private String age_rating;
    private boolean gold;
    private String libid;
    private String[] cat;
    private String[] lang;
    private String country;
    private String ad;
    private String ctp;

    public String getAd() {
        return ad;
    }

    public String getAge_rating() {
        return age_rating;
    }

    public String[] getCat() {
        return cat;
    }

    public String getCountry() {
        return country;
    }

    public String getCtp() {
        return ctp;
    }

    public boolean getGold() {
        return gold;
    }

    public Integer getHitsPerPage() {
        return hitsPerPage;
    }

    public String[] getLang() {
        return lang;
    }

    public String getLibid() {
        return libid;
    }

    public Integer getPage() {
        return page;
    }

    public String getPt() {
        return pt;
    }

    public String getQuery() {
        return query;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setAge_rating(String age_rating) {
        this.age_rating = age_rating;
    }

    /**
     * Stores the caller's array itself rather than a copy, so later changes to that array show up
     * in this model; setLang works the same way.
     */
    public void setCat(String[] cat) {
        this.cat = cat;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCtp(String ctp) {
        this.ctp = ctp;
    }

    public void setGold(boolean gold) {
        this.gold = gold;
    }

    public void setHitsPerPage(Integer hitsPerPage) {
        this.hitsPerPage = hitsPerPage;
    }

    public void setLang(String[] lang) {
        this.lang = lang;
    }

    public void setLibid(String libid) {
        this.libid = libid;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public String toString() {
        // Arrays print their contents through Arrays.toString, so cat {"a","b"} appears as cat=[a,
        // b] and a null array as cat=null, while string fields are quoted.
        return "SearchModel{" +
                "hitsPerPage=" + hitsPerPage +
                ", pt='" + pt + '\'' +
                ", query='" + query + '\'' +
                ", page=" + page +
                ", age_rating='" + age_rating + '\'' +
                ", gold=" + gold +
                ", libid='" + libid + '\'' +
                ", cat=" + Arrays.toString(cat) +
                ", lang=" + Arrays.toString(lang) +
                ", country='" + country + '\'' +
                ", ad='" + ad + '\'' +
                ", ctp='" + ctp + '\'' +
                '}';
    }
}
