// Stand-in for the Play In-app Billing v3 sample helper (com.googleinappbilling.util), not that helper:
// store details of one product, read from the JSON that Play's getSkuDetails would hand back.
package com.googleinappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String itemType;
    private final String json;
    private final String sku;
    private final String price;
    private final String priceMicro;
    private final String currency;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        this.sku = o.optString("productId");
        this.price = o.optString("price");
        this.priceMicro = o.optString("price_amount_micros");
        this.currency = o.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return itemType;
    }

    public String getPrice() {
        return price;
    }

    public String getmPriceMicro() {
        return priceMicro;
    }

    public String getCurrency() {
        return currency;
    }

    /** The product JSON, as callers read price_currency_code from it. */
    @Override
    public String toString() {
        // The sample helper's SkuDetails prefixes this with "SkuDetails:", but this stub returns
        // the bare JSON, which therefore parses as an object.
        return json;
    }
}
