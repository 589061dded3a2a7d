/*
 * Wraps a single flag string, read only through getFlag.
 */
package com.evrorex.biblimags.models;

public class Flag {
    private String flag;

    public String getFlag() {
        return flag;
    }
}
