/*
 * Holds one discover result: twelve String fields about an issue and its magazine, plus a list of
 * DiscoverPages. Each field has a plain getter and setter. The pages list stays null until
 * setPages is called. toString prints every field, and the list's own toString hands each element
 * to DiscoverPages.toString.
 */
package com.evrorex.biblimags.search.model;

import java.io.Serializable;
import java.util.List;

public class Discover implements Serializable {
    /**
     * _score is kept as a String, so comparing scores numerically needs parsing first.
     */
    private String _score;
    private String img;
    private String iss_date;
    private String iss_id;
    private String iss_name;
    private String magId;
    private String issTIPg;
    private String magName;
    private String slug;
    private String fIn;
    /**
     * page and _highLight here sit beside the per-page list, whose DiscoverPages elements carry
     * fields with the same two names.
     */
    private String page;
    private String _highLight;

    public List<DiscoverPages> getPages() {
        return pages;
    }

    public void setPages(List<DiscoverPages> pages) {
        this.pages = pages;
    }

    /**
     * Declared after its accessors but behaves like any other field. getPages returns the stored
     * list itself, not a copy.
     */
    private List<DiscoverPages> pages ;

    public String getImg() {
        return img;
    }

    public String getIssTIPg() {
        return issTIPg;
    }

    public String getIss_date() {
        return iss_date;
    }

    public String getIss_id() {
        return iss_id;
    }

    public String getIss_name() {
        return iss_name;
    }

    public String getMagId() {
        return magId;
    }

    public String getMagName() {
        return magName;
    }

    public String getPage() {
        return page;
    }

    public String getSlug() {
        return slug;
    }

    public String get_highLight() {
        return _highLight;
    }

    public String get_score() {
        return _score;
    }

    public String getfIn() {
        return fIn;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIssTIPg(String issTIPg) {
        this.issTIPg = issTIPg;
    }

    public void setIss_date(String iss_date) {
        this.iss_date = iss_date;
    }

    public void setIss_id(String iss_id) {
        this.iss_id = iss_id;
    }

    public void setIss_name(String iss_name) {
        this.iss_name = iss_name;
    }

    public void setMagId(String magId) {
        this.magId = magId;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void set_highLight(String _highLight) {
        this._highLight = _highLight;
    }

    public void set_score(String _score) {
        this._score = _score;
    }

    public void setfIn(String fIn) {
        this.fIn = fIn;
    }

    /**
     * A null pages prints as pages=null; otherwise each element prints as DiscoverPages{...}
     * inside square brackets.
     */
    @Override
    public String toString() {
        return "Discover{" +
                "_score='" + _score + '\'' +
                ", img='" + img + '\'' +
                ", iss_date='" + iss_date + '\'' +
                ", iss_id='" + iss_id + '\'' +
                ", iss_name='" + iss_name + '\'' +
                ", magId='" + magId + '\'' +
                ", issTIPg='" + issTIPg + '\'' +
                ", magName='" + magName + '\'' +
                ", slug='" + slug + '\'' +
                ", fIn='" + fIn + '\'' +
                ", page='" + page + '\'' +
                ", _highLight='" + _highLight + '\'' +
                ", pages=" + pages +
                '}';
    }
}
