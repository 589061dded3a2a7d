/*
 * Robolectric tests of the filter settings screen and of article hits in the detailed search. Home
 * is opened signed in, and its filter button starts BibliFilterActivity for result. The tests
 * build that screen from the recorded intent, click its list items and buttons, and read back what
 * it stored in PreferenceHelper or in the MagazineDao user record. Results go back to Home by hand
 * through receiveResult, and dialogs the screen opens are reached as ShadowDialog's latest dialog.
 */
package com.evrorex.biblimags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J29 filter settings, J30 article hits with paywall, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FilterJobsTest {

    /**
     * Starts the backend without calling freshInstall, then lets the splash reach its next screen.
     */
    @Before
    public void setUp() {
        TestBackend.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(TestBackend.nextStarted(splash, 15000));
    }

    /** Home with the library tabs, after signing in. */
    static AppCompatActivity home() {
        IssueJobsTest.signIn();
        AppCompatActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // The filter button only exists once Home's library tabs are built, so the test waits for
        // it.
        assertTrue(TestBackend.waitFor(() -> home.findViewById(R.id.img_open_filter) != null, 10000));
        return home;
    }

    /** The filter screen as Home's filter button opens it (request 116). */
    static ShadowActivity.IntentForResult openFilter(Activity home) {
        home.findViewById(R.id.img_open_filter).performClick();
        // In Robolectric the click only records the start; the shadow returns that intent together
        // with its request code.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BibliFilterActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(116, started.requestCode);
        return started;
    }

    /** Checks the rows of the language list whose names are given (as a tap on each). */
    static void tapLanguages(Activity filter, String... names) {
        ListView list = filter.findViewById(R.id.language_list);
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Rows are matched by getLang on the adapter item, and every row with that name is
                // clicked.
                if (((com.evrorex.biblimags.models.GetLanguages) list.getAdapter().getItem(i)).getLang().equals(name)) {
                    // performItemClick runs the list's item-click path, so the row's checked state
                    // changes as it would after a real tap.
                    shadowOf(list).performItemClick(i);
                }
            }
        }
    }

    /** J29: a language chosen on the filter screen is saved, the screen answers 116, Home shows the filter as set, and it is still chosen next time. */
    @Test
    public void filterLanguageIsSavedAndReachesHome() {
        AppCompatActivity home = home();
        ShadowActivity.IntentForResult started = openFilter(home);
        Activity filter = Robolectric.buildActivity(BibliFilterActivity.class, started.intent).setup().visible().get();
        tapLanguages(filter, "Español");
        filter.findViewById(R.id.mBtnOk).performClick();
        // OK is expected to save and then finish the screen; polling allows that finish to come
        // later on the main looper.
        assertTrue(TestBackend.waitFor(filter::isFinishing, 5000));
        assertEquals(116, shadowOf(filter).getResultCode());
        // Choosing "Español" stores the language code "es" under store_language.
        assertEquals("es", PreferenceHelper.getInstance(filter).getString("store_language"));
        // Passes the filter screen's result code (116) and data back to Home as its
        // onActivityResult.
        shadowOf(home).receiveResult(started.intent, 116, shadowOf(filter).getResultIntent());
        // Home marks the filter as set by switching the button's image; getCreatedFromResId shows
        // which drawable resource it now uses.
        assertTrue(TestBackend.waitFor(() -> shadowOf(((ImageView) home.findViewById(R.id.img_open_filter)).getDrawable()).getCreatedFromResId() == R.drawable.filter, 10000));

        // Opening the screen a second time must restore the saved language from storage.
        Activity again = Robolectric.buildActivity(BibliFilterActivity.class, openFilter(home).intent).setup().visible().get();
        ListView list = again.findViewById(R.id.language_list);
        int spanish = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((com.evrorex.biblimags.models.GetLanguages) list.getAdapter().getItem(i)).getLang().equals("Español")) spanish = i;
        }
        assertTrue(list.isItemChecked(spanish));
        // Row 0 is "All", which must be unchecked once a single language is chosen.
        assertFalse(list.isItemChecked(0)); // "All"
    }

    /** OK closes the screen only with one language: two stay open with the code's toast and no result. */
    @Test
    public void moreThanOneLanguageIsRefused() {
        Activity filter = Robolectric.buildActivity(BibliFilterActivity.class).setup().visible().get();
        tapLanguages(filter, "Español", "Français");
        filter.findViewById(R.id.mBtnOk).performClick();
        assertTrue(TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        // The refusal is checked by the toast's exact text, and the screen must stay open.
        assertEquals("You Should Not Select More Than 1 Languages", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());
    }

    /** Typed into the open dialog and saved. */
    static void typeInDialog(int[] ids, String... texts) {
        // Fills ids[0] to ids[n-1] with the texts in order, then clicks ids[n], so ids needs one
        // more entry than texts. For example, three ids and two texts fill the new and retyped
        // password and then click save.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < texts.length; i++) ((EditText) dialog.findViewById(ids[i])).setText(texts[i]);
        dialog.findViewById(ids[texts.length]).performClick();
    }

    /** Parental control: the first rating asks for a new password and is stored with OK; a later change needs that password. */
    @Test
    public void parentalControlRatingIsGuardedByItsPassword() {
        Activity filter = Robolectric.buildActivity(BibliFilterActivity.class).setup().visible().get();
        filter.findViewById(R.id.mFilterParentalControl).performClick();
        ListView ratings = filter.findViewById(R.id.parentalControl_option_list);
        // With no password set yet, picking a rating opens the dialog that asks for a new password
        // typed twice.
        shadowOf(ratings).performItemClick(1); // Up to 12 years
        typeInDialog(new int[]{R.id.new_password, R.id.reType_password, R.id.save_password}, "1234", "1234");
        assertEquals("1234", PreferenceHelper.getInstance(filter).getString("your_password"));
        filter.findViewById(R.id.mBtnOk).performClick();
        assertTrue(TestBackend.waitFor(filter::isFinishing, 5000));
        // Rating row 1 is kept as age rating "2" in the stored user details once OK is pressed.
        assertEquals("2", new MagazineDao(filter).openWritableDatabase().getUserDetails().getAgeRating());

        Activity again = Robolectric.buildActivity(BibliFilterActivity.class).setup().visible().get();
        again.findViewById(R.id.mFilterParentalControl).performClick();
        ListView list = again.findViewById(R.id.parentalControl_option_list);
        assertTrue(list.isItemChecked(1));
        shadowOf(list).performItemClick(3); // All ages
        // A password now exists, so the dialog asks for it. The wrong one ("9999") leaves the
        // dialog showing and parental_age still at "2".
        typeInDialog(new int[]{R.id.password, R.id.save}, "9999");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("2", PreferenceHelper.getInstance(again).getString("parental_age"));
    }

    /** The top rating (All ages), chosen while no password is set, is stored as 8 once a password is made. */
    @Test
    public void topRatingWithANewPasswordIsStoredAsEight() {
        Activity filter = Robolectric.buildActivity(BibliFilterActivity.class).setup().visible().get();
        filter.findViewById(R.id.mFilterParentalControl).performClick();
        shadowOf((ListView) filter.findViewById(R.id.parentalControl_option_list)).performItemClick(3); // All ages
        typeInDialog(new int[]{R.id.new_password, R.id.reType_password, R.id.save_password}, "1234", "1234");
        // The last rating row is stored as "8" once the new password is saved.
        assertEquals("8", PreferenceHelper.getInstance(filter).getString("parental_age"));
    }

    /** All vs Only Gold: the choice is kept as filteredMagazines when OK is pressed. */
    @Test
    public void onlyGoldChoiceIsSaved() {
        Activity filter = Robolectric.buildActivity(BibliFilterActivity.class).setup().visible().get();
        filter.findViewById(R.id.mFilterMagazines).performClick();
        filter.findViewById(R.id.mBtnOnlyEvrorexGold).performClick();
        filter.findViewById(R.id.mBtnOk).performClick();
        assertTrue(TestBackend.waitFor(filter::isFinishing, 5000));
        // "Only Gold" is kept as "2" under filteredMagazines.
        assertEquals("2", PreferenceHelper.getInstance(filter).getString("filteredMagazines"));
    }

    /** J30: "Found in magazines" lists the article hits; tapping one without access shows the paywall (gold magazine: the gold offer). */
    @Test
    public void articleHitWithoutAccessShowsThePaywall() {
        IssueJobsTest.signIn();
        Activity results = Robolectric.buildActivity(DetailedSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailedSearchActivity.class)
                .putExtra("key", "ocean").putExtra("search_from", 2)).setup().visible().get();
        TextView foundIn = results.findViewById(R.id.detail_search_found_in);
        assertTrue(TestBackend.waitFor(() -> foundIn.getVisibility() == View.VISIBLE, 10000));
        // The label carries the number of matching magazines in brackets.
        assertEquals("Found in magazines (1)", foundIn.getText().toString());
        foundIn.performClick();
        Activity found = TestBackend.launch(TestBackend.nextStarted(results, 3000));
        // The header shows the search word in upper case.
        assertEquals("OCEAN", ((TextView) found.findViewById(R.id.activity_related_headerText)).getText().toString());
        ViewGroup list = found.findViewById(R.id.parentFrame);
        View hit = null;
        // Hit rows have no id to search by, so the hit is the last child of parentFrame with a
        // click listener; if none has one, hit stays null and the click below fails.
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).hasOnClickListeners()) hit = list.getChildAt(i);
        hit.performClick();
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        android.app.Dialog paywall = ShadowDialog.getLatestDialog();
        // For a gold magazine, the paywall shows its gold subscription line.
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.txtGoldSubsc).getVisibility());
        // No activity was started, so the article did not open without access.
        assertNull(shadowOf(found).getNextStartedActivity());
    }
}
