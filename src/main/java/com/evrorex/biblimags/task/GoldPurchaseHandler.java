/*
 * Records a gold subscription purchase with the backend and reports the outcome to the hosting
 * context. The constructor reads the referrer from the referral preferences, derives a mobile or
 * tab screen type from a resource flag and builds a device string. It hands all of these by
 * position to GoldPurchaseTask, which starts its request as soon as it is constructed. The
 * anonymous subclass receives the flag on the main thread and sends an analytics event for the
 * plan and result. After a successful special monthly purchase it clears the referral flag, and it
 * finally calls the listener.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.googleinappbilling.util.IabHelper;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.GoldProductIds;

import java.util.HashMap;

public class GoldPurchaseHandler {

    public interface PurchaseResultListener {
        void onPurchaseResult(String flag, String referenceId);
    }

    private PurchaseResultListener listener;
    private SharedPreferences referralPrefs;
    private String referenceId = "";
    private String purchaseSource = "";
    private Context context;

    public GoldPurchaseHandler(Context context, String userId, String currency, String amount, String razorpayToken, String razorpaySource, String referenceId, String goldCategory, String uuid, IabHelper billingHelper) {
        // The context has to implement PurchaseResultListener. It is cast here and is also used
        // later for preferences and tracking.
        listener = (PurchaseResultListener) context;

        // referenceId stores the amount argument and purchaseSource stores the currency argument.
        // The callback later reports and compares these fields, not the parameters with the same
        // names.
        this.referenceId = amount;
        purchaseSource = currency;
        this.context = context;

        referralPrefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        String referrerUUID = referralPrefs.getString("referrer", "");

        String screenType;

        // A screen_type resource of "1" selects "mobile", and any other value selects "tab".
        if(context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1"))
            screenType = "mobile";
        else
            screenType = "tab";

        // Example: manufacturer M, model X and uuid U produce "M@@X#@#U".
        String deviceDetails = android.os.Build.MANUFACTURER + "@@" + Build.MODEL + "#@#" + uuid;

        // Arguments are matched by position only. The parameter names in runPurchaseVerification
        // and GoldPurchaseTask do not line up with the names used here, so trace any change
        // through all three signatures.
        runPurchaseVerification(context, userId, currency, amount, razorpayToken, razorpaySource, referenceId, goldCategory, referrerUUID, screenType, deviceDetails, billingHelper);
    }

    private void runPurchaseVerification(final Context context, String userId, final String purchaseSource, String transactionId, String orderId, String randomNumber, String uuid, String language, String referrer, String platform, String key, IabHelper billingHelper) {

        // The object is created only for its side effect. GoldPurchaseTask's constructor starts
        // the background request and calls onPurchaseVerified from onPostExecute.
        new GoldPurchaseTask(context, userId, purchaseSource, transactionId, orderId, randomNumber, uuid, language, referrer, platform, key, billingHelper) {
            @Override
            void onPurchaseVerified(String flag, String price, String currency) {

                String purchaseType;

                // randomNumber carries the constructor's razorpaySource argument, and a value of
                // "2" labels the event as Gold lite.
                if(randomNumber.equals("2"))
                    purchaseType = "Gold lite";
                else
                    purchaseType = "Gold";

                String frequency;

                // The yearly, yearly offer and family share products are tracked as a one-year
                // plan, and every other product as one month.
                if(purchaseSource.equals(GoldProductIds.yearlyGoldSku) || purchaseSource.equals(GoldProductIds.yearlyOfferSku) || purchaseSource.equals(GoldProductIds.familyShareSku)) {
                    frequency = "1 year";
                }
                else
                    frequency = "1 month";

                HashMap<String, Object> map = new HashMap<>();

                map.put("OS", "Android");
                map.put("Purchase Type", purchaseType);
                map.put("Frequency", frequency);

                // A flag of "1" is a success. Any other non-null flag counts as a server failure,
                // and null counts as a connectivity failure. GoldPurchaseTask passes "-2" when no
                // response body arrives.
                if (flag != null) {
                    if (flag.equals("1")) {
                            map.put("Action", "Success");
                    } else {
                            map.put("Reason", "Server failure");
                            map.put("Action", "Failure");
                    }
                } else {
                        map.put("Reason", "Connectivity failure");
                        map.put("Action", "Failure");
                }

                AppUtils.trackPurchase(GoldPurchaseHandler.this.context, map);

                if(flag.equalsIgnoreCase("1")) {

                    // Only a successful purchase of the special monthly product sets the referral
                    // boolean to false, written synchronously with commit.
                    if (GoldPurchaseHandler.this.purchaseSource.equalsIgnoreCase(GoldProductIds.specialMonthlySku)) {
                        referralPrefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
                        SharedPreferences.Editor referralEditor = referralPrefs.edit();
                        referralEditor.putBoolean("referral", false);
                        referralEditor.commit();
                    } else {
                        frequency.equals("1 month");
                    }
                }

                // referenceId resolves to the handler's field, which holds the amount argument.
                if(listener != null)
                    listener.onPurchaseResult(flag, referenceId);
            }
        };
    }
}
