/*
 * Presents a swipeable reader for a list of magazine articles handed over in the launching intent.
 * The pager adapter, the bottom thumbnail strip and the toolbar menu (speech, font size, sharing,
 * saving) all index into the same articles list, and LastPostion tracks the page shown last. Each
 * page selection queues a timed read record, and onPause turns the queue into read durations for
 * analytics and then clears it. Whenever a login, purchase or status callback arrives, the reader
 * access level is recomputed from the local store and pushed into the adapter. Saving and deleting
 * call the server on a background executor and keep the local list of saved IDs in step with it.
 */
package com.evrorex.biblimags;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dci.evrorex.utils.Values;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.biblimags.analytics.AnalyticsTracker;
import com.evrorex.biblimags.analytics.UserDataApi;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.fragment.ArticleWebPageFragment;
import com.evrorex.biblimags.fragment.VodafoneGoldPriceDialog;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.AddArticle;
import com.evrorex.biblimags.models.AddArticleResponse;
import com.evrorex.biblimags.models.DeleteArticle;
import com.evrorex.biblimags.models.DeleteArticleResponse;
import com.evrorex.biblimags.models.Forex;
import com.evrorex.biblimags.models.GetArticle;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.KinesisArticleReader;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.task.GoldPurchaseHandler;
import com.evrorex.biblimags.utils.ActivityCallback;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.GoldDialog;
import com.evrorex.biblimags.utils.GoldProductIds;
import com.evrorex.biblimags.utils.GoldSubscriptionHelper;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;
import com.evrorex.biblimags.utils.StatusBarHelper;
import com.evrorex.biblimags.views.ArticleParentViewPager;
import com.evrorex.biblimags.views.fonts.BoldFontProvider;
import com.evrorex.biblimags.views.fonts.HindLightFont;
import com.evrorex.biblimags.views.MProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import retrofit2.Call;

/**
 * The implemented listener interfaces let the pager fragments, the subscription helper, the
 * purchase handler and the price dialog call back into this activity, so most of the public
 * callbacks below are driven from outside rather than from the activity's own code.
 */
public class MainActivity1 extends AppCompatActivity implements ArticlePageListener, ArticleActionListener, GoldSubscriptionHelper.SubscriptionCallback, GoldPurchaseHandler.PurchaseResultListener, VodafoneGoldPriceDialog.VodafoneGoldPriceListener, ArticleWebPageFragment.ArticleCallback, ActivityCallback {

    /**
     * One record is added per page selection, in selection order, and each is consumed once by
     * onPause. Until then, each record's duration field holds the selection's start time in
     * milliseconds rather than a length. The field is final, so the list is only ever cleared,
     * never replaced.
     */
    private final ArrayList<KinesisArticleReader> tmpViewReaderEvent = new ArrayList<>();
    private ImageLoader mImageLoader;
    /**
     * Passed to the adapter once in setupReader and then reset to 0. onItemChanged overwrites it
     * just before relaunching the reader, so the relaunched page opens at the chosen child.
     */
    private int childPosition = 0;
    /**
     * Replaced wholesale by the deserialised intent extra in loadArticlesFromIntent. Pager pages,
     * strip cards, read records and share targets are all addressed by an index into this list, so
     * it must not be reordered while the pager is showing it.
     */
    private ArrayList<GetDetailedArticles.Articles> articles = new ArrayList<>();
    private String origin = "articles";
    /**
     * startPosition is the page to open on. LastPostion is updated on every page selection, and
     * resume, stop, speech and pause all use it to address the adapter page the user is actually
     * viewing.
     */
    private int startPosition = 0, LastPostion = 0;
    /**
     * In the shown code this only ever takes 1 (full reading allowed) or 0. It reaches the adapter
     * through onPageRemoved.
     */
    private int userReadAccess = 0;
    private MagazineDao appDataStore;
    /**
     * Holds the article IDs saved for the current user. refreshSavedArticles rebuilds it,
     * updateSaveIcon reads it to choose the save icon, and onSaveArticleClicked reads it to decide
     * between saving and deleting.
     */
    private ArrayList<String> mArticleDownloaded = new ArrayList<>();
    private Menu optionsMenu;
    private ArticlePagerAdapter articleReaderController;
    private ArticleParentViewPager mViewPager;
    private Menu mFollowMenuItem;

    private AnalyticsTracker SmartReader;

    private ProgressDialog mProgressDialog;

    private UserDetails mUserDetails;
    /**
     * Set by logPurchaseStart and cleared by logPurchaseCancel, so a cancel or failure is logged
     * at most once for each purchase that was started.
     */
    private boolean purchasePending = false;
    /**
     * Null-checked before every use. onDestroy disposes it and sets it to null through
     * disposeBilling.
     */
    private IabHelper billingHelper;
    /**
     * Remembered when the store purchase flow launches, so that onActivityResult for request 10001
     * can pick the payment-type label and pass the product on to GoldPurchaseHandler.
     */
    private String productId;
    /**
     * All three are written by configurePrice. price and currency are later read when the adapter
     * label is built and when a completed purchase (result 101) is recorded.
     */
    private String price, currency, dcrStr;
    private LinearLayout coordinateLayout;
    private boolean isSpeech = false;
    private GoogleApiClient apiClient;
    private String shareUrl, shareTitle, shareDesc;
    private View transparentView;

    private GoldSubscriptionHelper subscriptionManager;
    private VodafoneGoldPriceDialog goldSubscriptionDialog;
    private RecyclerView paginationList;
    /**
     * The article under the current pager page at the moment a share or save is requested. It is
     * re-read from the pager before every share, so an old value never carries over after a swipe.
     */
    private GetDetailedArticles.Articles selectedArticle;
    /**
     * Set by onClose and consumed on the next page selection, where it forces one
     * notifyDataSetChanged on the adapter.
     */
    private boolean requestForNextPopup = false;
    private MProgress progressView;

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    /**
     * Flipped on every font-size tap. The click is tracked in analytics only on the tap that turns
     * it back to true.
     */
    private boolean isFontSize = true;

    private String screenType;

    private String storeid;
    private String user_id;
    private String androidid;
    /**
     * Defaults sent in read events when the stored user record supplies nothing better. init
     * overwrites them from the user record where values exist.
     */
    private String androididval = "", countryCode = "US", gender = "0", band = "0";

    /**
     * A single field shared by several paths: the shared-article intent, the save flow, speech and
     * the onPause loop all assign it. It therefore holds whichever article was written last, and
     * onItemChanged forwards that value to the relaunched reader.
     */
    private GetArticle article;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake for as long as this reader window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A screen_type resource of "1" is treated as a phone. It locks portrait here and makes
        // init report "Mobile" instead of "Tablet" in analytics.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main);

        // getExtras() returns null when the activity is started without extras, so these reads sit
        // in a try. On failure only the stack trace is printed, and the defaults "articles", 0 and
        // 0 stay in place.
        try {
            if (getIntent().hasExtra("from")) {
                origin = getIntent().getExtras().getString("from", "articles");
            }
            startPosition = getIntent().getExtras().getInt("position", 0);
            childPosition = getIntent().getExtras().getInt("mChildPosition", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The saved-article change flag is reset only on a fresh start and not on recreation, so a
        // save or delete made before a rotation is still reported as a change.
        if (savedInstanceState == null) {
            PreferenceHelper.getInstance(this).putInt("is_saved_article_changed", 0);
        }

        mImageLoader = new ImageLoader(this.getApplicationContext());

        // The order matters: init opens the store and loads mUserDetails, bindViews finds the
        // pager and strip, and loadArticlesFromIntent needs all of them to build the adapter.
        init();

        bindViews();
        loadArticlesFromIntent();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        // The share URL is built only for a non-empty list, from the start article's magazine,
        // issue and article IDs as path segments. A signed-in user's ID is appended in brackets,
        // spaces become %20 and apostrophes are backslash-escaped. apiClient is created only here,
        // so onStart and onStop skip app indexing when the list is empty.
        if (articles != null && articles.size() > 0) {
            selectedArticle = articles.get(startPosition);
            shareUrl = "http://www.periodica.example/articles/" + selectedArticle.getMagid() + "/" + selectedArticle.getIssueid() + "/" + selectedArticle.getArtid() + "?mg_pf=[android_periodica]";
            if (mUserDetails != null && mUserDetails.getUserID() != null && !mUserDetails.getUserID().isEmpty() && !mUserDetails.getUserID().equalsIgnoreCase("0"))
                shareUrl = shareUrl + "&utm_ID=[" + mUserDetails.getUserID() + "]";
            shareUrl = shareUrl.replace(" ", "%20");
            shareUrl = shareUrl.replace("'", "\\'");
            shareUrl = shareUrl.trim();
            shareTitle = selectedArticle.getTitle();
            apiClient = new GoogleApiClient.Builder(MainActivity1.this).addApi(AppIndex.API).build();
            shareDesc = shareTitle;
        }

        // The toolbar back arrow goes through onBackPressed, so it clears the same preferences and
        // sets the same result as the hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void init() {
        // The store object is kept in appDataStore. Almost every later method reads user details,
        // access and saved articles through it.
        appDataStore = new MagazineDao(this);

        // If openDatabase hands back a connection that is not open, a writable database is opened
        // instead before any query runs.
        if (!appDataStore.openDatabase().isOpen()) {
            appDataStore.openWritableDatabase();
        }

        mUserDetails = appDataStore.getUserDetails();

        mProgressDialog = new ProgressDialog(MainActivity1.this, R.style.Theme_PurchaseMessage);

        // The device ANDROID_ID is written to preferences and then read back, so androididval
        // holds the stored copy, not the live lookup. The + "" turns a null ID into the text
        // "null".
        androididval = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        PreferenceHelper.getInstance(MainActivity1.this).putString("androidid", androididval + "");
        androididval = PreferenceHelper.getInstance(MainActivity1.this).getString("androidid");

        coordinateLayout = (LinearLayout) findViewById(R.id.coordinateLayout);

        // When the reader was opened for a notification, the notification's unique ID is marked
        // read. A missing or empty ID is skipped.
        if (getIntent().hasExtra("uniqId")) {
            String uniqId = getIntent().getStringExtra("uniqId");

            if (uniqId != null && !uniqId.isEmpty()) {
                appDataStore.markNotificationRead(uniqId);
            }
        }


        SmartReader = new AnalyticsTracker(MainActivity1.this);
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            screenType = "Mobile";
        } else {
            screenType = "Tablet";
        }

        // init expects getUserDetails to return a record, since the country, store and user checks
        // below call it directly. The country code stays "US" when the record has none.
        if (mUserDetails.getCountry_Code() != null && !mUserDetails.getCountry_Code().isEmpty()) {
            countryCode = mUserDetails.getCountry_Code();
        }

        androidid = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // The store ID falls back to "4" when the user record has none. Both values are only sent
        // along with read events.
        if (mUserDetails.getStoreID() != null && !mUserDetails.getStoreID().isEmpty()) {
            storeid = mUserDetails.getStoreID();
        } else {
            storeid = "4";
        }

        // This is the same signed-in test used throughout the class: a user ID that is non-null,
        // non-empty and not "0". Anything else is sent as "0".
        if (mUserDetails.getUserID() != null && !mUserDetails.getUserID().isEmpty() && !mUserDetails.getUserID().equals("0")) {
            user_id = mUserDetails.getUserID();
        } else {
            user_id = "0";
        }

        if (mUserDetails != null) {
            gender = mUserDetails.getGender();
            band = mUserDetails.getYear();
        } else {
            gender = "0";
            band = "0";
        }

        // The subscription helper shares this activity's progress dialog and store, so its dialogs
        // and database writes appear in the same window and data set.
        subscriptionManager = new GoldSubscriptionHelper(this, mProgressDialog, appDataStore, new UserDataApi(this));
        subscriptionManager.setUserDetails(mUserDetails);

        // This uses the same gate as onDestroy's disposeBilling: the session store must be
        // "Google" and Play services must be available.
        if (SessionUtils.getStore().equals("Google") && AppUtils.isGooglePlayAvailable(MainActivity1.this)) {
            Values.initialize();
        }
    }

