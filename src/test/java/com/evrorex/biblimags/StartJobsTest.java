/*
 * Robolectric tests of app start through SplashActivity: what a fresh install stores and opens,
 * how a looked-up store survives a failed call, the dynamic launcher shortcuts, the offline retry
 * panel and the path for a returning user. freshInstall, shared with the other test classes,
 * clears MagazineDao's static database helper and starts TestBackend. setOnline, also shared, sets
 * both network types through the connectivity manager shadow. Outcomes are read from the intent
 * the splash starts, the user row in the local database and the ShortcutManager.
 */
package com.evrorex.biblimags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.fragment.MyCollectionFragmentNew;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** J3 app start (SplashActivity) and J4 its launcher shortcuts, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        // freshInstall runs first so the database and backend are reset before anything reads the
        // application.
        freshInstall();
        app = RuntimeEnvironment.getApplication();
    }

    /** A fresh install per test: the local store's helper is static and would outlive the test's app. */
    static void freshInstall() throws Exception {
        // Reflection sets the private static dbHelper to null so the next MagazineDao does not
        // reuse a helper bound to the previous test's application.
        Field helper = MagazineDao.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        // TestBackend.start returns an object whose store() gives access to the backend's config,
        // which one test edits before the splash runs.
        TestBackend.start();
    }

    /** J3: a fresh install seeds the default store, syncs the catalogue and opens the sign-in screen. */
    @Test
    public void freshInstallSyncsAndOpensLogin() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = TestBackend.nextStarted(splash, 15000);
        assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
        MagazineDao dao = new MagazineDao(app).openWritableDatabase();
        UserDetails user = dao.getUserDetails();
        // Without an ip_countries entry for the device, the user row gets store "4" and country
        // "US"; compare the next test.
        assertEquals("4", user.getStoreID());
        assertEquals("US", user.getCountry_Code());
        // A non-empty category list for "1" shows the catalogue sync wrote rows.
        assertFalse(dao.getCategories2("1").isEmpty());
    }

    /** The store looked up for the device stays when the news countries can't be had. */
    @Test
    public void lookedUpStoreStaysWhenTheNewsCountriesFail() throws Exception {
        Object store = TestBackend.start().store();
        // The backend's config is a private Gson JsonObject field, reached by reflection.
        Field configField = store.getClass().getDeclaredField("config");
        configField.setAccessible(true);
        com.google.gson.JsonObject config = (com.google.gson.JsonObject) configField.get(store);
        // Maps the loopback address to "IN" so the device lookup resolves to India.
        config.getAsJsonObject("ip_countries").addProperty("127.0.0.1", "IN");
        // Without news_store_ids that later call fails, yet the looked-up store "7" and "IN" must
        // stay.
        config.remove("news_store_ids");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginNewActivity.class.getName(), TestBackend.nextStarted(splash, 15000).getComponent().getClassName());
        UserDetails user = new MagazineDao(app).openWritableDatabase().getUserDetails();
        assertEquals("7", user.getStoreID());
        assertEquals("IN", user.getCountry_Code());
    }

    /** J4: the launcher shortcuts; My Collections opens Home on that tab, Last read the issue read last. */
    @Test
    public void launcherShortcutsOpenTheirScreens() {
        // create alone, without the full setup, is enough for the splash to publish its shortcuts;
        // no "pdf" shortcut exists before any issue is read.
        Robolectric.buildActivity(SplashActivity.class).create();
        assertFalse(app.getSystemService(ShortcutManager.class).getDynamicShortcuts().stream().anyMatch(s -> s.getId().equals("pdf")));
        // An issue opened in the reader.
        Activity reader = Robolectric.buildActivity(com.evrorex.biblimags.pdf.PDFActivity.class, new Intent(app, com.evrorex.biblimags.pdf.PDFActivity.class)
                .putExtra("magazineName", "Ocean Weekly").putExtra("magazineId", "101").putExtra("editionId", "1011")).setup().get();
        // The reader is done when its download layout is hidden, which can take up to 20 s.
        assertTrue(TestBackend.waitFor(() -> reader.findViewById(R.id.pdf_download_layout).getVisibility() == View.GONE, 20000));
        // A second splash creation publishes the shortcuts again, now including the last-read one.
        Robolectric.buildActivity(SplashActivity.class).create();

        Map<String, ShortcutInfo> shortcuts = new HashMap<>();
        for (ShortcutInfo s : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) shortcuts.put(s.getId(), s);
        // Exactly three shortcuts are expected, keyed here by id.
        assertEquals(3, shortcuts.size());
        assertEquals("My Collections", shortcuts.get("mycollection").getShortLabel().toString());
        assertEquals(SearchActivity.class.getName(), shortcuts.get("search").getIntent().getComponent().getClassName());
        assertEquals("Last read (Ocean Weekly)", shortcuts.get("pdf").getLongLabel().toString());
        Intent lastRead = shortcuts.get("pdf").getIntent();
        assertEquals(IssueActivityNew.class.getName(), lastRead.getComponent().getClassName());
        assertEquals("101", lastRead.getStringExtra("magazine_id"));
        // The issueId extra carries the edition id 1011 that the reader opened.
        assertEquals("1011", lastRead.getStringExtra("issueId"));

        AppCompatActivity home = (AppCompatActivity) TestBackend.launch(shortcuts.get("mycollection").getIntent());
        // A fixed 4 s pause lets Home switch to the My Collections tab before the check.
        TestBackend.waitFor(() -> false, 4000);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout) instanceof MyCollectionFragmentNew);
    }

    /** Offline, the start waits on the retry panel; a retry once online goes on to sign-in. */
    @Test
    public void offlineStartShowsRetryPanelUntilOnline() {
        setOnline(false);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View panel = splash.findViewById(R.id.layout_try_internet_connection);
        View retry = splash.findViewById(R.id.try_internet_connection);
        assertEquals(View.VISIBLE, panel.getVisibility());
        retry.performClick();
        // A retry while still offline keeps the panel up and starts nothing within 4000 ms.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(null, TestBackend.nextStarted(splash, 4000));

        setOnline(true);
        retry.performClick();
        // Once online, the retry hides the panel at once and the start then goes on to sign-in.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(LoginNewActivity.class.getName(), TestBackend.nextStarted(splash, 15000).getComponent().getClassName());
    }

    /** A signed-in user who has seen Home before goes straight to Home. */
    @Test
    public void returningSignedInUserOpensHome() {
        // A user row with a user id, plus both APP_FIRST_TIME flags set to false, marks a
        // returning signed-in user.
        ContentValues user = new ContentValues();
        user.put("user_id", "1001");
        user.put("store_id", "4");
        user.put("country_code", "US");
        new MagazineDao(app).openWritableDatabase().saveUserDetails(user);
        PreferenceHelper.getInstance(app).putBoolean("APP_FIRST_TIME", false);
        PreferenceHelper.getInstance(app).putBoolean("APP_FIRST_TIME_V6", false);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), TestBackend.nextStarted(splash, 15000).getComponent().getClassName());
    }

    /** Wi-Fi and mobile data both on or both off. */
    static void setOnline(boolean online) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both Wi-Fi and mobile get a NetworkInfo in the same state, with subtype 0 and
        // availability true.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }
}
