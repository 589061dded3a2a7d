/*
 * Runs the library magazine search screen. It loads the user's store, country and language, shows
 * cached or freshly fetched categories until a query is submitted, then pages search results from
 * the network into a grid. onCreate must call loadUserDetails before initViews, because initViews
 * reads sessionStore and screenType, and the category setup needs the open database. A submitted
 * query clears the result lists and fetches page 0; scrolling to the end of the grid asks for the
 * next page until the server's page count is reached. pageResults stages each parsed page before
 * it is appended to magazines, and pageLoading blocks duplicate page requests, while picking a
 * magazine logs the click and opens its issue screen.
 */
package com.evrorex.biblimags.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.IssueActivityNew;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.analytics.AnalyticsTracker;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.Category;
import com.evrorex.biblimags.models.Stores;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.search.adapters.MagHitAdapter;
import com.evrorex.biblimags.search.model.MagHit;
import com.evrorex.biblimags.search.model.MagLog;
import com.evrorex.biblimags.search.model.PostMagLog;
import com.evrorex.biblimags.search.model.SearchModel;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchBibliActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, AbsListView.OnScrollListener, MagHitAdapter.OnMagClickListener {
    /**
     * Page number most recently asked for by pagination. It is recomputed from currentPage on each
     * end-of-list scroll and reset to 0 by resetSearchResults.
     */
    private int loadedPage = 0;
    /**
     * totalPages and currentPage come from the nbPages and page values of the latest parsed
     * response, and together decide whether another page may be fetched.
     */
    private int totalPages;
    private int currentPage;
    private CoordinatorLayout coordinatorLayout;
    private SearchView searchView;
    private TextView noMagsText;
    private RecyclerView magazinesRecycler;
    private RecyclerView categoriesRecycler;
    private Button scrollTopButton;
    private LinearLayout categoryContainer;
    /**
     * magazines holds every result shown so far and is the list given to MagHitAdapter.
     * pageResults holds only the page being parsed and must be empty when a response arrives, or
     * onResponse skips that response.
     */
    private List<MagHit> magazines = new ArrayList<>();
    private List<MagHit> pageResults = new ArrayList<>();
    private GridLayoutManager gridLayoutManager;
    /**
     * Set by the first submit. After that, pagination sends the SearchView's current text instead
     * of an empty query.
     */
    private boolean hasTypedQuery = false;
    /**
     * True from the moment a next-page request is sent until its response or failure, so repeated
     * scroll events at the end of the list fire only one request.
     */
    private boolean pageLoading = false;
    private String analyticsSessionId;
    private String screenType;
    private AnalyticsTracker searchLogger;
    /**
     * loadUserDetails fills these, using defaults when the stored user has no value. storeName
     * stays empty until loadStores finds a store for countryCode.
     */
    private String storeId = "";
    private String countryCode = "";
    private String storeName = "";
    private String userId = "";
    private String lastQuery = "0";
    private TextView languageText;
    private String libraryId = "";
    private LinearLayout closeButton;
    private Button searchButton;
    private MagazineDao sessionStore;
    private UserDetails userDetails;
    private SearchModel searchModel;
    private String cleverTapId;
    /**
     * Most recent search request, kept so resetSearchResults can cancel it before a new search
     * starts.
     */
    private Call<Object> searchCall;
    private MagHitAdapter magazineAdapter;
    /**
     * Language code sent as the lang search parameter; an empty string means all languages.
     */
    private String language = "";
    private RelativeLayout languageLayout;
    private FrameLayout searchAnimateLayout;
    private RelativeLayout mainLayout;

    public SearchBibliActivity() {
        ArrayList<MagHit> MagHits = new ArrayList<MagHit>();
    }

    /**
     * Cancels any pending request and clears both lists, so the next search starts from page 0
     * with an empty grid and an empty staging list.
     */
    private void resetSearchResults() {
        if (searchCall != null) {
            searchCall.cancel();
        }
        loadedPage = 0;
        magazines.clear();
        pageResults.clear();
        magazineAdapter.notifyDataSetChanged();
    }

    /**
     * Restores the main layout to full opacity and fades the loading overlay out, setting it GONE
     * only when the fade ends. The isFinishing check skips animating views of an activity that is
     * closing. onResponse can call this more than once for a single response, which just restarts
     * the same animations.
     */
    private void hideLoader() {
        if (!isFinishing()) {
            mainLayout.animate()
                    .alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
            searchAnimateLayout.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            searchAnimateLayout.setVisibility(View.GONE);
                        }
                    });
        }
    }


    /**
     * Chooses the span count from the current orientation; for example, with screenType 1 it uses
     * 3 columns in portrait and 5 otherwise. It then wires the adapter, keyboard hiding,
     * pagination and the scroll-to-top button onto magazinesRecycler.
     */
    private void setupMagazineGrid(int portraitSpan, int landscapeSpan, String viewMode) {
        if(Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation){
            gridLayoutManager = new GridLayoutManager(this, portraitSpan);
        }
        else{
            gridLayoutManager = new GridLayoutManager(this, landscapeSpan);
        }

        magazinesRecycler.setLayoutManager(gridLayoutManager);
        magazinesRecycler.setHasFixedSize(true);

        magazinesRecycler.setAdapter(magazineAdapter);

        magazinesRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so scrolling and item clicks still
                // work after the keyboard is hidden.
                return false;
            }
        });

        addPaginationListener();

        //scroller to scroll recycler view to top
        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                return -1;
            }
        };

        // The single scroller instance is reused on each tap. It is started on whatever
        // gridLayoutManager the field holds at tap time, so it keeps working after
        // onConfigurationChanged swaps the layout manager.
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                scroller.setTargetPosition(0);
                gridLayoutManager.startSmoothScroll(scroller);

            }
        });
    }

    /**
     * Shows categories cached under key "1", the same key loadCategories saves to. The container
     * is made visible only when the cache is non-empty, but the adapter is set either way, even
     * when the cached list is null or empty.
     */
    private void setupCategories() {

        ArrayList<Category> categories = sessionStore.getCategories2("1");

        if (categories != null && categories.size() > 0) {
            categoryContainer.setVisibility(View.VISIBLE);
        }

        categoriesRecycler.setLayoutManager(new LinearLayoutManager(this));
        categoriesRecycler.setHasFixedSize(true);


        categoriesRecycler.setAdapter(new CategoryAdapter(categories, this));

    }

    /**
     * Dims the main layout to 30% opacity and fades the loading overlay in; the overlay is
     * switched to VISIBLE in the end callback of that fade.
     */
    private void showLoader() {

        if (!isFinishing()) {

            mainLayout.animate()
                    .alpha(0.3f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);

            searchAnimateLayout.animate()
                    .alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            searchAnimateLayout.setVisibility(View.VISIBLE);
                        }
                    });

        }
    }

    /**
     * Fetches categories for lang on the thread pool, returning null on any network or parse
     * error. Only a non-empty result replaces the cached categories and the adapter, so after a
     * failure the screen keeps what setupCategories showed. onPostExecute runs on the main thread,
     * so a load started from initViews finishes only after onCreate has returned.
     */
    private void loadCategories(final String lang) {

        new AsyncTask<Void, Void, List<Category>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<Category> doInBackground(Void... voids) {

                try {

                    ApiServices categoriesService = ApiServiceFactory.createMagServicesPrimaryService();
                    HashMap<String, String> categoryParameters = new HashMap<>();
                    categoryParameters.put("lang", lang);


                    return categoriesService.getCategories(categoryParameters).execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<Category> categories) {
                super.onPostExecute(categories);

                if (categories != null) {

                    if (categories != null && categories.size() > 0) {

                        sessionStore.saveCategories("1", categories);

                        categoriesRecycler.setAdapter(new CategoryAdapter((ArrayList<Category>) categories, SearchBibliActivity.this));
                    }


                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Any SDK error leaves cleverTapId null, and that null is then passed to the search model and
     * to click logs.
     */
    private void loadCleverTapId() {
        try {
            cleverTapId = CleverTapAPI.getDefaultInstance(this).getCleverTapID();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the store list and sets storeName from the first store whose country code equals
     * countryCode, ignoring case; for example, "us" matches "US". Until this finishes, or if
     * nothing matches, storeName stays empty and is sent that way in searches and click logs.
     * countryCode must already be set, which loadUserDetails does before calling this.
     */
    private void loadStores() {

        new AsyncTask<Void, Void, List<Stores>>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected List<Stores> doInBackground(Void... voids) {

                //retrive  all the stores
                List<Stores> storesList = new ArrayList<>();

                try {
                    ApiServices storeService = ApiServiceFactory.createMagServicesProdService();


                    storesList = storeService.getStores().execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return storesList;
            }

            @Override
            protected void onPostExecute(List<Stores> storesList) {

                if (storesList != null && storesList.size() > 0) {
                    for (Stores store : storesList) {
                        if (store.getCountry_code().equalsIgnoreCase(countryCode)) {
                            storeName = store.getStore_name();
                            break;
                        }

                    }

                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Opens the database, reads the user and fills storeId, userId and countryCode, falling back
     * to "4", "0" and "US" when the stored value is null or empty. A stored user ID of "0" also
     * counts as no user. sessionStore is created here, so any later code that uses it depends on
     * this running first in onCreate.
     */
    private void loadUserDetails() {
        sessionStore = new MagazineDao(this);

        if (sessionStore != null) {
            sessionStore.openWritableDatabase();

            userDetails = sessionStore.getUserDetails();
        }

        if (userDetails.getStoreID() != null && !userDetails.getStoreID().isEmpty()) {
            storeId = userDetails.getStoreID();
        } else {

            storeId = "4"; //default store
        }


        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            userId = userDetails.getUserID();
        } else {
            userId = "0";
        }

        if (userDetails.getCountry_Code() != null && !userDetails.getCountry_Code().isEmpty()) {
            countryCode = userDetails.getCountry_Code();
        } else {
            countryCode = "US"; //default country
        }

        loadStores();
    }

    /**
     * Shows the loader and asynchronously requests one zero-based page of results; a new submit
     * asks for page 0. On success the handler parses hits into MagHit objects in pageResults,
     * records nbPages and page for pagination, appends the page to the grid and hides the loader.
     * On failure it only clears pageLoading and hides the loader.
     */
    private void searchMagazines(Integer page, String query) {
        showLoader();

        searchModel.setHitsPerPage(50);
        searchModel.setPt("android");
        searchModel.setPage(page);
        searchModel.setQuery(query);
        searchModel.setAge_rating(userDetails.getAgeRating());
        searchModel.setCountry(storeName);

        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            searchModel.setAd(userDetails.getUserID());
        } else {
            searchModel.setAd("0");
        }

        searchModel.setCtp(cleverTapId);

        new Gson().toJson(searchModel);

        // The request sends the library from preferences, the store, the page as a string, the raw
        // query and the language code, which is empty for all languages.
        HashMap<String, String> searchParameters = new HashMap<>();

        // The storeID sent here is the storeId field, which falls back to "4".
        searchParameters.put("libID", libraryId);
        searchParameters.put("storeID", storeId);
        searchParameters.put("page", String.valueOf(page));
        searchParameters.put("query", query);
        searchParameters.put("lang", language);

        searchCall = ApiServiceFactory.createMagListsProdService().getSearchBibliLibraryMagazines(searchParameters);

        searchCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Cleared before parsing, so a malformed response still lets a later scroll
                // request the next page.
                pageLoading = false;
                // The untyped body is turned back into JSON text with Gson and reparsed with
                // org.json. A null body becomes the text null, which JSONObject rejects, so the
                // outer catch only hides the loader.
                String responseJson = new Gson().toJson(response.body());

                try {


                    JSONObject jsonOutter = new JSONObject(responseJson);

                    // Only a response that arrives while the staging list is empty is parsed.
                    // resetSearchResults, and the clear right after each pagination request, are
                    // what keep it empty.
                    if (pageResults.size() == 0) {
                        try {
                            JSONObject json = new JSONObject(jsonOutter.toString());

                            final JSONArray jsonMagArray = json.getJSONArray("hits");


                            // An empty hits array shows the no-results text. nbPages and page are
                            // still read, so the pagination state matches this query.
                            if (jsonMagArray.length() == 0) {
                                noMagsText.setVisibility(View.VISIBLE);
                                hideLoader();

                            } else {

                                noMagsText.setVisibility(View.GONE);
                            }


                            // Both values are read as strings and then parsed. For example,
                            // nbPages 3 with page 0 means pages 1 and 2 can still be fetched by
                            // scrolling.
                            totalPages = Integer.valueOf(json.getString("nbPages"));
                            currentPage = Integer.valueOf(json.getString("page"));

                            pageResults.clear();

                            for (int i = 0; i < jsonMagArray.length(); ++i) {

                                JSONObject jsonMagItem = null;
                                try {
                                    jsonMagItem = jsonMagArray.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                // A hit that lacks magName, imgPath, objectID or an integer isGold
                                // throws here and is skipped. So does one that could not be read
                                // at all, leaving jsonMagItem null. A page can therefore add fewer
                                // items than its hits array holds.
                                try {

                                    MagHit magazine = new MagHit();

                                    magazine.setMagName(jsonMagItem.getString("magName"));
                                    magazine.setImgPath(jsonMagItem.getString("imgPath"));
                                    magazine.setObjectID(jsonMagItem.getString("objectID"));
                                    magazine.setIsGold(jsonMagItem.getInt("isGold"));

                                    pageResults.add(magazine);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }

                            // The parsed page is appended after the hits already shown rather than
                            // replacing them, which is how pages build up in the grid.
                            if (pageResults != null && pageResults.size() > 0) {

                                appendPendingResults();


                            }

                            hideLoader();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideLoader();
                        }
                    } else {
                        hideLoader();
                    }

                    hideLoader();

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoader();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                pageLoading = false;
                hideLoader();
            }
        });


    }

    /**
     * Binds views, starts every result and category view hidden, builds the adapter on magazines
     * and the grid, and wires the search, close and language buttons. It then loads categories for
     * the saved language. It relies on screenType and sessionStore, so onCreate must call it after
     * setContentView and loadUserDetails.
     */
    private void initViews() {

        coordinatorLayout = findViewById(R.id.bibli_search_coordinator_layout);
        magazinesRecycler = findViewById(R.id.recyclerview_magazines);
        categoriesRecycler = findViewById(R.id.recyclerviw_categories);
        categoryContainer = findViewById(R.id.layout_cat_lang);
        LinearLayout searchLayout = findViewById(R.id.layout_search);
        noMagsText = findViewById(R.id.txt_noMags);
        closeButton = findViewById(R.id.btn_close);
        searchButton = findViewById(R.id.btn_search);


        noMagsText.setVisibility(View.GONE);

        searchAnimateLayout = findViewById(R.id.search_new_animate_layout);
        languageLayout = findViewById(R.id.layout_language);
        mainLayout = findViewById(R.id.layout_main);

        languageText = findViewById(R.id.txt_lang);
        scrollTopButton = findViewById(R.id.btn_to_scroll_top);
        scrollTopButton.setVisibility(View.GONE);


        magazinesRecycler.setVisibility(View.GONE);
        categoryContainer.setVisibility(View.GONE);
        noMagsText.setVisibility(View.GONE);

        magazineAdapter = new MagHitAdapter(magazines, this);

        // With no connection, the no-results text is reused for the offline message; nothing else
        // is blocked.
        if (!AppUtils.isNetworkConnected(this)) {
            noMagsText.setVisibility(View.VISIBLE);
            noMagsText.setText("No internet connection!");
        }

        // screenType "1" gives the smaller grid of 3 portrait and 5 landscape columns; any other
        // value gives 4 and 6.
        if (screenType.equalsIgnoreCase("1")) {
            setupMagazineGrid(3, 5, "magazine");
        } else {
            setupMagazineGrid(4, 6, "magazine");
        }

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Type", "Search Page");
                map.put("Action", "Search Page - Search Click");
                map.put("Page", "Search Page");

                AppUtils.trackAppClick(SearchBibliActivity.this, map);

                // Focusing the SearchView and forcing the soft keyboard lets this button act as a
                // shortcut into typing.
                searchView.setFocusable(true);
                searchView.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // go back to the previous activity
                SearchBibliActivity.this.onBackPressed();
            }
        });

        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open new screen for language selection
                Intent intent = new Intent(SearchBibliActivity.this, LanguageSelectActivity.class);
                // Request code 111 is matched in onActivityResult, which reloads the language and
                // categories only when the picker returns result code 100.
                startActivityForResult(intent, 111);

            }
        });

        // Logged once each time the screen is set up, unlike the search-click event, which is
        // logged on every button press.
        HashMap<String, Object> map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Type", "Search Page");
        map.put("Action", "Search Page - Magazines");
        map.put("Page", "Search Page");

        AppUtils.trackAppClick(SearchBibliActivity.this, map);

        Typeface HIND_MEDIUM_TYPEFACE;
        try {
            HIND_MEDIUM_TYPEFACE = Typeface.createFromAsset(getAssets(), "Hind-Medium.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }


        setupSearchView();


        coordinatorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        sessionStore.queryLanguages();

        // The saved language is either "code,name" or just "code". For example, "en,English" gives
        // code en and the label English, while "en" gives code en and the all label. Nothing saved
        // means all languages with an empty code.
        String selectedLanguage = PreferenceHelper.getInstance(SearchBibliActivity.this).getSelectedLanguage();
        String langCode = null, langName;

        if (selectedLanguage != null && !selectedLanguage.equalsIgnoreCase("")) {
            if (selectedLanguage.split(",").length == 2) {
                langCode = selectedLanguage.split(",")[0];
                langName = selectedLanguage.split(",")[1];
            } else {
                langCode = selectedLanguage.split(",")[0];
                langName = getString(R.string.all);
            }
            language = langCode;


        } else {
            langName = getString(R.string.all);
            language = "";
        }

        // A language code triggers a network category load; otherwise only cached categories are
        // shown.
        if (langCode != null && !TextUtils.isEmpty(langCode)) {
            loadCategories(langCode);
        } else {

            setupCategories();
        }
        languageText.setText("" + langName);

    }

    /**
     * Sends a search record with the store, user and country, the Unix time in seconds, and the
     * day, month and year as separate values. Calendar.MONTH is zero-based, so March yields 2 and
     * is sent as "3".
     */
    private void trackSearchEvent(String query, String clickType, String search_query) {

        Date d = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(d);

        int date = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);

        searchLogger.logSearch(query, clickType, search_query, storeId, userId, countryCode, "Android", "" + (System.currentTimeMillis() / 1000), "" + date, "" + month, "" + year, "0");

    }

    /**
     * Shows the scroll-to-top button once the first visible item is at position 10 or later, and
     * requests the next page when the last item is on screen and no page is loading. The next page
     * is currentPage + 1 and is fetched only while it is below totalPages. For example, with 3
     * pages and page 2 loaded, loadedPage becomes 3 and nothing is requested.
     */
    private void addPaginationListener() {

        RecyclerView.OnScrollListener recyclerViewOnScrollListener =
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView view, int scrollState) {
                        super.onScrollStateChanged(view, scrollState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Reads the gridLayoutManager field on every scroll, so the listener keeps
                        // working after onConfigurationChanged installs a new layout manager.
                        int visibleItemCount = gridLayoutManager.getChildCount();
                        int totalItemCount = gridLayoutManager.getItemCount();
                        int pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();

                        if (pastVisiblesItems >= 10) {
                            scrollTopButton.setVisibility(View.VISIBLE);
                        } else {
                            scrollTopButton.setVisibility(View.GONE);
                        }


                        // Visible count plus first visible position equal to the item count means
                        // the last item is showing. For example, 12 visible items starting at
                        // position 38 of 50 triggers a load.
                        if ((visibleItemCount + pastVisiblesItems) == totalItemCount && !pageLoading) {
                            loadedPage = currentPage;

                            loadedPage += 1;


                            if (totalPages > loadedPage) {
                                pageLoading = true;
                                // Before any submit, pages are requested with an empty query.
                                // After a submit the current SearchView text is used, which can
                                // differ from the last submitted query if the user has kept
                                // typing.
                                if (hasTypedQuery) {
                                    searchMagazines(loadedPage, searchView.getQuery().toString());
                                    // Emptying the staging list here is what lets onResponse parse
                                    // the requested page, because it skips responses while
                                    // pageResults holds items.
                                    pageResults.clear();
                                } else {
                                    searchMagazines(loadedPage, "");
                                    pageResults.clear();
                                }

                            }
                        }
                    }
                };

        magazinesRecycler.addOnScrollListener(recyclerViewOnScrollListener);
    }


    /**
     * Copies the staged page onto the end of magazines and redraws the whole grid.
     */
    private void appendPendingResults() {

        magazines.addAll(pageResults);
        magazineAdapter.notifyDataSetChanged();

    }

    /**
     * Sets the SearchView to always expanded with no submit button, so a search starts from the
     * keyboard action. It also restyles the inner text field and close icon, found through the
     * SearchView's own child view IDs.
     */
    private void setupSearchView() {

        searchView = (SearchView) findViewById(R.id.magazine_searchView);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);

        searchView.setImeOptions(33554432);
        searchView.setFocusable(true);
        EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchText.setTypeface(Typeface.SANS_SERIF);
        searchText.setTypeface(null, Typeface.BOLD);

        ImageView searchCloseIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        searchCloseIcon.setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);

        // to change cursor color programmatically
        try {
            // The cursor drawable is set by reflection on a private TextView field. If the field
            // is missing or inaccessible, the exception is printed and the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchText, R.drawable.grey_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }


        searchText.setHint(R.string.search_magazines_new);
        searchText.setHintTextColor(getResources().getColor(R.color.colorHalfTransparent));
        searchText.setTextColor(getResources().getColor(R.color.black));
        searchText.setTextSize(14);

        searchText.setCursorVisible(true);
        searchText.setPadding(0, 0, 0, 0);
    }

    /**
     * Clears old results and logs the search with click type "3". An empty query then shows the
     * categories; any other query shows the grid and fetches page 0. hasTypedQuery is set even for
     * an empty submit.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        resetSearchResults();

        lastQuery = query;

        trackSearchEvent(query, "3", query);

        if (query.equalsIgnoreCase("")) {

            hideLoader();

            magazinesRecycler.setVisibility(View.GONE);
            noMagsText.setVisibility(View.GONE);
            categoryContainer.setVisibility(View.VISIBLE);

        } else {


            categoryContainer.setVisibility(View.GONE);
            magazinesRecycler.setVisibility(View.VISIBLE);
        }
        hasTypedQuery = true;

        if (query != null && !query.equalsIgnoreCase("")) {


            // Uses the SearchView's current text rather than the query argument; both come from
            // the same submit.
            searchMagazines(0, searchView.getQuery().toString());

        }

        // The keyword event is sent inside its own Flurry session, started and ended around it.
        FlurryAgent.onStartSession(this);
        new EventTracker(this).trackSearchKeyword("" + query);
        FlurryAgent.onEndSession(this);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Hides the keyboard only when some other view holds focus.
        View view = getCurrentFocus();
        if (view != null && !searchView.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Returning false keeps the SearchView's default handling. The keyboard stays open while
        // the search field has focus, and searching happens only on submit.
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a return from the language picker with result code 100 is handled; other results
        // are ignored.
        if (requestCode == 111 && resultCode == 100) {

            String selectedLanguage = PreferenceHelper.getInstance(SearchBibliActivity.this).getSelectedLanguage();
            String langCode, langName;

            // Parses "code,name" the same way initViews does. The difference is that an empty
            // selection still calls loadCategories with an empty code instead of falling back to
            // the cache.
            if (selectedLanguage != null && !selectedLanguage.equalsIgnoreCase("")) {
                langCode = selectedLanguage.split(",")[0];
                if (selectedLanguage.split(",").length == 2) {
                    langName = selectedLanguage.split(",")[1];
                } else {
                    langName = getString(R.string.all);
                }

                language = langCode;
            } else {
                langName = getString(R.string.all);
                langCode = "";
                language = "";
            }

            // load newer categories
            loadCategories(langCode);

            languageText.setText("" + langName);
        }

    }

    @Override
    public void onBackPressed() {
        // setResult must come before super.onBackPressed, which finishes the activity, so the
        // caller receives the refresh code.
        setResult(HomeActivity.resultCodeRefresh);
        super.onBackPressed();

    }

    /**
     * Rebuilds the grid with 4 columns in portrait and 6 otherwise, resets the adapter, and
     * scrolls back to the item that was first visible so the user keeps their place.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        int currentFirstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
        int spanCount = 0;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 4;
        } else {
            spanCount = 6;
        }
        gridLayoutManager = new GridLayoutManager(this, spanCount);
        magazinesRecycler.setLayoutManager(gridLayoutManager);

        magazinesRecycler.setHasFixedSize(true);

        magazinesRecycler.setAdapter(magazineAdapter);

        gridLayoutManager.scrollToPosition(currentFirstVisiblePosition);

    }

    /**
     * Order matters here: screen type and orientation come first, then window features before
     * setContentView, then loadUserDetails so sessionStore exists for initViews. searchModel is
     * created last, before any query can be submitted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenType = getResources().getString(R.string.screen_type);

        if (screenType.equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Window win = getWindow();
        // requestWindowFeature must run before setContentView, which is why the content is set
        // only after the full-screen flags.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_search_bibli);

        loadUserDetails();

        // libraryId is read after loadUserDetails and before initViews. It is sent with every
        // search and passed to the issue screen.
        libraryId = PreferenceHelper.getInstance(SearchBibliActivity.this).getLibraryId();


        analyticsSessionId = SessionUtils.getFlurryKey();

        searchLogger = new AnalyticsTracker(this);


        initViews();
        loadCleverTapId();

        // Runs after initViews, so when initViews has started a network category load, the cached
        // categories are shown first and the fetched list replaces them when it arrives.
        setupCategories();

        searchModel = new SearchModel();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Only the base state is saved; results and paging fields are not added to the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a click record with the magazine ID and name, the user ID or "0", storeName,
     * platform, current query text and CleverTap ID, and hands it to PostMagLog. It then logs an
     * app click and opens IssueActivityNew with the magazine and library IDs.
     */
    @Override
    public void onMagazineSelected(String magazineId, String magazineName, boolean isGoldMagazine) {
        //When user clicks on the magazine
        MagLog magLog = new MagLog();
        magLog.setEvent("click");
        magLog.setValue(magazineId);
        magLog.setType("magazine");
        magLog.setMn(magazineName);

        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            magLog.setAd(userDetails.getUserID());
        } else {
            magLog.setAd("0");
        }

        magLog.setCt(storeName);
        magLog.setPt("android");
        magLog.setQ(searchView.getQuery().toString());
        magLog.setCtp(cleverTapId);

        new PostMagLog(magLog);

        HashMap<String, Object> map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Type", "Magazine Page");
        map.put("Action", "Search Page - Magazines - Magazine Click");
        map.put("Page", "Search Page");
        AppUtils.trackAppClick(this, map);

        Intent intent = new Intent(this, IssueActivityNew.class);
        intent.putExtra("magazine_id", magazineId);
        intent.putExtra("libraryId", libraryId);

        startActivity(intent);

    }

    /**
     * The AbsListView callbacks are empty; paging of the RecyclerView is handled by the listener
     * from addPaginationListener.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


}
