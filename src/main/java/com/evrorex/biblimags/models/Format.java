/*
 * Read-only record of twelve String properties with getters and no setters or constructor
 * arguments, so its fields stay null unless reflection, such as a JSON mapper, assigns them.
 */
package com.evrorex.biblimags.models;

public class Format {
    private String bucketname;
    private String encPwd;
    private String formatType;
    private String isRhtLft;
    private String isSei;
    private String issthree;
    private String minversion;
    private String numberPages;
    private String path;
    private String preview;
    private String strPreviewPath;
    private String version;

    public String getBucketname() {
        return bucketname;
    }

    public String getEncPwd() {
        return encPwd;
    }

    public String getFormatType() {
        return formatType;
    }

    public String getIsRhtLft() {
        return isRhtLft;
    }

    public String getIsSei() {
        return isSei;
    }

    public String getIssthree() {
        return issthree;
    }

    /**
     * minversion and version are text, so comparing them as Strings goes character by character:
     * "10" sorts before "9".
     */
    public String getMinversion() {
        return minversion;
    }

    /**
     * Kept as a String; a caller that needs a number must parse it and handle null or non-numeric
     * text itself.
     */
    public String getNumberPages() {
        return numberPages;
    }

    public String getPath() {
        return path;
    }

    public String getPreview() {
        return preview;
    }

    public String getStrPreviewPath() {
        return strPreviewPath;
    }

    public String getVersion() {
        return version;
    }
}
