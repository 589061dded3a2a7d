/*
 * Shows a titled image prompt and reports a start-reading choice to the host activity through
 * GeoFenceListener. Callers build it with newInstance, whose title, image URL and state arguments
 * drive onCreateView: state "Departure" relabels the primary button OK, and only state "Arrival"
 * makes that button call onStartReading2. Both buttons log a click event through
 * AppUtils.trackAppClick and then dismiss the dialog. onStart sizes and dims the window according
 * to the screen_type resource. show commits its own transaction, so a late call is logged instead
 * of crashing.
 */
package com.evrorex.biblimags.geofencing.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.ImageLoader;

import java.util.HashMap;

public class GeoFenceDialog extends DialogFragment {
    private ImageLoader imageLoader;
    private GeoFenceListener listener;
    /**
     * Read from the arguments in onCreateView and checked again when the primary button is tapped.
     */
    private String state;

    /**
     * state must be non-null, because onCreateView and the primary click handler call equals on
     * it.
     */
    public static GeoFenceDialog newInstance(String title, String imageUrl, String state) {
        GeoFenceDialog frag = new GeoFenceDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("imageUrl", imageUrl);
        args.putString("state", state);
        frag.setArguments(args);
        return frag;
    }


    /**
     * Both onAttach overloads set the listener, covering the Context callback and the older
     * Activity one. A host that does not implement GeoFenceListener leaves it null, so taps only
     * track and dismiss.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof GeoFenceListener) {
            listener = (GeoFenceListener) context;
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // transparent background and no title area
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Repeats the no-title request from onCreateDialog before the content view exists.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.geofencedialog, container);

        ImageView launchingPageImg = (ImageView) view.findViewById(R.id.geofenceimg);
        TextView launchingPageTitle = (TextView) view.findViewById(R.id.geofencetitle);
        // mCancel is bound to the startreading view and acts as the primary button, while mDone is
        // bound to the cancel view and only dismisses.
        Button mCancel = (AppCompatButton) view.findViewById(R.id.startreading);
        Button mDone = (AppCompatButton) view.findViewById(R.id.cancel);

        Bundle args = getArguments();
        imageLoader=new ImageLoader(getActivity());
        if(args != null) {
            String title = args.getString("title");
            String imageUrl = args.getString("imageUrl");
            state = args.getString("state");
            if (state.equals("Departure")) {
                mCancel.setText("OK");
            }
            imageLoader.loadThumbnail(imageUrl, launchingPageImg);
            launchingPageTitle.setText(title);
        }



            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> prop = new HashMap<>();
                    prop.put("OS", "Android");
                    prop.put("Action","Start Reading Click");
                    prop.put("Type","SRZ Page");
                    prop.put("Page","SRZ Page");
                    // Tracking errors are printed and ignored, so the tap still reaches the
                    // listener and dismisses the dialog.
                    try {
                        AppUtils.trackAppClick(getActivity(), prop);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        // Any other state, including Departure, only dismisses after tracking.
                        if (state.equals("Arrival")){
                            listener.onStartReading2();
                        }
                    }
                    dismiss();
                }
            });

            mDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> prop = new HashMap<>();
                    prop.put("OS", "Android");
                    prop.put("Action","Not now Click");
                    prop.put("Type","SRZ Page");
                    prop.put("Page","SRZ Page");
                    try {
                        AppUtils.trackAppClick(getActivity(), prop);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismiss();
                }
            });


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        String screenType= getActivity().getResources().getString(R.string.screen_type);
        // screen_type "1" keeps the default dialog size and dim; only "2" and "3" change the
        // window.
        if(!screenType.equalsIgnoreCase("1")) {
            int displayMode = getActivity().getResources().getConfiguration().orientation;
            DisplayMetrics metrics = new DisplayMetrics();
            this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            if (screenType.equalsIgnoreCase("2")) {
                // Example: a 1080-pixel-wide screen in portrait (orientation 1) gives 1080 * .60 =
                // 648 pixels; in landscape the same width gives 702.
                int width = (int) (1 == displayMode ? screenWidth * .60 : screenWidth * .65);
                Dialog dialog = getDialog();
                getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.dimAmount = 0.80f;
                // Assigning flags replaces the window's existing flags with FLAG_DIM_BEHIND alone,
                // which makes the 0.80 dim amount apply.
                windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(windowParams);
            } else if (screenType.equalsIgnoreCase("3")) {
                // Portrait is wider here than for type "2": 1080 * .70 = 756 pixels.
                int width = (int) (1 == displayMode ? screenWidth * .70 : screenWidth * .65);
                getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.dimAmount = 0.80f;
                windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(windowParams);
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // commit throws IllegalStateException once the host has saved its instance state; in
            // that case the exception is logged and the dialog is not shown.
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        } catch (IllegalStateException e) {
            Log.d("dialog fragment", "Exception", e);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof GeoFenceListener) {
            listener = (GeoFenceListener) activity;
        }
    }

    public interface GeoFenceListener {
        /**
         * Called only from the primary button when state is Arrival and a listener is attached.
         */
        void onStartReading2();
    }
}
