/*
 * Mutable bookmark record of eleven short-named string fields, each with a plain getter and setter
 * and no validation or conversion. Every value, ids included, is text that nothing here parses,
 * compares or checks, so empty or null values pass through unchanged. Only the default constructor
 * exists, so every field starts null until it is set.
 */
package com.evrorex.biblimags.models;

public class Bookmarks {
    private String bd;
    private String bp;
    private String bt;
    private String ft;
    private String id;
    private String iss_id;
    private String it;
    private String mid;
    private String pi;
    private String tit;
    private String uid;

    public String getBd() {
        return bd;
    }

    public void setBd(String bd) {
        this.bd = bd;
    }

    public String getBp() {
        return bp;
    }

    public void setBp(String bp) {
        this.bp = bp;
    }

    public String getBt() {
        return bt;
    }

    public void setBt(String bt) {
        this.bt = bt;
    }

    public String getFt() {
        return ft;
    }

    public void setFt(String ft) {
        this.ft = ft;
    }

    public String getId() {
        return id;
    }

    /**
     * No format or duplicate check; any string, null included, is stored as given.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getIss_id() {
        return iss_id;
    }

    public void setIss_id(String iss_id) {
        this.iss_id = iss_id;
    }

    public String getIt() {
        return it;
    }

    public void setIt(String it) {
        this.it = it;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public String getTit() {
        return tit;
    }

    public void setTit(String tit) {
        this.tit = tit;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
