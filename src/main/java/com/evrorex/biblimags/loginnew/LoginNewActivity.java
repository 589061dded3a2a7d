/*
 * Runs the sign-in and account-creation screen: the form is checked on the main thread, then one
 * Retrofit call runs synchronously on an AsyncTask worker. submit picks signIn or createAccount
 * from the register flag, and saveUser turns the server answer into either an error text or a
 * stored account. A null result from the worker means success and leads to openNextScreen; any
 * text is shown in a Snackbar. The password-reset mail follows the same worker pattern through
 * sendPasswordMail. The binding and the MagazineDao are created in onCreate, and every other
 * method relies on them.
 */
package com.evrorex.biblimags.loginnew;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.UserChoiceActivity;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.binding.ActivityLoginBinding;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.jncrypt.AesCrypto;
import com.evrorex.biblimags.loginnew.model.NewlogModel;
import com.evrorex.biblimags.loginnew.model.UserNew;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.srz.SRZLoginActivity;
import com.evrorex.biblimags.srz.SrzInfoDialogFragment;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.Locale;

import retrofit2.Call;

/**
 * Sign in with email and password, or create an account (extra fromActivity "Register",
 * "AutoLoginRegister" or "showsignup" opens in that mode). A signed-in user is stored like
 * AppUtils.guestLogin stores one; then the caller gets result 111, or, when nothing waits for a
 * result (the splash screen), Home opens.
 */
public class LoginNewActivity extends AppCompatActivity {

    /**
     * Sent with an empty Intent, and only when the screen was started for a result.
     */
    public static final int RESULT_LOGGED_IN = 111;

    /**
     * The app's Twitter keys (OAuth consumer key and secret), read by AccountFragment, LogoutTask
     * and DataSyncTask. The real keys are not part of this source.
     */
    public static String twitterConsumerKey = "";
    public static String twitterConsumerSecret = "";

    private ActivityLoginBinding binding;
    private MagazineDao dbHelper;
    /**
     * Flipped by the txtRegister link. submit copies it into a final local, so the request uses
     * the mode in force when the button was tapped, even if the user toggles while the request
     * runs.
     */
    private boolean isRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        dbHelper = new MagazineDao(this);
        // If openDatabase hands back a handle that is not open, a writable one is opened so that
        // later reads of user details and saveUserDetails have a database.
        if (!dbHelper.openDatabase().isOpen()) {
            dbHelper.openWritableDatabase();
        }

        String from = getIntent().getStringExtra("fromActivity");
        // Calling equals on the literal handles a missing extra. Any other value, or none, leaves
        // the screen in sign-in mode.
        setRegisterMode("Register".equals(from) || "AutoLoginRegister".equals(from) || "showsignup".equals(from));
        // The extra defaults to 0, so only an explicit 1 swaps the prompt for the save-articles
        // text.
        if (getIntent().getIntExtra("from_saved_article", 0) == 1) {
            binding.textSignInToContinue.setText(R.string.sign_in_to_save_articles);
        }

