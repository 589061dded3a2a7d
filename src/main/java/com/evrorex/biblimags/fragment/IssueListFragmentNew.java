/*
 * Shows one magazine's issues in a grid. Once the view exists it loads the first page of issue
 * details in the background, and it loads further pages as the user scrolls to the end.
 * onIssueDetailsLoaded2 keeps the metadata, gold status and user details, builds the adapter, and
 * wires the item, scroll and scroll-to-top listeners. Each page of issues then starts a price
 * lookup over its index range, and the adapter applies the result. The issues list, the
 * isLoadingMore flag and the downloaded-id list are shared by these callbacks and by the public
 * reload methods the host activity calls after downloads or purchases.
 */
package com.evrorex.biblimags.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.SpacingItemDecoration;
import com.evrorex.biblimags.adapters.RecentIssueAdapter;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.c.MagazineViewListener;
import com.evrorex.biblimags.models.ForexPrice;
import com.evrorex.biblimags.models.GetMagazineData;
import com.evrorex.biblimags.models.GetPriceFromIdentifier;
import com.evrorex.biblimags.models.GetPriceResult;
import com.evrorex.biblimags.models.IssueDetailsHolder;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.PurchaseNotifyModel;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.task.IssueDetailsTask2;
import com.evrorex.biblimags.task.IssuePriceTask;
import com.evrorex.biblimags.task.IssuesLoadTask;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;

/**
 * The three implemented interfaces are the callbacks for the first-page load, the later page loads
 * and the price lookups, and all of them report back to this fragment.
 */
public class IssueListFragmentNew extends Fragment implements IssueDetailsTask2.IssueDetailsListener, IssuesLoadTask.ProgressListener, IssuePriceTask.PriceResultListener {

    /**
     * Read from the "arg_magazineId" argument and passed to both load tasks and to the
     * downloaded-edition query.
     */
    private String magazineId;
    private MagazineViewListener fragmentListener;
    private IabHelper billingHelper;
    private RequestManager requestManager;
    private RecyclerView issuesRecyclerView;
    private String screenType;
    private RecentIssueAdapter issuesAdapter;
    /**
     * Blocks onScrolled from starting a second page request while one is in flight.
     */
    private boolean isLoadingMore;
    /**
     * Every issue loaded so far, in page order. Its last element's published date is the cursor
     * for the next page, and its size gives the start index of the next price range.
     */
    private ArrayList<Issues> issues = new ArrayList<>();
    private CustomGridLayoutManager layoutManager;
    private GetMagazineData magazineData;
    private String magazineName;
    /**
     * Stays "0" until onIssueDetailsLoaded2 sets it to "1", "2" or "3". Only "1" and "2" come with
     * isGoldUser, so only those two open issues on gold access.
     */
    private String goldStatus = "0";
    private ForexPrice forexPrice;
    private String libraryId;
    private Button scrollTopButton;
    private boolean isGoldUser;
    private UserDetails userDetails;
    private MagazineDao database;
    /**
     * Downloaded edition ids from the database query with flag "1". Each reload method replaces
     * the list, and the adapter is given the new one.
     */
    private ArrayList<String> editionIds = new ArrayList<>();

    /**
     * Hands the index range to a new IssuePriceTask with this fragment as its listener. The prices
     * come back through onPriceResult, which passes the same range on to the adapter.
     */
    private void fetchPrices(GetPriceFromIdentifier identifier) {
        resetState();
        new IssuePriceTask(this, billingHelper, forexPrice, identifier);
    }

    private void resetState() {
    }

    /**
     * The argument keys must match the ones onCreate reads, or magazineId and libraryId stay null.
     */
    public static IssueListFragmentNew newInstance(String mId, String libraryId) {
        IssueListFragmentNew f = new IssueListFragmentNew();
        Bundle args = new Bundle();
        args.putString("arg_magazineId", mId);
        args.putString("arg_library_id", libraryId);
        f.setArguments(args);
        return f;
    }

    /**
     * Tags the issue with this fragment's magazine id before the host opens it with the given
     * access-type code.
     */
    private void openIssue(Issues issue, String accessType, String userId) {
        if (fragmentListener != null)
            issue.setMid(magazineId);
        fragmentListener.openIssue(issue, accessType, userId, false, true);
    }

