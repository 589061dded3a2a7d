/*
 * Bundles a CheckSync under msg with status and user_token strings, all read-only.
 */
package com.evrorex.biblimags.models;

public class CheckSyncResponse {
    private CheckSync msg;
    private String status;
    private String user_token;

    public CheckSync getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public String getUser_token() {
        return user_token;
    }
}
