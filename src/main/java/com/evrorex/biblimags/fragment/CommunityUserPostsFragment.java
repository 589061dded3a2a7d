/*
 * Shows one user's community posts as a paged list with pull-to-refresh, and sends post and
 * profile actions to the server or to the host. Each network call runs in an AsyncTask on the
 * thread pool executor. onPreExecute shows the progress overlay, doInBackground runs a blocking
 * Retrofit call, and onPostExecute updates the adapter and hides the overlay. loadPosts is started
 * from onCreateView, from a refresh, and from scrolling to the end of the list. currentPage and
 * isLoadingMore carry the paging state between these calls. Open, report, share and favourite
 * requests are forwarded to the ArticleActionListener that the attaching context must implement.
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
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.adapters.UserProfileAdapter;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.c.ArticleActionListener;
import com.evrorex.biblimags.models.DeletePost;
import com.evrorex.biblimags.models.PostModels;
import com.evrorex.biblimags.models.UserAction;
import com.evrorex.biblimags.models.UserFollow;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.views.MProgress;

import retrofit2.Call;

public class CommunityUserPostsFragment extends Fragment implements UserProfileAdapter.ProfileActionListener, UserProfileAdapter.PostActionListener {
    private ArticleActionListener listener;
    private String userId;
    private String postUserId;
    /**
     * Page number to request next. It starts at 1 and goes up after each full page of 30. It
     * becomes 0 once a short or empty page arrives, and 0 stops the scroll listener from loading
     * more. A refresh sets it back to 1.
     */
    private int currentPage = 1;
    /**
     * Set only by the scroll listener just before loadPosts and cleared in onPostExecute, so
     * repeated scroll events at the list end start only one load at a time.
     */
    private boolean isLoadingMore = false;
    /**
     * Created by the first non-empty page. Later pages, follower counts, like counts and deletions
     * all go through this same adapter.
     */
    private UserProfileAdapter postsAdapter;
    private RelativeLayout failureLayout;
    private FrameLayout rootLayout;
    private LinearLayoutManager layoutManager;
    private TextView failureText;
    private RecyclerView postsRecycler;
    private SwipeRefreshLayout refreshLayout;
    private MProgress progressView;

    /**
     * Undoes showProgress. The list fades back to full opacity and the progress view fades out,
     * becoming GONE only when its fade ends. The isAdded check matters because this runs from
     * async callbacks that may finish after detach, when getResources would throw.
     */
    private void hideProgress() {
        if (isAdded()) {
            if (postsRecycler != null) {
                postsRecycler.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(null);
            }
            if (progressView != null) {
                progressView.animate().alpha(0.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                progressView.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    private void loadPosts() {
        // postUserId and userId are passed to the task and read back as strings[0] and strings[1].
        // currentPage is read when the background call runs. The thread pool executor lets this
        // load run alongside follow, like and delete tasks instead of queuing behind them.
        new AsyncTask<String, Void, PostModels>() {
            @Override
            protected PostModels doInBackground(String... strings) {
                PostModels data = null;
                Call<PostModels> call = ApiServiceFactory.createCommunityApiService().getLikedPost(strings[0], strings[1], String.valueOf(currentPage));
                try {
                    // A failed call, an exception or a null body all leave data null, which leads
                    // to the internet error message below.
                    data = call.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(PostModels data) {
                super.onPostExecute(data);
                // Results that arrive after the fragment has been detached are dropped, because
                // the views and resources are no longer usable.
                if (isAdded()) {
                    hideProgress();
                    if (data != null) {
                        if (data.getPost().size() > 0) {
                            // a full page of 30 means more pages may follow
                            if (data.getPost().size() == 30) {
                                // Example: pages of 30, 30 and 12 posts move currentPage from 1 to
                                // 2 to 3, then to 0, which ends scroll loading.
                                currentPage += 1;
                            } else {
                                currentPage = 0;
                            }
                            postsRecycler.setVisibility(View.VISIBLE);
                            failureLayout.setVisibility(View.GONE);
                            // With no adapter yet, this is the first page and builds the adapter.
                            // Otherwise addPosts gets true when the load came from pull-to-refresh
                            // and false when it came from scrolling.
                            if (postsRecycler.getAdapter() == null) {
                                postsRecycler.setVisibility(View.VISIBLE);
                                postsAdapter = new UserProfileAdapter(getActivity(), null, data.getPost(), Boolean.FALSE, CommunityUserPostsFragment.this, CommunityUserPostsFragment.this);
                                postsRecycler.setAdapter(postsAdapter);
                            } else {
                                if (refreshLayout.isRefreshing()) {
                                    postsAdapter.addPosts(data.getPost(), true);
                                } else {
                                    postsAdapter.addPosts(data.getPost(), false);
                                }
                            }
                        } else if (postsRecycler.getAdapter() == null || refreshLayout.isRefreshing()) {
                            // An empty first or refreshed page hides the list and shows this message.
                            showError("No posts found");
                        } else {
                            // An empty later page marks the end of the list.
                            currentPage = 0;
                        }
                    } else {
                        if (isAdded()) {
                            showError(getResources().getString(R.string.please_check_your_internet));
                        }
                    }
                    // Both flags are cleared on every outcome, including failure, so the next
                    // scroll or pull can try again.
                    isLoadingMore = false;
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the background call, so the overlay appears
                // before the request starts.
                showProgress();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postUserId, userId);
    }

    public CommunityUserPostsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CommunityUserPostsFragment.
     */
    public static CommunityUserPostsFragment newInstance(String userId,String postUserId,String isLiked, String storeId, String language) {
        CommunityUserPostsFragment fragment = new CommunityUserPostsFragment();
        // All five values are stored under their own keys for onCreate, but only userId and
        // postUserId are later kept in fields.
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("postUserId", postUserId);
        args.putString("isLiked", isLiked);
        args.putString("storeId", storeId);
        args.putString("language", language);
        fragment.setArguments(args);
        return fragment;
    }

    private void showSnackbar(String msg) {
        // Prefixing with "" turns a null message into the text "null" instead of failing. The OK
        // action has an empty handler, so tapping it only dismisses the snackbar.
        Snackbar snack = Snackbar.make(rootLayout, "" + msg, Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        snack.setActionTextColor(Color.WHITE);
        View sview = snack.getView();
        TextView snackText = sview.findViewById(R.id.snackbar_text);
        snackText.setGravity(Gravity.FILL_VERTICAL);
        snackText.setTextColor(Color.YELLOW);
        snack.show();
    }

    /**
     * Swaps the list for the failure panel. The refresh listener treats a visible panel as a
     * reason to allow pull-to-refresh even when the list is empty.
     */
    private void showError(String msg) {
        postsRecycler.setVisibility(View.GONE);
        failureLayout.setVisibility(View.VISIBLE);
        failureText.setText(msg);
    }

    @Override
    public void onFollowChanged(String followUid, String isFollow, String followersCount) {
        // Task inputs are postUserId, userId, followUid and isFollow, in that order. On a
        // "Success" status the adapter shows the followersCount passed in by the caller, not a
        // value from the response.
        new AsyncTask<String, Void, UserFollow>() {
            @Override
            protected UserFollow doInBackground(String... inputs) {
                UserFollow data = null;
                Call<UserFollow> call = ApiServiceFactory.createCommunityEndpointService().usrFollow(inputs[0], inputs[1], inputs[2], inputs[3]);
                try {
                    data = call.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return data;
            }

            @Override
            protected void onPostExecute(UserFollow data) {
                super.onPostExecute(data);
                hideProgress();
                if (data != null && data.getStatus().equals("Success")) {
                    postsAdapter.setFollowersCount(followersCount);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postUserId, userId, followUid, isFollow);
    }

    @Override
    public void onMessage(String message) {
        showSnackbar(message);
    }

    @Override
    public void onOpenLink(String link, String title, String thNail) {
        // The link, title and thumbnail pass unchanged to the listener's onShareClicked.
        // onLoginRequired and onOpenIssue likewise map to onFavoriteClicked and onReportClicked.
        listener.onShareClicked(link, title, thNail);
    }

    @Override
    public void onLoginRequired(String link, String title, String thNail) {
        listener.onFavoriteClicked(link, title, thNail);
    }

    /**
     * Before the first page the list fades out completely. After that it dims to half opacity so
     * existing posts stay visible under the progress view. The progress view becomes VISIBLE only
     * when its fade-in ends.
     */
    public void showProgress() {
        if (postsRecycler.getAdapter() == null) {
            postsRecycler.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);
        } else {
            postsRecycler.animate().alpha(0.5f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);
        }
        progressView.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onOpenIssue(String link, String title, String thNail) {
        listener.onReportClicked(link, title, thNail);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must implement ArticleActionListener or attaching fails with a
        // RuntimeException. onDetach clears the reference again.
        if (context instanceof ArticleActionListener) {
            listener = (ArticleActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ILanguageChosen");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, userId and postUserId stay null and are passed to the API as null.
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            postUserId = getArguments().getString("postUserId");
            String isLiked = getArguments().getString("isLiked");
            String storeId = getArguments().getString("storeId");
            String language = getArguments().getString("language");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_community_user_posts, container, false);
        rootLayout = v.findViewById(R.id.mainLayout1);
        progressView = v.findViewById(R.id.community_user_post_activity_progress);
        refreshLayout = v.findViewById(R.id.community_user_post_refresh_layout);
        failureLayout = v.findViewById(R.id.community_user_post_activity_failure_layout);
        postsRecycler = v.findViewById(R.id.community_user_post_recycler);
        failureText = v.findViewById(R.id.community_user_post_activity_failure_text_view);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        postsRecycler.setLayoutManager(layoutManager);
        // SpacingItemDecoration reads getActivity in its constructor, which works here because
        // onCreateView runs only while attached.
        postsRecycler.addItemDecoration(new SpacingItemDecoration());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Despite the name, this is the adapter's total item count, not the number of
                // items on screen.
                int visibleItemCount = layoutManager.getItemCount();
                // Position 0 must be fully on screen. With no completely visible item this returns
                // RecyclerView.NO_POSITION (-1), which blocks the refresh.
                int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                // A refresh is honoured when the failure panel is showing, or when the list has
                // items and its first visible item is position 0. In every other case the spinner
                // is simply stopped.
                if (visibleItemCount > 0 || failureLayout.getVisibility() == View.VISIBLE) {
                    if (firstVisibleItemPosition == 0 || failureLayout.getVisibility() == View.VISIBLE) {
                        if (AppUtils.isNetworkConnected(getActivity())) {
                            refreshLayout.setRefreshing(true);
                            // Resetting to page 1 makes the refresh fetch the first page again.
                            // Because isRefreshing is true, onPostExecute hands the result to
                            // addPosts with true.
                            currentPage = 1;
                            loadPosts();
                        } else {
                            refreshLayout.setRefreshing(false);
                            showSnackbar(getResources().getString(R.string.check_your_internet));
                        }
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        postsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = postsRecycler.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // True when the last item is on screen. Example: 30 items, first visible position
                // 25 and 5 children on screen gives 25 + 5 = 30, which triggers a load.
                if ((visibleItemCount + pastVisibleItems) == totalItemCount) {
                    // A value of 0 means the last page has already arrived, so scrolling at the
                    // end does nothing more.
                    if (currentPage > 0) {
                        if (!isLoadingMore && AppUtils.isNetworkConnected(getActivity())) {
                            isLoadingMore = true;
                            showProgress();
                            loadPosts();
                        }
                    }
                }
            }
        });
        // The initial load runs each time the view is created, using whatever currentPage holds at
        // that moment.
        loadPosts();
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSharePost(Drawable icon, PostModels.Post post) {
        listener.setPostImage(icon, post);
    }

    @Override
    public void onCommentClicked(String postId, String contentType, String position) {
        new AsyncTask<String, String, DeletePost>() {
            @Override
            protected DeletePost doInBackground(String... params) {
                DeletePost data = null;
                Call<DeletePost> call = ApiServiceFactory.createCommunityEndpointService().deletePost(postId, contentType);
                try {
                    data = call.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(final DeletePost data) {
                super.onPostExecute(data);
                if (data != null && data.getStatus().equals("Success"))
                    postsAdapter.removePost(Integer.valueOf(position));
                hideProgress();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId, userId);
    }

    @Override
    public void onLikePost(final int position, String postId, String contentType, String actionType, String isLiked) {
        // Task inputs are postId, contentType, postUserId, actionType and userId. The call passes
        // userId (inputs[4]) first, followed by the other four in order.
        new AsyncTask<String, Void, UserAction>() {
            @Override
            protected UserAction doInBackground(String... inputs) {
                UserAction data = null;
                Call<UserAction> call = ApiServiceFactory.createCommunityEndpointService().usrAction(inputs[4], inputs[0], inputs[1], inputs[2], inputs[3]);
                try {
                    data = call.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(UserAction data) {
                super.onPostExecute(data);
                hideProgress();
                // Status "1", compared case-insensitively, counts as success. The adapter row at
                // position then gets the server's like count and a success snackbar is shown.
                if (isAdded() && data != null && data.getStatuscode().equalsIgnoreCase("1")) {
                    postsAdapter.updatePostLikes(position, data.getLikecount());
                    showSnackbar(getResources().getString(R.string.success));
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId, contentType, postUserId, actionType, userId);
    }

    /**
     * Adds 5dp above and below each item and 10dp above the first. Adjacent items therefore sit
     * 10dp apart. Example: at density 2, spacing is 10px and the first item's top offset is 20px.
     */
    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingItemDecoration() {
            spacing = (int) (AppUtils.dpToPixels(5.0f, getActivity()));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.bottom = spacing;
                outRect.top = spacing;
            }
        }
    }
}
