/*
 * Wraps one list of Interactive items, returned by reference from its getter.
 */
package com.evrorex.biblimags.models;

import java.util.List;

public class AdvertisementCampign {
    private List<Interactive> interactives;

    public List<Interactive> getInteractives() {
        return interactives;
    }
}
