/*
 * Mutable record of nine string fields describing one saved news article. It has a getter and
 * setter for each field and no other logic.
 */
package com.evrorex.biblimags.models;

public class GetSavedNewsArticlesDynamoDb {
    /**
     * Every field is null until set. The date, added date and identifiers are stored as given;
     * nothing here parses or checks their format.
     */
    private String srcid;
    private String url;
    private String date;
    private String addeddate;
    private String src_name;
    private String uid;
    private String short_desc;
    private String device;
    private String thumb;

    public String getAddeddate() {
        return addeddate;
    }

    public String getDate() {
        return date;
    }

    public String getDevice() {
        return device;
    }

    public String getShort_desc() {
        return short_desc;
    }

    public String getSrc_name() {
        return src_name;
    }

    public String getSrcid() {
        return srcid;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public void setAddeddate(String addeddate) {
        this.addeddate = addeddate;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setShort_desc(String short_desc) {
        this.short_desc = short_desc;
    }

    public void setSrc_name(String src_name) {
        this.src_name = src_name;
    }

    public void setSrcid(String srcid) {
        this.srcid = srcid;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
