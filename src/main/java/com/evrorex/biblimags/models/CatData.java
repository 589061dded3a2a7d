/*
 * Read-only code and name pair; nothing in this class sets either.
 */
package com.evrorex.biblimags.models;

public class CatData {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
