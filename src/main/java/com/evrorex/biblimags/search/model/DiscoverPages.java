/*
 * Pairs a page String with its _highLight String, both null until set. Discover.toString prints
 * each element of its pages list through this class's toString.
 */
package com.evrorex.biblimags.search.model;

import java.io.Serializable;

public class DiscoverPages implements Serializable {
    private String page;
    private String _highLight;

    public String getPage() {
        return page;
    }

    public String get_highLight() {
        return _highLight;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void set_highLight(String _highLight) {
        this._highLight = _highLight;
    }

    @Override
    public String toString() {
        return "DiscoverPages{" +
                "page='" + page + '\'' +
                ", _highLight='" + _highLight + '\'' +
                '}';
    }
}
