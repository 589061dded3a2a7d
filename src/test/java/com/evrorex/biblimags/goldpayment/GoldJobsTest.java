/*
 * Exercises the Gold subscription screen and the purchase checks behind it under Robolectric, and
 * supplies the static helpers CheckoutJobsTest reuses. Each test signs in through the real login
 * form (or stays signed out), opens GoldPaymentActivity either from Settings or with the extras
 * Home passes, taps subscribe, and plays the purchase screen through answerPurchaseScreen so its
 * result comes back as Android would deliver it. A purchase injected into IabHelper for the yearly
 * SKU, registered with the backend store or not, decides whether the server verifies it; gold
 * state is then read back from the local database. setUp resets the store and seeds the user row,
 * and tearDown clears the injected purchase.
 */
package com.evrorex.biblimags.goldpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.SettingsActivity;
import com.evrorex.biblimags.SplashActivity;
import com.evrorex.biblimags.TestBackend;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.GoldProductIds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.Purchase;
import com.googleinappbilling.util.PurchaseScreenActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J39 (Gold plans and purchase) and J41 (the purchase checks behind it), against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GoldJobsTest {

    @Before
    public void setUp() throws Exception {
        freshInstall();
        // As google-services would on a device.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(),
                new FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("p").setApiKey("k").build());
        // The first start seeds the device's user row (store, country).
        assertNotNull(TestBackend.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get(), 15000));
    }

    /** A fresh install per test: the local store's helper is static and would outlive the test's app. */
    static void freshInstall() throws Exception {
        // Reflection clears the DAO's static dbHelper so the next MagazineDao opens a helper for
        // this test's application instead of one left from the previous test.
        Field helper = MagazineDao.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        // The backend is started on every reset so each test begins with it running.
        TestBackend.start();
    }

    /** The device is in India (the country the first start looked up). */
    static void inIndia() {
        // Only country_code is put in the values, so the save targets that column of the row the
        // first start seeded; tests call this after signing in and before opening the Gold screen,
        // which then reads the country.
        MagazineDao dao = new MagazineDao(RuntimeEnvironment.getApplication());
        dao.openDatabase();
        ContentValues v = new ContentValues();
        v.put("country_code", "IN");
        dao.saveUserDetails(v);
    }

    @After
    public void tearDown() {
        // Runs after every test so a purchase injected for the yearly SKU is not seen by the next
        // one; passing null clears it.
        IabHelper.setPurchaseForTest(GoldProductIds.yearlyGoldSku, null);
    }

    static void signIn(String email, String password) {
        // Fills the real login form and taps its button; a next screen started within 15 s counts
        // as success, so a wrong password fails here and not in a later step.
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edit_email_Login)).setText(email);
        ((TextView) login.findViewById(R.id.edit_password_Login)).setText(password);
        login.findViewById(R.id.btn_Login).performClick();
        assertNotNull(TestBackend.nextStarted(login, 15000));
    }

    private static UserDetails user() {
        MagazineDao dao = new MagazineDao(RuntimeEnvironment.getApplication());
        dao.openDatabase();
        return dao.getUserDetails();
    }

    private static boolean goldOn() {
        MagazineDao dao = new MagazineDao(RuntimeEnvironment.getApplication());
        dao.openDatabase();
        // Gold is looked up for the current user's UuID, with the fixed second argument "1".
        return dao.hasActiveGold(user().getUuID(), "1");
    }

    private static Purchase purchase(String token) throws Exception {
        // Builds the receipt JSON by joining strings: token tok-gold-guest gives orderId
        // GPA.tok-gold-guest and purchaseToken tok-gold-guest for the yearly SKU, with signature
        // sig. The token goes in unescaped, so it must not contain quotes or backslashes.
        return new Purchase("subs", "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + GoldProductIds.yearlyGoldSku
                + "\",\"purchaseToken\":\"" + token + "\"}", "sig");
    }

    private static GoldPaymentActivity waitForPrices(GoldPaymentActivity gold) {
        // Polls up to 10 s until parent_gold_layout is visible; tests read prices and tap
        // subscribe only after this returns.
        assertTrue(TestBackend.waitFor(() -> gold.findViewById(R.id.parent_gold_layout).getVisibility() == View.VISIBLE, 10000));
        return gold;
    }

    /** The next screen of that class the activity starts (earlier starts, e.g. of the sign-in, are passed over). */
    static ShadowActivity.IntentForResult started(Activity a, Class<?> cls) {
        // Each of the 100 rounds either takes one recorded start or, when none is pending, waits
        // 100 ms, so with no match the helper gives up after about 10 s of waiting. Starts of
        // other classes are taken off the queue and dropped, so a later call cannot find them.
        for (int i = 0; i < 100; i++) {
            ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
            if (next == null) TestBackend.waitFor(() -> false, 100);
            else if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(cls.getName())) return next;
        }
        // The simple class name in the message tells which screen never started.
        throw new AssertionError("no " + cls.getSimpleName() + " started");
    }

    /** Opens the Gold screen from Settings' family sharing page (its subscribe line). */
    static GoldPaymentActivity openGoldFromSettings() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("displayTab", "familyShare")).setup().get();
        // A fixed 1.5 s pause for the family page to fill before its subscribe line is tapped.
        TestBackend.waitFor(() -> false, 1500);
        settings.findViewById(R.id.txt).performClick();
        ShadowActivity.IntentForResult next = started(settings, GoldPaymentActivity.class);
        // 55 is the request code Settings must use when it starts the Gold screen from this line.
        assertEquals(55, next.requestCode);
        return waitForPrices((GoldPaymentActivity) TestBackend.launch(next.intent));
    }

    /** The Gold screen with the extras Home gives it (Home opens it for signed-out users too). */
    private static GoldPaymentActivity openGoldAsHomeDoes() {
        // Empty magazineId and magazineName with isFromIssueActivity "no" make a start tied to no
        // magazine; the activity is built directly, without Settings or a sign-in.
        return waitForPrices(Robolectric.buildActivity(GoldPaymentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoldPaymentActivity.class).putExtra("isFromIssueActivity", "no")
                        .putExtra("magazineId", "").putExtra("magazineName", "")).setup().get());
    }

    /** Runs the purchase screen the billing helper started and hands its answer back, as Android would. */
    static void answerPurchaseScreen(Activity buyer) {
        ShadowActivity.IntentForResult buy = started(buyer, PurchaseScreenActivity.class);
        // 10001 is the request code the billing helper must have started its purchase screen with.
        assertEquals(10001, buy.requestCode);
        Activity screen = TestBackend.launch(buy.intent);
        // receiveResult hands the screen's result code and data to the buyer's onActivityResult,
        // matched by the original intent, which is how the billing helper learns the outcome.
        shadowOf(buyer).receiveResult(buy.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogText(GoldPaymentActivity gold) {
        DialogFragment d = (DialogFragment) gold.getSupportFragmentManager().findFragmentByTag("progress");
        // Returns "" while the progress fragment or its dialog is absent, so it can be polled
        // before the dialog appears without a null check.
        return d == null || d.getDialog() == null ? "" : ((TextView) d.getDialog().findViewById(R.id.txt_progress_message)).getText().toString();
    }

    @Test
    public void goldScreenShowsPlanPricesFromTheStandIn() {
        signIn("alice@example.com", "secret123");
        GoldPaymentActivity gold = openGoldFromSettings();
        // Prices come formatted as the currency symbol, a space and the amount.
        assertEquals("$ 79.99", text(gold, R.id.txt_family_access_price));
        assertTrue(text(gold, R.id.txt_after_free_trail).contains("$ 9.99 / month"));
    }

    @Test
    public void purchaseAttemptEndsUnpaidAndGoldStaysOff() {
        signIn("alice@example.com", "secret123");
        GoldPaymentActivity gold = openGoldFromSettings();
        gold.findViewById(R.id.btn_subscribe_now).performClick();
        answerPurchaseScreen(gold);
        TestBackend.waitFor(() -> false, 1000);
        assertFalse(gold.isFinishing());
        // With no injected purchase the purchase screen's answer gives no gold, and the Gold
        // screen stays open.
        assertFalse(goldOn());
    }

    @Test
    public void testSetPurchaseOfAGuestIsVerifiedByTheServerAndTurnsGoldOn() throws Exception {
        // Signed out: the purchase first makes a guest account for this device (GuestAuthTask).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "tgold-guest-paid");
        // The same Purchase is injected into IabHelper and its original JSON registered with the
        // backend store, so the server check accepts it; the tok-not-registered test below is
        // never registered and is refused.
        Purchase p = purchase("tok-gold-guest");
        IabHelper.setPurchaseForTest(GoldProductIds.yearlyGoldSku, p);
        TestBackend.start().store().acceptReceipt(p.getOriginalJson());
        GoldPaymentActivity gold = openGoldAsHomeDoes();
        gold.findViewById(R.id.btn_subscribe_now).performClick();
        answerPurchaseScreen(gold);
        // Success finishes the screen, with result code 65.
        assertTrue(TestBackend.waitFor(gold::isFinishing, 10000));
        assertEquals(65, shadowOf(gold).getResultCode());
        // A user id other than "0" shows the guest account was made and stored locally.
        assertNotEquals("0", user().getUserID());
        assertTrue(goldOn());
    }

    @Test
    public void purchaseTheServerCannotVerifyIsRefusedAndGoldStaysOff() throws Exception {
        signIn("alice@example.com", "secret123");
        IabHelper.setPurchaseForTest(GoldProductIds.yearlyGoldSku, purchase("tok-not-registered"));
        GoldPaymentActivity gold = openGoldFromSettings();
        gold.findViewById(R.id.btn_subscribe_now).performClick();
        answerPurchaseScreen(gold);
        // The refusal shows only as the progress dialog's message, polled through dialogText for
        // up to 10 s.
        assertTrue(TestBackend.waitFor(() -> dialogText(gold).equals("Server validation failed"), 10000));
        assertFalse(gold.isFinishing());
        assertFalse(goldOn());
    }

    @Test
    public void indianUserChoosesThePaymentMethodFirst() {
        signIn("bob@example.com", "hunter22");
        inIndia();
        GoldPaymentActivity gold = openGoldFromSettings();
        gold.findViewById(R.id.btn_subscribe_now).performClick();
        TestBackend.waitFor(() -> false, 300);
        // For a user in India the subscribe tap opens the payments dialog first; continuing
        // without choosing a method goes on to the Play purchase screen.
        PaymentMethodsDialog methods = (PaymentMethodsDialog) gold.getSupportFragmentManager().findFragmentByTag("payments");
        assertNotNull(methods);
        methods.getView().findViewById(R.id.btn_login_continue).performClick();
        answerPurchaseScreen(gold);
        TestBackend.waitFor(() -> false, 1000);
        assertFalse(gold.isFinishing());
        assertFalse(goldOn());
    }
}
