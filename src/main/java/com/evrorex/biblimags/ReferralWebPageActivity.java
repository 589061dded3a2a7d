/*
 * Shows a referral web page in a WebView and turns taps on the page's special-purchase link into a
 * gold subscription checkout. onCreate opens the local MagazineDao, builds the page address from
 * the stored user's store id and a currency taken from the forex rates for their country, and
 * starts in-app billing setup. When ReferralWebViewClient intercepts the purchase link, the user
 * either sees a GoldDialog or goes through startCheckout, which may first do a guest login and
 * then starts the billing flow or BrainTreePaymentActivity. Both flows report back through
 * onActivityResult, and a successful purchase ends in SyncGoldTask, which refreshes the stored
 * gold magazines and finishes with result code 420.
 */
package com.evrorex.biblimags;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.dci.evrorex.utils.Values;
import com.flurry.android.FlurryAgent;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.IabResult;
import com.googleinappbilling.util.Purchase;
import com.googleinappbilling.util.SkuDetails;
import com.evrorex.biblimags.analytics.UserDataApi;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.Forex;
import com.evrorex.biblimags.models.GetMagGold;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.task.GoldPurchaseHandler;
import com.evrorex.biblimags.utils.ActivityCallback;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.DebugLog;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.GoldDialog;
import com.evrorex.biblimags.utils.GoldProductIds;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;
import com.evrorex.biblimags.utils.StatusBarHelper;

import java.util.ArrayList;

/**
 * Acts both as the listener that GoldPurchaseHandler is constructed with and as the
 * ActivityCallback through which onCheckoutRequested can start a checkout.
 */
public class ReferralWebPageActivity extends Activity implements GoldPurchaseHandler.PurchaseResultListener, ActivityCallback {

    /**
     * Created in initViews. showProgress and dismissProgress both check it for null and for
     * isShowing before touching it.
     */
    private ProgressDialog progressDialog;
    WebView webView;
    ImageView backArrow;
    /**
     * Opened in onCreate before initViews, because initViews reads the user and forex rows from it
     * straight away.
     */
    private MagazineDao database;
    /**
     * Shared by the web client, the checkout path and the purchase callbacks. Several methods
     * re-read it from the database, and the guest-login task replaces it from a background thread.
     */
    private UserDetails userDetails;
    private AppBarLayout appBarLayout;

    /**
     * Built in setupBilling. Used to launch the purchase, to look up SKU details after the result,
     * and handed on to GoldPurchaseHandler for verification.
     */
    private IabHelper billingHelper;
    private IabHelper.OnIabPurchaseFinishedListener purchaseListener;

    /**
     * The same SKU is used to launch the flow and to verify its result, so both sides always refer
     * to one product.
     */
    private String productSku = GoldProductIds.specialMonthlySku;
    private ArrayList<Forex> forexList = new ArrayList<Forex>();

