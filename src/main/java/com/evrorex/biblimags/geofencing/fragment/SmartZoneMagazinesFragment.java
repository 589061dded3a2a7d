/*
 * Shows the magazines for a location-based zone in a paged grid, fetched from a remote service by
 * library ID, language and the stored user's age rating. onCreateView wires the top-bar buttons,
 * loads the user details from the local database and then starts the first page request. Each
 * button reports a click event before forwarding to the host's SmartZoneActionListener. A scroll
 * listener requests later pages as the grid reaches its end. Both loaders make a blocking Retrofit
 * call on AsyncTask's thread pool and record currentPage and totalPages, then build or extend the
 * adapter on the main thread while fading between the grid and the overlay layout.
 */
package com.evrorex.biblimags.geofencing.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.MagData;
import com.evrorex.biblimags.models.MagDataResponse;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.smartzone.SmartZoneAdapter;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.HideOnScrollListener;
import com.evrorex.biblimags.views.ViewCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Must be attached to an activity that implements SmartZoneActionListener for its buttons and
 * passcode prompt to reach the host; a HomeActivity host also receives scroll show/hide callbacks
 * through ViewCallback.
 */
public class SmartZoneMagazinesFragment extends Fragment {

    private RecyclerView magazineRecycler;
    private Button scrollTopButton;
    private ImageView menuButton;
    private ImageView searchButton;
    private ImageView mapButton;
    private TextView noMagazineText;
    private GridLayoutManager gridLayoutManager;
    private View mInFlatedView;
    private UserDetails userInfo = null;
    private MagazineDao dbUtils;
    private SmartZoneAdapter magazineAdapter;
    /**
     * Passed to showEmptyState when the first load returns nothing; nothing in this class adds to
     * it, so it is empty at that point.
     */
    private ArrayList magazineList = new ArrayList();
    private int nextPage = 0;
    /**
     * Holds the first page's results and is handed to the adapter, which is rebuilt from it on
     * each first load.
     */
    private List<MagData> geoFenceMagazines = new ArrayList<>();
    /**
     * Holds the hits of the latest extra page; it is cleared before each page request because the
     * background task only stores a response while this list is empty.
     */
    private List<MagData> pagedMagazines = new ArrayList<>();
    /**
     * currentPage and totalPages come from the latest response and are written on the background
     * thread, then read by the scroll listener to decide whether another page exists.
     */
    private int currentPage;
    private int totalPages;
    /**
     * True from a page task's onPreExecute until its onPostExecute, so further scroll events
     * during that time do not start a second page request.
     */
    private boolean isLoadingPage = false;
    private SmartZoneActionListener actionListener;
    private ViewCallback mCallback;
    private Context context;
    private FrameLayout magazineListContainer;

