/*
 * Shows either the signed-in user's account card or a guest card on a settings screen, and drives
 * login, registration, logout, sync and password change from it. onCreate opens MagazineDao and
 * reads the user row, so it must run before the view is built. onCreateView inflates the layout
 * and lets initViews wire the five buttons to onClick and size the layout; it then picks
 * showAccountDetails or showGuestState from the isNewUser preference and the stored user id.
 * Logout runs LogoutTask, which wipes the user row, the per-user tables and the login preferences
 * off the main thread, then switches the card to guest. Login and registration open
 * LoginNewActivity and return through onActivityResult, sync hands off to SyncTask with this
 * fragment as listener, and password change opens a dialog that posts through ChangePasswordTask.
 */
package com.evrorex.biblimags.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.dd.processbutton.iml.ActionProcessButton;
import com.facebook.login.LoginManager;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.SettingsActivity;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.DownloadingList;
import com.evrorex.biblimags.models.UserChangePassword;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.task.SyncTask;
import com.evrorex.biblimags.task.UserPurchaseSyncTask;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Implements SyncTask.SyncListener so that a sync started from the sync button reports back
 * through onSyncComplete.
 */
public class AccountFragment extends Fragment implements View.OnClickListener, SyncTask.SyncListener {
    /**
     * Set in onAttach. clearUserData, onClick tracking, the sync button and
     * LogoutTask.onPostExecute use it alongside getActivity().
     */
    private Context context;
    /**
     * Created and opened in onCreate and used for the rest of the fragment's life. Every read of
     * the user row and every table wipe goes through it.
     */
    private MagazineDao database;
    /**
     * Cached copy of the user row. showAccountDetails, refreshUserInfo, adjustLayoutForOrientation
     * and onActivityResult re-read it. clearUserData does not refresh it, so after a logout it
     * still holds the logged-out user's values.
     */
    private UserDetails userDetails;
    private TextView userName, lastSyncTime,lastSyncLabel, userEmail;
    ImageLoader imageLoader;
    private ImageView profileImage;
    /**
     * Kept as a field so that ChangePasswordTask.onPostExecute can reach the dialog's failTxt view
     * and dismiss it after a successful change.
     */
    private Dialog passwordDialog;
    private LinearLayout loginLayout, logoutLayout, signoutLayout,accountLayout;
    private AppCompatButton logoutButton, changePasswordButton, loginButton, registerButton;
    private ActionProcessButton syncButton;
    /**
     * Read from the screen_type string resource in onCreate. A value of "1" selects the first
     * sizing branch in adjustLayoutForOrientation, and any other value sizes by orientation.
     */
    private String screenType;
    private CardView accountCard;
    /**
     * accountAnimateLayout is the overlay that LogoutTask fades in and out.
     * changePassAnimateLayout is only assigned when the password dialog is built.
     */
    private FrameLayout accountAnimateLayout, changePassAnimateLayout;

    /**
     * Binds every view this fragment touches and routes the five buttons to this class's onClick.
     * It ends by sizing the layout, which needs database and screenType from onCreate to be set
     * already.
     */
    private void initViews(View v) {
        logoutButton = (AppCompatButton) v.findViewById(R.id.logoutButton);
        syncButton = (ActionProcessButton) v.findViewById(R.id.sync_now);
        loginButton = (AppCompatButton) v.findViewById(R.id.loginButton);
        registerButton = (AppCompatButton) v.findViewById(R.id.registerButton);
        changePasswordButton = (AppCompatButton) v.findViewById(R.id.changePassword);
        // Starts visible. showGuestState hides it, and showAccountDetails keeps it only for user
        // types "4" and "5".
        changePasswordButton.setVisibility(View.VISIBLE);
        userEmail = (TextView) v.findViewById(R.id.email);
        userName = (TextView) v.findViewById(R.id.name);
        lastSyncTime = (TextView) v.findViewById(R.id.last_sync_timeync_time);
        profileImage = (ImageView) v.findViewById(R.id.profile_image);
        accountCard = (CardView) v.findViewById(R.id.card_view_account);
        signoutLayout = (LinearLayout) v.findViewById(R.id.signout_layout);
        loginLayout = (LinearLayout) v.findViewById(R.id.mLinearLogin);
        logoutLayout = (LinearLayout) v.findViewById(R.id.mLinearLogout);
        lastSyncLabel=(TextView) v.findViewById(R.id.last_sync_txt);
        accountLayout=(LinearLayout) v.findViewById(R.id.mLinearAccount);
        accountAnimateLayout=(FrameLayout) v.findViewById(R.id.account_animate_layout);
        loginButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        syncButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);

