/*
 * Holds four String values for one magazine, set and read through plain accessors.
 */
package com.evrorex.biblimags.models;

public class IssueArticleDetails {
    private String hasNext;
    private String loadedCount;
    private String magazineId;
    private String updatedTime;

    public void setHasNext(String hasNext) {
        this.hasNext = hasNext;
    }

    public String getLoadedCount() {
        return loadedCount;
    }

    /**
     * The count is text, so a caller adding to it must parse, add and write back: "20" plus 10
     * becomes setLoadedCount("30").
     */
    public void setLoadedCount(String loadedCount) {
        this.loadedCount = loadedCount;
    }

    public String getMagazineId() {
        return magazineId;
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }
}
