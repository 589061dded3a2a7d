/*
 * Contract for a source of streams looked up by key and version, which also reports a length and
 * can be closed.
 */
package com.evrorex.biblimags.analytics;

import java.io.InputStream;

public interface CacheStore {
    InputStream open(String key, String version);

    long length();

    void close();
}
