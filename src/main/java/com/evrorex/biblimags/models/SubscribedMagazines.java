/*
 * Holds one subscription record as six strings named sd, uid, ad, id, mid and ed. Each defaults to
 * an empty string, so the no-argument constructor yields no nulls.
 */
package com.evrorex.biblimags.models;

public class SubscribedMagazines {
    private String sd = "";
    private String uid = "";
    private String ad = "";
    private String id = "";
    private String mid = "";
    private String ed = "";

    public SubscribedMagazines() {
    }

    /**
     * Takes the six values in the order sd, uid, ad, id, mid, ed. Because all are Strings, swapped
     * arguments compile without any error, so callers must keep this order. Nulls passed in
     * replace the empty defaults.
     */
    public SubscribedMagazines(String sd, String uid, String ad, String id, String mid, String ed) {
        this.sd = sd;
        this.uid = uid;
        this.ad = ad;
        this.id = id;
        this.mid = mid;
        this.ed = ed;
    }

    public String getAd() {
        return ad;
    }

    public String getEd() {
        return ed;
    }

    public String getId() {
        return id;
    }

    public String getMid() {
        return mid;
    }

    public String getSd() {
        return sd;
    }

    public String getUid() {
        return uid;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
