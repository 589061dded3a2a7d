/*
 * Holds a recently viewed magazine's id, name, image and gold flag, all as strings that are null
 * until set.
 */
package com.evrorex.biblimags.models;

public class RecentlyViewed {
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
     * The text it produces starts with the label SearchedHistory and lists only magId and magName,
     * so magImage and isGold never appear. A null field prints as the word null.
     */
    @Override
    public String toString() {
        return "SearchedHistory{" +
                "magId='" + magId + '\'' +
                ", magName='" + magName + '\'' +
                '}';
    }
}
