/*
 * Robolectric tests for the magazine page, its issue, special-issue and article lists, favourites,
 * the age filter and opening an edition, run against the local test backend. Before each test a
 * fresh install is made and the splash screen run once so a user row exists; each test then calls
 * signIn and opens a page either directly with openMagazine or by tapping library 1's grid.
 * Results are read from the fragment in the page's container, from adapter counts and from intents
 * the page starts. HomeJobsTest also uses openMagazine and favouriteIcon.
 */
package com.evrorex.biblimags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.fragment.ArticleListFragment;
import com.evrorex.biblimags.fragment.IssueListFragment;
import com.evrorex.biblimags.fragment.IssueListFragmentNew;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.pdf.PDFActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** J10 magazine page, J11 issue grids, J12 magazine article feed, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IssueJobsTest {

    @Before
    public void setUp() throws Exception {
        StartJobsTest.freshInstall();
        // The first start seeds the user row (store and country) the screens read.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Only checks that the splash started some screen within 15 s, which means its start-up
        // sync has finished.
        assertNotNull(TestBackend.nextStarted(splash, 15000));
    }

    /**
     * Builds the sign-in screen directly, always with Alice's account, relying on setUp having
     * already run the splash; the test fails if sign-in starts nothing within 15 s.
     */
    static void signIn() {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edit_email_Login)).setText("alice@example.com");
        ((TextView) login.findViewById(R.id.edit_password_Login)).setText("secret123");
        login.findViewById(R.id.btn_Login).performClick();
        assertNotNull(TestBackend.nextStarted(login, 15000));
    }

    /**
     * Measures and lays out a list at 1080 by 1920 px so it creates and binds item views;
     * findViewHolderForAdapterPosition and getChildAt see only attached items.
     */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The next screen of the given class started for a result (earlier starts, such as the sign-in's, are passed over). */
    static ShadowActivity.IntentForResult nextForResult(Activity a, Class<?> cls) {
        // Each poll takes one started-for-result intent off the shadow's queue, so intents of
        // other classes are consumed and passed over until one of the given class turns up.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        TestBackend.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent().getClassName().equals(cls.getName()), 8000);
        // Checked again after the wait, because on a timeout the array holds the last intent read,
        // or null, which may be of another class.
        return next[0] != null && next[0].intent.getComponent().getClassName().equals(cls.getName()) ? next[0] : null;
    }

    /** Taps a magazine of library 1's grid (Springfield: 101..104) and opens the page it starts. */
    static IssueActivityNew openFromLibrary(int position) {
        // The library screen needs both the libraryId and libraryName extras; library 1 is the one
        // Alice belongs to.
        Activity lib = Robolectric.buildActivity(LibraryMagazineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LibraryMagazineActivity.class)
                        .putExtra("libraryId", "1").putExtra("libraryName", "Springfield")).setup().get();
        RecyclerView grid = lib.findViewById(R.id.library_magazine_list_view);
        // Waits up to 15 s for library 1's four magazines.
        assertTrue(TestBackend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4, 15000));
        layout(grid);
        // The view holder exists only after layout, so position must be 0 to 3 and fall within the
        // 1920 px frame.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cv).performClick();
        ShadowActivity.IntentForResult next = nextForResult(lib, IssueActivityNew.class);
        // The page is expected to be started for a result with request code 450.
        assertEquals(450, next.requestCode);
        IssueActivityNew page = (IssueActivityNew) TestBackend.launch(next.intent);
        // The page counts as loaded once its top issue date view exists; the fixed 1500 ms pause
        // after that lets the remaining sections fill.
        assertTrue(TestBackend.waitFor(() -> page.findViewById(R.id.topissue_date) != null, 15000));
        TestBackend.waitFor(() -> false, 1500);
        return page;
    }

    /**
     * Opens a page straight from an intent, always with library 1, without any result request.
     */
    static IssueActivityNew openMagazine(String mid) {
        IssueActivityNew page = (IssueActivityNew) TestBackend.launch(new Intent(RuntimeEnvironment.getApplication(), IssueActivityNew.class)
                .putExtra("magazine_id", mid).putExtra("libraryId", "1"));
        assertTrue(TestBackend.waitFor(() -> page.findViewById(R.id.topissue_date) != null, 15000));
        TestBackend.waitFor(() -> false, 1500);
        return page;
    }

    /**
     * Returns -1 when the list or its adapter is missing, so callers can poll for a count above
     * zero or an exact count.
     */
    static int count(View root, int id) {
        RecyclerView r = root.findViewById(id);
        return r == null || r.getAdapter() == null ? -1 : r.getAdapter().getItemCount();
    }

    /**
     * The fragment currently in the page's container, or null if none has been added.
     */
    static Fragment shown(IssueActivityNew page) {
        return page.getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent);
    }

    /**
     * Robolectric's drawable shadow gives the resource the icon was created from, which the tests
     * compare with R.drawable.favourite and R.drawable.favouriteselected.
     */
    static int favouriteIcon(Activity page) {
        return shadowOf(((ImageView) page.findViewById(R.id.mobile_favourite_imageview)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void magazineFromTheLibraryShowsItsIssuesRelatedAndSpecialOnes() {
        signIn();
        IssueActivityNew page = openFromLibrary(0);
        assertEquals("March 2026", ((TextView) page.findViewById(R.id.topissue_date)).getText().toString());
        assertEquals(1, count(page.getWindow().getDecorView(), R.id.mobile_fragment_issues_recycler_view_list)); // February 2026 under the top issue
        assertEquals(1, count(page.getWindow().getDecorView(), R.id.issue_fragment_special_issue_recycler_view_list));
        // The related-magazines section must be visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.issue_fragment_other_magazine_layout).getVisibility());
        // Two articles are listed in the article section.
        assertEquals(2, count(page.getWindow().getDecorView(), R.id.mobile_fragment_article_recycler_view_list));
    }

    @Test
    public void magazineWithoutGoldListsItsSpecialIssues() {
        signIn();
        IssueActivityNew page = openMagazine("103");
        // Special issues of magazine 103 may load after the page, so the count is polled for up to
        // 10 s.
        assertTrue(TestBackend.waitFor(() -> count(page.getWindow().getDecorView(), R.id.issue_fragment_special_issue_recycler_view_list) > 0, 10000));
    }

    @Test
    public void favouriteOnIsKeptAndListedThenOff() {
        signIn();
        IssueActivityNew page = openMagazine("101");
        // Magazine 101 starts out as not a favourite.
        assertEquals(R.drawable.favourite, favouriteIcon(page));
        page.findViewById(R.id.mobile_favourite_layout).performClick();
        assertTrue(TestBackend.waitFor(() -> favouriteIcon(page) == R.drawable.favouriteselected, 8000));
        // Listed where Home's "My Favorites" and the favourites tab read it, under the user's age rating.
        assertEquals("Ocean Weekly", new com.evrorex.biblimags.database.MagazineDao(page).openWritableDatabase()
                .getFavoriteMagazines(null, "").get(0).getMagName());
        // Listed: the page opened again reads it back as a favourite.
        IssueActivityNew again = openMagazine("101");
        assertEquals(R.drawable.favouriteselected, favouriteIcon(again));
        // A removal the server can't take leaves it on.
        String server = com.evrorex.biblimags.api.ApiServiceFactory.serverOverride;
        // The API base is redirected to a loopback address for the removal tap and the saved value
        // is put back after a fixed 3 s pause; the icon must still show the selected drawable
        // afterwards.
        com.evrorex.biblimags.api.ApiServiceFactory.serverOverride = "http://127.0.0.1:1";
        again.findViewById(R.id.mobile_favourite_layout).performClick();
        TestBackend.waitFor(() -> false, 3000);
        com.evrorex.biblimags.api.ApiServiceFactory.serverOverride = server;
        assertEquals(R.drawable.favouriteselected, favouriteIcon(again));
        // With the server restored, the same tap removes the favourite.
        again.findViewById(R.id.mobile_favourite_layout).performClick();
        assertTrue(TestBackend.waitFor(() -> favouriteIcon(again) == R.drawable.favourite, 8000));
    }

    /** Age gate: under "up to 12 years" a magazine rated for children (107) opens, an unrated one (101, all ages) does not. */
    @Test
    public void ageGateFollowsTheMagazinesRating() {
        signIn();
        android.content.ContentValues rating = new android.content.ContentValues();
        // Only the age_rating column is written to the user row, with the value "2".
        rating.put("age_rating", "2");
        new com.evrorex.biblimags.database.MagazineDao(RuntimeEnvironment.getApplication()).openWritableDatabase().saveUserDetails(rating);
        openMagazine("107"); // its issues are shown
        // Launched directly rather than through openMagazine, so the test waits for the failure
        // text instead of the issue date view.
        IssueActivityNew adult = (IssueActivityNew) TestBackend.launch(new Intent(RuntimeEnvironment.getApplication(), IssueActivityNew.class)
                .putExtra("magazine_id", "101").putExtra("libraryId", "1"));
        TextView failure = adult.findViewById(R.id.issue_new_activity_failure_text_view);
        assertTrue(TestBackend.waitFor(() -> failure.getVisibility() == View.VISIBLE, 15000));
        // Both the visibility and the exact message are checked.
        assertEquals("This magazine is not available with selected age filter.", failure.getText().toString());
    }

    @Test
    public void editionOpensOnlyAfterTheServersCheck() {
        signIn();
        IssueActivityNew page = openMagazine("101");
        // Read opens the preview; the download button asks the server, which grants library 1's member the edition.
        page.findViewById(R.id.top_issue_read_Layout_read).performClick();
        // nextForResult skips earlier starts, such as the one made by sign-in.
        Intent preview = nextForResult(page, PDFActivity.class).intent;
        assertEquals(PDFActivity.class.getName(), preview.getComponent().getClassName());
        // The preview carries hasToShowSubscription as true; the default of false makes a missing
        // extra fail.
        assertTrue(preview.getBooleanExtra("hasToShowSubscription", false));
        page.findViewById(R.id.top_issue_read_layout_downloadLayout).performClick();
        // The full edition 1011 opens with hasToShowSubscription false; the default of true makes
        // a missing extra fail.
        Intent full = nextForResult(page, PDFActivity.class).intent;
        assertEquals("1011", full.getStringExtra("editionId"));
        assertFalse(full.getBooleanExtra("hasToShowSubscription", true));
    }

    @Test
    public void editionOutsideTheMembershipIsRefused() {
        signIn();
        // 105 is not in library 1: the server's check answers "0" and nothing opens.
        IssueActivityNew page = openMagazine("105");
        page.findViewById(R.id.top_issue_read_layout_downloadLayout).performClick();
        // Polls for any toast, then checks its exact text.
        assertTrue(TestBackend.waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null, 8000));
        assertEquals("You have not purchased this issue", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // nextForResult waits its full 8000 ms here, and nothing for PDFActivity may have been
        // started.
        assertEquals(null, nextForResult(page, PDFActivity.class));
    }

    /** A tablet (smallest width 600dp) gets the tablet magazine page. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletGetsTheTabletMagazinePage() {
        signIn();
        IssueActivityNew page = (IssueActivityNew) TestBackend.launch(new Intent(RuntimeEnvironment.getApplication(), IssueActivityNew.class)
                .putExtra("magazine_id", "101").putExtra("libraryId", "1"));
        // Under the sw600dp qualifier the container holds IssueTabFragment, whose edition name
        // view shows March 2026.
        assertTrue(TestBackend.waitFor(() -> shown(page) instanceof com.evrorex.biblimags.fragment.IssueTabFragment
                && "March 2026".contentEquals(((TextView) page.findViewById(R.id.tab_top_editionName)).getText()), 15000));
        // The tablet page lists exactly one special issue.
        assertTrue(TestBackend.waitFor(() -> count(page.getWindow().getDecorView(), R.id.issue_fragment_special_issue_recycler_view_list) == 1, 10000));
    }

    @Test
    public void allIssuesGridListsTheRegularIssues() {
        signIn();
        IssueActivityNew page = openMagazine("101");
        // "Load more" on the issues section swaps the container to IssueListFragmentNew.
        page.findViewById(R.id.mobile_fragment_issues_load_more).performClick();
        assertTrue(TestBackend.waitFor(() -> shown(page) instanceof IssueListFragmentNew
                && count(shown(page).getView(), R.id.issues_fragment_recycler_view_list) > 0, 10000));
        // Magazine 101 has two regular issues in the full grid.
        assertEquals(2, count(shown(page).getView(), R.id.issues_fragment_recycler_view_list));
    }

    @Test
    public void specialIssuesGridPagesOnScroll() {
        signIn();
        IssueActivityNew page = openMagazine("103");
        // The special issues' "load more" opens IssueListFragment, not the New variant.
        page.findViewById(R.id.issue_fragment_special_issue_load_more).performClick();
        assertTrue(TestBackend.waitFor(() -> shown(page) instanceof IssueListFragment
                && count(shown(page).getView(), R.id.issues_fragment_recycler_view_list) > 0, 10000));
        RecyclerView grid = shown(page).getView().findViewById(R.id.issues_fragment_recycler_view_list);
        // The first page of the special-issues grid holds 10 items.
        assertEquals(10, grid.getAdapter().getItemCount());
        layout(grid);
        // Scrolling to the last loaded item and laying out again binds position 9; the grid must
        // then grow to 11 items within 10 s.
        grid.scrollToPosition(9);
        layout(grid);
        assertTrue(TestBackend.waitFor(() -> grid.getAdapter().getItemCount() == 11, 10000));
    }

    @Test
    public void articleFeedListsTheMagazinesArticlesAndOpensTheVideoPager() {
        signIn();
        IssueActivityNew page = openMagazine("102");
        // "Load more" on the article section swaps the container to ArticleListFragment.
        page.findViewById(R.id.mobile_fragment_article_load_more).performClick();
        assertTrue(TestBackend.waitFor(() -> shown(page) instanceof ArticleListFragment
                && count(shown(page).getView(), R.id.mArticleListView) > 0, 10000));
        RecyclerView list = shown(page).getView().findViewById(R.id.mArticleListView);
        assertEquals(2, list.getAdapter().getItemCount()); // Back to the Moon (text), Mars weather (video)
        layout(list);
        // Taps the video frame of the second item, the video article.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_frame).performClick();
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(ArticleVideoActivity.class.getName(), video.getComponent().getClassName());
        // The position extra is the tapped index in the feed.
        assertEquals(1, video.getIntExtra("position", -1));
        Activity pager = TestBackend.launch(video);
        // The launched pager holds one page, against the two items in the feed.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) pager.findViewById(R.id.article_vertical_pager)).getAdapter().getCount());
    }
}
