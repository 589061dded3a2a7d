/*
 * Tests that send external links through the package manager as a browser's view intent would.
 * Each checks that SharingActivity is the activity that takes the link, launches it, and inspects
 * the next screen it starts along with the extras taken from the link. Only the backend is
 * started: no sign-in runs, so links are handled for a signed-out reader. The cases cover
 * custom-scheme and https forms for magazines, categories, libraries, profiles, articles, news,
 * gold codes and unknown paths.
 */
package com.evrorex.biblimags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.evrorex.biblimags.models.GetArticle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J49: links opened from outside the app, as the system hands them to the activity that takes them. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobsTest {
    private Context app;

    @Before
    public void setUp() {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Resolves the link as a browser would, starts the activity that takes it and returns the screen it opens. */
    private Intent open(String link) {
        // A browsable intent only matches intent filters that declare CATEGORY_BROWSABLE, so this
        // resolves the link as a browser hands it over.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = app.getPackageManager().resolveActivity(view, 0);
        assertNotNull("no activity takes " + link, info);
        // Fails if the link is taken by any activity other than SharingActivity.
        assertEquals(SharingActivity.class.getName(), info.activityInfo.name);
        // setClassName makes the resolved intent explicit while keeping the link as its data, so
        // launch starts exactly that activity.
        Activity sharing = TestBackend.launch(view.setClassName(app, info.activityInfo.name));
        // Waits up to 10 s because some links need a backend fetch before the next screen is
        // started.
        return TestBackend.nextStarted(sharing, 10000);
    }

    @Test
    public void magazineLinkOpensItsMagazine() {
        // The link's mid and issueId query values come through as the magazine_id and issueId
        // extras.
        Intent next = open("evrorex://magazine?mid=101&issueId=1011&pNo=2");
        assertEquals(IssueActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("magazine_id"));
        assertEquals("1011", next.getStringExtra("issueId"));
    }

    @Test
    public void webLinksOpenTheirScreens() {
        Intent shared = open("https://www.reader.example/share/mag/102/1021");
        assertEquals(IssueActivityNew.class.getName(), shared.getComponent().getClassName());
        assertEquals("102", shared.getStringExtra("magazine_id"));

        // The path segment after the category becomes the categoryid extra on the category tabs
        // screen.
        Intent category = open("https://apphelp.reader.example/category/2/Science");
        assertEquals(MagazineCategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("2", category.getStringExtra("categoryid"));
        // In the custom-scheme form, the mid value becomes categoryid.
        Intent custom = open("evrorex://catergory?mid=3&catName=Food");
        assertEquals("3", custom.getStringExtra("categoryid"));

        Intent library = open("https://www.reader.example/library/p1/1/Springfield");
        assertEquals(LibraryMagazineActivity.class.getName(), library.getComponent().getClassName());
        assertEquals("1", library.getStringExtra("libraryId"));

        // Of the two ids in the profile path, the second comes through as topUserId.
        Intent profile = open("https://www.reader.example/communitynewuser/u1/u2/Bob");
        assertEquals(CommunityUserPostsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u2", profile.getStringExtra("topUserId"));
    }

    @Test
    public void articleLinkFetchesTheArticleAndOpensTheReader() {
        // The article is fetched before the reader opens and is passed as a serialized GetArticle,
        // so its title can be read from the extra.
        Intent next = open("https://www.reader.example/articles/101/1011/50001");
        assertEquals(MainActivity1.class.getName(), next.getComponent().getClassName());
        assertEquals("Tides of change", ((GetArticle) next.getSerializableExtra("article")).getTitle());
    }

    @Test
    public void newsLinkFetchesTheStoryAndOpensIt() {
        Intent next = open("https://www.reader.example/news/s1/n1");
        assertEquals(DetailedNewsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void goldLinkOffersGoldToASignedOutReader() {
        // With no sign-in, a gold link opens Home with showGoldPopup set instead of applying the
        // code.
        Intent next = open("https://www.reader.example/gold/CODE1/7");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("showGoldPopup", false));
    }

    @Test
    public void aLinkTheAppDoesNotKnowStartsTheApp() {
        // Both an unknown path and the bare site root fall back to the splash screen.
        assertEquals(SplashActivity.class.getName(), open("https://www.reader.example/nothing/here").getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(), open("https://www.reader.example/").getComponent().getClassName());
    }
}
