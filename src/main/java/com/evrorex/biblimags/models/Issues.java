/*
 * Holds one edition's ids, name, description, image, prices and price identifiers, publish value,
 * display flags, format list and related lists. Almost everything is a String with a matching
 * setter. advPages and diffPrice start as empty lists while formats starts null, so only the first
 * two can be iterated without a null check before any setter runs. No method derives or validates
 * a value; each one simply stores or returns the field as given.
 */
package com.evrorex.biblimags.models;

import java.util.ArrayList;
import java.util.List;

public class Issues {
    /**
     * Starts empty so getAdvPages returns a usable list until setAdvPages replaces it, possibly
     * with null.
     */
    private List<AdvertisementPage> advPages = new ArrayList<>();
    /**
     * Same empty default as advPages; setDiffPrice swaps in the caller's list by reference.
     */
    private List<DifferentialPrice> diffPrice = new ArrayList<>();
    /**
     * Kept as text; its setter is named setDownnloadPercentage, so searching for the getter's
     * spelling will not find the writer.
     */
    private String downloadPercentage;
    private String editionDescription;
    private String editionId;
    private String editionImage;
    private String editionName;
    private String editionPrice;
    private String editionPriceIdentifier;
    private String editionPriceIdentifierNewsstand;
    private String editionPublished;
    /**
     * A single format_type for the edition, separate from the format_type inside each Formats
     * entry; nothing here keeps the two in step.
     */
    private String format_type;
    /**
     * Null until setFormats runs, so callers must check before iterating.
     */
    private List<Formats> formats;
    private String highRes;
    private String isPreviewAvailable;
    /**
     * Like the other is-prefixed fields, held as a String rather than a boolean, so checks compare
     * text and null acts as a third state.
     */
    private String isSpecialIssue;
    private String is_lndscape;
    private String is_portrait;
    private String is_sharing;
    private String is_tocAvailable;
    private String ismagfly;
    private String mid;
    private String number_pages;
    private String numberofSupplements;
    /**
     * Readable here but never written by any method of this class, so it stays null unless
     * reflection sets it.
     */
    private String mag_iss_ver;

    public List<AdvertisementPage> getAdvPages() {
        return advPages;
    }

    /**
     * Stores the given list itself; later changes by the caller show through getAdvPages.
     */
    public void setAdvPages(List<AdvertisementPage> advPages) {
        this.advPages = advPages;
    }

    public List<DifferentialPrice> getDiffPrice() {
        return diffPrice;
    }

    public void setDiffPrice(List<DifferentialPrice> diffPrice) {
        this.diffPrice = diffPrice;
    }

    public String getDownloadPercentage() {
        return downloadPercentage;
    }

    /**
     * Stores the value as given with no range or format check.
     */
    public void setDownnloadPercentage(String downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    public void setEditionDescription(String editionDescription) {
        this.editionDescription = editionDescription;
    }

    public String getEditionId() {
        return editionId;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public String getEditionImage() {
        return editionImage;
    }

    public void setEditionImage(String editionImage) {
        this.editionImage = editionImage;
    }

    public String getEditionName() {
        return editionName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }

    public String getEditionPrice() {
        return editionPrice;
    }

    public void setEditionPrice(String editionPrice) {
        this.editionPrice = editionPrice;
    }

    public String getEditionPriceIdentifier() {
        return editionPriceIdentifier;
    }

    public void setEditionPriceIdentifier(String editionPriceIdentifier) {
        this.editionPriceIdentifier = editionPriceIdentifier;
    }

    public void setEditionPriceIdentifierNewsstand(String editionPriceIdentifierNewsstand) {
        this.editionPriceIdentifierNewsstand = editionPriceIdentifierNewsstand;
    }

    public String getEditionPublished() {
        return editionPublished;
    }

    public void setEditionPublished(String editionPublished) {
        this.editionPublished = editionPublished;
    }

    public void setFormat_type(String format_type) {
        this.format_type = format_type;
    }

    public List<Formats> getFormats() {
        return formats;
    }

    /**
     * Replaces the whole list reference; passing null makes getFormats return null.
     */
    public void setFormats(List<Formats> formats) {
        this.formats = formats;
    }

    public String getHighRes() {
        return highRes;
    }

    public void setHighRes(String highRes) {
        this.highRes = highRes;
    }

    public String getIsPreviewAvailable() {
        return isPreviewAvailable;
    }

    public void setIsPreviewAvailable(String isPreviewAvailable) {
        this.isPreviewAvailable = isPreviewAvailable;
    }

    public String getIsSpecialIssue() {
        return isSpecialIssue;
    }

    public void setIsSpecialIssue(String isSpecialIssue) {
        this.isSpecialIssue = isSpecialIssue;
    }

    public String getIs_lndscape() {
        return is_lndscape;
    }

    public void setIs_lndscape(String is_lndscape) {
        this.is_lndscape = is_lndscape;
    }

    public String getIs_portrait() {
        return is_portrait;
    }

    public void setIs_portrait(String is_portrait) {
        this.is_portrait = is_portrait;
    }

    public String getIs_sharing() {
        return is_sharing;
    }

    public void setIs_sharing(String is_sharing) {
        this.is_sharing = is_sharing;
    }

    public void setIs_tocAvailable(String is_tocAvailable) {
        this.is_tocAvailable = is_tocAvailable;
    }

    public String getIsmagfly() {
        return ismagfly;
    }

    public void setIsmagfly(String ismagfly) {
        this.ismagfly = ismagfly;
    }

    /**
     * Separate from IssueVersion's field of the same name; setting one does not change the other.
     */
    public String getMag_iss_ver() {
        return mag_iss_ver;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setNumber_pages(String number_pages) {
        this.number_pages = number_pages;
    }

    public String getNumberofSupplements() {
        return numberofSupplements;
    }

    public void setNumberofSupplements(String numberofSupplements) {
        this.numberofSupplements = numberofSupplements;
    }
}
