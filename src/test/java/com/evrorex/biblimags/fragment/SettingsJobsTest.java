/*
 * Robolectric tests drive the Settings screen, whose tabs live in a ViewPager, and the Settings
 * page inside HomeActivity, always with an account signed in. They click real views and then check
 * database rows, preferences, toasts, dialogs and the activities started. Work that finishes later
 * is awaited through TestBackend.waitFor, which polls a condition until it holds or a timeout in
 * milliseconds runs out. Small helpers open SettingsActivity on one tab, read the stored user id,
 * search the window for a text and fetch the AlertDialog that is showing.
 */
package com.evrorex.biblimags.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.SettingsActivity;
import com.evrorex.biblimags.TestBackend;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J32-J38: the Settings page in Home and the Settings screen with its tabs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from the same two CollectionsJobsTest
        // helpers under the same account and does not depend on the others having run.
        CollectionsJobsTest.freshApp();
        CollectionsJobsTest.signIn("alice@example.com", "secret123");
    }

    /**
     * Tab indices used below: 0 holds the account buttons, 1 the coupon field, 2 the memory page,
     * 4 family sharing and 5 the country list.
     */
    private static AppCompatActivity settingsOnTab(int tab) {
        AppCompatActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ViewPager) settings.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // The condition never holds, so this waits the full 1000 ms as a plain pause that gives
        // the newly selected page time to settle.
        TestBackend.waitFor(() -> false, 1000);
        return settings;
    }

    private static String userId(AppCompatActivity activity) {
        MagazineDao dao = new MagazineDao(activity);
        // The DAO is opened before reading, as every DAO use in this class does.
        dao.openWritableDatabase();
        return dao.getUserDetails().getUserID();
    }

    @Test
    public void logoutClearsTheUser() {
        AppCompatActivity settings = settingsOnTab(0);
        View logout = settings.findViewById(R.id.logoutButton);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // Waits up to 10 s for the stored user id to become the empty string.
        assertTrue(TestBackend.waitFor(() -> "".equals(userId(settings)), 10000));
        TestBackend.waitFor(() -> settings.findViewById(R.id.loginButton).getVisibility() == View.VISIBLE, 3000);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.loginButton).getVisibility());
        // The default "x" means that a missing MGZ_TKN key fails the check; only a token cleared
        // to "" passes it.
        assertEquals("", settings.getSharedPreferences("usersync", 0).getString("MGZ_TKN", "x"));
    }

    @Test
    public void changePasswordWithWrongOldPasswordShowsTheCodesMessage() {
        AppCompatActivity settings = settingsOnTab(0);
        settings.findViewById(R.id.changePassword).performClick();
        // Takes whichever dialog was shown last, which should be the change-password dialog just
        // opened by the click.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.current_password)).setText("wrong-one");
        ((EditText) dialog.findViewById(R.id.newSet_password)).setText("newpass1");
        ((EditText) dialog.findViewById(R.id.reEnter_password)).setText("newpass1");
        // Both new-password fields hold the same value, so the only thing that can cause a refusal
        // is the wrong current password.
        dialog.findViewById(R.id.save_password).performClick();
        String expected = settings.getString(R.string.old_password_is_wrong);
        assertTrue(TestBackend.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void storeChangeRestartsHomeWithTheNewStore() {
        AppCompatActivity settings = settingsOnTab(5);
        ListView list = settings.findViewById(R.id.country_list);
        // Waits for more than one store in the list, so that a store other than the current one
        // can be picked.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000));
        MagazineDao dao = new MagazineDao(settings);
        dao.openWritableDatabase();
        String before = dao.getUserDetails().getStoreID();
        // Picks a row that is not the checked one: a checked position of 0 gives 1, while 3, or -1
        // when nothing is checked, gives 0.
        int other = list.getCheckedItemPosition() == 0 ? 1 : 0;
        list.performItemClick(list.getChildAt(other), other, other);
        settings.findViewById(R.id.btnLocSubmit).performClick();
        Intent next = TestBackend.nextStarted(settings, 10000);
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // The DAO opened before the click is read again, so the store id stored before and after
        // can be compared.
        assertNotEquals(before, dao.getUserDetails().getStoreID());
    }

    /** The text of a view under the activity's window that shows the given text, or null (snackbars, pages). */
    private static boolean shows(AppCompatActivity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches case-insensitively and on containment, so a longer text that
        // includes the given one also counts; only views under this activity's decor view are
        // searched.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static AlertDialog latestAlert() {
        // The instanceof test fails for null, so isShowing is never called when no dialog has
        // appeared yet.
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the platform id of the TextView that shows an AlertDialog's
        // message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void couponRedeemsAndClosesSettings() {
        AppCompatActivity settings = settingsOnTab(1);
        ((EditText) settings.findViewById(R.id.edit_coupon)).setText("WELCOME10");
        settings.findViewById(R.id.true_redeem).performClick();
        AlertDialog dialog = latestAlert();
        // Exact text of the coupon's message, as the backend answers it.
        assertEquals("Coupon applied: 10 days of Gold", message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(settings::isFinishing, 3000);
        // The result code set before finishing must be exactly 119.
        assertEquals(119, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void couponLinkOpensTheRedeemTabWithTheCode() {
        Intent link = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("displayTab", "coupon").putExtra("couponCode", "WELCOME10");
        AppCompatActivity settings = Robolectric.buildActivity(SettingsActivity.class, link).setup().get();
        // Checked right after setup with no wait, so the tab and the code must already be applied
        // while the activity is created from the link's extras.
        assertEquals(1, ((ViewPager) settings.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("WELCOME10", ((EditText) settings.findViewById(R.id.edit_coupon)).getText().toString());
    }

    @Test
    public void unknownCouponShowsTheServersMessageAndStays() {
        AppCompatActivity settings = settingsOnTab(1);
        ((EditText) settings.findViewById(R.id.edit_coupon)).setText("NOPE");
        settings.findViewById(R.id.true_redeem).performClick();
        AlertDialog dialog = latestAlert();
        assertEquals("Invalid coupon code", message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After a refused coupon is dismissed, the screen stays open.
        assertFalse(settings.isFinishing());
    }

    /** A server error ends the wait with a message; a lost connection noticed after the screen closed is dropped. */
    @Test
    public void couponTheServerFailsEndsTheWaitAndSaysSo() {
        // Keeps the working server address, so it can be put back at the end.
        String server = ApiServiceFactory.serverOverride;
        AppCompatActivity settings = settingsOnTab(1);
        // Changed only after the screen is built, so loading the screen still uses the working
        // server and only the redeem call fails.
        ApiServiceFactory.serverOverride = server + "/down";
        ((EditText) settings.findViewById(R.id.edit_coupon)).setText("WELCOME10");
        settings.findViewById(R.id.true_redeem).performClick();
        assertTrue(TestBackend.waitFor(() -> shows(settings, settings.getString(R.string.unable_to_connect_to_evrorex_server)), 10000));
        // The dialog shown last is no longer showing once the failure text appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Second case: a separate SettingsActivity whose controller is kept, so its lifecycle can
        // be driven by hand.
        ActivityController<SettingsActivity> closing = Robolectric.buildActivity(SettingsActivity.class).setup();
        ((ViewPager) closing.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        TestBackend.waitFor(() -> false, 1000);
        ApiServiceFactory.serverOverride = "http://127.0.0.1:1";
        ((EditText) closing.get().findViewById(R.id.edit_coupon)).setText("WELCOME10");
        closing.get().findViewById(R.id.true_redeem).performClick();
        // The screen is paused, stopped and destroyed right after the click, so the failed
        // connection is noticed only after it is gone.
        closing.pause().stop().destroy();
        // This pause lets that late failure arrive; the case makes no assertion and passes as long
        // as nothing throws.
        TestBackend.waitFor(() -> false, 2000);
        // Puts back the server address saved at the start.
        ApiServiceFactory.serverOverride = server;
    }

    @Test
    public void emptyCouponIsRefusedOnTheSpot() {
        AppCompatActivity settings = settingsOnTab(1);
        // Clicked with the coupon field left untouched, so the code sent is empty.
        settings.findViewById(R.id.true_redeem).performClick();
        assertTrue(TestBackend.waitFor(() -> shows(settings, settings.getString(R.string.coupon_code_empty)), 8000));
    }

    @Test
    public void familySharingIsForGoldMembersOnly() {
        AppCompatActivity settings = settingsOnTab(4);
        ((EditText) settings.findViewById(R.id.user_email1)).setText("bob@example.com");
        settings.findViewById(R.id.addmember1).performClick();
        // The signed-in account is expected to have no Gold plan, so adding a member is refused
        // with this message.
        assertTrue(TestBackend.waitFor(() -> shows(settings, settings.getString(R.string.please_Subscribe_Evrorex_GOLD)), 5000));
    }

    @Test
    public void memoryPageShowsAndDeletesTheDownloadsFolder() throws Exception {
        AppCompatActivity settings = settingsOnTab(2);
        // Builds the folder from the user_storage preference, or from external storage plus
        // "/.Evrorex" when that preference is unset, and adds a subfolder named "101".
        java.io.File folder = new java.io.File(PreferenceHelper.getInstance(settings).getString("user_storage",
                android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex"), "101");
        folder.mkdirs();
        // Writes 4096 zero bytes, so the usage shown before deletion is above zero.
        java.nio.file.Files.write(new java.io.File(folder, "1011.pdf").toPath(), new byte[4096]);
        ViewPager pager = settings.findViewById(R.id.viewpager);
        // Makes the pager rebuild its pages, so the memory page picks up the file written after
        // the screen was set up.
        pager.getAdapter().notifyDataSetChanged();
        settings.findViewById(R.id.deletemagzter).performClick();
        assertTrue(TestBackend.waitFor(() -> !folder.exists(), 5000));
        // Exact text after deletion, with the size shown in KB to one decimal place.
        assertEquals("Memory used by PageNest : 0.0 KB", ((TextView) settings.findViewById(R.id.evrorex_usage)).getText().toString());
    }

    @Test
    public void settingsPageShowsVersionAndLicences() {
        AppCompatActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A fixed 8 s pause lets HomeActivity finish loading before the navigation is clicked.
        TestBackend.waitFor(() -> false, 8000);
        home.findViewById(R.id.navigation_settings).performClick();
        TestBackend.waitFor(() -> home.findViewById(R.id.txt_version) != null, 3000);
        assertTrue(((TextView) home.findViewById(R.id.txt_version)).getText().toString().startsWith(home.getString(R.string.version)));
        assertEquals(home.getString(R.string.logout), ((TextView) home.findViewById(R.id.btnLogout)).getText().toString());
        home.findViewById(R.id.layout_open_source).performClick();
        WebView web = home.findViewById(R.id.webview);
        // The licences page is a bundled asset loaded into the WebView; the shadow reports the
        // last URL it was given.
        assertEquals("file:///android_asset/OpenSourceLicenses.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(home.getString(R.string.open_source), ((TextView) home.findViewById(R.id.mTxtLabel)).getText().toString());
        home.findViewById(R.id.back).performClick();
        // The back control hides the WebView again.
        assertEquals(View.GONE, web.getVisibility());
    }

    @Test
    public void settingsPageLogoutOpensLogin() {
        AppCompatActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestBackend.waitFor(() -> false, 8000);
        home.findViewById(R.id.navigation_settings).performClick();
        TestBackend.waitFor(() -> home.findViewById(R.id.btnLogout) != null, 3000);
        home.findViewById(R.id.btnLogout).performClick();
        // Waits up to 10 s for the next activity that home starts.
        Intent next = TestBackend.nextStarted(home, 10000);
        assertNotNull(next);
        assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
        // Logging out from the home page clears the stored user id as well.
        assertEquals("", userId(home));
        assertTrue(home.isFinishing());
    }
}
