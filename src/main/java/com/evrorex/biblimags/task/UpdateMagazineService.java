/*
 * Runs a background job that starts a chain of sync tasks for the stored user. `onHandleWork`
 * opens the DAO, loads the user, and tags Crashlytics. It then, on the main thread, either
 * requests one location fix and validates the user with it when the `is_srz_login` preference is
 * set, or starts `CheckSyncTask`. The validation and check callbacks start `LogoutTask` on a
 * "Logout" status and stop on "Failure". Otherwise they start `SyncTask` for a user with a real
 * uuid, or `ForexRatesTask` for one without. `onSyncComplete` and `onForexReady` continue with
 * forex loading or `LibraryCleanupTask`. The shared fields are set in `onHandleWork` before any
 * callback reads them.
 */
package com.evrorex.biblimags.task;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrorex.biblimags.analytics.UserDataApi;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.CheckSync;
import com.evrorex.biblimags.models.CheckSyncResponse;
import com.evrorex.biblimags.models.SRZValidateUserResponse;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.BaseAsyncTask;
import com.evrorex.biblimags.utils.PreferenceHelper;

public class UpdateMagazineService extends JobIntentService implements SyncTask.SyncListener,
        ForexRatesTask.ForexListener, CheckSyncTask.SyncCallback, UserValidationTask.ValidateUserListener {


    /**
     * Last sync message from a check-sync response; it keeps its previous value, possibly null,
     * when a response carries none.
     */
    private CheckSync checkSync;
    private MagazineDao database;
    private boolean syncRunning;
    private UserDetails userDetails;
    private UserDataApi syncHelper;
    private SyncTask.SyncListener listener;
    /**
     * The first `onSyncComplete` starts forex loading, and each later one runs the library cleanup
     * instead.
     */
    private boolean isFirstRun = true;

    private FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest = new LocationRequest();
    /**
     * Uses the first location of the first result to start user validation, then removes the
     * updates, so only one fix is used per run.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            Location location = locationResult.getLocations().get(0);
            UserValidationTask task = new UserValidationTask(UpdateMagazineService.this, UpdateMagazineService.this);
            task.setLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
            task.executeOnExecutor(BaseAsyncTask.executor, new Void[0]);
            locationClient.removeLocationUpdates(locationCallback);
        }
    };

    public static void enqueue(@NonNull Context context, @NonNull Intent work) {
        // JobIntentService needs the same job id, here 106, for all work enqueued to this service
        // class.
        enqueueWork(context, UpdateMagazineService.class, 106, work);
    }

    /**
     * Despite its name, starts `LibraryCleanupTask` with the shared DAO, posted to the main looper
     * like every task start here, because AsyncTask instances are meant to be created and executed
     * on the UI thread.
     */
    private void runSyncTask() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LibraryCleanupTask task = new LibraryCleanupTask();
                task.setDbHelper(database);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    private void runUserSync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The task is only constructed here with this service as listener; no execute call
                // is made on it in this class.
                new ForexRatesTask(UpdateMagazineService.this, database);
            }
        });
    }

    private void startSrzSync(String srz_id) {
        // Stored in a field so the posted runnable can pass this service to `SyncTask` as its
        // completion listener.
        listener = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                syncRunning = false;
                SyncTask syncTask = new SyncTask();
                syncTask.configureWithoutSync(UpdateMagazineService.this, listener, syncHelper,
                        database, userDetails.getUserID(), userDetails.getUuID(), srz_id);
                syncTask.requestSyncDefault();
            }
        });
    }

    private void startCheckSync(String srz_id, CheckSync checkSync) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                syncRunning = false;
                SyncTask syncTask = new SyncTask();
                // The check-sync variant passes the latest `checkSync` message instead of using
                // `configureWithoutSync`.
                syncTask.configure(UpdateMagazineService.this, syncHelper,
                        database, userDetails.getUserID(), userDetails.getUuID(), srz_id, checkSync);
                syncTask.requestSyncDefault();
            }
        });
    }

    private void startLogoutTask() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LogoutTask task = new LogoutTask(UpdateMagazineService.this);
                task.executeOnExecutor(BaseAsyncTask.executor);
            }
        });
    }

    @Override
    public void onForexReady() {
        // Only users without a usable uuid (null, empty or "0") go on to cleanup here; users with
        // a uuid reach cleanup through `onSyncComplete` instead.
        if (userDetails == null || userDetails.getUuID() == null ||
                userDetails.getUuID().isEmpty() || userDetails.getUuID().equalsIgnoreCase("0")) {
            runSyncTask();
        }
    }

    @Override
    public void onSyncChecked(CheckSyncResponse response, String srz_id) {
        // "Logout" is checked before "Failure", and a null response or status falls through to the
        // sync decision.
        if (response != null && response.getStatus() != null && response.getStatus().equalsIgnoreCase("Logout")) {
            startLogoutTask();
            return;
        }
        if (response != null && response.getStatus() != null && response.getStatus().equalsIgnoreCase("Failure")) {
            return;
        }
        // A real uuid (not null, empty or "0") selects the full sync; otherwise the user-level
        // path loads forex rates.
        if (userDetails != null && userDetails.getUuID() != null && !userDetails.getUuID().isEmpty()
                && !userDetails.getUuID().equalsIgnoreCase("0")) {
            if (response != null && response.getMsg() != null) {
                checkSync = response.getMsg();
            }
            startCheckSync(srz_id, checkSync);
        } else {
            runUserSync();
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        database = new MagazineDao(UpdateMagazineService.this);

        if (!database.openDatabase().isOpen()) {
            database.openWritableDatabase();
        }

        userDetails = database.getUserDetails();

        // Crashlytics gets the stored user id, or "Guest" when the id is null, empty or "0".
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
            FirebaseCrashlytics.getInstance().setUserId(userDetails.getUserID());
        } else {
            FirebaseCrashlytics.getInstance().setUserId("Guest");
        }

        syncHelper = new UserDataApi(this);

        // The location request and task start are posted to the main looper, and `onHandleWork`
        // returns right after posting.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (PreferenceHelper.getInstance(UpdateMagazineService.this).getBoolean("is_srz_login")) {
                    locationClient = LocationServices.getFusedLocationProviderClient(UpdateMagazineService.this);
                    // Without fine or coarse location permission the runnable returns, so neither
                    // validation nor any sync runs in this job.
                    if (ContextCompat.checkSelfPermission(UpdateMagazineService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(UpdateMagazineService.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // Updates are delivered on the main looper to `locationCallback`, which stops
                    // them after the first result.
                    locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
                } else {
                    CheckSyncTask task = new CheckSyncTask(UpdateMagazineService.this, UpdateMagazineService.this);
                    task.executeOnExecutor(BaseAsyncTask.executor);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Besides the forex or cleanup step, every completed sync also starts `UserPurchaseSyncTask`.
     */
    @Override
    public void onSyncComplete() {
        if (isFirstRun) {
            isFirstRun = false;
            runUserSync();
        } else {
            runSyncTask();
        }

        UserPurchaseSyncTask syncTask = new UserPurchaseSyncTask(this);
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onValidationSuccess(SRZValidateUserResponse response, String srz_id) {
        // Validation replies follow the same Logout and Failure rules as the check-sync replies,
        // but a user with a uuid gets the sync variant without a check-sync message.
        if (response != null && response.getStatus() != null && response.getStatus().equalsIgnoreCase("Logout")) {
            startLogoutTask();
            return;
        }
        if (response != null && response.getStatus() != null && response.getStatus().equalsIgnoreCase("Failure")) {
            return;
        }
        if (userDetails != null && userDetails.getUuID() != null && !userDetails.getUuID().isEmpty()
                && !userDetails.getUuID().equalsIgnoreCase("0")) {
            startSrzSync(srz_id);
        } else {
            runUserSync();
        }
    }

    /**
     * A validation failure is ignored, so the chain ends there for this job.
     */
    @Override
    public void onValidationFailure(String msg) {

    }
}
