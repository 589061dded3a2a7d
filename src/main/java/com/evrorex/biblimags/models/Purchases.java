/*
 * Holds one purchase entry for display: magazine and issue identifiers, names, an image path, a
 * subscription flag and download progress as text. Two entries are equal exactly when they share
 * the same runtime class and equal magId values. As a result, List.contains or remove finds an
 * entry by magazine, whatever its issue.
 */
package com.evrorex.biblimags.models;

public class Purchases {
    /**
     * Unlike the other strings, this field has no default and stays null until set.
     */
    private String magAdddedDate;
    private String issueId = "";
    private String magId = "";
    private String magName = "";
    private String imagePath = "";
    private boolean subscription = false;
    private String downloadPercentage = "0";
    private String issName = "";


    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;

        // The instanceof test also admits subclasses. The getClass comparison below then narrows
        // equality to exactly the same class, so a subclass instance never equals a plain
        // Purchases.
        if (object != null && object instanceof Purchases)
        {
            if (this.getClass() == object.getClass()) {
                Purchases temp = (Purchases) object;
                // Compares only magId and ignores issueId, names, progress and the subscription
                // flag, so two different issues of one magazine count as equal. If this object's
                // magId is null, the call throws NullPointerException.
                if (this.magId.equals(temp.magId)) {
                    sameSame = true;
                }
            }
        }

        return sameSame;
    }

    public String getDownloadPercentage() {
        return downloadPercentage;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getIssName() {
        return issName;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getMagAdddedDate() {
        return magAdddedDate;
    }

    public String getMagId() {
        return magId;
    }

    public String getMagName() {
        return magName;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public void setDownloadPercentage(String downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setIssName(String issName) {
        this.issName = issName;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setMagAdddedDate(String magAdddedDate) {
        this.magAdddedDate = magAdddedDate;
    }

    public void setMagId(String magId) {
        this.magId = magId;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }
}
