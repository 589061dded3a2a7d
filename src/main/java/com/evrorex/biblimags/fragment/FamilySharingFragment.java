/*
 * Lets a Gold subscriber share the subscription with up to four email addresses, each flagged as a
 * kid or not, remove them again, or lets someone who was shared with cancel that share. onCreate
 * opens the local database and loads the user, onCreateView binds views, and
 * refreshSubscriptionState picks the subtitle and icons and then calls loadFamilyMembers.
 * loadFamilyMembers fetches the sharing record, chooses one of three panes from its type, and
 * populateMembers fills the four rows. Each add, remove or cancel request ends by calling
 * loadFamilyMembers again, so the screen is always redrawn from the server's answer. The static
 * loadingDialog is shown when a network action starts and dismissed by whichever callback ends it.
 */
package com.evrorex.biblimags.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.WebViewActivity;
import com.evrorex.biblimags.analytics.UserDataApi;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.AppConfigModel;
import com.evrorex.biblimags.models.FamilySharing;
import com.evrorex.biblimags.models.Flag;
import com.evrorex.biblimags.models.Forex;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.DebugLog;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.GoldSubscriptionHelper;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;
import com.evrorex.biblimags.views.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host activity must implement FamilySharingActions, because the upgrade button and
 * openSubscribeOrSignIn cast getActivity() to it without checking.
 */
public class FamilySharingFragment extends Fragment {

    /**
     * Static, so it is shared by every instance, and each onCreate replaces it.
     * validateAndAddMember, loadFamilyMembers, cancelSharing, showLoading and onActivityResult
     * show it, and the network callbacks and RefreshGoldListTask dismiss it.
     */
    private static TransparentProgressDialog loadingDialog;
    /**
     * Only created in onCreate and handed to GoldSubscriptionHelper, which owns its use.
     */
    private static ProgressDialog progressDialog;
    /**
     * Set in initViews and computed again in showCancelFamilyDialog, so the popup width follows
     * the current orientation.
     */
    Point screenSize;
    /**
     * When true, a touch-down on any email field runs validateAndAddMember just as the add button
     * would. refreshSubscriptionState sets it true for users who are signed out or have no active
     * Gold, and false for Gold users with an email.
     */
    boolean canAddMember = false;
    /**
     * popupWidth is only used by showCancelFamilyDialog. deviceSizeInches is the rounded screen
     * diagonal from initViews.
     */
    private int popupWidth, deviceSizeInches;
    private TextView subtitleText, addMoreMembersText, cancelEvrorexGoldText, startReadingText;
    /**
     * Rows 1 to 4 map to indexes 0 to 3 of the server's getChilds and getKids arrays in
     * populateMembers.
     */
    private EditText emailInput1, emailInput2, emailInput3, emailInput4;
    /**
     * In each row, exactly one of the add or remove icon is visible: resetMemberViews shows add,
     * and populateMembers switches filled rows to remove.
     */
    private ImageView addMemberButton1, addMemberButton2, addMemberButton3, addMemberButton4, removeMemberButton1, removeMemberButton2,
            removeMemberButton3, removeMemberButton4;
    /**
     * Three panes: sharingLayout is the owner's member list, cancelLayout is for a user who was
     * shared with, and upgradeLayout asks for an upgrade. loadFamilyMembers and showUpgradeLayout
     * switch between them.
     */
    private LinearLayout sharingLayout, cancelLayout, upgradeLayout;
    /**
     * A checked box sends kid flag "1" straight away. An unchecked box makes the user answer
     * showRestrictAdultDialog first.
     */
    private AppCompatCheckBox kidCheckBox1, kidCheckBox2, kidCheckBox3, kidCheckBox4;
    private MagazineDao database;
    private UserDetails userDetails;
    private ArrayList<Forex> forexRates = new ArrayList<>();
    /**
     * Cleared just before each getChild request, and the response body is added to it. Every
     * reader looks only at element 0.
     */
    private ArrayList<FamilySharing> familySharingList = new ArrayList<>();
    private Context context;
    /**
     * deviceType, platform and androidId are set in initViews and sent with every request.
     * currentEmail is recorded by each add handler.
     */
    private String deviceType, platform, androidId, sessionKey, screenType, currentEmail;
    /**
     * Block a second remove or cancel confirmation dialog from opening while one is already open.
     * Each handler sets its flag false, and that dialog's dismiss listener sets it back to true.
     */
    private boolean canRemoveMember = true, canCancelSharing = true;
    private Button upgradeButton;
    private ArrayList<AppConfigModel> appConfigList = new ArrayList<>();
    private GoldSubscriptionHelper purchaseHelper;
    private LinearLayout coordinatorLayout;
    /**
     * Written by a remove handler just before showRemoveMemberDialog, which shows it and sends it
     * to cancelSharing.
     */
    private String selectedEmail = "";
    /**
     * Only used by RefreshGoldListTask to fetch the Gold magazine list.
     */
    private UserDataApi goldRepository;
    /**
     * Set by showSharedWithMe to the first email in the record and shown in
     * showCancelFamilyDialog's question.
     */
    private String kidName = "";

    /**
     * Entry point for every add button. Each failed check (no network, not signed in, no Gold
     * subscription, empty email) closes the loading dialog that was opened at the top and shows a
     * snackbar. A new user is handed to AppUtils.showAutoLoginDialog, and the dialog is left showing.
     */
    private void validateAndAddMember(String memberEmail, AppCompatCheckBox memberCheckbox) {
        if (AppUtils.isNetworkConnected(getActivity())) {
            if (loadingDialog != null) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
            // The "isNewUser" preference defaults to "0", so a missing value counts as an existing
            // user.
            if (PreferenceHelper.getInstance(getActivity()).getString("isNewUser", "0").equals("1")) {
                AppUtils.showAutoLoginDialog(getActivity());
            } else {
                if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
                    // Gold status comes from the local database through hasActiveGold, not from
                    // the server, so a stale local table decides this check.
                    if (database.hasActiveGold(userDetails.getUuID(), "1")) {

                        if (!memberEmail.equals("")) {

                            // Only an unchecked box followed by "No" in the restrict dialog sends
                            // kid flag "0". A checked box, or "Yes" in the dialog, sends "1".
                            if (memberCheckbox.isChecked()) {
                                addChildSharing("1", memberEmail);
                            } else {
                                showRestrictAdultDialog(memberEmail);
                            }

                        } else {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            showSnackbar(getResources().getString(R.string.emailid_empty));
                        }

                    } else {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        showSnackbar(getResources().getString(R.string.please_Subscribe_Evrorex_GOLD));
                    }
                } else {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showSnackbar(getResources().getString(R.string.please_Login_continue));
                }
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            showSnackbar(getResources().getString(R.string.please_check_your_internet));
        }
    }

