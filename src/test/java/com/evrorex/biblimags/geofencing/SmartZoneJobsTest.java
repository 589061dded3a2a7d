/*
 * Runs Home's Smart reading tab under Robolectric with location permission granted and GPS on by
 * default. It replaces the parts Play services would supply: fix hands a location straight to
 * GeoFenceFragment.checkGeoFence, and giveMap fills the Maps SDK factories and passes onMapReady a
 * proxy map that records marker titles. Each test opens the tab through openSmartReadingTab, which
 * sets home and markers. It then checks the arrival or passcode dialog, the notification, the
 * zone's magazine grid or the location failure views. current reads the fragment in Home's main
 * container, which tells whether the tab shows the map or a zone's magazines.
 */
package com.evrorex.biblimags.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.IssueActivityNew;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.TestBackend;
import com.evrorex.biblimags.geofencing.fragment.GeoFenceFragment;
import com.evrorex.biblimags.geofencing.fragment.SmartZoneMagazinesFragment;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** J44: HomeActivity's Smart reading tab (zone finder map, arrival, passcode, the zone's magazines). */
@RunWith(RobolectricTestRunner.class)
public class SmartZoneJobsTest {

    private Application app;
    private AppCompatActivity home;
    /**
     * Marker titles drawn on the fake map of the tab opened last, in drawing order;
     * openSmartReadingTab sets this.
     */
    private List<String> markers;

    @Before
    public void setUp() {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // GPS starts on for every test; locationOffShowsTheTurnOnButton turns it off before
        // opening the tab.
        gps(true);
    }

