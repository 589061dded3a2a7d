/*
 * Feeds Firebase RemoteMessage objects straight into MyGCMListener and checks what comes out: the
 * notifications posted, the intent each one opens, and the rows MagazineDao stores. A push carries
 * its fields as a JSON string under the "data" key, and its "type" picks the screen, from
 * IssueActivityNew for "2" to an outside view for "16". Types "7" and "8" ask the server first, so
 * those tests poll for their notification. Setup confirms through the package manager that
 * MyGCMListener is the app's MESSAGING_EVENT service before creating it, and results are read back
 * through the shadow NotificationManager.
 */
package com.evrorex.biblimags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.PushNotificationModel;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J46: pushes as Firebase hands them to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private Context app;
    /**
     * The service is created in setUp with Robolectric.setupService, so its onCreate has run
     * before any message arrives.
     */
    private MyGCMListener service;

    @Before
    public void setUp() {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Firebase starts the one service of the app that handles MESSAGING_EVENT.
        ResolveInfo info = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // If another service claimed the MESSAGING_EVENT filter, Firebase would hand pushes to it,
        // and calling MyGCMListener directly would not match what the app does.
        assertEquals(MyGCMListener.class.getName(), info.serviceInfo.name);
        service = Robolectric.setupService(MyGCMListener.class);
    }

    private static RemoteMessage push(String data) {
        // Wraps the JSON string under "data", the key the service reads its fields from.
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("data", data).build();
    }

    private List<Notification> posted() {
        // The tests index this list in the order the pushes were sent, so position 0 is the first
        // push handled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent opens(Notification n) {
        // The saved intent is the one wrapped by the notification's PendingIntent, which is the
        // screen a tap would open.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private List<PushNotificationModel> saved() {
        MagazineDao dao = new MagazineDao(app);
        dao.openDatabase();
        // openDatabase has to come before the read, and each call reads the stored rows again, so
        // a count taken before and after the pushes differs by what they saved.
        return dao.getPushNotifications();
    }

    @Test
    public void issuePushIsSavedAndItsNotificationOpensTheMagazine() {
        service.onMessageReceived(push("{\"type\":\"2\",\"message\":\"A new issue of Ocean Weekly\",\"title\":\"New issue\","
                + "\"mag_id\":\"101\",\"uniq_id\":\"p1\",\"ed\":\"0\",\"pd\":\"0\"}"));

        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("New issue", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Android 8 and later drop a notification that names no channel of the app.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId()));
        Intent open = opens(n);
        assertEquals(IssueActivityNew.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("magazine_id"));
        // The last row is the newest push, and it holds the push's message text.
        assertEquals("A new issue of Ocean Weekly", saved().get(saved().size() - 1).getMessage());
    }

    @Test
    public void newTokenReachesThePreferences() {
        service.onNewToken("fcm-token-1");
        // The token is kept in the preferences under "reg_id".
        assertEquals("fcm-token-1", PreferenceHelper.getInstance(app).getString("reg_id"));
    }

    @Test
    public void eachTypeOpensItsScreen() {
        // Counting first makes the final check independent of rows saved by earlier pushes.
        int before = saved().size();
        // Fields shared by every push; each use replaces "u" with its own uniq_id, so no two
        // pushes share one.
        String common = "\"uniq_id\":\"u\",\"ed\":\"0\",\"pd\":\"0\",\"message\":\"Read this\"";
        // Types 4, 5, 6, 15 and 3 each carry the extras their screens read: category id, library
        // id, keyword, URL, and article fields.
        service.onMessageReceived(push("{\"type\":\"4\",\"cid\":\"2\",\"cname\":\"Science\"," + common.replace("\"u\"", "\"u4\"") + "}"));
        service.onMessageReceived(push("{\"type\":\"5\",\"libraryId\":\"1\",\"libraryName\":\"Springfield\"," + common.replace("\"u\"", "\"u5\"") + "}"));
        service.onMessageReceived(push("{\"type\":\"6\",\"keyword\":\"ocean\"," + common.replace("\"u\"", "\"u6\"") + "}"));
        service.onMessageReceived(push("{\"type\":\"15\",\"title\":\"Inside\",\"url\":\"https://www.reader.example/help\"," + common.replace("\"u\"", "\"u15\"") + "}"));
        service.onMessageReceived(push("{\"type\":\"3\",\"art_id\":\"n1\",\"format\":\"1\",\"title\":\"News\",\"src_id\":\"s1\",\"time\":\"1\","
                + "\"thumb_url\":\"\",\"source_name\":\"Wire\",\"author\":\"Evrorex News\"," + common.replace("\"u\"", "\"u3\"") + "}"));

        // Type 16 opens its URL outside the app through an ACTION_VIEW intent that names no
        // component.
        service.onMessageReceived(push("{\"type\":\"16\",\"title\":\"Out\",\"url\":\"https://www.reader.example/out\"," + common.replace("\"u\"", "\"u16\"") + "}"));

        List<Notification> all = posted();
        assertEquals(6, all.size());
        assertEquals(MagazineCategoryActivity.class.getName(), opens(all.get(0)).getComponent().getClassName());
        assertEquals("2", opens(all.get(0)).getStringExtra("categoryid"));
        assertEquals(LibraryMagazineActivity.class.getName(), opens(all.get(1)).getComponent().getClassName());
        assertEquals("1", opens(all.get(1)).getStringExtra("libraryId"));
        assertEquals(RelatedTopicActivity.class.getName(), opens(all.get(2)).getComponent().getClassName());
        assertEquals("ocean", opens(all.get(2)).getStringExtra("keyword"));
        assertEquals(com.evrorex.biblimags.pdf.WebPageActivity.class.getName(), opens(all.get(3)).getComponent().getClassName());
        assertEquals(DetailedNewsActivity.class.getName(), opens(all.get(4)).getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, opens(all.get(5)).getAction());
        assertEquals("https://www.reader.example/out", opens(all.get(5)).getDataString());
        // All six pushes are saved, one row each.
        assertEquals(before + 6, saved().size());
    }

    @Test
    public void articleAndGoldPushesAskTheServerBeforeNotifying() {
        service.onMessageReceived(push("{\"type\":\"7\",\"magid\":\"101\",\"issid\":\"1011\",\"artid\":\"50001\",\"image\":\"\","
                + "\"msg\":\"Tides of change\",\"message\":\"Tides of change\",\"uniq_id\":\"u7\",\"ed\":\"0\",\"pd\":\"0\"}"));

        // Type 7 fetches the article from the server before notifying, so the notification appears
        // later and is polled for.
        assertTrue(TestBackend.waitFor(() -> posted().size() == 1, 10000));
        Intent open = opens(posted().get(0));
        assertEquals(MainActivity1.class.getName(), open.getComponent().getClassName());
        // The fetched article travels to MainActivity1 as a serializable extra.
        assertNotNull(open.getSerializableExtra("article"));

        // gold offer: the app config is read again; a signed-out reader gets the offer on the home screen
        service.onMessageReceived(push("{\"type\":\"8\",\"message\":\"Try Gold\",\"title\":\"Gold\",\"uniq_id\":\"u8\",\"ed\":\"0\",\"pd\":\"0\"}"));
        // Type 8 reloads the app config first, so this notification is polled for as well.
        assertTrue(TestBackend.waitFor(() -> posted().size() == 2, 10000));
        Intent gold = opens(posted().get(1));
        assertEquals(HomeActivity.class.getName(), gold.getComponent().getClassName());
        assertTrue(gold.getBooleanExtra("showGoldPopup", false));
    }

    @Test
    public void unknownTypeOpensTheAppUnsavedBadPushesShowNothingCampaignsGoToCleverTap() {
        int before = saved().size();
        // no "message": dropped
        service.onMessageReceived(push("{\"type\":\"2\",\"title\":\"t\",\"mag_id\":\"101\"}"));
        // no "data" key: dropped
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("other", "x").build());
        // Neither dropped push posted a notification.
        assertEquals(0, posted().size());

        service.onMessageReceived(push("{\"type\":\"99\",\"message\":\"Hello\",\"title\":\"\"}"));
        assertEquals(1, posted().size());
        // An unknown type opens SplashActivity, and an empty title falls back to "Evrorex".
        assertEquals(SplashActivity.class.getName(), opens(posted().get(0)).getComponent().getClassName());
        assertEquals("Evrorex", posted().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The unknown type is not saved, and neither are the two dropped pushes, so the count is
        // unchanged.
        assertEquals(before, saved().size());

        // a CleverTap campaign is left to CleverTap and saved as type -1
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("wzrk_pn", "true")
                .addData("nm", "Campaign text").addData("nt", "Campaign").build());
        // A campaign push marked by wzrk_pn posts nothing here, but it is saved with type "-1",
        // taking its "nm" field as the message.
        PushNotificationModel campaign = saved().get(saved().size() - 1);
        assertEquals("-1", campaign.getType());
        assertEquals("Campaign text", campaign.getMessage());
    }
}
