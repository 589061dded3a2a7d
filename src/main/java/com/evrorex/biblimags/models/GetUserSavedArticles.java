/*
 * Mutable record of seven string fields for one saved article, with accessors and a debug
 * toString.
 */
package com.evrorex.biblimags.models;

public class GetUserSavedArticles {
    private String arturl;
    private String issid;
    private String uid;
    private String usrid;
    private String mid;
    private String ad;
    private String artid;

    public String getAd() {
        return ad;
    }

    public String getArtid() {
        return artid;
    }

    public String getArturl() {
        return arturl;
    }

    public String getIssid() {
        return issid;
    }

    public String getMid() {
        return mid;
    }

    public String getUid() {
        return uid;
    }

    public String getUsrid() {
        return usrid;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setArtid(String artid) {
        this.artid = artid;
    }

    public void setArturl(String arturl) {
        this.arturl = arturl;
    }

    public void setIssid(String issid) {
        this.issid = issid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsrid(String usrid) {
        this.usrid = usrid;
    }

    /**
     * Prints the fields in a different order from their declarations. A null field appears inside
     * the quotes as 'null', for example issid='null'.
     */
    @Override
    public String toString() {
        return "GetUserSavedArticles{" +
            "issid='" + issid + '\'' +
            ", arturl='" + arturl + '\'' +
            ", ad='" + ad + '\'' +
            ", mid='" + mid + '\'' +
            ", usrid='" + usrid + '\'' +
            ", artid='" + artid + '\'' +
            ", uid='" + uid + '\'' +
            '}';
    }
}
