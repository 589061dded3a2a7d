/*
 * Signs the device in as a guest, using its Android id and the stored country code, and then
 * persists the returned identity. The constructor launches the task on the thread pool. The
 * background step calls the guest auth service, decrypts the user id and uuid, and writes them to
 * preferences and the local user table. It keeps any token both in the usersync preferences and in
 * a field. onPostExecute reports success only when the user details were reloaded and a non-empty
 * token was received, and every other outcome calls onFailure.
 */
package com.evrorex.biblimags.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.jncrypt.AesCrypto;
import com.evrorex.biblimags.loginnew.model.UserNew;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.PreferenceHelper;

import retrofit2.Call;

public class GuestAuthTask extends AsyncTask<String, Void, UserDetails> {

    public interface AuthCallback {
        void onSuccess(UserDetails userDetails, Bundle extras);
        void onFailure();
    }

    private AuthCallback listener;

    private MagazineDao dataStore;
    private Bundle extras;
    private PreferenceHelper prefs;
    private Context context;

    private String token;

    public GuestAuthTask(Context context, Bundle bundle) {

        // The context has to implement AuthCallback, or this cast throws.
        listener = (AuthCallback) context;

        dataStore = new MagazineDao(context);
        this.extras = bundle;
        prefs = PreferenceHelper.getInstance(context);

        String guid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The Android id becomes params[0], the only parameter doInBackground reads.
        executeOnExecutor(THREAD_POOL_EXECUTOR, guid);

        this.context = context;
    }

    @Override
    protected UserDetails doInBackground(String... params) {

        // The database is opened on the background thread because both the read of existing
        // details and the later save need it.
        dataStore.openWritableDatabase();

        try {
            UserDetails userDetails = dataStore.getUserDetails();

            // The country code comes from the existing local user row. If getUserDetails returns
            // null, the resulting exception is caught and the task fails.
            Call<UserNew> call = ApiServiceFactory.createServicesService().guestAuth(params[0], userDetails.getCountry_Code(), "Android");

            UserNew user = call.execute().body();

            if(user != null) {

                // Both ids arrive encrypted and are decrypted before use.
                String userId = AesCrypto.decrypt(user.getUserId(), "");
                String uuid = AesCrypto.decrypt(user.getUuid(), "");

                // A missing, empty or "0" user id counts as a failed login, and the check happens
                // before anything is stored.
                if(userId == null || userId.isEmpty() || userId.equals("0")) {
                    return null;
                }

                prefs.putString("uid", userId);
                prefs.putString("uuid", uuid);
                prefs.putString("email", "");

                // isNewUser is set to "1" on every guest login that gets past the id check.
                prefs.putString("isNewUser", "1");

                ContentValues userValues = new ContentValues();
                userValues.put("user_id", userId);
                userValues.put("uuid", uuid);
                dataStore.saveUserDetails(userValues);

                // Without a token the ids are still saved, but the token field stays null, so
                // onPostExecute reports failure.
                if (user != null && user.getToken() != null && !user.getToken().equalsIgnoreCase("")) {

                    token = user.getToken();

                    SharedPreferences userSync = context.getSharedPreferences("usersync", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = userSync.edit();
                    editor.putString("MGZ_TKN", user.getToken());
                    editor.commit();
                }

                // The row is re-read from the database, so the callback sees the freshly saved
                // ids.
                return dataStore.getUserDetails();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(UserDetails userDetails) {
        super.onPostExecute(userDetails);

        if(userDetails == null) {
            if (listener != null)
                listener.onFailure();
        } else {
            // Success needs both non-null details and a non-empty token from this run.
            if (userDetails != null && token != null && !token.equalsIgnoreCase("")) {
                if (listener != null)
                    listener.onSuccess(userDetails, extras);
            } else {
                if (listener != null)
                    listener.onFailure();
            }
        }
    }
}
