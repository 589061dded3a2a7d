package com.evrorex.biblimags.models;

public class UserChangePassword {
    private String response;

    public String getResponse() {
        return response;
    }
}
