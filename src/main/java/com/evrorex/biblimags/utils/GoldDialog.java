/*
 * Builds its layout in code in onCreate and reports the tap through the hosting context; the
 * constructor only stores the price details. The short constructor sets no price identifier and
 * allows Google payment, so it always leads to onCheckoutRequested.
 */
package com.evrorex.biblimags.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorex.biblimags.R;

/**
 * Asks how to pay for Gold: Google Play (payment type 1) or the web payment (type 2). The choice
 * goes to the hosting screen, which implements ActivityCallback: onCheckoutRequested for a plain
 * Gold offer, onPaymentOptionSelected when the dialog was opened for a priced plan.
 */
public class GoldDialog extends Dialog {

    private final Context context;
    private final String usdPrice;
    private final String localPrice;
    private final String duration;
    private final String priceIdentifier;
    /**
     * Shows or hides the Google Play button, and is also passed as the last argument of
     * onPaymentOptionSelected.
     */
    private final boolean paymentThroughGoogle;

    public GoldDialog(Context context, String usdPrice, String localPrice, String duration) {
        this(context, usdPrice, localPrice, duration, null, true);
    }

    public GoldDialog(Context context, String usdPrice, String localPrice, String duration,
                      String priceIdentifier, boolean paymentThroughGoogle) {
        super(context);
        this.context = context;
        this.usdPrice = usdPrice;
        this.localPrice = localPrice;
        this.duration = duration;
        this.priceIdentifier = priceIdentifier;
        this.paymentThroughGoogle = paymentThroughGoogle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is why it precedes building the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = (int) AppUtils.dpToPixels(16, context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setText(context.getString(R.string.gold_dialog_title));
        layout.addView(titleView);

        String price = getPrice();
        if (!price.isEmpty()) {
            TextView priceView = new TextView(context);
            // With price "4.99" and duration "12 months" the line reads "4.99 / 12 months". With
            // no duration only the price shows, and with no price no line is added.
            priceView.setText(duration == null || duration.isEmpty() ? price : price + " / " + duration);
            layout.addView(priceView);
        }

        if (paymentThroughGoogle) {
            Button googleButton = new Button(context);
            googleButton.setText(context.getString(R.string.gold_dialog_pay_google));
            googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(1);
                }
            });
            layout.addView(googleButton);
        }

        // The web payment button is always shown, so the dialog offers at least one choice even
        // when Google payment is off.
        Button otherButton = new Button(context);
        otherButton.setText(context.getString(R.string.gold_dialog_pay_other));
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(2);
            }
        });
        layout.addView(otherButton);

        setContentView(layout);
    }

    private String getPrice() {
        // The local price wins when it is non-empty; otherwise the USD price is used, or an empty
        // string when both are missing.
        if (localPrice != null && !localPrice.isEmpty()) {
            return localPrice;
        }
        return usdPrice == null ? "" : usdPrice;
    }

    private void choose(int paymentType) {
        // Dismissed before the host is told, so the dialog does not stay over whatever the host
        // opens next.
        dismiss();
        // When the context is not an ActivityCallback, the choice is dropped and the dialog only
        // closes.
        if (context instanceof ActivityCallback) {
            ActivityCallback callback = (ActivityCallback) context;
            if (priceIdentifier != null) {
                callback.onPaymentOptionSelected(paymentType, getPrice(), priceIdentifier, "", "", paymentThroughGoogle);
            } else {
                callback.onCheckoutRequested(paymentType, "", "", getPrice());
            }
        }
    }
}
