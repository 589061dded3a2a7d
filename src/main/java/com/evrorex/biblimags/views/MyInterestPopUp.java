/*
 * Activity that hosts a CategoryGridFragment for choosing interests and submits the changes. The
 * fragment reports toggles through onCategoryToggled, filling addedInterests and removedInterests,
 * and onFragmentResumed finds its views and wires the continue button. On tap, with network and
 * four or more ids in the comma-separated "mag_orderid" preference, a background task starts after
 * 2.5 s, sends the update through UserDataApi, logs it, returns result 115 and finishes. Back or
 * close instead restores the snapshot taken in onCreate and returns 118. prefs must be set before
 * initViews, and onFragmentResumed must run before onSelectionCountChanged.
 */
package com.evrorex.biblimags.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.analytics.UserDataApi;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.fragment.CategoryGridFragment;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;

import java.util.ArrayList;

public class MyInterestPopUp extends FragmentActivity implements CategoryGridFragment.OnInterestChangeListener {

    /**
     * Value of the selected order-id preference captured in onCreate; onBackPressed writes it
     * back, discarding selections that were never submitted.
     */
    private String savedOrderIds;
    /**
     * Category ids deselected since the last successful submit; if both lists are empty, the
     * continue task finishes without calling the server.
     */
    private final ArrayList<String> removedInterests = new ArrayList<>();
    /**
     * Category ids selected since the last successful submit; cleared only after addInterest
     * returns without throwing.
     */
    private final ArrayList<String> addedInterests = new ArrayList<>();
    private Fragment interestFragment;
    /**
     * "1" reads the "mag_orderid" preference and "2" reads "book_orderid"; onCreate sets it to
     * "1".
     */
    private String selectionType = "1";
    private PreferenceHelper prefs;
    private UserDataApi interestApi;
    private TextView continueButton, labelText;
    private LinearLayout topLayout, interestLayout, closeButton;
    private MagazineDao userSession;
    private String screenType;
    private MProgress progressView;
    private LinearLayout coordinatorLayout;
    /**
     * Becomes true if the stored list held four or more ids when initViews ran; the continue
     * button then also shows the interest_changed snackbar.
     */
    private boolean wasAlreadyFull = false;