    /**
     * Shows appearView and fades removeView out, setting it GONE once its fade finishes; guarded
     * by isAdded because getResources needs the fragment to be attached.
     */
    private void fadeInContent(View appearView, View removeView) {
        if (isAdded()) {
            // Passing a null listener clears any listener left on this view's shared animator by
            // an earlier fade, so an old end action does not run again.
            appearView.animate().alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);
            removeView.animate().alpha(0.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            removeView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Dims the content to 30% opacity rather than hiding it, so the grid stays in view behind the
     * loading layer during a request.
     */
    private void fadeOutContent(View contentView, View loadingView) {

        // Dim the content while the loading view becomes visible.
        contentView.animate()
                .alpha(0.30f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);

        loadingView.animate()
                .alpha(1.0f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Visibility is restored only when the fade ends, which undoes the GONE
                        // that fadeInContent set on this view.
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onAttach(Context activity) {
        // The context is kept so that click handlers and loaders can use it; actionListener stays
        // null when the host does not implement the interface, and the click handlers check for
        // that.
        super.onAttach(activity);
        if (activity instanceof SmartZoneActionListener) {
            this.actionListener = (SmartZoneActionListener) activity;
        }
        context =  activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The first visible index is read from the old layout manager so the new grid can return
        // to the same item; gridLayoutManager is created in onCreateView, so this relies on the
        // view having been built.
        int topPos = gridLayoutManager.findFirstVisibleItemPosition();
        // Nothing is rebuilt while the adapter is missing or empty.
        if(magazineAdapter != null && magazineAdapter.getItemCount()>0) {
            // Orientation 1 is Configuration.ORIENTATION_PORTRAIT, which picks the portrait span
            // count; any other value uses the landscape count.
            if (1 == getActivity().getResources().getConfiguration().orientation) {
                gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count));
            } else {
                gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count_land));
            }

            magazineRecycler.setHasFixedSize(true);
            magazineRecycler.setLayoutManager(gridLayoutManager);
            // Re-setting the same adapter makes the grid lay out its existing items with the new
            // span count without loading anything again.
            magazineRecycler.setAdapter(magazineAdapter);
            magazineRecycler.scrollToPosition(topPos);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast relies on HomeActivity implementing ViewCallback; with any other host mCallback
        // stays null and the scroll callbacks are skipped.
        if (getActivity() instanceof HomeActivity) {
            mCallback = (ViewCallback) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

         mInFlatedView = inflater.inflate(R.layout.smartreadzone, container, false);
         magazineListContainer = (FrameLayout) mInFlatedView.findViewById(R.id.smart_magazine_list_animate_layout);
         LinearLayout linearGridMagazine = (LinearLayout) mInFlatedView.findViewById(R.id.smart_mLinearMagazine);
         magazineRecycler = (RecyclerView) mInFlatedView.findViewById(R.id.smartzone_recycler);

         LinearLayout noInternetLayout = (LinearLayout) mInFlatedView.findViewById(R.id.smart_noInternet);
         scrollTopButton = (Button) mInFlatedView.findViewById(R.id.btn_to_scroll_top);
         menuButton = (ImageView) mInFlatedView.findViewById(R.id.img_open_menu);
         searchButton = (ImageView) mInFlatedView.findViewById(R.id.img_open_search);
         mapButton = (ImageView) mInFlatedView.findViewById(R.id.img_open_map);
        // Runs before the listeners are set because it needs the activity's window to read display
        // metrics.
        applyGridMargins();

        // Each top-bar button logs a click event carrying the action, page and type, then forwards
        // to the host only if a listener was found in onAttach.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String,Object> eventValue = new HashMap<String,Object>();
                eventValue.put("OS", "Android");
                eventValue.put("Action", "SRZ - Hamburger");
                eventValue.put("Page", "SRZ Page");
                eventValue.put("Type", "Hamburger Page");

                AppUtils.trackAppClick(context,eventValue);
                if (SmartZoneMagazinesFragment.this.actionListener != null) {
                    actionListener.openMenu();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String,Object> eventValue = new HashMap<String,Object>();
                eventValue.put("OS", "Android");
                eventValue.put("Action", "SRZ - Search Top Bar");
                eventValue.put("Type", "Search Page");
                eventValue.put("Page", "SRZ Page");

                AppUtils.trackAppClick(context,eventValue);
                if (SmartZoneMagazinesFragment.this.actionListener != null) {
                    actionListener.openSearch();
                }
            }
        });

        // Mode 0 is Context.MODE_PRIVATE; an absent referrer reads as empty text, which contains
        // neither marker, so the map button stays visible.
        SharedPreferences preferences = context.getSharedPreferences("referral", 0);
        String refer = preferences.getString("referrer", "");
        // Both substrings must be present; a referrer containing only one of them leaves the map
        // button shown.
        if(refer.contains("splogin") && refer.contains("tcs")){
            mapButton.setVisibility(View.GONE);
        }

        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String,Object> eventValue = new HashMap<String,Object>();
                eventValue.put("OS", "Android");
                eventValue.put("Action", "SRZ - Location Click");
                eventValue.put("Type", "Location");
                eventValue.put("Page", "SRZ Page");

                AppUtils.trackAppClick(context,eventValue);
                if (SmartZoneMagazinesFragment.this.actionListener != null) {
                    actionListener.openLocation();
                }
            }
        });

        noMagazineText = (TextView) mInFlatedView.findViewById(R.id.smartread_noMagazineFound);
        // Same span-count choice as onConfigurationChanged: portrait uses grid_count and landscape
        // uses grid_count_land.
        if(1 == getActivity().getResources().getConfiguration().orientation){
            gridLayoutManager = new GridLayoutManager(getActivity(),getResources().getInteger(R.integer.grid_count));
        }else{
            gridLayoutManager = new GridLayoutManager(getActivity(),getResources().getInteger(R.integer.grid_count_land));
        }

        magazineRecycler.setHasFixedSize(true);
        magazineRecycler.setLayoutManager(gridLayoutManager);

        // setOnScrollListener fills the single legacy listener slot, and addOnScrollListener below
        // adds to the listener list, so both receive every scroll event.
        magazineRecycler.setOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                if (mCallback != null) {
                    mCallback.onRefresh();
                }
            }

            @Override public void onShow() {
                if (mCallback != null) {
                    mCallback.onDetach2();
                }
            }
        });
        // Must run before the first load, because the background request reads userInfo's age
        // rating.
        ensureUserDetails();
        loadGeoFenceMagazines();

        magazineRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Bottom detection example: with 20 items, the first visible at index 14 and 6
                // children on screen, 14 + 6 equals 20, so the end has been reached.
                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();

                /* if scrolled up certain distance, make fab visible
                 * else hide the scroll to top button
                 */
                if (firstVisibleItemPosition >= 10) {
                    // The scroll-to-top button appears once the first visible item has index 10 or
                    // higher.
                    scrollTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollTopButton.setVisibility(View.GONE);
                }

                // The load-more check runs on every scroll event, but no page is requested while
                // another is still loading. nextPage is always recomputed from currentPage.
                if ((visibleItemCount + firstVisibleItemPosition) == totalItemCount) {
                    /* if scrolled to the bottom, load the next page
                     */
                    nextPage = currentPage;
                    // Pages are zero-based, since the first request asks for page 0. With
                    // currentPage 0 and totalPages 3, pages 1 and 2 are requested in turn; after
                    // page 2 arrives, nextPage becomes 3, 3 > 3 fails, and loading stops. Before
                    // any response totalPages is 0, so nothing is requested.
                    nextPage += 1;
                    if (totalPages > nextPage && !isLoadingPage) {
                        // Emptying the list here lets the background task accept the new page's
                        // hits.
                        pagedMagazines.clear();
                        if (AppUtils.isNetworkConnected(getActivity()))
                            loadMagazinesPage(nextPage);
                    }

                }
            }
        });

        // Returning -1 is LinearSmoothScroller.SNAP_TO_START, so the scroll ends with item 0
        // aligned to the top edge.
        final RecyclerView.SmoothScroller smoothScroller = new androidx.recyclerview.widget.LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                return -1;
            }
        };
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smoothScroller.setTargetPosition(0);
                gridLayoutManager.startSmoothScroll(smoothScroller);
            }
        });

        return mInFlatedView;
    }

    /**
     * Without a connection nothing is requested: the overlay and empty text keep whatever state
     * the layout gave them.
     */
    private void loadGeoFenceMagazines() {
        if(AppUtils.isNetworkConnected(context)){
            new AsyncTask<String, Void, List<MagData>>() {
                @Override
                protected List<MagData> doInBackground(String... params) {
                    HashMap<String, String> data = new HashMap<>();

                    // The language preference defaults to the all-languages value; either that
                    // value or plain "All" (any case) leaves the lang key out, so the service is
                    // not filtered by language.
                    String languages = "" + PreferenceHelper.getInstance(getActivity()).getString("store_language", "mag_lang='All'");

                    data.put("libID", PreferenceHelper.getInstance(getContext()).getString("smartzone_libId", ""));
                    if (languages != null && !languages.equalsIgnoreCase("mag_lang='All'") && !languages.equalsIgnoreCase("All")) {
                        data.put("lang", languages);
                    }
                    // The first load always asks for page 0; later pages go through
                    // loadMagazinesPage.
                    data.put("page", String.valueOf(0));
                    data.put("age_rate", userInfo.getAgeRating());

                    Call<MagDataResponse> magazineData = ApiServiceFactory.createMagListsProdAltService().getGeoFenceMagazines(data);
                    try {
                        // execute() blocks, which is allowed here because doInBackground runs on a
                        // pool thread. A null body or any exception returns null, and
                        // onPostExecute treats that as an empty result.
                        Response<MagDataResponse> magazineResponse = magazineData.execute();
                        MagDataResponse magData = magazineResponse.body();
                        if (magData != null) {
                            ArrayList magList = new ArrayList();
                            if (magList.size() == 0) {
                                List<MagData> tempList = magData.getHits();
                                // The page counters are set from the response before returning, so
                                // the scroll listener sees the server's page count once results
                                // are shown.
                                currentPage = magData.getPage();
                                totalPages = magData.getNbPages();
                                return tempList;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(List<MagData> magzList) {
                    super.onPostExecute(magzList);

                    // A fresh list is built on each run, so a repeated first load replaces the
                    // earlier results instead of adding to them.
                    geoFenceMagazines = new ArrayList<>();

                    if (magzList != null && magzList.size() > 0) {
                        geoFenceMagazines.addAll(magzList);
                    }

                    if (geoFenceMagazines != null && geoFenceMagazines.size() > 0) {

                        String id = PreferenceHelper.getInstance(getContext()).getString("smartzone_passcode", "");
                        boolean isChecked = PreferenceHelper.getInstance(getContext()).getBoolean("smartzone_verified", false);
                        // The passcode dialog is requested only when results exist, a passcode is
                        // stored, and the verified flag is still false.
                        if (!id.equals("") && !isChecked) {
                            /* show the pass code dialog if a passcode is set and not verified yet
                             */
                            actionListener.showPasscodeDialog();
                        }
                        magazineRecycler.setVisibility(View.VISIBLE);
                        noMagazineText.setVisibility(View.GONE);
                        // The adapter is created only here; loadMagazinesPage appends to this
                        // instance.
                        magazineAdapter = new SmartZoneAdapter(getContext(), geoFenceMagazines);
                        magazineRecycler.setAdapter(magazineAdapter);
                    } else {
                        // magazineList is still empty here, so this shows the no-magazines text
                        // and hides the grid.
                        showEmptyState(magazineList);
                    }

                    // Runs in both branches, so the overlay is faded out after both a successful
                    // and an empty load.
                    fadeInContent(magazineRecycler, magazineListContainer);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Dimming starts on the main thread before the request is made.
                    fadeOutContent(magazineRecycler, magazineListContainer);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The nextPage parameter shadows the field of the same name and is the page number sent to the
     * service.
     */
    private void loadMagazinesPage(int nextPage) {
        if(AppUtils.isNetworkConnected(context)){
            new AsyncTask<String, Void, List<MagData>>() {
                @Override
                protected List<MagData> doInBackground(String... params) {
                    HashMap<String, String> data = new HashMap<>();

                    String languages = "" + PreferenceHelper.getInstance(getActivity()).getString("store_language", "mag_lang='All'");

                    data.put("libID", PreferenceHelper.getInstance(getContext()).getString("smartzone_libId", ""));
                    if (languages != null && !languages.equalsIgnoreCase("mag_lang='All'") && !languages.equalsIgnoreCase("All")) {
                        data.put("lang", languages);
                    }
                    // Same query as the first load except for the page number.
                    data.put("page", String.valueOf(nextPage));
                    data.put("age_rate", userInfo.getAgeRating());

                    Call<MagDataResponse> magazineData = ApiServiceFactory.createMagListsProdAltService().getGeoFenceMagazines(data);
                    try {
                        Response<MagDataResponse> magazineResponse = magazineData.execute();
                        MagDataResponse magData = magazineResponse.body();
                        if (magData != null) {
                            // A page is stored only while pagedMagazines is empty, which the
                            // scroll listener ensures by clearing it before calling here.
                            if (pagedMagazines.size() == 0) {
                                pagedMagazines = magData.getHits();
                                currentPage = magData.getPage();
                                totalPages = magData.getNbPages();
                                return pagedMagazines;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(List<MagData> magzList) {
                    super.onPostExecute(magzList);

                    if (magzList != null && magzList.size() > 0) {
                        // New hits are appended to the existing adapter; a null or empty page adds
                        // nothing.
                        magazineAdapter.addMagazines(magzList);
                    }
                    // The flag is cleared whether or not the page had results, so a failed page
                    // can be requested again on the next scroll to the bottom.
                    isLoadingPage = false;

                    fadeInContent(magazineRecycler, magazineListContainer);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Set before the request starts, on the main thread, so scroll events that
                    // follow see a load in progress.
                    isLoadingPage = true;
                    fadeOutContent(magazineRecycler, magazineListContainer);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void applyGridMargins() {
        initScreenMetrics();
        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both margins are 5dp, converted to pixels for the current screen density.
        int topBottomMargin = (int) AppUtils.dpToPixels(5, getActivity());
        int leftRightMargin = (int) AppUtils.dpToPixels(5, getActivity());
        layoutParams.setMargins(leftRightMargin, topBottomMargin, leftRightMargin, topBottomMargin);
    }

    /**
     * A null list shows the check-your-connection text; an empty one shows the no-magazines text.
     * In both cases the grid is hidden, and a non-empty list changes nothing.
     */
    private void showEmptyState(ArrayList retailerList) {
        if(isAdded()) {
            if (retailerList == null) {
                noMagazineText.setText(getResources().getString(R.string.check_your_internet));
                noMagazineText.setVisibility(View.VISIBLE);
                magazineRecycler.setVisibility(View.GONE);
            } else {
                if (retailerList.size() == 0) {
                    noMagazineText.setText(getResources().getString(R.string.no_magazines_found));
                    noMagazineText.setVisibility(View.VISIBLE);
                    magazineRecycler.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opens the database and reads the user only when either cached value is missing, so later
     * calls reuse both.
     */
    public void ensureUserDetails() {
        if (userInfo == null || dbUtils == null) {
            MagazineDao dbHelper = new MagazineDao(getActivity());
            dbUtils = dbHelper;
            // If openDatabase does not yield an open database, a writable one is opened before the
            // user details are read.
            if (!dbUtils.openDatabase().isOpen()) {
                dbUtils.openWritableDatabase();
            }
            userInfo = dbUtils.getUserDetails();
            userInfo.getCountry_Code();
        }
    }

    /**
     * Reads the default display's metrics; from Android 4.2 it also asks for the real screen size,
     * and a NoSuchMethodError there is passed to CrashReporter instead of being thrown.
     */
    public void initScreenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point realSize = new Point();
            try {
                getActivity().getWindowManager().
                        getDefaultDisplay().getRealSize(realSize);
            } catch (NoSuchMethodError exception) {
                CrashReporter.recordException2(exception);
            }
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        // Orientation 1 is portrait; the screen_type resource is compared with "1" and "2" in that
        // case.
        if (getResources().getConfiguration().orientation == 1) {
            if (getActivity().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            } else if (getActivity().getString(R.string.screen_type).equalsIgnoreCase("2")) {
            }
        }

    }

    /**
     * Implemented by the host activity and found in onAttach; the fragment calls it from its
     * button clicks and, for the passcode prompt, after a non-empty first load.
     */
    public interface SmartZoneActionListener {
        void showPasscodeDialog();

        void openMenu();

        void openSearch();

        void openLocation();
    }
}
