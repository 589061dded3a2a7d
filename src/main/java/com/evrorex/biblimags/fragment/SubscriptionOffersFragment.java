/*
 * Dialog offering two subscription choices for one magazine, with the magazine name shown in bold
 * in both texts. Each plan button logs a click event map through AppUtils.trackAppClick, notifies
 * the SubscriptionPlanListener that the attaching context must implement, and then dismisses. The
 * close button only dismisses. onStart sizes the window as a fraction of the screen, based on the
 * screen_type string resource and the orientation, and dims the activity behind it.
 */
package com.evrorex.biblimags.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.utils.AppUtils;

import java.util.HashMap;

/**
 * A simple {@link androidx.fragment.app.DialogFragment} subclass.
 * Use the {@link SubscriptionOffersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SubscriptionOffersFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    private TextView goldText;
    private TextView magazineText;
    private LinearLayout closeButton;
    private TextView viewPlanButton;
    private TextView goldButton;
    private String magName;
    private String cdnVersion;
    private SubscriptionPlanListener planListener;

    public SubscriptionOffersFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param magName     Parameter 1.
     * @param cdnVersion Parameter 2.
     * @return A new instance of fragment SubscriptionOffersFragment.
     */
    public static SubscriptionOffersFragment newInstance(String magName, String cdnVersion) {
        SubscriptionOffersFragment fragment = new SubscriptionOffersFragment();
        Bundle args = new Bundle();
        args.putString("magName", magName);
        args.putString("cdnVersion", cdnVersion);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Dismisses only while the fragment is attached. Calls made after removal do nothing.
     */
    public void dismissDialog() {
        if (isAdded()) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SubscriptionPlanListener) {
            planListener = (SubscriptionPlanListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ISubscriptionPlanTapped");
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Only the three views registered in onCreateView send clicks here.
        if (view.getId() == R.id.subscription_offer_closebtn) {
                getDialog().dismiss();

        } else if (view.getId() == R.id.subscription_offer_maggold_btn) {
                HashMap<String, Object> eventMaggold = new HashMap<>();
                eventMaggold.put("OS", "Android");
                eventMaggold.put("Type", "Mgz Gold Subscription Page");
                eventMaggold.put("Action", "SP - Evrorex Gold - View Plans");
                eventMaggold.put("Page", "Subscription Offers Page");
                // A tracking failure is caught and printed, so the listener callback and the
                // dismiss below still run.
                try {
                    AppUtils.trackAppClick(getActivity(), eventMaggold);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // planListener is null after onDetach, so this check skips the callback in that
                // case.
                if (planListener != null) {
                    planListener.onGoldPlanTapped();
                }
                getDialog().dismiss();

        } else if (view.getId() == R.id.subscription_offer_magazine_layout_view_plan) {
                HashMap<String, Object> eventMagazine = new HashMap<>();
                eventMagazine.put("OS", "Android");
                eventMagazine.put("Type", "Magazine Subscription Page");
                eventMagazine.put("Action", "SP - Magazine - View Plans");
                eventMagazine.put("Page", "Subscription Offers Page");
                try {
                    AppUtils.trackAppClick(getActivity(), eventMagazine);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (planListener != null) {
                    // The cdnVersion from the arguments goes to the listener. The gold plan
                    // callback carries no value.
                    planListener.onMagazinePlanTapped(cdnVersion);
                }
                getDialog().dismiss();
        
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            magName = getArguments().getString("magName");
            cdnVersion = getArguments().getString("cdnVersion");
        }
        // No dialog frame over a translucent theme, so only the inflated layout draws on a
        // transparent window.
        setStyle(androidx.fragment.app.DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription_offers, container, false);
        closeButton = view.findViewById(R.id.subscription_offer_closebtn);
        closeButton.setOnClickListener(this);
        goldText = view.findViewById(R.id.subscription_offer_txt_gold);
        magazineText = view.findViewById(R.id.subscription_offer_magazine_layout_textview);
        viewPlanButton = view.findViewById(R.id.subscription_offer_magazine_layout_view_plan);
        goldButton = view.findViewById(R.id.subscription_offer_maggold_btn);
        // Html.fromHtml renders the <b> tags so the magazine name appears bold. A null magName is
        // shown as the text "null".
        goldText.setText(Html.fromHtml("Get unlimited access to <b>" + magName + "</b> and thousands of other magazines from all over the world"));
        magazineText.setText(Html.fromHtml("Subscribe to only <b>" + magName + "</b> magazine"));
        viewPlanButton.setOnClickListener(this);
        goldButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        planListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // screen_type "1" keeps the default window size. "2" and "3" apply their own fractions,
        // and any other value also leaves the size unchanged.
        String screenType = getActivity().getResources().getString(R.string.screen_type);
        if (!screenType.equalsIgnoreCase("1")) {
            int orientation = getActivity().getResources().getConfiguration().orientation;
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            if (screenType.equalsIgnoreCase("2")) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Example: a 1600x2560 portrait screen gives 1200x1331, since 2560 * 0.52 =
                    // 1331.2 and the int cast truncates.
                    width = (int) (width * 0.75);
                    height = (int) (height * 0.52);
                } else {
                    width = (int) (width * 0.5);
                    height = (int) (height * 0.8);
                }
                getDialog().getWindow().setLayout(width, height);
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.dimAmount = 0.75f;
                // Plain assignment replaces all other window flags with FLAG_DIM_BEHIND alone.
                // Together with dimAmount 0.75, it darkens the activity behind the dialog.
                windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(windowParams);
            } else if (screenType.equalsIgnoreCase("3")) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    width = (int) (width * 0.7);
                    height = (int) (height * 0.35);
                } else {
                    // Example: a 2560x1600 landscape screen gives 896x1040.
                    width = (int) (width * 0.35);
                    height = (int) (height * 0.65);
                }
                getDialog().getWindow().setLayout(width, height);
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.dimAmount = 0.75f;
                windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(windowParams);
            }
        }
    }

    /**
     * Must be implemented by the context the dialog attaches to, or onAttach throws a
     * RuntimeException.
     */
    public interface SubscriptionPlanListener {
        void onMagazinePlanTapped(String cdnVersion);

        void onGoldPlanTapped();
    }
}