    /**
     * Confirmation for a user who was shared with. Confirming sends cancelSharing with the user's
     * own email and type "2", which clears local Gold data when it succeeds.
     */
    private void showCancelFamilyDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.family_sharing_popup);
        dialog.show();

        // Width worked through: a 1080 px portrait screen with deviceSizeInches 5 gets 1080*80/100
        // = 864 px, above 6 inches gets 648 px, and landscape gets 50%, which is 540 px.
        // Multiplying before dividing keeps integer math from losing the fraction.
        screenSize = AppUtils.getScreenSize(getActivity());
        int deviceOrientation = getResources().getConfiguration().orientation;
        if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (deviceSizeInches > 6)
                popupWidth = screenSize.x * 60 / 100;
            else
                popupWidth = screenSize.x * 80 / 100;
        } else {
            popupWidth = screenSize.x * 50 / 100;
        }

        TextView deleteText = (TextView) dialog.findViewById(R.id.family_delete_text);
        // Html.fromHtml turns the markup into a spanned string, so kidName shows in the font
        // colour around the localized question.
        deleteText.setText(Html.fromHtml(getResources().getString(R.string.cancel_parent_evrorex_gold) + "<font color='#0080FF'> " + kidName + "</font>?"), TextView.BufferType.SPANNABLE);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.linear_family_sharing);
        // The width is applied to the inner layout's params, not to the dialog window.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(popupWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        TextView okButton = (TextView) dialog.findViewById(R.id.family_ok_text);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.family_cancel_text);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Set before the request so that other screens reading "bannerrefresh" redraw
                // their banner after the Gold state changes.
                PreferenceHelper.getInstance(getActivity()).putBoolean("bannerrefresh", true);
                cancelSharing(userDetails.getUsrEmail(), "2");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Resetting here as well as in the dismiss listener does no harm. The listener
                // alone already covers both buttons, since dialog.dismiss() fires it.
                canCancelSharing = true;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                canCancelSharing = true;
            }
        });

    }

    /**
     * Confirmation for removing selectedEmail from the owner's plan. setCancelable(false) means
     * back and outside taps do nothing, so only OK or Cancel can close it and reset
     * canRemoveMember.
     */
    private void showRemoveMemberDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.family_sharing_popup_new);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        TextView deleteText = (TextView) dialog.findViewById(R.id.family_delete_text);
        deleteText.setText(Html.fromHtml(getResources().getString(R.string.are_you_want_to_remove) + "<font color='#0080FF'> " + selectedEmail + "</font> " + getResources().getString(R.string.from_your_plan)), TextView.BufferType.SPANNABLE);
        TextView okButton = (TextView) dialog.findViewById(R.id.family_ok_text);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.family_cancel_text);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // screen_type "1" gets 80% of the width, "2" gets 60%, and anything else 50%. For a 1200
        // px wide display that is 960, 720 or 600 px, with the cast truncating any fraction.
        if (screenType.equalsIgnoreCase("1"))
            dialog.getWindow().setLayout((int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        else if (screenType.equalsIgnoreCase("2"))
            dialog.getWindow().setLayout((int) (width * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
        else
            dialog.getWindow().setLayout((int) (width * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Type "1" tells parentCancel that the owner is removing this member.
                cancelSharing(selectedEmail, "1");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                canRemoveMember = true;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                canRemoveMember = true;
            }
        });
    }


    /**
     * Each event is logged inside its own FlurryAgent start/end session pair. Any exception is
     * sent to CrashReporter, so an analytics failure never interrupts the add flow that calls this
     * with the user id as category and the email as name.
     */
    private void trackEvent(String category, String name) {
        String session = SessionUtils.getFlurryKey();
        try {
            FlurryAgent.onStartSession(getActivity());
            EventTracker eventTracker = new EventTracker(getActivity());
            eventTracker.logEvent(category, name);
            FlurryAgent.onEndSession(getActivity());
        } catch (Exception e) {
            CrashReporter.recordException2(e);
        }
    }

    /**
     * Same pattern as trackEvent, but it logs through logMemberRemoved with the cancel type as the
     * action, "1" for a removal and "2" for a shared user cancelling.
     */
    private void trackEventWithAction(String category, String name, String action) {
        String session = SessionUtils.getFlurryKey();
        try {
            FlurryAgent.onStartSession(getActivity());
            EventTracker eventTracker = new EventTracker(getActivity());
            eventTracker.logMemberRemoved(category, name, action);
            FlurryAgent.onEndSession(getActivity());
        } catch (Exception e) {
            CrashReporter.recordException2(e);
        }
    }


    /**
     * Nothing happens for an online user with an empty user id. A signed-in user without Gold just
     * sees the sharing pane. Only Gold users trigger the getChild request, whose callback chooses
     * the pane and fills the rows.
     */
    private void loadFamilyMembers() {
        if (AppUtils.isNetworkConnected(getActivity())) {
            if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
                if (database.hasActiveGold(userDetails.getUuID(), "1")) {
                    // Clearing before the request keeps element 0 the newest record once the
                    // response adds it.
                    familySharingList.clear();
                    if (loadingDialog != null) {
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }

                    // Every call to this service passes the same identity set: user id,
                    // ANDROID_ID, the user's uuid, device type, platform and session key.
                    Call<FamilySharing> call = ApiServiceFactory.createNlGfpService().getChild(userDetails.getUserID(), androidId, userDetails.getUuID(), deviceType, platform, sessionKey);
                    call.enqueue(new Callback<FamilySharing>() {

                        @Override
                        public void onFailure(Call<FamilySharing> call, Throwable t) {
                            // On failure the panes and rows keep whatever they last showed, and
                            // only the loading dialog is closed.
                            t.printStackTrace();
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onResponse(Call<FamilySharing> call, Response<FamilySharing> response) {

                            // body() is null for an unsuccessful HTTP response, in which case
                            // nothing is added and nothing is redrawn.
                            FamilySharing familySharing = response.body();
                            if (familySharing != null) {
                                familySharingList.add(familySharing);
                            }

                            if (familySharingList != null && familySharingList.size() >= 1) {
                                // Type "1" is the owner view, "2" is a user who was shared with,
                                // and "3" is the upgrade pane. Any other type leaves the panes as
                                // they are.
                                if (familySharingList.get(0).getType().equals("1")) {
                                    if (sharingLayout.getVisibility() == View.GONE)
                                        sharingLayout.setVisibility(View.VISIBLE);
                                } else if (familySharingList.get(0).getType().equals("2")) {
                                    showSharedWithMe();
                                } else if (familySharingList.get(0).getType().equalsIgnoreCase("3")) {
                                    showUpgradeLayout();
                                }
                                // Runs for every type, but populateMembers only fills rows when
                                // is_parent is "1", so non-owners keep empty rows.
                                populateMembers();
                            }

                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });

                } else {
                    // Without active Gold, no request is sent and the owner pane is shown with its
                    // rows left as initViews or the last load set them.
                    if (sharingLayout.getVisibility() == View.GONE)
                        sharingLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Offline, the owner pane is shown only if the cancel pane is also hidden, so a
            // shared-with user keeps seeing their own pane.
            if (sharingLayout.getVisibility() == View.GONE && cancelLayout.getVisibility() == View.GONE)
                sharingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after onCreate, because refreshSubscriptionState below uses loadingDialog, database
     * and the views bound here.
     */
    private void initViews(View v) {
        subtitleText = v.findViewById(R.id.txt);
        TextView txtTitlePhone = v.findViewById(R.id.txt_title);
        View divider = v.findViewById(R.id.titleDivider);
        emailInput1 = v.findViewById(R.id.user_email1);
        emailInput2 = v.findViewById(R.id.user_email2);
        emailInput3 = v.findViewById(R.id.user_email3);
        emailInput4 = v.findViewById(R.id.user_email4);
        addMemberButton1 = v.findViewById(R.id.addmember1);
        addMemberButton2 = v.findViewById(R.id.addmember2);
        addMemberButton3 = v.findViewById(R.id.addmember3);
        addMemberButton4 = v.findViewById(R.id.addmember4);
        removeMemberButton1 = v.findViewById(R.id.removeMember1);
        removeMemberButton2 = v.findViewById(R.id.removeMember2);
        removeMemberButton3 = v.findViewById(R.id.removeMember3);
        removeMemberButton4 = v.findViewById(R.id.removeMember4);
        sharingLayout = v.findViewById(R.id.sharingLay);
        cancelLayout = v.findViewById(R.id.cancellay);
        kidCheckBox1 = v.findViewById(R.id.kid1);
        kidCheckBox2 = v.findViewById(R.id.kid2);
        kidCheckBox3 = v.findViewById(R.id.kid3);
        kidCheckBox4 = v.findViewById(R.id.kid4);
        upgradeLayout = v.findViewById(R.id.upgradelayout);
        addMoreMembersText = v.findViewById(R.id.addmoremembers_txt);
        cancelEvrorexGoldText = v.findViewById(R.id.cancel_magztergold);
        startReadingText = v.findViewById(R.id.startreading_txt);
        coordinatorLayout = v.findViewById(R.id.coordinateLayout);
        upgradeButton = v.findViewById(R.id.btn_upgrade);

        // deviceType comes from the screen_type resource, so "1" sends "Mobile" and every other
        // value sends "Tablet".
        if (getString(R.string.screen_type).equalsIgnoreCase("1"))
            deviceType = "Mobile";
        else
            deviceType = "Tablet";
        platform = "Android";
        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Diagonal in inches: a 1080 x 2400 px screen at 420 dpi is 2.57 by 5.71 inches, 6.61 +
        // 32.65 = 39.26, and sqrt gives 6.27, which rounds to 6. That is not above 6, so this
        // phone gets the 80% popup.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        deviceSizeInches = Math.round((float) Math.sqrt(x + y));
        screenSize = AppUtils.getScreenSize(getActivity());

        // The same subscribe subtitle is rebuilt by refreshSubscriptionState and cancelSharing.
        // Its click handler in setListeners opens sign-in or subscribe.
        String subTitle = getActivity().getResources().getString(R.string.family_sharing_txt) + " <u><font color='#0080FF'>" + getActivity().getResources().getString(R.string.click_here) + "</font></u> to subscribe or upgrade.";
        subtitleText.setText(Html.fromHtml(subTitle), TextView.BufferType.SPANNABLE);

        // Chooses the Gold or non-Gold look and may start the first getChild request, so the views
        // above must already be bound.
        refreshSubscriptionState();

        // Only phones show the title text view and hide the divider.
        if (screenType.equalsIgnoreCase("1")) {
            txtTitlePhone.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
        }

        forexRates.clear();
        // The list is replaced by the database result for the user's country code.
        forexRates = database.getForexRates(userDetails.getCountry_Code());
        if (forexRates.size() != 0) {
            forexRates.get(0).getCurrencyCode();
            forexRates.get(0).getRate();
            forexRates.get(0).getDcr();
        }

        // Listeners are attached after refreshSubscriptionState, so canAddMember already holds its
        // first value when a touch arrives.
        setListeners();

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FamilySharingActions) getActivity()).openUpgrade();
            }
        });
    }

    /**
     * kidFlag "1" marks the new member as a kid, "0" as an adult. Whatever the outcome of a
     * response, loadFamilyMembers runs afterwards and its own callback closes the loading dialog.
     */
    private void addChildSharing(String kidFlag, String emailAdd) {
        Call<Flag> call = ApiServiceFactory.createNlGfpService().insertChild(userDetails.getUserID(), emailAdd, androidId, userDetails.getUuID(), deviceType, platform, sessionKey, kidFlag);
        call.enqueue(new Callback<Flag>() {

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                // A failed request shows no message and does not reload.
                t.printStackTrace();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                if (response != null) {
                    String flag = "";
                    try {
                        // A null body or flag throws inside this try and is only printed, so no
                        // snackbar appears, but the reload below still runs.
                        flag = response.body().getFlag();
                        // Flag "1" is success, and "0" to "-12" each map to one message. "-9" and
                        // "-10" share the no-Gold text, and any flag not listed shows nothing.
                        if (flag.equalsIgnoreCase("1")) {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("OS", "Android");
                            params.put("Type", "Family Plan Page");
                            params.put("Action", "SP - Family Plan - Add");
                            params.put("Page", "Settings Page");
                            AppUtils.trackAppClick(context, params);
                            showSnackbar(emailAdd + " " + getResources().getString(R.string.subscription_has_been_added_successfully));
                            // The user id is passed as the category and the added email as the
                            // event name.
                            trackEvent(userDetails.getUserID(), emailAdd);
                        } else if (flag.equalsIgnoreCase("0")) {
                            showSnackbar(getResources().getString(R.string.could_not_include_gold_subscription));
                        } else if (flag.equalsIgnoreCase("-1")) {
                            showSnackbar(getResources().getString(R.string.user_id_Unique_dynamodb_id_is_not_matching));
                        } else if (flag.equalsIgnoreCase("-2")) {
                            showSnackbar(getResources().getString(R.string.unique_dynamodb_id_is_missing));
                        } else if (flag.equalsIgnoreCase("-3")) {
                            showSnackbar(getResources().getString(R.string.unique_device_id_is_missing));
                        } else if (flag.equalsIgnoreCase("-4")) {
                            showSnackbar(getResources().getString(R.string.child_email_is_missing));
                        } else if (flag.equalsIgnoreCase("-5")) {
                            showSnackbar(getResources().getString(R.string.user_id_is_missing));
                        } else if (flag.equalsIgnoreCase("-6")) {
                            showSnackbar(getResources().getString(R.string.your_gold_subscription_has_already_been_cancelled));
                        } else if (flag.equalsIgnoreCase("-7")) {
                            showSnackbar(emailAdd + " " + getResources().getString(R.string.already_availed_subscription));
                        } else if (flag.equalsIgnoreCase("-8")) {
                            showSnackbar(getResources().getString(R.string.exceeded_number_of_sharing));
                        } else if (flag.equalsIgnoreCase("-9")) {
                            showSnackbar(getResources().getString(R.string.you_do_not_have_gold_subscription));
                        } else if (flag.equalsIgnoreCase("-10")) {
                            showSnackbar(getResources().getString(R.string.you_do_not_have_gold_subscription));
                        } else if (flag.equalsIgnoreCase("-11")) {
                            showSnackbar(getResources().getString(R.string.we_could_not_find_this_user_in_our_records));
                        } else if (flag.equalsIgnoreCase("-12")) {
                            showSnackbar(getResources().getString(R.string.invalid_emailid));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Redraws the rows from the server so a successful add appears as a filled, locked
                // row.
                loadFamilyMembers();
            }
        });
    }

    /**
     * Each of the four rows gets the same three handlers, differing only in which email field,
     * checkbox and remove icon they use.
     */
    private void setListeners() {
        addMemberButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentEmail = emailInput1.getText().toString();
                validateAndAddMember(emailInput1.getText().toString(), kidCheckBox1);
            }
        });

        // Returning true consumes ACTION_DOWN, so while canAddMember is true the field never takes
        // focus. The touch instead shows the matching sign-in, subscribe or empty-email snackbar
        // from validateAndAddMember. When the flag is false, returning false allows normal typing.
        emailInput1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (canAddMember) {
                            currentEmail = emailInput1.getText().toString();
                            validateAndAddMember(emailInput1.getText().toString(), kidCheckBox1);
                            return true;
                        } else {
                            return false;
                        }
                }
                return false;
            }
        });

        addMemberButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentEmail = emailInput2.getText().toString();
                validateAndAddMember(emailInput2.getText().toString(), kidCheckBox2);
            }
        });

        emailInput2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (canAddMember) {
                            currentEmail = emailInput2.getText().toString();
                            validateAndAddMember(emailInput2.getText().toString(), kidCheckBox2);
                            return true;
                        } else {
                            return false;
                        }
                }
                return false;
            }
        });

        addMemberButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentEmail = emailInput3.getText().toString();
                validateAndAddMember(emailInput3.getText().toString(), kidCheckBox3);
            }
        });

        emailInput3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (canAddMember) {
                            currentEmail = emailInput3.getText().toString();
                            validateAndAddMember(emailInput3.getText().toString(), kidCheckBox3);
                            return true;
                        } else {
                            return false;
                        }
                }
                return false;
            }
        });

        addMemberButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentEmail = emailInput4.getText().toString();
                validateAndAddMember(emailInput4.getText().toString(), kidCheckBox4);
            }
        });

        emailInput4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (canAddMember) {
                            currentEmail = emailInput4.getText().toString();
                            validateAndAddMember(emailInput4.getText().toString(), kidCheckBox4);
                            return true;
                        } else {
                            return false;
                        }
                }
                return false;
            }
        });

        removeMemberButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared before the dialog opens, so a fast double tap opens only one
                // dialog. The dialog's dismiss listener sets it back.
                if (canRemoveMember) {
                    canRemoveMember = false;
                    selectedEmail = emailInput1.getText().toString();
                    showRemoveMemberDialog();
                }
            }
        });

        removeMemberButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canRemoveMember) {
                    canRemoveMember = false;
                    selectedEmail = emailInput2.getText().toString();
                    showRemoveMemberDialog();
                }
            }
        });

        removeMemberButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canRemoveMember) {
                    canRemoveMember = false;
                    selectedEmail = emailInput3.getText().toString();
                    showRemoveMemberDialog();
                }
            }
        });

        removeMemberButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canRemoveMember) {
                    canRemoveMember = false;
                    selectedEmail = emailInput4.getText().toString();
                    showRemoveMemberDialog();
                }
            }
        });

        cancelEvrorexGoldText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canCancelSharing) {
                    canCancelSharing = false;
                    showCancelFamilyDialog();
                }
            }
        });

        // User details are read from the database again on each tap so that a sign-in made since
        // the screen opened counts. Signed-in Gold users get no action.
        subtitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!database.openDatabase().isOpen()) {
                    database.openWritableDatabase();
                }
                userDetails = database.getUserDetails();
                if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
                    if (!database.hasActiveGold(userDetails.getUuID(), "1")) {
                        openSubscribeOrSignIn();
                    }
                } else {
                    openSubscribeOrSignIn();
                }
            }
        });

    }

    /**
     * Type "1" lets the owner remove the given email, and type "2" lets a shared-with user cancel
     * using their own email. Any response leads to loadFamilyMembers, whose callback closes the
     * loading dialog.
     */
    private void cancelSharing(String email, final String Type) {

        if (AppUtils.isNetworkConnected(getActivity())) {
            if (loadingDialog != null) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }

            // No request and no message follow when the user is signed out or has no active Gold
            // locally.
            if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
                if (database.hasActiveGold(userDetails.getUuID(), "1")) {

                    Call<Flag> call = ApiServiceFactory.createNlGfpService().parentCancel(userDetails.getUserID(), Type, email, androidId, userDetails.getUuID(), deviceType, platform, sessionKey);
                    call.enqueue(new Callback<Flag>() {

                        @Override
                        public void onFailure(Call<Flag> call, Throwable t) {
                            t.printStackTrace();
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onResponse(Call<Flag> call, Response<Flag> response) {
                            // For removals only flag "1" gives feedback. Every other flag is
                            // silent apart from the reload.
                            if (Type.equals("1") && response != null) {

                                String flag = "";
                                try {
                                    flag = response.body().getFlag().toString();

                                    if (flag.equalsIgnoreCase("1")) {
                                        HashMap<String, Object> params = new HashMap<>();
                                        params.put("OS", "Android");
                                        params.put("Type", "Family Plan Page");
                                        params.put("Action", "SP - Family Plan - Remove");
                                        params.put("Page", "Settings Page");
                                        AppUtils.trackAppClick(context, params);
                                        String message = email + " " + getResources().getString(R.string.subscription_has_been_cancelled_successfully);
                                        showSnackbar(message);
                                        trackEventWithAction(userDetails.getUserID(), email, Type);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // These codes do not match addChildSharing's meanings. For example
                            // "-6" here reads as user id missing, and both "-2" and "-5" show the
                            // device id message.
                            if (Type.equals("2") && response != null) {

                                String flag = "";
                                try {
                                    flag = response.body().getFlag().toString();

                                    if (flag.equalsIgnoreCase("1")) {
                                        String message = email + " " + getResources().getString(R.string.subscription_has_been_cancelled_successfully);
                                        showSnackbar(message);
                                        trackEventWithAction(userDetails.getUserID(), email, Type);

                                        // The local Gold rows are cleared now, and
                                        // RefreshGoldListTask fetches the list again on the thread
                                        // pool. Its onPostExecute then calls
                                        // refreshSubscriptionState, so the Gold checks above see
                                        // the new state.
                                        database.clearGoldTable();
                                        new RefreshGoldListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                        // The screen is reset to its non-Gold look at once: owner
                                        // pane, grey add icons, no member count, and the subscribe
                                        // subtitle.
                                        sharingLayout.setVisibility(View.VISIBLE);
                                        cancelLayout.setVisibility(View.GONE);
                                        addMemberButton1.setImageResource(R.drawable.add_member_grey);
                                        addMemberButton2.setImageResource(R.drawable.add_member_grey);
                                        addMemberButton3.setImageResource(R.drawable.add_member_grey);
                                        addMemberButton4.setImageResource(R.drawable.add_member_grey);
                                        addMoreMembersText.setVisibility(View.GONE);
                                        String subTitle = getResources().getString(R.string.family_sharing_txt) + " <u><font color='#0080FF'>" + getActivity().getResources().getString(R.string.click_here) + "</font></u> to subscribe or upgrade.";
                                        subtitleText.setText(Html.fromHtml(subTitle), TextView.BufferType.SPANNABLE);
                                    } else if (flag.equalsIgnoreCase("0")) {
                                        trackEventWithAction(userDetails.getUserID(), email, Type);
                                        showSnackbar(getResources().getString(R.string.subscription_has_not_been_cancelled));
                                    } else if (flag.equalsIgnoreCase("-6")) {
                                        showSnackbar(getResources().getString(R.string.user_id_is_missing));
                                    } else if (flag.equalsIgnoreCase("-2")) {
                                        showSnackbar(getResources().getString(R.string.unique_device_id_is_missing));
                                    } else if (flag.equalsIgnoreCase("-3")) {
                                        showSnackbar(getResources().getString(R.string.unique_dynamodb_id_is_missing));
                                    } else if (flag.equalsIgnoreCase("-4")) {
                                        showSnackbar(getResources().getString(R.string.is_parent_is_missing));
                                    } else if (flag.equalsIgnoreCase("-5")) {
                                        showSnackbar(getResources().getString(R.string.unique_device_id_is_missing));
                                    } else if (flag.equalsIgnoreCase("-1")) {
                                        showSnackbar(getResources().getString(R.string.user_id_Unique_dynamodb_id_is_not_matching));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Runs after any response, including unknown flags, so the rows always
                            // match the server.
                            loadFamilyMembers();
                        }
                    });
                }
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            showSnackbar(getResources().getString(R.string.please_check_your_internet));
        }
    }

    /**
     * Baseline for populateMembers: four empty editable rows with add icons. Only the first N rows
     * are then overridden, so rows past the member count keep these values.
     */
    private void resetMemberViews() {
        addMemberButton1.setVisibility(View.VISIBLE);
        addMemberButton2.setVisibility(View.VISIBLE);
        addMemberButton3.setVisibility(View.VISIBLE);
        addMemberButton4.setVisibility(View.VISIBLE);
        removeMemberButton1.setVisibility(View.GONE);
        removeMemberButton2.setVisibility(View.GONE);
        removeMemberButton3.setVisibility(View.GONE);
        removeMemberButton4.setVisibility(View.GONE);
        emailInput1.setText("");
        emailInput2.setText("");
        emailInput3.setText("");
        emailInput4.setText("");
        emailInput1.setEnabled(true);
        emailInput2.setEnabled(true);
        emailInput3.setEnabled(true);
        emailInput4.setEnabled(true);
    }

    /**
     * The checkboxes are cleared and enabled before each fill, so a row freed by a removal accepts
     * a new kid choice.
     */
    private void populateMembers() {
        kidCheckBox1.setChecked(false);
        kidCheckBox1.setEnabled(true);
        kidCheckBox2.setChecked(false);
        kidCheckBox2.setEnabled(true);
        kidCheckBox3.setChecked(false);
        kidCheckBox3.setEnabled(true);
        kidCheckBox4.setChecked(false);
        kidCheckBox4.setEnabled(true);

        // emails and kids are parallel arrays. Index i fills row i+1, and kids[i] equal to "1"
        // ticks that row's box.
        String[] emails = familySharingList.get(0).getChilds();
        String[] kids = familySharingList.get(0).getKids();
        int totalMemberCount = familySharingList.get(0).getChilds().length;
        resetMemberViews();
        if (familySharingList.get(0).getIs_parent().equals("1")) {
            addMoreMembersText.setVisibility(View.VISIBLE);
            // Worked example: 3 members give 4 - 3 = 1 and "You Can Add 1 More Member(s)", 4
            // members hide the text, and 0 members show 4.
            int addMemberCount = 4 - totalMemberCount;
            if (addMemberCount == 0) {
                addMoreMembersText.setVisibility(View.GONE);
            } else {
                addMoreMembersText.setText("You Can Add " + addMemberCount + " More Member(s)");
                addMoreMembersText.setVisibility(View.VISIBLE);
            }
            // Only counts 1 to 4 fill rows. Any other count leaves every row in its reset state.
            if (totalMemberCount == 1) {
                addMemberButton1.setVisibility(View.GONE);
                removeMemberButton1.setVisibility(View.VISIBLE);
                emailInput1.setText(emails[0]);
                emailInput1.setEnabled(false);
                // Filled rows lock their checkbox either way, so a member's kid setting cannot be
                // changed without removing and adding them again.
                if (kids[0].equalsIgnoreCase("1")) {
                    kidCheckBox1.setChecked(true);
                    kidCheckBox1.setEnabled(false);
                } else {
                    kidCheckBox1.setChecked(false);
                    kidCheckBox1.setEnabled(false);
                }
            } else if (totalMemberCount == 2) {
                addMemberButton1.setVisibility(View.GONE);
                addMemberButton2.setVisibility(View.GONE);
                removeMemberButton1.setVisibility(View.VISIBLE);
                removeMemberButton2.setVisibility(View.VISIBLE);
                emailInput1.setText(emails[0]);
                emailInput2.setText(emails[1]);
                emailInput1.setEnabled(false);
                emailInput2.setEnabled(false);
                if (kids[0].equalsIgnoreCase("1")) {
                    kidCheckBox1.setChecked(true);
                    kidCheckBox1.setEnabled(false);
                } else {
                    kidCheckBox1.setChecked(false);
                    kidCheckBox1.setEnabled(false);
                }
                if (kids[1].equalsIgnoreCase("1")) {
                    kidCheckBox2.setChecked(true);
                    kidCheckBox2.setEnabled(false);
                } else {
                    kidCheckBox2.setChecked(false);
                    kidCheckBox2.setEnabled(false);
                }
            } else if (totalMemberCount == 3) {
                addMemberButton1.setVisibility(View.GONE);
                addMemberButton2.setVisibility(View.GONE);
                addMemberButton3.setVisibility(View.GONE);
                removeMemberButton1.setVisibility(View.VISIBLE);
                removeMemberButton2.setVisibility(View.VISIBLE);
                removeMemberButton3.setVisibility(View.VISIBLE);
                emailInput1.setText(emails[0]);
                emailInput2.setText(emails[1]);
                emailInput3.setText(emails[2]);
                emailInput1.setEnabled(false);
                emailInput2.setEnabled(false);
                emailInput3.setEnabled(false);
                if (kids[0].equalsIgnoreCase("1")) {
                    kidCheckBox1.setChecked(true);
                    kidCheckBox1.setEnabled(false);
                } else {
                    kidCheckBox1.setChecked(false);
                    kidCheckBox1.setEnabled(false);
                }
                if (kids[1].equalsIgnoreCase("1")) {
                    kidCheckBox2.setChecked(true);
                    kidCheckBox2.setEnabled(false);
                } else {
                    kidCheckBox2.setChecked(false);
                    kidCheckBox2.setEnabled(false);
                }
                if (kids[2].equalsIgnoreCase("1")) {
                    kidCheckBox3.setChecked(true);
                    kidCheckBox3.setEnabled(false);
                } else {
                    kidCheckBox3.setChecked(false);
                    kidCheckBox3.setEnabled(false);
                }
            } else if (totalMemberCount == 4) {
                addMemberButton1.setVisibility(View.GONE);
                addMemberButton2.setVisibility(View.GONE);
                addMemberButton3.setVisibility(View.GONE);
                addMemberButton4.setVisibility(View.GONE);
                removeMemberButton1.setVisibility(View.VISIBLE);
                removeMemberButton2.setVisibility(View.VISIBLE);
                removeMemberButton3.setVisibility(View.VISIBLE);
                removeMemberButton4.setVisibility(View.VISIBLE);
                emailInput1.setText(emails[0]);
                emailInput2.setText(emails[1]);
                emailInput3.setText(emails[2]);
                emailInput4.setText(emails[3]);
                emailInput1.setEnabled(false);
                emailInput2.setEnabled(false);
                emailInput3.setEnabled(false);
                emailInput4.setEnabled(false);

                if (kids[0].equalsIgnoreCase("1")) {
                    kidCheckBox1.setChecked(true);
                    kidCheckBox1.setEnabled(false);
                } else {
                    kidCheckBox1.setChecked(false);
                    kidCheckBox1.setEnabled(false);
                }
                if (kids[1].equalsIgnoreCase("1")) {
                    kidCheckBox2.setChecked(true);
                    kidCheckBox2.setEnabled(false);
                } else {
                    kidCheckBox2.setChecked(false);
                    kidCheckBox2.setEnabled(false);
                }
                if (kids[2].equalsIgnoreCase("1")) {
                    kidCheckBox3.setChecked(true);
                    kidCheckBox3.setEnabled(false);
                } else {
                    kidCheckBox3.setChecked(false);
                    kidCheckBox3.setEnabled(false);
                }
                if (kids[3].equalsIgnoreCase("1")) {
                    kidCheckBox4.setChecked(true);
                    kidCheckBox4.setEnabled(false);
                } else {
                    kidCheckBox4.setChecked(false);
                    kidCheckBox4.setEnabled(false);
                }
            }

        }
    }

    private void showSharedWithMe() {
        // Called from a network callback. isAdded prevents getResources from throwing once the
        // fragment has been detached.
        if (isAdded()) {
            sharingLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.VISIBLE);
            String[] emails = familySharingList.get(0).getChilds();

            if (emails != null && emails.length > 0) {
                // kidName holds the first email from the record, which showCancelFamilyDialog then
                // shows. An empty array leaves both kidName and the text unchanged.
                kidName = emails[0];
                String shareText = "<strong>" + emails[0] + "</strong> " + getResources().getString(R.string.shared_evrorex_gold);
                startReadingText.setText(Html.fromHtml(shareText), TextView.BufferType.SPANNABLE);
            }
        }
    }

    /**
     * Not cancelable, so the user must choose. "Yes" sends kid flag "1", "No" sends "0", and
     * either request's reload closes the loading dialog opened by validateAndAddMember.
     */
    private void showRestrictAdultDialog(final String child) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.is_kid_layout);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        TextView startText = (TextView) dialog.findViewById(R.id.txt_error_message);
        TextView yes = (TextView) dialog.findViewById(R.id.yes);
        TextView no = (TextView) dialog.findViewById(R.id.no);


        startText.setText("Do You Want To Restrict Adult Content To This User?");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        if (screenType.equalsIgnoreCase("1"))
            dialog.getWindow().setLayout((int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        else if (screenType.equalsIgnoreCase("2"))
            dialog.getWindow().setLayout((int) (width * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
        else
            dialog.getWindow().setLayout((int) (width * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addChildSharing("1", child);
                dialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addChildSharing("0", child);
                dialog.dismiss();
            }
        });
    }

    /**
     * Hides both other panes, so only the upgrade pane stays. hideUpgradeAndReload reverses this.
     */
    private void showUpgradeLayout() {
        sharingLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);
        upgradeLayout.setVisibility(View.VISIBLE);
    }

    private void showSnackbar(String msg) {
        // Prefixing "" turns a null message into the text "null" instead of passing null to make.
        Snackbar snackBar = Snackbar.make(coordinatorLayout, "" + msg, Snackbar.LENGTH_LONG);
        snackBar.setActionTextColor(Color.WHITE);
        View snackBarView = snackBar.getView();
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.YELLOW);
        snackBar.show();
    }

    /**
     * Works with its own local MagazineDao but writes the userDetails field. A Gold user with an
     * email gets the Gold subtitle, coloured icons and touch-to-add off. A Gold user without an
     * email only gets a snackbar. A user without Gold, or signed out, gets touch-to-add on. Apart
     * from the no-email case, every branch calls loadFamilyMembers.
     */
    public void refreshSubscriptionState() {
        MagazineDao database = new MagazineDao(getActivity());
        if (!database.openDatabase().isOpen())
            database.openWritableDatabase();
        userDetails = database.getUserDetails();
        if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
            if (database.hasActiveGold(userDetails.getUuID(), "1")) {
                if (userDetails.getUsrEmail() != null && !userDetails.getUsrEmail().equals("")) {
                    subtitleText.setText(getResources().getString(R.string.family_sharing_txt_gold_user));
                    addMemberButton1.setImageResource(R.drawable.add_member);
                    addMemberButton2.setImageResource(R.drawable.add_member);
                    addMemberButton3.setImageResource(R.drawable.add_member);
                    addMemberButton4.setImageResource(R.drawable.add_member);
                    loadFamilyMembers();
                    canAddMember = false;
                } else {
                    showSnackbar(getResources().getString(R.string.please_Login_continue));
                }
            } else {
                loadFamilyMembers();
                canAddMember = true;
            }
        } else {
            // Signed-out users get the subscribe subtitle and the owner pane. The following
            // loadFamilyMembers only changes the panes when offline, since an empty user id skips
            // the request.
            String subTitle = getResources().getString(R.string.family_sharing_txt) + " <u><font color='#0080FF'>" + getActivity().getResources().getString(R.string.click_here) + "</font></u> to subscribe or upgrade.";
            subtitleText.setText(Html.fromHtml(subTitle), TextView.BufferType.SPANNABLE);
            if (sharingLayout.getVisibility() == View.GONE)
                sharingLayout.setVisibility(View.VISIBLE);
            loadFamilyMembers();
            canAddMember = true;
        }
    }

    public void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.hide();
    }

    /**
     * The order id travels under the "userId" key, with fixed extras for a Gold web purchase.
     * onActivityResult handles the outcome by result code, not by request code 120.
     */
    public void openWebView(String order_id, String emailAddress) {
        Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
        webIntent.putExtra("userId", order_id);
        webIntent.putExtra("magId", "");
        webIntent.putExtra("issueId", "");
        webIntent.putExtra("subscDuration", "");
        webIntent.putExtra("editionPrice", "");
        webIntent.putExtra("subscription", "2");
        webIntent.putExtra("itemId", "3");
        webIntent.putExtra("isNewstand", "0");
        webIntent.putExtra("priceIdentifier", "gold");
        webIntent.putExtra("cc_code", userDetails.getCountry_Code());
        webIntent.putExtra("email", emailAddress);
        startActivityForResult(webIntent, 120);
    }

    /**
     * AppUtils.shouldShowSignIn decides whether the host activity opens sign-in or subscribe.
     */
    public void openSubscribeOrSignIn() {
        if (AppUtils.shouldShowSignIn(getActivity()))
            ((FamilySharingActions) getActivity()).openSignIn();
        else
            ((FamilySharingActions) getActivity()).openSubscribe();
    }

    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
            // Made non-cancelable so back cannot hide it while a purchase or request is still
            // running.
            loadingDialog.setCancelable(false);
        }
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    /**
     * Reverses showUpgradeLayout and reloads, so the pane for the new type is chosen again.
     */
    public void hideUpgradeAndReload() {
        upgradeLayout.setVisibility(View.GONE);
        loadFamilyMembers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 returns before super, so such results never reach the switch below.
        if (requestCode == 0) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // 101 handles a finished purchase and 111 just redraws the subscription state. Other
        // result codes do nothing.
        switch (resultCode) {
            case 101:
                try {
                    // A null intent or a missing extra throws inside this try, and the exception
                    // is recorded by CrashReporter.
                    loadingDialog.show();
                    loadingDialog.setCancelable(false);
                    // For a Gold purchase, details are read again and handed to the helper, which
                    // runs its auto-login step. Any other purchase is checked through
                    // verifyPurchase with the stored auth token.
                    if (data.hasExtra("priceIdentifier") && data.getStringExtra("priceIdentifier").equalsIgnoreCase("gold")) {
                        userDetails = database.getUserDetails();
                        purchaseHelper.setAlreadyGoldUser(false);
                        purchaseHelper.setContext(getActivity());
                        purchaseHelper.setUserDetails(userDetails);
                        purchaseHelper.showAutoLoginDialog(false);
                    } else {
                        purchaseHelper.verifyPurchase(PreferenceHelper.getInstance(context).getAuthToken(context));
                    }
                } catch (Exception e) {
                    CrashReporter.recordException2(e);
                }
                break;
            case 111:
                refreshSubscriptionState();
                break;
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept so that trackAppClick and the preference lookup in onActivityResult have a Context.
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the database, loadingDialog, userDetails and purchaseHelper
        // all exist when initViews calls refreshSubscriptionState.
        database = new MagazineDao(getActivity());
        goldRepository = new UserDataApi(getActivity());
        screenType = getResources().getString(R.string.screen_type);

        // The database is opened for writing if it is not already open, before any read below.
        if (!database.openDatabase().isOpen())
            database.openWritableDatabase();

        appConfigList.clear();
        appConfigList = database.getAppConfigs();

        // Each creation replaces the static dialog, so the newest fragment owns it.
        loadingDialog = new TransparentProgressDialog(getActivity(), false);
        progressDialog = new ProgressDialog(getActivity(), R.style.Theme_PurchaseMessage);
        userDetails = database.getUserDetails();
        purchaseHelper = new GoldSubscriptionHelper(getActivity(), progressDialog, database, new UserDataApi(getActivity()));
        purchaseHelper.setUserDetails(userDetails);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout params on the layout's root element are not applied.
        View v = inflater.inflate(R.layout.family_sharing_new, null);
        initViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving its activity window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Request code 1 starts the subscription flow whether or not the permission was
            // granted.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    purchaseHelper.startSubscriptionFlow();
                } else {
                    purchaseHelper.startSubscriptionFlow();
                }
                return;
            }
        }
    }

    /**
     * The three navigation actions this fragment asks its host activity to perform.
     */
    public interface FamilySharingActions {
        void openUpgrade();
        void openSignIn();
        void openSubscribe();
    }

    /**
     * Runs after a successful type "2" cancel. It fetches the Gold magazine list off the main
     * thread, replaces the local table and stamps the time, then redraws on the main thread.
     */
    private class RefreshGoldListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {

                ArrayList magazines = goldRepository.getGoldMagazines(userDetails.getUuID(), "0", PreferenceHelper.getInstance(getActivity()).getAuthToken(getActivity()), Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));

                DebugLog.logDebug("MagGoldList", "" + magazines.size());

                // Cleared only after the fetch returns, so the table holds just the new list. If
                // the fetch throws, the table stays empty as cleared by cancelSharing.
                database.clearGoldTable();
                database.saveMagGold(userDetails.getUuID(), magazines);

                ContentValues values = new ContentValues();
                // Stored in whole seconds, for example 12345678 ms becomes "12345".
                values.put("mag_gold_lst_ad_dt", "" + System.currentTimeMillis() / 1000);
                database.saveUserDetails(values);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after doInBackground, so the Gold checks in
            // refreshSubscriptionState read the table just rewritten.
            refreshSubscriptionState();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

}
