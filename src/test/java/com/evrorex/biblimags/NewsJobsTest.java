/*
 * Walks the news screens under Robolectric: the category tabs of NewsSideMenuActivity, a top story
 * opened in DetailedNewsActivity, a source's own feed in NewsSourceActivity, and the error and
 * cached views when the server cannot be reached. setUp starts TestBackend and runs SplashActivity
 * once, because the news screens read the store and country from the user row that first start
 * seeds. newsScreen waits for the two tabs, openSecondTopStory lays out the first page's list by
 * hand and taps its second item, and loadedHtml gathers what each detail page's WebView has loaded
 * so tests can search it for article text. Lists, tabs and pages fill asynchronously, so every
 * check polls with TestBackend.waitFor.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J42: news by live category, an article in detail, a news source's feed. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    @Before
    public void setUp() {
        TestBackend.start();
        // The first start seeds the user row (store and country) the news screens read.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A non-null next screen shows the splash has finished its first start, so the user row
        // exists before any test runs.
        assertNotNull(TestBackend.nextStarted(splash, 15000));
    }

    /**
     * Finds the article list inside one pager page; each category tab has its own page and its own
     * list.
     */
    private static RecyclerView list(View page) {
        return (RecyclerView) page.findViewById(R.id.news_list_recycle);
    }

    /** The HTML every article page of the detail pager has loaded so far, with a base URL so that a '#' in its styles cuts nothing. */
    private static String loadedHtml(Activity detail) {
        // Top stories lists every article of the language and country; a category only its own.
        ViewPager pager = (ViewPager) detail.findViewById(R.id.detailed_news_pager);
        StringBuilder html = new StringBuilder();
        // Only pages the ViewPager has created are its children, which are the current page and
        // its neighbours, so this sees those pages rather than every article.
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView web = (WebView) pager.getChildAt(i).findViewById(R.id.detailNewsContent);
            // The value is null for a page that has not loaded yet, so such pages add nothing to
            // the result.
            if (shadowOf(web).getLastLoadDataWithBaseURL() != null) html.append(shadowOf(web).getLastLoadDataWithBaseURL().data);
        }
        return html.toString();
    }

    /** The news screen with its tabs loaded. */
    private static Activity newsScreen() {
        Activity news = Robolectric.buildActivity(NewsSideMenuActivity.class).setup().visible().get();
        TabLayout tabs = (TabLayout) news.findViewById(R.id.live_fragment_sliding_tabs);
        // A count of two means both the top stories tab and the one category tab have arrived;
        // before that the count is lower.
        assertTrue(TestBackend.waitFor(() -> tabs.getTabCount() == 2, 10000));
        return news;
    }

    /** Taps the second top story of the news screen and opens the detail screen it starts. */
    private static Activity openSecondTopStory(Activity news) {
        // Top stories lists every article of the language and country; a category only its own.
        ViewPager pager = (ViewPager) news.findViewById(R.id.live_fragment_viewpager);
        // Three items is the full top stories list, and waiting for it keeps the tap below from
        // landing on a list that is still empty or only partly bound.
        assertTrue(TestBackend.waitFor(() -> pager.getChildCount() > 0 && list(pager.getChildAt(0)).getAdapter() != null
                && list(pager.getChildAt(0)).getAdapter().getItemCount() == 3, 10000));
        RecyclerView top = list(pager.getChildAt(0));
        // Without an explicit measure and layout the list has no bound view holders, so
        // findViewHolderForAdapterPosition(1) would return null; the fixed 1080 by 1920 size gives
        // the items room to be laid out.
        top.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 1080, 1920);
        View second = top.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Rocket test moves to May", ((TextView) second.findViewById(R.id.subTitle)).getText().toString());

        second.findViewById(R.id.mobile_news_item_container).performClick();
        // The tap only starts the detail screen, so its intent is turned into a real activity
        // below, keeping the same extras.
        Intent open = TestBackend.nextStarted(news, 5000);
        assertEquals(DetailedNewsActivity.class.getName(), open.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(DetailedNewsActivity.class, open).setup().visible().get();
        // Current item 1 shows the detail pager opened on the tapped position rather than on the
        // first article.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.detailed_news_pager)).getCurrentItem());
        // The WebView content loads asynchronously, so the title is polled for before the page is
        // used.
        assertTrue(TestBackend.waitFor(() -> loadedHtml(detail).contains("Rocket test moves to May"), 10000));
        return detail;
    }

    @Test
    public void categoryListsTheArticlesAndOneOpensInDetail() {
        Activity news = newsScreen();
        TabLayout tabs = (TabLayout) news.findViewById(R.id.live_fragment_sliding_tabs);
        assertEquals("Top stories", tabs.getTabAt(0).getText().toString());
        assertEquals("Business", tabs.getTabAt(1).getText().toString());

        Activity detail = openSecondTopStory(news);
        // Finding the body sentence shows the detail page holds the article text, not just its
        // title.
        assertTrue(loadedHtml(detail).contains("The test flight is now planned for May."));
    }

    @Test
    public void theSourceLinkOfAnArticleListsThatSourcesArticles() {
        Activity detail = openSecondTopStory(newsScreen());
        ViewPager pages = (ViewPager) detail.findViewById(R.id.detailed_news_pager);
        // The loop keeps the page whose loaded HTML holds the tapped article, since neighbouring
        // pages hold other articles.
        WebView web = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            WebView w = (WebView) pages.getChildAt(i).findViewById(R.id.detailNewsContent);
            if (shadowOf(w).getLastLoadDataWithBaseURL() != null && shadowOf(w).getLastLoadDataWithBaseURL().data.contains("Rocket test")) web = w;
        }
        // The source has no web site, so its link opens the source's own feed.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news-source.example/");
        // The WebViewClient handles the source link by starting that source's feed instead of
        // loading the URL, and the intent carries the feed id "s2".
        Intent source = TestBackend.nextStarted(detail, 5000);
        assertEquals(NewsSourceActivity.class.getName(), source.getComponent().getClassName());
        assertEquals("s2", source.getStringExtra("feedId"));

        // The feed screen is built from the started intent, so it reads the same feedId extra.
        Activity feed = Robolectric.buildActivity(NewsSourceActivity.class, source).setup().visible().get();
        assertEquals("Sky Wire", ((TextView) feed.findViewById(R.id.news_source_title)).getText().toString());
        TabLayout tabs = (TabLayout) feed.findViewById(R.id.sourceTabLyout);
        // This source's feed shows a single Top stories tab.
        assertTrue(TestBackend.waitFor(() -> tabs.getTabCount() == 1, 10000));
        assertEquals("Top stories", tabs.getTabAt(0).getText().toString());
        RecyclerView articles = (RecyclerView) feed.findViewById(R.id.mSourceRecycleView);
        // The source has one article, compared with the three in the general top stories.
        assertTrue(TestBackend.waitFor(() -> articles.getAdapter() != null && articles.getAdapter().getItemCount() == 1, 10000));
    }

    @Test
    public void withTheServerDownTheCachedCategoriesShowElseTheErrorView() {
        // serverOverride is static, so its current value is saved here to be put back halfway
        // through the test.
        String server = com.evrorex.biblimags.api.ApiServiceFactory.serverOverride;
        // Pointing at port 1 on the loopback address makes every request fail to connect.
        com.evrorex.biblimags.api.ApiServiceFactory.serverOverride = "http://127.0.0.1:1";
        Activity failed = Robolectric.buildActivity(NewsSideMenuActivity.class).setup().visible().get();
        View error = failed.findViewById(R.id.noInternet);
        // Nothing is cached yet and the server is unreachable, so only the error view can appear.
        assertTrue(TestBackend.waitFor(() -> error.getVisibility() == View.VISIBLE, 10000));
        assertEquals(failed.getString(R.string.some_thing_went_wrong),
                ((TextView) failed.findViewById(R.id.news_fragment_failure_text_view)).getText().toString());

        // With the server restored, opening the news screen once lets its categories be cached.
        com.evrorex.biblimags.api.ApiServiceFactory.serverOverride = server;
        newsScreen();
        // The server is cut off again, so the next screen has to show the two tabs from the cache,
        // with the error view gone.
        com.evrorex.biblimags.api.ApiServiceFactory.serverOverride = "http://127.0.0.1:1";
        Activity cached = Robolectric.buildActivity(NewsSideMenuActivity.class).setup().visible().get();
        TabLayout tabs = (TabLayout) cached.findViewById(R.id.live_fragment_sliding_tabs);
        assertTrue(TestBackend.waitFor(() -> tabs.getTabCount() == 2, 10000));
        assertEquals(View.GONE, cached.findViewById(R.id.noInternet).getVisibility());
    }
}
