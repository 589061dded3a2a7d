/*
 * Loads the app's key-value settings once from a classpath resource and hands them out through one
 * shared instance. Every getter reads a fixed key and falls back to an empty string when the key
 * is absent.
 */
package com.dci.evrorex.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's own settings: the AES init vector and secret key that server fields are encrypted with,
 * the billing public key and the Cognito ids of the analytics stream. They are read from
 * values.properties next to this class; the backend stand-in reads the same file, so both sides
 * share one key and IV.
 */
public class Values {
    private static Values instance;
    private final Properties properties = new Properties();

    /**
     * A missing resource or a failed read is only logged, which leaves the table empty so that
     * every getter returns its empty default.
     */
    public Values() {
        try (InputStream in = Values.class.getResourceAsStream("values.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the shared instance on the first call, and every later call returns that same
     * object, so the file is read once.
     */
    public static Values getInstance() {
        if (instance == null) {
            instance = new Values();
        }
        return instance;
    }

    /**
     * Exists only to force the first load early instead of on the first getter call.
     */
    public static void initialize() {
        getInstance();
    }

    /** 16 characters: the IV of AES/CBC. */
    public String getInitVector() {
        return properties.getProperty("init_vector", "");
    }

    /** 32 characters: the base AES key that callers splice their key into. */
    public String getSecretKey() {
        return properties.getProperty("secret_key", "");
    }

    public String getPublicKey() {
        return properties.getProperty("public_key", "");
    }

    public String getCognitoAccountId() {
        return properties.getProperty("cognito_account_id", "");
    }

    public String getCognitoIdentityPoolId() {
        return properties.getProperty("cognito_identity_pool_id", "");
    }

    public String getCognitoUnauthRoleArn() {
        return properties.getProperty("cognito_unauth_role_arn", "");
    }
}
