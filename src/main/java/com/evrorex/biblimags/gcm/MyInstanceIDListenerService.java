package com.evrorex.biblimags.gcm;

import com.clevertap.android.sdk.m;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.evrorex.biblimags.utils.PreferenceHelper;

/**
 * Saves each refreshed push token under "reg_id" and passes it on to the analytics SDK.
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
    private PreferenceHelper userPrefs;
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // A null token means none is available yet, so nothing is stored.
        if(refreshedToken != null) {
            try {
                userPrefs = PreferenceHelper.getInstance(this);
                userPrefs.saveString("reg_id",refreshedToken);
                m cleverTap = m.z(this);
                cleverTap.Z(refreshedToken,true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
