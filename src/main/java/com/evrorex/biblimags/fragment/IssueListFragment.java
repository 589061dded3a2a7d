/*
 * Shows one magazine's issues in a grid, loads older pages as the user scrolls, and passes taps on
 * to the hosting activity. After the view is created an IssueDetailsTask starts. Its callback,
 * onIssueDetailsLoaded, stores the user, gold-status and price data, builds the IssueListAdapter
 * and scroll listener, and requests prices for the first page. Scrolling to the end starts an
 * IssuesLoadTask; onIssuesUpdated then appends that page and requests prices for only the new
 * range, and onPriceResult writes them into the adapter. The host, cast to MagazineViewListener in
 * onAttach, receives user actions, and its calls to the public methods push download and purchase
 * changes back into the adapter.
 */
package com.evrorex.biblimags.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.adapters.IssueListAdapter;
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
import com.evrorex.biblimags.task.IssueDetailsTask;
import com.evrorex.biblimags.task.IssuePriceTask;
import com.evrorex.biblimags.task.IssuesLoadTask;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;

public class IssueListFragment extends Fragment implements IssuesLoadTask.ProgressListener, IssueDetailsTask.IssueDetailsListener, IssuePriceTask.PriceResultListener {
    /**
     * Starts at "0". onIssueDetailsLoaded sets it to "1" or "2" (or "1" for a geo-based gold user)
     * or "3", and the tap handler turns it into the status code passed to the reader.
     */
    private String goldStatus = "0";
    /**
     * Downloaded edition ids read from the database. Each refresh replaces the list with a new one
     * from the DAO and hands it to the adapter through setExtraIds.
     */
    private ArrayList<String> editionIds = new ArrayList<String>();
    private String magazineId, magazineName;
    private String screenType;
    private MagazineViewListener listener;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private IssueListAdapter issuesAdapter;
    private RequestManager requestManager;
    private String libraryId = "";
    /**
     * Mirrors the issues given to the adapter. Its size before an append is where the next price
     * range starts, and its last element supplies the published date used to request the next
     * page.
     */
    private ArrayList<Issues> issues = new ArrayList<>();
    /**
     * Set before an IssuesLoadTask starts and cleared in onIssuesUpdated, so further scroll events
     * at the bottom don't start overlapping loads.
     */
    private boolean loadingMore = false;
    private UserDetails userDetails;
    private IabHelper iabHelper;
    private ForexPrice forexPrice;
    /**
     * True only for gold status "1" or "2" or a geo-based gold user; taps then open the issue with
     * the gold status instead of checking the free and priced lists.
     */
    private boolean goldUser;
    private MagazineDao dbHelper;
    private GetMagazineData metaData;
    /**
     * Size of issues just before the latest page was appended, used as the start of that page's
     * price range.
     */
    int previousIssueCount;

    public IssueListFragment() {
    }

    /**
     * The description action calls this with empty magazine and edition ids and puts its own two
     * values in the last two slots.
     */
    private void forwardIssueClick(String magazineId, String editionId,String priceId,String isSpecial) {
        if (listener != null) {
            listener.showPurchaseOptions(magazineId, editionId, priceId,isSpecial);
        }
    }

    private void resetPriceState() { }

    /**
     * The GetPriceFromIdentifier carries a start and end position; onPriceResult gets the same
     * positions back so the adapter replaces prices only in that range.
     */
    private void fetchPrices(GetPriceFromIdentifier prices) {
        resetPriceState();
        new IssuePriceTask(this, iabHelper, forexPrice,prices);
    }

    @Override
    public void onPriceResult(GetPriceResult data) {
        // Price results can arrive after the fragment is detached, and this check drops them then.
        if (!isAdded()) return;
        if (issuesAdapter != null) {
            issuesAdapter.replacePrices(data.getPriceArrayList() ,data.getStartPosition(),data.getEndPosition());
        }
    }
    @Override
    public void onIssueDetailsFailed() {

    }

