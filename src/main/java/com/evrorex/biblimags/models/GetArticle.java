/*
 * Models one article as a flat set of String properties with getters and setters. Gson fills the
 * object from JSON, and the object is Serializable so it can also pass through Java serialization.
 * Only the abstract property has a custom key mapping; every other field is matched by its own
 * name, so renaming a field changes the key it reads. Nothing here parses, validates or derives
 * values; every value stays exactly the text that was set or received.
 */
package com.evrorex.biblimags.models;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Every field is a String, so default Java serialization handles the whole object with no custom
 * code.
 */
public class GetArticle implements Serializable {
    /**
     * The JSON key is abstract, a reserved Java word that cannot name a field, so Gson maps that
     * key onto abstractValue. getAbstract and setAbstract keep the plain name for callers.
     */
    @SerializedName("abstract")
    private String abstractValue;
    private String added_by;
    private String artUrl;
    private String articleContent;
    private String articleID;
    private String articlerange;
    private String articletype;
    private String author;
    private String country;
    private String coverImage;
    private String editorRating;
    private String end;
    private String ident;
    private String isRecommend;
    private String issueID;
    private String issueName;
    private String keywords;
    private String langcode;
    private String magCat;
    private String magazineID;
    private String magazineName;
    private String magzByline;
    private String magzTitle;
    private String notes;
    private String prefImg;
    /**
     * Held as text like every field here; a caller that uses it as a number must parse it and cope
     * with null or non-numeric input.
     */
    private String prefimgheight;
    private String prefimgwidth;
    /**
     * Stored as the raw string received; no date parsing or format check happens in this class.
     */
    private String publishDate;
    private String recomdesc;
    private String section;
    private String shortDesc;
    private String socialTags;
    /**
     * start and end are independent Strings; nothing here checks that one comes before the other
     * or that either is numeric.
     */
    private String start;
    private String subCategories;
    private String taxonomy;
    private String tier;
    private String title;
    /**
     * No method in this class assigns aType, so it is null unless Gson or another reflective
     * mapper fills it.
     */
    private String aType;

    /**
     * The getter name keeps the field's lowercase a, so it is getaType and not getAType.
     */
    public String getaType() {
        return aType;
    }

    /**
     * Returns whatever was read from the abstract key, or null when the key was missing, because
     * Gson leaves absent fields at their default.
     */
    public String getAbstract() {
        return abstractValue;
    }

    public void setAbstract(String abstractValue) {
        this.abstractValue = abstractValue;
    }

    public String getAdded_by() {
        return added_by;
    }

    /**
     * Setters replace the stored value outright and accept null, so clearing a property is done by
     * passing null.
     */
    public void setAdded_by(String added_by) {
        this.added_by = added_by;
    }

    public String getArtUrl() {
        return artUrl;
    }

    public void setArtUrl(String artUrl) {
        this.artUrl = artUrl;
    }

    public String getArticleContent() {
        return articleContent;
    }

    public void setArticleContent(String articleContent) {
        this.articleContent = articleContent;
    }

    public String getArticleID() {
        return articleID;
    }

    public void setArticleID(String articleID) {
        this.articleID = articleID;
    }

    public String getArticlerange() {
        return articlerange;
    }

    public void setArticlerange(String articlerange) {
        this.articlerange = articlerange;
    }

    public String getArticletype() {
        return articletype;
    }

    public void setArticletype(String articletype) {
        this.articletype = articletype;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getEditorRating() {
        return editorRating;
    }

    public void setEditorRating(String editorRating) {
        this.editorRating = editorRating;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public String getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(String isRecommend) {
        this.isRecommend = isRecommend;
    }

    public String getIssueID() {
        return issueID;
    }

    public void setIssueID(String issueID) {
        this.issueID = issueID;
    }

    public String getIssueName() {
        return issueName;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getLangcode() {
        return langcode;
    }

    public void setLangcode(String langcode) {
        this.langcode = langcode;
    }

    public String getMagCat() {
        return magCat;
    }

    public void setMagCat(String magCat) {
        this.magCat = magCat;
    }

    public String getMagazineID() {
        return magazineID;
    }

    public void setMagazineID(String magazineID) {
        this.magazineID = magazineID;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    public String getMagzByline() {
        return magzByline;
    }

    public void setMagzByline(String magzByline) {
        this.magzByline = magzByline;
    }

    public String getMagzTitle() {
        return magzTitle;
    }

    public void setMagzTitle(String magzTitle) {
        this.magzTitle = magzTitle;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getPrefImg() {
        return prefImg;
    }

    public void setPrefImg(String prefImg) {
        this.prefImg = prefImg;
    }

    public String getPrefimgheight() {
        return prefimgheight;
    }

    public void setPrefimgheight(String prefimgheight) {
        this.prefimgheight = prefimgheight;
    }

    public String getPrefimgwidth() {
        return prefimgwidth;
    }

    public void setPrefimgwidth(String prefimgwidth) {
        this.prefimgwidth = prefimgwidth;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getRecomdesc() {
        return recomdesc;
    }

    public void setRecomdesc(String recomdesc) {
        this.recomdesc = recomdesc;
    }

    /**
     * section can be set here but no method in this class reads it back.
     */
    public void setSection(String section) {
        this.section = section;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getSocialTags() {
        return socialTags;
    }

    public void setSocialTags(String socialTags) {
        this.socialTags = socialTags;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(String subCategories) {
        this.subCategories = subCategories;
    }

    public String getTaxonomy() {
        return taxonomy;
    }

    public void setTaxonomy(String taxonomy) {
        this.taxonomy = taxonomy;
    }

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
