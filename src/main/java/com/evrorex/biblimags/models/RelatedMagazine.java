/*
 * Holds a related magazine's name, image, issue id and mid as strings, each null until set.
 */
package com.evrorex.biblimags.models;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances travel as a serializable extra in an Intent or Bundle,
 * or through Java serialization. No serialVersionUID is declared, so the runtime computes one from
 * the class's shape.
 */
public class RelatedMagazine implements Serializable
{
    private String magname;
    private String img;
    private String issueid;
    private String mid;

    public String getImg() {
        return img;
    }

    public String getIssueid() {
        return issueid;
    }

    public String getMagname() {
        return magname;
    }

    public String getMid() {
        return mid;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIssueid(String issueid) {
        this.issueid = issueid;
    }

    public void setMagname(String magname) {
        this.magname = magname;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
