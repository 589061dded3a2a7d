/*
 * Forwards open, length and close to the CacheStore in the public store field, which the
 * constructor leaves null, so a store must be assigned before any of them is called.
 */
package com.evrorex.biblimags.analytics;

import android.content.Context;

import java.io.InputStream;

public class CacheHolder {


    public CacheStore store;

    public CacheHolder(Context context) {

    }

    public InputStream open(final String key, final String version) {
        return store.open(key, version);
    }


    public void close() {
        store.close();
    }

    public long length() {
        return store.length();
    }
}
