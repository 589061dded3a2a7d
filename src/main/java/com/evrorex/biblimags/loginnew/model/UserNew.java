/*
 * Read-only record of a token, user id, uuid, new-user flag, message and fname. Every field is a
 * String, isNewUser included, and nothing in this class assigns any of them.
 */
package com.evrorex.biblimags.loginnew.model;

public class UserNew {
    private String token;
    private String userId;
    private String uuid;
    private String isNewUser;
    private String message;
    private String fname;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getIsNewUser() {
        return isNewUser;
    }

    public String getMessage() {
        return message;
    }

    public String getFname() {
        return fname;
    }
}
