/*
 * Holds the bookmark list under the name msg, read through getMsg only.
 */
package com.evrorex.biblimags.models;

import java.util.List;

public class BookMarksResponse {
    private List<Bookmarks> msg;

    public List<Bookmarks> getMsg() {
        return msg;
    }
}