        // Sizing runs here, before the onCreateView branch chooses which card to show, so the
        // button widths are in place whichever card appears.
        adjustLayoutForOrientation();
    }

    /**
     * Switches the card to the signed-out look. It hides every account-only control, swaps in the
     * default profile image, clears any gold badge background and shows the login and register
     * buttons under the guest name.
     */
    private void showGuestState() {
        logoutButton.setVisibility(View.GONE);
        syncButton.setVisibility(View.GONE);
        lastSyncLabel.setVisibility(View.GONE);
        lastSyncTime.setVisibility(View.GONE);
        changePasswordButton.setVisibility(View.GONE);
        profileImage.setImageResource(R.drawable.profile_circle);
        // A background resource of 0 removes any gold or gold-lite ring that showAccountDetails
        // may have set.
        profileImage.setBackgroundResource(0);
        loginButton.setVisibility(View.VISIBLE);
        registerButton.setVisibility(View.VISIBLE);

        userEmail.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        logoutLayout.setVisibility(View.GONE);
        userName.setText(R.string.guest);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The database is opened here, and reopened for writing if the read handle reports it is
        // not open. All later reads in this fragment assume an open handle.
        database = new MagazineDao(getActivity());
        if (!database.openDatabase().isOpen())
            database.openWritableDatabase();
        // The first read of the user row. onCreateView relies on it to choose which card to show.
        userDetails = database.getUserDetails();
        screenType = getActivity().getResources().getString(R.string.screen_type);
        imageLoader =new ImageLoader(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account, container, false);
        initViews(v);
        String isNewUser = PreferenceHelper.getInstance(getActivity()).getString("isNewUser","0");
        // The account card is shown only when the isNewUser preference is "0" (its default) and
        // the stored user id is non-null and non-empty. A non-empty id of "0" passes this check,
        // but showAccountDetails then changes nothing, so the layout's default visibilities
        // remain.
        if (isNewUser.equals("0") && userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
            showAccountDetails();
        } else {
            showGuestState();
        }

        return v;
    }

    /**
     * Reads the user row again and shows the account or the guest card, as onCreateView does;
     * SettingsActivity calls it after a login or logout.
     */
    public void refreshUserInfo() {
        // The user row is re-read before deciding, so details saved by a login elsewhere show up
        // without recreating the fragment.
        userDetails = database.getUserDetails();
        String isNewUser = PreferenceHelper.getInstance(getActivity()).getString("isNewUser","0");
        if (isNewUser.equals("0") && userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
            showAccountDetails();
        } else {
            showGuestState();
        }
    }

    /**
     * Resets the stored user to a signed-out state and wipes all per-user data. Identity columns
     * become empty strings and the last-added markers become "0". The age rating falls back to the
     * referral preferences, and the library and login preferences are cleared. It runs on
     * LogoutTask's background thread.
     */
    private void clearUserData() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", "");
        contentValues.put("user_id", "");
        contentValues.put("is_publisher", "");
        contentValues.put("lib_usr_id", "");
        contentValues.put("is_fb_usr", "");
        contentValues.put("usr_f_name", "");
        contentValues.put("usr_email", "");
        contentValues.put("usr_img", "");
        contentValues.put("bookmark_lst_ad_dt", "0");
        contentValues.put("fav_lst_ad_dt", "0");
        contentValues.put("pur_lst_ad_dt", "0");
        contentValues.put("sub_lst_ad_dt", "0");
        contentValues.put("mag_gold_lst_ad_dt", "0");
        contentValues.put("is_new_user", "0");
        // The "referral" preferences hold the referral age limit and age block that a logged-out
        // device falls back to.
        final SharedPreferences preferences = getActivity().getSharedPreferences("referral", Context.MODE_PRIVATE);
        String ageRating = preferences.getString("referrer_age_limit", "8");
        // The referral limit is kept only when it is below the logging-out user's rating;
        // otherwise "8" is used. For example, a referral limit of "12" with a user rating of "16"
        // keeps "12", while "18" against "16" becomes "8". Both values are parsed as integers, so
        // non-numeric text throws, and LogoutTask's catch swallows that exception.
        if (ageRating == null || Integer.valueOf(ageRating) >= Integer.valueOf(userDetails.getAgeRating())) {
            ageRating = "8";
        }
        contentValues.put("age_rating", ageRating);
        contentValues.put("age_block", preferences.getString("referrer_age_block", "0"));
        PreferenceHelper.getInstance(getActivity()).putString("parental_age", ageRating);
        // Parental control is marked as selected only when the resolved age rating is exactly "8".
        PreferenceHelper.getInstance(getActivity()).putBoolean("selected_parental_control", ageRating.equals("8"));
        // The blanked row is written before the tables are cleared. Any later read of the user row
        // through database therefore sees the empty user id that onCreateView and refreshUserInfo
        // treat as a guest.
        database.saveUserDetails(contentValues);
        database.clearBookmarks();
        database.clearFavorites();
        database.clearPurchases();
        database.clearSubscriptions();
        database.clearGoldTable();
        database.clearPurchasedArticles();
        database.clearLibraryUsers();
        database.clearSavedArticles();
        database.clearBookPurchases();
        database.clearBookFavorites();
        // These values mark the logged-out state in PreferenceHelper. uid and uuid become "0"
        // rather than empty, and isNewUser goes back to "0".
        PreferenceHelper.getInstance(getActivity()).putInt("login", 1);
        PreferenceHelper.getInstance(getActivity()).putString("uid","0");
        PreferenceHelper.getInstance(getActivity()).putString("uuid","0");
        PreferenceHelper.getInstance(getActivity()).putString("email","");
        PreferenceHelper.getInstance(getActivity()).putString("isNewUser", "0");
        final SharedPreferences sharePreference = getActivity().getSharedPreferences("usersync", 0);
        SharedPreferences.Editor editor = sharePreference.edit();
        // The MGZ_TKN entry in "usersync" is emptied here and again in LogoutTask.onPostExecute.
        // commit writes it synchronously.
        editor.putString("MGZ_TKN", "");
        editor.commit();
        PreferenceHelper.getInstance(context).setLibraryId("");
        PreferenceHelper.getInstance(context).setLibraryName("");
        PreferenceHelper.getInstance(context).setLibraryUserId("");
        PreferenceHelper.getInstance(context).setLibraryUserName("");
        PreferenceHelper.getInstance(context).setLibraryCardNumber("");
        PreferenceHelper.getInstance(context).setLibraryPin("");
        PreferenceHelper.getInstance(context).setLibraryUserEmail("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.logoutButton) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Type", "My Account Page");
                map.put("Action", "SP - My Account - Logout Click");
                map.put("Page", "Settings Page");
                AppUtils.trackAppClick(context, map);
                // Logout is refused while offline. For a user whose isNewUser field is "1", the
                // click only records the tracking event.
                if (AppUtils.isNetworkConnected(getActivity())) {
                    if (userDetails.getIsNewUser() != null && userDetails.getIsNewUser().equals("1")) {
                        // new users are not logged out from here
                    } else {
                        new LogoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }else{
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
                }

        } else if (v.getId() == R.id.loginButton) {
                HashMap<String, Object> map1 = new HashMap<>();
                map1.put("OS", "Android");
                map1.put("Type", "Sign In Page");
                map1.put("Action", "SP - My Account - Login Click");
                map1.put("Page", "Settings Page");
                AppUtils.trackAppClick(context, map1);
                // Request code 111 is for login and 100 for register. onActivityResult reacts to
                // the result code only, so both return the same way.
                startActivityForResult(new Intent(getActivity(), LoginNewActivity.class), 111);
        } else if (v.getId() == R.id.registerButton) {
                HashMap<String, Object> map2 = new HashMap<>();
                map2.put("OS", "Android");
                map2.put("Type", "Sign Up Page");
                map2.put("Action", "SP - My Account - Register Click");
                map2.put("Page", "Settings Page");
                AppUtils.trackAppClick(context, map2);
                startActivityForResult(new Intent(getActivity(), LoginNewActivity.class).putExtra("fromActivity", "Register"), 100);
        } else if (v.getId() == R.id.sync_now) {
                HashMap<String, Object> map4 = new HashMap<>();
                map4.put("OS", "Android");
                map4.put("Type", "My Account Page");
                map4.put("Action", "SP - My Account - Sync Account");
                map4.put("Page", "Settings Page");
                AppUtils.trackAppClick(context, map4);
                if (AppUtils.isNetworkConnected(getActivity())) {
                    // The ActionProcessButton is moved into its progress state at 1, and
                    // onSyncComplete sets it to 100 when the sync reports back.
                    syncButton.setProgress(1);
                    SyncTask syncTask = new SyncTask();
                    // The task is given this fragment as its SyncListener, plus the cached user id
                    // and uuid and the stored auth token. The same token is then passed again to
                    // start the bookmark request.
                    syncTask.configureWithoutSync(getActivity(), this, null, database,
                            userDetails.getUserID(), userDetails.getUuID(), PreferenceHelper.getInstance(context).getAuthToken(context));
                    syncTask.requestBookmarkSync(PreferenceHelper.getInstance(context).getAuthToken(context));
                } else {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                }

        } else if (v.getId() == R.id.changePassword) {
                HashMap<String, Object> map3 = new HashMap<>();
                map3.put("OS", "Android");
                map3.put("Type", "My Account Page");
                map3.put("Action", "SP - My Account - Reset Password");
                map3.put("Page", "Settings Page");
                AppUtils.trackAppClick(context, map3);
                if (AppUtils.isNetworkConnected(getActivity())) {
                    // A user whose isNewUser field is "1" is sent to LoginNewActivity with
                    // "AutoLoginRegister" instead of the change-password dialog, using the login
                    // request code 111.
                    if (userDetails.getIsNewUser() != null && userDetails.getIsNewUser().equals("1")) {
                        startActivityForResult(new Intent(getActivity(), LoginNewActivity.class).putExtra("fromActivity", "AutoLoginRegister"), 111);
                    } else {
                        showChangePasswordDialog();
                    }
                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                }
        
        }
    }

    /**
     * Builds a new untitled, transparent-backed dialog on each call and stores it in
     * passwordDialog. The save button validates the three fields and, when online, starts
     * ChangePasswordTask, which later closes the dialog on success.
     */
    protected void showChangePasswordDialog() {

        passwordDialog = new Dialog(getActivity());
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passwordDialog.setContentView(R.layout.settingsscreen_setpswd);
        // The soft keyboard starts hidden, and tapping outside the dialog cancels it.
        passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        passwordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        passwordDialog.setCanceledOnTouchOutside(true);
        final TextView closeBtn = (TextView) passwordDialog.findViewById(R.id.closebtn);
        TextView txtTitle = (TextView) passwordDialog.findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.change_password);
        final EditText currentPassword = (EditText) passwordDialog.findViewById(R.id.current_password);
        final EditText newPswd = (EditText) passwordDialog.findViewById(R.id.newSet_password);
        final EditText reNewPswd = (EditText) passwordDialog.findViewById(R.id.reEnter_password);
        Button savePassword = (Button) passwordDialog.findViewById(R.id.save_password);
        RelativeLayout changePasswordParentLayout= (RelativeLayout) passwordDialog.findViewById(R.id.mRelativePassParent);
        changePassAnimateLayout=(FrameLayout) passwordDialog.findViewById(R.id.change_pass_animate_layout);

        // Whenever any of the three fields gains focus, its text colour is set back to black.
        currentPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    currentPassword.setTextColor(Color.BLACK);
            }
        });
        newPswd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    newPswd.setTextColor(Color.BLACK);
            }
        });
        reNewPswd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    reNewPswd.setTextColor(Color.BLACK);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();

            }
        });

        // The dialog is shown before the save listener is attached. Both calls run on the main
        // thread, so no click can be handled in between.
        passwordDialog.show();

        savePassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current password is sent untouched, while the new password and its
                // confirmation are trimmed. For example, " abc1 " is compared and sent as "abc1".
                String oldPassword = currentPassword.getText().toString();
                String newPassword = newPswd.getText().toString().trim();
                String reNewPassword = reNewPswd.getText().toString().trim();
                // The user row is read fresh at click time, and its user id goes to the server as
                // the first parameter.
                UserDetails user = database.getUserDetails();
                if (!oldPassword.isEmpty() && !newPassword.isEmpty() && !reNewPassword.isEmpty()) {
                    if (!newPassword.equals(reNewPassword))
                        Toast.makeText(getActivity(), getResources().getString(R.string.password_match), Toast.LENGTH_LONG).show();
                    else {
                        // The empty-lookahead split "(?!^)" breaks the string into single
                        // characters, so pass[0] is the first character. For example, "abc1" gives
                        // ["a","b","c","1"] and passes the letter check, while "1abc" gives "1"
                        // and shows the start-with-letter toast.
                        String[] pass = reNewPassword.split("(?!^)");
                        // When the device is offline, a valid and matching entry is not sent and
                        // no message is shown.
                        if(AppUtils.isNetworkConnected(getActivity())) {
                            if (pass[0].matches(".*[a-zA-Z]+.*")) {
                                // The order is fixed as user id, old password, new password.
                                // ChangePasswordTask.doInBackground reads them as params[0],
                                // params[1] and params[2] and trims only the id.
                                String params[] = {user.getUserID() + "", oldPassword + "", reNewPassword + ""};
                                new ChangePasswordTask().execute(params);
                            }
                            else{
                                Toast.makeText(getActivity(), "New Password Should Be Start With Letter", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_fill_all_the_feilds), Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    /**
     * Logs out in three phases. onPreExecute dims the account card and raises the overlay.
     * doInBackground wipes stored data and ends the social sessions. onPostExecute restores the
     * card as a guest card. Any exception in the background phase is printed and swallowed, so the
     * guest state is shown even if clearing stopped partway.
     */
    private class LogoutTask extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // showPanel fades the card to 30% opacity with the short animation time, and only
            // makes the overlay visible when its fade-in ends.
            showPanel(accountLayout, accountAnimateLayout);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                clearUserData();
                // Result code 111 is set here, but onPostExecute sets Activity.RESULT_FIRST_USER
                // afterwards, and that later value is the one the host activity ends with.
                getActivity().setResult(111, new Intent());

                // The type is read from the cached userDetails, which still holds the pre-logout
                // user because clearUserData only wrote the database. "1" ends the Facebook login
                // session. "2" builds a Twitter client from LoginNewActivity's consumer
                // credentials, removes the WebView session cookies, drops the access token and
                // shuts the client down. A null type throws here, and the catch absorbs it.
                if (userDetails.getIsFBUser().equals("1")) {
                    LoginManager.getInstance().logOut();
                } else if (userDetails.getIsFBUser().equals("2")) {
                    ConfigurationBuilder builder = new ConfigurationBuilder()
                            .setOAuthConsumerKey(LoginNewActivity.twitterConsumerKey)
                            .setOAuthConsumerSecret(LoginNewActivity.twitterConsumerSecret);
                    Configuration configuration = builder.build();
                    Twitter twitter = new TwitterFactory(configuration).getInstance();
                    CookieSyncManager.createInstance(getActivity());
                    CookieManager.getInstance().removeSessionCookie();
                    twitter.setOAuthAccessToken(null);
                    twitter.shutdown();
                }

                // Each pending download's url and format type are published as progress.
                // onProgressUpdate only calls super, so these calls have no visible effect in this
                // class.
                ArrayList<DownloadingList> downloadingLists = database.getDownloadingList();
                if (downloadingLists != null && downloadingLists.size() > 0) {
                    for (DownloadingList item : downloadingLists) {
                        publishProgress(item.getUrl(), item.getFormatType());
                    }
                }
                // The Facebook logout runs for every account type, not only type "1".
                LoginManager.getInstance().logOut();
                PreferenceHelper.getInstance(getActivity()).putString("community_user_image", "");
                PreferenceHelper.getInstance(getActivity()).putString("fbId", "");
                PreferenceHelper.getInstance(getActivity()).putBoolean("is_srz_login", false);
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

            // Nothing is touched once the fragment is detached, because getActivity and
            // getResources would no longer be usable.
            if (AccountFragment.this.isAdded()) {
                // This check uses the cached pre-logout type. For a Facebook user it logs out
                // again and stores 2 under "fblogout".
                if (userDetails.getIsFBUser() != null && userDetails.getIsFBUser().equals("1")) {
                    LoginManager.getInstance().logOut();
                    PreferenceHelper.getInstance(getContext()).putInt("fblogout", 2);
                }
                // The overlay fades out and the card returns to full opacity before showGuestState
                // hides the account-only controls.
                hidePanel(accountLayout, accountAnimateLayout);
                showGuestState();
                PreferenceHelper.getInstance(getActivity()).putInt("login", 1);
                final SharedPreferences preferences = context.getSharedPreferences("usersync", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("MGZ_TKN", "");
                editor.commit();
                // Activity.RESULT_FIRST_USER is 1, and it replaces the 111 set in doInBackground
                // as the host's result code.
                getActivity().setResult(Activity.RESULT_FIRST_USER, new Intent());

                /*------Track logout------*/
                HashMap<String, Object> map = new HashMap<>();
                map.put("OS", "Android");
                AppUtils.trackLogout(getContext(), map);
            }
        }

        /**
         * Reverses showPanel using the long animation time. The content returns to full opacity,
         * and the overlay fades to 0 and is set to GONE only when its animation ends.
         */
        private void hidePanel(final View panelContent, final View panelAnime) {
            if (AccountFragment.this.isAdded()) {
                panelContent.animate()
                    .alpha(1)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);
                panelAnime.animate()
                    .alpha(0)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                panelAnime.setVisibility(View.GONE);
                            }
                        });
            }
        }

        /**
         * Runs from onPreExecute on the main thread. The overlay's visibility is switched to
         * VISIBLE in the end callback, after the alpha animation finishes.
         */
        private void showPanel(final View panelContent, final View panelAnime) {
            if (AccountFragment.this.isAdded()) {
                panelContent.animate()
                    .alpha(.3f)
                        .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setListener(null);
                panelAnime.animate()
                    .alpha(1f)
                        .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                panelAnime.setVisibility(View.VISIBLE);
                            }
                        });
            }
        }
    }

    /**
     * Re-reads the user row and fills the signed-in card. It acts only when the user id is
     * non-null, non-empty and not "0"; otherwise every view keeps its current state. The name,
     * email and avatar handling depends on the isFBUser type, and the gold badge and the
     * change-password button are set after that.
     */
    private void showAccountDetails() {
        userDetails = database.getUserDetails();
        if (userDetails.getUserID() != null && !userDetails.getUserID().equalsIgnoreCase("") && !(userDetails.getUserID().equals("0"))){
            logoutButton.setVisibility(View.VISIBLE);
            syncButton.setVisibility(View.VISIBLE);
            changePasswordButton.setVisibility(View.VISIBLE);

            loginButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
            userEmail.setVisibility(View.VISIBLE);
            userName.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.VISIBLE);
            // The "syncedtime" preference holds epoch milliseconds as text. An empty value hides
            // the label and time. Otherwise it is parsed with Long.parseLong and shown with a
            // leading space as the full month name, a two-digit day and a four-digit year in the
            // device's default locale and time zone.
            if (PreferenceHelper.getInstance(getActivity()).getString("syncedtime").equals("")) {
                lastSyncLabel.setVisibility(View.GONE);
                lastSyncTime.setVisibility(View.GONE);
            }else{
                lastSyncLabel.setVisibility(View.VISIBLE);
                lastSyncTime.setVisibility(View.VISIBLE);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.parseLong(PreferenceHelper.getInstance(getActivity()).getString("syncedtime")));
                lastSyncTime.setText(" " + simpleDateFormat.format(calendar.getTime()));
            }
            // Types "0" and "1" always set the email text and hide the name when it is empty. Type
            // "1" also loads a 128×128 Facebook graph picture built from the stored graph id.
            // Types "2", "4", "5" and "6" hide an empty email as well, and only "2" loads usr_img
            // as the avatar. Any other type leaves the name and email views unchanged.
            if (userDetails.getIsFBUser() != null && !userDetails.getIsFBUser().equals("") && userDetails.getIsFBUser().equals("0")) {
                userEmail.setText(userDetails.getUsrEmail());
                if (!userDetails.getUsrFName().equals(""))
                    userName.setText(userDetails.getUsrFName());
                else
                    userName.setVisibility(View.GONE);

            } else if (userDetails.getIsFBUser() != null && !userDetails.getIsFBUser().equals("") && userDetails.getIsFBUser().equals("1")) {
                userEmail.setText(userDetails.getUsrEmail());

                if (!userDetails.getUsrFName().equals("")) {
                    userName.setText(userDetails.getUsrFName());
                } else {
                    userName.setVisibility(View.GONE);
                }
                String facbook_image_url="http://graph.facebook.com/"+ userDetails.getFb_graphid() +"/picture?width=128&height=128";
                imageLoader.loadImageCached(facbook_image_url, profileImage);

            } else if (userDetails.getIsFBUser() != null && !userDetails.getIsFBUser().equals("") && userDetails.getIsFBUser().equals("2")) {
                if (!userDetails.getUsrEmail().equals("")) {
                    userEmail.setText(userDetails.getUsrEmail());
                } else {
                    userEmail.setVisibility(View.GONE);
                }
                if (!userDetails.getUsrFName().equals("")) {
                    userName.setText(userDetails.getUsrFName());
                } else {
                    userName.setVisibility(View.GONE);
                }
                imageLoader.loadImageCached(userDetails.getUsrImg(), profileImage);
            } else if(userDetails.getIsFBUser() != null && !userDetails.getIsFBUser().equals("") && userDetails.getIsFBUser().equals("4")){
                if (!userDetails.getUsrEmail().equals("")) {
                    userEmail.setText(userDetails.getUsrEmail());
                } else {
                    userEmail.setVisibility(View.GONE);
                }
                if (!userDetails.getUsrFName().equals("")) {
                    userName.setText(userDetails.getUsrFName());
                } else {
                    userName.setVisibility(View.GONE);
                }
            } else if(userDetails.getIsFBUser() != null && !userDetails.getIsFBUser().equals("") && userDetails.getIsFBUser().equals("5")){
                if (!userDetails.getUsrEmail().equals("")) {
                    userEmail.setText(userDetails.getUsrEmail());
                } else {
                    userEmail.setVisibility(View.GONE);
                }
                if (!userDetails.getUsrFName().equals("")) {
                    userName.setText(userDetails.getUsrFName());
                } else {
                    userName.setVisibility(View.GONE);
                }
            } else if(userDetails.getIsFBUser() != null && !userDetails.getIsFBUser().equals("") && userDetails.getIsFBUser().equals("6")){
                if (!userDetails.getUsrEmail().equals("")) {
                    userEmail.setText(userDetails.getUsrEmail());
                } else {
                    userEmail.setVisibility(View.GONE);
                }
                if (!userDetails.getUsrFName().equals("")) {
                    userName.setText(userDetails.getUsrFName());
                } else {
                    userName.setVisibility(View.GONE);
                }
            }
            // Gold type "1" is checked before "2", so a user with both active gets the gold
            // background. With neither active, the background is cleared.
            if (database.hasActiveGold(userDetails.getUuID(),"1")) {
                profileImage.setBackgroundResource(R.drawable.gold_background);
            } else if (database.hasActiveGold(userDetails.getUuID(),"2")){
                profileImage.setBackgroundResource(R.drawable.goldlite_background);
            }else {
                profileImage.setBackgroundResource(0);
            }
            // Only types "4" and "5" keep the change-password button. adjustLayoutForOrientation
            // narrows the logout button's right margin for these same types so the two buttons can
            // sit side by side.
            if (userDetails.getIsFBUser() != null && !userDetails.getIsFBUser().equals("")
                    && (userDetails.getIsFBUser().equals("4") || userDetails.getIsFBUser().equals("5"))) {
                changePasswordButton.setVisibility(View.VISIBLE);
            } else {
                changePasswordButton.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Posts the change request synchronously on the background thread and passes the server's
     * response string to onPostExecute. On any failure, including a null body, the result stays
     * "".
     */
    private class ChangePasswordTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            ApiServices services = ApiServiceFactory.createServicesService();
            try {
                Call<UserChangePassword> call = services.bibliChangePassword(params[0].trim(), params[1], params[2]);
                Response<UserChangePassword> response = call.execute();
                // The body is dereferenced without a check. A non-success response with no body
                // throws here and leaves result as "".
                result = response.body().getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute skips the messages if the fragment is no longer attached or the
            // activity is finishing.
            if (AccountFragment.this.isAdded() && !getActivity().isFinishing()) {
                // "1" means success: the toast is shown, failTxt is hidden and the dialog is
                // closed. "-1" and "-2" show the wrong-password and connection-failed messages.
                // Anything else, including the "" from a failed call, shows the password_match
                // message and leaves the dialog open.
                if (s.equals("1")) {
                    Toast.makeText(getContext(), getResources().getString(R.string.successfully_updated), Toast.LENGTH_LONG).show();
                    passwordDialog.findViewById(R.id.failTxt).setVisibility(View.GONE);
                    passwordDialog.dismiss();
                } else if (s.equals("-1")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.old_password_is_wrong), Toast.LENGTH_LONG).show();
                } else if (s.equals("-2")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.password_match), Toast.LENGTH_LONG).show();
                }
                super.onPostExecute(s);
            }
        }
    }

    /*  -------sizes the account card and buttons for the screen type and orientation-------*/
    public void adjustLayoutForOrientation() {
        // Re-reads the user row because the logout and change-password buttons are sized by the
        // user's isFBUser type. initViews calls this before onCreateView has chosen a card.
        userDetails = database.getUserDetails();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Despite its name, dpWidth holds raw pixels from widthPixels, so every card width below
        // is a fraction of the screen in pixels. For example, on a 1080-pixel-wide screen the card
        // is 981 px in the "1" branch (1080/1.1), 900 px in portrait (1080/1.2) and 540 px in
        // landscape (1080/2). The setMargins and setPadding values are also in pixels, while
        // button widths go through AppUtils.dpToPixels.
        float dpWidth = dm.widthPixels;
        // Screen type "1" stacks the login and register buttons vertically at 210 dp each. Every
        // other type lays them out horizontally at 170 dp and branches on the current orientation.
        if (screenType.equals("1")) {

            loginLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams scrollLayoutParam = new FrameLayout.LayoutParams((int) (dpWidth / 1.1), LinearLayout.LayoutParams.WRAP_CONTENT);
            scrollLayoutParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            scrollLayoutParam.setMargins(0, 30, 0, 0);
            accountCard.setLayoutParams(scrollLayoutParam);
            signoutLayout.setPadding(0, 20, 0, 20);
            LinearLayout.LayoutParams loginButtonparams = new LinearLayout.LayoutParams((int) AppUtils.dpToPixels(210, getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
            loginButtonparams.setMargins(0, 10, 0, 0);
            loginButton.setLayoutParams(loginButtonparams);
            LinearLayout.LayoutParams registerButtonparams = new LinearLayout.LayoutParams((int) AppUtils.dpToPixels(210, getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
            registerButtonparams.setMargins(0, 20, 0, 0);
            registerButton.setLayoutParams(registerButtonparams);
            // For types "4" and "5", the logout button's right margin shrinks from 40 to 10 px,
            // because the change-password button is shown next to it with its own 10 px left
            // margin.
            if (userDetails.getIsFBUser() != null && (userDetails.getIsFBUser().equals("4") || userDetails.getIsFBUser().equals("5"))) {
                LinearLayout.LayoutParams logoutButtonparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                logoutButtonparams.weight = 1f;
                logoutButtonparams.setMargins(30, 0, 10, 0);
                logoutButton.setLayoutParams(logoutButtonparams);
            } else {
                LinearLayout.LayoutParams logoutButtonparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                logoutButtonparams.weight = 1f;
                logoutButtonparams.setMargins(30, 0, 40, 0);
                logoutButton.setLayoutParams(logoutButtonparams);
            }
            LinearLayout.LayoutParams changePasswordButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            changePasswordButtonParams.weight = 1f;
            changePasswordButtonParams.setMargins(10, 0, 30, 0);
            changePasswordButton.setLayoutParams(changePasswordButtonParams);
            // Despite its name, couponButtonparams sizes the sync button here: it matches the
            // parent in both directions and has a 20 px top margin.
            LinearLayout.LayoutParams couponButtonparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            couponButtonparams.setMargins(30, 20, 30, 0);
            syncButton.setLayoutParams(couponButtonparams);

        } else {
            if (android.content.res.Configuration.ORIENTATION_PORTRAIT == getActivity().getResources().getConfiguration().orientation) {
                loginLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                loginLayout.setLayoutParams(params);
                logoutLayout.setLayoutParams(params);
                FrameLayout.LayoutParams scrollLayoutParam = new FrameLayout.LayoutParams((int) (dpWidth / 1.2), LinearLayout.LayoutParams.WRAP_CONTENT);
                scrollLayoutParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                scrollLayoutParam.setMargins(0, 100, 0, 0);
                accountCard.setLayoutParams(scrollLayoutParam);
                signoutLayout.setPadding(0, 50, 0, 30);
                LinearLayout.LayoutParams loginButtonparams = new LinearLayout.LayoutParams((int) AppUtils.dpToPixels(170, getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
                loginButtonparams.setMargins(0, 0, 10, 0);
                loginButton.setLayoutParams(loginButtonparams);
                // The login and register buttons share a single LayoutParams instance, so both are
                // 170 dp wide with the same 10 px right margin.
                registerButton.setLayoutParams(loginButtonparams);
                if (userDetails.getIsFBUser() != null && (userDetails.getIsFBUser().equals("4") || userDetails.getIsFBUser().equals("5"))) {
                    LinearLayout.LayoutParams logoutButtonparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    logoutButtonparams.weight = 1f;
                    logoutButtonparams.setMargins(40, 0, 10, 0);
                    logoutButton.setLayoutParams(logoutButtonparams);
                } else {
                    LinearLayout.LayoutParams logoutButtonparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    logoutButtonparams.weight = 1f;
                    logoutButtonparams.setMargins(40, 0, 40, 0);
                    logoutButton.setLayoutParams(logoutButtonparams);
                }
                // Despite its name, couponButtonparams sizes the change-password button in this
                // branch, and redeemButtonparams below sizes the sync button.
                LinearLayout.LayoutParams couponButtonparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                couponButtonparams.weight = 1f;
                couponButtonparams.setMargins(10, 0, 40, 0);
                changePasswordButton.setLayoutParams(couponButtonparams);

                LinearLayout.LayoutParams redeemButtonparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                redeemButtonparams.setMargins(40, 20, 40, 0);
                syncButton.setLayoutParams(redeemButtonparams);

            } else {
                // In landscape on a non-"1" screen, the card takes half the screen width. The
                // logout and change-password buttons get a 100 dp base width with weight 1, so
                // they share the row's leftover space.
                FrameLayout.LayoutParams scrollLayoutParam = new FrameLayout.LayoutParams(dm.widthPixels / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                scrollLayoutParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                scrollLayoutParam.setMargins(0, 30, 0, 0);
                accountCard.setLayoutParams(scrollLayoutParam);
                loginLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                loginLayout.setLayoutParams(params);
                logoutLayout.setLayoutParams(params);
                signoutLayout.setPadding(0, 50, 0, 50);
                LinearLayout.LayoutParams loginButtonparams = new LinearLayout.LayoutParams((int) AppUtils.dpToPixels(170, getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
                loginButtonparams.setMargins(0, 0, 10, 0);
                loginButton.setLayoutParams(loginButtonparams);
                registerButton.setLayoutParams(loginButtonparams);
                if (userDetails.getIsFBUser() != null && (userDetails.getIsFBUser().equals("4") || userDetails.getIsFBUser().equals("5"))) {
                    LinearLayout.LayoutParams logoutButtonparams = new LinearLayout.LayoutParams((int) AppUtils.dpToPixels(100, getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
                    logoutButtonparams.weight = 1f;
                    logoutButtonparams.setMargins(40, 0, 10, 0);
                    logoutButton.setLayoutParams(logoutButtonparams);
                } else {
                    LinearLayout.LayoutParams logoutButtonparams = new LinearLayout.LayoutParams((int) AppUtils.dpToPixels(100, getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
                    logoutButtonparams.weight = 1f;
                    logoutButtonparams.setMargins(40, 0, 40, 0);
                    logoutButton.setLayoutParams(logoutButtonparams);
                }
                LinearLayout.LayoutParams couponButtonparams = new LinearLayout.LayoutParams((int) AppUtils.dpToPixels(100, getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
                couponButtonparams.weight = 1f;
                couponButtonparams.setMargins(10, 0, 40, 0);
                changePasswordButton.setLayoutParams(couponButtonparams);
                LinearLayout.LayoutParams redeemButtonpparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                redeemButtonpparams.setMargins(40, 20, 40, 0);
                syncButton.setLayoutParams(redeemButtonpparams);

            }
        }
        // The Facebook SDK is initialised each time the layout is sized, and that includes every
        // time the view is created.
        com.facebook.FacebookSdk.sdkInitialize(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This is the only assignment of context. Anything that runs after the fragment detaches
        // still holds the old activity.
        this.context = context;
    }

    @Override
    public void onSyncComplete() {
        syncButton.setProgress(100);
        UserPurchaseSyncTask puchaseSyncTask = new UserPurchaseSyncTask(context);
        puchaseSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the RESULT_LOGGED_IN result code is handled, whatever the request code, so the
        // login, register and auto-login-register launches all end here. The cast needs the host
        // activity to be SettingsActivity.
        if(resultCode == LoginNewActivity.RESULT_LOGGED_IN){
            userDetails = database.getUserDetails();
            showAccountDetails();
            PreferenceHelper.getInstance(getActivity()).putInt("login", 1);
            ((SettingsActivity)getActivity()).refreshFragments();
        }
    }




}
