/*
 * Records a single-issue Google Play purchase with the services backend and reports the result to
 * the hosting activity. The constructor builds nine string params: product, currency, amount,
 * environment, token, referrer, screen type, device string and SKU. It then starts the task on the
 * thread pool. The background step looks up the SKU's price and currency through the billing
 * helper, then posts the record with one retry. onPostExecute sends an analytics event and passes
 * the raw Flag, which may be null, to the listener.
 */
package com.evrorex.biblimags.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.SkuDetails;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.models.Flag;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.SessionUtils;

import java.util.HashMap;

import retrofit2.Call;

public class SingleIssuePurchaseTask extends AsyncTask<String, Void, Flag> {
    public interface SingleIssueListener {
        void onSinglePurchaseResult(Flag flag, String productId, String uuid);
    }
    private SingleIssueListener listener;
    private Activity activity;
    private String price = "";
    private String currency = "";
    private String productId, issueTitle, magazineTitle, uuid;
    private IabHelper billingHelper;

    public SingleIssuePurchaseTask(Activity activity, String productId, String currency, String amount, String razorpayToken, String remarks, String sku, String magazineTitle, String issueTitle, IabHelper billingHelper) {
        // The activity has to implement SingleIssueListener, or this cast throws.
        listener = (SingleIssueListener) activity;

        this.productId = productId;
        this.issueTitle = issueTitle;
        this.magazineTitle = magazineTitle;
        // uuid holds the razorpayToken argument, and it is the third value the listener receives.
        this.uuid = razorpayToken;
        this.billingHelper = billingHelper;
        this.activity = activity;

        String screenType;

        if(activity.getResources().getString(R.string.screen_type).equalsIgnoreCase("1"))
            screenType = "mobile";
        else
            screenType = "tab";

        SharedPreferences referralPrefs = activity.getSharedPreferences("referral", Context.MODE_PRIVATE);
        String referrerUUID = referralPrefs.getString("referrer", "");

        // remarks fills the slot after the #@# separator. For example, manufacturer M, model X and
        // remarks R give "M@@X#@#R".
        String deviceDetails = Build.MANUFACTURER + "@@" + Build.MODEL + "#@#" + remarks;

        String env;

        if(SessionUtils.isTest)
            env = "test";
        else
            env = "live";

        // doInBackground relies on this index order: params[8] is the SKU used for the price
        // lookup, and params[0] to params[7] are sent in the same order.
        String[] params = new String[]{productId, currency, amount, env, razorpayToken, referrerUUID, screenType, deviceDetails, sku};

        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected Flag doInBackground(String... params) {

        // price and the currency field start empty and are filled only by a successful SKU lookup.
        // The currency constructor argument goes out separately as params[1].
        if(params[8] != null && !params[8].isEmpty()) {

            SkuDetails skuDetails = billingHelper.getSKUDetails(params[8], false);
            if (skuDetails != null) {
                // Long division by one million drops the fraction, so 2500000 micros becomes "2".
                long unitConst = (long) 1e6;
                price = String.valueOf(Long.parseLong(skuDetails.getmPriceMicro()) / unitConst);


                String skuJson = skuDetails.toString();
                org.json.JSONObject jsonObject = null;
                try {
                    jsonObject = new org.json.JSONObject(skuJson);
                    currency = String.valueOf(jsonObject.get("price_currency_code"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        ApiServices apiService = ApiServiceFactory.createServicesService();


        Call<Flag> call;

        try {

            // Both attempts send identical arguments. A second failure leaves the result null.
            call = apiService.insertSingleIssuePurchaseGoogle(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], price, currency);

            return call.execute().body();

        } catch (Exception e) {
            e.printStackTrace();
            try {
                call = apiService.insertSingleIssuePurchaseGoogle(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], price, currency);

                return call.execute().body();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Flag flag) {
        super.onPostExecute(flag);

        HashMap<String, Object> map = new HashMap<>();

        map.put("OS", "Android");
        map.put("Purchase Type", "Single issue");
        map.put("Frequency", "Once");
        map.put("Magazine Name", magazineTitle + " & " + issueTitle);

        if(flag != null) {
            // A null flag means no response body arrived or both attempts failed, and it is
            // tracked as a connectivity failure. Any value other than "1" is tracked as a server
            // failure.
            if (flag.getFlag().equals("1")) {
                map.put("Action", "Success");
            } else {
                map.put("Reason", "Server failure");
                map.put("Action", "Failure");
            }
        } else {
            map.put("Reason", "Connectivity failure");
            map.put("Action", "Failure");
        }

        AppUtils.trackPurchase(activity, map);

        // The listener is called on failure too, with the possibly null flag.
        if(listener != null)
            listener.onSinglePurchaseResult(flag, productId, uuid);
    }
}
