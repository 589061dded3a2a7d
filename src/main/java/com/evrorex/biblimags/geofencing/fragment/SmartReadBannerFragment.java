/*
 * Shows a smart-zone banner image and, when no banner is cached yet, looks up the zone for the
 * saved location. onCreateView binds the ImageView and calls loadBanner. loadBanner either loads
 * the banner URL cached in PreferenceHelper or runs a GeoLocationTask. The task runs only for a
 * referrer containing both "splogin" and "tcs" with a saved latitude and longitude; its first
 * result is written back to preferences, passed to showGeoNotification and loaded into the banner.
 * showGeoNotification builds a HomeActivity notification, posts it only for other referrers, and
 * forwards the arrival or departure message to the host. Both listeners come from the host
 * activity in onAttach, and the referrer field set by loadBanner is shared with
 * showGeoNotification.
 */
package com.evrorex.biblimags.geofencing.fragment;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.geofencing.mylocation.GeoModel;
import com.evrorex.biblimags.models.Banners;
import com.evrorex.biblimags.task.GeoLocationTask;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class SmartReadBannerFragment extends Fragment {

    /**
     * Target of every Glide load in loadBanner; assigned in onCreateView just before loadBanner
     * runs.
     */
    private ImageView bannerView;

    /**
     * Set in onAttach only when the host activity implements GeoFenceDialog.GeoFenceListener;
     * otherwise it stays null.
     */
    private GeoFenceDialog.GeoFenceListener geoFenceListener;
    /**
     * Receives arrival and departure messages from showGeoNotification; null unless the host
     * implements GeoFenceFragment.GeoFenceActionListener, and checked for null before use.
     */
    private GeoFenceFragment.GeoFenceActionListener bannerListener;

    /**
     * Referral string from the "referral" preferences, read in loadBanner; showGeoNotification
     * reads this field, so loadBanner must have run before it is called.
     */
    private String referrer;

    /**
     * Chooses between the cached banner and a fresh zone lookup. The lookup runs only when no
     * banner URL is cached, the referrer contains both "splogin" and "tcs", and both coordinates
     * are saved; every other combination goes to the else branch and loads whatever bannerCode
     * holds.
     */
    private void loadBanner() {
        String bannerCode = PreferenceHelper.getInstance(getContext()).getString("smartzone_banner", "");
        String lat = PreferenceHelper.getInstance(getContext()).getString("smartzone_lat");
        String lng = PreferenceHelper.getInstance(getContext()).getString("smartzone_long");

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("referral", Context.MODE_PRIVATE);
        referrer = sharedPreferences.getString("referrer", "");

        // No cached banner yet: look up the smart zone for the saved location
        if (bannerCode.isEmpty() && referrer.contains("splogin") && referrer.contains("tcs") && !lat.isEmpty() && !lng.isEmpty()) {

            // The coordinates are stored as strings, so they are parsed back into doubles to build
            // the Location passed to the task.
            Location myLocation = new Location("");
            myLocation.setLatitude(Double.valueOf(lat));
            myLocation.setLongitude(Double.valueOf(lng));

            // The task reports back through onGeoModelLoaded; the result is used only when it
            // holds at least one entry, and only the first entry is read.
            new GeoLocationTask(getContext(), myLocation, "Arrival") {
                @Override
                public void onGeoModelLoaded(GeoModel response1) {
                    if (response1 != null && response1.getData().size() > 0) {


                        try {


                            PreferenceHelper.getInstance(getContext()).getString("smartzone_passcode", "");
                            String lib_id = response1.getData().get(0).getLib_id();
                            final String LocName = PreferenceHelper.getInstance(getContext()).getString("smartzone_name");
                            final long[] time = new long[1];
                            GregorianCalendar gregorianCalendar = new GregorianCalendar();
                            // time_access is parsed before any preference is written, so a
                            // non-integer value throws here and the catch leaves every stored zone
                            // value and the banner unchanged.
                            int time_access = Integer.valueOf(response1.getData().get(0).getTime_access());
                            gregorianCalendar.add(Calendar.SECOND, time_access);
                            time[0] = gregorianCalendar.getTimeInMillis();
                            PreferenceHelper.getInstance(getContext()).putString("smartzone_thanks_msg",
                                    response1.getData().get(0).getThankmsg());
                            // The coordinates are written back in String.valueOf form for a
                            // double, e.g. a saved "12" comes back as "12.0" while "12.5" stays
                            // "12.5".
                            PreferenceHelper.getInstance(getContext()).putString("smartzone_lat", String.valueOf(myLocation.getLatitude()));
                            PreferenceHelper.getInstance(getContext()).putString("smartzone_long", String.valueOf(myLocation.getLongitude()));
                            PreferenceHelper.getInstance(getContext()).putString("smartzone_libId", response1.getData().get(0).getLib_id());
                            // Caching the image URL under smartzone_banner makes the next
                            // loadBanner call take the else branch and skip the lookup.
                            PreferenceHelper.getInstance(getContext()).putString("smartzone_banner", response1.getData().get(0).getImage_url());

                            // The old zone name is read before smartzone_name is overwritten
                            // below, so it can be kept as smartzone_lastlocation_name.
                            String libName = PreferenceHelper.getInstance(getContext()).getString("smartzone_name", "");
                            PreferenceHelper.getInstance(getContext()).putString("smartzone_lastlocation_name", libName);

                            PreferenceHelper.getInstance(getContext()).putString("smartzone_name", response1.getData().get(0).getLoc_name());

                            PreferenceHelper.getInstance(getContext()).putString("smartzone_passcode", response1.getData().get(0).getPasscode());
                            PreferenceHelper.getInstance(getContext()).putString("smartzone_starttime", response1.getData().get(0).getStart_time());
                            PreferenceHelper.getInstance(getContext()).putString("smartzone_endtime", response1.getData().get(0).getEnd_time());
                            // The referrer field still holds the value that passed the check
                            // above, so it contains both markers and showGeoNotification does not
                            // post the system notification; only its preference update and
                            // bannerListener callback take effect.
                            showGeoNotification(getContext(), response1, "Arrival");

                            SharedPreferences sharedPreferences = getContext().getSharedPreferences("referral", Context.MODE_PRIVATE);
                            referrer = sharedPreferences.getString("referrer", "");

                            if (referrer.contains("splogin") && referrer.contains("tcs")) {
                                // Requires the host to implement GeoFenceDialog.GeoFenceListener;
                                // with geoFenceListener null the call throws, the catch below
                                // takes it, and the banner load that follows does not run.
                                geoFenceListener.onStartReading2();
                            }

                            List<Banners> slider_items = new ArrayList<>();
                            Banners s1 = new Banners();
                            s1.setImage(response1.getData().get(0).getImage_url());
                            slider_items.add(s1);

                            RequestOptions requestOptions = new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.thumb_image);

                            // Loads the newly fetched URL with thumb_image as the placeholder,
                            // while the cached path uses thumb_horizontal_image.
                            RequestBuilder<Drawable> drawableTypeRequest = Glide.with(getContext()).load(response1.getData().get(0).getImage_url());
                            drawableTypeRequest.apply(requestOptions);
                            drawableTypeRequest.into(bannerView);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

        } else {
            List<Banners> slider_items = new ArrayList<>();
            Banners s1 = new Banners();
            s1.setImage(bannerCode);
            slider_items.add(s1);

            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.thumb_horizontal_image);

            // DiskCacheStrategy.ALL lets Glide reuse the downloaded image from disk on later loads
            // of the same URL.
            RequestBuilder<Drawable> drawableTypeRequest = Glide.with(getContext()).load(bannerCode);
            drawableTypeRequest.apply(requestOptions);
            drawableTypeRequest.into(bannerView);
        }
    }

    /**
     * Builds a notification that opens HomeActivity with the zone's welcome (Arrival) or thank-you
     * (Departure) message and icon. It posts it when the smartzone_notification flag and the
     * referrer allow, and forwards the same message to bannerListener. Only the first data entry
     * is read, so response must hold at least one.
     */
    public void showGeoNotification(Context context, GeoModel response, String alert_type) {

        final Notification notification;
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("isGeoFence", true);
        // Any alert_type other than Arrival or Departure leaves the title extra unset and sends
        // nothing to bannerListener.
        if (alert_type.equals("Arrival")) {
            intent.putExtra("title", response.getData().get(0).getWelcome());
        } else if (alert_type.equals("Departure")) {
            intent.putExtra("title", response.getData().get(0).getThankmsg());
        }
        intent.putExtra("imageUrl", response.getData().get(0).getIcon_url());
        // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity forward and hands it the
        // extras instead of stacking a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there; older versions use FLAG_UPDATE_CURRENT so the request-code-0 intent carries the
        // latest extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        // Up to API 23 the notification gets the fixed title "Readstand"; later versions set no
        // title and, from API 26, attach a channel.
        if (Build.VERSION.SDK_INT <= 23) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setSmallIcon(R.drawable.mag_notification);
            notificationBuilder.setWhen(0);
            notificationBuilder.setContentTitle("Readstand");
            notificationBuilder.setAutoCancel(true);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(response.getData().get(0).getNotification());
            notificationBuilder.setStyle(bigTextStyle);
            notificationBuilder.setContentText(response.getData().get(0).getNotification());
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            notification = notificationBuilder.build();
        } else {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setSmallIcon(R.drawable.mag_notification);
            notificationBuilder.setWhen(0);
            notificationBuilder.setAutoCancel(true);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(response.getData().get(0).getNotification());
            notificationBuilder.setStyle(bigTextStyle);
            notificationBuilder.setContentText(response.getData().get(0).getNotification());
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            // On Android 8 and later a notification without a channel is not shown; the app's push
            // channel is reused (creating an existing channel again only updates its name).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager channelManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                channelManager.createNotificationChannel(new NotificationChannel("evrorex_channel", "Evrorex", NotificationManager.IMPORTANCE_HIGH));
                notificationBuilder.setChannelId("evrorex_channel");
            }
            notification = notificationBuilder.build();
        }


        // The flag defaults to true and is cleared after an Arrival, so later calls skip both the
        // notification and the listener callback until the flag is set true again.
        Boolean notify = PreferenceHelper.getInstance(getContext()).getBoolean("smartzone_notification", true);
        String libName = PreferenceHelper.getInstance(getContext()).getString("smartzone_name", "");
        final String LocName = PreferenceHelper.getInstance(getContext()).getString("smartzone_name");

        if (notify) {

            NotificationManager ms = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posted only when the referrer contains neither "splogin" nor "tcs"; a referrer with
            // just one of them also suppresses it.
            if (!referrer.contains("splogin") && !referrer.contains("tcs")) {

                // The id is the current time cast to int, so notifications posted at different
                // moments get different ids and do not replace each other.
                ms.notify("=Receiver", (int) System.currentTimeMillis(), notification);
            }
            if (alert_type.equals("Arrival")) {
                PreferenceHelper.getInstance(getContext()).putBoolean("smartzone_notification", false);
            }
            if (bannerListener != null) {
                if (alert_type.equals("Arrival")) {
                    bannerListener.onGeoFenceEvent(response.getData().get(0).getWelcome(), response.getData().get(0).getIcon_url(), alert_type);
                } else if (alert_type.equals("Departure")) {
                    bannerListener.onGeoFenceEvent(response.getData().get(0).getThankmsg(), response.getData().get(0).getIcon_url(), alert_type);
                }

            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each listener is taken from the host activity only if it implements that interface; no
        // other source is tried.
        if (context instanceof GeoFenceDialog.GeoFenceListener) {
            geoFenceListener = (GeoFenceDialog.GeoFenceListener) context;
        }
        if (context instanceof GeoFenceFragment.GeoFenceActionListener) {
            bannerListener = (GeoFenceFragment.GeoFenceActionListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smartread_banner, container, false);
        // bannerView must be assigned before loadBanner, because both of its branches load an
        // image into it.
        bannerView = (ImageView) view.findViewById(R.id.img_smart_read_zone_banner);

        loadBanner();

        return view;
    }
}
