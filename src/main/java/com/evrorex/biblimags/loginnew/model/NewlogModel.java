/*
 * Read-only holder of one message string; nothing in this class sets it.
 */
package com.evrorex.biblimags.loginnew.model;

public class NewlogModel {
    private String message;

    public String getMessage() {
        return message;
    }
}
