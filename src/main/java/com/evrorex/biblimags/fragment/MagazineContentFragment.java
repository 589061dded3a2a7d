/*
 * Shows a grid of magazines for a category, a search result list or an interest list, chosen by
 * the integer `flag` argument. onCreate opens the local database to load user details and then
 * reads the arguments, and onCreateView builds the grid with a column count that depends on
 * orientation. onActivityCreated picks the data source: flags 1 and 2 show the list passed in the
 * arguments, flag 5 shows magazinesList, and other flags issue a paged network request when
 * connected. The paging fields currentPage, totalPages, page and isLoadingMore are shared between
 * the scroll listener on the main thread and the background tasks that write them. showLoading and
 * showContent fade the progress overlay around each fetch.
 */
package com.evrorex.biblimags.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.biblimags.HomeActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.adapters.MagazineAdapter;
import com.evrorex.biblimags.adapters.PlaceholderAdapter;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.MagData;
import com.evrorex.biblimags.models.MagDataResponse;
import com.evrorex.biblimags.models.Magazines;
import com.evrorex.biblimags.models.SearchMagazinesModel;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.HideOnScrollListener;
import com.evrorex.biblimags.views.MProgress;
import com.evrorex.biblimags.views.Marker2;
import com.evrorex.biblimags.views.ViewCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class MagazineContentFragment extends Fragment {

    /**
     * Stays null until initDatabase runs, and readArguments dereferences it, so initDatabase must
     * be called first.
     */
    private UserDetails userDetails = null;
    private RecyclerView magazineGrid;
    private TextView noMagazinesView;
    private MagazineDao dbHelper;
    private GridLayoutManager gridLayoutManager;
    private FrameLayout progressLayout;
    private ArrayList<SearchMagazinesModel.Magazines> searchMagazinesList = new ArrayList<>();
    private PlaceholderAdapter magazineAdapter;
    private MagazineAdapter gridAdapter;
    /**
     * categoryID is replaced by the argument, or by "FE" when there are no arguments.
     */
    private String categoryID = "", storeID = "", mLang="",age_rating="";
    /**
     * Stays -1 when there are no arguments, which sends onActivityCreated down the network path.
     */
    private int flag = -1;
    private String categoryName;
    private ViewCallback homeToolbarListener;
    private Marker2 homeNavigationListener;
    private Button btnScrollTop;
    /**
     * Assigned only for flags 2 and 5 and otherwise left null.
     */
    private ArrayList<Magazines> interestMagazinesList;
    /**
     * Always empty; passing it to showEmptyState shows the "no magazines found" text.
     */
    private ArrayList<Magazines> noMagazinesList = new ArrayList<>();
    /**
     * page is the page number sent in the next request, and currentPage and totalPages come from
     * the last response.
     */
    private int page=0,currentPage,totalPages;
    /**
     * Set while a load-more request is running so that further end-of-list scrolls don't start a
     * second one.
     */
    private boolean isLoadingMore = false;
    /**
     * Holds the hits of the latest load-more response, and the scroll listener clears it before
     * each load-more starts.
     */
    private List<MagData>magazinesList=new ArrayList<>();

    public MagazineContentFragment() {
        // Required empty public constructor
    }

    /**
     * The isAdded check matters because this runs from async callbacks that may arrive after
     * detach, when getResources would throw IllegalStateException.
     */
    private void showContent(RecyclerView content, View loader) {
        if (!isAdded() || loader == null || content == null) {
            return;
        }

        content.animate().alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(null);

        loader.animate().alpha(0f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The loader is hidden only after the fade finishes, so it doesn't vanish
                        // abruptly.
                        loader.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Dims the grid to 0.3 alpha rather than hiding it, so the current items stay visible under
     * the loader.
     */
    private void showLoading(RecyclerView content, final View loader) {
        if (loader == null || content == null) {
            return;
        }

        content.animate().alpha(0.3f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);

        loader.animate().alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The visibility is restored only when the fade-in ends.
                        loader.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Fills categoryID, flag and the list that matches the flag; for a flag value not listed,
     * neither list is touched.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {

            categoryID = args.getString("categoryid");
            // Bundle.getInt returns 0 when the key is absent, so a bundle without "flag" yields 0
            // rather than -1.
            flag = args.getInt("flag");
            if(flag==1)
                searchMagazinesList = (ArrayList<SearchMagazinesModel.Magazines>) args.getSerializable("mSearchMagazineModel");
            else if(flag==2 )
                interestMagazinesList = (ArrayList<Magazines>) args.getSerializable("myInterestModel");
            else if(flag==4){
                // no list is passed for this flag
            } else if(flag == 5){
                // Flags 2 and 5 read the same "myInterestModel" key.
                interestMagazinesList = (ArrayList<Magazines>) args.getSerializable("myInterestModel");
            }
        } else {
            categoryID = "FE";
        }

        String country = userDetails.getCountry_Code();
        storeID = userDetails.getStoreID();

        // Concatenating with "" turns the stored value into a String; the default "mag_lang='All'"
        // later means that no language filter is sent.
        mLang = ""+PreferenceHelper.getInstance(getActivity()).getString("store_language", "mag_lang='All'");
        age_rating=userDetails.getAgeRating();
    }

    /**
     * Requests page `page` of the category on a worker thread, then on the main thread installs a
     * new MagazineAdapter or shows the empty state; because it replaces the adapter, it serves the
     * first load, while loadMoreMagazines appends.
     */
    private void loadMagazines() {
        AsyncTask<Void, Void, List<MagData>> loadingArticlesTask = new AsyncTask<Void, Void, List<MagData>>() {
            @Override
            protected void onPostExecute(List<MagData> items) {
                super.onPostExecute(items);
                if (items != null && items.size() > 0) {
                    categoryName = dbHelper.getCategoryName(categoryID);
                    // An empty name from the database falls back to the "categoryName" argument
                    // when present.
                    if (categoryName.isEmpty()) {
                        Bundle bundle = getArguments();
                        if (bundle != null) {
                            if (bundle.containsKey("categoryName")) {
                                categoryName  = getArguments().getString("categoryName");
                            }
                        }
                    }

                    gridAdapter = new MagazineAdapter(getActivity(), items, flag, categoryName);
                    magazineGrid.setAdapter(gridAdapter);
                } else {
                    // Both failure (null) and an empty list end here; with null and "" the message
                    // view keeps whatever text it already had.
                    showEmptyState(items, "");
                }

                // Runs in both branches, so the loader is hidden even after a failure.
                showContent(magazineGrid, progressLayout);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading(magazineGrid, progressLayout);
            }

            @Override
            protected List<MagData> doInBackground(Void... voids) {
                List<MagData> items = null;

                HashMap<String,String> params = new HashMap<>();
                params.put("storeID",storeID);

                // The field itself is rewritten, so later load-more requests also send "F".
                if(categoryID.equalsIgnoreCase("FE"))
                    categoryID="F";

                params.put("categoryID",categoryID);
                params.put("page",page+"");
                params.put("age_rating",age_rating);
                // A lang parameter is added only for a specific language; both "mag_lang='All'"
                // and "All" mean no filter.
                if (mLang != null) {
                    if (!mLang.equalsIgnoreCase("mag_lang='All'") && !mLang.equalsIgnoreCase("All"))
                       params.put("lang", mLang);
                }

                String flagForShowing = PreferenceHelper.getInstance(getContext()).getString("showMagazines");
                // For example, "2" sends gold "1", and "1" or any other value sends "0".
                String gold = flagForShowing.equals("2") ? "1" : "0";
                params.put("gold",gold);

                // execute() blocks, which is acceptable here because doInBackground runs on a
                // worker thread.
                Call<MagDataResponse> call = ApiServiceFactory.createMagListsCachedAltService().getMagazinesBasedOnCategory(params);

                // On success the hits become the result, and page and nbPages are stored for the
                // scroll listener. Any exception, including a null body, leaves items null, which
                // onPostExecute treats as the empty state.
                try {
                    MagDataResponse magDataResponse = call.execute().body();
                    List<SearchMagazinesModel.Magazines> searchMagazinesList = new ArrayList<>();
                    if(searchMagazinesList.size()==0) {
                        items = magDataResponse.getHits();
                        currentPage = magDataResponse.getPage();
                        totalPages = magDataResponse.getNbPages();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return items;
            }
        };
        // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of queuing on the
        // default serial executor.
        loadingArticlesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Sends the same request for the given page and appends the hits to the existing gridAdapter,
     * so a first load must already have set that adapter.
     */
    private void loadMoreMagazines(int page) {
        AsyncTask<Void, Void, List<MagData>> loadingMoreArticlesTask = new AsyncTask<Void, Void, List<MagData>>() {
            @Override
            protected void onPostExecute(List<MagData> items) {
                super.onPostExecute(items);
                if (items != null && items.size() > 0) {
                    gridAdapter.addMagazines(items);
                }
                // Cleared whatever the result, so that a later scroll to the end can retry.
                isLoadingMore = false;
                showContent(magazineGrid, progressLayout);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading(magazineGrid, progressLayout);
            }

            @Override
            protected List<MagData> doInBackground(Void... voids) {
                List<MagData> items = null;

                HashMap<String,String> params = new HashMap<>();
                params.put("storeID",storeID);

                if(categoryID.equalsIgnoreCase("FE"))
                    categoryID="F";

                params.put("categoryID",categoryID);
                params.put("page",page+"");
                params.put("age_rating",age_rating);
                if (mLang!= null) {
                    if (!mLang.equalsIgnoreCase("mag_lang='All'") && !mLang.equalsIgnoreCase("All"))
                        params.put("lang", mLang);
                }

                String flagForShowing = PreferenceHelper.getInstance(getContext()).getString("showMagazines");
                String gold = flagForShowing.equals("2") ? "1" : "0";
                params.put("gold",gold);

                Call<MagDataResponse> call = ApiServiceFactory.createMagListsCachedAltService().getMagazinesBasedOnCategory(params);

                try {
                    MagDataResponse magDataResponse = call.execute().body();
                    // The scroll listener cleared magazinesList before starting this task, so the
                    // branch runs; for example, a response with page 2 and nbPages 5 makes the
                    // next end-of-list scroll ask for page 3.
                    if(magazinesList.size()==0) {
                        magazinesList = magDataResponse.getHits();
                        items= magazinesList;
                        currentPage = magDataResponse.getPage();
                        totalPages = magDataResponse.getNbPages();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return items;
            }
        };

        loadingMoreArticlesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A null list means failure: the message view shows errorText when it is non-empty, or keeps
     * its current text. An empty list shows no_magazines_found, and a non-empty list changes
     * nothing, so callers can invoke this right after setting an adapter.
     */
    private void showEmptyState(List<?> items, String errorText) {
        if (isAdded()) {
            if (items == null) {
                noMagazinesView.setVisibility(View.VISIBLE);
                if (!errorText.equalsIgnoreCase("")) {
                    noMagazinesView.setText("" + errorText);
                }
                magazineGrid.setVisibility(View.GONE);
            } else if (items.size() == 0) {
                noMagazinesView.setText(getResources().getString(R.string.no_magazines_found));
                noMagazinesView.setVisibility(View.VISIBLE);
                magazineGrid.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Flags 1 and 2 show the passed list without paging. Every other flag sets up its data and
     * adds an end-of-list listener that loads the next page. The scroll-to-top button is wired for
     * all flags.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (flag == 1) {
            // Search results go in the adapter's first list slot and interest magazines in the
            // second, with null in the unused slot.
            gridAdapter = new MagazineAdapter(getActivity(), searchMagazinesList, null, flag, categoryName);
            magazineGrid.setAdapter(gridAdapter);
            showContent(magazineGrid, progressLayout);
            showEmptyState(searchMagazinesList,"");
        } else if (flag == 2) {

            gridAdapter = new MagazineAdapter(getActivity(), null, interestMagazinesList, flag, categoryName);
            magazineGrid.setAdapter(gridAdapter);
            showContent(magazineGrid, progressLayout);
            showEmptyState(interestMagazinesList,"");

        } else {
            // Flag 5 shows magazinesList only if it already has items; otherwise it shows the "no
            // magazines" text when the interest list is empty.
            if(flag == 5){

                if (magazinesList != null && magazinesList.size() > 0) {
                    gridAdapter = new MagazineAdapter(getActivity(), magazinesList, flag, categoryName);
                    magazineGrid.setAdapter(gridAdapter);
                } else {
                    if (interestMagazinesList.size() == 0)
                        showEmptyState(noMagazinesList, "");
                }
            } else if (AppUtils.isNetworkConnected(getContext())) {
                loadMagazines();
            } else {
                // When offline, passing null makes showEmptyState display the no_internet text.
                showEmptyState(null, getActivity().getResources().getString(R.string.no_internet));
            }

            magazineGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // childCount is the number of items currently laid out, and
                    // findFirstVisibleItemPosition is the adapter index of the top visible item.
                    int visibleItemCount = gridLayoutManager.getChildCount(), totalItemCount = gridLayoutManager.getItemCount(),
                            pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();

                    // The scroll-to-top button appears once the first visible position is 10 or
                    // more.
                    if(pastVisibleItems>=10)
                        btnScrollTop.setVisibility(View.VISIBLE);
                    else
                        btnScrollTop.setVisibility(View.GONE);

                    // The end of the list is detected when the visible items reach the total; for
                    // example, first visible 20 with 12 visible and 32 in total gives 32 == 32.
                    if (visibleItemCount + pastVisibleItems == totalItemCount) {

                        // The next page is currentPage + 1; with totalPages 3, currentPage 1
                        // requests page 2, while currentPage 2 gives 3, which is not less than 3,
                        // so loading stops.
                        page = currentPage;
                        page = page+1;
                        if(totalPages>page && !isLoadingMore) {
                            // Clearing the list lets loadMoreMagazines' size check store the new
                            // response.
                            magazinesList.clear();
                            if (AppUtils.isNetworkConnected(getActivity())) {
                                // Set only when a request actually starts, so going offline leaves
                                // it false and a later scroll retries.
                                isLoadingMore = true;
                                loadMoreMagazines(page);
                            }
                        }
                    }
                }
            });
        }

        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                return -1; // snap to the start
            }
        };

        btnScrollTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target must be set before each start because the same scroller instance is
                // reused on every click.
                smoothScroller.setTargetPosition(0);

                gridLayoutManager.startSmoothScroll(smoothScroller);
            }
        });
    }

    /**
     * initDatabase must precede readArguments, which reads userDetails. The listeners are cast
     * only when the host is a HomeActivity; otherwise they stay null and the hide/show callbacks
     * do nothing.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDatabase();
        readArguments();

        if (getActivity() instanceof HomeActivity) {
            homeToolbarListener = (ViewCallback) getActivity();
            homeNavigationListener = (Marker2) getActivity();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.magazine_content, container, false);

        magazineGrid = (RecyclerView) rootView.findViewById(R.id.magazineGrid);
        noMagazinesView = (TextView) rootView.findViewById(R.id.noMagazineFound);

        // The column count comes from grid_count in portrait and grid_count_land otherwise.
        int orientation = this.getActivity().getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count));
        } else {
            gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count_land));
        }

        // The RecyclerView's own size does not depend on its contents, so item changes don't
        // trigger a relayout of the view itself.
        magazineGrid.setHasFixedSize(true);
        magazineGrid.setLayoutManager(gridLayoutManager);

        progressLayout = (FrameLayout) rootView.findViewById(R.id.progressLayout);

        btnScrollTop = rootView.findViewById(R.id.btn_to_scroll_top);

        MProgress wheelView = ((MProgress) rootView.findViewById(R.id.progress_wheel));
        wheelView.setBarColor(R.color.magazineColor);

        // Only flag 3 keeps the padding from the layout; every other flag zeroes it.
        if (flag != 3) {
            FrameLayout magazineContentLayout = rootView.findViewById(R.id.magazineContentLayout);
            magazineContentLayout.setPadding(0,0,0,0);
        }

        // setOnScrollListener sets the single legacy listener, while the paging listener is added
        // separately with addOnScrollListener, so both run.
        magazineGrid.setOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                if (homeToolbarListener != null) {
                    homeToolbarListener.onRefresh();
                }
            }

            @Override
            public void onShow() {
                if (homeToolbarListener != null) {
                    homeToolbarListener.onDetach2();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (magazineAdapter != null) {
            magazineAdapter.reloadData();
        }
    }

    public void setViewPager(ViewPager viewPager) {

    }

    /**
     * Runs only when the user details or the DAO are missing. If the database returned by
     * openDatabase isn't open, the writable one is opened before the user details are read and
     * cached.
     */
    public void initDatabase() {
        if (userDetails == null || dbHelper == null) {
            dbHelper = new MagazineDao(getActivity());

            if (!dbHelper.openDatabase().isOpen()) {
                dbHelper.openWritableDatabase();
            }

            userDetails = dbHelper.getUserDetails();
        }
    }

    /**
     * Rebuilds the layout manager for the current orientation so the column count follows a
     * rotation; the paging listener reads the gridLayoutManager field on every scroll, so it uses
     * the new manager.
     */
    public void refreshGridLayout() {
        if (isAdded()) {
            int orientation = this.getActivity().getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count));
            } else {
                gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count_land));
            }

            magazineGrid.setHasFixedSize(true);
            magazineGrid.setLayoutManager(gridLayoutManager);

            if (magazineAdapter != null) {
                magazineAdapter.attachContext(getActivity());
                throw null;
            }
        }
    }
}
