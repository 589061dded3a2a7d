/*
 * Hosts the settings screen: six tabs bound to a view pager whose pages (account, coupon, storage,
 * interests, family plan, store country) call back into this activity through the listener
 * interfaces it implements. The activity starts in-app purchases for the family upgrade and opens
 * external payment screens. It routes their results back through onActivityResult by request code,
 * then reports outcomes to the server and to Flurry. It also moves stored magazine files behind a
 * progress dialog and saves interest selections to preferences. Fragment fields hold the instances
 * the pager adapter last built, so they stay null until that page is created.
 */
package com.evrorex.biblimags;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.Purchase;
import com.googleinappbilling.util.SkuDetails;
import com.evrorex.biblimags.analytics.UserDataApi;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.fragment.AccountFragment;
import com.evrorex.biblimags.fragment.CategoryGridFragment;
import com.evrorex.biblimags.fragment.CouponFragment;
import com.evrorex.biblimags.fragment.FamilySharingFragment;
import com.evrorex.biblimags.fragment.StorageFragment;
import com.evrorex.biblimags.fragment.StoreSelectionFragment;
import com.evrorex.biblimags.fragment.VodafoneGoldPriceDialog;
import com.evrorex.biblimags.goldpayment.GoldPaymentActivity;
import com.evrorex.biblimags.models.Flag;
import com.evrorex.biblimags.models.Forex;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.task.MoveFilesTask;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.GoldProductIds;
import com.evrorex.biblimags.utils.GoldSubscriptionHelper;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;
import com.evrorex.biblimags.utils.StatusBarHelper;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

/**
 * Each interface method below is a callback from one page fragment, a helper or a background task.
 * All of them run against the fields set up in onCreate and by the pager adapter.
 */
public class SettingsActivity extends AppCompatActivity implements CategoryGridFragment.OnInterestChangeListener, StoreSelectionFragment.StoreSelectionListener, GoldSubscriptionHelper.SubscriptionCallback, FamilySharingFragment.FamilySharingActions, MoveFilesTask.MoveFilesListener, StorageFragment.StorageMoveListener, CouponFragment.CouponCallback, VodafoneGoldPriceDialog.VodafoneGoldPriceListener {

    /**
     * Pricing state for the family upgrade, filled in onActivityResult for request 20001 just
     * before the purchase is sent to the server. currencyDcr holds a multiplier as a string and is
     * parsed as a float.
     */
    private String skuPrice;
    private String currentSku;
    private String currencyCode, currencyDcr;
    private String roundedPrice;
    private Float   localPrice;

    /**
     * References assigned by SettingsPagerAdapter.getItem when a page is built, so callbacks can
     * reach the live page. A page that has not been created yet leaves its field null.
     */
    private CategoryGridFragment        interestFragment;
    private CouponFragment              couponFragment;
    private FamilySharingFragment       redeemFragment;
    private AccountFragment             accountFragment;
    /**
     * Checked for null by openUpgrade and onActivityResult before any billing call.
     */
    private IabHelper                   billingHelper;

    private MagazineDao                                             userManager;
    private SettingsPagerAdapter                                    pagerAdapter;
    /**
     * Handed to launchPurchaseFlow in openUpgrade.
     */
    private IabHelper.OnIabPurchaseFinishedListener                 purchaseListener;
    private ArrayList<Forex>                                        forexRates;
    /**
     * Consumed in onActivityResult after a successful family upgrade purchase.
     */
    private Purchase                                                pendingPurchase;
    private VodafoneGoldPriceDialog                                 vodafoneDialog;
    private UserDetails                                             userDetails;
    private UserDataApi dataHelper;

    private ProgressDialog  progressDialog;
    private Toolbar                         toolbar;
    private CoordinatorLayout               coordinatorLayout;
    private String                          screenType;
    private TabLayout                       tabLayout;
    private ViewPager                       viewPager;
    private TextView                        continueButton;
    private LinearLayout                    topLayout;
    /**
     * Category ids toggled since the last save. The save task only checks whether either list is
     * non-empty.
     */
    private ArrayList<String>               selectedCategories;

    private ArrayList<String>               deselectedCategories;
    /**
     * Written in the interest save task's doInBackground and read in its onPostExecute. AsyncTask
     * orders those two calls, so the value is visible on the UI thread.
     */
    private boolean                         interestsChanged;
    /**
     * Gates reportPurchase, which acts only while this is true and clears it, so one purchase is
     * reported at most once.
     */
    private boolean                         purchaseInProgress;

