/*
 * Robolectric tests that drive the article reader through the app's activities. Each test starts
 * the test backend, passes the splash screen, optionally signs in, opens an issue's article list,
 * taps a row and launches the reader that tap starts. Assertions read the HTML the reader's
 * WebView last loaded, the toolbar menu icons, the preferences and the intents started. The static
 * helpers are public or package-visible, so other test classes can reuse the same sign-in and
 * navigation steps. Timing rests on TestBackend.waitFor polling a condition up to a timeout, so
 * slow steps fail as false assertions rather than hangs.
 */
package com.evrorex.biblimags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.biblimags.fragment.ArticleListFragment;
import com.evrorex.biblimags.fragment.ArticleWebPageFragment;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * J22 article reader, against the stand-in. (J23: nothing in the code starts ArticleActivity,
 * ArticleWebviewActivity, PhotoGalleryActivity or creates ArticleFragmentNew/Tablet, so they have no test.)
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

    /**
     * Every test begins from a fresh backend and waits up to 15 seconds for the splash screen to
     * start its next activity, so startup has finished before the test body runs.
     */
    @Before
    public void setUp() {
        TestBackend.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(TestBackend.nextStarted(splash, 15000));
    }

    /**
     * Types fixed test credentials into the login form and presses the button. Success is judged
     * only by the login screen starting another activity within 15 seconds, so a failed login
     * fails the test here.
     */
    public static void signIn() {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edit_email_Login)).setText("alice@example.com");
        ((TextView) login.findViewById(R.id.edit_password_Login)).setText("secret123");
        login.findViewById(R.id.btn_Login).performClick();
        assertNotNull(TestBackend.nextStarted(login, 15000));
    }

    /**
     * Forces an exact 1080x1920 measure and layout. A RecyclerView creates no row views before it
     * is laid out, so findViewHolderForAdapterPosition would otherwise return null.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** Opens the magazine's article list, taps the row (its view of the given id) and returns what it starts. */
    public static Intent tapArticle(String mid, int row, int viewId) {
        IssueActivityNew page = (IssueActivityNew) TestBackend.launch(new Intent(RuntimeEnvironment.getApplication(), IssueActivityNew.class)
                .putExtra("magazine_id", mid).putExtra("libraryId", "1"));
        // The load-more button only exists once the issue's articles have arrived, so its presence
        // is the readiness signal.
        assertTrue(TestBackend.waitFor(() -> page.findViewById(R.id.mobile_fragment_article_load_more) != null, 15000));
        // A condition that never holds makes the call run out its 1.5 seconds, which gives pending
        // work time before the click.
        TestBackend.waitFor(() -> false, 1500);
        // After this click, the test expects the full article list fragment in the activity's
        // parent container, with its adapter set.
        page.findViewById(R.id.mobile_fragment_article_load_more).performClick();
        // A one-element array lets the lambda hand the found fragment back out, since a lambda can
        // only capture effectively final locals.
        Fragment[] list = new Fragment[1];
        assertTrue(TestBackend.waitFor(() -> (list[0] = page.getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent)) instanceof ArticleListFragment
                && ((RecyclerView) list[0].getView().findViewById(R.id.mArticleListView)).getAdapter() != null, 10000));
        RecyclerView rows = list[0].getView().findViewById(R.id.mArticleListView);
        layout(rows);
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(viewId).performClick();
        // The row may start its activity for a result or plainly, so the for-result record is
        // checked first and the plain start is the fallback.
        ShadowActivity.IntentForResult forResult = shadowOf(page).getNextStartedActivityForResult();
        return forResult != null ? forResult.intent : shadowOf(page).getNextStartedActivity();
    }

    /** The reader a tap on a text article of the magazine's list starts, loaded with its first article. */
    public static MainActivity1 openArticle(String mid, int row) {
        // mFrameParent is the row view tapped for a text article. The class name check fails the
        // test before launching if the tap started anything other than the reader.
        Intent reader = tapArticle(mid, row, R.id.mFrameParent);
        assertEquals(MainActivity1.class.getName(), reader.getComponent().getClassName());
        return (MainActivity1) TestBackend.launch(reader);
    }

    /**
     * Uses the position as a view id inside the pager, so this relies on each page carrying that
     * id; it returns null until the page exists.
     */
    static ArticleWebPageFragment pageAt(MainActivity1 reader, int position) {
        return ((ViewPager) reader.findViewById(R.id.viewPager)).findViewById(position);
    }

    /**
     * Returns the HTML last passed to loadDataWithBaseURL, or "" before any load, so callers can
     * test contains without a null check.
     */
    static String shown(ArticleWebPageFragment page) {
        WebView web = page.findViewById(R.id.article_web);
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * True once the page exists and its HTML contains the title; a title shared by two articles
     * would match either page.
     */
    static boolean showsArticle(MainActivity1 reader, int position, String title) {
        return pageAt(reader, position) != null && shown(pageAt(reader, position)).contains(title);
    }

    /**
     * Runs the menu item's action directly, as a tap on the toolbar item would.
     */
    static void tapMenu(MainActivity1 reader, int id) {
        ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Gives the drawable resource the item's icon was created from, so icon swaps can be compared
     * with R.drawable ids.
     */
    static int menuIcon(MainActivity1 reader, int id) {
        return shadowOf(((Toolbar) reader.findViewById(R.id.toolbar)).getMenu().findItem(id).getIcon()).getCreatedFromResId();
    }

    /** The reader scrolls down into the article, where the meter is checked. */
    static void scrollDown(ArticleWebPageFragment page) {
        page.findViewById(R.id.article_web).scrollTo(0, 600);
    }

    static int visibility(ArticleWebPageFragment page, int id) {
        return page.findViewById(id).getVisibility();
    }

    /**
     * The second article is saved rather than the first, so a single entry in the saved list shows
     * the save applied to the page swiped to.
     */
    @Test
    public void articleFromAMagazineSwipesSavesAndIsListedInSavedArticles() {
        signIn();
        MainActivity1 reader = openArticle("101", 0);
        assertTrue(TestBackend.waitFor(() -> showsArticle(reader, 0, "Tides of change"), 10000));
        ((ViewPager) reader.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page 1 must show the second article's HTML before the save is tapped, or the wrong
        // article would be saved.
        assertTrue(TestBackend.waitFor(() -> showsArticle(reader, 1, "Harbour life"), 10000));
        tapMenu(reader, R.id.action_save);
        // The save icon turning into ic_done is the sign the save completed.
        assertTrue(TestBackend.waitFor(() -> menuIcon(reader, R.id.action_save) == R.drawable.ic_done, 15000));

        AppCompatActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Gives the home screen five seconds to finish loading before the collections tab is
        // tapped.
        TestBackend.waitFor(() -> false, 5000);
        home.findViewById(R.id.navigation_my_collections).performClick();
        TestBackend.waitFor(() -> home.findViewById(R.id.collectionViewPager) != null, 3000);
        ViewPager collections = home.findViewById(R.id.collectionViewPager);
        // Page 4 of the collections pager holds the saved articles list read below.
        collections.setCurrentItem(4);
        TestBackend.waitFor(() -> false, 1500);
        RecyclerView list = ((Fragment) collections.getAdapter().instantiateItem(collections, 4)).getView().findViewById(R.id.mFollowingGrid);
        // Exactly one item is required, so an extra saved article would also fail the test.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 10000));
        layout(list);
        assertEquals("Harbour life", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mTxtArticleTitle)).getText().toString());
    }

    @Test
    public void savedArticleIsRemovedOnTheSecondTap() {
        signIn();
        MainActivity1 reader = openArticle("101", 0);
        assertTrue(TestBackend.waitFor(() -> showsArticle(reader, 0, "Tides of change"), 10000));
        tapMenu(reader, R.id.action_save);
        assertTrue(TestBackend.waitFor(() -> menuIcon(reader, R.id.action_save) == R.drawable.ic_done, 15000));
        // A second tap on the same page must turn the icon back to the download icon.
        tapMenu(reader, R.id.action_save);
        assertTrue(TestBackend.waitFor(() -> menuIcon(reader, R.id.action_save) == R.drawable.ic_file_download, 15000));
    }

    @Test
    public void freeArticleMeterUnlocksOnContinueAndStopsAtTheAllowanceWithTheGoldOffer() {
        signIn();
        // Startup Ledger (105) is outside Alice's library, so its articles are metered.
        MainActivity1 reader = openArticle("105", 0);
        assertTrue(TestBackend.waitFor(() -> showsArticle(reader, 0, "Bootstrapped"), 10000));
        ArticleWebPageFragment first = pageAt(reader, 0);
        scrollDown(first);
        // The meter counts articles read before this one, here 0 of 10, and offers to continue.
        assertEquals(View.VISIBLE, visibility(first, R.id.freearticle_layout));
        assertEquals("You've read 0/10 free articles. Would you like to read this article?",
                ((TextView) first.findViewById(R.id.article_free_read)).getText().toString());
        first.findViewById(R.id.article_free_continue_button).performClick();
        assertEquals(View.GONE, visibility(first, R.id.freearticle_layout));
        // Continuing hides the meter and stores the new count, 1, under article_count in the
        // shared preferences.
        assertEquals(1, PreferenceHelper.getInstance(reader).getInt("article_count", 0));

        // The allowance used up: the next article is closed behind the gold offer, whose button starts the purchase.
        PreferenceHelper.getInstance(reader).putInt("article_count", 10);
        ((ViewPager) reader.findViewById(R.id.viewPager)).setCurrentItem(1);
        // With the count already at the allowance of 10, the next article is expected to hide the
        // meter and show the gold panel instead.
        assertTrue(TestBackend.waitFor(() -> showsArticle(reader, 1, "Term sheets"), 10000));
        ArticleWebPageFragment second = pageAt(reader, 1);
        scrollDown(second);
        assertEquals(View.GONE, visibility(second, R.id.freearticle_layout));
        assertEquals(View.VISIBLE, visibility(second, R.id.goldBottomLayout));
        second.findViewById(R.id.txtGoldSubsc).performClick();
        ShadowActivity.IntentForResult purchase = shadowOf(reader).getNextStartedActivityForResult();
        assertNotNull(purchase);
        // The purchase intent names the gold price through its priceIdentifier extra.
        assertEquals("gold", purchase.intent.getStringExtra("priceIdentifier"));
    }

    @Test
    public void signedOutReaderIsSentToLogInAfterFourFreeArticlesAndToSave() {
        // Starts signed out with 4 articles already counted, the count at which the meter asks a
        // signed-out reader to log in.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putInt("article_count", 4);
        MainActivity1 reader = openArticle("101", 0);
        assertTrue(TestBackend.waitFor(() -> showsArticle(reader, 0, "Tides of change"), 10000));
        ArticleWebPageFragment first = pageAt(reader, 0);
        scrollDown(first);
        assertEquals("You've read 4/10 free articles. Log in to continue reading articles",
                ((TextView) first.findViewById(R.id.article_free_read)).getText().toString());
        // Here continue starts the login screen for a result with request code 111 and leaves the
        // meter showing.
        first.findViewById(R.id.article_free_continue_button).performClick();
        ShadowActivity.IntentForResult login = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(LoginNewActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(111, login.requestCode);
        assertEquals(View.VISIBLE, visibility(first, R.id.freearticle_layout));

        // Saving while signed out also leads to the login screen, seen as a second for-result
        // start.
        tapMenu(reader, R.id.action_save);
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        assertTrue(TestBackend.waitFor(() -> (next[0] = shadowOf(reader).getNextStartedActivityForResult()) != null, 10000));
        assertEquals(LoginNewActivity.class.getName(), next[0].intent.getComponent().getClassName());
    }

    @Test
    public void fontSizeReadAloudAndShareActOnTheShownArticle() {
        signIn();
        MainActivity1 reader = openArticle("101", 0);
        assertTrue(TestBackend.waitFor(() -> showsArticle(reader, 0, "Tides of change"), 10000));
        ArticleWebPageFragment page = pageAt(reader, 0);

        // The font size menu item opens the slider panel on the current page.
        tapMenu(reader, R.id.action_font_size);
        assertEquals(View.VISIBLE, visibility(page, R.id.font_change_layout));
        SeekBar size = page.findViewById(R.id.seek_bar);
        // Moving the slider to 100 and ending the drag must set a text zoom of 155 on the WebView
        // and store the same value, which PreferenceHelper.getTextZoom returns.
        size.setProgress(100);
        page.onStopTrackingTouch(size);
        assertEquals(155, ((WebView) page.findViewById(R.id.article_web)).getSettings().getTextZoom());
        assertEquals(155, PreferenceHelper.getInstance(reader).getTextZoom());
        WebView web = page.findViewById(R.id.article_web);
        // The page's WebViewClient claims a PDF link and hands it to another activity instead of
        // loading it in place.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://files.example/guide.pdf"));
        assertEquals("http://files.example/guide.pdf", shadowOf(reader).getNextStartedActivity().getDataString()); // a PDF link opens outside

        // On to the next (and last) article, whose speech engine is the newest, and read it aloud.
        ((ViewPager) reader.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertTrue(TestBackend.waitFor(() -> showsArticle(reader, 1, "Harbour life"), 10000));
        // Read aloud is checked on the newest TextToSpeech instance, which must speak the title of
        // the page now shown.
        tapMenu(reader, R.id.action_speech);
        assertTrue(TestBackend.waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null
                && "Harbour life".equals(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText()), 5000));
        // While speaking, the speech item shows its pause icon.
        assertEquals(R.drawable.pause_speech_icon, menuIcon(reader, R.id.action_speech));

        // Sharing goes through a chooser that wraps a send intent; its text must contain the
        // article's link.
        tapMenu(reader, R.id.action_more);
        Intent[] chooser = new Intent[1];
        assertTrue(TestBackend.waitFor(() -> (chooser[0] = shadowOf(reader).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()), 10000));
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.periodica.example/articles/101/1011/50002"));
    }
}
