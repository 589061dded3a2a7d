/*
 * Single status field with a getter and no setter.
 */
package com.evrorex.biblimags.models;

public class DeleteBookmark {
    private String status;

    public String getStatus() {
        return status;
    }
}
