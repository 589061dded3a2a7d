/*
 * Validates the current device and user with the server on a background thread, and updates stored
 * tokens and library preferences based on the status that comes back. The constructor opens the
 * database, and setLocation may be called before execution to add coordinates to the request.
 * doInBackground gathers the user id, device, app version, language and Wi-Fi details, encrypts
 * the user id and posts them with the saved auth token. onPostExecute reports success or failure
 * through the failed flag and errorMessage, which the background pass sets.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.clevertap.android.sdk.CleverTapAPI;
import com.dci.evrorex.utils.Values;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.jncrypt.CryptoHelper;
import com.evrorex.biblimags.models.SRZValidateUserResponse;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.BaseAsyncTask;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class UserValidationTask extends BaseAsyncTask<Void, Void, SRZValidateUserResponse> {

    private Context context;
    MagazineDao dbHelper;
    private ValidateUserListener validateUserListener;
    /**
     * Set by doInBackground and read by onPostExecute to pick the callback.
     */
    private boolean failed = false;
    /**
     * Set only for a "Failure" status, so a failure caused by an exception reports a null message.
     */
    private String errorMessage = null;
    private String jwToken;

    public interface ValidateUserListener {
        void onValidationSuccess(SRZValidateUserResponse response, String token);
        void onValidationFailure(String message);
    }

    // Location values sent with the request
    private String latitude = "", longitude = "", accuracy = "";

    public UserValidationTask(Context context, ValidateUserListener listener) {
        this.context = context;
        this.failed = false;
        this.validateUserListener = listener;
        dbHelper = new MagazineDao(context);
        if (!dbHelper.openDatabase().isOpen()) {
            dbHelper.openWritableDatabase();
        }
    }

    @Override
    protected SRZValidateUserResponse doInBackground(Void... voids) {
        failed = false;
        try {
            ApiServices apiService = ApiServiceFactory.createBiblimagsV8Service();
            // A second local DAO shadows the field; the field's DAO is used only if this one
            // returns no user details.
            MagazineDao dbHelper=new MagazineDao(context);
            if (!dbHelper.openDatabase().isOpen())
                dbHelper.openWritableDatabase();
            UserDetails userDetails = dbHelper.getUserDetails();
            Values value = Values.getInstance();
            if(userDetails==null){
                userDetails=this.dbHelper.getUserDetails();
            }

            String userId;
            // An empty id or one equal to "0" is sent as "0", the value for no signed-in user.
            if (userDetails.getUserID() != null &&
                    !userDetails.getUserID().equals("") &&
                    !userDetails.getUserID().equals("0")) {
                userId = userDetails.getUserID();
            } else {
                userId = "0";
            }

            if(userDetails==null){
                userDetails=this.dbHelper.getUserDetails();
            }


            String uniqueId;

            // uniqueId is only logged; it is not put in the request.
            if (userDetails.getUuID() != null &&
                    !userDetails.getUuID().equals("") &&
                    !userDetails.getUuID().equals("0")) {
                uniqueId = userDetails.getUuID();
            } else {
                uniqueId = "0";
            }

            String language = Locale.getDefault().getLanguage();
            if (language == null || language.equalsIgnoreCase("")) {
                language = "en";
            }

            try {
                // Stores the CleverTap ID in preferences; any failure is printed and does not stop
                // validation.
                CleverTapAPI clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(context.getApplicationContext());
                PreferenceHelper.getInstance(context).putString("clevertapID", clevertapDefaultInstance.getCleverTapID());
            } catch (Exception e) {
                e.printStackTrace();
            }

            String appver;
            try {
                appver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                appver = "";
            }

            String uid = userId;
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            String Brand = Build.MANUFACTURER;
            String Model = Build.MODEL;
            String Device = Brand + " " + Model;
            String token=PreferenceHelper.getInstance(context).getAuthToken(context);

            HashMap<String, String> data = new HashMap<>();
            data.put("udid", deviceId);
            data.put("os", "android");
            data.put("appver", appver);
            data.put("device", Device);
            data.put("language_code", language);
            data.put("concode", "IN");
            data.put("wifi", AppUtils.getWifiSsid(context));
            Log.v("lib", "uniqueId"+uniqueId);
            // Only the user id is encrypted, using the key from Values, before it is sent.
            uid = CryptoHelper.getInstance().encrypt(uid, value.getSecretKey());
            data.put("uid", uid);

            // Send location only if available
            if (!latitude.isEmpty() && !longitude.isEmpty() && !accuracy.isEmpty()) {
                data.put("lat", latitude);
                data.put("long", longitude);
                data.put("accuracy", accuracy);
            }
            data.put("token", token);

            // The saved auth token is passed both as the call's first argument and in the form
            // data.
            Call<SRZValidateUserResponse> call = apiService.validateUser(token, data);
            Response<SRZValidateUserResponse> response = call.execute();
            SRZValidateUserResponse srzValidateUserResponse = response.body();
            if (srzValidateUserResponse != null) {
                // "Success" and "Refresh" share this branch, but only "Refresh" stores the new
                // token, and only if it is non-empty.
                if (srzValidateUserResponse != null && srzValidateUserResponse.getStatus().equalsIgnoreCase("Success") || srzValidateUserResponse.getStatus().equalsIgnoreCase("Refresh")) {
                    if (srzValidateUserResponse.getStatus().equalsIgnoreCase("Refresh")) {
                        jwToken = srzValidateUserResponse.getJwtoken();
                        if (jwToken != null && !jwToken.equalsIgnoreCase("")) {
                            SharedPreferences pr = context.getSharedPreferences("usersync", Context.MODE_PRIVATE);
                            Editor ed = pr.edit();
                            ed.putString("MGZ_TKN", jwToken);
                            // commit writes synchronously, which is acceptable here because this
                            // runs off the main thread.
                            ed.commit();
                        }
                    }
                } else if (srzValidateUserResponse.getStatus().equals("Logout")) {
                    SharedPreferences pr = context.getSharedPreferences("usersync", Context.MODE_PRIVATE);
                    Editor ed = pr.edit();
                    ed.putString("MGZ_TKN", "");
                    ed.commit();
                } else if (srzValidateUserResponse.getStatus().equals("Failure")) {
                    // "Failure" clears every stored library field and marks the task failed with
                    // the server's message.
                    PreferenceHelper.getInstance(context).setLibraryUserId("");
                    PreferenceHelper.getInstance(context).setLibraryUserEmail("");
                    PreferenceHelper.getInstance(context).setLibraryUserName("");
                    PreferenceHelper.getInstance(context).setLibraryId("");
                    PreferenceHelper.getInstance(context).setLibraryName("");
                    PreferenceHelper.getInstance(context).setLibraryCardNumber("");
                    PreferenceHelper.getInstance(context).setLibraryPin("");
                    failed = true;
                    errorMessage = srzValidateUserResponse.getMessage();
                }
                // Statuses outside the four handled ones are returned unchanged and reach the
                // success callback.
                return srzValidateUserResponse;
            }
        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
        }
        // A null body returns null with failed still false, so onValidationSuccess receives a null
        // response.
        return null;
    }

    @Override
    protected void onPostExecute(SRZValidateUserResponse srzValidateUserResponse) {
        super.onPostExecute(srzValidateUserResponse);
        if (validateUserListener != null && !failed) {
            // The token is read again after the request so the listener gets what preferences hold
            // at that moment.
            String token=PreferenceHelper.getInstance(context).getAuthToken(context);
            validateUserListener.onValidationSuccess(srzValidateUserResponse, token);
        }else if(failed){
            validateUserListener.onValidationFailure(errorMessage);
        }
    }

    // Setter for location
    public void setLocation(double lat, double lon, float acc) {
        // Values are stored as strings so doInBackground can put them straight into the form data.
        this.latitude = String.valueOf(lat);
        this.longitude = String.valueOf(lon);
        this.accuracy = String.valueOf(acc);
    }
}
