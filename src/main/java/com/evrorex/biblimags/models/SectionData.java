/*
 * Holds one image path, which is read and written through accessors named getUrl and setUrl.
 */
package com.evrorex.biblimags.models;

public class SectionData {
    private String imagePath;

    public String getUrl() {
        return imagePath;
    }

    public void setUrl(String url) {
        this.imagePath = url;
    }

}
