/*
 * Holds five string fields for one purchased article. Each field defaults to an empty string, so
 * getters return "" rather than null until a setter runs. The setters accept null and store it as
 * given.
 */
package com.evrorex.biblimags.models;

public class PurchasedArticles {
    private String artid = "";
    private String mid = "";
    private String issid = "";
    private String arturl = "";
    private String pf = "";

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

    public String getPf() {
        return pf;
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

    public void setPf(String pf) {
        this.pf = pf;
    }
}
