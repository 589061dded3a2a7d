/*
 * Declares no fields or work of its own; callers receive the outcome only through onFlagResult.
 */
package com.evrorex.biblimags.task;

import com.evrorex.biblimags.models.Flag;

/**
 * Result of recording a magazine subscription purchase on the server: the server's flag ("1"
 * confirms; null when the request failed) and the store's purchase data. Only the listener is
 * used in the app.
 */
public class SubscriptionPurchaseTask {

    public interface SubscriptionPurchaseListener {
        void onFlagResult(Flag flag, String purchaseData);
    }
}
