/*
 * Shows a paged grid of magazines for one category or collection, with a horizontal row of filter
 * facets from the server and a row of selected filter chips. onCreate works out the category from
 * the intent extras and the local database, then init builds the views and asks for page 0 through
 * loadMagazines. Reaching the end of the grid calls loadNextPage, which appends hits to the
 * adapter; both loaders write the shared currentPage and totalPages fields that decide whether
 * another page exists. Adding or removing a chip rebuilds comma-joined collection, language and
 * category strings from the chip list and reloads from page 0.
 */
package com.evrorex.biblimags;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.adapters.CollectionsAdapter;
import com.evrorex.biblimags.adapters.MagazineAdapter;
import com.evrorex.biblimags.adapters.SelectedCollectionsAdapter;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.CatData;
import com.evrorex.biblimags.models.Category;
import com.evrorex.biblimags.models.CollectionsData;
import com.evrorex.biblimags.models.LangData;
import com.evrorex.biblimags.models.MagData;
import com.evrorex.biblimags.models.MagDataResponse;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.StatusBarHelper;
import com.evrorex.biblimags.views.MProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Listens to both filter adapters: a click in the available-facet list adds a chip through
 * onCollectionClick, and a click on a selected chip removes it through onCollectionSelected.
 */
public class MagazineCategoryDetailActivity extends AppCompatActivity implements CollectionsAdapter.CollectionClickListener, SelectedCollectionsAdapter.OnCollectionSelectedListener {

    private RecyclerView magazinesRecycler;
    private RelativeLayout parentLayout;
    private MProgress progressBar;
    /**
     * Read from preferences in onCreate and sent as lib_id with every request.
     */
    private String libraryId = "";
    /**
     * Taken from the stored user details in onCreate; sent as storeID.
     */
    private String storeId;
    /**
     * Scratch list for next-page loads: the scroll listener clears it, and loadNextPage only takes
     * the new hits while it is empty.
     */
    private List<MagData> magazines;
    /**
     * Resolved in onCreate from the category name, or set to "NA" or "BS" for the two special
     * names; it is never left empty after onCreate.
     */
    private String categoryId = "";
    private int pageIndex = 0;
    private GridLayoutManager gridLayoutManager;
    private String categoryName = "";
    /**
     * Category code sent by loadNextPage; empty when the screen was opened for a collection, and
     * replaced by the joined codes of the category chips once chips change.
     */
    private String categoryFilter;
    private ImageView backButton;
    /**
     * Page count from the latest response; a next page is requested only while this is greater
     * than the page to fetch.
     */
    private int totalPages;
    /**
     * Page number of the latest response; the next page to fetch is this plus one.
     */
    private int currentPage;
    /**
     * First entry of the saved comma-separated language list, used until a chip change sets
     * languageSelected.
     */
    private String language = "";
    private String ageRating;
    private Button scrollTopButton;
    private TextView statusText;
    private UserDetails userDetails;
    private RecyclerView selectedRecycler;
    private RecyclerView availableRecycler;
    private String collectionName = "";
    /**
     * Chips shown in the selected row; the first entry is the category or collection the screen
     * opened with.
     */
    private List<CollectionsData> selectedCollections;
    private SelectedCollectionsAdapter collectionsAdapter;
    /**
     * Comma-joined language codes from the chips; loadNextPage sends them only when
     * languageSelected is true.
     */
    String languageCodes = "";
    private String screenType;
    /**
     * Comma-joined collection names from the chips, sent as collections by loadNextPage.
     */
    String collectionCodes = "";
    private MagazineAdapter magazineAdapter;
    private ArrayList<Category> categories;
    private LinearLayout mainLayout;
    private MagazineDao dataManager;
    /**
     * Set true after any chip add or remove, so later pages send languageCodes, even if empty, in
     * place of the default language.
     */
    private boolean languageSelected = false;
    /**
     * Guards against firing a second next-page request while one is still running; cleared in
     * loadNextPage's onPostExecute.
     */
    private boolean pageLoading = false;


