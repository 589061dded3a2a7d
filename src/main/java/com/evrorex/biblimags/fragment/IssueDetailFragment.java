/*
 * Shows one magazine's detail screen: the latest issue with its cover, download state and read
 * button, plus rows of recent issues, special issues, articles and related magazines. Loading runs
 * through a chain of async tasks. onViewCreated starts IssueDetailsTask2, whose result goes
 * through onIssueDetailsLoaded2 into bindIssueDetails, which then starts the articles or
 * special-issue task and the related-magazines task. Most user actions are handed to the hosting
 * activity through the MagazineViewListener captured in onAttach and cleared in onDetach. Public
 * download and purchase callbacks update either the header views, when the reported edition is the
 * top issue, or the matching list adapter.
 */
package com.evrorex.biblimags.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.adapters.ArticlesForYouAdapter;
import com.evrorex.biblimags.adapters.IssueListAdapter;
import com.evrorex.biblimags.adapters.RecentIssueAdapter;
import com.evrorex.biblimags.adapters.RelatedMagazinesAdapter;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.c.MagazineViewListener;
import com.evrorex.biblimags.models.ForexPrice;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.GetMagazineData;
import com.evrorex.biblimags.models.GetPriceFromIdentifier;
import com.evrorex.biblimags.models.GetPriceResult;
import com.evrorex.biblimags.models.IssueDetailsHolder;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.Magazines;
import com.evrorex.biblimags.models.PurchaseNotifyModel;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.pdf.PDFActivity;
import com.evrorex.biblimags.task.FavouriteToggleTask;
import com.evrorex.biblimags.task.DetailedArticlesTask;
import com.evrorex.biblimags.task.IssueDetailsTask;
import com.evrorex.biblimags.task.IssueDetailsTask2;
import com.evrorex.biblimags.task.IssuePriceTask;
import com.evrorex.biblimags.task.RelatedMagazinesTask;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.MImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as listener for every task it starts, so each async result comes back to a method of this
 * class. Callbacks that touch views first check isAdded(), because a task can finish after the
 * fragment has been detached.
 */
