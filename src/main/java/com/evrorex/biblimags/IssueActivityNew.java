/*
 * Shows one magazine's issues and handles opening, paying for and sharing them. onCreate reads the
 * intent extras and starts a chain: MagazineDataTask reports to onMagazineLoaded, which checks
 * status and age rating and runs IssuesLoadTask, whose onIssuesLoaded adds a phone, tablet or
 * shared-article fragment. Opening an issue launches a stored download in PDFActivity, or fetches
 * the issue, asks the server for access through requestAccess and then launches the reader.
 * Payment results arrive in onActivityResult and listener callbacks, most of which run a SyncTask
 * before PurchaseNotifyTask, whose answer goes to currentFragment. IssueReceiver relays download
 * broadcasts to the fragment in the container.
 */
package com.evrorex.biblimags;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.c.MagazineViewListener;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.fragment.ArticleListFragment;
import com.evrorex.biblimags.fragment.AutoLoginDialogFragment;
import com.evrorex.biblimags.fragment.IssueDetailFragment;
import com.evrorex.biblimags.fragment.IssueListFragment;
import com.evrorex.biblimags.fragment.IssueListFragmentNew;
import com.evrorex.biblimags.fragment.IssueTabFragment;
import com.evrorex.biblimags.fragment.MagSubscriptionDialogFragment;
import com.evrorex.biblimags.fragment.SubscriptionOffersFragment;
import com.evrorex.biblimags.fragment.VodafoneGoldPriceDialog;
import com.evrorex.biblimags.goldpayment.GoldPaymentActivity;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.CurrentIssue;
import com.evrorex.biblimags.models.Flag;
import com.evrorex.biblimags.models.ForexPrice;
import com.evrorex.biblimags.models.Format;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.GetMagazineData;
import com.evrorex.biblimags.models.IsIssuePurchased;
import com.evrorex.biblimags.models.IssueSharingProperty;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.PurchaseNotifyModel;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.pdf.PDFActivity;
import com.evrorex.biblimags.task.AdCampaignTask;
import com.evrorex.biblimags.task.GoldPurchaseHandler;
import com.evrorex.biblimags.task.GuestAuthTask;
import com.evrorex.biblimags.task.IssueShareImageTask;
import com.evrorex.biblimags.task.IssuesLoadTask;
import com.evrorex.biblimags.task.MagazineDataTask;
import com.evrorex.biblimags.task.PurchaseNotifyTask;
import com.evrorex.biblimags.task.SingleIssuePurchaseTask;
import com.evrorex.biblimags.task.SubscriptionPurchaseTask;
import com.evrorex.biblimags.task.SyncTask;
import com.evrorex.biblimags.utils.ActivityCallback;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.BarStyler;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;
import com.evrorex.biblimags.utils.StatusBarHelper;
import com.evrorex.biblimags.views.AdjustSizeScroll;
import com.evrorex.biblimags.views.MProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The tasks and dialogs started here get this activity as their callback target, so a callback can
 * arrive after the user has left; that is why most callbacks return early when isFinishing() is
 * true.
 */
public class IssueActivityNew extends AppCompatActivity implements MagazineDataTask.MagazineDataListener, IssuesLoadTask.ResultListener, PurchaseNotifyTask.PurchaseNotifyListener, SingleIssuePurchaseTask.SingleIssueListener, SyncTask.SyncListener, SubscriptionOffersFragment.SubscriptionPlanListener, MagSubscriptionDialogFragment.SubscriptionPlanListener, ActivityCallback, GoldPurchaseHandler.PurchaseResultListener, SubscriptionPurchaseTask.SubscriptionPurchaseListener, GuestAuthTask.AuthCallback, AutoLoginDialogFragment.AutoLoginListener, IssueShareImageTask.ShareCallback, VodafoneGoldPriceDialog.VodafoneGoldPriceListener, MagazineViewListener {

    TextView titleText;
    Toolbar toolbar;
    /**
     * Bound in initViews. showLoader and hideLoader cross-fade contentLayout and progressView, and
     * showErrorMessage swaps contentLayout for failureTextView.
     */
    private MProgress progressView;
    private LinearLayout contentLayout;
    private AppCompatTextView failureTextView;
    /**
     * A non-empty libraryId switches on library mode in buildPdfIntent, onCreateOptionsMenu and
     * checkPurchaseAndOpen. subscriptionFlag stays "0" until onSubscriptionPlanSelected sets "1".
     * A fromArticleFlag of "1" makes loadIssueFragment open at issueId and pageNumber.
     */
    private String magazineId, libraryId, magazineName = "", subscriptionFlag = "0",
            planType, issueId, pageNumber,
            fromArticleFlag = "0", magazineDescription, magazineUrl;
    /**
     * Opened in onCreate and queried by openIssue, openDownloadedIssue and checkPurchaseAndOpen.
     */
    private MagazineDao database;
    /**
     * Set by onMagazineLoaded, showUserDetails and onSuccess, and replaced through
     * AppUtils.resetNewUserFlag after failed payments. Several payment paths dereference it, so
     * they depend on it having been loaded first.
     */
    private UserDetails userDetails;
    private GoogleApiClient apiClient;
    /**
     * Stored by showUserDetails and handed to MagSubscriptionDialogFragment in
     * onMagazinePlanTapped.
     */
    private ForexPrice forexPrice;
    /**
     * The last fragment passed to replaceFragment, and the one onPurchaseNotified forwards to.
     * Popping the back stack does not change it, which is why IssueReceiver looks up the container
     * instead.
     */
    private Fragment currentFragment;
    /**
     * Share text from showUserDetails; the share menu item does nothing while it is null or empty.
     */
    private String shareText;
    /**
     * Kept so that a 310/311 payment result can close the offers dialog if it is still visible.
     */
    private SubscriptionOffersFragment subscriptionFragment;
    /**
     * isFromSubscription is set in openIssueAt and turns on logPaymentFailure. purchaseFinished is
     * set by markPaymentReturned and makes navigateBack return 420.
     */
    private boolean isFromSubscription, purchaseFinished = false;
    private IssueDetailFragment issueFragment;
    /**
     * The partner price dialog from onGoldPlanTapped; it is dismissed and cleared after a 310/311
     * result.
     */
    private VodafoneGoldPriceDialog goldDialog;
    private Bundle paymentBundle;

    /**
     * Built once in registerDownloadReceiver and reused by onResume to register again after
     * onPause.
     */
    private IntentFilter intentFilter = null;
    private IssueActivityNew.IssueReceiver issueReceiver = null;

