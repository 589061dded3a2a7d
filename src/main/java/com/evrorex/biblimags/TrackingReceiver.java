/*
 * Handles the install-referrer broadcast only on its first delivery, guarded by the hasFirstTym
 * preference that is cleared at the end, and stores the raw referrer in the referral preferences.
 * Key=value pairs in the referrer's path are copied into separate preferences, and the age values
 * are also written to the user-details row when that table exists; SplashActivity later reads them
 * as defaults. Other referrers set a referral flag or an install-mode marker, and the install is
 * then logged through EventTracker inside a Flurry session.
 */
package com.evrorex.biblimags;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.flurry.android.FlurryAgent;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;
import com.evrorex.biblimags.utils.AppUtils;

import org.json.JSONObject;

public class TrackingReceiver extends BroadcastReceiver {

    /**
     * Overwritten by each broadcast; null when the intent carries no referrer extra, and then
     * nothing else happens.
     */
    private String referrer = "";
    private String sessionId;
    SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            referrer = intent.getStringExtra("referrer");

            if(referrer!=null){
                // Defaults to true, so the first broadcast after install is handled and later ones
                // are ignored once the flag is cleared.
                boolean is_first_tym = PreferenceHelper.getInstance(context).getBoolean("hasFirstTym", true);
                if(is_first_tym) {

                    prefs = context.getSharedPreferences("referral", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("referrer", referrer);
                    // Committed before parsing, so the raw referrer is kept even if parsing stops
                    // early.
                    editor.commit();

                    if(referrer.contains("banner") || referrer.contains("age_rating") || referrer.contains("isBlockGoldPopup")) {
                        // Pairs come from the URI path split on &; e.g. a path of
                        // age_rating=12&banner=x stores referrer_age_rating 12 and referrer_banner
                        // x.
                        Uri myUri = Uri.parse(referrer);
                        String ss = myUri.getPath();

                        String text[] = ss.split("&");

                        for (String t : text) {
                            // Pieces without a value, such as "banner" or "a=", split into a
                            // single element and are skipped, which keeps the [1] index in range.
                            if (t.split("=").length < 2) continue;
                            if (t.startsWith("banner")) {
                                String ss1 = t.split("=")[1];
                                editor.putString("referrer_banner", ss1);
                                editor.commit();
                            } else if (t.startsWith("age_rating")) {
                                String age_rating = t.split("=")[1];
                                editor.putString("referrer_age_rating", age_rating);
                                editor.commit();

                                // The age rating also goes into the user-details row, but only
                                // when that table already exists, as it may not yet on a fresh
                                // install.
                                MagazineDao tmgzlistDao = new MagazineDao(context);
                                if (!tmgzlistDao.openDatabase().isOpen())
                                    tmgzlistDao.openWritableDatabase();
                                ContentValues cVal = new ContentValues();
                                cVal.put("age_rating", age_rating);

                                if (tmgzlistDao.tableExists("user_details", true)) {
                                    tmgzlistDao.saveUserDetails(cVal);
                                }
                            } else if (t.startsWith("ageBlocked")) {
                                String age_rating = t.split("=")[1];
                                editor.putString("referrer_age_block", age_rating);
                                editor.commit();

                                // Same pattern for the block value, which is saved as age_block.
                                MagazineDao tmgzlistDao = new MagazineDao(context);
                                if (!tmgzlistDao.openDatabase().isOpen())
                                    tmgzlistDao.openWritableDatabase();
                                ContentValues cVal = new ContentValues();
                                cVal.put("age_block", age_rating);

                                if (tmgzlistDao.tableExists("user_details", true)) {
                                    tmgzlistDao.saveUserDetails(cVal);
                                }

                            }else if (t.startsWith("ageLimit")) {
                                String age_rating = t.split("=")[1];
                                editor.putString("referrer_age_limit", age_rating);
                                editor.commit();
                            }else if (t.startsWith("isBlockGoldPopup")) {
                                String isBlockGoldPopup = t.split("=")[1];
                                editor.putString("referrer_block_gold_popup", isBlockGoldPopup);
                                editor.commit();
                            }
                        }

                    }else{
                        // Both markers must be present for the referral flag to be set.
                        if(referrer.contains("af_sub1") && referrer.contains("mg_special_price")){
                            editor.putBoolean("referral", true);
                            editor.commit();
                        }else{
                            // Once this marker is set, the install-mode branch never runs again
                            // for partner logins.
                            Boolean vodafoneInstall = prefs.getBoolean("vodafoneInstall", false);
                            if(AppUtils.isPartnerLogin(context) && !vodafoneInstall){
                                try {
                                    String referrer = prefs.getString("referrer", "");
                                    JSONObject jsonObject= new JSONObject();
                                    jsonObject.put("InstallMode",referrer);
                                    editor.putBoolean("vodafoneInstall", true);
                                    editor.commit();
                                }catch(Exception e){e.printStackTrace();}
                            }
                        }
                    }

                    // Stays empty if the lookup throws, and the install is logged anyway.
                    String androidid = "";
                    try {
                        androidid = Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    sessionId = SessionUtils.getFlurryKey(); FlurryAgent.onStartSession(context);
                    EventTracker eventTracker = new EventTracker(context);
                    eventTracker.logInstallReferrer(referrer,androidid);
                    FlurryAgent.onEndSession(context);

                    // Cleared last, so the whole block runs only for the first broadcast that gets
                    // this far.
                    PreferenceHelper.getInstance(context).putBoolean("hasFirstTym", false);
                }
            }
        }
    }
}
