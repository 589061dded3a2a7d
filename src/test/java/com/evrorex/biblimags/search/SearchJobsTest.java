/*
 * Robolectric tests of the three search screens, run against the StubServer that TestBackend
 * starts. They cover the library search grid (SearchBibliActivity) with its language picker, the
 * list of matching pages of one issue (DiscoverMoreActivity), and the keyword search
 * (SearchActivity), which leads on to DetailedSearchActivity. Each test builds a screen and drives
 * it through its own views (SearchView queries, clicks on rows). It polls with TestBackend.waitFor
 * until the network answer has filled a list, then checks counts and texts that follow from the
 * server's data. Rows exist only after layout() has run a measure and layout pass, so every test
 * that reads a row calls it first.
 */
package com.evrorex.biblimags.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.DetailedSearchActivity;
import com.evrorex.biblimags.IssueActivityNew;
import com.evrorex.biblimags.SearchActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.SplashActivity;
import com.evrorex.biblimags.TestBackend;
import com.evrorex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** J26 library search, J27 discover more, J28 keyword search, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * The running server; only the library search test reads its store, to find the click log the
     * app posted.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        // The splash screen runs before every test and must start its next screen within 15 s.
        // Otherwise setUp fails, and no search test runs unless the app got through its start
        // against this server.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(TestBackend.nextStarted(splash, 15000));
    }

    /**
     * Gives -1 while no adapter is attached, so an assertion such as count == 0 fails when the
     * list was never filled, instead of passing on an empty default; the waits treat -1 like 0.
     */
    static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * One measure and layout pass at a fixed 1080 x 1920 px. RecyclerView creates and binds row
     * views only during layout, so without it findViewHolderForAdapterPosition and getChildAt
     * return null, since Robolectric draws no real frame.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** Types the query into the library search and submits it; the grid once the answer is in. */
    static RecyclerView search(Activity bibli, String query) {
        RecyclerView grid = bibli.findViewById(R.id.recyclerview_magazines);
        ((SearchView) bibli.findViewById(R.id.magazine_searchView)).setQuery(query, true);
        // Waits up to 10 s for either outcome: at least one hit, or the no-results text turning
        // visible. The result of the wait is not checked here; callers assert the count, so a
        // timeout shows up as a wrong count.
        TestBackend.waitFor(() -> count(grid) > 0 || bibli.findViewById(R.id.txt_noMags).getVisibility() == View.VISIBLE, 10000);
        return grid;
    }

    /** J26: a typed query lists the magazines whose names hold it; a tap opens the magazine and posts the click log. */
    @Test
    public void librarySearchListsMatchesAndOpensTheTappedMagazine() {
        // setup() runs create, start and resume; visible() attaches the window so that clicks and
        // layout act as on screen.
        Activity bibli = Robolectric.buildActivity(SearchBibliActivity.class).setup().visible().get();
        RecyclerView grid = search(bibli, "Weekly");
        assertEquals(2, count(grid)); // Ocean Weekly, Goal Line Weekly
        layout(grid);
        // Position 1 is the second hit; the order checked is the one the adapter keeps from the
        // answer.
        View card = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Goal Line Weekly", ((TextView) card.findViewById(R.id.search_magazineName)).getText().toString());
        // The click goes to the card view inside the row, where the tap is handled, not to the row
        // root.
        card.findViewById(R.id.magazines_cardView).performClick();
        // Read at once from the shadow, so the start happens on the click itself; the magazine id
        // travels as the String extra magazine_id.
        Intent next = shadowOf(bibli).getNextStartedActivity();
        assertEquals(IssueActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("104", next.getStringExtra("magazine_id"));
        // The click log is posted in the background, so the store is polled for up to 5 s for an
        // entry with value 104, q Weekly and event click. Any log entry with a value also adds one
        // point to that magazine in the server's trending order.
        assertTrue(TestBackend.waitFor(() -> server.store().logs().stream().anyMatch(l -> "104".equals(l.get("value").getAsString())
                && "Weekly".equals(l.get("q").getAsString()) && "click".equals(l.get("event").getAsString())), 5000));
    }

    /** A query nothing matches shows the code's message; the grid stays empty. */
    @Test
    public void librarySearchWithoutMatchesShowsNoMagazinesFound() {
        Activity bibli = Robolectric.buildActivity(SearchBibliActivity.class).setup().visible().get();
        // zzzz matches no magazine, so the wait inside search ends on the message turning visible
        // rather than on a hit.
        RecyclerView grid = search(bibli, "zzzz");
        TextView message = bibli.findViewById(R.id.txt_noMags);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("No magazines found", message.getText().toString());
        // 0, not -1: the grid has an adapter even when the answer has no hits.
        assertEquals(0, count(grid));
    }

    /** The language picked on the language screen narrows the search: "travel" finds two magazines, in Spanish one. */
    @Test
    public void languageFilterNarrowsTheLibrarySearch() {
        Activity bibli = Robolectric.buildActivity(SearchBibliActivity.class).setup().visible().get();
        // The first search runs without a language filter, so both the English and the Spanish
        // match count.
        assertEquals(2, count(search(bibli, "travel"))); // Ocean Weekly (en), Viajes Hoy (es)
        // Tapping the language row starts the picker for a result. The test plays that picker
        // itself, built from the captured intent.
        bibli.findViewById(R.id.layout_language).performClick();
        Intent pick = shadowOf(bibli).getNextStartedActivityForResult().intent;
        Activity languages = Robolectric.buildActivity(LanguageSelectActivity.class, pick).setup().visible().get();
        RecyclerView list = languages.findViewById(R.id.recyclerview_languages);
        layout(list);
        // Row 0 is the unfiltered choice.
        assertEquals("All", ((TextView) list.getChildAt(0).findViewById(R.id.txt_lang)).getText().toString());
        View spanish = null;
        // Only rows created by layout are scanned. If Español is not among them, spanish stays
        // null and the click below fails the test with a NullPointerException.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txt_lang);
            if (name.getText().toString().equals("Español")) spanish = name;
        }
        spanish.performClick();
        // The picker finishes itself on the tap; its result code is what is handed back next.
        assertTrue(languages.isFinishing());
        // The result goes back with a null data intent; the label check after it shows the choice
        // reaches the search screen without one.
        shadowOf(bibli).receiveResult(pick, shadowOf(languages).getResultCode(), null);
        assertEquals("Español", ((TextView) bibli.findViewById(R.id.txt_lang)).getText().toString());
        // Same query as before, now narrowed to Spanish: one hit instead of two.
        RecyclerView grid = search(bibli, "travel");
        assertEquals(1, count(grid));
    }

    /** J27: the matching pages of one issue (as DiscoverAdapter's "more" opens it); a tap opens the issue at that page. */
    @Test
    public void discoverMoreListsTheIssuesMatchingPages() {
        // The issue id goes in as an int, while the reader below receives issueId as the String
        // 1011, so the screen converts it on the way.
        Activity more = Robolectric.buildActivity(DiscoverMoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), DiscoverMoreActivity.class)
                .putExtra("q", "ocean").putExtra("issueid", 1011).putExtra("country", "US")).setup().visible().get();
        RecyclerView pages = more.findViewById(R.id.discoverMoreRecyclerView);
        // Waits for the first answer; an answer with no pages would time out here and fail the
        // test.
        assertTrue(TestBackend.waitFor(() -> count(pages) > 0, 10000));
        assertEquals("Ocean Weekly - March 2026", ((TextView) more.findViewById(R.id.discover_magazine_name)).getText().toString());
        assertEquals(2, count(pages)); // Tides of change (page 2), Harbour life (page 3)
        layout(pages);
        // Position 1 is the second matching page, page 3 of the issue.
        View row = pages.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Page : 3", ((TextView) row.findViewById(R.id.discover_more_page_number)).getText().toString());
        row.findViewById(R.id.discover_more_cardview).performClick();
        // nextStarted waits up to 5 s, so the reader may be started asynchronously after the
        // click.
        Intent next = TestBackend.nextStarted(more, 5000);
        assertEquals(IssueActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("magazine_id"));
        assertEquals("1011", next.getStringExtra("issueId"));
        // The page goes over as the String extra pNo, so the reader opens at page 3, not at the
        // cover.
        assertEquals("3", next.getStringExtra("pNo"));
    }

    /** The chip texts of each section SearchActivity shows, by section title. */
    static Map<String, List<String>> sections(Activity search) {
        // LinkedHashMap keeps the on-screen order of sections; a second section with the same
        // title would replace the first one's chips.
        Map<String, List<String>> out = new LinkedHashMap<>();
        ViewGroup container = search.findViewById(R.id.mSearchLinear);
        for (int i = 0; i < container.getChildCount(); i++) {
            View section = container.getChildAt(i);
            // Every child of mSearchLinear must hold a searchFlowLayout and a titleName1, or this
            // throws; each chip is read as a TextView.
            ViewGroup chips = section.findViewById(R.id.searchFlowLayout);
            List<String> texts = new ArrayList<>();
            for (int j = 0; j < chips.getChildCount(); j++) texts.add(((TextView) chips.getChildAt(j)).getText().toString());
            out.put(((TextView) section.findViewById(R.id.titleName1)).getText().toString(), texts);
        }
        return out;
    }

    /** J28: trending chips at start, suggestions while typing, and a submitted keyword opens the detailed results. */
    @Test
    public void keywordSearchShowsTrendingThenSuggestionsAndOpensResults() {
        Activity search = Robolectric.buildActivity(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("search_from", 2)).setup().visible().get();
        // Trending sections arrive from the network after start, so the test waits for at least
        // two before reading them.
        assertTrue(TestBackend.waitFor(() -> sections(search).size() >= 2, 10000));
        // The server builds the article topics from the keywords that articles use most, at most
        // six of them.
        assertTrue(sections(search).get("Articles").contains("ocean"));
        // One chip per news headline the server returns for the news language.
        assertEquals(3, sections(search).get("News").size());
        SearchView field = search.findViewById(R.id.search_view);
        // Submit false only types the text, so the screen asks for suggestions instead of opening
        // results.
        field.setQuery("ocean", false);
        assertTrue(TestBackend.waitFor(() -> sections(search).containsKey("Articles"), 10000));
        // While typing, the Articles section holds suggestion titles for the text, here the two
        // articles that contain ocean, in this order.
        assertEquals(List.of("Tides of change", "Harbour life"), sections(search).get("Articles"));
        // Submit true sends the same text to the results screen as the String extra key.
        field.setQuery("ocean", true);
        Intent next = TestBackend.nextStarted(search, 5000);
        assertEquals(DetailedSearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ocean", next.getStringExtra("key"));
        // launch builds the started activity from its intent, so its own requests run against the
        // server.
        Activity results = TestBackend.launch(next);
        // The progress view turning GONE is taken as the sign that all result lists are filled.
        assertTrue(TestBackend.waitFor(() -> results.findViewById(R.id.detail_search_progress).getVisibility() == View.GONE, 10000));
        assertEquals(1, count(results.findViewById(R.id.detail_search_magazines))); // Ocean Weekly
        assertEquals(2, count(results.findViewById(R.id.detail_search_articles)));
        // The heading gives the number of magazine hits in brackets, one here.
        assertEquals("Found in magazines (1)", ((TextView) results.findViewById(R.id.detail_search_found_in)).getText().toString());
        assertEquals(1, count(results.findViewById(R.id.detail_search_pages))); // issue 1011, pages 2 and 3
    }
}