    /**
     * Appends a later page. The adapter gets the page first, and then the range of new positions
     * is priced. For example, 20 issues loaded and a page of 10 gives a price range from 20 to 30.
     * isLoadingMore is cleared even for a null result, so a later scroll to the bottom can try
     * again. The isAdded check drops results that arrive after the fragment is detached.
     */
    @Override
    public void onIssuesUpdated(IssuesLoadTask.ProgressData result) {
        if (this.isAdded()) {
            isLoadingMore = false;
            if (result != null) {
                issuesAdapter.addIssues(result.getIssues(), result.getKeywords(), result.getPrices());
                int previousSize = issues.size();
                issues.addAll(result.getIssues());
                GetPriceFromIdentifier identifier = new GetPriceFromIdentifier();
                identifier.setStartPosition(previousSize);
                identifier.setEndPosition(issues.size());
                identifier.setSpecialIssue(false);
                identifier.setIssuesArrayList(result.getIssues());
                fetchPrices(identifier);
            }
            if (fragmentListener != null) {
                fragmentListener.refreshContent();
            }
        }
    }

    /**
     * Handles the first page only when it has metadata and at least one issue. It replaces the
     * whole issues list, so a repeated call starts the list over.
     */
    @Override
    public void onIssueDetailsLoaded2(IssueDetailsHolder result) {
        if (this.isAdded()) {
            if (result != null && result.getMetaData() != null && result.getIssueList() != null && result.getIssueList().size() > 0) {
                issues.clear();
                issues.addAll(result.getIssueList());
                magazineData = result.getMetaData();
                magazineName = result.getMetaData().getMag_Name();
                forexPrice = result.getForexPrice();
                userDetails = result.getUserDetails();
                // Status "1" or "2" marks a gold user with that status. Status "3" keeps the user
                // non-gold with status "3". Any other status falls back to the geo flag, which
                // gives gold status "1". For example, status "0" with isGeoBasedGoldUser true ends
                // as isGoldUser true and goldStatus "1".
                if (result.getGoldStatus().equalsIgnoreCase("1") || result.getGoldStatus().equalsIgnoreCase("2")) {
                    isGoldUser = true;
                    goldStatus = result.getGoldStatus();
                } else if (result.getGoldStatus().equalsIgnoreCase("3")) {
                    goldStatus = "3";
                } else if (result.isGeoBasedGoldUser()) {
                    isGoldUser = true;
                    goldStatus = "1";
                }
                // Turning off change animations makes single-item updates such as prices or
                // download progress redraw in place, without a cross-fade. The cast fails if the
                // animator is not a SimpleItemAnimator, and the catch lets setup continue.
                try {
                    ((SimpleItemAnimator) issuesRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                issuesAdapter = new RecentIssueAdapter(getActivity(), false, requestManager, result);
                issuesAdapter.setSubscriptionId(libraryId);
                issuesRecyclerView.setAdapter(issuesAdapter);

                // Gives the new adapter the downloaded editions, so their cells show that state
                // from the first bind.
                editionIds = database.getDownloadedEditionIds(magazineId, "1");
                issuesAdapter.setDownloadingIds(editionIds);

                issuesAdapter.setListener(new RecentIssueAdapter.IssueActionListener() {
                    @Override
                    public void showDescription(String magazineId, String title, String issuePrice, String issueCost) {
                        if (fragmentListener != null) {
                            fragmentListener.showPurchaseOptions(magazineId, title, issuePrice, issueCost);
                        }
                    }

                    @Override
                    public void showNewUserDialog() {
                        if (fragmentListener != null) {
                            fragmentListener.onLoadStarted();
                        }
                    }

                    // Picks an access-type code for the host. Gold users get their gold status,
                    // "1" or "2". Other users get "3" for purchased, "4" for free and "5"
                    // otherwise. Purchased is checked before free, so an edition in both lists
                    // opens as "3".
                    @Override
                    public void openIssue(Issues issue, ArrayList<String> purchasedIds, ArrayList<String> freeIds) {
                        // New users get the login dialog instead of the issue
                        if (PreferenceHelper.getInstance(getActivity()).getString("isNewUser").equals("1")) {
                            AppUtils.showAutoLoginDialog(getActivity());
                            return;
                        }
                        if (issue != null) {
                            if (isGoldUser) {
                                if (goldStatus.equalsIgnoreCase("1")) {
                                    IssueListFragmentNew.this.openIssue(issue, "1", userDetails.getUserID());
                                } else if (goldStatus.equalsIgnoreCase("2")) {
                                    IssueListFragmentNew.this.openIssue(issue, "2", userDetails.getUserID());
                                }
                            } else {
                                if (purchasedIds.contains(issue.getEditionId())) {
                                    IssueListFragmentNew.this.openIssue(issue, "3", userDetails.getUserID());
                                } else if (freeIds.contains(issue.getEditionId())) {
                                    IssueListFragmentNew.this.openIssue(issue, "4", userDetails.getUserID());
                                } else {
                                    IssueListFragmentNew.this.openIssue(issue, "5", userDetails.getUserID());
                                }
                            }
                        }
                    }

                    @Override
                    public void openIssueById(String editionId) {
                        if (fragmentListener != null) {
                            fragmentListener.showDialog(magazineName, editionId, "1");
                        }
                    }

                    @Override
                    public void showPurchaseDialog() {
                        if (fragmentListener != null) {
                            fragmentListener.onLoadFinished();
                        }
                    }
                });

                // Created and added each time a first page loads successfully. It reads the shared
                // issues, magazineData and isLoadingMore fields at scroll time, not at creation.
                RecyclerView.OnScrollListener newsOnScrollListener = new RecyclerView.OnScrollListener() {
                    String lastIssueDate = "";

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Glide image requests pause while the user drags and resume when the list
                        // comes to rest. The settling state changes neither, so a fling keeps
                        // whatever state the drag left.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            requestManager.resumeRequests();
                        }
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            requestManager.pauseRequests();
                        }
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        int visibleItemCount = issuesRecyclerView.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                        // The scroll-to-top button shows only once the first visible position is
                        // 10 or more.
                        if (firstVisibleItemPosition >= 10) {
                            scrollTopButton.setVisibility(View.VISIBLE);
                        } else {
                            scrollTopButton.setVisibility(View.GONE);
                        }

                        // Load the next page once the end of the list is reached,
                        // unless the oldest issue is already shown
                        if ((firstVisibleItemPosition + visibleItemCount) == totalItemCount && !isLoadingMore) {
                            if (magazineData != null && issues != null && issues.size() > 0) {
                                try {
                                    // The next page is keyed by the last loaded issue's published
                                    // date. If reading it fails or it is empty, no request is
                                    // made.
                                    lastIssueDate = issues.get(issues.size() - 1).getEditionPublished();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    lastIssueDate = "";
                                }
                                if (!lastIssueDate.equals("")) {
                                    // Paging stops once the last loaded issue's date equals the
                                    // magazine's first-issue date.
                                    if (!magazineData.getAnd_first_issue_date().equals(lastIssueDate)) {
                                        // This flag is set before the task starts and cleared in
                                        // onIssuesUpdated, so repeated scroll events at the bottom
                                        // start only one page request at a time.
                                        isLoadingMore = true;
                                        if (fragmentListener != null) {
                                            fragmentListener.showError();
                                        }
                                        IssuesLoadTask task = new IssuesLoadTask();
                                        task.initForFragment(IssueListFragmentNew.this);
                                        // The arguments are the magazine id and the date cursor.
                                        // initForFragment routes the result to onIssuesUpdated on
                                        // this fragment.
                                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, lastIssueDate);

                                    }
                                }
                            }
                        }
                    }
                };
                issuesRecyclerView.addOnScrollListener(newsOnScrollListener);
                // Prices the whole first page, from position 0 to its size. Later pages are priced
                // from onIssuesUpdated.
                GetPriceFromIdentifier identifier = new GetPriceFromIdentifier();
                identifier.setStartPosition(0);
                identifier.setEndPosition(result.getIssueList().size());
                identifier.setSpecialIssue(false);
                identifier.setIssuesArrayList(result.getIssueList());
                fetchPrices(identifier);
                if (fragmentListener != null) {
                    fragmentListener.refreshContent();
                }
                // SNAP_TO_START lines position 0 up with the top edge of the list when the smooth
                // scroll ends.
                RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(getActivity()) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                // One scroller instance is reused, and its target is reset to 0 before each
                // scroll.
                scrollTopButton.setOnClickListener(view -> {
                    scroller.setTargetPosition(0);
                    layoutManager.startSmoothScroll(scroller);
                });
            }
        }
    }

    /**
     * Re-queries the downloaded editions for the given magazine and redraws only the given
     * edition's item. Nothing happens to the adapter if the first page has not loaded yet.
     */
    public void reloadEditions(String mId, String downloadedId) {
        editionIds.clear();
        editionIds = database.getDownloadedEditionIds(mId, "1");
        if (issuesAdapter != null) {
            issuesAdapter.setDownloadingIds(editionIds);
            issuesAdapter.refreshItem(downloadedId);
        }
    }

    /**
     * Same query as reloadEditions, but it marks the given edition complete in the adapter before
     * handing over the new id list.
     */
    public void reloadIssuesWithHeader(String downloadedId, String mId) {
        editionIds.clear();
        editionIds = database.getDownloadedEditionIds(mId, "1");
        if (issuesAdapter != null) {
            issuesAdapter.markDownloadComplete(downloadedId);
            issuesAdapter.setDownloadingIds(editionIds);
        }
    }

    /**
     * Same steps as reloadEditions: refresh the downloaded ids, then redraw the one edition.
     */
    public void reloadIssueSelection(String downloadedId, String mId) {
        editionIds.clear();
        editionIds = database.getDownloadedEditionIds(mId, "1");
        if (issuesAdapter != null) {
            issuesAdapter.setDownloadingIds(editionIds);
            issuesAdapter.refreshItem(downloadedId);
        }
    }

    /**
     * Forwards a download-progress broadcast for one edition to the adapter, which finds the
     * matching item.
     */
    public void handleIntentResult(Intent progressIntent, String mId, String editionId) {
        if (issuesAdapter != null) {
            issuesAdapter.updateDownloadProgress(progressIntent, editionId);
        }
    }

    /**
     * Passes a purchase notice to the adapter so newly bought editions change state. It is ignored
     * once detached or before the adapter exists.
     */
    public void onPurchaseNotified(PurchaseNotifyModel result) {
        if (this.isAdded()) {
            if (issuesAdapter != null) {
                issuesAdapter.updatePurchases(result);
            }
        }
    }

    /**
     * The cast requires the host activity to implement MagazineViewListener, otherwise attaching
     * throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            fragmentListener = (MagazineViewListener) getActivity();
        }
    }

    /**
     * Reads the arguments, binds Glide to this fragment's lifecycle and opens the database used
     * for downloaded-edition queries. If the handle from openDatabase is not open, it falls back
     * to openWritableDatabase.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            magazineId = getArguments().getString("arg_magazineId");
            libraryId = getArguments().getString("arg_library_id");
        }

        requestManager = Glide.with(this);
        new com.bumptech.glide.request.RequestOptions();
        database = new MagazineDao(getActivity());
        if (!database.openDatabase().isOpen()) {
            database.openWritableDatabase();
        }
    }

    /**
     * The screen_type resource picks the grid. "1" gives 2 columns with spacing 5. "2" gives 3
     * columns in portrait and 4 in landscape with spacing 10. "3" gives 4 and 6 columns with
     * spacing 15.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_issue_list_fragment_new, container, false);

        screenType = getResources().getString(R.string.screen_type);

        issuesRecyclerView = (RecyclerView) rootView.findViewById(R.id.issues_fragment_recycler_view_list);
        // Item changes never resize the RecyclerView itself, so it can skip re-measuring on
        // adapter updates.
        issuesRecyclerView.setHasFixedSize(true);
        scrollTopButton = (Button) rootView.findViewById(R.id.btn_to_scroll_top);
        if (screenType.equalsIgnoreCase("1")) {
            issuesRecyclerView.addItemDecoration(new SpacingItemDecoration(5));
            layoutManager = new CustomGridLayoutManager(getActivity(), 2);
            issuesRecyclerView.setLayoutManager(layoutManager);
        } else if (screenType.equalsIgnoreCase("2")) {
            int orientation = getResources().getConfiguration().orientation;
            issuesRecyclerView.addItemDecoration(new SpacingItemDecoration(10));
            int spanCount;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                spanCount = 3;
            } else {
                spanCount = 4;
            }
            layoutManager = new CustomGridLayoutManager(getActivity(), spanCount);

            issuesRecyclerView.setLayoutManager(layoutManager);
        } else if (screenType.equalsIgnoreCase("3")) {
            int orientation = getResources().getConfiguration().orientation;
            int spanCount;
            issuesRecyclerView.addItemDecoration(new SpacingItemDecoration(15));
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                spanCount = 4;
            } else {
                spanCount = 6;
            }
            layoutManager = new CustomGridLayoutManager(getActivity(), spanCount);
            issuesRecyclerView.setLayoutManager(layoutManager);
        }

        return rootView;
    }

    /**
     * Clears and drops the adapter and pauses image loading. Nulling fragmentListener makes later
     * callbacks that check it do nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (issuesAdapter != null) {
            issuesAdapter.clearAll();
            issuesAdapter = null;
        }
        if (requestManager != null) {
            requestManager.pauseRequests();
        }
        fragmentListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Images resume here after any pause from onDetach. The first page is requested with an empty
     * second argument, where page loads pass a date cursor.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestManager.resumeRequests();
        new IssueDetailsTask2(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, "");
    }

    /**
     * Applies prices to the adapter over the range carried back in the result, the same range that
     * fetchPrices sent out.
     */
    @Override
    public void onPriceResult(GetPriceResult result) {
        if (this.isAdded()) {
            issuesAdapter.updatePrices(result.getPriceArrayList(), result.getStartPosition(), result.getEndPosition());
        }
    }

    /**
     * A GridLayoutManager with predictive item animations turned off. Any
     * IndexOutOfBoundsException thrown during child layout is caught and printed, so layout does
     * not crash the app.
     */
    public static class CustomGridLayoutManager extends GridLayoutManager {
        public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public CustomGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

}
