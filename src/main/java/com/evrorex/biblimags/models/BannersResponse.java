/*
 * Hands out its banner ArrayList by reference; null until something fills it.
 */
package com.evrorex.biblimags.models;

import java.util.ArrayList;

public class BannersResponse {
    private ArrayList<BannersNew> banners;

    public ArrayList<BannersNew> getBanners() {
        return banners;
    }
}
