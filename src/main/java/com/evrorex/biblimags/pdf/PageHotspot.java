package com.evrorex.biblimags.pdf;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Holds the tap area and link of a page hotspot, along with whether it is selected.
 */
class PageHotspot {
    public Point origin;
    public Rect bounds;
    public PageLink2 link;
    public boolean selected;

    public PageHotspot(Point origin, Rect bounds, PageLink2 link, boolean selected) {
        this.link = link;
        this.origin = origin;
        this.bounds = bounds;
        this.selected = selected;
    }
}
