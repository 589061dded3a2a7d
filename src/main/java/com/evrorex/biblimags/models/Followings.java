/*
 * Follow entry with NAME, time and uid; only NAME has a getter, so time and uid can be set but not
 * read.
 */
package com.evrorex.biblimags.models;

public class Followings {
    private String NAME;
    private String time;
    private String uid;

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
