/*
 * Runs a purchase inside a WebView. onCreate reads the item, price and user values from the
 * launching Intent, preferences and the local database. It then builds a payment address chosen by
 * itemId and loads it by GET, or by POST for the "gold" path. The WebViewClient watches each page
 * start: an address containing "success", "failure" or "cancel" sets the activity result, and
 * success also stores the user through saveTransaction. unlinkUser runs on back, on a header
 * click, and on failure or cancel; for a newly created gold user it asks the server to unlink the
 * user and resets the matching preferences.
 */
package com.evrorex.biblimags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.Status;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.pdf.WebPageActivity;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.io.IOException;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {

    String paymentUrl;
    String subscription;
    String issueId;
    String priceIdentifier;
    String magId;
    String itemId;
    private String email = "";
    private String extraParams = "";
    private String userId = "";
    private String uuid = "";
    private String isNewUser = "";
    /**
     * Stays "1" unless the Intent supplies a non-empty value; only "6" changes the gold request.
     */
    private String duration = "1";
    private ProgressBar progressBar;
    private LinearLayout searchLayout, titleHeader;
    private ImageView backArrow;
    private FrameLayout menuLayout, progressLayout;
    private boolean paymentFailed;
    /**
     * Loaded from the database in onCreate and read by saveTransaction; stays null if that read
     * throws.
     */
    private UserDetails userDetails;
    WebView webView;

    /**
     * Only acts for priceIdentifier "gold" and a user marked new ("1"). The request runs on the
     * thread pool. If the server status is "1", the stored ids are reset to "0", the email is
     * emptied and the user is marked not new. I/O failures are only printed and leave preferences
     * unchanged.
     */
    private void unlinkUser() {
        if (priceIdentifier.equals("gold")) {
            if (isNewUser != null && isNewUser.equals("1")) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        ApiServices apiServices = ApiServiceFactory.createServicesService();
                        try {
                            com.evrorex.biblimags.models.Status status = apiServices.unlinkusr(uuid).execute().body();
                            if (status != null && status.getStatus().equals("1")) {
                                PreferenceHelper.getInstance(WebViewActivity.this).putString("uid", "0");
                                PreferenceHelper.getInstance(WebViewActivity.this).putString("uuid", "0");
                                PreferenceHelper.getInstance(WebViewActivity.this).putString("email", "");
                                PreferenceHelper.getInstance(WebViewActivity.this).putString("isNewUser", "0");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Only "gold" purchases write anything. A user the database already knows (id neither empty
     * nor "0") gets only is_new_user saved, and the method returns. Otherwise a full record is
     * built from the Intent user id, the preference uuid and the email, with the remaining fields
     * set to zero or empty.
     */
    private void saveTransaction() {
        if (priceIdentifier.equals("gold")) {
            if (userDetails != null && userDetails.getUserID() != null &&
                    !userDetails.getUserID().equals("") && !userDetails.getUserID().equals("0")) {
                ContentValues userData = new ContentValues();
                userData.put("is_new_user", "" + isNewUser);
                MagazineDao dao = new MagazineDao(this);
                if (!dao.openDatabase().isOpen()) {
                    dao.openWritableDatabase();
                }
                dao.saveUserDetails(userData);
                return;
            }
        }
        if (priceIdentifier.equals("gold") && userId != null && !userId.equals("0")) {
            // Only "0" and "1" are saved; any other isNewUser value skips the write.
            if (isNewUser != null && (isNewUser.equals("0") || isNewUser.equals("1"))) {
                ContentValues userData = new ContentValues();
                userData.put("uuid", "" + uuid);
                userData.put("user_id", "" + userId);
                userData.put("is_publisher", "" + 0);
                userData.put("lib_usr_id", "" + 0);
                userData.put("is_fb_usr", "" + 0);
                userData.put("usr_f_name", "" + "");
                userData.put("usr_email", "" + email);
                userData.put("usr_img", "" + "");
                userData.put("fb_graph_id", "" + "");
                userData.put("is_new_user", "" + isNewUser);
                MagazineDao dao = new MagazineDao(this);
                if (!dao.openDatabase().isOpen()) {
                    dao.openWritableDatabase();
                }
                dao.saveUserDetails(userData);
            }
        }
    }

    /**
     * super runs first, so the activity is already finishing when the unlink request starts. Any
     * exception from unlinkUser is reported rather than thrown.
     */
    public void onBackPressed() {
        super.onBackPressed();
        try {
            unlinkUser();
        } catch (Exception e) {
            CrashReporter.recordException2(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview_activity);
        MagazineDao dao = new MagazineDao(this);
        if (!dao.openDatabase().isOpen()) {
            dao.openWritableDatabase();
        }
        // The "screen_type" string resource picks the orientation: "1" locks portrait, and any
        // other value follows the sensor.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        FrameLayout back = (FrameLayout) findViewById(R.id.menuButton);
        menuLayout = (FrameLayout) findViewById(R.id.menu_layout);
        searchLayout = (LinearLayout) findViewById(R.id.searchLinear);
        titleHeader = (LinearLayout) findViewById(R.id.titleHeader);
        progressLayout = (FrameLayout) findViewById(R.id.progressLay);
        progressBar = (ProgressBar) findViewById(R.id.webview_progressbar_Horizontal);
        backArrow = (ImageView) findViewById(R.id.backArrow);

        backArrow.setVisibility(View.VISIBLE);

        searchLayout.setVisibility(View.GONE);
        back.setVisibility(View.GONE);
        TextView text = (TextView) findViewById(R.id.progress_txt);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUserAgentString("1");
        webView.getSettings().setBuiltInZoomControls(true);
        // An absent or empty email becomes ""; it is later placed in the gold request body.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("email")) {
            email = getIntent().getExtras().getString("email", "");
        }
        if (email == null || (email != null && email.equals(""))) {
            email = "";
        }
        // Same fallback for duration: an absent or empty value becomes "1".
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("duration")) {
            duration = getIntent().getExtras().getString("duration", "1");
        }
        if (duration == null || (duration != null && duration.equals(""))) {
            duration = "1";
        }
        // These may be null when the Intent lacks them; string concatenation then writes "null"
        // into the address.
        userId = getIntent().getStringExtra("userId");
        magId = getIntent().getStringExtra("magId");
        issueId = getIntent().getStringExtra("issueId");
        String subscDuration = getIntent().getStringExtra("subscDuration");
        String editionPrice = getIntent().getStringExtra("editionPrice");
        // Commas are removed and the rest is split on spaces, so "USD 1,299.00" becomes ["USD",
        // "1299.00"]. Items "1" and "2" read index 0 as currency and index 1 as price, so the
        // value needs both parts.
        editionPrice = editionPrice.replace(",", "");
        String priceParam[] = editionPrice.split(" ");
        subscription = getIntent().getStringExtra("subscription");
        itemId = getIntent().getStringExtra("itemId");
        String isNewstand = getIntent().getStringExtra("isNewstand");
        priceIdentifier = getIntent().getStringExtra("priceIdentifier");
        String ccCode = getIntent().getStringExtra("cc_code");
        String reference = getIntent().getStringExtra("reference");
        String deviceName = getIntent().getStringExtra("deviceName");
        String deviceLanguage = getIntent().getStringExtra("deviceLanguage");
        String localCur = getIntent().getStringExtra("local_cur");
        String localPrice = getIntent().getStringExtra("local_price");
        // The assignments run in order. If reading the user flag throws, isNewUser and uuid have
        // already been loaded; the exception is reported and the page still opens.
        try {
            userDetails = dao.getUserDetails();
            isNewUser = PreferenceHelper.getInstance(this).getString("isNewUser", "0");
            uuid = PreferenceHelper.getInstance(this).getString("uuid", "0");
            if (userDetails.getIsFBUser().equals("1")) {
                EventTracker tracker = new EventTracker(this);
                // The event name comes from the "flurry" extra, and the value is the
                // comma-stripped price.
                tracker.logEvent(getIntent().getStringExtra("flurry"), editionPrice);
            }
        } catch (Exception e) {
            CrashReporter.recordException2(e);
        }

        // The header works as a close control and undoes a new gold user first.
        titleHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                unlinkUser();
                finish();

            }
        });

        webView.setWebViewClient(new WebViewClient() {
            String success = getString(R.string.purchase_completed_successfully);
            String failure = getString(R.string.purchase_failed);
            String cancel = getString(R.string.purchase_cancelled);

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // These are substring checks in this order, so an address containing both
                // "success" and "cancel" counts as success. Success returns result 101 with
                // subscription, issueId and priceIdentifier; the "" + prefix turns a null into
                // "null". Gold purchases skip the toast.
                if (url.contains("success")) {
                    if (!priceIdentifier.equals("gold")) {
                        Toast.makeText(WebViewActivity.this, success, Toast.LENGTH_LONG).show();
                    }
                    saveTransaction();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("subscription", "" + subscription);
                    returnIntent.putExtra("issueId", "" + issueId);
                    returnIntent.putExtra("priceIdentifier", "" + priceIdentifier);
                    setResult(101, returnIntent);
                    finish();

                } else if (url.contains("failure")) {
                    Toast.makeText(WebViewActivity.this, failure, Toast.LENGTH_LONG).show();
                    setResult(-101);
                    paymentFailed = true;
                    unlinkUser();
                } else if (url.contains("cancel")) {
                    Toast.makeText(WebViewActivity.this, cancel, Toast.LENGTH_LONG).show();
                    setResult(102);
                    unlinkUser();
                    finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, android.net.http.SslError error) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            // One fixed terms address opens in WebPageActivity instead. Returning true stops this
            // WebView from loading it, and every other address gets the default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.equalsIgnoreCase("https://portal.vendor.example/terms-and-conditions/")) {
                    Intent intent = new Intent(WebViewActivity.this, WebPageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        // Only onProgressChanged adds behavior here; the other overrides just delegate to the
        // default.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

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
                progressBar.setProgress(newProgress);

                // At 100 the bar is reset to 0, so it shows empty once a page has finished
                // loading.
                if (newProgress == 100) {
                    progressBar.setProgress(0);
                }

            }
        });

        // itemId picks the request. "1" and "2" load a GET address built from the Intent values
        // and the split price. "3" either posts the gold form or loads a GET form with the country
        // code and priceIdentifier as type. Any other itemId loads nothing.
        if (itemId.equals("1")) {
            String domain = ApiServiceFactory.url("https://payment.vendor.example");
            String file_name = "android/index.php?";
            paymentUrl = domain + "/" + file_name + "user_id=" + userId + "&mag_id=" + magId + "&issue_id=" + issueId +
                    "&duration=" + subscDuration + "&price=" + priceParam[1] + "&is_newstand=" + isNewstand + "&currency=" +
                    priceParam[0] + "&cc_code=" + ccCode + "&local_cur=" + localCur + "&local_price=" + localPrice;
            webView.loadUrl(paymentUrl);
        } else if (itemId.equals("2")) {
            // Forced to "0" so a success result reports no subscription for this item.
            subscription = "0";
            String domain = ApiServiceFactory.url("https://www.vendor.example");
            String file_name = "book_checkout_v4.php?";
            paymentUrl = domain + "/" + file_name + "user_id=" + userId + "&book_id=" + magId +
                    "&is_newstand=" + isNewstand + "&currency=" + priceParam[0] + "&price=" + priceParam[1];
            webView.loadUrl(paymentUrl);

        } else if (itemId.equals("3")) {
            if (priceIdentifier.equalsIgnoreCase("gold")) {
                // The gold request sends fixed currency and price values, not the ones parsed from
                // editionPrice.
                extraParams = "&email=" + email + "&user_id=" + userId + "&currency=USD&price=5.99" + "&cc_code=" + ccCode +
                        "&local_cur=INR&local_price=399";
                String domain = ApiServiceFactory.url("https://payment.vendor.example");
                // Only duration "6" uses the first path and appends "&duration=6". Every other
                // value, including the default "1", posts to the second path without a duration.
                if (duration != null && duration.equals("6")) {
                    String file_name = "android/paygold";
                    paymentUrl = domain + "/" + file_name;
                    byte[] postData = cz.msebera.android.httpclient.util.EncodingUtils.getBytes(extraParams + "&duration=" + 6, "base64");
                    // postUrl sends these bytes as the POST body, so the values do not appear in
                    // the address.
                    webView.postUrl(paymentUrl, postData);
                } else {
                    String file_name = "android/guestgold";
                    paymentUrl = domain + "/" + file_name;
                    byte[] postData = cz.msebera.android.httpclient.util.EncodingUtils.getBytes(extraParams, "base64");
                    webView.postUrl(paymentUrl, postData);
                }
            } else {
                String domain = ApiServiceFactory.url("https://services.vendor.example");
                String file_name = "services/mobile/v4/nl/braintree/payment_form.php?";
                paymentUrl = domain + "/" + file_name + "user_id=" + userId + "&country=" + ccCode + "&type=" + priceIdentifier + "&trail=" + 1;
                webView.loadUrl(paymentUrl);
            }
        }
    }
}
