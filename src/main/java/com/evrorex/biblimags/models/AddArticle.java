/*
 * Mutable holder for six string identifiers (uid, mid, artid, issid, os, udid), with a getter and
 * setter per field.
 */
package com.evrorex.biblimags.models;

public class AddArticle {
    /**
     * No field has an initializer, so each getter returns null until its setter is called.
     */
    private String uid;
    private String mid;
    private String artid;
    private String issid;
    private String os;
    private String udid;

    public String getArtid() {
        return artid;
    }

    public String getIssid() {
        return issid;
    }

    public String getMid() {
        return mid;
    }

    public String getOs() {
        return os;
    }

    public String getUdid() {
        return udid;
    }

    public String getUid() {
        return uid;
    }

    public void setArtid(String artid) {
        this.artid = artid;
    }

    public void setIssid(String issid) {
        this.issid = issid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Lists uid, mid, artid, issid and os in declaration order, each wrapped in single quotes; a
     * field still null prints as 'null', e.g. uid='null'.
     */
    @Override
    public String toString() {
        return "AddArticle{" +
                "uid='" + uid + '\'' +
                ", mid='" + mid + '\'' +
                ", artid='" + artid + '\'' +
                ", issid='" + issid + '\'' +
                ", os='" + os + '\'' +
                '}';
    }
}
