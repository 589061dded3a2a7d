/*
 * Shows a map of zones loaded through a Retrofit service, works out whether the device's position
 * lies inside one, and saves that zone's details to preferences. Permission and GPS checks
 * (requestLocationPermission, requestLocationSettings, onRequestPermissionsResult,
 * onActivityResult) lead to updateLastLocation, which reads the fused location and passes it to
 * checkGeoFence. A match there sets libraryId, writes the zone to preferences, adds a green
 * marker, posts a notification and calls fetchGeoFences, which adds red markers for every other
 * zone. The referrer string read in onCreateView steers everything: if it contains "tcs" or
 * "splogin" the automatic location checks are skipped, and if it contains both a login panel is
 * shown whose result sends coordinates to checkGeoFence instead. State moves between these steps
 * through fields (googleMap, geoModel, libraryId, latitude, longitude) and two static fields set
 * by newInstance.
 */
package com.evrorex.biblimags.geofencing.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.geofencing.mylocation.GeoModel;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.pdf.WebPageActivity;
import com.evrorex.biblimags.task.GeoLocationTask;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives the map from MapView and connection events from a GoogleApiClient. The host Activity
 * may implement GeoFenceActionListener to get button clicks and zone events.
 */
public class GeoFenceFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Read from the "referral" SharedPreferences in onCreateView. The empty default contains
     * neither "tcs" nor "splogin", so the normal location flow runs.
     */
    private String referrer = "";
    private Context appContext;
    private Activity activity;

    /**
     * Last fused location from updateLastLocation. Both start at 0.0 and are the start point for
     * distances in the info window. handleCoordinates and the login result do not change them.
     */
    private double latitude;
    private double longitude;

    private MapView mapView;
    private GoogleMap googleMap;
    private Location lastLocation;
    /**
     * Built with this fragment's callbacks in onCreateView, connected in onStart and disconnected
     * in onStop. requestLocationSettings replaces it with a new client that has no callbacks, and
     * the later calls use that replacement.
     */
    private GoogleApiClient apiClient;

    private Button turnOnLocationButton, permissionButton,loginButton;
    private RelativeLayout failureLayout, permissionDisabledLayout, addSmartZoneLayout,loginLayout;
    private FrameLayout smartReadMapLayout;
    private TextView loginSmartText,loginSmartTcsText;
    private ImageView openMagazinesImage, openMenuImage;

    private String screenType;

    /**
     * Full zone list from the last fetchGeoFences call, written on its background thread. The info
     * window adapter reads it to turn a marker into a row.
     */
    private GeoModel geoModel;
    /**
     * Library id of the zone the device was last found in. fetchGeoFences skips this id so that
     * zone keeps only its green marker, and the info window colours its card green.
     */
    private String libraryId = "";
    private CameraUpdate pendingCameraUpdate;

    /**
     * When false, onResume stops re-running showLocationState after the settings dialog has
     * returned. It is set back to true by the turn-on-location button.
     */
    private boolean locationCheckEnabled = true;
    /**
     * Static, so the context passed to newInstance is shared by every instance and kept beyond
     * this fragment's life. It is used for preferences, tracking and the notification.
     */
    private static Context geoFenceContext;
    private static GeoFenceFragment instance;
    private GeoFenceActionListener callbacks;
    private GeoFenceDialog.GeoFenceListener geoFenceDialog;

    /**
     * Set at the end of onCreateView. setMenuVisibility checks it so it does not touch views
     * before they exist.
     */
    private boolean viewCreated = false;

    private MagazineDao database;

    /**
     * Asks for fine location with request code 0; onRequestPermissionsResult handles the answer.
     * Both rationale branches make the same request. If permission is already granted it goes
     * straight to showLocationState, but only while the fragment is added, because that path reads
     * views and the Activity.
     */
    private void requestLocationPermission() {
        int permissionState = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
        } else {
            if (isAdded()) {
                showLocationState();
            }
        }
    }

    /**
     * Asks Play services whether the current settings meet a high-accuracy request with a 10 s
     * interval and a 5 s fastest interval. setAlwaysShow(true) asks for the resolution dialog to
     * be shown whenever settings can be changed. Only RESOLUTION_REQUIRED leads to UI. SUCCESS and
     * SETTINGS_CHANGE_UNAVAILABLE are only logged.
     */
    private void requestLocationSettings() {
        apiClient = new GoogleApiClient.Builder(getContext()).addApi(LocationServices.API).build();
        apiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final com.google.android.gms.common.api.Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("@@@@", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("@@@@", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            // The fragment may have been detached before this callback arrives;
                            // starting an intent sender from a detached fragment throws.
                            if(isAdded()) {
                                // This fragment starts the dialog, so the result comes back to it;
                                // the request code 1010 is handled in onActivityResult.
                                GeoFenceFragment.this.startIntentSenderForResult(status.getResolution().getIntentSender(), 1010, null, 0, 0, 0, null);
                            }
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("@@@@", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("@@@@", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    /**
     * Loads every zone off the main thread. THREAD_POOL_EXECUTOR lets it run alongside other
     * AsyncTasks instead of queueing behind them on the serial executor.
     */
    private void fetchGeoFences() {
        new AsyncTask<Void, Void, GeoModel>() {

            protected void onPreExecute() {

                super.onPreExecute();
            }

            @Override
            protected GeoModel doInBackground(Void... params) {
                // The field is reset first, so a failed call leaves geoModel null. Any exception,
                // including network errors, is printed and then null is returned.
                geoModel = null;
                try {
                    Call<GeoModel> call = ApiServiceFactory.createLambServicesService().getAllGeoFence();
                    Response<GeoModel> response = call.execute();
                    geoModel = response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return geoModel;
            }

            protected void onPostExecute(GeoModel geoModel) {
                super.onPostExecute(geoModel);

                // getResources and the map need an attached fragment, and the response can arrive
                // after the user has left.
                if (isAdded()) {
                    if (geoModel != null) {
                        Boolean displayLocation = false;
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        Drawable vectorDrawable = getResources().getDrawable(R.drawable.redbook_img);
                        BitmapDescriptor markerIcon = createMarkerIcon(vectorDrawable);
                        // Every row is turned into a marker unless it is the current zone
                        // (libraryId), has a null lat or lng, or the map is not ready yet. The tag
                        // holds the row's index in geoModel so the info window can find it again.
                        // Lat and lng are strings parsed with Double.valueOf.
                        for (int it = 0; it < geoModel.getData().size(); it++) {
                            if (!libraryId.equals(geoModel.getData().get(it).getLib_id())) {
                                if (geoModel.getData().get(it).getLat() != null && geoModel.getData().get(it).getLng() != null) {
                                    if (googleMap != null) {
                                        LatLng position = new LatLng(Double.valueOf(geoModel.getData().get(it).getLat()), Double.valueOf(geoModel.getData().get(it).getLng()));
                                        Marker geoFence = googleMap.addMarker(new MarkerOptions().position(position).icon(markerIcon).title(geoModel.getData().get(it).getLoc_name()));
                                        geoFence.setTag(it);
                                        displayLocation = true;
                                        builder.include(position);
                                    }
                                }
                            }
                        }
                        // Bounds are built only when at least one marker was added, because
                        // LatLngBounds.Builder.build throws when nothing was included.
                        if (displayLocation) {
                            LatLngBounds bounds = builder.build();
                            int width = getResources().getDisplayMetrics().widthPixels;
                            int height = getResources().getDisplayMetrics().heightPixels;
                            // Example: on a 1080 px wide screen the padding is (int)(1080 * 0.10)
                            // = 108 px.
                            int padding = (int) (width * 0.10); // offset from edges of the map 10% of screen
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Callers check the location permission before calling; the annotation only silences the lint
     * check for getLastLocation.
     */
    @SuppressLint("MissingPermission")
    private void updateLastLocation() {
        // All markers are cleared first, even when the client is not connected, so checkGeoFence
        // and fetchGeoFences rebuild the map from scratch.
        if (googleMap != null) {
            googleMap.clear();
        }
        if (apiClient == null || !apiClient.isConnected()) {
            return;
        }
        // getLastLocation may return null (for example, when there has been no fix yet). In that
        // case the fields keep their old values and no zone check runs.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
            latitude = lastLocation.getLatitude();
            double altitude = lastLocation.getAltitude();

            checkGeoFence(lastLocation);

        }
    }

    /**
     * Turns a drawable into a marker bitmap at its intrinsic size in ARGB_8888. The drawable needs
     * a positive intrinsic width and height, because Bitmap.createBitmap throws for zero.
     */
    private BitmapDescriptor createMarkerIcon(Drawable d) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Returns true only when some running process has this package's name and foreground
     * importance. A null process list counts as not in the foreground.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appInfos = am.getRunningAppProcesses();

        if (appInfos == null) {
            return false;
        }

        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : appInfos) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && info.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also saves the new fragment and the given context in the static fields. Those fields are
     * overwritten each time this is called. No arguments are put in the bundle.
     */
    public static GeoFenceFragment newInstance(Context context) {
        instance = new GeoFenceFragment();
        Bundle args = new Bundle();
        instance.setArguments(args);
        geoFenceContext = context;
        return instance;
    }

    /**
     * Returns a listener that does nothing with camera moves; it is registered in onMapReady.
     */
    public GoogleMap.OnCameraChangeListener createCameraChangeListener() {
        return new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }
        };
    }

    /**
     * Checks one location against the zones. GeoLocationTask is built with the event name
     * "Arrival", and the override below handles the GeoModel it delivers. Only the first row of a
     * non-empty result is used. If it is empty or null, the camera still centres on the location
     * and all zones are loaded.
     */
    public void checkGeoFence(final Location location) {
        new GeoLocationTask(getContext(), location, "Arrival") {
            @Override
            public void onGeoModelLoaded(GeoModel geoModels) {
                if (geoModels != null && geoModels.getData().size() > 0) {
                    try {
                        PreferenceHelper.getInstance(getContext()).getString("smartzone_passcode", "");
                        Drawable vectorDrawable = getResources().getDrawable(R.drawable.green_location);
                        BitmapDescriptor markerIcon = createMarkerIcon(vectorDrawable);
                        LatLng position = new LatLng(Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()));
                        // The tag 0 is an index into geoModels, not into the geoModel field. The
                        // info window therefore finds this marker's row by matching its title.
                        Marker geoFence = googleMap.addMarker(new MarkerOptions().position(position).icon(markerIcon).title(geoModels.getData().get(0).getLoc_name()));
                        geoFence.setTag(0);
                        // Set before fetchGeoFences so that, when its result arrives, this zone is
                        // left out of the red markers.
                        libraryId = geoModels.getData().get(0).getLib_id();
                        PreferenceHelper.getInstance(getContext()).getString("smartzone_name");
                        fetchGeoFences();

                        // Validity is now plus time_access seconds, stored as epoch seconds.
                        // Example: time_access "3600" gives the current epoch second plus 3600. A
                        // non-numeric value makes Integer.valueOf throw. The catch below then
                        // skips the rest of the writes and the notification, but the camera still
                        // moves.
                        Calendar calendar = new GregorianCalendar();
                        calendar.add(Calendar.SECOND, Integer.valueOf(geoModels.getData().get(0).getTime_access()));
                        long smartZoneValAsLong = calendar.getTimeInMillis() / 1000;

                        // The "tcs" and "splogin" checks split the writes. With both substrings
                        // only tcs_lib_id is written. With neither, only the validity is written.
                        // With just one of them, neither is written.
                        if(referrer.contains("tcs") && referrer.contains("splogin")) {
                            PreferenceHelper.getInstance(geoFenceContext).putString("tcs_lib_id", libraryId);
                        }

                        if(!referrer.contains("tcs") && !referrer.contains("splogin")) {
                            PreferenceHelper.getInstance(geoFenceContext).putLong("smartzone_valdity", smartZoneValAsLong);
                        }
                        PreferenceHelper.getInstance(geoFenceContext).putString("smartzone_thanks_msg", geoModels.getData().get(0).getThankmsg());
                        PreferenceHelper.getInstance(geoFenceContext).putString("smartzone_lat", String.valueOf(location.getLatitude()));
                        PreferenceHelper.getInstance(geoFenceContext).putString("smartzone_long", String.valueOf(location.getLongitude()));
                        PreferenceHelper.getInstance(geoFenceContext).putString("smartzone_libId", geoModels.getData().get(0).getLib_id());
                        PreferenceHelper.getInstance(geoFenceContext).putString("smartzone_banner", geoModels.getData().get(0).getImage_url());
                        // The old zone name is read before smartzone_name is overwritten two lines
                        // below, so it can be kept as the last location name.
                        String tcs = PreferenceHelper.getInstance(geoFenceContext).getString("smartzone_name", "");
                        PreferenceHelper.getInstance(geoFenceContext).putString("smartzone_lastlocation_name", tcs);
                        PreferenceHelper.getInstance(geoFenceContext).putString("smartzone_name", geoModels.getData().get(0).getLoc_name());
                        PreferenceHelper.getInstance(geoFenceContext).putString("smartzone_accesstype", geoModels.getData().get(0).getAccess_type());
                        PreferenceHelper.getInstance(geoFenceContext).putString("smartzone_passcode", geoModels.getData().get(0).getPasscode());
                        PreferenceHelper.getInstance(geoFenceContext).putString("smartzone_starttime", geoModels.getData().get(0).getStart_time());
                        PreferenceHelper.getInstance(geoFenceContext).putString("smartzone_endtime", geoModels.getData().get(0).getEnd_time());
                        PreferenceHelper.getInstance(geoFenceContext).putString("smartzone_icon", geoModels.getData().get(0).getIcon_url());

                        PreferenceHelper.getInstance(getContext()).putString("smartzone_welcome", geoModels.getData().get(0).getWelcome());
                        showGeoFenceNotification(geoFenceContext, geoModels, "Arrival");
                        // The dialog listener comes from onAttach(Activity). It is called only in
                        // the login flow and only when the host implements it.
                        if(referrer.contains("splogin") && referrer.contains("tcs") && geoFenceDialog != null){
                            geoFenceDialog.onStartReading2();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The camera moves to the checked location at zoom 15 in both branches. Here
                    // it happens after the try block, so it runs even if a step inside failed.
                    LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
                    if (googleMap != null) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 15));
                    }
                } else {
                    LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
                    if (googleMap != null) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 15));
                    }
                    fetchGeoFences();

                }
            }
        };
    }


    /**
     * Runs only with an attached Activity and when the referrer contains neither "tcs" nor
     * "splogin". If the GPS provider is on, it reads the location and shows the map. Otherwise it
     * shows the failure layout with the turn-on-location button. It assumes onCreateView has
     * already bound the views.
     */
    public void showLocationState(){
        if(activity != null) {
            if(!referrer.contains("tcs") && !referrer.contains("splogin")) {
                LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    updateLastLocation();
                    smartReadMapLayout.setVisibility(View.VISIBLE);
                    addSmartZoneLayout.setVisibility(View.GONE);
                    failureLayout.setVisibility(View.GONE);
                    permissionButton.setVisibility(View.GONE);

                } else {
                    failureLayout.setVisibility(View.VISIBLE);
                    permissionButton.setVisibility(View.GONE);
                    smartReadMapLayout.setVisibility(View.GONE);
                    addSmartZoneLayout.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1010 comes from the settings dialog started in requestLocationSettings.
        // Request code 111 comes from the login screen started in onCreateView.
        switch (requestCode) {
            case 1010:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Cleared in both outcomes so that onResume, which runs again when the
                        // dialog closes, does not call showLocationState a second time.
                        locationCheckEnabled = false;
                        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        smartReadMapLayout.setVisibility(View.VISIBLE);
                        addSmartZoneLayout.setVisibility(View.GONE);
                        failureLayout.setVisibility(View.GONE);
                        permissionDisabledLayout.setVisibility(View.GONE);
                        // Waits 3000 ms before reading the location so the newly enabled provider
                        // has time to get a fix. If getLastLocation still returns null, no zone
                        // check happens.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateLastLocation();
                            }
                        }, 3000);

                        break;
                    case Activity.RESULT_CANCELED:
                        locationCheckEnabled = false;
                        addSmartZoneLayout.setVisibility(View.GONE);
                        smartReadMapLayout.setVisibility(View.GONE);
                        permissionDisabledLayout.setVisibility(View.GONE);
                        failureLayout.setVisibility(View.VISIBLE);


                        break;
                    default:

                }
                // falls through: coordinates in the result data are read for this request too
            case 111:
                // The login screen returns latitude and longitude as strings, which must parse as
                // decimals such as "12.97". A result without them leaves the login panel on
                // screen.
                if(data != null){
                    String latitude = data.getStringExtra("latitude");
                    String longitude = data.getStringExtra("longitude");
                    Location location = new Location("");
                    if(latitude != null && longitude != null){
                        location.setLatitude(Double.valueOf(latitude));
                        location.setLongitude(Double.valueOf(longitude));
                        loginLayout.setVisibility(View.GONE);
                        checkGeoFence(location);
                    }
                }
                break;
            default:

        }
    }

    /**
     * The Context overload runs first and keeps the Activity. It also sets callbacks if the host
     * implements GeoFenceActionListener; otherwise callbacks stays null and every callback use is
     * skipped.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        if (context instanceof GeoFenceActionListener) {
            callbacks = (GeoFenceActionListener) context;
        }
    }

    /**
     * Called once the client from onCreateView connects after onStart. Below API 23 permission is
     * granted at install, so the GPS state is checked directly. On newer versions the location is
     * read only if fine location is granted or the fragment has no Activity. Neither path runs in
     * the "tcs" or "splogin" flows.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if(!referrer.contains("splogin") && !referrer.contains("tcs")) {

            if (Build.VERSION.SDK_INT < 23) {
                showLocationState();
            } else if (getActivity() == null || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                updateLastLocation();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }


    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Binds the views, reads the referrer, opens the magazine database, starts the map and builds
     * the location client. It then picks between the location flow and the login panel. The map is
     * driven by hand here: onCreate(null) and onResume are called at once, and the other lifecycle
     * methods forward their calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_fragment, container, false);
        referrer = getContext().getSharedPreferences("referral", 0).getString("referrer", "");

        mapView = (MapView) view.findViewById(R.id.mapView);
        mapView.onCreate(null);
        turnOnLocationButton = (Button) view.findViewById(R.id.smartturnon_location);
        failureLayout = (RelativeLayout) view.findViewById(R.id.failurelayout);
        smartReadMapLayout = (FrameLayout) view.findViewById(R.id.smartread_map);

        permissionButton = (Button) view.findViewById(R.id.locationpermission_on);
        permissionDisabledLayout = (RelativeLayout) view.findViewById(R.id.locationpermission_disable);
        addSmartZoneLayout = (RelativeLayout) view.findViewById(R.id.addsmart_zone);
        loginButton = (Button) view.findViewById(R.id.loginbutton);
        loginLayout = (RelativeLayout) view.findViewById(R.id.loginlayout);
        openMagazinesImage = (ImageView) view.findViewById(R.id.img_open_magazines);
        openMenuImage = (ImageView) view.findViewById(R.id.img_open_menu);
        loginSmartTcsText = (TextView) view.findViewById(R.id.login_smart_tcs);
        loginSmartText = (TextView) view.findViewById(R.id.login_smart);

        mapView.onResume();

        screenType = getResources().getString(R.string.screen_type);

        database = new MagazineDao(getContext());

        // The database is opened for writing only if the normal open did not give an open
        // database.
        if (!database.openDatabase().isOpen()) {
            database.openWritableDatabase();
        }

        try {
            MapsInitializer.initialize(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (activity == null) {
            activity = getActivity();
        }

        // Two map callbacks are registered. This one adds the marker and info window listeners in
        // onMapReady, and the next one turns on the my-location layer. Both store the same map in
        // googleMap.
        mapView.getMapAsync(this);


        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mapLayout) {
                googleMap = mapLayout;

                // Check if location permissions are granted and if so enable the location data layer.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Runs only with fine or coarse permission, because setMyLocationEnabled
                    // throws a SecurityException without one.
                    googleMap.setMyLocationEnabled(true);
                    if (pendingCameraUpdate != null) {
                        googleMap.moveCamera(pendingCameraUpdate);
                    }
                }

            }
        });

        apiClient = new GoogleApiClient.Builder(getContext()).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

        turnOnLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationCheckEnabled = true;
                requestLocationSettings();
            }
        });

        // The permission-disabled layout is shown after a denial. This button opens the system
        // settings page for this app so the user can grant location there, and onResume hides the
        // layout when they return with it granted.
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> action2 = new HashMap<>();
                action2.put("OS", "Android");
                action2.put("Action", "SRZ - Turn On Location");
                action2.put("Type", "SRZ Page");
                action2.put("Page", "SRZ Page");
                AppUtils.trackAppClick(geoFenceContext, action2);
                Intent intent = new Intent();
                intent.setAction(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package",
                        getContext().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        addSmartZoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebPageActivity.class);
                intent.putExtra("url", "https://www.readzone.example/smartreadingzone/enquiry/magapp");
                startActivity(intent);
            }
        });

        // Where the failure layout sits depends on the screen_type resource: "1" centres it
        // horizontally, and any other value centres it vertically.
        if (screenType.equals("1")) {
            RelativeLayout.LayoutParams buttonLayout = (RelativeLayout.LayoutParams) failureLayout.getLayoutParams();
            buttonLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            failureLayout.setLayoutParams(buttonLayout);
        } else {
            RelativeLayout.LayoutParams buttonLayout = (RelativeLayout.LayoutParams) failureLayout.getLayoutParams();
            buttonLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            failureLayout.setLayoutParams(buttonLayout);
        }

        viewCreated = true;

        // Runs the first check only if the page is visible now. Pages made visible later are
        // handled in setMenuVisibility. API 23 and above need a runtime permission first.
        if(getUserVisibleHint() && !referrer.contains("tcs") && !referrer.contains("splogin")) {
            if (Build.VERSION.SDK_INT < 23) {
                showLocationState();
            } else {
                requestLocationPermission();
            }
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), LoginNewActivity.class);
                // Request code 111; onActivityResult reads the coordinates this screen returns.
                startActivityForResult(intent, 111);
            }
        });

        UserDetails userDetails = database.getUserDetails();
        // "0" means no signed-in user: no details row, or an ID that is null, empty or "0".
        String userId = "0";
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            userId = userDetails.getUserID();
        }

        // Only in the login flow, where the referrer contains both "tcs" and "splogin". It shows
        // the login panel with either a login button or a no-subscription message, and hides the
        // map and the other panels.
        if(referrer.contains("splogin") && referrer.contains("tcs")) {
            loginLayout.setVisibility(View.VISIBLE);
            loginSmartText.setText("Northwind");
            if(userId == "0"){
                loginButton.setVisibility(View.VISIBLE);
                loginSmartTcsText.setText("Please login to read your magazines");
            }else {
                loginSmartTcsText.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.GONE);
                loginSmartTcsText.setText("No subscription available");
            }
            permissionButton.setVisibility(View.GONE);
            smartReadMapLayout.setVisibility(View.GONE);
            addSmartZoneLayout.setVisibility(View.GONE);
        }

        openMagazinesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callbacks != null){
                    callbacks.onMagazinesClick();
                }
            }
        });

        openMenuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> action2 = new HashMap<>();
                action2.put("OS", "Android");
                action2.put("Action", "SRZ - Hamburger");
                action2.put("Page", "SRZ Page");
                action2.put("Type", "Hamburger Page");
                AppUtils.trackAppClick(geoFenceContext, action2);
                if(callbacks != null){
                    callbacks.onHamburgerClick();
                }
            }
        });

        return view;
    }



    /**
     * MapView does not see the fragment lifecycle by itself, so onDestroy, onLowMemory, onPause
     * and onResume each pass the event on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Callback from the first getMapAsync. It sets the map-wide listeners, and each marker click
     * installs a fresh info window adapter.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            public void onInfoWindowClick(Marker marker) {
                // Tapping the info window closes it again.
                marker.hideInfoWindow();
            }
        });
        googleMap.setOnCameraChangeListener(createCameraChangeListener());
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // The adapter is set before false is returned. Returning false lets the map do its
                // default handling, which centres on the marker and opens its info window through
                // this adapter.
                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    // Rounds half up to decimalPlace digits through BigDecimal. A negative count
                    // throws. Example: 1534.5678 with 2 gives 1534.57.
                    public double roundTo(double value, int decimalPlace) {
                        if (decimalPlace < 0) throw new IllegalArgumentException();

                        BigDecimal bd = new BigDecimal(value);
                        bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
                        return bd.doubleValue();
                    }

                    @SuppressLint("ResourceAsColor")
                    @Override
                    public View getInfoWindow(Marker marker) {

                        LatLng markerPosition = marker.getPosition();
                        String marketTitle = marker.getTitle();
                        // The tag is a row index set when the marker was added. The title search
                        // below replaces it with the first geoModel row of the same name. When no
                        // name matches, the tag is used as the index as it is.
                        int markerPos = (int) marker.getTag();
                        if (geoModel != null) {
                            for (int i = 0; i < geoModel.getData().size(); i++) {
                                if (geoModel.getData().get(i).getLoc_name().equals(marketTitle)) {
                                    markerPos = i;
                                    break;
                                }
                            }
                        }

                        View view = getActivity().getLayoutInflater().inflate(R.layout.markerlayout, null);
                        CardView cardLayout = (CardView) view.findViewById(R.id.markerlayout_card);
                        TextView locationName = (TextView) view.findViewById(R.id.locationname);
                        TextView locationAddress = (TextView) view.findViewById(R.id.locationaddress);
                        TextView locationDistance = (TextView) view.findViewById(R.id.locationdistance);
                        // With no zone list loaded, the layout is returned with its text views
                        // left as inflated.
                        if (geoModel != null) {
                            locationName.setText(geoModel.getData().get(markerPos).getLoc_name());
                            locationAddress.setText(geoModel.getData().get(markerPos).getDescription());
                            if (libraryId.equals(geoModel.getData().get(markerPos).getLib_id())) {
                                cardLayout.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green));
                            } else {
                                cardLayout.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.smart_readfab));
                            }
                            int pos = markerPos;
                            Location startPoint = new Location("");
                            Location endPoint = new Location("");
                            startPoint.setLatitude(latitude);
                            startPoint.setLongitude(longitude);
                            endPoint.setLatitude(Double.valueOf(geoModel.getData().get(pos).getLat()));
                            endPoint.setLongitude(Double.valueOf(geoModel.getData().get(pos).getLng()));
                            // distanceTo gives metres, rounded here to two decimals. Example:
                            // 1534.5678 m becomes 1534.57, which is 1.53457 km, whole part 1, so
                            // the text is "Distance: 1.53 km". 850.254 m gives 0.850 km, whole
                            // part 0, so the text is "Distance: 850.25 meters".
                            double distanceInMeter = roundTo(startPoint.distanceTo(endPoint), 2);
                            double distanceInKm = distanceInMeter / 1000.0;
                            if ((int) distanceInKm > 0) {
                                distanceInKm = Math.round(distanceInKm * 100.0) / 100.0;
                                locationDistance.setText("Distance: " + String.valueOf(distanceInKm) + " km");
                            } else {
                                locationDistance.setText("Distance: " + String.valueOf(distanceInMeter) + " meters");
                            }
                        }

                        return view;
                    }

                    @Override
                    public View getInfoContents(Marker arg0) {
                        return null;
                    }
                });

                return false;
            }

        });
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    /**
     * Handles request code 0 from requestLocationPermission. On grant it tracks the tap. If the
     * GPS provider is off, it asks for the settings change and shows the failure layout; otherwise
     * it reads the location and shows the map. On denial it shows the permission-disabled layout.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    HashMap<String, Object> action2 = new HashMap<>();
                    action2.put("OS", "Android");
                    action2.put("Action", "SRZ - Allow");
                    action2.put("Type", "SRZ Page");
                    action2.put("Page", "SRZ Page");
                    AppUtils.trackAppClick(geoFenceContext, action2);

                    final LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        requestLocationSettings();
                        failureLayout.setVisibility(View.VISIBLE);
                        permissionButton.setVisibility(View.GONE);
                        smartReadMapLayout.setVisibility(View.GONE);
                        addSmartZoneLayout.setVisibility(View.GONE);
                    } else {
                        updateLastLocation();
                        smartReadMapLayout.setVisibility(View.VISIBLE);
                        addSmartZoneLayout.setVisibility(View.GONE);
                        failureLayout.setVisibility(View.GONE);
                        permissionButton.setVisibility(View.GONE);

                    }
                } else {
                    // After a denial, a false rationale means the user chose not to be asked
                    // again, so a different tracking action is sent.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        HashMap<String, Object> action1 = new HashMap<>();
                        action1.put("OS", "Android");
                        action1.put("Action", "SRZ - Deny");
                        action1.put("Type", "SRZ Page");
                        action1.put("Page", "SRZ Page");
                        AppUtils.trackAppClick(geoFenceContext, action1);
                    } else {
                        HashMap<String, Object> action1 = new HashMap<>();
                        action1.put("OS", "Android");
                        action1.put("Action", " SRZ - Don't ask again");
                        action1.put("Type", "SRZ Page");
                        action1.put("Page", "SRZ Page");
                        AppUtils.trackAppClick(geoFenceContext, action1);
                    }
                    permissionDisabledLayout.setVisibility(View.VISIBLE);
                    smartReadMapLayout.setVisibility(View.GONE);
                    addSmartZoneLayout.setVisibility(View.GONE);
                    failureLayout.setVisibility(View.GONE);
                }
        }

    }

    /**
     * Returning from the app settings page, a newly granted permission hides the
     * permission-disabled layout. Above API 23, while locationCheckEnabled is set, the GPS state
     * is checked again, so turning GPS on elsewhere shows the map.
     */
    @Override
    public void onResume() {
        super.onResume();

        mapView.onResume();
        if(!referrer.contains("splogin") && !referrer.contains("tcs")) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                permissionDisabledLayout.setVisibility(View.GONE);
            }
            if (Build.VERSION.SDK_INT > 23) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && locationCheckEnabled) {
                    showLocationState();
                }
            }
        }

    }

    /**
     * The client connects before super.onStart and disconnects before super.onStop. onConnected
     * then decides whether to read the location.
     */
    @Override
    public void onStart() {
        apiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        apiClient.disconnect();
        super.onStop();
    }

    /**
     * Posts a zone notification that opens HomeActivity with isGeoFence and the icon URL. The
     * title extra is the welcome text for "Arrival" and the thank-you text for "Departure". Any
     * other title adds no title extra and calls no callback. It reads row 0 of geoModels, so the
     * list must not be empty.
     */
    public void showGeoFenceNotification(Context context, GeoModel geoModels, String title) {
        Intent notificationIntent = new Intent(context, HomeActivity.class);
        notificationIntent.putExtra("isGeoFence", true);
        PendingIntent intent = null;
        if (title.equals("Arrival")) {
            notificationIntent.putExtra("title", geoModels.getData().get(0).getWelcome());
        } else if (title.equals("Departure")) {
            notificationIntent.putExtra("title", geoModels.getData().get(0).getThankmsg());
        }
        notificationIntent.putExtra("imageUrl", geoModels.getData().get(0).getIcon_url());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 is used every time, so one PendingIntent is shared. FLAG_UPDATE_CURRENT
        // replaces its extras on older versions. From Android 12 a mutability flag is required,
        // and FLAG_IMMUTABLE is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Notification notification = null;
        // Up to API 23 the notification gets a fixed content title. Newer versions show only the
        // body text and set a channel from Android 8.
        if (Build.VERSION.SDK_INT <= 23) {
            mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(R.drawable.mag_notification);
            mBuilder.setWhen(0);
            mBuilder.setContentTitle("Readzone");
            mBuilder.setAutoCancel(true);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(geoModels.getData().get(0).getNotification());
            mBuilder.setStyle(style);
            mBuilder.setContentText(geoModels.getData().get(0).getNotification());
            mBuilder.setContentIntent(intent);
            Uri uri = Settings.System.DEFAULT_NOTIFICATION_URI;
            mBuilder.setSound(uri);
            notification = mBuilder.build();
        } else {
            mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(R.drawable.mag_notification);
            mBuilder.setWhen(0);
            mBuilder.setAutoCancel(true);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(geoModels.getData().get(0).getNotification());
            mBuilder.setStyle(style);
            mBuilder.setContentText(geoModels.getData().get(0).getNotification());
            mBuilder.setContentIntent(intent);
            Uri uri = Settings.System.DEFAULT_NOTIFICATION_URI;
            mBuilder.setSound(uri);
            // On Android 8 and later a notification without a channel is not shown; the app's push
            // channel is reused (creating an existing channel again only updates its name).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager channelManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                channelManager.createNotificationChannel(new NotificationChannel("evrorex_channel", "Evrorex", NotificationManager.IMPORTANCE_HIGH));
                mBuilder.setChannelId("evrorex_channel");
            }
            notification = mBuilder.build();
        }

        boolean appInForeground = isAppInForeground(context);
        // The flag defaults to true. An "Arrival" sets it to false, so later zone notifications
        // and callbacks stop until something else sets it back to true.
        boolean smartZoneNotification = PreferenceHelper.getInstance(geoFenceContext).getBoolean("smartzone_notification", true);
        String tcs = PreferenceHelper.getInstance(geoFenceContext).getString("smartzone_name", "");
        PreferenceHelper.getInstance(geoFenceContext).getString("smartzone_name");
        if (smartZoneNotification) {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(!referrer.contains("splogin") && !referrer.contains("tcs")) {
                // The ID is the current time in milliseconds cast to int, so each notification
                // normally gets a new ID and does not replace an earlier one. In the "tcs" or
                // "splogin" flows nothing is posted, but the callbacks below still run.
                mNotificationManager.notify("=" + "Receiver", (int) System.currentTimeMillis(), notification);
            }
            if (title.equals("Arrival")) {
                PreferenceHelper.getInstance(geoFenceContext).putBoolean("smartzone_notification", false);
            }
            if(callbacks != null) {
                if(title.equals("Arrival")) {
                    callbacks.onGeoFenceEvent(geoModels.getData().get(0).getWelcome(), geoModels.getData().get(0).getIcon_url(), title);
                }
                else if(title.equals("Departure")) {
                    callbacks.onGeoFenceEvent(geoModels.getData().get(0).getThankmsg(), geoModels.getData().get(0).getIcon_url(), title);
                }
            }
        }

    }

    /**
     * Implemented by the host Activity and picked up in onAttach(Context). onGeoFenceEvent
     * receives the message to show, the zone icon URL, and "Arrival" or "Departure".
     */
    public interface GeoFenceActionListener{
        public void onMagazinesClick();
        public void onHamburgerClick();
        public void onGeoFenceEvent(String uiMessage, String imageUrl, String eventMessage);

    }

    /**
     * Lets the host pass coordinates as strings, in the same way as the login result. Both must
     * parse as decimals. If either is null nothing happens and the login panel stays.
     */
    public void handleCoordinates(String latitude, String longitude){
        Location location = new Location("");
        if(latitude != null && longitude != null){
            location.setLatitude(Double.valueOf(latitude));
            location.setLongitude(Double.valueOf(longitude));
            loginLayout.setVisibility(View.GONE);
            checkGeoFence(location);
        }
    }

    /**
     * Acts as the visibility signal when the fragment is a page, for example in a ViewPager. It
     * starts the location checks when the page becomes visible, but only after onCreateView has
     * bound the views and outside the "tcs" and "splogin" flows.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if(menuVisible && viewCreated){
            if(!referrer.contains("tcs") && !referrer.contains("splogin")){
                if(Build.VERSION.SDK_INT < 23){
                    showLocationState();
                }else {
                    requestLocationPermission();
                }
            }
        }
    }

    /**
     * The androidx Fragment calls this overload from onAttach(Context) when the host is an
     * Activity. It takes the dialog listener from the static context given to newInstance, not
     * from the host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if(geoFenceContext instanceof GeoFenceDialog.GeoFenceListener){
            geoFenceDialog = (GeoFenceDialog.GeoFenceListener) geoFenceContext;
        }
    }
}
