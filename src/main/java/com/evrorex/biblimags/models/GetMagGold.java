/*
 * Holds six String values as plain get/set properties; mid alone has a getter without a setter.
 */
package com.evrorex.biblimags.models;

public class GetMagGold {
    private String ed;
    private String lud;
    private String mids;
    private String sd;
    private String type;
    /**
     * mid and mids are separate fields: setMids never touches mid, and no method here writes mid.
     */
    private String mid;

    public String getEd() {
        return ed;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }

    public String getLud() {
        return lud;
    }

    public void setLud(String lud) {
        this.lud = lud;
    }

    public String getMid() {
        return mid;
    }

    public String getMids() {
        return mids;
    }

    public void setMids(String mids) {
        this.mids = mids;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
