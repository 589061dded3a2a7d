/*
 * Shows the user's collection in one RecyclerView, which switches between a grid of subscribed or
 * gold-lite magazines (GoldAdapter) and a list of single-issue purchases (PurchaseAdapter).
 * onCreate reads the user and sizes from MagazineDao and the screen, onCreateView calls
 * loadUserData, and loadUserData configures the sort and filter labels, picks an adapter for the
 * current FilterType and, after a short delay, calls loadPurchases to refill the shared purchase
 * lists. Both adapters rebuild their backing lists from those shared lists inside getItemCount and
 * sort them there with PurchaseComparator, so notifyDataSetChanged is what makes new data and a
 * new sortOrder appear. For single issues, IssueSyncTask fills in missing issue details from the
 * network and refreshes the list as it goes. Download broadcasts come in through
 * updateDownloadProgress, markDownloadComplete and markDownloadStopped, which find rows through
 * holderMap, visibleIssueIds and issueIds.
 */
package com.evrorex.biblimags.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.IssueActivityNew;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.GetMagGold;
import com.evrorex.biblimags.models.IsIssuePurchased;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.MagazineMetaDataNew;
import com.evrorex.biblimags.models.Magazines;
import com.evrorex.biblimags.models.Purchases;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.pdf.PDFActivity;
import com.evrorex.biblimags.utils.BaseAsyncTask;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;

/*My collection page*/

public class PurchasesFragment extends Fragment {

    /**
     * Shared by both adapters: setupGoldGrid and setupSingleIssues each install their own
     * GridLayoutManager and adapter on this same view.
     */
    RecyclerView recyclerView;
    LinearLayout contentLayout, nothingFoundLayout, headerContainer, sortContainer, filterContainer, gridContainer, alertLayout;
    private ImageLoader imageLoader;
    private Context context;
    private MagazineDao database;
    private String currentDate;
    private UserDetails userDetails;
    private GoldAdapter goldAdapter;
    private PurchaseAdapter purchaseAdapter;
    /**
     * Maps an issue id to the holder last bound for it, filled in
     * PurchaseAdapter.onBindViewHolder. Holders are recycled, so one holder can stay stored under
     * several ids, and the download callbacks also check that the row is in the visible range
     * before touching it.
     */
    private HashMap<String, RecyclerView.ViewHolder> holderMap = new HashMap<>();
    private View rootView;
    private Button loginButton;
    /**
     * Sent as the purchase type in the purchase check request and used when reloading
     * downloadingIds after a download completes or stops.
     */
    private String purchaseType = "1";
    /**
     * The order of the constants matters: showOptionDialog turns the dialog position straight into
     * FilterType.values()[position], so it must match the order of filterLabels, which is
     * subscription, single issues, gold lite.
     */
    public enum FilterType {
        SUBSCRIBE, SINGLE,MAGZTERGOLDLITE
    }

    /**
     * Like FilterType, the order must match sortLabels (A–Z, Z–A, latest), because the selected
     * position is used as the ordinal. PurchaseComparator reads the current value on every
     * comparison.
     */
    public static enum SortOrder {
        ASC, DESC, DATE
    }

    /**
     * Starting values only. configureOptions replaces filterType when the user data loads, and the
     * option dialog replaces both.
     */
    private FilterType filterType = FilterType.SUBSCRIBE;
    private SortOrder sortOrder = SortOrder.ASC;
    private TextView filterText, sortText;
    /**
     * initOptionLabels replaces both arrays, and configureOptions may then rebuild or shorten
     * them, so their lengths differ by account type.
     */
    public String[] filterLabels = new String[2];
    public String[] sortLabels = new String[3];
    private String screenType;
    private IntentFilter downloadFilter = null;
    private ArrayList<Issues> issuesList = new ArrayList<>();

    /**
     * Issue ids of singleIssueList in sorted order, rebuilt in PurchaseAdapter.getItemCount. The
     * download callbacks use indexOf here to find the matching list entry.
     */
    private ArrayList<String> issueIds = new ArrayList<>();
    /**
     * Backing list of GoldAdapter, cleared and refilled from subscribedPurchases or goldPurchases
     * on each getItemCount.
     */
    private ArrayList<Purchases> goldItems = new ArrayList<>();
    /**
     * Backing list of PurchaseAdapter, refilled from singlePurchases on each getItemCount while
     * the SINGLE filter is active.
     */
    private LinkedList<Purchases> singleIssueList = new LinkedList<>();
    /**
     * Ids that IssueSyncTask has resolved, either locally or over the network. Entries are only
     * ever appended.
     */
    ArrayList<String> handledIssueIds = new ArrayList<>();
    /**
     * Issue ids in the order their rows were first bound. Each id is added once. The download
     * callbacks compare an id's index here against the layout manager's visible positions.
     */
    private List<String> visibleIssueIds = new ArrayList<>();
    private String androidId;
    private FrameLayout animateLayout;
    private Call<MagazineMetaDataNew> metaDataCall;
    /**
     * Built in loadPurchases from the gold-lite magazines, one Purchases per magazine. It is empty
     * when the account has no type "2" gold entry or that entry lists more than five magazine ids.
     */
    private ArrayList<Purchases> goldPurchases = new ArrayList<>();
    private List<Purchases> subscriptionPurchases = new ArrayList<>();
    /**
     * Filled from database.getPurchases in loadPurchases and shown under the SUBSCRIBE filter.
     */
    private ArrayList<Purchases> subscribedPurchases = new ArrayList<>();
    /**
     * Filled from database.getPurchasesByUser. IssueSyncTask replaces its entries in place as it
     * resolves them.
     */
    private ArrayList<Purchases> singlePurchases = new ArrayList<>();
    /**
     * Edition ids from getDownloadedEditionIds. A bound row whose id is listed shows the stop
     * icon, and a tap on its download frame calls getDownloadUrl instead of starting a purchase
     * check.
     */
    private ArrayList<String> downloadingIds = new ArrayList<>();
    /**
     * Issue id to the first Issues fetched for it by IssueSyncTask.
     */
    private androidx.collection.ArrayMap<String,Issues> issueMap = new androidx.collection.ArrayMap<>();
    private com.evrorex.biblimags.views.TransparentProgressDialog loadingDialog;
    private ArrayList<GetMagGold> goldList = new ArrayList<>();
    private ArrayList<Magazines> magazinesList = new ArrayList<>();
    private GridLayoutManager gridLayoutManager;
    private GridLayoutManager singleIssueLayoutManager;
    private TextView nothingFoundText;

    /**
     * Kept so that the sort button can refuse to open while a single-issue sync is still running.
     */
    private IssueSyncTask syncTask;

    /**
     * Comma-separated magazine ids of the first gold entry, split in loadPurchases.
     */
    private String[] mids;
    /**
     * The host activity, cast in onCreate. The scroll listener forwards hide and show events to
     * it.
     */
    private com.evrorex.biblimags.views.ViewCallback scrollHost;
    private int orientation;
    private DisplayMetrics displayMetrics;

