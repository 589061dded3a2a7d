/*
 * Shows news categories as tabs over a pager for the selected language and country. onCreate reads
 * the country argument, user details, device id and analytics tracker, and onCreateView inflates
 * the view once and reuses it afterwards. Categories are fetched from the network, or read from a
 * serialized cache file per language when offline or when the fetch fails. A non-empty response is
 * cached and handed to setupTabs, which builds the tabs and pager adapter and logs analytics for
 * the first category and for each tab selection. changeLanguage refetches for a new language, and
 * onDetach clears the pager adapter's cache.
 */
package com.evrorex.biblimags.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.google.android.material.tabs.TabLayout;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.adapters.LiveCategoryPagerAdapter;
import com.evrorex.biblimags.analytics.AnalyticsTracker;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.LiveCategory;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.EvrorexApp;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsFragment extends Fragment {

    private View rootView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout noInternetLayout;
    private FrameLayout animateLayout;
    private TextView failureTextView;
    private LiveCategoryPagerAdapter pagerAdapter;
    private String language;
    private UserDetails userDetails;
    private String androidId;

    /**
     * The country defaults to "IN" unless the "country" argument is present.
     */
    private String userId, country = "IN";
    private AnalyticsTracker eventTracker;

    public NewsFragment() {
    }

    /**
     * Creates the directory path, and if a plain file already sits at that path it is deleted and
     * replaced by a directory.
     */
    private void ensureDirectory(String pathname) {
        File directory = new File(pathname);

        if (!directory.exists())
            directory.mkdirs();
        if (!directory.isDirectory()) {
            directory.delete();
            directory.mkdirs();
        }
    }

    /**
     * Uses the cached categories when there are any; a null or empty cache shows the error view
     * with the generic failure text.
     */
    private void showFallback() {
        // Try to load from cache
        List<LiveCategory> categories = readCachedCategories();

        if (categories == null || categories.size() == 0) { // Show the error view
            viewPager.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            failureTextView.setText(getActivity().getResources().getString(R.string.some_thing_went_wrong));
        } else { // Show the cached data
            setupTabs(categories);
        }
    }

    /**
     * Retrofit delivers these callbacks on the Android main thread, and the isAdded checks skip UI
     * work when the fragment has detached before the reply arrives.
     */
    private void fetchCategories(String language) {
        Call<List<LiveCategory>> call = ApiServiceFactory.createCdnLiveService().getLiveCategories(language, country);
        call.enqueue(new Callback<List<LiveCategory>>() {
            @Override
            public void onFailure(Call<List<LiveCategory>> call, Throwable t) {
                if (isAdded()) {
                    animateLayout.setVisibility(View.GONE);
                    t.printStackTrace();
                    showFallback();
                }
            }

            @Override
            public void onResponse(Call<List<LiveCategory>> call, Response<List<LiveCategory>> response) {
                if (isAdded()) {

                    animateLayout.setVisibility(View.GONE);
                    // Only a non-empty body is cached, so an empty response never overwrites a
                    // good cache; it falls back to the cache instead.
                    if (response.body() != null && response.body().size() > 0) {
                        cacheCategories(response.body());
                        setupTabs(response.body());
                    } else {
                        showFallback();
                    }
                }
            }
        });
    }

    /**
     * Tapping the error layout hides it and retries the network when connected, or the cache when
     * offline.
     */
    private void setupRetry() {
        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);

                if (AppUtils.isNetworkConnected(getActivity())) {
                    fetchCategories(language);
                } else {
                    showFallback();
                }
            }

        });
    }

    /**
     * The timestamp is in seconds, the day of week runs from 1 (Sunday) to 7 and the hour from 0
     * to 23; for example, Monday at 14:30 logs "2" and "14".
     */
    private void trackCategoryView(String categoryId) {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        int dayOfWeak = cal.get(Calendar.DAY_OF_WEEK);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        eventTracker.logCategoryView(userId, "" + (System.currentTimeMillis() / 1000), "Android", "0",
                language, categoryId, dayOfWeak + "", hour + "", country, androidId);
    }

    /**
     * Reads storagePath/news/<language>, the same path cacheCategories writes; any failure,
     * including a missing file, returns null, which callers treat as no cache.
     */
    private List<LiveCategory> readCachedCategories() {
        String filePath = EvrorexApp.storagePath + "/news/" + language;

        try {
            FileInputStream fileInputStream = new FileInputStream(filePath);
            ObjectInputStream inputStream = new ObjectInputStream(fileInputStream);
            List<LiveCategory> categories = (List<LiveCategory>) inputStream.readObject();
            return categories;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Overwrites the language's cache file, and ObjectOutputStream needs every LiveCategory to be
     * Serializable; failures are only logged.
     */
    private void cacheCategories(List<LiveCategory> categories) {
        String dirPath = EvrorexApp.storagePath + "/news";
        ensureDirectory(dirPath);

        String filePath = dirPath + "/" + language;

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            ObjectOutputStream outputStream = new ObjectOutputStream(fileOutputStream);
            outputStream.writeObject(categories);
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupTabs(final List<LiveCategory> liveCategories) {

        // Old tabs are removed first so that repeated calls after a retry or language change don't
        // duplicate them.
        tabLayout.removeAllTabs();

        for (int i = 0; i < liveCategories.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(liveCategories.get(i).getName()));
        }

        // userId becomes "0" when the stored id is null, empty or already "0".
        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            userId = userDetails.getUserID();
        } else {
            userId = "0";
        }

        pagerAdapter = new LiveCategoryPagerAdapter(getChildFragmentManager(), liveCategories, viewPager, language, country);
        viewPager.setAdapter(pagerAdapter);

        // The tab listener is attached only after the tabs are added, so the initial selection
        // isn't reported through it; the first category is logged here instead.
        if (liveCategories.size() > 0) {
            HashMap<String, Object> eventCategory = new HashMap<>();
            eventCategory.put("OS", "Android");
            eventCategory.put("Type", "News Page");
            eventCategory.put("Action", "News Page - " + liveCategories.get(0).getName());
            eventCategory.put("Page", "News Page");
            AppUtils.trackAppClick(getActivity(), eventCategory);
            trackCategoryView(liveCategories.get(0).getCategory_id());
        }


        tabLayout.setVisibility(View.VISIBLE);

        // Swiping the pager moves the tab indicator, and selecting a tab moves the pager below.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                HashMap<String, Object> eventCategory = new HashMap<>();
                eventCategory.put("OS", "Android");
                eventCategory.put("Type", "News Page");
                eventCategory.put("Action", "News Page - " + tab.getText());
                eventCategory.put("Page", "News Page");
                AppUtils.trackAppClick(getActivity(), eventCategory);

                viewPager.setCurrentItem(tab.getPosition());

                if (liveCategories.size() > 0) {
                    trackCategoryView(liveCategories.get(tab.getPosition()).getCategory_id());
                }

                String sessionId = SessionUtils.getFlurryKey();

                // An analytics session is opened and closed around this single event; exceptions
                // are only logged so the tab switch still completes.
                try {
                    FlurryAgent.onStartSession(getActivity());
                    EventTracker eventTracker = new EventTracker(getActivity());
                    eventTracker.logNewsCategory(liveCategories.get(tab.getPosition()).getName(), language);
                    FlurryAgent.onEndSession(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The language field must already be set, as onCreateView does, because it is dereferenced
     * here; the same language in any letter case is ignored.
     */
    public void changeLanguage(String language) {
        if (this.language.equalsIgnoreCase(language)) {
            return;
        }

        if (pagerAdapter != null) {
            // The cache is cleared before switching so that pages built for the old language
            // aren't reused.
            pagerAdapter.clearCache();
        }

        this.language = language;
        fetchCategories(language);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null && args.containsKey("country")) {
            this.country = args.getString("country");
        }

        MagazineDao dbHelper = new MagazineDao(getActivity());

        if (dbHelper.openDatabase().isOpen()) {
            dbHelper.openWritableDatabase();
        }

        userDetails = dbHelper.getUserDetails();
        // The device's ANDROID_ID is passed along with every category-view log.
        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        eventTracker = new AnalyticsTracker(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the fetch runs only once; on later
        // calls it is detached from its old parent, because a View can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.news_fragment, container, false);

            animateLayout = (FrameLayout) rootView.findViewById(R.id.news_fragment_animate_layout);
            viewPager = (ViewPager) rootView.findViewById(R.id.live_fragment_viewpager);
            tabLayout = (TabLayout) rootView.findViewById(R.id.live_fragment_sliding_tabs);
            noInternetLayout = (LinearLayout) rootView.findViewById(R.id.noInternet);
            failureTextView = (TextView) rootView.findViewById(R.id.news_fragment_failure_text_view);

            // The language comes from the "lang_selected" preference and defaults to "en".
            language = PreferenceHelper.getInstance(getActivity()).getString("lang_selected", "en");

            if (AppUtils.isNetworkConnected(getActivity())) {
                animateLayout.setVisibility(View.VISIBLE);
                fetchCategories(language);
            } else {
                showFallback();
            }
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        // Runs on every view creation and reassigns the same click listener to the error layout.
        setupRetry();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Delete pager adapter cache
        if (pagerAdapter != null) {
            pagerAdapter.clearCache();
        }
    }
}
