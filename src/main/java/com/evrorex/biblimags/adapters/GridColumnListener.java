/*
 * Lets a grid report its new height and width, and supplies its column count.
 */
package com.evrorex.biblimags.adapters;

public interface GridColumnListener {
    void onGridChanged(int height, int width);
    int getColumnCount();
}
