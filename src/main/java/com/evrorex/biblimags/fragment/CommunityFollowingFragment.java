/*
 * Shows the community groups screen as two grids, followed groups and recommended groups, both
 * filled from one server response. onCreateView binds the views, sizes the grid columns from the
 * screen type and display width, then calls refreshCommunity. refreshCommunity reads the user from
 * the local database and the language from preferences, then calls loadGroups. loadGroups fetches
 * every group on a background thread, splits them into the two lists and hands both lists to both
 * adapters. The adapters call back into this fragment through the implemented listener methods to
 * open a group or user, to follow, and to push edited lists back. Activities started here use
 * request code 55, and onActivityResult replays any returned follow change and reloads when the
 * shared "communitychange" preference flag is set.
 */
package com.evrorex.biblimags.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.evrorex.biblimags.CommunityUserPostsActivity;
import com.evrorex.biblimags.FollowingLoginActivity;
import com.evrorex.biblimags.PostListingActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.adapters.GroupAdapter;
import com.evrorex.biblimags.adapters.RecommendedGroupsAdapter;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.GroupsModel;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.models.UserFollow;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.MProgress;
import com.evrorex.biblimags.views.ScrollDirectionListener;
import com.evrorex.biblimags.views.TransparentProgressDialog;
import com.evrorex.biblimags.views.ViewCallback;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CommunityFollowingFragment extends Fragment implements RecommendedGroupsAdapter.FollowRequestListener,RecommendedGroupsAdapter.FollowListener,GroupAdapter.GroupListsListener,GroupAdapter.GroupFollowListener,RecommendedGroupsAdapter.OnGroupClickListener,GroupAdapter.GroupSelectionListener{

    private LinearLayout followingLayout,recommendedLayout;
    private NestedScrollView followingScroll;
    private View rootView;
    private String screenType;

    /**
     * Set to the host activity in onCreateView before initViews, because the progress dialog and
     * both adapters are built from it.
     */
    private Context context;
    private TransparentProgressDialog pdialog;
    private List<String> UserId = new ArrayList<>();
    /**
     * Cached request parameters. refreshCommunity and onActivityResult refresh them from the
     * database and preferences, while reloadIfChanged reuses them as they stand. languageFilter
     * holds "" when the preference is "All".
     */
    private String userId,storeId,languageFilter;
    private ProgressBar progressBar;
    private RecyclerView recommendRecycler, followingRecycler;
    private List<GroupsModel> recommendedGroups = new ArrayList<>();
    private List<GroupsModel> followingGroups = new ArrayList<>();
    /**
     * Both adapters are created on the first successful load and afterwards only updated, so any
     * later change of lists or width must go through their update calls.
     */
    private GroupAdapter followingAdapter = null;
    private MagazineDao dbHelper;
    private UserDetails userDetails;
    private RecommendedGroupsAdapter recommendedAdapter;

    private LinearLayout alertLayout;
    private MProgress progressWheel;
    /**
     * Copy of the last non-null server response, kept before it is split into followingGroups and
     * recommendedGroups.
     */
    private List<GroupsModel> allGroups = new ArrayList<>();

    private ViewCallback communityListener;
    /**
     * Pixel width of one grid column, computed by setupGridLayout and passed to both adapters when
     * they are created or updated by a load.
     */
    int columnWidth;

    /**
     * Picks the column count from the screen_type resource and the orientation: "1" always gives
     * 2, "2" gives 3 in portrait or 4 in landscape, and "3" gives 4 or 6. Any other value sets no
     * layout managers and keeps 2 columns for the width calculation.
     */
    private void setupGridLayout() {
        int colCount = 2;
        int orientation = this.getActivity().getResources().getConfiguration().orientation;
        if (screenType.equalsIgnoreCase("1")) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            recommendRecycler.setLayoutManager(gridLayoutManager);
            recommendRecycler.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            followingRecycler.setLayoutManager(layoutManager);
        } else if (screenType.equalsIgnoreCase("2")) {
            // Orientation 1 is Configuration.ORIENTATION_PORTRAIT.
            if(orientation==1){
                colCount = 3;
            }else colCount = 4;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), colCount);
            recommendRecycler.setLayoutManager(gridLayoutManager);
            recommendRecycler.setHasFixedSize(true);

            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), colCount);
            followingRecycler.setLayoutManager(layoutManager);
        }else if (screenType.equalsIgnoreCase("3")) {
            if(orientation==1){
                colCount = 4;
            }else colCount = 6;

            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), colCount);
            recommendRecycler.setLayoutManager(gridLayoutManager);
            recommendRecycler.setHasFixedSize(true);

            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), colCount);
            followingRecycler.setLayoutManager(layoutManager);
        }
        // Column width is the full display width minus the dp5 dimension, split evenly. For
        // example, a 1080 px display, a dimension of 10 px and 2 columns give (1080 - 10) / 2 =
        // 535 px, with integer division dropping any remainder.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        columnWidth = displayMetrics.widthPixels;
        columnWidth = columnWidth- (int)getResources().getDimension(R.dimen.dp5);
        columnWidth = columnWidth/colCount;
    }

    @Override
    public void onUserSelected(String userId, String isFollow) {
        Intent intent = new Intent(context, CommunityUserPostsActivity.class);
        intent.putExtra("topUserId", userId);
        intent.putExtra("userIsFollow", isFollow);
        startActivityForResult(intent, 55);
    }

    @Override
    public void onGroupFollowRequested(String groupId, String type, String followStatus, List<GroupsModel> updatedFollowing, List<GroupsModel> updatedRecommended) {
        String fbId = PreferenceHelper.getInstance(getContext()).getString("fbId");
        if (fbId == null || fbId.equals("")) {
            Intent i = new Intent(getContext(), FollowingLoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("grpId", groupId);
            i.putExtra("type", type);
            i.putExtra("followStatus", followStatus);
            startActivityForResult(i, 55);
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onGroupSelected(String follows, String post, String groupId,String title,String isFollow,String type) {
        FlurryAgent.logEvent("GROUPCLICK");
        Intent mIntent = new Intent(context, PostListingActivity.class);
        mIntent.putExtra("follows", follows);
        mIntent.putExtra("post", post);
        mIntent.putExtra("groupId", groupId);
        mIntent.putExtra("title", title);
        mIntent.putExtra("isFollow", isFollow);
        mIntent.putExtra("type", type);
        startActivityForResult(mIntent, 55);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onGroupFollowChanged(final String groupId, final String type, final String followStatus) {
        final AsyncTask<String, Void, UserFollow> usrFollow = new AsyncTask<String, Void, UserFollow>() {
            @SuppressLint("DefaultLocale")
            protected UserFollow doInBackground(String... payload) {
                UserFollow profile = null;
                try {
									ApiServices api5 = ApiServiceFactory.createCommunityApiService();
									// Replaces the shared dbHelper field from the background
									// thread. refreshCommunity and onActivityResult use the same
									// field on the main thread.
									dbHelper = new MagazineDao(getActivity());
									if (!dbHelper.openDatabase().isOpen()) {
										dbHelper.openWritableDatabase();
									}
									userDetails = dbHelper.getUserDetails();
									if(userDetails!=null){
										userId = userDetails.getUuID();
									}
											// userId keeps its previous value if no user details
											// are stored.
											Call<UserFollow> usrFollow = api5.usrFollow(groupId, userId, type,
													followStatus);
											Response<UserFollow> response = usrFollow.execute();
											profile = response.body();
                } catch (Exception ex) {
                	 ex.printStackTrace();
                }
                return profile;
            }
            protected void onPostExecute(UserFollow respStr) {
                super.onPostExecute(respStr);
                if (pdialog != null && pdialog.isShowing()) {
                    pdialog.dismiss();
                }
             }
			protected void onPreExecute() {
                super.onPreExecute();
                if (pdialog != null && !pdialog.isShowing()) {
                    pdialog.show();
                }
             }
        };
        usrFollow.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onGroupListsChanged(List<GroupsModel> updatedFollowing, List<GroupsModel> updatedRecommended) {
        followingGroups = updatedFollowing;
        recommendedGroups = updatedRecommended;

        if (recommendedAdapter != null) {
            recommendedAdapter.updateGroups(updatedFollowing, updatedRecommended);
        }

        if (updatedFollowing.size() > 0) {
            followingLayout.setVisibility(View.VISIBLE);
        } else {
            followingLayout.setVisibility(View.GONE);
        }
        if (updatedRecommended.size() > 0) {
            recommendedLayout.setVisibility(View.VISIBLE);
        } else {
            recommendedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the request parameters and starts a fresh load. It uses the current time in
     * milliseconds as the date string, the selected language with "All" mapped to "", and the
     * stored user and store IDs. userId is blanked when no fbId is stored.
     */
    public void refreshCommunity(){
        String si = String.valueOf(System.currentTimeMillis());
        languageFilter = PreferenceHelper.getInstance(context).getString("community_lang_selected", "All");
        if (languageFilter.equals("All")) {
            languageFilter = "";
        }
        if (!dbHelper.openDatabase().isOpen()) {
            dbHelper.openWritableDatabase();
        }
        userDetails = dbHelper.getUserDetails();
        if(userDetails!=null){
            userId = userDetails.getUuID();
            storeId = userDetails.getStoreID();
        }
        String fbId = PreferenceHelper.getInstance(getContext()).getString("fbId");
        if (fbId == null || fbId.equals("")) {
            userId = "";
        }
        // The flag is cleared before the load starts. A change flagged while this load runs
        // therefore still triggers a reload on the next reloadIfChanged.
        PreferenceHelper.getInstance(context).putBoolean("communitychange",false);
        loadGroups(userId, si, storeId, languageFilter);
    }

    /**
     * Needs context, rootView and alertLayout to be set first; onCreateView sets them before
     * calling it.
     */
    public void initViews(){
        pdialog = new TransparentProgressDialog(context);
        alertLayout.setVisibility(View.GONE);
        recommendRecycler = (RecyclerView)rootView.findViewById(R.id.recommendrecycle);
        recommendRecycler.setNestedScrollingEnabled(false);
        followingRecycler = (RecyclerView)rootView.findViewById(R.id.following_recycle);
        followingRecycler.setNestedScrollingEnabled(false);

        screenType = this.getActivity().getResources().getString(R.string.screen_type);
        followingScroll = (NestedScrollView) rootView.findViewById(R.id.followingscroll);
        if(followingGroups!=null && followingGroups.size()<0){
            followingLayout.setVisibility(View.GONE);
        }
        if(recommendedGroups!=null && recommendedGroups.size()<0){
            recommendedLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void loadGroups(final String userId, final String curDate, final String storeId, final String language) {
        final AsyncTask<String, Void, List<GroupsModel>> getgroups = new AsyncTask<String, Void, List<GroupsModel>>() {
            @SuppressLint("DefaultLocale")
            protected List<GroupsModel> doInBackground(String... payload) {
                List<GroupsModel> profile = null;
                try {
                    ApiServices api = ApiServiceFactory.createCommunityEndpointService();
                    // The user ID sent is the stored UUID when one exists, otherwise the userId
                    // argument. In either case it becomes "" when no fbId is stored.
                    String scId = userId;
                    if(userDetails!=null && userDetails.getUuID()!=null){
                        scId = userDetails.getUuID();
                    }
                    // Maps the screen type to the value sent to the endpoint: "1" sends "2", "2"
                    // and "3" send "1", and anything else is sent unchanged.
                    String screen = screenType;
                    String screenStr = "";
                    if(screen.equals("1")){
                        screenStr = "2";
                    }else if(screen.equals("2")){
                        screenStr = "1";
                    }else if(screen.equals("3")){
                        screenStr = "1";
                    }else screenStr = screen;

                    String fbId = PreferenceHelper.getInstance(getContext()).getString("fbId");
                    if (fbId == null || fbId.equals("")) {
                        scId = "";
                    }
                    Call<List<GroupsModel>> groupsIds = api.getAllGroups(scId,curDate, storeId, language, screenStr);
                    Response<List<GroupsModel>> response = groupsIds.execute();
                    // A failed call or an exception leaves profile null, which onPostExecute
                    // treats as an error.
                    profile = response.body();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return profile;
            }
            protected void onPostExecute(List<GroupsModel> respStr) {
                super.onPostExecute(respStr);
                // Skips all view work if the fragment is no longer attached when the response
                // arrives.
                if (isAdded()){
                    if(respStr!=null){
                        // Fresh lists are built on every load, so the adapters receive new list
                        // objects rather than the previous lists changed in place.
                        recommendedGroups = new ArrayList<>();
                        followingGroups = new ArrayList<>();
                        allGroups = new ArrayList<>();
                        allGroups.addAll(respStr);
                        alertLayout.setVisibility(View.GONE);
                        // The split runs whenever at least one group is returned.
                        if(allGroups!=null && allGroups.size()>0){
                            for (int i = 0; i < allGroups.size(); i++) {
                                // A group of type "2" always goes to following, whatever its
                                // isFollow value. Other groups go by isFollow: "0" goes to
                                // recommended, "1" goes to following, and any other value is left
                                // out of both. For example, type "1" with isFollow "0" lands in
                                // recommended, while type "2" with isFollow "0" lands in
                                // following.
                                if(String.valueOf(allGroups.get(i).getType()).equals("2")){
                                    followingGroups.add(allGroups.get(i));
                                }else if(String.valueOf(allGroups.get(i).getIsFollow()).equals("0")){
                                    recommendedGroups.add(allGroups.get(i));
                                }else if(String.valueOf(allGroups.get(i).getIsFollow()).equals("1")){
                                    followingGroups.add(allGroups.get(i));
                                }
                            }
                        }
                        if(followingGroups!=null && followingGroups.size()>0){
                            followingLayout.setVisibility(View.VISIBLE);
                        }else {
                            followingLayout.setVisibility(View.GONE);
                        }
                        if(recommendedGroups!=null && recommendedGroups.size()>0){
                            recommendedLayout.setVisibility(View.VISIBLE);
                        }else {
                            recommendedLayout.setVisibility(View.GONE);
                        }
                        // The recommended adapter's constructor takes the recommended list before
                        // the following list, but updateGroupsWithSize takes following first. Keep
                        // that order when changing either call.
                        if (recommendedAdapter == null) {
                            recommendedAdapter = new RecommendedGroupsAdapter(context, CommunityFollowingFragment.this, CommunityFollowingFragment.this, recommendedGroups, followingGroups, userId, CommunityFollowingFragment.this,columnWidth);
                            recommendRecycler.setAdapter(recommendedAdapter);
                        }else {
                            recommendedAdapter.updateGroupsWithSize(columnWidth,followingGroups, recommendedGroups);
                        }
                        // The following adapter gets followingGroups first in both its constructor
                        // and setGroupsWithWidth.
                        if (followingAdapter == null){
                            followingAdapter = new GroupAdapter(context, CommunityFollowingFragment.this, followingGroups, recommendedGroups,CommunityFollowingFragment.this , CommunityFollowingFragment.this,columnWidth);
                            followingRecycler.setAdapter(followingAdapter);
                        }else {
                            followingAdapter.setGroupsWithWidth(columnWidth,followingGroups,recommendedGroups);
                        }
                        progressWheel.setVisibility(View.GONE);
                    }else {
                        progressWheel.setVisibility(View.GONE);
                        alertLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            protected void onPreExecute() {
                super.onPreExecute();
                if(progressWheel!=null){
                    progressWheel.setVisibility(View.VISIBLE);
                }
             }
        };
        getgroups.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reloads with the cached userId, storeId and languageFilter when the "communitychange" flag
     * is set, then clears the flag. Does nothing while the fragment is detached.
     */
    public void reloadIfChanged(){
        if(isAdded()){
            if(PreferenceHelper.getInstance(context).getBoolean("communitychange")){
                String si = String.valueOf(System.currentTimeMillis());
                loadGroups(userId, si, storeId, languageFilter);
                PreferenceHelper.getInstance(context).putBoolean("communitychange",false);
            }
        }
    }

    /**
     * Handles returns from every activity started here with request code 55. When result data is
     * present, its grpId, type and followStatus extras are passed to onGroupFollowChanged; these
     * are the same keys onGroupFollowRequested sends to the login screen. The parameters are then
     * refreshed, and the lists reload only if the "communitychange" flag is set. The flag is not
     * cleared here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 55) {
            if (data != null) {
                String groupId = data.getStringExtra("grpId");
                String type = data.getStringExtra("type");
                String followStatus = data.getStringExtra("followStatus");
                onGroupFollowChanged(groupId, type, followStatus);

            }
            String si = String.valueOf(System.currentTimeMillis());
            languageFilter = PreferenceHelper.getInstance(context).getString("community_lang_selected", "All");
            if (languageFilter.equals("All")) {
                languageFilter = "";
            }
            if (!dbHelper.openDatabase().isOpen()) {
                dbHelper.openWritableDatabase();
            }
            userDetails = dbHelper.getUserDetails();
            if(userDetails!=null){
                userId = userDetails.getUuID();
                storeId = userDetails.getStoreID();
            }
            if(Boolean.valueOf(PreferenceHelper.getInstance(getContext()).getBoolean("communitychange"))){
                loadGroups(userId, si, storeId, languageFilter);
            }
        }
    }

    /**
     * Recomputes the column counts and columnWidth for the new orientation. The new width reaches
     * the adapters on the next load.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.setupGridLayout();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.following_group,container, false);
        UserId = new ArrayList<>();
        final Bundle b = getArguments();
        userId = b.getString("userId");
        alertLayout = (LinearLayout)rootView.findViewById(R.id.alertlayoutfollow);
        followingLayout = (LinearLayout) rootView.findViewById(R.id.followinglinear);
        recommendedLayout = (LinearLayout)rootView.findViewById(R.id.recommended_linear);
        final String cc = b.getString("Country_Code");
        context = getActivity();
        recommendedGroups = new ArrayList<>();
        followingGroups = new ArrayList<>();
        screenType = this.getActivity().getResources().getString(R.string.screen_type);
        initViews();
        dbHelper = new MagazineDao(getActivity());
        if (!dbHelper.openDatabase().isOpen()) {
            dbHelper.openWritableDatabase();
        }
        userDetails = dbHelper.getUserDetails();
        progressBar = (ProgressBar) rootView.findViewById(R.id.following_progressbar);
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.webview_progress));
        if (getActivity() instanceof ViewCallback) {
            communityListener = (ViewCallback) getActivity();
        }
        setupGridLayout();
        progressWheel=(MProgress)rootView.findViewById(R.id.progress_wheelrecommended);
        progressWheel.setBarColor(getResources().getColor(R.color.communityProfileViewColor));
        // When no fbId is stored, the following list starts empty.
        String fbId = PreferenceHelper.getInstance(getContext()).getString("fbId");
        if (fbId == null || fbId.equals("")) {
            followingGroups = new ArrayList<>();
            followingGroups.clear();
        }
        // Scrolling the content down calls onRefresh on the host activity and scrolling up calls
        // onDetach2. Both are skipped when the host does not implement ViewCallback.
        followingScroll.setOnScrollChangeListener(new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {
                if (communityListener != null) {
                    communityListener.onRefresh();
                }
            }
            @Override
            public void onScrollUp() {
                if (communityListener != null) {
                    communityListener.onDetach2();
                }
            }
        });
        this.refreshCommunity();
        return rootView;
    }

    @Override
    public void onListsUpdated(List<GroupsModel> updatedFollowing, List<GroupsModel> updatedRecommended) {
        followingGroups = updatedFollowing;
        recommendedGroups = updatedRecommended;

        if (followingAdapter != null) {
            followingAdapter.setGroups(updatedFollowing, updatedRecommended);
        }

        if (updatedFollowing.size() > 0) {
            followingLayout.setVisibility(View.VISIBLE);
        } else {
            followingLayout.setVisibility(View.GONE);
        }
        if (updatedRecommended.size() > 0) {
            recommendedLayout.setVisibility(View.VISIBLE);
        } else {
            recommendedLayout.setVisibility(View.GONE);
        }
    }
}
