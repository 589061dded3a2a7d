/*
 * Robolectric tests that start three magazine-listing screens with the extras their callers pass,
 * then check how many magazines each list ends up showing. Every test begins from a fresh install
 * that has already passed the splash screen, and the detail and library tests also sign in first.
 * The lists fill in the background. Each check therefore polls until an adapter exists and holds
 * items, and only then asserts exact counts.
 */
package com.evrorex.biblimags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J13 category tabs, J14 category grid, J15 library magazines, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest {

    /**
     * Wipes app state, builds the splash screen and waits up to 15 s for it to start its next
     * screen, so each test's activity sees a completed start-up.
     */
    @Before
    public void setUp() throws Exception {
        StartJobsTest.freshInstall();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(TestBackend.nextStarted(splash, 15000));
    }

    /**
     * Returns -1 when root is null, the view is missing or no adapter is set yet, so a polling
     * caller can tell "not loaded" apart from an empty list (0).
     */
    static int count(View root, int id) {
        RecyclerView r = root == null ? null : root.findViewById(id);
        return r == null || r.getAdapter() == null ? -1 : r.getAdapter().getItemCount();
    }

    /** The grid of the pager's current page. */
    static RecyclerView currentGrid(ViewPager pager) {
        // instantiateItem on the pager's own adapter returns the fragment already made for the
        // current page, which is why its view can be read here; the cast assumes a fragment-based
        // adapter.
        Object page = pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        View view = ((androidx.fragment.app.Fragment) page).getView();
        // Stays null until that fragment has created its view, so callers poll this rather than
        // read it once.
        return view == null ? null : view.findViewById(R.id.magazineGrid);
    }

    @Test
    public void categoryTabsOpenOnTheNamedCategoryWithItsMagazines() {
        // As a category banner on Home opens it.
        Activity tabs = Robolectric.buildActivity(MagazineCategoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), MagazineCategoryActivity.class)
                .putExtra("categoryname", "Food & Cooking").putExtra("categoryid", "3").putExtra("flag", 4)).setup().visible().get();
        com.google.android.material.tabs.TabLayout strip = tabs.findViewById(R.id.tabLayout);
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        // Seven tabs with the current item at 2 show that the screen opened on the named
        // category's tab rather than the first one.
        assertEquals(7, strip.getTabCount());
        assertEquals(2, pager.getCurrentItem());
        // The grid is looked up afresh on every poll because the page fragment and its adapter
        // appear some time after the activity is set up.
        assertTrue(TestBackend.waitFor(() -> currentGrid(pager) != null && currentGrid(pager).getAdapter() != null, 10000));
        assertEquals(1, currentGrid(pager).getAdapter().getItemCount()); // Kitchen Table
    }

    @Test
    public void categoryGridListsTheCategorysMagazines() {
        // The detail grid is loaded for a signed-in reader, so the sign-in comes before the screen
        // is built.
        IssueJobsTest.signIn();
        Activity detail = Robolectric.buildActivity(MagazineCategoryDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), MagazineCategoryDetailActivity.class)
                .putExtra("categoryname", "Science & Technology").putExtra("position", 0).putExtra("flag", 0)).setup().visible().get();
        View root = detail.getWindow().getDecorView();
        // Waits for any item before asserting the exact count, so the assertion never runs against
        // a list that is still empty.
        assertTrue(TestBackend.waitFor(() -> count(root, R.id.recyclerview_category_magazines) > 0, 10000));
        assertEquals(2, count(root, R.id.recyclerview_category_magazines)); // Space Frontier, Startup Ledger
        assertEquals(1, count(root, R.id.recyclerview_selected_items)); // the category itself as the chosen facet
        RecyclerView chips = root.findViewById(R.id.recyclerview_selected_items);
        // An unlaid RecyclerView has no child views, so the chip list is laid out first to make
        // getChildAt(0) return the chip.
        ArticleJobsTest.layout(chips);
        assertEquals(View.GONE, chips.getChildAt(0).findViewById(R.id.img_close).getVisibility()); // it can't be removed
    }

    @Test
    public void libraryGridListsTheLibrarysMagazines() {
        IssueJobsTest.signIn();
        Activity lib = Robolectric.buildActivity(LibraryMagazineActivity.class, new Intent(RuntimeEnvironment.getApplication(), LibraryMagazineActivity.class)
                .putExtra("libraryId", "2").putExtra("libraryName", "Campus Wi-Fi Library")).setup().get();
        RecyclerView grid = lib.findViewById(R.id.library_magazine_list_view);
        // A longer 15 s limit than the other screens; the title is checked only after the grid has
        // items.
        assertTrue(TestBackend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0, 15000));
        assertEquals("Campus Wi-Fi Library", ((TextView) lib.findViewById(R.id.title_text)).getText().toString());
        assertEquals(2, grid.getAdapter().getItemCount()); // Startup Ledger, Viajes Hoy
    }
}
