/*
 * Everything here is static. The store and analytics key are constants behind getters, while the
 * three flags are public fields that any code can flip at runtime. Nothing in this class reads
 * them, so their effect lies wholly with the code that reads them.
 */
package com.evrorex.biblimags.utils;

/**
 * Build-wide session settings: the Flurry analytics key, the store the app is sold through
 * (which also decides the payment gateway) and the build flags.
 */
public class SessionUtils {

    private static final String FLURRY_KEY = "EVROREX_FLURRY_KEY";
    private static final String STORE = "Google";

    /** Test build: dev services, dev purchase checks and test purchase records. */
    public static boolean isTest = false;

    /** Logs whole HTTP bodies (ApiServiceFactory). */
    public static boolean loggingEnabled = false;

    /** Set once the session settings were initialised. */
    public static boolean sessionFlag = false;

    /**
     * Only sets sessionFlag, so repeated calls change nothing further.
     */
    public static void initialize() {
        sessionFlag = true;
    }

    /** Flurry key the application starts the analytics with. */
    public static String getFlurryKey() {
        return FLURRY_KEY;
    }

    /** Store name; "Google" means Play billing is the payment gateway. */
    public static String getStore() {
        return STORE;
    }
}