    private GoldSubscriptionHelper          accountController;


    /**
     * Collections are created here rather than in onCreate, so a fragment callback that arrives
     * early sees empty lists instead of null.
     */
    public SettingsActivity () {

        this.selectedCategories                   = new ArrayList <> ();

        this.deselectedCategories                 = new ArrayList <> ();

        this.interestsChanged                     = false;

        this.purchaseInProgress = false;

        this.forexRates = new ArrayList <> ();
    }

    /**
     * Shown from onMoveFailed after the move progress dialog has been dismissed.
     */
    private void showInsufficientSpaceDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Oops! You don't have sufficient free space on your to move all the magazines");
        alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Logs a purchase outcome to Flurry inside a short session opened and closed around the event.
     * The flag is cleared before anything else, so a second call does nothing. Nothing is logged
     * when no "purchase_type" was stored, which savePurchaseType does in startGoldPayment.
     * Exceptions from the tracker are printed and swallowed.
     */
    private 	void 							reportPurchase 						(final String status,final String userUUID,final String  userID) {

        if (purchaseInProgress) {

            purchaseInProgress = false;

            final PreferenceHelper helper = PreferenceHelper.getInstance(this);

            String purchaseType = helper.getString("purchase_type","");
            // The empty default passed to getString makes an unset key take this early return.
            if (purchaseType == null || purchaseType.isEmpty()) {
                return;
            }
            try {

                final String sessionId = SessionUtils.getFlurryKey();

                FlurryAgent.onStartSession(this);

                final EventTracker tracker = new EventTracker(this);
                tracker.logPurchaseResult(purchaseType, status, userUUID, userID);

                FlurryAgent.onEndSession(this);

            } catch (final Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the subscription helper to re-check the account with the stored auth token. The helper
     * was built in onCreate with this activity as its callback.
     */
    private 	void 							reloadUserDetails 					() {

        accountController.verifyPurchase(PreferenceHelper.getInstance(this).getAuthToken(this));
    }

    /**
     * Sends a completed upgrade purchase to the server on a background thread, retrying once if
     * the first call throws. The server's flag string picks the outcome: "1" is success, while an
     * empty string, "0", "0.0" or any other value shows the failure snackbar. The thread pool
     * executor lets it run alongside serial AsyncTasks rather than queueing behind them.
     */
    private void upgradeAccountAsync(final String userId, final String currentSku, final String purchaseData,final String originalPrice,final String currencyCode, final String localPrice,final String currencyRate) {
        final AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                final ApiServices apiServices = ApiServiceFactory.createServicesService();
                final Call<Flag> responseCall = apiServices.upgradeAccount(userId, currentSku, purchaseData, originalPrice,currencyCode,localPrice,currencyRate);
                try {
                    // execute() blocks, which is allowed here off the main thread. If the server
                    // answers with an error, body() is null and getFlag throws, which lands in the
                    // retry below.
                    final Flag response = responseCall.execute().body();
                    result = response.getFlag();
                } catch (final Exception e) {
                    e.printStackTrace();
                    try {

                        // A Retrofit Call can be executed only once, so the retry builds a fresh
                        // Call with the same arguments. If this also fails, the result stays ""
                        // and is treated as failure.
                        final Call<Flag> responseCall2 = apiServices.upgradeAccount(userId, currentSku, purchaseData, originalPrice,currencyCode,localPrice,currencyRate);
                        final Flag response = responseCall2.execute().body();
                        result = response.getFlag();
                    } catch (final Exception e1) {
                        e1.printStackTrace();
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Example: flag "1" with the family page attached runs hideUpgradeAndReload, then
                // shows the success snackbar and hides the loader. Flag "0" or "" shows the
                // failure message instead.
                if (s != null && !s.equalsIgnoreCase("")) {

                    if ( ! s.equalsIgnoreCase("0") && !s.equalsIgnoreCase("0.0") ) {

                        if (s.equalsIgnoreCase("1")) {

                            // isAdded is checked so the page is not touched after it has been
                            // detached while the request was running.
                            if (redeemFragment != null && redeemFragment.isAdded()) {
                                redeemFragment.hideUpgradeAndReload();
                                if (redeemFragment != null && redeemFragment.isAdded()) {
                                    redeemFragment.hideLoading();
                                }
                            } else {
                                showSnackbar("Try Again Later");
                                if (redeemFragment != null && redeemFragment.isAdded()) {
                                    redeemFragment.hideLoading();
                                }
                            }

                            showSnackbar("Purchase Successful! Now You Can Share With Your Family And Friends");
                            if (redeemFragment != null && redeemFragment.isAdded()) {
                                redeemFragment.hideLoading();
                            }

                        } else {
                            showSnackbar("Purchase Failure Try Again");
                            if (redeemFragment != null && redeemFragment.isAdded()) {
                                redeemFragment.hideLoading();
                            }
                        }

                    } else {
                        showSnackbar("Purchase Failure Try Again");
                        if (redeemFragment != null && redeemFragment.isAdded()) {
                            redeemFragment.hideLoading();
                        }
                    }
                } else {
                    showSnackbar("Purchase Failure Try Again");
                    if (redeemFragment != null && redeemFragment.isAdded()) {
                        redeemFragment.hideLoading();
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before the request starts, so the loading indicator covers
                // both attempts.
                if (redeemFragment != null && redeemFragment.isAdded()) {
                    redeemFragment.showLoading();
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Colours the continue button by how many interest ids are saved in the comma-separated
     * "mag_orderid". Example: "a,b,c,d" splits into 4 and gets the active colour, while "a,b" gets
     * the inactive one. An empty string splits into one empty element, so it counts as 1. The
     * button is made visible in both cases.
     */
    private void updateContinueButton() {
        final PreferenceHelper  preferenceHelper    = PreferenceHelper    .   getInstance (this);
        String orderIds = preferenceHelper.getString("mag_orderid");
        final String[] tempCat = orderIds.split(",");
        if (tempCat.length > 3) {
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setBackgroundColor(getResources().getColor(R.color.magazineColor));

        } else {
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setBackgroundColor(getResources().getColor(R.color.my_interest_color));
        }
    }

    private void hideTopLayout() {
        topLayout.setVisibility(View.GONE);
    }



    /**
     * Stored so that reportPurchase knows which screen started the purchase.
     */
    private void savePurchaseType(final String purchase) {

        final PreferenceHelper helper = PreferenceHelper.getInstance(this);
        helper.putString("purchase_type", purchase);
    }

    /**
     * On Lollipop and later the window colours the status bar itself, which needs
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. KitKat uses a tint helper instead, and older versions are
     * left unchanged.
     */
    private void setStatusBarColor (int color) {

        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(color));
        } else if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            final StatusBarHelper barHelper = new StatusBarHelper(this);
            barHelper	.setStatusBarTintEnabled(true);
            barHelper	.setStatusBarTintColor ( getResources().getColor(color) );
        }
    }


    /**
     * Six tabs are added, the country tab with a custom image view, matching the pages the pager
     * adapter returns.
     */
    private 	void 							setupTabs 							()	{

        // Assigned here, and setupViewPager relies on it, so this method must run first.
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        for (int i=0;i<6;i++) {
            // The settings_tabs array must hold at least six entries, or this loop throws
            // ArrayIndexOutOfBoundsException.
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getStringArray(R.array.settings_tabs)[i]));
        }


        // The last tab (index 5) shows an image view instead of text. It is inflated without a
        // parent because the tab becomes its parent.
        final View view = LayoutInflater.from(this).inflate(R.layout.settings_imageview,null);
        ImageView settingsLoc = (ImageView)view.findViewById(R.id.image);
        settingsLoc.setImageResource(R.drawable.settings_location);
        tabLayout.getTabAt(5).setCustomView(view);

    }

    /**
     * Links the tab strip and the pager both ways: page swipes select the matching tab, and tab
     * taps move the pager and log an analytics click. An optional "displayTab" intent extra picks
     * the opening page.
     */
    private	void							setupViewPager						() {

        this.viewPager = (ViewPager) findViewById(R.id.viewpager);

        pagerAdapter = new SettingsPagerAdapter(getSupportFragmentManager(),this);
        viewPager.setAdapter(pagerAdapter);

        // Without this listener, swiping would change pages while the highlighted tab stayed
        // behind.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("OS", "Android");
                // Each tab position maps to one Type/Action pair. Example: position 4 logs "Family
                // Plan Page" with "SP - Family Plan". A position with no match logs only the OS
                // and Page keys.
                if (tab.getPosition() == 0) {
                    map.put("Type", "My Account Page");
                    map.put("Action", "SP - My Account");
                } else if (tab.getPosition() == 1) {
                    map.put("Type", "Redeem Coupon Page");
                    map.put("Action", "SP - Redeem");
                } else if (tab.getPosition() == 2) {
                    map.put("Type", "Memory Page");
                    map.put("Action", "SP - Memory");
                } else if (tab.getPosition() == 3) {
                    map.put("Type", "My Interests Page");
                    map.put("Action", "SP - My Interests");
                } else if (tab.getPosition() == 4) {
                    map.put("Type", "Family Plan Page");
                    map.put("Action", "SP - Family Plan");
                } else if (tab.getPosition() == 5) {
                    map.put("Type", "Country Page");
                    map.put("Action", "SP - Country");
                } else if (tab.getPosition() == 6) {
                    map.put("Type", "Help Page");
                    map.put("Action", "SP - Help");
                }

                map.put("Page", "Settings Page");
                AppUtils.trackAppClick(SettingsActivity.this, map);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Example: "coupon" opens page 1 and "familyShare" opens page 4. Any other value opens the
        // account page.
        if (getIntent().hasExtra("displayTab")) {
            String displayTab = getIntent().getStringExtra("displayTab");
            switch (displayTab) {
                case "coupon":
                    viewPager.setCurrentItem(1);
                    break;
                case "familyShare":
                    viewPager.setCurrentItem(4);
                    break;
                default:
                    viewPager.setCurrentItem(0);
                    break;
            }
        }
        else{

            // Page 0 is already current, so the initial view of the account page is logged here
            // directly.
            viewPager.setCurrentItem(0);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("OS", "Android");
            map.put("Type", "My Account Page");
            map.put("Action", "SP - My Account");
            map.put("Page", "Settings Page");
            AppUtils.trackAppClick(this, map);
        }

    }

    /**
     * Request code 55 comes back to onActivityResult. There, result code 65 refreshes the family
     * page. The purchase type is saved first so reportPurchase can attribute the result.
     */
    private void startGoldPayment() {
        // Show Payment Page
        savePurchaseType("Settings Page");
        final Intent paymentIntent = new Intent(this, GoldPaymentActivity.class);
        paymentIntent.putExtra("isFromIssueActivity", "no");
        paymentIntent.putExtra("magazineId", "");
        paymentIntent.putExtra("magazineName", "");
        startActivityForResult(paymentIntent, 55);
    }

    /**
     * The subscription type is "1", "2" or "3", chosen by onOneMonthPurchase, onLitePurchase and
     * onTryFreeOffer. Request code 310 with result 311 triggers reloadUserDetails.
     */
    private void startFortumoPayment(final String subscriptionType) {
        final Intent fortumoPayment = new Intent(this, FortumoPaymentActivity.class);
        fortumoPayment.putExtra("isGold", subscriptionType);
        startActivityForResult(fortumoPayment, 310);
    }


    /**
     * Needs coordinatorLayout from onCreate. The "OK" action has an empty handler, so tapping it
     * only dismisses the bar. Concatenating with "" turns a null message into the text "null"
     * rather than throwing.
     */
    private void showSnackbar(final String message) {


        final Snackbar snack =  Snackbar.make(coordinatorLayout, "" + message, Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
            }
        });
        snack.setActionTextColor(Color.WHITE);
        final View snackView = snack.getView();
        final TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER|Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snack.show();
    }

    /**
     * The dialog is kept in a field so that onActivityResult can dismiss it when the external
     * payment returns 311.
     */
    @Override
    public void openSignIn() {

        final FragmentManager manager = getSupportFragmentManager();
        vodafoneDialog = VodafoneGoldPriceDialog.newInstance(false);
        vodafoneDialog.show(manager, "gold_vodafone_subscription");
    }

    /**
     * Ignored if the family page has not been built yet.
     */
    @Override
    public void onUserAuthenticated(final String phone, final String uuid) {

        if (redeemFragment != null) {
            redeemFragment.openWebView(phone, uuid);
        }
    }

    /**
     * Updates are dropped once the activity is finishing or the dialog is gone, so a late task
     * callback cannot touch a dead window.
     */
    @Override
    public void onMoveProgress(String target, int progress) {
        if (! isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setMessage("Moving files of "+target);
                progressDialog.setProgress(progress);
            }
        }
    }

    @Override
    public void onOneMonthPurchase() {

        startFortumoPayment("1");
    }

    /**
     * Moves the entry into the list matching its new state and removes it from the other. Example:
     * toggling A on and then off leaves selected empty and deselected as [A].
     */
    @Override
    public void onCategoryToggled(final String entry, final boolean selected) {

        if (selected) {

            if (deselectedCategories.contains(entry)) {
                deselectedCategories.remove(entry);
            }
            selectedCategories.add(entry);
        } else {

            if (selectedCategories.contains(entry)) {
                selectedCategories.remove(entry);
            }
            deselectedCategories.add(entry);
        }
    }

    /**
     * Wires the continue button each time the interests page resumes, because that page's view,
     * and so its buttons, may have been recreated. The click handler requires a network connection
     * and at least four saved ids. It then saves the selection in a background task and reports
     * the change to Flurry.
     */
    @Override
    public void onFragmentResumed(final String fragmentClass) {

        if (fragmentClass.equalsIgnoreCase(CategoryGridFragment.class.getName())) {

            if (interestFragment != null) {

                topLayout = (LinearLayout) interestFragment.getView().findViewById(R.id.topLayout);
                continueButton = (TextView) interestFragment.getView().findViewById(R.id.continueBtn);
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(AppUtils.isNetworkConnected(SettingsActivity.this)) {
                            // Clears both interest flags and copies the current ids into
                            // "mag_temp_selected" before the save starts.
                            PreferenceHelper.getInstance(SettingsActivity.this).putBoolean("myinterest_selected", false);
                            PreferenceHelper.getInstance(SettingsActivity.this).putBoolean("refresh_myinterest", false);
                            final String[] orderIdList = PreferenceHelper.getInstance(SettingsActivity.this).getString("mag_orderid").split(",");
                            final String tmpIds = PreferenceHelper.getInstance(SettingsActivity.this).getString("mag_orderid");
                            PreferenceHelper.getInstance(SettingsActivity.this).putString("mag_temp_selected", PreferenceHelper.getInstance(SettingsActivity.this).getString("mag_orderid"));


                            // Seconds since the epoch, passed as the third task parameter.
                            final Long timeStampLong = System.currentTimeMillis() / 1000;
                            final String timeStamp = timeStampLong.toString();

                            // The same four-item minimum that updateContinueButton uses to colour
                            // the button as active.
                            if (orderIdList != null && orderIdList.length >= 4) {


                                final String uuid = userManager.getUserDetails().getUuID();
                                if (null != userManager.getUserDetails().getUserID()) {
                                    AppUtils.trackCurrency(SettingsActivity.this, userManager.getUserDetails().getUserID());
                                }
                                AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(String... params) {

                                        // Runs only when something was toggled since the last
                                        // save. Otherwise nothing changes and no snackbar appears.
                                        if (selectedCategories.size() > 0 || deselectedCategories.size() > 0) {

                                            // params[0] is the user uuid. With a uuid, the toggle
                                            // lists are cleared. Without one, the ids are written
                                            // back to "mag_orderid". Both paths set result code
                                            // 115 for the calling screen.
                                            if (params[0] != null && !params[0].equalsIgnoreCase("")) {
                                                try {
                                                    deselectedCategories.clear();
                                                    selectedCategories.clear();
                                                    interestsChanged = true;

                                                    PreferenceHelper.getInstance(SettingsActivity.this).putBoolean("myinterest_changed", true);
                                                    setResult(115, new Intent());
                                                } catch (final Exception e) {
                                                    e.printStackTrace();
                                                    CrashReporter.recordException2(e);
                                                }
                                            } else {
                                                interestsChanged = true;

                                                PreferenceHelper.getInstance(SettingsActivity.this).putString("mag_orderid", params[1]);
                                                PreferenceHelper.getInstance(SettingsActivity.this).putBoolean("myinterest_changed", true);
                                                setResult(115, new Intent());
                                            }
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);

                                        // The flag is reset here so that the next save starts
                                        // clean.
                                        if (interestsChanged) {

                                            interestsChanged = false;
                                            showSnackbar(getResources().getString(R.string.interest_changed));

                                            //to report the mobile users changes their categories.
                                            final String[] temp = tmpIds.split(",");

                                            String categoryNames = "";
                                            for (int i = 0; i < temp.length; i++) {
                                                if (i == 0)
                                                    categoryNames = userManager.getCategoryName(temp[i]);
                                                else
                                                    categoryNames = categoryNames + "," + userManager.getCategoryName(temp[i]);
                                            }

                                            final String sessionId = SessionUtils.getFlurryKey();

                                            try {

                                                FlurryAgent.onStartSession(SettingsActivity.this);

                                                final EventTracker tracker = new EventTracker(SettingsActivity.this);
                                                tracker.logInterestsChanged(uuid, categoryNames);

                                                FlurryAgent.onEndSession(SettingsActivity.this);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                CrashReporter.recordException2(e);
                                            }
                                        }
                                    }
                                };

                                asyncTask.execute(uuid, tmpIds, timeStamp);

                            } else {
                                showSnackbar(getResources().getString(R.string.choose_atleast_4category));
                            }
                        }
                        else
                        {
                            showSnackbar(getResources().getString(R.string.check_your_internet_connection));
                        }
                    }
                });
                hideTopLayout();
                updateContinueButton();
            }
        }
    }

    /**
     * Result code 119 tells the calling screen that a coupon was redeemed. onBackPressed then
     * finishes this activity.
     */
    @Override
    public void onCouponRedeemed() {
        setResult(119, new Intent());
        onBackPressed();
    }

    /**
     * Called when a file move completes. It closes the dialog, saves the new root path as
     * "user_storage" and refreshes the pages through getItemPosition.
     */
    @Override
    public void onUserStorageUpdated(String userRootPath) {

        if (! isFinishing()) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            PreferenceHelper.getInstance(this).putString("user_storage",userRootPath);
            pagerAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onLitePurchase() {

        startFortumoPayment("2");
    }

    /**
     * Uses the same rule as updateContinueButton: more than 3 selections gets the active colour.
     */
    @Override
    public void onSelectionCountChanged(final int selectionCount) {

        if (selectionCount > 3) {
            if (continueButton != null) {
                continueButton.setBackgroundColor(getResources().getColor(R.color.magazineColor));
                return;
            }
        }
        continueButton.setBackgroundColor(getResources().getColor(R.color.my_interest_color));
    }

    @Override
    public void onTryFreeOffer() {
        // Do Fortumo Payment
        startFortumoPayment("3");
    }

    /**
     * Starts the family upgrade purchase with request code 20001, passing the user id as the
     * developer payload. If launching throws, flagEndAsync clears the helper's busy state and the
     * launch is tried once more. A second failure asks the user to retry in a few seconds.
     */
    @Override
    public void openUpgrade() {
        if (billingHelper != null) {
            currentSku = GoldProductIds.familyUpgradeSku;

            String userUUID = userManager.getUserDetails().getUserID();
            try {
                billingHelper.launchPurchaseFlow(this, currentSku, 20001, "inapp", purchaseListener, userUUID);
            } catch (Exception e) {
                e.printStackTrace();
                billingHelper.flagEndAsync();
                try {
                    billingHelper.launchPurchaseFlow(this, currentSku, 20001, "inapp", purchaseListener, userUUID);
                } catch (Exception e1) {
                    showSnackbar(getResources().getString(R.string.plz_try_few_seconds));
                    billingHelper.flagEndAsync();
                    e1.printStackTrace();
                }
            }
        }
        else{
            showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
        }
    }

    /**
     * notifyDataSetChanged makes the adapter call getItemPosition on each attached page, which
     * refreshes it. This happens only once the coupon or account page has been created.
     */
    public void refreshFragments() {
        if (couponFragment != null) {
            pagerAdapter.notifyDataSetChanged();

        } else if (accountFragment != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMoveFailed() {
        if (! isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            showInsufficientSpaceDialog();
        }
    }

    @Override
    public void openSubscribe() {
        startGoldPayment();
    }

    /**
     * Result code 121 reports the store choice. The activity closes only when no file-move dialog
     * is showing, so a running move is not cut off.
     */
    @Override
    public void onStoreSelected(final String url) {

        setResult(121,new Intent());
        if (progressDialog == null) {
            finish();
        } else if (progressDialog != null && ! progressDialog.isShowing()) {
            finish();
        }
    }

    /**
     * Id 999 is the date picker built in onCreateDialog. The activity caches it as a managed
     * dialog after the first call.
     */
    @Override
    public void onDatePickerRequested() {
        showDialog(999);
    }

    /**
     * Dispatches by request code. 55 with 65 comes from the gold payment screen. 10001 with 0 is a
     * cancelled purchase. 310 with 311 is the external payment screen. 20001 with RESULT_OK is a
     * completed family upgrade. The 55 check is separate, so it is tested even when another branch
     * matches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 55 && resultCode == 65) {

            if (redeemFragment != null) {
                redeemFragment.refreshSubscriptionState();
            }
        }

        if (requestCode == 10001 && resultCode == 0) {
            // Report User Cancelled
            String userId = userManager.getUserDetails().getUserID();
            // Logs the cancellation and resets the new-user flag, then hands the updated details
            // to the family page.
            reportPurchase(getResources().getString(R.string.flurry_record_user_cancelled), userId, "");
            UserDetails details = AppUtils.resetNewUserFlag(this);
            redeemFragment.setUserDetails(details);
        }

        else if (requestCode == 310 && resultCode == 311) {

            // Force Reload User Object
            if (vodafoneDialog != null && vodafoneDialog.isVisible()) {
                vodafoneDialog.dismiss();
                vodafoneDialog = null;
            }
            reloadUserDetails();
        }

        else if (20001 == requestCode && Activity.RESULT_OK == resultCode) {

            // The billing result carries the purchase record under "INAPP_PURCHASE_DATA". It is
            // forwarded unchanged to the server.
            final String inappPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");
            UserDetails bimagsUserDetails = userManager.getUserDetails();
            String userId = bimagsUserDetails.getUserID();
            String prodId = currentSku;
            String countryCode = bimagsUserDetails.getCountry_Code();

            // The exchange rate comes from the user's country. With no stored rate, the code falls
            // back to "USD" with multiplier "1".
            forexRates.clear();
            forexRates = userManager.getForexRates(bimagsUserDetails.getCountry_Code());

            if (forexRates.size() == 0) {

                currencyCode = "USD";

                currencyDcr = "1";

            } else {

                currencyCode = forexRates.get(0).getCurrencyCode();

                forexRates.get(0).getRate();

                currencyDcr = forexRates.get(0).getDcr();
            }
            if(billingHelper!=null) {
                SkuDetails skuDetails = billingHelper.getSKUDetails(GoldProductIds.familyUpgradeSku, false);
                if (skuDetails != null) {
                    skuPrice = skuDetails.getPrice();
                    // Expects the store price as a currency prefix, whitespace, then the number.
                    // Example: "USD 4.99" with multiplier "2" gives a local price of 9.98.
                    String tempPrice[] = skuPrice.split("\\s");
                    if (tempPrice != null && tempPrice.length > 0) {
                        localPrice = (Float.parseFloat(currencyDcr) * Float.parseFloat(tempPrice[1]));
                    } else {
                        localPrice = Float.parseFloat(skuPrice);
                    }

                    // Rounds to two decimals. Example: 9.98 × 100 rounds to 998, which divided by
                    // 100.0 gives "9.98".
                    roundedPrice = String.valueOf(Math.round(localPrice * 100.00) / 100.00);


                    // Consuming the purchase lets the same in-app item be bought again.
                    billingHelper.consumeAsync(pendingPurchase, null);

                    // The country code is passed in the currencyRate parameter position.
                    upgradeAccountAsync(userId, prodId, inappPurchaseData, tempPrice[1], currencyCode, roundedPrice, countryCode);

                }
            }
        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Lets getItemPosition re-run the pages' refresh hooks, including the account page's
        // orientation layout.
        if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters: the layout must be set before any findViewById, and setupTabs must run before
     * setupViewPager. On screens whose screen_type resource is "1", orientation is locked to
     * portrait. The interest-changed flag starts false for each visit.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        setStatusBarColor(R.color.settingsStatusColor);

        this.screenType = getResources().getString(R.string.screen_type);

        if (screenType.equals("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.toolbar                		= (Toolbar) 							findViewById(R.id.toolbar);

        coordinatorLayout           			= (CoordinatorLayout) 					findViewById(R.id.coordinateLayout);

        final DrawerLayout 				drawerLayout 				= (DrawerLayout) 						findViewById(R.id.drawer_layout);

        PreferenceHelper.getInstance(this).putBoolean("myinterest_changed", false);

        this.userManager 				= new MagazineDao(this);
        // The database is opened before the user details and forex rates are read from it.
        userManager.openWritableDatabase();
        this.dataHelper                         = new UserDataApi(this);
        userDetails            = userManager.getUserDetails();

        // The helper reports back to this activity, for example through onGoldStatusUpdated.
        accountController                       = new GoldSubscriptionHelper(this, null, userManager, dataHelper);
        accountController.setUserDetails(userDetails);
        PreferenceHelper.getInstance(this).getString("mag_orderid");

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupTabs                           ();

        setupViewPager                      ();

    }

    /**
     * Only id 999 builds a dialog. Its starting date comes from AppUtils' fields and its maximum
     * date is now, so no future date can be chosen. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        final Dialog dialog;
        switch (id) {
            case 999:
                dialog = new DatePickerDialog(this, AppUtils.dateSetListener, AppUtils.year, AppUtils.month, AppUtils.dayOfMonth);
                final DatePicker dpicker = ((DatePickerDialog) dialog).getDatePicker();
                dpicker.setMaxDate(System.currentTimeMillis());
                break;
            default:
                dialog = null;
        }

        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The toolbar's up arrow acts like the back button.
     */
    @Override
    public 		boolean 						onOptionsItemSelected 				(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The progress dialog is created once and reused. Each move resets it to 0 of 100 and blocks
     * cancelling, so the user cannot leave mid-move. onUserStorageUpdated or onMoveFailed closes
     * it later.
     */
    @Override
    public void moveFiles(final String source, String target) {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this,R.style.Theme_PurchaseMessage);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(" ");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(100);
        }

        progressDialog.setProgress(0);
        progressDialog.show();

        new MoveFilesTask(this, source, target);
    }

    /**
     * Called by the subscription helper after it checks the account, so the family page can show
     * the new state.
     */
    @Override
    public void onGoldStatusUpdated(final String status) {

        if (redeemFragment != null) {

            redeemFragment.refreshSubscriptionState();
        }
    }

    /**
     * A state pager adapter, so fragments off screen may be destroyed and rebuilt through getItem.
     * Each rebuild replaces the matching activity field.
     */
    public class SettingsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public SettingsPagerAdapter(FragmentManager supportFragmentManager, Context parent) {
            super(supportFragmentManager);
        }

        /**
         * Used as a refresh hook: notifyDataSetChanged calls this for each attached page. The base
         * result is POSITION_UNCHANGED, so pages are refreshed in place rather than recreated.
         */
        @Override
        public int getItemPosition(Object object) {

            if (object instanceof AccountFragment) ((AccountFragment) object).refreshUserInfo();
            if (object instanceof AccountFragment) ((AccountFragment) object).adjustLayoutForOrientation();

            if (object instanceof CategoryGridFragment) (((CategoryGridFragment) object)).refresh();

            if (object instanceof CouponFragment) (((CouponFragment) object)). updateLoginVisibility ();

            if (object instanceof StorageFragment) (((StorageFragment) object)).refresh();
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {

            // Position 1 receives the launching intent's extras as its arguments. Position 5, and
            // any position past it, gets a store page, but only position 5 registers this activity
            // as its listener.
            if (position == 0) return accountFragment = new AccountFragment();
            if (position == 1) {
                couponFragment = new CouponFragment();
                couponFragment.setArguments(getIntent().getExtras());
                return couponFragment;
            }
            if (position == 2) return new StorageFragment();
            if (position == 3) return interestFragment = new CategoryGridFragment();
            if (position == 4) return redeemFragment = new FamilySharingFragment();
            StoreSelectionFragment storeFragment = new StoreSelectionFragment();
            if (position == 5) {
                storeFragment.setStoreListener(SettingsActivity.this);
            }
            return storeFragment;
        }

        /**
         * Six pages, matching the six tabs.
         */
        @Override
        public int getCount() {
            return 6;
        }

        /**
         * The text comes from the tabs built in setupTabs, not from the adapter, so an empty title
         * is returned.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            return title;
        }
    }
}
