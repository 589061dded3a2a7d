/*
 * Carries a user id, expiry, refresh token and a failure title and message as plain strings, with
 * a getter and setter for each.
 */
package com.evrorex.biblimags.models;

public class AccentureModel {
    /**
     * Every field starts as an empty string, so getters return "" rather than null until a setter
     * stores something else, including null.
     */
    private String userId = "";
    private String expires = "";
    private String refresh_token = "";
    private String failuretitle = "";
    private String failuremessage = "";

    public String getExpires() {
        return expires;
    }

    public String getFailuremessage() {
        return failuremessage;
    }

    public String getFailuretitle() {
        return failuretitle;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getUserId() {
        return userId;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public void setFailuremessage(String failuremessage) {
        this.failuremessage = failuremessage;
    }

    public void setFailuretitle(String failuretitle) {
        this.failuretitle = failuretitle;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
