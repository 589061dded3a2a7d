/*
 * Groups a session string, an int count and an Interactive object with plain accessors.
 */
package com.evrorex.biblimags.models;

public class AdvertisementCampignTrack {

    private String session;
    /**
     * count defaults to 0, while session and interactive default to null until their setters run.
     */
    private int count;
    private Interactive interactive;

    public int getCount() {
        return count;
    }

    public Interactive getInteractive() {
        return interactive;
    }

    public String getSession() {
        return session;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setInteractive(Interactive interactive) {
        this.interactive = interactive;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
