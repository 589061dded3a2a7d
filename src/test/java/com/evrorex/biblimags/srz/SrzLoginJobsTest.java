/*
 * Robolectric tests of SRZLoginActivity, reached by tapping the SRZ button on LoginNewActivity and
 * run against the StubServer. The screen's pages live in a ViewPager2, and the tests read its
 * current item: 1 asks for GPS, 2 says the device is in no zone, 3 takes the e-mail and 4 the OTP.
 * Play services give no location here, so fix() hands a position straight to the activity's
 * location callback, and the server's answer for that position moves the pager. The OTP is read
 * from the server's store by address.
 */
package com.evrorex.biblimags.srz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.TestBackend;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.stubserver.StubServer;
import com.google.android.gms.location.LocationResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** J45: the SRZ login (zone check, e-mail, OTP, user validation) started from the login screen's SRZ button. */
@RunWith(RobolectricTestRunner.class)
public class SrzLoginJobsTest {

    // Inside the stand-in's zone z1 (Harbour Reading Zone, radius 300 m), and far from every zone.
    private static final double IN_LAT = 37.8081, IN_LNG = -122.4176;
    private static final double OUT_LAT = 48.8566, OUT_LNG = 2.3522;

    /**
     * The running server; its store hands the tests the OTP generated for an address.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before each test, so the screen never stops to ask
        // for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // GPS is on by default; the GPS-off test turns it off again before opening the screen.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void srzLoginWithTheRightOtpOpensHome() {
        SRZLoginActivity srz = openFromLoginScreen();
        // The first fix is the zone check: a position inside z1 moves the pager to the e-mail
        // page.
        fix(srz, IN_LAT, IN_LNG);
        assertTrue("e-mail page", TestBackend.waitFor(() -> page(srz) == 3, 10000));

        String email = "reader@harbour.example";
        submitEmail(srz, email);
        assertTrue("OTP page", TestBackend.waitFor(() -> page(srz) == 4, 10000));
        assertEquals(srz.getString(R.string.enter_otp, email), ((TextView) srz.findViewById(R.id.note1)).getText().toString());

        // lastOtp gives the code the server generated for this address when the e-mail was
        // submitted.
        submitOtp(srz, server.store().lastOtp(email));
        // This wait is not asserted. isSrzLogin turning true marks the OTP as accepted and saved;
        // a timeout would show up as no Home start below.
        TestBackend.waitFor(() -> PreferenceHelper.getInstance(srz).getBoolean("isSrzLogin", false), 10000);
        // The signed-in user is validated at a second fix, then Home opens.
        fix(srz, IN_LAT, IN_LNG);
        // Up to 10 s for Home, after the second fix has been validated.
        Intent next = TestBackend.nextStarted(srz, 10000);
        assertNotNull("Home started", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongOrShortOtpShowsTheErrorAndStaysOnTheOtpPage() {
        SRZLoginActivity srz = openFromLoginScreen();
        fix(srz, IN_LAT, IN_LNG);
        TestBackend.waitFor(() -> page(srz) == 3, 10000);
        String email = "other@harbour.example";
        submitEmail(srz, email);
        TestBackend.waitFor(() -> page(srz) == 4, 10000);

        String right = server.store().lastOtp(email);
        // A six-digit code that surely differs from the real one: 111111, or 222222 when 111111 is
        // the real code.
        submitOtp(srz, right.equals("111111") ? "222222" : "111111");
        // The toast shows the server's failure text for a wrong OTP exactly as sent.
        assertTrue(TestBackend.waitFor(() -> "The OTP you entered is incorrect".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // Under four digits is refused on the device, before any request.
        submitOtp(srz, "12");
        // Checked with no wait, which holds because the length check runs on the click itself.
        assertEquals(srz.getString(R.string.please_enter_a_valid_otp), ShadowToast.getTextOfLatestToast());
        assertEquals(4, page(srz));
        // None of these steps started another activity.
        assertNull(shadowOf(srz).getNextStartedActivity());
    }

    @Test
    public void outsideEveryZoneShowsTheNotFoundPage() {
        SRZLoginActivity srz = openFromLoginScreen();
        fix(srz, OUT_LAT, OUT_LNG);
        // A position outside every zone moves the pager to page 2.
        assertTrue(TestBackend.waitFor(() -> page(srz) == 2, 10000));
        // The not-found page's view may be created a moment after the pager moves, hence the short
        // wait before reading it.
        TestBackend.waitFor(() -> srz.findViewById(R.id.text) != null, 2000);
        assertEquals(srz.getString(R.string.srz_not_in_zone), ((TextView) srz.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void locationOffAsksForGpsOnThePermissionPage() {
        // GPS is switched off before the screen opens, so its check fails on start, before any
        // fix.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SRZLoginActivity srz = openFromLoginScreen();
        // Read without a further wait, after the 300 ms pause in openFromLoginScreen.
        assertEquals(srz.getString(R.string.please_enable_gps), ShadowToast.getTextOfLatestToast());
        assertEquals(1, page(srz));
    }

    private static SRZLoginActivity openFromLoginScreen() {
        // The login screen is only set up, not made visible; performClick still runs the button's
        // listener.
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        login.findViewById(R.id.btn_Login_srz).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SRZLoginActivity.class.getName(), next.getComponent().getClassName());
        // launch builds the activity from that same intent, so its network calls reach the server.
        SRZLoginActivity srz = (SRZLoginActivity) TestBackend.launch(next);
        // A condition that is never true turns waitFor into a fixed 300 ms pause, giving the new
        // screen's start-up work time to run before a fix arrives.
        TestBackend.waitFor(() -> false, 300);
        return srz;
    }

    /**
     * Play services deliver no fixes under Robolectric: the test plays the fused location provider and hands
     * the fix to the activity's location callback, as requestLocationUpdates would.
     */
    private static void fix(SRZLoginActivity srz, double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(12f);
        // A new SrzLocationCallback bound to the activity is built for each fix.
        // LocationResult.create wraps the one location so that it is also the last location of the
        // result.
        new SRZLoginActivity.SrzLocationCallback(srz).onLocationResult(LocationResult.create(Collections.singletonList(location)));
    }

    private static int page(SRZLoginActivity srz) {
        // The pager's current item is the page number the tests compare against.
        return ((ViewPager2) srz.findViewById(R.id.viewpager2)).getCurrentItem();
    }

    private static void submitEmail(SRZLoginActivity srz, String email) {
        ((EditText) srz.findViewById(R.id.edt_email)).setText(email);
        // The text is set first, because the submit handler reads the field when clicked.
        srz.findViewById(R.id.btn_submit).performClick();
    }

    private static void submitOtp(SRZLoginActivity srz, String otp) {
        ((EditText) srz.findViewById(R.id.otp_view)).setText(otp);
        // Same order for the OTP: set the field, then click verify.
        srz.findViewById(R.id.btn_verify).performClick();
    }
}
