/*
 * One status string, read through its getter, never set here.
 */
package com.evrorex.biblimags.models;

public class DeletePost {
    private String status;

    public String getStatus() {
        return status;
    }
}
