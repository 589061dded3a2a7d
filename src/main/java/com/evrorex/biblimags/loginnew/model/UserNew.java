package com.evrorex.biblimags.loginnew.model;

public class UserNew {
    private String token;
    private String userId;
    private String uuid;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }
}
