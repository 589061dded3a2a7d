/*
 * Holds one purchased-magazine record as strings. Five identity fields can be set at construction,
 * and three display fields plus a download progress value are set later. Every field starts
 * non-null, so an instance built with the no-argument constructor returns empty strings and "0"
 * until set.
 */
package com.evrorex.biblimags.models;

public class PurchasedMagazine {

    private String uid="";
    private String ad="";
    private String mid="";
    private String iss_id="";
    private String lud ="";
    private String cids = "";
    private String iss_img = "";
    private String iss_name = "";

    /**
     * Progress is kept as text starting at "0", and nothing here parses or bounds it, so callers
     * that need a number must parse it themselves.
     */
    private String downloadPercentage = "0";

    public PurchasedMagazine() {
    }

    /**
     * Sets only the first five fields. cids, iss_img, iss_name and downloadPercentage keep their
     * defaults. A null argument replaces its field's empty-string default with null.
     */
    public PurchasedMagazine(String uid, String ad, String mid, String iss_id, String lud) {
        this.uid = uid;
        this.ad = ad;
        this.mid = mid;
        this.iss_id = iss_id;
        this.lud = lud;
    }

    public String getAd() {
        return ad;
    }

    public String getCids() {
        return cids;
    }

    public String getDownloadPercentage() {
        return downloadPercentage;
    }

    public String getIss_id() {
        return iss_id;
    }

    public String getIss_img() {
        return iss_img;
    }

    public String getIss_name() {
        return iss_name;
    }

    public String getLud() {
        return lud;
    }

    public String getMid() {
        return mid;
    }

    public String getUid() {
        return uid;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setCids(String cids) {
        this.cids = cids;
    }

    public void setDownloadPercentage(String downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }

    public void setIss_id(String iss_id) {
        this.iss_id = iss_id;
    }

    public void setIss_img(String iss_img) {
        this.iss_img = iss_img;
    }

    public void setIss_name(String iss_name) {
        this.iss_name = iss_name;
    }

    public void setLud(String lud) {
        this.lud = lud;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
