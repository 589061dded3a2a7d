/*
 * Tests the background sync run by UpdateMagazineService. Each test writes a signed-in user row to
 * the local store and runs the job's onHandleWork on a separate thread. It then checks the local
 * bookmarks, the forex_time preference, the usersync token or the user row. runJob calls the work
 * method directly through reflection instead of leaving it to the scheduler, and rethrows any
 * failure on the test thread. setUp starts the stub server and makes sure the database is open
 * before each test.
 */
package com.evrorex.biblimags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.evrorex.biblimags.analytics.UserDataApi;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.Bookmarks;
import com.evrorex.biblimags.models.UserId;
import com.evrorex.biblimags.task.UpdateMagazineService;
import com.evrorex.biblimags.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

/** J48: the background sync job against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    private static final String ALICE = "1001";
    private static final String ALICE_UUID = "6f1c2a44-1001-4c1e-9a51-0a11ce000001";
    private Context app;
    private MagazineDao dao;

    @Before
    public void setUp() {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        dao = new MagazineDao(app);
        // Opens the writable database only when openDatabase returned a closed one, so signedIn
        // and the bookmark queries have a usable connection.
        if (!dao.openDatabase().isOpen()) {
            dao.openWritableDatabase();
        }
    }

    /** The user row a sign-in leaves in the local store. */
    private void signedIn(String id, String uuid) {
        // The tests below depend on how the server treats these values: id 1001 is a user it
        // knows, and id 9999 is not.
        ContentValues cv = new ContentValues();
        cv.put("user_id", id);
        cv.put("uuid", uuid);
        cv.put("country_code", "US");
        cv.put("age_rating", "18");
        cv.put("is_fb_usr", "0");
        dao.saveUserDetails(cv);
    }

    /** Runs the enqueued work as JobScheduler does: onHandleWork on a worker thread. */
    public static void runJob(Context app) throws Exception {
        UpdateMagazineService service = Robolectric.setupService(UpdateMagazineService.class);
        Method work = UpdateMagazineService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        // A one-slot array lets the lambda hand its exception back to the test thread. join makes
        // the test wait until the work has ended, so the array is read only after any failure is
        // stored.
        Exception[] failure = new Exception[1];
        Thread worker = new Thread(() -> {
            try {
                // Exceptions thrown by onHandleWork arrive wrapped in InvocationTargetException,
                // and that wrapper is what runJob rethrows.
                work.invoke(service, new Intent(app, UpdateMagazineService.class));
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        worker.start();
        worker.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private List<Bookmarks> localBookmarks(String uid) {
        // The empty strings and "0" are the same fixed arguments for every lookup here; only the
        // user id varies.
        return dao.getBookmarks(uid, "", "", "0");
    }

    @Test
    public void syncBringsABookmarkMadeElsewhereIntoTheLocalStore() throws Exception {
        signedIn(ALICE, ALICE_UUID);
        // Alice bookmarks page 3 of an issue on another device.
        UserId other = new UserId();
        other.setUid(ALICE);
        other.setMid("101");
        other.setIss_id("1011");
        other.setPi("3");
        other.setTit("Ocean Weekly");
        other.setIt("1");
        other.setFt("1");
        other.setOs("android");
        // The bookmark is written straight to the server through UserDataApi, so only a sync can
        // bring it into the local store, which is still empty right after.
        assertEquals("Success", new UserDataApi(app).addBookmark(other).getStatus());
        assertEquals(0, localBookmarks(ALICE).size());

        // The home screen enqueues the job (job id 106) with the system's job scheduler.
        UpdateMagazineService.enqueue(app, new Intent(app, UpdateMagazineService.class));
        // enqueue must leave a pending job with id 106 that names UpdateMagazineService; the test
        // then runs that work itself.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(106);
        assertEquals(UpdateMagazineService.class.getName(), job.getService().getClassName());
        runJob(app);

        // Allows up to 15 s for the sync's results to be written. Exactly one bookmark is
        // expected, carrying issue 1011 and the title sent above.
        assertTrue(TestBackend.waitFor(() -> localBookmarks(ALICE).size() == 1, 15000));
        Bookmarks b = localBookmarks(ALICE).get(0);
        assertEquals("Ocean Weekly", b.getTit());
        assertEquals("1011", b.getIss_id());
        // then the day's currency rates
        assertTrue(TestBackend.waitFor(() -> !PreferenceHelper.getInstance(app).getString("forex_time", "").isEmpty(), 10000));
    }

    @Test
    public void aLibraryZoneUserWithoutLocationPermissionIsNotSynced() throws Exception {
        signedIn(ALICE, ALICE_UUID);
        // With is_srz_login true and no location permission granted in the test, the job must
        // write neither forex_time nor the MGZ_TKN token in the usersync preferences.
        PreferenceHelper.getInstance(app).putBoolean("is_srz_login", true);
        runJob(app);
        // A fixed 2 s wait that always runs out, giving any background work time to write before
        // the checks for absence.
        TestBackend.waitFor(() -> false, 2000);
        assertEquals("", PreferenceHelper.getInstance(app).getString("forex_time", ""));
        assertEquals("", app.getSharedPreferences("usersync", 0).getString("MGZ_TKN", ""));
    }

    @Test
    public void aUserTheServerDoesNotKnowIsSignedOut() throws Exception {
        // Id 9999 is unknown to the server, so the sync must clear both the user id and the uuid
        // from the local row.
        signedIn("9999", "00000000-9999-0000-0000-000000000000");
        runJob(app);
        assertTrue(TestBackend.waitFor(() -> dao.getUserDetails().getUserID().isEmpty(), 15000));
        assertEquals("", dao.getUserDetails().getUuID());
    }
}
