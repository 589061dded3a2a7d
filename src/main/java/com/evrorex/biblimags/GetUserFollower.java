/*
 * Lists either the followers or the followed accounts of the stored user, chosen by the "follower"
 * intent extra. onCreate reads the user's uuid from MagazineDao, sets up the toolbar, status bar
 * and a vertical RecyclerView, shows the upper-cased list type as the title, then calls
 * loadFollowers. The background task re-reads the user record, picks getUserFollower or
 * getUserFollowing by listType and runs the call synchronously. onPostExecute switches between the
 * list and the empty-state text. The adapter listener callbacks do nothing here.
 */
package com.evrorex.biblimags;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.adapters.TopUserAdapter;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.models.TopUserModel;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.StatusBarHelper;
import com.evrorex.biblimags.views.MProgress;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GetUserFollower extends AppCompatActivity implements TopUserAdapter.TopUserListener{

    private Toolbar toolbar;
    private TextView titleText;
    private MProgress progressView;
    private TextView emptyText;
    private com.evrorex.biblimags.database.MagazineDao userDatabase;
    private UserDetails userDetails;
    private TopUserAdapter followerAdapter;
    private RecyclerView followerList;
    /**
     * Stays empty when there is no stored user or no uuid, and is then sent as-is to the API.
     */
    private String uuid = "";
    /**
     * Only "follower" or "following" select an API call in loadFollowers.
     */
    private String listType = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getfollowers);

        // If openDatabase hands back a handle that is not open, the DAO is opened again in
        // writable mode.
        userDatabase = new com.evrorex.biblimags.database.MagazineDao(this);

        if (!userDatabase.openDatabase().isOpen())
            userDatabase.openWritableDatabase();

        userDetails = userDatabase.getUserDetails();

        if(userDetails != null && userDetails.getUuID() != null){
            uuid = userDetails.getUuID();
        }

        // Takes a colour resource id; the colour is applied the same way applyStatusBarColor below
        // describes.
        applyStatusBarColor(R.color.followingStatusColor);
        titleText = (TextView) findViewById(R.id.getfollowertext);
        toolbar = (Toolbar) findViewById(R.id.community_user_post_activity_toolbar);
        followerList = (RecyclerView) findViewById(R.id.getuser_follow);
        progressView = (MProgress) findViewById(R.id.progress_wheelgetuser);
        emptyText = (TextView) findViewById(R.id.getfollowers_internetcheck);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        followerList.setLayoutManager(llm);
        followerList.addItemDecoration(new FollowerItemSpacing((int) AppUtils.dpToPixels(3, getApplicationContext())));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        // The extra doubles as the title, so "following" is shown as "FOLLOWING".
        if(getIntent().getStringExtra("follower") != null){
            listType = getIntent().getStringExtra("follower");
            String title = String.valueOf(listType).toUpperCase();
            titleText.setText(title);
        }

        loadFollowers();

    }

    /**
     * From Lollipop the colour is set on the window, which needs
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS; on KitKat StatusBarHelper tints the bar; on older
     * versions nothing changes.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void loadFollowers(){
        new AsyncTask<String, Void, List<TopUserModel>>(){

            @Override
            protected List<TopUserModel> doInBackground(String... params) {
                try {
                    // Reads the user record again on the worker thread, so uuid reflects the
                    // database at fetch time rather than at onCreate.
                    userDetails = userDatabase.getUserDetails();
                    if(userDetails != null && userDetails.getUuID() != null){
                        uuid = userDetails.getUuID();
                    }
                    ApiServices apiServices = ApiServiceFactory.createCommunityApiService();
                    Call<List<TopUserModel>> call = null;
                    // Any other listType leaves call null; the exception from executing it is
                    // caught below, the task returns null and the empty text is shown.
                    if(listType.equals("follower")){
                        call = apiServices.getUserFollower(uuid);
                    }else if(listType.equals("following")){
                        call = apiServices.getUserFollowing(uuid);
                    }
                    Response<List<TopUserModel>> response = call.execute();
                    return response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<TopUserModel> topUserModels) {
                super.onPostExecute(topUserModels);
                if (topUserModels != null && topUserModels.size() > 0) {
                    // The first non-empty result creates and attaches the adapter, and later runs
                    // reuse it through updateTopUsers.
                    if(followerList.getAdapter() == null) {
                        followerAdapter = new TopUserAdapter(getApplicationContext(), topUserModels, GetUserFollower.this);
                        followerList.setAdapter(followerAdapter);
                    }else{
                        followerAdapter.updateTopUsers(topUserModels);
                    }
                    emptyText.setVisibility(View.GONE);
                    followerList.setVisibility(View.VISIBLE);
                } else {
                    // A null, empty or failed result shows emptyText and hides the list.
                    emptyText.setVisibility(View.VISIBLE);
                    followerList.setVisibility(View.GONE);
                }

                if(progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(progressView != null){
                    progressView.setVisibility(View.VISIBLE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        item.getTitle();
        switch (id) {
            // The toolbar's up arrow arrives as android.R.id.home and finishes the activity, after
            // which the item still falls through to the superclass.
            case android.R.id.home:
                finish();

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Profile taps and follow requests from the adapter do nothing on this screen.
     */
    @Override
    public void onProfileClicked(String s, String s1) {

    }

    @Override
    public void onFollowRequested(String s, String s1, String s2) {

    }
    /**
     * With spacing 6 px, the first row gets 12 px on top and 6 below, and later rows get 6 and 6,
     * so adjacent rows sit 12 px apart.
     */
    public class FollowerItemSpacing extends RecyclerView.ItemDecoration {

        private int spacing;

        public FollowerItemSpacing(int spacing) {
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
