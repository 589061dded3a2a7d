/*
 * Shows invite buttons that send a fixed invitation text plus a download link through chosen
 * messaging apps, email, or any app that accepts plain text. onCreate binds the views, colors the
 * status bar, reads the stored user from MagazineDao and builds shareUrl, which every share
 * handler appends to the message. The three app-specific buttons first check the package with
 * isAppInstalled, then target the first matching activity that handles a plain-text ACTION_SEND.
 * If the package is missing, a snackbar is shown instead. The email and others buttons go straight
 * to a chooser, and the cancel area finishes the activity.
 */
package com.evrorex.biblimags;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.StatusBarHelper;

import java.util.List;

public class InviteFriends extends Activity {

    private Button facebookButton, whatsappButton, twitterButton, gmailButton, othersButton;
    private RelativeLayout cancelLayout;
    private LinearLayout coordinatorLayout;
    /**
     * Passed through Html.fromHtml before sending, and the resulting Spanned is concatenated into
     * a String, so any styling is dropped and only the text is shared.
     */
    private String shareMessage = "Join the Pagefold Community to follow all your favorite groups, curate what you love, interact with your friends and stay updated about everything under the sun! Download the Pagefold app: ";
    /**
     * Built once in onCreate and read by all five share handlers, so it must be set before any
     * button can be clicked.
     */
    private String shareUrl;
    /**
     * Opened in onCreate; in this class it is only used to read the stored user details.
     */
    private MagazineDao database;
    /**
     * May be null when no user is stored; the shareUrl check guards every access.
     */
    private UserDetails userDetails;

