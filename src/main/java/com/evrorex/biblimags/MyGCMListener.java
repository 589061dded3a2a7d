/*
 * Turns incoming push messages into Android notifications, and saves each typed push in the local
 * notifications table. onMessageReceived copies the message's data map into a Bundle. CleverTap
 * payloads go to that SDK; any other payload is parsed from the JSON under the "data" key and
 * routed by its "type" field to one of the show… builders, each of which opens a different screen
 * when tapped. Each builder reads the "notifyID" preference, posts under that id and stores id +
 * 1, so a new notification does not replace an earlier one. Each builder also posts on one shared
 * channel, which it creates first on Android O and later. News and shared-article pushes that
 * carry an image download it on the AsyncTask thread pool with downloadImage, then finish the
 * notification on the main thread in onPostExecute.
 */
package com.evrorex.biblimags;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrorex.biblimags.gcm.MyInstanceIDListenerService;
import com.google.firebase.messaging.RemoteMessage;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.AppConfigModel;
import com.evrorex.biblimags.models.GetArticle;
import com.evrorex.biblimags.models.NewsLiveModel;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.task.AppConfigParser;
import com.evrorex.biblimags.task.ArticleTask;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.EvrorexApp;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives messages through onMessageReceived and also implements ArticleTask.ArticleListener,
 * whose onArticleWithExtras builds the shared-article notification. The notificationManager field
 * links the image paths to their builders: only showNewsNotification and onArticleWithExtras
 * assign it, and only showCustomNotification and showBigPictureNotification read it.
 */
public class MyGCMListener extends MyInstanceIDListenerService implements ArticleTask.ArticleListener {
    /**
     * Null until showNewsNotification or onArticleWithExtras sets it. showCustomNotification and
     * showBigPictureNotification call it without a null check, so each must run after one of those
     * two has assigned it.
     */
    private NotificationManager notificationManager;

    /**
     * The same channel id is used by every builder, so all notifications from this class share one
     * user-visible channel. On Android O and later, createNotificationChannel with an existing id
     * keeps the user's settings and updates only the name and description, so calling it before
     * each post is harmless.
     */
    private String channelId = "evrorex_channel";

