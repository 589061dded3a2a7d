/*
 * Hosts the main screen: a bottom navigation bar whose four tabs swap fragments into one
 * container, plus the handling of login, subscription purchases, smart reading zones and home feed
 * refreshes. onCreate opens the local MagazineDao, loads the user, installs the tab listener and
 * only then reads the launch intent, so the intent extras decide which tab is clicked first. Most
 * flows end in performClick on a navigation item. The listener rebuilds a tab only when
 * selectedNavItem holds a different id, and clearSelectedTab resets that field so a click forces a
 * rebuild. Child screens report back through onActivityResult by request and result code, and
 * fragments, dialogs and helpers call back through the listener interfaces this class implements.
 * The library list is fetched in the background at creation and on every resume, and it only fills
 * the container while home, or no tab, is recorded.
 */
package com.evrorex.biblimags;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bolts.AppLinks;

import com.dci.evrorex.utils.Values;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.googleinappbilling.util.IabHelper;
import com.evrorex.biblimags.adapters.HomeSectionAdapter;
import com.evrorex.biblimags.analytics.UserDataApi;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.fragment.BannerFragment;
import com.evrorex.biblimags.fragment.CommunityFollowingFragment;
import com.evrorex.biblimags.fragment.FavouriteFragment;
import com.evrorex.biblimags.fragment.HomeFragment;
import com.evrorex.biblimags.fragment.LibraryTabsFragment;
import com.evrorex.biblimags.fragment.MyCollectionFragmentNew;
import com.evrorex.biblimags.fragment.SettingsFragment;
import com.evrorex.biblimags.fragment.VodafoneGoldPriceDialog;
import com.evrorex.biblimags.geofencing.fragment.GeoFenceDialog;
import com.evrorex.biblimags.geofencing.fragment.GeoFenceFragment;
import com.evrorex.biblimags.geofencing.fragment.SmartReadingDialogFragment;
import com.evrorex.biblimags.geofencing.fragment.SmartZoneMagazinesFragment;
import com.evrorex.biblimags.geofencing.mylocation.GeoModel;
import com.evrorex.biblimags.goldpayment.GoldPaymentActivity;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.AppConfigModel;
import com.evrorex.biblimags.models.Banners;
import com.evrorex.biblimags.models.Campaigns;
import com.evrorex.biblimags.models.Category;
import com.evrorex.biblimags.models.Forex;
import com.evrorex.biblimags.models.HomeSection;
import com.evrorex.biblimags.models.LibUser;
import com.evrorex.biblimags.models.MagDataResponse;
import com.evrorex.biblimags.models.OnMyDevice;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.models.UserFollow;
import com.evrorex.biblimags.pdf.WebPageActivity;
import com.evrorex.biblimags.search.SearchBibliActivity;
import com.evrorex.biblimags.task.ExpiryListener;
import com.evrorex.biblimags.task.GeoLocationTask;
import com.evrorex.biblimags.task.GoldPurchaseHandler;
import com.evrorex.biblimags.task.UpdateMagazineService;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.BarStyler;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.GoldProductIds;
import com.evrorex.biblimags.utils.GoldSubscriptionHelper;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;
import com.evrorex.biblimags.utils.StatusBarHelper;
import com.evrorex.biblimags.views.BannerViewNewCustom;
import com.evrorex.biblimags.views.Marker2;
import com.evrorex.biblimags.views.EvrorexTextViewDaysOne;
import com.evrorex.biblimags.views.TransparentProgressDialog;
import com.evrorex.biblimags.views.ViewCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the callback interfaces of its fragments, dialogs, adapters and helpers, so tab
 * changes, purchases and smart zone events from all of them are routed through this one activity.
 * Several callbacks share one body; for example, onMenuClicked and openMenu both go to
 * onHamburgerClick.
 */
