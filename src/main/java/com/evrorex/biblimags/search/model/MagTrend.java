/*
 * Pairs a "mid" value with a "magname" value read by Gson, with plain accessors and a toString for
 * logging.
 */
package com.evrorex.biblimags.search.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MagTrend {

    @SerializedName("mid")
    @Expose
    private String mid;
    @SerializedName("magname")
    @Expose
    private String magname;

    public String getMagname() {
        return magname;
    }

    public String getMid() {
        return mid;
    }

    public void setMagname(String magname) {
        this.magname = magname;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    @Override
    public String toString() {
        // Values are wrapped in single quotes and null prints as 'null': mid "7" with no name
        // gives MagTrend{mid='7', magname='null'}.
        return "MagTrend{" +
                "mid='" + mid + '\'' +
                ", magname='" + magname + '\'' +
                '}';
    }
}
