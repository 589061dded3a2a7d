/*
 * Tests ArticleVideoActivity, the vertical pager of video articles opened from magazine 107's
 * article list. setUp starts the stub server and waits for the splash hand-off before any article
 * is tapped. openVideo taps a row's video frame and launches the resulting intent. videoAt and
 * player reach a page's VideoView and its Robolectric shadow, through which the tests fire the
 * prepared and completion callbacks a real player would.
 */
package com.evrorex.biblimags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/**
 * J24 video articles: the vertical video pager ArticleVideoActivity, started from a magazine's article list
 * (Little Explorers, 107: two video articles). (YouTubeVideoActivity: nothing in the code starts it.)
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    @Before
    public void setUp() {
        TestBackend.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(TestBackend.nextStarted(splash, 15000));
    }

    static ArticleVideoActivity openVideo(int row) {
        // The intent comes from ArticleJobsTest.tapArticle for magazine 107, the given row and the
        // video_frame view; it must name ArticleVideoActivity.
        Intent video = ArticleJobsTest.tapArticle("107", row, R.id.video_frame);
        assertEquals(ArticleVideoActivity.class.getName(), video.getComponent().getClassName());
        return (ArticleVideoActivity) TestBackend.launch(video);
    }

    static VideoView videoAt(ArticleVideoActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.article_vertical_pager);
        // instantiateItem returns the fragment for that position, and its view is read straight
        // away. That view must already exist, so the position must be a page the pager has built.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView().findViewById(R.id.videoView);
    }

    static ShadowVideoView player(ArticleVideoActivity activity, int position) {
        return shadowOf(videoAt(activity, position));
    }

    @Test
    public void videoArticlePlaysAndTheNextOneFollowsWhenItEnds() {
        ArticleVideoActivity activity = openVideo(0);
        ViewPager pager = activity.findViewById(R.id.article_vertical_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(player(activity, 0).getVideoURIString().endsWith("/videos/50011.mp4"));
        assertEquals("Dinosaur footprints", ((TextView) ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.video_title)).getText().toString());
        // The next one, ready too, waits; the shown one plays.
        player(activity, 1).getOnPreparedListener().onPrepared(null);
        assertFalse(videoAt(activity, 1).isPlaying());
        player(activity, 0).getOnPreparedListener().onPrepared(null);
        assertTrue(videoAt(activity, 0).isPlaying());

        // Ending video 0 moves the pager to page 1 once posted work runs in the 300 ms wait, and
        // page 1, already prepared, starts playing.
        player(activity, 0).getOnCompletionListener().onCompletion(null);
        TestBackend.waitFor(() -> false, 300);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(player(activity, 1).getVideoURIString().endsWith("/videos/50012.mp4"));
        assertTrue(videoAt(activity, 1).isPlaying());
    }

    @Test
    public void pagerStartsAtTheTappedVideoAndStaysAfterTheLastEnds() {
        // Opening row 1 puts the pager on its last page of two. Ending that video leaves the
        // current item at 1, because there is no page after it.
        ArticleVideoActivity activity = openVideo(1);
        ViewPager pager = activity.findViewById(R.id.article_vertical_pager);
        assertEquals(1, pager.getCurrentItem());
        player(activity, 1).getOnPreparedListener().onPrepared(null);
        assertTrue(videoAt(activity, 1).isPlaying());
        player(activity, 1).getOnCompletionListener().onCompletion(null);
        TestBackend.waitFor(() -> false, 300);
        assertEquals(1, pager.getCurrentItem());
    }
}