    /**
     * Posts a notification whose content is the prepared RemoteViews layout and whose tap fires
     * contentIntent. It is the fallback when a news or article push has no image or no decodable
     * image. It reads the notifyID counter, posts under that id and saves id + 1.
     */
    private void showCustomNotification(Context context, PendingIntent contentIntent, RemoteViews notificationView) {

        PreferenceHelper preferences = PreferenceHelper.getInstance(context);
        // The stored counter is this post's id. Example: if it holds 7, this notification is
        // posted as 7 and 8 is saved, so the next post cannot replace this one.
        int notifyID = preferences.getInt("notifyID");

        // This Builder constructor attaches no channel. The channel id is added below only on O
        // and later, the versions that require one.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        // -1 is the value passed to setDefaults() here. The other builders pass 1 to the same call.
        mBuilder.setDefaults(-1);
        // Auto-cancel removes the notification from the shade once the user taps it.
        mBuilder.setAutoCancel(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, "Evrorex", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            mChannel.setDescription("Evrorex channel");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(false);

            // This must run before build() and notify. On O and later, the id given to
            // setChannelId has to name an existing channel, or the notification is not shown.
            notificationManager.createNotificationChannel(mChannel);
            mBuilder.setChannelId(channelId);


        }
        // A small icon is needed for notify to accept the notification. Both branches set one:
        // notification_icon from Lollipop on, mag_notification before that.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.notification_icon);
        } else {
            mBuilder.setSmallIcon(R.drawable.mag_notification);
        }
        mBuilder.setColor(0x3399FF);
        mBuilder.setContentIntent(contentIntent);
        // setContent makes the RemoteViews layout replace the standard title and text area of the
        // collapsed notification.
        mBuilder.setContent(notificationView);
        mBuilder.setShowWhen(true);
        // The counter is saved only after notify returns. If notify throws, the same id is read
        // again by the next post.
        notificationManager.notify(notifyID, mBuilder.build());
        notifyID = notifyID + 1;
        preferences.putInt("notifyID", notifyID);
    }

    /**
     * Posts the image notification for news and articles. On Lollipop and later, the collapsed
     * view is the custom layout and the expanded view is a BigPictureStyle showing the bitmap;
     * older versions get the layout only. Callers pass the author or label as title and the push
     * message as body. So the collapsed text and the summary show the label, and the expanded
     * heading shows the message.
     */
    private void showBigPictureNotification(Context context, PendingIntent contentIntent, RemoteViews notificationView, Bitmap bitmap, String title, String body) {

        PreferenceHelper preferences = PreferenceHelper.getInstance(context);
        int notifyID = preferences.getInt("notifyID");

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setDefaults(-1);
        mBuilder.setAutoCancel(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, "Evrorex", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            mChannel.setDescription("Evrorex channel");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(false);

            notificationManager.createNotificationChannel(mChannel);
            mBuilder.setChannelId(channelId);


        }

        // All the BigPictureStyle setup sits in this branch, so below Lollipop the bitmap and body
        // arguments are not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.notification_icon);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setContent(notificationView);
            mBuilder.setShowWhen(true);
            // Html.fromHtml turns markup in the text, such as <b>, into styled characters instead
            // of showing the tags literally.
            mBuilder.setContentText(Html.fromHtml(title));

            mBuilder.setColor(0x3399FF);
            // The expanded form shows the bitmap, with body as the large heading and title as the
            // summary line beneath it.
            NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
            s.bigPicture(bitmap);
            s.setBigContentTitle(Html.fromHtml(body));
            s.setSummaryText(Html.fromHtml(title));
            mBuilder.setStyle(s);
        } else {
            mBuilder.setSmallIcon(R.drawable.mag_notification);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setContent(notificationView);
            mBuilder.setShowWhen(true);
            mBuilder.setContentText(Html.fromHtml(title));
            mBuilder.setColor(0x3399FF);

        }
        // Same counter step as in showCustomNotification: post under the stored id, then save id +
        // 1.
        notificationManager.notify(notifyID, mBuilder.build());
        notifyID = notifyID + 1;
        preferences.putInt("notifyID", notifyID);


    }


    /**
     * Used for type 16 pushes. Tapping opens sharedlink through an ACTION_VIEW intent, so whatever
     * installed app handles that URI shows it, not an in-app screen. This method takes its own
     * NotificationManager from the context and does not touch the shared field.
     */
    private void showUrlNotification(Context context, String title, String body, String sharedlink) {
        long when = System.currentTimeMillis();
        PreferenceHelper preferences = PreferenceHelper.getInstance(context);

        int notifyID = preferences.getInt("notifyID");
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        // The link is set as the intent's data, and data takes part in intent matching. So pushes
        // with different links get separate pending intents even though every call uses request
        // code 0.
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.setData(Uri.parse(sharedlink));
        PendingIntent intent;
        // Apps targeting Android 12 (S) must give each PendingIntent a mutability flag, which is
        // why FLAG_IMMUTABLE is used there. Earlier versions get FLAG_UPDATE_CURRENT, which
        // refreshes the extras of a matching pending intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, "Evrorex", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            mChannel.setDescription("Evrorex channel");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(false);

            nm.createNotificationChannel(mChannel);
        }

        // API 17 and later get an expandable BigTextStyle that can show the whole body; 16 and
        // below get a plain notification. Every O device takes this branch, so the setChannelId
        // call inside it is always reached where a channel is required.
        if (Build.VERSION.SDK_INT > 16) {

            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(body);
            bigText.setBigContentTitle(title);
            builder = new NotificationCompat.Builder(context);
            // 2 is NotificationCompat.PRIORITY_MAX, the highest priority before O. On O and later,
            // the channel's IMPORTANCE_HIGH takes its place.
            builder.setPriority(2);
            builder.setStyle(bigText);
            builder.setContentTitle(title);
            builder.setContentText(body);
            builder.setTicker(body);

            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(intent);
            // 1 is NotificationCompat.DEFAULT_SOUND, so only the default sound is requested.
            builder.setDefaults(1);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.mag_notification);
            builder.setColor(0x3399FF);
            builder.setChannelId(channelId);

        } else {
            builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(title);
            builder.setContentText(body);
            builder.setTicker(body);

            builder.setWhen(when);
            builder.setContentIntent(intent);
            builder.setDefaults(1);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.mag_notification);
            builder.setColor(0x3399FF);
        }

        // This runs after both branches and sets the final small icon. On Lollipop and later it
        // replaces the mag_notification set inside the branch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.notification_icon);
        } else {
            builder.setSmallIcon(R.drawable.mag_notification);
        }
        // Posted under the stored counter; id + 1 is saved for the next builder.
        nm.notify(notifyID, builder.build());
        notifyID = notifyID + 1;
        preferences.putInt("notifyID", notifyID);

    }

    /**
     * Opens the link inside the app's WebPageActivity, through an explicit component. "isPush" and "uniqId" let that screen attribute the open to this push.
     */
    private void showInternalBrowserNotification(Context context, String title, String body, String sharedlink, String uniqId) {
        long when = System.currentTimeMillis();
        PreferenceHelper preferences = PreferenceHelper.getInstance(context);

        int notifyID = preferences.getInt("notifyID");
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;

        // ACTION_MAIN plus an explicit component sends the intent to WebPageActivity whatever the
        // action is. The page address travels in the "url" extra, not as intent data.
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.setComponent(new ComponentName(context, com.evrorex.biblimags.pdf.WebPageActivity.class));
        // With CLEAR_TOP and SINGLE_TOP, if WebPageActivity is already in the task, the activities
        // above it are finished and that instance receives the intent instead of a new copy being
        // stacked.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("url", sharedlink);
        notificationIntent.putExtra("isPush", "1");
        notificationIntent.putExtra("uniqId", uniqId);

        PendingIntent intent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Here FLAG_IMMUTABLE is combined with FLAG_UPDATE_CURRENT. On S and later, a matching
            // pending intent from an earlier push therefore takes this push's url and uniqId
            // extras.
            intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, "Evrorex", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            mChannel.setDescription("Evrorex channel");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(false);

            nm.createNotificationChannel(mChannel);
        }

        // The notification is built as in showUrlNotification: expandable big text from API 17, a
        // plain notification below, the channel id on the newer branch only, and a final
        // small-icon choice afterwards.
        if (Build.VERSION.SDK_INT > 16) {

            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(body);
            bigText.setBigContentTitle(title);
            builder = new NotificationCompat.Builder(context);
            builder.setPriority(2);
            builder.setStyle(bigText);

            builder.setTicker(body);
            builder.setContentTitle(title);
            builder.setContentText(body);

            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(intent);
            builder.setDefaults(1);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.mag_notification);
            builder.setColor(0x3399FF);
            builder.setChannelId(channelId);


        } else {
            builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(title);
            builder.setContentText(body);
            builder.setTicker(body);

            builder.setWhen(when);
            builder.setContentIntent(intent);
            builder.setDefaults(1);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.mag_notification);
            builder.setColor(0x3399FF);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.notification_icon);
        } else {
            builder.setSmallIcon(R.drawable.mag_notification);
        }
        // Posted under the stored counter; id + 1 is saved.
        nm.notify(notifyID, builder.build());
        notifyID = notifyID + 1;
        preferences.putInt("notifyID", notifyID);

    }

    /**
     * Handles type 3 pushes. It builds a one-article NewsLiveModel for DetailedNewsActivity, then
     * posts either an image notification (after downloading thumb_url off the main thread) or a
     * text-only custom layout. The synchronized modifier holds this service's lock only while the
     * task is set up. The download, decode and post happen later, outside that lock.
     */
    private synchronized void showNewsNotification(Context context, String message, String artid, String format, String title, String srcid, String time, String thumb_url, String sourcename, final String author, String uniqId) {

        // Assigns the shared field that showCustomNotification and showBigPictureNotification
        // read. Both may run later from onPostExecute, so the field must be set before the task
        // starts.
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, DetailedNewsActivity.class);
        // The detail screen gets a model holding exactly this one article, so tappedPosition 0
        // points at it.
        NewsLiveModel model = new NewsLiveModel();
        ArrayList<NewsLiveModel.Article> newsArrray = new ArrayList<>();
        NewsLiveModel.Article article = model.new Article();
        article.setThumb(thumb_url);
        article.setAddeddate(time);
        article.setSrcname(sourcename);
        // The art_id value from the payload is stored as the article's url.
        article.setUrl(artid);
        article.setSrc_id(srcid);
        newsArrray.add(article);
        model.setArticles(newsArrray);
        intent.putExtra("newsModel", model);
        intent.putExtra("tappedPosition", 0);
        intent.putExtra("categoryId", "");
        intent.putExtra("loadedCount", -1);
        intent.putExtra("fragmentPosition", 1);
        intent.putExtra("language", "en");
        intent.putExtra("isFromNotification", 1);
        intent.putExtra("uniqId", uniqId);
        intent.putExtra("msg", message);
        // A unique action, the current time in milliseconds, makes this Intent unequal to earlier
        // ones. Without it, request code 0 would match the pending intent of an older news
        // notification, and tapping the new one could open the older article.
        String s = "" + System.currentTimeMillis();
        intent.setAction(s);
        PendingIntent contentIntent;
        // Because the action is unique, no existing pending intent matches here. So using
        // FLAG_IMMUTABLE alone on S and later still yields a new pending intent with this push's
        // extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        try {
            if (!thumb_url.equals(null) && !thumb_url.isEmpty()) {
                // Only downloadImage runs on the background thread. onPostExecute runs on the main
                // thread, where the RemoteViews are built and posted. THREAD_POOL_EXECUTOR lets
                // this task run beside other tasks, but downloadImage takes a class-wide lock, so
                // downloads still run one at a time.
                AsyncTask<String, Void, String> imageDownloader = new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... strings) {
                        // The captured thumb_url is the same value that is passed to
                        // executeOnExecutor, so the varargs parameter is not read.
                        return downloadImage(thumb_url);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        // This layout includes an image view, unlike the _wi layout used for
                        // text-only pushes.
                        RemoteViews notificationView = new RemoteViews(context.getPackageName(),
                                R.layout.notification_layout);
                        notificationView.setTextViewText(R.id.notify_message, Html.fromHtml(message));
                        notificationView.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml(author));
                        notificationView.setTextColor(R.id.notify_message, Color.parseColor("#000000"));
                        // The default author label is shown unchanged; from Lollipop on it is
                        // tinted grey.
                        if (author.equalsIgnoreCase("Evrorex News")) {
                            notificationView.setTextViewText(R.id.mTxtEvrorexNews, Html.fromHtml(author));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                notificationView.setTextColor(R.id.mTxtEvrorexNews, Color.parseColor("#666666"));
                            }
                        } else {
                            // Non-default authors are expected to look like "x-source". With no
                            // '-', the whole author is shown as the source.
                            String[] sourceArr = author.split("-");
                            String source = sourceArr.length > 1 ? sourceArr[1] : author;
                            // Example: the author "desk-World" splits into ["desk", "World"], so
                            // "World" is shown in red after a grey prefix. With "a-b-c" only "b"
                            // is shown. Concatenating the Spanned returned by the inner
                            // Html.fromHtml turns it back into plain text before the outer
                            // fromHtml runs.
                            notificationView.setTextViewText(R.id.mTxtEvrorexNews, Html.fromHtml("<font color='#666666'>Evrorex : </font><font color='red'>" + Html.fromHtml(source) + "</font>"));
                        }
                        // result is a file path only when the download completed with a matching
                        // length. An empty string (length mismatch) or null (exception) goes to
                        // the else branch.
                        if (result != null && !result.equals("") && !result.isEmpty()) {
                            Bitmap image;
                            String screenType = context.getResources().getString(R.string.screen_type);
                            if (screenType.equalsIgnoreCase("1")) {
                                image = BitmapFactory.decodeFile(result);
                            } else {
                                image = BitmapFactory.decodeFile(result);
                            }
                            notificationView.setImageViewBitmap(R.id.notify_imageView, image);
                            // Example: at 14:05 the layout's time field reads "02:05 PM".
                            String dateString = formatCurrentTime("hh:mm a");
                            notificationView.setTextViewText(R.id.datenotify, dateString);

                            // If the saved file cannot be decoded into a bitmap, nothing is posted
                            // for this push.
                            if (image != null) {
                                showBigPictureNotification(context, contentIntent, notificationView, image,
                                        author, message);
                            }
                        } else {
                            downloadImage(thumb_url);
                            if (result != null && !result.equals("") && !result.isEmpty()) {
                                Bitmap bitmap;
                                String screenType = context.getResources().getString(R.string.screen_type);
                                if (screenType.equalsIgnoreCase("1")) {
                                    bitmap = (BitmapFactory.decodeFile(result));
                                } else {
                                    bitmap = (BitmapFactory.decodeFile(result));
                                }
                                notificationView.setImageViewBitmap(R.id.notify_imageView, bitmap);
                                String dateString = formatCurrentTime("hh:mm a");
                                notificationView.setTextViewText(R.id.datenotify, dateString);
                                if (bitmap != null) {

                                    showBigPictureNotification(context, contentIntent, notificationView, bitmap,
                                            author, message);
                                }
                            } else {

                                // Reached when no downloaded file is available. The bundled
                                // mag_notification drawable stands in for the thumbnail, and the
                                // plain custom notification is posted.
                                Bitmap picture = BitmapFactory.decodeResource(getResources(), R.drawable.mag_notification);
                                notificationView.setImageViewBitmap(R.id.notify_imageView, picture);
                                String dateString = formatCurrentTime("hh:mm a");
                                notificationView.setTextViewText(R.id.datenotify, dateString);
                                showCustomNotification(context, contentIntent, notificationView);
                            }

                        }

                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thumb_url);
            } else {
                // Used when thumb_url is empty: a text-only layout with the bundled icon is posted
                // at once, with no download.
                RemoteViews notificationView = new RemoteViews(context.getPackageName(),
                        R.layout.notification_layout_wi);
                notificationView.setTextViewText(R.id.notify_messagewi, Html.fromHtml(message));
                notificationView.setTextColor(R.id.notify_messagewi, Color.parseColor("#000000"));
                notificationView.setImageViewResource(R.id.notify_imageViewwi, R.drawable.mag_notification);
                String dateString = formatCurrentTime("hh:mm a");
                notificationView.setTextViewText(R.id.datenotifywi, dateString);
                // A null or empty author leaves the layout's label view unchanged.
                if (author != null && !author.equals("")) {
                    if (author.equalsIgnoreCase("Evrorex News")) {
                        notificationView.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml(author));
                    } else {
                        String[] sourceArr = author.split("-");
                        String source = sourceArr.length > 1 ? sourceArr[1] : author;
                        notificationView.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml("Evrorex: <font color='red'>" + source + "</font>"));
                    }
                }
                showCustomNotification(context, contentIntent, notificationView);
            }
        } catch (Exception e) {
            // Only exceptions thrown on this thread while the intent and task are being prepared
            // land here. Failures inside onPostExecute happen later, on the main thread, and are
            // not caught by this block.
            RemoteViews notificationView = new RemoteViews(context.getPackageName(),
                    R.layout.notification_layout_wi);
            notificationView.setTextViewText(R.id.notify_message, Html.fromHtml(message));
            notificationView.setImageViewResource(R.id.notify_imageView, R.drawable.mag_notification);
            showCustomNotification(context, contentIntent, notificationView);
            e.printStackTrace();
        }
    }

    /**
     * Left empty; in this class only onArticleWithExtras posts anything.
     */
    @Override
    public void onArticleLoaded(GetArticle article) {

    }

    /**
     * Left empty, so an article that is not found produces no notification.
     */
    @Override
    public void onArticleNotFound() {

    }

    /**
     * Builds the shared-article notification that opens MainActivity1; a null article posts
     * nothing. Without largeIcon, the text-only layout is posted at once. Otherwise the image is
     * downloaded on the thread pool, and a big-picture notification is posted only if the file
     * decodes. nt is the header label and is also passed as the title to
     * showBigPictureNotification.
     */
    @Override
    public void onArticleWithExtras(final Context context, GetArticle article, String uniq_id, final String largeIcon, final String nt, final String message) {
        if (article != null) {
            // Sets the shared manager that showCustomNotification and showBigPictureNotification
            // use further down.
            this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(context, MainActivity1.class);
            String from = "";

            intent.putExtra("article", article);
            intent.putExtra("position", 0);
            from = "shared_articles";
            intent.putExtra("from", from);
            intent.putExtra("uniqId", uniq_id);
            intent.putExtra("isFromNotification", 1);
            // As in showNewsNotification, a timestamp action keeps each article's pending intent
            // separate, even though every call uses request code 0.
            String s = "" + System.currentTimeMillis();
            intent.setAction(s);
            PendingIntent contentIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // A null or empty largeIcon skips the download entirely.
            if (largeIcon == null || largeIcon.isEmpty()) {
                RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_layout_wi);
                notificationView.setTextViewText(R.id.notify_messagewi, Html.fromHtml(message));
                notificationView.setTextColor(R.id.notify_messagewi, Color.parseColor("#000000"));
                if (nt != null && !nt.equals("")) {
                    // The literal compared here equals the default pagetitle that
                    // onMessageReceived sets for type 7. That default is shown as is, while any
                    // other label gets the red-tinted prefix form.
                    if (nt.equalsIgnoreCase("Evrorex Article")) {
                        notificationView.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml(nt));
                    } else {
                        notificationView.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml("Evrorex: <font color='red'>" + nt + "</font>"));
                    }
                }
                notificationView.setImageViewResource(R.id.notify_imageViewwi, R.drawable.mag_notification);
                String dateString = formatCurrentTime("hh:mm a");
                notificationView.setTextViewText(R.id.datenotifywi, dateString);
                showCustomNotification(context, contentIntent, notificationView);
            } else {
                AsyncTask<String, Void, String> imageDownloader = new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... strings) {
                        // strings[0] is the largeIcon URL passed to executeOnExecutor below.
                        return downloadImage(strings[0]);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        RemoteViews notificationView = new RemoteViews(context.getPackageName(),
                                R.layout.notification_layout);
                        notificationView.setTextViewText(R.id.notify_message, Html.fromHtml(message));
                        notificationView.setTextColor(R.id.notify_message, Color.parseColor("#000000"));
                        if (nt != null && !nt.equals("")) {
                            if (nt.equalsIgnoreCase("Evrorex Article")) {
                                notificationView.setTextViewText(R.id.mTxtEvrorexNews, Html.fromHtml(nt));
                            } else {
                                notificationView.setTextViewText(R.id.mTxtEvrorexNews, Html.fromHtml("Evrorex: <font color='red'>" + nt + "</font>"));
                            }
                        }
                        Bitmap image;
                        String screenType = context.getResources().getString(R.string.screen_type);
                        if (screenType.equalsIgnoreCase("1")) {
                            image = (BitmapFactory.decodeFile(result));
                        } else {
                            image = (BitmapFactory.decodeFile(result));
                        }
                        notificationView.setImageViewBitmap(R.id.notify_imageView, image);
                        String dateString = formatCurrentTime("hh:mm a");
                        notificationView.setTextViewText(R.id.datenotify, dateString);
                        // When decoding gives no bitmap, which includes a failed download, no
                        // notification is posted for this article.
                        if (image != null) {
                            showBigPictureNotification(context, contentIntent, notificationView, image, nt, message);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, largeIcon);
            }
        }
    }

    /**
     * Offer/category notification that opens MagazineCategoryActivity. The caller always passes
     * "Evrorex" as bigTitle. The pre-Jelly Bean branch uses the fixed title "Offer".
     */
    public void showCategoryNotification(Context context, String message, String bigTitle, String id,
                                         String name, String uniqId) {
        long when = System.currentTimeMillis();
        String bigText;
        // A null or empty bigTitle falls back to the default title, which is used for both the
        // collapsed and the expanded heading.
        if (bigTitle != null && !bigTitle.isEmpty()) {
            bigText = bigTitle;
        } else {
            bigText = "Evrorex";
        }
        PreferenceHelper preferences = PreferenceHelper.getInstance(context);

        int notifyID = preferences.getInt("notifyID");
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;

        // Opens MagazineCategoryActivity through an explicit component. The category id and name,
        // the uniqId and the message travel as extras, and "isPush" = "1" marks the launch as
        // coming from a notification.
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.setComponent(new ComponentName(context, MagazineCategoryActivity.class));
        notificationIntent.putExtra("categoryname", name);
        notificationIntent.putExtra("categoryid", id);
        // The flag extra is 4, the same number as the push type that calls this method.
        notificationIntent.putExtra("flag", 4);
        notificationIntent.putExtra("isPush", "1");
        notificationIntent.putExtra("uniqId", uniqId);
        notificationIntent.putExtra("message", message);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_UPDATE_CURRENT here means a matching pending intent from an earlier category
            // push takes this push's extras.
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, "Evrorex", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            mChannel.setDescription("Evrorex channel");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(false);

            nm.createNotificationChannel(mChannel);
        }

        // Same shape as the other text builders: expandable big text from API 17, with the channel
        // id set only on that branch.
        if (Build.VERSION.SDK_INT > 16) {

            NotificationCompat.BigTextStyle bigText2 = new NotificationCompat.BigTextStyle();
            bigText2.bigText(message);
            bigText2.setBigContentTitle(bigText);
            builder = new NotificationCompat.Builder(context);
            builder.setPriority(2);
            builder.setStyle(bigText2);

            builder.setTicker(message);
            builder.setContentTitle(bigText);
            builder.setContentText(message);

            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent);
            builder.setDefaults(1);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.mag_notification);
            builder.setColor(0x3399FF);
            builder.setChannelId(channelId);


        } else {
            builder = new NotificationCompat.Builder(context);
            builder.setContentText(message);

            builder.setTicker(message);
            builder.setContentTitle("Offer");

            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent);
            builder.setDefaults(1);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.mag_notification);
            builder.setColor(0x3399FF);
        }
        // Final small-icon choice, made after the branches.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.notification_icon);
        } else {
            builder.setSmallIcon(R.drawable.mag_notification);
        }

        // Posted under the stored counter; id + 1 is saved.
        nm.notify(notifyID, builder.build());
        notifyID = notifyID + 1;
        preferences.putInt("notifyID", notifyID);

    }

    /**
     * New-issue notification that opens IssueActivity for the magazine.
     */
    private void showNewIssueNotification(Context context, String message, String bigTitle, String magazineid, String uniq_id) {
        long when = System.currentTimeMillis();

        PreferenceHelper preferences = PreferenceHelper.getInstance(context);

        int notifyID = preferences.getInt("notifyID");
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        String bigText;
        // A null or empty bigTitle falls back to the default title. onMessageReceived already
        // applies the same default for type 2 before calling this.
        if (bigTitle != null && !bigTitle.isEmpty()) {
            bigText = bigTitle;
        } else {
            bigText = "Evrorex";
        }

        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        // IssueActivityNew receives the magazine id and isNewIssue = true, with the same push
        // markers as the other in-app builders.
        notificationIntent.setComponent(new ComponentName(context, IssueActivityNew.class));
        notificationIntent.putExtra("magazine_id", magazineid);
        notificationIntent.putExtra("isNewIssue", true);
        notificationIntent.putExtra("isPush", "1");
        notificationIntent.putExtra("uniqId", uniq_id);
        notificationIntent.putExtra("message", message);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, "Evrorex", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            mChannel.setDescription("Evrorex channel");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(false);

            nm.createNotificationChannel(mChannel);
        }

        // On API 17 and later this branch sets no ticker text, while the older branch does.
        if (Build.VERSION.SDK_INT > 16) {

            NotificationCompat.BigTextStyle bigText2 = new NotificationCompat.BigTextStyle();
            bigText2.bigText(message);
            bigText2.setBigContentTitle(bigText);
            builder = new NotificationCompat.Builder(context);
            builder.setPriority(2);
            builder.setStyle(bigText2);

            builder.setContentTitle(bigText);
            builder.setContentText(message);

            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent);
            builder.setDefaults(1);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.mag_notification);
            builder.setColor(0x3399FF);
            builder.setChannelId(channelId);

        } else {
            builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(bigText);
            builder.setContentText(message);

            builder.setTicker(message);

            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent);
            builder.setDefaults(1);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.mag_notification);
            builder.setColor(0x3399FF);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.notification_icon);
        } else {
            builder.setSmallIcon(R.drawable.mag_notification);
        }
        // Posted under the stored counter; id + 1 is saved.
        nm.notify(notifyID, builder.build());
        notifyID = notifyID + 1;
        preferences.putInt("notifyID", notifyID);
    }

    /**
     * Handles type 5 pushes. Tapping opens LibraryMagazineActivity for libId and libName through
     * an explicit component, with the usual push extras.
     */
    private void showLibraryNotification(Context context, String message, String bigTitle, String libId, String libName, String uniqId) {
        long when = System.currentTimeMillis();

        PreferenceHelper preferences = PreferenceHelper.getInstance(context);

        int notifyID = preferences.getInt("notifyID");
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;

        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.setComponent(new ComponentName(context, LibraryMagazineActivity.class));
        notificationIntent.putExtra("libraryName", libName);
        notificationIntent.putExtra("libraryId", libId);
        notificationIntent.putExtra("uniqId", uniqId);
        notificationIntent.putExtra("isPush", "1");
        notificationIntent.putExtra("message", message);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        String nt;
        // Besides null and empty, the literal text "null" also counts as missing. Example: a
        // bigTitle of "NULL" gives the default title.
        if (bigTitle == null || bigTitle.isEmpty() || bigTitle.equalsIgnoreCase("null")) {
            nt = "Evrorex";
        } else {
            nt = bigTitle;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, "Evrorex", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            mChannel.setDescription("Evrorex channel");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(false);

            nm.createNotificationChannel(mChannel);
        }
        // Expandable big text from API 17, with the channel id set only on this branch.
        if (Build.VERSION.SDK_INT > 16) {
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(message);
            bigText.setBigContentTitle(nt);
            builder = new NotificationCompat.Builder(context);
            builder.setPriority(2);
            builder.setStyle(bigText);

            builder.setTicker(message);
            builder.setContentTitle(nt);
            builder.setContentText(message);

            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent);
            builder.setDefaults(1);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.mag_notification);
            builder.setColor(0x3399FF);
            builder.setChannelId(channelId);


        } else {
            builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(nt);
            builder.setContentText(message);
            builder.setTicker(message);
            builder.setWhen(when);
            builder.setContentIntent(contentIntent);
            builder.setDefaults(1);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.mag_notification);
            builder.setColor(0x3399FF);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.notification_icon);
        } else {
            builder.setSmallIcon(R.drawable.mag_notification);
        }

        // Posted under the stored counter; id + 1 is saved.
        nm.notify(notifyID, builder.build());
        notifyID = notifyID + 1;
        preferences.putInt("notifyID", notifyID);
    }

    /**
     * Handles type 6 pushes. Tapping opens RelatedTopicActivity for keyword; bigTitle falls back
     * to the default title when it is null or empty.
     */
    private void showRelatedTopicNotification(Context context, String message, String bigTitle, String keyword
            , String uniqId) {
        long when = System.currentTimeMillis();

        PreferenceHelper preferences = PreferenceHelper.getInstance(context);

        int notifyID = preferences.getInt("notifyID");
        String nt;
        if (bigTitle != null && !bigTitle.isEmpty()) {
            nt = bigTitle;
        } else {
            nt = "Evrorex";
        }

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;

        // This Intent names RelatedTopicActivity through its class, not through ACTION_MAIN with a
        // component, but it targets that activity just the same.
        Intent notificationIntent = new Intent(context, RelatedTopicActivity.class);
        notificationIntent.putExtra("keyword", keyword);
        notificationIntent.putExtra("isPush", "1");
        notificationIntent.putExtra("uniqId", uniqId);
        notificationIntent.putExtra("message", message);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent contentIntent;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, "Evrorex", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            mChannel.setDescription("Evrorex channel");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(false);

            nm.createNotificationChannel(mChannel);
        }


        // Expandable big text from API 17, with the channel id set only on this branch.
        if (Build.VERSION.SDK_INT > 16) {

            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(message);
            bigText.setBigContentTitle(nt);
            builder = new NotificationCompat.Builder(context);
            builder.setPriority(2);
            builder.setStyle(bigText);

            builder.setContentText(message);
            builder.setContentTitle(nt);
            builder.setTicker(message);

            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent);
            builder.setDefaults(1);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.mag_notification);
            builder.setColor(0x3399FF);
            builder.setChannelId(channelId);

        } else {
            builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(nt);
            builder.setContentText(message);
            builder.setTicker(message);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent);
            builder.setDefaults(1);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.mag_notification);
            builder.setColor(0x3399FF);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.notification_icon);
        } else {
            builder.setSmallIcon(R.drawable.mag_notification);
        }

        // Posted under the stored counter; id + 1 is saved.
        nm.notify(notifyID, builder.build());
        notifyID = notifyID + 1;
        preferences.putInt("notifyID", notifyID);
    }

    /**
     * Used for type 7 pushes. It only constructs an ArticleTask with this service as context and
     * the push fields; no notification is built in this method and no reference to the task is
     * kept.
     */
    private void startPushTask(Context context, String magid, String issid, String artid, String image, String pagetitle, String message, String uniq_id) {
        new ArticleTask(context, magid, issid, artid, uniq_id, image, pagetitle, message);
    }

    /**
     * Formats the current time with the device's default locale, then upper-cases the result so
     * am/pm markers read "AM"/"PM". Example: "hh:mm a" at 14:05 gives "02:05 PM".
     */
    public static String formatCurrentTime(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        return dateFormat.format(c.getTime()).toUpperCase();
    }

    /**
     * Downloads the image at the given URL into the ".EvrorexImages" folder under EvrorexApp.storagePath and
     * returns the file path. It returns "" when the byte count differs from Content-Length, and
     * null on any exception. Calls are serialized across threads by the static lock.
     */
    public static synchronized String downloadImage(String thumb_url) {
        try {
            // new URL throws MalformedURLException for an invalid address, which the catch below
            // turns into a null result.
            URL url = new URL(thumb_url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // The folder name starts with a dot, and mkdirs creates any missing parent folders.
            String dir = EvrorexApp.storagePath + "/.EvrorexImages";
            File directory = new File(dir);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // Both this line and the next apply the same replacements, so the index stays valid.
            // Example: ".../img/a b.jpg" becomes the file name "a%20b.jpg". Anything after the
            // last slash, including a query string, becomes part of the name.
            int index = thumb_url.replace(" ", "%20").replace("'", "\\'").lastIndexOf('/');
            String name = thumb_url.replace(" ", "%20").replace("'", "\\'").substring(index + 1);
            String file = directory.getAbsolutePath() + "/" + name;

            // The output file is opened before reading starts, so an existing file with the same
            // name is overwritten.
            FileOutputStream fileOutput = new FileOutputStream(file);
            InputStream inputStream = connection.getInputStream();
            // getContentLength returns -1 when the server sends no length. In that case
            // the size cannot be compared and the downloaded file is accepted.
            int totalSize = connection.getContentLength();
            int downloadedSize = 0;
            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            // The loop ends when read returns -1 at end of stream.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
            }
            fileOutput.close();
            // An incomplete download yields an empty path
            return (totalSize < 0 || downloadedSize == totalSize) ? file : "";

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves a push into the notifications table and broadcasts "com.evrorex.pushreceived" so open
     * screens can refresh. The broadcast is sent only when a non-empty message was saved. A null
     * message throws, which is caught below and reported.
     */
    private void recordPushMessage(String type,String message,String image,String mag_id,
                                   String uniq_id,String end_date,String published_date,
                                   String title,String isSent,Bundle bundle){
        // Uses this service as the context for the database helper. A new MagazineDao is made on
        // every call.
        MagazineDao dao = new MagazineDao(this);
        if (!dao.openDatabase().isOpen()) {
            dao.openWritableDatabase();
        }

        // A missing or "0" end date becomes now + 5 days, in seconds. Example: 5 * 24 * 60 * 60 =
        // 432000, so a push at 1700000000 s expires at 1700432000.
        if (end_date == null || end_date.isEmpty() || end_date.equals("0")) {
            long addDays = 5 * 24 * 60 * 60;
            long expire_date = (System.currentTimeMillis() / 1000L) + addDays;
            end_date = String.valueOf(expire_date);
        }

        // A missing or "0" published date becomes the current time, in seconds like the end date.
        if (published_date == null || published_date.isEmpty() || published_date.equals("0")) {
            long publishedSeconds = (System.currentTimeMillis() / 1000L);
            published_date = String.valueOf(publishedSeconds);
        }

        // A missing or "0" uniq_id becomes the current time in milliseconds, not seconds, so that
        // it is unlikely to collide with a real id.
        if (uniq_id == null || uniq_id.isEmpty() || uniq_id.equals("0")) {
            uniq_id = String.valueOf(System.currentTimeMillis());
        }
        try {

            if(!message.isEmpty()){
                dao.saveNotification(type,title,message,image,mag_id,
                        uniq_id,published_date,end_date,isSent);
                // The broadcast names no package or component, so only receivers registered for
                // this action get it; on Android O and later, those are receivers registered at
                // runtime.
                Intent new_intent = new Intent();
                new_intent.setAction("com.evrorex.pushreceived");
                sendBroadcast(new_intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Storage failures are only reported, never rethrown, so onMessageReceived goes on to
            // post the notification.
            CrashReporter.recordException2(e);
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("pushMessage", bundle.toString());
                jsonObject.put("type", type);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }

    }
    /**
     * Handles type 8 pushes. It refreshes the app configuration in the background, then posts a
     * notification that opens HomeActivity with showGoldPopup only when the user is not logged in
     * or has no active gold. The push is recorded before this call, so it is stored even when
     * nothing is shown.
     */
    public void showGoldPushNotification(String message, String title, String uniq_id) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // A blocking network call, allowed because doInBackground runs off the main
                    // thread. Any exception on the way, including a missing body, goes to the
                    // catch and yields false, so no notification.
                    String appConfigJson = ApiServiceFactory.createDevMobileClService().getAppConfigAndroid().execute().body().string();

                    MagazineDao dao = new MagazineDao(MyGCMListener.this);
                    if (!dao.openDatabase().isOpen()) {
                        dao.openWritableDatabase();
                    }
                    // An empty or null configuration skips the save and the user check, and the
                    // method returns false.
                    if(appConfigJson != null && !appConfigJson.isEmpty()) {
                        AppConfigParser aTask = new AppConfigParser();
                        AppConfigModel model = null;
                        model = aTask.parse(appConfigJson);
                        if (model != null) {
                            // The gold count is cleared before the new configuration is saved, and
                            // the three offer flags are copied into preferences from the same
                            // model.
                            dao.clearGoldMagazineCount();
                            dao.saveAppConfig(model.getIssues(), model.getMags(), model.getFree_trial(), model.getBanners(), model.getDefault_banner(), model.getHomeTexts(), model.getIssueTexts(), model.getIsTrialAvailable());
                            PreferenceHelper.getInstance(MyGCMListener.this).putString("isFreeTrialAvailable", model.getIsTrialAvailable());
                            PreferenceHelper.getInstance(MyGCMListener.this).putString("isFamilyOfferAvailable", model.getIsOfferAvailable());
                            PreferenceHelper.getInstance(MyGCMListener.this).putString("isGoldOfferAvailable", model.getIsGoldOfferAvailable());
                        }
                        UserDetails userDetails = dao.getUserDetails();
                        // A null, empty or "0" user id means nobody is logged in, which always
                        // leads to showing the notification. Example: user id "0" returns true
                        // without checking gold.
                        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                            // For a logged-in user, the notification is shown only when
                            // hasActiveGold reports false for the uuid with "1".
                            boolean isFreeTrial = dao.hasActiveGold(userDetails.getUuID(), "1");
                            if (!isFreeTrial) {
                                return true;
                            }
                        } else {
                            return true;
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread and posts only when doInBackground
                // returned true.
                if (result) {
                    PreferenceHelper preferences = PreferenceHelper.getInstance(MyGCMListener.this);

                    int notifyID = preferences.getInt("notifyID");
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.putExtra("showGoldPopup", true);
                    intent.putExtra("uniqId", uniq_id);
                    intent.setComponent(new ComponentName(MyGCMListener.this, HomeActivity.class));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent contentIntent;
                    int currentApiVersion = Build.VERSION.SDK_INT;
                    if (currentApiVersion >= Build.VERSION_CODES.S) {
                        contentIntent = PendingIntent.getActivity(MyGCMListener.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        contentIntent = PendingIntent.getActivity(MyGCMListener.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    NotificationManager notificationManager = (NotificationManager)
                            getSystemService(Context.NOTIFICATION_SERVICE);

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        // This channel uses the shared id but a different name and description.
                        // Creating it renames the existing channel shown in system settings; the
                        // user's other channel settings stay as they were.
                        NotificationChannel mChannel = new NotificationChannel(channelId, "my_channel", NotificationManager.IMPORTANCE_HIGH);
                        // Configure the notification channel.
                        mChannel.setDescription("This is my channel");
                        mChannel.enableLights(true);
                        mChannel.setLightColor(Color.RED);
                        mChannel.enableVibration(true);
                        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                        mChannel.setShowBadge(false);

                        notificationManager.createNotificationChannel(mChannel);

                    }

                    NotificationCompat.Builder notificationBuilder;
                    // JELLY_BEAN is API 16, so this matches the "> 16" test in the other builders.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                        bigText.bigText(message);
                        bigText.setBigContentTitle(title);
                        notificationBuilder = new NotificationCompat.Builder(MyGCMListener.this);
                        notificationBuilder.setPriority(2);

                        notificationBuilder.setContentTitle(title);
                        notificationBuilder.setContentText(message);

                        notificationBuilder.setStyle(bigText);

                        notificationBuilder.setTicker(message);
                        notificationBuilder.setWhen(System.currentTimeMillis());
                        notificationBuilder.setContentIntent(contentIntent);
                        notificationBuilder.setDefaults(1);
                        notificationBuilder.setAutoCancel(true);
                        notificationBuilder.setSmallIcon(R.drawable.mag_notification);
                        notificationBuilder.setColor(0x3399FF);
                        notificationBuilder.setChannelId(channelId);
                    } else {
                        notificationBuilder = new NotificationCompat.Builder(MyGCMListener.this);
                        notificationBuilder.setContentTitle(title);
                        notificationBuilder.setContentText(message);

                        notificationBuilder.setWhen(System.currentTimeMillis());
                        notificationBuilder.setContentIntent(contentIntent);

                        notificationBuilder.setDefaults(1);
                        notificationBuilder.setAutoCancel(true);
                        notificationBuilder.setSmallIcon(R.drawable.mag_notification);
                        notificationBuilder.setColor(0x3399FF);
                    }

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
                    } else {
                        notificationBuilder.setSmallIcon(R.drawable.mag_notification);
                    }

                    // Posted under the stored counter; notId, id + 1, is saved.
                    notificationManager.notify(notifyID, notificationBuilder.build());
                    int notId = notifyID + 1;
                    preferences.putInt("notifyID", notId);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * Fallback notification for unknown push types. It opens SplashActivity with no extras, and
     * the title defaults to "Evrorex".
     */
    public void showGeneralNotification(Context context, String message, String tittle) {
        PreferenceHelper preferences = PreferenceHelper.getInstance(context);

        // Reached only for push types not matched in onMessageReceived. Such pushes are not
        // recorded in the notifications table.
        int notifyID = preferences.getInt("notifyID");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(context, SplashActivity.class));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        final String title;
        if (tittle != null && !tittle.isEmpty()) {
            title = tittle;
        } else {
            title = "Evrorex";
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, "Evrorex", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            mChannel.setDescription("Evrorex channel");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(false);

            notificationManager.createNotificationChannel(mChannel);

        }

        // Unlike the other text builders, this one sets no defaults, priority or style. Below O it
        // posts at default priority with no sound requested; on O and later the channel decides.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setTicker(message);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSmallIcon(R.drawable.mag_notification);
        notificationBuilder.setColor(0x3399FF);

        // The channel id is attached on Lollipop and later, which covers every O device that needs
        // it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
            notificationBuilder.setChannelId(channelId);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.mag_notification);
        }
        // Posted under the stored counter; id + 1 is saved.
        notificationManager.notify(notifyID, notificationBuilder.build());
        int notId = notifyID + 1;
        preferences.putInt("notifyID", notId);
    }

    /**
     * Entry point for each received RemoteMessage. Only messages with a non-empty data map are
     * handled, so a message without data produces nothing here.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        //handle when receive notification via data event
        if (remoteMessage == null)
            return;
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            if (data != null) {
                Bundle pushBundle = new Bundle();

                // The data entries are copied into a Bundle because the CleverTap check and
                // createNotification take a Bundle, and recordPushMessage keeps it for error
                // reporting.
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    pushBundle.putString(entry.getKey(), entry.getValue());
                }

                boolean isFromClevertap = false;
                // The flag read here decides whether the CleverTap SDK handles this payload. When
                // it does, no Evrorex notification is built, and the push is recorded as type "-1"
                // using the CleverTap keys "nm", "nt" and "wzrk_dl".
                if (CleverTapAPI.getNotificationInfo(pushBundle).fromCleverTap) {
                    isFromClevertap = true;
                }

                if (isFromClevertap) {
                    // The SDK builds and shows this notification itself; the push is then saved
                    // with sent flag "0" like the typed ones.
                    CleverTapAPI.createNotification(getApplicationContext(), pushBundle);
                    recordPushMessage("-1", pushBundle.getString("nm"), pushBundle.getString("nt"),
                            pushBundle.getString("wzrk_dl"), "", "", "", "", "0", pushBundle);
                } else {

                    JSONObject json = new JSONObject();
                    try {
                        // The typed payload is a JSON string under the "data" key. Without that
                        // key the JSONObject stays empty, has no "type", and nothing is posted or
                        // recorded.
                        if (data.get("data") != null)
                            json = new JSONObject(data.get("data").toString());
                        if (json.has("type")) {
                            String type = json.getString("type");
                            if (type != null && !type.isEmpty()) {
                                // Every typed payload must carry a "message" key, because it is
                                // read here before dispatch. If it is missing, getString throws
                                // JSONException and the outer catch drops the push. Type 7
                                // therefore needs both "message" and "msg".
                                String message = json.getString("message");
                                Map<String, Object> eventValue = new HashMap<String, Object>();
                                eventValue.put("af_message", message);
                                // Each branch reads its required keys with getString first. A
                                // missing key throws before recordPushMessage, so the push is
                                // neither stored nor shown. Each show call then has its own try,
                                // so a display failure happens after the push is recorded.
                                if (type.equals("2")) {
                                    String msg = json.getString("message");
                                    String title = json.getString("title");
                                    String magid = json.getString("mag_id");
                                    String uniqId = json.getString("uniq_id");
                                    String endDate = json.getString("ed");
                                    String publishedDate = json.getString("pd");

                                    if (title == null || title.isEmpty()) {
                                        title = "Evrorex";
                                    }
                                    recordPushMessage("2", msg, title, magid, uniqId, endDate, publishedDate, "", "0", pushBundle);
                                    try {
                                        showNewIssueNotification(this, msg, title, magid, uniqId);
                                    } catch (Exception e) {
                                        CrashReporter.recordException2(e);
                                        FirebaseCrashlytics.getInstance().log("generateNotificationNewIssue");
                                    }
                                } else if (type.equals("3")) {
                                    String msg = json.getString("message");
                                    String artid = json.getString("art_id");
                                    String format = json.getString("format");
                                    String title = json.getString("title");
                                    String srcid = json.getString("src_id");
                                    String time = json.getString("time");
                                    String thumburl = json.getString("thumb_url");
                                    String source_name = json.getString("source_name");
                                    String author = json.getString("author");
                                    String uniqId = json.getString("uniq_id");
                                    String endDate = json.getString("ed");
                                    String publishedDate = json.getString("pd");
                                    // The news fields are joined with "@@#" into one stored id.
                                    // Example: thumb "t.jpg", time "10", source "S", art "5", src
                                    // "9", message "m" give "t.jpg@@#10@@#S@@#5@@#9@@#m".
                                    String mag_id = thumburl + "@@#" + time + "@@#" + source_name + "@@#" + artid + "@@#" + srcid + "@@#" + msg;
                                    if (title == null || title.isEmpty()) {
                                        title = "Evrorex";
                                    }
                                    recordPushMessage("3", msg, title, mag_id, uniqId, endDate, publishedDate, thumburl, "0", pushBundle);

                                    try {
                                        showNewsNotification(this, msg, artid, format, title, srcid, time, thumburl,
                                                source_name, author, uniqId);
                                    } catch (Exception e) {
                                        CrashReporter.recordException2(e);
                                        FirebaseCrashlytics.getInstance().log("generateNewsNotification");
                                    }
                                } else if (type.equalsIgnoreCase("4")) {
                                    String msg = json.getString("message");
                                    String id = json.getString("cid");
                                    String name = json.getString("cname");
                                    String uniqId = json.getString("uniq_id");
                                    String endDate = json.getString("ed");
                                    String publishedDate = json.getString("pd");
                                    // The stored id joins category id, name, message and the type
                                    // number. Example: id "12", name "Cars", message "m" give
                                    // "12@@#Cars@@#m@@#4".
                                    String magId = id + "@@#" + name + "@@#" + msg + "@@#" + "4";
                                    recordPushMessage("4", msg, "Evrorex Offer", magId, uniqId, endDate, publishedDate, "", "0", pushBundle);
                                    try {
                                        // The category title is always the default here, so
                                        // showCategoryNotification's own fallback for an empty
                                        // title is never used from this call.
                                        showCategoryNotification(this, msg, "Evrorex", id, name, uniqId);
                                    } catch (Exception e) {
                                        CrashReporter.recordException2(e);
                                        FirebaseCrashlytics.getInstance().log("generateNotificationOffer");
                                    }
                                } else if (type.equalsIgnoreCase("5")) {
                                    String msg = json.getString("message");
                                    String id = json.getString("libraryId");
                                    String name = json.getString("libraryName");
                                    String uniqId = json.getString("uniq_id");
                                    String endDate = json.getString("ed");
                                    String publishedDate = json.getString("pd");
                                    // Example: library id "3" and name "City" are stored as
                                    // "3@@#City".
                                    String magId = id + "@@#" + name;
                                    recordPushMessage("5", msg, "Evrorex", magId, uniqId, endDate, publishedDate, "", "0", pushBundle);
                                    try {
                                        showLibraryNotification(this, msg, "Evrorex", id, name, uniqId);
                                    } catch (Exception e) {
                                        CrashReporter.recordException2(e);
                                        FirebaseCrashlytics.getInstance().log("generateNotificationLibrary");
                                    }
                                } else if (type.equalsIgnoreCase("6")) {
                                    String msg = json.getString("message");
                                    String keyword = json.getString("keyword");
                                    String uniqId = json.getString("uniq_id");
                                    String endDate = json.getString("ed");
                                    String publishedDate = json.getString("pd");
                                    // For related topics the keyword itself is stored in the
                                    // magazine-id field.
                                    recordPushMessage("6", msg, "Evrorex", keyword, uniqId, endDate, publishedDate, "", "0", pushBundle);

                                    try {
                                        showRelatedTopicNotification(this, msg, "Evrorex", keyword, uniqId);
                                    } catch (Exception e) {
                                        CrashReporter.recordException2(e);
                                        FirebaseCrashlytics.getInstance().log("generateNotificationRelatedKeyword");
                                    }

                                } else if (type.equalsIgnoreCase("7")) {

                                    // Type 7 reads "magid", "issid", "artid", "image" and "msg",
                                    // key names that differ from the other types.
                                    String magid = json.getString("magid");
                                    String issid = json.getString("issid");
                                    String artid = json.getString("artid");
                                    String image = json.getString("image");
                                    String msg = json.getString("msg");
                                    String uniqId = json.getString("uniq_id");
                                    String endDate = json.getString("ed");
                                    String publishedDate = json.getString("pd");
                                    String pagetitle = "Evrorex Article";
                                    // An optional "keyword" overrides the default page title. A
                                    // non-string value makes the cast throw, and the push is
                                    // dropped by the outer catch before it is recorded.
                                    if (json.has("keyword"))
                                        pagetitle = (String) json.get("keyword");

                                    // The article open is tracked before the push is recorded and
                                    // before the ArticleTask is created.
                                    EventTracker eventTracker = new EventTracker(this);
                                    eventTracker.trackArticle(artid, magid, issid);
                                    // Example: magazine "1", issue "2" and article "3" are stored
                                    // as "1@@#2@@#3".
                                    String mag_id = magid + "@@#" + issid + "@@#" + artid;

                                    recordPushMessage("7", msg, pagetitle, mag_id, uniqId, endDate, publishedDate, image, "0", pushBundle);
                                    try {
                                        // No notification is posted directly for type 7; only the
                                        // ArticleTask is created here.
                                        startPushTask(this, magid, issid, artid, image, pagetitle, msg, uniqId);
                                    } catch (Exception e) {
                                        CrashReporter.recordException2(e);
                                        FirebaseCrashlytics.getInstance().log("getArticles");
                                    }

                                } else if (type.equalsIgnoreCase("8")) {
                                    String msg = json.getString("message");
                                    String title = json.getString("title");
                                    String uniqId = json.getString("uniq_id");
                                    String endDate = json.getString("ed");
                                    String publishedDate = json.getString("pd");
                                    if (title == null || title.isEmpty()) {
                                        title = "Evrorex";
                                    }
                                    // Recorded before showGoldPushNotification decides whether to
                                    // show anything, so the push is stored even when the gold
                                    // check suppresses the notification.
                                    recordPushMessage("8", msg, title, "", uniqId, endDate, publishedDate, "", "0", pushBundle);
                                    try {
                                        showGoldPushNotification(msg, title, uniqId);
                                    } catch (Exception e) {
                                        CrashReporter.recordException2(e);
                                        FirebaseCrashlytics.getInstance().log("generateGoldPush");
                                    }
                                } else if (type.equalsIgnoreCase("15")) {
                                    String msg = json.getString("message");
                                    String title = json.getString("title");
                                    String url = json.getString("url");
                                    String uniqId = json.getString("uniq_id");
                                    String endDate = json.getString("ed");
                                    String publishedDate = json.getString("pd");

                                    if (title == null || title.isEmpty()) {
                                        title = "Evrorex";
                                    }
                                    // Type 15 stores the URL in the magazine-id field and opens it
                                    // inside the app.
                                    recordPushMessage("15", msg, title, url, uniqId, endDate, publishedDate, "", "0", pushBundle);
                                    try {
                                        showInternalBrowserNotification(this, title, msg, url, uniqId);
                                    } catch (Exception e) {
                                        CrashReporter.recordException2(e);
                                        FirebaseCrashlytics.getInstance().log("generateInternalBrowserNotification");
                                    }
                                } else if (type.equalsIgnoreCase("16")) {
                                    String msg = json.getString("message");
                                    String title = json.getString("title");
                                    String url = json.getString("url");
                                    String uniqId = json.getString("uniq_id");
                                    String endDate = json.getString("ed");
                                    String publishedDate = json.getString("pd");
                                    if (title == null || title.isEmpty()) {
                                        title = "Evrorex";
                                    }

                                    // Type 16 stores the URL the same way but opens it in an
                                    // external app through ACTION_VIEW.
                                    recordPushMessage("16", msg, title, url, uniqId, endDate, publishedDate, "", "0", pushBundle);
                                    try {
                                        showUrlNotification(this, title, msg, url);
                                    } catch (Exception e) {
                                        CrashReporter.recordException2(e);
                                        FirebaseCrashlytics.getInstance().log("generateExternalBrowserNotification");
                                    }
                                } else {

                                    // Unknown types read "message" and "title" with casts. A
                                    // non-string value throws ClassCastException, which the outer
                                    // catch reports.
                                    String msg = (String) json.get("message");
                                    String title = (String) json.get("title");
                                    if (title == null || title.isEmpty()) {
                                        title = "Evrorex";
                                    }

                                    try {
                                        showGeneralNotification(this, msg, title);
                                    } catch (Exception e) {
                                        CrashReporter.recordException2(e);
                                        FirebaseCrashlytics.getInstance().log("generateNotification");
                                    }

                                }

                            }
                        }
                    } catch (Exception e) {
                        // Any parse or key error in a typed payload ends here. It is reported, and
                        // no notification is posted for that push.
                        CrashReporter.recordException2(e);
                        e.printStackTrace();
                    }
                }
            }
        }
    }


}
