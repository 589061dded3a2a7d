/*
 * Drives the My Collections section of Home against TestBackend. freshApp resets the static DAO
 * helper, sets up Firebase and starts the backend, and signIn walks from the splash screen to the
 * login screen and taps login, so each test starts signed in on an empty store. The first test
 * stores a bookmark, a saved article, a clip and a download, then checks the list on each
 * collection tab. The second runs the sync job and checks the Purchased tab and its filter. page,
 * items and laidOut read a pager page, count its list and force a layout so that RecyclerView rows
 * exist.
 */
package com.evrorex.biblimags.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.SplashActivity;
import com.evrorex.biblimags.SyncJobsTest;
import com.evrorex.biblimags.TestBackend;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.SettingsActivity;
import com.evrorex.biblimags.analytics.UserDataApi;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.AddArticle;
import com.evrorex.biblimags.models.Clippings;
import com.evrorex.biblimags.models.UserId;
import com.evrorex.biblimags.pdf.ReaderJobsTest;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** J31 My Collections, as a signed-in user opens it from Home's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsJobsTest {

    /** A fresh local store per test (the DAO keeps its helper in a static field) and Firebase for HomeActivity. */
    static void freshApp() throws Exception {
        // getDeclaredField looks the field up by its name, so renaming dbHelper in MagazineDao
        // makes it throw NoSuchFieldException here.
        Field helper = MagazineDao.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // FirebaseApp.initializeApp throws if the default app already exists, so it runs only when
        // none is registered for this application.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
        TestBackend.start();
    }

    /** Starts the app from the launcher and signs in on the login screen it opens. */
    static void signIn(String email, String password) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent the splash screen starts next is launched and cast to LoginNewActivity, so
        // this assumes a signed-out launch always leads to login, with a wait of up to 15 seconds.
        LoginNewActivity login = (LoginNewActivity) TestBackend.launch(TestBackend.nextStarted(splash, 15000));
        ((EditText) login.findViewById(R.id.edit_email_Login)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password_Login)).setText(password);
        login.findViewById(R.id.btn_Login).performClick();
        // A non-null next intent from the login screen within 15 seconds is the only sign-in check
        // made here.
        assertNotNull("signed in", TestBackend.nextStarted(login, 15000));
    }

    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    private static Fragment page(ViewPager pager, int position) {
        pager.setCurrentItem(position);
        // The condition never holds, so this call only lets 1.5 seconds pass while the pager loads
        // the page.
        TestBackend.waitFor(() -> false, 1500);
        // Because the page was made current first, instantiateItem yields the fragment the pager
        // holds for that position, and the tests read its view.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static int items(android.view.View page, int listId) {
        RecyclerView list = page.findViewById(listId);
        // A list whose adapter is not yet set counts as empty, so callers can poll until it
        // reaches the expected count.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Alice reads an edition, stores a bookmark and a saved article on her account (the calls the reader and the
     * article page make) and a clip in the local store (as the reader's clipping screen does), brings the bookmarks down
     * with Settings' "Sync now", then opens My Collections: seven tabs, each page listing what she stored.
     */
    @Test
    public void myCollectionsTabsListWhatTheUserStored() throws Exception {
        signIn("alice@example.com", "secret123");
        Application app = RuntimeEnvironment.getApplication();
        MagazineDao dao = new MagazineDao(app);
        dao.openWritableDatabase();
        String uuid = dao.getUserDetails().getUuID();
        UserId mark = new UserId();
        mark.setUid(uuid);
        mark.setMid("101");
        mark.setIss_id("1011");
        mark.setPi("2");
        mark.setTit("Ocean Weekly");
        mark.setIt("1");
        mark.setFt("1");
        // The non-null result is the only check on this server call; the local copy is awaited
        // after the Settings sync below.
        assertNotNull(new UserDataApi(app).addBookmark(mark));
        AddArticle article = new AddArticle();
        article.setUid(uuid);
        article.setArtid("50001");
        article.setMid("101");
        article.setIssid("1011");
        article.setOs("android");
        article.setUdid("");
        // The response is not inspected here; the saved-articles tab showing one item later is
        // what confirms it.
        ApiServiceFactory.createUserMetaService().addArticle(PreferenceHelper.getInstance(app).getAuthToken(app), article).execute();
        Clippings clip = new Clippings();
        clip.setUid(uuid);
        clip.setMid("101");
        clip.setIid("1011");
        clip.setPage("1");
        clip.setCid("c1");
        clip.setNotes("a note");
        clip.setStatus("1");
        clip.setAd("1700000000");
        dao.saveClipping(clip);

        // An edition downloaded from its magazine page into the reader.
        TestBackend.launch(TestBackend.nextStarted(ReaderJobsTest.tapTopIssueDownload(), 15000));
        // tapTopIssueDownload drives the download from the magazine page, and the wait lasts up to
        // 20 seconds until edition 1011 of magazine 101 is listed as downloaded.
        assertTrue(TestBackend.waitFor(() -> dao.getDownloadedEditionIds("101", "1").contains("1011"), 20000));

        AppCompatActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.sync_now).performClick();
        // The read uses the same "1" that was given to setIt and an empty issue id, so one row
        // here means the sync brought the server bookmark down.
        assertTrue(TestBackend.waitFor(() -> dao.getBookmarks(uuid, "1", "", "8").size() == 1, 10000));

        AppCompatActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestBackend.waitFor(() -> false, 8000);
        home.findViewById(R.id.navigation_my_collections).performClick();
        TestBackend.waitFor(() -> home.findViewById(R.id.collectionViewPager) != null, 3000);
        TabLayout tabs = home.findViewById(R.id.collectionTabLyout);
        ViewPager pager = home.findViewById(R.id.collectionViewPager);
        assertEquals(7, tabs.getTabCount());
        // Index 6 is the last of the seven tabs, so this pins the tab order that the page indexes
        // below rely on.
        assertEquals(home.getString(R.string.my_topics), tabs.getTabAt(6).getText());
        Fragment onDevice = page(pager, 0);
        assertTrue(onDevice instanceof FavouriteFragment);
        // The one item on the first page is the edition downloaded above.
        assertTrue(TestBackend.waitFor(() -> items(onDevice.getView(), R.id.mGridFavourite) == 1, 8000));
        RecyclerView downloads = onDevice.getView().findViewById(R.id.mGridFavourite);
        // The list is measured and laid out on a 1080x1920 area so that its row views exist before
        // getChildCount is read.
        downloads.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        downloads.layout(0, 0, 1080, 1920);
        assertEquals(1, downloads.getChildCount());
        Fragment bookmarks = page(pager, 1);
        assertTrue(bookmarks instanceof BookmarksFragment);
        assertEquals(1, items(bookmarks.getView(), R.id.mGridFavourite));
        Fragment purchases = page(pager, 3);
        assertTrue(purchases instanceof PurchasesFragment);
        // This user has bought nothing, so the Purchased page shows its nothing-found view.
        assertEquals(View.VISIBLE, purchases.getView().findViewById(R.id.mNothingFoundFrag).getVisibility());
        Fragment saved = page(pager, 4);
        assertTrue(saved instanceof SavedArticlesFragment);
        assertEquals(1, items(saved.getView(), R.id.mFollowingGrid));
        Fragment clips = page(pager, 5);
        assertTrue(clips instanceof ClippingFragment);
        assertEquals(1, items(clips.getView(), R.id.mClippingGridFrag));
        assertTrue(page(pager, 6) instanceof MyCollectionsFragment);
    }

    /** Bob bought an issue and subscribed to a magazine elsewhere; Home's sync brings both into Purchased. */
    @Test
    public void purchasedListsTheSubscriptionAndTheBoughtIssueAfterTheSync() throws Exception {
        signIn("bob@example.com", "hunter22");
        MagazineDao dao = new MagazineDao(RuntimeEnvironment.getApplication());
        dao.openWritableDatabase();
        // runJob performs Home's sync, and the wait for one purchase row shows that the sync
        // finished writing to the store.
        SyncJobsTest.runJob(RuntimeEnvironment.getApplication());
        assertTrue(TestBackend.waitFor(() -> dao.getPurchases().size() == 1, 15000));

        AppCompatActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestBackend.waitFor(() -> false, 3000);
        home.findViewById(R.id.navigation_my_collections).performClick();
        TestBackend.waitFor(() -> home.findViewById(R.id.collectionViewPager) != null, 3000);
        View purchased = page(home.findViewById(R.id.collectionViewPager), 3).getView();
        RecyclerView list = purchased.findViewById(R.id.purchaseSubscribeGridFrag);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The first laid-out row of the subscription list names the subscribed magazine.
        assertEquals("Little Explorers", ((TextView) laidOut(list).getChildAt(0).findViewById(R.id.home_grid_mag_name)).getText().toString());

        purchased.findViewById(R.id.purchaseFilterContainer).performClick();
        TestBackend.waitFor(() -> false, 500);
        ListView options = ((DialogFragment) page(home.findViewById(R.id.collectionViewPager), 3)
                .getChildFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.listView1);
        // Position 1 of the filter dialog's list is tapped. Afterwards the same list must show
        // exactly one row, the bought issue, within 10 seconds.
        options.performItemClick(null, 1, 1);
        assertTrue(TestBackend.waitFor(() -> laidOut(list).getChildCount() == 1
                && "Week 12 2026".equals(((TextView) list.getChildAt(0).findViewById(R.id.mTxtIssueName)).getText().toString()), 10000));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Measuring and laying out creates the visible row views before their text is read, and
        // the list is returned so the call can be chained.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
