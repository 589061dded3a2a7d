/*
 * Gates a community action behind two sign-ins: the app account first, then registration with the
 * community server. The login button reads the stored user details. If an email is on record, it
 * registers at once. Otherwise it starts LoginNewActivity for a result and registers only when
 * that returns RESULT_LOGGED_IN. Registration runs createUser on a worker thread. On success it
 * saves preferences and finishes with RESULT_OK. On failure it shows a toast and stays open. The
 * close icon finishes without setting a result, so the caller receives the platform default
 * RESULT_CANCELED.
 */
package com.evrorex.biblimags;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.User;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.PreferenceHelper;

/**
 * Community sign-in asked for before a follow or like. The user signs in to the app
 * (LoginNewActivity) if needed and is then registered with the community server (createUser); the
 * community id is kept under the "fbId" preference, which the community screens test. The extras
 * grpId, type and followStatus go back in the result so the caller can replay the follow.
 */
public class FollowingLoginActivity extends AppCompatActivity {

    /**
     * Tags the LoginNewActivity launch, so onActivityResult can tell its answer from any other
     * result.
     */
    private static final int REQUEST_LOGIN = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.following_login);

        Button loginButton = (Button) findViewById(R.id.following_login_button);
        ImageView close = (ImageView) findViewById(R.id.following_login_close);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetails userDetails = userDetails();
                // A non-empty email counts as "already signed in to the app". Null details, a null
                // email or an empty email all send the user through the login screen first.
                if (userDetails != null && userDetails.getUsrEmail() != null && !userDetails.getUsrEmail().isEmpty()) {
                    registerCommunityUser();
                } else {
                    startActivityForResult(new Intent(FollowingLoginActivity.this, LoginNewActivity.class), REQUEST_LOGIN);
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as backing out of the login screen, registers nothing and leaves
        // this screen open so the button can be pressed again.
        if (requestCode == REQUEST_LOGIN && resultCode == LoginNewActivity.RESULT_LOGGED_IN) {
            registerCommunityUser();
        }
    }

    /**
     * Opens the database through openDatabase and falls back to openWritableDatabase when the
     * returned handle is closed. Returns whatever getUserDetails yields, which may be null.
     */
    private UserDetails userDetails() {
        MagazineDao dbHelper = new MagazineDao(this);
        if (!dbHelper.openDatabase().isOpen())
            dbHelper.openWritableDatabase();
        return dbHelper.getUserDetails();
    }

    @SuppressLint("StaticFieldLeak")
    private void registerCommunityUser() {
        // Details are read again here rather than passed in, because on the path from
        // onActivityResult the user was only just stored by the login screen. If they are still
        // null, the dereference inside doInBackground throws; the catch turns that into a failed
        // registration.
        final UserDetails userDetails = userDetails();
        final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The language preference falls back to "en" when it was never chosen.
        final String language = PreferenceHelper.getInstance(this).getString("lang_selected", "en");
        new AsyncTask<Void, Void, User>() {
            @Override
            protected User doInBackground(Void... params) {
                try {
                    // Runs a blocking call on the pool thread. A thrown exception returns null,
                    // and so does a response without a body, so onPostExecute sees a single
                    // failure value.
                    return ApiServiceFactory.createCommunityEndpointService().createUser(userDetails.getUuID(), "0",
                            userDetails.getUsrFName(), "", userDetails.getGender(), deviceId, "android", "",
                            userDetails.getUsrImg(), userDetails.getUsrEmail(), language, userDetails.getCountry_Code(), "").execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(User user) {
                // On failure, nothing is stored and no result is set.
                if (user == null) {
                    Toast.makeText(FollowingLoginActivity.this, R.string.some_thing_went_wrong, Toast.LENGTH_LONG).show();
                    return;
                }
                // The id kept under "fbId" is the user's own UuID, the same one sent to
                // createUser, not a field of the returned User.
                PreferenceHelper.getInstance(FollowingLoginActivity.this).putString("fbId", userDetails.getUuID());
                PreferenceHelper.getInstance(FollowingLoginActivity.this).putBoolean("communitychange", true);
                Intent result = new Intent();
                // The caller's extras are copied back unchanged. An extra the caller never set
                // comes back as null.
                result.putExtra("grpId", getIntent().getStringExtra("grpId"));
                result.putExtra("type", getIntent().getStringExtra("type"));
                result.putExtra("followStatus", getIntent().getStringExtra("followStatus"));
                setResult(RESULT_OK, result);
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
