// Stand-in for the Play In-app Billing v3 sample helper (com.googleinappbilling.util.IabHelper), not that
// helper: there is no Play store here, so it sells nothing. Setup succeeds, the store knows no products
// (getSKUDetails gives null) and every purchase flow ends unpaid: the purchase screen (PurchaseScreenActivity)
// returns "cancelled by the user" to the caller's onActivityResult. Only a test's own call sets a product or
// a purchase (setSkuDetailsForTest / setPurchaseForTest), which the purchase screen then hands back as Play would.
package com.googleinappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /** Products and purchases that a test has set; empty in the app. */
    private static final Map<String, SkuDetails> testSkuDetails = new HashMap<>();
    private static final Map<String, Purchase> testPurchases = new HashMap<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private boolean setupDone;
    private boolean disposed;
    private boolean asyncInProgress;
    private String asyncOperation = "";
    private int requestCode;
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    /** The key would check Play's signatures; nothing here is signed by Play. */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** For tests: the store's details of a product (null removes them). */
    public static void setSkuDetailsForTest(String sku, SkuDetails details) {
        if (details == null) testSkuDetails.remove(sku);
        else testSkuDetails.put(sku, details);
    }

    /** For tests: the purchase that the next purchase flow of that product hands back (null removes it). */
    public static void setPurchaseForTest(String sku, Purchase purchase) {
        if (purchase == null) testPurchases.remove(sku);
        else testPurchases.put(sku, purchase);
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");
        // The listener runs at once on the caller's thread in this stub, while the sample helper
        // calls it only after binding to Play's billing service.
        setupDone = true;
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, String itemType,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        // In this stub extraData is not passed on, while the sample sends it to Play as the
        // developer payload; itemType is kept only to build the Purchase from the result.
        this.requestCode = requestCode;
        this.purchasingItemType = itemType;
        this.purchaseListener = listener;
        // As Play's buy intent: the purchase screen answers through the activity's onActivityResult,
        // which hands the result to handleActivityResult.
        act.startActivityForResult(new Intent(act, PurchaseScreenActivity.class).putExtra("sku", sku), requestCode);
    }

    /** The purchase a test has set for the product, or null. */
    static Purchase testPurchase(String sku) {
        return testPurchases.get(sku);
    }

    /** Reads a purchase result the way Play returns it; false when the request code is not ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) return false;
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        flagEndAsync();
        OnIabPurchaseFinishedListener listener = purchaseListener;
        if (data == null) {
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // A RESULT_OK with no purchaseData falls to the last branch here and is reported with
        // response code 0, and any result code other than OK or CANCELED is reported with
        // responseCode; the sample reports its own unknown-error and unknown-response codes for
        // these.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            Purchase purchase;
            try {
                // In this stub the signature is never checked, while the sample verifies
                // purchaseData against the public key and reports a verification failure when it
                // does not match.
                purchase = new Purchase(purchasingItemType, purchaseData, signature);
            } catch (JSONException e) {
                if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
        }
        return true;
    }

    /** Store details of a product, or null when the store does not know it. */
    public SkuDetails getSKUDetails(String sku, boolean subscription) {
        checkNotDisposed();
        return testSkuDetails.get(sku);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("consume");
        // Consuming happens at once on the caller's thread in this stub, takes no async flag and
        // always reports OK, while the sample consumes on a worker thread and reports Play's
        // response.
        if (purchase != null) testPurchases.remove(purchase.getSku());
        if (listener != null) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku "
                    + (purchase == null ? null : purchase.getSku())));
        }
    }

    public void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
        purchaseListener = null;
    }

    static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "4:Item unavailable";
            case BILLING_RESPONSE_RESULT_ERROR: return "6:Error";
            case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            // Only these codes are named in this stub; the sample's other helper codes, such as
            // its remote-exception and verification-failure codes, come out here as code plus
            // ":Unknown".
            default: return code + ":Unknown";
        }
    }

    private void flagStartAsync(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation(" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    private void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }
}
