/*
 * Wraps a list response: a status string, a list of PurchasedMagazine entries in msg, and a
 * hasMore value kept as a string rather than a boolean. All three are null until set.
 */
package com.evrorex.biblimags.models;

import java.util.List;

public class PurchasedMagazineResponse {

    private String status;
    private List<PurchasedMagazine> msg;
    private String hasMore;

    public String getHasMore() {
        return hasMore;
    }

    public List<PurchasedMagazine> getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public void setHasMore(String hasMore) {
        this.hasMore = hasMore;
    }

    public void setMsg(List<PurchasedMagazine> msg) {
        this.msg = msg;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Builds a debug string. The msg part uses the List's own toString, which prints each
     * PurchasedMagazine through Object's default class-name-and-hash form, because that class
     * declares no toString.
     */
    @Override
    public String toString() {
        return "PurchasedMagazineResponse{" +
                "status='" + status + '\'' +
                ", msg=" + msg +
                ", hasMore='" + hasMore + '\'' +
                '}';
    }
}
