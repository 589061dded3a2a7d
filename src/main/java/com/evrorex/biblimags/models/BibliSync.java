/*
 * Immutable device and user record whose only output is its JSON form. All nine values are set
 * once in the constructor, and toString serializes them with Gson using the field names as keys,
 * so renaming a field changes the JSON.
 */
package com.evrorex.biblimags.models;

import com.google.gson.Gson;

public class BibliSync {
    private String device_id;
    private String app_version;
    private String country;
    private String os;
    private String language;
    private String reg_id;
    private String user_id;
    private String uuid;
    private String device_type;

    public BibliSync(String device_id, String app_version, String country, String os, String language,
                     String reg_id, String user_id, String uuid, String device_type) {
        this.device_id = device_id;
        this.app_version = app_version;
        this.country = country;
        this.os = os;
        this.language = language;
        this.reg_id = reg_id;
        this.user_id = user_id;
        this.uuid = uuid;
        this.device_type = device_type;
    }

    /** The request body: these fields as one JSON object. */
    @Override
    public String toString() {
        // A new Gson is built on each call; by Gson's default, null fields are left out of the
        // output.
        return new Gson().toJson(this);
    }
}
