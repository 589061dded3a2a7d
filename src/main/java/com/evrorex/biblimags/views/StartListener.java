/*
 * Single-method callback taking no arguments and returning nothing.
 */
package com.evrorex.biblimags.views;

public interface StartListener {
    public void onStart();
}
