package com.evrorex.biblimags.models;

public class LibraryDownload {
    private String currentMilliTime;
    private String editionId;
    private String formatType;
    private String itemId;
    private String magazineId;

    public String getCurrentMilliTime() {
        return currentMilliTime;
    }

    public void setCurrentMilliTime(String currentMilliTime) {
        this.currentMilliTime = currentMilliTime;
    }

    public String getEditionId() {
        return editionId;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getMagazineId() {
        return magazineId;
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }
}
