/*
 * Write-only holder of artid, os, udid and uid; nothing in this class reads them back.
 */
package com.evrorex.biblimags.models;

public class DeleteArticle {
    private String artid;
    private String os;
    private String udid;
    private String uid;

    public void setArtid(String artid) {
        this.artid = artid;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
