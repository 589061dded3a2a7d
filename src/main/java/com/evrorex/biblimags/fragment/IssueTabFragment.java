/*
 * Shows one magazine's detail screen: a header for its first issue with cover, texts, download
 * state and read controls, plus strips of recent issues, articles, special issues and related
 * magazines. onCreate reads the magazine id and opens the local store. onViewCreated reads
 * downloaded edition ids and starts the detail request. Its callback checks age, binds the header
 * and the recent strip, and requests prices; the bind then chains the article, special-issue and
 * related loads. Taps go to the host's MagazineViewListener, while public download and purchase
 * methods let the host push changes back into the shared header fields and downloaded-id list.
 */
package com.evrorex.biblimags.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.SpacingItemDecoration;
import com.evrorex.biblimags.adapters.ArticlesForYouAdapter;
import com.evrorex.biblimags.adapters.IssueListAdapter;
import com.evrorex.biblimags.adapters.RecentIssueAdapter;
import com.evrorex.biblimags.adapters.RelatedMagazinesAdapter;
import com.evrorex.biblimags.api.ApiServiceFactory;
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
import com.evrorex.biblimags.task.DetailedArticlesTask;
import com.evrorex.biblimags.task.FavouriteToggleTask;
import com.evrorex.biblimags.task.IssueDetailsTask;
import com.evrorex.biblimags.task.IssueDetailsTask2;
import com.evrorex.biblimags.task.IssuePriceTask;
import com.evrorex.biblimags.task.RelatedMagazinesTask;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;

/**
 * The fragment is itself the callback for every background task it starts, so results come back
 * through the interface methods below. As the View.OnClickListener it also receives every header
 * and button tap in one onClick.
 */
