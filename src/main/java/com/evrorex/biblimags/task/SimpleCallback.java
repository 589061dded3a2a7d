/*
 * Declares a package-private callback with a single no-argument completion method.
 */
package com.evrorex.biblimags.task;

interface SimpleCallback {
    void onComplete();
}
