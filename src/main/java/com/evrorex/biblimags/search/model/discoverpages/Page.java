/*
 * One matched page of a Hit: its page number and the highlight text that Gson reads from the
 * "_highLight" key, underscore and capital L included.
 */
package com.evrorex.biblimags.search.model.discoverpages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Page {
    @SerializedName("page")
    @Expose
    private int page;
    @SerializedName("_highLight")
    @Expose
    private String highLight;

    public String getHighLight() {
        return highLight;
    }

    public int getPage() {
        return page;
    }

    public void setHighLight(String highLight) {
        this.highLight = highLight;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
