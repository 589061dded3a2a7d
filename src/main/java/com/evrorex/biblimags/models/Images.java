/*
 * Holds two lists, an index and a text, all fixed at construction.
 */
package com.evrorex.biblimags.models;

import android.graphics.Rect;
import java.util.ArrayList;

public class Images {
    private ArrayList<String> sources;
    private ArrayList<Rect> destinations;
    private int index;
    private String text;

    /**
     * Keeps the lists as the same objects the caller passed, so later changes to them show here.
     */
    public Images(ArrayList<String> sources, ArrayList<Rect> destinations, int index, String text) {
        this.sources = sources;
        this.destinations = destinations;
        this.index = index;
        this.text = text;
    }
}
