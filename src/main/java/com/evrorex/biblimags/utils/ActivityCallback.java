/*
 * Callbacks into the hosting screen for each step of a Gold payment; every method carries the
 * payment type first.
 */
package com.evrorex.biblimags.utils;

/**
 * Implemented by the screens that open a GoldDialog; the dialog reports the user's payment choice
 * through it. productSubId is the payment type: 1 = Google Play, other values = web payment.
 */
public interface ActivityCallback {

    /**
     * GoldDialog calls this with an empty userId and IMEI and the price it displayed.
     */
    void onCheckoutRequested(int productSubId, String userId, String IMEI, String selectedPrice);

    /**
     * GoldDialog passes an empty magId and storeId, and its paymentThroughGoogle flag as dragged.
     */
    void onPaymentOptionSelected(int productSubId, String price, String priceIdentifier, String magId, String storeId, boolean dragged);

    void onPurchaseCancelled(int productSubId, String userId, String IMEI, String price);

    void onOrderUpdated(int productSubId, String userId, String IMEI, String price);

    void onPurchaseVerified(int productSubId, String userId, String IMEI, String price);

    void onPurchaseRestored(int productSubId, String userId, String IMEI, String price);
}
