/*
 * Shows a full-window offer dialog with two plans, each with the old price struck through beside
 * the offer price, and reports the chosen plan to the host activity. The host must implement the
 * nested listener interface or onAttach throws; the listener is dropped in onDetach. A purchase
 * button reaches the listener only when the device is not on Wi-Fi; otherwise a prompt asks the
 * user to switch to mobile data. On screen types "2" and "3", onStart shrinks the window to a
 * fraction of the display and dims what is behind it.
 */
package com.evrorex.biblimags.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.utils.AppUtils;

public class VodafoneGoldPriceDialog extends DialogFragment implements View.OnClickListener {
    private VodafoneGoldPriceListener listener2;
    private boolean isMainActivity = false;

    /**
     * The flag is stored under "isMainActivity1", the key onCreate reads back. When true, the lite
     * plan section is hidden.
     */
    public static VodafoneGoldPriceDialog newInstance(boolean isMainActivity) {
        VodafoneGoldPriceDialog multipleGoldFragment = new VodafoneGoldPriceDialog();
        Bundle args = new Bundle();
        args.putBoolean("isMainActivity1",isMainActivity);
        multipleGoldFragment.setArguments(args);
        return multipleGoldFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isMainActivity = getArguments().getBoolean("isMainActivity1", false);
        }
        // No frame and a translucent theme leave the whole dialog look to the inflated layout.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gold_price_vodafone, container, false);
        ((TextView) v.findViewById(R.id.gold_plan_vodafone_text_view)).setText(Html.fromHtml("Special offer for <b>Vodafone Users</b>"));
        ((LinearLayout) v.findViewById(R.id.gold_vodafone_closebtn)).setOnClickListener(this);
        Button mButton = (AppCompatButton) v.findViewById(R.id.gold_lite_vodafone_button);
        mButton.setOnClickListener(this);
        // When AppUtils.isPartnerRedLogin holds, the lite button is relabelled as a free trial.
        // onClick runs the same check, so the label and the callback match.
        if (AppUtils.isPartnerRedLogin(getActivity())) {
            mButton.setText("Try free for 4 months");
        }
        TextView mTextView = ((TextView) v.findViewById(R.id.gold_lite_vodafone_price));
        // The span covers only the old price. The currency sign, a space and "249.00" make 8
        // characters, so indices 0 to 8 are struck and the offer price stays plain. Flag value 33
        // is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        Spannable spannable = new SpannableString("\u20B9" + " " + "249.00" + " " + "\u20B9" + " 49.00");
        spannable.setSpan(new StrikethroughSpan(), 0, ("\u20B9" + " " + "249.00").length(), 33);
        mTextView.setText(spannable);

        ((AppCompatButton) v.findViewById(R.id.gold_one_month_vodafone_button)).setOnClickListener(this);
        mTextView = ((TextView) v.findViewById(R.id.gold_one_month_vodafone_price));
        // The one-month plan uses the same layout: its first 8 characters, the old price, are
        // struck through.
        spannable = new SpannableString("\u20B9" + " " + "399.00" + " " + "\u20B9" + " 199.00");
        spannable.setSpan(new StrikethroughSpan(), 0, ("\u20B9" + " " + "399.00").length(), 33);
        mTextView.setText(spannable);

        ((LinearLayout) v.findViewById(R.id.gold_vodafone_back)).setOnClickListener(this);
        // Hides the lite plan and its spacer view, leaving only the one-month offer.
        if (isMainActivity) {
            View view = v.findViewById(R.id.vodafone_gold_price_vodafone_dummy_view);
            LinearLayout layout = v.findViewById(R.id.vodafone_gold_price_lite);
            view.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof VodafoneGoldPriceListener) {
            listener2 = (VodafoneGoldPriceListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IGoldPriceVodaFone");
        }
    }

    /**
     * Ok opens the system settings screen and leaves this offer open. Cancel dismisses this offer
     * dialog as well.
     */
    public void showMobileDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light));
        builder.setTitle("Enable Vodafone mobile data");
        builder.setMessage("We see that your device is connected to a Wi-Fi connection. Please enable Vodafone mobile data on your device to claim this offer and proceed with the payment process.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gold_vodafone_back || v.getId() == R.id.gold_vodafone_closebtn) {
                getDialog().dismiss();
        } else if (v.getId() == R.id.gold_one_month_vodafone_button) {
                if (!AppUtils.isWifiConnected(getActivity())) {
                    if (listener2 != null) {
                        listener2.onOneMonthPurchase();
                    }
                } else {
                    showMobileDataDialog();
                }
        } else if (v.getId() == R.id.gold_lite_vodafone_button) {
                if (!AppUtils.isWifiConnected(getActivity())) {
                    if (AppUtils.isPartnerRedLogin(getActivity())) {
                        if (listener2 != null) {
                            listener2.onTryFreeOffer();
                        }
                    } else {
                        if (listener2 != null) {
                            listener2.onLitePurchase();
                        }
                    }
                } else {
                    showMobileDataDialog();
                }
        } else {
        
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        String screenType = this.getActivity().getResources().getString(R.string.screen_type);
        if (!screenType.equalsIgnoreCase("1")) {
            int orientation = this.getActivity().getResources().getConfiguration().orientation;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int widthPixels = displayMetrics.widthPixels;
            int heightPixels = displayMetrics.heightPixels;

            if (screenType.equalsIgnoreCase("2")) {
                if (orientation == 1) {
                    widthPixels = (int) ((double) widthPixels * 0.75);
                    heightPixels = (int) ((double) heightPixels * 0.55);
                } else {
                    widthPixels = (int) ((double) widthPixels * 0.5);
                    heightPixels = (int) ((double) heightPixels * 0.8);
                }

                this.getDialog().getWindow().setLayout(widthPixels, heightPixels);
                Window dialog = this.getDialog().getWindow();
                WindowManager.LayoutParams params = dialog.getAttributes();
                params.dimAmount = 0.75F;
                // Flag value 2 is WindowManager.LayoutParams.FLAG_DIM_BEHIND, which makes the 0.75
                // dim amount take effect. Assigning it replaces any other window flags.
                params.flags = 2;
                dialog.setAttributes(params);
            } else if (screenType.equalsIgnoreCase("3")) {
                if (orientation == 1) {
                    widthPixels = (int) ((double) widthPixels * 0.65);
                    heightPixels = (int) ((double) heightPixels * 0.425);
                } else {
                    widthPixels = (int) ((double) widthPixels * 0.5);
                    heightPixels = (int) ((double) heightPixels * 0.8);
                }

                this.getDialog().getWindow().setLayout(widthPixels, heightPixels);
                Window dialog = this.getDialog().getWindow();
                WindowManager.LayoutParams params = dialog.getAttributes();
                params.dimAmount = 0.75F;
                params.flags = 2;
                dialog.setAttributes(params);
            }
        }
    }

    /**
     * Clears the listener so a late click after detach cannot reach the old host.
     */
    public void onDetach() {
        super.onDetach();
        listener2 = null;
    }

    public interface VodafoneGoldPriceListener {
        void onLitePurchase();

        void onOneMonthPurchase();

        void onTryFreeOffer();
    }
}