    /**
     * Set by logPurchaseStart and cleared by logPurchaseResult, so that at most one result event
     * is logged for each started purchase.
     */
    private boolean purchasePending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referral_webpage);

        // If the handle returned by openDatabase is not open, a writable open is tried instead.
        // This must finish before initViews reads from the database.
        if (!(database = new MagazineDao(this)).openDatabase().isOpen()) {
            database.openWritableDatabase();
        }
        initViews();
        // Billing setup runs asynchronously. A purchase link tapped before setup finishes reaches
        // launchGooglePurchase with a helper that is not yet ready.
        setupBilling();
    }



    /**
     * Configures the WebView, picks the currency, loads the store page for the user and sets the
     * web client that intercepts purchase links.
     */
    public void initViews() {
        getApplicationContext().getSharedPreferences("referral", 0);
        progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        webView = (WebView) findViewById(R.id.referral_webpage);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowContentAccess(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Replaces the device's default agent with one fixed string, so the server receives the
        // same agent on every device.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16H) AppleWebKit/537.36" +
                "(KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");
        backArrow = (ImageView) findViewById(R.id.referral_backarrow);
        String curreny_Code = "";
        String storeID = "";
        // Fills the userDetails field. The lines below and ReferralWebViewClient dereference it
        // without a null check.
        getUserDetails();
        forexList.clear();
        forexList = database.getForexRates(userDetails.getCountry_Code());
        // Currency rule: with no forex rows for the country code the page uses "USD", otherwise
        // the first row's code. For example, rows whose first code is "EUR" and store id "7" make
        // the address end in "/7/EUR".
        if (forexList.size() == 0) {
            curreny_Code = "USD";
        } else {
            curreny_Code = forexList.get(0).getCurrencyCode();
        }
        storeID = userDetails.getStoreID();
        // The address goes through ApiServiceFactory.url before loading, the same mapping the web
        // client applies to the purchase links it compares against.
        webView.loadUrl(ApiServiceFactory.url("https://www.magazine-store.example/mgnew/adnetwork_mobile/" + storeID + "/" + curreny_Code));
        String url = "https://www.magazine-store.example/mgnew/adnetwork_mobile/" + storeID + "/" + curreny_Code;
        setStatusBarColor(R.color.articleStatusColor);
        backArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReferralWebPageActivity.this.finish();

            }
        });
        webView.setWebViewClient(new ReferralWebViewClient());
    }

    /**
     * Reads the user fresh from the database on every call and caches it in the field, replacing
     * whatever the field held before.
     */
    public UserDetails getUserDetails() {
        userDetails = database.getUserDetails();
        return userDetails;
    }

    /**
     * Catches the page's special-purchase link so it never loads as a page and instead starts a
     * native checkout.
     */
    class ReferralWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both the https and the http forms of the purchase address are matched, each mapped
            // through ApiServiceFactory.url and compared ignoring case. Returning true stops the
            // WebView from navigating.
            if (url.equalsIgnoreCase(ApiServiceFactory.url("https://www.magazine-store.example/mg_special_purchase"))
                    || url.equalsIgnoreCase(ApiServiceFactory.url("http://www.magazine-store.example/mg_special_purchase"))) {
                // Users with country code "IN" get a GoldDialog for "gold1month". Every other
                // country goes straight to startCheckout(1), the in-app billing path.
                if (userDetails.getCountry_Code().equals("IN")) {
                    GoldDialog goldDialog = new GoldDialog(ReferralWebPageActivity.this, "", "", "gold1month");
                    goldDialog.show();
                } else {
                    startCheckout(1);
                }
                return true;
            }
            // Any other link keeps the default WebViewClient handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * productSubId 1 selects in-app billing. Any other value opens BrainTreePaymentActivity and
     * passes that value on as the payment type.
     */
    private void startCheckout(int productSubId) {
        String userId = userDetails.getUserID();
        // A null or empty user id always forces a guest login first. An id of "0" forces it only
        // for productSubId 1. For example, id "0" with productSubId 2 goes straight to
        // openBraintreePayment with userId "0".
        if (userId == null || userId.equals("") || (userId.equals("0") && productSubId == 1)) {
            // No usable user yet: log in as a guest with the device id first
            AsyncTask<Void, Void, UserDetails> async = new AsyncTask<Void, Void, UserDetails>() {
                @Override
                protected UserDetails doInBackground(Void... params) {
                    String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    // Runs off the main thread. It uses the country code of the details loaded
                    // before the login and overwrites the shared field with the login result.
                    userDetails = AppUtils.guestLogin(ReferralWebPageActivity.this, androidId, userDetails.getCountry_Code());
                    return userDetails;
                }

                @Override
                protected void onPostExecute(UserDetails result) {
                    super.onPostExecute(result);
                    userDetails = result;
                    // After a guest login the billing flow starts no matter what productSubId was
                    // given. A null or empty returned id only shows a toast.
                    if (result != null && result.getUserID() != null && !result.getUserID().equalsIgnoreCase("")) {
                        launchGooglePurchase();
                    } else {
                        Toast.makeText(ReferralWebPageActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // The thread-pool executor lets this task run alongside other AsyncTasks instead of
            // waiting behind them in the serial queue.
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (productSubId == 1) {
                launchGooglePurchase();
            } else {
                openBraintreePayment(userDetails.getUserID(), "", userDetails.getUsrEmail(), String.valueOf(productSubId), "gold1month");
            }
        }
    }

    /**
     * Handles two flows: in-app billing, which returns verification to onPurchaseResult, and
     * BrainTreePaymentActivity, which syncs gold directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // 10001 is the request code given to launchPurchaseFlow, and -1 is Activity.RESULT_OK. Any
        // other combination falls through to the second branch check.
        if (10001 == requestCode && -1 == resultCode) {
            // INAPP_PURCHASE_DATA holds the purchase record returned by the billing service. It is
            // passed on unchanged for server verification.
            String iabData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String accountName = data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");
            showProgress(getString(R.string.verfying_your_purchase));

            String userId = userDetails.getUserID();
            String productId = productSku;
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            // The SKU details are used only to attach the price to crash reports, and only when
            // the helper has details for productSku.
            SkuDetails skuDetails = billingHelper.getSKUDetails(productSku, true);

            if (skuDetails != null) {
                FirebaseCrashlytics.getInstance().setCustomKey("referralPrice", skuDetails.getPrice());
            }
            FirebaseCrashlytics.getInstance().setCustomKey("countryCode", userDetails.getCountry_Code());


            String price = GoldProductIds.price;
            String currency = userDetails.getCountry_Code();
            // The handler receives this activity as its listener. The verification outcome arrives
            // through onPurchaseResult, and the progress dialog shown above stays up until then.
            new GoldPurchaseHandler(ReferralWebPageActivity.this, userId, productId, iabData, androidId, "1", "", currency, accountName, billingHelper);
            logFlurryEvent("Gold TapJoy", iabData,
                    getResources().getString(R.string.flurry_payment_mode_google));
        } else if (requestCode == 120 && resultCode == 101) {
            logPurchaseEvent("Braintree: " + userDetails.getUserID());

            logFlurryEvent(getResources().getString(R.string.flurry_payment_type_single), "",
                    getResources().getString(R.string.flurry_payment_mode_braintree));
            new SyncGoldTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Re-fetches the user's gold magazines into the local table, then closes the activity with
     * result 420 whether or not the fetch worked.
     */
    private class SyncGoldTask extends AsyncTask<Void, Void, Void> {
        private String userId = "";
        private String uuid = "";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                userDetails = database.getUserDetails();
                userId = userDetails.getUserID();
                uuid = userDetails.getUuID();
                // A null, empty or "0" user id skips the network fetch, but onPostExecute still
                // finishes the activity.
                if (userId != null && !userId.equals("") && !userId.equals("0")) {
                    UserDataApi magUtil = new UserDataApi(ReferralWebPageActivity.this);
                    String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    ArrayList<GetMagGold> lstMagGold = magUtil
                            .getGoldMagazines(uuid, "0", PreferenceHelper.getInstance(ReferralWebPageActivity.this).getAuthToken(ReferralWebPageActivity.this), androidId);
                    // The table is replaced only when the server returns at least one entry, so a
                    // null or empty response keeps the old rows. The stored timestamp is in whole
                    // seconds, for example 12345678 ms is saved as "12345".
                    if (lstMagGold != null && lstMagGold.size() > 0) {
                        database.clearGoldTable();
                        database.saveMagGold(uuid, lstMagGold);
                        ContentValues values = new ContentValues();
                        // Set that table's columns/values pairs:
                        values.put("mag_gold_lst_ad_dt", "" + System.currentTimeMillis() / 1000);
                        database.saveUserDetails(values);
                    }
                }
            } catch (Exception e) {
                // Every exception is swallowed here so that onPostExecute always runs and the
                // activity always closes.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed only while the activity is still active, but the result and
            // finish happen in every case.
            if (!isFinishing())
                dismissProgress();
            Intent resultIntent = new Intent();
            setResult(420, resultIntent);
            finish();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Opens and closes a Flurry session around one screen event, so each call is self-contained.
     */
    private void logFlurryEvent(String articleName, String cover, String paymentMode) {
        FlurryAgent.onStartSession(ReferralWebPageActivity.this);
        EventTracker eventTracker = new EventTracker(ReferralWebPageActivity.this);
        eventTracker.logScreenEvent("ReferralWebPageActivity", articleName, cover, paymentMode);
        FlurryAgent.onEndSession(ReferralWebPageActivity.this);
    }


    /**
     * Status "1" logs success and starts the gold sync. "-2" is logged as a server failure and any
     * other value as an internet failure. Both failures show a toast, reset the new-user flag and
     * dismiss the dialog. Nothing happens while the activity is finishing.
     */
    @Override
    public void onPurchaseResult(String status, String orderId) {
        if (!isFinishing()) {
            if (status.equalsIgnoreCase("1")) {
                logPurchaseEvent(orderId);
                new SyncGoldTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (status.equalsIgnoreCase("-2")) {
                    logPurchaseResult("Server failure", orderId);

                    Toast.makeText(ReferralWebPageActivity.this, getResources().getString(R.string.some_thing_went_wrong),
                            Toast.LENGTH_LONG).show();
                    userDetails = AppUtils.resetNewUserFlag(this);
                    dismissProgress();
                } else {
                    logPurchaseResult("Internet failure", orderId);

                    Toast.makeText(ReferralWebPageActivity.this, getResources().getString(R.string.some_thing_went_wrong),
                            Toast.LENGTH_LONG).show();
                    userDetails = AppUtils.resetNewUserFlag(this);
                    dismissProgress();
                }
            }
        }
    }

    /**
     * Marks a purchase as pending even when no purchase_type is stored. The analytics event is
     * sent only when one is stored.
     */
    private void logPurchaseStart() {
        purchasePending = true;
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(this);
        String purchase_type = preferenceHelper.getString("purchase_type", "");
        if (purchase_type != null && !purchase_type.isEmpty()) {
            try {
                FlurryAgent.onStartSession(this);
                EventTracker eventTracker = new EventTracker(this);
                eventTracker.logPurchaseStarted(purchase_type);
                FlurryAgent.onEndSession(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Unlike logPurchaseResult, this ignores purchasePending, so it logs on every successful
     * result.
     */
    private void logPurchaseEvent(String orderId) {
        PreferenceHelper sharePrefObj = PreferenceHelper.getInstance(this);
        String purchase_type = sharePrefObj.getString("purchase_type", "");
        if (purchase_type != null && !purchase_type.isEmpty()) {
            try {
                FlurryAgent.onStartSession(this);
                EventTracker eventTracker = new EventTracker(this);
                eventTracker.logPurchaseSuccess(purchase_type, orderId);
                FlurryAgent.onEndSession(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void logPurchaseResult(String purchaseValue, String paymentId) {
        // The flag is cleared before logging, so repeated failure reports for one purchase send
        // only the first event.
        if (purchasePending) {
            purchasePending = false;
            PreferenceHelper sharePrefObj = PreferenceHelper.getInstance(this);
            String user_id = userDetails.getUserID();
            String purchase_type = sharePrefObj.getString("purchase_type", "");
            if (purchase_type != null && !purchase_type.isEmpty()) {
                try {
                    FlurryAgent.onStartSession(this);
                    EventTracker eventTracker = new EventTracker(this);
                    eventTracker.logPurchaseResult(purchase_type, purchaseValue, user_id, paymentId);
                    FlurryAgent.onEndSession(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The duration argument is sent as paymentType and uuId as priceIdentifier. The other extras
     * are fixed. Request code 120 ties the reply to the second branch of onActivityResult.
     */
    private void openBraintreePayment(String userId, String uuId, String email, String duration, String mag_Id) {

        PreferenceHelper.getInstance(this).putString("PAYMENT_MODE", "Brain Tree");
        Intent intent = new Intent(this, BrainTreePaymentActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("magId", mag_Id);
        intent.putExtra("issueId", "0");
        intent.putExtra("subscDuration", "");
        intent.putExtra("editionPrice", "");
        intent.putExtra("subscription", "2");
        intent.putExtra("itemId", "3");
        intent.putExtra("isNewstand", "0");
        intent.putExtra("priceIdentifier", uuId);
        intent.putExtra("cc_code", userDetails.getCountry_Code());
        intent.putExtra("email", email);
        intent.putExtra("duration", "2");
        intent.putExtra("flurry", "MD_SubsPop_Gold");
        intent.putExtra("paymentType", duration);
        startActivityForResult(intent, 120);

    }

    /**
     * Setup only logs its outcome. The listener below logs failures as purchase results and
     * consumes successful purchases.
     */
    private void setupBilling() {
        String base64EncodedPublicKey = Values.getInstance().getPublicKey();

        billingHelper = new IabHelper(this, base64EncodedPublicKey);
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    DebugLog.logVerbose("ReaderApp", "In-app Billing setup failed: " +
                            result);
                } else {
                    DebugLog.logVerbose("ReaderApp", "In-app Billing is set up OK");
                }
            }
        });

        purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result,
                                              Purchase purchase) {
                if (result.isFailure()) {
                    logPurchaseResult(result.getMessage(), "");
                } else {
                    // The purchase is consumed with no completion listener, so the outcome of the
                    // consume is not observed here.
                    billingHelper.consumeAsync(purchase, null);
                }

            }
        };
    }

    @Override
    public void onCheckoutRequested(int productSubId, String userId, String IMEI, String selectedPrice) {
        // Only productSubId is used. The user id, IMEI and price passed in are ignored, and
        // startCheckout reads the user from the field instead.
        startCheckout(productSubId);
    }


    @Override
    public void onPaymentOptionSelected(int productSubId, String price, String priceIdentifier, String mag_Id, String storeId, boolean dragged) {
    }

    @Override
    public void onPurchaseCancelled(int productSubId, String user_id, String IMEI, String price) {

    }

    @Override
    public void onOrderUpdated(int productSubId, String user_id, String IMEI, String price) {

    }

    @Override
    public void onPurchaseVerified(int productSubId, String user_id, String IMEI, String price) {

    }

    @Override
    public void onPurchaseRestored(int productSubId, String user_id, String IMEI, String price) {

    }

    /**
     * Builds the developer payload as user id, three underscores and the app version name. For
     * example, id "42" and version "3.1" give "42___3.1". On an exception it calls flagEndAsync
     * and retries once. A second failure shows a retry toast and leaves isStarted false.
     */
    private void launchGooglePurchase() {
        boolean isStarted = true;
        if (billingHelper != null) {
            isStarted = false;
            UserDetails user = getUserDetails();
            String versionName = "";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String iabExtraData = user.getUserID() + "___" + versionName;

            try {
                billingHelper.launchPurchaseFlow(ReferralWebPageActivity.this, productSku, 10001, "subs", purchaseListener, iabExtraData);
                isStarted = true;
            } catch (Exception e) {
                e.printStackTrace();
                billingHelper.flagEndAsync();
                try {
                    billingHelper.launchPurchaseFlow(this, productSku, 10001, "subs", purchaseListener, iabExtraData);
                    isStarted = true;
                } catch (Exception e1) {
                    Toast.makeText(ReferralWebPageActivity.this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
                    billingHelper.flagEndAsync();
                    e1.printStackTrace();
                }
            }
        }
        // Only a flow counted as started records the purchase type and marks the purchase pending
        // for the result log.
        if (isStarted) {
            savePurchaseType("RefferalTapjoy");
            logPurchaseStart();
        }
    }

    /**
     * The stored purchase_type is read by all three purchase log methods. With an empty value they
     * log nothing.
     */
    private void savePurchaseType(String type) {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(this);
        preferenceHelper.putString("purchase_type", type);
    }

    /**
     * On API 21 and later the status bar and app bar are coloured directly. On API 19 and 20
     * StatusBarHelper tints the bar. Below 19 nothing changes.
     */
    private void setStatusBarColor(int colorId) {
        if (Build.VERSION.SDK_INT >= 21) {

            Window statusWindow = getWindow();
            statusWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            statusWindow.setStatusBarColor(getResources().getColor(colorId));

            if (appBarLayout != null) {
                appBarLayout.setBackgroundColor(getResources().getColor(colorId));
            }

        } else if (Build.VERSION.SDK_INT >= 19) {
            StatusBarHelper tintManager = new StatusBarHelper(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(colorId));

        }
    }

    /**
     * A dialog that is already showing keeps its current message, so a second call with different
     * text has no visible effect.
     */
    private void showProgress(String msg) {
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(msg);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setIndeterminate(false);
                progressDialog.show();
            }
        }
    }
}
