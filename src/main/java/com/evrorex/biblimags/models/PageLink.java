/*
 * Pairs a URL with an Interactive object. The constructor goes through both setters, so any check
 * later added to a setter also runs at construction.
 */
package com.evrorex.biblimags.models;

public class PageLink {

    private String url;
    private Interactive interactive;

    public PageLink(String url,Interactive interactive)
    {
        setUrl(url);
        setInteractive(interactive);
    }

    public Interactive getInteractive() {
        return interactive;
    }

    public void setInteractive(Interactive interactive) {
        this.interactive = interactive;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
