/*
 * Shows the users who liked a post. onCreate reads postUserId, userId and grpName from the intent
 * and sets up the toolbar, the status bar colour and a vertical RecyclerView, then calls
 * loadLikes. loadLikes fetches the list from the community API on a background thread and binds it
 * to a TopUserAdapter, with a TransparentProgressDialog showing meanwhile. The activity is the
 * adapter's TopUserListener: follow requests from a row open FollowingLoginActivity, and the top
 * follow button opens LoginNewActivity. Scroll hide and show events go to the application object
 * only when it implements ViewCallback.
 */
package com.evrorex.biblimags;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.adapters.TopUserAdapter;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.TopUserModel;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.StatusBarHelper;
import com.evrorex.biblimags.views.HideOnScrollListener;
import com.evrorex.biblimags.views.TransparentProgressDialog;
import com.evrorex.biblimags.views.ViewCallback;

import java.util.List;

import retrofit2.Response;

public class GetLikesActivity extends AppCompatActivity implements TopUserAdapter.TopUserListener {

    private TopUserAdapter likesAdapter;
    private ImageView settingsIcon;
    private TextView titleText;
    private String groupName;
    private TransparentProgressDialog loadingDialog;
    private Button followButton;
    private RecyclerView likesList;
    /**
     * Stays null unless the postUserId extra is present and non-null; it is passed as the first
     * argument of getLikes.
     */
    private String postUserId;
    /**
     * Set only when the application object implements ViewCallback; otherwise it stays null and
     * the scroll callbacks do nothing.
     */
    private ViewCallback appContext;

    /**
     * Defaults to an empty string, so getLikes receives "" rather than null when the extra is
     * missing.
     */
    private String userId = "";
    RelativeLayout topLayout;

    /**
     * Takes a colour resource id, not a colour value. From Lollipop the colour is set on the
     * window, which needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS; on KitKat StatusBarHelper tints the
     * bar; on older versions nothing changes.
     */
    private void applyStatusBarColor(int statusBarColor) {
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(statusBarColor));

        } else if (currentApiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
            StatusBarHelper pageStatusBar = new StatusBarHelper(this);
            pageStatusBar.setStatusBarTintEnabled(true);
            pageStatusBar.setStatusBarTintColor(getResources().getColor(statusBarColor));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topuser);

        loadingDialog = new TransparentProgressDialog(this);
        followButton = (Button) findViewById(R.id.mBtnLogFollow);
        likesList = (RecyclerView) findViewById(R.id.mtopuser);
        settingsIcon = (ImageView) findViewById(R.id.getlikes_setting);
        titleText = (TextView) findViewById(R.id.posttitle);

        topLayout = (RelativeLayout) findViewById(R.id.getlikestop_layout);
        topLayout.setVisibility(View.VISIBLE);
        if (getApplicationContext() instanceof ViewCallback) {
            appContext = (ViewCallback) getApplicationContext();
        }
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the collection_store_instance preference before opening login with
                // request code 501; this class does not override onActivityResult.
                PreferenceHelper.getInstance(GetLikesActivity.this).putBoolean("collection_store_instance", false);
                Intent intent = new Intent(GetLikesActivity.this, LoginNewActivity.class);
                startActivityForResult(intent, 501);
            }
        });

        // Hiding while scrolling calls the application's onRefresh, and showing calls its
        // onDetach2.
        likesList.setOnScrollListener(new HideOnScrollListener() {

            @Override
            public void onHide() {
                if(appContext!=null) {
                    appContext.onRefresh();
                }
            }

            @Override
            public void onShow() {
                if(appContext!=null) {
                    appContext.onDetach2();
                }
            }
        });
        // Each extra is read only when present and non-null; otherwise the field keeps its
        // default.
        if (getIntent().hasExtra("postUserId") && getIntent().getStringExtra("postUserId") != null) {
            postUserId = getIntent().getStringExtra("postUserId");
        }
        if (getIntent().hasExtra("userId") && getIntent().getStringExtra("userId") != null) {
            userId = getIntent().getStringExtra("userId");
        }
        if (getIntent().hasExtra("grpId") && getIntent().getStringExtra("grpId") != null) {
            getIntent().getStringExtra("grpId");
        }
        if (getIntent().hasExtra("grpName") && getIntent().getStringExtra("grpName") != null) {
            groupName = getIntent().getStringExtra("grpName");
        }
        // If grpName was absent, groupName is still null at this point and the title is set with
        // it.
        titleText.setText(groupName);

        Toolbar toolbar = (Toolbar) findViewById(R.id.topuser_post_toolbar);
        setSupportActionBar(toolbar);
        // The toolbar title is hidden because titleText shows the group name; tapping the
        // navigation icon finishes the activity.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        applyStatusBarColor(R.color.followingStatusColor);
        settingsIcon.setVisibility(View.GONE);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        likesList.setLayoutManager(llm);
        // Row spacing is 3 dp converted to pixels for this device's display.
        likesList.addItemDecoration(new LikesItemSpacing((int) AppUtils.dpToPixels(3, getApplicationContext())));
        getApplicationContext();
        loadLikes();
    }

    /**
     * Each call creates a new task and, on success, a new adapter. onPreExecute shows the dialog
     * on the main thread, and doInBackground runs the Retrofit call synchronously. An exception or
     * a null body yields null.
     */
    public void loadLikes() {
        new AsyncTask<String, Void, List<TopUserModel>>() {

            @Override
            protected List<TopUserModel> doInBackground(String... params) {
                try {
                    ApiServices apiServices = ApiServiceFactory.createCommunityApiService();
                    Response<List<TopUserModel>> response = apiServices.getLikes(postUserId, userId).execute();
                    return response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<TopUserModel> topUserModels) {
                super.onPostExecute(topUserModels);
                // A null or empty result hides the list and shows nothing in its place; the dialog
                // is dismissed in either case.
                if (topUserModels != null && topUserModels.size() > 0) {
                    likesAdapter = new TopUserAdapter(getApplicationContext(), topUserModels, GetLikesActivity.this);
                    if (likesList != null) {
                        likesList.setAdapter(likesAdapter);
                    }
                    likesAdapter.notifyDataSetChanged();
                } else {
                    likesList.setVisibility(View.GONE);
                }

                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (loadingDialog != null && !loadingDialog.isShowing())
                    loadingDialog.show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Profile taps from the adapter are ignored on this screen.
     */
    @Override
    public void onProfileClicked(String profId, String profName) {

    }

    /**
     * Forwards the tapped profile id as grpId along with type and followStatus, using request code
     * 56.
     */
    @Override
    public void onFollowRequested(String profId, String type, String followStatus) {
        Intent intent = new Intent(GetLikesActivity.this, FollowingLoginActivity.class);
        intent.putExtra("grpId", profId);
        intent.putExtra("type", type);
        intent.putExtra("followStatus", followStatus);
        startActivityForResult(intent, 56);
    }

    /**
     * With spacing 6 px, the first row gets 12 px on top and 6 below, and later rows get 6 and 6,
     * so adjacent rows sit 12 px apart.
     */
    class LikesItemSpacing extends RecyclerView.ItemDecoration {

        private int spacing;

        public LikesItemSpacing(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // The first item gets double spacing on top
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.top = outRect.bottom = spacing;
            }
        }
    }
}