    @Test
    public void insideAZoneTheTabListsTheZonesMagazines() {
        GeoFenceFragment finder = openSmartReadingTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.smartread_map).getVisibility());
        fix(finder, 37.8081, -122.4176); // Harbour Reading Zone, no passcode

        Dialog arrival = waitForDialog(R.id.geofencetitle);
        assertEquals("Welcome to Harbour Reading Zone", text(arrival, R.id.geofencetitle));
        // Both zones are drawn on the map in this order, and the test outside every zone expects
        // the same list.
        assertEquals(List.of("Harbour Reading Zone", "Central Station Lounge"), markers);
        // Arrival also posts a notification, and the first one posted carries the zone's name in
        // its text.
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("You are in Harbour Reading Zone", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        arrival.findViewById(R.id.startreading).performClick();
        // Tapping start reading replaces the map with the zone's magazines, read in grid order.
        assertEquals(List.of("Space Frontier", "Startup Ledger"), zoneMagazines());

        RecyclerView grid = home.findViewById(R.id.smartzone_recycler);
        grid.getChildAt(0).findViewById(R.id.sm_cv).performClick();
        Intent issue = shadowOf(home).getNextStartedActivity();
        assertEquals(IssueActivityNew.class.getName(), issue.getComponent().getClassName());
        // The first card, the magazine listed first above, opens with id 102.
        assertEquals("102", issue.getStringExtra("magazine_id"));
    }

    @Test
    public void outsideEveryZoneTheTabStaysOnTheMapOfZones() {
        GeoFenceFragment finder = openSmartReadingTab();
        // A point inside neither zone: the markers still arrive, but neither the arrival dialog
        // nor the passcode dialog may be shown.
        fix(finder, 48.8566, 2.3522);
        assertTrue(TestBackend.waitFor(() -> markers.size() == 2, 10000));
        assertEquals(List.of("Harbour Reading Zone", "Central Station Lounge"), markers);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull(shown.findViewById(R.id.geofencetitle));
            assertNull(shown.findViewById(R.id.passcode_text));
        }
        // No zone was stored: opening the tab again still shows the map, not a zone's magazines.
        home.findViewById(R.id.navigation_home).performClick();
        home.findViewById(R.id.navigation_srz).performClick();
        // The short pause lets the tab's fragment transaction settle before current() is read.
        TestBackend.waitFor(() -> false, 300);
        assertTrue(current() instanceof GeoFenceFragment);
    }

    @Test
    public void aPasscodeZoneOpensOnlyWithTheRightPasscode() {
        GeoFenceFragment finder = openSmartReadingTab();
        fix(finder, 40.7527, -73.9772); // Central Station Lounge, passcode 4821

        Dialog passcode = waitForDialog(R.id.passcode_text);
        assertEquals("Enter passcode to activate Central Station Lounge mag zone", text(passcode, R.id.passcode_text));
        ((EditText) passcode.findViewById(R.id.passcode_edit)).setText("1234");
        passcode.findViewById(R.id.oklayout).performClick();
        // A wrong code only shows a toast; the dialog stays open for another try.
        assertEquals("Wrong Passcode. Please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(passcode.isShowing());

        ((EditText) passcode.findViewById(R.id.passcode_edit)).setText("4821");
        // The right code leads on to the same arrival dialog that a zone without a passcode shows.
        passcode.findViewById(R.id.oklayout).performClick();
        waitForDialog(R.id.geofencetitle).findViewById(R.id.startreading).performClick();
        // This zone's magazines differ from the other zone's, so the grid follows the zone that
        // was entered.
        assertEquals(List.of("Ocean Weekly", "Goal Line Weekly"), zoneMagazines());
    }

    @Test
    public void whenTheZonesTimeRunsOutTheTabGoesBackToTheMap() {
        GeoFenceFragment finder = openSmartReadingTab();
        fix(finder, 37.8081, -122.4176);
        waitForDialog(R.id.geofencetitle).findViewById(R.id.startreading).performClick();
        assertEquals(2, zoneMagazines().size());

        // Robolectric cannot move the wall clock: the zone's validity (seconds) is moved into the past instead.
        PreferenceHelper.getInstance(app).putLong("smartzone_valdity", System.currentTimeMillis() / 1000 - 1);
        // Switching to Home and back makes the tab check smartzone_valdity again, and a past value
        // sends it back to the map.
        home.findViewById(R.id.navigation_home).performClick();
        home.findViewById(R.id.navigation_srz).performClick();
        TestBackend.waitFor(() -> false, 300);
        assertTrue(current() instanceof GeoFenceFragment);
    }

    @Test
    public void locationOffShowsTheTurnOnButton() {
        gps(false);
        openSmartReadingTab();
        // With GPS off, the failure layout with its turn-on button replaces the map.
        assertEquals(View.VISIBLE, home.findViewById(R.id.failurelayout).getVisibility());
        assertEquals("Turn on location", text(home, R.id.smartturnon_location));
        assertEquals(View.GONE, home.findViewById(R.id.smartread_map).getVisibility());
    }

    @Test
    public void deniedLocationShowsTheAllowButtonThatOpensTheAppSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openSmartReadingTab();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Robolectric does not answer permission requests, so the test answers Home's own request
        // with a denial, reusing its request code and permissions.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, home.findViewById(R.id.locationpermission_disable).getVisibility());
        assertEquals("Allow location access", text(home, R.id.locationpermission_on));

        home.findViewById(R.id.locationpermission_on).performClick();
        // The allow button opens the app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    private GeoFenceFragment openSmartReadingTab() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Short pauses let Home and then the tab's fragment settle before the fragment is read.
        TestBackend.waitFor(() -> false, 300);
        home.findViewById(R.id.navigation_srz).performClick();
        TestBackend.waitFor(() -> false, 300);
        GeoFenceFragment finder = (GeoFenceFragment) current();
        // The fake map is handed over as soon as the tab opens, so onMapReady runs before the
        // first fix is delivered.
        markers = giveMap(finder);
        return finder;
    }

    private Fragment current() {
        return home.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout);
    }

    /** The device's location setting, which the tab reads through LocationManager. */
    private void gps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * Play services give no fix under Robolectric: the test plays the fused provider and hands the fix to
     * checkGeoFence, as the fragment's updateLastLocation does with the last known location.
     */
    private static void fix(GeoFenceFragment finder, double lat, double lng) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        // checkGeoFence is called directly on the test thread, so the dialogs and the notification
        // the tests wait for follow from this call.
        finder.checkGeoFence(location);
    }

    /**
     * The Maps SDK cannot start without Play services: the test plays it, filling the factories as
     * MapsInitializer does and handing the fragment a map (as getMapAsync would) that records the titles of
     * the markers drawn on it.
     */
    private static List<String> giveMap(GeoFenceFragment finder) {
        try {
            // Every static void method of these factories that takes one interface argument is
            // given a fake of that interface, so factory calls made while drawing markers reach a
            // fake instead of an uninitialised SDK.
            for (Class<?> factory : new Class<?>[]{BitmapDescriptorFactory.class, CameraUpdateFactory.class}) {
                for (Method init : factory.getMethods()) {
                    if (Modifier.isStatic(init.getModifiers()) && init.getReturnType() == void.class
                            && init.getParameterCount() == 1 && init.getParameterTypes()[0].isInterface()) {
                        init.invoke(null, fake(init.getParameterTypes()[0], null));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, which fails the test at once.
            throw new IllegalStateException(e);
        }
        List<String> markers = new ArrayList<>();
        // GoogleMap wraps the fake delegate, so every map call the fragment makes goes through
        // fake's handler, and each addMarker adds its title to markers.
        finder.onMapReady(new GoogleMap(fake(IGoogleMapDelegate.class, markers)));
        return markers;
    }

    /** A Maps SDK object that does nothing; a map records the titles of the markers added to it. */
    private static <T> T fake(Class<T> type, List<String> markers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            // Only the proxy built with a non-null list records titles, and the title comes from
            // the MarkerOptions passed as the first argument.
            if (method.getName().equals("addMarker") && markers != null) {
                markers.add(((MarkerOptions) args[0]).getTitle());
            }
            // equals and hashCode answer by identity, because a null returned for their primitive
            // results would be unboxed and throw NullPointerException.
            if (method.getName().equals("equals")) {
                return proxy == args[0];
            }
            if (method.getName().equals("hashCode")) {
                return System.identityHashCode(proxy);
            }
            // Interface results get a further fake with no list, so calls chained on returned SDK
            // objects keep working and never record titles.
            if (result.isInterface()) {
                return fake(result, null);
            }
            // Only boolean, int and float get zero values; any other primitive return type falls
            // through to null, which the proxy turns into a NullPointerException.
            if (result == boolean.class) {
                return false;
            }
            if (result == int.class) {
                return 0;
            }
            if (result == float.class) {
                return 0f;
            }
            // Object and array results, and void methods, get null.
            return null;
        }));
    }

    private static Dialog waitForDialog(int viewId) {
        // The wait ends when the latest dialog holds the view. On timeout the latest dialog is
        // returned anyway, even if it is another dialog or null.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null, 10000);
        return ShadowDialog.getLatestDialog();
    }

    private List<String> zoneMagazines() {
        // Waits up to 10 seconds until the zone's magazines fragment is current and its grid shows
        // at least one card, before any names are read.
        TestBackend.waitFor(() -> current() instanceof SmartZoneMagazinesFragment
                && ((RecyclerView) home.findViewById(R.id.smartzone_recycler)).getChildCount() > 0, 10000);
        RecyclerView grid = home.findViewById(R.id.smartzone_recycler);
        List<String> names = new ArrayList<>();
        // getChildCount covers only the cards laid out, so the names come from the visible part of
        // the grid.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.sm_magazineName)).getText().toString());
        }
        return names;
    }

    private static String text(Object window, int viewId) {
        // window must be either a Dialog or an AppCompatActivity; any other object fails the cast.
        View view = window instanceof Dialog ? ((Dialog) window).findViewById(viewId) : ((AppCompatActivity) window).findViewById(viewId);
        return ((TextView) view).getText().toString();
    }
}
