/*
 * Holds one entry of the reader's page list. An entry is either a PDF page, identified by a
 * numeric page number string, or an ad or interactive item with an empty page number plus a type,
 * path, file name, image name and interactive data. The constructor stores most values through the
 * setters.
 */
package com.evrorex.biblimags.pdf;

import com.evrorex.biblimags.models.Interactive;

public class PageEntry {
    private String label = "";
    private boolean premium;
    private String title = "";
    private String type = "";
    /**
     * Kept as a string. PageAdapter treats an empty value as an ad entry and parses any other
     * value as an integer.
     */
    private String pageNumber = "";
    private String path = "";
    private String fileName = "";
    private String imageName = "";
    private Interactive interactive;
    private boolean flagged = false;

    public PageEntry(String title, String type, String pageNumber, String path, String pageName, String note, String fileName, boolean premium, Interactive interactive, String imageName) {
        this.title = title;
        this.type = type;
        this.pageNumber = pageNumber;
        this.premium = premium;
        this.interactive = interactive;
        setNote(note);
        setLabel(pageName);
        setPath(path);
        setFileName(fileName);
        setImageName(imageName);
    }

    /**
     * Returns the file name, not the title argument; the title is read through getTitleOf.
     */
    public String getTitle() {
        return fileName;
    }

    public String getImageName() {
        return this.imageName;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public Interactive getInteractive() {
        return this.interactive;
    }

    public String getLabel() {
        return label;
    }

    public String getTitleOf() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return this.path;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public void setNote(String note) {
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setLabel(String pageName) {
        this.label = pageName;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
