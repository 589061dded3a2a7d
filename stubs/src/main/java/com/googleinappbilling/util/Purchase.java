// Stand-in for the Play In-app Billing v3 sample helper (com.googleinappbilling.util), not that helper:
// one purchase, read from the purchase JSON that Play would hand back (INAPP_PURCHASE_DATA).
package com.googleinappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String orderId;
    private final String token;
    private final String developerPayload;

    /**
     * Only productId, orderId, the token and developerPayload are read here, while the sample
     * helper's Purchase also reads packageName, purchaseTime and purchaseState.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.sku = o.optString("productId");
        this.orderId = o.optString("orderId");
        this.token = o.optString("token", o.optString("purchaseToken"));
        this.developerPayload = o.optString("developerPayload");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
