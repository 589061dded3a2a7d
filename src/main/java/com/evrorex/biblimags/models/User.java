package com.evrorex.biblimags.models;

public class User {
    private String isNewUser;
    private String userId;
    private String uuid;

    public String getIsNewUser() {
        return isNewUser;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }
}
