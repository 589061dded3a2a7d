/*
 * Read-only status holder; nothing here assigns the value.
 */
package com.evrorex.biblimags.models;

public class DeleteClippings {
    private String status;

    public String getStatus() {
        return status;
    }
}
