/*
 * Builds the home screen as a single-column RecyclerView of titled sections that fills in step by
 * step. Section data comes from async tasks, the local magazine database and stored preferences.
 * Creating the view starts the articles task. Each callback here inserts its sections into the
 * shared adapter and then starts another task, so sections appear as a chain of requests
 * (collections, new arrivals, bookmarks, popular lists, "because you read", topics, then one
 * section per selected category and a closing interests section). The callbacks share userDetails,
 * dbHelper, language, tempSelected and pageIndex, and tempSelected must be assigned before
 * category paging begins. The public refresh methods rebuild one local section and hand it to the
 * adapter to replace in place.
 */
package com.evrorex.biblimags.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.adapters.HomeSectionAdapter;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.Bookmarks;
import com.evrorex.biblimags.models.Category;
import com.evrorex.biblimags.models.CollectionsModel;
import com.evrorex.biblimags.models.Followings;
import com.evrorex.biblimags.models.GetMagazineData;
import com.evrorex.biblimags.models.HomeSection;
import com.evrorex.biblimags.models.MagData;
import com.evrorex.biblimags.models.MagDataResponse;
import com.evrorex.biblimags.models.OnMyDevice;
import com.evrorex.biblimags.models.Purchases;
import com.evrorex.biblimags.models.SearchedHistory;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.search.model.PopularKeywords;
import com.evrorex.biblimags.task.ArticlesForYouTask;
import com.evrorex.biblimags.task.CollectionsTask;
import com.evrorex.biblimags.task.ExpiryListener;
import com.evrorex.biblimags.task.HomeCategoriesTask;
import com.evrorex.biblimags.task.HomeSectionLoader;
import com.evrorex.biblimags.task.HomeSectionTask;
import com.evrorex.biblimags.task.PopularKeywordsTask;
import com.evrorex.biblimags.task.RecommendedReadsTask;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.BaseAsyncTask;
import com.evrorex.biblimags.utils.EvrorexApp;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.HideOnScrollListener;
import com.evrorex.biblimags.views.EvrorexTextViewDaysOne;
import com.evrorex.biblimags.views.ViewCallback;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the listener interfaces of each task it starts, so every task reports its result back
 * to this fragment, which then decides what to load next.
 */
public class HomeFragment extends Fragment implements HomeSectionTask.HomeSectionListener, HomeCategoriesTask.SectionCallback, PopularKeywordsTask.KeywordsCallback, ArticlesForYouTask.ArticlesForYouListener, ExpiryListener.Callback, RecommendedReadsTask.RecommendedReadsListener, HomeSectionLoader.SectionsCallback, CollectionsTask.CollectionsListener{
    /**
     * Shared by every callback; sections are added through insertSectionsIfLoading, or replaced
     * through the adapter's replace methods when refreshed.
     */
    private HomeSectionAdapter adapter;
    private RecyclerView recyclerView;
    private View rootView;
    private Context context;
    /**
     * Loaded from dbHelper in initUserDetails or onSectionsLoaded3; its store ID, age rating and
     * UUID feed most queries and task constructors.
     */
    private UserDetails userDetails;
    /**
     * Opened lazily: initUserDetails and onSectionsLoaded3 each create it when it is still null.
     */
    private MagazineDao dbHelper;

    // Language preference
    private String language;
    // Temporary selected categories
    private String[] tempSelected;
    // Tracks current page index
    private int pageIndex=1;

    private Toolbar toolbar;
    private FrameLayout goldFrame;
    private ImageView menuIcon;
    private ImageView userIcon;
    private LinearLayout searchLayout;
    private TextView searchView;

    /**
     * Both listeners stay null unless the host activity is a HomeActivity, and every use below
     * checks them for null first.
     */
    private ViewCallback homeListener;
    private AccountListener accountListener;

    public HomeFragment(){
    }

    /**
     * Implemented by the host activity so the user icon can ask it to open the account screen.
     */
    public interface AccountListener{
        void onAccountClicked();
    }

    /**
     * Builds the "My Favorites" list from the database's favorite magazines, filtered by the
     * user's age rating and language. Each entry takes its gold flag from the magazine metadata
     * and is kept only if it has a non-empty ID and passes AppUtils.isFreeAccess against the
     * "showMagazines" preference.
     */
    private ArrayList getFavorites() {
        List<String> followIds = new ArrayList<>();
        ArrayList<Purchases> purchases = dbHelper.getFavoriteMagazines(userDetails.getAgeRating(), language);
        ArrayList<MagData> favoritesSection = new ArrayList<>();
        for (int i = 0; i < purchases.size(); i++) {
            MagData followObj = new MagData();

            // Only the first metadata row is read; with no metadata the gold flag falls back to
            // "0".
            ArrayList<GetMagazineData> magData = dbHelper.getMagazineMetadata(purchases.get(i).getMagId());
            followObj.setImgPath(purchases.get(i).getImagePath());
            followObj.setObjectID(purchases.get(i).getMagId());

            if (magData.size() > 0) {
                followObj.setIsGold(magData.get(0).getMag_gold());
            } else {
                followObj.setIsGold("0");
            }

            // A missing name becomes an empty string, so the adapter never receives a null title
            // from this list.
            if (purchases.get(i).getMagName() == null) {
                followObj.setMagName("");
            } else {
                followObj.setMagName(purchases.get(i).getMagName());
            }

            // Defaults to "0" when the preference is absent, unlike getMagazinesOnDevice, which
            // reads it without a default.
            String showMagazines = PreferenceHelper.getInstance(context).getString("showMagazines", "0");
            if (!followObj.getObjectID().isEmpty() && AppUtils.isFreeAccess(showMagazines,followObj.getIsGold()))
                favoritesSection.add(followObj);

        }
        return favoritesSection;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the toolbar set as support action bar in setupToolbar take part in the options
        // menu.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Sets up views and listeners, reads user and language settings, shows a placeholder
        // section, and starts the first task of the loading chain.
        rootView = inflater.inflate(R.layout.homefragmet_new, container, false);
        recyclerView = rootView.findViewById(R.id.homepage_recyclerview);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);