    /**
     * On API 21 and above the window colors the status bar directly. On 19 and 20 a
     * StatusBarHelper tint is used instead, and below 19 the bar is left unchanged.
     */
    private void applyStatusBarTheme() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= 21) {
            Window window = this.getWindow();
            // setStatusBarColor only takes effect while the window draws the system bar
            // backgrounds, so this flag must be added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.followingStatusColor));
        } else if (currentapiVersion >= 19) {
            StatusBarHelper statusBarHelper = new StatusBarHelper(this);
            statusBarHelper.setStatusBarTintEnabled(true);
            statusBarHelper.setStatusBarTintColor(getResources().getColor(R.color.followingStatusColor));

        }

    }

    /**
     * Anchors the snackbar on coordinatorLayout, so that view must be bound before any click
     * handler calls this method.
     */
    private void showSnackbar(String message) {

        // A duration of 0 is Snackbar.LENGTH_LONG. Prefixing with "" turns a null message into the
        // text "null" rather than failing.
        Snackbar snackbar =
                Snackbar.make(coordinatorLayout, "" + message, 0)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The action only dismisses the snackbar.
                            }
                        });
        snackbar.setActionTextColor(Color.WHITE);

        View sbView = snackbar.getView();
        // snackbar_text is the message view inside the library's snackbar layout; it is restyled
        // here to fill the bar with yellow text.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();

    }

    /**
     * Returns true when the package manager resolves the package. NameNotFoundException is the
     * only outcome that yields false; the GET_META_DATA flag only affects what the lookup loads.
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friends);

        facebookButton = (Button) findViewById(R.id.fbbTn);
        whatsappButton = (Button) findViewById(R.id.whtsappbTn);
        twitterButton = (Button) findViewById(R.id.twitterbTn);
        gmailButton = (Button) findViewById(R.id.gmailbTn);
        othersButton = (Button) findViewById(R.id.othersbTn);
        ImageView close = (ImageView) findViewById(R.id.post_dialog_cancel_action);
        cancelLayout = (RelativeLayout) findViewById(R.id.relative_post_dialog_cancel_action);
        // Used only as the snackbar anchor.
        coordinatorLayout = findViewById(R.id.coordinateLayout);

        getApplicationContext();

        applyStatusBarTheme();

        // If the handle returned by openDatabase reports that it is not open, openWritableDatabase
        // is tried before the user is read.
        database = new MagazineDao(this);
        if (!database.openDatabase().isOpen())
            database.openWritableDatabase();
        userDetails = database.getUserDetails();
        // The user ID is appended only when it is non-null, non-empty and not "0". For example, ID
        // "42" adds "&utm_ID=42" after the mg_pf parameter, while "0" or an empty ID leaves the
        // base link as is.
        shareUrl = "https://www.pagefold.example/appdownload" + "?mg_pf=android_pagefold";
        if(userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0"))
            shareUrl = shareUrl + "&utm_ID=" + userDetails.getUserID();

        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks for the package first, so a missing app produces a snackbar instead of a
                // silent no-op.
                if (isAppInstalled("com.facebook.orca")) {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT,
                            Html.fromHtml(shareMessage) + "\n\n" + shareUrl);

                    // Lists every activity that accepts this plain-text ACTION_SEND. The loop
                    // targets the first one whose package name contains the id; if none match, the
                    // click does nothing and no snackbar is shown.
                    List<ResolveInfo> resInfos = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
                    for (ResolveInfo r : resInfos) {
                        if (r.activityInfo.packageName.contains("com.facebook.orca")) {
                            ActivityInfo activity = r.activityInfo;
                            ComponentName n = new ComponentName(activity.applicationInfo.packageName,
                                    activity.name);
                            intent.addCategory("android.intent.category.LAUNCHER");
                            intent.setComponent(n);
                            // The application context is not an Activity, so starting an activity
                            // from it requires FLAG_ACTIVITY_NEW_TASK on the chooser. The inner
                            // intent already carries the chosen component.
                            getApplicationContext().startActivity(Intent.createChooser(intent, "Share with")
                                    .setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK));
                            // Stops after the first match so only one chooser is launched even if
                            // the package exposes several share activities.
                            break;
                        }
                    }
                } else {
                    showSnackbar(getResources().getString(R.string.fb_not_found));
                }
            }
        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAppInstalled("com.whatsapp")) {

                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT,
                            Html.fromHtml(shareMessage) + "\n\n" + shareUrl);

                    List<ResolveInfo> resInfos = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
                    for (ResolveInfo r : resInfos) {
                        // Same flow as the Facebook button: the first resolved activity whose
                        // package contains the id is targeted, and no match means nothing happens.
                        if (r.activityInfo.packageName.contains("com.whatsapp")) {
                            ActivityInfo activity = r.activityInfo;
                            ComponentName n = new ComponentName(
                                    activity.applicationInfo.packageName,
                                    activity.name);
                            intent.addCategory("android.intent.category.LAUNCHER");
                            intent.setComponent(n);
                            getApplicationContext()
                                    .startActivity(
                                            Intent.createChooser(intent,
                                                    "Share with").setFlags(
                                                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                                            | Intent.FLAG_ACTIVITY_NEW_TASK));
                            break;
                        }
                    }
                } else {
                    showSnackbar(getResources().getString(R.string.whatsapp_not_found));
                }
            }
        });
        twitterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAppInstalled("com.twitter.android")) {

                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT,
                            Html.fromHtml(shareMessage) + "\n\n" + shareUrl);

                    List<ResolveInfo> resInfos = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
                    for (ResolveInfo r : resInfos) {
                        // Unlike the installed check, this matches any resolved package whose name
                        // merely contains "twitter".
                        if (r.activityInfo.packageName.contains("twitter")) {
                            ActivityInfo activity = r.activityInfo;
                            ComponentName n = new ComponentName(
                                    activity.applicationInfo.packageName,
                                    activity.name);
                            intent.addCategory("android.intent.category.LAUNCHER");
                            intent.setComponent(n);
                            getApplicationContext()
                                    .startActivity(
                                            Intent.createChooser(intent,
                                                    "Share with").setFlags(
                                                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                                            | Intent.FLAG_ACTIVITY_NEW_TASK));
                            break;
                        }
                    }
                } else {
                    showSnackbar(getResources().getString(R.string.twiiter_not_found));
                }
            }

        });
        gmailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI and an empty recipient limits the chooser to
                // email apps and leaves the recipient for the user to fill in.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
                        .fromParts("mailto", "", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT,
                        Html.fromHtml(shareMessage) + "\n\n" + shareUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Started from the activity itself. The NEW_TASK flag set on the inner intent is
                // carried along as part of the chooser's target.
                startActivity(Intent.createChooser(intent, "Send email..."));
            }
        });
        othersButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT,
                        Html.fromHtml(shareMessage) + "\n\n" + shareUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setFlags on the chooser replaces any flags it had with these two; the inner
                // intent keeps its own NEW_TASK flag.
                startActivity(Intent.createChooser(intent, "Share with").setFlags(
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                | Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the invite screen and returns to whatever launched it.
                finish();
            }
        });
    }
}
