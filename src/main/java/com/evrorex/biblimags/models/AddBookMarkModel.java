/*
 * Pairs a status string with a Bookmarks payload in msg; both stay null until set.
 */
package com.evrorex.biblimags.models;

public class AddBookMarkModel {

    private String status;
    private Bookmarks msg;

    public Bookmarks getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public void setMsg(Bookmarks msg) {
        this.msg = msg;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
