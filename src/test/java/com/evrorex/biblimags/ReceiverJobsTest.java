/*
 * Sends the store's INSTALL_REFERRER broadcast to the app's own package and checks what its
 * manifest receiver records. It looks at the raw referrer string and selected query parameters in
 * the "referral" shared preferences, and at the age rating in the user row. install delivers the
 * broadcast and idles the main looper, so the receiver has run before any assertion. The tests
 * cover a full referrer, a second referrer after the first, and a broadcast with no referrer
 * extra.
 */
package com.evrorex.biblimags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.evrorex.biblimags.database.MagazineDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J47: the install-referrer broadcast as the store sends it to the app's manifest receiver. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverJobsTest {
    private Context app;

    @Before
    public void setUp() {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    private SharedPreferences referral() {
        // Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("referral", 0);
    }

    private void install(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", referrer));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before
        // install returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void referrerBroadcastStoresItsValues() {
        // Each parameter is stored under its own referrer_ key; for example, ageBlocked=1 becomes
        // referrer_age_block "1", and isBlockGoldPopup=1 becomes referrer_block_gold_popup "1".
        install("utm_source=partner&banner=summer&age_rating=12&ageBlocked=1&ageLimit=16&isBlockGoldPopup=1");

        assertEquals("utm_source=partner&banner=summer&age_rating=12&ageBlocked=1&ageLimit=16&isBlockGoldPopup=1",
                referral().getString("referrer", ""));
        assertEquals("summer", referral().getString("referrer_banner", ""));
        assertEquals("12", referral().getString("referrer_age_rating", ""));
        assertEquals("1", referral().getString("referrer_age_block", ""));
        assertEquals("16", referral().getString("referrer_age_limit", ""));
        assertEquals("1", referral().getString("referrer_block_gold_popup", ""));
        MagazineDao dao = new MagazineDao(app);
        dao.openDatabase();
        // age_rating is also written into the user row, not only the preferences.
        assertEquals("12", dao.getUserDetails().getAgeRating());
    }

    @Test
    public void onlyTheFirstReferrerCountsAndAPartnerOfferSetsTheReferralFlag() {
        install("af_sub1=x&mg_special_price=1");
        // This referrer sets the referral flag, and since it has no banner parameter,
        // referrer_banner stays empty.
        assertTrue(referral().getBoolean("referral", false));
        assertEquals("", referral().getString("referrer_banner", ""));

        // A second broadcast is ignored: the first referrer string stays, and its banner is not
        // picked up.
        install("banner=late");
        assertEquals("af_sub1=x&mg_special_price=1", referral().getString("referrer", ""));
        assertEquals("", referral().getString("referrer_banner", ""));
    }

    @Test
    public void aBroadcastWithoutReferrerChangesNothing() {
        // A null referrer stores nothing and does not count as the first, so the later referrer
        // below is still taken.
        install(null);
        assertFalse(referral().contains("referrer"));
        install("banner=first");
        assertEquals("first", referral().getString("referrer_banner", ""));
    }
}
