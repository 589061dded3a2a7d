/*
 * Sends a sync check for the current device and user to the meta API and acts on the status it
 * returns. doInBackground gathers device, app and user fields, turns them into a BibliSync JSON
 * body and calls checkSync with the stored auth token. A "Refresh" status stores the new token,
 * "Logout" blanks the stored token, and "Failure" clears the saved library account. onPostExecute
 * then passes the response, which may be null, to the SyncCallback together with the auth token
 * read at that moment. Preferences written in the background phase are committed synchronously, so
 * they are in place before onPostExecute reads the token.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.BibliSync;
import com.evrorex.biblimags.models.CheckSyncResponse;
import com.evrorex.biblimags.models.GetLiveNotification;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.BaseAsyncTask;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;

public class CheckSyncTask extends BaseAsyncTask<Void, Void, CheckSyncResponse> {



    /**
     * Opened in the constructor and used as a fallback source of user details and to read live
     * notifications.
     */
    MagazineDao dbHelper;
    private Context context;
    private SyncCallback callback;
    private String refreshToken;

    public interface SyncCallback {
        void onSyncChecked(CheckSyncResponse response, String authToken);
    }

    public CheckSyncTask(Context context, SyncCallback callback) {
        this.context = context;
        this.callback = callback;
        dbHelper = new MagazineDao(context);
        if (!dbHelper.openDatabase().isOpen()) {
            dbHelper.openWritableDatabase();
        }
    }

    @Override
    protected CheckSyncResponse doInBackground(Void... voids) {
        ApiServices apiServices = ApiServiceFactory.createBibliMetaService();

        try {

            // A second DAO is opened for the user details read. Its result is tried first, and the
            // field DAO is only asked when this one returns null.
            MagazineDao dbHelper123 = new MagazineDao(context);

            if (!dbHelper123.openDatabase().isOpen()) {
                dbHelper123.openWritableDatabase();
            }

            UserDetails userDetails = dbHelper123.getUserDetails();


            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String apID = manufacturer + " " + model;
            String userUDID = "";
            String userOAuthHeader = "";
            // These presets only hold for a user with a non-empty uuid; the header value is
            // overwritten by the rule below.
            if (userDetails != null && userDetails.getUuID() != null && !userDetails.getUuID().isEmpty()) {

                userUDID = userDetails.getUuID();
                userOAuthHeader = userDetails.getUserID();
            }
            String userOAuthUUID = "";
            ArrayList<String> orientation = new ArrayList<>();
            String notificationBN = PreferenceHelper.getInstance(context).getString("reg_id", "0");
            String currentDateTimeString;
            currentDateTimeString = TimeZone.getTimeZone(TimeZone.getDefault().getDisplayName()).getID();

            // If neither DAO returns user details, getUuID throws on the next line and the outer
            // catch turns the whole run into a null result.
            if (userDetails == null) {
                userDetails = dbHelper.getUserDetails();
            }

            // Decides the identity sent to the server. A uuid that is null, empty or "0" sends "0"
            // for both header and uuid. Otherwise the user ID and uuid are sent; for example, uuid
            // "abc" with user ID "42" gives header "42" and uuid "abc".
            if (userDetails.getUuID() != null && !userDetails.getUuID().equals("") && !userDetails.getUuID().equals("0")) {
                userOAuthHeader = userDetails.getUserID();
                userOAuthUUID = userDetails.getUuID();
            } else {
                userOAuthHeader = "0";
                userOAuthUUID = "0";
            }



            String country = userDetails.getCountry_Code();

            String language = Locale.getDefault().getLanguage();

            // An empty language code falls back to "en".
            if(language != null) {
                if (language.equals("")){
                    language = "en";
                }
            }
            String epoch = "" + (System.currentTimeMillis() / 1000);

            // A Calendar's millisecond value is independent of its zone, so gmt_epoch equals the
            // plain epoch seconds.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            long timeInMilliseconds = c.getTimeInMillis();
            long gmt_epoch = timeInMilliseconds / 1000;

            //CT ID
            String clevertapDeviceID = "";
            String bn = "", limit = "", time = "", sel = "";
            ArrayList<GetLiveNotification> liveNoti = dbHelper.queryLiveNotifications();

            // Each of bn, limit, sel and time is taken from the first stored live notification
            // only when that value is non-empty. Otherwise it stays empty, and time falls back to
            // a default list.
            if (liveNoti.size() > 0 && liveNoti.get(0).getBn() != null && !liveNoti.get(0).getBn().equals("")) {
                bn = liveNoti.get(0).getBn();
            }
            if (liveNoti.size() > 0 && liveNoti.get(0).getLimit() != null && !liveNoti.get(0).getLimit().equals("")) {
                limit = liveNoti.get(0).getLimit();
            }
            if (liveNoti.size() > 0 && liveNoti.get(0).getSel() != null && !liveNoti.get(0).getSel().equals("")) {
                sel = liveNoti.get(0).getSel();
            }
            if (liveNoti.size() > 0 && liveNoti.get(0).getTime() != null && !liveNoti.get(0).getTime().equals("")) {
                time = liveNoti.get(0).getTime();
            } else {
                // Builds the default time list. For each hour it sets that hour on the current
                // local date, formats the hour in GMT and quotes it. On a device at UTC+2, "01"
                // becomes "23" and "02" becomes "00", giving "23","00",... joined by commas.
                String timeString = "01,02,03,04,05,06,07,08,09,10,11,12,13,14,15,16,17,18,19,20,21,22,23,00";
                String[] timeArray = timeString.split(",");
                StringBuilder timeJSONBuilder = new StringBuilder();
                for (int i = 0; i < timeArray.length; i++) {
                    String date = timeArray[i];

                    Date datee = new Date();
                    datee.setHours(Integer.parseInt(date));
                    SimpleDateFormat formatter = new SimpleDateFormat("HH");
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String tim = formatter.format(datee);
                    timeJSONBuilder.append("\"" + tim + "\"");
                    timeJSONBuilder.append(",");
                }
                // The 24 entries each add a trailing comma, so dropping the last character always
                // removes exactly that comma.
                time = timeJSONBuilder.toString().substring(0, timeJSONBuilder.length() - 1);
            }

            // The SDK's device ID is saved to preferences under "clevertapID". Any failure here
            // leaves it empty and does not stop the sync.
            try {
                com.clevertap.android.sdk.CleverTapAPI cleverTapAPI = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext());
                clevertapDeviceID = cleverTapAPI.getCleverTapID();
                PreferenceHelper.getInstance(context).putString("clevertapID", clevertapDeviceID);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Falls back to "0.0" when the package lookup fails.
            String appVersion = "0.0";
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            // The version code sent in the body comes from this second lookup, whose
            // NameNotFoundException is handled only by the outer catch, giving a null result.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String appversionCode = String.valueOf(packageInfo.versionCode);
            // The request body carries the Android ID, version code, country, push registration ID
            // (default "0") and the header and uuid pair chosen above.
            BibliSync bibliSyncObj = new BibliSync(androidId, appversionCode, country, "android", "en", notificationBN, userOAuthHeader, userOAuthUUID,  "android");

            Gson gson = new Gson();
            // The body is produced by parsing BibliSync's toString as JSON with Gson. If that
            // string is not a JSON object, parsing throws and the task returns null.
            JsonObject jsonObject = gson.fromJson(bibliSyncObj.toString(), JsonObject.class);
            String authToken = PreferenceHelper.getInstance(context).getAuthToken(context);
            // execute runs the call synchronously, which is allowed here because this is the
            // worker thread.
            Call<CheckSyncResponse> syncCall = apiServices.checkSync(authToken, jsonObject);
            CheckSyncResponse response = syncCall.execute().body();
            // Any non-null body is returned whatever its status, so the callback sees the status
            // itself. A null body falls through to return null.
            if(response != null) {
                // "Success" and "Refresh" are matched case-insensitively. Only "Refresh" writes
                // anything, and only when its user token is non-empty.
                if( (response!=null && response.getStatus().equalsIgnoreCase("Success"))|| response.getStatus().equalsIgnoreCase("Refresh")) {
                    if (response.getStatus().equalsIgnoreCase("Refresh")) {
                        this.refreshToken = response.getUser_token();
                        if(this.refreshToken!=null && !this.refreshToken.equalsIgnoreCase("")) {
                            SharedPreferences prefs = context.getSharedPreferences("usersync", 0);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("MGZ_TKN", refreshToken);
                            editor.commit();
                        }
                    }

                }
                else if(response.getStatus().equals("Logout")){
                    // Blanks the stored MGZ_TKN. commit writes it synchronously, so the token read
                    // in onPostExecute already sees the change.
                    SharedPreferences prefs = context.getSharedPreferences("usersync", 0 );
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("MGZ_TKN", "");
                    editor.commit();
                } else if (response.getStatus().equals("Failure")) {
                    // A "Failure" status clears all seven saved library account values: user ID,
                    // name, email, card number, PIN, library ID and library name.
                    PreferenceHelper.getInstance(context).setLibraryUserId("");
                    PreferenceHelper.getInstance(context).setLibraryUserName("");
                    PreferenceHelper.getInstance(context).setLibraryUserEmail("");
                    PreferenceHelper.getInstance(context).setLibraryCardNumber("");
                    PreferenceHelper.getInstance(context).setLibraryPin("");
                    PreferenceHelper.getInstance(context).setLibraryId("");
                    PreferenceHelper.getInstance(context).setLibraryName("");
                }
                return response;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on any exception or when the body is null; the callback then receives null.
        return null;
    }


    @Override
    protected void onPostExecute(CheckSyncResponse response) {
        super.onPostExecute(response);

        // Notify the callback with the result
        if (callback != null) {
            // The token is read again on the main thread after the background phase, so it
            // reflects any token that phase just stored or blanked.
            String authToken = PreferenceHelper.getInstance(context).getAuthToken(context);
            callback.onSyncChecked(response, authToken);
        }
    }
}
