/*
 * Holds a single status string, readable through its getter only.
 */
package com.evrorex.biblimags.models;

public class AddInterest {
    private String status;

    public String getStatus() {
        return status;
    }
}
