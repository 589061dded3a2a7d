/*
 * Robolectric tests that drive the Home screen, its library tabs, home sections, favourites and
 * the onboarding choice screen through real views, against the local test backend that
 * StartJobsTest.freshInstall starts. Each test signs in first, running the splash and sign-in
 * screens, so the user row exists before Home or the choice screen is built. Network work finishes
 * asynchronously, so the tests poll with TestBackend.waitFor and read started screens through
 * TestBackend.nextStarted or the Robolectric activity shadow. The helpers shown, clickFirstImage
 * and hasText inspect the fragment container and the view tree rather than adapter internals.
 */
package com.evrorex.biblimags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.fragment.LibraryTabsFragment;
import com.evrorex.biblimags.fragment.MyCollectionFragmentNew;
import com.evrorex.biblimags.fragment.SettingsFragment;
import com.evrorex.biblimags.goldpayment.GoldPaymentActivity;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.Banners;
import com.evrorex.biblimags.pdf.WebPageActivity;
import com.evrorex.biblimags.search.SearchBibliActivity;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** J6 Home shell, J7 libraries, J8 home sections, J9 onboarding, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Runs before every test, so no test reuses the previous test's database helper or backend
     * state.
     */
    @Before
    public void setUp() throws Exception {
        StartJobsTest.freshInstall();
    }

    /** J6: each bottom tab puts its fragment on screen. */
    @Test
    public void bottomTabsSwitchTheFragment() {
        AppCompatActivity home = homeOf("alice@example.com", "secret123");
        // Home opens on the library tabs fragment; the search icon then launches a separate
        // activity instead of swapping fragments, so it is checked through the next started
        // intent.
        assertTrue(shown(home) instanceof LibraryTabsFragment);
        home.findViewById(R.id.img_open_search).performClick();
        assertEquals(SearchBibliActivity.class.getName(), TestBackend.nextStarted(home, 3000).getComponent().getClassName());
        home.findViewById(R.id.navigation_settings).performClick();
        // Fragment switches are committed asynchronously, so each tap is followed by a poll of up
        // to 3000 ms before the assertion.
        TestBackend.waitFor(() -> shown(home) instanceof SettingsFragment, 3000);
        assertTrue(shown(home) instanceof SettingsFragment);
        home.findViewById(R.id.navigation_my_collections).performClick();
        TestBackend.waitFor(() -> shown(home) instanceof MyCollectionFragmentNew, 3000);
        assertTrue(shown(home) instanceof MyCollectionFragmentNew);
        home.findViewById(R.id.navigation_home).performClick();
        TestBackend.waitFor(() -> shown(home) instanceof LibraryTabsFragment, 3000);
        // Besides the fragment, the bottom bar's selected item must also be back on Home.
        assertEquals(R.id.navigation_home, ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    /** J6 banner routing: a tapped banner opens its magazine; the other types open gold, web page, library. */
    @Test
    public void bannersRouteByType() {
        StartJobsTest.setOnline(true); // the banners load on Wi-Fi
        HomeActivity home = (HomeActivity) homeOf("alice@example.com", "secret123");
        // Waits up to 8000 ms for the pager to hold at least one page, that is, for the banner
        // fetch to finish.
        TestBackend.waitFor(() -> ((ViewPager) home.findViewById(R.id.banner_pager)).getChildCount() > 0, 8000);
        ViewPager banners = home.findViewById(R.id.banner_pager);
        // The banner page is a nested view group, so the click goes to the first ImageView found
        // by following first children downwards.
        clickFirstImage(banners);
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // later read sees the next start.
        Intent magazine = shadowOf(home).getNextStartedActivity();
        assertEquals(IssueActivityNew.class.getName(), magazine.getComponent().getClassName());
        assertEquals("102", magazine.getStringExtra("magazine_id"));

        // Banners of the remaining types are built by hand and passed straight to onBannerClicked,
        // bypassing the pager: type 3 with "gold", type 6 with a URL and type 11 with library id
        // 1, in that list order.
        ArrayList<Banners> list = new ArrayList<>();
        for (String[] b : new String[][]{{"3", "gold"}, {"6", "https://library.example/offer"}, {"11", "1"}}) {
            Banners banner = new Banners();
            banner.setType(b[0]);
            banner.setUnit_id(b[1]);
            // Unit id and ban id get the same value, so the expected extras hold whichever of the
            // two fields the routing reads.
            banner.setBan_id(b[1]);
            banner.setName("Springfield Public Library");
            list.add(banner);
        }
        // The second argument is the index into the list, so 0, 1 and 2 pick the gold, web page
        // and library banners.
        home.onBannerClicked(list, 0);
        assertEquals(GoldPaymentActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onBannerClicked(list, 1);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        // The web page banner's id value is passed on unchanged as the "url" extra.
        assertEquals("https://library.example/offer", web.getStringExtra("url"));
        home.onBannerClicked(list, 2);
        Intent library = shadowOf(home).getNextStartedActivity();
        assertEquals(LibraryMagazineActivity.class.getName(), library.getComponent().getClassName());
        assertEquals("1", library.getStringExtra("libraryId"));
    }

    /** J7: a tab per library of the user, its magazines from the stand-in; a tap opens the magazine. */
    @Test
    public void libraryTabShowsItsMagazinesAndOpensOne() {
        AppCompatActivity home = homeOf("alice@example.com", "secret123");
        TabLayout tabs = home.findViewById(R.id.libListTabLyout);
        // Alice belongs to exactly one library, so Home shows one tab, named after that library.
        assertEquals(1, tabs.getTabCount());
        assertEquals("Springfield Public Library", tabs.getTabAt(0).getText().toString());
        // Waits for laid-out children rather than for an adapter count, because the row views are
        // read next.
        TestBackend.waitFor(() -> ((RecyclerView) home.findViewById(R.id.library_magazine_list_view)).getChildCount() > 0, 8000);
        RecyclerView magazines = home.findViewById(R.id.library_magazine_list_view);
        // Library 1 has four magazines; the first row is Ocean Weekly, whose id the opened intent
        // shows as 101.
        assertEquals(4, magazines.getAdapter().getItemCount());
        assertEquals("Ocean Weekly", ((TextView) magazines.getChildAt(0).findViewById(R.id.magazineName)).getText().toString());

        // The click target is the card view inside the row, not the row itself.
        magazines.getChildAt(0).findViewById(R.id.cv).performClick();
        Intent issue = shadowOf(home).getNextStartedActivity();
        assertEquals(IssueActivityNew.class.getName(), issue.getComponent().getClassName());
        assertEquals("101", issue.getStringExtra("magazine_id"));
        // The intent carries both the magazine id and the library it was opened from.
        assertEquals("1", issue.getStringExtra("libraryId"));
    }

    /** Library membership sync keeps only unexpired memberships (Bob's first one has run out). */
    @Test
    public void expiredLibraryMembershipsAreDropped() {
        AppCompatActivity home = homeOf("bob@example.com", "hunter22");
        TabLayout tabs = home.findViewById(R.id.libListTabLyout);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Campus Wi-Fi Library", tabs.getTabAt(0).getText().toString());
        // Only library 2 remains in the libraryIdList preference, so the expired membership is
        // dropped from storage as well as from the tabs.
        assertEquals("2", PreferenceHelper.getInstance(home).getString("libraryIdList"));
    }

    /** J8: the home sections load from the stand-in; the account icon opens the signed-in user's settings. */
    @Test
    public void homeSectionsLoadFromTheServer() {
        AppCompatActivity home = homeOf("alice@example.com", "secret123");
        // Polls until the sections adapter holds more than five rows, allowing up to 10 s for the
        // server calls.
        TestBackend.waitFor(() -> ((RecyclerView) home.findViewById(R.id.homepage_recyclerview)).getAdapter().getItemCount() > 5, 10000);
        RecyclerView sections = home.findViewById(R.id.homepage_recyclerview);
        assertTrue(sections.getAdapter().getItemCount() > 5);
        // hasText only walks views that are attached, so both the section title and the article
        // title must be among the rows currently laid out.
        assertTrue(hasText(sections, "ARTICLES FOR YOU"));
        assertTrue(hasText(sections, "Back to the Moon"));

        // For a signed-in user the account icon switches Home to the settings tab instead of
        // opening a sign-in screen.
        home.findViewById(R.id.img_open_login).performClick();
        TestBackend.waitFor(() -> shown(home) instanceof SettingsFragment, 3000);
        assertEquals(R.id.navigation_settings, ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    /** J8 My Favorites: three magazines made favourites on their pages fill the section, whose "view all" lists them. */
    @Test
    public void favouritesViewAllListsTheFavourites() {
        signIn("alice@example.com", "secret123");
        for (String mid : new String[]{"101", "102", "103"}) {
            // Each magazine page is opened and its favourite button tapped; the loop waits for the
            // selected icon before the next one, so all three favourites are saved before Home is
            // built.
            IssueActivityNew page = IssueJobsTest.openMagazine(mid);
            page.findViewById(R.id.mobile_favourite_layout).performClick();
            assertTrue(TestBackend.waitFor(() -> IssueJobsTest.favouriteIcon(page) == R.drawable.favouriteselected, 8000));
        }
        // Home is built only after the favourites exist, so its sections read them when they load.
        AppCompatActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView sections = home.findViewById(R.id.homepage_recyclerview);
        // A one-element array lets the lambda record the row it finds, since a lambda can capture
        // only effectively final locals.
        View[] favourites = new View[1];
        assertTrue(TestBackend.waitFor(() -> {
            // A RecyclerView creates children only when measured and laid out; a frame of 1080 by
            // 20000 px binds many sections at once, and it is redone on every poll because
            // sections keep arriving.
            sections.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            sections.layout(0, 0, 1080, 20000);
            for (int i = 0; i < sections.getChildCount(); i++) {
                // Rows without a title view give null here, which hasText answers with false; if
                // several rows match, the last one is kept.
                if (hasText(sections.getChildAt(i).findViewById(R.id.title), "My Favorites")) favourites[0] = sections.getChildAt(i);
            }
            return favourites[0] != null;
        }, 10000));
        favourites[0].findViewById(R.id.viewall).performClick();
        // "View all" starts a new activity, which TestBackend.launch builds from the intent so its
        // grid can be checked.
        Activity all = TestBackend.launch(TestBackend.nextStarted(home, 3000));
        assertTrue(all instanceof FavoriteCategoryActivity);
        RecyclerView grid = all.findViewById(R.id.mGridFavourite);
        // The grid must end up with exactly the three favourites added above.
        assertTrue(TestBackend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3, 8000));
    }

    /** J9: onboarding saves the store picked and needs at least 4 interests before Home opens. */
    @Test
    public void onboardingSavesStoreAndAtLeastFourInterests() {
        signIn("alice@example.com", "secret123");
        AppCompatActivity choice = Robolectric.buildActivity(UserChoiceActivity.class).setup().get();
        // The store page is made once the stores have come.
        TestBackend.waitFor(() -> choice.findViewById(R.id.country_list) != null, 8000);
        ListView stores = choice.findViewById(R.id.country_list);
        // Once loaded, the store list holds four rows.
        TestBackend.waitFor(() -> stores.getAdapter() != null && stores.getCount() == 4, 8000);
        int india = -1;
        // Rows are built through the adapter directly, because a ListView that was never laid out
        // has no children; the India row's position is remembered.
        for (int i = 0; i < stores.getCount(); i++) {
            View row = stores.getAdapter().getView(i, null, stores);
            if (hasText(row, "India")) india = i;
        }
        // performItemClick with a null view calls the list's item click listener for that position
        // and id.
        stores.performItemClick(null, india, india);
        ViewPager pager = choice.findViewById(R.id.user_choice_pager);
        // Picking a store moves the pager to the interests page and stores store id "7" in the
        // local user row.
        TestBackend.waitFor(() -> pager.getCurrentItem() == 1, 5000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("7", new MagazineDao(choice).openWritableDatabase().getUserDetails().getStoreID());

        RecyclerView interests = choice.findViewById(R.id.my_recycler_view);
        TestBackend.waitFor(() -> interests.getAdapter() != null && interests.getAdapter().getItemCount() > 0, 8000);
        // The same measure and layout step creates the first interest rows as children; 720 by
        // 4000 px has to fit at least four, since index 3 is tapped later.
        interests.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        interests.layout(0, 0, 720, 4000);
        // Three interests are one short of the minimum, so Done must start nothing within 1000 ms.
        for (int i = 0; i < 3; i++) interests.getChildAt(i).performClick();
        choice.findViewById(R.id.user_choice_done).performClick();
        assertNull(TestBackend.nextStarted(choice, 1000));

        // The fourth interest reaches the minimum, so Done now opens Home.
        interests.getChildAt(3).performClick();
        choice.findViewById(R.id.user_choice_done).performClick();
        assertEquals(HomeActivity.class.getName(), TestBackend.nextStarted(choice, 3000).getComponent().getClassName());
        // The chosen interests are saved as one comma-joined string, here four entries long.
        assertEquals(4, PreferenceHelper.getInstance(choice).getString("mag_temp_selected").split(",").length);
    }

    /** From the launcher: the splash screen of a fresh install opens the sign-in screen. */
    private static void signIn(String email, String password) {
        // The splash's first sync can take a while, so its next start is awaited for up to 15 s;
        // the cast holds only when the splash opens sign-in, as on a fresh install.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LoginNewActivity login = (LoginNewActivity) TestBackend.launch(TestBackend.nextStarted(splash, 15000));
        ((EditText) login.findViewById(R.id.edit_email_Login)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password_Login)).setText(password);
        // The screen started after sign-in is awaited but not checked here; a failed sign-in only
        // shows up in the caller's later assertions.
        login.findViewById(R.id.btn_Login).performClick();
        TestBackend.nextStarted(login, 10000);
    }

    /** Signs in through the sign-in screen, then opens Home and waits for the library tabs. */
    private static AppCompatActivity homeOf(String email, String password) {
        // Home is built only after signIn returns, so it starts with the signed-in user's data.
        signIn(email, password);
        AppCompatActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The lookup is null-checked so the poll returns false instead of throwing while the tab
        // layout is not there yet.
        TestBackend.waitFor(() -> ((TabLayout) home.findViewById(R.id.libListTabLyout)) != null
                && ((TabLayout) home.findViewById(R.id.libListTabLyout)).getTabCount() > 0, 10000);
        // A condition that never holds turns waitFor into a fixed 1000 ms pause, giving the tab
        // contents time to load after the tabs appear.
        TestBackend.waitFor(() -> false, 1000);
        return home;
    }

    /**
     * Returns the fragment currently in Home's main container, or null if none has been added.
     */
    private static Fragment shown(AppCompatActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout);
    }

    /**
     * Follows only the first child at each level; if that path ends in a view that is not an
     * ImageView, nothing is clicked.
     */
    private static void clickFirstImage(View view) {
        if (view instanceof android.widget.ImageView) {
            view.performClick();
        } else if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            clickFirstImage(((ViewGroup) view).getChildAt(0));
        }
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly; null views and empty
     * groups give false, and the first match anywhere below returns at once.
     */
    private static boolean hasText(View view, String text) {
        if (view == null) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
