/*
 * Checks the subscription dialogs of IssueActivityNew: the offers dialog a signed-in reader gets
 * on tapping Buy for a special issue, the plan list it leads to, the gold offer, and the sign-in
 * prompt a new user gets before reading. Setup resets the install and runs SplashActivity so the
 * user row exists. The shared steps come from IssueJobsTest: signing in, opening magazine "101",
 * laying out lists and reading the intents started for a result. Dialogs are found by their
 * fragment tag, and each tap is judged by the request code and extras of the activity it starts
 * for a result.
 */
package com.evrorex.biblimags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J17 plans dialogs, shown by the magazine page (IssueActivityNew), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {

    @Before
    public void setUp() throws Exception {
        StartJobsTest.freshInstall();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(TestBackend.nextStarted(splash, 15000));
    }

    /**
     * Polls up to 5000 for the tag because the dialog fragment is added asynchronously; if it
     * never shows up, the cast gives null and the caller fails on getView.
     */
    static DialogFragment dialog(IssueActivityNew page, String tag) {
        TestBackend.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag(tag) != null, 5000);
        return (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The magazine page with its subscription offers up: a signed-in reader taps Buy on a special issue she can't read. */
    static IssueActivityNew offers() {
        // signIn has to come before openMagazine so the page opens for a signed-in reader.
        IssueJobsTest.signIn();
        IssueActivityNew page = IssueJobsTest.openMagazine("101");
        RecyclerView special = page.findViewById(R.id.issue_fragment_special_issue_recycler_view_list);
        // The list is laid out so the first special issue has a view holder to click.
        IssueJobsTest.layout(special);
        // Position 0 is a special issue the reader can't read, so Buy brings up the offers dialog
        // instead of opening it.
        special.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.issue_list_item_buy).performClick();
        return page;
    }

    @Test
    public void magazinePlansAreListedAndOnePaysOnTheWebCheckout() {
        IssueActivityNew page = offers();
        DialogFragment offers = dialog(page, "subscription_offers");
        assertEquals("Subscribe to only Ocean Weekly magazine",
                ((TextView) offers.getView().findViewById(R.id.subscription_offer_magazine_layout_textview)).getText().toString());
        offers.getView().findViewById(R.id.subscription_offer_magazine_layout_view_plan).performClick();
        DialogFragment plans = dialog(page, "mag_subscription");
        RecyclerView list = plans.getView().findViewById(R.id.subscribe_price_list);
        // The price list fills asynchronously, and its adapter stays null until the plans arrive.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null, 8000));
        assertEquals(4, list.getAdapter().getItemCount()); // one year, six, three and one month
        IssueJobsTest.layout(list);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // The first row is the one-year plan, and its button shows the price "$ 29.9".
        assertEquals("$ 29.9", ((TextView) first.itemView.findViewById(R.id.subscribe_item_price_button)).getText().toString());
        first.itemView.findViewById(R.id.subscribe_item_price_button).performClick();
        ShadowActivity.IntentForResult web = IssueJobsTest.nextForResult(page, WebViewActivity.class);
        // The checkout is started for a result with request code 120, carrying the magazine in
        // magId and "1" in subscription.
        assertEquals(120, web.requestCode);
        assertEquals("101", web.intent.getStringExtra("magId"));
        assertEquals("1", web.intent.getStringExtra("subscription"));
    }

    @Test
    public void goldOfferOpensTheGoldScreen() {
        IssueActivityNew page = offers();
        dialog(page, "subscription_offers").getView().findViewById(R.id.subscription_offer_maggold_btn).performClick();
        ShadowActivity.IntentForResult gold = IssueJobsTest.nextForResult(page, com.evrorex.biblimags.goldpayment.GoldPaymentActivity.class);
        // Gold is started with request code 55 and names the magazine under magazineId, a
        // different key from the checkout's magId.
        assertEquals(55, gold.requestCode);
        assertEquals("101", gold.intent.getStringExtra("magazineId"));
    }

    @Test
    public void newUserIsOfferedTheSignInBeforeReading() {
        IssueJobsTest.signIn();
        // Setting isNewUser to "1" after sign-in makes Read show AutologinFragment instead of
        // opening the reader.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putString("isNewUser", "1");
        IssueActivityNew page = IssueJobsTest.openMagazine("101");
        page.findViewById(R.id.top_issue_read_Layout_read).performClick();
        DialogFragment auto = dialog(page, "AutologinFragment");
        auto.getView().findViewById(R.id.btnLogin).performClick();
        // The login is started for a result with code 500, while no PDFActivity is started, so
        // reading waits on that sign-in.
        assertEquals(500, IssueJobsTest.nextForResult(page, LoginNewActivity.class).requestCode);
        assertEquals(null, IssueJobsTest.nextForResult(page, com.evrorex.biblimags.pdf.PDFActivity.class));
    }
}
