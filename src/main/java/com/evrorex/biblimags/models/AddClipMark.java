/*
 * Status string plus one Clippings object; neither is set anywhere in this class.
 */
package com.evrorex.biblimags.models;

/**
 * Answer to adding a clip: msg holds the stored clip.
 */
public class AddClipMark {

    private String status;
    private Clippings msg;

    public Clippings getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }
}
