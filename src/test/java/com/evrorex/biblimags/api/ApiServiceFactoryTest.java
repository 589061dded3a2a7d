/*
 * Checks that ApiServiceFactory.url returns a base URL unchanged until the static serverOverride
 * is set, and that it then swaps only the scheme, host and port for the override's while keeping
 * the path and query.
 */
package com.evrorex.biblimags.api;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** J2: the one server setting moves every base URL to this machine, keeping the path. */
public class ApiServiceFactoryTest {

    /**
     * The override is static, so clearing it after each test keeps it from leaking into later
     * tests.
     */
    @After
    public void clear() {
        ApiServiceFactory.serverOverride = null;
    }

    @Test
    public void settingReplacesSchemeHostAndPortOnly() {
        assertEquals("https://serverless.example/biblimeta/prod/",
                ApiServiceFactory.url("https://serverless.example/biblimeta/prod/"));
        ApiServiceFactory.serverOverride = "http://127.0.0.1:8089";
        assertEquals("http://127.0.0.1:8089/biblimeta/prod/",
                ApiServiceFactory.url("https://serverless.example/biblimeta/prod/"));
        assertEquals("http://127.0.0.1:8089/a/b.php?x=1",
                ApiServiceFactory.url("http://community.example:8081/a/b.php?x=1"));
    }
}
