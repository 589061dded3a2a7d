/*
 * Holds four String values; three have getters and setters, while time can only be read.
 */
package com.evrorex.biblimags.models;

public class GetLiveNotification {
    private String bn;
    private String limit;
    private String sel;
    private String time;

    public String getBn() {
        return bn;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getSel() {
        return sel;
    }

    public void setSel(String sel) {
        this.sel = sel;
    }

    /**
     * Null unless filled by reflection, since no method here assigns time.
     */
    public String getTime() {
        return time;
    }
}
