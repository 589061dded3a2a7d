/*
 * Builds display prices for a range of issues. It prefers the Google Play price of each issue's
 * product and falls back to converting the edition price with an exchange rate. The constructor
 * casts the fragment to PriceResultListener and starts the task on the thread pool at once.
 * doInBackground returns one SingleIssuePrice per issue, in input order, together with the
 * request's start and end positions and special-issue flag. It returns null when the request, its
 * issue list, the ForexPrice or its rate is missing, and the listener receives that null too.
 */
package com.evrorex.biblimags.task;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.SkuDetails;
import com.evrorex.biblimags.models.ForexPrice;
import com.evrorex.biblimags.models.GetPriceFromIdentifier;
import com.evrorex.biblimags.models.GetPriceResult;
import com.evrorex.biblimags.models.Issues;
import com.evrorex.biblimags.models.SingleIssuePrice;

import java.util.ArrayList;

public class IssuePriceTask extends AsyncTask<GetPriceFromIdentifier, String, GetPriceResult> {

    private PriceResultListener listener;
    private IabHelper billingHelper;
    private ForexPrice forexPrice;

    public IssuePriceTask(Fragment fragment, IabHelper billingHelper, ForexPrice forexPrice, GetPriceFromIdentifier getPriceFromIdentifier) {
        listener = (PriceResultListener) fragment;
        this.billingHelper = billingHelper;
        this.forexPrice = forexPrice;
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getPriceFromIdentifier);
    }

    @Override
    protected GetPriceResult doInBackground(GetPriceFromIdentifier... getPriceFromIdentifier) {
        if (getPriceFromIdentifier[0] != null) {
            // Works on a copy of the issue list; an empty list leads to a null result.
            ArrayList<Issues> key = new ArrayList<>(getPriceFromIdentifier[0].getIssuesArrayList());
            if (key.size() > 0) {
                ArrayList<SingleIssuePrice> value = new ArrayList<>();
                if (forexPrice != null) {
                    if (forexPrice.getForexPrice() != null) {
                        // The rate is parsed once per task. A non-numeric rate throws here, and
                        // that exception is not caught in this method.
                        float val = Float.parseFloat(forexPrice.getForexPrice());
                        for (Issues issue : key) {
                            SingleIssuePrice price = new SingleIssuePrice();
                            // Any edition price containing "FREE", "Free" or "free" gets an empty
                            // price string and is never marked as paid through Google.
                            if (!issue.getEditionPrice().contains("FREE") && !issue.getEditionPrice().contains("Free") && !issue.getEditionPrice().contains("free")) {
                                if (billingHelper != null) {
                                    String issueId = issue.getEditionPriceIdentifier();
                                    // When SkuDetails exist for the product id, the store's own
                                    // price string is shown and the purchase goes through Google.
                                    SkuDetails skuDetails = billingHelper.getSKUDetails(issueId, false);
                                    if (skuDetails != null) {
                                        price.setPrice(skuDetails.getPrice());
                                        price.setPaymentThroughGoogle(true);
                                    } else {
                                        // Example: edition price "1.99" and rate 0.9 give q of
                                        // about 1.791. Math.round(179.1)/100.0 gives 1.79, shown
                                        // as the currency symbol, a space and "1.79". A whole
                                        // result prints as, for example, "3.0".
                                        float q = Float.parseFloat(issue.getEditionPrice()) * val;
                                        String finalValue = String.valueOf(Math.round(q * 100.0) / 100.0);
                                        price.setPrice(forexPrice.getCurrencySymbol() + " " + finalValue);
                                        price.setPaymentThroughGoogle(false);
                                    }
                                } else {
                                    // Same conversion as above, used when no billing helper was
                                    // given.
                                    float q = Float.parseFloat(issue.getEditionPrice()) * val;
                                    String finalValue = String.valueOf(Math.round(q * 100.0) / 100.0);
                                    price.setPrice(forexPrice.getCurrencySymbol() + " " + finalValue);
                                    price.setPaymentThroughGoogle(false);
                                }

                            } else {
                                price.setPrice("");
                                price.setPaymentThroughGoogle(false);

                            }
                            value.add(price);
                        }
                        GetPriceResult returnObject = new GetPriceResult();
                        returnObject.setStartPosition(getPriceFromIdentifier[0].getStartPosition());
                        returnObject.setEndPosition(getPriceFromIdentifier[0].getEndPosition());
                        returnObject.setSpecialIssue(getPriceFromIdentifier[0].isSpecialIssue());
                        returnObject.setPriceArrayList(value);
                        return returnObject;
                    }

                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(GetPriceResult getPriceResult) {
        super.onPostExecute(getPriceResult);
        if (listener != null) {
            listener.onPriceResult(getPriceResult);
        }
    }

    public interface PriceResultListener {
        void onPriceResult(GetPriceResult getPriceResult);
    }

}
