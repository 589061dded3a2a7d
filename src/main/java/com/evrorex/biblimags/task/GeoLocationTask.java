/*
 * Gathers the user id, device id and location fix on a worker thread, picks one of two geofence
 * requests by the stored referrer, and returns the server's zones to the subclass. Since the
 * constructor starts the task, it must be created on the main thread, and each instance runs once.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.geofencing.mylocation.GeoModel;
import com.evrorex.biblimags.models.UserDetails;

import retrofit2.Call;

/**
 * Asks the server which smart reading zones hold the given location, for a visit event such as
 * "Arrival", and hands the zones (null on failure) to onGeoModelLoaded on the main thread. It
 * starts from its constructor; callers subclass it.
 */
public abstract class GeoLocationTask extends AsyncTask<Void, Void, GeoModel> {

    private Context context;
    private Location location;
    private String visit;

    /**
     * location must not be null: its coordinates are read on the worker thread, where a null would
     * end the task with a null result.
     */
    public GeoLocationTask(Context context, Location location, String visit) {
        this.context = context;
        this.location = location;
        this.visit = visit;
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    public abstract void onGeoModelLoaded(GeoModel geoModel);

    @Override
    protected GeoModel doInBackground(Void... voids) {
        try {
            MagazineDao dao = new MagazineDao(context);
            dao.openWritableDatabase();
            UserDetails userDetails = dao.getUserDetails();
            // The ANDROID_ID secure setting serves as the device identifier sent with both request
            // kinds.
            String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String lat = String.valueOf(location.getLatitude());
            String lng = String.valueOf(location.getLongitude());
            SharedPreferences referral = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
            String referrer = referral.getString("referrer", "");
            ApiServices service = ApiServiceFactory.createLambServicesService();
            Call<GeoModel> call;
            // Partner (tcs) logins send their referrer and partner token instead of the fix details.
            if (referrer.contains("splogin") && referrer.contains("tcs")) {
                // This branch sends neither the accuracy details nor the visit event.
                call = service.getTcsGeoFence(userDetails.getUserID(), udid, lat, lng, "android", Build.MODEL, referrer, referral.getString("accentureToken", ""));
            } else {
                // getVerticalAccuracyMeters exists only from API 26, so older devices send an
                // empty string in its place.
                String verticalAccuracy = Build.VERSION.SDK_INT >= 26 ? String.valueOf(location.getVerticalAccuracyMeters()) : "";
                // The two empty strings fill their fixed positions as blank fields; visit is the
                // last argument.
                call = service.getGeoFence(userDetails.getUserID(), udid, lat, lng, "android", String.valueOf(location.getAccuracy()), verticalAccuracy,
                        String.valueOf(location.getAltitude()), String.valueOf(location.getSpeed()), Build.MODEL, "", "", visit);
            }
            // body() is null for an unsuccessful HTTP reply; network, database or parsing
            // exceptions land in the catch and also yield null.
            return call.execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(GeoModel geoModel) {
        super.onPostExecute(geoModel);
        onGeoModelLoaded(geoModel);
    }
}