        EvrorexTextViewDaysOne magazTitle = rootView.findViewById(R.id.magz_title);
        searchView = rootView.findViewById(R.id.magazine_searchView);
        toolbar = rootView.findViewById(R.id.toolbar);
        CollapsingToolbarLayout collapsingToolbarLayout = rootView.findViewById(R.id.toolbar_layout);

        menuIcon = rootView.findViewById(R.id.img_open_menu);
        searchLayout = rootView.findViewById(R.id.searchParent);
        userIcon = rootView.findViewById(R.id.img_open_login);

        // Records one page-visit event each time the view is created, not once per fragment
        // instance.
        HashMap<String, Object> props = new HashMap<String, Object>();
        props.put("Page", "Home Page");
        props.put("OS", "Android");
        AppUtils.trackPageVisit(context,props);

        setupToolbar(rootView);

        // Both casts assume HomeActivity implements ViewCallback and AccountListener; otherwise
        // they throw ClassCastException here.
        if(getActivity() instanceof HomeActivity){
            homeListener = (ViewCallback) getActivity();
            accountListener = (AccountListener) getActivity();
        }

        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> eventProperties = new HashMap<String, Object>();
                eventProperties.put("OS", "Android");
                eventProperties.put("Action", "HP - Hamburger");
                eventProperties.put("Page", "Home Page");
                eventProperties.put("Type", "Hamburger Page");
                AppUtils.trackAppClick(context,eventProperties);

