/*
 * Holds a store id and a country code as strings. The no-argument constructor leaves both as empty
 * strings, while the two-argument constructor sets them directly, null included.
 */
package com.evrorex.biblimags.models;

public class StoreID {
    private String store_id = "";
    private String country_code = "";

    public StoreID(String store_id, String country_code) {
        this.store_id = store_id;
        this.country_code = country_code;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public StoreID(){}
}
