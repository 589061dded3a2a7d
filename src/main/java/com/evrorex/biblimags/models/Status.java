package com.evrorex.biblimags.models;

public class Status {
    private String status;

    public String getStatus() {
        return status;
    }
}
