/*
 * Shows a community user's profile header and that user's posts in a paged, pull-to-refresh list.
 * Loading runs as a chain: onCreateView starts a UserProfileTask, onProfilesLoaded builds the
 * CommunityUserDetails and starts the first PostsTask, and onPostsLoaded creates the
 * UserProfileAdapter once and afterwards adds each page to it. The page field is shared by the
 * refresh, scroll and load callbacks; it rises by one after each full page of 30 and drops to 0 to
 * stop paging, while isLoadingMore keeps scrolling from starting a second load before the first
 * one returns. Follow, like and delete actions from the adapter each run a Retrofit call on the
 * AsyncTask thread pool, dim the list while it runs and update the adapter on success. Share,
 * link, issue and login actions go to the host's ArticleActionListener.
 */
package com.evrorex.biblimags.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.biblimags.CommunityUserPostsActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.adapters.UserProfileAdapter;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.c.ArticleActionListener;
import com.evrorex.biblimags.models.CommunityUserDetails;
import com.evrorex.biblimags.models.DeletePost;
import com.evrorex.biblimags.models.PostModels;
import com.evrorex.biblimags.models.UserAction;
import com.evrorex.biblimags.models.UserFollow;
import com.evrorex.biblimags.models.UserProfileModel;
import com.evrorex.biblimags.task.PostsTask;
import com.evrorex.biblimags.task.UserProfileTask;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.views.MProgress;

import java.util.List;

import retrofit2.Call;

public class CommunityUserPostsFragment2 extends Fragment implements UserProfileTask.UserProfileListener, PostsTask.PostsListener, UserProfileAdapter.ProfileActionListener, UserProfileAdapter.PostActionListener {

    /**
     * userId is the viewer and postUserId the profile owner; when the two are equal, onPostsLoaded
     * treats the profile as the viewer's own.
     */
    private String userId, postUserId,storeId,language;

    private FrameLayout mainLayout;

    private RelativeLayout failureLayout;
    private RecyclerView postsRecycler;
    private MProgress progressView;
    private TextView failureText;
    /**
     * Next page number to request; 0 means the last page was short and scrolling must not ask for
     * more.
     */
    private int page = 1;
    /**
     * Set when a scroll-triggered load starts and cleared when it succeeds or fails, so only one
     * page load runs at a time.
     */
    private boolean isLoadingMore = false;
    /**
     * Stays null until onProfilesLoaded runs, which happens before the first posts load, so the
     * adapter is built with the header data.
     */
    private CommunityUserDetails userDetails;
    private LinearLayoutManager layoutManager;
    /**
     * Host activity callbacks, set in onAttach and cleared in onDetach; the methods that forward
     * to it need the fragment to be attached.
     */
    private ArticleActionListener listener;
    private UserProfileAdapter postsAdapter;
    private SwipeRefreshLayout refreshLayout;

    public CommunityUserPostsFragment2(){

    }

