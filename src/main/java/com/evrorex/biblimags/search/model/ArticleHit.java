/*
 * Holds one article search hit as Gson reads it from JSON. @SerializedName binds each field to a
 * JSON key, @Expose marks it, and the accessors just read or replace the fields. Keys missing from
 * the JSON leave String, list and object fields null and int fields 0. The nested HighlightResult
 * carries the highlight data for the magazine name.
 */
package com.evrorex.biblimags.search.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ArticleHit implements Serializable {

    /**
     * Stays null, not an empty list, when the key is absent, so callers of getAgegroup must check
     * for null.
     */
    @SerializedName("agegroup")
    @Expose
    private List<Integer> agegroup = null;
    @SerializedName("agerate")
    @Expose
    private int agerate;
    /**
     * Here the JSON key differs from the Java name, as it also does for canon_url, time_read and
     * total_pages. Renaming the Java field is harmless, but editing the annotation string changes
     * which key is read.
     */
    @SerializedName("app_type")
    @Expose
    private int appType;
    @SerializedName("canon_url")
    @Expose
    private String canonUrl;
    @SerializedName("cat")
    @Expose
    private String cat;
    @SerializedName("con")
    @Expose
    private String con;
    /**
     * Stored as an int, so a JSON value with a fraction or outside int range makes Gson parsing
     * fail instead of being truncated.
     */
    @SerializedName("date")
    @Expose
    private int date;
    @SerializedName("entity1")
    @Expose
    private List<String> entity1 = null;
    @SerializedName("gender")
    @Expose
    private int gender;
    /**
     * This key starts with an underscore. A nested object under it is parsed into HighlightResult,
     * whose own "magName" key holds a MagName.
     */
    @SerializedName("_highlightResult")
    @Expose
    private HighlightResult highlightResult;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("isrecommend")
    @Expose
    private int isrecommend;
    /**
     * Int ids default to 0 when their key is missing, so 0 cannot be told apart from an absent id;
     * magid below behaves the same way.
     */
    @SerializedName("issueid")
    @Expose
    private int issueid;
    @SerializedName("issuename")
    @Expose
    private String issuename;
    @SerializedName("lang")
    @Expose
    private String lang;
    @SerializedName("magid")
    @Expose
    private int magid;
    @SerializedName("magname")
    @Expose
    private String magname;
    @SerializedName("magrate")
    @Expose
    private int magrate;
    /**
     * Unlike the int ids here, objectID is a String, so compare it with equals rather than ==.
     */
    @SerializedName("objectID")
    @Expose
    private String objectID;
    @SerializedName("pageno")
    @Expose
    private int pageno;
    @SerializedName("shortdesc")
    @Expose
    private String shortdesc;
    @SerializedName("storeid")
    @Expose
    private int storeid;
    @SerializedName("time_read")
    @Expose
    private int timeRead;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("total_pages")
    @Expose
    private int totalPages;

    /**
     * Returns the stored list itself, so changes made through it alter this hit.
     */
    public List<Integer> getAgegroup() {
        return agegroup;
    }

    public void setAgegroup(List<Integer> agegroup) {
        this.agegroup = agegroup;
    }

    public int getAgerate() {
        return agerate;
    }

    public void setAgerate(int agerate) {
        this.agerate = agerate;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getCanonUrl() {
        return canonUrl;
    }

    public void setCanonUrl(String canonUrl) {
        this.canonUrl = canonUrl;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getCon() {
        return con;
    }

    public void setCon(String con) {
        this.con = con;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public List<String> getEntity1() {
        return entity1;
    }

    public void setEntity1(List<String> entity1) {
        this.entity1 = entity1;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public HighlightResult getHighlightResult() {
        return highlightResult;
    }

    public void setHighlightResult(HighlightResult highlightResult) {
        this.highlightResult = highlightResult;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getIsrecommend() {
        return isrecommend;
    }

    public void setIsrecommend(int isrecommend) {
        this.isrecommend = isrecommend;
    }

    public int getIssueid() {
        return issueid;
    }

    public void setIssueid(int issueid) {
        this.issueid = issueid;
    }

    public String getIssuename() {
        return issuename;
    }

    public void setIssuename(String issuename) {
        this.issuename = issuename;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getMagid() {
        return magid;
    }

    public void setMagid(int magid) {
        this.magid = magid;
    }

    public String getMagname() {
        return magname;
    }

    public void setMagname(String magname) {
        this.magname = magname;
    }

    public int getMagrate() {
        return magrate;
    }

    public void setMagrate(int magrate) {
        this.magrate = magrate;
    }

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public int getPageno() {
        return pageno;
    }

    public void setPageno(int pageno) {
        this.pageno = pageno;
    }

    public String getShortdesc() {
        return shortdesc;
    }

    public void setShortdesc(String shortdesc) {
        this.shortdesc = shortdesc;
    }

    public int getStoreid() {
        return storeid;
    }

    public void setStoreid(int storeid) {
        this.storeid = storeid;
    }

    public int getTimeRead() {
        return timeRead;
    }

    public void setTimeRead(int timeRead) {
        this.timeRead = timeRead;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

}
