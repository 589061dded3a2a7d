/*
 * Holds a magazine's slug, numeric id, image and name, each bound by Gson from the key in its
 * @SerializedName; it keeps no other state.
 */
package com.evrorex.biblimags.search.model.discoverpages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MagDetails {

    @SerializedName("slug")
    @Expose
    private String slug;
    /**
     * magId is a primitive int, so a missing key reads as 0 rather than null.
     */
    @SerializedName("magId")
    @Expose
    private int magId;
    @SerializedName("img")
    @Expose
    private String img;
    @SerializedName("magName")
    @Expose
    private String magName;

    public String getImg() {
        return img;
    }

    public int getMagId() {
        return magId;
    }

    public String getMagName() {
        return magName;
    }

    public String getSlug() {
        return slug;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setMagId(int magId) {
        this.magId = magId;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
