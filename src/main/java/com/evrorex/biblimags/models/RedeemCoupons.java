package com.evrorex.biblimags.models;

public class RedeemCoupons {
    private String msg;
    private String status;
    private String title;

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }
}