    /**
     * The ids travel in the argument Bundle so they survive when the framework recreates the
     * fragment with the empty constructor; onCreate reads them back.
     */
    public static IssueListFragment newInstance(String magazineId, String magazineTitle) {
        IssueListFragment fragment = new IssueListFragment();
        Bundle args = new Bundle();
        args.putString("arg_magazineId", magazineId);
        args.putString("arg_magazine_name", magazineTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stamps this fragment's magazine id onto the issue before the host opens it with the given
     * status code and user id.
     */
    private void openIssueReader(Issues coverDetails, String goldStatus, String userId) {
        if (listener != null) {
            coverDetails.setMid(magazineId);
        }
        listener.openIssue(coverDetails,goldStatus, userId, true, true);
    }

    private void openMagazineDetails(String editionId, String gold) {
        if (listener != null) {
            listener.showDialog(magazineName, editionId, gold);
        }
    }

    /**
     * A user counts as signed in only when the id is non-null, non-empty and not "0". Otherwise
     * the host gets onLoadFinished instead of openIssueAt.
     */
    private void openIssueForUser(Issues issues, String magId, boolean isNewUser) {
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equalsIgnoreCase("0")) {
            if (listener != null) {
                listener.openIssueAt(magId, issues, isNewUser);
            }
        } else {
            if (listener != null) {
                listener.onLoadFinished();
            }
        }
    }


    @Override
    public void onIssuesUpdated(IssuesLoadTask.ProgressData data) {
        if (isAdded()) {

            loadingMore = false;
            if (data != null) {
                issuesAdapter.addIssues(data.getIssues(), data.getKeywords(), data.getPrices());
                // Read after the adapter update but before addAll, so it holds the size before
                // this page.
                previousIssueCount = issues.size();
                issues.addAll(data.getIssues());
                loadingMore = false;
                GetPriceFromIdentifier prices = new GetPriceFromIdentifier();
                prices.setStartPosition(previousIssueCount);
                prices.setEndPosition(issues.size());
                prices.setSpecialIssue(false);
                prices.setIssuesArrayList(data.getIssues());
                fetchPrices(prices);
            }
            if (listener != null) {
                listener.refreshContent();
            }
        }
    }

    /**
     * Re-reads the downloaded ids (flag "1") and redraws only the given edition; updateIssues
     * below does the same.
     */
    public void reloadIssues(String magazineId, String editionId) {
        editionIds.clear();
        editionIds = dbHelper.getDownloadedEditionIds(magazineId, "1");
        if (issuesAdapter != null) {
            issuesAdapter.setExtraIds(editionIds);
            issuesAdapter.refreshItem(editionId);
        }
    }

    /**
     * Marks the current edition downloaded first, then hands over the refreshed id list.
     */
    public void refreshEditionList(String currentEd, String magazineId) {
        editionIds.clear();
        editionIds = dbHelper.getDownloadedEditionIds(magazineId, "1");
        if (issuesAdapter != null) {
            issuesAdapter.markDownloaded(currentEd);
            issuesAdapter.setExtraIds(editionIds);
        }
    }

    public void updateIssues(String editionId, String magazineId) {
        editionIds.clear();
        editionIds = dbHelper.getDownloadedEditionIds(magazineId, "1");
        if (issuesAdapter != null) {
            issuesAdapter.setExtraIds(editionIds);
            issuesAdapter.refreshItem(editionId);
        }
    }

    /**
     * Only the edition id and intent reach the adapter, which reads download progress from the
     * intent; the magazine id is not used.
     */
    public void forwardActivityResult(Intent intent, String magazineId, String editionId) {
        if (issuesAdapter != null) {
            issuesAdapter.updateDownloadProgress(intent,editionId);
        }
    }

    public void onPurchaseNotified(PurchaseNotifyModel data) {
        if (!isAdded()) return;
        if (issuesAdapter != null) {
            issuesAdapter.updatePurchases(data);
        }

    }

    /**
     * The listener is set only when the context is an Activity, and the cast throws
     * ClassCastException if that activity does not implement MagazineViewListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            listener = (MagazineViewListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            magazineId = getArguments().getString("arg_magazineId");
            magazineName = getArguments().getString("arg_magazine_name");
        }
        // Tries a normal open first and falls back to a writable open when the returned database
        // is not open.
        dbHelper = new MagazineDao(getActivity());
        if (!dbHelper.openDatabase().isOpen()) {
            dbHelper.openWritableDatabase();
        }
        // Bound to this fragment's lifecycle. Requests are paused while the user drags the list
        // and on detach, and resumed when the view is created and when scrolling stops.
        requestManager = Glide.with(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_issue_list_fragment_new, container, false);
        // The screen_type resource picks the grid: "1" gives 2 columns, "2" gives 3 in portrait or
        // 4 in landscape, and "3" gives 4 in portrait or 6 in landscape.
        screenType = getResources().getString(R.string.screen_type);
        recyclerView = view.findViewById(R.id.issues_fragment_recycler_view_list);
        recyclerView.setHasFixedSize(true);
        libraryId = PreferenceHelper.getInstance(getActivity()).getString("smartzone_libId", "");
        if (screenType.equalsIgnoreCase("1")) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setPadding(5, 5, 5, 0);
        } else if (screenType.equalsIgnoreCase("2")) {
            int mNoOfColumns = 4;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mNoOfColumns = 3;
            }
            layoutManager = new GridLayoutManager(getActivity(), mNoOfColumns);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setPadding(10, 10, 10, 0);
        } else if (screenType.equalsIgnoreCase("3")) {
            int mNoOfColumns = 6;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mNoOfColumns = 4;
            }
            layoutManager = new GridLayoutManager(getActivity(), mNoOfColumns);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setPadding(15, 10, 15, 0);
        }
        return view;
    }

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
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestManager.resumeRequests();
        new IssueDetailsTask(this, magazineId, "");
    }

    @Override
    public void onIssueDetailsLoaded(IssueDetailsHolder holder) {
        if (!isAdded()) return;
        if (holder == null || holder.getSpecialIssueList() == null
                || holder.getSpecialIssueList().size() <= 0) {
            return;
        }

        userDetails = holder.getUserDetails();
        forexPrice = holder.getForexPrice();

        // "1" and "2" make a gold user and keep the status. "3" is kept without gold access. Any
        // other value becomes "1" with gold access only when the holder reports a geo-based gold
        // user.
        if (holder.getGoldStatus().equalsIgnoreCase("1") || holder.getGoldStatus().equalsIgnoreCase("2")) {
            goldUser = true;
            this.goldStatus = holder.getGoldStatus();
        } else if (holder.getGoldStatus().equalsIgnoreCase("3")) {
            goldStatus = "3";
        } else {
            if (holder.isGeoBasedGoldUser()) {
                goldUser = true;
                goldStatus = "1";
            }
        }

        this.metaData = holder.getMetaData();
        issues.clear();
        issues.addAll(holder.getSpecialIssueList());
        // Turns off change animations so per-item refreshes and price updates redraw without a
        // cross-fade. The cast throws if the animator is not a SimpleItemAnimator, and that case
        // is caught.
        try {
            ((androidx.recyclerview.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses the fragment's own recyclerView field rather than the callback parameter.
                int visibleItemCount = IssueListFragment.this.recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // Reached the end of the list: load the next page unless the oldest issue is already shown
                if ((visibleItemCount + pastVisibleItems)
                        == totalItemCount) {
                    if (!loadingMore) {
                        if (metaData == null || issues == null || issues.size() <= 0)
                            return;

                        // Stays empty if reading the last issue throws, and the empty check below
                        // then skips paging.
                        String lastPublished = "";

                        try {
                            lastPublished = issues.get(issues.size() - 1).getEditionPublished();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (!lastPublished.equals("")) {
                            if (!(metaData.getAnd_first_issue_date().equals(lastPublished))) {
                                loadingMore = true;
                                if (listener != null) {
                                    // The host is told through showError as soon as a page load
                                    // begins.
                                    listener.showError();
                                }
                                IssuesLoadTask issuesLoadTask = new IssuesLoadTask();
                                issuesLoadTask.initForSpecialFragment(IssueListFragment.this, true);
                                // Runs on the thread pool so it doesn't wait behind other
                                // AsyncTasks on the serial executor. The last published date is
                                // the cursor for the next page.
                                issuesLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, lastPublished);
                            }
                        }

                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 0 (idle) resumes image loads and state 1 (dragging) pauses them; state 2
                // (settling) leaves them as they are.
                if (newState == 0) {
                    requestManager.resumeRequests();
                }
                if (newState == 1) {
                    requestManager.pauseRequests();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // The adapter is built from the details holder, then filtered by the library id read from
        // preferences in onCreateView, and given the downloaded edition ids.
        issuesAdapter = new IssueListAdapter(getActivity(), requestManager, holder, true);
        recyclerView.setAdapter(issuesAdapter);
        issuesAdapter.setFilterText(libraryId);

        editionIds = dbHelper.getDownloadedEditionIds(magazineId, "1");
        issuesAdapter.setExtraIds(editionIds);

        issuesAdapter.setListener(new IssueListAdapter.IssueActionListener() {
            @Override
            public void showDescription(String magazineId, String magazineTitle) {
                forwardIssueClick("", "", magazineId, magazineTitle);
            }

            @Override
            public void onBuyWithPrice(boolean isNew, Issues issue, String magId) {
                openIssueForUser(issue, magId, isNew);
            }

            @Override
            public void onIssueClick(Issues coverDetails, ArrayList<String> issFreeFreeUnPaid, ArrayList<String> issEditionIdsPrice) {
                if (PreferenceHelper.getInstance(getActivity()).getString("isNewUser").equals("1")) {
                    AppUtils.showAutoLoginDialog(getActivity());
                } else if (coverDetails != null) {
                    if (goldUser) {
                        if (goldStatus.equalsIgnoreCase("1")) {
                            openIssueReader(coverDetails, "1", userDetails.getUserID());
                        } else if (goldStatus.equalsIgnoreCase("2")) {
                            openIssueReader(coverDetails, "2", userDetails.getUserID());
                        }
                    } else {
                        if (issFreeFreeUnPaid.contains(coverDetails.getEditionId())) {
                            openIssueReader(coverDetails, "3", userDetails.getUserID());
                        } else if (issEditionIdsPrice.contains(coverDetails.getEditionId())) {
                            openIssueReader(coverDetails, "4", userDetails.getUserID());
                        } else {
                            openIssueReader(coverDetails, "5", userDetails.getUserID());
                        }
                    }
                }
            }

            @Override
            public void onEditionRead(String editionId) {
                // The second argument to showDialog is always "1" here, whatever the user's gold
                // status.
                openMagazineDetails(editionId, "1");
            }

            @Override
            public void onSignInRequired() {
                if (listener != null) {
                    listener.onLoadStarted();
                }
            }

            @Override
            public void onSubscribeRequired() {
                if (listener != null) {
                    listener.onLoadFinished();
                }
            }
        });

        // The first price request covers the whole initial list, from 0 to its size, and is
        // flagged as special issues, unlike later pages.
        GetPriceFromIdentifier prices = new GetPriceFromIdentifier();
        prices.setStartPosition(0);
        prices.setEndPosition(holder.getSpecialIssueList().size());
        prices.setSpecialIssue(true);
        prices.setIssuesArrayList(holder.getSpecialIssueList());
        fetchPrices(prices);
    }
}
