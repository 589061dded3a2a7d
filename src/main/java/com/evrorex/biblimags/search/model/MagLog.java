/*
 * Holds nine String properties of a logged event, each with a plain getter and setter and all null
 * until set. toString prints them in declaration order, each in single quotes.
 */
package com.evrorex.biblimags.search.model;

import java.io.Serializable;

public class MagLog implements Serializable {

    private String event;
    private String value;
    private String type;
    private String ad;
    private String ct;
    private String pt;
    private String q;
    private String ctp;
    private String mn;

    public String getAd() {
        return ad;
    }

    public String getCt() {
        return ct;
    }

    public String getCtp() {
        return ctp;
    }

    public String getEvent() {
        return event;
    }

    public String getMn() {
        return mn;
    }

    public String getPt() {
        return pt;
    }

    public String getQ() {
        return q;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public void setCtp(String ctp) {
        this.ctp = ctp;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * A field that was never set prints as q='null', so the output alone cannot tell an unset
     * field from the text null.
     */
    @Override
    public String toString() {
        return "MagLog{" +
                "event='" + event + '\'' +
                ", value='" + value + '\'' +
                ", type='" + type + '\'' +
                ", ad='" + ad + '\'' +
                ", ct='" + ct + '\'' +
                ", pt='" + pt + '\'' +
                ", q='" + q + '\'' +
                ", ctp='" + ctp + '\'' +
                ", mn='" + mn + '\'' +
                '}';
    }
}
