/*
 * Mutable download entry with edition, item and magazine ids, a format type and a url. The three
 * ids are write-only, while formatType and url can be read back, so only those two reach code that
 * holds the object.
 */
package com.evrorex.biblimags.models;

public class DownloadingList {
    private String editionId;
    private String formatType;
    private String itemId;
    private String magazineId;
    private String url;

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public String getFormatType() {
        return formatType;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
