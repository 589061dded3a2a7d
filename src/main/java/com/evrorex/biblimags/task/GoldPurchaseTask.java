/*
 * Sends a gold purchase record to the services backend on a pool thread and reports the server's
 * flag through the abstract onPurchaseVerified. The constructor immediately starts an anonymous
 * AsyncTask, passing its ten string arguments as params in order. In the background it first looks
 * up the product's price and currency through the billing helper, then fetches the advertising id,
 * then posts the record to the test or live endpoint with one retry. price and currencyCode are
 * fields written in the background and read in onPostExecute. Subclasses override
 * onPurchaseVerified, which runs on the main thread.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.SkuDetails;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.models.Flag;
import com.evrorex.biblimags.utils.SessionUtils;

import java.io.IOException;

import retrofit2.Call;

public abstract class GoldPurchaseTask {

    abstract void onPurchaseVerified(String flag, String price, String currency);

    /**
     * price and currencyCode stay empty when no product id is given or the billing lookup fails,
     * and are sent to the backend that way.
     */
    private String price = "";
    private String currencyCode = "";
    private IabHelper billingHelper;

    public GoldPurchaseTask(final Context context,
                            String orderId,
                            String currency,
                            String amount,
                            String razorpayToken,
                            String razorpaySource,
                            final String referenceId,
                            String goldCategory,
                            String referrerUUID,
                            String screenType,
                            String deviceDetails,
                            IabHelper billingHelper) {

        this.billingHelper = billingHelper;

        // params follow the varargs order at executeOnExecutor: 0 orderId, 1 currency, 2 amount, 3
        // razorpayToken, 4 razorpaySource, 5 referenceId, 6 goldCategory, 7 referrerUUID, 8
        // screenType, 9 deviceDetails.
        new AsyncTask<String, Void, Flag>() {
            @Override
            protected Flag doInBackground(String... params) {

                ApiServices apiSevice = ApiServiceFactory.createServicesService();

                String environment = SessionUtils.isTest ? "test" : "live";

                try {

                    // params[1], which is the currency argument, serves as the product id for the
                    // billing lookup.
                    if(params[1] != null && !params[1].isEmpty()) {

                        SkuDetails skuDetails = billingHelper.getSKUDetails(params[1], true);
                        if (skuDetails != null) {
                            // Micro units are divided by one million with long division, so the
                            // fraction is dropped. For example, 4990000 micros gives "4".
                            long unitConst = (long) 1e6;
                            price = String.valueOf(Long.parseLong(skuDetails.getmPriceMicro()) / unitConst);

                            String skuJson = skuDetails.toString();
                            org.json.JSONObject jsonObject = new org.json.JSONObject(skuJson);

                            // The currency code is read back from the JSON text of the SKU
                            // details. Any failure in this block is caught, and the purchase is
                            // still sent with whatever price and code were set.
                            currencyCode = String.valueOf(jsonObject.get("price_currency_code"));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The advertising id lookup can fail in several ways. Each is logged and adInfo
                // stays null.
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String gID = "";
                // Calling getId on a null adInfo throws, and the exception is caught, leaving gID
                // empty.
                try {
                    gID = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Call<Flag> call;

                try {

                    // SessionUtils.isTest selects both the endpoint and the environment value sent
                    // with the request.
                    if(SessionUtils.isTest)
                        call = apiSevice.insertGoldPurchaseTesting(params[0], params[1], params[2], params[3], params[4], params[5], params[6], environment, params[7], gID, params[8], params[9], price, currencyCode);
                    else
                        call = apiSevice.insertGoldPurchase(params[0], params[1], params[2], params[3], params[4], params[5], params[6], environment, params[7], gID, params[8],params[9], price, currencyCode);

                    return call.execute().body();

                } catch (Exception e) {

                    e.printStackTrace();

                    // This is one retry with identical arguments. If it also fails, the task
                    // yields null.
                    try {

                        if(SessionUtils.isTest)
                            call = apiSevice.insertGoldPurchaseTesting(params[0], params[1], params[2], params[3], params[4], params[5], params[6], environment, params[7], gID, params[8], params[9], price, currencyCode);
                        else
                            call = apiSevice.insertGoldPurchase(params[0], params[1], params[2], params[3], params[4], params[5], params[6], environment, params[7], gID, params[8],params[9], price, currencyCode);

                        return call.execute().body();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return null;
                }
            }

            @Override
            protected void onPostExecute(Flag flag) {
                super.onPostExecute(flag);

                    // A null body maps to flag "-2" with an empty price and currency. A subclass
                    // therefore gets a null flag only when the server's own flag field is null.
                    if (flag != null) {
                        onPurchaseVerified(flag.getFlag(), price, currencyCode);
                    } else {
                        onPurchaseVerified("-2", "", "");
                    }
                }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, orderId, currency, amount, razorpayToken, razorpaySource, referenceId, goldCategory, referrerUUID, screenType, deviceDetails);
    }

}
