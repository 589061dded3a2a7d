/*
 * Robolectric tests of the community screens: group lists on Home, following a group, a group's
 * post feed, likes, and a poster's profile. Setup signs in through the login screen that the
 * splash hands off to, and each test then opens screens directly by intent. Follows and likes are
 * sent in the background, so the tests confirm them by opening the screen again, repeatedly, until
 * a new load shows the change. Helpers lay out a RecyclerView at a fixed size so its rows get view
 * holders, then find rows by the text they show.
 */
package com.evrorex.biblimags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.loginnew.LoginNewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J43: community groups, a group's posts, follows and likes, against the community stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

    /**
     * Fresh install, then the splash hands off to the login screen, which is filled in and
     * submitted. The test waits until a successful sign-in has started the next screen.
     */
    @Before
    public void setUp() throws Exception {
        StartJobsTest.freshInstall();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LoginNewActivity login = (LoginNewActivity) TestBackend.launch(TestBackend.nextStarted(splash, 15000));
        ((TextView) login.findViewById(R.id.edit_email_Login)).setText("alice@example.com");
        ((TextView) login.findViewById(R.id.edit_password_Login)).setText("secret123");
        login.findViewById(R.id.btn_Login).performClick();
        assertNotNull(TestBackend.nextStarted(login, 15000));
    }

    private static Activity community() {
        // Home started with the "Community" extra opens on the community section; it is made
        // visible so its lists attach.
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("Community", "Community")).setup().visible().get();
    }

    /**
     * A RecyclerView binds view holders only during layout. Measuring and laying it out at
     * 1080×4000 px gives every row the tests use a holder, so findViewHolderForAdapterPosition
     * does not return null.
     */
    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The row of a group list that shows the name, or null. */
    private static View row(Activity activity, int listId, int nameId, String name) {
        // Returns null while the list is missing or empty (count gives -1 or 0), so this can sit
        // inside a waitFor poll.
        if (count(activity, listId) <= 0) return null;
        RecyclerView list = laidOut(activity, listId);
        // Rows are matched by the text in nameId rather than by position, so the test does not
        // depend on the order the groups arrive in.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A row that was not bound in the laid-out area has no holder and is skipped.
            if (holder != null && name.equals(text(holder.itemView, nameId))) return holder.itemView;
        }
        return null;
    }

    private static int count(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The texts a row shows (the profile adapter gives its post views their index as id). */
    private static String texts(View row) {
        // Walks the views depth-first. A TextView adds its text plus a newline, a ViewGroup adds
        // its children's texts in order, and any other view adds nothing; for example, a title
        // TextView beside a group of two TextViews gives "title\nA\nB\n".
        if (row instanceof TextView) return ((TextView) row).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (row instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) all.append(texts(((android.view.ViewGroup) row).getChildAt(i)));
        }
        return all.toString();
    }

    private static String text(View row, int id) {
        // If the row has no view with that id, getText is called on null and the test fails with a
        // NullPointerException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void followingAGroupAndLikingAPostShowOnTheNextLoad() {
        Activity home = community();
        // Before the community sign-in every group is a recommendation.
        assertTrue(TestBackend.waitFor(() -> count(home, R.id.recommendrecycle) == 2, 10000));
        View space = row(home, R.id.recommendrecycle, R.id.recomend_following_name, "Space fans");

        // Following needs the community sign-in first; the follow is sent once it is done.
        space.findViewById(R.id.follow_button).performClick();
        // The click does not send the follow straight away: it first starts the community sign-in
        // screen.
        Intent ask = TestBackend.nextStarted(home, 5000);
        assertEquals(FollowingLoginActivity.class.getName(), ask.getComponent().getClassName());
        Activity signIn = TestBackend.launch(ask);
        signIn.findViewById(R.id.following_login_button).performClick();
        assertTrue(TestBackend.waitFor(signIn::isFinishing, 10000));
        // Robolectric does not deliver activity results by itself. receiveResult passes the
        // sign-in screen's code and data back to Home as onActivityResult, and that is what lets
        // the pending follow go out.
        shadowOf(home).receiveResult(ask, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        // The follow is sent while the groups reload (both in the background): the next load shows it.
        Activity[] next = new Activity[1];
        // Each outer round builds a new Home and gives it 3 s to list the group as followed, for
        // up to 12 s in total; only a later load is relied on to show the follow.
        assertTrue(TestBackend.waitFor(() -> {
            next[0] = community();
            return TestBackend.waitFor(() -> row(next[0], R.id.following_recycle, R.id.following_name, "Space fans") != null, 3000);
        }, 12000));
        // Once followed, the group must no longer be offered as a recommendation.
        assertNull(row(next[0], R.id.recommendrecycle, R.id.recomend_following_name, "Space fans"));
        View followed = row(next[0], R.id.following_recycle, R.id.following_name, "Space fans");
        // The follower count reads "1 Followers" after this single follow.
        assertEquals("1 Followers", text(followed, R.id.no_followers));

        // The group's feed: Bob's post is liked, and the like is there when the feed loads again.
        followed.findViewById(R.id.followingimage).performClick();
        Intent feed = TestBackend.nextStarted(next[0], 5000);
        assertEquals(PostListingActivity.class.getName(), feed.getComponent().getClassName());
        Activity posts = TestBackend.launch(feed);
        assertTrue(TestBackend.waitFor(() -> count(posts, R.id.article_following_list) == 2, 10000));
        // The first row of this group's feed is expected to be the Mars post, still without likes.
        View bobs = laidOut(posts, R.id.article_following_list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Mars dust storms, explained", text(bobs, R.id.cardviewtxt));
        assertEquals("0", text(bobs, R.id.like_count_text));
        bobs.findViewById(R.id.likeimg).performClick();

        // The like is sent in the background: a later load of the feed shows it.
        assertTrue(TestBackend.waitFor(() -> {
            // Every attempt launches a new feed from the same intent, so the like count is read
            // from a fresh load rather than from the row that was tapped.
            Activity again = TestBackend.launch(feed);
            return TestBackend.waitFor(() -> count(again, R.id.article_following_list) == 2, 5000)
                    && "1 Like".equals(text(laidOut(again, R.id.article_following_list).findViewHolderForAdapterPosition(0).itemView, R.id.like_count_text));
        }, 12000));
    }

    /** A group's feed, opened as its group card does. */
    private static Activity feed(String groupId, String title, int posts) {
        // The extras copy what a group card sends: not followed ("0"), type "1", and the post
        // count as a string. The wait then expects exactly that many posts.
        Intent card = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PostListingActivity.class)
                .putExtra("follows", "0").putExtra("post", String.valueOf(posts)).putExtra("groupId", groupId).putExtra("title", title)
                .putExtra("isFollow", "0").putExtra("type", "1");
        Activity feed = TestBackend.launch(card);
        assertTrue(TestBackend.waitFor(() -> count(feed, R.id.article_following_list) == posts, 10000));
        return feed;
    }

    @Test
    public void aFollowFromTheFeedAsksForTheCommunitySignInAndOwnPostsCannotBeLiked() {
        Activity posts = feed("g2", "Home cooks", 1);
        TextView follow = (TextView) posts.findViewById(R.id.buttonfollow);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        // Following from the feed also asks for the community sign-in first.
        Intent ask = TestBackend.nextStarted(posts, 5000);
        assertEquals(FollowingLoginActivity.class.getName(), ask.getComponent().getClassName());
        Activity signIn = TestBackend.launch(ask);
        signIn.findViewById(R.id.following_login_button).performClick();
        assertTrue(TestBackend.waitFor(signIn::isFinishing, 10000));
        shadowOf(posts).receiveResult(ask, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        // After the result, the button's text is expected to turn into "UnFollow" on the same
        // screen, with no reload.
        assertTrue(TestBackend.waitFor(() -> follow.getText().toString().equals("UnFollow"), 10000));

        View alices = laidOut(posts, R.id.article_following_list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Tried the spring soup today", text(alices, R.id.cardviewtxt));
        // This post belongs to the signed-in user, so tapping like is expected to change nothing.
        alices.findViewById(R.id.likeimg).performClick();
        // The condition never holds, so this just waits the full second and gives any like request
        // time to go out; its false result is ignored.
        TestBackend.waitFor(() -> false, 1000);
        // A fresh load of the same feed must still show "0" likes.
        View again = laidOut(feed("g2", "Home cooks", 1), R.id.article_following_list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("0", text(again, R.id.like_count_text));
    }

    @Test
    public void aPostersNameOpensTheirProfileWithTheirPosts() {
        Activity posts = feed("g1", "Space fans", 2);
        View bobs = laidOut(posts, R.id.article_following_list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bob", text(bobs, R.id.post_username));
        bobs.findViewById(R.id.post_username).performClick();
        Intent open = TestBackend.nextStarted(posts, 5000);
        assertEquals(CommunityUserPostsActivity.class.getName(), open.getComponent().getClassName());

        Activity profile = TestBackend.launch(open);
        // The profile row, then Bob's two posts (one in each of his groups).
        assertTrue(TestBackend.waitFor(() -> count(profile, R.id.community_user_post_recycler) == 3, 10000));
        RecyclerView list = laidOut(profile, R.id.community_user_post_recycler);
        assertEquals("Bob Pages", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.community_user_post_user_name));
        // The post row is searched for its text anywhere in its views rather than through a view
        // id.
        assertTrue(texts(list.findViewHolderForAdapterPosition(1).itemView).contains("Mars dust storms, explained"));
    }
}