    /**
     * Fades showView in and hideView out over the platform's long animation time, and sets
     * hideView to GONE only when its fade ends. The isAdded check comes first because getResources
     * throws on a fragment that is no longer attached.
     */
    private void hideLoadingAnimation(final View showView,final View  hideView) {
        if (isAdded()) {
            // A ViewPropertyAnimator keeps its listener between animations. Clearing it here stops
            // a listener from an earlier animation on this view from firing at the end of this
            // one.
            showView.animate().alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);

            hideView.animate().alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            hideView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Dims dimView to 30% opacity and fades showView in over the short animation time. showView
     * becomes VISIBLE only in onAnimationEnd, so the overlay has to be VISIBLE already for the
     * fade to be seen before then.
     */
    private void showLoadingAnimation(final View dimView,final View showView) {
        dimView.animate().alpha(0.3f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);

        showView.animate().alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * The column count comes from an integer resource chosen by the current orientation. A new
     * GoldAdapter is created on every call, and its constructor also replaces the fragment's
     * imageLoader.
     */
    private void setupGoldGrid(){
        if (Configuration.ORIENTATION_PORTRAIT == getActivity().getResources().getConfiguration().orientation) {
            gridLayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count));
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            gridLayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_land));
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(gridLayoutManager);
        }

        goldAdapter = new GoldAdapter(context);
        recyclerView.setAdapter(goldAdapter);
    }

    /**
     * Clears the "collection_store_instance" preference flag, then starts the login screen for a
     * result under request code 501.
     */
    private void setupLoginButton(){
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.evrorex.biblimags.utils.PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                Intent intent = new Intent(context, LoginNewActivity.class);
                startActivityForResult(intent, 501);
            }
        });
    }

    /**
     * Created once in onCreate by computeCoverSizes and initLayoutParams. The view holder
     * constructors apply them, so they have to exist before any holder is created.
     */
    private FrameLayout.LayoutParams goldItemParams,downloadParams,completeParams,badgeParams;
    private LinearLayout.LayoutParams imageParams,itemParams;

    /**
     * Picks fixed dp sizes for the single-issue rows. Screen type "2" or "3" gets larger sizes
     * plus badgeParams; any other type gets smaller sizes and no badgeParams. In that second
     * branch the cover is 80×120 dp when the aspect ratio is above 1.7 (for example 1.78) and
     * 80×100 dp otherwise.
     */
    private void initLayoutParams(Context context){
        DisplayMetrics metrics = new DisplayMetrics();
        displayMetrics = metrics;
        float ratio = 0;
        if (this.context!=null && metrics!=null)
            ratio = com.evrorex.biblimags.utils.AppUtils.getScreenAspectRatio(this.context, metrics.heightPixels, metrics.widthPixels);

        // screenType comes from a string resource read in onCreate, so the branch follows the
        // resource qualifiers of the device.
        if (screenType.equals("2") || screenType.equals("3")) {
            imageParams = new LinearLayout.LayoutParams((int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(115.0f, context), (int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(150.0f, context));
            downloadParams = new FrameLayout.LayoutParams((int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(70.0f, context), (int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(100.0f, context));
            downloadParams.gravity = Gravity.CENTER;
            completeParams = new FrameLayout.LayoutParams((int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(35.0f, context), (int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(35.0f, context));
            completeParams.gravity = Gravity.CENTER_HORIZONTAL;
            itemParams = new LinearLayout.LayoutParams((int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(55.0f, context), (int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(150.0f, context));
            badgeParams = new FrameLayout.LayoutParams((int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(10.0f, context), (int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(10.0f, context));
            badgeParams.gravity = Gravity.CENTER;
        } else {
            if (ratio > 1.7) {
                imageParams = new LinearLayout.LayoutParams((int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(80.0f, context), (int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(120.0f, context));
            } else {
                imageParams = new LinearLayout.LayoutParams((int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(80.0f, context), (int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(100.0f, context));
            }
            downloadParams = new FrameLayout.LayoutParams((int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(55.0f, context), (int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(70.0f, context));
            completeParams = new FrameLayout.LayoutParams((int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(25.0f, context), (int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(25.0f, context));
            completeParams.gravity = Gravity.CENTER_HORIZONTAL;
            itemParams = new LinearLayout.LayoutParams((int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(55.0f, context), (int) com.evrorex.biblimags.utils.AppUtils.dpToPixels(120.0f, context));
        }
    }

    /**
     * Shows the first filter label unless the account has active gold of type "2", in which case
     * it shows the third (gold lite) label. It relies on configureOptions having built the
     * three-entry filter array in that case. The sort text always starts at the first label.
     */
    private void updateLabels(){
        if(database.hasActiveGold(userDetails.getUuID(), "1")){
            filterText.setText(filterLabels[0]);
        }else if(database.hasActiveGold(userDetails.getUuID(), "2")){
            filterText.setText(filterLabels[2]);
        }else{
            filterText.setText(filterLabels[0]);
        }

        sortText.setText(sortLabels[0]);
    }

    /**
     * Fits the options to the account. With active gold of type "1", or with no gold, the
     * gold-lite filter entry is removed, the three sort labels are restored and the filter becomes
     * SUBSCRIBE. With type "2", the "latest" sort label is removed, all three filter labels are
     * built and the filter becomes MAGZTERGOLDLITE.
     */
    private void configureOptions(){
        if(database.hasActiveGold(userDetails.getUuID(), "1")){
            // The length check keeps the two-entry array from initOptionLabels as it is.
            // removeOption needs the label to be present once.
            if(filterLabels.length>2){
                filterLabels = removeOption(filterLabels,context.getResources().getString(R.string.evrorex_gold_lite_alert));
            }
            sortLabels = new String[3];
            sortLabels[0] = context.getResources().getString(R.string.title_az);
            sortLabels[1] = context.getResources().getString(R.string.title_za);
            sortLabels[2] = context.getResources().getString(R.string.latest);
            filterType = FilterType.SUBSCRIBE;
        }else if(database.hasActiveGold(userDetails.getUuID(), "2")){
            // Drops "latest" only while three sort labels are present, leaving A–Z and Z–A, which
            // map to ASC and DESC.
            if(sortLabels.length>2){
                sortLabels = removeOption(sortLabels, context.getResources().getString(R.string.latest));
            }
            filterLabels =  new String[3];
            filterLabels[0] = context.getResources().getString(R.string.subscription);
            filterLabels[1] = context.getResources().getString(R.string.single_issues);
            filterLabels[2] = context.getResources().getString(R.string.evrorex_gold_lite_alert);
            filterType = FilterType.MAGZTERGOLDLITE;
        }else{
            if(filterLabels.length>2){
                filterLabels = removeOption(filterLabels,context.getResources().getString(R.string.evrorex_gold_lite_alert));
            }
            sortLabels = new String[3];
            sortLabels[0] = context.getResources().getString(R.string.title_az);
            sortLabels[1] = context.getResources().getString(R.string.title_za);
            sortLabels[2] = context.getResources().getString(R.string.latest);
            filterType = FilterType.SUBSCRIBE;
        }
    }

    /**
     * A type of 1 means the sort dialog; any other value means the filter dialog. The tapped
     * position is used directly as the enum ordinal, so the label arrays must be in enum order.
     */
    private void showOptionDialog(final int type, String[] labels, String title) {
        FragmentManager fm = getChildFragmentManager();
        com.evrorex.biblimags.views.SortDialogFragment optionDialog = new com.evrorex.biblimags.views.SortDialogFragment(context, labels, title);
        optionDialog.setListener(new com.evrorex.biblimags.views.SortDialogFragment.OnSortItemSelectedListener() {

            @Override
            public void onItemSelected(int position, String text) {
                if (type == 1) {
                    sortText.setText(text);
                    // For example, position 2 in the three-entry sort list gives SortOrder.DATE.
                    sortOrder = SortOrder.values()[position];
                } else {
                    filterText.setText(text);
                    // For example, position 1 gives SINGLE. Position 2 (MAGZTERGOLDLITE) can only
                    // be picked when configureOptions built the three-entry filter list.
                    filterType = FilterType.values()[position];
                }
                // Sort changes also go through here. A new adapter is created for the current
                // filter, and its getItemCount re-sorts with the new sortOrder.
                if (filterType == FilterType.SUBSCRIBE || filterType == FilterType.MAGZTERGOLDLITE) {
                    if(filterType==FilterType.MAGZTERGOLDLITE){
                        if(goldPurchases.size() == 0){
                            recyclerView.setVisibility(View.GONE);
                            nothingFoundLayout.setVisibility(View.VISIBLE);
                        }else{
                            recyclerView.setVisibility(View.VISIBLE);
                            nothingFoundLayout.setVisibility(View.GONE);
                        }
                    }else{
                        if(subscribedPurchases.size() == 0){
                            recyclerView.setVisibility(View.GONE);
                            nothingFoundLayout.setVisibility(View.VISIBLE);
                        }else{
                            recyclerView.setVisibility(View.VISIBLE);
                            nothingFoundLayout.setVisibility(View.GONE);
                        }
                    }
                    // Clears the old child views before setupGoldGrid puts a new layout manager
                    // and adapter on the same RecyclerView.
                    recyclerView.removeAllViews();
                    setupGoldGrid();

                } else {
                    // Reloads single purchases from the database and starts a new IssueSyncTask
                    // each time.
                    setupSingleIssues();
                }
                // Rebuilds sortLabels for the next time the sort dialog opens: three entries for
                // SINGLE and SUBSCRIBE, two (no "latest") for gold lite.
                if (filterType == FilterType.SINGLE || filterType == FilterType.SUBSCRIBE) {
                    sortLabels = new String[3];
                    sortLabels[0] = context.getResources().getString(R.string.title_az);
                    sortLabels[1] = context.getResources().getString(R.string.title_za);
                    sortLabels[2] = context.getResources().getString(R.string.latest);
                } else {
                    sortLabels = new String[2];
                    sortLabels[0] = context.getResources().getString(R.string.title_az);
                    sortLabels[1] = context.getResources().getString(R.string.title_za);
                }
            }
        });

        optionDialog.show(fm, "dialog");
    }

    /**
     * Switches the list to single issues. It reads purchases for the current user uuid on the
     * calling thread, shows either the empty layout or a new PurchaseAdapter, and starts
     * IssueSyncTask to resolve entries that have no image path.
     */
    private void setupSingleIssues(){
        if (Configuration.ORIENTATION_PORTRAIT == getActivity().getResources().getConfiguration().orientation) {
            singleIssueLayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_single_issue));
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(singleIssueLayoutManager);
        } else {
            singleIssueLayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_single_issue_land));
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(singleIssueLayoutManager);
        }
        // Empties the previous list object before the field points at the list returned by the
        // query.
        singlePurchases.clear();
        singlePurchases = database.getPurchasesByUser(userDetails.getUuID());
        if (singlePurchases == null || singlePurchases.size() == 0){
            recyclerView.setVisibility(View.GONE);
            nothingFoundLayout.setVisibility(View.VISIBLE);
        }else{
            if (singlePurchases != null && singlePurchases.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                nothingFoundLayout.setVisibility(View.GONE);
            }
            purchaseAdapter = new PurchaseAdapter(context);
            recyclerView.setAdapter(purchaseAdapter);
            // The loading overlay stays up until IssueSyncTask's first progress update calls
            // hideLoadingAnimation.
            showLoadingAnimation(recyclerView, animateLayout);
            syncTask = new IssueSyncTask(context);
            syncTask.executeOnExecutor(BaseAsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Default labels: two filters (subscription, single issues) and three sorts (A–Z, Z–A,
     * latest). loadUserData calls this before configureOptions, which adjusts both arrays.
     */
    private void initOptionLabels(){
        sortLabels = new String[3];
        filterLabels = new String[2];
        filterLabels[0] = context.getResources().getString(R.string.subscription);
        filterLabels[1] = context.getResources().getString(R.string.single_issues);
        sortLabels[0] = context.getResources().getString(R.string.title_az);
        sortLabels[1] = context.getResources().getString(R.string.title_za);
        sortLabels[2] = context.getResources().getString(R.string.latest);
    }

    /**
     * Handles a progress broadcast for one edition. It runs only for ids that have been bound at
     * least once. It updates the holder when the row is on screen and always tries to store the
     * progress on the list entry, so a later rebind shows it too.
     */
    public void updateDownloadProgress(final String editionId, final Intent intent){
        if (holderMap.containsKey(editionId)) {
            try {
                // Handle intent, update progress bar, and percentage on holder view...
                int index = 0;
                // Case-insensitive linear search. If the id is not in visibleIssueIds, index stays
                // 0 and the row is treated as the first position.
                for (int i = 0;i< visibleIssueIds.size();i++) {
                    if (visibleIssueIds.get(i).equalsIgnoreCase(editionId)) {
                        index = i;
                        break;
                    }
                }

                // The holder is updated only when the issue's index lies between the layout
                // manager's first and last visible positions; otherwise only the list entry below is changed.
                if(index >= singleIssueLayoutManager.findFirstVisibleItemPosition() && index <= singleIssueLayoutManager.findLastVisibleItemPosition()){
                    // Progress is shown only when "process_progress" is present. If "download" is
                    // also present, it wins: process_progress "40" with download "55" shows "55%"
                    // and sets the bar to 55. Both values must parse as integers.
                    if (intent.getStringExtra("process_progress") != null) {
                        try {
                            PurchaseViewHolder holder = (PurchaseViewHolder) holderMap.get(editionId);
                            if (holder != null) {
                                if (intent.getStringExtra("download") != null) {
                                    holder.percentageText.setText(intent.getStringExtra("download")+"%");
                                    holder.downloadProgress.setProgress(Integer.parseInt(intent.getStringExtra("download")));
                                } else {
                                    holder.percentageText.setText(intent.getStringExtra("process_progress")+"%");
                                    holder.downloadProgress.setProgress(Integer.parseInt(intent.getStringExtra("process_progress")));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The list index comes from issueIds, which mirrors singleIssueList's sorted
                // order. An id missing from issueIds gives indexOf -1, so get throws, and the
                // outer catch logs and reports the exception.
                if(singleIssueList.size()>0){
                    singleIssueList.get(issueIds.indexOf(editionId)).setDownloadPercentage(intent.getStringExtra("process_progress"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.recordException2(e);
            }

        }
    }

    /**
     * Reads the user details on a pool thread, then on the main thread sets up either the
     * logged-in view or the login alert. A non-empty user id counts as logged in.
     */
    public void loadUserData(){

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (isAdded()) {
                    if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {

                        // While the filter is SINGLE and the sync task is running, the sort dialog
                        // does not open and a toast is shown instead.
                        sortContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (filterType == FilterType.SINGLE && syncTask != null && syncTask.getStatus() == BaseAsyncTask.Status.RUNNING) {
                                    Toast.makeText(getContext(), "Syncing is in progress ", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                showOptionDialog(1, sortLabels, context.getResources().getString(R.string.sortbyn));
                            }
                        });

                        filterContainer.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                showOptionDialog(2, filterLabels, context.getResources().getString(R.string.filterbyn));
                            }
                        });

                        // Order matters: initOptionLabels builds the default arrays,
                        // configureOptions fits them and filterType to the account, and
                        // updateLabels reads the fitted arrays.
                        initOptionLabels();
                        configureOptions();
                        updateLabels();

                        contentLayout.setVisibility(View.VISIBLE);
                        // filterType here is the value configureOptions just set, so the grid is
                        // set up for SUBSCRIBE or gold lite.
                        if (filterType == FilterType.SUBSCRIBE || filterType == FilterType.MAGZTERGOLDLITE) {
                            setupGoldGrid();
                        } else {
                            setupSingleIssues();
                        }
                        alertLayout.setVisibility(View.GONE);
                        orientation = context.getResources().getConfiguration().orientation;

                        // Replaces displayMetrics with the real size of the default display.
                        displayMetrics = new DisplayMetrics();
                        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                        // A Handler made with no Looper argument uses the current thread's looper,
                        // which is the main thread in onPostExecute. loadPurchases(0) starts 300
                        // ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadPurchases(0);
                            }
                        },300);
                    } else {
                        // Logged-out path: the overlay is hidden and only the alert layout with
                        // the login button stays visible. setupSingleIssues still runs first.
                        hideLoadingAnimation(recyclerView, animateLayout);
                        setupSingleIssues();
                        headerContainer.setVisibility(View.GONE);
                        nothingFoundLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.GONE);
                        alertLayout.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingAnimation(recyclerView, animateLayout);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Runs on a pool thread. The new UserDetails is read in onPostExecute after this
                // returns.
                userDetails = database.getUserDetails();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);




    }

    /**
     * Switches a finished download's row to the complete icon when it is visible, and records
     * "100" on the list entry, which is the value onBindViewHolder checks, so a rebind also shows
     * it as complete. downloadingIds is then reloaded with purchaseType.
     */
    public void markDownloadComplete(String editionId){
        if (holderMap.containsKey(editionId)) {
            try {
                int index = 0;
                for (int i = 0; i < visibleIssueIds.size(); i++) {
                    if (visibleIssueIds.get(i).equalsIgnoreCase(editionId)) {
                        index = i;
                        break;
                    }
                }

                // Same visible-range test as updateDownloadProgress, based on the id's index in
                // visibleIssueIds.
                if(index >= singleIssueLayoutManager.findFirstVisibleItemPosition() && index <= singleIssueLayoutManager.findLastVisibleItemPosition()){
                    try {
                        PurchaseViewHolder holder = (PurchaseViewHolder) holderMap.get(editionId);
                        if (holder != null) {
                            holder.downloadProgress.setVisibility(View.GONE);
                            holder.downloadButton.setVisibility(View.GONE);
                            holder.percentageText.setVisibility(View.GONE);
                            holder.completeIcon.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        CrashReporter.recordException2(e);
                    }
                }

                if(singleIssueList.size()>0){
                    singleIssueList.get(issueIds.indexOf(editionId)).setDownloadPercentage("100");
                }

                // The old list is cleared before the field is pointed at the newly queried list.
                downloadingIds.clear();
                downloadingIds = database.getDownloadedEditionIds("", purchaseType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the stop icon on a visible row and reloads downloadingIds. Unlike the other two
     * callbacks, the lookup and reload are not inside a try block.
     */
    public void markDownloadStopped(String editionId){
        if (holderMap.containsKey(editionId)) {

            int index = 0;
            for (int i = 0; i < visibleIssueIds.size(); i++) {
                if (visibleIssueIds.get(i).equalsIgnoreCase(editionId)) {
                    index = i;
                    break;
                }
            }

            if(index >= singleIssueLayoutManager.findFirstVisibleItemPosition() && index <= singleIssueLayoutManager.findLastVisibleItemPosition()){
                try {
                    PurchaseViewHolder holder = (PurchaseViewHolder) holderMap.get(editionId);
                    if (holder != null) {
                        holder.downloadButton.setBackgroundResource(R.drawable.downloadstop);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    CrashReporter.recordException2(e);
                }
            }
            downloadingIds.clear();
            downloadingIds = database.getDownloadedEditionIds("", purchaseType);
        }
    }

    /**
     * Reloads every purchase list on a pool thread. It clears all of them first; for sortType 0 it
     * queries gold-lite magazines, subscriptions and single purchases, then publishes a code that
     * onProgressUpdate turns into visibility changes. Code 1 means there is something to show, 3
     * means a logged-in user has nothing, and 4 covers the other cases.
     */
    protected void loadPurchases(final int sortType) {
        new AsyncTask<Integer, Integer, Void>() {
            @Override
            protected void onPostExecute(Void integer) {
                super.onPostExecute(integer);
                if (isAdded()){
                    hideLoadingAnimation(recyclerView, animateLayout);
                }

            }

            @Override
            protected Void doInBackground(Integer... params) {
                // Reopens the DAO for writing when the readable open does not return an open
                // database, as onCreate does.
                if (!database.openDatabase().isOpen()) {
                    database.openWritableDatabase();
                }
                userDetails = database.getUserDetails();
                subscribedPurchases.clear();
                singlePurchases.clear();
                goldList.clear();
                magazinesList.clear();
                goldPurchases.clear();
                if (sortType == 0) {
                    database.getSubscriptions(userDetails.getAgeRating());
                    goldList = database.queryGoldMagazines(userDetails.getUuID(), "2");

                    // Gold lite needs a type "2" gold entry whose mids text is non-empty. For
                    // example "12,34,56" splits into three ids, which is within the limit of five,
                    // so the gold-lite magazines are loaded. Six ids skip the load and
                    // goldPurchases stays empty.
                    if(goldList.size()>0 && !goldList.get(0).getMids().equalsIgnoreCase("")) {
                        mids = goldList.get(0).getMids().split(",");
                        if(mids.length <=5) {
                            magazinesList.clear();
                            magazinesList = database.getGoldLiteMagazines("");
                            if(magazinesList!=null && magazinesList.size()>0) {
                                for(Magazines magazines: magazinesList){
                                    // Each gold-lite magazine is turned into a Purchases so
                                    // GoldAdapter can show it: mid becomes the magazine id, an_lii
                                    // the issue id, mn the name and an_lmi the image path.
                                    Purchases purchases = new Purchases();
                                    purchases.setMagId(magazines.getMid());
                                    purchases.setIssueId(magazines.getAn_lii());
                                    purchases.setMagName(magazines.getMn());
                                    purchases.setImagePath(magazines.getAn_lmi());
                                    goldPurchases.add(purchases);
                                }
                            }
                        }
                        // Publishing here lets the gold-lite grid appear before the subscription
                        // and single-purchase queries finish.
                        if(goldPurchases.size()>0){
                            publishProgress(1);
                        }
                    }
                    subscribedPurchases = database.getPurchases();
                    singlePurchases = database.getPurchasesByUser(userDetails.getUuID());
                }
                // For example, with no subscriptions, no single purchases, no gold-lite items and
                // a non-empty user id, the code is 3. The same with an empty user id gives 4.
                // Gold-lite items alone also give 4, after the earlier code 1.
                if (subscribedPurchases.size() > 0 || singlePurchases.size() > 0) {
                    publishProgress(1);
                } else {
                    if(goldPurchases.size()==0 && userDetails.getUserID() !=null && !userDetails.getUserID().equalsIgnoreCase("")) {
                        publishProgress(3);
                    }else{
                        publishProgress(4);
                    }
                }

                return null;
            }

            @Override
            public void onProgressUpdate(Integer... progress) {
                switch (progress[0]) {
                    case 1:
                        gridContainer.setVisibility(View.VISIBLE);
                        headerContainer.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        nothingFoundLayout.setVisibility(View.GONE);
                        // Gold lite shows the empty layout when goldPurchases is empty. SUBSCRIBE
                        // shows it when subscribedPurchases is empty. For SINGLE the list stays
                        // visible.
                        if(filterType ==FilterType.MAGZTERGOLDLITE){
                            if(goldPurchases.size() == 0){
                                recyclerView.setVisibility(View.GONE);
                                nothingFoundLayout.setVisibility(View.VISIBLE);
                            }else{
                                recyclerView.setVisibility(View.VISIBLE);
                                nothingFoundLayout.setVisibility(View.GONE);
                            }
                        }else{
                            if(filterType == FilterType.SUBSCRIBE) {
                                if(subscribedPurchases == null || subscribedPurchases.size() == 0) {
                                    recyclerView.setVisibility(View.GONE);
                                    nothingFoundLayout.setVisibility(View.VISIBLE);
                                }

                            }
                        }

                        // This makes GoldAdapter.getItemCount run again, which copies the freshly
                        // loaded list into goldItems and sorts it.
                        goldAdapter.notifyDataSetChanged();
                        break;
                    case 11:
                        gridContainer.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        headerContainer.setVisibility(View.GONE);
                        nothingFoundLayout.setVisibility(View.GONE);
                        goldAdapter.notifyDataSetChanged();
                        break;

                    // A logged-in user with no purchases of any kind: the list is hidden and the
                    // empty layout is shown.
                    case 3:
                        gridContainer.setVisibility(View.VISIBLE);
                        headerContainer.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        nothingFoundLayout.setVisibility(View.VISIBLE);
                        break;
                    // Only hides the empty layout and leaves every other container as it was.
                    case 4:
                        nothingFoundLayout.setVisibility(View.GONE);
                        break;
                    case 6:
                        gridContainer.setVisibility(View.VISIBLE);
                        headerContainer.setVisibility(View.GONE);
                        nothingFoundLayout.setVisibility(View.VISIBLE);
                        nothingFoundText.setText(R.string.no_books_found);
                        break;
                    case 7:
                        gridContainer.setVisibility(View.GONE);
                        headerContainer.setVisibility(View.GONE);
                        nothingFoundLayout.setVisibility(View.VISIBLE);
                        nothingFoundText.setText(R.string.no_books_found);
                        break;
                    default:
                        break;
                }

            }

            @Override
            protected void onPreExecute() {

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    /**
     * Sizes the gold grid covers as fractions of the display in pixels. For example, a 1080×1920
     * portrait phone with ratio at most 1.7 gets 1080/3.5 = 308 by 1920/4.2 = 457. A 1600×2560
     * portrait tablet (type "2" or "3") gets 355 by 492, and in landscape as 2560×1600 it gets 393
     * by 533. Landscape on other screen types leaves goldItemParams as it was, which is null on
     * the first call.
     */
    public void computeCoverSizes(Context context) {
        displayMetrics = new DisplayMetrics();

        float ratio = 0;
        if (context!=null && displayMetrics!=null)
            ratio = com.evrorex.biblimags.utils.AppUtils.getScreenAspectRatio(context, displayMetrics.heightPixels, displayMetrics.widthPixels);

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (com.evrorex.biblimags.utils.AppUtils.getOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
            if (screenType.equals("2") || screenType.equals("3")) {
                goldItemParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 4.5), (int) (displayMetrics.heightPixels / 5.2));
            } else {
                if (ratio > 1.7) {
                    goldItemParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 3.5), (int) (displayMetrics.heightPixels / 4.8));
                } else {
                    goldItemParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 3.5), (int) (displayMetrics.heightPixels / 4.2));
                }
            }
        } else {
            if (screenType.equals("2") || screenType.equals("3")) {
                goldItemParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 6.5), displayMetrics.heightPixels / 3);
            }
        }
    }

    /**
     * Keeps the attach context. onCreate then replaces it with getActivity().
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    /**
     * Setup before any view exists. The host activity must implement ViewCallback or the cast
     * throws. The DAO is opened and the user details are read on the calling thread. currentDate
     * uses the "dd-MMM-yyyy" pattern, which is later stored with on-device saves. The fragment
     * must be created with an arguments bundle, because getArguments() is dereferenced here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        scrollHost = (com.evrorex.biblimags.views.ViewCallback) getActivity();

        screenType = context.getResources().getString(R.string.screen_type);
        imageLoader = new ImageLoader(getContext());

        database = new MagazineDao(context);
        if (!database.openDatabase().isOpen()) {
            database.openWritableDatabase();
        }
        // The device's ANDROID_ID, sent with each purchase check request.
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        userDetails = database.getUserDetails();

        downloadFilter = new IntentFilter();
        downloadFilter.addAction("com.dci.evrorex");
        loadingDialog = new com.evrorex.biblimags.views.TransparentProgressDialog(context, true);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        currentDate = sdf.format(new Date());
        Bundle args = getArguments();
        args.getInt("position");
        // Both size methods run here so the layout params exist before any view holder is created
        // in onCreateView or later.
        computeCoverSizes(context);
        initLayoutParams(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views are looked up before loadUserData, because its onPreExecute animates
        // recyclerView and animateLayout straight away.
        rootView = inflater.inflate(R.layout.purchase_layout, container, false);
        nothingFoundLayout = (LinearLayout) rootView.findViewById(R.id.mNothingFoundFrag);

        filterText = (TextView) rootView.findViewById(R.id.curentFilterFrag);
        sortText = (TextView) rootView.findViewById(R.id.curentSortFrag);
        nothingFoundText = (TextView) rootView.findViewById(R.id.mTxtNothingFoundFrag);
        headerContainer = (LinearLayout) rootView.findViewById(R.id.purchaseHeaderContainerFrag);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.purchaseSubscribeGridFrag);
        animateLayout = (FrameLayout) rootView.findViewById(R.id.purcahse_list_animate_layout);
        sortContainer = (LinearLayout) rootView.findViewById(R.id.purchaseSortingContainerFrag);
        filterContainer = (LinearLayout) rootView.findViewById(R.id.purchaseFilterContainer);
        gridContainer = (LinearLayout) rootView.findViewById(R.id.purchaseSubscribeGridLinearFrag);
        alertLayout = (LinearLayout) rootView.findViewById(R.id.alertLayoutPurFrag);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.mLinearPurchaseFrag);
        loginButton = (Button) rootView.findViewById(R.id.mBtnLogFrag);
        // Forwards hide events to scrollHost.onRefresh and show events to scrollHost.onDetach2.
        // Both are skipped while scrollHost is null.
        recyclerView.setOnScrollListener(new com.evrorex.biblimags.views.HideOnScrollListener() {
            @Override
            public void onHide(){
                if(scrollHost!=null){
                    scrollHost.onRefresh();
                }
            }

            @Override
            public void onShow() {
                if(scrollHost!=null){
                    scrollHost.onDetach2();
                }
            }
        });

        loadUserData();
        setupLoginButton();
        return rootView;
    }

    /**
     * Rebuilds the adapter for the current filter. For SINGLE this means a new database read and a
     * new sync task.
     */
    public void refreshView() {

        if (filterType == FilterType.SUBSCRIBE || filterType == FilterType.MAGZTERGOLDLITE) {
            setupGoldGrid();
        } else {
            setupSingleIssues();
        }
    }

    /**
     * Returns a new array without s, one slot shorter than the input, so s is expected to occur
     * exactly once. Other entries keep their order. For example, removing "B" from {"A","B","C"}
     * gives {"A","C"}. A null array gives null, and an empty array is returned as it is.
     */
    public String[] removeOption(String[] array, String s){
        if(array == null){
            return null;
        }else if(array.length<=0){
            return array;
        }
        String[] result = new String[array.length - 1];
        int index = 0;

        for(String str: array){
            if(!str.equals(s)){
                result[index] = str;
                index++;
            }
        }
        return result;
    }

    /**
     * Requires purchaseAdapter to exist, which is the case only after setupSingleIssues has found
     * purchases.
     */
    public void notifyPurchasesChanged() {
        purchaseAdapter.notifyDataSetChanged();
    }

    /**
     * Resolves single purchases in the background, in list order. An entry with an image path is
     * refreshed from the local database. An entry without one gets its issue details and magazine
     * metadata over the network, is saved to the database and is replaced in the list. Progress is
     * published at every tenth index after the first and at the last index, so 25 entries refresh
     * at i = 10, 20 and 24.
     */
    public class IssueSyncTask extends BaseAsyncTask<Void, Integer, Void> {
        Context context;
        private MagazineDao database;
        int lastIndex = 0;
        public IssueSyncTask(Context context) {
            this.context = context;
            lastIndex = 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Log.v("Readora", "Handle intent ");
            // Uses its own MagazineDao instance rather than the fragment's, and opens it on this
            // background thread.
            database = new MagazineDao(context);
            if (!database.openDatabase().isOpen()) {
                database.openWritableDatabase();
            }
            if(singlePurchases!=null && singlePurchases.size()>0) {
                String issueId, magId, imagePath;
                Purchases purchases;
                int flag;
                ApiServices apiService = com.evrorex.biblimags.api.ApiServiceFactory.createMagServicesProdService();
                // Fetches missing issue details and refreshes the list every ten items
                for (int i = 0; i < singlePurchases.size(); i++) {
                    issueId = singlePurchases.get(i).getIssueId();
                    magId = singlePurchases.get(i).getMagId();
                    imagePath = singlePurchases.get(i).getImagePath();
                    // A stored image path marks the entry as already resolved, so no network call
                    // is made for it.
                    if (imagePath != null && !imagePath.isEmpty()) {
                        if (magId != null && issueId != null) {
                            // getPurchaseDetails returns a refreshed Purchases, which replaces the
                            // entry at the same index so the adapter sees it on its next rebuild.
                            purchases = database.getPurchaseDetails(magId, issueId, imagePath, singlePurchases.get(i).getMagName(), singlePurchases.get(i).getIssName());
                            singlePurchases.set(i, purchases);
                        }
                        handledIssueIds.add(issueId);
                        flag = 0;
                    } else {
                        flag = 1;
                    }
                    lastIndex = i;
                    if (flag == 1) {
                        try {
                            // Retrofit's execute() is synchronous, which is why this runs only on
                            // the task's thread. Any exception in this block skips the rest of the
                            // iteration through continue, including the progress check at the
                            // bottom.
                            Call<Issues> call = apiService.getIssuesDetails(issueId);
                            Issues issues = call.execute().body();
                            issues.setEditionId(issueId);
                            issues.setMid(magId);
                            ArrayList<Issues> list = new ArrayList<>();
                            if (issues != null) {
                                ApiServices metaService = com.evrorex.biblimags.api.ApiServiceFactory.createMagServicesProdService();
                                HashMap<String, String> map = new HashMap<>();
                                map.put("mid", issues.getMid());
                                // Stored in the fragment field, so metaDataCall always holds the
                                // most recent metadata request.
                                metaDataCall = metaService.getMagMetaData(map);
                                MagazineMetaDataNew mmdn = metaDataCall.execute().body();
                                if (mmdn!=null){
                                    Purchases purchase = singlePurchases.get(i);
                                    purchase.setImagePath(issues.getEditionImage());
                                    purchase.setIssName(issues.getEditionName());
                                    purchase.setMagName(mmdn.getMagazineName());
                                    singlePurchases.set(i,purchase);
                                    // Persisting the image path means the next load takes the
                                    // local branch above for this entry instead of the network.
                                    database.updatePurchase(magId, issueId, issues.getEditionImage(), issues.getEditionName(), mmdn.getMagazineName());
                                    database.getPurchasesByIssueId(issueId);
                                    list.add(issues);
                                }
                            }

                            database.saveIssueVersion(singlePurchases.get(i).getMagId(), issues.getMag_iss_ver());
                            if (list.size() > 0) {
                                // The fetched issue is saved under the magazine with type "0", the
                                // type the download frame later queries with getIssues.
                                database.saveIssues(magId, "0", list);
                                handledIssueIds.add(issueId);
                                issueMap.put(issueId, list.get(0));
                                if (magId != null && issueId != null) {
                                    purchases = database.getPurchaseDetails(magId, issueId, issues.getEditionImage(),singlePurchases.get(i).getMagName(),issues.getEditionName());
                                    singlePurchases.set(i, purchases);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    }

                    lastIndex = i;
                    // Refreshes every ten items after the first, plus once at the last item. A
                    // single-entry list publishes only through the second branch.
                    if ((i != 0) && (i%10 == 0)){
                        publishProgress(1);
                    } else if (i == singlePurchases.size() - 1) {
                        publishProgress(1);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (isAdded() && purchaseAdapter!= null) {
                purchaseAdapter.notifyDataSetChanged();
            }

            hideLoadingAnimation(recyclerView,animateLayout);
        }
    }

    /**
     * Binds singleIssueList, which getItemCount rebuilds from singlePurchases and sorts, so
     * positions follow the current sortOrder. Each bind also records the row in holderMap and
     * visibleIssueIds for the download callbacks.
     */
    private class PurchaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private LayoutInflater inflater;

        public PurchaseAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Sort errors, such as a null magazine name reaching compareToIgnoreCase, are caught and
         * printed, leaving the list in whatever order it had reached.
         */
        private void sortPurchases(List<Purchases> purchases) {
            try {
                Collections.sort(purchases, new PurchaseComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public PurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.home_onmydev_row, null);
            PurchaseViewHolder holder = new PurchaseViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderMain, final int position) {
            final PurchaseViewHolder holder = ((PurchaseViewHolder) holderMain);

            // The remove button is not used on this screen. In landscape it is INVISIBLE, so it
            // still takes up space in the row; in portrait it is GONE.
            if (Configuration.ORIENTATION_PORTRAIT == getActivity().getResources().getConfiguration().orientation) {
                holder.removeButton.setVisibility(View.GONE);
            } else {
                holder.removeButton.setVisibility(View.INVISIBLE);
            }

            // The download percentage is a string. "100" switches the row to the complete icon;
            // any other value is parsed as an int for the progress bar, so it must be numeric.
            if (singleIssueList.get(position).getDownloadPercentage().equalsIgnoreCase("100")) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.downloadProgress.setVisibility(View.GONE);
                holder.percentageText.setVisibility(View.GONE);
                holder.completeIcon.setVisibility(View.VISIBLE);
            } else {
                // Rows whose id is in downloadingIds show the stop icon, and all others show the
                // download icon, so a recycled holder does not keep another row's icon.
                if (downloadingIds.contains(singleIssueList.get(position).getIssueId()))
                    holder.downloadButton.setBackgroundResource(R.drawable.downloadstop);
                else
                    holder.downloadButton.setBackgroundResource(R.drawable.download);

                holder.downloadProgress.setProgress(Integer.parseInt(singleIssueList.get(position).getDownloadPercentage()));
                holder.percentageText.setText(singleIssueList.get(position).getDownloadPercentage() + "%");
            }

            holder.magazineName.setText(singleIssueList.get(position).getMagName());

            if (singleIssueList.get(position).getIssName() != null)
                holder.issueName.setText(singleIssueList.get(position).getIssName());

            if (singleIssueList.get(position).getImagePath() != null) {
                // The cover URL is a fixed image host followed by the stored image path, passed
                // through ApiServiceFactory.url before loading.
                imageLoader.loadImageCached(ApiServiceFactory.url("https://cdn.readora.example/" + singleIssueList.get(position).getImagePath()), holder.coverImage);
            } else {
                // With no image path the issue name is cleared and a bundled drawable URI is
                // loaded instead.
                holder.issueName.setText("");
                imageLoader.loadImageCached("drawable://2131231366", holder.coverImage);
            }

            // Each id is appended once, in the order rows are first bound, so an index here is
            // bind order, which is what the download callbacks compare with visible positions.
            if (!visibleIssueIds.contains(singleIssueList.get(position).getIssueId()))
                visibleIssueIds.add(singleIssueList.get(position).getIssueId());

            holderMap.put(singleIssueList.get(position).getIssueId(), holder);

            // Looks up the issue locally with type "1". If there is none, it tracks the click and
            // opens the magazine's issue page (request 270). Otherwise it opens the PDF reader
            // (request 260), first calling getDownloadUrl when the issue is in downloadingIds.
            holder.readButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    issuesList.clear();
                    issuesList = database.getIssues(singleIssueList.get(position).getMagId(), "1", singleIssueList.get(position).getIssueId());
                    if (issuesList.size() == 0) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("OS", "Android");
                        map.put("Type", "Magazine");
                        map.put("Section", "Purchased");
                        map.put("Page", "My CollectionsModel");
                        com.evrorex.biblimags.utils.AppUtils.trackAppClick(context, map);

                        PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                        Intent issueIntent = new Intent(context, IssueActivityNew.class);
                        issueIntent.putExtra("magazine_id", "" + singleIssueList.get(position).getMagId());
                        issueIntent.putExtra("geoBlock",false);
                        startActivityForResult(issueIntent, 270);
                    } else {
                        if (downloadingIds.contains(singleIssueList.get(position).getIssueId())) {
                            database.getDownloadUrl(singleIssueList.get(position).getMagId(), "1", "" + singleIssueList.get(position).getIssueId());
                        }
                        PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                        Intent pdfIntent = new Intent(context, PDFActivity.class);
                        pdfIntent.putExtra("magazineName", singleIssueList.get(position).getMagName());
                        pdfIntent.putExtra("magazineId", singleIssueList.get(position).getMagId());
                        pdfIntent.putExtra("editionId", "" + singleIssueList.get(position).getIssueId());
                        pdfIntent.setAction(Intent.ACTION_VIEW);
                        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(pdfIntent, 260);
                    }
                }
            });

            // Tracks the click and opens the magazine's issue page with request code 104. Both
            // branches of the filter check start the same activity with the same request code.
            holder.coverImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Type", "Magazine Page");
                    map.put("Action", "MC - Purchased - Magazine Click");
                    map.put("Page", "My Collections Page");

                    com.evrorex.biblimags.utils.AppUtils.trackAppClick(context, map);
                    PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                    Intent issueIntent = new Intent(context, IssueActivityNew.class);
                    issueIntent.putExtra("magazine_id", "" + singleIssueList.get(position).getMagId());
                    issueIntent.putExtra("geoBlock",false);
                    if(filterType == FilterType.SINGLE){
                        startActivityForResult(issueIntent, 104);
                    }else {
                        startActivityForResult(issueIntent, 104);
                    }
                }
            });

            // If the issue is not already downloading, a local type "0" issue record that is not
            // yet complete triggers a purchase check, and with no record the magazine page opens.
            // If the issue is downloading, getDownloadUrl is called with purchaseType instead.
            holder.downloadFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!downloadingIds.contains(singleIssueList.get(position).getIssueId())) {
                        issuesList.clear();
                        issuesList = database.getIssues(singleIssueList.get(position).getMagId(), "0", singleIssueList.get(position).getIssueId());
                        if (issuesList.size() > 0) {
                            if (!singleIssueList.get(position).getDownloadPercentage().equalsIgnoreCase("100")) {
                                final Issues issues = issuesList.get(0);
                                new AsyncTask<Void, Void, String>() {
                                    @Override
                                    protected void onPostExecute(String aVoid) {
                                        super.onPostExecute(aVoid);
                                        if (loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                        // The result codes: "1" saves an on-device record and
                                        // opens the reader; "-2" (network error or empty response)
                                        // shows the no-internet toast; "0" or "-1" shows the
                                        // buy-to-read toast; any other code does nothing beyond
                                        // dismissing the dialog.
                                        if (aVoid.equalsIgnoreCase("1")) {
                                            database.saveOnMyDevice(singleIssueList.get(position).getMagId(), singleIssueList.get(position).getIssueId(), "1", currentDate, issues.getEditionName(),
                                                    singleIssueList.get(position).getMagName(), "1",
                                                    System.currentTimeMillis() + "", "", "4",
                                                    singleIssueList.get(position).getImagePath());

                                            // Only the first format of the issue is passed on, so
                                            // the issue needs at least one format.
                                            openIssueReader(issues.getFormats().get(0).getPath(), issues.getEditionId(), issues.getFormats().get(0).getIssthree(),
                                                    issues.getFormats().get(0).getNumber_pages(), issues.getFormats().get(0).getBucketname(), issues.getEditionName(),
                                                    "1", "1", singleIssueList.get(position).getMagId(), singleIssueList.get(position).getMagName(), issues.getFormats().get(0).getIs_sei());
                                        } else if (aVoid.equals("-2")) {
                                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                                        } else if (aVoid.equalsIgnoreCase("0") || aVoid.equalsIgnoreCase("-1")){
                                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.buy_to_read_full_page), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        if (!loadingDialog.isShowing()) {
                                            loadingDialog.show();
                                        }
                                    }

                                    @Override
                                    protected String doInBackground(Void... voids) {
                                        // The server is asked only when the issue's download
                                        // percentage is "0". Any other value is treated as already
                                        // allowed and returns "1" without a request.
                                        if (issues.getDownloadPercentage().equals("0")) {
                                            IsIssuePurchased isPurchased = null;

                                            try {
                                                ApiServices apiService = com.evrorex.biblimags.api.ApiServiceFactory.createServicesService();
                                                Call<IsIssuePurchased> call;
                                                PackageManager manager = getContext().getPackageManager();
                                                PackageInfo info = manager.getPackageInfo(getContext().getPackageName(), 0);
                                                String appVersion = String.valueOf(info.versionCode);
                                                // SessionUtils.isTest selects the development
                                                // endpoint; otherwise the library endpoint is used,
                                                // with a different final constant and the stored
                                                // auth token. Both send the purchase type, user id,
                                                // magazine and edition ids, ANDROID_ID, the stored
                                                // "reg_id" and the app's versionCode.
                                                if (com.evrorex.biblimags.utils.SessionUtils.isTest)
                                                    call = apiService.getIsUserPurchasedDevPost(purchaseType, userDetails.getUserID(), singleIssueList.get(position).getMagId(), "" + issues.getEditionId(), "",
                                                            "0", androidId, "android", "android", "4", PreferenceHelper.getInstance(context).getString("reg_id", ""), appVersion, "500");
                                                else
                                                    call = apiService.getIsUserPurchasedLibraryPost(purchaseType, userDetails.getUserID(), singleIssueList.get(position).getMagId(), "" + issues.getEditionId(), "",
                                                            "0", androidId, "android",
                                                            "android", "4", PreferenceHelper.getInstance(context).getString("reg_id", ""), appVersion,
                                                            "800", PreferenceHelper.getInstance(context).getAuthToken(context));
                                                // A failed request or an empty body both become
                                                // "-2", the code for the no-internet toast.
                                                isPurchased = call.execute().body();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                CrashReporter.recordException2(e);
                                                return "-2";
                                            }
                                            if (isPurchased == null) {
                                                return "-2";
                                            }
                                            // A non-empty fp is stored with pw for this edition
                                            // before the server's result code is returned.
                                            if (!isPurchased.getFp().equalsIgnoreCase("")) {
                                                database.saveEditionDetail(singleIssueList.get(position).getMagId(), "" + issues.getEditionId(), isPurchased.getFp(), isPurchased.getPw());
                                            }
                                            return isPurchased.getResult();
                                        } else
                                            return "1";
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } else {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("OS", "Android");
                            map.put("Type", "Magazine");
                            map.put("Section", "Purchased");
                            map.put("Page", "My CollectionsModel");
                            com.evrorex.biblimags.utils.AppUtils.trackAppClick(context, map);

                            PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                            Intent issueIntent = new Intent(context, IssueActivityNew.class);
                            issueIntent.putExtra("magazine_id", "" + singleIssueList.get(position).getMagId());
                            issueIntent.putExtra("geoBlock",false);
                            startActivity(issueIntent);
                        }
                    } else {
                        database.getDownloadUrl(singleIssueList.get(position).getMagId(), purchaseType, singleIssueList.get(position).getIssueId());
                    }
                }
            });
        }

        /**
         * Has side effects, and RecyclerView calls it often. Under SINGLE, every call copies
         * singlePurchases into singleIssueList and reloads downloadingIds from the database with
         * type "1". Under other filters, singleIssueList keeps its current contents. In both cases
         * a non-empty list shows the content views, is sorted, and has its ids appended to
         * issueIds.
         */
        @Override
        public int getItemCount() {

            switch (filterType) {
                case SINGLE:
                    issueIds.clear();
                    singleIssueList.clear();
                    singleIssueList.addAll(singlePurchases);
                    downloadingIds.clear();
                    // Reloaded with the literal "1", whereas the download callbacks reload it with
                    // purchaseType.
                    downloadingIds = database.getDownloadedEditionIds("", "1");
                    break;
            }

            if (singleIssueList != null && singleIssueList.size() > 0) {

                nothingFoundLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                headerContainer.setVisibility(View.VISIBLE);
                if (singleIssueList != null)
                    sortPurchases(singleIssueList);
                for (int i = 0; i < singleIssueList.size(); i++) {
                    // issueIds is cleared above only for SINGLE, so issueIds matches the sorted
                    // singleIssueList index for index only under that filter.
                    issueIds.add(singleIssueList.get(i).getIssueId());
                }
            }

            return singleIssueList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Reads the fragment's sortOrder at comparison time. ASC and DESC compare magazine names
     * ignoring case. DATE compares the added-date strings in reverse, so the order is by text
     * rather than by a parsed date. A null name or date throws, and the callers catch that.
     */
    private class PurchaseComparator implements Comparator<Purchases> {

        @Override
        public int compare(Purchases item1, Purchases item2) {
            switch (sortOrder) {
                case ASC:
                    return item1.getMagName().compareToIgnoreCase(item2.getMagName());

                case DESC:
                    return item2.getMagName().compareToIgnoreCase(item1.getMagName());

                case DATE:
                    return item2.getMagAdddedDate().compareToIgnoreCase(item1.getMagAdddedDate());

                default:
                    return 0;
            }
        }
    }

    /**
     * Applies the shared size params once, when the holder is created. Changing the params later
     * affects only holders created after that.
     */
    private class PurchaseViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage, downloadButton, completeIcon;
        private FrameLayout downloadFrame;
        private ProgressBar downloadProgress;
        private RelativeLayout itemLayout;
        private TextView magazineName, issueName, removeButton, readButton, percentageText;

        public PurchaseViewHolder(View itemView) {
            super(itemView);

            itemLayout = (RelativeLayout) itemView.findViewById(R.id.lay1);
            downloadFrame = (FrameLayout) itemView.findViewById(R.id.mFrameDwldPercentage);
            downloadButton = (ImageView) itemView.findViewById(R.id.mDownloadImg);
            completeIcon = (ImageView) itemView.findViewById(R.id.mDownComplete);
            downloadProgress = (ProgressBar) itemView.findViewById(R.id.mDownloadProgress);
            coverImage = (ImageView) itemView.findViewById(R.id.mImg);
            magazineName = (TextView) itemView.findViewById(R.id.mTxtMagName);
            issueName = (TextView) itemView.findViewById(R.id.mTxtIssueName);
            readButton = (TextView) itemView.findViewById(R.id.mBtnRead);
            removeButton = (TextView) itemView.findViewById(R.id.mBtnRemove);
            percentageText = (TextView) itemView.findViewById(R.id.mPercentage);

            magazineName.setSingleLine(true);

            coverImage.setLayoutParams(imageParams);
            downloadProgress.setLayoutParams(downloadParams);
            completeIcon.setLayoutParams(completeParams);
            itemLayout.setLayoutParams(itemParams);

            if ((screenType.equals("2")) && (screenType.equals("3"))) {
                downloadButton.setLayoutParams(badgeParams);
            }
        }
    }

    /**
     * The cover takes goldItemParams only when computeCoverSizes produced them. Otherwise it keeps
     * the size from the inflated layout.
     */
    private class GoldViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage, goldBadge;
        private TextView titleText;

        public GoldViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.img);
            coverImage.setAdjustViewBounds(true);
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            goldBadge = (ImageView) itemView.findViewById(R.id.mag_Gold);
            goldBadge.setAdjustViewBounds(true);
            goldBadge.setScaleType(ImageView.ScaleType.FIT_CENTER);
            titleText = (TextView) itemView.findViewById(R.id.home_grid_mag_name);
            // Marking the title selected lets a marquee-ellipsized TextView scroll its text.
            titleText.setSelected(true);

            if (goldItemParams != null)
                coverImage.setLayoutParams(goldItemParams);

            goldBadge.setLayoutParams(goldItemParams);
        }
    }

    /**
     * Shows goldItems as a cover grid. Tapping a cover tracks the click and opens that magazine's
     * issue page with request code 104.
     */
    private class GoldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private LayoutInflater inflater;

        public GoldAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // Replaces the fragment-wide imageLoader, which PurchaseAdapter also uses, each time a
            // GoldAdapter is created.
            imageLoader = new ImageLoader(getContext());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.purchasescreen, null);
            GoldViewHolder holder = new GoldViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderMain, final int position) {
            GoldViewHolder holder = (GoldViewHolder) holderMain;
            holder.titleText.setText(goldItems.get(position).getMagName());

            // The thumbnail URL is a fixed static path followed by the magazine id, passed through
            // ApiServiceFactory.url, with 1 as the loader's size argument.
            imageLoader.loadThumbnailSized(ApiServiceFactory.url("https://rse.readora.example/static/mag/" + goldItems.get(position).getMagId()), holder.coverImage, 1);

            holder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Type", "Magazine");
                    map.put("Section", "Purchased");
                    map.put("Page", "My CollectionsModel");
                    com.evrorex.biblimags.utils.AppUtils.trackAppClick(context, map);

                    PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", false);
                    Intent issueIntent = new Intent(context, IssueActivityNew.class);
                    issueIntent.putExtra("magazine_id", "" + goldItems.get(position).getMagId());
                    issueIntent.putExtra("geoBlock",false);
                    startActivityForResult(issueIntent, 104);
                }
            });
        }

        /**
         * Refills goldItems on each call: SUBSCRIBE copies subscribedPurchases and gold lite
         * copies goldPurchases. Under SINGLE, goldItems keeps its last contents. The list is then
         * sorted with the current sortOrder.
         */
        @Override
        public int getItemCount() {
            switch (filterType) {
                case SUBSCRIBE:
                    issueIds.clear();
                    goldItems.clear();
                    subscriptionPurchases.clear();
                    goldItems.addAll(subscribedPurchases);
                    break;
                case MAGZTERGOLDLITE:
                    issueIds.clear();
                    goldItems.clear();
                    goldItems.addAll(goldPurchases);
                    break;
            }

            if (goldItems != null) {
                sortPurchases(goldItems);
            }
            return goldItems.size();
        }

        private void sortPurchases(List<Purchases> purchases) {
            try {
                Collections.sort(purchases, new PurchaseComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the PDF reader with request code 260, the same as the read button does. The intent
     * carries the magazine name, magazine id and edition id as extras, with ACTION_VIEW and
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    protected void openIssueReader(String format, String editionId, String secTwo, String pageCount, String bucket,
                                   String editionName, String imagePath, String showBookmark,
                                   String magazineId, String magazineName, String is_sei) {
        Intent pdfIntent = new Intent(context, PDFActivity.class);
        pdfIntent.putExtra("magazineName", magazineName);
        pdfIntent.putExtra("magazineId", magazineId);
        pdfIntent.putExtra("editionId", "" + editionId);
        pdfIntent.setAction(Intent.ACTION_VIEW);
        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(pdfIntent, 260);
    }
}
