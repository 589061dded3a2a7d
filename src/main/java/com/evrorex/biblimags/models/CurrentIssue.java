/*
 * Edition record bundling identity, pricing, layout flags and nested lists: ad pages, per-country
 * prices, formats and the table of contents. Only editionId can be changed; every other field is
 * read-only and only the default constructor exists. Flags such as isLndscape, isPortrait,
 * isPreviewAvailable, isSharing and ismagfly are strings, not booleans, and each list is returned
 * by reference, so it may be null and a caller's edits reach this object.
 */
package com.evrorex.biblimags.models;

import java.util.List;

public class CurrentIssue {
    private String editionId;
    private List<AdvertisementPage> advPages;
    private List<DiffPrice> diffPrice;
    private String editionImage;
    private String editionName;
    private String editionPrice;
    private String editionPriceIdentifier;
    private List<Format> formats;
    private String isLndscape;
    private String isPortrait;
    private String isPreviewAvailable;
    private String isSharing;
    private String ismagfly;
    private String magazineId;
    private String numberofSupplements;
    private List<Article_keywords> toc;

    public List<AdvertisementPage> getAdvPages() {
        return advPages;
    }

    public List<DiffPrice> getDiffPrice() {
        return diffPrice;
    }

    public String getEditionId() {
        return editionId;
    }

    /**
     * The only setter: it overwrites the edition id without touching any other field.
     */
    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public String getEditionImage() {
        return editionImage;
    }

    public String getEditionName() {
        return editionName;
    }

    public String getEditionPrice() {
        return editionPrice;
    }

    public String getEditionPriceIdentifier() {
        return editionPriceIdentifier;
    }

    public List<Format> getFormats() {
        return formats;
    }

    public String getIsLndscape() {
        return isLndscape;
    }

    public String getIsPortrait() {
        return isPortrait;
    }

    public String getIsPreviewAvailable() {
        return isPreviewAvailable;
    }

    public String getIsSharing() {
        return isSharing;
    }

    public String getIsmagfly() {
        return ismagfly;
    }

    public String getMagazineId() {
        return magazineId;
    }

    public String getNumberofSupplements() {
        return numberofSupplements;
    }

    /** The edition's table of contents: page number, article title, description and section. */
    public List<Article_keywords> getToc() {
        return toc;
    }
}