public class IssueDetailFragment extends Fragment implements IssueDetailsTask2.IssueDetailsListener, DetailedArticlesTask.ArticlesListener,
        IssueDetailsTask.IssueDetailsListener, View.OnClickListener, RelatedMagazinesTask.RelatedMagazinesListener, IssuePriceTask.PriceResultListener,
        FavouriteToggleTask.FavouriteListener {
    /**
     * Bundle keys. The magazine id and article path also key the saved instance state, so onCreate
     * reads them from either source under the same names.
     */
    private static final String ARG_MAGAZINE_ID = "arg_magazine_id";
    private static final String ARG_ARTICLE_PATH = "arg_article_path";
    private static final String ARG_SHARING_ID = "arg_sharing_id";
    private static final String ARG_SHARING_PGNO = "arg_sharing_pgno";

    /**
     * Metadata of the magazine. It is set in onIssueDetailsLoaded2 and read by bindIssueDetails,
     * onArticlesLoaded, openReader, the info click and loadRecommendations, so those paths assume
     * the details load has already succeeded.
     */
    private GetMagazineData magazineData;
    private AppCompatTextView dateTextView;
    private RecyclerView articlesRecyclerView;
    private MImageView topIssueImageView;
    private RecyclerView issuesRecyclerView;
    private RecyclerView specialIssueRecyclerView;
    private RecyclerView otherMagazineRecyclerView;
    private ImageView favouriteImageView;
    private LinearLayout articlesLayout;
    private LinearLayout specialIssueLayout;
    private LinearLayout otherMagazineLayout;
    private RelativeLayout readLayout;
    private LinearLayout issuesLayout;
    private FrameLayout downloadLayout;
    private ImageView downloadImage;
    private ImageView downloadCompleteImage;
    private ProgressBar downloadProgressBar;
    private AppCompatButton specialIssueLoadMoreButton;
    private LinearLayout downloadPercentageLayout;
    private TextView downloadPercentageText;
    private String magazineName;
    private String magazineId;
    /**
     * Passed to DetailedArticlesTask. It is replaced only when a non-empty article list comes
     * back, and it survives recreation through onSaveInstanceState.
     */
    private String articlePath="";
    private String libraryId;
    private RecentIssueAdapter issuesAdapter;
    private IssueListAdapter specialIssueAdapter;
    /**
     * isGoldUser and goldStatus together pick the access code passed when an issue is opened.
     * bindIssueDetails sets isGoldUser to true only alongside a goldStatus of "1" or "2".
     */
    private boolean isGoldUser = false;
    private RequestManager glideManager;
    private String goldStatus = "0";
    private ForexPrice forexPrice;
    private IabHelper iabHelper;
    private MagazineDao magazineDao;
    /**
     * Edition ids returned by MagazineDao.getDownloadedEditionIds for this magazine. The field is
     * replaced with a fresh DAO result on each download event for a non-top edition, and the new
     * list is handed to whichever adapter the event concerns.
     */
    private ArrayList<String> downloadedIssueIds = new ArrayList<>();
    /**
     * The hosting activity, set in onAttach and nulled in onDetach. Most calls on it are
     * null-guarded so that late callbacks do nothing.
     */
    private MagazineViewListener listener;
    /**
     * The first entry of the issue list, shown at the top. Its download percentage is kept in step
     * by the download callbacks so that onResume can redraw the header.
     */
    private Issues selectedIssue;
    /**
     * Read from the arguments in onCreate, with "" as the default. A non-empty sharingId makes
     * onIssueDetailsLoaded2 open the reader straight away.
     */
    private String sharingId;
    private String sharingPageNo;
    private String issueName;
    private String issueDescription;
    private String issueImageUrl;
    private String issuePrice;
    private UserDetails userDetails;
    /**
     * Edition id of the top issue. The download callbacks compare the reported isbn against it to
     * choose between header views and list adapters.
     */
    private String editionId;

    public IssueDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment for normal browsing. Only the magazine id is stored, so the sharing
     * fields end up as empty strings in onCreate.
     */
    public static IssueDetailFragment newInstance(String magazineId) {
        IssueDetailFragment fragment = new IssueDetailFragment();
        Bundle args = new Bundle();

        args.putString(ARG_MAGAZINE_ID, magazineId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds the fragment for a shared link. Once the details load, onIssueDetailsLoaded2 opens
     * the reader at sharingPgno, or at page "0" when sharingPgno is empty, and then finishes the
     * activity.
     */
    public static IssueDetailFragment newInstanceForSharing(String magazineId, String sharingId, String sharingPgno) {
        IssueDetailFragment fragment = new IssueDetailFragment();
        Bundle args = new Bundle();

        args.putString(ARG_MAGAZINE_ID, magazineId);
        args.putString(ARG_SHARING_ID, sharingId);
        args.putString(ARG_SHARING_PGNO, sharingPgno);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Fills the header from the loaded details and starts the follow-up loads. It assumes the
     * issue list and the price list each hold at least one entry, because index 0 is read without
     * a size check and an empty list throws. Nothing happens unless both the holder and
     * magazineData are non-null.
     */
    private void bindIssueDetails(IssueDetailsHolder issueDetailsHolder) {
        if (issueDetailsHolder != null) {
            // Kept for fetchPrices and for the user-details call to the listener. It is set before
            // the magazineData check, so it is stored even when the rest of the binding is
            // skipped.
            forexPrice = issueDetailsHolder.getForexPrice();

            if (magazineData != null) {
                RequestOptions requestOptions = new RequestOptions().dontAnimate();
                RequestBuilder<Drawable> requestBuilder = glideManager
                        .load(ApiServiceFactory.url("https://cdn.reader-content.example/" + issueDetailsHolder.getIssueList().get(0).getEditionImage()));
                requestBuilder.apply(requestOptions);

                // Both callbacks return false, which lets Glide carry on with its default
                // handling: on success it sets the drawable into the view, and on failure it shows
                // the error placeholder if one is configured.
                requestBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                     boolean isFirstResource) {
                        return false;
                    }
                });
                requestBuilder.into(topIssueImageView);

                dateTextView.setText(issueDetailsHolder.getIssueList().get(0).getEditionName());
                // The first issue becomes the header issue. Its edition id is the value the
                // download callbacks and the read button work with.
                selectedIssue = issueDetailsHolder.getIssueList().get(0);
                editionId = issueDetailsHolder.getIssueList().get(0).getEditionId();

                // This is the same URL as the cover load above. It is kept so the listener and the
                // show-more click can reuse it.
                issueImageUrl = ApiServiceFactory.url("https://cdn.reader-content.example/" + issueDetailsHolder.getIssueList().get(0).getEditionImage());

                if (listener != null)
                    listener.showUserDetails(userDetails, forexPrice, magazineData, issueImageUrl);

                issueName = issueDetailsHolder.getIssueList().get(0).getEditionName();
                issueDescription = issueDetailsHolder.getIssueList().get(0).getEditionDescription();
                // Index 0 of the price list is taken as the price of the header issue.
                issuePrice = issueDetailsHolder.getIssuePriceList().get(0).getPrice();

                // The percentage arrives as a string. A null or non-numeric value throws
                // NumberFormatException, which is caught here, so the bar keeps its previous
                // progress and binding continues.
                try {
                    downloadProgressBar.setProgress(Integer.parseInt(selectedIssue.getDownloadPercentage()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Comparing the literal "100" first is null-safe. Example: percentage "100" hides
                // the bar and the download icon and shows the complete icon; "40" or null shows
                // the download icon.
                if ("100".equals(selectedIssue.getDownloadPercentage())) {

                    downloadProgressBar.setVisibility(View.GONE);
                    downloadCompleteImage.setVisibility(View.VISIBLE);
                    downloadImage.setVisibility(View.GONE);
                } else {
                    downloadCompleteImage.setVisibility(View.GONE);
                    downloadImage.setVisibility(View.VISIBLE);
                }

                // The status codes are checked in order "1", "2", "3", and only then the geo flag.
                // Example: status "0" with the geo flag true gives isGoldUser true and goldStatus
                // "1". Status "3" sets goldStatus without setting isGoldUser, so opening falls
                // through to the subscription and purchase checks.
                if (issueDetailsHolder.getGoldStatus().equalsIgnoreCase("1")) {
                    isGoldUser = true;
                    goldStatus = "1";
                } else if (issueDetailsHolder.getGoldStatus().equalsIgnoreCase("2")) {
                    isGoldUser = true;
                    goldStatus = "2";
                } else if (issueDetailsHolder.getGoldStatus().equalsIgnoreCase("3")) {
                    goldStatus = "3";
                } else if (issueDetailsHolder.isGeoBasedGoldUser()) {
                    isGoldUser = true;
                    goldStatus = "1";
                }

                // Tapping the header download area opens the header edition only for a logged-in
                // user, meaning a non-null, non-empty user id other than "0"; every other case
                // goes to showLoginPrompt.
                downloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                                && !userDetails.getUserID().equals("0")) {
                            openIssueById(editionId, issueDetailsHolder);
                        } else {
                            showLoginPrompt();
                        }
                    }
                });

                updateFavouriteIcon(issueDetailsHolder.isFavourite());

                // Only the gold status, lists and price are passed along; showReadSection itself
                // just makes the read layout visible.
                showReadSection(issueDetailsHolder.getGoldStatus(), issueDetailsHolder.getSubscribedIssueListArray(),
                        issueDetailsHolder.getSingleIssuePurchasedList(), issuePrice);

                // Articles are fetched only when both flags equal "1". Otherwise special issues
                // are fetched directly when available. When articles are fetched, onArticlesLoaded
                // starts the special-issue load afterwards, so the two never start together from
                // here.
                if (magazineData.getIsArticleAvailable().equals("1") && magazineData.getIsGold().equals("1")) {
                    new DetailedArticlesTask().startLoading(IssueDetailFragment.this, magazineId, "0", articlePath, getContext());
                } else if (magazineData.getIsSpecialIssueAvailable().equals("1")) {
                    // Receives this fragment as its listener; this fragment implements
                    // onIssueDetailsLoaded, which fills the special-issue row. "10" is passed
                    // through as given.
                    new IssueDetailsTask(IssueDetailFragment.this, magazineId, "10");
                }

                // loadRecommendations is also called from onIssueDetailsLoaded and
                // onArticlesLoaded, so the related-magazines request can run several times for one
                // screen. Each result replaces the adapter in onMagazinesLoaded.
                loadRecommendations();
            }
        }
    }

    private void updateFavouriteIcon(boolean isFav) {
        if (isFav) {
            favouriteImageView.setImageResource(R.drawable.favouriteselected);
        } else {
            favouriteImageView.setImageResource(R.drawable.favourite);
        }
    }

    /**
     * Whatever arguments are passed, the result is the same: the read layout is made visible. The
     * method is called from both bindIssueDetails and onPurchaseNotified.
     */
    private void showReadSection(String goldStatus, ArrayList<String> subscribedIssueList, ArrayList<String> purchasedIssuesList, String issuePrice) {
        readLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Forwards an issue to the listener with the chosen access code and user id. The fourth
     * argument is true only when getIsSpecialIssue equals "1", ignoring case; a null value counts
     * as false.
     */
    private void openIssueWithAccess(Issues issue, String access, String userId) {
        if(listener!=null){
            // Stamps the issue with this magazine's id before handing it on, and does so only
            // while a listener is attached.
            issue.setMid(magazineId);
        }
        if (issue.getIsSpecialIssue()!=null && issue.getIsSpecialIssue().equalsIgnoreCase("1")) {
            listener.openIssue(issue, access, userId,true,true);
        } else {
            listener.openIssue(issue, access,userId,false, true);
        }
    }

    /**
     * Used by both issue rows and by the info click. The special-issue row passes empty magazine
     * name and description.
     */
    private void onIssueSelected(String magazineName, String magazineDescription, String issueName, String issueDescription) {
        if (listener != null) {
            listener.showPurchaseOptions(magazineName,magazineDescription,issueName,issueDescription);
        }

    }

    /**
     * Runs on the thread-pool executor, so it can overlap other tasks. It passes
     * magazineData.getPcat(), which means magazineData must already be set. The isAdded check
     * keeps it from starting once the fragment is gone.
     */
    private void loadRecommendations() {
        if (isAdded()) {
            RelatedMagazinesTask task = new RelatedMagazinesTask();
            task.setMagazineId(magazineId);
            task.init(this, getActivity());
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineData.getPcat());
        }
    }

    /**
     * Prices are requested for the given range of issues. The IssuePriceTask receives the billing
     * helper and the forex price stored by bindIssueDetails.
     */
    private void fetchPrices(GetPriceFromIdentifier getPriceFromIdentifier) {
        resetPriceState();
        new IssuePriceTask(this, iabHelper, forexPrice, getPriceFromIdentifier);
    }

    /**
     * Same login rule as the other handlers: a non-null, non-empty user id other than "0".
     * Logged-in users go to openIssueAt with the product id; everyone else goes to onLoadFinished.
     */
    private void requestPurchase(Issues issue, String priceId, boolean isGoldUser) {
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equalsIgnoreCase("0")) {
            if (listener != null)
                listener.openIssueAt(priceId, issue, isGoldUser);
        }else{
            if(listener!=null)
                listener.onLoadFinished();
        }
    }

    private void resetPriceState() {

    }

    /**
     * Logged-in users get a tracking event and a FavouriteToggleTask carrying the auth token and
     * the device's Settings.Secure.ANDROID_ID. The new state comes back through
     * onFavouriteToggled. Users without a valid id only reach onLoadFinished.
     */
    private void addFavourite() {
        if (isAdded()) {
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                    && !userDetails.getUserID().equalsIgnoreCase("0")) {

                // listener.showError is called here, before the toggle task starts, and not on a
                // failure path.
                if (listener != null)
                    listener.showError();
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("OS", "Android");
                map.put("Type", "Favorite");
                map.put("Action", "MP - Favorite Click");
                map.put("Page", "Magazine Page");
                AppUtils.trackAppClick(getActivity(), map);
                String authToken = PreferenceHelper.getInstance(getContext()).getAuthToken(IssueDetailFragment.this.getContext());
                String deviceId = Settings.Secure.getString(IssueDetailFragment.this.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                new FavouriteToggleTask().startFavouriteToggle(IssueDetailFragment.this, magazineId, authToken, magazineName, deviceId);
            }else{
                if(listener!=null)
                    listener.onLoadFinished();
            }
        }
    }

    /**
     * Reads the "isNewUser" preference with "0" as the default, so the method is true only when
     * the stored value is "1", ignoring case.
     */
    private boolean isNewUser() {
        return PreferenceHelper.getInstance(getActivity()).getString("isNewUser", "0").equalsIgnoreCase("1");
    }

    /**
     * Finds the issue whose edition id matches, ignoring case, and opens it with an access code.
     * For gold users the code is "1" or "2", following goldStatus. Otherwise it is "3" if the
     * edition is in the subscribed list, "4" if it is in the single-purchase list, and "5" if
     * neither. Example: not gold, edition in both lists gives "3", because the subscription check
     * comes first. No match, or a gold user with some other goldStatus, opens nothing.
     */
    public void openIssueById(String editionId, IssueDetailsHolder issueDetailsHolder) {
        // New users, meaning "isNewUser" equals "1", get the auto-login dialog instead of an
        // issue.
        if(!PreferenceHelper.getInstance(getActivity()).getString("isNewUser").equals("1")) {
            Issues issuesDetails = null;
            for (int i = 0; i < issueDetailsHolder.getIssueList().size(); i++) {

                if (issueDetailsHolder.getIssueList().get(i).getEditionId().equalsIgnoreCase(editionId)) {
                    issuesDetails = issueDetailsHolder.getIssueList().get(i);
                    break;
                }
            }

            if (issuesDetails != null) {
                if (isGoldUser) {
                    if (goldStatus.equalsIgnoreCase("1")) {
                        openIssueWithAccess(issuesDetails, "1", userDetails.getUserID());
                    } else if (goldStatus.equalsIgnoreCase("2")) {
                        openIssueWithAccess(issuesDetails, "2", userDetails.getUserID());
                    }
                } else {

                    if (issueDetailsHolder.getSubscribedIssueListArray().contains(issuesDetails.getEditionId())) {
                        openIssueWithAccess(issuesDetails, "3", userDetails.getUserID());
                    } else if (issueDetailsHolder.getSingleIssuePurchasedList().contains(issuesDetails.getEditionId())) {
                        openIssueWithAccess(issuesDetails, "4", userDetails.getUserID());
                    } else {
                        openIssueWithAccess(issuesDetails, "5", userDetails.getUserID());
                    }
                }
            }
        }else{
            AppUtils.showAutoLoginDialog(getActivity());
        }
    }

    /**
     * Hands the edition and an authorization string to the listener's dialog. The read button and
     * cover tap pass "0"; the issue-row callbacks pass "1".
     */
    private void openReader(String editionId, String authorization) {
        if (listener != null)
            listener.showDialog(magazineData.getMag_Name(), editionId,authorization);
    }

    /**
     * Opens PDFActivity on a given page, marked as a bookmark from the issue screen. An empty
     * subscribeVal makes hasToShowSubscription false in buildReaderIntent.
     */
    public void openReaderAtPage(String editionId, String pageNo, String subscribeVal) {
        Intent intent = buildReaderIntent(magazineName, magazineId, editionId, subscribeVal);
        intent.putExtra("user_selected", "bookmark");
        intent.putExtra("page", pageNo);
        intent.putExtra("isIssueScreen", true);
        startActivityForResult(intent, 250);
        // The hosting activity is finished straight after the reader starts, so the reader takes
        // the place of this screen.
        getActivity().finish();
    }

    /**
     * Builds the reader intent shared by the sharing flow. hasToShowSubscription is true only when
     * fromStore equals "0", ignoring case. Example: "0" gives true, while "" or "1" gives false.
     */
    private Intent buildReaderIntent(String magazineName, String magazineId, String editionId, String fromStore) {
        Intent intent = new Intent(getContext(), PDFActivity.class);
        intent.putExtra("magazineName", magazineName);
        intent.putExtra("magazineId", magazineId);
        // The empty-string prefix turns the id into a String, and a null id becomes the text
        // "null".
        intent.putExtra("editionId", "" + editionId);
        if (fromStore.equalsIgnoreCase("0")) {
            intent.putExtra("hasToShowSubscription", true);
        } else {
            intent.putExtra("hasToShowSubscription", false);
        }
        intent.putExtra("isLib", true);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // setFlags replaces every flag on the intent with FLAG_ACTIVITY_CLEAR_TOP alone, rather
        // than adding it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The library id is read from preferences again at this point, not taken from the
        // libraryId field.
        intent.putExtra("libraryId", PreferenceHelper.getInstance(getContext()).getLibraryId());

        return intent;
    }

    private void showLoginPrompt() {
        if (listener != null)
            listener.onLoadFinished();
    }

    /**
     * The hosting activity must implement MagazineViewListener; otherwise the cast throws
     * ClassCastException when the fragment attaches to an Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            listener = (MagazineViewListener) getActivity();
        }
    }

    /**
     * Entry point for the main details load started in onViewCreated. refreshContent is signalled
     * even when the result is null or the fragment is detached. The failure branches below end
     * with hideProgressBar.
     */
    @Override
    public void onIssueDetailsLoaded2(IssueDetailsHolder issueDetailsHolder) {
        if (listener != null)
            listener.refreshContent();
        if (isAdded() && issueDetailsHolder != null) {
            magazineData = issueDetailsHolder.getMetaData();
            userDetails = issueDetailsHolder.getUserDetails();

            // The order matters here: magazineData and userDetails must be set before
            // bindIssueDetails, which reads both, and magazineName comes from the metadata rather
            // than the arguments.
            if (magazineData != null) {
                magazineName = magazineData.getMag_Name();
                listener.showMessage(magazineName);
                bindIssueDetails(issueDetailsHolder);


                // The recent-issues row is built only when there is more than one issue; with one
                // issue, the header already shows it and the row is hidden.
                if (issueDetailsHolder.getIssueList().size() > 1) {
                    // Turning off change animations keeps rows from flashing when refreshItem or
                    // the download callbacks update one item. The cast is wrapped because the
                    // animator may not be a SimpleItemAnimator.
                    try {
                        ((SimpleItemAnimator) issuesRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    issuesRecyclerView.setAdapter(issuesAdapter = new RecentIssueAdapter(getActivity(), true, glideManager, issueDetailsHolder));
                    // The adapter starts with the downloaded ids loaded in onViewCreated.
                    issuesAdapter.setDownloadingIds(downloadedIssueIds);
                    issuesAdapter.setListener(new RecentIssueAdapter.IssueActionListener() {
                        @Override
                        public void showDescription(String magazineName, String magazineDescription, String issueName, String issueDescription) {
                            onIssueSelected(magazineName,magazineDescription,issueName,issueDescription);
                        }

                        @Override
                        public void openIssue(Issues details, ArrayList<String> subscribedIssueList, ArrayList<String> purchasedIssuesList) {
                            // Uses the same access-code selection as openIssueById, but the
                            // subscribed and purchased lists come from the adapter, not from the
                            // holder.
                            if (PreferenceHelper.getInstance(getActivity()).getString("isNewUser").equals("1")) {
                                AppUtils.showAutoLoginDialog(getActivity());
                            } else {
                                if (details != null) {
                                    if (isGoldUser) {
                                        if (goldStatus.equalsIgnoreCase("1")) {
                                            openIssueWithAccess(details, "1", userDetails.getUserID());
                                        } else if (goldStatus.equalsIgnoreCase("2")) {
                                            openIssueWithAccess(details, "2", userDetails.getUserID());
                                        }
                                    } else {

                                        if (subscribedIssueList.contains(details.getEditionId())) {
                                            openIssueWithAccess(details, "3", userDetails.getUserID());
                                        } else if (purchasedIssuesList.contains(details.getEditionId())) {
                                            openIssueWithAccess(details, "4", userDetails.getUserID());
                                        } else {
                                            openIssueWithAccess(details, "5", userDetails.getUserID());
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void showPurchaseDialog() {
                            if(listener!=null){
                                listener.onLoadFinished();
                            }
                        }

                        @Override
                        public void showNewUserDialog() {
                            if(listener!=null){
                                listener.onLoadStarted();
                            }
                        }

                        @Override
                        public void openIssueById(String editionId) {
                            openReader(editionId,"1");
                        }
                    });
                } else {
                    issuesLayout.setVisibility(View.GONE);
                }

                // A shared link opens the reader as soon as the details arrive, at the shared page
                // or at "0". Because openReaderAtPage finishes the activity, this screen closes.
                if (sharingId != null && !sharingId.isEmpty()) {
                    if (sharingPageNo != null && !sharingPageNo.isEmpty()) {
                        openReaderAtPage(sharingId, sharingPageNo, "");
                    } else {
                        openReaderAtPage(sharingId, "0", "");
                    }
                }

                // Prices are requested for every regular issue, positions 0 to the list size.
                // Example: 6 issues gives start 0, end 6, with the special-issue flag false.
                GetPriceFromIdentifier issuePriceIdentifier = new GetPriceFromIdentifier();
                issuePriceIdentifier.setStartPosition(0);
                issuePriceIdentifier.setEndPosition(issueDetailsHolder.getIssueList().size());
                issuePriceIdentifier.setSpecialIssue(false);
                issuePriceIdentifier.setIssuesArrayList(issueDetailsHolder.getIssueList());

                fetchPrices(issuePriceIdentifier);
            } else {
                if (listener != null)
                    listener.hideProgressBar();
            }
        } else {
            if (listener != null)
                listener.hideProgressBar();
        }
    }



    @Override
    public void onIssueDetailsFailed() {

    }

    @Override
    public void onPriceResult(GetPriceResult priceResult) {

    }

    /**
     * Fills the special-issue row when the list is non-empty. Otherwise it only requests
     * recommendations, and the row keeps the visibility set in the layout.
     */
    @Override
    public void onIssueDetailsLoaded(IssueDetailsHolder issueDetailsHolder) {
        if (isAdded() && issueDetailsHolder != null && issueDetailsHolder.getSpecialIssueList() != null
                && issueDetailsHolder.getSpecialIssueList().size() > 0) {
            specialIssueLayout.setVisibility(View.VISIBLE);
            try {
                ((SimpleItemAnimator) specialIssueRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            specialIssueRecyclerView.setAdapter(specialIssueAdapter = new IssueListAdapter(getActivity(), glideManager, issueDetailsHolder, false));
            // The library id read in onCreateView is passed to the special-issue adapter's
            // setFilterText.
            specialIssueAdapter.setFilterText(libraryId);
            specialIssueAdapter.setExtraIds(downloadedIssueIds);
            specialIssueAdapter.setListener(new IssueListAdapter.IssueActionListener() {
                @Override
                public void showDescription(String issueName, String issueDescription) {
                    onIssueSelected("", "", issueName, issueDescription);
                }

                @Override
                public void onIssueClick(Issues issues, ArrayList<String> subscribedIssueList, ArrayList<String> purchasedIssueList) {
                    if (PreferenceHelper.getInstance(getActivity()).getString("isNewUser").equals("1")) {
                        AppUtils.showAutoLoginDialog(getActivity());
                    } else {
                        if (issues != null) {
                            if (isGoldUser) {
                                if (goldStatus.equalsIgnoreCase("1")) {
                                    openIssueWithAccess(issues, "1", userDetails.getUserID());
                                } else if (goldStatus.equalsIgnoreCase("2")) {
                                    openIssueWithAccess(issues, "2", userDetails.getUserID());
                                }
                            } else {
                                if (subscribedIssueList.contains(issues.getEditionId())) {
                                    openIssueWithAccess(issues, "3", userDetails.getUserID());
                                } else if (purchasedIssueList.contains(issues.getEditionId())) {
                                    openIssueWithAccess(issues, "4", userDetails.getUserID());
                                } else {
                                    openIssueWithAccess(issues, "5", userDetails.getUserID());
                                }
                            }
                        }
                    }
                }


                // The adapter passes its own gold flag, and requestPurchase uses that flag rather
                // than this fragment's isGoldUser.
                @Override
                public void onBuyWithPrice(boolean isGold, Issues issue, String productId) {
                    requestPurchase(issue, productId, isGold);
                }

                @Override
                public void onSignInRequired() {
                    if(listener!=null){
                        listener.onLoadStarted();
                    }
                }

                @Override
                public void onSubscribeRequired() {
                    if(listener!=null){
                        listener.onLoadFinished();
                    }
                }

                @Override
                public void onEditionRead(String editionId) {
                    openReader(editionId,"1");
                }
            });

            // The view-all button is only ever made visible here; clicking it calls
            // listener.showProgressBar in onClick.
            if (issueDetailsHolder.isHasToShowSpecialIssueViewAll()) {
                specialIssueLoadMoreButton.setVisibility(View.VISIBLE);
            }

            // When the list is non-empty, loadRecommendations runs both here and again below, so
            // two related-magazines tasks start from this one callback.
            loadRecommendations();

            // Special-issue prices are requested the same way as regular ones but with the flag
            // true. Example: 3 special issues gives start 0, end 3.
            GetPriceFromIdentifier issuePriceIdentifier = new GetPriceFromIdentifier();
            issuePriceIdentifier.setStartPosition(0);
            issuePriceIdentifier.setEndPosition(issueDetailsHolder.getSpecialIssueList().size());
            issuePriceIdentifier.setSpecialIssue(true);
            issuePriceIdentifier.setIssuesArrayList(issueDetailsHolder.getSpecialIssueList());

            fetchPrices(issuePriceIdentifier);
        }

        loadRecommendations();
    }

    /**
     * Shows the related-magazines row only for a non-empty result. Every call installs a new
     * adapter, so the latest result wins.
     */
    @Override
    public void onMagazinesLoaded(ArrayList<Magazines> magazines) {
        if (isAdded() && magazines != null && magazines.size() > 0) {
            otherMagazineLayout.setVisibility(View.VISIBLE);
            otherMagazineRecyclerView.setAdapter(new RelatedMagazinesAdapter(magazines, getActivity()));
        }
    }

    /**
     * Shows the article row for a non-empty list and stores the returned path. Whatever the
     * article result, it then starts the special-issue load when that flag is "1" and requests
     * recommendations.
     */
    @Override
    public void onArticlesLoaded(GetDetailedArticles detailedArticles, String articlePath) {
        if (isAdded()) {
            if (detailedArticles != null && detailedArticles.getmArticlesList() != null && detailedArticles.getmArticlesList().size() > 0) {
                this.articlePath = articlePath;

                articlesLayout.setVisibility(View.VISIBLE);

                RecyclerView recyclerView = articlesRecyclerView;
                ArticlesForYouAdapter adapter = new ArticlesForYouAdapter(getContext(), glideManager, detailedArticles.getmArticlesList());
                recyclerView.setAdapter(adapter);

                // The listener receives the position together with the full list passed in by the
                // adapter.
                adapter.setClickListener(new ArticlesForYouAdapter.OnArticleClickListener() {
                    @Override
                    public void onArticleClick(int position, ArrayList<GetDetailedArticles.Articles> detailedArticles) {
                        if (listener != null) {
                            listener.showArticles(position, detailedArticles);
                        }
                    }
                });
            }

            if (magazineData.getIsSpecialIssueAvailable().equals("1")) {

                new IssueDetailsTask(this, magazineId, "10");
            }

            loadRecommendations();
        }
    }

    /**
     * Dispatches clicks for the views registered in onCreateView by comparing view ids.
     */
    @Override
    public void onClick(View v) {
        // Each tracked click sends OS, Action and Page, and most also send Type.
        HashMap<String, Object> map;
        // Read button: new users go to onLoadStarted, logged-in users open the header edition with
        // authorization "0", and users without a valid id go to onLoadFinished.
        if (v.getId() == R.id.top_issue_read_Layout_read) {
                map = new HashMap<String, Object>();
                map.put("OS", "Android");
                map.put("Type", "Magazine Reader Page");
                map.put("Action", "MP - Read Click");

                map.put("Page", "Magazine Page");
                AppUtils.trackAppClick(getActivity(), map);

                if (isNewUser()) {
                    if (listener != null)
                        listener.onLoadStarted();
                }else if(userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                                && !userDetails.getUserID().equalsIgnoreCase("0")){
                    openReader(editionId,"0");
                } else {
                    if (listener != null)
                        listener.onLoadFinished();
                }


        } else if (v.getId() == R.id.mobile_showmore) {
                // The stored cover URL and the number 4 are passed to listener.updateCount.
                if (listener != null)
                    listener.updateCount(issueImageUrl,4);

        } else if (v.getId() == R.id.mobile_favourite_layout) {
                // The favourite tap sends no tracking event from here; addFavourite records its
                // own event when the user is logged in.
                if (isNewUser()) {
                    if (listener != null)
                        listener.onLoadStarted();

                } else {
                    addFavourite();
                }


        } else if (v.getId() == R.id.topIssue_mobile_imageView) {
                // Cover tap follows the same three-way rule as the read button.
                map = new HashMap<String, Object>();
                map.put("OS", "Android");
                map.put("Action", "MP - Image Click");

                map.put("Page", "Magazine Page");
                AppUtils.trackAppClick(getActivity(), map);

                if (isNewUser()) {
                    if (listener != null)
                        listener.onLoadStarted();
                }else if(userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                                && !userDetails.getUserID().equalsIgnoreCase("0")){
                    openReader(editionId,"0");
                }else{
                    if (listener != null)
                        listener.onLoadFinished();
                }

        } else if (v.getId() == R.id.mobile_fragment_article_load_more) {
                // Article view-all: after tracking, listener.onLoginRequired is called.
                map = new HashMap<String, Object>();
                map.put("OS", "Android");
                map.put("Type", "Article Page");
                map.put("Action", "MP - Recent Articles - View All");

                map.put("Page", "Magazine Page");
                AppUtils.trackAppClick(getActivity(), map);

                if (listener != null)
                    listener.onLoginRequired();

        } else if (v.getId() == R.id.mobile_fragment_issues_load_more) {
                // Issues view-all: after tracking, listener.resetView is called.
                map = new HashMap<String, Object>();
                map.put("OS", "Android");
                map.put("Type", "List All Issues");
                map.put("Action", "MP - Recent Issue - View All");

                map.put("Page", "Magazine Page");
                AppUtils.trackAppClick(getActivity(), map);

                if (listener != null) {
                    listener.resetView();
                }

        } else if (v.getId() == R.id.issue_fragment_special_issue_load_more) {
                map = new HashMap<String, Object>();
                map.put("OS", "Android");
                map.put("Type", "List All Special Issues");
                map.put("Action", "MP - Special Issues - View All");

                map.put("Page", "Magazine Page");
                AppUtils.trackAppClick(getActivity(), map);

                if(listener!=null)
                    listener.showProgressBar();


        } else if (v.getId() == R.id.info_layout) {
                // The info tap shows the description of the header issue together with the
                // magazine's name and description, so it relies on magazineData being loaded.
                map = new HashMap<String, Object>();
                map.put("OS", "Android");

                map.put("Action", "MP - Issue Description Click");

                map.put("Page", "Magazine Page");
                AppUtils.trackAppClick(getActivity(), map);

                onIssueSelected(magazineData.getMag_Name(),magazineData.getMag_description(),issueName,issueDescription);

        
        }
    }

    /**
     * Restores the magazine id and article path from saved state, falling back to the arguments.
     * The sharing fields come from the arguments on every create, restored ones included.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            magazineId = savedInstanceState.getString(ARG_MAGAZINE_ID);
            articlePath = savedInstanceState.getString(ARG_ARTICLE_PATH);
        } else if (getArguments() != null) {
            magazineId = getArguments().getString(ARG_MAGAZINE_ID);
        }

        if (getArguments() != null) {
            sharingId = getArguments().getString(ARG_SHARING_ID, "");
            sharingPageNo = getArguments().getString(ARG_SHARING_PGNO, "");
        }

        // Opens the DAO here, because onViewCreated and the download callbacks read downloaded
        // edition ids from it. When openDatabase reports the database closed, a writable one is
        // opened.
        magazineDao = new MagazineDao(getActivity());
        if (!magazineDao.openDatabase().isOpen()) {
            magazineDao.openWritableDatabase();
        }

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // Tied to this fragment's lifecycle. onDetach pauses it and sets it to null.
        glideManager = Glide.with(this);
    }

    /**
     * Binds the views and gives each of the four lists a horizontal LinearLayoutManager. Every
     * view registered with setOnClickListener(this) here has a branch in onClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_issue_mobile_fragment_new, container, false);
        RelativeLayout topViewCardView = (RelativeLayout) rootView.findViewById(R.id.top_view_mobile_card_view);
        LinearLayout topLayout;
        dateTextView = rootView.findViewById(R.id.topissue_date);
        AppCompatTextView magazineTitle = rootView.findViewById(R.id.top_issue_magazine_name);
        // Read once per view creation and passed to the special-issue adapter.
        libraryId = PreferenceHelper.getInstance(getActivity()).getLibraryId();
        topLayout = (LinearLayout) rootView.findViewById(R.id.top_issue_mobile_mainLayout);

        articlesLayout = (LinearLayout) rootView.findViewById(R.id.mobile_fragment_articles_layout);
        specialIssueLayout = (LinearLayout) rootView.findViewById(R.id.issue_fragment_special_issue_layout);
        otherMagazineLayout = (LinearLayout) rootView.findViewById(R.id.issue_fragment_other_magazine_layout);
        readLayout = (RelativeLayout) rootView.findViewById(R.id.top_issue_Read_Layout);
        issuesLayout = (LinearLayout) rootView.findViewById(R.id.mobile_fragment_issues_layout);
        downloadLayout = (FrameLayout) rootView.findViewById(R.id.top_issue_read_layout_downloadLayout);
        downloadImage = (ImageView) rootView.findViewById(R.id.top_issue_mobile_readLayout_download);
        downloadCompleteImage = (ImageView) rootView.findViewById(R.id.top_issue_mobile_readLayout_download_complete);
        downloadProgressBar = (ProgressBar) rootView.findViewById(R.id.top_issue_read_Layout_downloadProgress);
        downloadPercentageLayout = (LinearLayout) rootView.findViewById(R.id.mobile_top_issue_download_percentage_layout);
        downloadPercentageText = (TextView) rootView.findViewById(R.id.mobile_top_issue_download_percentage);

        LinearLayout infoLayout = (LinearLayout) rootView.findViewById(R.id.info_layout);
        infoLayout.setOnClickListener(this);

        favouriteImageView = (ImageView) rootView.findViewById(R.id.mobile_favourite_imageview);
        topIssueImageView = (MImageView) rootView.findViewById(R.id.topIssue_mobile_imageView);
        topIssueImageView.setOnClickListener(this);
        issuesRecyclerView = (RecyclerView) rootView.findViewById(R.id.mobile_fragment_issues_recycler_view_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        issuesRecyclerView.setLayoutManager(layoutManager);
        issuesRecyclerView.setHasFixedSize(true);

        articlesRecyclerView = (RecyclerView) rootView.findViewById(R.id.mobile_fragment_article_recycler_view_list);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        articlesRecyclerView.setLayoutManager(layoutManager2);
        articlesRecyclerView.setHasFixedSize(true);

        specialIssueRecyclerView = (RecyclerView) rootView.findViewById(R.id.issue_fragment_special_issue_recycler_view_list);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity());
        layoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
        specialIssueRecyclerView.setLayoutManager(layoutManager3);
        specialIssueRecyclerView.setHasFixedSize(true);

        otherMagazineRecyclerView = (RecyclerView) rootView.findViewById(R.id.issue_fragment_other_magazine_recycler_view_list);
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(getActivity());
        layoutManager4.setOrientation(LinearLayoutManager.HORIZONTAL);
        otherMagazineRecyclerView.setLayoutManager(layoutManager4);
        otherMagazineRecyclerView.setHasFixedSize(true);

        specialIssueLoadMoreButton = (AppCompatButton) rootView.findViewById(R.id.issue_fragment_special_issue_load_more);
        specialIssueLoadMoreButton.setOnClickListener(this);

        ((AppCompatButton) rootView.findViewById(R.id.mobile_fragment_issues_load_more)).setOnClickListener(this);
        ((AppCompatButton) rootView.findViewById(R.id.mobile_fragment_article_load_more)).setOnClickListener(this);
        ((AppCompatButton) rootView.findViewById(R.id.top_issue_read_Layout_read)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.mobile_showmore)).setOnClickListener(this);
        ((LinearLayout) rootView.findViewById(R.id.mobile_favourite_layout)).setOnClickListener(this);

        return rootView;
    }

    /**
     * Clears both adapters and pauses image requests. Nulling the listener turns the null-guarded
     * listener calls in late callbacks into no-ops.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (issuesAdapter != null) {
            issuesAdapter.clearAll();
            issuesAdapter = null;
        }

        if (specialIssueAdapter != null) {
            specialIssueAdapter.clearAll();
            specialIssueAdapter = null;
        }

        if (glideManager != null) {
            glideManager.pauseRequests();
        }

        glideManager = null;
        listener = null;
    }

    /**
     * Result of FavouriteToggleTask. It sets the "home_favourite_refresh" preference to true and
     * redraws the icon from the returned state.
     */
    @Override
    public void onFavouriteToggled(boolean isFavourite) {
        if (isAdded()) {
            if (listener != null)
                listener.refreshContent();
            PreferenceHelper.getInstance(getActivity()).putBoolean("home_favourite_refresh", true);
            updateFavouriteIcon(isFavourite);
        }
    }

    /**
     * Redraws the header download state from selectedIssue, whose percentage the download
     * callbacks keep updating; nothing changes before the details have loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (selectedIssue != null) {
            if ("100".equals(selectedIssue.getDownloadPercentage())) {
                downloadProgressBar.setVisibility(View.GONE);
                downloadCompleteImage.setVisibility(View.VISIBLE);
                downloadImage.setVisibility(View.GONE);
            } else {
                downloadCompleteImage.setVisibility(View.GONE);
                downloadImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the magazine id and article path are saved; onCreate restores them, and the other
     * fields are rebuilt by loading again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(ARG_ARTICLE_PATH, articlePath);
        outState.putString(ARG_MAGAZINE_ID, magazineId);
    }

    /**
     * The isbn must not be null. For the header edition, only the download icon is reset. For any
     * other edition, the downloaded ids are reloaded and the matching adapter, regular or special,
     * refreshes that item.
     */
    public void onDownloadStateChanged(String mid, String isbn, boolean isSpecialIssue) {
        if (isbn.equals(editionId)) {
            downloadImage.setImageResource(R.drawable.download);
        } else {
            downloadedIssueIds.clear();
            downloadedIssueIds = magazineDao.getDownloadedEditionIds(mid, "1");

            if (!isSpecialIssue) {
                if (issuesAdapter != null) {
                    issuesAdapter.setDownloadingIds(downloadedIssueIds);
                    issuesAdapter.refreshItem(isbn);
                }
            } else {
                if (specialIssueAdapter != null) {
                    specialIssueAdapter.setExtraIds(downloadedIssueIds);
                    specialIssueAdapter.refreshItem(isbn);
                }
            }
        }
    }

    /**
     * For the header edition, it marks selectedIssue as "100", so onResume also shows it as
     * complete, and swaps in the complete icon. Other editions are marked complete in their
     * adapter and given the reloaded id list.
     */
    public void onDownloadCompleted(String isbn, String mid, boolean isSpecialIssue) {
        if (isbn.equals(editionId)) {

            downloadPercentageLayout.setVisibility(View.GONE);
            selectedIssue.setDownnloadPercentage("100");

            downloadProgressBar.setVisibility(View.GONE);
            downloadCompleteImage.setVisibility(View.VISIBLE);
            downloadImage.setVisibility(View.GONE);
        } else {
            downloadedIssueIds.clear();
            downloadedIssueIds = magazineDao.getDownloadedEditionIds(mid, "1");

            if (!isSpecialIssue) {
                if (issuesAdapter != null) {
                    issuesAdapter.markDownloadComplete(isbn);
                    issuesAdapter.setDownloadingIds(downloadedIssueIds);
                }
            } else {
                if (specialIssueAdapter != null) {
                    specialIssueAdapter.markDownloaded(isbn);
                    specialIssueAdapter.setExtraIds(downloadedIssueIds);
                }
            }
        }
    }

    /**
     * Reads the "download" extra first and falls back to "process_progress". Example: "download" =
     * "42" sets progress 42 and the text "Downloading 42%". A value that is not a number throws
     * NumberFormatException here, since nothing catches it. Other editions are passed on to their
     * adapter with the intent.
     */
    public void onDownloadProgress(Intent intent, String mid, String isbn, boolean isSpecialIssue) {
        if (isbn.equals(editionId)) {

            downloadPercentageLayout.setVisibility(View.VISIBLE);

            if (intent.getStringExtra("download") != null) {
                selectedIssue.setDownnloadPercentage(intent.getStringExtra("download"));
                downloadProgressBar.setProgress(Integer.parseInt(intent.getStringExtra("download")));
                downloadImage.setImageResource(R.drawable.pause);
                downloadPercentageText.setText("Downloading " + intent.getStringExtra("download") + "%");
            } else {
                selectedIssue.setDownnloadPercentage(intent
                        .getStringExtra("process_progress"));
                downloadProgressBar.setProgress(Integer.parseInt(intent
                        .getStringExtra("process_progress")));
                downloadPercentageText.setText("Downloading " + intent.getStringExtra("process_progress") + "%");
                downloadImage.setImageResource(R.drawable.pause);
            }
        } else {
            if (!isSpecialIssue) {
                if (issuesAdapter != null) {
                    issuesAdapter.updateDownloadProgress(intent, isbn);
                }
            } else {
                if (specialIssueAdapter != null) {
                    specialIssueAdapter.updateDownloadProgress(intent, isbn);
                }
            }
        }
    }

    /**
     * Shows the waiting text and the pause icon for the header edition. Other editions are handled
     * the same way as in onDownloadStateChanged.
     */
    public void onDownloadWaiting(String isbn, String mid, boolean isSpecialIssue) {
        if (isbn.equals(editionId)) {

            downloadPercentageLayout.setVisibility(View.VISIBLE);
            downloadPercentageText.setText("Waiting to download.");
            downloadImage.setImageResource(R.drawable.pause);
        } else {
            downloadedIssueIds.clear();
            downloadedIssueIds = magazineDao.getDownloadedEditionIds(mid, "1");

            if (!isSpecialIssue) {
                if (issuesAdapter != null) {
                    issuesAdapter.setDownloadingIds(downloadedIssueIds);
                    issuesAdapter.refreshItem(isbn);
                }
            } else {
                if (specialIssueAdapter != null) {
                    specialIssueAdapter.setExtraIds(downloadedIssueIds);
                    specialIssueAdapter.refreshItem(isbn);
                }
            }
        }
    }

    /**
     * Applies a purchase result: it replaces userDetails and refreshes the icon, both adapters and
     * the listener. isGoldUser and goldStatus keep the values set by bindIssueDetails.
     */
    public void onPurchaseNotified(PurchaseNotifyModel result) {
        if (isAdded()) {

            userDetails = result.getUserDetails();
            showReadSection(result.getGoldStatus(),result.getSubscribedIssueList(),result.getSingleIssuePurchase(),issuePrice);
            updateFavouriteIcon(result.isFavourite());

            if(issuesAdapter!=null){
                issuesAdapter.updatePurchases(result);
            }

            if(specialIssueAdapter!=null){
                specialIssueAdapter.updatePurchases(result);
            }

            if(listener!=null){
                listener.showUserDetails(userDetails,forexPrice,magazineData,issueImageUrl);
            }
        }
    }

    /**
     * Loads the downloaded ids before starting the details task, so the recent-issues adapter
     * created in onIssueDetailsLoaded2 starts with them. "11" is passed through as given.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        downloadedIssueIds.clear();
        downloadedIssueIds = magazineDao.getDownloadedEditionIds(magazineId, "1");

        new IssueDetailsTask2(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, "11");
    }
}