                if(homeListener != null)
                    homeListener.onMenuClicked();
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(homeListener != null){
                    // On API levels below 21 the options stay null and the activity is opened
                    // without the shared-element transition on the search hint text.
                    ActivityOptionsCompat options = null;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {//check for transition need only above lollipop...
                        options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), searchView, "search_hint_txt");
                    }
                    homeListener.onAttach2(options);
                }
            }
        });

        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is tracked and forwarded only when an account listener is present, so
                // with a different host activity the icon does nothing.
                if(accountListener != null){
                    HashMap<String, Object> eventProperties = new HashMap<String, Object>();
                    eventProperties.put("OS", "Android");
                    eventProperties.put("Type", "My Account Page");
                    eventProperties.put("Action", "HP - User Icon");
                    eventProperties.put("Page", "Home Page");
                    AppUtils.trackAppClick(getActivity(),eventProperties);
                    accountListener.onAccountClicked();
                }
            }
        });

        goldFrame = rootView.findViewById(R.id.goldFrame);

        // Hidden on every view creation; nothing else in this fragment makes it visible.
        goldFrame.setVisibility(View.GONE);

        AppBarLayout appBarLayout = rootView.findViewById(R.id.app_bar);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

                // The offset is 0 when fully expanded and grows more negative as the bar
                // collapses; the search bar is hidden only past -120, e.g. -50 keeps it visible
                // and -150 hides it.
                if (i == 0) {
                    // Expanded
                    searchLayout.setVisibility(View.VISIBLE);
                } else if (i < -120) {
                    // Collapsed
                    searchLayout.setVisibility(View.GONE);
                } else {
                    // Some scrolling happening (children animating)
                    searchLayout.setVisibility(View.VISIBLE);
                }
            }
        });



        //Getting the current user details...
        initUserDetails();

        //Get Stored selected language preference
        language = ""+PreferenceHelper.getInstance(getActivity()).getString("store_language","mag_lang='All'");
        // The stored category order is passed to the articles task; loadNextSection reads the same
        // key again to choose the interests section title.
        final String orderId = PreferenceHelper.getInstance(context).getString("mag_orderid");

        // A single type-14 section with no data gives the adapter one row to show until the first
        // task returns and sections are inserted.
        HomeSection homeSection = new HomeSection("", "", 14,null,false);

        ArrayList<HomeSection> homeSections = new ArrayList<>();
        homeSections.add(homeSection);
        adapter = new HomeSectionAdapter(context, homeSections);
        recyclerView.setAdapter(adapter);

        //Articles for You
        Log.v("HomeFragmentNew","ArticlesForYou Started: "+(System.currentTimeMillis()/1000%60));
        // Starts the chain that ends in onArticlesForYouLoaded. The log above prints only the
        // seconds within the current minute, e.g. 125000 ms gives 125 s and 125 % 60 = 5, so these
        // logs compare step timings within one minute.
        new ArticlesForYouTask(this,userDetails.getStoreID(),userDetails.getAgeRating(),orderId);

        // Needs dbHelper and userDetails, so it must run after initUserDetails.
        updateUserIcon();

        // Scrolling one way calls onRefresh and the other way calls onDetach2 on the host; both
        // are skipped when the host is not a HomeActivity.
        recyclerView.setOnScrollListener(new HideOnScrollListener() {

            @Override
            public void onHide() {
                if(homeListener != null)
                homeListener.onRefresh();
            }

            @Override
            public void onShow() {
                if(homeListener != null)
                homeListener.onDetach2();
            }
        });


        return rootView;
    }

    private void updateUserIcon(){
        // Tints the user icon by subscription tier: tier "1" multiplies with yellow, tier "2" with
        // the app's magazine colour, and otherwise with white, which under MULTIPLY leaves the
        // drawable's colours unchanged.
        if (dbHelper.hasActiveGold(userDetails.getUuID(),"1")) {
            userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_user));
            userIcon.setColorFilter(Color.parseColor("#FFFFF000"), PorterDuff.Mode.MULTIPLY);
        } else if (dbHelper.hasActiveGold(userDetails.getUuID(),"2")) {
            userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_user));
            userIcon.setColorFilter(getResources().getColor(R.color.magazineColor), PorterDuff.Mode.MULTIPLY);
        } else {
            userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_user));
            userIcon.setColorFilter(Color.parseColor("#FFFFFFFF"), PorterDuff.Mode.MULTIPLY);
        }
    }
    /**
     * Called when keywords are loaded.
     * Adds a "Popular Topics" section and loads magazine categories.
     */
    @Override
    public void onKeywordsLoaded(List<PopularKeywords> keywords) {

        // Create a new HomeSection for popular topics
        HomeSection popularCategories;
        ArrayList<HomeSection> homeSections = new ArrayList<HomeSection>();

        // A null or empty keyword list adds no section, but category paging below still starts.
        if(keywords != null && keywords.size()>0) {

            // Type 6 is the topic-keyword section; the keyword list is passed as a raw ArrayList.
            popularCategories = new HomeSection("Popular Topics", "", 6, (ArrayList) keywords, true);
            homeSections.add(popularCategories);
            adapter.insertSectionsIfLoading(homeSections);
        }

        // Load next section using the current page index (pageIndex starts at 1)
        Log.v("HomeFragmentNew","Magazine Categories Started: "+(System.currentTimeMillis()/1000%60));
        // pageIndex is 1-based and is advanced in replaceContinueReadingSection, so this starts
        // with the first selected category unless earlier pages were already loaded.
        loadNextSection(pageIndex);
    }


    /**
     * Callback: Called when new Home Sections are loaded.
     * Inserts the sections and, when online, starts loading collections.
     */
    @Override
    public void onSectionsLoaded3(ArrayList<HomeSection> homeSections) {

        // Sections are inserted even when offline; only the collections request below depends on
        // the network.
        if(adapter != null)
            adapter.insertSectionsIfLoading(homeSections);

        // If no network, skip further loading
        if (!AppUtils.isNetworkConnected(context))
            return;

        String storeId;

        // When no database helper exists yet it is opened writable here and the user reloaded; a
        // missing user or store ID falls back to store "4". In this branch an empty store ID is
        // passed as is, while the else branch also maps an empty ID to "4".
        if(dbHelper == null) {
            dbHelper = new MagazineDao(context);
            dbHelper.openWritableDatabase();
            userDetails = dbHelper.getUserDetails();
            if (userDetails == null || userDetails.getStoreID() == null)
                storeId = "4";
            else
                storeId = userDetails.getStoreID();
        } else{
            if (userDetails == null || userDetails.getStoreID() == null || userDetails.getStoreID().isEmpty())
                storeId = "4";
            else
                storeId = userDetails.getStoreID();
        }
            //Collections
            Log.v("HomeFragmentNew","Collections Started: "+(System.currentTimeMillis()/1000%60));
            // The collections result arrives in onCollectionsLoaded.
            new CollectionsTask(this,storeId).executeOnExecutor(BaseAsyncTask.executor);

    }

    /**
     * Adds the "COLLECTIONS" section and, when online, loads new arrivals.
     */
    @Override
    public void onCollectionsLoaded(ArrayList<CollectionsModel> collections) {
        if (collections != null) {
            ArrayList<HomeSection> homeSections = new ArrayList<>();
            // A non-empty list becomes a type-7 section; an empty one becomes type 8, the type
            // this class pairs with empty lists. A null list adds nothing, but loading still
            // continues below.
            homeSections.add(collections.size() > 0 ? new HomeSection("COLLECTIONS", "", 7, collections, false)
                    : new HomeSection("COLLECTIONS", "", 8, collections, false));
            if (adapter != null)
                adapter.insertSectionsIfLoading(homeSections);
        }

        // When offline the chain stops here and no new-arrivals request is made.
        if (AppUtils.isNetworkConnected(context)) {
            final String showMagazines = PreferenceHelper.getInstance(context).getString("showMagazines");
            Log.v("HomeFragmentNew","New Arrivals Started: "+(System.currentTimeMillis()/1000%60));
            // "NA" together with the "NEW ARRIVALS" title selects the new-arrivals section in
            // HomeSectionTask.
            new HomeSectionTask(userDetails.getStoreID(), userDetails.getAgeRating(), language, "NA", this,"NEW ARRIVALS",showMagazines)
                    .executeOnExecutor(BaseAsyncTask.executor);
        }
    }

    @Override
    public void onSectionsLoaded2(ArrayList<HomeSection> homeSections) {
        // Inserts the sections and then requests popular keywords, whose result arrives in
        // onKeywordsLoaded.
        if (adapter != null)
            adapter.insertSectionsIfLoading(homeSections);

        Log.v("HomeFragmentNew","Popular Topics Started: "+(System.currentTimeMillis()/1000%60));
        new PopularKeywordsTask(this,userDetails.getStoreID()).executeOnExecutor(BaseAsyncTask.executor);

    }

    @Override
    public void onSectionsLoaded(ArrayList<HomeSection> homeSections) {
        // Insert sections only if adapter exists
        if (adapter != null) {
            adapter.insertSectionsIfLoading(homeSections);
        }

        Log.v("HomeFragmentNew","Bookmarks Started: "+(System.currentTimeMillis()/1000%60));

        // Passing true makes loadBookmarks insert the section and then request "POPULAR ON
        // EVROREX".
        loadBookmarks(true);
    }

    /**
     * Loads Bookmarks section and adds it to Home Sections list.
     * Also handles initial POPULAR_ON_EVROREX section if caller.
     */
    public void loadBookmarks(boolean isCaller) {

        List<String> followIds = new ArrayList<>();
        // Fetches the user's bookmarks for status "1" within the user's age rating; each is kept
        // only if the two page images it would show are on disk.
        ArrayList<Bookmarks> bookmarks = dbHelper.getBookmarks(
                userDetails.getUuID(), "1", "", userDetails.getAgeRating());

        ArrayList<Bookmarks> bookmarkSection = new ArrayList<>();
        File file1;
        File file2;
        HomeSection bookmarkHeaderSection;

        // Iterate through bookmarks and filter only existing images
        for (Bookmarks bookMark : bookmarks) {
            String page = bookMark.getPi();
            // The page field may be a range such as "12-13"; only the part before the first dash
            // is used. A non-numeric first part makes Integer.parseInt throw
            // NumberFormatException, which is not caught here.
            String[] pageNew = page.split("-");
            pageNew[0] = pageNew[0].trim();

            // Select previous and next pages
            int leftPage, rightPage;
            // Chooses a page pair from the bookmarked page: an even page 6 gives pages 5 and 6, an
            // odd page 5 gives pages 3 and 4.
            if (Integer.parseInt(pageNew[0]) % 2 == 0) {
                leftPage = Integer.parseInt(pageNew[0]) - 1;
                rightPage = Integer.parseInt(pageNew[0]);
            } else {
                leftPage = Integer.parseInt(pageNew[0]) - 2;
                rightPage = Integer.parseInt(pageNew[0]) - 1;
            }

            // Build full file paths
            String imgPathLeft = EvrorexApp.storagePath + "/" + bookMark.getMid() + "/" + bookMark.getMid() + "/" + bookMark.getIss_id() + "/" + Integer.toString(leftPage) + "_1";
            // Images live under storagePath/<magazine id>/<magazine id>/<issue id>/<page>_1, e.g.
            // left page 5 of issue 42 ends in "/42/5_1".
            String imgPathRight = EvrorexApp.storagePath + "/" + bookMark.getMid() + "/" + bookMark.getMid() + "/" + bookMark.getIss_id() + "/" + Integer.toString(rightPage) + "_1";

            file1 = new File(imgPathLeft);
            file2 = new File(imgPathRight);

            // Add bookmark only if both images exist
            if (file1.exists() && file2.exists()) {
                bookmarkSection.add(bookMark);
            }
        }

        // Create Home Section for Bookmarks
        if (bookmarkSection.size() > 0) {
            // Type 13 shows the bookmark cards; with none left after filtering, an empty type-8
            // section still keeps the "MY BOOKMARKS" slot.
            bookmarkHeaderSection = new HomeSection("MY BOOKMARKS", "", 13, bookmarkSection, true);
        } else {
            bookmarkHeaderSection = new HomeSection("MY BOOKMARKS", "", 8, bookmarkSection, false);
        }

        // Add bookmark section to home sections
        final ArrayList<HomeSection> bookmarkSections = new ArrayList<>();
        bookmarkSections.add(bookmarkHeaderSection);

        // Show bookmark sections
        if (adapter != null && isCaller) {
            // During the initial chain the section is inserted. Otherwise it replaces the existing
            // bookmark section, which does nothing when there is no adapter.
            adapter.insertSectionsIfLoading(bookmarkSections);
        } else {
            showBookmarkSections(bookmarkSections);
        }

        // If caller, load POPULAR_ON_EVROREX
        if (isCaller) {
            // Only the initial-load call continues the chain with the "BS" request for "POPULAR ON
            // EVROREX"; a refresh call stops after updating bookmarks.
            final String showMagazines = PreferenceHelper.getInstance(context).getString("showMagazines");
            Log.v("HomeFragmentNew","Popular On Evrorex Started: "+(System.currentTimeMillis()/1000%60));
            new HomeSectionTask(userDetails.getStoreID(), userDetails.getAgeRating(), language, "BS", this,"POPULAR ON EVROREX",showMagazines)
                    .executeOnExecutor(BaseAsyncTask.executor);
        }
    }

    /**
     * Loads home sections based on page index.
     * Loads the section of the selected category for the specified index,
     * or the interests section right after the last category.
     *
     * @param x Page index to be loaded
     */
    public void loadNextSection(int x) {
        // Validate page index
        if (x <= tempSelected.length) {

            // x is 1-based, so page x loads tempSelected[x-1] with the category's name as title.
            // tempSelected must already be set (replaceSectionByTitle assigns it), since its
            // length is read first. Example with tempSelected ["3","7"]: x=1 loads "3", x=2 loads
            // "7", x=3 adds the interests section, x=4 does nothing.
            final String showMagazines = PreferenceHelper.getInstance(context).getString("showMagazines");

                // Load section for the selected category
                new HomeSectionTask(userDetails.getStoreID(), userDetails.getAgeRating(),
                        language, tempSelected[x-1], this, dbHelper.getCategoryName(tempSelected[x - 1]),showMagazines)
                        .executeOnExecutor(BaseAsyncTask.executor);


        } else if (x == tempSelected.length + 1) {
            // Add the interests section
            final ArrayList<HomeSection> homeDiscoverSections = new ArrayList<>();
            // The interests section is built only once, when x is exactly one past the last
            // category.
            final ArrayList<Category> discoverCategoryItems = new ArrayList<>();

            // Fetch selected categories from DB
            final ArrayList<Category> mUserSelectedCategory = dbHelper.getFavoriteCategories("1");
            // Compares the stored category order with the favorite categories in the database to
            // choose the title.
            final String reOrderCategories = PreferenceHelper.getInstance(context).getString("mag_orderid");

            // Split selected categories
            final String[] reOrderCategory = reOrderCategories.split(",");

            // Debug logs
            for (int i = 0; i < mUserSelectedCategory.size(); i++) {
                // Debug output to standard out only; it does not affect the result.
                System.out.println("@@@ mCategoryItems " + mUserSelectedCategory.get(i).getCategory_id());
            }
            System.out.println("@@@ reOrderCategory " + reOrderCategories);
            System.out.println("@@@ reOrderCategoryLength " + reOrderCategory);

            // Decide section title based on reorder check
            String sectionTitle = "Add more interests";
            // Equal counts mean the stored order already covers the favorites, e.g. "2,5,9"
            // against three favorites gives "Edit my interests". Any mismatch keeps "Add more
            // interests".
            if (reOrderCategory.length == mUserSelectedCategory.size()) {
                sectionTitle = "Edit my interests";
            }

            // Add section to home sections
            HomeSection homeSection = new HomeSection(sectionTitle, "", 5, homeDiscoverSections, true);
            // The type-5 section is given homeDiscoverSections as its data, and that same list is
            // then handed to the adapter holding this one section.
            homeDiscoverSections.add(homeSection);

            // Insert and refresh
            adapter.insertSectionsIfLoading(homeDiscoverSections);
            // The interests section comes last in the chain, so the whole adapter is refreshed
            // after inserting it.
            adapter.refresh();
        }
    }

    /**
     * Inserts the loaded sections, adds "BECAUSE YOU READ" placeholders for up to two
     * magazines on the device, then loads recommended reads or popular topics.
     */
    @Override
    public void replaceSectionByTitle(ArrayList<HomeSection> homeSections) {
        // Insert sections if adapter is loading
        if (adapter != null) {
            adapter.insertSectionsIfLoading(homeSections);
        }

        // Tier "1" when the user has an active tier-1 subscription, otherwise "2"; passed to each
        // ExpiryListener.
        String goldOrPremium = dbHelper.hasActiveGold(userDetails.getUuID(), "1") ? "1" : "2";
        ArrayList<OnMyDevice> magOnDevice = new ArrayList<OnMyDevice>();
        // getOnMyDevices2 is used here, while the Continue Reading list uses getOnMyDevices.
        magOnDevice = dbHelper.getOnMyDevices2("1", userDetails.getAgeRating());

        HomeSection whatsNewSection;
        ArrayList<MagData> becauseYouReadSection;
        // Adds at most two "BECAUSE YOU READ" placeholders: with 5 magazines on the device only
        // the first two get one, with 1 or 2 each gets one, and with none two untitled
        // placeholders are added.
        if(magOnDevice.size()>2){
            for (int i = 0; i < 2; i++) {
                becauseYouReadSection = new ArrayList<>();
                ArrayList<HomeSection> homeSectionsNew = new ArrayList<>();
                whatsNewSection = new HomeSection("BECAUSE YOU READ " + magOnDevice.get(i).getMn(), "", 8, becauseYouReadSection,false);
                homeSectionsNew.add(whatsNewSection);

                // Placeholders go before the last section, so a section already at the end stays
                // last.
                adapter.insertSectionsBeforeLast(homeSectionsNew);

                // One ExpiryListener per placeholder, given the magazine ID and, last, its name,
                // which matches the title the filled section will carry.
                new ExpiryListener(this, magOnDevice.get(i).getMid(), goldOrPremium, userDetails.getStoreID(), userDetails.getAgeRating(), magOnDevice.get(i).getMn());
            }
        } else if (magOnDevice.size()>0){
            for (int i = 0; i < magOnDevice.size(); i++) {
                becauseYouReadSection = new ArrayList<>();
                ArrayList<HomeSection> homeSectionsNew = new ArrayList<>();
                whatsNewSection = new HomeSection("BECAUSE YOU READ " + magOnDevice.get(i).getMn(), "", 8, becauseYouReadSection,false);
                homeSectionsNew.add(whatsNewSection);

                adapter.insertSectionsBeforeLast(homeSectionsNew);

                new ExpiryListener(this, magOnDevice.get(i).getMid(), goldOrPremium, userDetails.getStoreID(), userDetails.getAgeRating(), magOnDevice.get(i).getMn());
            }
        } else{
            for (int i = 0; i < 2; i++) {
                becauseYouReadSection = new ArrayList<>();
                ArrayList<HomeSection> homeSectionsNew = new ArrayList<>();
                whatsNewSection = new HomeSection("BECAUSE YOU READ " , "", 8, becauseYouReadSection,false);
                homeSectionsNew.add(whatsNewSection);
                // Unlike the branches above, these untitled placeholders are inserted with
                // insertSectionsIfLoading, not before the last section, and no ExpiryListener is
                // started for them.
                adapter.insertSectionsIfLoading(homeSectionsNew);
            }
        }
        String tempSelection = PreferenceHelper.getInstance(context).getString("mag_temp_selected");
        // Sets the category list that loadNextSection pages through; an empty preference gives an
        // empty array, so paging adds only the interests section. E.g. "3,7" gives two categories.
        tempSelected = tempSelection.isEmpty() ? new String[0] : tempSelection.split(",");
        ArrayList<Followings> followingList = new ArrayList<Followings>();
        followingList = dbHelper.getFollowings(userDetails.getUuID());
        // Recommended reads are requested only for a signed-in user (user ID present and not "0")
        // who follows at least one magazine; anyone else gets popular keywords instead.
        if(userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().equalsIgnoreCase("0") && followingList != null && followingList.size() > 0){
            // The if governs only the log line; the task on the next line starts whenever this
            // branch is taken.
            if (magOnDevice.size() > 0)
                Log.v("HomeFragmentNew","Recommonded Reads Started: "+(System.currentTimeMillis()/1000%60));
            new RecommendedReadsTask(this,userDetails.getStoreID(),userDetails.getUuID());
        }
        else{
            if (magOnDevice.size() > 0)
                Log.v("HomeFragmentNew","Popular Topics Started: "+(System.currentTimeMillis()/1000%60));
            // The keywords result arrives in onKeywordsLoaded, which then starts category paging.
            new PopularKeywordsTask(this,userDetails.getStoreID()).executeOnExecutor(BaseAsyncTask.executor);
        }
    }

    /**
     * Called after fetching a section (popular, new arrivals or per category).
     * Inserts sections if loading and triggers loading next section page.
     */
    @Override
    public void replaceContinueReadingSection(ArrayList<HomeSection> homeSections) {
        // Check if input is not null and contains data
        if (homeSections != null && homeSections.size() > 0) {
            // Insert section only if adapter is loading
            if (adapter != null) {
                // A null or empty result neither inserts anything nor advances paging, so the
                // category chain stops at that point.
                adapter.insertSectionsIfLoading(homeSections);
            }

            // Move to the next page unless this is POPULAR_ON_EVROREX
            if (!homeSections.get(0).getTitle().equals("POPULAR ON EVROREX")) {
                pageIndex=pageIndex+1;
            }

            loadNextSection(pageIndex);


        }
    }

    @Override
    public void onArticlesForYouLoaded(ArrayList<HomeSection> homeSections) {
        // The articles task's own sections are kept, and the three local sections are appended to
        // that same list before it is inserted.
        ArrayList<HomeSection> sectionsArticles = homeSections;
        if(sectionsArticles != null){
            //Continue Reading Section...
            HomeSection recentlySection;
            // Each getMagazinesOnDevice call queries the database again, so the size check and the
            // list stored in the section come from separate queries; the same holds for favorites
            // and recently visited below.
            if(getMagazinesOnDevice().size()>0) {
                recentlySection = new HomeSection("Continue Reading", "Magazines you haven't finished", 1, getMagazinesOnDevice(), true);
            } else{
                recentlySection = new HomeSection("Continue Reading", "", 8, getMagazinesOnDevice(), true);
            }
            sectionsArticles.add(recentlySection);
            //Favorites Section...
            if(getFavorites().size()>0) {
                recentlySection = new HomeSection("My Favorites", "", 1, getFavorites(), true);
            } else{
                recentlySection = new HomeSection("My Favorites", "", 8, getFavorites(), true);
            }

            sectionsArticles.add(recentlySection);

            //Recently Visited Section...
            if(getRecentlyVisited().size()>0) {
                // Type 12 is the recently-visited layout; type 1 is used for both Continue Reading
                // and My Favorites.
                recentlySection = new HomeSection("Recently Visited", "", 12, getRecentlyVisited(), false);
            } else{
                recentlySection = new HomeSection("Recently Visited", "", 8, getRecentlyVisited(), false);
            }
            sectionsArticles.add(recentlySection);

            // Insert or replace sections in the RecyclerView adapter
            adapter.insertSectionsIfLoading(sectionsArticles);

            // HomeSectionLoader is constructed just after this log, with this fragment as its
            // SectionsCallback and the context.
            if(context != null){
                Log.v("HomeFragmentNew","Banners Started: "+(System.currentTimeMillis()/1000%60));
            }

            // Start loading sections dynamically
            new HomeSectionLoader(this,context);


        }
    }


    @Override
    public void onPopularSections(ArrayList<HomeSection> homeSections) {
        // A null result stops the chain here; otherwise the categories task is started with the
        // shared database helper.
        if (homeSections != null) {
            // Insert sections if adapter is loading
            if (adapter != null) {
                adapter.insertSectionsIfLoading(homeSections);
            }
            Log.v("HomeFragmentNew","Popular Categories Started: "+(System.currentTimeMillis()/1000%60));

            new HomeCategoriesTask(this, dbHelper).executeOnExecutor(BaseAsyncTask.executor);
        }
    }

    @Override
    public void showBecauseYouRead(MagDataResponse becauseYouRead, String title) {
        // A null response does nothing. Otherwise hits become a type-9 section titled "BECAUSE YOU
        // READ " plus the magazine name, or an untitled type-8 section when there are none.
        if (becauseYouRead != null) {
            HomeSection becauseYouReadSection = null;
            ArrayList<HomeSection> sectionsNew = new ArrayList<HomeSection>();
            if (becauseYouRead.getHits().size() > 0) {
                becauseYouReadSection = new HomeSection("BECAUSE YOU READ " + title, "", 9, becauseYouRead.getHits(), false);
                sectionsNew.add(becauseYouReadSection);
            } else {
                becauseYouReadSection = new HomeSection("BECAUSE YOU READ ", "", 8, becauseYouRead.getHits(), false);
                sectionsNew.add(becauseYouReadSection);
            }
            // The adapter matches sections by title, so the title here must match the placeholder
            // added in replaceSectionByTitle.
            addBecauseYouReadSection(sectionsNew, title);
        }
    }

    /**
     * Lists downloaded magazines for Continue Reading, sorted by OnMyDevice's natural order, and
     * keeps only those with metadata, within the user's age rating, allowed by the gold-access
     * setting and matching the language filter.
     */
    public ArrayList<MagData> getMagazinesOnDevice() {
        ArrayList<OnMyDevice> magOnDevice = new ArrayList<OnMyDevice>();
        ArrayList<MagData> onMyDeviceTitles = new ArrayList<>();

        // Ensure user details and DB helper are initialized
        if (userDetails == null || dbHelper == null) {
            // Lets this method run before onCreateView has set up the database, e.g. from
            // refreshContinueReading.
            initUserDetails();
        }

        // Fetch magazines downloaded on device based on status and age rating
        magOnDevice = dbHelper.getOnMyDevices("1", userDetails.getAgeRating());

        // Sort magazines if list is not empty
        if (magOnDevice.size() > 0) {
            // OnMyDevice must implement Comparable for this sort to compile.
            Collections.sort(magOnDevice);
        }

        // Iterate through all magazines on device and add them to the titles list
        for (int j = 0; j < magOnDevice.size(); j++) {
            MagData onMyDevice = new MagData();
            onMyDevice.setMagName(magOnDevice.get(j).getEn());
            onMyDevice.setImgPath(magOnDevice.get(j).getIssueImage());
            onMyDevice.setObjectID(magOnDevice.get(j).getMid());
            onMyDevice.setIssueId(magOnDevice.get(j).getEid());

            // Fetch metadata for current magazine
            ArrayList<GetMagazineData> magData = dbHelper.getMagazineMetadata(magOnDevice.get(j).getMid());
            // Read without a default on each pass through the loop; it is compared with the
            // magazine's gold flag by AppUtils.isFreeAccess.
            String showMagazines = PreferenceHelper.getInstance(context).getString("showMagazines");
            // Check if user meets the age rating and access requirements
            if (magData.size() > 0 && AppUtils.isValueAtMost(userDetails.getAgeRating(), magData.get(0).getAge_rate()) && AppUtils.isFreeAccess(showMagazines,magData.get(0).getMag_gold())) {
                // Language filter: an empty value, "All" or the stored default "mag_lang='All'"
                // accepts every magazine with a non-empty ID. Any other value accepts a magazine
                // if the string contains its language code as a substring. A null language accepts
                // all.
                onMyDevice.setIsGold(magData.get(0).getMag_gold());

                // All languages selected
                if(language != null && (language.isEmpty() || language.equalsIgnoreCase("All") || language.equalsIgnoreCase("mag_lang='All'")) && !magOnDevice.get(j).getMid().isEmpty()){
                        onMyDeviceTitles.add(onMyDevice);
                } else if (language != null && !language.isEmpty()) {
                    // Filter out unwanted languages (stored in preferences)
                    if(magData.get(0).getLangCode() != null && language.contains(magData.get(0).getLangCode()))
                        onMyDeviceTitles.add(onMyDevice);
                }else // No language preference
                    onMyDeviceTitles.add(onMyDevice);
            }
        }
        return onMyDeviceTitles;
    }

    /**
     * Creates and opens the database only when the user or the helper is missing. It first opens
     * the database normally and falls back to a writable open if the result is not open.
     */
    public void initUserDetails() {
            if (userDetails == null || dbHelper == null) {
                dbHelper = new MagazineDao(getActivity());
                if (!dbHelper.openDatabase().isOpen())
                    dbHelper.openWritableDatabase();
                userDetails = dbHelper.getUserDetails();
            }
    }

    public ArrayList getRecentlyVisited() {
        Gson gson = new Gson();
        List<SearchedHistory> recentlyVisitedJSON = new ArrayList<>();

        // Recently visited entries are stored as a JSON list in preferences; a null or empty
        // string leaves the list empty.
        String json = PreferenceHelper.getInstance(context).getSearchedHistory();
        if (json != null && !json.equalsIgnoreCase("")) {
            Type type = new TypeToken<List<SearchedHistory>>() {}.getType();
            recentlyVisitedJSON = gson.fromJson(json, type);
        }

        ArrayList<MagData> recentlyVisitedTitles = new ArrayList<>();

        // Fetch stored gold status
        String goldStatus = PreferenceHelper.getInstance(context).getString("showMagazines", "0");
        // A stored status of "2" maps to "1" and anything else, including the default "0", maps to
        // "0", e.g. "1" gives "0".
        String showMagazines = "0";
        if (goldStatus.equals("2"))
            showMagazines = "1";
        // Process each recently visited search entry
        for (int j = 0; j < recentlyVisitedJSON.size(); j++) {
            ArrayList<GetMagazineData> newMagData = dbHelper.getMagazineMetadata(recentlyVisitedJSON.get(j).getMagId());
            // Entries whose magazine has no metadata, or whose age rating the user does not meet,
            // are skipped.
            if (newMagData.size() > 0 && AppUtils.isValueAtMost(userDetails.getAgeRating(), newMagData.get(0).getAge_rate())) {
                MagData recentlyVisited = new MagData();
                recentlyVisited.setMagName(newMagData.get(0).getMag_Name());
                recentlyVisited.setImgPath(newMagData.get(0).getAnd_lst_mag_img());
                recentlyVisited.setObjectID(recentlyVisitedJSON.get(j).getMagId());
                recentlyVisited.setIsGold(newMagData.get(0).getMag_gold());

                // Same language rules as getMagazinesOnDevice, but the access check is made inside
                // each branch, so a failed language or access test skips the entry.
                if (language != null && (language.isEmpty() || language.equalsIgnoreCase("All") || language.equalsIgnoreCase("mag_lang='All'")) && !recentlyVisited.getObjectID().isEmpty()) {
                    if (AppUtils.isFreeAccess(showMagazines, newMagData.get(0).getMag_gold())) {
                        recentlyVisitedTitles.add(recentlyVisited);
                    }
                } else if (language != null && !language.isEmpty()) {
                    if (newMagData.get(0).getLangCode() != null && language.contains(newMagData.get(0).getLangCode()) && AppUtils.isFreeAccess(showMagazines, newMagData.get(0).getMag_gold())) {
                        recentlyVisitedTitles.add(recentlyVisited);
                    }
                } else if (AppUtils.isFreeAccess(showMagazines, newMagData.get(0).getMag_gold())) {
                    // Reached when language is null, or when it is empty but the entry's ID is
                    // empty; only the access check applies.
                    recentlyVisitedTitles.add(recentlyVisited);
                }
            }
        }

        return recentlyVisitedTitles;
    }

    /**
     * The host activity must be an AppCompatActivity; the toolbar becomes its action bar with a
     * blank title.
     */
    public void setupToolbar(View rootView) {
        toolbar.setTitle("");
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
    }

    /**
     * Empties the adapter; does nothing before the adapter exists.
     */
    public void clearAdapterItems() {
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    /**
     * Delegates to the adapter's refreshItem with the given position.
     */
    public void removeItemAt(int x) {
        if (adapter != null) {
            adapter.refreshItem(x);
        }
    }

    /**
     * The title argument is not used; the adapter matches sections by subtitle.
     */
    public void addArticleSections(ArrayList<HomeSection> sections,String title) {
        if (adapter != null) {
            adapter.updateSectionBySubTitle(sections);
        }
    }

    /**
     * Chooses type 9 or 8 from the size of the first section's data. The new section's data is the
     * very list it is then appended to, so the adapter receives that list with two entries.
     */
    public void addBecauseYouReadSection(ArrayList<HomeSection> sections,String title) {
        HomeSection becauseYouReadSection;
        if (sections.get(0).getSectionDataArrayList().size() > 0) {
            becauseYouReadSection = new HomeSection("BECAUSE YOU READ " + title, "", 9, sections, false);
        } else {
            becauseYouReadSection = new HomeSection("BECAUSE YOU READ ", "", 8, sections, false);
        }
        sections.add(becauseYouReadSection);

        if (adapter != null) {
            adapter.replaceSectionByTitle(sections);
        }
    }

    /**
     * Used by loadBookmarks on refresh to swap in an updated bookmark section.
     */
    public void showBookmarkSections(ArrayList<HomeSection> sectionsNew){
        if (adapter != null) {
            adapter.replaceSection(sectionsNew);
        }
    }

    /**
     * Rebuilds only the Continue Reading section, type 1 with items or type 8 when empty, and lets
     * the adapter replace it in place.
     */
    public void refreshContinueReading(){
        ArrayList<HomeSection> sectionsNew = new ArrayList<HomeSection>();
        HomeSection recentlySection;
        if(getMagazinesOnDevice().size()>0) {
            recentlySection = new HomeSection("Continue Reading", "Magazines you haven't finished", 1, getMagazinesOnDevice(), true);
            sectionsNew.add(recentlySection);
        } else{
            recentlySection = new HomeSection("Continue Reading", "", 8, getMagazinesOnDevice(), true);
            sectionsNew.add(recentlySection);
        }
        if(adapter != null) {
            adapter.replaceContinueReadingSection(sectionsNew);
        }

    }

    /**
     * Rebuilds My Favorites the same way, with getFavorites queried once for the check and again
     * for the data.
     */
    public void refreshFavorites(){
        ArrayList<HomeSection> sectionsNew = new ArrayList<HomeSection>();
        HomeSection recentlySection;
        //Favorites Section...
        if(getFavorites().size()>0) {
            recentlySection = new HomeSection("My Favorites", "", 1, getFavorites(), true);
            sectionsNew.add(recentlySection);
        } else{
            recentlySection = new HomeSection("My Favorites", "", 8, getFavorites(), true);
            sectionsNew.add(recentlySection);
        }

        if(adapter != null) {
            adapter.replaceMyFavoritesSection(sectionsNew);
        }
    }

    /**
     * Rebuilds Recently Visited as type 12 or, when empty, type 8, and replaces it in the adapter.
     */
    public void refreshRecentlyVisited(){
        ArrayList<HomeSection> sectionsNew = new ArrayList<HomeSection>();
        HomeSection recentlySection;
        if(getRecentlyVisited().size()>0) {
            recentlySection = new HomeSection("Recently Visited", "", 12, getRecentlyVisited(), false);
        } else{
            recentlySection = new HomeSection("Recently Visited", "", 8, getRecentlyVisited(), false);
        }
        sectionsNew.add(recentlySection);
        if(adapter != null) {
            adapter.replaceRecentlyVisitedSection(sectionsNew);
        }
    }

}