public class HomeActivity extends AppCompatActivity implements
        View.OnClickListener,
        MenuItem.OnMenuItemClickListener,
        BannerViewNewCustom.BannerClickListener,
        ViewCallback,
        Marker2,
        FavouriteFragment.FragmentHost,
        GoldSubscriptionHelper.SubscriptionCallback,
        GoldPurchaseHandler.PurchaseResultListener,
        VodafoneGoldPriceDialog.VodafoneGoldPriceListener,
        GeoFenceDialog.GeoFenceListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        SmartReadingDialogFragment.ReadingDialogListener,
        GeoFenceFragment.GeoFenceActionListener,
        SmartZoneMagazinesFragment.SmartZoneActionListener,
        DrawerLayout.DrawerListener,
        HomeFragment.AccountListener,
        HomeSectionAdapter.HomeSectionCallbacks,
        ExpiryListener.Callback {
    /**
     * Shared database handle. setupBottomNavigation and refreshAfterLogin reopen it when it is
     * null, while showSmartReadingFragment and openLocation use a short-lived instance of their
     * own.
     */
    private MagazineDao localDatabase;
    private BottomNavigationView bottomNavigation;
    /**
     * Cached user row, replaced by reloadUserDetails. Many methods dereference it without a null
     * check, so init must load it in onCreate before any of them runs.
     */
    private UserDetails userDetails3;
    private ArrayList<Forex> forexList = new ArrayList<>();
    /**
     * Spinner shown while loadLibraryUsers waits for the server; onPreExecute recreates it if it
     * is null.
     */
    private TransparentProgressDialog loadingDialog2;
    /**
     * Set whenever a HomeFragment is created anywhere in the fragment tree and cleared when
     * another tab is shown. Every home feed refresh in this class is skipped while it is null.
     */
    private HomeFragment homeFragment;
    private SmartZoneMagazinesFragment smartZoneFragment;
    private GeoFenceFragment smartReadingFragment;
    private SettingsFragment settingsFragment;
    private MyCollectionFragmentNew myCollectionFragment;
    private FrameLayout activityMainLayout;
    /**
     * Holds R.string.screen_type. '1' forces portrait and prevents the finish on result 118; '3'
     * takes the tablet margin branch.
     */
    private String screenType;
    /**
     * Holds only unexpired library memberships and is handed to every new LibraryTabsFragment.
     */
    private ArrayList<LibUser> libraryUsers;
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Set by refreshProfileHeader from the local gold record of plan '1'.
     */
    private boolean isGoldUser;
    /**
     * Price dialog opened by showGoldPopup for partner logins; result 311 dismisses it.
     */
    private VodafoneGoldPriceDialog goldPopupFragment;
    private ProgressDialog progressDialog2;
    /**
     * Assigned on a worker thread by initLocalStoreAsync.
     */
    private UserDataApi localStore;
    private Context appContext;
    private View navHeaderView;
    /**
     * Location client built in onCreate, connected in onStart and disconnected in onStop. Its
     * onConnected callback drives the geofence launch path.
     */
    private GoogleApiClient googleApiClient;
    private ArrayList<Campaigns> campaigns = new ArrayList<>();
    private ArrayList<AppConfigModel> appConfigs = new ArrayList<>();
    private GoogleApiClient appIndexClient;
    private CircleOverlayView circleOverlayView;
    private EvrorexTextViewDaysOne titleTextView;
    private Location lastLocation = null;
    private AppBarLayout appBarLayout;
    /**
     * Verifies purchases with the stored auth token; onGoldStatusUpdated is the callback this
     * activity exposes for its result.
     */
    private GoldSubscriptionHelper syncController;
    private IabHelper iabHelper;
    /**
     * SKU of the Play purchase in progress. The request 10001 result picks the event name and
     * payment mode from it.
     */
    private String purchaseSku;
    /**
     * Gate for logPurchaseResult, which clears it so that at most one result is logged per
     * purchase.
     */
    private boolean isPurchasePending = false;
    ImageLoader imageLoader2;
    /**
     * Read once in onCreate from the 'referral' preferences. This copy only chooses the delay in
     * scheduleReferralCheck; handleReferral reads the preference again.
     */
    private String referrer;

    public static String selectedId = "0";
    /**
     * Result code any child can return to make this activity rebuild the home tab.
     */
    public static int resultCodeRefresh = 334;
    /**
     * Request code whose result refreshes continue reading, favourites and the because-you-read
     * sections.
     */
    private int requestCodeLogin = 104;
    /**
     * Tab currently built. 0 means none is recorded and -1 means a non-tab screen such as the
     * community list; otherwise it holds a navigation item id. The tab listener rebuilds only when
     * the clicked id differs from this value, and loadLibraryUsers only replaces the container
     * while it is 0 or home.
     */
    private int selectedNavItem = 0;
    private int requestCodeSearch = 333;
    /**
     * Static, so the two-press exit window in onBackPressed spans activity instances too.
     */
    private static long lastBackPressTime;

    /**
     * Runs when googleApiClient connects after onStart, and acts only for a launch whose
     * isGeoFence extra is true. With the GPS provider on, it looks up the last location at once.
     * Otherwise it asks for the location settings dialog, whose OK answer (request 1007) comes
     * back to checkLocationForSmartZone.
     */
    @Override
    public void onConnected(Bundle bundle) {
        boolean f = SessionUtils.sessionFlag;

        if (getIntent().hasExtra("isGeoFence") &&
                getIntent().getBooleanExtra("isGeoFence", false)) {
            LocationManager lm = (LocationManager) appContext.getSystemService(
                    Context.LOCATION_SERVICE
            );
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                checkLocationForSmartZone();
            } else {
                requestLocationSettings();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // appContext is the activity itself, not the application context; toasts, preferences and
        // the smart zone lookups use it.
        appContext = this;
        super.onCreate(savedInstanceState);
        loadingDialog2 = new TransparentProgressDialog(HomeActivity.this);
        imageLoader2 = new ImageLoader(getApplicationContext());
        setContentView(R.layout.activity_home);
        // The home tab's sections (HomeFragment) sit inside the library tabs fragment.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                // The registration passes true, so this callback also fires for fragments nested
                // at any depth; that is how a HomeFragment created in a child fragment manager is
                // caught.
                if (f instanceof HomeFragment) {
                    homeFragment = (HomeFragment) f;
                }
            }
        }, true);

        // Only built here. The connect in onStart is what triggers onConnected.
        googleApiClient = new GoogleApiClient.Builder(appContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // The database must be open before init reads the user. openWritableDatabase is the
        // fallback when openDatabase returns a closed handle.
        localDatabase = new MagazineDao(this);
        if (!localDatabase.openDatabase().isOpen()) {
            localDatabase.openWritableDatabase();
        }
        initLocalStoreAsync();
        // init loads userDetails3, which loadLibraryUsers and the Crashlytics block below
        // dereference, so it has to run before them.
        init();

        screenType = this.getResources().getString(R.string.screen_type);
        DisplayMetrics metrics = new DisplayMetrics();

        // Screen type '1' locks the activity to portrait.
        if (this.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        activityMainLayout = findViewById(R.id.activity_main_new_layout);

        // Reads screenType, assigned just above; calling it earlier would dereference null.
        applyTabletMargins();


        // Starts the server fetch. Its result only fills the container if no other tab has been
        // recorded by the time it arrives.
        loadLibraryUsers();

        LocationManager lm = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        // The stored referrer only sets the delay of the referral routing scheduled by
        // handleIntentExtras.
        SharedPreferences sharedPreferences = getSharedPreferences("referral",Context.MODE_PRIVATE);
        referrer = sharedPreferences.getString("referrer","");

        bottomNavigation = findViewById(
                R.id.bottom_navigation
        );

        FirebaseCrashlytics.getInstance().setCustomKey("HomeActivity", toString());
        // Only a real account id is sent. Null, empty and '0' are treated as a guest throughout
        // this class.
        if (userDetails3 != null && userDetails3.getUserID() != null && !userDetails3.getUserID().isEmpty() && !userDetails3.getUserID().equals("0")) {
            FirebaseCrashlytics.getInstance().setUserId(userDetails3.getUserID());
        }

        appIndexClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // Referred users are sent to the referral web page with request 1230, with a fade instead
        // of the default transition.
        if (AppUtils.isReferred(this) && !isGoldUser) {
            Intent i = new Intent(HomeActivity.this, ReferralWebPageActivity.class);
            startActivityForResult(i, 1230);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        circleOverlayView = (CircleOverlayView) findViewById(R.id.circleView);

        // Every launch resets the video preference to muted. commit writes it to storage before
        // returning.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("IS_VIDEO_MUTED", true).commit();

        incrementAppLaunchCount();

        // Runs last. It reloads the user, installs the tab listener and then applies the launch
        // intent, which may click tabs and replace the container.
        setupBottomNavigation();
    }

    /**
     * Slides the bar down by its own height over 300 ms and only sets it GONE once the slide ends,
     * so the layout does not jump mid-animation. onRefresh and onShow call it; onDetach2 reverses
     * it.
     */
    private void hideBottomNavigation() {
        bottomNavigation.animate().translationY(bottomNavigation.getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bottomNavigation.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the user's library memberships on a worker thread, rewrites the local library table
     * and the 'libraryIdList' preference, then shows LibraryTabsFragment with the active
     * memberships. Without a network it shows the tabs with an empty list straight away.
     */
    private void loadLibraryUsers() {
        // A stored library user id of 'null' or empty leaves id at 0. A non-numeric value, or
        // missing user details, is caught and printed.
        int id = 0;
        try {
            if (!userDetails3.getLibUsrId().equalsIgnoreCase("null") &&
                    !userDetails3.getLibUsrId().equalsIgnoreCase("")) {
                id = Integer.parseInt(userDetails3.getLibUsrId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AppUtils.isNetworkConnected(this)) {
            loadingDialog2.setCanceledOnTouchOutside(false);
            // Runs on the thread pool executor, so it does not wait behind other AsyncTasks queued
            // on the default serial executor.
            new AsyncTask<String, Void, List<LibUser>>() {
                @Override
                protected List<LibUser> doInBackground(String... strings) {

                    ApiServices apiServices = ApiServiceFactory.createLegacyServicesV4Service();


                    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    String wifiName = "";
                    if (AppUtils.isWifiConnected(HomeActivity.this)) {
                        wifiName = AppUtils.getWifiSsid(HomeActivity.this);
                    }
                    // strings[0] is the user id passed to executeOnExecutor. The Wi-Fi name is
                    // looked up again here and sent only while Wi-Fi is connected; otherwise an
                    // empty name is sent.
                    Call<List<LibUser>> call = apiServices.getBibliUserLib(strings[0], wifiName,
                            "android", "en",
                            userDetails3.getCountry_Code(), userDetails3.getStoreID()
                    );

                    try {
                        List<LibUser> bibliUsers;
                        // execute blocks this worker thread until the server answers. Any failure,
                        // including a parse error in the loop, drops to the catch and returns
                        // null.
                        Response<List<LibUser>> response = call.execute();

                        bibliUsers = response.body();
                        // The table is cleared before the loop, so a failure partway through
                        // leaves only the rows saved so far. The 'libraryIdList' preference keeps
                        // its old value in that case, because it is written after the loop.
                        localDatabase.clearLibraryUsers();
                        String libid = "";
                        if (bibliUsers != null) {
                            for (int i = 0; i <= bibliUsers.size() - 1; i++) {
                                // A membership is active when expire_date is '0' (no expiry) or a
                                // Unix time in seconds later than now; null or empty dates are
                                // skipped. With now = 1000, '0' and '1500' are kept and '900' is
                                // dropped. A date that is not a number throws and ends the whole
                                // fetch.
                                if (bibliUsers.get(i).getExpire_date() != null &&
                                        !bibliUsers.get(i).getExpire_date().isEmpty() &&
                                        (bibliUsers.get(i).getExpire_date().equals("0") ||
                                                System.currentTimeMillis() / 1000 < Long.parseLong(bibliUsers.get(i).getExpire_date()))) {
                                    ContentValues values = new ContentValues();
                                    values.put("lib_id", bibliUsers.get(i).libId);
                                    values.put("lib_name", bibliUsers.get(i).libName);
                                    values.put("lib_type", bibliUsers.get(i).libraryType);
                                    // New ids go in front, so ids 5, 7 and 9 arriving in that
                                    // order give '9,7,5'.
                                    if (libid.length() > 0) {
                                        libid = bibliUsers.get(i).libId + "," + libid;
                                    } else {
                                        libid = bibliUsers.get(i).libId;
                                    }
                                    localDatabase.saveLibraryUser(values);
                                }


                            }
                            PreferenceHelper.getInstance(appContext).putString("libraryIdList", libid);
                        }
                        // Returns the full server list, expired entries included, which is why
                        // onPostExecute filters it again.
                        return bibliUsers;
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(List<LibUser> libUsers) {
                    super.onPostExecute(libUsers);
                    if (loadingDialog2 != null) {
                        loadingDialog2.dismiss();
                    }
                    // A commit after onSaveInstanceState would throw, so the result is dropped
                    // instead; the next onResume fetches again.
                    if (getSupportFragmentManager().isStateSaved()) {
                        return;
                    }
                    if (libUsers != null && !isFinishing()) {
                        if (libraryUsers == null) {
                            libraryUsers = new ArrayList<>();
                        }
                        // The shared list is emptied and refilled in place with the same expiry
                        // rule used above.
                        libraryUsers.clear();

                        for (int k = 0; k < libUsers.size(); k++) {
                            if (libUsers.get(k).getExpire_date() != null &&
                                    !libUsers.get(k).getExpire_date().isEmpty() &&
                                    (libUsers.get(k).getExpire_date().equals("0") ||
                                            System.currentTimeMillis() / 1000 < Long.parseLong(libUsers.get(k).getExpire_date()))) {
                                libraryUsers.add(libUsers.get(k));
                            }
                        }
                        LibraryTabsFragment fragment = LibraryTabsFragment.newInstance(libraryUsers);
                        // Only replaces the container while home or no tab is recorded, so a user
                        // who switched tabs during the fetch keeps that tab.
                        if (selectedNavItem == 0 || selectedNavItem == R.id.navigation_home)
                            showFragment(fragment);
                    } else {
                        // A null result (failed fetch) still gets empty tabs, under the same tab
                        // condition.
                        libraryUsers = new ArrayList<>();
                        LibraryTabsFragment fragment = LibraryTabsFragment.newInstance(libraryUsers);
                        if (selectedNavItem == 0 || selectedNavItem == R.id.navigation_home)
                            showFragment(fragment);
                    }

                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The dialog may have been released, so it is recreated before show.
                    if (loadingDialog2 == null) {
                        loadingDialog2 = new TransparentProgressDialog(HomeActivity.this);
                    }

                    loadingDialog2.show();

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userDetails3.getUserID(), AppUtils.getWifiSsid(this));
        } else {
            // When offline, the empty tabs replace the container without the selectedNavItem
            // check.
            libraryUsers = new ArrayList<>();
            LibraryTabsFragment fragment = LibraryTabsFragment.newInstance(libraryUsers);
            showFragment(fragment);
        }


    }

    /**
     * Replaces whatever is in activity_main_new_layout. commit is asynchronous, so the fragment
     * attaches on a later main-thread pass. The tag passed is the fragment's own tag, which is
     * null for a fragment just created.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.activity_main_new_layout, fragment, fragment.getTag());
        transaction.commit();
    }

    /**
     * isBookmark reaches the fragment as its 'bookmarks' argument. The home and smart zone
     * references are dropped, so callbacks aimed at them are skipped while collections is shown.
     */
    private void showMyCollections(boolean isBookmark) {
        if (!isFinishing()) {
            setStatusBarColor(R.color.collectionStatusColor);
            selectedNavItem = R.id.navigation_my_collections;
            myCollectionFragment = MyCollectionFragmentNew.newInstance();
            Bundle bundle = new Bundle();
            bundle.putBoolean("bookmarks", isBookmark);
            myCollectionFragment.setArguments(bundle);
            showFragment(myCollectionFragment);
            homeFragment = null;
            smartZoneFragment = null;
        }
    }

    /**
     * Rebuilds the library tabs from the last list loadLibraryUsers stored; that list is empty
     * until the first fetch returns.
     */
    private void showHomeFragment() {
        if (!isFinishing()) {
            selectedNavItem = R.id.navigation_home;
            if (libraryUsers == null) {
                libraryUsers = new ArrayList<>();
            }
            LibraryTabsFragment fragment = LibraryTabsFragment.newInstance(libraryUsers);
            setStatusBarColor(R.color.status_bar_color);
            showFragment(fragment);
            smartZoneFragment = null;
            myCollectionFragment = null;
        }
    }

    /**
     * Picks one of two screens by the stored smart zone. A non-empty zone name with a validity
     * later than now shows that zone's magazines for the user's country. Anything else clears the
     * stored smart reading rows and shows the geofence screen. Both the validity and now are Unix
     * times in seconds.
     */
    private void showSmartReadingFragment() {
        if (!isFinishing()) {
            setStatusBarColor(R.color.smart_read_statusbar);
            selectedNavItem = R.id.navigation_srz;
            LocationManager lm =
                    (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

            PreferenceHelper.getInstance(this).getBoolean("smartReading", false);

            long time = System.currentTimeMillis() / 1000;
            String smartZoneName = PreferenceHelper.getInstance(this).getString("smartzone_name");
            long smartZoneValidity = PreferenceHelper.getInstance(this).getLong("smartzone_valdity");

            // The test is strictly greater: validity 5000 with now 4000 shows the zone list, while
            // now 5000 falls through to the geofence screen.
            if (!smartZoneName.equals("") && smartZoneValidity > time) {
                Bundle args = new Bundle();
                args.putString("country", userDetails3.getCountry_Code());
                smartZoneFragment = new SmartZoneMagazinesFragment();
                smartZoneFragment.setArguments(args);
                showFragment(smartZoneFragment);
            } else {
                // A separate DAO instance does the clearing, leaving the shared localDatabase
                // untouched.
                MagazineDao localDatabase = new MagazineDao(this);
                if (!localDatabase.openDatabase().isOpen()) {
                    localDatabase.openWritableDatabase();
                }
                localDatabase.clearSmartReading();

                Bundle args = new Bundle();
                // newInstance receives this activity, which implements
                // GeoFenceFragment.GeoFenceActionListener.
                smartReadingFragment = GeoFenceFragment.newInstance(this);
                smartReadingFragment.setArguments(args);
                showFragment(smartReadingFragment);
            }
            homeFragment = null;
            myCollectionFragment = null;
        }
    }

    /**
     * Hands the new fragment this activity through setContext, then swaps it in and drops the
     * other tab references.
     */
    private void showSettingsFragment() {
        if (!isFinishing()) {
            setStatusBarColor(R.color.newsPaperStatusColor);
            selectedNavItem = R.id.navigation_settings;
            settingsFragment = SettingsFragment.newInstance();
            settingsFragment.setContext(this);
            showFragment(settingsFragment);
            homeFragment = null;
            smartZoneFragment = null;
            myCollectionFragment = null;
        }
    }

    /**
     * Takes the first fragment the support manager holds, expected to be the tab container, and
     * asks its nested BannerFragment to reload. An empty fragment list, a different fragment type
     * or a missing child is swallowed by the catch.
     */
    private void refreshBannerFragment() {
        try {
            FragmentManager manager = getSupportFragmentManager();
            Fragment f = manager.getFragments().get(0);
            FragmentManager childFragmentManager = f.getChildFragmentManager();
            BannerFragment bannerFrag = (BannerFragment) childFragmentManager.findFragmentById(R.id.bannerFragment);
            if (bannerFrag != null) {
                bannerFrag.refreshBanners();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset whether or not the banner refresh ran.
        PreferenceHelper.getInstance(appContext).putInt("login", 0);
    }

    private void clearProfileHeader() {

    }

    /**
     * Setting 0 makes the next performClick on any tab rebuild it. It also lets a pending
     * loadLibraryUsers result replace the container.
     */
    private void clearSelectedTab() {
        selectedNavItem = 0;
    }

    /**
     * Posts the friend list JSON for the user's UuID. Once a body with a status arrives, it stores
     * the current time in seconds as 'fbsynctime'. A null body throws inside the try, so no time
     * is stored and syncFacebookIfDue tries again on a later launch. Users with no UuID, or a UuID
     * of '0', are skipped.
     */
    private void syncFacebookFriends(final String friendsList) {
        if (userDetails3 == null || userDetails3.getUuID() == null || userDetails3.getUuID().isEmpty() || userDetails3.getUuID().equalsIgnoreCase("0")) {
            return;
        }
        final String userId = userDetails3.getUuID();

        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... strings) {
                // The task is started with (friendsList, userId), so strings[1] is the user id and
                // strings[0] is the list.
                Call<UserFollow> followCall = ApiServiceFactory.createCommunityApiService().addFbFrnd(strings[1], strings[0]);

                try {
                    Response<UserFollow> response = followCall.execute();
                    UserFollow userFollow = response.body();
                    String status = userFollow.getStatus();
                    long currentTime = System.currentTimeMillis() / 1000;
                    PreferenceHelper.getInstance(appContext).putLong("fbsynctime", currentTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, friendsList, userId);


    }

    @Override
    public void onUserAuthenticated(String accessToken, String uid) {
        String sku = GoldProductIds.yearlyGoldSku;
    }

    /**
     * Only acts while a home fragment is alive: recently visited is reloaded and the adapter items
     * cleared.
     */
    @Override
    public void onClearRecentHistory() {
        if (homeFragment != null) {
            homeFragment.refreshRecentlyVisited();
            homeFragment.clearAdapterItems();
        }
    }

    /**
     * logPurchaseEvent and logPurchaseResult log nothing while this stored type is empty, so every
     * purchase path sets it first.
     */
    private void savePurchaseType(String type) {
        PreferenceHelper.getInstance(this).putString("purchase_type", type);
    }


    /**
     * color is a color resource id. On Lollipop and later the window paints the status bar and the
     * app bar, when present, takes the same color. On KitKat a tint helper draws it. Older
     * versions are left unchanged.
     */
    private void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(color));
            if (appBarLayout != null) {
                appBarLayout.setBackgroundColor(getResources().getColor(color));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarHelper helper = new StatusBarHelper(this);
            helper.setStatusBarTintEnabled(true);
            helper.setStatusBarTintColor(getResources().getColor(color));
        }
    }

    /**
     * Reloads the user row directly, styles the tab labels, installs the selection listener and
     * applies the launch intent. Result 121 calls it again, which reruns handleIntentExtras with
     * the same intent.
     */
    private void setupBottomNavigation() {
        if (localDatabase == null) {
            localDatabase = new MagazineDao(this);
            if (!localDatabase.openDatabase().isOpen()) {
                localDatabase.openWritableDatabase();
            }
        }

        userDetails3 = localDatabase.getUserDetails();

        bottomNavigation = findViewById(
                R.id.bottom_navigation
        );
        // The menu view is the bar's first child; without it neither the listener nor the intent
        // handling is set up.
        if (bottomNavigation.getChildCount() > 0) {
            if (bottomNavigation.getChildCount() > 0) {
                BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);

                for (int i = 0; i < menuView.getChildCount(); i++) {
                    BottomNavigationItemView iconView = (BottomNavigationItemView) menuView.getChildAt(i);
                    // Only the label shown for the selected item loses its padding and becomes
                    // bold.
                    final View largeLabel = iconView.findViewById(R.id.navigation_bar_item_large_label_view);

                    if (largeLabel instanceof TextView) {
                        largeLabel.setPadding(0, 0, 0, 0);
                        ((TextView) largeLabel).setTypeface(null, Typeface.BOLD);
                    }
                }
            }

            // Each branch rebuilds its tab only when selectedNavItem holds a different id, so
            // tapping the tab already shown leaves it alone. Returning true lets the bar mark the
            // item selected in every case.
            bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    if (homeFragment == null && smartZoneFragment == null
                            && smartReadingFragment == null) {
                        MyCollectionFragmentNew collectionFragment = myCollectionFragment;
                    }
                    int itemId = item.getItemId();
                    if (itemId == R.id.navigation_home) {
                            if (selectedNavItem != R.id.navigation_home) {
                                showHomeFragment();

                            }
                    } else if (itemId == R.id.navigation_settings) {
                            if (selectedNavItem != R.id.navigation_settings) {
                                showSettingsFragment();
                            }
                    } else if (itemId == R.id.navigation_srz) {
                            if (selectedNavItem != R.id.navigation_srz) {
                                showSmartReadingFragment();
                            }
                    } else if (itemId == R.id.navigation_my_collections) {
                            if (selectedNavItem != R.id.navigation_my_collections) {
                                showMyCollections(false);
                            }
                    }
                    return true;
                }
            });
            handleIntentExtras();
        }
    }


    /**
     * When the header view exists, fills its name, plan text and picture from a fresh user read,
     * and sets isGoldUser on the way. An active plan '1' gives true; plan '2', no plan or a guest
     * id gives false. Header is a nav-header view looked up via navHeaderView.
     */
    private void refreshProfileHeader() {
        if (navHeaderView != null) {

            TextView mTitle = (TextView) navHeaderView.findViewById(R.id.username);
            TextView mFullName = (TextView) navHeaderView.findViewById(R.id.profile);
            ImageView prufileImage = (ImageView) navHeaderView.findViewById(R.id.profile_image);

            reloadUserDetails();

            mFullName.setText(getResources().getString(R.string.profile));
            // A null, empty or '0' id is a guest: a guest title and the default circle picture,
            // with no background.
            if (userDetails3.getUserID() == null || userDetails3.getUserID().isEmpty() || userDetails3.getUserID().equals("0")) {
                isGoldUser = false;
                mTitle.setText(getResources().getString(R.string.guest));
                mFullName.setText(getResources().getString(R.string.profile));
                prufileImage.setImageResource(R.drawable.profile_circle);
                prufileImage.setBackgroundResource(0);
            } else {
                Log.v("ISGold User", "ISGold USer");
                if (localDatabase.hasActiveGold(userDetails3.getUuID(), "1")) {
                    Log.v("ISGold User Next", "ISGold USer Next");
                    isGoldUser = true;
                    mFullName.setText(getResources().getString(R.string.profile));
                } else if (localDatabase.hasActiveGold(userDetails3.getUuID(), "2")) {
                    isGoldUser = false;
                    mFullName.setText(getResources().getString(R.string.profile));
                } else {
                    isGoldUser = false;
                    mFullName.setText(getResources().getString(R.string.profile));
                }
                String userEmail = userDetails3.getUsrEmail();
                if (userEmail == null || userEmail.isEmpty()) {
                    mTitle.setText(getResources().getString(R.string.guest));
                } else {
                    mTitle.setText(userEmail);
                }

                String fbId = PreferenceHelper.getInstance(this).getString("fbId", "");
                // A Facebook user whose stored fbId is longer than one character gets their Graph
                // profile picture at 128 by 128, drawn as a circle.
                if (userDetails3.getIsFBUser() != null && !userDetails3.getIsFBUser().equals("") && !userDetails3.getIsFBUser().equals("0") && fbId.length() > 1) {
                    String url = "http://graph.facebook.com/" + userDetails3.getFb_graphid() + "/picture?width=128&height=128";
                    imageLoader2.loadCircularImage(url, prufileImage);
                }
            }
        }
        clearProfileHeader();
    }


    /**
     * Reads the launch intent in a fixed order. Each later matching extra clicks another tab and
     * so replaces what an earlier one showed; the community extra comes last and overrides them
     * all. The gold popup extra takes precedence over the referral routing.
     */
    private void handleIntentExtras() {
        // Clearing first means the first click below rebuilds its tab even if that id is already
        // recorded.
        clearSelectedTab();
        if (getIntent().hasExtra("showGoldPopup") &&
                getIntent().getBooleanExtra("showGoldPopup", false)) {
            if (getIntent().hasExtra("uniqId")) {
                String notificationId = getIntent().getStringExtra("uniqId");
                if (notificationId != null && !notificationId.isEmpty()) {
                    // The notification that opened this screen is marked read before the popup
                    // shows.
                    localDatabase.markNotificationRead(notificationId);
                }
            }
            showGoldPopup(true);
        } else if (PreferenceHelper.getInstance(this).getString("mag_temp_selected").length() != 0) {
            scheduleReferralCheck();
        }
        // A geofence launch opens smart reading; onConnected separately checks the location once
        // the client connects.
        if (getIntent().hasExtra("isGeoFence") &&
                getIntent().getBooleanExtra("isGeoFence", false)) {
            bottomNavigation.findViewById(R.id.navigation_srz).performClick();
        }
        if (getIntent().hasExtra("magazineHomePage") &&
                getIntent().getBooleanExtra("magazineHomePage", false)) {
            bottomNavigation.findViewById(R.id.navigation_home).performClick();
        }

        // 'fragment' values map to tabs: 'smartreadingzone' to smart reading, 'magazines' to home
        // and 'mycollections' to collections. Any other value is ignored.
        if (getIntent().hasExtra("fragment") && getIntent().getStringExtra("fragment").equals("smartreadingzone")) {
            bottomNavigation.findViewById(R.id.navigation_srz).performClick();
        } else if (getIntent().hasExtra("fragment") && getIntent().getStringExtra("fragment").equals("magazines")) {
            bottomNavigation.findViewById(R.id.navigation_home).performClick();
        } else if (getIntent().hasExtra("fragment") && getIntent().getStringExtra("fragment").equals("mycollections")) {
            bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
        }
        // SharingActivity's community link opens the community groups here.
        if (getIntent().hasExtra("Community")) {
            Bundle communityArgs = new Bundle();
            communityArgs.putString("userId", userDetails3.getUuID());
            communityArgs.putString("Country_Code", userDetails3.getCountry_Code());
            CommunityFollowingFragment communityFragment = new CommunityFollowingFragment();
            communityFragment.setArguments(communityArgs);
            // Not a tab: the library tabs loading meanwhile must not replace it.
            selectedNavItem = -1;
            showFragment(communityFragment);
        }
    }

    /**
     * Routes by the stored referrer string. The recorded tab is cleared first, so any tab click
     * here rebuilds its tab.
     */
    private void handleReferral(){
        clearSelectedTab();
        SharedPreferences sharedPreferences = getSharedPreferences("referral",Context.MODE_PRIVATE);
        String referrer = sharedPreferences.getString("referrer","");
        // A 'splogin' referrer (excluding the second marker tested in the same condition) opens
        // login with request 111 for guests only; signed-in users skip it.
        if (referrer.contains("splogin") && !referrer.contains("vodafone")) {
            if (userDetails3.getUserID() == null || userDetails3.getUserID().isEmpty() || userDetails3.getUserID().equals("0")) {
                PreferenceHelper.getInstance(this).putBoolean("collection_store_instance", false);
                startActivityForResult(new Intent(HomeActivity.this, LoginNewActivity.class), 111);
            }
            // With one more marker, the smart reading tab is also opened under its status color,
            // whether or not login was started.
            if (referrer.contains("splogin") && referrer.contains("tcs")) {
                setStatusBarColor(R.color.smart_readfab);
                bottomNavigation.findViewById(R.id.navigation_srz).performClick();
            }
        } else if (referrer.contains("smartreadingzone")) {
            // A 'smartreadingzone' referrer opens smart reading while the zone is valid. Otherwise
            // it opens at most ten times in total, counted in 'smartzone_referral_count'.
            int smartZoneReferralCount = PreferenceHelper.getInstance(this).getInt("smartzone_referral_count", 0);
            long time = System.currentTimeMillis() / 1000;
            long smartZoneValidity = PreferenceHelper.getInstance(this).getLong("smartzone_valdity");
            if (smartZoneValidity > time) {
                bottomNavigation.findViewById(R.id.navigation_srz).performClick();
            } else if (smartZoneReferralCount < 10) {
                // A stored count of 9 still opens the tab and saves 10; from then on only a valid
                // zone opens it.
                bottomNavigation.findViewById(R.id.navigation_srz).performClick();
                PreferenceHelper.getInstance(this).putInt("smartzone_referral_count", smartZoneReferralCount + 1);
            }
        } else {
            sharedPreferences.getString("referrer_block_gold_popup","0").equals("0");
        }
    }

    /**
     * Posts handleReferral on the main thread: at once for a referrer holding one marker, and
     * after 1.5 s otherwise. The delay is chosen from the referrer read in onCreate.
     */
    private void scheduleReferralCheck() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleReferral();
            }
        }, referrer.contains("tcs") ? 0 : 1500);
    }

    /**
     * Tags the purchase as coming from the home banner, then opens the payment screen with request
     * 55. A 65 result from it brings onActivityResult back to the home tab.
     */
    private void openGoldPayment() {
        savePurchaseType("Home Banner");
        Intent intent = new Intent(this, GoldPaymentActivity.class);
        intent.putExtra("isFromIssueActivity", "no");
        intent.putExtra("magazineId", "");
        intent.putExtra("magazineName", "");
        startActivityForResult(intent, 55);

    }

    /**
     * Queues the update work only while the activity is not finishing and a network is connected;
     * onResume calls it each time.
     */
    private void startMagazineUpdate() {
        if (isFinishing()) {
            return;
        }
        boolean isNetworkConnected = AppUtils.isNetworkConnected(this);
        if (isNetworkConnected) {
            UpdateMagazineService.enqueue(this, new Intent(this, UpdateMagazineService.class));
        }
    }

    /**
     * type is passed as the 'isGold' extra: the price dialog callbacks send '1' for one month, '2'
     * for lite and '3' for the free offer. A 311 result from this screen triggers verification and
     * 312 the failure dialog.
     */
    private void openFortumoPayment(String type) {
        Intent intent = new Intent(HomeActivity.this, FortumoPaymentActivity.class);
        intent.putExtra("isGold", type);
        startActivityForResult(intent, 310);
    }

    private void incrementAppLaunchCount() {
        // Increment total app launches
        int count = PreferenceHelper.getInstance(this).getLaunchCount();
        PreferenceHelper.getInstance(this).setLaunchCount(++count);
    }

    private void applyTabletMargins() {
        if (screenType.equalsIgnoreCase("3")) {
            int horizontalMargin = (int) AppUtils.dpToPixels(20, this);
            int bottomMargin = horizontalMargin;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(horizontalMargin, 0, horizontalMargin, bottomMargin);
        }
    }

    /**
     * Initialises the Facebook SDK and logs any App Link target URL carried by the launch intent.
     * Without a stored fbId nothing is synced.
     */
    private void syncFacebookIfDue(boolean forceSync) {
        FacebookSdk.sdkInitialize(this);
        Uri targetUrl =
                AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
            System.out.println("@@@ targetUrl " + targetUrl);
        }

        String fbId = PreferenceHelper.getInstance(this).getString("fbId", "");
        // A forced call always requests the friend list. Otherwise it asks only when no sync was
        // stored (0) or more than 48 hours, 172800 seconds, have passed.
        if (!fbId.isEmpty()) {
            if (forceSync) {
                requestFacebookFriends();
                return;
            }
            // With a last sync at 1000, now = 173801 gives 172801 and syncs, while now = 172000
            // does not.
            long lastSyncTime = PreferenceHelper.getInstance(this).getLong("fbsynctime");
            long now = System.currentTimeMillis() / 1000;
            // sync times are stored in seconds
            if (lastSyncTime == 0 || now - lastSyncTime > 48 * 60 * 60) {
                requestFacebookFriends();
            }
        }
    }

    /**
     * Anchors to the parentFrameLayout view. Concatenating with an empty string turns a null
     * message into the text 'null' instead of failing.
     */
    private void showSnackbar3(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.parentFrameLayout), "" + message, Snackbar.LENGTH_LONG);
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setGravity(Gravity.FILL_VERTICAL);
        tv.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * Made visible before the slide back to 0 starts, so the motion can be seen.
     */
    private void showBottomNavigation() {
        bottomNavigation.setVisibility(View.VISIBLE);
        // The animator keeps the last listener set on it. Without this one, the hide listener
        // would still run when this animation ends and set the bar GONE again.
        bottomNavigation.animate().translationY(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * If the dialog cannot be shown, the exception is printed and a long toast carries the message
     * instead.
     */
    private void showPaymentFailedDialog() {
        try {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(new ContextThemeWrapper(
                            this,
                            android.R.style.Theme_DeviceDefault_Light
                    ));

            builder.setTitle("Sorry");
            builder.setMessage("Payment Failed!");

            String positiveText = "Ok";
            builder.setPositiveButton(positiveText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            // The dialog has only an Ok button, which just dismisses it.
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Payment Failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the user-dependent state. The user row comes first because the Crashlytics key, the
     * forex lookup and GoldSubscriptionHelper all read it. The first-run preference flags are
     * turned off on every launch.
     */
    private void init() {
        Values.initialize();
        PreferenceHelper.getInstance(this).putBoolean("APP_FIRST_TIME", false);
        PreferenceHelper.getInstance(this).putBoolean("APP_FIRST_TIME_V6", false);

        reloadUserDetails();
        // The user details key is only sent on the Google store build when Play services are
        // available.
        if (SessionUtils.getStore().equals("Google") && AppUtils.isGooglePlayAvailable(this)) {
            FirebaseCrashlytics.getInstance().setCustomKey("UserDetails", userDetails3.toString());
        }
        //  Forex rates
        forexList = localDatabase.getForexRates(userDetails3.getCountry_Code());

        if (forexList.size() != 0) {
            String currencyCode = forexList.get(0).getCurrencyCode();
            forexList.get(0).getDcr();
        }

        progressDialog2 = new ProgressDialog(this, R.style.Theme_PurchaseMessage);

        appConfigs.clear();
        appConfigs = localDatabase.getAppConfigs();

        // The helper shares progressDialog2, the database and localStore with this activity, then
        // receives the user details.
        syncController = new GoldSubscriptionHelper(this, progressDialog2, localDatabase, localStore);
        syncController.setUserDetails(userDetails3);

        // Not forced, so the friend list is only requested once the 48-hour window has passed.
        syncFacebookIfDue(false);

        // The billing helper that onDestroy disposes and Play purchase results hand on.
        if (SessionUtils.getStore().equals("Google") && AppUtils.isGooglePlayAvailable(this)) {
            iabHelper = new IabHelper(this, new Values().getPublicKey());
            iabHelper.startSetup(null);
        }
    }

    /**
     * Used after login and similar results. It reloads the user, redraws the header, rebuilds the
     * tab currently selected in the bar and refetches the library list for the new account.
     */
    private void refreshAfterLogin() {
        // Clearing the recorded tab is what lets the clicks below rebuild a tab that is already
        // selected.
        clearSelectedTab();

        if (localDatabase == null) {
            localDatabase = new MagazineDao(this);
            if (!localDatabase.openDatabase().isOpen()) {
                localDatabase.openWritableDatabase();
            }
        }
        reloadUserDetails();

        refreshProfileHeader();
        // Home also reloads its banners after the rebuild; for collections the rebuild is all that
        // happens.
        if (bottomNavigation.getSelectedItemId() == R.id.navigation_home) {
            bottomNavigation.findViewById(R.id.navigation_home).performClick();
            refreshBannerFragment();
        } else if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections) {
            bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
        }

        loadLibraryUsers();

    }

    /**
     * Runs only with a non-null, non-empty user id ('0' included) and a live home fragment. It
     * reloads bookmarks and clears the 'bookmark_click' preference, so a later request 145 result
     * does not repeat the reload.
     */
    private void resetCollectionsView() {
        if (userDetails3 != null && userDetails3.getUserID() != null && !userDetails3.getUserID().isEmpty()) {
            if (homeFragment != null) {
                homeFragment.loadBookmarks(false);
                homeFragment.clearAdapterItems();
                PreferenceHelper.getInstance(this).putBoolean("bookmark_click", false);
            }
        }
    }

    /**
     * Builds its own location client, separate from googleApiClient. It asks whether the settings
     * allow high-accuracy updates every 10 s, fastest 5 s.
     */
    private void requestLocationSettings() {
        final GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API).build();
        mGoogleApiClient.connect();

        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        // Marks location as required for the request, which changes how the resolution dialog
        // presents the choice.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final com.google.android.gms.common.api.Status status = result.getStatus();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("@@@@", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("@@@@", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            // The user's answer returns to onActivityResult with request 1007,
                            // where RESULT_OK reruns checkLocationForSmartZone.
                            status.startResolutionForResult(HomeActivity.this, 1007);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("@@@@", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("@@@@", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    /**
     * Needs at least one of the fine or coarse location permissions (0 is
     * PackageManager.PERMISSION_GRANTED) and a connected googleApiClient.
     */
    private void checkLocationForSmartZone() {
        // Cleared first so the later tab click rebuilds smart reading even if it is already
        // recorded.
        clearSelectedTab();
        if (ContextCompat.checkSelfPermission(appContext, "android.permission.ACCESS_FINE_LOCATION") != 0
                && ContextCompat.checkSelfPermission(appContext, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            return;
        }
        if (ContextCompat.checkSelfPermission(appContext, "android.permission.ACCESS_FINE_LOCATION") != 0
                && ContextCompat.checkSelfPermission(appContext, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            return;
        }
        // getLastLocation can return null when no fix is cached; in that case nothing happens.
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        lastLocation = location;
        if (location != null) {
            location.getLongitude();
            lastLocation.getLatitude();
            lastLocation.getAltitude();
            // the task looks up smart reading zones for the location and reports the result
            new GeoLocationTask(appContext, lastLocation, "Arrival") {
                @Override
                public void onGeoModelLoaded(GeoModel model) {
                    // The tab is clicked only when the model comes back with at least one zone
                    // entry; exceptions from the click are printed.
                    if (model != null && model.getData().size() > 0) {
                        try {
                            bottomNavigation.findViewById(R.id.navigation_srz).performClick();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
    }

    /**
     * Disposes the billing helper and always drops the reference, so later calls find nothing to
     * dispose.
     */
    private void disposeIabHelper() {
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        iabHelper = null;
    }

    /**
     * Each event opens and closes its own Flurry session around the tracker call.
     */
    private void logHomeEvent(String name, String type, String category) {
        FlurryAgent.onStartSession(this);
        EventTracker tracker = new EventTracker(this);
        tracker.logScreenEvent("HomeActivity", name, type, category);
        FlurryAgent.onEndSession(this);
    }

    /**
     * Logs at most one result per pending purchase. The flag is cleared before anything else, so a
     * log skipped for lack of a purchase type still consumes it.
     */
    private void logPurchaseResult(String result, String orderId) {
        if (!isPurchasePending) {
            return;
        }
        isPurchasePending = false;

        PreferenceHelper prefs = PreferenceHelper.getInstance(this);
        String uuid = userDetails3.getUserID();
        // A null user id is sent as an empty string.
        if (uuid == null) {
            uuid = "";
        }

        String purchaseType = prefs.getString("purchase_type", "");
        if (purchaseType == null || purchaseType.isEmpty()) {
            return;
        }

        try {
            FlurryAgent.onStartSession(this);
            EventTracker tracker = new EventTracker(this);
            tracker.logPurchaseResult(purchaseType, result, uuid, orderId);
            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the 'purchase_type' stored by savePurchaseType; tracking failures are printed and do
     * not reach the caller.
     */
    private void logPurchaseEvent(String eventName) {
        PreferenceHelper prefs = PreferenceHelper.getInstance(this);
        String purchaseType = prefs.getString("purchase_type", "");
        if (purchaseType == null || purchaseType.isEmpty()) {
            return;
        }

        try {
            FlurryAgent.onStartSession(this);
            EventTracker tracker = new EventTracker(this);
            tracker.logPurchaseSuccess(purchaseType, eventName);
            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks collections to refresh, then switches to it. With collections already recorded, the
     * click does not rebuild the tab.
     */
    @Override
    public void onBookmarksClick() {
        PreferenceHelper.getInstance(this).setCollectionRefresh(true);
        bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
    }

    /**
     * Unlike onBookmarksClick, clears the recorded tab first, so collections is always rebuilt.
     */
    public void onCollectionsClick() {
        clearSelectedTab();
        bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
    }

    /**
     * Handles every child result by request and result code. Many checks return early, so their
     * order matters. For example, result 101 returns before the Play purchase block, and results
     * 115, 118, 150, 140, 1 and 2 return before the gold popup codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is ignored entirely.
        if (requestCode == 0) {
            return;
        }
        // Cleared so that the tab clicks in the branches below rebuild their tabs.
        clearSelectedTab();
        if (!SessionUtils.getStore().equals("Google") || !AppUtils.isGooglePlayAvailable(this)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == 111) {
            refreshAfterLogin();
        }

        // Success (65) from the payment screen opened by openGoldPayment: back to home with the
        // header redrawn. New users ('isNewUser' = '1') are also offered auto login.
        if (requestCode == 55 && resultCode == 65) {
            bottomNavigation.findViewById(R.id.navigation_home).performClick();
            refreshProfileHeader();
            if (PreferenceHelper.getInstance(this).getString("isNewUser").equals("1")) {
                AppUtils.showAutoLoginDialog(this);
            }

        }

        // Request 120 with result 101 logs the event with the user id and verifies the purchase
        // with the stored auth token. The return skips the generic 101 handling below.
        if (requestCode == 120 && resultCode == 101) {
            String productName = data.getExtras().getString("subscription");
            String transactionId = data.getExtras().getString("issueId");

            logPurchaseEvent("Braintree: " +
                    userDetails3.getUserID());
            if (syncController != null) {
                syncController.verifyPurchase(PreferenceHelper.getInstance(this).getAuthToken(this));
            }
            return;
        }


        // Back from the login request: each home section flagged in preferences is refreshed and
        // its flag cleared, continue reading at adapter index 1 and favourites at index 2.
        if (requestCode == requestCodeLogin) {
            boolean showContinueRead = PreferenceHelper.getInstance(this).getBoolean("home_contimue_read_refresh", false);
            if (showContinueRead) {
                PreferenceHelper.getInstance(this).putBoolean("home_contimue_read_refresh", false);
                if (homeFragment != null) {
                    homeFragment.refreshContinueReading();
                    homeFragment.removeItemAt(1);
                }
            }

            boolean showFavorites = PreferenceHelper.getInstance(this).getBoolean("home_favourite_refresh", false);
            if (showFavorites) {
                PreferenceHelper.getInstance(this).putBoolean("home_favourite_refresh", false);
                if (homeFragment != null) {
                    homeFragment.refreshFavorites();
                    homeFragment.removeItemAt(2);
                }
            }

            resetCollectionsView();

            // Builds up to two because-you-read sections from the issues on the device, limit 2.
            int limit = 2;
            String planId = "2";

            // planId stays '2' unless the user has an active plan '1' gold record.
            boolean isGold = localDatabase.hasActiveGold(userDetails3.getUuID(), "1");
            if (isGold) {
                planId = "1";
            }
            ArrayList<OnMyDevice> recentIssues = new ArrayList<>();
            recentIssues = localDatabase.getOnMyDevices2("1", userDetails3.getAgeRating());
            int issueCount = recentIssues.size();
            // With five device issues, issueCount is cut to 2; with one, it stays 1.
            if (issueCount > limit) {
                issueCount = 2;
            }

            String issueName;
            if (recentIssues.size() > 0 && showContinueRead) {
                // Sections are only built when the continue-reading flag was set. For issue i, the
                // title names issue i and the subtitle names issue i+1 when one exists. With
                // issues A, B, C: i=0 gives A and B, and i=1 gives B and C. With exactly two, i=1
                // gives B and an empty name.
                for (int i = 0; i < issueCount; i++) {
                    issueName = "";
                    if (recentIssues.size() > i + 1) {
                        issueName = recentIssues.get(i + 1).getMn();
                    }

                    ArrayList sectionItems = new ArrayList<>();
                    ArrayList<HomeSection> sections = new ArrayList<>();
                    sections.add(
                            new HomeSection(
                                    "BECAUSE YOU READ " + recentIssues.get(i).getMn(),
                                    "BECAUSE YOU READ " + issueName,
                                    8,
                                    sectionItems,
                                    false
                            )
                    );
                    if (homeFragment != null) {
                        homeFragment.addArticleSections(sections, recentIssues.get(i).getMn());
                        homeFragment.clearAdapterItems();
                    }


                    // One ExpiryListener per issue, given the issue's id and name, the plan, and
                    // the user's store and age rating. It receives this activity, which implements
                    // ExpiryListener.Callback.
                    new ExpiryListener(this, recentIssues.get(i).getMid(), planId, userDetails3.getStoreID(), userDetails3.getAgeRating(), recentIssues.get(i).getMn());
                }
            } else {
                // Without recent issues or the continue-reading flag, recently visited is
                // refreshed and index 3 removed instead.
                if (homeFragment != null) {
                    homeFragment.refreshRecentlyVisited();
                    homeFragment.removeItemAt(3);
                }
            }
        }

        // After request 145, bookmarks are reloaded only if the 'bookmark_click' preference was
        // set.
        if (requestCode == 145) {
            boolean refreshBookmarks = PreferenceHelper.getInstance(this).getBoolean("bookmark_click", false);
            if (refreshBookmarks) {
                resetCollectionsView();
            }
        }
        // Result 420 rebuilds collections when it is the selected tab.
        if (resultCode == 420) {
            if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections) {

                bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
            }
        }
        // Any other 101 is a gold payment success: verify and stop.
        if (resultCode == 101) {
            Log.v("AppLog", "Gold Payment Sucess");
            syncController.verifyPurchase(PreferenceHelper.getInstance(this).getAuthToken(this));
            return;
        }

        // Coordinates returned while smart reading is selected go to the geofence fragment. Any
        // other 111 is treated as a finished login.
        if (resultCode == 111) {
            if (bottomNavigation.getSelectedItemId() == R.id.navigation_srz
                    && data.hasExtra("latitude") && data.hasExtra("longitude")) {
                if (smartReadingFragment != null) {
                    smartReadingFragment.handleCoordinates(data.getStringExtra("latitude"), data.getStringExtra("longitude"));
                }
            } else {
                refreshAfterLogin();
            }
            return;
        }

        // These codes need no further work; returning stops the later checks.
        if (resultCode == 421) {
            return;
        }

        if (resultCode == 422) {
            return;
        }

        if (resultCode == 101) {
            syncController.verifyPurchase(PreferenceHelper.getInstance(this).getAuthToken(this));
            return;
        }
        if (data != null) {
            // Play billing result (request 10001, RESULT_OK): the purchase JSON and the account
            // come from the returned extras.
            if (10001 == requestCode && -1 == resultCode) {
                String receipt = data.getStringExtra("INAPP_PURCHASE_DATA");


                String accountId = data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");

                String userId = userDetails3.getUserID();
                String sku = purchaseSku;
                String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String paymentMode = "1";
                String flurryType = getResources().getString(R.string.flurry_payment_mode_google);
                String flurryName = getResources().getString(R.string.flurry_payment_type_gold);

                // The SKU started by this activity picks the event name and payment mode: '2' for
                // the two lite SKUs and '1' for all others.
                if (purchaseSku.equalsIgnoreCase(GoldProductIds.specialMonthlySku)) {
                    String tapJoySku = GoldProductIds.specialMonthlySku;
                    flurryName = "Gold TapJoy";
                    paymentMode = "1";
                } else if (purchaseSku.equalsIgnoreCase(GoldProductIds.yearlyGoldSku)) {
                    flurryName = getResources().getString(R.string.flurry_payment_type_gold);
                    paymentMode = "1";
                } else if (purchaseSku.equalsIgnoreCase(GoldProductIds.yearlyOfferSku)) {
                    flurryName = getResources().getString(R.string.flurry_payment_type_gold);
                    paymentMode = "1";
                } else if (purchaseSku.equalsIgnoreCase(GoldProductIds.familyShareSku)) {
                    flurryName = getResources().getString(R.string.flurry_payment_type_gold);
                    paymentMode = "1";
                } else if (purchaseSku.equalsIgnoreCase(GoldProductIds.monthlyLiteSku) ||
                        purchaseSku.equalsIgnoreCase(GoldProductIds.yearlyLiteSku)) {
                    flurryName = getResources().getString(R.string.flurry_payment_type_gold_lite);
                    paymentMode = "2";
                }

                String store = userDetails3.getCountry_Code();
                // The event is logged before the handler is built, so it records the attempt
                // whatever the server says later.
                logHomeEvent(flurryName, receipt, flurryType);
                // The handler gets the purchase data, the device id and iabHelper; its outcome
                // comes back through onPurchaseResult.
                GoldPurchaseHandler handler = new GoldPurchaseHandler(this,
                        userId,
                        sku,
                        receipt,
                        deviceId,
                        paymentMode,
                        "",
                        store,
                        accountId,
                        iabHelper
                );

            }
        }
        // A cancelled Play purchase (0 is RESULT_CANCELED) resets the new-user flag and keeps the
        // user details that call returns.
        if (requestCode == 10001 && resultCode == 0) {
            userDetails3 = AppUtils.resetNewUserFlag(this);
        }

        // OK from the location settings dialog opened by requestLocationSettings retries the smart
        // zone lookup.
        if (requestCode == 1007) {
            if (resultCode == -1) {
                checkLocationForSmartZone();
            }
        }

        // Result 115 from requests 119 or 190 raises the community refresh flags and goes home.
        // Any 115 returns here.
        if (resultCode == 115) {

            if (requestCode == 119 || requestCode == 190) {
                PreferenceHelper.getInstance(this).putBoolean("communitychange", true);
                PreferenceHelper.getInstance(this).putBoolean("topuser", true);
                PreferenceHelper.getInstance(this).putBoolean("fbfriends", true);
                bottomNavigation.findViewById(R.id.navigation_home).performClick();
            }
            return;
        }

        // Splits the temporarily selected magazines on commas. Fewer than four entries, outside
        // screen type '1', closes this activity. 'a,b,c' gives 3 and closes it; an empty
        // preference gives one empty entry, so it closes too.
        if (resultCode == 118) {

            if (!isFinishing()) {
                String selectedMagazines = PreferenceHelper.getInstance(HomeActivity.this).getString("mag_temp_selected");
                String[] strs = selectedMagazines.split(",");
                if (strs.length < 4 && !screenType.equals("1")) {
                    finish();
                }
            }
            return;
        }
        // A 'download' extra other than '0' refreshes the collection when that tab is selected and
        // its fragment exists.
        if (resultCode == 150) {
            if (data.hasExtra("download") && !data.getStringExtra("download").equals("0")) {
                String download;
                if (data != null) {
                    data.getExtras().getString("editionId");
                    download = data.getExtras().getString("download");
                } else {
                    download = "0";
                }

                if (download.equals("0")) {
                    return;
                }

                if (myCollectionFragment != null && bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections) {
                    myCollectionFragment.refreshCollection();
                }
            }
            return;
        }

        // Rebuilds collections when it is selected or its fragment is still held.
        if (resultCode == 140) {
            if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections || myCollectionFragment != null) {
                bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
            }

            return;
        }

        // Results 1 and 2 both refresh the screen as after a login.
        if (resultCode == 1) {
            refreshAfterLogin();
            return;
        }



        if (resultCode == 2) {
            refreshAfterLogin();
            return;
        }


        // No return here, so the checks below still run after the popup opens.
        if (resultCode == 781) {
            showGoldPopup(true);
        }

        // Success from the payment screen: the price dialog closes if it is showing, and the
        // purchase is verified.
        if (resultCode == 311) {

            if (goldPopupFragment != null && goldPopupFragment.isVisible()) {
                goldPopupFragment.dismiss();
                goldPopupFragment = null;
            }

            syncController.verifyPurchase(PreferenceHelper.getInstance(this).getAuthToken(this));
            return;
        }

        // Failure from the payment screen shows the failure dialog.
        if (resultCode == 312) {
            showPaymentFailedDialog();
            return;
        }

        // Result 126 reopens the gold offer.
        if (resultCode == 126) {
            showGoldPopup(true);
            return;
        }
        if (resultCode == 127) {

            return;
        }


        // With a zone fragment alive, the tab click is used. Otherwise the fragment is built
        // directly and the bar item is marked; the listener then sees the same recorded id and
        // skips a second rebuild.
        if (resultCode == 128) {
            if (smartZoneFragment != null) {
                bottomNavigation.findViewById(R.id.navigation_srz).performClick();
            } else {
                showSmartReadingFragment();
                bottomNavigation.setSelectedItemId(R.id.navigation_srz);
            }
            return;
        }

        // Request 120 with result 102 resets the new-user flag.
        if (requestCode == 120 && resultCode == 102) {
            userDetails3 = AppUtils.resetNewUserFlag(this);
        }

        // Result 121 rebuilds the navigation and reapplies the launch intent.
        if (resultCode == 121) {
            setupBottomNavigation();
            return;
        }

        // Reloads the user on a worker thread behind a progress dialog. The dialog closes 2 s
        // after the task ends, if the activity is still alive.
        if (resultCode == 116) {

            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    reloadUserDetails();
                    // publishProgress runs onProgressUpdate on the main thread, which is where the
                    // home tab is clicked.
                    publishProgress();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {

                    if (!isFinishing()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && progressDialog2 != null && progressDialog2.isShowing()) {
                                    progressDialog2.dismiss();
                                }
                            }
                        }, 2000);
                    }
                }

                @Override
                protected void onProgressUpdate(Void... values) {
                    if (!isFinishing()) {
                        bottomNavigation.findViewById(R.id.navigation_home).performClick();
                    }

                }

                @Override
                protected void onPreExecute() {
                    progressDialog2.setMessage(getString(R.string.please_wait_loading));
                    progressDialog2.setCanceledOnTouchOutside(false);
                    progressDialog2.setIndeterminate(true);
                    progressDialog2.show();
                }
            };

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }

        // resultCodeRefresh (334) goes back to the home tab unless the activity is finishing.
        if (resultCode == resultCodeRefresh) {
            if (isFinishing()) {
                return;
            }
            bottomNavigation.findViewById(R.id.navigation_home).performClick();
            return;
        }
    }

    /**
     * From any other tab, back returns to home and shows the bar again; since the recorded tab is
     * cleared first, home is rebuilt.
     */
    @Override
    public void onBackPressed() {
        clearSelectedTab();
        if (bottomNavigation.getSelectedItemId() != R.id.navigation_home) {
            bottomNavigation.findViewById(R.id.navigation_home).performClick();
            showBottomNavigation();
        } else {
            // On home, a second press within 2000 ms exits. Presses at 10000 and 11500 exit;
            // presses at 10000 and 12500 show the snackbar again and restart the window from
            // 12500.
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                showSnackbar3(getResources().getString(R.string.press_onceagain_exit));
            }

            lastBackPressTime = System.currentTimeMillis();
        }

    }

    public void onClicked(View view) {
        Rect rect = new Rect();

        float x = rect.exactCenterX();
        float y = rect.exactCenterY();

        circleOverlayView.setCenter(true, x, y);
    }

    /**
     * Dialog id 999, requested by onDatePickerRequested, builds a date picker that starts at the
     * date kept in AppUtils and reports to its listener. Dates after today cannot be picked. Any
     * other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 999:
                int myYear = AppUtils.year;
                dialog = new DatePickerDialog(this, AppUtils.dateSetListener,
                        myYear, AppUtils.month,
                        AppUtils.dayOfMonth);
                ((DatePickerDialog) dialog).getDatePicker().setMaxDate(System.currentTimeMillis());

                break;
        }

        return dialog;
    }

    /**
     * Only the Google store path created iabHelper in init, so only that path disposes it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (SessionUtils.getStore().equals("Google") && AppUtils.isGooglePlayAvailable(this)) {
            disposeIabHelper();
        }

    }

    /**
     * The item's order tells the menu groups apart; false is returned in every case.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Order 0 opens the side menu screen for the item id, with request 1009.
        if (item.getOrder() == 0) {
            PreferenceHelper.getInstance(this).putBoolean("collection_store_instance", false);
            startActivityForResult(
                    new Intent(HomeActivity.this, NewsSideMenuActivity.class)
                            .putExtra("fragmentid", item.getItemId()), 1009
            );
        } else if (item.getOrder() == 1) {

            final int id = item.getItemId();
            HashMap<String, Object> eventValue = new HashMap<>();
            eventValue.put("OS", "Android");
            // Order 1 treats the item id as an index into categories. The visit is tracked, then
            // that category's detail opens with the whole category and campaign lists.
            eventValue.put("Page", "MagCategory - " + item.getTitle().toString().trim());
            AppUtils.trackPageVisit(this, eventValue);

            HashMap<String, Object> userhashMap = new HashMap<>();
            userhashMap.put("OS", "Android");
            userhashMap.put("Type", "Category Page");
            userhashMap.put("Action", "HBP - " + categories.get(id).getName());
            userhashMap.put("Page", "Hamburger Page");
            AppUtils.trackAppClick(appContext, userhashMap);


            startActivity(
                    new Intent(HomeActivity.this, MagazineCategoryDetailActivity.class)
                            .putExtra("position", id)
                            .putExtra("categoryname", categories.get(id).getName())
                            .putExtra("categorymodel", categories)
                            .putExtra("campaginlist", campaigns)
                            .putExtra("flag", 0)
                            );

        } else {
            int id = item.getItemId();
        }

        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    /**
     * Clearing this flag on every pause lets the collection refresh run again after the next
     * return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PreferenceHelper.getInstance(this).putBoolean("hasRefreshMyCollection", false);
    }

    /**
     * Request 1 starts the subscription flow whether or not the permission was granted; it then
     * runs into the default case, which only breaks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:

                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    syncController.startSubscriptionFlow();
                } else {
                    syncController.startSubscriptionFlow();
                }
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The 'news_download' flag is consumed once. When it is false, it is set to true and
     * collections, if selected with a live fragment, reloads.
     */
    @Override
    protected void onRestart() {

        if (!PreferenceHelper.getInstance(this).getBoolean("news_download")) {

            PreferenceHelper.getInstance(this).putBoolean("news_download", true);
            if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections &&
                    myCollectionFragment != null) {
                myCollectionFragment.refreshCollection();
            }
        }

        super.onRestart();

    }

    /**
     * Every resume redraws the header, rebuilds collections if it is selected and refetches the
     * library list. Failures in those steps are printed, and the rest still runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshProfileHeader();
        try {
            if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections) {
                clearSelectedTab();
                bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();

            }
            loadLibraryUsers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bar is shown again on every resume, undoing any hide from scrolling.
        onDetach2();

        startMagazineUpdate();

    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Connecting googleApiClient here leads to onConnected and the geofence launch path.
     */
    @Override
    public void onStart() {
        super.onStart();
        appIndexClient.connect();
        googleApiClient.connect();
        Action viewAction = Action.newAction(
                "http://schema.org/ViewAction",
                "Home Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.example.maglibrary/http/host/path")
        );
    }

    /**
     * Both clients are disconnected here, matching the connects in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        Action viewAction = Action.newAction(
                "http://schema.org/ViewAction",
                "Home Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.example.maglibrary/http/host/path")
        );
        appIndexClient.disconnect();
    }

    /**
     * The price dialog's choices map to the payment type codes '1', '2' and '3'.
     */
    @Override
    public void onOneMonthPurchase() {
        String type = "1";
        openFortumoPayment(type);
    }

    @Override
    public void onLitePurchase() {
        String type = "2";
        openFortumoPayment(type);
    }

    @Override
    public void onTryFreeOffer() {
        String type = "3";
        openFortumoPayment(type);
    }

    /**
     * '1' means the server accepted the purchase: the event is logged, the stored pending purchase
     * is cleared and the gold status verified.
     */
    @Override
    public void onPurchaseResult(String result, String orderId) {
        if (result.equalsIgnoreCase("1")) {
            // success
            logPurchaseEvent(orderId);
            PreferenceHelper.getInstance(this).setPendingPurchase("");
            syncController.verifyPurchase(PreferenceHelper.getInstance(this).getAuthToken(this));
        } else if (result.equalsIgnoreCase("-2")) {
            // '-2' means no connection: the failure is logged and shown, and the pending purchase
            // is kept.
            userDetails3 = AppUtils.resetNewUserFlag(this);
            // no internet
            logPurchaseResult(getResources().getString(R.string.flurry_record_no_internet), orderId);
            showSnackbar3(getResources().getString(R.string.please_check_your_internet));
        } else {
            // Any other value is a failed validation: it is logged and shown, and the pending
            // purchase is cleared.
            userDetails3 = AppUtils.resetNewUserFlag(this);
            logPurchaseResult(getResources().getString(R.string.flurry_record_server_validation_failed), orderId);
            showSnackbar3(getResources().getString(R.string.some_thing_went_wrong));
            PreferenceHelper.getInstance(this).setPendingPurchase("");
        }

    }


    @Override
    public void onHamburgerClick() {

    }

    @Override
    public void onMenuClicked() {
        onHamburgerClick();
    }

    @Override
    public void openMenu() {
        onHamburgerClick();
    }

    @Override
    public void onRefresh() {
        // Lists call this when they scroll down; onDetach2 shows the bar again.
        hideBottomNavigation();
    }

    @Override
    public void onStartReading() {
        showSmartReadingFragment();
    }

    @Override
    public void onContinueReading() {
        // "Continue Reading" lists the issues on the device, kept under My Collections.
        clearSelectedTab();
        bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
    }

    /**
     * Hides the bar with the same slide as onRefresh.
     */
    @Override
    public void onShow() {
        hideBottomNavigation();
    }

    /**
     * Also called from onResume, so the bar is restored whenever the activity comes back.
     */
    @Override
    public void onDetach2() {
        showBottomNavigation();
    }

    @Override
    public void onGeoFenceEvent(String welcomeText, String dynamicImage, String type) {
        showGeoFenceOrPasscode(welcomeText, dynamicImage, type);
    }

    /**
     * Puts the zone name in the title when one is stored.
     */
    public void showGeoFenceOrPasscode(String welcomeText, String dynamicImage, String type) {
        String smartZoneName = PreferenceHelper.getInstance(appContext).getString("smartzone_name");
        String locationName = PreferenceHelper.getInstance(appContext).getString("smartzone_lastlocation_name");
        String passcode = PreferenceHelper.getInstance(appContext).getString("smartzone_passcode", "");
        if (!smartZoneName.equals("")) {
            if (titleTextView != null) {
                titleTextView.setText(smartZoneName.toUpperCase());
            }
        }
        // A dialog appears only when the last location name differs from the zone name. With no
        // passcode the welcome dialog shows directly; with one, the passcode dialog comes first.
        // Equal names show nothing.
        if (!locationName.equals(smartZoneName) && passcode
                .equals("")) {
            // GeoFenceDialog is shown through the platform fragment manager, not the support one.
            GeoFenceDialog.newInstance(welcomeText, dynamicImage, type).show(getFragmentManager(), "");
        } else if (!passcode.equals("") && !locationName.equals(smartZoneName)) {
            showPasscodeDialog(passcode, welcomeText, dynamicImage);
        }
    }

    /**
     * Tracks the popup visit, then picks the purchase path.
     */
    public void showGoldPopup(boolean fromBanner) {
        HashMap<String, Object> eventValue = new HashMap<>();
        eventValue.put("OS", "Android");
        eventValue.put("Page", "Mag Subscription popup - Gold");
        AppUtils.trackPageVisit(this, eventValue);
        // Referred users go straight to the payment screen.
        if (AppUtils.isReferred(this)) {
            try {
                openGoldPayment();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (AppUtils.isPartnerLogin(this)) {
            // Partner logins get the price dialog, kept in goldPopupFragment so that result 311
            // can dismiss it.
            FragmentManager fragmentManager = getSupportFragmentManager();
            goldPopupFragment = VodafoneGoldPriceDialog.newInstance(false);
            goldPopupFragment.show(fragmentManager, "gold_vodafone_subscription");
        } else {
            try {
                FlurryAgent.onStartSession(this);
                EventTracker tracker = new EventTracker(this);
                tracker.logEvent("GoldBanner");
                FlurryAgent.onEndSession(this);
            } catch (Exception e) {
                CrashReporter.recordException2(e);
            }
            openGoldPayment();
        }
    }

    /**
     * Acts by banner type; positions past the end of the list and unknown types do nothing.
     */
    @Override
    public void onBannerClicked(ArrayList<Banners> banners, int position) {
        if (position < banners.size()) {
            Banners banner = banners.get(position);
            String type = banner.getType();
            String unitId = banner.getUnit_id();
            String name = banner.getName();
            // '2' opens the magazine's issues with request 505, '1' opens the category with flag
            // 4, '3' and '5' open the gold offer, '6' opens a web page whose url is the unit id,
            // and '11' opens a library.
            if (type.equals("2")) {
                Intent intent;
                intent = new Intent(HomeActivity.this, IssueActivityNew.class);
                intent.putExtra("magazine_id", unitId);

                try {
                    FlurryAgent.onStartSession(this);
                    EventTracker tracker = new EventTracker(this);
                    tracker.logEvent("MagazineBanner");
                    FlurryAgent.onEndSession(this);

                    HashMap<String, Object> eventValue = new HashMap<>();
                    eventValue.put("Name", "MagazineBanner");
                    eventValue.put("ID", unitId);
                    eventValue.put("Type", "Magazine");
                    eventValue.put("OS", "Android");
                    AppUtils.trackBannerClick(this, eventValue);
                } catch (Exception e) {
                    CrashReporter.recordException2(e);
                }
                startActivityForResult(intent, 505);

            } else if (type.equals("1")) {
                Intent intent;
                intent = new Intent(HomeActivity.this, MagazineCategoryActivity.class);
                intent.putExtra("categoryname", name);
                intent.putExtra("categoryid", unitId);
                intent.putExtra("flag", 4);
                try {
                    FlurryAgent.onStartSession(this);
                    EventTracker tracker = new EventTracker(this);
                    tracker.logEvent("MagazineCategoryBanner");
                    FlurryAgent.onEndSession(this);

                    HashMap<String, Object> eventValue = new HashMap<>();
                    eventValue.put("Name", "MagazineCategoryBanner");
                    eventValue.put("ID", unitId);
                    eventValue.put("Type", "Category");
                    eventValue.put("OS", "Android");
                    AppUtils.trackBannerClick(this, eventValue);
                } catch (Exception e) {
                    CrashReporter.recordException2(e);
                }

                startActivity(intent);
            } else if (type.equals("3") || type.equals("5")) {
                showGoldPopup(true);
                try {

                    HashMap<String, Object> eventValue = new HashMap<>();
                    eventValue.put("Name", "PremiumPlan");
                    eventValue.put("ID", unitId);
                    eventValue.put("Type", "Magazine");
                    eventValue.put("OS", "Android");
                    AppUtils.trackBannerClick(this, eventValue);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type.equals("6")) {

                Intent intent;

                intent = new Intent(HomeActivity.this, WebPageActivity.class);
                intent.putExtra("url", unitId);

                try {
                    FlurryAgent.onStartSession(this);
                    EventTracker tracker = new EventTracker(this);
                    tracker.logEvent("MagazineWebLinkBanner");
                    FlurryAgent.onEndSession(this);

                    HashMap<String, Object> eventValue = new HashMap<>();
                    eventValue.put("Name", "MagazineWebLinkBanner");
                    eventValue.put("ID", unitId);
                    eventValue.put("Type", "Link");
                    eventValue.put("OS", "Android");
                    AppUtils.trackBannerClick(this, eventValue);

                } catch (Exception e) {
                    CrashReporter.recordException2(e);
                }

                startActivity(intent);
            } else if (type.equals("11")) {

                // For libraries the banner id, not the unit id, is the library id, and the type
                // '11' is passed along as the library type.
                String libId = banner.getBan_id();
                Intent intent = new Intent(HomeActivity.this, LibraryMagazineActivity.class).putExtra("libraryId", libId).putExtra("libraryName", name).putExtra("libraryType", type);
                startActivity(intent);

                HashMap<String, Object> eventValue = new HashMap<>();
                eventValue.put("Name", name);
                eventValue.put("ID", libId);
                eventValue.put("Type", "Library");
                eventValue.put("OS", "Android");
                AppUtils.trackBannerClick(this, eventValue);
            }
        }
    }


    /**
     * Called once the gold sync finishes: the header is redrawn and home rebuilt. Gold users who
     * are new ('isNewUser' = '1') are offered auto login.
     */
    @Override
    public void onGoldStatusUpdated(String isGold) {
        Log.v("AppLog", "Gold Sync completed");
        clearSelectedTab();
        refreshProfileHeader();
        bottomNavigation.findViewById(R.id.navigation_home).performClick();
        if (isGold.equals("1")) {
            if (PreferenceHelper.getInstance(this).getString("isNewUser").equals("1")) {
                AppUtils.showAutoLoginDialog(this);
            }
        }
    }

    public void premiumClicked() {

    }

    @Override
    public void onAccountClicked() {
        openAccountOrLogin();
    }

    public void onMagazineSelection() {

    }

    /**
     * Switches to the smart reading tab, rebuilding it even if it is recorded.
     */
    @Override
    public void onMagazinesClick() {
        clearSelectedTab();
        bottomNavigation.findViewById(R.id.navigation_srz).performClick();
    }

    @Override
    public void showMobileDataDialog() {

    }

    /**
     * Adds one section of type 9, holding the returned hits and the magazine name, to the home
     * feed when there are hits.
     */
    @Override
    public void showBecauseYouRead(MagDataResponse list, String magName) {

        if (list != null) {
            if (list != null && list.getHits().size() > 0) {
                ArrayList<HomeSection> sectionList = new ArrayList<>();
                if (list.getHits().size() > 0) {
                    sectionList.add(
                            new HomeSection(
                                    "BECAUSE YOU READ " + magName,
                                    "",
                                    9,
                                    (ArrayList) list.getHits(),
                                    true
                            )
                    );
                } else {
                    sectionList.add(
                            new HomeSection(
                                    "BECAUSE YOU READ ",
                                    "",
                                    8,
                                    (ArrayList) list.getHits(),
                                    false
                            )
                    );
                }

                if (homeFragment != null) {
                    homeFragment.addBecauseYouReadSection(sectionList, magName);
                }


            }

        }
        // Runs in every case, even for a null list, refreshing recently visited.
        resetHomeFragment();
    }

    /**
     * Rebuilds the passcode dialog from the stored zone passcode, welcome text and icon.
     */
    @Override
    public void showPasscodeDialog() {
        String passcode = PreferenceHelper.getInstance(appContext).getString("smartzone_passcode", "");
        String welcomeText = PreferenceHelper.getInstance(appContext).getString("smartzone_welcome","");
        String icon = PreferenceHelper.getInstance(appContext).getString("smartzone_icon","");
        showPasscodeDialog(passcode, welcomeText, icon);
    }

    /**
     * Matches the geofence branch of showSmartReadingFragment, but leaves selectedNavItem and the
     * status bar color as they were. A later tab click therefore compares against the previous
     * tab.
     */
    @Override
    public void openLocation() {
        if (isFinishing()) {
            return;
        }

        MagazineDao localDatabase = new MagazineDao(this);
        if (!localDatabase.openDatabase().isOpen()) {
            localDatabase.openWritableDatabase();
        }
        localDatabase.clearSmartReading();

        Bundle args = new Bundle();


        smartReadingFragment = GeoFenceFragment.newInstance(this);
        smartReadingFragment.setArguments(args);


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.activity_main_new_layout, smartReadingFragment);

        transaction.commit();
    }

    @Override
    public void onStartReading2() {
        showSmartReadingFragment();
    }

    public void onSmartReadingClick() {
        showSmartReadingFragment();
    }

    /**
     * The layout's own buttons are wired after show, and the cancel button only dismisses.
     */
    public void showPasscodeDialog(String passcode, String welcomeText, String icon) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                this,
                android.R.style.Theme_DeviceDefault_Light
        ));
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.passcode_alert, null);
        builder.setView(customView);

        final EditText passwordEditText = customView.findViewById(R.id.passcode_edit);
        Button okButton = customView.findViewById(R.id.oklayout);
        Button cancelButton = customView.findViewById(R.id.cancellayout);
        TextView passcodeText = customView.findViewById(R.id.passcode_text);

        String message = "Enter passcode to activate " +
                PreferenceHelper.getInstance(appContext).getString("smartzone_name") +
                " mag zone";
        passcodeText.setText(message);

        final AlertDialog dialog = builder.create();
        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typedPassCode = passwordEditText.getText().toString();
                String smartZoneStart = PreferenceHelper.getInstance(appContext).getString("smartzone_starttime", "");
                long smartZoneValidity = PreferenceHelper.getInstance(appContext).getLong("smartzone_valdity");
                String smartZonLibId = PreferenceHelper.getInstance(appContext).getString("smartzone_libId", "");
                String smartZoneAccess = PreferenceHelper.getInstance(appContext).getString("smartzone_accesstype", "");

                // The typed text must equal the stored passcode exactly, case included. On a
                // mismatch a toast shows and the dialog stays open.
                if (typedPassCode == null || !typedPassCode.equals(passcode)) {
                    Toast.makeText(appContext, "Wrong Passcode. Please try again", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A match marks the zone verified, shows the arrival welcome dialog and closes
                // this one.
                PreferenceHelper.getInstance(appContext).putBoolean("smartzone_verified", true);

                GeoFenceDialog.newInstance(welcomeText, icon, "Arrival").show(getFragmentManager(), "");
                dialog.dismiss();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Does nothing while no home fragment is alive.
     */
    public void resetHomeFragment() {
        if (homeFragment != null) {
            homeFragment.refreshRecentlyVisited();
            homeFragment.clearAdapterItems();
        }
    }

    /**
     * openSearch and onHide both open search without transition options.
     */
    @Override
    public void openSearch() {
        openSearchActivity(0);
    }

    @Override
    public void onHide() {
        openSearchActivity(0);
    }

    /**
     * With options, the shared transition is passed on; without them, the plain search launch is
     * used.
     */
    @Override
    public void onAttach2(ActivityOptionsCompat options) {
        if (options == null) {
            openSearchActivity(0);
        } else {
            openSearchActivityWithOptions(0, options);
        }
    }

    /**
     * Dialog id 999 is built by onCreateDialog.
     */
    @Override
    public void onDatePickerRequested() {
        showDialog(999);
    }

    /**
     * Waits for BarStyler's language check, then opens search with request 333 and records a page
     * visit and a top-bar click.
     */
    public void openSearchActivity(final int enterAnimation) {
        final HomeActivity self = this;
        BarStyler barStyler = BarStyler.getInstance();
        barStyler.checkLanguage(
                this,
                new BarStyler.LanguageCallback() {
                    @Override
                    public void onLanguageReady() {
                        Intent intent = new Intent(self, SearchBibliActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, requestCodeSearch);

                        HashMap<String, Object> eventValue = new HashMap<>();
                        eventValue.put("Page", "Search");
                        eventValue.put("OS", "Android");
                        AppUtils.trackPageVisit(self, eventValue);

                        HashMap<String, Object> userFlurry = new HashMap<>();
                        userFlurry.put("OS", "Android");
                        userFlurry.put("Type", "Search Page");
                        userFlurry.put("Action", "HP - Search Top Bar");
                        userFlurry.put("Page", "Home Page");
                        AppUtils.trackAppClick(self, userFlurry);

                    }
                }
        );
    }

    public void openSearchActivityWithOptions(final int enterAnimation, final ActivityOptionsCompat options) {
        final HomeActivity self = this;
        BarStyler barStyler = BarStyler.getInstance();
        barStyler.checkLanguage(
                this,
                new BarStyler.LanguageCallback() {
                    @Override
                    public void onLanguageReady() {
                        Intent intent = new Intent(self, SearchBibliActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // The options bundle is passed only on Jelly Bean and later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            startActivityForResult(intent, requestCodeSearch, options.toBundle());
                        } else {
                            startActivityForResult(intent, requestCodeSearch);
                        }

                        HashMap<String, Object> eventValue = new HashMap<>();
                        eventValue.put("Page", "Search");
                        eventValue.put("OS", "Android");
                        AppUtils.trackPageVisit(self, eventValue);

                        HashMap<String, Object> userFlurry = new HashMap<>();
                        userFlurry.put("OS", "Android");
                        userFlurry.put("Type", "Search Page");
                        userFlurry.put("Action", "HP - Search Top Bar");
                        userFlurry.put("Page", "Home Page");
                        AppUtils.trackAppClick(self, userFlurry);
                    }
                }
        );
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Asks the Graph API for '/me/friends' with the current access token, without blocking the
     * main thread. A response carrying JSON passes its 'data' array as a string to
     * syncFacebookFriends; a missing 'data' key is caught.
     */
    private void requestFacebookFriends() {
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            if (response.getJSONObject() != null) {
                                JSONArray array = response.getJSONObject().getJSONArray("data");
                                syncFacebookFriends(array.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Builds the user data store on a worker thread and assigns localStore when it is done.
     */
    private void initLocalStoreAsync() {
        final Context context = this;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                localStore = new UserDataApi(context);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Replaces the cached user with a fresh database read and returns it. Result 116 calls it from
     * a worker thread.
     */
    public UserDetails reloadUserDetails() {
        userDetails3 = localDatabase.getUserDetails();
        return userDetails3;
    }

    /**
     * Guests go to login with request 111, whose result refreshes the account. Signed-in users are
     * shown settings.
     */
    public void openAccountOrLogin() {
        if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections) {
            PreferenceHelper.getInstance(this).putBoolean("collection_store_instance", false);
        }
        if (localDatabase != null) {
            localDatabase.openWritableDatabase();
            userDetails3 = localDatabase.getUserDetails();

        }
        // A null, '0' or empty id counts as a guest.
        if (userDetails3.getUserID() == null || userDetails3.getUserID().equals("0") || userDetails3.getUserID().isEmpty()) {
            PreferenceHelper.getInstance(this).putBoolean("collection_store_instance", false);
            startActivityForResult(new Intent(HomeActivity.this, LoginNewActivity.class), 111);
        } else {
            showSettingsFragment();
            // Only marks the bar. showSettingsFragment already recorded the settings id, so the
            // listener skips a second rebuild.
            bottomNavigation.setSelectedItemId(R.id.navigation_settings);
        }
    }
}