    private void bindViews() {
        mViewPager = (ArticleParentViewPager) findViewById(R.id.viewPager);
        Spinner mClipArticleSpinner = (Spinner) findViewById(R.id.clip_article_spinner);
        // The follow menu item field is filled here from the activity layout. No shown code reads
        // it afterwards.
        mFollowMenuItem = (Menu) findViewById(R.id.action_follow_article);
        transparentView = findViewById(R.id.transparentView);
        progressView = (MProgress) findViewById(R.id.progress);
        paginationList = (RecyclerView) findViewById(R.id.paginationRecyclerView);

        // The thumbnail strip is fixed at 170 dp high and pinned to the bottom of its FrameLayout
        // parent, laid out horizontally with spacing between cards.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPixels(170, this), Gravity.BOTTOM);
        paginationList.setLayoutParams(params);
        LinearLayoutManager step1DataRecyclerViewLayoutManager = new LinearLayoutManager(this);
        step1DataRecyclerViewLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        paginationList.setLayoutManager(step1DataRecyclerViewLayoutManager);
        paginationList.addItemDecoration(new PaginationSpacingDecoration());

        // Tapping the dim overlay calls onReset. The overlay is only visible while the strip is
        // shown, so this tap hides both.
        transparentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReset();
            }
        });

        View swipeView = findViewById(R.id.swipeParent);

        // The first-time swipe hint is dismissed by a tap, which also stores
        // ARTICLE_FIRST_TIME_NEW as false.
        swipeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceHelper.getInstance(MainActivity1.this).putBoolean("ARTICLE_FIRST_TIME_NEW", false);
                view.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 999 is the one onDatePickerRequested passes to showDialog. The picker's maximum is
        // the current time, so dates after today cannot be picked. Any other id returns null.
        switch (id) {
            case 999:
                DatePickerDialog dialog = new DatePickerDialog(this,
                        AppUtils.dateSetListener,
                        AppUtils.year,
                        AppUtils.year,
                        AppUtils.dayOfMonth);
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                return dialog;
        }
        return null;
    }

    private void loadArticlesFromIntent() {
        // A shared link carries either one GetArticle, which buildArticleFromModel turns into a
        // list model, or a whole list under the same "article" key. That second case replaces
        // articles outright.
        if (origin.equals("shared_articles")) {
            article = (GetArticle) getIntent().getExtras().getSerializable("article");
            if (article != null)
                articles.add(buildArticleFromModel());
            else
                articles = (ArrayList<GetDetailedArticles.Articles>) getIntent().getSerializableExtra("article");
        } else {
            articles.clear();

            // Requires the "articlemodel" extra to be a non-empty list. The get(startPosition)
            // below fails otherwise.
            articles = (ArrayList<GetDetailedArticles.Articles>) getIntent().getSerializableExtra("articlemodel");

            if (getIntent().hasExtra("position")) {
                startPosition = getIntent().getExtras().getInt("position", 0);
            }

            // The start article's ID is recorded before entries with aType "1" are dropped, so
            // that the start position can be found again after removal shifts the indexes.
            // Example: [A, B(type 1), C] starting at 2 (C). At i=1, B is removed and i steps back,
            // so the next pass finds C at index 1, and startPosition becomes 1.
            String tmpId = articles.get(startPosition).getArtid();

            for (int i = 0; i < articles.size(); i++) {
                if (articles.get(i).getArtid().equals(tmpId)) {
                    startPosition = i;
                }

                // Removing at i and then decrementing i makes the next pass examine the element
                // that slid into index i, so two adjacent type-1 entries are both removed.
                if (articles.get(i).getaType().equals("1")) {
                    articles.remove(i);
                    i--;
                }
            }

            // Clamps the index when the start article itself was the last entry and was removed.
            // Example: [A, B(type 1)] starting at 1 leaves startPosition 1 with size 1, which
            // becomes 0. An empty list also gives 0.
            if (startPosition >= articles.size()) {
                startPosition = Math.max(articles.size() - 1, 0);
            }
        }

        // The progress view is shown before the store queries and adapter build, and setupReader
        // hides it again at its end.
        showLoading();
        refreshSavedArticles();

        // Full access is granted by active gold for the user's UUID, or by available smart reading
        // when the user is signed in. Every other case gets 0.
        if (appDataStore.hasActiveGold(mUserDetails.getUuID(), "1")) {
            userReadAccess = 1;
        } else {
            if (appDataStore.isSmartReadingAvailable("1", "")) {
                if (mUserDetails != null && mUserDetails.getUserID() != null && !mUserDetails.getUserID().isEmpty() && !mUserDetails.getUserID().equals("0")) {
                    userReadAccess = 1;
                } else {
                    userReadAccess = 0;
                }
            } else {
                userReadAccess = 0;
            }
        }

        // A "library" extra equal to "library" (in any case) forces full access over the result
        // above. refreshAccess does not look at this extra.
        if (getIntent().hasExtra("library")) {
            if (getIntent().getStringExtra("library").equalsIgnoreCase("library")) {
                userReadAccess = 1;
            }
        }

        setupReader();
    }

    /**
     * Every field is built with "" +, so a null in the GetArticle becomes the text "null" rather
     * than a null field.
     */
    private GetDetailedArticles.Articles buildArticleFromModel() {
        GetDetailedArticles detailedArticles = new GetDetailedArticles();
        // Articles is an inner class, so an enclosing GetDetailedArticles instance is needed to
        // create it.
        GetDetailedArticles.Articles article = detailedArticles.new Articles();
        article.setArtid("" + this.article.getArticleID());
        article.setMagid("" + this.article.getMagazineID());
        article.setIssueid("" + this.article.getIssueID());
        article.setMagname("" + this.article.getMagazineName());
        article.setIssuename("" + this.article.getIssueName());
        article.setThumb("" + this.article.getPrefImg());
        article.setShort_desc("" + this.article.getShortDesc());
        article.setTitle("" + this.article.getTitle());
        article.setUrl("" + this.article.getArtUrl());

        return article;
    }


    /**
     * Recomputes access with the same rule as loadArticlesFromIntent, but without the library
     * override. It then pushes the access level and the current user into the adapter and rebinds
     * its pages.
     */
    private void refreshAccess() {
        if (appDataStore.hasActiveGold(mUserDetails.getUuID(), "1")) {
            userReadAccess = 1;
        } else {
            if (appDataStore.isSmartReadingAvailable("1", "")) {
                if (mUserDetails != null && mUserDetails.getUserID() != null && !mUserDetails.getUserID().isEmpty() && !mUserDetails.getUserID().equals("0")) {
                    userReadAccess = 1;
                } else {
                    userReadAccess = 0;
                }
            } else {
                userReadAccess = 0;
            }
        }
        articleReaderController.onPageRemoved(userReadAccess);
        articleReaderController.setUserDetails(mUserDetails);
        articleReaderController.notifyDataSetChanged();
    }

    private void setupReader() {
        boolean shares = false;

        // Either a full-read extra or a notification launch with flag 1 stores shareArticle as
        // true and passes the share flag to the adapter. onBackPressed stores shareArticle as
        // false again.
        if (getIntent().hasExtra("isFullRead")) {
            PreferenceHelper.getInstance(MainActivity1.this).putBoolean("shareArticle", true);
            shares = true;
        }

        if (getIntent().hasExtra("isFromNotification")) {
            if (getIntent().getIntExtra("isFromNotification", 0) == 1) {
                HashMap<String, Object> eventArgs = new HashMap<String, Object>();
                eventArgs.put("af_message", article.getArticleID());
                PreferenceHelper.getInstance(MainActivity1.this).putBoolean("shareArticle", true);
                shares = true;
            }
        }

        // Java evaluates the operands left to right, so configurePrice runs first and sets price
        // before it is appended. For an INR forex row the label becomes "₹ 399.00". With no forex
        // row it becomes "$ 9.99".
        articleReaderController = new ArticlePagerAdapter(this, getSupportFragmentManager(), mViewPager, childPosition, configurePrice() + " " + price, shares);
        articleReaderController.onPageRemoved(userReadAccess);
        // Cleared after the adapter has taken it, so that later rebuilds do not reopen the same
        // child.
        childPosition = 0;
        articleReaderController.setArticles(articles);

        if (origin.equals("pdf")) {
            articleReaderController.setMagazineName("Magazine");
        }

        articleReaderController.setUserDetails(mUserDetails);

        // For a shared single article, the adapter's cache at position 0 is seeded with the
        // GetArticle that came with the intent.
        if (article != null && origin.equals("shared_articles")) {
            articleReaderController.cacheArticle(article, 0);
        }

        // The adapter is attached and the item is set before the listener is added. Because that
        // setCurrentItem does not reach the listener, onPageSelected is called by hand to queue
        // the first read record and sync the strip.
        mViewPager.setAdapter(articleReaderController);
        paginationList.setAdapter(new ArticlePaginationAdapter());
        mViewPager.setCurrentItem(startPosition);
        mViewPager.addOnPageChangeListener(pageChangeListener);
        pageChangeListener.onPageSelected(startPosition);
        hideLoading();
    }

    private String configurePrice() {
        // Only the first forex row for the user's country is used. Without one, the rate stays "1"
        // and the code stays "USD", which falls to the default branch.
        ArrayList<Forex> listForex = appDataStore.getForexRates(mUserDetails.getCountry_Code());
        String dcr = "1";
        String code = "USD";

        if (listForex != null && listForex.size() > 0) {
            dcr = listForex.get(0).getDcr();
            code = listForex.get(0).getCurrencyCode();
        }

        switch (code) {
            case "INR":
                price = "399.00";
                currency = "INR";
                // dcrStr is the price times the rate, rounded to two decimals. Example: rate
                // "0.012", price 399.00 gives 4.788, which rounds to 479 hundredths and yields
                // "4.79". A rate that is not numeric makes parseFloat throw.
                dcrStr = String.valueOf(Math.round((Float.parseFloat(dcr) * Float.parseFloat(price)) * 100.0) / 100.0);
                return "₹";
            case "EUR":
                price = "9.99";
                currency = "EUR";
                dcrStr = String.valueOf(Math.round((Float.parseFloat(dcr) * Float.parseFloat(price)) * 100.0) / 100.0);
                return "€";
            case "GBP":
                price = "9.99";
                currency = "GBP";
                dcrStr = String.valueOf(Math.round((Float.parseFloat(dcr) * Float.parseFloat(price)) * 100.0) / 100.0);
                return "£";
            case "AUD":
                price = "9.99";
                currency = "AUD";
                dcrStr = String.valueOf(Math.round((Float.parseFloat(dcr) * Float.parseFloat(price)) * 100.0) / 100.0);
                return "$";
            case "SGD":
                price = "9.99";
                currency = "SGD";
                dcrStr = String.valueOf(Math.round((Float.parseFloat(dcr) * Float.parseFloat(price)) * 100.0) / 100.0);
                return "$";
            case "ZAR":
                price = "79.99";
                currency = "ZAR";
                dcrStr = String.valueOf(Math.round((Float.parseFloat(dcr) * Float.parseFloat(price)) * 100.0) / 100.0);
                return "R";
            // Any currency code not listed here, including USD, gets price 9.99 in USD with a
            // fixed dcrStr of "9.99", whatever the rate.
            default:
                price = "9.99";
                currency = "USD";
                dcrStr = "9.99";
                return "$";
        }
    }

    /**
     * On API 21 and above, the status bar colour is set on the window directly. On 19 and 20, the
     * StatusBarHelper tints the bar. Older releases keep the default bar.
     */
    @TargetApi(21)
    private void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.articleStatusColor));
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final StatusBarHelper barHelper = new StatusBarHelper(this);
            barHelper.setStatusBarTintEnabled(true);
            barHelper.setStatusBarTintColor(getResources().getColor(R.color.articleStatusColor));
        }
    }

    @Override
    public void onResume() {
        // Speech is always treated as off after a resume, since onPause pauses it. The icon is
        // reset only once the menu exists.
        applyStatusBarColor();
        super.onResume();
        isSpeech = false;
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_speech).setIcon(getResources().getDrawable(R.drawable.ic_volume_up_white_24dp));
            invalidateOptionsMenu();
        }

        // Lets the page the user left refresh itself when the reader comes back to the foreground.
        if (articleReaderController != null) {
            articleReaderController.refreshPage(LastPostion);
        }
    }

    @Override
    protected void onPause() {

        // Read events are skipped for a notification launch with flag 1. In that case the queue is
        // neither sent nor cleared.
        if (!getIntent().hasExtra("isFromNotification") || getIntent().getIntExtra("isFromNotification", 0) != 1) {
            if (tmpViewReaderEvent != null && tmpViewReaderEvent.size() > 0) {
                for (int i = 0; i < tmpViewReaderEvent.size(); i++) {
                    KinesisArticleReader kinesisArticleReader;
                    kinesisArticleReader = tmpViewReaderEvent.get(i);
                    // This reassigns the shared article field to the cached article at the
                    // record's position.
                    article = articleReaderController.getCachedArticle(kinesisArticleReader.getArticlePosition());
                    // The flip count comes from an int preference keyed by the article ID and is
                    // sent as text.
                    kinesisArticleReader.setNumofflips(PreferenceHelper.getInstance(MainActivity1.this).getInt(kinesisArticleReader.getArticleid()) + "");
                    // The duration field still holds the start time here, so dividing by 1000
                    // stores the start as epoch seconds before the field is overwritten with a
                    // length below.
                    kinesisArticleReader.setDatetime(kinesisArticleReader.getDuration() / 1000 + "");
                    // Time spent on an article runs until the next page was selected, the last one until now
                    if (i != tmpViewReaderEvent.size() - 1) {
                        kinesisArticleReader.setDuration((tmpViewReaderEvent.get(i + 1).getDuration() - kinesisArticleReader.getDuration()) / 10);
                    } else {
                        kinesisArticleReader.setDuration((System.currentTimeMillis() - kinesisArticleReader.getDuration()) / 10);
                    }
                    // After the subtraction, the duration is in hundredths of a second, so 30000
                    // means 300 s. Example: starts 1,000,000 ms apart by 12,345 ms give 1234,
                    // which is sent as read time "12.34". Reads of 300 s or more are not reported
                    // at all.
                    if (kinesisArticleReader.getDuration() < 30000) {
                        String duration = kinesisArticleReader.getDuration() + "";
                        // Values under 100 (less than one second) have two digits or fewer. They
                        // skip the read event and page-visit tracking, but still reach the Flurry
                        // event below.
                        if (duration.length() > 2) {
                            duration = duration.substring(0, duration.length() - 2) + "." + duration.substring(duration.length() - 2, duration.length());
                            SmartReader.sendArticleReadEvent(kinesisArticleReader.getArticleid(), user_id, kinesisArticleReader.getMid(), kinesisArticleReader.getIssid(), storeid, androidid, kinesisArticleReader.getCatid(), kinesisArticleReader.getReadtype(), duration, kinesisArticleReader.getNumofpages(), kinesisArticleReader.getNumofflips(), screenType, "Android", kinesisArticleReader.getDatetime(), kinesisArticleReader.getDate(), kinesisArticleReader.getMonth(), kinesisArticleReader.getYear(), countryCode, gender, band, "0");
                            HashMap<String, Object> data = new HashMap<>();
                            data.put("MagazineID", kinesisArticleReader.getMid());
                            data.put("ArticleID", kinesisArticleReader.getArticleid());
                            data.put("IssueID", kinesisArticleReader.getIssid());
                            data.put("Read Type", getReadTypeLabel(kinesisArticleReader.getMid(), kinesisArticleReader.getArticleid()));
                            data.put("OS", "Android");
                            data.put("App", "Periodica");
                            data.put("Category", kinesisArticleReader.getCatid());
                            data.put("Article Type", "Text");
                            // The map gets whole seconds, truncated toward zero: "12.34" becomes
                            // 12.
                            data.put("Read Time", (int) Double.parseDouble(duration));
                            AppUtils.trackArticleRead(this, data);

                            HashMap<String, Object> screenTrack = new HashMap<>();
                            screenTrack.put("Page", "Articles Reader Page");
                            screenTrack.put("OS", "Android");
                            AppUtils.trackPageVisit(this, screenTrack);
                        }


                        // Each event opens and ends its own Flurry session around the call. The
                        // same pattern is repeated for every Flurry event in this class.
                        FlurryAgent.onStartSession(MainActivity1.this);
                        new EventTracker(MainActivity1.this).recordArticleRead(kinesisArticleReader.getArticleTitle(), kinesisArticleReader.getMagazineName(), kinesisArticleReader.getReadtype());

                        FlurryAgent.onEndSession(MainActivity1.this);
                    }
                }
                // The queue is emptied so that a later pause does not resend the same reads.
                tmpViewReaderEvent.clear();
            }
        }

        if (isSpeech) {
            pauseSpeech();
        }

        super.onPause();
    }

    /**
     * Tells the adapter's page at LastPostion to act through startPage and shows the play icon.
     * This needs optionsMenu to be set, which happens in onCreateOptionsMenu.
     */
    public void pauseSpeech() {
        articleReaderController.startPage(LastPostion);
        optionsMenu.findItem(R.id.action_speech).setIcon(getResources().getDrawable(R.drawable.play_speech_icon));
    }

    @Override
    protected void onStart() {
        // The connect and start calls here are paired with end and disconnect in onStop, using an
        // action rebuilt from the same share fields.
        super.onStart();
        if (apiClient != null) {
            apiClient.connect();
            AppIndex.AppIndexApi.start(apiClient, buildAppIndexAction());
        }
    }

    /**
     * The indexed item uses the title, description and URL prepared in onCreate for the start
     * article, not the page currently shown.
     */
    private Action buildAppIndexAction() {
        Thing object = new Thing.Builder()
                .setName(shareTitle)
                .setDescription(shareDesc)
                .setUrl(Uri.parse(shareUrl)).build();
        return new Action.Builder(Action.TYPE_VIEW).setObject(object).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
    }

    @Override
    protected void onStop() {
        if (apiClient != null) {
            // The view action is ended before the client disconnects, since the end call goes
            // through that client.
            AppIndex.AppIndexApi.end(apiClient, buildAppIndexAction());
            apiClient.disconnect();
        }
        if (articleReaderController != null) {
            articleReaderController.stopPage(LastPostion);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // super runs first here. Billing is disposed under the same store and Play-services gate
        // used for initialisation, and the last page is stopped.
        super.onDestroy();
        if (SessionUtils.getStore().equals("Google") && AppUtils.isGooglePlayAvailable(this)) {
            disposeBilling();
        }
        if (articleReaderController != null) {
            articleReaderController.stopPage(LastPostion);
        }
    }

    /**
     * Fades the pager out and the progress view in over the system's long animation time. The
     * listener only makes the progress view visible again.
     */
    private void showLoading() {
        if (mViewPager != null && progressView != null) {
            mViewPager.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
            progressView.setVisibility(View.VISIBLE);
            progressView.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Reverses showLoading. The progress view is set to GONE only after its fade ends, so it stays
     * visible during the animation.
     */
    private void hideLoading() {
        if (mViewPager != null && progressView != null) {
            mViewPager.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
            progressView.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored here for later icon changes. Methods that run before the menu exists null-check
        // it first.
        optionsMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail_article, menu);
        updateSaveIcon();
        // The font-size icon reflects the stored "article_size" preference, not the isFontSize
        // field.
        if (PreferenceHelper.getInstance(this).getBoolean("article_size", false)) {
            menu.findItem(R.id.action_font_size).setIcon(getResources().getDrawable(R.drawable.text_up));
        } else {
            menu.findItem(R.id.action_font_size).setIcon(getResources().getDrawable(R.drawable.ic_text_fields));
        }

        return true;
    }

    /**
     * Also resets the speech icon to its idle state, since this runs on every page change. The
     * save icon shows done only when the current page's article ID is in the saved list.
     */
    private void updateSaveIcon() {
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_speech).setIcon(getResources().getDrawable(R.drawable.ic_volume_up_white_24dp));

            if (mArticleDownloaded != null && mArticleDownloaded.size() > 0 && articles != null && articles.size() > 0) {
                if (mArticleDownloaded.contains(articles.get(mViewPager.getCurrentItem()).getArtid())) {
                    optionsMenu.findItem(R.id.action_save).setIcon(getResources().getDrawable(R.drawable.ic_done));
                } else {
                    optionsMenu.findItem(R.id.action_save).setIcon(getResources().getDrawable(R.drawable.ic_file_download));
                }
            } else {
                optionsMenu.findItem(R.id.action_save).setIcon(getResources().getDrawable(R.drawable.ic_file_download));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem speech = menu.findItem(R.id.action_speech);
        // invalidateOptionsMenu leads back here, so the speech icon always follows isSpeech at the
        // time the menu is redrawn.
        if (isSpeech) {
            speech.setIcon(getResources().getDrawable(R.drawable.pause_speech_icon));
        } else {
            speech.setIcon(getResources().getDrawable(R.drawable.ic_volume_up_white_24dp));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The caller receives the last setResult made before finish, so the 601 set in
            // onBackPressed replaces this RESULT_OK when that path runs.
            setResult(RESULT_OK, new Intent());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Pass on the activity result to the helper for handling
        if (resultCode != 0) {
            if (SessionUtils.getStore().equals("Google") && AppUtils.isGooglePlayAvailable(this)) {
                // On the store path, the billing helper sees every result first. The result is
                // passed to super only when the helper is set and reports that it did not handle
                // it.
                if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, intent)) {
                    super.onActivityResult(requestCode, resultCode, intent);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }

            // Any result with data reloads the user and the saved list first, so the branches
            // below work with the state after login or purchase.
            if (intent != null) {
                mUserDetails = appDataStore.getUserDetails();
                refreshSavedArticles();
                updateSaveIcon();
                // Request 10001 is the one startGoldPurchase passes to launchPurchaseFlow. Its
                // purchase data and account extras go to GoldPurchaseHandler, which is given this
                // activity as its PurchaseResultListener.
                if (10001 == requestCode && RESULT_OK == resultCode) {
                    String inAppPurchaseData = intent
                            .getStringExtra("INAPP_PURCHASE_DATA");
                    String account = intent.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");

                    String uuid = mUserDetails.getUserID();
                    String pid = productId;
                    String udid = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    String country_code = mUserDetails.getCountry_Code();
                    if (productId.equalsIgnoreCase(GoldProductIds.specialMonthlySku)) {
                        String cur = GoldProductIds.price;
                    }

                    String paymentType = getResources().getString(R.string.flurry_payment_type_gold);
                    // Purchases of the special monthly SKU are logged under the "Gold TapJoy"
                    // label instead of the gold payment-type string.
                    if (productId.equalsIgnoreCase(GoldProductIds.specialMonthlySku)) {
                        paymentType = "Gold TapJoy";
                    }

                    logShareEvent(paymentType, inAppPurchaseData, getResources().getString(R.string.flurry_payment_mode_google));
                    new GoldPurchaseHandler(this, uuid, pid, inAppPurchaseData, udid, "1", "", country_code, account, billingHelper);
                } else if (resultCode != 111 && resultCode != 420 && resultCode != 420) {
                    // Request 310 comes from startFortumoPayment. Result 311 starts verification
                    // with the auth token, and 312 shows the payment-failed dialog.
                    if (requestCode == 310 && resultCode == 311) {
                        subscriptionManager.verifyPurchase(PreferenceHelper.getInstance(MainActivity1.this).getAuthToken(MainActivity1.this));
                    } else if (requestCode == 310 && resultCode == 312) {
                        showPaymentFailedDialog();
                    }
                } else {
                    // Results 111 and 420 only recompute access and rebind the pages.
                    refreshAccess();
                }

                // Result 101 records the purchase. A "gold" price identifier then opens the
                // auto-login dialog with fresh user details, and any other case, including a
                // missing identifier, verifies the purchase. Exceptions here are only printed.
                if (resultCode == 101) {
                    FlurryAgent.onStartSession(this);
                    new EventTracker(this).recordGoldPurchase(currency + " " + price, "USD 7.99");
                    FlurryAgent.onEndSession(this);
                    try {
                        if (intent.hasExtra("priceIdentifier")) {
                            if (intent.getStringExtra("priceIdentifier").equalsIgnoreCase("gold")) {
                                subscriptionManager.setAlreadyGoldUser(false);
                                subscriptionManager.setContext(this);
                                subscriptionManager.setUserDetails(mUserDetails);
                                subscriptionManager.showAutoLoginDialog(false);
                            } else {
                                subscriptionManager.verifyPurchase(PreferenceHelper.getInstance(MainActivity1.this).getAuthToken(MainActivity1.this));
                            }
                        } else {
                            subscriptionManager.verifyPurchase(PreferenceHelper.getInstance(MainActivity1.this).getAuthToken(MainActivity1.this));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // Without result data, only result 111 is acted on, by refreshing access.
                if (resultCode == 111) {
                    refreshAccess();
                }
            }
        } else if (requestCode == 10001 && resultCode == 0) {
            logPurchaseCancel(getResources().getString(R.string.flurry_record_user_cancelled), "");
            mUserDetails = AppUtils.resetNewUserFlag(MainActivity1.this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // An item whose text is empty is passed straight to the default handling.
        if (item.toString().equalsIgnoreCase("")) {
            return super.onOptionsItemSelected(item);
        }

        if (item.getItemId() == R.id.action_speech) {
                // The flag is flipped first, and then toggleSpeech acts on the new value.
                // Analytics are sent only when speech is being turned on.
                if (isSpeech) {
                    isSpeech = false;
                } else {
                    isSpeech = true;
                    HashMap<String, Object> screens = new HashMap<>();
                    screens.put("OS", "Android");
                    screens.put("Action", "ARP – Text to Speech");
                    screens.put("Page", "Article Reader Page");
                    AppUtils.trackAppClick(MainActivity1.this, screens);
                }

                toggleSpeech();
                return super.onOptionsItemSelected(item);
        } else if (item.getItemId() == R.id.action_font_size) {

                // Passes the stored text zoom to the adapter through selectPage on every tap.
                articleReaderController.selectPage(PreferenceHelper.getInstance(this).getTextZoom());
                optionsMenu.findItem(R.id.action_font_size);
                if (isFontSize) {
                    isFontSize = false;
                } else {
                    isFontSize = true;
                    HashMap<String, Object> screens = new HashMap<>();
                    screens.put("OS", "Android");
                    screens.put("Action", "ARP - Font Size");
                    screens.put("Page", "Article Reader Page");
                    AppUtils.trackAppClick(MainActivity1.this, screens);
                }

                return super.onOptionsItemSelected(item);
        }

        // Every remaining item, sharing and save alike, targets the article under the current
        // page. The index is checked against the list size first.
        if (mViewPager != null) {
            if (articles != null && articles.size() > mViewPager.getCurrentItem()) {
                selectedArticle = articles.get(mViewPager.getCurrentItem());
            }
        }

        if (selectedArticle != null) {
            // Unlike the app-index URL built in onCreate, the query values here are not bracketed.
            // Example: a signed-in user "42" gives a URL ending in
            // "?mg_pf=android_periodica&utm_ID=42".
            String baseUrl = ("http://www.periodica.example/articles/" + selectedArticle.getMagid() + "/" + selectedArticle.getIssueid() + "/" + selectedArticle.getArtid() + "?mg_pf=android_periodica")
                    .replace(" ", "%20").replace("'", "\\'").trim();

            final String mArticleUrl = mUserDetails != null && mUserDetails.getUserID() != null && !mUserDetails.getUserID().isEmpty() && !mUserDetails.getUserID().equalsIgnoreCase("0")
                    ? baseUrl + "&utm_ID=" + mUserDetails.getUserID() : baseUrl;

            final String artTitle = selectedArticle.getTitle().replace("&amp;", "&").replace("'", "'");

            // Email shares get a lead-in sentence in front of the description. Html.fromHtml turns
            // the HTML short description into plain text.
            final String shareText = item.getItemId() == R.id.action_email
                    ? "A premium magazine article from Periodica has been shared with you! \n\n" + Html.fromHtml(selectedArticle.getShort_desc()).toString()
                    : Html.fromHtml(selectedArticle.getShort_desc()).toString();

            // Without a network connection every item in this path, save included, ends at a
            // snackbar.
            if (!AppUtils.isNetworkConnected(this)) {
                showSnackbar(getResources().getString(R.string.please_check_your_internet));
            } else {
                // The thumbnail is downloaded and written to a JPEG file before any share runs.
                // The share itself is dispatched in onPostExecute on the UI thread, once the file
                // exists.
                AsyncTask<Void, Void, File> loadImage = new AsyncTask<Void, Void, File>() {

                    ProgressDialog p;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // The dialog is created and shown on the UI thread in onPreExecute and
                        // dismissed in onPostExecute.
                        p = new ProgressDialog(MainActivity1.this, R.style.Theme_PurchaseMessage);
                        p.setMessage(getResources().getString(R.string.com_facebook_loading));
                        if (p != null && !p.isShowing()) {
                            p.show();
                        }
                    }

                    @Override
                    protected File doInBackground(Void... params) {
                        ImageLoader mImageLoader = new ImageLoader(getApplicationContext());

                        try {
                            selectedArticle.getThumb();
                            // The value fetchBitmap returns is not kept. The bitmap that is
                            // written out comes from the direct URL read below.
                            mImageLoader.fetchBitmap(selectedArticle.getThumb());
                        } catch (ExecutionException e1) {
                            e1.printStackTrace();
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }

                        Bitmap b = null;
                        Object content;
                        try {
                            URL url = new URL(selectedArticle.getThumb());
                            content = url.getContent();
                            InputStream inputStream = (InputStream) content;
                            b = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Share images go into a hidden folder under external storage, named by
                        // the current milliseconds, so each share writes a new file. The result of
                        // mkdirs is not checked.
                        File mfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Periodica/.PeriodicaShare");
                        mfile.mkdirs();
                        String mfilename = String.valueOf(System.currentTimeMillis()) + ".jpg";
                        File downloadFile = new File(mfile, mfilename);

                        if (downloadFile.exists()) {
                            downloadFile.delete();
                        }
                        try {
                            FileOutputStream fos = new FileOutputStream(downloadFile);
                            // If the download or decode failed, b is null. The exception this
                            // raises is caught, and the returned File may be missing or empty when
                            // ShareHelper receives it.
                            b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return downloadFile;

                    }

                    @Override
                    protected void onPostExecute(File b) {
                        super.onPostExecute(b);

                        // Nothing is shown once the activity is finishing, so no dialog or share
                        // is started on a closing window.
                        if (!isFinishing()) {
                            if (p != null && p.isShowing())
                                p.dismiss();

                            ShareHelper helper = new ShareHelper(MainActivity1.this, "" + shareText, "" + artTitle, "" + mArticleUrl, coordinateLayout, b, "Article Sharing");

                            // Running speech is stopped before handing off to a share target.
                            if (isSpeech) {
                                isSpeech = false;
                                pauseSpeech();
                            }

                            // Each share target logs its own click before or after calling the
                            // matching ShareHelper method. The save item only reaches
                            // onSaveArticleClicked after the image step has finished.
                            if (item.getItemId() == R.id.action_facebook) {
                                    helper.shareViaFacebook();
                                    HashMap<String, Object> screens = new HashMap<>();
                                    screens.put("OS", "Android");
                                    screens.put("Action", "ARP – Share - Header - Facebook");
                                    screens.put("Page", "Article Reader Page");
                                    AppUtils.trackAppClick(MainActivity1.this, screens);
                            } else if (item.getItemId() == R.id.action_twitter) {
                                    HashMap<String, Object> screenTwitter = new HashMap<>();
                                    screenTwitter.put("OS", "Android");
                                    screenTwitter.put("Action", "ARP – Share - Header - Twitter");
                                    screenTwitter.put("Page", "Article Reader Page");
                                    AppUtils.trackAppClick(MainActivity1.this, screenTwitter);
                                    helper.shareViaTwitter();
                            } else if (item.getItemId() == R.id.action_whatsapp) {
                                    HashMap<String, Object> screenWhatsapp = new HashMap<>();
                                    screenWhatsapp.put("OS", "Android");
                                    screenWhatsapp.put("Action", "ARP – Share - Header - Whatsapp");
                                    screenWhatsapp.put("Page", "Article Reader Page");
                                    AppUtils.trackAppClick(MainActivity1.this, screenWhatsapp);
                                    helper.shareViaWhatsapp();
                            } else if (item.getItemId() == R.id.action_more) {
                                    HashMap<String, Object> screenMore = new HashMap<>();
                                    screenMore.put("OS", "Android");
                                    screenMore.put("Action", "ARP – Share - Header");
                                    screenMore.put("Page", "Article Reader Page");
                                    AppUtils.trackAppClick(MainActivity1.this, screenMore);
                                    helper.shareGeneric();
                            } else if (item.getItemId() == R.id.action_email) {
                                    HashMap<String, Object> screenEmail = new HashMap<>();
                                    screenEmail.put("OS", "Android");
                                    screenEmail.put("Action", "ARP – Share - Header - Email");
                                    screenEmail.put("Page", "Article Reader Page");
                                    AppUtils.trackAppClick(MainActivity1.this, screenEmail);
                                    helper.shareByEmail("article");
                            } else if (item.getItemId() == -1) {
                                    helper.showSnackbar(coordinateLayout, "No Items found to share!.");
                            } else if (item.getItemId() == R.id.action_save) {
                                    onSaveArticleClicked();
                            }

                        }
                    }
                };
                // Runs on the thread pool executor so it does not wait behind other AsyncTasks
                // queued on the default serial executor.
                loadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }


        }

        return super.onOptionsItemSelected(item);
    }


    private void onSaveArticleClicked() {
        if (!AppUtils.isNetworkConnected(this)) {
            showSnackbar(getResources().getString(R.string.check_your_internet_connection));
            return;
        }

        // A missing adapter or an absent or empty user UUID sends the user to login with request
        // code 111 instead of saving.
        if (articleReaderController == null || mUserDetails == null || mUserDetails.getUuID() == null || mUserDetails.getUuID().equals("")) {
            Intent loginIntent = new Intent(this, LoginNewActivity.class);
            startActivityForResult(loginIntent, 111);
            return;
        }

        // The article comes from the adapter's cache for the current page. If that page has not
        // been loaded yet, the result is null and nothing happens.
        article = articleReaderController.getCachedArticle(mViewPager.getCurrentItem());

        // The saved-ID list decides the action: an unsaved article is downloaded, and a saved one
        // is deleted.
        if (article != null && !mArticleDownloaded.contains(article.getArticleID())) {

            HashMap<String, Object> screens = new HashMap<>();
            screens.put("OS", "Android");
            screens.put("Action", "ARP - Article Download");
            screens.put("Page", "Article Reader Page");
            AppUtils.trackAppClick(MainActivity1.this, screens);

            downloadArticle(article);
        } else {
            if (article != null) {
                if (mArticleDownloaded.size() > 0 && mArticleDownloaded.contains(article.getArticleID())) {
                    HashMap<String, Object> screens = new HashMap<>();
                    screens.put("OS", "Android");
                    screens.put("Action", "ARP – Article Remove");
                    screens.put("Page", "Article Reader Page");
                    AppUtils.trackAppClick(MainActivity1.this, screens);
                    deleteSavedArticle(article.getArticleID());
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void downloadArticle(final GetArticle articleToDownload) {
        if (!AppUtils.isNetworkConnected(this)) {
            showSnackbar(getResources().getString(R.string.check_your_internet_connection));
            return;
        }
        AsyncTask<String, Void, Boolean> download = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Uses the same fade as the initial load to block the pager while the request
                // runs.
                showLoading();
            }

            @Override
            protected Boolean doInBackground(String... strings) {

                AddArticle addArticle = new AddArticle();

                addArticle.setArtid(articleToDownload.getArticleID());
                addArticle.setMid(articleToDownload.getMagazineID());
                addArticle.setUid(mUserDetails.getUuID());
                addArticle.setIssid(articleToDownload.getIssueID());
                addArticle.setOs("android");
                // The request identifies the user by UUID and the device by ANDROID_ID, and is
                // sent with the stored auth token.
                addArticle.setUdid(Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));

                Call<AddArticleResponse> responseCall = ApiServiceFactory.createUserMetaService().
                        addArticle(PreferenceHelper.getInstance(MainActivity1.this).getAuthToken(MainActivity1.this), addArticle);
                try {
                    AddArticleResponse addArticleResponse = responseCall.execute().body();
                    // The local copy is written only when the server answers with is_valid "1" and
                    // is_fav_art "1". Any other reply returns false.
                    if (addArticleResponse != null && addArticleResponse.getIs_valid().equals("1") && addArticleResponse.getIs_fav_art().equals("1")) {
                        // strings[0] is the pager index captured when the task was started, so the
                        // URL belongs to the article that was tapped even if the user swipes while
                        // the request runs.
                        appDataStore.saveArticle(articleToDownload, articles.get(Integer.parseInt(strings[0])).getUrl(), mUserDetails.getUuID());
                        // Rebuilding the saved list here lets updateSaveIcon in onPostExecute show
                        // the done icon for the new ID.
                        refreshSavedArticles();
                        FlurryAgent.onStartSession(MainActivity1.this);
                        new EventTracker(MainActivity1.this).recordArticleSaved("Articles", "" + articleToDownload.getTitle(), "" + articleToDownload.getMagazineName());
                        FlurryAgent.onEndSession(MainActivity1.this);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including network and parse errors, is reported as failure,
                    // which shows the generic error snackbar.
                    return false;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    // Records that the saved set changed. onCreate resets this preference to 0
                    // only on a fresh start.
                    PreferenceHelper.getInstance(MainActivity1.this).putInt("is_saved_article_changed", 1);
                    updateSaveIcon();

                    showSnackbar(getResources().getString(R.string.article_downloaded_to_device));
                } else {
                    showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
                }
                hideLoading();
            }
        };
        download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mViewPager.getCurrentItem() + "");
    }

    @SuppressWarnings("deprecation")
    private void deleteSavedArticle(final String articleId) {
        if (!AppUtils.isNetworkConnected(this)) {
            showSnackbar(getResources().getString(R.string.check_your_internet_connection));
            return;
        }
        AsyncTask<Void, Void, Boolean> deleteArticle = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {

                try {

                    DeleteArticle deleteRequest = new DeleteArticle();

                    deleteRequest.setArtid(articleId);
                    deleteRequest.setUid(mUserDetails.getUuID());
                    deleteRequest.setOs("android");
                    deleteRequest.setUdid(Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));

                    Call<DeleteArticleResponse> responseCall = ApiServiceFactory.createUserMetaService().
                            deleteArticle(PreferenceHelper.getInstance(MainActivity1.this).getAuthToken(MainActivity1.this), deleteRequest);
                    DeleteArticleResponse deleteArticleResponse = responseCall.execute().body();

                    // The local row is removed only when the server status equals "Success",
                    // ignoring case.
                    if (deleteArticleResponse != null && deleteArticleResponse.getStatus().equalsIgnoreCase("Success")) {
                        appDataStore.deleteSavedArticle(articleId);
                        refreshSavedArticles();
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    PreferenceHelper.getInstance(MainActivity1.this).putInt("is_saved_article_changed", 1);
                    updateSaveIcon();

                    showSnackbar(getResources().getString(R.string.article_deleted_to_device));
                } else {
                    showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
                }
                hideLoading();
            }
        };
        deleteArticle.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void refreshSavedArticles() {
        // The list is cleared and then replaced from the store. For a user without a UUID it stays
        // empty, so every save icon shows the download state.
        mArticleDownloaded.clear();
        if (mUserDetails != null && mUserDetails.getUuID() != null && !mUserDetails.getUuID().equalsIgnoreCase(""))
            mArticleDownloaded = appDataStore.getSavedArticleIds(mUserDetails.getUuID());
    }

    /**
     * Callback from a page's own share or save control. It follows the menu path but checks no
     * network, sends no analytics, and overwrites a single fixed "shareImg.jpg" in a different
     * folder.
     */
    @Override
    public void onItemSelected(final int id) {
        selectedArticle = articles.get(mViewPager.getCurrentItem());
        if (selectedArticle != null) {
            String baseUrl = "http://www.periodica.example/articles/" + selectedArticle.getMagid() + "/" + selectedArticle.getIssueid() + "/" + selectedArticle.getArtid() + "?mg_pf=android_periodica";

            final String mArticleUrl = mUserDetails != null && mUserDetails.getUserID() != null && !mUserDetails.getUserID().isEmpty() && !mUserDetails.getUserID().equalsIgnoreCase("0")
                    ? baseUrl + "&utm_ID=" + mUserDetails.getUserID() : baseUrl;

            final String artTitle = selectedArticle.getTitle().replace("&amp;", "&").replace("'", "'");

            final String shareText = id == R.id.action_email
                    ? Html.fromHtml(selectedArticle.getShort_desc()).toString()
                    : Html.fromHtml(selectedArticle.getShort_desc()).toString();

            AsyncTask<Void, Void, File> loadImage = new AsyncTask<Void, Void, File>() {

                // The dialog is built when the task is constructed on the UI thread, and shown in
                // onPreExecute.
                ProgressDialog pd = new ProgressDialog(MainActivity1.this, R.style.Theme_PurchaseMessage);

                @Override
                protected File doInBackground(Void... params) {
                    String thumb = selectedArticle.getThumb();
                    try {
                        mImageLoader.fetchBitmap(thumb);
                    } catch (ExecutionException e1) {
                        e1.printStackTrace();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    Bitmap b = null;
                    Object content = null;
                    try {
                        URL url = new URL(thumb);
                        content = url.getContent();
                        InputStream inputStream = (InputStream) content;
                        b = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    String uri = Environment.getExternalStorageDirectory().toString();
                    File mfile = new File(uri + "/.PeriodicaShare");
                    mfile.mkdirs();
                    String mfilename = "shareImg.jpg";
                    File downloadFile = new File(mfile, mfilename);

                    if (downloadFile.exists()) {
                        downloadFile.delete();
                    }
                    try {
                        FileOutputStream fos = new FileOutputStream(downloadFile);
                        b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return downloadFile;

                }

                @Override
                protected void onPostExecute(File b) {
                    super.onPostExecute(b);
                    // If the activity is finishing, the callback returns before touching the
                    // dialog or starting any share.
                    if (isFinishing()) {
                        return;
                    } else {
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        ShareHelper helper = new ShareHelper(MainActivity1.this, "" + shareText, "" + artTitle, "" + mArticleUrl, coordinateLayout, b, "Article Sharing");

                        if (id == R.id.action_facebook) {
                                helper.shareViaFacebook();
                        } else if (id == R.id.action_twitter) {
                                helper.shareViaTwitter();
                        } else if (id == R.id.action_whatsapp) {
                                helper.shareViaWhatsapp();
                        } else if (id == R.id.action_more) {
                                helper.shareGeneric();
                        } else if (id == R.id.action_email) {
                                helper.shareByEmail("article");
                        } else if (id == -1) {
                                helper.showSnackbar(coordinateLayout, "No Items found to share!.");
                        } else if (id == R.id.action_save) {
                                onSaveArticleClicked();
                        }

                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pd.setMessage(getResources().getString(R.string.com_facebook_loading));
                    if (pd != null && !pd.isShowing()) {
                        pd.show();
                    }
                }
            };
            loadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * The price dialog's currency value becomes the payment type, its screen type is passed in the
     * magId slot, and the special monthly SKU is always used.
     */
    @Override
    public void onCheckoutRequested(int currency, String logBtnName, String logEventName, String logScreenType) {
        startGoldPurchase(mUserDetails.getUserID(), mUserDetails.getUsrEmail(), GoldProductIds.specialMonthlySku, currency, logScreenType);
    }

    private void startGoldPurchase(String uuid, String email, String productId, int paymentType, String magId) {

        boolean proceed = false;
        // Outside the Google store, or without Play services, the purchase goes through a web view
        // with request code 120. This needs a network connection.
        if (!SessionUtils.getStore().equals("Google") || !AppUtils.isGooglePlayAvailable(this)) {
            if (!AppUtils.isNetworkConnected(this)) {
                showSnackbar(getResources().getString(R.string.please_check_your_internet));
            } else {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("userId", uuid);
                intent.putExtra("magId", "");
                intent.putExtra("issueId", "0");
                intent.putExtra("subscDuration", "");
                intent.putExtra("editionPrice", "");
                intent.putExtra("subscription", "2");
                intent.putExtra("itemId", "3");
                intent.putExtra("isNewstand", "0");
                intent.putExtra("priceIdentifier", "gold");
                intent.putExtra("cc_code", mUserDetails.getCountry_Code());
                intent.putExtra("email", email);
                intent.putExtra("flurry", "ArticleReader_Gold");
                startActivityForResult(intent, 120);
                proceed = true;
            }
        } else {
            if (billingHelper != null) {
                // On the store path, any payment type other than 1 goes to the web payment
                // activity instead of store billing.
                if (paymentType != 1) {
                    startPaymentWebView(uuid, "", email, String.valueOf(paymentType), magId);
                    proceed = true;
                } else {
                    if (productId != null && !productId.isEmpty()) {
                        MainActivity1.this.productId = productId;
                        String devPayload = mUserDetails.getUserID();
                        proceed = true;
                        try {
                            // The subscription flow uses request code 10001 and the user ID as
                            // developer payload. If it throws, the helper's async flag is cleared
                            // and the flow is tried exactly once more. A second failure shows a
                            // snackbar and cancels the start logging.
                            billingHelper.launchPurchaseFlow(
                                    MainActivity1.this,
                                    MainActivity1.this.productId,
                                    10001, "subs",
                                    mPurchaseFinishedListener, devPayload);
                        } catch (Exception e) {
                            e.printStackTrace();
                            billingHelper.flagEndAsync();

                            try {
                                billingHelper.launchPurchaseFlow(
                                        MainActivity1.this,
                                        MainActivity1.this.productId,
                                        10001, "subs",
                                        mPurchaseFinishedListener, devPayload);
                            } catch (Exception e1) {
                                showSnackbar(getResources().getString(R.string.plz_try_few_seconds));
                                billingHelper.flagEndAsync();
                                e1.printStackTrace();
                                proceed = false;
                            }
                        }
                    } else {
                        showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
                    }
                }
            } else {
                showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
            }
        }

        // Only a purchase that actually started stores the purchase type and marks
        // purchasePending, so a later cancel or result has something to log against.
        if (proceed) {
            savePurchaseType("ArticleReader_Gold");
            logPurchaseStart();
        }
    }

    private void startPaymentWebView(String uuid, String productId, String email, String paymentType, String magId) {
        // Stores the payment mode in preferences before starting the payment activity with request
        // code 120. The price identifier extra carries the productId argument.
        PreferenceHelper.getInstance(MainActivity1.this).putString("PAYMENT_MODE", "Brain Tree");
        Intent intent = new Intent(MainActivity1.this, BrainTreePaymentActivity.class);
        intent.putExtra("userId", uuid);
        intent.putExtra("magId", magId);
        intent.putExtra("issueId", "0");
        intent.putExtra("subscDuration", "");
        intent.putExtra("editionPrice", "");
        intent.putExtra("subscription", "2");
        intent.putExtra("itemId", "3");
        intent.putExtra("isNewstand", "0");
        intent.putExtra("priceIdentifier", productId);
        intent.putExtra("cc_code", mUserDetails.getCountry_Code());
        intent.putExtra("email", email);
        intent.putExtra("flurry", "MD_SubsPop_Gold");
        intent.putExtra("paymentType", paymentType);

        startActivityForResult(intent, 120);
    }

    /**
     * The purchase_type key stored here is what logPurchaseStart, logPurchaseResult and
     * logPurchaseCancel check before sending anything.
     */
    private void savePurchaseType(String logFlurryPurchase) {
        PreferenceHelper.getInstance(MainActivity1.this).putString("purchase_type", logFlurryPurchase);
    }

    @Override
    public void onLitePurchase() {
        // The three price-dialog choices pass "2", "1" and "3" respectively as the isGold extra.
        // Their result comes back under request 310.
        startFortumoPayment("2");
    }

    @Override
    public void onOneMonthPurchase() {
        startFortumoPayment("1");
    }

    @Override
    public void onTryFreeOffer() {
        startFortumoPayment("3");
    }

    private void startFortumoPayment(String paymentType) {
        // Results from this activity are handled in onActivityResult: 311 verifies the purchase
        // and 312 shows the failure dialog.
        Intent intent = new Intent(MainActivity1.this, FortumoPaymentActivity.class);
        intent.putExtra("isGold", paymentType);
        startActivityForResult(intent, 310);
    }

    private boolean isToolbarVisible() {
        // The strip's visibility doubles as the toggle state for onReset.
        return paginationList.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onReset() {
        // Hides or shows the strip and the dim overlay together. The footer click is logged only
        // when they are being shown.
        if (isToolbarVisible()) {
            transparentView.setVisibility(View.GONE);
            paginationList.setVisibility(View.GONE);
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("OS", "Android");
            map.put("Action", "ARP – Read Magazine - Footer Click");
            map.put("Page", "Article Reader Page");
            map.put("Type", "Magazine Reader Page");
            AppUtils.trackAppClick(MainActivity1.this, map);

            transparentView.setVisibility(View.VISIBLE);
            paginationList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemRemoved(int positions) {
        //Not Implemented
    }

    /**
     * These subscription callbacks are accepted and ignored. Purchase outcomes reach this activity
     * through onActivityResult and onPurchaseResult instead.
     */
    @Override
    public void onPurchaseCancelled(int contentType, String from, String to, String articleId) {
    }

    @Override
    public void onOrderUpdated(int isShare, String from, String to, String articleId) {
    }

    @Override
    public void onPurchaseVerified(int isSubscribed, final String from, String to, String articleId) {
    }

    @Override
    public void onPurchaseRestored(int isShare, String from, String to, String articleId) {
    }

    @Override
    public void onPaymentOptionSelected(int isSubscribed, String selectedArticleName, String from, String to, String articleId, boolean isRead) {
    }

    @Override
    public void onDatePickerRequested() {
        // Opens the date picker built in onCreateDialog for id 999.
        showDialog(999);
    }

    @Override
    public void onLoginRequired() {
        // Uses request code 111, the same one the save flow uses for login.
        Intent loginIntent = new Intent(this, LoginNewActivity.class);
        startActivityForResult(loginIntent, 111);
    }


    public void toggleSpeech() {
        // There are three outcomes. Online with speech on starts reading; a missing adapter
        // instead opens login and turns speech off. Speech off pauses the page. Speech on while
        // offline only shows a snackbar, and the flag stays true.
        if (AppUtils.isNetworkConnected(this) && isSpeech) {
            if (articleReaderController != null) {
                optionsMenu.findItem(R.id.action_speech).setIcon(getResources().getDrawable(R.drawable.pause_speech_icon));
                invalidateOptionsMenu();
                startSpeech();
            } else {
                Intent loginIntent = new Intent(this, LoginNewActivity.class);
                startActivityForResult(loginIntent, 111);

                isSpeech = false;
            }
        } else if (!isSpeech) {
            pauseSpeech();
        } else {
            showSnackbar(getResources().getString(R.string.check_your_internet_connection));
        }
    }


    public void startSpeech() {
        // Reads the cached article at LastPostion, which equals the pager's current item once
        // onPageSelected has run.
        article = articleReaderController.getCachedArticle(LastPostion);
        if (article != null && article.getTitle() != null) {
            String title = article.getTitle();
            String shortdesc = article.getShortDesc();
            String content = article.getArticleContent();
            String artid = article.getArticleID();

            title = title + ". ";
            shortdesc = shortdesc + ". ";
            content = content + ".";

            // The text spoken is the title, short description and body, each followed by a full
            // stop. Example: "A", "B" and "C" become "A. B. C.". A null part turns into "null".
            content = title + shortdesc + content;

            articleReaderController.setPageData(content, artid, mViewPager.getCurrentItem());
        } else {
            // With no cached article or title, speech is switched off and the play icon is shown.
            isSpeech = false;
            optionsMenu.findItem(R.id.action_speech).setIcon(getResources().getDrawable(R.drawable.play_speech_icon));
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onPlaybackStopped() {
        if (optionsMenu != null) {
            isSpeech = false;

            // Posting the icon change to the UI thread lets this callback be called from a
            // background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    optionsMenu.findItem(R.id.action_speech).setIcon(getResources().getDrawable(R.drawable.ic_volume_up_white_24dp));
                }
            });

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                // Request 1 starts the subscription flow whether the permission was granted or
                // denied.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    subscriptionManager.startSubscriptionFlow();

                } else {
                    subscriptionManager.startSubscriptionFlow();
                }
                break;

            default:
                break;
        }


    }

    @Override
    public void onBackPressed() {
        // Clears the download and share preferences on every exit from the reader.
        PreferenceHelper.getInstance(MainActivity1.this).putBoolean("news_download", false);
        PreferenceHelper.getInstance(MainActivity1.this).putBoolean("shareArticle", false);

        // A notification launch with flag 1 reopens the splash activity. Every other exit returns
        // result 601 to the caller.
        if (getIntent().hasExtra("isFromNotification") && getIntent().getIntExtra("isFromNotification", 0) == 1) {
            Intent articleIntent = new Intent(MainActivity1.this, SplashActivity.class);
            startActivity(articleIntent);
        } else {
            Intent returnIntent = new Intent();
            setResult(601, returnIntent);
        }
        finish();
    }

    @Override
    public void onItemChanged(int childPosition, int groupPosition) {
        // Only a change on the current page counts. The reader is relaunched with the same list,
        // origin and page and the new child position, after finishing this instance with a fade
        // transition.
        if (mViewPager.getCurrentItem() == groupPosition) {
            this.childPosition = childPosition;
            finish();
            Intent i = new Intent(this, MainActivity1.class);
            i.putExtra("articlemodel", articles);
            i.putExtra("from", origin);
            i.putExtra("position", mViewPager.getCurrentItem());
            i.putExtra("mChildPosition", this.childPosition);
            i.putExtra("article", article);
            MainActivity1.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            startActivity(i);
        }
    }

    private void disposeBilling() {

        // Sets the field to null even when dispose was not called, so no later code uses a
        // disposed helper.
        if (billingHelper != null)
            billingHelper.dispose();
        billingHelper = null;
    }

    @Override
    public void onPurchaseResult(String status, String data) {
        // Status "1" verifies the purchase with the auth token and logs success. "-2" is treated
        // as no internet, and anything else as a failed server validation. Both failure paths log
        // a cancel and reset the new-user flag.
        if (status.equalsIgnoreCase("1")) {
            subscriptionManager.verifyPurchase(PreferenceHelper.getInstance(MainActivity1.this).getAuthToken(MainActivity1.this));
            logPurchaseResult(data);
        } else if (status.equalsIgnoreCase("-2")) {
            logPurchaseCancel(getResources().getString(R.string.flurry_record_no_internet), data);
            showSnackbar(getResources().getString(R.string.please_check_your_internet));
            mUserDetails = AppUtils.resetNewUserFlag(MainActivity1.this);
        } else {
            logPurchaseCancel(getResources().getString(R.string.flurry_record_server_validation_failed), data);
            showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
            mUserDetails = AppUtils.resetNewUserFlag(MainActivity1.this);
        }
    }

    public void closeActivity() {
        finish();
    }

    private void logPurchaseResult(String eventPurchaseResult) {
        String logPurchaseType = PreferenceHelper.getInstance(MainActivity1.this).getString("purchase_type", "");

        // Nothing is logged unless savePurchaseType stored a purchase type earlier.
        if (logPurchaseType != null && !logPurchaseType.isEmpty()) {
            try {
                FlurryAgent.onStartSession(MainActivity1.this);
                new EventTracker(MainActivity1.this).logPurchaseSuccess(logPurchaseType, eventPurchaseResult);
                FlurryAgent.onEndSession(MainActivity1.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void logPurchaseStart() {
        // Marks a purchase as started, so that exactly one later cancel can be logged.
        purchasePending = true;
        String logPurchaseType = PreferenceHelper.getInstance(MainActivity1.this).getString("purchase_type", "");

        if (logPurchaseType != null && !logPurchaseType.isEmpty()) {
            try {
                FlurryAgent.onStartSession(MainActivity1.this);
                new EventTracker(MainActivity1.this).logPurchaseStarted(logPurchaseType);
                FlurryAgent.onEndSession(MainActivity1.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void logPurchaseCancel(String eventPurchaseCancel, String articleName) {

        // Only the first cancel after a start is logged, since the flag is cleared here. A missing
        // user ID is sent as empty text.
        if (purchasePending) {
            purchasePending = false;
            String userId = mUserDetails.getUserID();

            if (userId == null) {
                userId = "";
            }

            String logPurchaseType = PreferenceHelper.getInstance(MainActivity1.this).getString("purchase_type", "");
            if (logPurchaseType != null && !logPurchaseType.isEmpty()) {
                try {
                    FlurryAgent.onStartSession(MainActivity1.this);
                    new EventTracker(MainActivity1.this).logPurchaseResult(logPurchaseType, eventPurchaseCancel, userId, articleName);
                    FlurryAgent.onEndSession(MainActivity1.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void logShareEvent(String paymentType, String appSku, String logFlurryPayment) {
        FlurryAgent.onStartSession(MainActivity1.this);
        // Sends the payment type, the purchase data and the payment-mode label as a screen event
        // under this activity's name.
        new EventTracker(MainActivity1.this).logScreenEvent("MainActivity1", paymentType, appSku, logFlurryPayment);
        FlurryAgent.onEndSession(MainActivity1.this);
    }

    @Override
    public void onGoldStatusUpdated(String status) {
        try {
            // Reloads the user and the saved list, recomputes access, and then sets access to 1 on
            // the adapter regardless of the computed value. If anything throws, the exception is
            // reported and the pages are still rebound.
            mUserDetails = appDataStore.getUserDetails();
            refreshSavedArticles();
            updateSaveIcon();
            refreshAccess();
            articleReaderController.onPageRemoved(1);
            articleReaderController.notifyDataSetChanged();
        } catch (Exception e) {
            CrashReporter.recordException2(e);
            articleReaderController.notifyDataSetChanged();
        }
    }

    private void showSnackbar(String message) {
        // The message is prefixed with "" so a null prints as "null". The OK action only dismisses
        // the bar, and the bar is anchored to coordinateLayout.
        Snackbar snackbar = Snackbar.make(coordinateLayout, "" + message, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Do Nothing
                    }
                });

        snackbar.setActionTextColor(Color.WHITE);

        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    private void showPaymentFailedDialog() {
        // If the dialog cannot be shown, a long toast with the same message is used instead.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));
            builder.setTitle("Sorry");
            builder.setMessage("Payment Failed!");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Payment Failed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onUserAuthenticated(String uuid, String accessToken) {
        //Not Implemented
    }

    @Override
    public void onClose() {
        // The flag is set before moving on, so the next onPageSelected rebinds the pages. On the
        // last page the pager stays where it is, and the flag waits for the next page change.
        requestForNextPopup = true;
        HashMap<String, Object> screens = new HashMap<>();
        screens.put("OS", "Android");
        screens.put("Action", "ARP - Next Article");
        screens.put("Page", "Article Reader Page");
        screens.put("Type", "Article Reader Page");
        AppUtils.trackAppClick(MainActivity1.this, screens);

        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
    }

    @Override
    public void onRefresh() {
        HashMap<String, Object> bannerClick = new HashMap<>();
        bannerClick.put("OS", "Android");
        bannerClick.put("Page", "Banner");
        bannerClick.put("Event", "Subscribe now");
        bannerClick.put("Button", "1 month");
        AppUtils.trackBannerClick(this, bannerClick);

        // A partner login gets the partner price dialog. A user with an ID goes to purchase: a
        // referred user in country "IN" gets the gold dialog, other referred users get the special
        // monthly SKU, and everyone else gets the regular monthly SKU. This check treats an ID of
        // "0" as present.
        if (AppUtils.isPartnerLogin(this)) {
            FragmentManager fm = getSupportFragmentManager();
            goldSubscriptionDialog = VodafoneGoldPriceDialog.newInstance(true);
            goldSubscriptionDialog.show(fm, "gold_vodafone_subscription");
        } else if (mUserDetails.getUserID() != null && !mUserDetails.getUserID().equals("")) {
            if (AppUtils.isReferred(this)) {
                if (mUserDetails.getCountry_Code().equals("IN")) {

                    final GoldDialog askMarshmallow = new GoldDialog(MainActivity1.this, "", "", "gold1month");
                    askMarshmallow.show();
                } else {
                    startGoldPurchase(mUserDetails.getUserID(), mUserDetails.getUsrEmail(), GoldProductIds.specialMonthlySku, 1, "");
                }
            } else {
                startGoldPurchase(mUserDetails.getUserID(), mUserDetails.getUsrEmail(), GoldProductIds.monthlyGoldSku, 1, "");
            }
        } else if (SessionUtils.getStore().equals("Google") && AppUtils.isGooglePlayAvailable(MainActivity1.this)) {

            AsyncTask<Void, Void, UserDetails> getUser = new AsyncTask<Void, Void, UserDetails>() {

                @Override
                protected UserDetails doInBackground(Void... voids) {
                    String androidId = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    // mUserDetails is replaced on the background thread with whatever the guest
                    // login returns.
                    mUserDetails = AppUtils.guestLogin(MainActivity1.this, androidId, mUserDetails.getCountry_Code());
                    return mUserDetails;
                }

                @Override
                protected void onPostExecute(UserDetails userDetails) {
                    super.onPostExecute(userDetails);

                    if (userDetails != null) {
                        String user_ID = userDetails.getUserID();
                        // Purchase continues only when the guest login produced a real user ID,
                        // meaning not empty and not "0".
                        if (user_ID != null && !user_ID.isEmpty() && !user_ID.equals("0")) {
                            configurePrice();

                            if (AppUtils.isReferred(MainActivity1.this)) {
                                if (userDetails.getCountry_Code().equals("IN")) {

                                    final GoldDialog askMarshmallow = new GoldDialog(MainActivity1.this, "", "", "gold1month");
                                    askMarshmallow.show();
                                } else {
                                    startGoldPurchase(userDetails.getUserID(), userDetails.getUsrEmail(), GoldProductIds.specialMonthlySku, 1, "");
                                }
                            } else {
                                startGoldPurchase(userDetails.getUserID(), userDetails.getUsrEmail(), GoldProductIds.monthlyGoldSku, 1, "");
                            }

                        }
                    }
                }
            };
            getUser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Without the store path, the user is sent to login under request code 111.
            Intent loginIntent = new Intent(this, LoginNewActivity.class);
            startActivityForResult(loginIntent, 111);
        }
    }

    /**
     * One card per entry in articles, bound by position. Tapping a card hides the strip and moves
     * the pager to that article.
     */
    private class ArticlePaginationAdapter extends RecyclerView.Adapter<ArticlePaginationAdapter.ArticleViewHolder> {


        class ArticleViewHolder extends RecyclerView.ViewHolder {
            final ImageView thumbnail;
            final TextView nameView;
            final TextView authorView;
            final FrameLayout container;

            public ArticleViewHolder(View itemView) {
                super(itemView);

                thumbnail = (ImageView) itemView.findViewById(R.id.articleImg);
                authorView = (TextView) itemView.findViewById(R.id.articleAuthor);
                authorView.setTypeface(HindLightFont.getTypeface(MainActivity1.this));
                nameView = (TextView) itemView.findViewById(R.id.articleName);
                nameView.setTypeface(BoldFontProvider.getTypeface(MainActivity1.this));
                container = (FrameLayout) itemView.findViewById(R.id.articleParent);

                // Cards are 220 by 150 dp with 8 dp margins and only 4 dp on the right, centred
                // vertically in their frame.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) AppUtils.dpToPixels(220, MainActivity1.this), (int) AppUtils.dpToPixels(150, MainActivity1.this), Gravity.CENTER_VERTICAL);
                int margin = (int) AppUtils.dpToPixels(8, MainActivity1.this);
                params.setMargins(margin, margin, margin / 2, margin);
                container.setLayoutParams(params);
            }
        }

        @Override
        public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowDetail = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_paginate_item, parent, false);

            return new ArticleViewHolder(rowDetail);
        }

        @Override
        public void onBindViewHolder(final ArticleViewHolder holder, final int position) {
            holder.nameView.setText(articles.get(position).getTitle());
            mImageLoader.loadImageNoAnimation(articles.get(position).getThumb(), holder.thumbnail);
            holder.authorView.setText(articles.get(position).getMagname());
            // position is captured when the card is bound. The list is not changed while the
            // reader runs, so the captured index stays valid.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onReset();
                    mViewPager.setCurrentItem(position);
                    paginationList.scrollToPosition(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the same list the pager uses, so the strip always has one card per page.
            return articles.size();
        }
    }

    private class PaginationSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing = (int) AppUtils.dpToPixels(3, MainActivity1.this);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Adds 3 dp on each side of every card, so neighbouring cards are 6 dp apart in
            // addition to their own margins.
            outRect.left = outRect.right = spacing;
        }
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            if (articles != null && articles.size() > 0) {
                // The article is marked read in the store as soon as its page is selected, before
                // any analytics are sent.
                markArticleRead(position);
                KinesisArticleReader kinesisArticleReader = new KinesisArticleReader();
                GetDetailedArticles.Articles articleModel = articles.get(position);
                // A click is logged only for forward moves. Example: moving from 2 to 3 logs, and
                // moving from 3 to 2 does not.
                if (LastPostion < position) {
                    HashMap<String, Object> screens = new HashMap<>();
                    screens.put("OS", "Android");
                    screens.put("Action", "ARP - Next Article");
                    screens.put("Page", "Article Reader Page");
                    screens.put("Type", "Article Reader Page");
                    AppUtils.trackAppClick(MainActivity1.this, screens);
                }
                // The adapter receives the previous index before LastPostion is updated, so it can
                // act on both the page left and the page entered.
                articleReaderController.updateSelectedPage(articleModel.getArtid(), LastPostion, mViewPager.getCurrentItem(), PreferenceHelper.getInstance(MainActivity1.this).getTextZoom());
                LastPostion = mViewPager.getCurrentItem();
                articleReaderController.refreshPage(mViewPager.getCurrentItem());

                if (articleModel != null) {
                    kinesisArticleReader.setArticleid(articleModel.getArtid());
                    kinesisArticleReader.setArticlePosition(position);
                    kinesisArticleReader.setMid(articleModel.getMagid());
                    kinesisArticleReader.setIssid(articleModel.getIssueid());
                    kinesisArticleReader.setCatid(articleModel.getMagcat());
                    // Stores the selection time. onPause later turns it into the gap until the
                    // next selection.
                    kinesisArticleReader.setDuration(System.currentTimeMillis());
                    kinesisArticleReader.setArticleTitle(articleModel.getTitle());
                    kinesisArticleReader.setMagazineName(articleModel.getMagname());
                    kinesisArticleReader.setReadtype(getReadType(articleModel.getIssueid(), articleModel.getArtid()) + "");
                    kinesisArticleReader.setNumofpages(articleModel.getPgno());

                    Date date = new Date();
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.setTime(date);

                    int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
                    // Calendar months count from zero, so one is added. Example: March gives 2 + 1
                    // = 3.
                    int mMonth = mCalendar.get(Calendar.MONTH) + 1;
                    int mYear = mCalendar.get(Calendar.YEAR);

                    kinesisArticleReader.setDate(mDay + "");
                    kinesisArticleReader.setMonth(mMonth + "");
                    kinesisArticleReader.setYear(mYear + "");
                    tmpViewReaderEvent.add(kinesisArticleReader);
                    // Changing pages always leaves speech marked as off.
                    isSpeech = false;
                    if (articleReaderController != null && requestForNextPopup) {
                        requestForNextPopup = false;
                        articleReaderController.notifyDataSetChanged();
                    }
                }
            }

            // Keeps the strip aligned with the pager and refreshes the save icon, even when the
            // list is empty.
            paginationList.scrollToPosition(position);
            updateSaveIcon();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The checks run in order and the first match wins: active gold gives 4, "Article" access for
     * a signed-in user gives 20, issue "0" gives 21, any notification extra gives 8, a free
     * article gives 88, and everything else gives 1. Example: a guest reading issue "0" gets 21.
     */
    public int getReadType(String issueId, String articleId) {
        int readType;
        if (appDataStore.hasActiveGold(mUserDetails.getUuID(), "1")) {
            readType = 4;
        } else if (appDataStore.hasAccess("Article")
                && mUserDetails != null
                && mUserDetails.getUserID() != null
                && !mUserDetails.getUserID().isEmpty()
                && !mUserDetails.getUserID().equals("0")) {
            readType = 20;
        } else if (issueId.equals("0")) {
            readType = 21;
        } else if (getIntent().hasExtra("isFromNotification")) {
            readType = 8;
        } else if (AppUtils.isFreeArticle(MainActivity1.this, articleId)) {
            readType = 88; // If it is one of the free articles.
        } else {
            readType = 1;
        }

        return readType;
    }


    public String getReadTypeLabel(String magid, String articleId) {
        String label;
        if (appDataStore.hasActiveGold(mUserDetails.getUuID(), "1")) {
            label = "Gold";
        } else if (appDataStore.isSmartReadingAvailable("1", magid)) {
            label = "SRZ";
        } else {
            // The full-read label requires the extra to be present and true. The notification
            // label only needs the extra to be present, whatever its value.
            if (getIntent().hasExtra("isFromNotification")) {
                label = "Periodica Article";
            } else if (getIntent().hasExtra("isFullRead") && getIntent().getBooleanExtra("isFullRead", false)) {
                label = "Deeplink free";
            } else if (AppUtils.isFreeArticle(MainActivity1.this, articleId)) {
                label = "Free article";
            } else {
                label = "Preview";
            }
        }

        return label;
    }

    private void markArticleRead(int position) {
        // Persists the read mark by article ID, so the position must be valid in the current list.
        appDataStore.markArticleRead(articles.get(position).getArtid());
    }
}
