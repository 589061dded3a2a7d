/*
 * Shows one community post opened from a notification, with a follow/unfollow button for the group
 * it belongs to. onCreate reads the post id, group id, follow type and follow status from the
 * launching intent, fills the header, and starts loadPosts, which looks up the stored user and
 * fetches the post on a background thread. A button press calls toggleFollow when a non-empty
 * "fbId" preference exists; otherwise it opens the login screen with request code 57, and
 * onActivityResult retries the toggle if that id is then present. followStatus, followStatusText
 * and userId are shared by the click handler, the background tasks and their UI callbacks.
 */
package com.evrorex.biblimags;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.adapters.PostAdapter;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.GetArticle;
import com.evrorex.biblimags.models.PostModels;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.models.UserFollow;
import com.evrorex.biblimags.task.ArticleTask;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.StatusBarHelper;
import com.evrorex.biblimags.views.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the post adapter's listener for links, issues, comments and users, and as the article
 * task's listener, whose callbacks do nothing here.
 */
public class PostNotificationActivity extends AppCompatActivity implements PostAdapter.PostListener, ArticleTask.ArticleListener {

    private TransparentProgressDialog progressDialog;
    private ArrayList<PostModels> postModels = new ArrayList();
    private PostAdapter adapter;
    private RecyclerView postList;
    private RecyclerView.LayoutManager layoutManager;
    private TextView followersText;
    private TextView titleText;
    private TextView subtitleText;
    private MagazineDao userManager;
    /**
     * Starts empty, is set from the intent in onCreate, then is replaced by the database user's id
     * in loadPosts and onActivityResult.
     */
    private String userId = "";
    private String storeId;
    private UserDetails userDetails;
    private String followersCount;
    private String title;
    private Context context;
    /**
     * Stays empty unless the intent carries a non-null "notificationPostId"; loadPosts requests
     * the post with this id.
     */
    private String notificationPostId = "";
    private String followType;
    private String groupId;
    /**
     * "0" shows "Follow", "1" shows "UnFollow" and "2" hides the button; only a successful toggle
     * changes it after onCreate.
     */
    private String followStatus;
    private Button followButton;
    /**
     * Holds the label to show after the next successful toggle; it is null until toggleFollow
     * first runs and is passed as-is to the login screen.
     */
    private String followStatusText;
    ImageView settingButton;
    private String communityLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_following);
        context = this;
        // A stored "All" becomes an empty string; any other selection is kept unchanged.
        communityLanguage = PreferenceHelper.getInstance(this).getString("community_lang_selected", "All");
        if (communityLanguage.equals("All"))
            communityLanguage = "";

        // Lollipop and later colour the status bar directly, KitKat goes through StatusBarHelper's
        // tint, and older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.followingStatusColor));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarHelper tintManager = new StatusBarHelper(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.followingStatusColor));
        }
        if (getIntent().hasExtra("notificationPostId") && getIntent().getStringExtra("notificationPostId") != null)
            notificationPostId = getIntent().getStringExtra("notificationPostId");
        // Any of these extras may be null; "isFollow" must be present because it is compared below
        // without a null check.
        followersCount = getIntent().getStringExtra("follow");
        title = getIntent().getStringExtra("title");
        userId = getIntent().getStringExtra("userId");
        followType = getIntent().getStringExtra("typeValue");
        groupId = getIntent().getStringExtra("groupId");
        followStatus = getIntent().getStringExtra("isFollow");


        userManager = new MagazineDao(getApplicationContext());
        postList = (RecyclerView) findViewById(R.id.article_following_list);
        layoutManager = new LinearLayoutManager(this);
        postList.setLayoutManager(layoutManager);
        followersText = (TextView) findViewById(R.id.followerstxt);
        TextView postTxt = (TextView) findViewById(R.id.posttxt);
        titleText = (TextView) findViewById(R.id.posttitle);
        followButton = (Button) findViewById(R.id.buttonfollow);
        subtitleText = (TextView) findViewById(R.id.posttitle);
        followersText.setText(followersCount + " Followers");
        titleText.setText(title);
        subtitleText.setText(title);
        settingButton = (ImageView) findViewById(R.id.following_setting);
        Toolbar newcommentToolbar = (Toolbar) findViewById(R.id.post_toolbar);
        setSupportActionBar(newcommentToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        newcommentToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        progressDialog = new TransparentProgressDialog(this);
        TextView notFoundTextview = (TextView) findViewById(R.id.article_nopost);

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Community login is judged only by a non-empty "fbId" preference.
                boolean isCommunityLoggedIn = false;
                PreferenceHelper helper = PreferenceHelper.getInstance(PostNotificationActivity.this);
                String fbId = helper.getString("fbId");
                if (fbId == null || fbId.equals("")) {
                    isCommunityLoggedIn = false;
                } else {
                    isCommunityLoggedIn = true;
                }
                if (isCommunityLoggedIn) {
                    toggleFollow(groupId, followType);
                    // Result 55 is set as soon as the toggle starts, whatever the server later
                    // answers.
                    setResult(55);
                }
                else{
                    // The login screen returns through onActivityResult with request code 57,
                    // which retries the toggle.
                    Intent intent=new Intent(context, FollowingLoginActivity.class);
                    intent.putExtra("grpId", groupId);
                    intent.putExtra("type", followType);
                    intent.putExtra("followStatus", followStatusText);
                    startActivityForResult(intent,57);
                }

            }
        });

        // Any other status value leaves the button's text as the layout defines it.
        if (followStatus.equals("0")) {
            followButton.setText("Follow");
        } else if (followStatus.equals("1")) {
            followButton.setText("UnFollow");
        } else if (followStatus.equals("2")) {
            followButton.setVisibility(View.GONE);
        }
        // The post request starts only after the button state is set and shares the same progress
        // dialog.
        loadPosts();
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PostSettingActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("type", followType);
                intent.putExtra("isFollow", followStatus);
                startActivity(intent);
            }
        });
        newcommentToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Sends action "1" (follow) or "2" (unfollow) and, on success, flips followStatus between "0"
     * and "1"; any other status sends nothing and returns null.
     */
    public void toggleFollow(final String grpID, final String type) {


        // The thread-pool executor lets this request run alongside loadPosts rather than waiting
        // behind it on AsyncTask's serial executor.
        new AsyncTask<String, Void, UserFollow>() {


            @Override
            protected UserFollow doInBackground(String... params) {
                UserFollow codes = null;

                try {
                    // Follow requests use the endpoint service, while loadPosts uses the separate
                    // community API service.
                    ApiServices api = ApiServiceFactory.createCommunityEndpointService();

                    // followStatusText is changed here; followStatus moves only once the server
                    // reports success.
                    if (followStatus.equals("0")) {
                        codes = api.usrFollow(grpID, userId, type, "1").execute().body();
                        followStatusText = "UnFollow";
                    } else if (followStatus.equals("1")) {
                        codes = api.usrFollow(grpID, userId, type, "2").execute().body();
                        followStatusText = "Follow";
                    }


                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // If the call throws, the exception is printed and null is returned, so
                // onPostExecute leaves the status and label unchanged.
                return codes;
            }

            @Override
            protected void onPostExecute(UserFollow userFollow) {
                super.onPostExecute(userFollow);
                // The shared dialog is dismissed whatever the outcome, even if loadPosts is still
                // running.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // The button text changes only on a status of exactly "Success"; any other reply
                // leaves it and followStatus as they were.
                if (userFollow != null && userFollow.getStatus() != null && userFollow.getStatus().equals("Success")) {
                    // For example, with status "0" the request sent action "1"; on success the
                    // status becomes "1" and the button reads "UnFollow", so the next press sends
                    // "2".
                    followStatus = followStatus.equals("0") ? "1" : "0";
                    followButton.setText(followStatusText);
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Because loadPosts uses the same dialog, it is shown only when it is not already
                // visible.
                if (progressDialog != null && !progressDialog.isShowing())
                    progressDialog.show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 57: returning from the community login screen
        if (requestCode == 57) {
            // The user is reloaded because login may have just stored one, so the retried toggle
            // sends the new user's id.
            userManager = new MagazineDao(context);
            if (!userManager.openDatabase().isOpen())
                userManager.openWritableDatabase();
            userDetails = userManager.getUserDetails();
            if (userDetails != null) {
                userId = userDetails.getUuID();
                userDetails.getStoreID();
            }
            // The toggle is retried with the launched followType only if login succeeded.
            String fbId = PreferenceHelper.getInstance(this).getString("fbId");
            if (fbId != null && !fbId.equals(""))
                toggleFollow(groupId, followType);
        }
    }

    /**
     * The article-task and feed callbacks below are required by the interfaces but do nothing on
     * this screen.
     */
    @Override
    public void onLoginRequired() {

    }

    @Override
    public void onArticleLoaded(GetArticle pub) {

    }

    @Override
    public void onArticleWithExtras(Context context, GetArticle articles, String magId, String issueId, String articleId, String articleType) {

    }

    @Override
    public void onArticleNotFound() {

    }

    /**
     * Fetches the notified post for the current user and shows it only when the server marks the
     * first post with status "1".
     */
    private void loadPosts() {

        new AsyncTask<String, Void, List<PostModels.Post>>() {


            @Override
            protected List<PostModels.Post> doInBackground(String... params) {
                List<PostModels.Post> posts = null;
                postModels = new ArrayList<>();
                try {
                    ApiServices api = ApiServiceFactory.createCommunityApiService();

                    if (!userManager.openDatabase().isOpen())
                        userManager.openWritableDatabase();
                    // With no stored user, userId stays empty and the request is sent with an
                    // empty user id.
                    userDetails = userManager.getUserDetails();
                    userId = "";
                    if (userDetails != null) {
                        userId = userDetails.getUuID();
                        storeId = userDetails.getStoreID();
                    }
                    // A null response body or a null post list ends in an exception caught below,
                    // so null is returned and nothing is shown.
                    posts = api.getPostDetails(notificationPostId, userId).execute().body().getPost();


                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return posts;
            }


            @Override
            protected void onPostExecute(List<PostModels.Post> posts) {
                super.onPostExecute(posts);

                // An empty or missing result leaves the list as it was and only closes the dialog.
                if (posts != null && posts.size() > 0) {

                    ArrayList<PostModels.Post> addPost = new ArrayList<PostModels.Post>();
                    addPost = (ArrayList<PostModels.Post>) posts;
                    if (posts.get(0).getStatus().equals("1")) {
                        postList.setVisibility(View.VISIBLE);

                        // The adapter receives half of the list's current width in pixels; for
                        // example, a 1080-pixel list passes 540.
                        adapter = new PostAdapter(context, posts, PostNotificationActivity.this, (postList.getWidth() / 2));
                        postList.setAdapter(adapter);


                    }


                }
                // The dialog closes in every outcome, including a first post whose status is not
                // "1".
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressDialog != null && !progressDialog.isShowing())
                    progressDialog.show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Share and like events from the adapter are ignored here.
     */
    @Override
    public void onShareClick(Drawable image, PostModels.Post postItem) {

    }

    @Override
    public void onLikeChanged(String postId, String uuid, String postUserId, String likes) {

    }


    /**
     * Opens the issue viewer at the linked page, using the extra keys "magazine_id", "issueId" and
     * "pNo".
     */
    @Override
    public void openLink(String magId, String issueId, String pageNumber) {
        Intent intent = new Intent(PostNotificationActivity.this, IssueActivityNew.class);
        intent.putExtra("magazine_id", magId);
        intent.putExtra("issueId", issueId);
        intent.putExtra("pNo", pageNumber);
        startActivity(intent);
    }

    @Override
    public void openIssue(String magId, String issueId, String articleId) {
        // This activity is passed as the task's listener, but its article callbacks above do
        // nothing.
        new ArticleTask(PostNotificationActivity.this, magId, issueId, articleId);
    }

    @Override
    public void onCommentClick(String topPostUserId) {
        // The id is refreshed from the loaded user when one exists; otherwise the current value of
        // the field is sent.
        if (userDetails != null)
            userId = userDetails.getUuID();
        Intent intent = new Intent(this, GetLikesActivity.class);
        intent.putExtra("postUserId", topPostUserId);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

    @Override
    public void onUserClick(String userId, String likes) {
        Intent userPost = new Intent(this, CommunityUserPostsActivity.class);
        userPost.putExtra("topUserId", userId);
        userPost.putExtra("isLike", likes);
        startActivity(userPost);

    }
}