public class IssueTabFragment extends Fragment implements IssueDetailsTask2.IssueDetailsListener,
        IssuePriceTask.PriceResultListener,
        DetailedArticlesTask.ArticlesListener,
        IssueDetailsTask.IssueDetailsListener,
        RelatedMagazinesTask.RelatedMagazinesListener,
        FavouriteToggleTask.FavouriteListener, View.OnClickListener {

    /**
     * The same key names the magazine id in the arguments bundle built by newInstance and in the
     * saved-state bundle, so onCreate can read either source with one key.
     */
    private static final String ARG_MAGAZINE_ID = "arg_magazine_id";
    /**
     * Written only to the saved-state bundle; the arguments never carry it.
     */
    private static final String ARG_ARTICLE_PATH = "arg_article_path";

    /**
     * Magazine metadata from the detail holder. It stays null until onIssueDetailsLoaded2, and
     * openMagazine, loadRelatedMagazines and onArticlesLoaded read it without a null check, so
     * they must run after the detail load.
     */
    private GetMagazineData magazine;
    /**
     * Host activity callbacks: assigned in onAttach and set back to null in onDetach, which is why
     * most calls test it first.
     */
    private MagazineViewListener listener;
    /**
     * Both adapters are created in the task callbacks and dropped in onDetach; the download
     * callbacks skip them while they are null.
     */
    private IssueListAdapter specialIssuesAdapter;
    private RecentIssueAdapter issuesAdapter;
    private IabHelper iabHelper;
    /**
     * Taken from the holder at each bind, then passed to price requests and to showUserDetails.
     */
    private ForexPrice forexPrice;
    /**
     * Replaced by each detail load and each purchase notification. An id that is null, empty or
     * "0" is treated as signed out throughout this class.
     */
    private UserDetails userDetails;
    /**
     * Recomputed in onCreateView, where in landscape it holds the display width rather than the
     * height.
     */
    private int screenHeight;
    private AppCompatTextView titleView;
    private AppCompatTextView editionNameView;
    private AppCompatTextView publisherNameView;
    private AppCompatTextView descriptionView;
    private AppCompatImageView coverImageView;
    private LinearLayout articlesLayout;
    private LinearLayout specialIssueLayout;
    private LinearLayout otherMagazineLayout;
    private LinearLayout mainLayout;
    private LinearLayout readLayout;
    private FrameLayout readProgressLayout;
    private LinearLayout issuesLayout;
    private AppCompatButton specialIssueLoadMoreButton;
    private RecyclerView issuesRecyclerView;
    private RecyclerView articlesRecyclerView;
    private RecyclerView specialIssuesRecyclerView;
    private RecyclerView otherMagazinesRecyclerView;
    private RecyclerView trendingClipsRecyclerView;
    private ImageView readCompleteIcon;
    private ProgressBar downloadProgressBar;
    private TextView downloadPercentageText;
    private RelativeLayout downloadPercentageLayout;
    private ImageView downloadIcon;
    private ImageView favouriteImageView;
    private FrameLayout goldImageLayout;
    /**
     * Set from the arguments or the saved state, and passed to every task and database query.
     */
    private String magazineId;
    private String magazineName;
    /**
     * editionId through highResUrl describe the header issue, the first of the loaded list. The
     * download callbacks compare incoming edition ids against editionId to choose between updating
     * the header and updating the recent strip.
     */
    private String editionId;
    private String editionName;
    private String editionDescription;
    private String highResUrl;
    /**
     * Price of the header issue. A cover tap opens directly unless this is null, empty or "Free",
     * ignoring case.
     */
    private String price;
    /**
     * The header issue object. The download callbacks write its percentage so that onResume can
     * restore the icons.
     */
    private Issues issue;
    /**
     * Starts empty and is replaced only by a non-empty article result. It is sent with each
     * article request and kept across recreation.
     */
    private String articlePath = "";
    /**
     * Compared with "4" on cover taps. With the empty default, a priced issue takes the direct
     * open branch.
     */
    private String entryType = "";
    private RequestManager imageLoader;
    private MagazineDao dataStore;
    /**
     * One list object shared with both issue adapters through setDownloadingIds and setExtraIds.
     * The download callbacks clear and refill it in place so the adapters see the change, while
     * onViewCreated replaces the object before any adapter exists.
     */
    private ArrayList<String> downloadedIssueIds = new ArrayList<>();
    /**
     * Only bindIssueDetails assigns these, and goldStatus starts at "0". A gold user's opens pass
     * "1" or "2"; non-gold opens fall through to the purchase-list checks.
     */
    private boolean isGoldUser;
    private String goldStatus = "0";
    /**
     * Read from preferences in onCreateView and later handed to the special-issue adapter.
     */
    private String libraryId = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement MagazineViewListener or the cast throws.
        if (context instanceof Activity) {
            // The cast uses getActivity(), not the context argument, so the fragment must be
            // hosted by an activity that implements MagazineViewListener.
            listener = (MagazineViewListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments; only saved state restores the article path, so a fresh
        // instance starts with an empty path.
        if (savedInstanceState != null) {
            magazineId = savedInstanceState.getString(ARG_MAGAZINE_ID);
            articlePath = savedInstanceState.getString(ARG_ARTICLE_PATH);
        } else if (getArguments() != null) {
            this.magazineId = getArguments().getString(ARG_MAGAZINE_ID);
        }
        // The store is opened here so that onViewCreated and the download callbacks can query
        // downloaded edition ids without opening it themselves.
        dataStore = new MagazineDao(getActivity());
        // If opening the database returns a closed handle, a writable one is opened instead.
        if (!dataStore.openDatabase().isOpen()) {
            dataStore.openWritableDatabase();
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Glide.with(this) ties image requests to this fragment's lifecycle. The same manager goes
        // into every adapter built later.
        imageLoader = Glide.with(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_issue_tab_fragment_new, container, false);
        favouriteImageView = view.findViewById(R.id.tab_favourite_imageView);
        goldImageLayout = view.findViewById(R.id.tab_top_issue_gold_imageView);
        coverImageView = view.findViewById(R.id.tab_top_issue_imageView);
        coverImageView.setOnClickListener(this);
        titleView = view.findViewById(R.id.tab_top_magazine_title);
        // Read under the key smartzone_libId once per view creation; this is the only place the
        // field is assigned.
        libraryId = PreferenceHelper.getInstance(getActivity()).getString("smartzone_libId", "");
        // The title stays hidden, though bindIssueDetails still writes the magazine name into it.
        titleView.setVisibility(View.GONE);
        editionNameView = view.findViewById(R.id.tab_top_editionName);

        publisherNameView = view.findViewById(R.id.tab_top_publisherName);

        descriptionView = view.findViewById(R.id.tab_top_magazineDescription);
        descriptionView.setOnClickListener(this);

        articlesLayout = view.findViewById(R.id.mobile_fragment_articles_layout);
        specialIssueLayout = view.findViewById(R.id.issue_fragment_special_issue_layout);
        otherMagazineLayout = view.findViewById(R.id.issue_fragment_other_magazine_layout);
        LinearLayout trendingClipsLayout = view.findViewById(R.id.issue_fragment_trending_clips_layout);
        mainLayout = view.findViewById(R.id.tab_top_issue_main_layout);
        readLayout = view.findViewById(R.id.tab_top_issue_Read_layout);
        LinearLayout descLayout = view.findViewById(R.id.tab_top_magazine_description_layout);
        issuesLayout = view.findViewById(R.id.mobile_fragment_issues_layout);
        readProgressLayout = view.findViewById(R.id.tab_top_issue_read_progress_layout);
        // Hidden when the view is created; its tap handler is attached during bind.
        readProgressLayout.setVisibility(View.GONE);
        downloadIcon = view.findViewById(R.id.tab_top_issue_read_download);
        readCompleteIcon = view.findViewById(R.id.tab_top_issue_read_complete);
        downloadProgressBar = view.findViewById(R.id.tab_top_issue_read_progressBar);
        downloadPercentageText = view.findViewById(R.id.tab_top_issue_download_percentage);
        downloadPercentageLayout = view.findViewById(R.id.tab_top_issue_download_percentage_lay);

        specialIssueLoadMoreButton =  view.findViewById(R.id.issue_fragment_special_issue_load_more);
        // Every clickable view is routed to this fragment's onClick, which dispatches by view id.
        specialIssueLoadMoreButton.setOnClickListener(this);

        issuesRecyclerView = view.findViewById(R.id.mobile_fragment_issues_recycler_view_list);
        LinearLayoutManager issuesLayoutManager = new LinearLayoutManager(getActivity());
        issuesLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        // Spacing of 5 is added between items of the recent-issues strip only.
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(5);
        issuesRecyclerView.addItemDecoration(itemDecoration);
        issuesRecyclerView.setLayoutManager(issuesLayoutManager);
        // setHasFixedSize tells the strip that adapter changes do not alter the RecyclerView's own
        // size, so item refreshes avoid a full relayout.
        issuesRecyclerView.setHasFixedSize(true);

        // The article, special-issue, related and clip strips repeat the same horizontal setup,
        // without the spacing decoration.
        articlesRecyclerView = view.findViewById(R.id.mobile_fragment_article_recycler_view_list);
        LinearLayoutManager articleLayoutManager = new LinearLayoutManager(getActivity());
        articleLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        articlesRecyclerView.setLayoutManager(articleLayoutManager);
        articlesRecyclerView.setHasFixedSize(true);

        specialIssuesRecyclerView =  view.findViewById(R.id.issue_fragment_special_issue_recycler_view_list);
        LinearLayoutManager specialIssueLayoutManager = new LinearLayoutManager(getActivity());
        specialIssueLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        specialIssuesRecyclerView.setLayoutManager(specialIssueLayoutManager);
        specialIssuesRecyclerView.setHasFixedSize(true);

        otherMagazinesRecyclerView = view.findViewById(R.id.issue_fragment_other_magazine_recycler_view_list);
        LinearLayoutManager otherMagazineLayoutManager = new LinearLayoutManager(getActivity());
        otherMagazineLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        otherMagazinesRecyclerView.setLayoutManager(otherMagazineLayoutManager);
        otherMagazinesRecyclerView.setHasFixedSize(true);

        trendingClipsRecyclerView = view.findViewById(R.id.issue_fragment_trending_clips_recycler_view_list);
        LinearLayoutManager clipsLayoutManager = new LinearLayoutManager(getActivity());
        clipsLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        trendingClipsRecyclerView.setLayoutManager(clipsLayoutManager);
        trendingClipsRecyclerView.setHasFixedSize(true);

        // The issues and articles load-more buttons are locals because only their clicks matter.
        // The special-issue one is a field because onIssueDetailsLoaded shows it.
        AppCompatButton issuesLoadMoreButton =  view.findViewById(R.id.mobile_fragment_issues_load_more);
        issuesLoadMoreButton.setOnClickListener(this);

        AppCompatButton articlesLoadMoreButton =  view.findViewById(R.id.mobile_fragment_article_load_more);
        articlesLoadMoreButton.setOnClickListener(this);

        // All four share layouts report highResUrl of the header issue, which stays null until the
        // first bind.
        LinearLayout facebookLayout =  view.findViewById(R.id.tab_facebook_layout);
        facebookLayout.setOnClickListener(this);

        LinearLayout twitterLayout =  view.findViewById(R.id.tab_twitter_layout);
        twitterLayout.setOnClickListener(this);

        LinearLayout whatsLayout =  view.findViewById(R.id.tab_whatsapp_layout);
        whatsLayout.setOnClickListener(this);

        LinearLayout showMoreLayout =  view.findViewById(R.id.tab_showMore_layout);
        showMoreLayout.setOnClickListener(this);

        LinearLayout favouriteLayout =  view.findViewById(R.id.tab_favourite_layout);
        favouriteLayout.setOnClickListener(this);

        // The read button and the cover image both act on the header issue, but the read button
        // checks the new-user flag first.
        AppCompatButton readButton = view.findViewById(R.id.tab_top_issue_read_readTextview);
        readButton.setOnClickListener(this);

        //noinspection ConstantConditions
        int orientation = getActivity().getResources().getConfiguration().orientation;
        // In portrait the header height is a share of the screen height. In landscape width and
        // height are swapped so the share is taken of the longer side. On screen type "2" a 2000
        // px height gives 760 px portrait (0.38), otherwise 680 px (0.34).
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                // The cast truncates, so a 1999 px height on the default type gives 679 px, from
                // 679.66 rounded down.
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.38)));
            } else {
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.34)));
            }
        } else {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // The names are swapped here so that screenHeight receives the width, which is the
            // longer side in landscape, and the shares below apply to it.
            int screenWidth = displayMetrics.heightPixels;
            screenHeight = displayMetrics.widthPixels;
            // Landscape shares are 0.45 on screen type "2" and 0.36 otherwise; a 2000 px long side
            // gives 900 px or 720 px.
            if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.45)));
            } else {
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.36)));
            }
        }
        return view;
    }

    // Missing or zero ratings count as 8.
    private boolean isAgeAllowed(String uRating, String mRating) {
        // Ratings are compared as integers, so both strings must be numeric once the defaults are
        // applied; for example a user rating of "12" and a magazine rating of "0" (taken as 8)
        // allows the magazine because 8 <= 12.
        if (uRating == null || uRating.isEmpty() || uRating.equals("0")) {
            uRating = "8";
        }
        if (mRating == null || mRating.isEmpty() || mRating.equals("0")) {
            mRating = "8";
        }
        // Equal ratings pass. A non-numeric rating throws NumberFormatException from parseInt.
        return Integer.parseInt(mRating) <= Integer.parseInt(uRating);
    }

    /**
     * Dispatches by view id in a single if-else chain; ids not listed fall through and do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tab_favourite_layout) {
                // Favourite taps go through onFavouriteClicked, which checks attachment and
                // sign-in before toggling.
                onFavouriteClicked();
        } else if (v.getId() == R.id.tab_facebook_layout) {
                if (listener != null) {
                    // The second argument picks the share target: 1, 2, 3 and 4 for the four share
                    // layouts in order.
                    listener.updateCount(highResUrl, 1);
                }
        } else if (v.getId() == R.id.tab_twitter_layout) {
                if (listener != null) {
                    listener.updateCount(highResUrl, 2);
                }
        } else if (v.getId() == R.id.tab_whatsapp_layout) {
               if (listener != null) {
                    listener.updateCount(highResUrl, 3);
                }
        } else if (v.getId() == R.id.tab_showMore_layout) {
                if (listener != null) {
                    listener.updateCount(highResUrl, 4);
                }
        } else if (v.getId() == R.id.tab_top_issue_imageView) {
                // A priced issue opens directly unless the entry type is "4". Otherwise a
                // signed-in user (non-empty id other than "0") opens it, and anyone else goes to
                // onLoadFinished.
                if (price != null && !price.isEmpty() && !price.equalsIgnoreCase("Free")
                        && (entryType == null || !entryType.equalsIgnoreCase("4"))) {
                    // The second argument "0" is the gold flag passed on to showDialog; the
                    // strips' read callbacks pass "1" instead.
                    openMagazine(editionId, "0");
                } else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                    openMagazine(editionId, "0");
                } else {
                    // This branch calls the listener without a null check, so it assumes the
                    // fragment is still attached.
                    listener.onLoadFinished();
                }
        } else if (v.getId() == R.id.tab_top_issue_read_readTextview) {
                // New users get the onboarding callback first, even when they hold a user id.
                if (isNewUser()) {
                    if (listener != null) {
                        // onLoadStarted is the new-user callback across this class, reached from
                        // the read button, the favourite tap and both strips.
                        listener.onLoadStarted();
                    }
                } else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                    openMagazine(editionId, "0");
                } else {
                    listener.onLoadFinished();
                }
        } else if (v.getId() == R.id.tab_top_magazineDescription) {
                // This reads magazine metadata, so a tap before the detail load finishes is
                // ignored.
                if (magazine != null) {
                    // The edition texts are the fields taken from the header issue, not from a
                    // holder, so the latest bind decides what is shown.
                    showIssueDescription(magazine.getMag_Name(), magazine.getMag_description(), editionName, editionDescription);
                }
        } else if (v.getId() == R.id.issue_fragment_special_issue_load_more) {
                if (listener != null) {
                    // Each load-more button only notifies the host, each through a different
                    // listener method; no request is started here.
                    listener.showProgressBar();
                }
        } else if (v.getId() == R.id.mobile_fragment_issues_load_more) {
                if (listener != null) {
                    listener.resetView();
                }
        } else if (v.getId() == R.id.mobile_fragment_article_load_more) {
                if (listener != null) {
                    listener.onLoginRequired();
                }
        
        }
    }

    /**
     * Shared by the description tap and both strip adapters; the special-issue adapter passes
     * empty magazine strings.
     */
    private void showIssueDescription(String magazineName, String magazineDescription, String editionName, String editionDesc) {
        if (listener != null) {
            // The host shows the text through showPurchaseOptions; nothing is shown once the
            // fragment is detached.
            listener.showPurchaseOptions(magazineName, magazineDescription, editionName, editionDesc);
        }
    }

    @Override
    public void onPriceResult(GetPriceResult result) {
    }

    @Override
    public void onIssueDetailsFailed() {

    }

    /**
     * Price results return through onPriceResult, because the fragment is passed as the task's
     * listener. The current forexPrice field is handed over as it stands at call time.
     */
    private void fetchPrices(GetPriceFromIdentifier data) {
        resetPriceState();
        new IssuePriceTask(this, iabHelper, forexPrice, data);
    }

    /**
     * Signed-out taps on the read progress layout reach the host through the same onLoadFinished
     * callback used by the other signed-out branches.
     */
    private void promptLogin() {
        if (listener != null) {
            listener.onLoadFinished();
        }
    }

    /**
     * The stored flag must be "1", ignoring case. A missing key reads as the default "0" and so
     * counts as not new.
     */
    private boolean isNewUser() {
        return PreferenceHelper.getInstance(getActivity())
                .getString("isNewUser", "0").equalsIgnoreCase("1");
    }

    /**
     * Only the magazine id is passed as an argument; the article path starts empty.
     */
    public static IssueTabFragment newInstance(String magazineId) {
        // The system recreates fragments through the no-argument constructor, so the id travels in
        // the arguments rather than as a constructor parameter.
        IssueTabFragment fragment = new IssueTabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MAGAZINE_ID, magazineId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Switches between the selected and plain drawables. It is called on bind, on each toggle
     * result and on each purchase notification.
     */
    private void setFavouriteIcon(boolean isFavourite) {
        if (isFavourite) {
            favouriteImageView.setImageResource(R.drawable.favouriteselected);
        } else {
            favouriteImageView.setImageResource(R.drawable.favourite);
        }
    }

    /**
     * Runs once per detail load, from onIssueDetailsLoaded2 after the age check. It sets the
     * header texts, gold state and edition fields, then starts the next load in the chain. A null
     * holder, missing metadata or an empty issue list leaves every field from the previous bind in
     * place.
     */
    private void bindIssueDetails(final IssueDetailsHolder data) {
        if (data != null) {
            // forexPrice is taken even when the header is not bound below.
            forexPrice = data.getForexPrice();
            if (magazine != null && data.getIssueList() != null && data.getIssueList().size() > 0) {
                // Only the first issue is shown in the header, and only when metadata and at least
                // one issue are present; otherwise the header views keep their layout defaults.
                this.imageLoader.load(ApiServiceFactory.url("https://cdn.publisher.example/" + data.getIssueList().get(0).getEditionImage())).into(coverImageView);
                // The cover load above appends the first issue's edition image path to a fixed
                // base address and passes it through ApiServiceFactory.url before Glide loads it
                // into the header image.
                titleView.setText(magazine.getMag_Name());
                // This local shadows the editionName field, which is set from the same value
                // further down.
                final String editionName = data.getIssueList().get(0).getEditionName();
                SpannableString str = new SpannableString(editionName + " | " + magazine.getMagLanguage() + "," + magazine.getMagCountry());
                // The first span colours only the edition name. The second runs from the end of
                // the name to the end of the text. For the name "May" followed by " |
                // English,India", the name covers 0..3 and the rest covers 3..19.
                str.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 0, editionName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(Color.parseColor("#929292")), editionName.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The magazine and issue descriptions are placed inside HTML with bold labels and
                // line breaks, so any markup inside those descriptions is rendered as well.
                String text = "<b>" + getResources().getString(R.string.magdescription) + ":</b><br/>" + magazine.getMag_description() + "<br/>"
                        + "<b>" + getResources().getString(R.string.issuedescription) + ":</b><br/>" + data.getIssueList().get(0).getEditionDescription();
                if (magazine.getMag_Notes() != null && !magazine.getMag_Notes().isEmpty() && !magazine.getMag_Notes().equalsIgnoreCase("null")) {
                    magazine.getMag_Notes();
                }
                descriptionView.setText(Html.fromHtml(text));
                // Needs an attached activity, which onIssueDetailsLoaded2 has already checked
                // through isAdded.
                publisherNameView.setText(getActivity().getString(R.string.publishedby) + ": " + magazine.getPublisherName());
                editionNameView.setText(editionName);

                // Gold status "1" or "2" marks a gold user and is kept as the open type. "3" is
                // recorded without gold access. Any other value grants gold only when the user
                // qualifies by region, and it is then treated as status "1".
                if (data.getGoldStatus().equalsIgnoreCase("1") || data.getGoldStatus().equalsIgnoreCase("2")) {
                    // Reaching this branch requires getGoldStatus() to be non-null, because
                    // equalsIgnoreCase is called on it.
                    isGoldUser = true;
                    goldStatus = data.getGoldStatus();
                } else if (data.getGoldStatus().equalsIgnoreCase("3")) {
                    goldStatus = "3";
                } else {
                    // Region-based gold is checked only when the status is none of "1", "2" or
                    // "3".
                    if (data.isGeoBasedGoldUser()) {
                        isGoldUser = true;
                        goldStatus = "1";
                    }
                }

                // The listener captures this load's holder, so a later reload replaces the
                // listener along with the data it searches.
                readProgressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            // editionId is the field as it stands at tap time, which holds the
                            // first issue's id once the lines below have run.
                            openIssueByEdition(editionId, data);
                        } else {
                            promptLogin();
                        }
                    }
                });

                // These fields always describe the first issue of the list. The cover click, the
                // read button, share counts and download callbacks all compare against or reuse
                // them, so they must be set before any of those can run.
                issue = data.getIssueList().get(0);
                editionId = data.getIssueList().get(0).getEditionId();
                highResUrl = data.getIssueList().get(0).getHighRes();
                this.editionName = data.getIssueList().get(0).getEditionName();
                editionDescription = data.getIssueList().get(0).getEditionDescription();
                // The price comes from the first entry of the price list, paired with the first
                // issue above; the price list must hold at least one entry whenever the issue list
                // does.
                price = data.getIssuePriceList().get(0).getPrice();
                if (listener != null && forexPrice != null) {
                    // Skipped when the holder carries no forexPrice; onPurchaseNotified makes the
                    // same call later without that check.
                    listener.showUserDetails(userDetails, forexPrice, magazine, highResUrl);
                }
                // A missing or non-numeric download percentage must not stop the binding, so the
                // parse failure is only logged and the progress bar keeps its previous value.
                try {
                    downloadProgressBar.setProgress(Integer.parseInt(issue.getDownloadPercentage()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Exactly "100" counts as downloaded. Any other value, including "99", hides the
                // completion icon instead.
                if ("100".equals(issue.getDownloadPercentage())) {
                    // Only this branch leaves the completion icon visible, while it hides the
                    // progress bar and the download icon.
                    downloadProgressBar.setVisibility(View.GONE);
                    downloadIcon.setVisibility(View.GONE);
                } else {
                    readCompleteIcon.setVisibility(View.GONE);
                }
                // The favourite state comes from the holder, so each detail load resets the icon.
                setFavouriteIcon(data.isFavourite());
                // Passes the holder's gold status, subscribed and single-purchase lists, and the
                // price chosen above.
                showReadLayout(data.getGoldStatus(), data.getSubscribedIssueListArray(), data.getSingleIssuePurchasedList(), price);

                // Articles load only when the magazine both has articles and is flagged gold; then the
                // special-issue list is requested from onArticlesLoaded, otherwise from here.
                if (magazine.getIsArticleAvailable() != null && magazine.getIsArticleAvailable().equals("1") && magazine.getIsGold().equals("1")) {
                    // The condition above reads getIsGold() only when articles are flagged "1";
                    // otherwise getIsSpecialIssueAvailable() is read. Whichever one is read must
                    // be non-null.
                    DetailedArticlesTask detailedArticlesTask = new DetailedArticlesTask();
                    // On a fresh instance articlePath is empty. After recreation it is the path
                    // saved from the last article result.
                    detailedArticlesTask.startLoading(this, magazineId, "0", articlePath, getContext());
                } else if (magazine.getIsSpecialIssueAvailable().equals("1")) {
                    // The special-issue request uses "10" as its second argument, the same as the
                    // request made from onArticlesLoaded.
                    new IssueDetailsTask(this, magazineId, "10");
                }
                // Related magazines are requested on every bind. The special-issue and article
                // callbacks request them again, so the same list can load more than once.
                loadRelatedMagazines();

            }
        }
    }

    /**
     * Makes the read controls visible after each bind and each purchase notification.
     */
    private void showReadLayout(String isGold, ArrayList<String> subIssueList, ArrayList<String> singleIssueList, String priceString) {
        readLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The magazine id is set on the issue only when a listener exists, but the open call below
     * runs either way. A special-issue flag of "1", ignoring case, opens as special.
     */
    private void openIssue(Issues issue, String type, String userId) {
        if (listener != null) {
            issue.setMid(magazineId);
        }
        // The fourth argument is true only for special issues; both calls pass true as the fifth.
        if (issue.getIsSpecialIssue() != null && issue.getIsSpecialIssue().equalsIgnoreCase("1")) {
            listener.openIssue(issue, type, userId, true, true);
        } else {
            listener.openIssue(issue, type, userId, false, true);
        }
    }

    /**
     * Reads the magazine name, so metadata must be loaded before any open request.
     */
    private void openMagazine(String editionId, String gold) {
        if (listener != null) {
            // The gold flag string is passed through unchanged: "0" from the cover and the read
            // button, "1" from the strips.
            listener.showDialog(magazine.getMag_Name(), editionId, gold);
        }
    }


    /**
     * Adapters are cleared and dropped with the listener so that late task callbacks find nothing
     * to update; the isAdded checks in the callbacks also guard this.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (issuesAdapter != null) {
            issuesAdapter.clearAll();
            issuesAdapter = null;
        }
        if (specialIssuesAdapter != null) {
            specialIssuesAdapter.clearAll();
            specialIssuesAdapter = null;
        }
        if (imageLoader != null) {
            // Pending Glide requests are paused before the manager reference is dropped.
            imageLoader.pauseRequests();
        }
        imageLoader = null;
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The download state is read again when the screen returns, after downloads that ran while
        // it was hidden.
        if (issue != null) {
            if ("100".equals(issue.getDownloadPercentage())) {
                downloadProgressBar.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
            } else {
                readCompleteIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the id and the article path are saved. Everything else is rebuilt by the detail
        // request that onViewCreated starts again.
        super.onSaveInstanceState(outState);
        outState.putString(ARG_ARTICLE_PATH, articlePath);
        outState.putString(ARG_MAGAZINE_ID, magazineId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ids are reloaded from the database before the detail request starts, so adapters
        // built in the callback see downloads known at that point.
        downloadedIssueIds.clear();
        // The list object is replaced by the database result for this magazine, with "1" as the
        // second argument. From here on the download callbacks refill this same object.
        downloadedIssueIds = dataStore.getDownloadedEditionIds(magazineId, "1");
        // The fragment is the task's listener, so the result arrives in onIssueDetailsLoaded2.
        IssueDetailsTask2 issueDetailsTask = new IssueDetailsTask2(this);
        // The detail request runs on the shared thread pool with the magazine id and "11".
        issueDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, "11");
    }

    private void resetPriceState() {
    }

    /**
     * Entry point of the load chain, called by the detail task. After the age check it stores the
     * metadata and user data, binds the header, builds the recent-issues strip and requests prices
     * for all regular issues.
     */
    @Override
    public void onIssueDetailsLoaded2(final IssueDetailsHolder data) {
        // The listener is refreshed even when the fragment is detached or the holder is null.
        if (listener != null) {
            listener.refreshContent();
        }
        if (isAdded() && data != null) {

            magazine = data.getMetaData();
            // userDetails is replaced before the age check, even when that check fails. It must be
            // non-null whenever metadata is present, because its age rating is read next.
            userDetails = data.getUserDetails();

            // The age check runs only when metadata exists; a null magazine or a rating above the
            // user's hides the progress bar and stops here, so nothing below is bound and no price
            // lookup starts.
            if (magazine == null || !isAgeAllowed(userDetails.getAgeRating(), magazine.getAge_rate())) {
                if (listener != null) {
                    listener.hideProgressBar();
                }
            } else {
                // The name is kept for the favourite toggle request, and the host also receives it
                // through showMessage.
                magazineName = magazine.getMag_Name();
                listener.showMessage(magazineName);

                // Binding first sets isGoldUser and goldStatus, which the strip click handlers
                // below read when tapped.
                bindIssueDetails(data);

                // The recent-issues strip appears only when there are more than two issues; one or
                // two hide the whole section.
                if (data.getIssueList() != null && data.getIssueList().size() > 2) {
                    // Change animations are switched off so that frequent per-item progress
                    // refreshes redraw in place instead of cross-fading. A missing or non-simple
                    // animator is only logged.
                    try {
                        ((SimpleItemAnimator) issuesRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The adapter gets the whole holder, including the purchase lists, and the
                    // shared Glide manager.
                    issuesAdapter = new RecentIssueAdapter(getActivity(), true, imageLoader, data);
                    issuesRecyclerView.setAdapter(issuesAdapter);
                    // The adapter gets the same list object as this fragment. Later download
                    // callbacks refill that list in place and pass it in again.
                    issuesAdapter.setDownloadingIds(downloadedIssueIds);
                    // The callbacks below route strip actions back through this fragment's helpers
                    // and the host listener.
                    issuesAdapter.setListener(new RecentIssueAdapter.IssueActionListener() {
                        @Override
                        public void showDescription(String mName, String mDescription, String iName, String iDescription) {
                            showIssueDescription(mName, mDescription, iName, iDescription);
                        }

                        @Override
                        public void showNewUserDialog() {
                            if (listener != null) {
                                listener.onLoadStarted();
                            }
                        }

                        @Override
                        public void openIssue(Issues issue, ArrayList<String> subList, ArrayList<String> singleList) {
                            // New users are sent to the auto-login dialog instead of opening
                            // anything. Gold users open with their stored gold status. Everyone
                            // else opens with type "3" when the edition is in the subscribed list,
                            // "4" when bought singly, and "5" otherwise.
                            if (!(PreferenceHelper.getInstance(getActivity()).getString("isNewUser").equals("1"))) {
                                // A null issue from the adapter opens nothing.
                                if (issue != null) {
                                    // A gold user whose stored status is neither "1" nor "2" opens
                                    // nothing.
                                    if (isGoldUser) {
                                        if (goldStatus.equalsIgnoreCase("1")) {
                                            // userDetails is read at tap time, so a purchase
                                            // notification that replaced it changes the id sent.
                                            IssueTabFragment.this.openIssue(issue, "1", userDetails.getUserID());
                                        } else if (goldStatus.equalsIgnoreCase("2")) {
                                            IssueTabFragment.this.openIssue(issue, "2", userDetails.getUserID());
                                        }
                                    } else {
                                        if (subList.contains(issue.getEditionId())) {
                                            IssueTabFragment.this.openIssue(issue, "3", userDetails.getUserID());
                                        } else if (singleList.contains(issue.getEditionId())) {
                                            IssueTabFragment.this.openIssue(issue, "4", userDetails.getUserID());
                                        } else {
                                            IssueTabFragment.this.openIssue(issue, "5", userDetails.getUserID());
                                        }
                                    }
                                }
                            } else {
                                // The flag is read here without a default and compared with "1"
                                // case-sensitively, unlike in isNewUser.
                                AppUtils.showAutoLoginDialog(getActivity());
                            }
                        }

                        @Override
                        public void openIssueById(String editionId) {
                            // Strip reads pass gold flag "1" to showDialog, where the header
                            // passes "0".
                            openMagazine(editionId, "1");
                        }

                        @Override
                        public void showPurchaseDialog() {
                            if (listener != null) {
                                listener.onLoadFinished();
                            }
                        }
                    });
                } else {
                    // With two or fewer issues the first one still fills the header; only the
                    // strip is hidden.
                    issuesLayout.setVisibility(View.GONE);
                }

                // Prices are requested for the whole issue list, from position 0 up to the list
                // size, with the regular-issue flag.
                if (data.getIssueList() != null) {
                    GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
                    getPriceFromIdentifier.setStartPosition(0);
                    getPriceFromIdentifier.setEndPosition(data.getIssueList().size());
                    getPriceFromIdentifier.setSpecialIssue(false);
                    getPriceFromIdentifier.setIssuesArrayList(data.getIssueList());
                    fetchPrices(getPriceFromIdentifier);
                }
            }
        }
    }

    /**
     * Receives the special-issue holder requested from bind or from onArticlesLoaded. It builds
     * the special-issue strip with the same open rules as the recent strip and requests prices for
     * the special list.
     */
    @Override
    public void onIssueDetailsLoaded(final IssueDetailsHolder data) {
        if (isAdded()) {
            // The special-issue section appears only for a non-empty list; a null holder or empty
            // list leaves it hidden.
            if (data != null && data.getSpecialIssueList() != null && data.getSpecialIssueList().size() > 0) {
                specialIssueLayout.setVisibility(View.VISIBLE);
                try {
                    ((SimpleItemAnimator) specialIssuesRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A fresh adapter replaces any earlier one on each special-issue result, and
                // reuses the shared Glide manager.
                specialIssuesAdapter = new IssueListAdapter(getActivity(), imageLoader, data, false);
                specialIssuesRecyclerView.setAdapter(specialIssuesAdapter);
                // The library id read from preferences when the view was created is passed as the
                // adapter's filter text; an empty string is the default when none is stored.
                specialIssuesAdapter.setFilterText(libraryId);
                // Shares the same downloaded-id list object with the recent-issues adapter.
                specialIssuesAdapter.setExtraIds(downloadedIssueIds);
                specialIssuesAdapter.setListener(new IssueListAdapter.IssueActionListener() {

                    @Override
                    public void showDescription(String name, String desc) {
                        // This adapter supplies only edition text, so the magazine name and
                        // description are passed empty.
                        showIssueDescription("", "", name, desc);
                    }

                    @Override
                    public void onBuyWithPrice(boolean flag, Issues issue, String count) {
                        // The arguments are reordered for purchaseIssue, which takes the count
                        // before the flag.
                        purchaseIssue(issue, count, flag);
                    }

                    @Override
                    public void onIssueClick(Issues issue, ArrayList<String> subList, ArrayList<String> singleList) {
                        // Same rule as the recent strip: new users get the auto-login dialog, gold
                        // users open with "1" or "2", and others open with "3", "4" or "5"
                        // depending on the purchase lists.
                        if (!(PreferenceHelper.getInstance(getActivity()).getString("isNewUser")
                                .equals("1"))) {
                            if (issue != null) {
                                if (isGoldUser) {
                                    if (goldStatus.equalsIgnoreCase("1")) {
                                        IssueTabFragment.this.openIssue(issue, "1", userDetails.getUserID());
                                    } else if (goldStatus.equalsIgnoreCase("2")) {
                                        IssueTabFragment.this.openIssue(issue, "2", userDetails.getUserID());
                                    }
                                } else {
                                    if (subList.contains(issue.getEditionId())) {
                                        IssueTabFragment.this.openIssue(issue, "3", userDetails.getUserID());
                                    } else if (singleList.contains(issue.getEditionId())) {
                                        IssueTabFragment.this.openIssue(issue, "4", userDetails.getUserID());
                                    } else {
                                        IssueTabFragment.this.openIssue(issue, "5", userDetails.getUserID());
                                    }
                                }
                            }
                        } else {
                            AppUtils.showAutoLoginDialog(getActivity());
                        }
                    }

                    @Override
                    public void onEditionRead(String editionId) {
                        // Opens through showDialog with gold flag "1", like the recent strip.
                        openMagazine(editionId, "1");
                    }

                    @Override
                    public void onSignInRequired() {
                        // The sign-in and subscribe prompts map to onLoadStarted and
                        // onLoadFinished on the host.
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
                // The view-all button is only ever shown here, never hidden again.
                if (data.isHasToShowSpecialIssueViewAll()) {
                    specialIssueLoadMoreButton.setVisibility(View.VISIBLE);
                }
                loadRelatedMagazines();
                // Special-issue prices use the special flag true and the special list's full size
                // as the end position.
                GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
                getPriceFromIdentifier.setStartPosition(0);
                getPriceFromIdentifier.setEndPosition(data.getSpecialIssueList().size());
                getPriceFromIdentifier.setSpecialIssue(true);
                getPriceFromIdentifier.setIssuesArrayList(data.getSpecialIssueList());
                fetchPrices(getPriceFromIdentifier);
            }
            // This request runs even when the list was empty, so the related strip still loads
            // when no special issues exist.
            loadRelatedMagazines();
        }
    }

    /**
     * Starts the related-magazines request on the shared pool; the results come back in
     * onMagazinesLoaded.
     */
    private void loadRelatedMagazines() {
        if (isAdded()) {
            RelatedMagazinesTask relatedMagazinesTask = new RelatedMagazinesTask();
            // The id and this fragment as listener are set before execution, so the task has both
            // when it runs.
            relatedMagazinesTask.setMagazineId(magazineId);
            relatedMagazinesTask.init(this, getActivity());
            // The request depends on the magazine's category, so magazine must already be bound
            // from the detail load.
            relatedMagazinesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazine.getPcat());
        }
    }

    /**
     * Fills the related strip. A null or empty result leaves the section's visibility as it was.
     */
    @Override
    public void onMagazinesLoaded(ArrayList<Magazines> magazinesArrayList) {
        if (isAdded()) {
            if (magazinesArrayList != null && magazinesArrayList.size() > 0) {
                otherMagazineLayout.setVisibility(View.VISIBLE);
                // Each result builds a new adapter, so when the list loads more than once the last
                // result is the one shown.
                otherMagazinesRecyclerView.setAdapter(new RelatedMagazinesAdapter(magazinesArrayList, getActivity()));
            }
        }
    }

    /**
     * Result of the toggle task started in onFavouriteClicked; it is ignored once the fragment is
     * detached.
     */
    @Override
    public void onFavouriteToggled(boolean isFavourite) {
        if (isAdded()) {
            // The flag tells the home screen to refresh its favourites the next time it checks.
            PreferenceHelper.getInstance(getActivity()).putBoolean("home_favourite_refresh", true);
            if (listener != null) {
                listener.refreshContent();
            }
            // The icon follows the toggle result rather than the tapped state.
            setFavouriteIcon(isFavourite);
        }
    }

    /**
     * Called by the article task started in bind. It fills the articles strip when articles
     * arrive, then continues the chain to special issues and related magazines.
     */
    @Override
    public void onArticlesLoaded(GetDetailedArticles detailedArticles, String path) {
        if (isAdded()) {
            if (detailedArticles != null) {
                if (detailedArticles.getmArticlesList() != null && detailedArticles.getmArticlesList().size() > 0) {
                    // The path is stored only when articles arrived; it is saved with the instance
                    // state and passed to the next article request.
                    articlePath = path;
                    articlesLayout.setVisibility(View.VISIBLE);
                    // Built with getContext() and the shared Glide manager.
                    ArticlesForYouAdapter articlesForYouAdapter = new ArticlesForYouAdapter(getContext(), imageLoader, detailedArticles.getmArticlesList());
                    articlesRecyclerView.setAdapter(articlesForYouAdapter);

                    articlesForYouAdapter.setClickListener(new ArticlesForYouAdapter.OnArticleClickListener() {
                        @Override
                        public void onArticleClick(int position, ArrayList<GetDetailedArticles.Articles> articlesList) {
                            if (listener != null) {
                                // The host receives the tapped position together with the whole
                                // list.
                                listener.showArticles(position, articlesList);
                            }
                        }
                    });
                }
            }
            // Special issues are requested only after the article load has finished, whether or
            // not any articles came back, which keeps the two loads in sequence.
            if (magazine.getIsSpecialIssueAvailable().equals("1")) {
                // magazine is non-null here, because the article task is started only from bind
                // after the metadata was stored.
                new IssueDetailsTask(this, magazineId, "10");
            }
            loadRelatedMagazines();
        }
    }

    /**
     * Called by the host when a download's status changes. The magazine id comes first and the
     * edition id second, the reverse of onDownloadCompleted and onDownloadQueued.
     */
    public void updateDownloadStatus(String mid, final String editionId, boolean isSmartZone) {
        // A callback for the header edition updates only the header icon. For any other edition
        // the downloaded ids are read again from the database and the recent-issues adapter is
        // refreshed, except for library-zone downloads.
        if (editionId.equals(this.editionId)) {
            // The header icon is set back to the download drawable.
            downloadIcon.setImageResource(R.drawable.download);
        } else {
            downloadedIssueIds.clear();
            // The ids are read for the mid passed in, with "1" as the second argument, as in
            // onViewCreated.
            downloadedIssueIds.addAll(dataStore.getDownloadedEditionIds(mid, "1"));
            if (!isSmartZone) {
                if (issuesAdapter != null) {
                    issuesAdapter.setDownloadingIds(downloadedIssueIds);
                    // Only the item for that edition is refreshed, not the whole strip.
                    issuesAdapter.refreshItem(editionId);
                }
            }
        }
    }

    /**
     * Called by the host when a download finishes, with the edition id first and then the magazine
     * id.
     */
    public void onDownloadCompleted(String editionId, String mid, boolean isSmartZone) {
        // Here the first argument is compared with the header edition. On a match the issue is
        // marked complete at "100" so onResume keeps the finished state.
        if (editionId.equals(this.editionId)) {
            // The percentage label is made invisible and keeps its space, unlike the GONE used in
            // the other callbacks.
            downloadPercentageLayout.setVisibility(View.INVISIBLE);
            // issue must be set; a header match implies this, because editionId and issue come
            // from the same bind.
            issue.setDownnloadPercentage("100");
            downloadProgressBar.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
        } else {
            // The list is created first so that clear() cannot fail on null before the database
            // result refills it.
            if (downloadedIssueIds == null) {
                downloadedIssueIds = new ArrayList<>();
            }
            downloadedIssueIds.clear();
            downloadedIssueIds.addAll(dataStore.getDownloadedEditionIds(mid, "1"));
            if (!isSmartZone) {
                if (issuesAdapter != null) {
                    // The item is marked complete before the refreshed ids are passed in.
                    issuesAdapter.markDownloadComplete(editionId);
                    issuesAdapter.setDownloadingIds(downloadedIssueIds);
                }
            }
        }
    }

    /**
     * Called by the host when a download is queued, with the edition id first.
     */
    public void onDownloadQueued(String editionId, String mid, boolean isSmartZone) {
        // Queued downloads for other editions refresh the adapter item; for the header edition the
        // header shows a paused icon and a waiting label.
        if (!editionId.equals(this.editionId)) {
            downloadedIssueIds.clear();
            downloadedIssueIds.addAll(dataStore.getDownloadedEditionIds(mid, "1"));
            if (!isSmartZone) {
                if (issuesAdapter != null) {
                    issuesAdapter.setDownloadingIds(downloadedIssueIds);
                    issuesAdapter.refreshItem(editionId);
                }
            }
        } else {
            downloadPercentageLayout.setVisibility(View.GONE);
            // The label text is set even though its layout is hidden on the line above.
            downloadPercentageText.setText("Waiting to download.");
            downloadIcon.setImageResource(R.drawable.pause);
        }
    }

    /**
     * A purchase updates the user and favourite state and the adapter's purchase data; the header
     * fields from the last bind stay the same.
     */
    public void onPurchaseNotified(PurchaseNotifyModel data) {
        if (isAdded()) {
            // The new user details replace those from the detail load, so later opens and
            // favourite taps use the updated id.
            userDetails = data.getUserDetails();

            // price is still the header price from the last bind.
            showReadLayout(data.getGoldStatus(), data.getSubscribedIssueList(), data.getSingleIssuePurchase(), price);

            setFavouriteIcon(data.isFavourite());
            if (issuesAdapter != null) {
                // The recent strip receives the whole purchase model; the special-issue adapter is
                // not updated here.
                issuesAdapter.updatePurchases(data);
            }
            if (listener != null) {
                // Unlike the call made during bind, this one runs even when forexPrice is null.
                listener.showUserDetails(userDetails, forexPrice, magazine, highResUrl);
            }
        }
    }

    /**
     * Called by the host with the download intent for each progress step. The header edition
     * updates the header views; any other edition is forwarded to the recent strip.
     */
    public void onDownloadProgress(Intent intent, String mid, final String editionId, boolean isSmartZone) {
        if (editionId.equals(this.editionId)) {
            downloadPercentageLayout.setVisibility(View.GONE);
            // A "download" extra carries the transfer percentage. Without it the
            // "process_progress" extra is used, which must then be present and numeric or parseInt
            // throws.
            if (intent.getStringExtra("download") != null) {
                // The percentage is stored on the issue as well as shown, so onResume and later
                // checks read the latest value.
                issue.setDownnloadPercentage(intent.getStringExtra("download"));
                // The "download" extra must be numeric here, or parseInt throws after the
                // percentage was already stored.
                downloadProgressBar.setProgress(Integer.parseInt(intent.getStringExtra("download")));
                downloadIcon.setImageResource(R.drawable.pause);
                downloadPercentageText.setText("Downloading " + intent.getStringExtra("download") + "%");
            } else {
                issue.setDownnloadPercentage(intent.getStringExtra("process_progress"));
                downloadProgressBar.setProgress(Integer.parseInt(intent.getStringExtra("process_progress")));
                downloadProgressBar.setProgress(Integer.parseInt(intent.getStringExtra("process_progress")));
                downloadPercentageText.setText("Downloading " + intent.getStringExtra("process_progress") + "%");
                downloadIcon.setImageResource(R.drawable.pause);
            }
        } else {
            // Progress for library-zone downloads is not forwarded to the recent-issues adapter.
            if (!isSmartZone) {
                if (issuesAdapter != null) {
                    // The adapter reads the intent itself for that edition.
                    issuesAdapter.updateDownloadProgress(intent, editionId);
                }
            }
        }
    }

    /**
     * Opens the issue with the given edition id from the holder captured at bind, applying the
     * same gold and purchase rules as the strips.
     */
    public void openIssueByEdition(String editionId, IssueDetailsHolder data) {
        // Unlike isNewUser, this reads the flag without a default and compares it with "1"
        // case-sensitively.
        if (!(PreferenceHelper.getInstance(getActivity()).getString("isNewUser").equals("1"))) {
            Issues currentIssue = null;
            // The first issue whose edition id matches, ignoring case, is opened. No match opens
            // nothing.
            for (int i = 0; i < data.getIssueList().size(); i++) {
                // Every issue's edition id must be non-null up to the match, because
                // equalsIgnoreCase is called on it.
                if (data.getIssueList().get(i).getEditionId().equalsIgnoreCase(editionId)) {
                    currentIssue = data.getIssueList().get(i);
                    break;
                }
            }
            if (currentIssue != null) {

                if (isGoldUser) {
                    if (goldStatus.equalsIgnoreCase("1")) {
                        openIssue(currentIssue, "1", userDetails.getUserID());
                    } else if (goldStatus.equalsIgnoreCase("2")) {
                        openIssue(currentIssue, "2", userDetails.getUserID());
                    }
                } else {
                    // Non-gold users open as "3" for subscribed editions, "4" for singly bought
                    // ones, and "5" otherwise; the lists come from the holder captured at bind
                    // time.
                    if (data.getSubscribedIssueListArray().contains(currentIssue.getEditionId())) {
                        openIssue(currentIssue, "3", userDetails.getUserID());
                    } else if (data.getSingleIssuePurchasedList().contains(currentIssue.getEditionId())) {
                        openIssue(currentIssue, "4", userDetails.getUserID());
                    } else {
                        openIssue(currentIssue, "5", userDetails.getUserID());
                    }
                }
            }
        } else {
            AppUtils.showAutoLoginDialog(getActivity());
        }
    }

    /**
     * Hands a purchase request from the special-issue strip to the host, or sends a signed-out
     * user to onLoadFinished.
     */
    private void purchaseIssue(Issues issue, String count, boolean flag) {

        // A null, empty or "0" user id counts as signed out and goes to the listener instead of
        // opening the purchase.
        if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equalsIgnoreCase("0")) {
            if (listener != null) {
                listener.onLoadFinished();
            }
        } else {
            if (listener != null) {
                // The host's openIssueAt receives the count, the issue and the flag, in that
                // order.
                listener.openIssueAt(count, issue, flag);
            }
        }
    }

    /**
     * Handles favourite taps. New users get the onboarding callback, signed-in users toggle the
     * favourite, and everyone else is sent to onLoadFinished.
     */
    private void onFavouriteClicked() {
        if (isAdded()) {
            if (isNewUser()) {
                if (listener != null) {
                    listener.onLoadStarted();
                }
            } else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                if (listener != null) {
                    listener.showError();
                }

                // The toggle request carries the device's Android id and the stored auth token. The
                // error callback on the listener fires before the request starts.
                String androidId = Settings.Secure.getString(getContext()
                        .getContentResolver(), Settings.Secure.ANDROID_ID);
                String authToken = PreferenceHelper.getInstance(getContext()).getAuthToken(getContext());
                FavouriteToggleTask favouriteToggleTask = new FavouriteToggleTask();
                // magazineName was set by the detail load. The toggle result arrives in
                // onFavouriteToggled.
                favouriteToggleTask.startFavouriteToggle(this, magazineId, authToken, magazineName, androidId);
            } else {
                if (listener != null) {
                    listener.onLoadFinished();
                }
            }
        }
    }
}
