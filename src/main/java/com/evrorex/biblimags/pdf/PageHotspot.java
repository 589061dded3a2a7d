/*
 * Groups a tappable region of a page: its origin point, its bounding rectangle, the link it leads
 * to, and whether it is selected. All fields are public and mutable.
 */
package com.evrorex.biblimags.pdf;

import android.graphics.Point;
import android.graphics.Rect;

import com.evrorex.biblimags.models.PageLink;

class PageHotspot {
    public Point origin;
    public Rect bounds;
    public PageLink link;
    public boolean selected;

    public PageHotspot(Point origin, Rect bounds, PageLink link, boolean selected) {
        this.link = link;
        this.origin = origin;
        this.bounds = bounds;
        this.selected = selected;
    }
}
