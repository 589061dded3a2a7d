/*
 * Handles Firebase token refreshes by saving the new token under reg_id in PreferenceHelper and
 * handing it to the default CleverTap instance.
 */
package com.evrorex.biblimags.gcm;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.evrorex.biblimags.utils.PreferenceHelper;

public class MyInstanceIDListenerService extends FirebaseMessagingService {
    private PreferenceHelper userPrefs;
    @Override
    public void onNewToken(String refreshedToken) {
        if(refreshedToken != null) {
            try {
                userPrefs = PreferenceHelper.getInstance(this);
                userPrefs.putString("reg_id",refreshedToken);
                CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(this);
                cleverTap.pushFcmRegistrationId(refreshedToken,true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
