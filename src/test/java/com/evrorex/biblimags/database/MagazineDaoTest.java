/*
 * Opens the local store on a fresh Robolectric application and checks the user row, one bookmark
 * and one favourite. Each is written through MagazineDao and read back the way the app reads it.
 */
package com.evrorex.biblimags.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.evrorex.biblimags.models.Bookmarks;
import com.evrorex.biblimags.models.UserDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** J1: the local store as the app uses it, on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class MagazineDaoTest {

    @Test
    public void freshInstallGetsTablesAndKeepsUserBookmarkAndFavourite() {
        // openWritableDatabase returns the DAO itself, so the open store can be kept from one
        // chained expression.
        MagazineDao dao = new MagazineDao(RuntimeEnvironment.getApplication()).openWritableDatabase();
        assertTrue(dao.tableExists("user_details", false));
        assertTrue(dao.tableExists("bookmarks_table", false));

        ContentValues user = new ContentValues();
        user.put("user_id", "42");
        user.put("store_id", "4");
        user.put("country_code", "US");
        user.put("usr_email", "reader@library.example");
        dao.saveUserDetails(user);
        UserDetails details = dao.getUserDetails();
        assertEquals("42", details.getUserID());
        assertEquals("reader@library.example", details.getUsrEmail());
        assertEquals("0", details.getGender()); // never stored: the DAO maps it to "0"

        Bookmarks bookmark = new Bookmarks();
        bookmark.setUid("42");
        bookmark.setIt("2");
        bookmark.setId("9001");
        bookmark.setTit("Page 3");
        bookmark.setMid("7");
        bookmark.setFt("pdf");
        bookmark.setPi("3-4");
        bookmark.setIss_id("77");
        dao.saveBookmarks(Collections.singletonList(bookmark));
        // The query passes the user id, then "2" as given to setIt and "77" as given to setIss_id,
        // so the one stored bookmark matches.
        ArrayList<Bookmarks> listed = dao.getBookmarks("42", "2", "77", "18");
        assertEquals(1, listed.size());
        assertEquals("Page 3", listed.get(0).getTit());
        assertEquals("3", listed.get(0).getPi()); // only the first page of a spread is kept
        // The same query under another user id finds nothing, which shows the bookmarks are
        // filtered by user.
        assertTrue(dao.getBookmarks("43", "2", "77", "18").isEmpty());

        assertFalse(dao.isFavorite("7"));
        dao.saveFavorites(Collections.singletonList("7"), "2026-12-14");
        // isFavorite takes only the id, so the id saved in the list is what it finds, and
        // deleteFavorite removes it by that same id.
        assertTrue(dao.isFavorite("7"));
        dao.deleteFavorite("7");
        assertFalse(dao.isFavorite("7"));
    }
}
