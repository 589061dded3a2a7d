/*
 * Static helpers that return half of a view's laid-out width or height, worked out from its edge
 * coordinates.
 */
package com.evrorex.biblimags.adapters;

import android.view.View;

public class ViewUtils {

    public static float getHalfWidth(View view) {
        int width = view.getRight() - view.getLeft();
        return Math.abs(width / 2);
    }

    public static float getHalfHeight(View view) {
        int height = view.getBottom() - view.getTop();
        return Math.abs(height / 2);
    }

}
