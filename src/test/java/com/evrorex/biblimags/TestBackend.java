/*
 * Shared setup for the Robolectric tests. start launches one StubServer on a loopback port for the
 * whole run and resets it whenever a new test application appears. It then points
 * ApiServiceFactory at the server, clears static caches left by earlier tests, and initializes
 * Firebase and the Facebook SDK. waitFor advances the main looper in 100 ms steps until a
 * condition holds; nextStarted and launch build on it to follow the activities a screen starts.
 * Every test calls start before it creates any activity, since the cleared caches would otherwise
 * point at an earlier test's files.
 */
package com.evrorex.biblimags;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.stubserver.StubServer;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test support: the backend stand-in on a loopback port, with the app's server setting pointed at it. */
public final class TestBackend {
    /**
     * There is one server for the whole run. lastApp records the application it was last prepared
     * for, which tells a new test apart from a repeat call within the same test.
     */
    private static StubServer server;
    private static Object lastApp;

    private TestBackend() {
    }

    public static synchronized StubServer start() {
        try {
            // Port 0 lets the system choose a free port. A second call within the same test
            // neither restarts nor resets the server, so changes that test has made so far stay.
            if (server == null) {
                server = StubServer.start(0);
            } else if (lastApp != RuntimeEnvironment.getApplication()) {
                // a new test: the backend as it was, whatever earlier tests changed
                server.reset();
            }
            lastApp = RuntimeEnvironment.getApplication();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ApiServiceFactory.serverOverride = server.baseUrl();
        // freshDatabase runs on every call, even within the same test; it drops the database
        // helper only when that helper belongs to another application.
        freshDatabase();
        // On a device the manifest's FirebaseInitProvider does this at start; Robolectric runs no provider.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
        // Likewise Facebook's FacebookInitProvider.
        if (!com.facebook.FacebookSdk.isInitialized()) {
            com.facebook.FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        }
        return server;
    }

    /**
     * Each test is a fresh install with its own files, but MagazineDao keeps its open helper in a static field: drop
     * one left by an earlier test, so this test's database is opened (and created) in this test's files. The same
     * for JobIntentService's enqueuers and FileProvider's roots.
     */
    private static void freshDatabase() {
        try {
            java.lang.reflect.Field context = MagazineDao.class.getDeclaredField("appContext");
            context.setAccessible(true);
            Object earlier = context.get(null);
            // The helper is dropped only when the stored context belongs to a different
            // application, so a second start in the same test keeps the open database.
            if (earlier != null && ((android.content.Context) earlier).getApplicationContext() != RuntimeEnvironment.getApplication()) {
                java.lang.reflect.Field helper = MagazineDao.class.getDeclaredField("dbHelper");
                helper.setAccessible(true);
                helper.set(null, null);
            }
            // JobIntentService likewise keeps, per service, the job scheduler of the first test that enqueued it.
            java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            // Cleared on every call, so the next enqueue builds its enqueuer from the current
            // test's context.
            enqueuers.setAccessible(true);
            ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
            // FileProvider keeps the roots it read in a static cache; each test has other storage folders.
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // The limit is measured in wall-clock time. Each round also advances the looper's clock by
        // 100 ms, which runs any tasks posted with delays up to that point.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // On interrupt, the flag is restored and false is returned without a final check
                // of the condition.
                return false;
            }
        }
        // One last check after time is up, so a condition that became true during the final sleep
        // still counts. Callers passing () -> false use waitFor as a plain pause.
        return condition.getAsBoolean();
    }

    /** The next activity the given one starts, waiting for it; null when none is started in time. */
    public static Intent nextStarted(Activity activity, long millis) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the found intent is kept in the
        // array; once read here, it is not available to a later call.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Starts the activity the intent names, as the system would. */
    public static Activity launch(Intent intent) {
        try {
            // The class is resolved from the intent's explicit component. An intent without a
            // component throws a NullPointerException here, and a class that is not found is
            // rethrown unchecked.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible, so the returned activity
            // is on screen as it would be after a real launch.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
