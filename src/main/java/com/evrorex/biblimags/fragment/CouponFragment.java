/*
 * Lets a logged-in user enter a coupon code and redeem it with the server, or shows a login prompt
 * when the local database holds no user ID. A redeem click shows a progress dialog, logs an
 * analytics click, then calls the coupon endpoint asynchronously. A status of "1" starts a
 * bookmark sync through SyncTask and stores the server's title and message in pending fields.
 * onSyncComplete then clears the input and shows those fields in a dialog whose OK notifies the
 * host through CouponCallback. Any other status shows the dialog at once and never notifies the
 * host. onCreate opens the database, reads the user and builds the loading dialog and screen type
 * that the view code later relies on.
 */
package com.evrorex.biblimags.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.SettingsActivity;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.RedeemCoupons;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.task.SyncTask;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.TransparentProgressDialog;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponFragment extends Fragment implements View.OnClickListener, SyncTask.SyncListener {
    private Context context;
    private EditText couponEditText;
    private LinearLayout coordinatorLayout;
    private Button redeemButton;
    private Button loginButton;
    private CardView cardView;
    private UserDetails userDetails;
    private TextView loginText;
    private TransparentProgressDialog loadingDialog;
    /**
     * Set in onCreate by casting the host activity, so the host must implement CouponCallback
     * before this fragment is created.
     */
    private CouponCallback redeemCallback;
    private String countryCode;
    String couponCode;
    private MagazineDao localDb;
    private String userId;
    /**
     * The value "1" selects a wider card and 14sp input text; any other value keeps the narrower
     * card and the layout's text size.
     */
    private String screenType = "";
    DisplayMetrics displayMetrics;
    /**
     * Written by verifyUser before the sync starts and read back in onSyncComplete, because the
     * sync result arrives later without the server's text.
     */
    private String pendingTitle, pendingMessage;

    // Callback interface to notify SettingsActivity
    public interface CouponCallback {
        /**
         * Invoked only from the OK button of a dialog built with closeOnOk true, which
         * onSyncComplete does after a successful redeem.
         */
        void onCouponRedeemed();
    }

    /**
     * Does nothing when the fragment has no activity, so a late response after detaching shows no
     * dialog.
     */
    private void showResultDialog(String title, String message, boolean closeOnOk) {
        if (getActivity() != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                    getActivity(),
                    R.style.AlertDialogCustom
            );
            dialogBuilder.setTitle(title);
            dialogBuilder.setMessage(message);
            dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (closeOnOk && redeemCallback != null) {
                        redeemCallback.onCouponRedeemed();
                    }
                }
            });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Only the user ID and code go into the request; the try block covers building and enqueuing
     * the call, not the asynchronous callbacks.
     */
    private void redeemCoupon(String userId, final String couponCode, final String countryCode) {
        try {
            ApiServiceFactory.createServicesService()
                    .getcoupon(userId, couponCode)
                    .enqueue(new Callback<RedeemCoupons>() {
                        @Override
                        public void onFailure(Call<RedeemCoupons> call, Throwable t) {
                            // getResources needs an attached fragment, so the snackbar is skipped
                            // when detached, but the loading dialog is still dismissed.
                            if (isAdded())
                                showSnackbar(getResources().getString(R.string.unable_to_connect_to_evrorex_server));
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        @Override
                        public void onResponse(Call<RedeemCoupons> call, Response<RedeemCoupons> response) {
                            // A missing body goes through onFailure with a null throwable, so the
                            // user sees the same connection snackbar and the dialog closes.
                            if (response == null || response.body() == null) {
                                onFailure(call, null);
                                return;
                            }

                            final String status = response.body().getStatus();
                            final String title  = response.body().getTitle();
                            final String msg    = response.body().getMsg();

                            HashMap<String, Object> eventValue = new HashMap<>();
                            eventValue.put("Coupon Code", couponCode);
                            eventValue.put("OS", "Android");

                            // On success the loading dialog stays up through the sync;
                            // onSyncComplete dismisses it.
                            if (status.equalsIgnoreCase("1")) {
                                // success => sync + (wait) + then close
                                verifyUser(title, msg);
                                eventValue.put("Action", "Success");
                            } else {
                                // failure => show dialog and DO NOT close settings
                                eventValue.put("Action", "Failure");
                                eventValue.put("Reason", title);
                                showResultDialog(title, msg, false);
                                // The rejected code is cleared so the next attempt starts from an
                                // empty field.
                                couponEditText.getText().clear();
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                            // Sent for both outcomes; only failures carry a Reason, taken from the
                            // server title.
                            AppUtils.trackCouponRedeemed(getContext(), eventValue);
                        }
                    });

        } catch (Exception e) {
            CrashReporter.recordException2(e);
        }
    }

    /**
     * Sizes the card from the current display width, for example 1080 px gives 1080 / 1.1 = 981 px
     * when screenType is "1", else 1080 / 1.4 = 771 px; the 30 is raw pixels, not dp.
     */
    private void updateCardLayout() {
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        LinearLayout.LayoutParams params;
        if (screenType.equals("1")) {
            params = new LinearLayout.LayoutParams((int) (displayMetrics.widthPixels / 1.1), LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            params = new LinearLayout.LayoutParams((int) (displayMetrics.widthPixels / 1.4), LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.setMargins(0, 30, 0, 0);
        cardView.setLayoutParams(params);
    }

    private void showSnackbar(String message) {
        // Anchored to the layout found in onCreateView, so this must not run before the view
        // exists; concatenating with "" turns a null message into the text "null".
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, "" + message, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Snackbar closed
                    }
                });
        // Changing action button text color
        snackbar.setActionTextColor(Color.WHITE);
        // Changing message text color
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * The buttons get their own listeners in setupClickListeners, so this interface method is left
     * empty.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Starts sync with title/message. When sync completes, the result dialog is shown.
     */
    public void verifyUser(String title, String message) {
        // Rereads the user from the database rather than using the userId field read in onCreate.
        UserDetails userRs = localDb.getUserDetails();
        String currentUserId = userRs.getUserID();
        String uuID = userRs.getUuID();

        // With no user ID, this returns without storing the pending text or starting a sync.
        if (currentUserId == null || currentUserId.equalsIgnoreCase("")) {
            return;
        }

        pendingTitle = title;
        pendingMessage = message;

        SyncTask syncTask = new SyncTask();
        // Passes this fragment as the SyncListener, which is how onSyncComplete is reached.
        syncTask.configureWithoutSync(getActivity(), this,
                null,
                localDb,
                currentUserId,
                uuID,
                PreferenceHelper.getInstance(context).getAuthToken(context));
        syncTask.requestBookmarkSync(PreferenceHelper.getInstance(context).getAuthToken(context));
    }

    /**
     * A null or empty user ID hides the coupon card and shows the login text and button; otherwise
     * the reverse.
     */
    public void updateLoginVisibility() {
        userDetails = localDb.getUserDetails();

        if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
            cardView.setVisibility(View.GONE);
            loginText.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
        } else {
            loginText.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            cardView.setVisibility(View.VISIBLE);
        }
    }

    public void setupClickListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginNewActivity.class);
                // Request code 100 is sent, but onActivityResult reacts only to the result code,
                // not to this request code.
                startActivityForResult(intent, 100);
            }
        });

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so a code of only spaces passes the empty check and is
                // sent to the server.
                couponCode = couponEditText.getText().toString();
                if (couponCode.equalsIgnoreCase("")) {
                    showSnackbar(getResources().getString(R.string.coupon_code_empty));
                } else {
                    // The dialog is made modal to touches outside it, so the user cannot start a
                    // second redeem while one is running.
                    if (loadingDialog != null) {
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.show();
                    }

                    HashMap<String, Object> eventValue = new HashMap<>();
                    eventValue.put("OS", "Android");
                    eventValue.put("Type", "Redeem Coupon Page");
                    eventValue.put("Action", "SP - Redeem Coupon Click");

                    eventValue.put("Page", "Settings Page");

                    AppUtils.trackAppClick(context, eventValue);
                    // userId is the value read in onCreate, not the value refreshed after a login.
                    redeemCoupon(userId, couponCode, countryCode);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login the card is shown and the host rebuilds its fragments; the cast
        // requires the host to be SettingsActivity.
        if (resultCode == LoginNewActivity.RESULT_LOGGED_IN) {
            userDetails = localDb.getUserDetails();
            updateLoginVisibility();
            ((SettingsActivity) getActivity()).refreshFragments();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // cardView is null until onCreateView runs, so a configuration change before that skips
        // the resize.
        if (cardView != null) {
            updateCardLayout();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        localDb = new MagazineDao(context);
        // If the database does not come back open, a writable one is opened before any read below.
        if (!localDb.openDatabase().isOpen()) {
            localDb.openWritableDatabase();
        }
        userDetails = localDb.getUserDetails();
        userId = userDetails.getUserID();
        countryCode = userDetails.getCountry_Code();
        loadingDialog = new TransparentProgressDialog(context);
        displayMetrics = new DisplayMetrics();
        screenType = getActivity().getResources().getString(R.string.screen_type);
        redeemCallback = (CouponCallback) getActivity(); // Will throw if SettingsActivity doesn't implement
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon, container, false);
        coordinatorLayout = view.findViewById(R.id.coordinateLayout);
        couponEditText = view.findViewById(R.id.edit_coupon);

        // Smaller input text pairs with the wider card used for screen type "1".
        if (screenType.equals("1")) {
            couponEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        redeemButton = view.findViewById(R.id.true_redeem);
        cardView = view.findViewById(R.id.card_view);
        loginText = view.findViewById(R.id.coupon_login_text);
        loginButton = view.findViewById(R.id.goto_login);

        updateCardLayout();
        updateLoginVisibility();
        setupClickListeners();

        Bundle bundle = getArguments();
        // A code passed in the arguments only fills the field; the user still has to press redeem.
        if (bundle != null && bundle.containsKey("couponCode")) {
            String couponCode = bundle.getString("couponCode");
            couponEditText.setText(couponCode);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSyncComplete() {
        try {
            // Dismissing is wrapped so that an exception here still lets the input clear and the
            // result dialog appear.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        couponEditText.getText().clear();
        // closeOnOk is true here, so pressing OK tells the host the coupon was redeemed.
        showResultDialog(pendingTitle, pendingMessage, true);
    }
}
