/*
 * Drives the gold subscription flow for one host screen. startSubscriptionFlow auto-logs in on a
 * pool thread and then takes one of three paths. It verifies a returning user, hands a new user to
 * the host, or opens the login screen. verifyPurchase runs GoldSyncTask, which fetches the gold
 * magazine list, replaces the local gold table and reports the outcome through
 * SubscriptionCallback. showAutoLoginDialog shows a confirmation or registration dialog, and
 * dismissing it may notify the host or start another verification. The context must be an Activity
 * implementing SubscriptionCallback, and userDetails2 must be set before startSubscriptionFlow or
 * showAutoLoginDialog runs.
 */
package com.evrorex.biblimags.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.biblimags.CampaginDialog;
import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.analytics.UserDataApi;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.GetMagGold;
import com.evrorex.biblimags.models.User;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.pdf.PDFActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class GoldSubscriptionHelper {

    /**
     * Host callback. The constructor casts the context to it, and setContext replaces it only when
     * the new context implements the interface.
     */
    private SubscriptionCallback listener3;
    private Context context;
    private MagazineDao localDb;
    private ProgressDialog progressDialog;
    private User user = new User();
    private UserDataApi goldApi;
    private LinearLayout rootLayout;
    /**
     * Set by startSubscriptionFlow for returning users. It is read once by showAutoLoginDialog,
     * which clears it after showing the already-gold message.
     */
    private boolean alreadyGoldUser = false;

    /**
     * The cast throws ClassCastException unless context implements SubscriptionCallback. Other
     * methods cast context to Activity, so the host has to be both.
     */
    public GoldSubscriptionHelper(Context context, ProgressDialog progressDialog, MagazineDao helper, UserDataApi dataApi) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.listener3 = (SubscriptionCallback) context;
        localDb = helper;
        goldApi = dataApi;
    }
    /**
     * Shared profile of the current user. It is supplied by setUserDetails, reloaded from the
     * database by GoldSyncTask and replaced after a successful registration update. The dialog
     * reads it on the UI thread and the tasks read it on background threads.
     */
    private UserDetails userDetails2;

    /**
     * Full-screen terms page, opened from the terms link in the auto-login dialog and closed by
     * its close strip.
     */
    private void showTermsDialog() {

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
        dialog.setContentView(R.layout.term_and_condition);

        dialog.setCanceledOnTouchOutside(true);
        final WebView webView = (WebView) dialog.findViewById(R.id.mTerm_Webview);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptEnabled(true);

        LinearLayout mTerm_Close_Linear = (LinearLayout) dialog.findViewById(R.id.closeLoginLinear);
        mTerm_Close_Linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });



        webView.loadUrl("https://www.reader.example/terms-and-conditions/");

        // The client only delegates to the defaults. Setting any WebViewClient keeps link
        // navigation inside this WebView instead of handing it to a browser.
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Anchors to the activity's content view, so context must be an Activity. The "" + prefix
     * turns a null message into the text "null" instead of throwing.
     */
    private void showSnackbar(String msg) {
        Snackbar mSnackbar = Snackbar.make(((Activity) context).findViewById(android.R.id.content), "" + msg, Snackbar.LENGTH_LONG);
        mSnackbar.setActionTextColor(Color.WHITE);
        View mView = mSnackbar.getView();
        TextView mTextView = (TextView) mView.findViewById(R.id.snackbar_text);
        mTextView.setGravity(Gravity.FILL_VERTICAL);
        mTextView.setTextColor(Color.YELLOW);
        mSnackbar.show();
    }

    /**
     * Auto-logs in off the main thread, then on the UI thread picks one of three paths. A
     * returning user goes to verification. A new user is handed to the host through
     * onUserAuthenticated. Anyone without a stored id is sent to the login screen.
     */
    public void startSubscriptionFlow() {

        new AsyncTask<Void,Void,Void>() {

            // Filled in on the pool thread and read in onPostExecute, which runs after
            // doInBackground has returned.
            String userId = "", userEmail = "";

            @Override
            protected Void doInBackground(Void... voids) {


                // Reads the country code from userDetails2, so setUserDetails must have been
                // called first.
                user = AppUtils.autoLogin(context,userDetails2.getCountry_Code());
                // A missing uid defaults to "0", which the check below treats the same as logged
                // out.
                userId = PreferenceHelper.getInstance(context).getString("uid", "0");
                userEmail = PreferenceHelper.getInstance(context).getString("email", "");

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // If the activity is closing when the background step finishes, all UI work is
                // skipped.
                if (!((Activity)context).isFinishing()) {
                    // An id that is null, empty or "0" means no logged-in user, and the login
                    // screen is started with request code 500.
                    if (userId != null && !userId.equals("") && !userId.equals("0")) {

                        // A missing flag defaults to "0", so that user takes the returning-user
                        // branch.
                        String isNewUser = PreferenceHelper.getInstance(context).getString("isNewUser", "0");

                        // The helper marks the user as already gold, so the next auto-login dialog
                        // shows that message. The progress dialog is shown first, which means
                        // verifyPurchase finds it showing and keeps the "initiating" message.
                        if (isNewUser.equals("0")) {
                            setAlreadyGoldUser(true);
                            if (progressDialog != null && !progressDialog.isShowing()) {
                                progressDialog.setMessage(context.getResources().getString(R.string.initiating_purchase));
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.setIndeterminate(true);
                                progressDialog.show();
                            }
                            // The auth token is passed as verifyPurchase's productId argument and
                            // goes through to the gold API call.
                            verifyPurchase(PreferenceHelper.getInstance(context).getAuthToken(context));
                        } else {
                            // Analytics run only when the host is the campaign dialog. Any failure
                            // there is reported and does not stop the callback below.
                            if(context instanceof CampaginDialog){
                                try {
                                    FlurryAgent.onStartSession(context);
                                    new EventTracker(context).logEvent("Subscribe");
                                    FlurryAgent.onEndSession(context);

                                    HashMap<String, Object> atParams = new HashMap<>();
                                    atParams.put("OS", "Android");
                                    atParams.put("Page", "Auto");
                                    atParams.put("Event", "Subscribe");
                                    if(AppUtils.isReferred(context)){
                                        atParams.put("Button", "1 month");
                                        atParams.put("Button", "1 year without family");
                                    }
                                    AppUtils.trackGoldPopup(context,atParams);
                                } catch (Exception ex){
                                    CrashReporter.recordException2(ex);
                                }
                            }
                            // For a new user the id and email go to the host, which decides what
                            // happens next.
                            if (listener3 != null) {
                                listener3.onUserAuthenticated(userId, userEmail);
                            }
                        }
                    } else {
                        ((Activity)context).startActivityForResult(new Intent(context, LoginNewActivity.class)
                                .putExtra("fromActivity", "IssueScreen"), 500);
                    }
                }
                super.onPostExecute(aVoid);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * The verifying message appears only if no progress dialog is already up and the activity is
     * alive. GoldSyncTask then starts on the thread pool, so repeated calls can sync concurrently.
     * Every shown caller passes the auth token here.
     */
    public void verifyPurchase(String productId) {
        if (progressDialog != null && !progressDialog.isShowing() && !((Activity) context).isFinishing()) {
            progressDialog.setMessage(context.getResources().getString(R.string.verfying_your_purchase));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        new GoldSyncTask(productId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The background step reloads the user from the database and, for a real user id, asks the API
     * for gold magazines and saves them locally. The UI step then reports result to the host and
     * closes the progress dialog.
     */
    private class GoldSyncTask extends AsyncTask<Void, Void, Void> {

        String productId;
        private String userUuid= "", userId = "";

        /**
         * Stays "" when the user id is missing or an exception is thrown. It becomes "1" when a
         * non-empty list was saved and "0" when the API returned none or null. It goes to
         * onGoldStatusUpdated unchanged.
         */
        String result = "";

        public GoldSyncTask(String productId) {
            this.productId = productId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Replaces the helper's userDetails2 with the stored record, so later dialogs see
                // the database copy. A null record throws here and leaves result as "".
                userDetails2 = localDb.getUserDetails();
                userId = userDetails2.getUserID();
                userUuid = userDetails2.getUuID();
                Log.v("ReaderApp", "GoldSubscription userId: " + userId);
                Log.v("ReaderApp", "GoldSubscription uuid: " + userUuid);

                // The device's ANDROID_ID is sent along with the gold request.
                String deviceId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                if (userId != null && !userId.equals("") && !userId.equals("0")) {
                    ArrayList<GetMagGold> goldLists = goldApi.getGoldMagazines(userUuid, "0", productId, deviceId);
                    if (goldLists != null && goldLists.size() > 0) {
                        // The old rows are cleared before saving so the table holds only the
                        // latest list. This happens only for a non-empty list, so an empty or null
                        // response keeps the previous rows.
                        localDb.clearGoldTable();
                        localDb.saveMagGold(userUuid, goldLists);
                        ContentValues values = new ContentValues();
                        // Stored in whole seconds, for example 12345678 ms becomes "12345".
                        values.put("mag_gold_lst_ad_dt", "" + System.currentTimeMillis() / 1000);
                        localDb.saveUserDetails(values);
                        result = "1";
                    } else {
                        result = "0";
                    }
                }
            } catch (Exception ex){
                // The exception can only come before result is assigned, so the host then receives
                // "".
                CrashReporter.recordException2(ex);
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The callback is skipped when the activity is finishing, but the progress dialog is
            // still dismissed below.
            if (!((Activity)context).isFinishing() && listener3 != null) {
                listener3.onGoldStatusUpdated(result);
            }

            // Dismissing can throw if the dialog's window is no longer attached. That error is
            // reported instead of crashing.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex){
                ex.printStackTrace();
                CrashReporter.recordException2(ex);
            }
        }
    }

    public void setAlreadyGoldUser(boolean alreadyGoldUser) {
        this.alreadyGoldUser = alreadyGoldUser;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails2 = userDetails;
    }

    /**
     * Lets the helper follow a new host. If the new context does not implement the callback, the
     * previous listener stays, so callbacks keep reaching the old host.
     */
    public void setContext(Context context) {
        this.context = context;
        if (context instanceof SubscriptionCallback) {
            this.listener3 = (SubscriptionCallback) context;
        }
    }

    /**
     * onGoldStatusUpdated gets "1", "0" or "" from GoldSyncTask, and "1" from the auto-login
     * dialog's dismiss handler. onDatePickerRequested comes from the registration form's date
     * fields.
     */
    public interface SubscriptionCallback {
        void onUserAuthenticated(String userId, String userEmail);
        void onGoldStatusUpdated(String result);

        void onDatePickerRequested();
    }

    /**
     * isGold shows an "almost done" panel, and its button opens the registration form for new
     * users. Otherwise a thank-you or already-gold message appears with a button that closes the
     * dialog. The registration form edits name, password, gender and birth date for the stored
     * email.
     */
    public void showAutoLoginDialog(final boolean isGold) {


        Point p = AppUtils.getScreenSize(context);
        String screenType = context.getResources().getString(R.string.screen_type);
        int dialogWidth;

        // Width is a share of the screen width, multiplied before dividing to keep integer
        // precision. For a 1080 px screen in orientation 1 with type "2", 1080*85/100 gives 918
        // px. Type "3" gives 648 px and other types give 1047 px. Any other orientation always
        // gives 60%, which is 648 px.
        if (AppUtils.getOrientation(context) == 1) {

            if (screenType.equals("2")) {
                dialogWidth = p.x * 85 / 100;
            } else if (screenType.equals("3")) {
                dialogWidth = p.x * 60 / 100;
            } else {
                dialogWidth = p.x * 97 / 100;
            }
        } else {
            dialogWidth = p.x * 60 / 100;
        }


        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.auto_login);
        Window window = dialog.getWindow();
        window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        View close = dialog.findViewById(R.id.closeBtn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        final LinearLayout confirmLay = (LinearLayout) dialog.findViewById(R.id.successLayout);
        final ScrollView scrollContainer = (ScrollView) dialog.findViewById(R.id.scrollContainer);

        final ImageView label1 = (ImageView) dialog.findViewById(R.id.label1);
        final AppCompatTextView label2 = (AppCompatTextView) dialog.findViewById(R.id.label2);
        final AppCompatTextView label3 = (AppCompatTextView) dialog.findViewById(R.id.label3);
        final Button button = (Button) dialog.findViewById(R.id.btnRegister);


        final LayoutInflater inflater = LayoutInflater.from(context);
        final LinearLayout registerLay;
        // Screen type "1" picks the mobile form layout, and any other value picks the default one.
        if (screenType.equals("1")) {
            registerLay = (LinearLayout) inflater.inflate(R.layout.regiter_form_mobile, null);
        } else {
            registerLay = (LinearLayout) inflater.inflate(R.layout.regiter_form, null);
        }
        registerLay.setGravity(Gravity.CENTER);
        final LinearLayout registerLinear = (LinearLayout) registerLay.findViewById(R.id.linear_Registration);

        final EditText firstname_Reg = (EditText) registerLay.findViewById(R.id.firsName_Reg);
        final EditText password_Reg = (EditText) registerLay.findViewById(R.id.password_Reg);
        final EditText email_Reg = (EditText) registerLay.findViewById(R.id.email_Reg);
        final TextView email_Regtxt = (TextView) registerLay.findViewById(R.id.email_Regtxt);

        final Button btn_Reg = (Button) registerLay.findViewById(R.id.btn_Reg);


        LinearLayout container = (LinearLayout) registerLay.findViewById(R.id.container);

        // The editable email is hidden and the stored address shown as text. The form therefore
        // submits the email as it was when the dialog was built.
        email_Reg.setVisibility(View.GONE);
        email_Regtxt.setVisibility(View.VISIBLE);
        email_Regtxt.setText("" + userDetails2.getUsrEmail());

        btn_Reg.setText("" + context.getResources().getString(R.string.submit));
        scrollContainer.addView(registerLay);


        registerLay.findViewById(R.id.dummyLabel0).setVisibility(View.VISIBLE);
        registerLay.findViewById(R.id.dummylabel1).setVisibility(View.GONE);
        registerLay.findViewById(R.id.dummylabel2).setVisibility(View.GONE);
        registerLay.findViewById(R.id.dummylabel4).setVisibility(View.GONE);

        final TextView dob = (TextView) registerLay.findViewById(R.id.date);
        final LinearLayout dateLayout = (LinearLayout) registerLay.findViewById(R.id.datelay);
        final LinearLayout clearDobBtn = (LinearLayout) registerLay.findViewById(R.id.mLinearDobClear);

        final TextView gender_Reg = (TextView) registerLay.findViewById(R.id.mTxtGender);
        gender_Reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showGenderDialog(context, gender_Reg);
            }
        });

        // The date row and the date text both give the picker work to AppUtils.createDateListener,
        // with the text and clear button as targets, before asking the host to show the picker.
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.createDateListener(dob,clearDobBtn);
                if (listener3 != null) {
                    listener3.onDatePickerRequested();
                }
            }
        });

        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.createDateListener(dob,clearDobBtn);
                if (listener3 != null) {
                    listener3.onDatePickerRequested();
                }
            }
        });

        // Resets the date text to the placeholder string and hides the button, and does nothing
        // when the button is already hidden.
        clearDobBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clearDobBtn.getVisibility() == View.VISIBLE) {
                    dob.setText(context.getResources().getString(R.string.dob));
                    clearDobBtn.setVisibility(View.GONE);
                }
            }
        });


        // Runs on every dismissal, including the close button, an outside touch and a successful
        // registration. The already-gold case is spotted by the message text. For it, a
        // PDFActivity host gets "1", and a HomeActivity host gets "1" only when selectedId is "1".
        // In other cases a HomeActivity with selectedId "1" re-verifies and returns. Any other
        // host re-verifies only when isGold is false.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Html.fromHtml strips the tags, so the plain string still appears in the styled
                // text and contains finds it.
                if(label3.getText().toString().contains(context.getResources().getString(R.string.u_r_already_gold_user))){
                    if (context instanceof PDFActivity && listener3 != null) {
                        listener3.onGoldStatusUpdated("1");
                    } else if (context != null && context instanceof HomeActivity) {
                        if (HomeActivity.selectedId.equals("1"))
                            listener3.onGoldStatusUpdated("1");
                    }
                } else {

                    if (context != null && context instanceof HomeActivity) {

                        // For HomeActivity with selectedId "1", verification runs and returns
                        // early, so the isGold check below is skipped.
                        if (HomeActivity.selectedId.equals("1")) {
                            verifyPurchase(PreferenceHelper.getInstance(context).getAuthToken(context));
                            return;
                        }


                    }

                    // With isGold true nothing runs here. Dismissing the almost-done panel or the
                    // registration form therefore starts no sync, except for a HomeActivity with
                    // selectedId "1".
                    if (!isGold) {
                        verifyPurchase(PreferenceHelper.getInstance(context).getAuthToken(context));
                    }
                }

            }
        });

        // The almost-done panel hides the scroll container that holds the registration form until
        // the button reveals it.
        if (isGold) {
            label1.setImageResource(R.drawable.thumbs_up_2x);
            label2.setText(context.getResources().getString(R.string.almost_done));
            label3.setText(context.getResources().getString(R.string.almost_done_complete));
            confirmLay.setVisibility(View.VISIBLE);
            scrollContainer.setVisibility(View.GONE);
            registerLinear.setVisibility(View.GONE);

        } else if (userDetails2.getIsNewUser() != null && userDetails2.getIsNewUser().equals("1")) {
            // This is a new user who did not come through the gold path. The button's click
            // handler opens the registration form.
            label3.setText(context.getResources().getString(R.string.thanks_for_gold_subsc)
                    + " " + context.getResources().getString(R.string.one_step_away));
        } else {

            // This branch is reached after startSubscriptionFlow's returning-user path has set the
            // flag.
            if (alreadyGoldUser) {
                label2.setVisibility(View.GONE);
                label3.setText(Html.fromHtml("<font color='black'>"
                        + context.getResources().getString(R.string.hi_hello)
                        + " " + "<b>"+userDetails2.getUsrEmail()+",</b>"
                        + " " + context.getResources().getString(R.string.u_r_already_gold_user)
                        + " " + context.getResources().getString(R.string.happy_reading) + "</font>"));
                // Cleared so that only the first dialog after a returning-user sign-in shows this
                // message.
                setAlreadyGoldUser(false);
            } else {
                label3.setText(context.getResources().getString(R.string.thanks_for_gold_subsc)
                        + " " + context.getResources().getString(R.string.happy_reading));
            }
            // The button is a fixed 150 dp wide, and in this branch its click handler only
            // dismisses the dialog.
            button.setLayoutParams(new LinearLayout.LayoutParams((int) AppUtils.dpToPixels(150, context), LinearLayout.LayoutParams.WRAP_CONTENT));
            button.setPadding(10, 10, 10, 10);
            button.setText(context.getResources().getString(R.string.ok));
        }


        // Each field's text turns black when it gains focus, and losing focus leaves the colour as
        // it is.
        firstname_Reg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    firstname_Reg.setTextColor(Color.BLACK);
                }
            }
        });
        password_Reg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    password_Reg.setTextColor(Color.BLACK);
                }
            }
        });
        email_Reg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    email_Reg.setTextColor(Color.BLACK);
                }
            }
        });
        // userDetails2 is read at click time, so an update made in between changes the branch. New
        // users get a white background, the confirmation panel hidden and the form shown. Everyone
        // else dismisses, which runs the dismiss listener.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (userDetails2.getIsNewUser() != null && userDetails2.getIsNewUser().equals("1")) {
                    dialog.findViewById(R.id.container).setBackgroundColor(Color.parseColor("#ffffff"));
                    confirmLay.setVisibility(View.GONE);
                    scrollContainer.setVisibility(View.VISIBLE);
                    registerLinear.setVisibility(View.VISIBLE);
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });

        dialog.findViewById(R.id.mTxtTerms_and_Conditions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTermsDialog();
            }
        });

        // Needs a non-empty email and first name and a password of at least five characters. For
        // example, "abcd" fails with the password-size message even when the other fields are
        // filled. An empty name with a five-letter password gets the fill-all message.
        btn_Reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String email = "" + email_Regtxt.getText().toString();
                final String firstname = "" + firstname_Reg.getText().toString();
                final String password = "" + password_Reg.getText().toString();
                // After the clear button is used this holds the placeholder string, which is sent
                // unchanged.
                final String dobStr = "" + dob.getText().toString();

                if (email.length() > 0 && firstname.length() > 0 && password.length() >= 5) {


                    new AsyncTask<Void, Void, UserDetails>() {

                        @Override
                        protected void onPreExecute() {
                            if (progressDialog != null && !progressDialog.isShowing()) {
                                progressDialog.setMessage(context.getResources().getString(R.string.please_wait_loading));
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.setIndeterminate(true);
                                progressDialog.show();
                            }
                            super.onPreExecute();
                        }

                        @Override
                        protected UserDetails doInBackground(Void... voids) {
                            String versionName = "";
                            try {
                                // If the package lookup fails, the version name stays "".
                                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                            } catch (PackageManager.NameNotFoundException ex) {
                                ex.printStackTrace();
                            }
                            // Country code and user id come from userDetails2 as it stands when
                            // the task runs. Gender comes from the static AppUtils.genderCode.
                            UserDetails userDetails1 = AppUtils.updateUserDetails(context, email, password, firstname, "", AppUtils.genderCode + "", dobStr, userDetails2.getCountry_Code(), "Android", versionName, "", userDetails2.getUserID());
                            return userDetails1;
                        }

                        @Override
                        protected void onPostExecute(UserDetails userDetails1) {
                            // A non-null result replaces the shared profile. Dismissing the dialog
                            // then runs its dismiss listener, which may start a verification.
                            if (userDetails1 != null) {
                                userDetails2 = userDetails1;
                                showSnackbar(context.getResources().getString(R.string.user_profile_updated));
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } else {
                                // A null result keeps the dialog open so the user can retry, and
                                // closes the progress dialog.
                                showSnackbar(context.getResources().getString(R.string.some_thing_went_wrong));
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }

                            super.onPostExecute(userDetails1);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    if (password.length() < 5){
                        showSnackbar(context.getResources().getString(R.string.password_size));
                    } else {
                        showSnackbar(context.getResources().getString(R.string.please_fill_all_the_feilds));
                    }
                }
            }
        });
    }


}
