/*
 * Runs the launch screen. On create it opens the local database, reads the stored user, registers
 * launcher shortcuts and a notification channel, and checks whether a time-limited partner login
 * has expired. After that it takes one of two paths: the first-install path seeds default user
 * details, loads the store, then syncs, and the returning path migrates an older database if
 * flagged, then syncs. Both background tasks call back into this activity, and once sync completes
 * it shows any pending message, loads banners, clears cached folders and after three seconds opens
 * login, onboarding or home. Offline, a retry panel reruns the same start sequence.
 */
package com.evrorex.biblimags;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.task.BannerLoadTask2;
import com.evrorex.biblimags.task.DataSyncTask;
import com.evrorex.biblimags.task.LogoutTask;
import com.evrorex.biblimags.task.StoreIdLoader;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;

import java.io.File;
import java.util.Arrays;

public class SplashActivity extends Activity implements StoreIdLoader.StoreCallback, DataSyncTask.SyncCallback {

	/**
	 * Created in initDatabaseAndUser and handed to both background tasks and the store callback,
	 * so it must exist before initializeApp runs.
	 */
	private MagazineDao dbHelper;
	private Context context;
	private Button retryButton;
	private LinearLayout noInternetLayout;
	/**
	 * Read once at creation; a null row or an empty user ID sends openNextScreen to the login
	 * screen.
	 */
	private UserDetails user;

	// Deletes cache folders from device storage on a background thread
	private static class CacheCleaner extends AsyncTask<Void, Void, Void> {
		/**
		 * Each name is appended to two bases in doInBackground, so every folder is removed both
		 * under .Evrorex/.EvrorexShare and directly under .Evrorex.
		 */
		private String[] folderNames = {
				"/.EvrorexImages",
				"/.EvrorexShare",
				"/.ClippingImages"
		};

		/**
		 * Removes children depth-first before the directory itself, because File.delete does
		 * nothing to a non-empty directory; on a missing path the final delete just returns false,
		 * and every failure is ignored.
		 */
		private void deleteRecursively(File fileOrDirectory) {
			if (fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
				String[] children = fileOrDirectory.list();
				if (children != null) {
					for (int i = 0; i < children.length; i++) {
						File child = new File(fileOrDirectory, children[i]);
						if (child.isDirectory()) {
							deleteRecursively(child);
						} else {
							child.delete();
						}
					}
				}
			}
			fileOrDirectory.delete();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Delete the folders inside .Evrorex/.EvrorexShare
			for (String folderName : folderNames) {
				// The base ends in a slash and each name starts with one, and java.io.File
				// collapses the doubled separator when it builds the path.
				File shareFolder = new File(
						Environment.getExternalStorageDirectory().getAbsolutePath()
								+ "/.Evrorex/.EvrorexShare/"
								+ folderName
				);
				deleteRecursively(shareFolder);
			}

			// Delete the folders directly inside .Evrorex
			for (String folderName : folderNames) {
				File evrorexFolder = new File(
						Environment.getExternalStorageDirectory().getAbsolutePath()
								+ "/.Evrorex/"
								+ folderName
				);
				deleteRecursively(evrorexFolder);
			}
			return null;
		}
	}

	private void clearCache() {
		new CacheCleaner().execute();
	}

	/**
	 * Copies the news tables from the older database file into the current one under new names
	 * using ATTACH plus CREATE TABLE AS SELECT; IF NOT EXISTS leaves an already-copied table
	 * untouched, so a rerun adds no duplicate rows.
	 */
	private void migrateDatabase() {
		String oldDBPath = getDatabasePath("magzterlive.db").toString();
		SQLiteDatabase database = openOrCreateDatabase("evrorex.db", Context.MODE_PRIVATE, null);
		database.execSQL("ATTACH DATABASE '"+ oldDBPath +"' AS tempDb");

		database.execSQL("CREATE TABLE IF NOT EXISTS main.news_category AS SELECT * FROM tempDb.category_table");
		database.execSQL("CREATE TABLE IF NOT EXISTS main.news_following AS SELECT * FROM tempDb.following_table");
		database.execSQL("CREATE TABLE IF NOT EXISTS main.news_language AS SELECT * FROM tempDb.language_table");
		database.execSQL("CREATE TABLE IF NOT EXISTS main.news_saved_articles AS SELECT * FROM tempDb.save_table");
		database.execSQL("CREATE TABLE IF NOT EXISTS main.news_live_source AS SELECT * FROM tempDb.live_source_table");
		database.execSQL("CREATE TABLE IF NOT EXISTS main.news_live_source_dynamodb AS SELECT * FROM tempDb.live_source_table_dynamodb");

		// The old file must be detached before it is deleted on the next step, so the current
		// connection no longer holds it.
		database.execSQL("DETACH tempDb");

		deleteDatabase("magzterlive.db");

		database.execSQL("DROP TABLE IF EXISTS book_cat");
		database.execSQL("DROP TABLE IF EXISTS pub_Book_Details");
		database.execSQL("DROP TABLE IF EXISTS gold_analytics_table");
		database.execSQL("DROP TABLE IF EXISTS publisher_magazine_table");
		database.execSQL("DROP TABLE IF EXISTS publisher_magazine_issues_table");
		database.execSQL("DROP TABLE IF EXISTS publisher_book_table");

		// Clearing the flag makes initializeApp skip this migration on every later launch.
		PreferenceHelper.getInstance(this).putBoolean("db", false);
	}

