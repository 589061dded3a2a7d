/*
 * Drives a settings screen: it inflates the layout, binds its views and shows either a guest or a
 * signed-in account, then routes clicks to login, registration, password change, logout, rating,
 * location settings and pages shown in an embedded WebView. The host must call setContext before
 * onCreateView, because initPreferences, the database and every toast read that field. Button
 * captions double as state: updateUserStatus sets them, and the click handlers compare against
 * them to pick an action. Network work runs in AsyncTasks that share progressDialog, and results
 * from the login screen (request code 110) reload the stored user and refresh the captions.
 */
package com.evrorex.biblimags.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;
import com.flurry.android.FlurryAgent;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.SettingsActivity;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.UserChangePassword;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Created through newInstance with no arguments; its collaborators come from setContext and from
 * the views found in onCreateView.
 */
public class SettingsFragment extends Fragment {

    /**
     * Prefix to which rateButton appends the running package name, e.g. package a.b gives
     * ...details?id=a.b, which is then opened with ACTION_VIEW.
     */
    public String playStoreUrl = "https://play.google.com/store/apps/details?id=";
    private Typeface typeface;
    private Context context;
    private PreferenceHelper prefs;
    private MagazineDao userDatabase;
    private UserDetails userDetails;
    private DisplayMetrics displayMetrics;
    /**
     * Starts empty and is compared with "1" in createLayoutParams; any other value selects the
     * narrower 1.4 divisor.
     */
    private String layoutType = "";

    /**
     * languageCodeValue holds the default locale's language, falling back to en, and is appended
     * to the terms and privacy URLs; versionString holds the caption built in
     * setupSettingsListeners.
     */
    private String versionString, languageCodeValue = "";
    /**
     * Both are bound from the same view id in onCreateView; only webView is configured and loaded.
     */
    private WebView webView, aboutWebView;
    /**
     * Recreated on every change-password request and dismissed by ChangePasswordTask when the
     * server reports success.
     */
    private Dialog passwordDialog;
    private TextView txtTitle, logoutButton, changePasswordButton, userStatusLabel, currentLibName;
    private EditText currentPassword, newPassword, reNewpassword;
    private TextView savePassword, titleLabel, closeDialogButton, rateButton, locationText, locationButton, privacyButton, termsButton, versionText;
    private LinearLayout backButton, accountButton, openSourceLayout, accountLayout;
    private ImageView closeButton;
    private SwitchCompat switchCompat;
    private LinearLayout settingsButton;
    private LinearLayout settingsView;
    private FrameLayout settingsLayout, progressLayout;
    private RelativeLayout switchLayout;
    private LinearLayout srzLayout;
    private AppCompatTextView profileNameView, profileEmailView;
    /**
     * Shared by ChangePasswordTask and LogoutTask: each shows it only if it is not already showing
     * and dismisses it when done, and onDestroy dismisses it as well.
     */
    private ProgressDialog progressDialog;

