/*
 * Holds the string names that store fields are saved and read under.
 */
package com.evrorex.biblimags.store;

public class StoreKeys {
    public static String STORE_ID = "store_id";
    public static String STORE_NAME = "store_name";
    public static String COUNTRY_CODE = "country_code";
    public static String FLAG = "flag";
}
