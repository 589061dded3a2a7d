/*
 * Gathers static helpers for sign-in, time and duration text, device and network checks, login
 * dialogs, search history and analytics. guestLogin and autoLogin call ApiServices, decrypt the
 * returned ids with AesCrypto and copy them into PreferenceHelper; guestLogin also writes them to
 * the local user row through MagazineDao. resetNewUserFlag clears a guest's ids, and
 * updateUserDetails overwrites the row with profile fields. The static gender, genderCode and year
 * fields are shared: showGenderDialog and the createDateListener listener write them, and
 * updateUserDetails reads gender and year, so the pickers must run first for their values to be
 * saved. Each track method forwards its map to the CleverTap SDK.
 */
package com.evrorex.biblimags.utils;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrorex.biblimags.IssueActivityNew;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.jncrypt.AesCrypto;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.loginnew.model.UserNew;
import com.evrorex.biblimags.models.Forex;
import com.evrorex.biblimags.models.SearchedHistory;
import com.evrorex.biblimags.models.Status;
import com.evrorex.biblimags.models.User;
import com.evrorex.biblimags.models.UserDetails;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * All members are static, so the date and gender fields below hold one value per process that
 * every caller sees and overwrites.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class AppUtils
{
    /**
     * Read once when the class loads; the date fields below start from that moment and change
     * later only through the date listener.
     */
    static final Calendar calendar = Calendar.getInstance();
    /**
     * Holds "Male" or "Female" once showGenderDialog records a choice, and is saved as the gender
     * column by updateUserDetails; it stays empty until then.
     */
    public static String gender = "";
    /**
     * 0 means no choice, 1 male and 2 female, matching what showGenderDialog writes; the dialog
     * also reads it on opening to preselect an option.
     */
    public static int genderCode = 0;
    /**
     * Last picked date, with month zero-based as DatePicker delivers it; of the three, only year
     * reaches updateUserDetails.
     */
    public static int year = calendar.get(Calendar.YEAR);
    public static int month = calendar.get(Calendar.MONTH);
    public static int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    /**
     * Holds the listener most recently built by createDateListener; each call replaces it.
     */
    public static DatePickerDialog.OnDateSetListener dateSetListener;

    /**
     * Registers the device as a guest. The user row read before the request is the fallback: it
     * comes back when the call throws (a missing response body included) or when the decrypted id
     * is empty or one of the rejected codes. A null encrypted id returns null. On an accepted id
     * the preferences, the user row and the token are updated, and the fresh row is returned only
     * when a non-empty token arrived; otherwise the result is null.
     */
    public static UserDetails guestLogin(final Context mContext, final String deviceId, final String DeviceType)
    {
        MagazineDao dao = new MagazineDao(mContext);
        String szToTokenize = "";
        // Falls back to a writable open when the default open does not give an open handle, so the
        // reads and saves below have a usable connection.
        if(!dao.openDatabase().isOpen())
        {
            dao.openWritableDatabase();
        }
        UserDetails sUserDetails = dao.getUserDetails();
        try{

            ApiServices apiServices = ApiServiceFactory.createServicesService();
            // A null body makes the next line throw, which lands in the catch and returns the row
            // read above.
            UserNew usr = apiServices.guestAuth(deviceId, DeviceType, "Android").execute().body();

            if (usr.getUserId() != null) {
                // The id and the uuid arrive encrypted and are decrypted before any check is made
                // on them.
                szToTokenize = AesCrypto.decrypt(usr
                        .getUserId(), szToTokenize);

                String uuid = AesCrypto.decrypt(usr
                        .getUuid(), "");


                // Only an id that is non-empty and is none of "-1", "-2", "-3" or "0" is stored;
                // any of those values returns the previously saved row unchanged.
                if (!szToTokenize.equals("")
                        && !szToTokenize.equals("-1") && !szToTokenize.equals("-2") && !szToTokenize.equals("-3") && !szToTokenize.equals("0")) {

                    // isNewUser "1" marks the guest state that resetNewUserFlag later clears;
                    // email is blanked because no address comes with a guest login.
                    PreferenceHelper.getInstance(mContext).putString(
                            "uid", szToTokenize);
                    PreferenceHelper.getInstance(mContext).putString("uuid", uuid);
                    PreferenceHelper.getInstance(mContext).putString("email", "");
                    PreferenceHelper.getInstance(mContext).putString("isNewUser", "1");


                    // Only user_id and uuid are supplied here; the row is read back afterwards so
                    // the returned object reflects the save.
                    ContentValues userContentVal = new ContentValues();
                    userContentVal.put("user_id", szToTokenize);
                    userContentVal.put("uuid", uuid);

                    dao.saveUserDetails(userContentVal);

                    sUserDetails= dao.getUserDetails();
                    // The token goes to the separate "usersync" preferences under MGZ_TKN rather
                    // than PreferenceHelper; commit() writes it synchronously, so later reads see
                    // it at once.
                    if (usr != null && usr.getToken() != null && ! usr.getToken().equalsIgnoreCase(""))
                    {
                        SharedPreferences pdfopenStatus = mContext
                                .getSharedPreferences("usersync", 0);
                        SharedPreferences.Editor pdfeditor = pdfopenStatus
                                .edit();
                        pdfeditor.putString("MGZ_TKN", usr.getToken());
                        pdfeditor.commit();
                    }

                    // Even after the id and row were saved, a missing or empty token yields null,
                    // so callers see the login as failed.
                    if (sUserDetails != null && usr != null && usr.getToken() != null && ! usr.getToken().equalsIgnoreCase(""))
                    {
                        return sUserDetails;
                    }
                    else
                    {
                        return null;
                    }
                } else
                {
                    return sUserDetails;
                }
            }
            else
            {
                return null;
            }

        }
        catch (Exception e)
        {
            // Any exception, including a missing body or a decrypt failure, gives back the row
            // that existed before the request.
            return sUserDetails;
        }
    }

    /**
     * Returns the Configuration orientation constant; showAutoLoginDialog treats 1, the portrait
     * value, as its portrait case.
     */
    public static int getOrientation(Context c)
    {
        return c.getResources().getConfiguration().orientation;
    }

    /**
     * <h>formatReadingTime</h>
     * <P>
     *     Format the Reading time
     * </P>
     * @param readingTime
     * @return formatted time
     */
    public static String formatReadingTime(String readingTime, Context context)
    {
        try
        {
            // parseInt throws on null, empty or non-numeric text, which the catch below turns into
            // an empty string.
            int seconds = Integer.parseInt(readingTime);

            long day = TimeUnit.SECONDS.toDays(seconds);
            long hour = TimeUnit.SECONDS.toHours(seconds);
            // Counts only minutes within the current hour: 3700 seconds is 61 whole minutes minus
            // 60, so 1.
            long mins = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS .toHours(seconds)* 60);
            long rest = TimeUnit.SECONDS.toSeconds(seconds);
            long restMin = TimeUnit.SECONDS.toMinutes(seconds);

            long restMin1 = restMin * 60;
            // Seconds past the last whole minute: for 700 seconds, 700 - 11 * 60 = 40.
            long extraSecond = rest - restMin1;

            // Rounds up only above 30 seconds, so 150 seconds (2 minutes, 30 left) stays at 2
            // while 700 seconds (11 minutes, 40 left) becomes 12.
            if(extraSecond > 30){
                mins += 1;
            }

            // Anything above 10 minutes collapses to "10+"; otherwise the number is placed before
            // the mins_read text, including 0 for inputs under 31 seconds.
            if(mins > 10)
            {
                return "10+ "+context.getResources().getString(R.string.mins_read);
            }
            else if(mins >1)
            {
                return mins + " " + context.getResources().getString(R.string.mins_read);
            } else
            {
                return mins + " " + context.getResources().getString(R.string.mins_read);
            }
        }
        catch (Exception e)
        {
            return "";
        }
    }
    /**
     * Returns the default display size in pixels. The context must be an Activity, because the
     * cast below throws ClassCastException otherwise.
     */
    public static Point getScreenSize(Context context) {
        Point point = new Point();
        Point dimensions = new Point();

        Activity activity = (Activity) context;
        final Display display = activity.getWindowManager().getDefaultDisplay();

        // getSize is used from API 13 on; older releases fall back to the deprecated getWidth and
        // getHeight.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            //API 13 and above
            display.getSize(point);
            dimensions.x = point.x;
            dimensions.y = point.y;
        } else {
            //Below API 13
            dimensions.x = display.getWidth();
            dimensions.y = display.getHeight();
        }

        return dimensions;
    }

    /**
     *  <P>
     *     Format duration as [h:]m:ss
     * </P>
     * @param duration (in seconds)
     * @return formatted time
     */
    public static String formatDuration(String duration)
    {
        // Splits the seconds into hours within a day, minutes within the hour and leftover
        // seconds, padding only the seconds. 65 gives "1:05" and 3725 gives "1:2:05" because
        // minutes are not padded. Whole days are subtracted from the hour count, so 90000 seconds
        // (25 hours) shows as "1:0:00".
        try
        {
            int seconds = Integer.parseInt(duration);

            long day = TimeUnit.SECONDS.toDays(seconds);
            long hour = TimeUnit.SECONDS.toHours(seconds) - (day *24);
            long mins = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS .toHours(seconds)* 60);
            long rest = TimeUnit.SECONDS.toSeconds(seconds);
            long restMin = TimeUnit.SECONDS.toMinutes(seconds);

            long restMin1 = restMin * 60;
            long extraSecond = rest - restMin1;

            if(hour == 0)
            {
                if(extraSecond < 10){
                    return mins + ":0" + extraSecond;
                }
                else{
                    return mins + ":" + extraSecond;
                }
            }
            else
            {
                if(extraSecond < 10){
                    return hour + ":" + mins + ":0" + extraSecond;
                }
                else{
                    return hour + ":" + mins + ":" + extraSecond;
                }
            }
        }
        catch (Exception e)
        {
            // Null or non-numeric input returns an empty string instead of throwing.
            return "";
        }
    }

    /**
     * <h>isFreeAccess</h>
     * <p>
     *     check whether article is free or not
     * </p>
     * @param accessType
     * @param freeArticle
     * @return
     */
    public static boolean isFreeAccess(String accessType, String freeArticle)
    {
        // "0" is free outright, "1" only when freeArticle is also "1", and any other value gives
        // false. A null accessType throws NullPointerException; freeArticle is read only in the
        // "1" case.
        if(accessType.equals("0"))//free
        {
            return true;
        }
        else if(accessType.equals("1") && freeArticle.equals("1"))//free paid
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * <h2>isFreeArticle</h2>
     * <P>
     *     check whether the article id is in the stored free article list
     * </P>
     * @param context
     * @param articleId
     * @return
     */
    public static boolean isFreeArticle(Context context, String articleId)
    {
        Boolean isFreeContent = false;
        // The stored value is a comma-separated id list, and each piece must equal articleId
        // exactly, so a piece " 12" with a leading space does not match "12".
        String freeId = PreferenceHelper.getInstance(context).getString("free_article_id");
        String[] freeItems = freeId.split(",");
        for (int a=0;a<freeItems.length;a++){
            if(freeItems[a].equals(articleId)){
                isFreeContent=true;
            }
        }
        return isFreeContent;
    }
    public static float getScreenAspectRatio(Context context, int width, int height) {
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();


        float screenWidth = displaymetrics.widthPixels;
        float screenHeight = displaymetrics.heightPixels;

        // Height over width in pixels, e.g. 1920 / 1080 ≈ 1.78 in portrait; landscape metrics give
        // the inverse, about 0.56.
        float ratio = screenHeight/screenWidth;
        return ratio;
    }

    /**
     * Turns a Unix timestamp in seconds into a relative label by comparing it with the device
     * clock. Under 4 minutes gives "Just now", then minutes up to 59, hours up to 23, days up to
     * 364, and "1 year ago" beyond that. A timestamp 90 minutes old gives "1 hour ago". A future
     * timestamp has a negative difference and also shows "Just now". Unparsable input returns "".
     */
    public static String getTimeAgo(String lastModified)
    {
        String lastTime= "";
        Date timeAgo;
        Date currentTime;
        long duration;
        long diffInHours;
        long mins;
        long days;
        long diffInDays;

        try
        {
            // Multiplied by 1000 because the input is in seconds and Date takes milliseconds.
            long joinTime = Long.parseLong(lastModified)* (long)1000;
            timeAgo = new Date(joinTime);
            currentTime = new Date();

            duration = currentTime.getTime() - timeAgo.getTime();

            diffInHours = TimeUnit.MILLISECONDS.toHours(duration);
            mins = TimeUnit.MILLISECONDS.toMinutes(duration);
            days = TimeUnit.MILLISECONDS.toDays(duration);
            diffInDays= TimeUnit.MILLISECONDS.toDays(duration);

            // Unlike getTimeAgoInclusive, an age of exactly 4 minutes already reads "4 minutes
            // ago" here.
            if (mins<4)// last minutes
            {
                lastTime="Just now";
            }
            else if (mins>=4 && mins<60)
            {
                lastTime=(mins + (mins == 1 ? " minute ago" : " minutes ago"));
            }
            else if(diffInHours<24)
            {
                lastTime=(diffInHours + (diffInHours == 1 ? " hour ago" : " hours ago"));
            }
            else if (diffInDays<365)
            {
                // toDays truncates, so an age of 47 hours reads "1 day ago".
                lastTime=(days + (days == 1 ? " day ago" : " days ago"));
            }
            else
            {
                // Every age of 365 days or more, however many years, reads "1 year ago".
                lastTime="1 year ago";
            }
        }
        catch (Exception e)
        {
            return lastTime;
        }
        return lastTime;
    }

    /**
     * Signs in with the device's account email. When no email is found, it stores uid "0" and an
     * empty email and returns a blank User without calling the server. Otherwise it sends the
     * email, userId and device maker and model, decrypts the returned id, uuid and new-user flag,
     * and stores them. The server's User is returned as received, whether or not it was stored. A
     * null body gives a null return, because the inner catch absorbs the failed read.
     */
    public static User autoLogin(final Context mContext, String userId)
    {
        User usr = new User();
        String userName ="";

        try
        {
            ApiServices apiServices = ApiServiceFactory.createServicesService();
            userName = ""+getGoogleAccountEmail(mContext);

            // Resets the saved uid to "0" and the email to empty, so the preferences no longer
            // hold a previous account.
            if(userName.equals(""))
            {
                PreferenceHelper.getInstance(mContext).putString("uid","0");
                PreferenceHelper.getInstance(mContext).putString("email","");
            }

            if(userName == null || userName.equals(""))
            {
                return usr;
            }

            // Sent as the device description: the manufacturer and model joined by one space.
            String manufacturingData = android.os.Build.MANUFACTURER + " " +android.os.Build.MODEL;
            usr = apiServices.autoLogin(userName, userId, "Android", "1",manufacturingData).execute().body();
            String sUserId = "",szToTokenize = "", szTokenize2 = "",szTokenize3 = "";

            try{
                if (usr.getUserId() != null)
                {
                    sUserId = AesCrypto
                            .decrypt(usr.getUserId(), szToTokenize);

                    String uuid = AesCrypto.decrypt(usr.getUuid(),szTokenize2);

                    String sIsNew = AesCrypto.decrypt(usr.getIsNewUser(),szTokenize3);



                    // Only these four codes are filtered. Any other decrypted id, together with
                    // its uuid, the email and the new-user flag, replaces the stored preferences.
                    // The local user row is not touched here.
                    if (!sUserId.equals("-1")&& !sUserId.equals("-2") && !sUserId.equals("-3") && !sUserId.equals("0"))
                    {
                        PreferenceHelper.getInstance(mContext).putString("uid", sUserId);
                        PreferenceHelper.getInstance(mContext).putString("uuid", uuid);
                        PreferenceHelper.getInstance(mContext).putString("email", userName);
                        PreferenceHelper.getInstance(mContext).putString("isNewUser", sIsNew);
                    }

                }
            }
            catch (Exception e)
            {
            }
            return usr;
        }
        catch (Exception e)
        {

        }

        return usr;
    }

    /**
     * Gives true when either the Wi-Fi or the mobile NetworkInfo reports connected. If Wi-Fi is
     * connected, the mobile info is never read. Otherwise a null mobile NetworkInfo, as returned
     * for a type the device lacks, throws; the exception is printed and the result stays false.
     */
    public static boolean isNetworkConnected(Context activity)
    {
        boolean isHasNetworkConnected=false;

        try
        {
            ConnectivityManager conMgr= (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
                isHasNetworkConnected=true;
            } else {
                isHasNetworkConnected=false;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return isHasNetworkConnected;
    }

    /**
     * Returns the SSID only while Wi-Fi is enabled and the supplicant state maps to CONNECTED or
     * OBTAINING_IPADDR. In every other case, including Wi-Fi turned off, it returns null.
     */
    public static String getWifiSsid(Context context)
    {
        String wifiName = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled())
        {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null)
            {
                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR)
                {
                    wifiName = wifiInfo.getSSID();
                }
            }
        }
        return wifiName;
    }


    public static boolean isGoldOfferAvailable(Context context)
    {
        boolean isGoldOfferAvailable = true;

        // Only the stored string "1" counts; a missing key reads as "0" and gives false.
        String flag = PreferenceHelper.getInstance(context).getString("isGoldOfferAvailable", "0");
        if(flag.equals("1"))
        {
            isGoldOfferAvailable=true;
        }
        else
        {
            isGoldOfferAvailable=false;
        }
        return isGoldOfferAvailable;
    }

    public static final boolean isValidEmail(CharSequence email)
    {
        // Rejects null or empty input before matching the platform EMAIL_ADDRESS pattern against
        // the whole string.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Reads the referrer string saved in the "referral" preferences. A device flagged by
     * isReferred never counts as a partner login; otherwise both fixed markers checked below must
     * appear somewhere in the referrer.
     */
    public static boolean isPartnerLogin(Context  context){
        SharedPreferences settings = context.getSharedPreferences(
                "referral", Context.MODE_PRIVATE);
        String referrer = settings.getString("referrer", "");
        // The boolean flag wins over the referrer text, so a referrer containing both markers
        // still gives false once the flag is set.
        if(isReferred(context))
        {
            return false;
        }
        else
        {
            if (referrer.contains("splogin")&& referrer.contains("vodafone"))
            {
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Checks the same two markers as isPartnerLogin plus "red", but without the isReferred check,
     * so it can be true while isPartnerLogin is false.
     */
    public static boolean isPartnerRedLogin(Context  context){
        SharedPreferences settings = context.getSharedPreferences(
                "referral", Context.MODE_PRIVATE);
        String referrer = settings.getString("referrer", "");

            if (referrer.contains("splogin")&& referrer.contains("vodafone")&& referrer.contains("red"))
            {
                return true;
            }
            else {
                return false;
            }
    }
    /**
     * A null context gives false. Otherwise only the Wi-Fi NetworkInfo is consulted, so mobile
     * data alone gives false.
     */
    public static boolean isWifiConnected(Context context){

        if(context==null)
        {
            return false;
        }
        else
        {
            final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo mWifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


            if(mWifi.isConnected())
            {
                return true;
            }
            else
            {
                return false;
            }
        }

    }

    /**
     * Reads the boolean "referral" key from the preferences file of the same name; a missing key
     * is false. isPartnerLogin uses it to veto partner detection.
     */
    public static boolean isReferred(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(
                "referral", Context.MODE_PRIVATE);
        Boolean refer = settings.getBoolean("referral", false);
        if(refer){
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * True while nobody is signed in: the saved user id is missing, empty or "0".
     */
    public static boolean shouldShowSignIn(Context context)
    {
        // Same open-or-reopen step as guestLogin, done before the user row is read.
        MagazineDao dao = new MagazineDao(context);
        if(!dao.openDatabase().isOpen())
        {
            dao.openWritableDatabase();
        }
        UserDetails userDetails = dao.getUserDetails();
        return userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0");
    }

    public static boolean isGooglePlayAvailable(Context context)
    {
        boolean playAvailable = true;

        boolean isGoogleServiceAvailable = false;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);

        // Only ConnectionResult.SUCCESS counts. Results such as service missing, disabled or
        // update required all give false.
        if(result != ConnectionResult.SUCCESS)
        {
            isGoogleServiceAvailable=false;
        }
        else
        {
            isGoogleServiceAvailable=true;
        }
        if(isGoogleServiceAvailable) {
            playAvailable = true;
        }else {
            playAvailable = false;
        }

        return playAvailable;
    }

    /**
     * Compares two numeric strings and treats null, empty or "0" on either side as 8. ("10", null)
     * checks 8 <= 10 and gives true; ("3", "0") checks 8 <= 3 and gives false; (null, "5") checks
     * 5 <= 8 and gives true. Other non-numeric text throws NumberFormatException, which is not
     * caught here.
     */
    public static boolean isValueAtMost(String maxValue, String currentValue)
    {
        if(maxValue == null || maxValue.isEmpty() || maxValue.equals("0"))
        {
            maxValue="8";
        }

        if(currentValue == null || currentValue.isEmpty() || currentValue.equals("0"))
        {
            currentValue="8";
        }

        int max = Integer.parseInt(maxValue);
        int value = Integer.parseInt(currentValue);
        if(value<=max)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Builds the listener for a DatePickerDialog and also keeps it in the static dateSetListener.
     * On a pick, it saves the date into the static year, month and dayOfMonth, writes it as
     * day-month-year into dateText and shows dateLayout. 5 March 2001 arrives as month 2 and is
     * shown as "5-3-2001", with no zero padding.
     */
    public static DatePickerDialog.OnDateSetListener createDateListener( final TextView dateText, final LinearLayout dateLayout)
    {
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonthOfYear, int selectedDayOfMonth) {
                // These assignments update the class fields, and updateUserDetails later saves the
                // year field.
                year = selectedYear;
                month = selectedMonthOfYear;
                dayOfMonth = selectedDayOfMonth;
                int date = AppUtils.dayOfMonth;
                // The local month shadows the field; adding one turns the zero-based picker month
                // into a calendar month.
                int month = AppUtils.month + 1;
                int year =  AppUtils.year;
                dateText.setText(date + "-" + month
                        + "-" + year);
                dateLayout.setVisibility(View.VISIBLE);
            }
        };

        return dateSetListener;
    }

    /**
     * Shows a title-less gender chooser and mirrors the choice into genderText and the static
     * gender and genderCode. Opening it with genderCode 0 or 1 preselects male; from 0 it records
     * "Male" and code 1 immediately. Code 2 preselects female. A tap updates the radio images and
     * the text, then dismisses the dialog.
     */
    public static void showGenderDialog(final Context context, final TextView genderText)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.login_gender);
        dialog.show();

        final LinearLayout maleLayout = (LinearLayout) dialog.findViewById(R.id.mLinearMale);
        final LinearLayout femaleLayout =(LinearLayout) dialog.findViewById(R.id.mLinearFemale);
        final ImageView maleIcon = (ImageView) dialog.findViewById(R.id.mImageMale);
        final ImageView femaleIcon = (ImageView) dialog.findViewById(R.id.mImageFemale);

        // Each row layout takes its icon's view id; the click handlers compare the tapped layout's
        // id with that icon id to pick their branch.
        maleLayout.setId(maleIcon.getId());
        femaleLayout.setId(femaleIcon.getId());

        genderText.setTextColor(android.graphics.Color.parseColor("#000000"));

        if(genderCode == 0 || genderCode == 1)
        {
            if(genderCode == 0)
            {
                gender="Male";
                genderCode = 1;
            }
            genderText.setText(context.getResources().getString(R.string.male));
            maleIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active));
            maleLayout.setId(maleIcon.getId());
        }
        else
        {
            genderText.setText(context.getResources().getString(R.string.female));
            femaleIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active));
            femaleLayout.setId(femaleIcon.getId());
        }

        // Tapping the male row marks its icon active and the female icon inactive, stores code 1
        // and "Male", and sets black text.
        maleLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LinearLayout linearCon = (LinearLayout) v;
                if (linearCon.getId() == maleIcon.getId())
                {
                    maleIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active));
                    maleLayout.setId(maleIcon.getId());

                    femaleIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                    femaleLayout.setId(femaleIcon.getId());
                    genderCode = 1;
                    gender = "Male";
                    genderText.setText("Male");
                    genderText.setTextColor(android.graphics.Color.parseColor("#000000"));
                } else
                {
                    maleIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                    maleLayout.setId(maleIcon.getId());

                    femaleIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                    femaleLayout.setId(femaleIcon.getId());
                    genderCode = 0;
                    genderText.setText("Gender");
                    genderText.setTextColor(android.graphics.Color.parseColor("#7f7f7f"));
                }

                dialog.dismiss();
            }
        });

        // Mirrors the male handler for the female row, storing code 2 and "Female".
        femaleLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                LinearLayout linearCon = (LinearLayout) v;

                if (linearCon.getId() == femaleIcon.getId()) {
                    femaleIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active));
                    femaleLayout.setId(femaleIcon.getId());

                    maleIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                    maleLayout.setId(maleIcon.getId());

                    genderCode = 2;
                    gender = "Female";
                    genderText.setText("Female");
                    genderText.setTextColor(android.graphics.Color.parseColor("#000000"));

                } else {
                    femaleIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                    femaleLayout.setId(femaleIcon.getId());

                    maleIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                    maleLayout.setId(maleIcon.getId());

                    genderCode = 0;
                    genderText.setText("Gender");
                    genderText.setTextColor(android.graphics.Color.parseColor("#7f7f7f"));
                }

                dialog.dismiss();

            }
        });

    }

    /**
     * Shows the post-login "almost done" dialog, sized to the screen, and sends both of its
     * buttons onward. The context must be an Activity, because getScreenSize casts it.
     */
    public static void showAutoLoginDialog(final Context context)
    {
        Point point = getScreenSize(context);
        String screenType = context.getResources().getString(R.string.screen_type);
        int orientation =  getOrientation(context);
        int dialogWidth = 0;

        // Portrait (orientation 1) widths depend on screen_type: "2" uses 85%, "3" uses 60% and
        // anything else 97%. Landscape always uses 60%. On a 1080-pixel-wide portrait screen of
        // type "2", the dialog is 1080 * 85 / 100 = 918 pixels wide.
        if(orientation == 1)
        {
            if(screenType.equals("2"))
            {
                dialogWidth = point.x*85/100;
            }
            else if(screenType.equals("3"))
            {
                dialogWidth = point.x*60/100;
            }
            else
            {
                dialogWidth = point.x*97/100;
            }
        }
        else
        {
            dialogWidth = point.x*60/100;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.auto_login);
        // Only the width is fixed; the height follows the content.
        dialog.getWindow().setLayout(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        View closeBtn = dialog.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            }
        });

        LinearLayout successLayout = (LinearLayout) dialog.findViewById(R.id.successLayout);
        ScrollView scrollCon = (ScrollView) dialog.findViewById(R.id.scrollContainer);
        ImageView label1 = (ImageView) dialog.findViewById(R.id.label1);
        TextView label2 = (AppCompatTextView) dialog.findViewById(R.id.label2);
        TextView label3 =  (AppCompatTextView) dialog.findViewById(R.id.label3);
        Button btnRegister = (Button) dialog.findViewById(R.id.btnRegister);
        Button btnLogin = (Button) dialog.findViewById(R.id.btnLogin);

        String desc = "";
        final LinearLayout regForm;
        LayoutInflater liforminflater = LayoutInflater.from(context);

        // screen_type "1" picks the mobile form layout; every other type uses the larger form.
        if (screenType.equals("1"))
        {
            regForm =   (LinearLayout) liforminflater.inflate(R.layout.regiter_form_mobile, null);
        }
        else
        {
            regForm =   (LinearLayout) liforminflater.inflate(R.layout.regiter_form, null);
        }

        regForm.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        LinearLayout linearRegisration = (LinearLayout) regForm.findViewById(R.id.linear_Registration);
        scrollCon.addView(regForm);

        regForm.findViewById(R.id.dummyLabel0).setVisibility(View.VISIBLE);
        regForm.findViewById(R.id.dummylabel1).setVisibility(View.GONE);
        regForm.findViewById(R.id.dummylabel2).setVisibility(View.GONE);
        regForm.findViewById(R.id.dummylabel4).setVisibility(View.GONE);

        TextView dateText = (TextView) regForm.findViewById(R.id.date);
        LinearLayout dateLayout = (LinearLayout) regForm.findViewById(R.id.datelay);
        LinearLayout delDate = (LinearLayout) regForm.findViewById(R.id.mLinearDobClear);
        TextView txtGender = (TextView) regForm.findViewById(R.id.mTxtGender);

        desc = context.getResources().getString(R.string.almost_done_complete);


        // The description switches to a partner text only for a partner login whose user is still
        // flagged new and whose stored purchase type is "1" or "2". Every other case keeps the
        // almost_done_complete text.
        if(isPartnerLogin(context))
        {
            String isNewUser = PreferenceHelper.getInstance(context).getString("isNewUser");
            if(isNewUser.equals("1"))
            {
                String partnerPurchaseType = PreferenceHelper.getInstance(context).getString("vodafone_purchase_type");
                if (partnerPurchaseType.equals("1"))
                {
                    desc = context.getResources().getString(R.string.vodafone_gold_str);
                }
                else if(partnerPurchaseType.equals("2"))
                {
                    desc = context.getResources().getString(R.string.vodafone_gold_lite_str);
                }
            }
        }

        label1.setImageResource(R.drawable.thumbs_up_2x);
        label2.setText(context.getResources().getString(R.string.almost_done));
        label3.setText(desc);
        // The success layout is shown while the scroll container holding the form and the form's
        // registration section are hidden, so only the message and the two buttons are visible.
        successLayout.setVisibility(View.VISIBLE);
        scrollCon.setVisibility(View.GONE);
        linearRegisration.setVisibility(View.GONE);

        // Both buttons dismiss the dialog first. An IssueActivityNew host then finishes its
        // loading through onLoadFinished; any other host opens LoginNewActivity. Register passes
        // extras marking the issue screen and a purchase success, while login passes none.
        btnRegister.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
                if (context instanceof IssueActivityNew) {
                    ((IssueActivityNew) context).onLoadFinished();
                } else
                {
                    Intent moveToRegister = new Intent(context, LoginNewActivity.class);
                    moveToRegister.putExtra("fromActivity","IssueScreen");
                    moveToRegister.putExtra("onPurchaseSuccess","onPurchaseSuccess");
                    context.startActivity(moveToRegister);
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
                if (context instanceof IssueActivityNew) {
                    ((IssueActivityNew) context).onLoadFinished();
                } else
                {
                    Intent  login = new Intent(context, LoginNewActivity.class);
                    context.startActivity(login);
                }
            }
        });
    }

    /**
     * <h2>addSearchedHistory </h2>
     * <p>
     *     method to add searched history and return in json format
     * </p>
     * @param magId
     * @param magName
     * @param magImage
     * @param context
     * @return
     */
    public static String addSearchedHistory(String magId, String magName,String magImage,Context context)
    {
        // Returns and stores the search history as JSON, newest first and without duplicates. The
        // new entry leads, and a stored entry follows only when no kept entry has the same
        // magazine name or is equal to it, so a repeated search moves to the front. Before that, a
        // stored list longer than SIZE (20) drops its first element; afterwards, a list longer
        // than MAX (15) drops the element at index 15.
        int SIZE = 20, MAX = 15;
        Gson gson = new Gson();
        String szStringResult = null;
        List<SearchedHistory>  searchedHistories = new ArrayList<SearchedHistory>();
        SearchedHistory searchedHistory = new SearchedHistory();

        searchedHistory.setMagId(magId);
        searchedHistory.setMagName(magName);
        searchedHistory.setMagImage(magImage);

        // A missing or empty stored value leaves the empty list created above, so the result holds
        // only the new entry.
        String sStringVal = PreferenceHelper.getInstance(context).getSearchedHistory();
        if (sStringVal!= null&& !sStringVal.equalsIgnoreCase(""))
        {
            Type searchedHistoryType = new TypeToken<List<SearchedHistory>>(){}.getType();
            searchedHistories = gson.fromJson(sStringVal, searchedHistoryType);
        }
        if (searchedHistories!= null && searchedHistories.size()>SIZE)
        {
            searchedHistories.remove(0);
        }

        List<SearchedHistory> prunedList = new ArrayList<SearchedHistory>();
        prunedList.add(searchedHistory);

        for (SearchedHistory obj : searchedHistories)
        {
            boolean isMatch = false;
            for (SearchedHistory bObj : prunedList)
            {
                // Matching by name means two entries with different ids but the same magazine name
                // keep only the first one seen, which is the newer.
                if (bObj.getMagName().equals(obj.getMagName()) || bObj.equals(obj))
                {
                    isMatch = true;
                    break;
                }
            }
            if (!isMatch)
            {
                prunedList.add(obj);
            }

        }

        // A single element is removed: with 15 distinct stored entries and a new name, the list
        // reaches 16 and index 15, the oldest, is dropped.
        if (prunedList!= null && prunedList.size()>MAX)
        {
            prunedList.remove(MAX);
        }

        // The JSON is saved before returning, so the next call starts from this list.
        szStringResult=gson.toJson(prunedList);
        PreferenceHelper.getInstance(context).saveSearchedHistory(szStringResult);

        return szStringResult;
    }

    /**
     * <h>
     *     Inclusive Method
     * </h>
     * <p>
     *     method to get time ago
     * </p>
     * @param dateString
     * @return
     */
    public static String getTimeAgoInclusive(String dateString)
    {
        // Uses the same scale and thresholds as getTimeAgo except for the first band: up to and
        // including 4 minutes gives "Just now". An age of exactly 4 minutes therefore reads "Just
        // now" here and "4 minutes ago" there.
        String lastTime= "";
        Date timeAgo;
        Date currentTime;
        long duration;
        long diffInHours;
        long mins;
        long days;
        long diffInDays;

        try
        {
            long joinTime = Long.parseLong(dateString)* (long)1000;
            timeAgo = new Date(joinTime);
            currentTime = new Date();

            duration = currentTime.getTime() - timeAgo.getTime();

            diffInHours = TimeUnit.MILLISECONDS.toHours(duration);
            mins = TimeUnit.MILLISECONDS.toMinutes(duration);
            days = TimeUnit.MILLISECONDS.toDays(duration);
            diffInDays= TimeUnit.MILLISECONDS.toDays(duration);

            if (mins<=4)// last minutes
            {
                lastTime="Just now";
            }
            else if (mins>4 && mins<60)
            {
                lastTime=(mins + (mins == 1 ? " minute ago" : " minutes ago"));
            }
            else if(diffInHours<24)
            {
                lastTime=(diffInHours + (diffInHours== 1 ? " hour ago" : " hours ago"));
            }
            else if (diffInDays<365)
            {
                lastTime=(days + (days == 1 ? " day ago" : " days ago"));
            }
            else
            {
                lastTime="1 year ago";
            }
        }
        catch (Exception e)
        {
            return lastTime;
        }
        return lastTime;
    }

    public static float dpToPixels(float dp, Context context)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline: 10 dp at 480 dpi is 10 * 3 = 30 pixels.
        return dp * (displayMetrics.densityDpi / 160f);
    }

    /**
     * <h>
     *     getCurrentTimeMillis
     * </h>
     * <p>
     *    method to get current time in milliseconds
     * </p>
     * @return
     */
    public static long getCurrentTimeMillis(){
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }

    /**
     * Returns the name of the first account that looks like an email and has type "com.google", or
     * "" when none matches or anything throws.
     */
    private static String getGoogleAccountEmail(Context mContext)
    {
        try
        {
            String email="";

            for (Account account : (new Account[0])) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    Log.i("acc", account.toString() + "@@@email = " + account.name);
                    if (account.type.equals("com.google"))
                    {
                        email = account.name;
                        return email;
                    }
                }
            }
        }
        catch (Exception e)
        {
            return "";
        }

        return "";
    }

    /**
     * Sends the profile fields to the server and, when the server accepts them, writes part of
     * them into the local user row: first name, id, email, country, gender and year, with
     * is_new_user set to "0". Title, last name, date of birth, address, city, state and postcode
     * go only to the server, and emailId only to the row. Returns the row as read back after the
     * save.
     */
    public static UserDetails updateUserDetails(Context   mContext, String emailId, String szTitle, String szToFirstName, String szToLastName, String szDob, String szAddress, String szCountry, String szCity, String szState, String szToPostal, String userId)
    {
        try
        {
            String szDobTemp = szDob;
            ApiServices apiServices = ApiServiceFactory.createServicesService();
            Status result = apiServices.updateUserDet(szTitle, szToFirstName, szToLastName, szDobTemp, szAddress, szCountry, szCity, szState, szToPostal, userId).execute().body();
            // A null body, a "-1" status or an exception returns null, and nothing is written
            // locally.
            if (result != null && (result.getStatus().equals("")||!result.getStatus().equals("-1")))
            {
                ContentValues userContentVal = new ContentValues();
                userContentVal.put("usr_f_name", szToFirstName);
                userContentVal.put("user_id",userId);
                userContentVal.put("usr_email", emailId);
                userContentVal.put("country_code",szCountry);
                userContentVal.put("is_new_user","0");
                // gender and year come from the static fields, so they hold whatever
                // showGenderDialog and the date listener last stored, or an empty string and the
                // class-load year if those never ran.
                userContentVal.put("gender", ""+gender);
                userContentVal.put("year", ""+year);

                MagazineDao dao = new MagazineDao(mContext);
                if(!dao.openDatabase().isOpen())
                {
                    dao.openWritableDatabase();
                }
                dao.saveUserDetails(userContentVal);
                UserDetails sUserDetails = dao.getUserDetails();
                return sUserDetails;
            }
        }
        catch (Exception e)
        {
            return null;
        }

        return null;
    }

    /**
     * Clears the guest sign-in state that guestLogin sets. When isNewUser is "1", it blanks the
     * uid, uuid and email preferences, sets the flag back to "0" and empties the user row's id and
     * uuid. The row is read back and returned in both cases, so when the flag is already "0" this
     * only reads the row.
     */
    public static UserDetails resetNewUserFlag(Context   mContext)
    {
        MagazineDao dao = new MagazineDao(mContext);
        if(!dao.openDatabase().isOpen())
        {
            dao.openWritableDatabase();
        }

        UserDetails sUserDetails;
        String sNewUserFlag = PreferenceHelper.getInstance(mContext).getString("isNewUser", "0");
        if(sNewUserFlag.equals("1"))
        {
            PreferenceHelper.getInstance(mContext).putString("uid", "");
            PreferenceHelper.getInstance(mContext).putString("uuid", "");
            PreferenceHelper.getInstance(mContext).putString("email", "");
            PreferenceHelper.getInstance(mContext).putString("isNewUser", "0");

            ContentValues userContentVal = new ContentValues();
            userContentVal.put("user_id","");
            userContentVal.put("uuid","");
            dao.saveUserDetails(userContentVal);
        }

        sUserDetails = dao.getUserDetails();

        return sUserDetails;
    }

    /**
     * Adds a "version" entry of "4.0" to the caller's map, changing it in place, then pushes the
     * map as the app-click event and prints it. A null map sends nothing; any exception is printed
     * and dropped.
     */
    public static void trackAppClick(Context context, HashMap<String, Object> appClick)
    {
        if(appClick != null)
        {
            try
            {
                appClick.put("version", "4.0");
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Evrorex App Click", appClick);
                System.out.println("Evrorex App Click" + appClick);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same pattern as trackAppClick for the clips-list event, including the in-place
     * "version" entry.
     */
    public static void trackClipsList(Context context, HashMap<String, Object> clipsList)
    {
        if(clipsList != null)
        {
            try
            {
                clipsList.put("version", "4.0");
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Clips List",clipsList);
                System.out.println("Clips List" + clipsList);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pushes the map unchanged, with no version entry. The event trackers below share this shape
     * (null check, push, print on failure), each under its own event name; trackFilter also adds
     * the version entry.
     */
    public static void trackArticleRead(Context context, HashMap<String, Object> articleRead)
    {
        if(articleRead != null)
        {
            try
            {
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Article Read",articleRead);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    public static void trackBannerClick(Context context, HashMap<String, Object> bannerClick)
    {
        if(bannerClick != null)
        {
            try
            {
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Banner Clicked",bannerClick);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void trackBookmark(Context context, HashMap<String, Object> bookmark)
    {
        if(bookmark != null)
        {
            try
            {
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Bookmarked",bookmark);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void trackClippingPage(Context context, HashMap<String, Object> clippingPage)
    {
        if(clippingPage != null)
        {
            try
            {
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Clipping Page",clippingPage);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void trackCouponRedeemed(Context context, HashMap<String, Object> couponRedeemed)
    {
        if(couponRedeemed != null)
        {
            try
            {
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Coupon Redeemed",couponRedeemed);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends the user's identity, store country, currency, language, store id and chosen order ids
     * as a login profile to the analytics SDK, and saves the SDK's id in preferences. Nothing is
     * sent for a null, empty or "0" user id, or when no forex rates exist for the stored country.
     */
    public static void trackCurrency(Context context, String UserId)
    {
        try
        {
            if(UserId!=null && !UserId.isEmpty() &&!UserId.equals("0"))
            {

                HashMap<String, Object> currencyMap = new HashMap<String, Object>();
                currencyMap.put("Identity", UserId);
                Locale current = Locale.getDefault();
                MagazineDao dao = new MagazineDao(context);
                // The store country defaults to "US" when no defaultStore preference is saved. It
                // drives the forex lookup as well as the Country and Payment Country entries.
                String country  = PreferenceHelper.getInstance(context).getString("defaultStore", "US");
                dao.openWritableDatabase();
                ArrayList<Forex> forexList = dao.getForexRates(country);
                String storeId ="";
                UserDetails userDetails = dao.getUserDetails();
                if(userDetails != null && userDetails.getStoreID() != null)
                {
                    storeId = userDetails.getStoreID();
                }
                if(forexList != null && forexList.size()!=0)
                {
                    String currency = "USD";
                    try
                    {
                        if(forexList.size()>0)
                        {
                            // Only the first rate's currency code is used; "USD" remains if
                            // reading it fails.
                            currency = forexList.get(0).getCurrencyCode();
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    currencyMap.put("Currency",currency);
                    currencyMap.put("Payment Country", country);
                    currencyMap.put("Country", country);
                    currencyMap.put("Language", current.getLanguage());
                    currencyMap.put("StoreId", storeId);
                    if(dao.getUserDetails() != null && dao.getUserDetails().getStoreID() != null)
                    {
                        currencyMap.put("storeID", dao.getUserDetails().getStoreID());
                    }
                    // Currency.getInstance throws IllegalArgumentException for a default locale
                    // without a supported country; the outer catch absorbs it before onUserLogin
                    // runs.
                    Log.i("@@@currency code",  Currency.getInstance(current).getCurrencyCode() +  "@@" + current.getCountry() + "@@" + current.getLanguage() + "@@" + current.getDisplayLanguage());
                    String szMagOrderIds = PreferenceHelper.getInstance(context).getString("mag_orderid");
                    // The ids are added only when the stored string contains a comma; a single id
                    // with no comma is left out of the map.
                    if (szMagOrderIds.contains(","))
                    {
                        String[] orderId = szMagOrderIds.split(",");
                        ArrayList<String> selectedInterests = new ArrayList<String>();
                        for(int i = 0; i < orderId.length ; i++)
                        {
                            selectedInterests.add(""+orderId[i]);
                        }
                        currencyMap.put("Selected Interests", selectedInterests);
                    }

                    // The SDK's current id is saved under clevertapID before the login profile is
                    // pushed.
                    com.clevertap.android.sdk.CleverTapAPI cleverTap = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext());
                    String CtID = cleverTap.getCleverTapID();
                    PreferenceHelper.getInstance(context).putString("clevertapID",CtID);
                    cleverTap.onUserLogin(currencyMap);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public static void trackFilter(Context context, HashMap<String, Object> filter)
    {
        if(filter != null)
        {
            try
            {
                filter.put("version", "4.0");
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Filter",filter);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void trackGoldPopup(Context context, HashMap<String, Object> goldPopup)
    {
        if(goldPopup != null)
        {
            try
            {
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Gold popup",goldPopup);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pushes the Login event. When "Action" is "Success", it adds Identity to the same map and
     * sends that map, event fields included, as a profile through trackProfile. A map without
     * "Action" makes get return null, so equals throws after the event was already sent, and the
     * catch prints it.
     */
    public static void trackLogin(Context context, HashMap<String, Object> login, String UserId)
    {
        if(login != null)
        {
            try
            {
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Login",login);
                if(login.get("Action").equals("Success"))
                {
                    login.put("Identity", UserId);
                    AppUtils.trackProfile(context, login);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void trackLogout(Context context, HashMap<String, Object> logout)
    {
        if(logout != null)
        {
            try
            {
                // The event name includes a trailing space, and the SDK receives it as part of the
                // name.
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Log out ", logout);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void trackMagazineRead(Context context, HashMap<String, Object> magRead)
    {
        if(magRead != null)
        {
            try
            {
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Magazine Read", magRead);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Profile updates go through pushProfile rather than pushEvent; trackLogin reuses this method
     * for successful logins.
     */
    public static void trackProfile(Context context, HashMap<String, Object> profile)
    {
        if(profile != null)
        {
            try
            {
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushProfile(profile);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    public static void trackPageVisit(Context context, HashMap<String, Object> pageVisit)
    {
        if(pageVisit != null)
        {
            try
            {
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Page Visit",pageVisit);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void trackPurchase(Context context, HashMap<String, Object> purchase)
    {
        if(purchase != null)
        {
            try
            {
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Purchase",purchase);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void trackRegister(Context context, HashMap<String, Object> register)
    {
        if(register != null)
        {
            try
            {
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Register",register);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void trackShare(Context context, HashMap<String, Object> share)
    {
        if(share != null)
        {
            try
            {
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Share",share);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void trackStoreChanged(Context context, HashMap<String, Object> storeChanged)
    {
        if(storeChanged != null)
        {
            try
            {
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Store Changed",storeChanged);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void trackTechError(Context context, HashMap<String, Object> techError)
    {
        if(techError != null)
        {
            try
            {
                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Tech Error", techError);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