    /**
     * Receives the WebView load percentage from the chrome client, e.g. "45%".
     */
    private TextView progressText;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Installs the navigation and progress clients on webView; the terms, privacy and open-source
     * handlers call it after each loadUrl.
     */
    private void setupWebViews() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Contact schemes such as tel: or mailto: are handed to whichever app resolves
                // ACTION_VIEW for them, and true is returned so the WebView does not try to load
                // them itself.
                if (url.startsWith("tel:") || url.startsWith("sms:")
                        || url.startsWith("smsto:") || url.startsWith("mailto:")
                        || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    getContext().startActivity(intent);
                } else {
                    // Any other URL is loaded into the same view, and the superclass's default
                    // decision is returned.
                    view.loadUrl(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);
                // Every callback updates the percentage text; the overlay is re-shown for partial
                // progress only if it was hidden, and hidden at 100, so a load reporting 30, 70,
                // 100 keeps the overlay up until the last step.
                progressText.setText(Integer.toString(newProgress) + "%");
                if (newProgress < 100 && progressLayout.getVisibility() == View.GONE) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
                if (newProgress == 100) {
                    progressLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Must run before anything touches userDatabase or prefs: it opens the database for writing,
     * which onCreateView then reads for the current user.
     */
    private void initPreferences() {
        progressDialog = new ProgressDialog(context);
        userDatabase = new MagazineDao(context);
        userDatabase.openWritableDatabase();
        prefs = PreferenceHelper.getInstance(context);
        context.getResources();
        displayMetrics = new DisplayMetrics();
        // Resets the change flags each time the view is created; LogoutTask later sets
        // login_logout to true, so a true value can only come from this visit.
        prefs.putBoolean("location_changed", false);
        prefs.putBoolean("language_changed", false);
        prefs.putBoolean("myinterest_changed", false);
        prefs.putBoolean("parental_control_changed", false);
        prefs.putBoolean("login_logout", false);

    }


    /**
     * Wires the click handlers after the views are bound; updateUserStatus runs first so the
     * captions the handlers compare against are already set.
     */
    private void setupListeners() {
        updateUserStatus();
        createLayoutParams();
        setupSettingsListeners();

        changePasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A signed-in user sees the change-password caption, so the dialog opens only when
                // online; a guest sees the register caption, which instead opens the login screen
                // with request code 110.
                if (changePasswordButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.change_password))) {
                    if (AppUtils.isNetworkConnected(context)) {
                        showChangePasswordDialog("changepassword");
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.please_check_your_internet)
                                , Toast.LENGTH_LONG).show();
                    }
                }
                if (changePasswordButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.loginPage_register))) {
                    startActivityForResult(new Intent(context, LoginNewActivity.class), 110);
                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The logout caption marks a signed-in user; logging out needs the network,
                // otherwise only a toast appears.
                if (logoutButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.logout))) {
                    if (AppUtils.isNetworkConnected(context)) {
                        new LogoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.please_check_your_internet)
                                , Toast.LENGTH_LONG).show();
                    }
                }
                // Compared against the uppercased form because updateUserStatus sets the guest
                // caption with toUpperCase(Locale.ENGLISH); a match opens the login screen, whose
                // result reloads the user in onActivityResult.
                if (logoutButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.login).toUpperCase(Locale.ENGLISH))) {
                    startActivityForResult(new Intent(context, LoginNewActivity.class), 110);
                }


            }
        });

        locationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent location_Intent = new Intent(
                        context,
                        SettingsActivity.class);
                startActivityForResult(location_Intent, 333);

            }
        });
        // The switch mirrors the stored location_enabled flag, defaulting to off when it was never
        // written.
        if (prefs.getBoolean("location_enabled", false)) {
            switchCompat.setChecked(true);

        } else {
            switchCompat.setChecked(false);
        }

        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleLabel.setText(getActivity().getResources().getString(R.string.terms_and_conditions));
                settingsView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.getSettings().setSupportMultipleWindows(true);
                webView.getSettings().setJavaScriptEnabled(true);
                // The language suffix selects the localized page, e.g. fr gives
                // .../terms-and-conditions/fr; the overlay is shown before loading and hidden by
                // the chrome client at 100.
                String url = "https://biblimags.example/terms-and-conditions/" + languageCodeValue;
                webView.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
                setupWebViews();
            }
        });

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleLabel.setText(getActivity().getResources().getString(R.string.privacy_policy));
                settingsView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.getSettings().setSupportMultipleWindows(true);
                webView.getSettings().setJavaScriptEnabled(true);
                // Same flow as the terms handler, with the privacy-policy path and the same
                // language suffix.
                String url = "https://biblimags.example/privacy-policy/" + languageCodeValue;
                webView.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
                setupWebViews();
            }
        });

        openSourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleLabel.setText(getActivity().getResources().getString(R.string.open_source));
                settingsView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.getSettings().setSupportMultipleWindows(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setBuiltInZoomControls(false);
                webView.getSettings().setDisplayZoomControls(false);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setAllowFileAccess(true);
                webView.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                // Loads the licence page from the app's assets folder, which is why file access is
                // enabled; wide viewport and overview mode fit the page to the screen width.
                webView.loadUrl("file:///android_asset/OpenSourceLicenses.html");
                setupWebViews();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undoes what the terms, privacy and open-source handlers changed: title, web
                // view, back arrow and overlay return to the settings list.
                titleLabel.setText(getActivity().getResources().getString(R.string.settings));
                webView.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                settingsView.setVisibility(View.VISIBLE);
            }
        });
        // The library row is shown only when is_srz_login is true and current_library_name is
        // non-empty; both other cases hide it.
        if (PreferenceHelper.getInstance(context).getBoolean("is_srz_login", false))
            if (!TextUtils.isEmpty(PreferenceHelper.getInstance(context).getString("current_library_name"))) {
                srzLayout.setVisibility(View.VISIBLE);
                currentLibName.setText(PreferenceHelper.getInstance(context).getString("current_library_name"));
            } else
                srzLayout.setVisibility(View.GONE);
        else
            srzLayout.setVisibility(View.GONE);

    }

    /**
     * Wires the account, rate, location and return handlers, and fills the version caption from
     * the installed package.
     */
    private void setupSettingsListeners() {
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the settings list for the account panel and shows settingsButton, whose
                // handler brings the settings layout back.
                settingsLayout.setVisibility(View.GONE);
                accountLayout.setVisibility(View.VISIBLE);
                settingsButton.setVisibility(View.VISIBLE);
                titleLabel.setText(R.string.settings_account);
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl + context.getPackageName()));
                startActivity(intent);
            }
        });

        locationText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the settings list and reveals the panel holding the location switch.
                settingsView.setVisibility(View.GONE);
                switchLayout.setVisibility(View.VISIBLE);

            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsButton.setVisibility(View.GONE);
                titleLabel.setText(R.string.settings);
                settingsLayout.setVisibility(View.VISIBLE);

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            // The localized label and versionName are joined with no separator, so any spacing
            // must come from the string resource.
            versionString = getResources().getString(R.string.version) + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText(versionString);

    }

    // The computed layout params are not applied to any view.
    private void createLayoutParams() {
        LinearLayout.LayoutParams filterLayoutParam;
        // Width is a fraction of the screen width: 1080 pixels gives 981 for type 1 and 771
        // otherwise, after the cast truncates.
        if (layoutType.equals("1")) {
            filterLayoutParam = new LinearLayout.LayoutParams(
                    (int) (displayMetrics.widthPixels / 1.1), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            filterLayoutParam = new LinearLayout.LayoutParams(
                    (int) (displayMetrics.widthPixels / 1.4), ViewGroup.LayoutParams.WRAP_CONTENT);

        }
        // setMargins takes raw pixels, so the 30 pixel top margin is not scaled by screen density.
        filterLayoutParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        filterLayoutParam.setMargins(0, 30, 0, 0);

    }

    /**
     * Overwrites the stored user row with empty strings rather than deleting it; an empty user id
     * is the value updateUserStatus treats as a guest.
     */
    private void clearUserData() {
        ContentValues userDetailsValues = new ContentValues();
        userDetailsValues.put("uuid", "");
        userDetailsValues.put("user_id", "");
        userDetailsValues.put("lib_usr_id", "");
        userDetailsValues.put("usr_f_name", "");
        userDetailsValues.put("usr_email", "");
        userDetailsValues.put("usr_img", "");
        userDatabase.saveUserDetails(userDetailsValues);
    }

    /**
     * Picks the presentation from userDetails: a null or empty id gives the uppercased login and
     * register captions plus GuestProfileTask, any other id gives logout and change-password
     * captions plus UserProfileTask. Callers must refresh userDetails first, as onActivityResult
     * and LogoutTask do.
     */
    public void updateUserStatus() {
        if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
            userStatusLabel.setText(getResources().getString(R.string.welcome_guest));
            logoutButton.setText(getResources().getString(R.string.login).toUpperCase(Locale.ENGLISH));
            changePasswordButton.setText(getResources().getString(R.string.loginPage_register).toUpperCase(Locale.ENGLISH));
            new GuestProfileTask().execute();
        } else {
            userStatusLabel.setText(getResources().getString(R.string.logged_in_as));
            logoutButton.setText(getResources().getString(R.string.logout));
            changePasswordButton.setText(getResources().getString(R.string.change_password));
            changePasswordButton.setVisibility(View.VISIBLE);

            new UserProfileTask().execute();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Request code 0 is ignored entirely; code 1 follows the location result, storing the flag
        // only on RESULT_OK, and 110 reloads the user after the login screen closes.
        if (requestCode != 0) {
            super.onActivityResult(requestCode, responseCode, data);
            switch (requestCode) {
                case 1:
                    if (responseCode == Activity.RESULT_OK) {
                        prefs.putBoolean("location_enabled", true);
                        switchCompat.setChecked(true);
                    } else if (responseCode == Activity.RESULT_CANCELED) {
                        switchCompat.setChecked(false);
                    }
                    break;
                case 110:
                    userDetails = userDatabase.getUserDetails();
                    updateUserStatus();
                    break;
            }
        }
    }

    /**
     * View binding must precede setupListeners, and initPreferences must precede getUserDetails,
     * because each step reads fields set by the one before it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.activity_settings_new, null);
        try {
            PackageManager manager = context.getPackageManager();
            manager.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initPreferences();
        settingsButton = (LinearLayout) view.findViewById(R.id.btn_settings);
        settingsLayout = (FrameLayout) view.findViewById(R.id.layout_settings);
        userDetails = userDatabase.getUserDetails();
        accountButton = (LinearLayout) view.findViewById(R.id.mLinearAcc);
        locationText = (TextView) view.findViewById(R.id.locationtext);
        rateButton = (TextView) view.findViewById(R.id.rateButton);
        locationButton = (TextView) view.findViewById(R.id.locationButton);
        accountLayout = (LinearLayout) view.findViewById(R.id.account_layout);
        LinearLayout aboutLayout = (LinearLayout) view.findViewById(R.id.layout_about);
        titleLabel = (TextView) view.findViewById(R.id.mTxtLabel);
        closeButton = (ImageView) view.findViewById(R.id.close);
        closeButton.setVisibility(View.GONE);
        profileNameView = (AppCompatTextView) view.findViewById(R.id.txtProfile);
        profileEmailView = (AppCompatTextView) view.findViewById(R.id.txtProfile1);
        logoutButton = (TextView) view.findViewById(R.id.btnLogout);
        changePasswordButton = (TextView) view.findViewById(R.id.changePwdBtn);
        userStatusLabel = (TextView) view.findViewById(R.id.userStatusLabel);
        aboutWebView = (WebView) view.findViewById(R.id.webview);
        LinearLayout termsAndprivacyLayout = (LinearLayout) view.findViewById(R.id.terms_privacy);
        switchLayout = (RelativeLayout) view.findViewById(R.id.swicthlayout);
        switchCompat = (SwitchCompat) view.findViewById(R.id.switch_compat);
        settingsView = (LinearLayout) view.findViewById(R.id.settingview);
        webView = (WebView) view.findViewById(R.id.webview);
        progressLayout = (FrameLayout) view.findViewById(R.id.progressLay);
        backButton = (LinearLayout) view.findViewById(R.id.back);
        progressText = (TextView) view.findViewById(R.id.progress_txt);
        termsButton = (TextView) view.findViewById(R.id.txt_terms);
        privacyButton = (TextView) view.findViewById(R.id.txt_privacy);
        openSourceLayout = (LinearLayout) view.findViewById(R.id.layout_open_source);
        versionText = (TextView) view.findViewById(R.id.txt_version);
        srzLayout = (LinearLayout) view.findViewById(R.id.layout_srz);
        currentLibName = (TextView) view.findViewById(R.id.text_current_lib_name);
        // An empty language falls back to en, so the page URLs always carry a suffix.
        languageCodeValue = Locale.getDefault().getLanguage();
        if (languageCodeValue == null || languageCodeValue.equalsIgnoreCase("")) {
            languageCodeValue = "en";
        }
        setupListeners();
        // Logs one analytics event for each view creation.
        FlurryAgent.logEvent("PageView");
        return view;
    }

    @Override
    public void onDestroy() {
        // Dismisses the shared dialog so a task that is still showing it does not leave it
        // attached to the departing screen.
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Must be called before the view is created; the methods here read this field rather than
     * getActivity, and LogoutTask casts it to Activity.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Builds a fresh untitled dialog on each call; validation happens on save, and only a request
     * that passes every check reaches ChangePasswordTask.
     */
    protected void showChangePasswordDialog(String message) {
        passwordDialog = new Dialog(context);
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passwordDialog.setContentView(R.layout.settingsscreen_setpswd);
        passwordDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A transparent drawable removes the default window background behind the dialog layout.
        passwordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        passwordDialog.setCanceledOnTouchOutside(true);
        closeDialogButton = (TextView) passwordDialog.findViewById(R.id.closebtn);
        txtTitle = (TextView) passwordDialog.findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.change_password_new);
        currentPassword = (EditText) passwordDialog.findViewById(R.id.current_password);
        newPassword = (EditText) passwordDialog.findViewById(R.id.newSet_password);
        reNewpassword = (EditText) passwordDialog.findViewById(R.id.reEnter_password);
        // The typeface is loaded from assets on each dialog creation and applied only to the save
        // button.
        typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "Hind-Regular.ttf");
        savePassword = (TextView) passwordDialog.findViewById(R.id.save_password);
        savePassword.setTypeface(typeface);
        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
            }
        });
        // The dialog is shown before the save handler is attached, but both happen within this
        // call on the main thread, so no tap can arrive in between.
        passwordDialog.show();

        savePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentPass = currentPassword.getText().toString();
                String newPass = newPassword.getText().toString();
                String newRepeatPass = reNewpassword.getText().toString();
                UserDetails userDetails = userDatabase.getUserDetails();
                // Checks run in order: all three fields filled, the two new entries equal, network
                // available, first character a letter, and length at least 4.
                if (currentPass.isEmpty() || newPass.isEmpty() || newRepeatPass.isEmpty()) {
                    Toast.makeText(context, getResources().getString(R.string.please_fill_all_the_feilds), Toast.LENGTH_LONG).show();
                } else if (!newPass.equals(newRepeatPass)) {
                    Toast.makeText(context, getResources().getString(R.string.password_match), Toast.LENGTH_LONG).show();
                } else {
                    // The lookahead split breaks between every character, so element 0 is the
                    // first character: 2abc gives 2 and fails the letter test, abc1 gives a and
                    // passes; the fields are known to be non-empty here.
                    String newRepFirst = newRepeatPass.split("(?!^)")[0];
                    if (AppUtils.isNetworkConnected(context)) {
                        if (newRepFirst.matches(".*[a-zA-Z]+.*")) {
                            // Length counts characters, so ab1 with 3 is refused while ab12 is
                            // accepted.
                            if (newPass.length() >= 4) {
                                // Order matters: doInBackground reads user id, current password
                                // and new password by position.
                                String[] params = new String[]{userDetails.getUserID() + "",
                                        currentPass + "", newRepeatPass + ""};
                                new ChangePasswordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.password_should_be), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "New password should be start with letter", Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }
        });
    }

    /**
     * Sends the change to the API off the main thread and maps the response code to a toast.
     */
    private class ChangePasswordTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // A service instance is created for each request.
            ApiServices apiServices = ApiServiceFactory.createServicesService();
            String changePasswordResponse = "";
            try {
                // The blocking execute is acceptable because this runs on the background executor;
                // any failure, including a missing body, leaves the result as the empty string.
                Call<UserChangePassword> call = apiServices.bibliChangePassword(strings[0].trim(), strings[1], strings[2]);
                Response<UserChangePassword> response = call.execute();
                changePasswordResponse = response.body().getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return changePasswordResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Codes: 1 means updated and closes the dialog, -1 a wrong current password, -2 a
            // connection failure; anything else, including the empty string from a failed call,
            // shows the password-match message.
            if (s.equals("1")) {
                Toast.makeText(context, R.string.successfully_updated, Toast.LENGTH_LONG).show();
                if (passwordDialog != null && passwordDialog.isShowing())
                    passwordDialog.dismiss();
            } else if (s.equals("-1")) {
                Toast.makeText(context, getResources().getString(R.string.old_password_is_wrong), Toast.LENGTH_LONG).show();
            } else if (s.equals("-2")) {
                Toast.makeText(context, getResources().getString(R.string.connection_failed), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, getResources().getString(R.string.password_match), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Prepares the signed-in profile: the email line and a circular avatar are built in the
     * background and applied to the views in onPostExecute.
     */
    private class UserProfileTask extends AsyncTask<UserDetails, String, String> {

        Bitmap avatar;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * writes visible to the post-execute callback.
         */
        String emailText = "";

        @Override
        protected String doInBackground(UserDetails... userDetails) {
            try {
                // Reads the fragment's userDetails field, not the task argument, since execute()
                // supplies none; Html.fromHtml plus an empty string keeps only the plain text.
                emailText = Html.fromHtml("<b><br />&nbsp;&nbsp;&nbsp;<big><pre> " + SettingsFragment.this.userDetails.getUsrEmail()
                        + "</pre></big></br></b>") + "";

                try {
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_profile_settings);
                    // A new ARGB_8888 bitmap starts fully transparent, so only the circle drawn
                    // below is opaque: a 200 by 200 source gives center 100,100 and radius 100,
                    // leaving the corners clear.
                    avatar = Bitmap.createBitmap(bmp.getWidth(),
                            bmp.getHeight(), Bitmap.Config.ARGB_8888);
                    BitmapShader shader;
                    shader = new BitmapShader(bmp, Shader.TileMode.CLAMP,
                            Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setShader(shader);

                    Canvas c = new Canvas(avatar);
                    c.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2,
                            bmp.getWidth() / 2, paint);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return emailText;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Bounds are set explicitly because setCompoundDrawables draws at the bounds it is
                // given; 70 dp is converted to pixels first.
                BitmapDrawable icon = new BitmapDrawable(avatar);
                int dimension = (int) AppUtils.dpToPixels(70, context);
                icon.setBounds(0, 0, dimension, dimension);
                profileNameView.setCompoundDrawables(icon, null, null, null);
                profileEmailView.setText(emailText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Produces the same circular avatar as the signed-in case, with the localized guest label in
     * place of an email.
     */
    private class GuestProfileTask extends AsyncTask<Void, String, String> {
        Bitmap avatar;

        @Override
        protected String doInBackground(Void... voids) {
            try {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_profile_settings);
                avatar = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
                BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(shader);
                Canvas canvas = new Canvas(avatar);
                // Center and radius use integer division, so a 201 pixel wide source gives a
                // center x and a radius of 100.
                canvas.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2, bmp.getWidth() / 2, paint);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                BitmapDrawable icon = new BitmapDrawable(avatar);
                int dimension = (int) AppUtils.dpToPixels(70, context);
                icon.setBounds(0, 0, dimension, dimension);
                profileNameView.setCompoundDrawables(icon, null, null, null);
                String emailText = Html.fromHtml("<b><br />&nbsp;&nbsp;&nbsp;<big><pre> " + getResources().getString(R.string.guest) + "</pre></big></br></b>") + "";
                profileEmailView.setText(emailText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Signs the user out: clears the stored user on a background thread, then refreshes the
     * captions, opens the login screen and finishes the host activity.
     */
    private class LogoutTask extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                UserDetails userDetails = userDatabase.getUserDetails();
                // The Facebook session is ended only when the stored flag is exactly 1.
                if (userDetails.getIsFBUser() != null && !userDetails.getIsFBUser().isEmpty() && userDetails.getIsFBUser().equals("1")) {
                    LoginManager.getInstance().logOut();
                }
                publishProgress();
                clearUserData();
                // Set here and reset to false by initPreferences the next time the view is
                // created.
                prefs.putBoolean("login_logout", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Reloads the row that clearUserData just overwrote before recomputing the captions.
            userDetails = userDatabase.getUserDetails();
            updateUserStatus();

            // The login screen is requested with code 110 and then the host activity is finished;
            // the cast requires that the context given to setContext is an Activity.
            startActivityForResult(new Intent(context, LoginNewActivity.class), 110);
            ((Activity) context).finish();
        }
    }


}
