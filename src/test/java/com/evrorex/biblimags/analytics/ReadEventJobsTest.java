/*
 * Checks the read events that reader screens record when they pause, by reading the stream file
 * under the app's files folder. Each line of that file is a tab-separated record: the first field
 * names the event, and the second is Base64-encoded JSON. sent keeps only the article_read
 * records, in file order. setUp starts the stub server and waits for the splash hand-off. Each
 * test then opens a reader, lets it settle, pauses it and counts what arrived.
 */
package com.evrorex.biblimags.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evrorex.biblimags.ArticleJobsTest;
import com.evrorex.biblimags.ArticleVideoActivity;
import com.evrorex.biblimags.MainActivity1;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.SplashActivity;
import com.evrorex.biblimags.TestBackend;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.models.GetArticle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** J25 read events: what the readers send through AnalyticsTracker to the Kinesis recorder (its stand-in's stream file). */
@RunWith(RobolectricTestRunner.class)
public class ReadEventJobsTest {

    @Before
    public void setUp() {
        TestBackend.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(TestBackend.nextStarted(splash, 15000));
    }

    /** The article-read records that reached the stream. */
    static List<JSONObject> sent() {
        List<JSONObject> out = new ArrayList<>();
        // A missing stream file means nothing was recorded, so an empty list is returned rather
        // than an error.
        File stream = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Evrorex/Kin/kinesis_stream");
        try {
            if (stream.exists()) {
                for (String line : Files.readAllLines(stream.toPath())) {
                    // For example, a line made of article_read, a tab and Base64 text becomes one
                    // JSONObject once that text is decoded as UTF-8.
                    String[] parts = line.split("\t");
                    if (parts[0].equals("article_read")) {
                        out.add(new JSONObject(new String(Base64.getDecoder().decode(parts[1]), StandardCharsets.UTF_8)));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // Returns the controller rather than the activity, after the full launch lifecycle, so the
        // tests can later call pause on it.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    @Test
    public void articlesReadInTheReaderAreSentWhenItPauses() throws Exception {
        // signIn makes user 1001 the reader, which is the user_id each event must carry.
        ArticleJobsTest.signIn();
        MainActivity1 opened = ArticleJobsTest.openArticle("101", 0);
        // The opened article's intent is reused to start a reader under a controller, which the
        // test can pause.
        ActivityController<MainActivity1> reader = start(MainActivity1.class, opened.getIntent());
        TestBackend.waitFor(() -> false, 1500);
        ((androidx.viewpager.widget.ViewPager) reader.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        // The wait after turning to page 1 lets the second article register, so pausing sends two
        // records in order: 50001, then 50002.
        TestBackend.waitFor(() -> false, 1500);
        // Pausing triggers the sending; up to 5 s is allowed for both records to reach the file.
        reader.pause();
        assertTrue(TestBackend.waitFor(() -> sent().size() == 2, 5000));
        JSONObject first = sent().get(0);
        assertEquals("50001", first.getString("article_id"));
        assertEquals("1001", first.getString("user_id"));
        assertEquals("101", first.getString("magazine_id"));
        assertEquals("1", first.getString("read_type"));
        assertEquals("50002", sent().get(1).getString("article_id"));
    }

    @Test
    public void aVideoWatchedIsSentAsAVideoRead() {
        Intent video = ArticleJobsTest.tapArticle("107", 0, R.id.video_frame);
        ActivityController<ArticleVideoActivity> pager = start(ArticleVideoActivity.class, video);
        TestBackend.waitFor(() -> false, 1500);
        pager.pause();
        assertTrue(TestBackend.waitFor(() -> sent().size() == 1, 5000));
        assertEquals("50011", sent().get(0).optString("article_id"));
        // A watched video is recorded with read_type 100, while the text reader above uses 1.
        // optString returns an empty string for a missing key, so a missing field fails the
        // comparison instead of throwing.
        assertEquals("100", sent().get(0).optString("read_type"));
    }

    @Test
    public void anArticleOpenedFromANotificationIsNotSent() throws Exception {
        // Fetches article 50001's JSON straight from the articles service to build the extra a
        // notification would carry.
        GetArticle pushed = ApiServiceFactory.createMagArticlesRootService().getDetailedArticle("articles/101/1011/50001/50001.json").execute().body();
        // isFromNotification set to 1, with from set to shared_articles, marks this reader as
        // opened from a notification; pausing it must then record nothing.
        ActivityController<MainActivity1> fromPush = start(MainActivity1.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity1.class)
                .putExtra("article", pushed).putExtra("position", 0).putExtra("from", "shared_articles").putExtra("isFromNotification", 1));
        TestBackend.waitFor(() -> false, 1500);
        fromPush.pause();
        TestBackend.waitFor(() -> false, 1500);
        // The two 1.5 s waits give the reader, and any write after the pause, time to finish, so a
        // count of zero means nothing was sent rather than that a record arrived late.
        assertEquals(0, sent().size());
    }
}
