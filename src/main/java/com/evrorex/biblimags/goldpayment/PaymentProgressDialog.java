/*
 * Bottom sheet that shows a message and, depending on a flag, a progress wheel. create keeps the
 * message and flag in static fields, and initViews reads them when the view is built. show adds
 * the fragment with a plain transaction commit.
 */
package com.evrorex.biblimags.goldpayment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.views.MProgress;

public class PaymentProgressDialog extends BottomSheetDialogFragment {

    private static String message;
    /**
     * Static like message, so the latest create call sets the values used by every instance built
     * afterwards.
     */
    private static boolean cancellable;
    private TextView messageText;
    private View rootView;
    private MProgress progressWheel;

    public static PaymentProgressDialog create(String message, boolean cancellable) {
        PaymentProgressDialog.message = message;
        PaymentProgressDialog.cancellable = cancellable;
        return new PaymentProgressDialog();
    }

    public void initViews(){
        progressWheel = rootView.findViewById(R.id.progress_wheel_gold);
        // When set, the progress wheel is shown and the dialog cannot be dismissed
        if (cancellable){
            progressWheel.setVisibility(View.VISIBLE);
            // Calls getDialog() while the view is being created, so this relies on the dialog
            // existing before onCreateView runs.
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }else{
            progressWheel.setVisibility(View.GONE);
            getDialog().setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);
        }
        messageText = rootView.findViewById(R.id.txt_progress_message);
        // Concatenating with an empty string turns a null message into the text null instead of
        // throwing.
        messageText.setText(""+message);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment_progress_dialog, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If the commit throws IllegalStateException, it is caught and ignored. The sheet is then
        // simply not shown, and the caller gets no signal.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {

        }
    }
}
