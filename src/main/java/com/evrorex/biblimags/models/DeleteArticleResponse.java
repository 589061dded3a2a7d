/*
 * Carries one status string, exposed only through getStatus.
 */
package com.evrorex.biblimags.models;

public class DeleteArticleResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
