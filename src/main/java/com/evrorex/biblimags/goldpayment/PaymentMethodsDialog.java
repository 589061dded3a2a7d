/*
 * Bottom sheet that lets the user pick one of four payment options and hands the choice back to
 * its host. create stores the order info in a static field, and onAttach takes the host context as
 * the PaymentMethodListener. onCreateView then inflates the layout and wires the rows through
 * initViews. Tapping a row marks its radio image active, resets the other three and records a
 * number from 1 to 4 in selectedMethod. Continue calls the matching listener method with that
 * number and the order info, dismisses the sheet and logs the chosen label through
 * AppUtils.trackPageVisit.
 */
package com.evrorex.biblimags.goldpayment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.views.EvrorexTextViewHindBold;

import java.util.HashMap;
import java.util.Map;

public class PaymentMethodsDialog extends BottomSheetDialogFragment {

    private RelativeLayout googlePayLayout,debitCardLayout,netBankingLayout,walletLayout;
    private ImageView creditRadio,debitRadio,netBankingRadio,walletRadio;
    private Button continueButton;
    private Context context;
    private TextView creditText,debitText,walletText,netBankingText;
    private PaymentMethodListener listener;
    /**
     * Code of the current choice, 1 to 4 in row order. It starts at 1 to match the radio that
     * initViews marks active before any tap.
     */
    private int selectedMethod = 1;
    /**
     * Static, so it is shared by every instance: a later create call replaces the order info seen
     * by any dialog still showing.
     */
    private static String paymentInfo;
    private View rootView;
    private EvrorexTextViewHindBold paymentMethodTitle;
    /**
     * Callback contract for the host. Each method receives the selection code and the order info
     * string passed to create.
     */
    public interface PaymentMethodListener {
        void onGooglePaySelected(int method, String orderInfo);
        void onDebitCardSelected(int method, String orderInfo);
        void onNetBankingSelected(int method, String orderInfo);
        void onWalletSelected(int method, String orderInfo);
    }

    /**
     * Runs only after a listener call, so with no listener the sheet stays open when Continue is
     * tapped.
     */
    private void dismissDialog() {
        getDialog().dismiss();
    }

    /**
     * Uses no fragment arguments; the order info lives in the static field. The caller must still
     * show the fragment for onAttach and onCreateView to run.
     */
    public static PaymentMethodsDialog create(String orderInfo) {
       paymentInfo = orderInfo;
        return new PaymentMethodsDialog();
    }

    /**
     * Needs rootView and context already set, so it must run after onAttach and after the layout
     * is inflated, as onCreateView does.
     */
    public void initViews(){
        googlePayLayout = rootView.findViewById(R.id.google_pay);
        debitCardLayout = rootView.findViewById(R.id.debitcard);
        walletLayout = rootView.findViewById(R.id.wallet);
        netBankingLayout = rootView.findViewById(R.id.netbanking);

        creditRadio = rootView.findViewById(R.id.creditradio);
        debitRadio = rootView.findViewById(R.id.debitradio);
        netBankingRadio = rootView.findViewById(R.id.netbankingradio);
        walletRadio = rootView.findViewById(R.id.walletradio);
        continueButton = rootView.findViewById(R.id.btn_login_continue);
        paymentMethodTitle = rootView.findViewById(R.id.paymentmethod);
        creditText = rootView.findViewById(R.id.credittext);
        debitText = rootView.findViewById(R.id.debitttext);
        netBankingText = rootView.findViewById(R.id.netbankingtext);
        walletText = rootView.findViewById(R.id.walletttext);
        paymentMethodTitle.setTextColor(Color.BLACK);
        creditText.setTextColor(Color.BLACK);
        debitText.setTextColor(Color.BLACK);
        netBankingText.setTextColor(Color.BLACK);
        walletText.setTextColor(Color.BLACK);
        // Marks the first row active at start, matching the default selectedMethod of 1.
        creditRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active_green));

        googlePayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row handler follows the same pattern: its own radio turns active, the other
                // three go back to the plain drawable, and selectedMethod takes the row's code. As
                // a result exactly one radio looks active after every tap.
                creditRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active_green));
                debitRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                netBankingRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                walletRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                selectedMethod = 1;
            }
        });

        debitCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                debitRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active_green));
                creditRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                netBankingRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                walletRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                selectedMethod = 2;
            }
        });

        netBankingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                netBankingRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active_green));
                creditRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                walletRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                debitRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                selectedMethod = 3;
            }
        });

        walletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                walletRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active_green));
                creditRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                netBankingRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                debitRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                selectedMethod = 4;
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays empty only if selectedMethod holds a value outside 1 to 4, which the row
                // handlers never set.
                String messgae ="";
                // Example: after a tap on the net banking row, selectedMethod is 3. Continue then
                // calls onNetBankingSelected(3, paymentInfo), closes the sheet and logs the net
                // banking label.
                if (selectedMethod == 1){
                    messgae = "Google pay";
                    if (listener != null){
                        listener.onGooglePaySelected(1,paymentInfo);
                        dismissDialog();
                    }
                }else if (selectedMethod == 2){
                    messgae = "CCAvenue Debit card";
                    if (listener != null){
                        listener.onDebitCardSelected(2, paymentInfo);
                        dismissDialog();
                    }
                }else if (selectedMethod == 3){
                    messgae = "CCAvenue Net banking";
                    if (listener != null){
                        listener.onNetBankingSelected(3,paymentInfo);
                        dismissDialog();
                    }
                }else if (selectedMethod == 4){ // CCAvenue Wallet
                    messgae = "CCAvenue Wallet";
                    if (listener != null){
                        listener.onWalletSelected(4,paymentInfo);
                        dismissDialog();
                    }
                }

                // Tracking runs after the branch whether or not a listener was present, so a tap
                // with no listener is still logged.
                Map<String, Object> properties = new HashMap<String, Object>();
                properties.put("Payment type ", messgae);
                properties.put("OS", "Android");
                // The cast holds because properties was created as a HashMap.
                AppUtils.trackPageVisit(context, (HashMap<String, Object>) properties);


            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException when the host context does not implement
        // PaymentMethodListener, so any host showing this sheet must implement it.
        listener = (PaymentMethodListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment_methods_dialog, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes the Continue branches skip their callbacks once the host is
        // gone.
        listener = null;
    }
}