    /**
     * Finds and sets up the views, wires scrolling and buttons, builds the first chip and starts
     * the first load; it reads categoryName, categoryId, collectionName and categoryFilter, so
     * onCreate must set them first.
     */
    private void init() {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout_category_detail);
        selectedCollections = new ArrayList<>();
        parentLayout = (RelativeLayout) findViewById(R.id.magazine_detail_parent_layout);
        progressBar = (MProgress) findViewById(R.id.category_detail_progress);
        progressBar.setVisibility(View.GONE);
        mainLayout = (LinearLayout) findViewById(R.id.layout_main);
        selectedRecycler = (RecyclerView) findViewById(R.id.recyclerview_selected_items);
        availableRecycler = (RecyclerView) findViewById(R.id.recyclerview_available_items);
        selectedRecycler.setVisibility(View.GONE);
        availableRecycler.setVisibility(View.GONE);
        magazinesRecycler = (RecyclerView) findViewById(R.id.recyclerview_category_magazines);
        magazinesRecycler.setVisibility(View.GONE);
        availableRecycler.setVisibility(View.GONE);
        scrollTopButton = (Button) findViewById(R.id.btn_to_scroll_top);
        backButton = (ImageView) findViewById(R.id.img_back_navigation);
        statusText = (TextView) findViewById(R.id.txt_status);
        statusText.setVisibility(View.GONE);
        // The grid span comes from an integer resource chosen by the current orientation, so
        // landscape can show more columns.
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            gridLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.grid_count));
        } else {
            gridLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.grid_count_land));
        }

        magazinesRecycler.setHasFixedSize(true);
        magazinesRecycler.setLayoutManager(gridLayoutManager);


        // Both filter rows scroll sideways.
        availableRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Shows the scroll-to-top button and loads the next page once the end of the grid is reached
        magazinesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // These three values together tell whether the last item is on screen.
                int visibleItemCount = gridLayoutManager.getChildCount();
                int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                int totalItemCount = gridLayoutManager.getItemCount();
                // The scroll-to-top button only appears once the first visible item is at position
                // 10 or later.
                if (firstVisibleItem >= 10) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollTopButton.setVisibility(View.GONE);
                }
                // End of list: for example 6 visible items starting at position 14 out of 20 gives
                // 6 + 14 == 20.
                if (visibleItemCount + firstVisibleItem == totalItemCount) {
                    // The next page comes from the last page the server returned, not from the
                    // previous pageIndex: with currentPage 2 the request is for page 3.
                    pageIndex = currentPage;
                    pageIndex = pageIndex + 1;
                    // With totalPages 4 pages up to 3 are fetched; once pageIndex reaches 4
                    // nothing more is requested.
                    if (totalPages > pageIndex && !pageLoading) {
                        // Clearing lets loadNextPage's size check accept the new hits; this runs
                        // even when the network check below fails.
                        magazines.clear();
                        if (AppUtils.isNetworkConnected(MagazineCategoryDetailActivity.this)) {
                            pageLoading = true;
                            loadNextPage(pageIndex);
                        }
                    }
                }

            }
        });

        // Snaps the target item to the top of the view, so scrolling to position 0 ends with the
        // first row fully shown.
        final RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same scroller is reused for each tap, retargeted to the first item.
                scroller.setTargetPosition(0);
                gridLayoutManager.startSmoothScroll(scroller);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String languageList = PreferenceHelper.getInstance(MagazineCategoryDetailActivity.this).getSelectedLanguage();

        if (languageList != null && !languageList.equalsIgnoreCase("")) {
            // The saved value is comma-separated; for "en,fr" only "en" is used.
            language = languageList.split(",")[0];
        } else {
            language = "";
        }

        // The opening chip: its name is the category or collection title and its code the category
        // id.
        CollectionsData initialData = new CollectionsData();
        initialData.setName("" + categoryName);
        // An empty belongsTo marks a collection chip, whose name is used as the collection code;
        // "cat" marks a category chip, whose code goes into categoryFilter.
        if (collectionName != null && !collectionName.equalsIgnoreCase("")) {
            initialData.setBelongsTo("");
        } else {
            initialData.setBelongsTo("cat");
        }
        // Marks the first chip so the selected-chips adapter can tell it apart from chips added
        // later.
        initialData.setisFirst(true);
        initialData.setCode("" + categoryId);
        selectedCollections.add(initialData);
        collectionsAdapter = new SelectedCollectionsAdapter(selectedCollections, MagazineCategoryDetailActivity.this, this);
        selectedRecycler.setAdapter(collectionsAdapter);

        // Without a connection no request is made and only the no-internet message is shown.
        if (AppUtils.isNetworkConnected(this)) {
            if (collectionName == null || collectionName.equalsIgnoreCase("")) {
                collectionName = "";
            }
            // Stored so that next-page requests keep the same collection filter as the first load.
            collectionCodes = collectionName;
            // categoryFilter is empty when opened for a collection, so that first load filters by
            // collection name only.
            loadMagazines(categoryFilter, collectionName, language);
        } else {
            statusText.setText(R.string.no_internet);
            statusText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Undoes showProgress; the isFinishing check skips view work when the activity is closing,
     * since tasks may finish late.
     */
    private void hideProgress() {
        if (!isFinishing()) {
            parentLayout.animate()
                    .alpha(1.0f)
                    .setDuration(MagazineCategoryDetailActivity.this.getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
            progressBar.setVisibility(View.GONE);

        }

    }

    /**
     * Dims the content to 30% opacity and shows the spinner while a request runs.
     */
    private void showProgress() {
        if (!isFinishing()) {
            parentLayout.animate()
                    .alpha(0.3f)
                    .setDuration(MagazineCategoryDetailActivity.this.getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always fetches page 0 for the given filters and replaces the grid and facet list, instead of
     * appending; used for the first load and for every chip change.
     */
    private void loadMagazines(final String categoryID, final String collectionCodes, final String languages) {

        new AsyncTask<Void, Void, MagDataResponse>() {
            @Override
            protected MagDataResponse doInBackground(Void... voids) {

                HashMap<String, String> params = new HashMap<>();
                params.put("storeID", storeId);
                params.put("categoryID", categoryID);
                params.put("lib_id", libraryId);
                params.put("page", "0");
                params.put("age_rating", ageRating);
                params.put("collections", collectionCodes);
                params.put("lang", languages);
                String showGold = PreferenceHelper.getInstance(MagazineCategoryDetailActivity.this).getString("showMagazines");
                // The gold flag is "1" only when the stored showMagazines value is exactly "2";
                // any other value sends "0".
                params.put("gold", showGold.equals("2") ? "1" : "0");

                Call<MagDataResponse> bibliLibraryMagazines = ApiServiceFactory.createMagListsProdAltService().getBibliLibraryMagazines(params);
                try {

                    // A blocking Retrofit call, which is allowed here because doInBackground runs
                    // off the main thread.
                    Response<MagDataResponse> response = bibliLibraryMagazines.execute();
                    return response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Views may only be touched on the main thread, so the error message is posted
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            availableRecycler.setVisibility(View.GONE);
                            magazinesRecycler.setVisibility(View.GONE);
                            statusText.setText(R.string.no_internet);
                            statusText.setVisibility(View.VISIBLE);
                        }
                    });
                }

                // Reached after an exception; a null result also sends onPostExecute into its
                // no-internet branch.
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the background work, so the spinner is shown
                // first.
                showProgress();
            }

            @Override
            protected void onPostExecute(MagDataResponse magdataResponse) {
                super.onPostExecute(magdataResponse);
                if (magdataResponse != null) {
                    List<CollectionsData> data = new ArrayList<>();
                    List<CollectionsData> collections = new ArrayList<>();
                    List<MagData> magazineList = new ArrayList<>();
                    List<CatData> catList = new ArrayList<>();
                    List<LangData> langList = new ArrayList<>();
                    if (magazineList.size() == 0) {
                        // Page counters are reset from this response, so later scrolling carries
                        // on from this filtered result.
                        magazineList = magdataResponse.getHits();
                        currentPage = magdataResponse.getPage();
                        totalPages = magdataResponse.getNbPages();
                        // Each facet list is taken only when present, so a missing facet leaves an
                        // empty list rather than null.
                        if (magdataResponse.getFact().getCollections() != null) {
                            collections = magdataResponse.getFact().getCollections();
                        }
                        if (magdataResponse.getFact().getCat() != null) {
                            catList = magdataResponse.getFact().getCat();
                        }
                        if (magdataResponse.getFact().getLang() != null) {
                            langList = magdataResponse.getFact().getLang();
                        }
                    }

                    // Merge category, collection and language facets into one list of filters
                    if (catList != null && catList.size() > 0) {
                        // Category facets come first, marked "cat" so that clicking one adds a
                        // category chip.
                        for (CatData catData : catList) {
                            CollectionsData collectionsData = new CollectionsData();
                            collectionsData.setBelongsTo("cat");
                            collectionsData.setCode(catData.getCode());
                            collectionsData.setName(catData.getName());
                            data.add(collectionsData);
                        }
                    }

                    // Collection facets are added as the server gives them, between categories and
                    // languages.
                    data.addAll(collections);
                    if (langList != null && langList.size() > 0) {
                        for (LangData langData : langList) {
                            // Language facets are marked "lang" so their codes go into
                            // languageCodes when selected.
                            CollectionsData collectionsData = new CollectionsData();
                            collectionsData.setBelongsTo("lang");
                            collectionsData.setCode(langData.getCode());
                            collectionsData.setName(langData.getName());
                            data.add(collectionsData);
                        }
                    }

                    if (data.size() > 0) {
                        CollectionsAdapter collectionsAdapter = new CollectionsAdapter(data, MagazineCategoryDetailActivity.this, MagazineCategoryDetailActivity.this);
                        availableRecycler.setAdapter(collectionsAdapter);
                        availableRecycler.setVisibility(View.GONE);
                        availableRecycler.setAnimation(AnimationUtils.loadAnimation(MagazineCategoryDetailActivity.this, R.anim.slide_in_from_right));
                    } else {
                        availableRecycler.setVisibility(View.GONE);
                    }

                    if (magazineList != null && magazineList.size() > 0) {
                        // A new adapter replaces any earlier one, so pages loaded before a filter
                        // change are dropped.
                        magazineAdapter = new MagazineAdapter(MagazineCategoryDetailActivity.this, magazineList, 0, categoryName);
                        magazinesRecycler.setAdapter(magazineAdapter);
                        magazinesRecycler.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                    } else {
                        // An empty or missing hit list hides both lists and shows the no-magazines
                        // message.
                        magazinesRecycler.setVisibility(View.GONE);
                        availableRecycler.setVisibility(View.GONE);
                        statusText.setText(R.string.no_magazines_found);
                        statusText.setVisibility(View.VISIBLE);
                    }
                } else {
                    availableRecycler.setVisibility(View.GONE);
                    magazinesRecycler.setVisibility(View.GONE);
                    statusText.setText(R.string.no_internet);
                    statusText.setVisibility(View.VISIBLE);

                }

                // Runs on every outcome, so the screen is never left dimmed after a response.
                hideProgress();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Fetches one later page for the current filters and appends its hits to the existing adapter.
     */
    private void loadNextPage(final int index) {
        new AsyncTask<Void, Void, List<MagData>>() {
            @Override
            protected List<MagData> doInBackground(Void... voids) {
                HashMap<String, String> params = new HashMap<>();
                params.put("storeID", storeId);
                // Uses the categoryFilter field, which chip changes may have replaced, not a value
                // passed in.
                params.put("categoryID", categoryFilter);
                params.put("page", String.valueOf(index));
                params.put("age_rating", ageRating);
                params.put("lib_id", libraryId);
                params.put("collections", collectionCodes);
                // Before any chip change the default language is sent; afterwards the chip
                // language codes are sent.
                if (languageSelected) {
                    params.put("lang", languageCodes);
                } else {
                    params.put("lang", language);
                }
                String showGold = PreferenceHelper.getInstance(MagazineCategoryDetailActivity.this).getString("showMagazines");
                params.put("gold", showGold.equals("2") ? "1" : "0");
                Call<MagDataResponse> bibliLibraryMagazines = ApiServiceFactory.createMagListsProdAltService().getBibliLibraryMagazines(params);
                try {
                    Response<MagDataResponse> response = bibliLibraryMagazines.execute();
                    MagDataResponse data = response.body();
                    // Hits are taken only while the scratch list is empty, which the scroll
                    // listener ensures by clearing it before each call.
                    if (magazines.size() == 0) {
                        magazines = data.getHits();
                        // Updating these fields moves the end-of-list check forward to the page
                        // after this one.
                        currentPage = data.getPage();
                        totalPages = data.getNbPages();
                        return magazines;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returned when the call fails, or when the scratch list was not empty, and then
                // nothing is appended.
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected void onPostExecute(List<MagData> magData) {
                super.onPostExecute(magData);
                if (magData != null && magData.size() > 0) {
                    // Appends to the current adapter; this needs magazineAdapter to be set, which
                    // only happens once loadMagazines has shown hits.
                    magazineAdapter.addMagazines(magData);
                }
                // Cleared whatever the result, so a failed page can be tried again on the next
                // scroll.
                pageLoading = false;
                hideProgress();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * From Lollipop on, the window colors the status bar itself; on API 19 and 20 StatusBarHelper
     * tints it instead; older versions keep the default.
     */
    private void applyStatusBarColor(int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(colorId));
        } else if (Build.VERSION.SDK_INT >= 19) {
            StatusBarHelper statusBarHelper = new StatusBarHelper(this);
            statusBarHelper.setStatusBarTintEnabled(true);
            statusBarHelper.setStatusBarTintColor(getResources().getColor(colorId));
        }
    }

    /**
     * Order matters here: orientation is fixed before the layout is set, the database is opened
     * before user details and categories are read, and init runs last because it uses the fields
     * resolved here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarColor(R.color.magazineColor);
        screenType = getResources().getString(R.string.screen_type);
        // When the screen_type resource is "1" the screen is locked to portrait.
        if (screenType.equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_magazine_category_detail);
        dataManager = new MagazineDao(this);
        if(dataManager != null) {
            dataManager.openWritableDatabase();
        }
        // Supplies the store ID and age rating sent with every request.
        userDetails = dataManager.getUserDetails();
        magazines = new ArrayList<>();
        if (getIntent().hasExtra("categoryname")) {
            categoryName = getIntent().getStringExtra("categoryname");
        }

        if (getIntent().hasExtra("collection")) {
            collectionName = getIntent().getStringExtra("collection");
        }

        libraryId = PreferenceHelper.getInstance(MagazineCategoryDetailActivity.this).getLibraryId();
        categories = dataManager.getCategories("1");
        // Matching ignores case and stops at the first category whose name matches the extra.
        for (Category category : categories) {
            if (category.getName().equalsIgnoreCase(categoryName)) {
                categoryId = category.getCategory_id();
                break;
            }
        }

        // These two names have fixed codes and display titles that override any database match.
        if (categoryName != null && categoryName.equalsIgnoreCase("NEW ARRIVALS")) {
            categoryId = "NA";
            categoryName = "New Arrivals";
        } else if (categoryName != null && categoryName.equalsIgnoreCase("POPULAR ON EVROREX")) {
            categoryId = "BS";
            categoryName = "Popular On Evrorex";
        }

        // Fall back to the popular list when no category matched
        if (categoryId == null || categoryId.equalsIgnoreCase("")) {
            categoryId = "BS";
            categoryName = "Popular On Evrorex";
        }
        // Starts as the resolved category id; cleared below when the screen is for a collection.
        categoryFilter = categoryId;
        storeId = userDetails.getStoreID();
        ageRating = userDetails.getAgeRating();

        // For a collection, requests carry no category and the title becomes the collection name.
        if (collectionName != null && !collectionName.equalsIgnoreCase("")) {
            categoryFilter = "";
            categoryName = collectionName;
        }

        String languages = "" + PreferenceHelper.getInstance(this).getString("store_language", "mag_lang='All'");

        init();

    }

    /**
     * Removes the clicked chip, rebuilds the three joined filter strings from the chips that
     * remain, and reloads page 0.
     */
    @Override
    public void onCollectionSelected(CollectionsData item, int position) {

        if (selectedCollections != null && selectedCollections.size() > 0) {
            // The position comes from the selected-chips adapter and indexes the same list it
            // shows.
            selectedCollections.remove(position);
            collectionsAdapter.notifyDataSetChanged();
            StringBuffer sb = new StringBuffer();
            StringBuffer sb1 = new StringBuffer();
            StringBuffer sb2 = new StringBuffer();
            // Split the remaining filters into collection names, language codes and category codes
            for (CollectionsData collectionsData : selectedCollections) {
                if (collectionsData.getBelongsTo() != null && !collectionsData.getBelongsTo().equalsIgnoreCase("")) {
                    if (collectionsData.getBelongsTo() != null && collectionsData.getBelongsTo().equalsIgnoreCase("lang")) {
                        sb1.append(collectionsData.getCode() + ",");
                    } else if (collectionsData.getBelongsTo() != null && collectionsData.getBelongsTo().equalsIgnoreCase("cat")) {
                        sb2.append(collectionsData.getCode() + ",");
                    }
                } else {
                    // For example, chips [collection "Travel", lang "en", cat "C1"] give
                    // collectionCodes "Travel", languageCodes "en" and categoryFilter "C1".
                    sb.append(collectionsData.getName() + ",");
                }
            }

            if (sb.length() > 0) {
                // Drops the trailing comma left by the loop: "Travel,Art," becomes "Travel,Art".
                sb = sb.deleteCharAt(sb.length() - 1);
                collectionCodes = sb.toString();
            } else {
                collectionCodes = "";
            }


            if (sb1.length() > 0) {
                sb1 = sb1.deleteCharAt(sb1.length() - 1);
                languageCodes = sb1.toString();
                languageSelected = true;
            } else {
                languageCodes = "";
                // languageSelected becomes true in both branches, so later pages send
                // languageCodes even when it is empty.
                languageSelected = true;
            }

            // With no category chips left, categoryFilter is cleared.
            if (sb2.length() > 0) {
                sb2 = sb2.deleteCharAt(sb2.length() - 1);
                categoryFilter = sb2.toString();
            } else {
                categoryFilter = "";
            }
            // With one chip left on a collection screen, the reload sends no category, like the
            // first load did.
            if (selectedCollections.size() == 1 && !collectionName.equals("")) {
                loadMagazines("", sb.toString(), sb1.toString());
            } else {
                loadMagazines(categoryFilter, sb.toString(), sb1.toString());
            }

        } else {
            // Reached only when the chip list was already empty: all filters are reset and an
            // unfiltered page 0 is loaded.
            languageCodes = "";
            categoryFilter = "";
            collectionCodes = "";
            loadMagazines("", "", "");
        }
    }

    /**
     * Sends analytics for the clicked facet by its type, adds it as a chip, rebuilds the joined
     * filter strings and reloads page 0.
     */
    @Override
    public void onCollectionClick(CollectionsData item, int position) {
        // Language facets are reported to both the click and the filter tracker.
        if (item.getBelongsTo() != null && item.getBelongsTo().equalsIgnoreCase("lang")) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("OS", "Android");
            data.put("Action", "CP - " + categoryName + " - " + item.getName());
            data.put("Page", "Category Page");
            data.put("Type", "Language");
            AppUtils.trackAppClick(MagazineCategoryDetailActivity.this, data);

            HashMap<String, Object> map = new HashMap<>();
            map.put("Page", "" + categoryName);
            map.put("Type", "Language");
            map.put("Name", "" + item.getName());
            map.put("Os", "android");
            AppUtils.trackFilter(MagazineCategoryDetailActivity.this, map);

        } else if (item.getBelongsTo() != null && item.getBelongsTo().equalsIgnoreCase("cat")) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("OS", "Android");
            data.put("Action", "CP - " + categoryName + " - " + item.getName());
            data.put("Page", "Category Page");
            data.put("Type", "Category");
            AppUtils.trackAppClick(MagazineCategoryDetailActivity.this, data);

        } else if (item.getBelongsTo() == null || item.getBelongsTo().equalsIgnoreCase("")) {

            HashMap<String, Object> map = new HashMap<>();
            map.put("Page", "" + categoryName);
            map.put("Type", "Collection");
            map.put("Name", "" + item.getName());
            map.put("Os", "android");
            AppUtils.trackFilter(MagazineCategoryDetailActivity.this, map);


            HashMap<String, Object> data = new HashMap<>();
            data.put("OS", "Android");
            data.put("Action", "CP - " + categoryName + " - " + item.getName());
            data.put("Page", "Category Page");
            data.put("Type", "Collection");
            AppUtils.trackAppClick(MagazineCategoryDetailActivity.this, data);
        }
        // No check is made for an equal chip already present, so a repeated click adds it again
        // and its code appears twice in the joined string.
        selectedCollections.add(item);
        collectionsAdapter.notifyDataSetChanged();
        StringBuffer sb = new StringBuffer();
        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();

        if (selectedCollections != null && selectedCollections.size() > 0) {
            // Same split as in onCollectionSelected: an empty type means collection name, "lang"
            // means language code, "cat" means category code.
            for (CollectionsData collectionsData : selectedCollections) {
                if (collectionsData.getBelongsTo() != null && !collectionsData.getBelongsTo().equalsIgnoreCase("")) {
                    if (collectionsData.getBelongsTo() != null && collectionsData.getBelongsTo().equalsIgnoreCase("lang")) {
                        sb1.append(collectionsData.getCode() + ",");
                    } else if (collectionsData.getBelongsTo() != null && collectionsData.getBelongsTo().equalsIgnoreCase("cat")) {
                        sb2.append(collectionsData.getCode() + ",");
                    }
                } else {
                    sb.append(collectionsData.getName() + ",");
                }
            }

            if (sb.length() > 0) {
                sb = sb.deleteCharAt(sb.length() - 1);
                collectionCodes = sb.toString();
            } else {
                collectionCodes = "";
            }


            if (sb1.length() > 0) {
                sb1 = sb1.deleteCharAt(sb1.length() - 1);
                languageCodes = sb1.toString();
                languageSelected = true;
            } else {
                languageCodes = "";
                // As when removing, languageSelected ends up true whether or not a language chip
                // exists.
                languageSelected = true;
            }

            // Here categoryFilter changes only when at least one category chip is present.
            if (sb2.length() > 0) {
                sb2 = sb2.deleteCharAt(sb2.length() - 1);
                categoryFilter = sb2.toString();
            }

            // Reloads from page 0 with the rebuilt filters, replacing the grid and the facet list.
            loadMagazines(categoryFilter, sb.toString(), sb1.toString());

        } else {
            loadMagazines(categoryFilter, "", "");
        }
    }


}