    @Override
    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_issue_new);

        // When openDatabase returns a handle that is not open, the writable open is tried instead,
        // so later DAO calls have a database to use.
        database = new MagazineDao(this);
        if(!database.openDatabase().isOpen()){
            database.openWritableDatabase();
        }
        // A screen_type resource of "1" marks the phone layout. It locks portrait here, and it
        // also selects IssueDetailFragment in loadIssueFragment and the "android" ad channel in
        // onIssuesLoaded.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        magazineId = getIntent().getStringExtra("magazine_id");
        magazineName = getIntent().getStringExtra("magazine_name");

        if (getIntent().hasExtra("libraryId")) {
            libraryId = getIntent().getStringExtra("libraryId");
        }

        // Covers both a missing extra and an empty one: libraryId="" also falls back to the
        // library id stored in preferences.
        if (libraryId == null || libraryId.equalsIgnoreCase("")) {
            libraryId = PreferenceHelper.getInstance(this).getLibraryId();
        }

        if (getIntent().hasExtra("geoBlock")) {
            boolean geoBlock = getIntent().getBooleanExtra("geoBlock", true);
        }

        if (getIntent().hasExtra("issueId")) {
            issueId = getIntent().getStringExtra("issueId");
        }

        if (getIntent().hasExtra("pNo")) {
            pageNumber = getIntent().getStringExtra("pNo");
        }

        // Only "1" has an effect, in loadIssueFragment; any other value behaves like the default
        // "0".
        if (getIntent().hasExtra("fromArticle")) {
            fromArticleFlag = getIntent().getStringExtra("fromArticle");
        }

        if (getIntent().hasExtra("section")) {
            String section = getIntent().getStringExtra("section");
        }

        applyStatusBarColor(R.color.status_bar_color);

        // initViews must run before showLoader, because showLoader animates contentLayout and
        // progressView, which are null until they are bound.
        initViews();

        showLoader();

        if(getIntent().hasExtra("isPush")){
            String from = getIntent().getStringExtra("message");
            HashMap<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_message", from);
        }

        // Starts the load chain MagazineDataTask → onMagazineLoaded → IssuesLoadTask →
        // onIssuesLoaded.
        loadMagazineInfo();

        // Attaches the magazine id to any later crash report from this screen.
        FirebaseCrashlytics.getInstance().setCustomKey("MagazineId", magazineId);

        // Receives download broadcasts, which handleBroadcast forwards to the fragment in the
        // container.
        registerDownloadReceiver();
    }

    /**
     * Shows the auto-login dialog. onPurchaseNotified also calls this for a user still flagged
     * new.
     */
    @Override
    public void onLoadStarted() {
        if (isFinishing()) {
            return;
        }

        showAutologinDialog();
    }

    /**
     * Opens the login screen with request 500. When it returns RESULT_LOGGED_IN, onActivityResult
     * reloads the purchase state. onLoginChosen also routes here.
     */
    @Override
    public void onLoadFinished() {
        if (isFinishing()) {
            return;
        }

        Intent intent = new Intent(this, LoginNewActivity.class);
        intent.putExtra("fromActivity", "IssueScreen");
        startActivityForResult(intent, 500);
    }

    /**
     * An edition found among the magazine's downloaded ids opens from storage; otherwise the
     * download percentage decides. "" or "0", and any other value except "100", fetch the issue
     * when online. For example, "45" fetches, while "100" on an edition missing from the
     * downloaded list does nothing. The two offline branches show different toast texts.
     */
    @Override
    public void openIssue(Issues issueDetail, String purchaseType, String subscriptionFlag, boolean directOpen, boolean isSpecialIssue2) {
        sendBroadcast(new Intent("com.android.cancel"));
        if (database.getDownloadedEditionIds(issueDetail.getMid(), "1").contains(issueDetail.getEditionId())) {
            openDownloadedIssue(issueDetail.getEditionId(), issueDetail.getMid());
        } else {
            if (issueDetail.getDownloadPercentage().isEmpty() || issueDetail.getDownloadPercentage().equalsIgnoreCase("0")) {
                if (AppUtils.isNetworkConnected(this)) {
                    fetchIssueAndOpen(issueDetail.getEditionId(), directOpen, subscriptionFlag, purchaseType, isSpecialIssue2);
                } else {
                    showToast(getResources().getString(R.string.please_check_your_internet));
                }
            } else if (!issueDetail.getDownloadPercentage().equalsIgnoreCase("100")) {
                if (AppUtils.isNetworkConnected(this)) {
                    fetchIssueAndOpen(issueDetail.getEditionId(), directOpen, subscriptionFlag, purchaseType, isSpecialIssue2);
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        }
    }

    /**
     * Loads the issue details off the main thread and passes them to checkPurchaseAndOpen for the
     * access check. A network error, an exception or an empty body all produce null, which only
     * hides the loader and shows no message.
     */
    private void fetchIssueAndOpen(final String editionId, final boolean directOpen, final String subscriptionFlag,
                                   final String purchaseType, final boolean isSpecialIssue) {
        // Runs on THREAD_POOL_EXECUTOR so it does not queue behind other AsyncTasks; plain
        // execute() would run them one at a time.
        new AsyncTask<Void, Void, CurrentIssue>() {
            @Override
            protected CurrentIssue doInBackground(Void... voids) {
                if (AppUtils.isNetworkConnected(IssueActivityNew.this)) {
                    try {
                        ApiServices apiService = ApiServiceFactory.createMagServicesProdService();
                        HashMap params = new HashMap<>();
                        params.put("issid", editionId);
                        CurrentIssue currentIssue = (CurrentIssue) apiService.getIssueDetails(params).execute().body();
                        if (currentIssue != null) {
                            return currentIssue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(CurrentIssue currentIssue) {
                super.onPostExecute(currentIssue);
                if (currentIssue != null) {
                    // The requested edition id is written into the result because
                    // checkPurchaseAndOpen reads the edition id from it.
                    currentIssue.setEditionId(editionId);
                    checkPurchaseAndOpen(currentIssue, directOpen, subscriptionFlag, purchaseType, isSpecialIssue);
                } else {
                    hideLoader();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoader();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * From API 21 the window paints the status bar colour itself. On API 19 and 20 StatusBarHelper
     * tints it instead. Older versions keep the default bar.
     */
    private void applyStatusBarColor(int colorRes){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(colorRes));
        } else if(Build.VERSION.SDK_INT >= 19){
            StatusBarHelper statusBarHelper = new StatusBarHelper(this);
            statusBarHelper.setStatusBarTintEnabled(true);
            statusBarHelper.setStatusBarTintColor(getResources().getColor(colorRes));
        }
    }

    /**
     * Dims the content to 30% and fades the spinner in over the platform's long animation time.
     * The spinner is marked VISIBLE only when its fade ends.
     */
    private void showLoader(){
        if (isFinishing()) {
            return;
        }
        // setListener(null) clears any listener left by an earlier animation on this view, because
        // a ViewPropertyAnimator keeps its listener across animate() calls.
        contentLayout.animate()
                .alpha(0.3f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(null);

        progressView.animate()
                .alpha(1.0f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Reverses showLoader. The null checks let it run before initViews has bound the views.
     */
    private void hideLoader(){
        if (isFinishing()) {
            return;
        }
        if(contentLayout != null) {
            contentLayout.animate()
                    .alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);
        }
        if(progressView != null) {
            progressView.animate()
                    .alpha(0.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // GONE is set only after the fade, so the spinner keeps its layout
                            // space until it is invisible.
                            progressView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * The toolbar becomes the action bar with its title hidden. Its back arrow arrives in
     * onOptionsItemSelected as android.R.id.home.
     */
    private void initViews(){

        toolbar = (Toolbar) findViewById(R.id.issue_new_activity_toolbar);

        titleText = findViewById(R.id.title_text);

        titleText.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        progressView = (MProgress) findViewById(R.id.issue_new_activity_progress);
        contentLayout = (LinearLayout) findViewById(R.id.issue_new_activity_parent);
        failureTextView = (AppCompatTextView) findViewById(R.id.issue_new_activity_failure_text_view);
    }

    /**
     * Back first pops a fragment that replaceFragment pushed. With an empty back stack it leaves
     * the activity: a push launch (isPush "1") starts SplashActivity, otherwise the caller gets
     * 420 once markPaymentReturned has run, or 421 if it has not.
     */
    private void navigateBack() {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            getSupportFragmentManager().popBackStack();
        }else {

            if(getIntent().hasExtra("isPush") && getIntent().getStringExtra("isPush").equalsIgnoreCase("1")){
                startActivity(new Intent(IssueActivityNew.this, SplashActivity.class));
            } else if (purchaseFinished) {
                setResult(420, new Intent());
            } else {
                setResult(421);
            }

            // The transition-aware finish is tried first; if it throws, a plain finish is used.
            try {
                supportFinishAfterTransition();
            } catch (Exception ex) {
                finish();
            }
        }
    }

    private void loadMagazineInfo() {
        if (isFinishing()) {
            return;
        }
        MagazineDataTask task = new MagazineDataTask();
        task.attachContext(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);
    }

    /**
     * Gate for the whole screen. A null magazine means the request failed. Status "2" or "0" marks
     * the magazine unavailable. A user whose age rating fails AppUtils.isValueAtMost against the
     * magazine's age_rate is blocked. Only when all checks pass is the name taken from the
     * response and the issue list requested.
     */
    @Override
    public void onMagazineLoaded(GetMagazineData magazine)
    {
        if (isFinishing()) {
            return;
        }
        if(magazine != null) {
            userDetails = database.getUserDetails();
            String languagePreference = "" + PreferenceHelper.getInstance(this).getString("store_language", "mag_lang='All'");
            if (magazine.getStatus() != null && !magazine.getStatus().equalsIgnoreCase("")
                    && (magazine.getStatus().equalsIgnoreCase("2") || magazine.getStatus().equalsIgnoreCase("0"))) {
                hideLoader();
                showErrorMessage("This magazine is not available");
            } else if (userDetails != null && !AppUtils.isValueAtMost(userDetails.getAgeRating(), magazine.getAge_rate())) {
                hideLoader();
                showErrorMessage("This magazine is not available with selected age filter");
            } else {
                magazineName = magazine.getMag_Name();
                fetchMagazineDetails();
            }
        } else {
            hideLoader();
            showErrorMessage(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Runs IssuesLoadTask on the thread pool with magazineId as its only argument, after
     * onMagazineLoaded has accepted the magazine.
     */
    private void fetchMagazineDetails() {
        if (isFinishing()) {
            return;
        }
        IssuesLoadTask task = new IssuesLoadTask();
        task.initForActivity(this, true);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);
    }

    /**
     * Keeps the user, exchange prices and share text for later: shareText enables the share menu
     * item and forexPrice goes to the plan dialog. Crashlytics always gets the country code, but
     * gets the user id only for a signed-in user, using the same test as isUserLoggedIn.
     * userDetails must be non-null here.
     */
    @Override
    public void showUserDetails(UserDetails userDetails, ForexPrice forexPrice, GetMagazineData mag, String mShareText) {
        this.userDetails = userDetails;
        this.forexPrice = forexPrice;
        this.shareText = mShareText;

        FirebaseCrashlytics.getInstance().setCustomKey("CountryCode", userDetails.getCountry_Code());

        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equalsIgnoreCase("0")) {
            FirebaseCrashlytics.getInstance().setUserId(userDetails.getUserID());
        }
    }

    /**
     * A non-empty list titles the toolbar, records the magazine in search history with the first
     * issue's image, and adds the first fragment. A null or empty list shows the no-internet
     * error. The ad campaign task runs either way, with channel "android" when screen_type is "1"
     * and "androidtab" otherwise.
     */
    @Override
    public void onIssuesLoaded(ArrayList<Issues> data) {
        if (isFinishing()) {
            return;
        }
        if (data != null && data.size() > 0) {

            toolbar.setTitle( "" + magazineName);
            AppUtils.addSearchedHistory(magazineId, magazineName, data.get(0).getEditionImage(), this);
            loadIssueFragment();
            if ((issueId == null || issueId.isEmpty())
                    && (libraryId != null && !libraryId.equalsIgnoreCase(""))) {

            }
        } else {
            hideLoader();
            showErrorMessage(getResources().getString(R.string.no_internet));
        }
        String screenType = getResources().getString(R.string.screen_type).equals("1") ? "android" : "androidtab";
        new AdCampaignTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, screenType, libraryId);
    }

    /**
     * A shared-article launch opens IssueDetailFragment at issueId and pageNumber. Otherwise
     * phones get IssueDetailFragment and tablets get IssueTabFragment. The fragment is added
     * without a back stack entry, so back from it leaves the activity.
     */
    private void loadIssueFragment() {
        Fragment fragment = null;
        String fragmentTag = "";
        if (fromArticleFlag.equals("1")) {
            issueFragment = IssueDetailFragment.newInstanceForSharing(magazineId, issueId, pageNumber);
            fragment = issueFragment;
            fragmentTag = "IssueMobileFragmentNew";
        } else {
            if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
                issueFragment = IssueDetailFragment.newInstance(magazineId);
                fragment = issueFragment;
                fragmentTag = "IssueMobileFragmentNew";
            } else {
                fragment = IssueTabFragment.newInstance(magazineId);
                fragmentTag = "IssueTabFragmentNew";
            }
        }
        replaceFragment(fragment, fragmentTag, true);
    }

    /**
     * Describes a completed schema.org view of this magazine for the app index; onStop passes it
     * to AppIndexApi.end.
     */
    public Action buildAppIndexAction() {
        Thing object = new Thing.Builder().setName(magazineName).setDescription(magazineDescription).setUrl(Uri.parse(magazineUrl)).build();
        return new Action.Builder("http://schema.org/ViewAction").setObject(object).setActionStatus("http://schema.org/CompletedActionStatus").build();
    }

    /**
     * A period is appended, so "This magazine is not available" is shown as "This magazine is not
     * available.". Callers hide the loader themselves.
     */
    private void showErrorMessage(String message) {
        contentLayout.setVisibility(View.GONE);
        failureTextView.setVisibility(View.VISIBLE);
        failureTextView.setText(message + ".");
    }

    /**
     * Shows the blocked_under_age_rate message in place of the content.
     */
    @Override
    public void hideProgressBar() {
        if (isFinishing()) {
            return;
        }
        showErrorMessage(getResources().getString(R.string.blocked_under_age_rate));
    }

    /**
     * Swaps in IssueListFragment for this magazine, tagged SpecialIssueFragmentNew, with a back
     * stack entry.
     */
    @Override
    public void showProgressBar() {
        IssueListFragment issueListFragment = IssueListFragment.newInstance(magazineId, magazineName);
        replaceFragment(issueListFragment, "SpecialIssueFragmentNew", false);
    }

    /**
     * The first fragment is added with no animation and no back stack entry. Later fragments
     * replace it with a fade and push an entry, which navigateBack pops. currentFragment is
     * updated before commit so that onPurchaseNotified reaches the newest fragment.
     */
    private void replaceFragment(Fragment fragment, String tag, boolean isFirst) {
        if (isFinishing()) {
            return;
        }
        currentFragment = fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isFirst)
            transaction.add(R.id.issue_new_activity_parent, fragment, tag);
        else {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            transaction.replace(R.id.issue_new_activity_parent, fragment, tag);
            transaction.addToBackStack("null");
        }
        transaction.commit();
    }

    @Override
    public void updateCount(String message, int count) {
        if (isFinishing()) {
            return;
        }
        shareIssue(message, count);
    }

    /**
     * A flag of "1" starts the single-issue sync, and the loader stays up until that chain ends in
     * onPurchaseNotified. Any other flag, or a null one (no response), hides the loader and shows
     * the failure snackbar. These are logged as server and internet failures respectively.
     */
    @Override
    public void onSinglePurchaseResult(Flag flag, String inAppProductId, String purchaseData) {
        if (isFinishing()) {
            return;
        }
        if (flag != null) {
            if (flag.getFlag().equalsIgnoreCase("1")) {
                syncSinglePurchase();
                logPurchase(purchaseData);
            } else {
                hideLoader();
                logPaymentFailure("Server Failure", purchaseData);
                showSnackbar(getResources().getString(R.string.is_purchased_failed));
            }
        } else {
            hideLoader();
            logPaymentFailure("Internet Failure", purchaseData);
            showSnackbar(getResources().getString(R.string.is_purchased_failed));
        }

    }

    @Override
    public void refreshContent() {
        hideLoader();
    }

    /**
     * Builds the magazine's share link, adding utm_ID for a signed-in user, and a caption. A count
     * of 1 opens the Facebook share dialog directly. Any other count, such as 4 from the share
     * menu item, shows the loader and renders a share image that returns in onShareImageReady.
     * Spaces are encoded only for the image task, e.g. "new issue" becomes "new%20issue".
     */
    private void shareIssue(String message, int count) {
        String encodedMessage = message.replaceAll(" ", "%20");
        String shareCode;
        String url = "http://www.share-link.example/share/mag/" + magazineId + "?mg_pf=android_app";
        if (isUserLoggedIn()) {
            url += "&utm_ID=" + userDetails.getUserID();
        }
        shareCode = getString(R.string.read) + " " + magazineName + " on " + getString(R.string.app_name);
        if(count ==1){
            shareOnFacebook(message, shareCode, url);
        }
        else {
            showLoader();
            new IssueShareImageTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, encodedMessage, shareCode, "" + count, url);
        }
    }

    /**
     * message is passed as the preview image URL of the shared link; the share is tracked once the
     * dialog has been asked to show.
     */
    private void shareOnFacebook(String message, String shareCode, String link) {
        FacebookDialogBase shareDialog = new ShareDialog(this);
        ShareLinkContent.Builder shareCodeBuilder = new ShareLinkContent.Builder();
        shareCodeBuilder.setContentTitle(getResources().getString(R.string.app_name));
        shareCodeBuilder.setContentDescription(shareCode);
        shareCodeBuilder.setContentUrl(Uri.parse(link));
        shareCodeBuilder.setImageUrl(Uri.parse(message));
        shareDialog.show(shareCodeBuilder.build());

        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("Platform", "Facebook");
        eventValue.put("Type", "Magazine");
        eventValue.put("OS", "Android");
        eventValue.put("Mag ID", magazineId);
        AppUtils.trackShare(getApplicationContext(), eventValue);
    }

    /**
     * A user id that is null, empty or "0" counts as signed out. For example, a user with id "0"
     * gets no utm_ID in shareIssue.
     */
    private boolean isUserLoggedIn(){
        return (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equalsIgnoreCase("0"));
    }

    private void openDownloadedIssue(String editionId, String mid) {
        // A stored download url means the edition was bought and fetched before; the reader
        // opens it from storage.
        if (!database.getDownloadUrl(mid, "1", editionId).isEmpty()) {
            // Request 250 makes onActivityResult refresh the container fragment when the reader
            // closes. The "1" argument sets hasToShowSubscription to false.
            startActivityForResult(buildPdfIntent(magazineName, mid, editionId, "1"), 250);
        }
    }

    /**
     * Asks the server whether this user and device may read the edition. The params follow
     * requestAccess's positional order: "1", the subscription flag, magazine id, edition id,
     * ANDROID_ID, purchase type, and the stored reg_id ("0" if none). Any result other than "0" or
     * "-1" opens the reader. Those two show the server's msg, or a generic failure when msg is
     * empty or "0".
     */
    public void checkPurchaseAndOpen(final CurrentIssue issue, final boolean directOpen,final String subcriptionFlag,final String purchaseType,final boolean isSpecialIssue){
        String regId = "0";
        regId = PreferenceHelper.getInstance(this).getString("reg_id", regId);
        final String mID = issue.getMagazineId();
        final String editionId = issue.getEditionId();
        String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        new AsyncTask<String, Void, IsIssuePurchased>() {
            @Override
            protected IsIssuePurchased doInBackground(String... params) {
                return requestAccess(IssueActivityNew.this, params);
            }
            @Override
            protected void onPostExecute(IsIssuePurchased result) {
                super.onPostExecute(result);
                if(result != null) {
                    if (!result.getResult().equals("0") && !result.getResult().equals("-1")) {
                        String editionId = issue.getEditionId();
                        // Only the first format is checked. When its isSei is 1, the fp and pw
                        // values from the result are stored for this edition.
                        String isSei = String.valueOf(((Format) issue.getFormats().get(0)).getIsSei());
                        if (isSei != null && isSei.equals("1")) {
                            database.saveEditionDetail(issue.getMagazineId(), editionId, result.getFp(), result.getPw());
                        }
                        // Outside library mode, a special issue is also recorded as saved on the
                        // device, stamped with a day-month-year date and the current time in
                        // milliseconds. An exception there is printed and does not stop the reader
                        // from opening.
                        if(libraryId == null || libraryId.isEmpty()) {
                            if(isSpecialIssue) {
                                try {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                                    String date = simpleDateFormat.format(new Date());
                                    String time = "" + System.currentTimeMillis();
                                    database.saveOnMyDevice(issue.getMagazineId(), issue.getEditionId(), "1", date, issue.getEditionName(), magazineName, ((Format) issue.getFormats().get(0)).getFormatType(), time, "", purchaseType, issue.getEditionImage());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        onIssueReady(issue, directOpen, issue.getEditionId());
                    } else {
                        String message = result.getMsg();
                        if (message != null && !message.isEmpty() && !message.equals("0")) {
                            showToast(result.getMsg());
                        } else {
                            showToast(getResources().getString(R.string.is_purchased_failed));
                        }
                    }
                } else {
                    showToast(getResources().getString(R.string.please_check_your_internet));
                }
                // Runs on every outcome, so the loader shown by fetchIssueAndOpen always comes
                // down.
                hideLoader();
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"1", subcriptionFlag, mID, editionId, androidId, purchaseType, regId);
    }

    /**
     * The server's access check for an edition (the reader asks it too), with the positional
     * params that checkPurchaseAndOpen lists; null when no answer came.
     */
    public static IsIssuePurchased requestAccess(Context context, String... params) {
        ApiServices apiService =  ApiServiceFactory.createServicesService();
        try
        {
            // The installed versionCode goes with each request. SessionUtils.isTest picks the dev
            // endpoint; otherwise the library endpoint is called with the stored auth token. The
            // call blocks, so this must run off the main thread, as doInBackground does. Any
            // exception returns null.
            String versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            if (SessionUtils.isTest) {
                return apiService.getIsUserPurchasedDevPost(params[0], params[1], params[2], params[3], "",
                        "0", params[4], "android", "android", params[5], params[6], versionCode, "500").execute().body();
            } else {
                return apiService.getIsUserPurchasedLibraryPost(params[0], params[1], params[2], params[3], "",
                        "0", params[4], "android", "android", params[5], params[6], versionCode, "800",
                        PreferenceHelper.getInstance(context).getAuthToken(context)).execute().body();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private void showToast(String result) {
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
    }

    private void onIssueReady(CurrentIssue currentIssue, boolean directOpen,String oldEditionId) {
        // The server granted access, so the reader opens the full edition.
        startActivityForResult(buildPdfIntent(magazineName, magazineId, oldEditionId, "1"), 250);
    }

    /**
     * Once set, the flag stays true for the life of the activity, so navigateBack then returns 420
     * instead of 421. reloadIssue sets it on every post-payment refresh.
     */
    public void markPaymentReturned() {
        purchaseFinished = true;
    }

    @Override
    public void onLoginChosen() {
        if (isFinishing()) {
            return;
        }
        onLoadFinished();
    }

    /**
     * Pushes the article list for this magazine, with magazineId as its only argument.
     */
    @Override
    public void onLoginRequired() {
        ArticleListFragment listFragment = new ArticleListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("magazineId", magazineId);
        listFragment.setArguments(bundle);
        replaceFragment(listFragment, "ArticleListFragment", false);
    }

    @Override
    public void showArticles(int position, ArrayList<GetDetailedArticles.Articles> articles) {
        openArticles(articles, position);
    }

    /**
     * A user flagged new (isNewUser "1"; the default is "0") gets the auto-login dialog instead of
     * the articles. Everyone else opens MainActivity1 at the given position in the list.
     */
    private void openArticles(ArrayList<GetDetailedArticles.Articles> articlesArrayList, int position) {
        if (isFinishing()) {
            return;
        }
        String isNewUser = PreferenceHelper.getInstance(IssueActivityNew.this).getString("isNewUser", "0");
        if (isNewUser.equals("1")) {
            showAutologinDialog();
        } else {
            Intent intent = new Intent(this, MainActivity1.class);
            intent.putExtra("articlemodel", articlesArrayList);
            intent.putExtra("position", position);
            intent.putExtra("from", "articles");
            startActivity(intent);
        }
    }

    /**
     * Stores the user and payment bundle from the auth callback. For a bundle marked isSub, it
     * also reads the price, duration and payment fields.
     */
    @Override
    public void onSuccess(UserDetails user, Bundle paymentBundle) {
        if (isFinishing()) {
            return;
        }
        this.userDetails = user;
        this.paymentBundle = paymentBundle;
        if (paymentBundle.getBoolean("isSub", false)) {
            String usdPrice = this.paymentBundle.getString("usdPrice");
            String localPrice = this.paymentBundle.getString("localPrice");
            String subPeriod = this.paymentBundle.getString("subDuration");
            String freeTrailOffers = this.paymentBundle.getString("subPriceRident");
            boolean isGoogle = this.paymentBundle.getBoolean("isPaymentThroughGoogle");
            int paymentType = this.paymentBundle.getInt("paymentType");
        }
    }

    /**
     * Takes the loader down and leaves the failure snackbar up until Ok is tapped.
     */
    @Override
    public void onFailure() {
        if (isFinishing()) {
            return;
        }
        hideLoader();
        showSnackbar(getResources().getString(R.string.is_purchased_failed));
    }

    /**
     * The three offers pass isGold values "3", "1" and "2" to the payment activity. It reports
     * back through request 310, and a result of 311 is treated as success.
     */
    @Override
    public void onTryFreeOffer() {
        openFortumoPayment("3");
    }

    @Override
    public void onOneMonthPurchase() {
        openFortumoPayment("1");
    }

    @Override
    public void onLitePurchase() {
        openFortumoPayment("2");
    }

    private void openFortumoPayment(String isGold){
        Intent fortumoIntent = new Intent(this, FortumoPaymentActivity.class);
        fortumoIntent.putExtra("isGold", isGold);
        startActivityForResult(fortumoIntent, 310);
    }

    /**
     * Opens the reader for the given edition. A hideSubscription value of "0" asks the reader to
     * show its subscription option.
     */
    @Override
    public void showDialog(String magazineName, String editionId, String hideSubscription) {
        Intent intent = buildPdfIntent(magazineName, magazineId, editionId, hideSubscription);
        startActivityForResult(intent, 250);
    }

    /**
     * Any hideSubscription value other than "0" (compared case-insensitively) sets
     * hasToShowSubscription to false. A non-empty libraryId adds the isLib and libraryId extras.
     */
    private Intent buildPdfIntent(String magazineName, String magazineId, String editionId, String hideSubscription) {
        Intent intent = new Intent(this, PDFActivity.class);
        intent.putExtra("magazineName", magazineName);
        intent.putExtra("magazineId", magazineId);
        intent.putExtra("editionId", "" + editionId);
        if (hideSubscription.equalsIgnoreCase("0")) {
            intent.putExtra("hasToShowSubscription", true);
        } else {
            intent.putExtra("hasToShowSubscription", false);
        }

        if(libraryId != null && !libraryId.isEmpty()){
            intent.putExtra("isLib",true);
            intent.putExtra("libraryId",libraryId);
        }

        intent.setAction(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing PDFActivity in the task
        // instead of stacking another reader on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * SyncTask.SyncListener's completion reloads the purchase state through reloadIssue.
     */
    @Override
    public void onSyncComplete() {
        if (isFinishing()) {
            return;
        }
        reloadIssue(null);
    }

    /**
     * The three sync helpers build the same SyncTask from the user's id, UUID and auth token. They
     * differ only in the request made: requestRefresh here, then requestSyncFlagged and
     * requestSyncAlternate below. userDetails must already be loaded.
     */
    private void syncBraintreePurchase() {
        SyncTask syncTask = new SyncTask();
        syncTask.configure(this, null, null, userDetails.getUserID(), userDetails.getUuID(),
                PreferenceHelper.getInstance(this).getAuthToken(this), null);
        syncTask.requestRefresh();
    }

    private void syncSinglePurchase() {
        SyncTask syncTask = new SyncTask();
        syncTask.configure(this, null, null, userDetails.getUserID(), userDetails.getUuID(),
                PreferenceHelper.getInstance(this).getAuthToken(this), null);
        syncTask.requestSyncFlagged(true);
    }

    private void syncSubscriptionPurchase() {
        SyncTask syncTask = new SyncTask();
        syncTask.configure(this, null, null, userDetails.getUserID(), userDetails.getUuID(),
                PreferenceHelper.getInstance(this).getAuthToken(this), null);
        syncTask.requestSyncAlternate(true);
    }

    /**
     * Shows the loader, marks the payment as returned, and asks PurchaseNotifyTask for this
     * magazine's purchase state. onPurchaseNotified takes the loader down.
     */
    private void reloadIssue(Intent intent) {
        showLoader();
        markPaymentReturned();
        new PurchaseNotifyTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);
    }

    /**
     * Hands the new purchase state to whichever of the four issue fragment types currentFragment
     * holds; any other fragment ignores it. A user still flagged new is then shown the auto-login
     * dialog.
     */
    @Override
    public void onPurchaseNotified(PurchaseNotifyModel model) {
        if (isFinishing()) {
            return;
        }
        hideLoader();
        if (currentFragment != null) {
            if (currentFragment instanceof IssueDetailFragment) {
                ((IssueDetailFragment) currentFragment).onPurchaseNotified(model);
            } else if (currentFragment instanceof IssueTabFragment) {
                ((IssueTabFragment) currentFragment).onPurchaseNotified(model);
            } else if (currentFragment instanceof IssueListFragmentNew) {
                ((IssueListFragmentNew)  currentFragment).onPurchaseNotified(model);
            } else if (currentFragment instanceof IssueListFragment) {
                ((IssueListFragment)  currentFragment).onPurchaseNotified(model);
            }
        }

        String isNewUser = PreferenceHelper.getInstance(this).getString("isNewUser");
        if (isNewUser.equals("1")) {
            onLoadStarted();
        }
    }

    @Override
    public void showError() {
        showLoader();
    }

    private void showAutologinDialog() {
        if (isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        AutoLoginDialogFragment.newInstance().show(fragmentManager, "AutologinFragment");
    }

    @Override
    public void onPaymentOptionSelected(int action, String pageNumber, String editionId, String magId, String total, boolean isAutoRotate) {}

    /**
     * Shows the edition's details in a dialog; the status argument is passed along but not
     * displayed.
     */
    @Override
    public void showPurchaseOptions(String editionName, String date, String mstatus, String description) {
        if (isFinishing()) {
            return;
        }
        showIssueDescription(editionName, date, mstatus, description);
    }

    /**
     * Shows a titleless dialog on a transparent background, rendered from HTML. The edition name
     * and date appear only when editionName is non-empty, and the description only when present.
     * The scroll view is capped at three quarters of the screen height, e.g. 1440 px on a 1920 px
     * screen. Tapping outside or on the button layout closes it.
     */
    private void showIssueDescription(String editionName, String date, String statusText, String description) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.issue_description);
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        AdjustSizeScroll scrollView;
        TextView text;
        LinearLayout cancelBtnLayout;
        scrollView = (AdjustSizeScroll) dialog.findViewById(R.id.mag_description_scroll_view);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setMaxHeight((int) (displayHeight * 0.75));
        text = (TextView) dialog.findViewById(R.id.mag_description_value);
        scrollView.scrollTo(0, 0);
        String htmlString = "";
        if (!editionName.equalsIgnoreCase("")) {
            htmlString += "<b>" + editionName + "</b> <br /> <br />";
            htmlString += date + "<br /> <br />";
        }
        if (description != null && !description.equalsIgnoreCase("")) {
            htmlString += "<b>" + getResources().getString(R.string.issuedescription) + "</b> <br /> <br />";
            htmlString += description;
        }
        text.setText(Html.fromHtml(htmlString));
        cancelBtnLayout = (LinearLayout) dialog.findViewById(R.id.dummyBtnLayout);
        cancelBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A return with request 55 and result 65 reloads the purchase state. A paramInt of 1, as
     * passed by onGoldPlanTapped, adds an extra boolean flag.
     */
    private void openGoldPayment(int paramInt)
    {
        Intent localIntent = new Intent(this, GoldPaymentActivity.class);
        localIntent.putExtra("isFromIssueActivity", "yes");
        localIntent.putExtra("magazineId", magazineId);
        localIntent.putExtra("magazineName", magazineName);
        if (paramInt == 1) {
            localIntent.putExtra("sendMagclevertap", true);
        }
        startActivityForResult(localIntent, 55);
    }

    /**
     * The message is wrapped in a white font tag and parsed as HTML, so any markup in it is
     * rendered. The bar stays until Ok is tapped.
     */
    private void showSnackbar(String message) {
        String textAsHTML = "<font color=\"#ffffff\">" + message + "</font>";
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.issue_activity_new_parent), Html.fromHtml(textAsHTML), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    /**
     * The five download-state callbacks below have empty bodies; download updates reach the
     * fragments through IssueReceiver.
     */
    @Override
    public void onCheckoutRequested(int downloadState, String filePath, String magazineId, String editionId) {
    }

    @Override
    public void onPurchaseCancelled(int downloadState, String filePath, String magazineId, String editionId) {
    }

    @Override
    public void onOrderUpdated(int downloadState, String filePath, String magazineId, String editionId) {
    }

    @Override
    public void onPurchaseVerified(int downloadState, String filePath, String magazineId, String editionId) {
    }

    @Override
    public void onPurchaseRestored(int downloadState, String filePath, String magazineId, String editionId) {
    }

    /**
     * Sends the caption, message and image uri through the system chooser, then logs the share in
     * a short Flurry session and with the share tracker. Any exception is printed and the share is
     * dropped without a message.
     */
    private void shareViaChooser(String message, Uri uri) {
        try {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.read) + " " + magazineName + " on " + getString(R.string.app_name));
            i.putExtra(Intent.EXTRA_TEXT, message);
            i.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri.toString()));
            startActivity(Intent.createChooser(i, "Share image"));

            final String sessionId = SessionUtils.getFlurryKey();
            FlurryAgent.onStartSession(getApplicationContext());
            new EventTracker(getApplicationContext()).logEvent("MagazineSharing ", "Other");
            FlurryAgent.onEndSession(getApplicationContext());

            HashMap<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("Platform", "More");
            eventValue.put("Type", "Magazine");
            eventValue.put("OS", "Android");
            eventValue.put("Mag ID", magazineId);
            AppUtils.trackShare(getApplicationContext(), eventValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Queries the ACTION_SEND image activities and pins the intent to the first one whose class
     * name contains "twitter", then stops. If the package is installed but no activity matches,
     * nothing is shown.
     */
    private void shareOnTwitter(String message, Uri uri) {
        if (isAppInstalled("com.twitter.android")) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            final PackageManager pm = getApplicationContext().getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
            for (final ResolveInfo info : matches) {
                if (info.activityInfo.name.contains("twitter")) {
                    ComponentName comp = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(comp);
                    // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, which
                    // the chooser intent carries.
                    getApplicationContext().startActivity(Intent.createChooser(intent, "Share with")
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));

                    final String sessionId = SessionUtils.getFlurryKey();
                    FlurryAgent.onStartSession(getApplicationContext());
                    new EventTracker(getApplicationContext()).logEvent("MagazineSharing", "twitter");
                    FlurryAgent.onEndSession(getApplicationContext());

                    HashMap<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("Platform", "Twitter");
                    eventValue.put("Type", "Magazine");
                    eventValue.put("OS", "Android");
                    eventValue.put("Mag ID", magazineId);
                    AppUtils.trackShare(getApplicationContext(), eventValue);

                    break;
                }
            }
        } else {
            showSnackbar("Twitter not found in your device.");
        }
    }

    /**
     * setPackage sends straight to the package checked above with no chooser. If starting it
     * throws, the generic error snackbar is shown.
     */
    private void shareOnWhatsapp(String message, Uri uri) {
        if (isAppInstalled("com.whatsapp")) {
            try {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setPackage("com.whatsapp");
                share.putExtra(Intent.EXTRA_TEXT, message);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("image/*");
                startActivity(share);

                final String sessionId = SessionUtils.getFlurryKey();
                FlurryAgent.onStartSession(getApplicationContext());
                new EventTracker(getApplicationContext()).logEvent("MagazineSharing ", "whatsapp");
                FlurryAgent.onEndSession(getApplicationContext());

                HashMap<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("Platform", "Whatsapp");
                eventValue.put("Type", "Magazine");
                eventValue.put("OS", "Android");
                eventValue.put("Mag ID", magazineId);
                AppUtils.trackShare(getApplicationContext(), eventValue);
            } catch (Exception ex) {
                ex.printStackTrace();
                showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
            }
        } else {
            showSnackbar("WhatsApp not found in your device.");
        }
    }

    /**
     * Creates and registers the receiver once, for the one action that handleBroadcast accepts.
     * onResume registers the same receiver and filter again after onPause removes them.
     */
    public void registerDownloadReceiver() {
        if (issueReceiver == null) {
            issueReceiver = new IssueActivityNew.IssueReceiver();
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.dci.evrorex");
            registerReceiver(issueReceiver, intentFilter);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which is read as not
     * installed.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Dispatches by request code. 500 (login) and 55 (gold payment) reload the purchase state. 120
     * (web checkout) syncs by purchase kind, or with result 102 clears the new-user flag. 310 with
     * 311 closes any open offer dialogs and syncs. 10001 logs a store purchase. 250 (the reader)
     * refreshes the container fragment. Cancelled results are ignored except for 10001.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 500 && resultCode == LoginNewActivity.RESULT_LOGGED_IN) {
                reloadIssue(null);
            } else if (requestCode == 55 && resultCode == 65) {
                reloadIssue(null);
            } else if (requestCode == 120 && resultCode == 101) {
                // subscription "0" is logged as a single issue with requestSyncFlagged, and "1" as
                // a subscription with requestSyncAlternate. Anything else is logged as gold or
                // gold-lite, chosen by planType, followed by requestRefresh.
                Bundle bundle = data.getExtras();
                String subscription = bundle.getString("subscription");
                String issueId = bundle.getString("issueId");
                if (subscription != null && subscription.equals("0")) {
                    logPurchase("Braintree: " + userDetails.getUserID());
                    logFlurryPayment(getResources().getString(R.string.flurry_payment_type_single), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                    showLoader();
                    syncSinglePurchase();
                } else if (subscription.equals("1")) {
                    logPurchase("Braintree: " + userDetails.getUserID());
                    logFlurryPayment(getResources().getString(R.string.flurry_payment_type_subscription), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                    showLoader();
                    syncSubscriptionPurchase();
                } else {
                    logPurchase("Braintree: " + userDetails.getUserID());
                    if(planType.equalsIgnoreCase("Gold")){
                        logFlurryPayment(getResources().getString(R.string.flurry_payment_type_gold), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                    }else{
                        logFlurryPayment(getResources().getString(R.string.flurry_payment_type_gold_lite), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                    }
                    showLoader();
                    syncBraintreePurchase();
                }
            } else if (requestCode == 310 && resultCode == 311){
                // Only visible dialogs are dismissed, and the references are cleared afterwards so
                // a later result does not touch them again.
                if (goldDialog != null && goldDialog.isVisible()) {
                    goldDialog.dismiss();
                    goldDialog = null;
                }
                if (subscriptionFragment != null && subscriptionFragment.isVisible()) {
                    subscriptionFragment.dismissDialog();
                    subscriptionFragment = null;
                }
                showLoader();
                syncBraintreePurchase();
            } else if (requestCode == 120 && resultCode == 102) {
                userDetails = AppUtils.resetNewUserFlag(this);
                hideLoader();
            } else if (10001 == requestCode && RESULT_OK == resultCode) {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String account = data.getStringExtra("com.googl.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");
                if (subscriptionFlag.equalsIgnoreCase("0")) {
                    showLoader();
                    logFlurryPayment(getResources().getString(R.string.flurry_payment_type_single), purchaseData, getResources().getString(R.string.flurry_payment_mode_google));
                } else {
                    showLoader();
                    logFlurryPayment(getResources().getString(R.string.flurry_payment_type_subscription), purchaseData, getResources().getString(R.string.flurry_payment_mode_google));
                    String userId = userDetails.getUserID();
                    SessionUtils.initialize();
                    String mode = PreferenceHelper.getInstance(this).getString("PAYMENT_MODE");
                    String country_Code = userDetails.getCountry_Code();
                    String curencyCodes = forexPrice.getCurrencyCodes();

                }
            } else if (requestCode == 250) {
                // Detaching and reattaching the container fragment rebuilds its view, so it
                // redraws with whatever changed while the reader was open.
                Fragment myFragment = getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.detach(myFragment);
                ft.attach(myFragment);
                ft.commit();
            }
        } else {
            // RESULT_CANCELED is 0, so this covers a cancelled 10001 purchase: it logs a user
            // cancel, clears the new-user flag and hides the loader.
            if (requestCode == 10001 && resultCode == 0) {
                logPaymentFailure(getResources().getString(R.string.flurry_record_user_cancelled), "");
                userDetails = AppUtils.resetNewUserFlag(this);
                hideLoader();
            }
        }
    }

    /**
     * DownloadReceiver handles the broadcast first, then the broadcast is relayed to the fragment
     * now in the container.
     */
    class IssueReceiver extends DownloadReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            handleBroadcast(intent);
        }

        /**
         * Reads the type extra (default -1, which matches no case) and the zero_pdf_position
         * extra. It then calls the matching method on whichever of the four issue fragments is in
         * the container. Types other than 4, 0, 1 and 6 are ignored.
         */
        private void handleBroadcast(Intent intent) {

            Fragment fragment;
            if (intent != null && intent.getAction().equals("com.dci.evrorex")) {
                int actionType = intent.getIntExtra("type", -1);
                String pdfPosition = "", magazineId = "";
                boolean isSpecialIssue = false;
                // Bad extras are caught here. A null extra leaves both fields empty. "3" with no
                // comma sets pdfPosition to "3", then index 1 throws, leaving magazineId empty.
                // Either way the check below skips dispatch, while "3,12" gives position "3" and
                // magazine "12".
                try {
                    // extra holds "position,magazineId"
                    String zeroPdfPosition = intent.getStringExtra("zero_pdf_position");
                    if (!zeroPdfPosition.equalsIgnoreCase("")) {
                        pdfPosition = zeroPdfPosition.split(",")[0];
                        magazineId = zeroPdfPosition.split(",")[1];
                    }
                    isSpecialIssue = intent.getBooleanExtra("is_special_issue", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!pdfPosition.isEmpty() && !magazineId.isEmpty()) {
                    switch (actionType) {
                        case 4:
                            // The fragment is looked up in the container rather than taken from
                            // currentFragment, so it is the one actually on screen after back
                            // stack pops.
                            fragment = getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent);
                            if (fragment != null) {
                                if (fragment instanceof IssueDetailFragment) {
                                    ((IssueDetailFragment) fragment).onDownloadStateChanged(magazineId, pdfPosition, isSpecialIssue);
                                } else if (fragment instanceof IssueTabFragment) {
                                    ((IssueTabFragment) fragment).updateDownloadStatus(magazineId, pdfPosition, isSpecialIssue);
                                } else if (fragment instanceof IssueListFragmentNew) {
                                    ((IssueListFragmentNew) fragment).reloadEditions(magazineId, pdfPosition);
                                } else if (fragment instanceof IssueListFragment) {
                                    ((IssueListFragment) fragment).reloadIssues(magazineId, pdfPosition);
                                }
                            }
                            break;

                        // Type 0 passes the whole intent along, so the fragment can read further
                        // extras from it.
                        case 0:
                            fragment = getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent);
                            if (fragment != null) {
                                if (fragment instanceof IssueDetailFragment) {
                                    ((IssueDetailFragment) fragment).onDownloadProgress(intent, magazineId, pdfPosition, isSpecialIssue);
                                } else if (fragment instanceof IssueTabFragment) {
                                    ((IssueTabFragment) fragment).onDownloadProgress(intent, magazineId, pdfPosition, isSpecialIssue);
                                } else if (fragment instanceof IssueListFragmentNew) {
                                    ((IssueListFragmentNew) fragment).handleIntentResult(intent, magazineId, pdfPosition);
                                } else if (fragment instanceof IssueListFragment) {
                                    ((IssueListFragment) fragment).forwardActivityResult(intent, magazineId, pdfPosition);
                                }
                            }

                            break;

                        case 1:
                            fragment = getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent);
                            if (fragment != null) {
                                if (fragment instanceof IssueDetailFragment) {
                                    ((IssueDetailFragment) fragment).onDownloadCompleted(pdfPosition, magazineId, isSpecialIssue);
                                } else if (fragment instanceof IssueTabFragment) {
                                    ((IssueTabFragment) fragment).onDownloadCompleted(pdfPosition, magazineId, isSpecialIssue);
                                } else if (fragment instanceof IssueListFragmentNew) {
                                    ((IssueListFragmentNew) fragment).reloadIssuesWithHeader(pdfPosition, magazineId);
                                } else if (fragment instanceof IssueListFragment) {
                                    ((IssueListFragment) fragment).refreshEditionList(pdfPosition, magazineId);
                                }
                            }
                            break;

                        case 6:
                            fragment = getSupportFragmentManager().findFragmentById(R.id.issue_new_activity_parent);
                            if (fragment != null) {
                                if (fragment instanceof IssueDetailFragment) {
                                    ((IssueDetailFragment) fragment).onDownloadWaiting(pdfPosition, magazineId, isSpecialIssue);
                                } else if (fragment instanceof IssueTabFragment) {
                                    ((IssueTabFragment) fragment).onDownloadQueued(pdfPosition, magazineId, isSpecialIssue);
                                } else if (fragment instanceof IssueListFragmentNew) {
                                    ((IssueListFragmentNew) fragment).reloadIssueSelection(pdfPosition, magazineId);
                                } else if (fragment instanceof IssueListFragment) {
                                    ((IssueListFragment) fragment).updateIssues(pdfPosition, magazineId);
                                }
                            }
                            break;

                    }
                }
            }
        }
    }

    /**
     * Registers the receiver again after onPause removed it; a registration error is printed and
     * ignored.
     */
    @Override
    protected void onResume() {
        try {
            if (issueReceiver != null && intentFilter != null) {
                registerReceiver(issueReceiver, intentFilter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onResume();
    }

    /**
     * In library mode no menu is inflated, so the share and search items never appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {

        if (libraryId != null && !libraryId.isEmpty()) {
            return true;
        }

        getMenuInflater().inflate(R.menu.menu_issue, paramMenu);
        return true;
    }

    /**
     * Share does nothing until showUserDetails has stored share text; after that it shares with
     * count 4, the image path of shareIssue. Search logs a click and opens SearchActivity once
     * BarStyler.checkLanguage calls back. Home runs navigateBack. Every branch still falls through
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        int itemId = paramMenuItem.getItemId();
        if (itemId == R.id.issue_activity_share) {
                if (shareText != null && !shareText.equalsIgnoreCase("")) {
                    updateCount(shareText, 4);
                }
        } else if (itemId == R.id.issue_activity_search) {
                HashMap<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("OS", "Android");
                eventValue.put("Type", "Search Page");
                eventValue.put("Action", "MP - Search Top Bar");
                eventValue.put("Page", "Magazine Page");
                AppUtils.trackAppClick(getApplicationContext(), eventValue);
                BarStyler.getInstance().checkLanguage(this, new BarStyler.LanguageCallback() {
                    @Override
                    public void onLanguageReady() {
                        Intent intent = new Intent(IssueActivityNew.this, SearchActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Intent goToNextActivity = new Intent(IssueActivityNew.this, SearchActivity.class);
                        startActivity(goToNextActivity);
                    }
                });
        } else if (itemId == android.R.id.home) {
                navigateBack();
        }
        return super.onOptionsItemSelected(paramMenuItem);
    }

    /**
     * Unregisters after super.onPause. The catch absorbs the IllegalArgumentException that
     * unregisterReceiver throws for a receiver that is not registered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (issueReceiver != null) {
                unregisterReceiver(issueReceiver);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * A receiver already removed in onPause makes unregisterReceiver throw here; the catch prints
     * and absorbs it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (issueReceiver != null) {
                unregisterReceiver(issueReceiver);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void showMessage(String msg) {
    }

    /**
     * Saves the purchase_type label read by logPurchase and logPaymentFailure, and tracks the
     * page. It then shows the partner price dialog for a partner login, or the gold payment screen
     * otherwise.
     */
    @Override
    public void onGoldPlanTapped() {
        if (isFinishing()) {
            return;
        }
        savePurchaseType("IssueActivity - Subscribe");
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("OS", "Android");
        eventValue.put("Page", "Mag Subscription popup - Gold");
        AppUtils.trackPageVisit(this, eventValue);

        if(AppUtils.isPartnerLogin(this)){
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            goldDialog = VodafoneGoldPriceDialog.newInstance(false);
            goldDialog.show(fragmentManager, "gold_vodafone_subscription");
        }else {
            openGoldPayment(1);
        }
    }

    /**
     * A result of "1" syncs with requestRefresh and logs success. "-2" is treated as a network
     * failure, and any other value as a server failure. Both failures hide the loader, show a
     * snackbar, and take the userDetails that AppUtils.resetNewUserFlag returns.
     */
    @Override
    public void onPurchaseResult(String result, String purchaseData) {
        if (isFinishing()) {
            return;
        }
        if (result.equalsIgnoreCase("1")) {
            syncBraintreePurchase();
            logPurchase(purchaseData);
        } else if (result.equalsIgnoreCase("-2")) {
            hideLoader();
            showSnackbar(getResources().getString(R.string.please_check_your_internet));
            userDetails = AppUtils.resetNewUserFlag(this);
            logPaymentFailure("Internet Failure", purchaseData);
        } else {
            hideLoader();
            showSnackbar(getResources().getString(R.string.is_purchased_failed));
            userDetails = AppUtils.resetNewUserFlag(this);
            logPaymentFailure("Server Failure", purchaseData);
        }
    }

    /**
     * Mirrors onSinglePurchaseResult, except that a flag of "1" starts the subscription sync and
     * every failure also resets the new-user flag.
     */
    @Override
    public void onFlagResult(Flag flag, String purchaseData) {
        if (isFinishing()) {
            return;
        }
        if (flag != null) {
            if (flag.getFlag().equalsIgnoreCase("1")) {
                syncSubscriptionPurchase();
                logPurchase(purchaseData);
            } else {
                userDetails = AppUtils.resetNewUserFlag(this);
                logPaymentFailure("Server Failure", purchaseData);
                showSnackbar(getResources().getString(R.string.is_purchased_failed));
                hideLoader();
            }
        } else {
            userDetails = AppUtils.resetNewUserFlag(this);
            logPaymentFailure("Internet Failure", purchaseData);
            showSnackbar(getResources().getString(R.string.is_purchased_failed));
            hideLoader();
        }
    }

    /**
     * A plan picked in the magazine's subscription dialog is paid on the web checkout (request
     * 120); its result syncs the subscription.
     */
    @Override
    public void onSubscriptionPlanSelected(String price, String localprice, String plan, String iapAK, boolean isGooglePlay, int isMsaUser) {
        // Marks this as a subscription, so a later 10001 store result is logged as one. The price
        // is sent with a USD prefix, e.g. "4.99" becomes "USD 4.99", together with the local price
        // and plan identifier. userDetails must be loaded.
        subscriptionFlag = "1";
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("userId", userDetails.getUserID());
        intent.putExtra("magId", magazineId);
        intent.putExtra("issueId", "0");
        intent.putExtra("subscDuration", plan);
        intent.putExtra("editionPrice", "USD " + price);
        intent.putExtra("subscription", "1");
        intent.putExtra("itemId", "1");
        intent.putExtra("isNewstand", "0");
        intent.putExtra("priceIdentifier", iapAK);
        intent.putExtra("cc_code", userDetails.getCountry_Code());
        intent.putExtra("local_price", localprice);
        startActivityForResult(intent, 120);
    }

    /**
     * A signed-in user's request to buy an issue: the subscription offers (gold or this magazine's
     * plans) are shown.
     */
    @Override
    public void openIssueAt(String action, Issues issue, boolean showFontOption) {
        if (isFinishing()) {
            return;
        }
        // Turns on failure logging in logPaymentFailure. The fragment is kept so that a 310/311
        // payment result can close it.
        isFromSubscription = true;
        subscriptionFragment = SubscriptionOffersFragment.newInstance(magazineName, action);
        subscriptionFragment.show(getSupportFragmentManager(), "subscription_offers");
    }

    /**
     * Hides the loader that shareIssue showed, then routes by getShareBy: 2 goes to
     * shareOnTwitter, 3 to shareOnWhatsapp, and any other value to the system chooser, each with
     * the rendered screenshot uri.
     */
    @Override
    public void onShareImageReady(IssueSharingProperty property) {
        if (isFinishing()) {
            return;
        }
        hideLoader();
        int by = property.getShareBy();
        String message = property.getShareUrl();
        if(by ==2){
            shareOnTwitter(message, property.getScreenShotUri());
        }else if(by==3){
            shareOnWhatsapp(message, property.getScreenShotUri());
        }else {
            shareViaChooser(message, property.getScreenShotUri());
        }
    }

    /**
     * Ends the app-index view and disconnects only when the client exists and is connected.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (apiClient != null && apiClient.isConnected()) {
            AppIndex.AppIndexApi.end(apiClient, buildAppIndexAction());
            // We're done with the index
            apiClient.disconnect();
        }
    }

    /**
     * Saves the purchase label, then opens this magazine's plan dialog with cdnVersion and the
     * stored exchange prices.
     */
    @Override
    public void onMagazinePlanTapped(String cdnVersion) {
        if (isFinishing()) {
            return;
        }
        savePurchaseType("IssueActivity - Subscribe");
        MagSubscriptionDialogFragment.newInstance(magazineName, magazineId, cdnVersion, forexPrice)
                .show(getSupportFragmentManager(), "mag_subscription");
    }

    /**
     * Pushes IssueListFragmentNew for this magazine and library onto the back stack, which also
     * makes it the target of onPurchaseNotified.
     */
    @Override
    public void resetView() {
        replaceFragment(IssueListFragmentNew.newInstance(magazineId, libraryId), "IssueFragmentNew", false);
    }

    /**
     * Each event is wrapped in its own Flurry start and end session.
     */
    private void logFlurryPayment(String paymentType, String purchaseData, String paymentMode) {
        FlurryAgent.onStartSession(this);
        new EventTracker(this).logScreenEvent("IssueActivity", paymentType, purchaseData, paymentMode);
        FlurryAgent.onEndSession(this);
    }

    /**
     * Logs only when the flow began in openIssueAt and a purchase_type label was saved;
     * userDetails must be non-null. Logging errors are printed and swallowed so they cannot
     * disturb the purchase path.
     */
    private void logPaymentFailure(String paymentCode, String purchaseData) {
        if (isFromSubscription) {
            String userId = userDetails.getUserID();
            String purchaseType = PreferenceHelper.getInstance(this).getString("purchase_type", "");
            if (purchaseType != null && !purchaseType.isEmpty()) {
                try {
                    FlurryAgent.onStartSession(this);
                    new EventTracker(this).logPurchaseResult(purchaseType, paymentCode, userId, purchaseData);
                    FlurryAgent.onEndSession(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Success is logged whenever a purchase_type label exists, whether or not isFromSubscription
     * is set.
     */
    private void logPurchase(String purchaseData) {
        String purchaseType = PreferenceHelper.getInstance(this).getString("purchase_type", "");
        if (purchaseType != null && !purchaseType.isEmpty()) {
            try {
                FlurryAgent.onStartSession(this);
                new EventTracker(this).logPurchaseSuccess(purchaseType, purchaseData);
                FlurryAgent.onEndSession(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The label persists in preferences, so it also tags later purchases until it is overwritten.
     */
    private void savePurchaseType(String type) {
        PreferenceHelper.getInstance(this).putString("purchase_type", type);
    }
}
