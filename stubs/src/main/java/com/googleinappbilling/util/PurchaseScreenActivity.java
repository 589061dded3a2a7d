// Stand-in for Play's purchase screen (the buy intent the real IabHelper starts), not Play: it sells
// nothing. It closes at once as cancelled by the user, unless a test has set a purchase of that product
// (IabHelper.setPurchaseForTest); then it hands that purchase back as Play's result would.
package com.googleinappbilling.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Purchase purchase = IabHelper.testPurchase(getIntent().getStringExtra("sku"));
        if (purchase == null) {
            setResult(RESULT_CANCELED, new Intent().putExtra(IabHelper.RESPONSE_CODE,
                    IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED));
        } else {
            setResult(RESULT_OK, new Intent().putExtra(IabHelper.RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_OK)
                    .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, purchase.getOriginalJson())
                    .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, purchase.getSignature()));
        }
        finish();
    }
}
