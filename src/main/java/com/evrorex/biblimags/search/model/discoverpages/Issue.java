/*
 * Describes one issue: its image, date, id, name, issTlPg and owning magId, each bound by Gson to
 * the JSON key in its @SerializedName.
 */
package com.evrorex.biblimags.search.model.discoverpages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Issue {
    @SerializedName("img")
    @Expose
    private String img;
    @SerializedName("iss_date")
    @Expose
    private long issDate;
    @SerializedName("iss_id")
    @Expose
    private int issId;
    @SerializedName("iss_name")
    @Expose
    private String issName;
    @SerializedName("issTlPg")
    @Expose
    private String issTlPg;
    /**
     * Uses the same "magId" key and int type as MagDetails, so the two values can be compared
     * directly.
     */
    @SerializedName("magId")
    @Expose
    private int magId;

    public String getImg() {
        return img;
    }

    public long getIssDate() {
        return issDate;
    }

    public int getIssId() {
        return issId;
    }

    public String getIssName() {
        return issName;
    }

    public String getIssTlPg() {
        return issTlPg;
    }

    public int getMagId() {
        return magId;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIssDate(long issDate) {
        this.issDate = issDate;
    }

    public void setIssId(int issId) {
        this.issId = issId;
    }

    public void setIssName(String issName) {
        this.issName = issName;
    }

    public void setIssTlPg(String issTlPg) {
        this.issTlPg = issTlPg;
    }

    public void setMagId(int magId) {
        this.magId = magId;
    }
}
