/*
 * Holds an article's page number, description, section and title as strings with plain accessors.
 */
package com.evrorex.biblimags.models;

public class Article_keywords {

    /**
     * All four default to ""; pagenum stays text, so numeric use needs parsing by the caller, and
     * Integer.parseInt("") throws NumberFormatException.
     */
    private String pagenum = "";
    private String art_description = "";
    private String section = "";
    private String art_title = "";

    public String getArt_description() {
        return art_description;
    }

    public String getArt_title() {
        return art_title;
    }

    public String getPagenum() {
        return pagenum;
    }

    public String getSection() {
        return section;
    }

    public void setArt_description(String art_description) {
        this.art_description = art_description;
    }

    public void setArt_title(String art_title) {
        this.art_title = art_title;
    }

    public void setPagenum(String pagenum) {
        this.pagenum = pagenum;
    }

    public void setSection(String section) {
        this.section = section;
    }
}
