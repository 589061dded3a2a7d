/*
 * Exercises the magazine reader under Robolectric against TestBackend: opening an edition from the
 * magazine page, preview and access rules, ad pages, the table of contents, bookmarks and clips,
 * the in-app browser and the video player. A PDF page counts as shown only once its image is drawn
 * (pageShown), and paging is driven by synthetic swipes on the ReaderView, so most steps poll with
 * TestBackend.waitFor. The edition mostly used, 1011 of magazine 101, has three pages. Each test
 * starts from an empty local store, and results between screens are handed back with receiveResult
 * as Android would.
 */
package com.evrorex.biblimags.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.biblimags.ActivityTableOfContents;
import com.evrorex.biblimags.ClippingActivity;
import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.IssueActivityNew;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.TestBackend;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** J18 (read an issue), J19 (table of contents), J20 (bookmarks and clips), J21 (browser and video). */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    /**
     * The Robolectric application of the current test, used for intents, broadcasts and files.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A fresh local store per test: the DAO keeps its helper in a static field.
        Field helper = MagazineDao.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        // Clearing the static helper makes the next MagazineDao open a store for this test's
        // application.
        helper.set(null, null);
        TestBackend.start();
    }

    private static void signIn(String email, String password) {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edit_email_Login)).setText(email);
        ((TextView) login.findViewById(R.id.edit_password_Login)).setText(password);
        login.findViewById(R.id.btn_Login).performClick();
        assertNotNull(TestBackend.nextStarted(login, 15000));
    }

    /** Ocean Weekly's page; a tap on its top issue's download runs the purchase check and opens the reader. */
    public static Activity tapTopIssueDownload() {
        // Tapping the download runs the purchase check; callers read the next started screen from
        // the returned issue activity.
        return tapOnMagazinePage(R.id.top_issue_read_layout_downloadLayout);
    }

    private static Activity tapOnMagazinePage(int id) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), IssueActivityNew.class)
                .putExtra("magazine_id", "101").putExtra("magazine_name", "Ocean Weekly");
        // The magazine page is built directly for id 101. Readiness is judged by the top issue's
        // download layout gaining a click listener, whichever id is then tapped.
        Activity issue = Robolectric.buildActivity(IssueActivityNew.class, start).setup().get();
        assertTrue(TestBackend.waitFor(() -> {
            View download = issue.findViewById(R.id.top_issue_read_layout_downloadLayout);
            return download != null && download.hasOnClickListeners();
        }, 15000));
        issue.findViewById(id).performClick();
        return issue;
    }

    private static File storedEdition(String magazineId, String editionId) {
        // Edition files sit at storagePath/<magazine>/<edition>/<edition>.pdf, e.g.
        // storagePath/101/1011/1011.pdf.
        return new File(com.evrorex.biblimags.utils.EvrorexApp.storagePath + "/" + magazineId + "/" + editionId, editionId + ".pdf");
    }

    /** The reader as the issue screen starts it. */
    private PDFActivity openReader(String editionId, boolean preview) {
        return openReader("101", editionId, preview);
    }

    private PDFActivity openReader(String magazineId, String editionId, boolean preview) {
        // hasToShowSubscription carries the preview flag; the magazine name is Ocean Weekly
        // whatever magazineId is given.
        Intent intent = new Intent(app, PDFActivity.class).putExtra("magazineName", "Ocean Weekly")
                .putExtra("magazineId", magazineId).putExtra("editionId", editionId).putExtra("hasToShowSubscription", preview);
        return Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
    }

    private static ReaderView reader(Activity pdf) {
        // The ReaderView is the first child of pdf_reader_container.
        return (ReaderView) ((ViewGroup) pdf.findViewById(R.id.pdf_reader_container)).getChildAt(0);
    }

    /** The PDF page on screen once its image is drawn: its index in the document, else -1. */
    private static int pageShown(Activity pdf) {
        View page = reader(pdf).getSelectedView();
        // A PDFPageView whose first child ImageView has no drawable yet is still rendering, so -1
        // keeps callers polling; ad and subscribe pages also give -1.
        if (!(page instanceof PDFPageView) || ((ImageView) ((ViewGroup) page).getChildAt(0)).getDrawable() == null) {
            return -1;
        }
        return ((PDFPageView) page).pageNumber;
    }

    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        // One gesture from x 400 to x 100 at y 300 over 40 ms: a 300 px leftward drag that moves
        // the reader one page forward.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    private static boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static boolean shows(View v, String text) {
        // A hidden view hides its subtree, so the search stops here; only this view's own
        // visibility is checked, not its ancestors'.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        // contentEquals compares the whole text, so "2-3" does not match a view showing "12-3".
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ J18 read an issue

    @Test
    public void readAnIssueFromTheMagazinePage() {
        signIn("alice@example.com", "secret123");
        // The download tap must start a screen within 15 s; that intent is checked and then
        // launched.
        Intent open = TestBackend.nextStarted(tapTopIssueDownload(), 15000);
        assertEquals(PDFActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1011", open.getStringExtra("editionId"));
        Activity pdf = TestBackend.launch(open);
        // Page index 0 must be drawn first, then one swipe must bring index 1.
        assertTrue(TestBackend.waitFor(() -> pageShown(pdf) == 0, 20000));
        swipeLeft(reader(pdf));
        assertTrue(TestBackend.waitFor(() -> pageShown(pdf) == 1, 10000));
        // The download was announced to the issue and collection screens, and listed as on the device.
        Intent done = null;
        // Several broadcasts may carry this action; the loop keeps the last one with type 1.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.dci.evrorex".equals(i.getAction()) && i.getIntExtra("type", -1) == 1) {
                done = i;
            }
        }
        // zero_pdf_position carries the edition id, then the magazine id.
        assertEquals("1011,101", done.getStringExtra("zero_pdf_position"));
        MagazineDao dao = new MagazineDao(app);
        dao.openDatabase();
        assertTrue(dao.getDownloadedEditionIds("101", "1").contains("1011"));
    }

    /** All three pages of 1011 are shown, one after the other. */
    private static void readsAllPages(Activity pdf) {
        assertTrue(TestBackend.waitFor(() -> pageShown(pdf) == 0, 20000));
        swipeLeft(reader(pdf));
        assertTrue(TestBackend.waitFor(() -> pageShown(pdf) == 1, 10000));
        swipeLeft(reader(pdf));
        assertTrue(TestBackend.waitFor(() -> pageShown(pdf) == 2, 10000));
    }

    @Test
    public void aMembersTopReadOpensTheFullEditionThenOfflineFromTheDevice() {
        // The top Read asks the reader for a preview; the server grants Alice's library the edition.
        signIn("alice@example.com", "secret123");
        // The top Read layout is tapped instead of the download.
        Activity issue = tapOnMagazinePage(R.id.top_issue_read_Layout_read);
        Intent open = TestBackend.nextStarted(issue, 15000);
        assertTrue(open.getBooleanExtra("hasToShowSubscription", false));
        Activity pdf = TestBackend.launch(open);
        // All three pages showing means the full edition opened, not the two-page preview.
        readsAllPages(pdf);
        // Reading the full edition stored its PDF on the device, which the offline step below
        // relies on.
        assertTrue(storedEdition("101", "1011").exists());
        // The next top Read, with the server unreachable, opens the stored edition in full.
        com.evrorex.biblimags.api.ApiServiceFactory.serverOverride = "http://127.0.0.1:1";
        // Port 1 on the loopback address takes no connection, so every API call fails and only the
        // stored file can open.
        issue.findViewById(R.id.top_issue_read_Layout_read).performClick();
        readsAllPages(TestBackend.launch(TestBackend.nextStarted(issue, 15000)));
    }

    @Test
    public void anEditionWithoutAccessDoesNotOpen() {
        // Bob's library that holds Ocean Weekly has expired: the server's purchase check refuses.
        signIn("bob@example.com", "hunter22");
        Activity issue = tapTopIssueDownload();
        assertTrue(TestBackend.waitFor(() -> toastIs("You have not purchased this issue"), 15000));
        // The refusal shows only as the toast; no screen is started.
        assertNull(shadowOf(issue).getNextStartedActivity());
    }

    @Test
    public void aPreviewEndsWithTheSubscribePage() {
        // Bob's library that holds Ocean Weekly has expired: asked for the full edition, the reader
        // gets the preview. 1011 has three pages, its preview the first two.
        signIn("bob@example.com", "hunter22");
        // The full edition is asked for (preview false), yet only two pages follow.
        PDFActivity pdf = openReader("1011", false);
        assertTrue(TestBackend.waitFor(() -> pageShown(pdf) == 0, 20000));
        swipeLeft(reader(pdf));
        assertTrue(TestBackend.waitFor(() -> pageShown(pdf) == 1, 10000));
        swipeLeft(reader(pdf));
        // After the two preview pages a further swipe lands on the subscribe page instead of page
        // index 2.
        View subscribe = reader(pdf).getSelectedView();
        assertTrue(subscribe instanceof SubscribeViewLayout);
        // No download is announced for a preview.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            assertTrue(!"com.dci.evrorex".equals(i.getAction()));
        }
        assertTrue(!storedEdition("101", "1011").exists());
        subscribe.findViewById(R.id.mBtn_purchase_Reader).performClick();
        // The purchase button sends the user back to the issue screen with the edition as issueId.
        Intent next = shadowOf(pdf).getNextStartedActivity();
        assertEquals(IssueActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("1011", next.getStringExtra("issueId"));
    }

    @Test
    public void withNoAnswerFromTheAccessCheckTheReaderCloses() {
        signIn("alice@example.com", "secret123");
        com.evrorex.biblimags.api.ApiServiceFactory.serverOverride = "http://127.0.0.1:1";
        PDFActivity pdf = openReader("1011", false);
        // Both must hold at once: the connection toast and the reader finishing.
        assertTrue(TestBackend.waitFor(() -> toastIs("Please check your internet") && pdf.isFinishing(), 15000));
        // A reader closed for lack of an answer stores nothing.
        assertTrue(!storedEdition("101", "1011").exists());
    }

    @Test
    public void anAdPageSitsBeforeThePageItNames() {
        signIn("alice@example.com", "secret123");
        // Edition 1021 of magazine 102: the first swipe from page index 0 lands on an ad, not on
        // index 1.
        PDFActivity pdf = openReader("102", "1021", false);
        assertTrue(TestBackend.waitFor(() -> pageShown(pdf) == 0, 20000));
        swipeLeft(reader(pdf));
        // The ad address carries uid=1001, the signed-in user's id, the same the browser test puts
        // in place of MGZ_USR_ID.
        View ad = reader(pdf).getSelectedView();
        assertTrue(ad instanceof WebPageView);
        // The ad's address names the reader.
        assertEquals("https://getads.example/ads/1021?uid=1001",
                shadowOf((android.webkit.WebView) ((ViewGroup) ad).getChildAt(0)).getLastLoadedUrl());
        // A further swipe passes the ad to PDF page index 1, so the ad sits before the page it
        // names.
        swipeLeft(reader(pdf));
        assertTrue(TestBackend.waitFor(() -> pageShown(pdf) == 1, 10000));
    }

    // ------------------------------------------------------------------ J19 table of contents

    @Test
    public void tableOfContentsJumpsToItsPage() {
        signIn("alice@example.com", "secret123");
        PDFActivity pdf = openReader("1011", false);
        assertTrue(TestBackend.waitFor(() -> pageShown(pdf) == 0, 20000));
        // clickMenuItem runs the reader's menu handler directly; the contents screen must be
        // started for result with code 220.
        shadowOf(pdf).clickMenuItem(R.id.pdf_menu_toc);
        ShadowActivity.IntentForResult toc = shadowOf(pdf).getNextStartedActivityForResult();
        assertEquals(220, toc.requestCode);
        Activity contents = Robolectric.buildActivity(ActivityTableOfContents.class, toc.intent).setup().get();
        RecyclerView list = contents.findViewById(R.id.toc_list);
        // Three rows are expected, one per page of 1011.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3, 10000));
        assertTrue(shows(list, "Harbour life"));
        // The third row answers pageNo "3", a 1-based page, which the reader then shows as index
        // 2.
        list.getChildAt(2).findViewById(R.id.toc_parent_layout).performClick();
        assertEquals(220, shadowOf(contents).getResultCode());
        Intent result = shadowOf(contents).getResultIntent();
        assertEquals("3", result.getStringExtra("pageNo"));
        // The result is delivered to the reader by hand, with the same 220 the contents screen
        // set.
        shadowOf(pdf).receiveResult(toc.intent, 220, result);
        assertTrue(TestBackend.waitFor(() -> pageShown(pdf) == 2, 10000));
    }

    // ------------------------------------------------------------------ J20 bookmarks and clips

    @Test
    public void bookmarkAndClipFromTheReaderAreInMyCollections() {
        signIn("alice@example.com", "secret123");
        PDFActivity pdf = openReader("1011", false);
        assertTrue(TestBackend.waitFor(() -> pageShown(pdf) == 0, 20000));
        swipeLeft(reader(pdf));
        assertTrue(TestBackend.waitFor(() -> pageShown(pdf) == 1, 10000));
        // The bookmark and clip are taken on page index 1.
        shadowOf(pdf).clickMenuItem(R.id.pdf_menu_bookmark);
        assertTrue(TestBackend.waitFor(() -> toastIs("Bookmark added"), 10000));
        shadowOf(pdf).clickMenuItem(R.id.pdf_menu_clip);
        assertTrue(TestBackend.waitFor(() -> toastIs("Clip saved"), 10000));

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits up to 8 s for the navigation to appear, without asserting, before tapping My
        // Collections.
        TestBackend.waitFor(() -> home.findViewById(R.id.navigation_my_collections) != null, 8000);
        home.findViewById(R.id.navigation_my_collections).performClick();
        assertTrue(TestBackend.waitFor(() -> home.findViewById(R.id.collectionViewPager) != null, 5000));
        ViewPager pager = home.findViewById(R.id.collectionViewPager);
        // Item 1 of the pager holds bookmarks and item 5 clips, as the checks below show.
        pager.setCurrentItem(1);
        // The bookmarked page 2 is listed with its spread, 2-3.
        assertTrue(TestBackend.waitFor(() -> {
            View row = home.findViewById(R.id.bookmark_magazinename);
            // The row's parent must show both the magazine name and the spread; page index 1 is
            // listed as "2-3".
            return row != null && row.isShown() && shows((View) row.getParent(), "Ocean Weekly") && shows((View) row.getParent(), "2-3");
        }, 8000));
        pager.setCurrentItem(5);
        assertTrue(TestBackend.waitFor(() -> home.findViewById(R.id.mLinearParentClipRow) != null
                && home.findViewById(R.id.mLinearParentClipRow).isShown(), 8000));

        // A clip opens in ClippingActivity; deleting it there answers 104 for the list to reload.
        home.findViewById(R.id.mLinearParentClipRow).performClick();
        Intent clipIntent = TestBackend.nextStarted(home, 5000);
        assertEquals(ClippingActivity.class.getName(), clipIntent.getComponent().getClassName());
        Activity clip = TestBackend.launch(clipIntent);
        // The clip taken on page index 1 is labelled Page 2.
        assertTrue(shows(clip.getWindow().getDecorView(), "Page 2"));
        clip.findViewById(R.id.clipping_delete).performClick();
        assertTrue(TestBackend.waitFor(clip::isFinishing, 10000));
        assertEquals(104, shadowOf(clip).getResultCode());
    }

    @Test
    public void bookmarkingSignedOutAsksToSignIn() {
        PDFActivity pdf = openReader("1011", false);
        shadowOf(pdf).clickMenuItem(R.id.pdf_menu_bookmark);
        // With no signed-in user the bookmark item starts the login screen for result 500 instead
        // of bookmarking.
        ShadowActivity.IntentForResult next = shadowOf(pdf).getNextStartedActivityForResult();
        assertEquals(LoginNewActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(500, next.requestCode);
    }

    // ------------------------------------------------------------------ J21 in-app browser and local video

    @Test
    public void browserPutsTheUserInTheUrlAndReturnsASuccessLink() {
        signIn("alice@example.com", "secret123");
        Intent intent = new Intent(app, WebPageActivity.class).putExtra("url", "https://www.reader.example/help?u=MGZ_USR_ID");
        WebPageActivity web = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        android.webkit.WebView view = web.findViewById(R.id.webview);
        // MGZ_USR_ID in the url extra is replaced by the signed-in user's id, 1001.
        assertEquals("https://www.reader.example/help?u=1001", shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://app.readhub.example/success://paid"));
        assertTrue(web.isFinishing());
        assertEquals(2524, shadowOf(web).getResultCode());
        assertEquals("success://paid", shadowOf(web).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void videoPlaysALocalFileAndAnswersOnBack() throws Exception {
        File video = new File(app.getFilesDir(), "clip.mp4");
        // An empty file is enough, since the shadow media player takes the duration from the
        // provider below.
        new FileOutputStream(video).close();
        // Every source reports 5000 ms of media and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent intent = new Intent(app, VideoPlayer.class).putExtra("path", video.getPath()).putExtra("duration", 1000).putExtra("source", 1);
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        assertTrue(player.isPlaying());
        // The duration extra of 1000 sets where playback starts, so the position is at least 1000
        // ms of the 5000.
        assertTrue(player.getCurrentPosition() >= 1000);
        // A back key press finishes the player with 220.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        assertEquals(220, shadowOf(player).getResultCode());
    }

    @Test
    public void videoThatCannotBeReadClosesAtOnce() {
        // No media info for any source, so the file cannot be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        Intent intent = new Intent(app, VideoPlayer.class).putExtra("path", new File(app.getFilesDir(), "none.mp4").getPath()).putExtra("source", 1);
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        // The player finishes during setup, with the same 220 a back press gives.
        assertTrue(player.isFinishing());
        assertEquals(220, shadowOf(player).getResultCode());
    }
}