	/**
	 * DataSyncTask reports back through onSyncComplete, which leads on to the splash timer.
	 */
	private void startLoginSync() {
		DataSyncTask dataSyncTask = new DataSyncTask();
		dataSyncTask.init(this, dbHelper);
		dataSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * First-install path only; StoreIdLoader reports back through onStoreLoaded, which then starts
	 * the login sync.
	 */
	private void startDataSync() {
		StoreIdLoader storeIdTask = new StoreIdLoader();
		storeIdTask.init(this, dbHelper);
		storeIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Builds the first user-details row. The age values come from the install referrer stored by
	 * TrackingReceiver, falling back to "8" and "0" when none was recorded. Both update stamps
	 * take the current time in milliseconds, and store and country default to "4" and "US".
	 */
	private void seedDefaults() {
		SharedPreferences prefs = getSharedPreferences("referral", 0);
		ContentValues cVal = new ContentValues();
		cVal.put("age_rating", prefs.getString("referrer_age_rating", "8"));
		cVal.put("age_block", prefs.getString("referrer_age_block", "0"));
		cVal.put("mag_lst_ad_dt", "1483747220");
		cVal.put("update_mag_banner_cat", System.currentTimeMillis() + "");
		cVal.put("update_magazines_for_category", System.currentTimeMillis() + "");
		cVal.put("store_id", "4");
		cVal.put("country_code", "US");
		PreferenceHelper.getInstance(this).putString("defaultStore", "US");
		dbHelper.saveUserDetails(cVal);
		// Also clears the migration flag, so a fresh install never reaches migrateDatabase.
		PreferenceHelper.getInstance(this).putBoolean("db", false);
	}

	/**
	 * Last step of the sync chain, reached from onSyncComplete or from the alert's Ok button.
	 */
	private void startSplashTimer() {
		if (!this.isFinishing()) {
			new BannerLoadTask2(SplashActivity.this, true).load();
			clearCache();

			// The three-second delay sets the splash's minimum display time; openNextScreen checks
			// isFinishing again in case the activity closed meanwhile.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					openNextScreen();
				}
			}, 3000L);

		}
	}

	/**
	 * Renames the stored folder to a sibling named .Evrorex off the main thread, then saves the
	 * new absolute path as user_storage on the main thread.
	 */
	private void hideStorageFolder(String oldName) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... folder) {
				String name = "";

				try {
					File originalDir = new File(folder[0]);
					String parent = originalDir.getParent();

					File hiddenDir = new File(parent, ".Evrorex");
					originalDir.renameTo(hiddenDir);
					name = hiddenDir.getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return name;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				// An empty name means the rename block threw, so the stored path stays as it was.
				if (s != null && !s.isEmpty()) {
					PreferenceHelper.getInstance(SplashActivity.this).putString("user_storage", s);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oldName);
	}

	/**
	 * The dialog can't be cancelled, so Ok is the only way on and it resumes the splash timer;
	 * nothing is shown if the activity is already finishing.
	 */
	private void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				// The alert only interrupts the start; it goes on once read.
				startSplashTimer();
			}
		});
		if (!this.isFinishing()) {
			builder.create().show();
		}
	}

	/**
	 * A stored validity longer than 12 digits is read as milliseconds and rewritten in seconds,
	 * e.g. 1234567890123 becomes 1234567890; a 10-digit value is kept. A logout starts only when
	 * the referrer holds both markers and the current time in seconds is past that validity.
	 */
	private void checkSmartZoneExpiry() {
		long pref = PreferenceHelper.getInstance(this).getLong("smartzone_valdity");
		String expiryDate = String.valueOf(pref);
		long currentDate = System.currentTimeMillis() / 1000;
		if (expiryDate.length() > 12) {
			pref = pref / 1000;
			PreferenceHelper.getInstance(this).putLong("smartzone_valdity", pref);
		}
		String referrer = getSharedPreferences("referral", 0).getString("referrer", "");
		if (referrer.contains("tcs")
				&& referrer.contains("splogin")
				&& currentDate > pref) {
			LogoutTask task = new LogoutTask(SplashActivity.this);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Login when there is no user row or its ID is empty; otherwise onboarding while the first-run
	 * flag is still true, and home after that.
	 */
	private void openNextScreen() {
		if (!isFinishing()) {
			Intent intent;
			if (user != null) {
				if (user.getUserID() != null && !user.getUserID().isEmpty()) {
					// First run: onboarding (store + interests) comes before Home, which clears the flag.
					intent = new Intent(this, PreferenceHelper.getInstance(this).getBoolean("APP_FIRST_TIME", true) ? UserChoiceActivity.class : HomeActivity.class);
				} else {
					intent = new Intent(this, LoginNewActivity.class);
				}
			} else {
				intent = new Intent(this, LoginNewActivity.class);
			}
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			this.finish();
		}
	}

	/**
	 * Runs from onPostCreate and again from the retry button, so each step must be safe to repeat.
	 * It saves the device ID and version code, renames a visible storage folder, then takes the
	 * first-install or returning path.
	 */
	private void initializeApp() {
		String androidId = Settings.Secure.getString(SplashActivity.this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		PreferenceHelper.getInstance(SplashActivity.this).putString("androidid", "" + androidId);

		String storageFolder = PreferenceHelper.getInstance(this).getString("user_storage", "");
		// Paths that already contain .Evrorex are left alone, so after one rename this step is
		// skipped.
		if (storageFolder != null && !storageFolder.equals("") && !storageFolder.contains(".Evrorex")) {
			hideStorageFolder(storageFolder);
		}

		// Both flags are unset on a fresh install; HomeActivity clears them.
		if (PreferenceHelper.getInstance(this).getBoolean("APP_FIRST_TIME", true) && PreferenceHelper.getInstance(this).getBoolean("APP_FIRST_TIME_V6", true)) {
			// An offline first install seeds nothing and only shows the retry panel; retry calls
			// this method again from the top.
			if (AppUtils.isNetworkConnected(this)) {
				noInternetLayout.setVisibility(View.GONE);
				seedDefaults();
				startDataSync();
			} else {
				noInternetLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// Both migrateDatabase and seedDefaults set this flag to false, so the migration runs
			// at most once.
			if (PreferenceHelper.getInstance(this).getBoolean("db")) {
				migrateDatabase();
			}

			startSyncIfOnline();
		}

		try {
			final PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			// Kept as a string; if the lookup fails it only logs and leaves the previous value in
			// place.
			PreferenceHelper.getInstance(this).putString("versioncode", "" + pInfo.versionCode);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by the returning path and onStoreLoaded; offline it only shows the retry panel.
	 */
	private void startSyncIfOnline() {
		if (!this.isFinishing()) {
			if (AppUtils.isNetworkConnected(SplashActivity.this)) {
				startLoginSync();
			} else {
				noInternetLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onProgress(String[] result) {
		if (this.isFinishing()) return;
	}

	@Override
	public void onSyncComplete() {
		// A pending title and message are shown only when both are non-empty, and both keys are
		// then blanked so the alert appears once; its Ok resumes the timer. Otherwise the timer
		// starts right away.
		if (!this.isFinishing()) {
			String message = PreferenceHelper.getInstance(context).getString("splogin_message", "");
			String title = PreferenceHelper.getInstance(context).getString("splogin_title", "");
			if (title != null && !title.isEmpty() && message != null && !message.isEmpty()) {
				showAlert(title, message);
				PreferenceHelper.getInstance(context).putString("splogin_message", "");
				PreferenceHelper.getInstance(context).putString("splogin_title", "");
			} else {
				startSplashTimer();
			}
		}
	}

	@Override
	public void onStoreLoaded() {
		// Moves the first-install chain on to the login sync, then logs the country from the newly
		// saved user details inside a short Flurry session.
		if (!this.isFinishing()) {
			startSyncIfOnline();

			FlurryAgent.onStartSession(SplashActivity.this);
			EventTracker eventTracker = new EventTracker(SplashActivity.this);
			eventTracker.logCountry(dbHelper.getUserDetails().getCountry_Code());
			FlurryAgent.onEndSession(SplashActivity.this);
		}
	}

	/**
	 * Opens the database when it is not already open and loads the user row; it has to run before
	 * any task or navigation that reads dbHelper or user.
	 */
	public void initDatabaseAndUser() {
		dbHelper = new MagazineDao(this);

		if (!dbHelper.openDatabase().isOpen()) {
			dbHelper.openWritableDatabase();
		}

		user = dbHelper.getUserDetails();

		// Currency tracking runs only after a CleverTap ID has been stored.
		if (!PreferenceHelper.getInstance(this).getString("clevertapID", "").equals("")) {
			AppUtils.trackCurrency(this, user.getUserID());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FacebookSdk.sdkInitialize(getApplicationContext());

		requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		setContentView(R.layout.activity_splash);
		context = this;

		// Must come before initializeApp, which onPostCreate calls once this method returns.
		initDatabaseAndUser();

		noInternetLayout = (LinearLayout) findViewById(R.id.layout_try_internet_connection);

		retryButton = (Button) findViewById(R.id.try_internet_connection);
		// Retry reruns the whole start sequence only when a connection is now present.
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AppUtils.isNetworkConnected(SplashActivity.this)) {
					noInternetLayout.setVisibility(View.GONE);
					initializeApp();
				} else {
					noInternetLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		// Dynamic shortcuts need API 25. On each launch they are replaced by two fixed entries,
		// plus a third when a last-read issue was saved.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("fragment", "mycollections");
			intent.setAction(Intent.ACTION_VIEW);
			ShortcutInfo shortcutMyCollections = new ShortcutInfo.Builder(this, "mycollection")
					.setShortLabel("My Collections")
					.setLongLabel("My Collections")
					.setIcon(Icon.createWithResource(context, R.drawable.app_shortcut_mycollection))
					.setIntent(intent)
					.build();

			Intent intent2 = new Intent(this, SearchActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.setAction(Intent.ACTION_VIEW);
			ShortcutInfo shortcutSearch = new ShortcutInfo.Builder(this, "search")
					.setShortLabel("Search")
					.setLongLabel("Search")
					.setIcon(Icon.createWithResource(context, R.drawable.app_shortcut_search))
					.setIntent(intent2)
					.build();
			PreferenceHelper sp = PreferenceHelper.getInstance(SplashActivity.this);
			String issueIdS = sp.getString("shortcut_issue_id","");
			// An empty issue ID means nothing has been read yet, so only the two fixed shortcuts
			// are set.
			if(!issueIdS.isEmpty()) {
				String issueId = sp.getString("shortcut_issue_id");
				String magazineId = sp.getString("shortcut_mag_id");
				String magazineName = sp.getString("shortcut_mag_name");
				sp.getString("shortcut_issue_name");
				String pageNo = sp.getString("shortcut_page_no");

				// Opens the saved issue at the saved page using the stored magazine and issue IDs.
				Intent intent3 = new Intent(this, IssueActivityNew.class);
				intent3.putExtra("magazine_id",magazineId);
				intent3.putExtra("isPush","1");
				intent3.putExtra("issueId",issueId);
				intent3.putExtra("pNo",pageNo);
				intent3.setAction(Intent.ACTION_VIEW);

				ShortcutInfo shortcutLastRead = new ShortcutInfo.Builder(this, "pdf")
						.setShortLabel("Last read")
						.setLongLabel("Last read (" + magazineName + ")")
						.setIcon(Icon.createWithResource(context, R.drawable.app_shortcut_mag))
						.setIntent(intent3)
						.build();
				shortcutManager.setDynamicShortcuts(Arrays.asList(shortcutMyCollections, shortcutSearch, shortcutLastRead));
			}else{
				shortcutManager.setDynamicShortcuts(Arrays.asList(shortcutMyCollections, shortcutSearch));
			}


		}
		
		// Notification channels exist from API 26; a failure here only logs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				CleverTapAPI.getDefaultInstance(this);
				CleverTapAPI.createNotificationChannel(getApplicationContext(),"evrorex", "evrorex", "evrorex",
						NotificationManager.IMPORTANCE_MAX, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Called before onPostCreate starts the sync, so an expired partner login starts its
		// logout first.
		checkSmartZoneExpiry();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The start sequence runs here, after onCreate has set up the views and dbHelper.
		initializeApp();
	}

	@Override
	public void onStop() {

		super.onStop();

	}

}
