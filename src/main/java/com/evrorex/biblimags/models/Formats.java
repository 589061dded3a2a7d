/*
 * Holds the same twelve String properties as Format, but with a setter for each and with
 * underscore spellings for five of them: enc_pwd, format_type, is_rht_lft, is_sei and
 * number_pages. Issues keeps its formats as a list of these. A mapper that matches keys to field
 * names therefore expects differently spelled keys here than in Format for those five properties.
 */
package com.evrorex.biblimags.models;

public class Formats {
    private String bucketname;
    private String enc_pwd;
    private String format_type;
    private String is_rht_lft;
    private String is_sei;
    private String issthree;
    private String minversion;
    private String number_pages;
    private String path;
    private String preview;
    private String strPreviewPath;
    private String version;

    public String getBucketname() {
        return bucketname;
    }

    /**
     * Every setter stores the argument as given, null included, with no trimming or checks, and
     * replaces any earlier value.
     */
    public void setBucketname(String bucketname) {
        this.bucketname = bucketname;
    }

    public String getEnc_pwd() {
        return enc_pwd;
    }

    public void setEnc_pwd(String enc_pwd) {
        this.enc_pwd = enc_pwd;
    }

    public String getFormat_type() {
        return format_type;
    }

    public void setFormat_type(String format_type) {
        this.format_type = format_type;
    }

    public String getIs_rht_lft() {
        return is_rht_lft;
    }

    public void setIs_rht_lft(String is_rht_lft) {
        this.is_rht_lft = is_rht_lft;
    }

    public String getIs_sei() {
        return is_sei;
    }

    public void setIs_sei(String is_sei) {
        this.is_sei = is_sei;
    }

    public String getIssthree() {
        return issthree;
    }

    public void setIssthree(String issthree) {
        this.issthree = issthree;
    }

    public String getMinversion() {
        return minversion;
    }

    public void setMinversion(String minversion) {
        this.minversion = minversion;
    }

    public String getNumber_pages() {
        return number_pages;
    }

    /**
     * Page count kept as text; parse it before any arithmetic, and expect null if it was never
     * set.
     */
    public void setNumber_pages(String number_pages) {
        this.number_pages = number_pages;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getStrPreviewPath() {
        return strPreviewPath;
    }

    public void setStrPreviewPath(String strPreviewPath) {
        this.strPreviewPath = strPreviewPath;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Stored as text, so a String comparison of two versions goes character by character rather
     * than by numeric value.
     */
    public void setVersion(String version) {
        this.version = version;
    }
}
