/*
 * Drives four checkout paths (web, BrainTreePaymentActivity, FortumoPaymentActivity and the
 * referral page) end to end under Robolectric and checks that each one ends unpaid. Each test
 * opens the payment screen the way the app would, reads the address its WebView loaded, fetches
 * that page from the TestBackend server with follow to learn where it leads, and hands the result
 * to the screen's WebViewClient as a browser would. The assertions then look at the result code,
 * the latest toast and whether the screen is finishing. setUp must run first: it resets the local
 * store, starts the backend, registers Firebase once and lets the splash screen seed the device's
 * user row.
 */
package com.evrorex.biblimags.goldpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.evrorex.biblimags.BrainTreePaymentActivity;
import com.evrorex.biblimags.FortumoPaymentActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.ReferralWebPageActivity;
import com.evrorex.biblimags.SettingsActivity;
import com.evrorex.biblimags.SplashActivity;
import com.evrorex.biblimags.TestBackend;
import com.evrorex.biblimags.WebViewActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J40: web, Braintree, Fortumo and referral checkouts; their payment pages (outside servers) all end unpaid. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {

    @Before
    public void setUp() throws Exception {
        GoldJobsTest.freshInstall();
        // FirebaseApp.initializeApp refuses a second default app, so it runs only when none is
        // registered yet; the options are the fewest fixed values the builder accepts.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(),
                new FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("p").setApiKey("k").build());
        // The splash screen must start its next screen within 15 s; that start shows the first
        // launch has finished and its user row exists.
        assertNotNull(TestBackend.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get(), 15000));
    }

    /** Where the stand-in's page at that address leads (its refresh or link target), as a browser would follow it. */
    private static String follow(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Captures the first root-relative path that follows either url= (a meta refresh) or
            // href=" and runs up to the next quote. For a page holding href="/pay/fail?x=1" the
            // result is the backend's base URL plus "/pay/fail?x=1". Absolute addresses are not
            // matched, and a page with no match fails the test with the whole page text as the
            // message.
            Matcher m = Pattern.compile("(?:url=|href=\")(/[^\"]+)").matcher(page);
            assertTrue(page, m.find());
            return TestBackend.start().baseUrl() + m.group(1);
        }
    }

    private static WebView webView(Activity a, int id) {
        return a.findViewById(id);
    }

    private static WebViewClient client(WebView w) {
        // Robolectric's shadow keeps the client the activity installed, so tests can call its
        // callbacks directly instead of loading pages.
        return shadowOf(w).getWebViewClient();
    }

    @Test
    public void braintreeCheckoutFromTheGoldScreenReportsFailure() throws Exception {
        GoldJobsTest.signIn("bob@example.com", "hunter22");
        GoldJobsTest.inIndia();
        GoldPaymentActivity gold = GoldJobsTest.openGoldFromSettings();
        gold.findViewById(R.id.btn_subscribe_now).performClick();
        // The condition never holds, so this is only a pause of up to 300 ms for the payments
        // dialog to be added under its tag.
        TestBackend.waitFor(() -> false, 300);
        DialogFragment methods = (DialogFragment) gold.getSupportFragmentManager().findFragmentByTag("payments");
        // Choosing debitcard before continuing is what leads to BrainTreePaymentActivity; the
        // Indian-path test in GoldJobsTest continues without a choice and reaches the Play
        // purchase screen instead.
        methods.getView().findViewById(R.id.debitcard).performClick();
        methods.getView().findViewById(R.id.btn_login_continue).performClick();

        ShadowActivity.IntentForResult pay = GoldJobsTest.started(gold, BrainTreePaymentActivity.class);
        // started passes over any other screens the Gold activity launched; 120 is the request
        // code this start must carry.
        assertEquals(120, pay.requestCode);
        Activity braintree = TestBackend.launch(pay.intent);
        WebView web = webView(braintree, R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/braintree/payment_form.php"));
        // Robolectric's WebView loads no pages, so the test delivers onPageStarted itself with the
        // address the form page leads to.
        client(web).onPageStarted(web, follow(shadowOf(web).getLastLoadedUrl()), null);
        // The same -101 result and purchase_failed toast are expected from the web checkout below.
        assertEquals(-101, shadowOf(braintree).getResultCode());
        assertEquals(braintree.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webCheckoutPageReportsFailureAndTheScreenStaysOpen() throws Exception {
        GoldJobsTest.signIn("alice@example.com", "secret123");
        // The extras IssueActivityNew gives a magazine plan paid on the web.
        Activity web = TestBackend.launch(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("userId", "1001").putExtra("magId", "101").putExtra("issueId", "0").putExtra("subscDuration", "1 year")
                .putExtra("editionPrice", "USD 29.90").putExtra("subscription", "1").putExtra("itemId", "1").putExtra("isNewstand", "0")
                .putExtra("priceIdentifier", "sub_101_1y").putExtra("cc_code", "US").putExtra("local_price", "29.90"));
        WebView view = webView(web, R.id.webview);
        // The extras end up in the query: userId 1001 and magId 101 appear as
        // user_id=1001&mag_id=101.
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("/android/index.php?user_id=1001&mag_id=101"));
        client(view).onPageStarted(view, follow(shadowOf(view).getLastLoadedUrl()), null);
        assertEquals(-101, shadowOf(web).getResultCode());
        // The failure result is set, but this screen is not finishing, so the user stays on the
        // page.
        assertFalse(web.isFinishing());
        assertEquals(web.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fortumoCheckoutFromTheVodafoneOfferEndsInFailure() throws Exception {
        // Signed out on Settings' family page: the Vodafone offer; Fortumo makes a guest account for the device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "tgold-guest-fortumo");
        // The ANDROID_ID written just above is the device the guest account is made for; each
        // guest test uses its own value so accounts do not clash.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("displayTab", "familyShare")).setup().get();
        // A fixed 1.5 s pause for the family page to fill before its txt line is tapped, as
        // openGoldFromSettings also does.
        TestBackend.waitFor(() -> false, 1500);
        settings.findViewById(R.id.txt).performClick();
        assertTrue(TestBackend.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("gold_vodafone_subscription") != null, 3000));
        DialogFragment offer = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("gold_vodafone_subscription");
        offer.getView().findViewById(R.id.gold_one_month_vodafone_button).performClick();

        ShadowActivity.IntentForResult pay = GoldJobsTest.started(settings, FortumoPaymentActivity.class);
        // 310 is the request code Settings starts this screen with; the 312 checked below is the
        // result the Fortumo screen sets itself.
        assertEquals(310, pay.requestCode);
        Activity fortumo = TestBackend.launch(pay.intent);
        // Polls up to 10 s until the vodafone_uid preference is non-empty, which marks the guest
        // account as made, so the WebView step does not run before the screen has a user.
        assertTrue(TestBackend.waitFor(() -> !"".equals(com.evrorex.biblimags.utils.PreferenceHelper.getInstance(fortumo)
                .getString("vodafone_uid", "")), 10000));
        // The WebView posts to Fortumo's page; the stand-in's page leads to the failure address.
        WebView web = webView(fortumo, R.id.fortumo_webview);
        // The payment page is read from its fixed path on the backend and followed to the address
        // it leads to.
        String next = follow(TestBackend.start().baseUrl() + "/fortumo/fortumo_payment_tb.php");
        // true means the client handled the navigation itself; on this address it also finishes
        // the screen with 312.
        assertTrue(client(web).shouldOverrideUrlLoading(web, next));
        assertTrue(fortumo.isFinishing());
        assertEquals(312, shadowOf(fortumo).getResultCode());
    }

    @Test
    public void referralOfferLeadsToThePlayPurchaseWhichEndsUnpaid() throws Exception {
        GoldJobsTest.signIn("alice@example.com", "secret123");
        // Mode 0 is MODE_PRIVATE, and commit writes synchronously, so the referral flag is in
        // place before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("referral", 0).edit().putBoolean("referral", true).commit();
        ReferralWebPageActivity referral = Robolectric.buildActivity(ReferralWebPageActivity.class).setup().get();
        WebView web = webView(referral, R.id.referral_webpage);
        String link = follow(shadowOf(web).getLastLoadedUrl());
        assertTrue(link.endsWith("/mg_special_purchase"));
        // Handing the link to the client starts the billing flow whose purchase screen
        // answerPurchaseScreen then runs.
        assertTrue(client(web).shouldOverrideUrlLoading(web, link));

        GoldJobsTest.answerPurchaseScreen(referral);
        // The condition never holds, so this only gives the billing result up to 500 ms to be
        // handled.
        TestBackend.waitFor(() -> false, 500);
        assertFalse(referral.isFinishing());
        // RESULT_CANCELED is also an activity's default result, so together with the open screen
        // this shows the unpaid purchase set nothing else.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(referral).getResultCode());
    }
}
