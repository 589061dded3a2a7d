/*
 * Checks two ways the app shares content, both ending in a chooser whose wrapped ACTION_SEND
 * intent carries a content Uri from the app's FileProvider. setUp starts the stub server and
 * creates a FileProvider for the manifest's authority, so the tests can query shared Uris through
 * the content resolver as a receiving app would. The first test drives the issue page from the
 * splash screen onward. The second builds ShareHelper directly on a bare activity with a
 * three-byte file. The helpers size and shows read back what another app or the user would see.
 */
package com.evrorex.biblimags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** J50: sharing a magazine (cover image through the app's FileProvider) and the share helper. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    /**
     * Must equal the authority the manifest declares for FileProvider: resolveContentProvider in
     * setUp looks the provider up by this string, and the first test compares the shared Uri's
     * authority with it.
     */
    private static final String AUTHORITY = "com.evrorex.biblimags.provider";

    @Before
    public void setUp() {
        TestBackend.start();
        // What the system does for the manifest's provider when another app opens a shared Uri.
        ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider(AUTHORITY, PackageManager.GET_META_DATA);
        // Without creating the provider here, the resolver queries in size would find nothing to
        // answer for this authority. Passing the resolved info hands the provider the manifest's
        // meta-data, from which FileProvider reads its path roots.
        Robolectric.buildContentProvider(FileProvider.class).create(info);
    }

    /**
     * Unwraps a share chooser. It asserts that the started intent is ACTION_CHOOSER and returns
     * the intent carried in EXTRA_INTENT, which holds the actual send data.
     */
    private static Intent shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharingAMagazineSendsItsCoverAndLink() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen must hand off to its next screen before the issue page is launched, so
        // the start-up sync has run first; the 15-second limit covers the server round trips.
        assertNotNull(TestBackend.nextStarted(splash, 15000));
        Activity page = TestBackend.launch(new Intent(RuntimeEnvironment.getApplication(), IssueActivityNew.class)
                .putExtra("magazine_id", "101"));
        // the issue's details (top issue name and its cover) have come from the server
        assertTrue(TestBackend.waitFor(() -> page.findViewById(R.id.topissue_date) != null
                && ((android.widget.TextView) page.findViewById(R.id.topissue_date)).getText().length() > 0, 15000));
        // The click comes only after the wait above, so the issue's details are already on the
        // page when sharing starts.
        page.findViewById(R.id.mobile_showmore).performClick();

        Intent send = shared(TestBackend.nextStarted(page, 15000));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must contain the share path for id 101, the same id passed as
        // magazine_id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/share/mag/101"));
        Uri cover = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTHORITY, cover.getAuthority());
        // Reading more than 100 bytes through the provider shows that the shared cover file has
        // real content rather than being empty or tiny.
        assertTrue(size(page, cover) > 100);
    }

    @Test
    public void helperSharesAFileThroughTheProviderAndTellsWhenAnAppIsMissing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // The file goes in the .ArticleShare folder on external storage; the provider's configured
        // paths must cover that folder, or the Uri would not resolve in size.
        File dir = new File(Environment.getExternalStorageDirectory(), ".ArticleShare");
        dir.mkdirs();
        File file = new File(dir, "shareNews.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three bytes give a known length that the size query must return exactly.
            out.write(new byte[]{1, 2, 3});
        }
        ShareHelper helper = new ShareHelper(activity, "Tides of change", "Ocean Weekly", "https://www.reader.example/articles/101/1011/50001",
                root, file, "Article Sharing");

        helper.shareGeneric();
        Intent send = shared(shadowOf(activity).getNextStartedActivity());
        assertEquals("image/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.reader.example/articles/101/1011/50001"));
        assertEquals(3, size(activity, send.getParcelableExtra(Intent.EXTRA_STREAM)));

        // With no matching app installed on the test device, this share must put a not-found
        // message in the activity's window.
        helper.shareViaWhatsapp();
        // A 200 ms wait that always runs to its end, so the main looper can post the message
        // before the view tree is searched.
        TestBackend.waitFor(() -> false, 200);
        assertTrue(shows(activity.getWindow().getDecorView(), "WhatsApp not found in your device."));
    }

    /** The size another app reads for the shared Uri through the app's provider. */
    private static long size(Activity activity, Uri uri) {
        // Only OpenableColumns.SIZE is requested, as a receiving app would ask. If the provider
        // cannot map the Uri, moveToFirst fails the test.
        try (Cursor c = activity.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the string exactly.
     * contentEquals compares against any CharSequence, so styled text matches too.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
