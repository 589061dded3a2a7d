/*
 * Holds a searched magazine's id, name, image and gold flag as strings, each null until set. The
 * fields and accessors match RecentlyViewed one for one.
 */
package com.evrorex.biblimags.models;

public class SearchedHistory {
    private String magId;
    private String magName;
    private String magImage;
    private String isGold;

    public String getIsGold() {
        return isGold;
    }

    public String getMagId() {
        return magId;
    }

    public String getMagImage() {
        return magImage;
    }

    public String getMagName() {
        return magName;
    }

    public void setIsGold(String isGold) {
        this.isGold = isGold;
    }

    public void setMagId(String magId) {
        this.magId = magId;
    }

    public void setMagImage(String magImage) {
        this.magImage = magImage;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    /**
     * Shows only magId and magName, so image and gold flag are left out. A null field prints as
     * the word null rather than throwing.
     */
    @Override
    public String toString() {
        return "SearchedHistory{" +
                "magId='" + magId + '\'' +
                ", magName='" + magName + '\'' +
                '}';
    }
}
