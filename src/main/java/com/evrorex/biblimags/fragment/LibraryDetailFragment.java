/*
 * Shows the magazines of one library in a paged grid and opens the one the user taps. onCreateView
 * reads the user's store and language, then loadMagazines fetches the first page on a background
 * AsyncTask, and its onPostExecute hands the hits to showMagazines, which builds the grid layout
 * manager and adapter. A scroll listener asks loadMagazinesPage for the next page when the last
 * item comes into view. It relies on currentPage and totalPages, which each response updates, and
 * on pageLoading, which allows only one page request at a time. Cover size comes from
 * updateLayoutParams, and a tap either starts an issue screen or hands off to the host activity,
 * depending on the "bibli" argument.
 */
package com.evrorex.biblimags.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.IssueActivityNew;
import com.evrorex.biblimags.LibraryMagazineActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.MagData;
import com.evrorex.biblimags.models.MagDataResponse;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.MProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class LibraryDetailFragment extends Fragment {

    private List<MagData> epaperList = new ArrayList<>();
    private androidx.collection.ArrayMap epaperList1 = new androidx.collection.ArrayMap<>();
    /**
     * Stays empty unless the arguments carry a "bibli" entry; openMagazine compares it with
     * "bibli" to choose between the issue screen and the host activity.
     */
    private String source = "";
    private String libraryId, libraryName;
    private MagazineDao session;
    private Context context;
    /**
     * currentPage and totalPages are written on a worker thread from each response; loadedPage is
     * the next page number the scroll listener works out from currentPage.
     */
    private int currentPage, loadedPage = 0, totalPages;
    /**
     * True from the start of a page task until its onPostExecute; while it is set, the scroll
     * listener requests nothing more.
     */
    private boolean pageLoading = false;
    /**
     * magazines collects the first-page hits, while loadedMagazines holds the latest page response
     * and must be empty before a page task will store into it.
     */
    private List<MagData> magazines = new ArrayList<>();
    private List<MagData> loadedMagazines = new ArrayList<>();
    private MagazineAdapter adapter;
    private MProgress progressView;
    private TextView internetTextView;
    private Button scrollTopButton;
    /**
     * Cover size shared by every view holder created after it is set; while it is null, covers
     * keep the size from the item layout.
     */
    private FrameLayout.LayoutParams layoutParams;
    private String screenType, language = "";
    private DisplayMetrics metrics;
    private ImageLoader imageLoader;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private UserDetails userDetails;

    /**
     * Stores the id and name under "libId" and "libName" but adds no "bibli" entry, so fragments
     * made here leave source empty and open magazines through the host activity.
     */
    public static Fragment newInstance(String libId, String libName) {
        LibraryDetailFragment fragment = new LibraryDetailFragment();
        Bundle args = new Bundle();
        args.putString("libId", libId);
        args.putString("libName", libName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sizes the cover from the display in pixels, and the result only reaches view holders created
     * after this runs. In the first branch the height is a fixed fraction of the screen height and
     * the width is four fifths of it, with integer division done left to right. For example, a
     * heightPixels of 1920 with screen type 2 gives 1920/6=320 high and 320/5*4=256 wide. With any
     * other screen type it gives 1920/5=384 high and 384/5=76, times 4, so 304 wide.
     */
    public void updateLayoutParams() {
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Depends on screenType, so it must run after onCreate has read it.
        if (AppUtils.getOrientation(getActivity()) == 1) {
            int grid_count = getResources().getInteger(R.integer.grid_count);
            // Screen types "2" and "3" get smaller cells, a sixth of the height, than other types,
            // which get a fifth.
            if(screenType.equals("2")||screenType.equals("3")) {
                layoutParams = new FrameLayout.LayoutParams(metrics.heightPixels / 6 / 5 * 4, metrics.heightPixels / 6);
            } else {
                layoutParams = new FrameLayout.LayoutParams(metrics.heightPixels / 5 / 5 * 4, metrics.heightPixels / 5);
            }
        } else {
            // In the other orientation only screen types "2" and "3" get new params. For example,
            // widthPixels 1920 and heightPixels 1080 give 295 by 360. Other types keep whatever
            // value was set before.
            if(screenType.equals("2")||screenType.equals("3")) {
                layoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 6.5), metrics.heightPixels / 3);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateLayoutParams();
        showMagazines(null, true);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenType = getActivity().getResources().getString(R.string.screen_type);
        if (getArguments() != null) {
            libraryId = getArguments().getString("libId");
            libraryName = getArguments().getString("libName");
            source = getArguments().getString("bibli", "");
        }
        // Each adapter bind loads its cover through this loader.
        imageLoader = new ImageLoader(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_detail, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.library_magazine_list_view);
        progressView = (MProgress) view.findViewById(R.id.library_detail_progress);
        internetTextView = (TextView) view.findViewById(R.id.library_detail_internet_text_view);
        internetTextView.setVisibility(View.GONE);
        scrollTopButton = (Button) view.findViewById(R.id.btn_to_scroll_top);


        scrollTopButton.setVisibility(View.GONE);


        session = new MagazineDao(context);
        if (session != null)
            session.openWritableDatabase();


        // Needs the writable database opened just above.
        userDetails = session.getUserDetails();

        updateLayoutParams();
        // Only the first entry of a comma-separated selection is used, so "fr,en" becomes "fr".
        // Null or empty leaves language as "".
        String language2 = PreferenceHelper.getInstance(getActivity()).getSelectedLanguage();
        if (language2 != null && !language2.equalsIgnoreCase("")) {
            language = language2.split(",")[0];
        }else{
            language = "";
        }
        loadMagazines(libraryId, libraryName);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // gridLayoutManager is assigned in showMagazines, so this listener works with the
                // manager made for the current adapter.
                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();
                if(pastVisibleItems>=10){
                    scrollTopButton.setVisibility(View.GONE);
                }else{
                    scrollTopButton.setVisibility(View.GONE);
                }


                // Reached the end of the list: request the next page
                if ((visibleItemCount + pastVisibleItems) == totalItemCount && !pageLoading) {
                    // Requests page currentPage + 1 while it is below totalPages, so pages run
                    // from 0 to totalPages - 1. For example, with totalPages 3 and currentPage 0,
                    // page 1 is loaded. After page 2 arrives, loadedPage becomes 3, the check
                    // fails and loading stops.
                    loadedPage = currentPage;
                    loadedPage++;
                    if (totalPages > loadedPage) {
                        // Cleared because the page task only stores the new hits when this list is
                        // empty.
                        loadedMagazines.clear();
                        // When offline, no task starts and pageLoading stays false, so the next
                        // scroll event that reaches the end tries again.
                        if (AppUtils.isNetworkConnected(getActivity())) {
                            loadMagazinesPage(libraryId,libraryName,loadedPage);
                        }
                    }
                }
            }
        });
        // One scroller is reused for every tap on the button and is retargeted to position 0 each
        // time.
        androidx.recyclerview.widget.LinearSmoothScroller smoothScroller = new androidx.recyclerview.widget.LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                // Snap to the start of the target item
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

        return view;
    }

    /**
     * Loads the first page: the request carries no "page" key, and only params[0], the library id,
     * is sent. The progress view is shown while the task runs.
     */
    private void loadMagazines(final String jid, final String name) {
        if (AppUtils.isNetworkConnected(context)) {

            class LibraryMagazinesTask extends AsyncTask<String, Void, List<MagData>> {

                @Override
                protected List<MagData> doInBackground(String... params) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("libID", params[0]);
                    // Uses the user's store id, or "4" when that id is null or empty.
                    data.put("storeID", userDetails.getStoreID() != null && !userDetails.getStoreID().isEmpty() ? userDetails.getStoreID() : "4");
                    data.put("lang", language);
                    // The Retrofit call runs synchronously with execute(), which is allowed
                    // because this is already on a pool thread.
                    Call<MagDataResponse> magResponse = ApiServiceFactory.createMagListsProdAltService().getBibliLibraryMagazines(data);
                    try {
                        MagDataResponse magazineResponse = magResponse.execute().body();
                        // A null body or any exception makes the task return null, which
                        // onPostExecute treats the same as an empty result.
                        if (magazineResponse != null) {
                            List<MagData> temp_magazines = new ArrayList<>();
                            if (temp_magazines.size() == 0) {
                                temp_magazines = magazineResponse.getHits();
                                // Records where paging stands, so the scroll listener can work out
                                // whether more pages exist.
                                currentPage = magazineResponse.getPage();
                                totalPages = magazineResponse.getNbPages();
                                return temp_magazines;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(List<MagData> magazines) {
                    super.onPostExecute(magazines);
                    // Null is turned into an empty list. showMagazines does nothing with an empty
                    // list, so no adapter is created and the grid stays blank.
                    if (magazines != null && magazines.size() > 0) {
                        LibraryDetailFragment.this.magazines.addAll(magazines);
                    } else {
                        magazines = new ArrayList<>();
                        LibraryDetailFragment.this.magazines.addAll(magazines);
                    }
                    showMagazines(magazines, false);
                    progressView.setVisibility(View.GONE);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            LibraryMagazinesTask libraryMagazinesTask = new LibraryMagazinesTask();
            libraryMagazinesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jid, name);
        } else {
            progressView.setVisibility(View.GONE);
            internetTextView.setVisibility(View.GONE);

        }
    }


    /**
     * Works like loadMagazines, but adds a "page" parameter and appends the hits to the existing
     * adapter rather than building a new one.
     */
    private void loadMagazinesPage(final String jid, final String name, final int pageNumber) {
        if (AppUtils.isNetworkConnected(context)) {

            class LibraryMagazinesTask extends AsyncTask<String, Void, List<MagData>> {

                @Override
                protected List<MagData> doInBackground(String... params) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("libID", params[0]);
                    data.put("storeID", userDetails.getStoreID() != null && !userDetails.getStoreID().isEmpty() ? userDetails.getStoreID() : "4");
                    data.put("page", String.valueOf(pageNumber));
                    data.put("lang", language);
                    Call<MagDataResponse> magResponse = ApiServiceFactory.createMagListsProdAltService().getBibliLibraryMagazines(data);
                    try {
                        MagDataResponse magazineResponse = magResponse.execute().body();
                        if (magazineResponse != null) {
                            // Relies on the scroll listener clearing loadedMagazines before each
                            // request, otherwise the response is dropped and null is returned.
                            if (loadedMagazines.size() == 0) {
                                loadedMagazines = magazineResponse.getHits();

                                currentPage = magazineResponse.getPage();
                                totalPages = magazineResponse.getNbPages();

                                return loadedMagazines;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(List<MagData> magazines) {
                    super.onPostExecute(magazines);
                    if (magazines != null && magazines.size() > 0) {

                        adapter.addMagazines(magazines);

                    }
                    // Reset even when nothing came back, so a later scroll can request the same
                    // page again.
                    pageLoading = false;
                    progressView.setVisibility(View.GONE);

                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            LibraryMagazinesTask libraryMagazinesTask = new LibraryMagazinesTask();
            // Set before the task starts, so scroll events that arrive before onPreExecute cannot
            // start a second request.
            pageLoading = true;
            libraryMagazinesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jid, name);
        } else {
            progressView.setVisibility(View.GONE);
            internetTextView.setVisibility(View.GONE);

        }
    }


    /**
     * Returns early when the fragment is no longer added, since a task can finish after it has
     * been detached. It builds a fresh layout manager and adapter when none exists or when
     * updateLayout asks for it. Otherwise it appends to the current adapter.
     */
    private void showMagazines(List<MagData> magazines, boolean updateLayout) {
        if (!isAdded())
            return;
        if (magazines != null && magazines.size() > 0) {
            if (recyclerView.getAdapter() == null || updateLayout) {
                // The value 1 is Configuration.ORIENTATION_PORTRAIT, which picks the portrait
                // column count; any other orientation uses grid_count_land.
                if (1 == getActivity().getResources().getConfiguration().orientation) {
                    gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(gridLayoutManager);
                } else {
                    gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count_land));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(gridLayoutManager);
                }
                adapter = new MagazineAdapter(magazines);
                recyclerView.setAdapter(adapter);
            } else {
                ((MagazineAdapter) recyclerView.getAdapter()).addMagazines(magazines);
            }
        }
    }

    /**
     * Holds its own copy of the magazines, so later changes to the caller's list do not reach it.
     * Appended items trigger notifyDataSetChanged, which rebinds every row.
     */
    class MagazineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MagData> magazines = new ArrayList<>();

        MagazineAdapter(List<MagData> magazines) {
            this.magazines.addAll(magazines);
        }


        public void addMagazines(List<MagData> magazines) {
            this.magazines.addAll(magazines);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return magazines.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.magazine_content_item, parent, false);
            return new MagazineViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MagazineViewHolder magazineViewHolder = (MagazineViewHolder) holder;
            // Each bind sets the name, starts a cached cover load and replaces the click listener
            // for that position.
            magazineViewHolder.nameView.setText(magazines.get(position).getMagName());

            // The cover address is the item's image path appended to a fixed base and then passed
            // through ApiServiceFactory.url.
            String imageUrl = ApiServiceFactory.url("https://cdn.publisher.example/" + magazines.get(position).getImgPath());
            imageLoader.loadImageCached(imageUrl, magazineViewHolder.coverView);

            magazineViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the item by its objectID, using the position captured when this row
                    // was bound.
                    openMagazine(magazines.get(position).getObjectID());
                }
            });
        }

        /**
         * The gold icon and shadow are hidden for every item, and the cover takes the shared
         * layoutParams when they have been computed.
         */
        class MagazineViewHolder extends RecyclerView.ViewHolder {
            ImageView coverView, goldIcon,goldShadow;
            TextView nameView;
            CardView cardView;

            public MagazineViewHolder(View v) {
                super(v);
                cardView = (CardView) v.findViewById(R.id.cv);
                nameView = (TextView) v.findViewById(R.id.magazineName);
                coverView = (ImageView) v.findViewById(R.id.magazineImg);
                goldIcon=(ImageView) v.findViewById(R.id.imageView_Mag_Gold_Icon);
                goldShadow=(ImageView) v.findViewById(R.id.imageView_Mag_Gold_Shadow);
                goldShadow.setVisibility(View.GONE);
                goldIcon.setVisibility(View.GONE);
                 if(layoutParams!=null){
                    coverView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * With source equal to "bibli", ignoring case, it starts IssueActivityNew with the magazine
     * and library ids, using request code 450. Otherwise it calls openIssue on the host, and does
     * nothing when the fragment has no activity.
     */
    private void openMagazine(String jid){
        if(!source.equals("")&&source.equalsIgnoreCase("bibli")){
            Intent issueIntent = new Intent(context, IssueActivityNew.class);
            issueIntent.putExtra("magazine_id", jid);
            issueIntent.putExtra("libraryId", libraryId);
            startActivityForResult(issueIntent, 450);
        }else{
            LibraryMagazineActivity activity = (LibraryMagazineActivity) getActivity();
            if (activity != null) {
                activity.openIssue(jid);
            }
        }
    }
}
