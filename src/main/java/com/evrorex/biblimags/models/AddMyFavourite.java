/*
 * Status-only result object; the field is never assigned in this class.
 */
package com.evrorex.biblimags.models;

public class AddMyFavourite {
    private String status;

    public String getStatus() {
        return status;
    }
}
