/*
 * Hosts one community user's profile list in a fragment and answers that fragment's callbacks. The
 * fragment calls back for four things: opening a linked magazine page, signing in before follow or
 * like, fetching an article, and sharing a post. The toolbar menu is rebuilt from two flags,
 * ownProfile and deleteMode, through invalidateOptionsMenu. Tapping the menu item flips deleteMode
 * and passes the new value to the fragment, so the icon and the list's delete buttons change
 * together.
 */
package com.evrorex.biblimags;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evrorex.biblimags.c.ArticleActionListener;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.fragment.CommunityUserPostsFragment2;
import com.evrorex.biblimags.models.GetArticle;
import com.evrorex.biblimags.models.PostModels;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.task.ArticleTask;
import com.evrorex.biblimags.utils.PreferenceHelper;

/**
 * One community user's profile and posts (CommunityUserPostsFragment2). Extras: topUserId (whose
 * profile), userIsFollow or isLike (whether the signed-in user follows them). On the user's own
 * profile the toolbar offers an edit icon that shows the delete buttons and a tick that hides them.
 */
public class CommunityUserPostsActivity extends AppCompatActivity implements ArticleActionListener, ArticleTask.ArticleListener {

    /**
     * Kept non-null on both first creation and re-creation, because onOptionsItemSelected calls
     * into it without a null check.
     */
    private CommunityUserPostsFragment2 postsFragment;
    /** ownProfile shows the edit icon; deleteMode swaps it for the tick and shows the delete buttons. */
    private boolean ownProfile, deleteMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_user_post_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.community_user_post_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Only the first creation builds the fragment. After re-creation the fragment manager has
        // already restored it, so it is only looked up by its container id, which avoids stacking
        // a second copy.
        if (savedInstanceState == null) {
            MagazineDao dbHelper = new MagazineDao(this);
            if (!dbHelper.openDatabase().isOpen())
                dbHelper.openWritableDatabase();
            UserDetails userDetails = dbHelper.getUserDetails();
            // With no stored user, or no uuid, an empty user id is passed.
            String userId = userDetails != null && userDetails.getUuID() != null ? userDetails.getUuID() : "";
            // With no stored user, the store id falls back to "0".
            String storeId = userDetails != null ? userDetails.getStoreID() : "0";
            // userIsFollow wins when both extras are present; otherwise isLike is used, which may
            // be null if neither was sent.
            String isFollow = getIntent().hasExtra("userIsFollow") ? getIntent().getStringExtra("userIsFollow") : getIntent().getStringExtra("isLike");
            String language = PreferenceHelper.getInstance(this).getString("community_lang_selected", "All");
            // "All" means no language filter, so it is sent to the fragment as an empty string.
            if (language.equals("All"))
                language = "";
            postsFragment = CommunityUserPostsFragment2.newInstance(userId, getIntent().getStringExtra("topUserId"), isFollow, storeId, language);
            getSupportFragmentManager().beginTransaction().replace(R.id.community_user_post_activity_container, postsFragment).commit();
        } else {
            postsFragment = (CommunityUserPostsFragment2) getSupportFragmentManager().findFragmentById(R.id.community_user_post_activity_container);
        }
    }

    /**
     * After a post is deleted the list stays in delete mode, so the tick is the icon shown.
     */
    public void showTickIcon() {
        deleteMode = true;
        invalidateOptionsMenu();
    }

    /** The own profile: the fragment asks for the edit icon. */
    @Override
    public void setBusy(boolean on) {
        ownProfile = on;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu has an item only on the user's own profile. deleteMode false gives "Edit" with
        // the edit icon, and true gives "Done" with a checkbox icon.
        if (ownProfile) {
            menu.add(Menu.NONE, R.id.community_user_posts_edit, Menu.NONE, deleteMode ? "Done" : "Edit")
                    .setIcon(deleteMode ? android.R.drawable.checkbox_on_background : android.R.drawable.ic_menu_edit)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.community_user_posts_edit) {
            // The flag is toggled first, so the fragment and the rebuilt menu both see the new
            // value. For example, Edit tapped turns the mode to true, shows the delete buttons and
            // swaps the icon to the tick.
            deleteMode = !deleteMode;
            postsFragment.setListInteractive(deleteMode);
            invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A link post: opens the magazine page the post points at. */
    @Override
    public void onShareClicked(String magId, String issueId, String pageNumber) {
        // The magazine id, issue id and page number go to IssueActivityNew as the magazine_id,
        // issueId and pNo extras.
        Intent intent = new Intent(this, IssueActivityNew.class);
        intent.putExtra("magazine_id", magId);
        intent.putExtra("issueId", issueId);
        intent.putExtra("pNo", pageNumber);
        startActivity(intent);
    }

    /** Following or liking needs a community sign-in first. */
    @Override
    public void onFavoriteClicked(String grpId, String type, String followStatus) {
        // The group id, type and current follow status are passed through so the sign-in screen
        // can carry out the action.
        Intent intent = new Intent(this, FollowingLoginActivity.class);
        intent.putExtra("grpId", grpId);
        intent.putExtra("type", type);
        intent.putExtra("followStatus", followStatus);
        startActivity(intent);
    }

    /** An article post: fetches the article, then opens it in the reader. */
    @Override
    public void onReportClicked(String magId, String issueId, String articleId) {
        // This activity is passed as the task's listener, so the result comes back through the
        // ArticleListener methods below.
        new ArticleTask(this, magId, issueId, articleId);
    }

    /** Shares the post's title and its link as text. */
    @Override
    public void setPostImage(Drawable image, PostModels.Post post) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.read) + " on " + getString(R.string.app_name));
        // A post of type "2" shares the magazine's share link; any other type shares the article
        // link built from the magazine, issue and post ids.
        String link = post.getPosttype().equalsIgnoreCase("2") ? "http://www.periodica.example/share/mag/" + post.getMagid()
                : "http://www.periodica.example/articles/" + post.getMagid() + "/" + post.getIssid() + "/" + post.getPostid();
        sharingIntent.putExtra(Intent.EXTRA_TEXT, post.getTitle() + " Read more on Periodica Community: " + link + "?mg_pf=android_periodica");
        startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    @Override
    public void onArticleLoaded(GetArticle article) {
        // Opens the fetched article as a single-item reader at position 0, tagged as coming from
        // "shared_articles".
        Intent i = new Intent(this, MainActivity1.class);
        i.putExtra("article", article);
        i.putExtra("position", 0);
        i.putExtra("from", "shared_articles");
        startActivity(i);
    }

    @Override
    public void onArticleWithExtras(Context context, GetArticle article, String sourceScreen, String sourceId, String shareChannel, String shareCampaign) {
        // The source and share extras are ignored, and the article opens the same way as a plain
        // load.
        onArticleLoaded(article);
    }

    /**
     * A missing article is silently ignored: nothing opens and no message is shown.
     */
    @Override
    public void onArticleNotFound() {
    }
}
