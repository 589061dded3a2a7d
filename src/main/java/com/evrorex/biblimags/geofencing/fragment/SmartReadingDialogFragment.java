/*
 * Dialog offering to start smart reading: it shows a description and icon passed in its arguments,
 * and its button records the "smartReading" preference, notifies the host activity and closes.
 * onAttach takes the host as ReadingDialogListener and onCreateView binds the views and click
 * handler. onStart resizes and dims the window according to R.string.screen_type.
 */
package com.evrorex.biblimags.geofencing.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;

public class SmartReadingDialogFragment extends DialogFragment {

    AppCompatButton startButton;
    ReadingDialogListener listener;
    ImageLoader imageLoader;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement ReadingDialogListener; otherwise this cast throws
        // ClassCastException when the dialog attaches.
        listener = (ReadingDialogListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smartreading, container, false);
        TextView smartreadDesciption = (TextView) view.findViewById(R.id.smartread_description);
        ImageView smartreadImg = (ImageView) view.findViewById(R.id.smartread_img);
        startButton = (AppCompatButton) view.findViewById(R.id.startreading);
        Bundle bundle = getArguments();
        imageLoader = new ImageLoader(getActivity());
        // Without arguments the description and image keep whatever the layout defines.
        if (bundle != null) {
            String description = bundle.getString("description");
            String imageURL = bundle.getString("iconUrl");
            smartreadDesciption.setText(description);
            imageLoader.loadImageCached(imageURL, smartreadImg);
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference is written and the host notified before dismiss, so
                // onStartReading runs while the dialog is still attached.
                PreferenceHelper.getInstance(getActivity()).putBoolean("smartReading", true);
                if (listener != null) {
                    listener.onStartReading();
                }
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // screen_type "1" keeps the default dialog size, "2" and "3" get fractions of the display,
        // and any other value also keeps the default.
        String screentype = getActivity().getResources().getString(R.string.screen_type);
        if (!screentype.equalsIgnoreCase("1")) {
            int width = 0;
            int height = 0;
            int orientation = getActivity().getResources().getConfiguration().orientation;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            if (screentype.equalsIgnoreCase("2")) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Example: a 1080 x 1920 portrait display gives 864 x 864 pixels (0.8 x 1080
                    // and 0.45 x 1920).
                    width = (int) (screenWidth * .8);
                    height = (int) (screenHeight * .45);
                } else {
                    width = (int) (screenWidth * .65);
                    height = (int) (screenHeight * .9);
                }
                getDialog().getWindow().setLayout(width, height);
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.dimAmount = 0.80f;
                // Assigning flags replaces all existing window flags with FLAG_DIM_BEHIND alone,
                // which makes the 0.8 dim amount take effect.
                windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(windowParams);
            } else if (screentype.equalsIgnoreCase("3")) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Type "3" differs from "2" only in portrait width, 70% instead of 80%; the
                    // landscape sizes are the same.
                    width = (int) (screenWidth * .7);
                    height = (int) (screenHeight * .45);
                } else {
                    width = (int) (screenWidth * .65);
                    height = (int) (screenHeight * .9);
                }
                getDialog().getWindow().setLayout(width, height);
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.dimAmount = 0.80f;
                windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(windowParams);
            }
        }
    }

    /**
     * Implemented by the host activity, which is called when the start button is pressed.
     */
    public interface ReadingDialogListener {
        void onStartReading();
    }
}