    /**
     * Reverses showProgress: the grid fades back to full opacity while the spinner fades out and
     * turns GONE when its animation ends. Both views come from initViews, hence the null check.
     */
    private void hideProgress() {
        if (interestLayout != null && progressView != null) {
            interestLayout.animate().alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);

            progressView.animate().alpha(0.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    private void initViews() {
        // A new fragment instance on each call, so onConfigurationChanged swaps in a fresh grid.
        interestFragment = new CategoryGridFragment();
        coordinatorLayout = (LinearLayout) findViewById(R.id.coordinateLayout);
        progressView = (MProgress) findViewById(R.id.progress);
        interestLayout = (LinearLayout) findViewById(R.id.mInterestLayout);
        closeButton = (LinearLayout) findViewById(R.id.close);
        // "a,b,c,d" splits into four entries; an empty value still yields one entry, so it never
        // reaches the threshold.
        final String[] magOrderIds = prefs.getString("mag_orderid").split(",");
        if (magOrderIds.length >= 4) wasAlreadyFull = true;
    }

    private void commitFragment() {
        try {
            FragmentTransaction fragMan = getSupportFragmentManager().beginTransaction();
            // Places the grid in interestLayout; a failing transaction, such as a commit after
            // state is saved, is reported instead of crashing.
            fragMan.replace(interestLayout.getId(), interestFragment, "");
            fragMan.commit();
        } catch (Exception e) {
            CrashReporter.recordException2(e);
        }
    }

    /**
     * Four or more ids show the close button and hide the hint label; with fewer, close is hidden
     * and leaving needs the back key.
     */
    private void updateContinueButton() {
        final String[] magOrderIds = prefs.getString("mag_orderid").split(",");
        if (magOrderIds.length > 3) {
            continueButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            labelText.setVisibility(View.GONE);
            continueButton.setBackgroundColor(ContextCompat.getColor(this, R.color.magazineColor));
        } else {
            closeButton.setVisibility(View.GONE);
            labelText.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setBackgroundColor(ContextCompat.getColor(this, R.color.my_interest_color));
        }
    }

    private void hideTopLayout() {
        topLayout.setVisibility(View.GONE);
    }

    /**
     * Dims the grid to half opacity and fades the spinner in; visibility is set first so the fade
     * can be seen.
     */
    private void showProgress() {
        if (interestLayout != null && progressView != null) {
            interestLayout.animate().alpha(0.5f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);

            progressView.setVisibility(View.VISIBLE);
            progressView.animate().alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressView.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    private void showSnackbar(String message) {
        // Concatenation turns a null message into the text "null" rather than failing; the OK
        // action has an empty listener, so tapping it only dismisses the bar.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "" + message, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        // Looks up the Snackbar's own text view by its library id to change alignment and colour.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * Selecting removes one copy of the id from removedInterests and appends it to addedInterests,
     * and deselecting does the reverse. Deselecting and reselecting an already-saved category
     * leaves it in addedInterests, so a submit still sends a request.
     */
    @Override
    public void onCategoryToggled(String categoryId, boolean isSelected) {
        if (isSelected) {
            if (removedInterests.contains(categoryId))
                removedInterests.remove(categoryId);
            addedInterests.add(categoryId);
        } else {
            if (addedInterests.contains(categoryId))
                addedInterests.remove(categoryId);
            removedInterests.add(categoryId);
        }
    }

    @Override
    public void onFragmentResumed(String tag) {
        // Acts only for the grid fragment's tag and only once its view exists, because every view
        // looked up below is inside that view.
        if (tag.equalsIgnoreCase(CategoryGridFragment.class.getName()) && interestFragment != null && interestFragment.getView() != null) {
            topLayout = (LinearLayout) interestFragment.getView().findViewById(R.id.topLayout);
            continueButton = (TextView) interestFragment.getView().findViewById(R.id.continueBtn);

            final String magOrderId = prefs.getString("mag_orderid");
            // With nothing stored, the button reads build_evrorex; otherwise it reads save.
            if (magOrderId.equals("")) {
                continueButton.setText(getResources().getString(R.string.build_evrorex));
            } else {
                continueButton.setText(getResources().getString(R.string.save));
            }

            labelText = (TextView) interestFragment.getView().findViewById(R.id.mTxtLabel);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isNetworkConnected(MyInterestPopUp.this)) {
                        String[] orderIDs = null;
                        // These preference writes run on every tap with network, before the
                        // four-id check, so they happen even when the selection is rejected.
                        PreferenceHelper.getInstance(MyInterestPopUp.this).putBoolean("myinterest_selected", false);
                        PreferenceHelper.getInstance(MyInterestPopUp.this).putBoolean("refresh_myinterest", false);
                        PreferenceHelper.getInstance(MyInterestPopUp.this).putString("mag_temp_selected", PreferenceHelper.getInstance(MyInterestPopUp.this).getString("mag_orderid"));
                        if (selectionType.equals("1")) {
                            orderIDs = prefs.getString("mag_orderid").split(",");
                        } else if (selectionType.equals("2")) {
                            orderIDs = prefs.getString("book_orderid").split(",");
                        }

                        // Unix time in whole seconds, e.g. 12,345,678 ms becomes "12345"; passed
                        // to addInterest as the timestamp.
                        final String seconds = String.valueOf(System.currentTimeMillis() / 1000L);

                        // orderIDs stays null if selectionType is neither "1" nor "2", which leads
                        // to the at-least-four message.
                        if (orderIDs != null && orderIDs.length >= 4) {
                            showProgress();

                            if (wasAlreadyFull) {
                                showSnackbar(getResources().getString(R.string.interest_changed));
                            }

                            // Captured on the main thread and handed to the task as params[0]
                            // (uuid) and params[1] (order ids).
                            final String oId = prefs.getString("mag_orderid");
                            final String uId = userSession.getUserDetails().getUuID();
                            // Created on the main thread, so the delayed runnable runs there and
                            // can start the AsyncTask.
                            final Handler handler = new Handler();

                            if (userSession.getUserDetails().getUserID() != null) {
                                AppUtils.trackCurrency(MyInterestPopUp.this, userSession.getUserDetails().getUserID());
                            }

                            // The request starts on the thread pool after 2500 ms; the spinner
                            // shown above covers the wait.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new AsyncTask<String, Void, Void>() {

                                        @Override
                                        protected Void doInBackground(String... params) {
                                            // With no toggles since the last submit, nothing is
                                            // sent and the activity finishes without setting a
                                            // result in this path.
                                            if (addedInterests.size() > 0 || removedInterests.size() > 0) {
                                                // A null or empty uuid skips the server: the
                                                // captured ids are written back to "mag_orderid" and
                                                // the change is reported locally.
                                                if (params[0] != null && !params[0].equalsIgnoreCase("")) {
                                                    try {
                                                        // Sends uuid, order ids, timestamp, the stored auth
                                                        // token and the device ANDROID_ID; if it throws,
                                                        // both lists stay filled and the activity stays
                                                        // open.
                                                        interestApi.addInterest(params[0], params[1], seconds, PreferenceHelper.getInstance(MyInterestPopUp.this).getAuthToken(MyInterestPopUp.this), Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                                                        removedInterests.clear();
                                                        addedInterests.clear();
                                                        String magOrderId = "";
                                                        final String[] magOrderIds = prefs.getString("mag_orderid").split(",");
                                                        // Maps each id to its category name for the
                                                        // analytics event, e.g. ids "3,7" become name(3) +
                                                        // "," + name(7).
                                                        for (int i = 0; i < magOrderIds.length; i++) {
                                                            if (i == 0) {
                                                                magOrderId = userSession.getFavoriteCategoryName(magOrderIds[i]);
                                                            } else {
                                                                magOrderId += "," + userSession.getFavoriteCategoryName(magOrderIds[i]);
                                                            }
                                                        }
                                                        prefs.putBoolean("myinterest_changed", true);
                                                        // Result 115 tells the caller the interests changed;
                                                        // the back path returns 118.
                                                        setResult(115, new Intent());
                                                        String session = SessionUtils.getFlurryKey();
                                                        // The event is logged between its own Flurry session
                                                        // start and end.
                                                        FlurryAgent.onStartSession(MyInterestPopUp.this);
                                                        new EventTracker(MyInterestPopUp.this).logInterestsChanged(uId, magOrderId);
                                                        FlurryAgent.onEndSession(MyInterestPopUp.this);
                                                        finish();
                                                    } catch (Exception e) {
                                                        // The failure is reported and doInBackground returns
                                                        // normally, so onPostExecute still hides the spinner
                                                        // and the user can retry.
                                                        e.printStackTrace();
                                                        CrashReporter.recordException2(e);
                                                    }
                                                } else {
                                                    prefs.putString("mag_orderid", params[1]);
                                                    prefs.putBoolean("myinterest_changed", true);
                                                    setResult(115, new Intent());
                                                    finish();
                                                }
                                            } else {
                                                finish();
                                            }
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void aVoid) {
                                            // Runs on the main thread after doInBackground in
                                            // every branch, including after finish().
                                            hideProgress();
                                            super.onPostExecute(aVoid);
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uId, oId, seconds);
                                }
                            }, 2500);
                        } else {
                            showSnackbar(getResources().getString(R.string.select_at_least_4_interests_to_continue_));
                        }
                    } else {
                        showSnackbar(getResources().getString(R.string.please_check_your_internet));
                    }
                }
            });

            // Runs after wiring so the button colour and the close and label visibility match the
            // stored list as the grid appears.
            hideTopLayout();
            updateContinueButton();
        }
    }

    /**
     * Relies on continueButton and labelText set in onFragmentResumed; the colour and hint switch
     * at four selections, matching the four-id rule on submit.
     */
    @Override
    public void onSelectionCountChanged(int selectedCount) {
        if (selectedCount > 3) {
            continueButton.setBackgroundColor(ContextCompat.getColor(this, R.color.magazineColor));
            labelText.setText(getResources().getString(R.string.myintrest_first_time));
            labelText.setTextColor(Color.parseColor("#99CC33"));
        } else {
            continueButton.setBackgroundColor(ContextCompat.getColor(this, R.color.my_interest_color));
            labelText.setText(getResources().getString(R.string.select_at_least_4_interests_to_continue_));
            labelText.setTextColor(Color.parseColor("#02aeff"));
        }
    }

    /**
     * Four or more stored ids: the snapshot replaces them when selectionType is "1". Fewer: in
     * either screenType branch, "mag_orderid" and "mag_temp_selected" are both reset to the
     * snapshot. Every path returns result 118 and finishes.
     */
    @Override
    public void onBackPressed() {
        final String[] magOrderIds = prefs.getString("mag_orderid").split(",");
        if (magOrderIds.length >= 4) {
            if (selectionType.equals("1")) {
                prefs.remove("mag_orderid");
                prefs.putString("mag_orderid", savedOrderIds);
            }
            setResult(118, new Intent());
            finish();
        } else {
            if (screenType.equals("1")) {
                prefs.remove("mag_orderid");
                prefs.putString("mag_temp_selected", savedOrderIds);
                prefs.putString("mag_orderid", savedOrderIds);
                setResult(118, new Intent());
                finish();
            } else {
                prefs.remove("mag_orderid");
                prefs.putString("mag_temp_selected", savedOrderIds);
                prefs.putString("mag_orderid", savedOrderIds);
                setResult(118, new Intent());
                finish();
            }
        }
    }

    /**
     * Android calls this only for changes the activity handles itself; views are looked up again
     * and a new grid fragment is committed, which also recomputes wasAlreadyFull.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            initViews();
            commitFragment();
        } catch (Exception e) {
            CrashReporter.recordException2(e);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Must come before setContentView, because Android rejects a title-feature request made
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_interest_popup);
        screenType = getString(R.string.screen_type);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Assigned before initViews, which reads "mag_orderid" through it.
        prefs = PreferenceHelper.getInstance(this);
        // Cleared on each open, so only a submit from this instance sets it back to true.
        prefs.putBoolean("myinterest_changed", false);
        userSession = new MagazineDao(this);
        // Opened here because the continue task later reads user details and category names
        // through it.
        userSession.openWritableDatabase();
        interestApi = new UserDataApi(this);
        initViews();
        commitFragment();
        // The screen type comes from a string resource; "1" removes the parent's padding.
        if (screenType.equalsIgnoreCase("1")) {
            FrameLayout layout = (FrameLayout) findViewById(R.id.myInterest_Parent);
            layout.setPadding(0, 0, 0, 0);
        }
        selectionType = "1";
        if (selectionType.equals("1")) {
            // Taken after initViews but before any edits, so back and close restore exactly what
            // was stored on entry.
            savedOrderIds = prefs.getString("mag_orderid");
        } else if (selectionType.equals("2")) {
            savedOrderIds = prefs.getString("book_orderid");
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close behaves like the back key, with the same result code and preference
                // restore.
                onBackPressed();
            }
        });
    }
}