    /**
     * The follow flag is stored under the key "isLiked", which is the key onCreate reads.
     */
    public static CommunityUserPostsFragment2 newInstance(String userId, String postUserId, String isUserFollow,String storeId,String language) {
        CommunityUserPostsFragment2 fragment = new CommunityUserPostsFragment2();
        Bundle args = new Bundle();

        args.putString("userId", userId);
        args.putString("postUserId", postUserId);
        args.putString("isLiked", isUserFollow);
        args.putString("storeId", storeId);
        args.putString("language", language);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ArticleActionListener; any other host fails here with a
        // RuntimeException, before any view is created.
        if (context instanceof ArticleActionListener) {
            listener = (ArticleActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ISubscriptionPlanTapped");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            postUserId = getArguments().getString("postUserId");
            getArguments().getString("isLiked");
            storeId = getArguments().getString("storeId");
            language = getArguments().getString("language");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_user_posts, container, false);

        mainLayout = (FrameLayout) view.findViewById(R.id.mainLayout1);
        progressView = (MProgress) view.findViewById(R.id.community_user_post_activity_progress);
        failureLayout = (RelativeLayout) view.findViewById(R.id.community_user_post_activity_failure_layout);
        postsRecycler = (RecyclerView) view.findViewById(R.id.community_user_post_recycler);

        failureText = (TextView) view.findViewById(R.id.community_user_post_activity_failure_text_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.community_user_post_refresh_layout);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        postsRecycler.setLayoutManager(layoutManager);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // getItemCount is the adapter's total, not the visible count, so the first check
                // only asks whether the list has any items at all.
                int visibleItemCount = CommunityUserPostsFragment2.this.layoutManager.getItemCount();
                int firstVisibleItem =CommunityUserPostsFragment2.this.layoutManager.findFirstCompletelyVisibleItemPosition();

                // Only refresh when the list has items and is scrolled to the top
                if (visibleItemCount > 0 && firstVisibleItem == 0) {
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        // A refresh always restarts at page 1; the load result then arrives while
                        // the spinner is still showing, and onPostsLoaded uses that state to pick
                        // the refresh flag for addPosts.
                        CommunityUserPostsFragment2.this.page = 1;
                        CommunityUserPostsFragment2.this.refreshLayout.setRefreshing(true);
                        new PostsTask(CommunityUserPostsFragment2.this, CommunityUserPostsFragment2.this.userId, CommunityUserPostsFragment2.this.postUserId,CommunityUserPostsFragment2.this.storeId,CommunityUserPostsFragment2.this.language, String.valueOf(page));
                    } else {
                        // When offline, the spinner is stopped at once and a snackbar explains
                        // why, so the gesture never hangs.
                        CommunityUserPostsFragment2.this.refreshLayout.setRefreshing(false);
                        showSnackbar(getResources().getString(R.string.check_your_internet));
                    }
                } else {
                    // A pull made mid-list or on an empty list only stops the spinner and loads
                    // nothing.
                    CommunityUserPostsFragment2.this.refreshLayout.setRefreshing(false);
                }
            }
        });
        postsRecycler.addItemDecoration(new PostSpacingDecoration());
        postsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = CommunityUserPostsFragment2.this.postsRecycler.getChildCount();
                int totalItemCount = CommunityUserPostsFragment2.this.layoutManager.getItemCount();
                int pastVisiblesItems = CommunityUserPostsFragment2.this.layoutManager.findFirstVisibleItemPosition();

                // The sum equals the total only when the last item is in view; for example, 5
                // attached children starting at position 25 of 30 gives 30 and triggers a load.
                if ((visibleItemCount + pastVisiblesItems) == totalItemCount) {
                    // page 0 marks the end of the data, and isLoadingMore blocks the repeated
                    // onScrolled calls made while a load is running.
                    if (CommunityUserPostsFragment2.this.page > 0 && !CommunityUserPostsFragment2.this.isLoadingMore && AppUtils.isNetworkConnected(getActivity())) {
                        CommunityUserPostsFragment2.this.isLoadingMore = true;
                        CommunityUserPostsFragment2.this.showLoading();
                        new PostsTask(CommunityUserPostsFragment2.this, CommunityUserPostsFragment2.this.userId, CommunityUserPostsFragment2.this.postUserId,CommunityUserPostsFragment2.this.storeId,CommunityUserPostsFragment2.this.language, String.valueOf(CommunityUserPostsFragment2.this.page));
                    }
                }
            }
        });
        // Only the profile is requested here; the first posts request is made from
        // onProfilesLoaded once the profile data exists.
        new UserProfileTask(CommunityUserPostsFragment2.this, postUserId, userId);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSharePost(Drawable bitmap, PostModels.Post post) {
        listener.setPostImage(bitmap, post);
    }

    @Override
    public void onPostsLoaded(List<PostModels.Post> postList) {
        // The result can arrive after the fragment has left its activity, so view and resource
        // work is skipped then.
        if (isAdded()) {
            showContent();
            // A full page of 30 means more may follow; 0 stops further paging
            if (postList.size() == 30) {
                page = page + 1;
            } else {
                page = 0;
            }
            // The first result creates the adapter together with the header details; every later
            // page goes through addPosts on the same adapter.
            if (postsRecycler.getAdapter() == null) {
                if (postList != null) {
                    postsRecycler.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    Boolean isOwnProfile = false;
                    // On the viewer's own profile the host is told via setBusy(true), and the
                    // adapter is built in own-profile mode.
                    if (userId.equals(postUserId)) {
                        listener.setBusy(true);
                        isOwnProfile = true;
                    }
                    postsAdapter = new UserProfileAdapter(getActivity(), userDetails, postList, isOwnProfile, this, this);
                    postsRecycler.setAdapter(postsAdapter);
                }
            } else {
                // Passes true for a load started by pull-to-refresh and false for a page added by
                // scrolling.
                if (refreshLayout.isRefreshing()) {
                    postsAdapter.addPosts(postList, true);
                } else {
                    postsAdapter.addPosts(postList, false);
                }
            }
            isLoadingMore = false;
            refreshLayout.setRefreshing(false);

        }

    }

    @Override
    public void onFollowChanged(final String followAction, final String followTarget, final String followersCount) {
        // Params are postUserId, userId, followAction and followTarget, passed in that order to
        // usrFollow; a failed call is logged and gives null.
        new AsyncTask<String, Void, UserFollow>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected UserFollow doInBackground(String... params) {
                UserFollow userFollow = null;
                try {
                    Call<UserFollow> replyfollow;
                    replyfollow = ApiServiceFactory.createCommunityEndpointService().usrFollow(params[0],params[1],params[2],params[3]);
                    userFollow = replyfollow.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return userFollow;
            }


            @Override
            protected void onPostExecute(UserFollow result) {
                super.onPostExecute(result);
                showContent();
                // On success the header count becomes the followersCount the caller gave, not a
                // value taken from the response.
                if (result != null && result.getStatus() != null && result.getStatus().equals("Success")) {
                    postsAdapter.setFollowersCount(followersCount);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postUserId, userId, followAction, followTarget);
    }

    @Override
    public void onProfilesLoaded(List<UserProfileModel> list) {
        // An empty list does nothing at all, a null list shows the failure text, and only a
        // non-empty list continues to the posts load.
        if (list != null) {
            if (list.size() > 0) {
                // Only the first profile in the list is used.
                UserProfileModel userProfileModel = list.get(0);
                String userName = userProfileModel.getName();
                String userImage = userProfileModel.getImage();
                String followersCount = userProfileModel.getFollowercount();
                String followingCount = userProfileModel.getFollowing();
                String isFollow = userProfileModel.getIsfollow();
                userDetails = new CommunityUserDetails();
                userDetails.setUserName(userName);
                userDetails.setUserIamge(userImage);
                userDetails.setFollowersCount(followersCount);
                userDetails.setFollowingCount(followingCount);
                userDetails.setUserIsFollow(isFollow);
                new PostsTask(CommunityUserPostsFragment2.this, CommunityUserPostsFragment2.this.userId, CommunityUserPostsFragment2.this.postUserId,CommunityUserPostsFragment2.this.storeId,CommunityUserPostsFragment2.this.language, String.valueOf(CommunityUserPostsFragment2.this.page));
                postsRecycler.setVisibility(View.VISIBLE);
                failureLayout.setVisibility(View.GONE);
            }

        } else if (isAdded()) {
            showFailure(getResources().getString(R.string.please_check_your_internet));
        }
    }

    @Override
    public void onCommentClicked(final String postId, final String postUserId, final String position) {
        new AsyncTask<String, String, DeletePost>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected DeletePost doInBackground(String... params) {
                DeletePost deletePost = null;
                Call<DeletePost> call = ApiServiceFactory.createCommunityEndpointService().deletePost(postId, postUserId);
                try {
                    deletePost = call.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return deletePost;
            }

            @Override
            protected void onPostExecute(DeletePost deletePost) {
                super.onPostExecute(deletePost);
                showContent();
                if (deletePost != null && deletePost.getStatus().equals("Success")) {
                    // position must be a numeric string; Integer.valueOf throws
                    // NumberFormatException for anything else.
                    postsAdapter.removePost(Integer.valueOf(position));
                    // The host is cast to CommunityUserPostsActivity, so this success path needs
                    // that activity as host.
                    if (getActivity() != null) {
                        ((CommunityUserPostsActivity) getActivity()).showTickIcon();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId, CommunityUserPostsFragment2.this.userId);
    }

    @Override
    public void onLikePost(final int position, final String postId, final String postDate, final String likeStatus, final String objectId) {
        new AsyncTask<String, Void, UserAction>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected UserAction doInBackground(String... params) {
                UserAction userLike = null;
                // The varargs order below maps to usrAction(userId, postId, postDate, postUserId,
                // likeStatus); here postUserId is the profile owner field.
                Call<UserAction> replyLike = ApiServiceFactory.createCommunityEndpointService().usrAction(params[4], params[0], params[1], params[2], params[3]);
                try {
                    userLike = replyLike.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return userLike;
            }

            @Override
            protected void onPostExecute(UserAction result) {
                super.onPostExecute(result);
                showContent();
                // A status code of "1", in any case, counts as success, and the like count is then
                // taken from the response.
                if (result != null && result.getStatuscode().equalsIgnoreCase("1")) {
                    postsAdapter.updatePostLikes(position, result.getLikecount());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId, postDate, postUserId, likeStatus, userId);
    }

    /**
     * page is not reset, so scrolling to the end again retries the same page.
     */
    @Override
    public void onPostsFailed() {
        showContent();
        progressView.setVisibility(View.GONE);
        failureLayout.setVisibility(View.VISIBLE);
        isLoadingMore = false;
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onOpenLink(String selText, String subject, String URL) {
        listener.onShareClicked(selText, subject, URL);
    }

    @Override
    public void onError() {

    }

    @Override
    public void onLoginRequired(String articleId, String magazineId, String channelId) {
        listener.onFavoriteClicked(articleId, magazineId, channelId);
    }

    @Override
    public void onOpenIssue(String selText, String subject, String URL) {
        listener.onReportClicked(selText, subject, URL);
    }

    /**
     * The list stays visible behind the failure layout instead of being hidden.
     */
    private void showFailure(String str) {
        postsRecycler.setVisibility(View.VISIBLE);
        failureLayout.setVisibility(View.VISIBLE);
        failureText.setText(str);
    }

    /**
     * On the first load there is no content yet, so the list fades fully out; with content it is
     * dimmed to half opacity so the posts stay readable.
     */
    public void showLoading() {
        if (postsRecycler.getAdapter() == null) {
            postsRecycler.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);
        } else {
            postsRecycler.animate()
                    .alpha(0.5f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);
        }
        // The progress view is only made VISIBLE when its fade-in ends, so it is set visible after
        // the alpha animation has already run.
        progressView.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Async replies can come after the view is gone, so attachment and both views are checked
     * before any animation.
     */
    private void showContent() {
        if (isAdded()) {
            if (postsRecycler != null) {
                postsRecycler.animate()
                        .alpha(1f)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(null);
            }
            if (progressView != null) {
                progressView.animate()
                        .alpha(0f)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // GONE is set only after the fade-out, so the progress view leaves
                                // the layout once it is fully transparent.
                                progressView.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    /**
     * Delegates to the adapter, so it must only be called after the first page of posts has
     * created postsAdapter.
     */
    public void setListInteractive(boolean isInteractive) {
        postsAdapter.setShowDelete(isInteractive);
    }

    private class PostSpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * The base gap is 5 dp converted by AppUtils.dpToPixels using the fragment's activity, so
         * the decoration must be made while the fragment is attached.
         */
        private int spacing = (int) AppUtils.dpToPixels(5.0f, getActivity());

        public PostSpacingDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first item gets a double top gap; if spacing were 10 px, it would get 20 px
            // above and 10 px below, and every other item 10 px on each side.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.top = spacing;
                outRect.bottom = spacing;
            }
        }
    }

    private void showSnackbar(String msg) {
        // The snackbar is anchored on mainLayout; "" + msg turns a null message into the text
        // "null", and the empty "OK" handler just lets the action dismiss the bar.
        Snackbar snackbar = Snackbar
                .make(mainLayout, "" + msg, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        // Looks up the library's own snackbar text view so its gravity and colour can be changed
        // before showing.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    @Override
    public void onMessage(String message) {
        showSnackbar(message);
    }
}
