/*
 * Runs a carrier-billing checkout inside a full-screen WebView for the current user and reports
 * the outcome to the activity that started it. onCreate first configures the WebView and its two
 * clients. A background task then resolves a user id from the local MagazineDao, creating a guest
 * account when none is stored. Its onPostExecute either shows an inline error page or POSTs the
 * user id, purchase type, device id and referrer through postPaymentRequest. The WebViewClient
 * watches each navigation for the success and failure return addresses: success finishes with
 * result code 311, while failure, the close button and Back all leave through exitWithResult with
 * 312.
 */
package com.evrorex.biblimags;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;

import org.json.JSONObject;

import cz.msebera.android.httpclient.util.EncodingUtils;

public class FortumoPaymentActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * Opened in onCreate and read only from the background task that resolves the user.
     */
    private com.evrorex.biblimags.database.MagazineDao userDatabase;
    /**
     * Stays null until the background task's onPostExecute sets it, so events logged earlier, such
     * as page starts or an early close, record "UserId: null".
     */
    private String userId;
    /**
     * The caller's isGold extra. shouldOverrideUrlLoading maps "1" to Gold, "2" to Lite and
     * anything else to Red, and the raw value is also sent as the type field of the payment POST.
     */
    private String goldFlag;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, because the platform throws once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fortumo_payment_activity);

        // A screen_type resource equal to "1" locks the screen to portrait; any other value leaves
        // orientation to the system.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        goldFlag = getIntent().getStringExtra("isGold");

        LinearLayout backButton = (LinearLayout) findViewById(R.id.fortumo_closebtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logFlurryEvent("UserId: " + userId, "Close Tapped");
                exitWithResult();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.fortumo_webview_progress);
        webView = (WebView) findViewById(R.id.fortumo_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        // Replaces the WebView's default user agent with one fixed mobile browser string, so every
        // device sends the same value to the payment pages.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36");
        webView.getSettings().setBuiltInZoomControls(false);

        // Every override here except onProgressChanged only delegates to the default
        // WebChromeClient behaviour.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsTimeout() {
                return super.onJsTimeout();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar mirrors the load percentage and drops back to 0 once a load reaches 100,
                // so it shows as empty between loads instead of staying full.
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setProgress(0);
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start is logged with the navigated URL and whatever userId is set at
                // that moment.
                logFlurryEvent("UserId: " + userId, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The full URL is compared case-insensitively with two return addresses built by
                // ApiServiceFactory.url, so any extra query string or path makes it miss and the
                // page loads normally through the final return false. Returning true on a match
                // keeps the return page from loading, because the activity finishes instead.
                String type;
                if (url.equalsIgnoreCase(ApiServiceFactory.url("https://www.evrorex.com/payment/success"))) {
                    logFlurryEvent("UserId: " + userId, "SUCCESS");
                    if (goldFlag.equals("1")) {
                        type = "Gold";
                    } else if (goldFlag.equals("2")) {
                        type = "Lite";
                    } else {
                        type = "Red";
                    }
                    logPurchaseResult("Success", type);
                    // Clears the three carrier-session preference entries that the guest path of
                    // the background task writes, so they no longer hold this checkout's session.
                    PreferenceHelper.getInstance(FortumoPaymentActivity.this).putString("vodafone_uid", "");
                    PreferenceHelper.getInstance(FortumoPaymentActivity.this).putString("vodafone_uuid", "");
                    PreferenceHelper.getInstance(FortumoPaymentActivity.this).putString("vodafone_time", "");
                    Intent resultIntent = new Intent();
                    // The result carries the raw isGold extra, read again from the intent, rather
                    // than the mapped type name; code 311 marks success for the caller.
                    resultIntent.putExtra("purchaseType", getIntent().getStringExtra("isGold"));
                    setResult(311, resultIntent);
                    finish();
                    return true;
                } else if (url.equalsIgnoreCase(ApiServiceFactory.url("https://www.evrorex.com/payment/vodafone_failure"))) {
                    if (goldFlag.equals("1")) {
                        type = "Gold";
                    } else if (goldFlag.equals("2")) {
                        type = "Lite";
                    } else {
                        type = "Red";
                    }
                    logPurchaseResult("Failure", type);
                    logFlurryEvent("UserId: " + userId, "FAILURE");
                    PreferenceHelper.getInstance(FortumoPaymentActivity.this).putString("vodafone_uid", "");
                    PreferenceHelper.getInstance(FortumoPaymentActivity.this).putString("vodafone_uuid", "");
                    PreferenceHelper.getInstance(FortumoPaymentActivity.this).putString("vodafone_time", "");
                    exitWithResult();
                    return true;
                }
                return false;
            }
        });

        // If openDatabase hands back a handle that is not open, the DAO is opened again in
        // writable mode.
        userDatabase = new com.evrorex.biblimags.database.MagazineDao(this);
        if (!userDatabase.openDatabase().isOpen()) {
            userDatabase.openWritableDatabase();
        }

        // Runs on the thread pool so the database read and the guest login stay off the main
        // thread; onPostExecute then continues on the main thread.
        AsyncTask<Void, Void, String> userDetails = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                UserDetails userDetails = userDatabase.getUserDetails();

                // A user counts as missing when the stored record is null, or its id is null,
                // empty or "0".
                if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
                    // No registered user: create a guest account bound to this device
                    String android_id = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    userDetails = AppUtils.guestLogin(FortumoPaymentActivity.this, android_id, userDetails.getCountry_Code());
                    // The guest path stores the new uid, the uuid, the current time in whole
                    // seconds (for example 12,345 ms becomes "12") and the purchase type under the
                    // carrier-session preference keys.
                    PreferenceHelper.getInstance(FortumoPaymentActivity.this).putString("vodafone_uid", userDetails.getUserID());
                    PreferenceHelper.getInstance(FortumoPaymentActivity.this).putString("vodafone_uuid", userDetails.getUuID());
                    PreferenceHelper.getInstance(FortumoPaymentActivity.this).putString("vodafone_time", String.valueOf(System.currentTimeMillis() / 1000));
                    PreferenceHelper.getInstance(FortumoPaymentActivity.this).putString("vodafone_purchase_type", goldFlag);
                    logFlurryEvent("UserId: " + userDetails.getUserID() + ", Uuid: " + userDetails.getUuID(), "");
                    return userDetails.getUserID();
                } else {
                    // A registered user records purchase type "0" instead of goldFlag and leaves
                    // the uid, uuid and time entries as they were.
                    PreferenceHelper.getInstance(FortumoPaymentActivity.this).putString("vodafone_purchase_type", "0");
                    logFlurryEvent("UserId: " + userDetails.getUserID() + ", Uuid: " + userDetails.getUuID(), "");
                    return userDetails.getUserID();
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // A null or "0" id shows an inline error page through loadData, sends no payment
                // request and leaves userId null.
                if (s == null || s.equals("0")) {
                    webView.loadData("<html><head><style>html { display:table;text-align:center; width:100%; height:100%; border:0px solid red;}" +
                            "body { display:table-row; vertical-align:middle;font-size:2em; text-align:center }" +
                            "html, body { }</style></head><body><div style='display:table-cell; vertical-align:middle; text-align:center;'>" +
                            "Oops! Something went wrong</div></body></html>", "text/html", "utf-8");
                }else{
                    userId = s;
                    if(userId != null && !userId.equalsIgnoreCase("")){
                        // The referrer comes from the "referral" preferences and is an empty
                        // string when none was saved.
                        String referrer = getSharedPreferences("referral",0).getString("referrer","");
                        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        postPaymentRequest(userId, goldFlag, referrer, androidId);
                    }
                }
            }
        };

        userDetails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Formats the event as keyValue + " ,Url: " + url; for example "UserId: 42" and "SUCCESS" give
     * "UserId: 42 ,Url: SUCCESS". Each event gets its own Flurry session start and end, and the
     * method is also called from the background task, off the main thread.
     */
    private void logFlurryEvent(String keyValue, String url) {
        String event = keyValue + " ," + "Url: " + url;
        String apiKey = SessionUtils.getFlurryKey();
        FlurryAgent.onStartSession(FortumoPaymentActivity.this);
        new EventTracker(FortumoPaymentActivity.this).logEvent(event);
        FlurryAgent.onEndSession(FortumoPaymentActivity.this);
    }

    /**
     * Builds a form body such as uid=42&type=1&device_id=<id>&source=<referrer> and POSTs it in
     * the WebView. The returned page and its later navigations then pass through
     * shouldOverrideUrlLoading.
     */
    private void postPaymentRequest(String userId, String flag, String referrer, String deviceId){
        String url = ApiServiceFactory.url("https://payment.evrorex.com/fortumo/fortumo_payment_tb.php");
        String data = "uid=" + userId + "&type=" + flag + "&device_id=" + deviceId + "&source=" + referrer;
        webView.postUrl(url, EncodingUtils.getBytes(data, "BASE64"));
    }

    @Override
    public void onBackPressed() {
        exitWithResult();
    }

    /**
     * Shared by the close button, Back and the failure URL, so all three log "On Back pressed". It
     * also resets the new-user flag through AppUtils and finishes with 312 and an empty intent.
     */
    private void exitWithResult() {
        logFlurryEvent("UserId: " + userId, "On Back pressed");
        AppUtils.resetNewUserFlag(this);
        Intent resultIntent = new Intent();
        setResult(312, resultIntent);
        finish();
    }

    /**
     * Puts the status, the mapped type and the saved referrer into a JSON object; any exception
     * while building it is printed and otherwise ignored.
     */
    private void logPurchaseResult(String status, String type) {
        String referral = getSharedPreferences("referral", 0).getString("referrer", "");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Result", status);
            jsonObject.put("Type", type);
            jsonObject.put("Referrer", referral);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
