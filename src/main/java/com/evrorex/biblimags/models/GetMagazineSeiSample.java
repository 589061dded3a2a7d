/*
 * Plain holder for three string values with getters and setters. Every field is null until its
 * setter is called.
 */
package com.evrorex.biblimags.models;

public class GetMagazineSeiSample {

    private String pw;
    private String edition_id;
    private String fp;



    public String getPw () {
        return pw;
    }

    public void setPw (String pw) {
        this.pw = pw;
    }

    public String getEdition_id() {
        return edition_id;
    }

    public void setEdition_id(String edition_id) {
        this.edition_id = edition_id;
    }

    public String getFp() {
        return fp;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }
}
