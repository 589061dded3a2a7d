/*
 * Holds one magazine search hit as Gson reads it. @SerializedName binds each field to a JSON key,
 * @Expose marks it, and plain getters and setters read or replace the fields. MagHitAdapter reads
 * magName, imgPath and objectID from it to render a card and report a tap.
 */
package com.evrorex.biblimags.search.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MagHit implements Serializable {

    /**
     * Gson matches keys case-sensitively, so this field reads only "AgeRat", and con below reads
     * only "Con".
     */
    @SerializedName("AgeRat")
    @Expose
    private int ageRat;
    /**
     * Here cat and lang are lists, unlike the single Strings of the same names in ArticleHit; both
     * stay null when their key is absent.
     */
    @SerializedName("cat")
    @Expose
    private List<String> cat = null;
    @SerializedName("Con")
    @Expose
    private String con;
    @SerializedName("_highlightResult")
    @Expose
    private HighlightResult highlightResult;
    /**
     * onBindViewHolder calls replaceAll on this value, so a hit without imgPath throws
     * NullPointerException there.
     */
    @SerializedName("imgPath")
    @Expose
    private String imgPath;
    @SerializedName("isGold")
    @Expose
    private int isGold;
    @SerializedName("lang")
    @Expose
    private List<String> lang = null;
    @SerializedName("magName")
    @Expose
    private String magName;
    /**
     * Passed as the id argument of onMagazineSelected when the card is tapped.
     */
    @SerializedName("objectID")
    @Expose
    private String objectID;
    @SerializedName("slug")
    @Expose
    private String slug;

    public int getAgeRat() {
        return ageRat;
    }

    public void setAgeRat(int ageRat) {
        this.ageRat = ageRat;
    }

    public List<String> getCat() {
        return cat;
    }

    public void setCat(List<String> cat) {
        this.cat = cat;
    }

    public String getCon() {
        return con;
    }

    public void setCon(String con) {
        this.con = con;
    }

    public HighlightResult getHighlightResult() {
        return highlightResult;
    }

    public void setHighlightResult(HighlightResult highlightResult) {
        this.highlightResult = highlightResult;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getIsGold() {
        return isGold;
    }

    public void setIsGold(int isGold) {
        this.isGold = isGold;
    }

    public List<String> getLang() {
        return lang;
    }

    public void setLang(List<String> lang) {
        this.lang = lang;
    }

    public String getMagName() {
        return magName;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

}