        binding.btnLogin.setOnClickListener(v -> submit());
        binding.txtRegister.setOnClickListener(v -> setRegisterMode(!isRegister));
        binding.forgotPassword.setOnClickListener(v -> sendPasswordMail());
        binding.btnLoginSrz.setOnClickListener(v -> startActivity(new Intent(this, SRZLoginActivity.class)));
        binding.imgSrzInfo.setOnClickListener(v -> SrzInfoDialogFragment.newInstance().show(getSupportFragmentManager(), "srz_info"));
    }

    private void setRegisterMode(boolean register) {
        isRegister = register;
        binding.titleText.setText(register ? R.string.create_account : R.string.sign_in);
        binding.btnLogin.setText(register ? R.string.register : R.string.sign_in);
        binding.txtRegister.setText(register ? R.string.have_account_sign_in : R.string.new_user_register);
        binding.forgotPassword.setVisibility(register ? View.GONE : View.VISIBLE);
    }

    private void submit() {
        final String email = binding.edtEmailLogin.getText().toString().trim();
        final String password = binding.edtPasswordLogin.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            showMessage(getString(R.string.please_fill_all_the_feilds));
            return;
        }
        if (!AppUtils.isValidEmail(email)) {
            showMessage(getString(R.string.enter_valid_email));
            return;
        }
        if (!AppUtils.isNetworkConnected(this)) {
            showMessage(getString(R.string.check_your_internet_connection));
            return;
        }
        final boolean register = isRegister;
        binding.progressWheel.setVisibility(View.VISIBLE);
        // The worker returns null for success or a message for failure. onPostExecute runs on the
        // main thread, hides the spinner and either shows the message or moves on.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    Call<UserNew> call = register ? createAccount(email, password) : signIn(email, password);
                    // Retrofit's execute blocks this worker thread. A null body, as on a
                    // non-success response, becomes the generic error, and exceptions such as
                    // network failures are caught below.
                    UserNew user = call.execute().body();
                    // saveUser also runs on this worker, so its preference and database writes
                    // stay off the UI thread.
                    return user == null ? getString(R.string.some_thing_went_wrong) : saveUser(user, email);
                } catch (Exception e) {
                    e.printStackTrace();
                    return getString(R.string.some_thing_went_wrong);
                }
            }

            @Override
            protected void onPostExecute(String error) {
                binding.progressWheel.setVisibility(View.GONE);
                if (error != null) {
                    showMessage(error);
                } else {
                    openNextScreen();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The country code comes from the user row already stored locally. The arguments are
     * positional, so any change must keep them in step with the service method's parameter order.
     */
    private Call<UserNew> signIn(String email, String password) {
        UserDetails user = dbHelper.getUserDetails();
        return ApiServiceFactory.createServicesService().getBibliLoginUserVerify(email, password, "0", "", "",
                Build.MANUFACTURER + " " + Build.MODEL, Build.MODEL, Build.MANUFACTURER, Build.HARDWARE,
                Build.FINGERPRINT, "", Build.VERSION.RELEASE, Locale.getDefault().getLanguage(), deviceId(),
                "Android", "Android", user.getCountry_Code(), user.getCountry_Code(), "Android", "", "", "", "1");
    }

    private Call<UserNew> createAccount(String email, String password) {
        PreferenceHelper prefs = PreferenceHelper.getInstance(this);
        // A missing versioncode, reg_id or clevertapID preference, or a missing stored referrer,
        // is sent as an empty string.
        return ApiServiceFactory.createServicesService().createAccount(prefs.getString("versioncode", ""), "0",
                dbHelper.getUserDetails().getCountry_Code(), "Android", email, "", password,
                prefs.getString("reg_id", ""), "email", deviceId(), "", prefs.getString("clevertapID", ""),
                getSharedPreferences("referral", Context.MODE_PRIVATE).getString("referrer", ""), "1",
                Build.MANUFACTURER + " " + Build.MODEL);
    }

    /**
     * Stores the user the server answered with. The ids come encrypted; an empty one or a
     * sentinel ("-1", "-2", "-3", "0") is a refusal, whose server message is returned instead.
     */
    private String saveUser(UserNew user, String email) {
        // A null id becomes "" and so falls into the refusal branch. For example, a decrypted "-2"
        // returns the server's message, or the generic error when that message is empty.
        String userId = user.getUserId() == null ? "" : AesCrypto.decrypt(user.getUserId(), "");
        if (userId == null || userId.isEmpty() || userId.equals("-1") || userId.equals("-2")
                || userId.equals("-3") || userId.equals("0")) {
            String message = user.getMessage();
            return message != null && !message.isEmpty() ? message : getString(R.string.some_thing_went_wrong);
        }
        String uuid = AesCrypto.decrypt(user.getUuid(), "");
        // An answer without the new-user flag is stored as "0".
        String isNewUser = user.getIsNewUser() == null ? "0" : AesCrypto.decrypt(user.getIsNewUser(), "");

        PreferenceHelper prefs = PreferenceHelper.getInstance(this);
        // The same id, uuid, email and flag go both to preferences and to the local user row, so
        // code that reads either source sees the signed-in account.
        prefs.putString("uid", userId);
        prefs.putString("uuid", uuid);
        prefs.putString("email", email);
        prefs.putString("isNewUser", isNewUser);

        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("uuid", uuid);
        values.put("usr_email", email);
        // The account screen shows name and e-mail by the sign-in type, "0" for e-mail (is_fb).
        values.put("is_fb_usr", "0");
        values.put("usr_f_name", user.getFname() == null ? "" : user.getFname());
        values.put("is_new_user", isNewUser);
        dbHelper.saveUserDetails(values);

        // The token is written only when the server sent a non-empty one. commit writes
        // synchronously, which is acceptable on this worker thread.
        if (user.getToken() != null && !user.getToken().isEmpty()) {
            getSharedPreferences("usersync", Context.MODE_PRIVATE).edit().putString("MGZ_TKN", user.getToken()).commit();
        }
        // Null is the success signal that onPostExecute checks.
        return null;
    }

    /**
     * Only the email format is checked here; there is no network check before the request. The
     * server's message, success or not, is shown as it arrives.
     */
    private void sendPasswordMail() {
        final String email = binding.edtEmailLogin.getText().toString().trim();
        if (!AppUtils.isValidEmail(email)) {
            showMessage(getString(R.string.enter_valid_email));
            return;
        }
        binding.progressWheel.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    NewlogModel answer = ApiServiceFactory.createServicesService()
                            .getLoginAuth(email, "0", "1", Build.MANUFACTURER + " " + Build.MODEL).execute().body();
                    if (answer != null && answer.getMessage() != null) {
                        return answer.getMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on an exception or on an answer with no message.
                return getString(R.string.some_thing_went_wrong);
            }

            @Override
            protected void onPostExecute(String message) {
                binding.progressWheel.setVisibility(View.GONE);
                showMessage(message);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void openNextScreen() {
        // getCallingActivity is non-null only when the caller used startActivityForResult.
        if (getCallingActivity() != null) {
            setResult(RESULT_LOGGED_IN, new Intent());
        } else {
            // First run (Home not yet shown): onboarding comes before Home.
            boolean firstRun = PreferenceHelper.getInstance(this).getBoolean("APP_FIRST_TIME", true);
            startActivity(new Intent(this, firstRun ? UserChoiceActivity.class : HomeActivity.class));
        }
        // finish runs in both branches, so Back does not return to the login form.
        finish();
    }

    private String deviceId() {
        // The ANDROID_ID is sent as the device id by both signIn and createAccount.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void showMessage(String message) {
        // The Snackbar is anchored to the root view, and every error and server message goes
        // through here.
        Snackbar.make(binding.getRoot(), message, Snackbar.LENGTH_LONG).show();
    }
}
