/*
 * Shows one category's news as a paged, pull-to-refresh list inside a ViewPager, fetching pages on
 * a background task and falling back to a serialized file cache when offline. onCreate reads the
 * category, pager slot and any preloaded NewsLiveModel from the arguments, and onCreateView wires
 * the list and starts loadNews("0") unless an adapter survives from an earlier view. loadNews
 * reuses the preloaded model, runs an AsyncTask whose result is merged into newsModel and passed
 * to showNews, or reads the cache, and showNews creates or extends the NewsAdapter and its
 * SlideInBottomAdapter wrapper. The scroll listener, the refresh listener and the task share the
 * loading flag, which blocks overlapping requests, and loadedCount, which holds the next page
 * number or -1 once the server reports no more pages. Tapping a row writes the accumulated model
 * to the cache file and opens DetailedNewsActivity with that file's path.
 */
package com.evrorex.biblimags.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.evrorex.biblimags.DetailedNewsActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.adapters.LiveCategoryPagerAdapter;
import com.evrorex.biblimags.animation.SlideInBottomAdapter;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.models.NewsListItem;
import com.evrorex.biblimags.models.NewsLiveModel;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.CustomTypefaceSpan;
import com.evrorex.biblimags.utils.EventTracker;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.EvrorexApp;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;
import com.evrorex.biblimags.views.HideOnScrollListener;
import com.evrorex.biblimags.views.ViewCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * Each instance serves one pager slot, identified by position and categoryId, and keeps its loaded
 * data in fields so a recreated view can reuse it.
 */
public class NewsListFragment extends Fragment {

    /**
     * Created lazily on the background thread by the first request and reused by later ones.
     */
    private ApiServices apiService;
    private ImageLoader imageLoader;
    private NewsAdapter adapter;
    /**
     * True from onPreExecute until showNews runs or a null result is handled; the scroll listener
     * and onCreateView check it so a second request cannot start while one is running.
     */
    private boolean loading;
    /**
     * Next page number to request. It starts from the "count" argument, is reset to 0 on refresh,
     * goes up by one after each page whose next flag is "1", and becomes -1 otherwise. Example: 0,
     * then page "0" returns next "1", so it becomes 1 and the next scroll to the end requests page
     * "1"; the scroll listener needs a value above 0.
     */
    private int loadedCount;
    private String categoryId;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Index of this fragment in the pager. It is sent as the task's second parameter, where "0"
     * selects the top-news request, and it is compared with visiblePosition to decide when the
     * adapter is attached.
     */
    private int position;
    private int visiblePosition;
    private String language;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Articles from every page loaded here. It may arrive preloaded in the arguments, which lets
     * the first loadNews("0") skip the network.
     */
    private NewsLiveModel newsModel;
    private FrameLayout animateLayout;
    private RelativeLayout failureLayout;
    /**
     * Value of R.string.screen_type; "1", "2" and "3" choose padding, title scale, item decoration
     * and row layouts.
     */
    private String screenType;
    private String categoryName;
    private ViewPager viewPager;
    /**
     * The adapter actually set on the RecyclerView; it outlives the view, so onCreateView can
     * reattach it instead of reloading.
     */
    private SlideInBottomAdapter adapterWrapper;
    /**
     * Set only when the hosting activity implements ViewCallback; every use checks for null.
     */
    private ViewCallback pageListener;
    /**
     * Relative size of titles in type-5 rows, set by applyScreenPadding.
     */
    private float textScale;
    private String countryCode;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here; a fragment created without a bundle throws a
        // NullPointerException on this line.
        position = getArguments().getInt("position");
        categoryId = getArguments().getString("categoryId");
        categoryName = getArguments().getString("categoryName");
        visiblePosition = getArguments().getInt("visiblePosition");
        loadedCount = getArguments().getInt("count");
        language = getArguments().getString("userLanguage");
        countryCode = getArguments().getString("countryCode");
        newsModel = (NewsLiveModel) getArguments().getSerializable("newLiveModel");
        // Read before onCreateView, which needs it for padding and decoration choices.
        screenType = getActivity().getResources().getString(R.string.screen_type);
        imageLoader = new ImageLoader(getContext());
        // The host is queried once here, so the listener stays null for activities that do not
        // implement the callback.
        if (getActivity() instanceof ViewCallback) {
            pageListener = (ViewCallback) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_list_fragment, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.news_list_recycle);
        failureLayout = (RelativeLayout) view.findViewById(R.id.news_list_fragment_failure);
        // Must follow the findViewById above, because it sets padding on recyclerView.
        applyScreenPadding();
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.news_refresh_layout);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE);
        this.animateLayout = (FrameLayout) view.findViewById(R.id.news_list_animate_layout);
        String sessionId = SessionUtils.getFlurryKey();
        // The analytics session is opened and closed around a single language event; any exception
        // is printed and swallowed so tracking cannot stop view creation.
        try {
            FlurryAgent.onStartSession(getActivity());
            EventTracker eventTracker = new EventTracker(getActivity());
            eventTracker.trackLanguage(language);
            FlurryAgent.onEndSession(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setOnScrollListener installs this hide/show listener, and the addOnScrollListener call
        // below adds a second one, so both receive scroll events. Hide and show events are
        // forwarded to the host callback under its own method names.
        recyclerView.setOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                if (pageListener != null) {
                    pageListener.onRefresh();
                }
            }

            @Override
            public void onShow() {
                if (pageListener != null) {
                    pageListener.onDetach2();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // getChildCount counts attached row views, including partly visible ones.
                int visibleItemCount = NewsListFragment.this.recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // Load the next page once the end of the list is reached
                if (layoutManager.findFirstVisibleItemPosition() + visibleItemCount == totalItemCount && loadedCount > 0 && !loading)
                    loadNews("" + loadedCount);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // topItemPosition holds the item count, so a refresh proceeds only when the list
                // has items and is scrolled fully to the top; in any other case the spinner is
                // stopped at once.
                int topItemPosition = layoutManager.getItemCount();
                int fullyComplete = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (topItemPosition > 0 && fullyComplete == 0) {
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        // loadedCount and the refreshing state are set before loadNews because
                        // loadNews and onPostExecute test isRefreshing to bypass the preloaded
                        // model and to replace the list rather than append to it.
                        loadedCount = 0;
                        refreshLayout.setRefreshing(true);
                        loadNews("0");
                    } else {
                        refreshLayout.setRefreshing(false);
                        // Without a network the refresh is cancelled and the current list stays as
                        // it is.
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_your_internet), Toast.LENGTH_LONG).show();
                    }
                } else
                    refreshLayout.setRefreshing(false);
            }
        });
        // The layout manager and decoration are set on every new view. The first load starts
        // only when no adapter exists yet; a recreated view reuses the existing adapter.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        // Type "1" gets TopOffsetDecoration with 3dp spacing; every other type gets
        // ItemSpacingDecoration with 4dp.
        if (screenType.equalsIgnoreCase("1"))
            this.recyclerView.addItemDecoration(new TopOffsetDecoration((int) AppUtils.dpToPixels(3, getActivity())));
        else
            this.recyclerView.addItemDecoration(new ItemSpacingDecoration((int) AppUtils.dpToPixels(4, getActivity())));
        if (adapterWrapper != null) {
            this.recyclerView.setAdapter(adapterWrapper);
            hideLoader();
        } else if (isAdded() && !loading) {
            loadNews("0");
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * page is a decimal page number as a string. Three routes: show the preloaded model, fetch
     * from the network, or, when offline, fall back to the cache or a toast.
     */
    private void loadNews(final String page) {
        // The preloaded model is used only for the first page, only when it has articles, and
        // never during a pull-to-refresh, which must fetch fresh data.
        if (newsModel != null && newsModel.getArticles().size() != 0 && page.equalsIgnoreCase("0") && !refreshLayout.isRefreshing()) {
            showNews(newsModel);
        } else if (AppUtils.isNetworkConnected(getActivity())) {
            // Runs on THREAD_POOL_EXECUTOR, so tasks from several pager fragments can run in
            // parallel instead of queueing on AsyncTask's default serial executor.
            new AsyncTask<String, Void, NewsLiveModel>() {

                @Override
                protected NewsLiveModel doInBackground(String... params) {
                    if (apiService == null)
                        apiService = ApiServiceFactory.createCdnLiveService();
                    Call<NewsLiveModel> articlesCall;
                    // params[1] is the fragment position, not the page, so slot "0" always uses
                    // getTopNews; an empty language falls back to "en".
                    if (params[1].equalsIgnoreCase("0")) {
                        if (params[0].equals(""))
                            articlesCall = apiService.getTopNews("en", params[3], params[4]);
                        else
                            articlesCall = apiService.getTopNews(params[0], params[3], params[4]);
                    } else {
                        // Other slots request the category page, passing countryCode, language,
                        // categoryId and page from params 4, 0, 2 and 3.
                        articlesCall = apiService.getCategoryArticlesbyPage("", params[4], params[0], params[2], params[3]);
                    }
                    try {
                        // execute() blocks this background thread. Retrofit's body() is null for
                        // an unsuccessful HTTP status, and any exception also ends in a null
                        // return, which onPostExecute treats as failure.
                        NewsLiveModel newsLiveModel = articlesCall.execute().body();
                        // Only page "0" is cached by a fetch; saveNewsToCache returns without
                        // writing when the body is null.
                        if (params[3].equals("0"))
                            saveNewsToCache(newsLiveModel);
                        return newsLiveModel;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(NewsLiveModel newsLiveModel) {
                    super.onPostExecute(newsLiveModel);
                    if (newsLiveModel != null) {
                        // A refresh starts a new accumulated model, so the refreshed first page
                        // replaces the old pages instead of being appended to them.
                        if (newsModel == null || refreshLayout.isRefreshing())
                            newsModel = new NewsLiveModel();
                        // A next value of "1" means more pages exist; anything else sets -1 and
                        // stops further paging.
                        if (newsLiveModel.getNext().equalsIgnoreCase("1"))
                            loadedCount++;
                        else
                            loadedCount = -1;
                        // The accumulated model goes to the pager adapter, while showNews receives
                        // only the new page because the list adapter already holds the earlier
                        // ones.
                        newsModel.setAddArticles(newsLiveModel.getArticles());
                        notifyPagerAdapter(newsModel);
                        showNews(newsLiveModel);
                    } else {
                        // On failure the loading flag, spinner and overlay are reset so the user
                        // can scroll or refresh again.
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        hideLoader();
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (!refreshLayout.isRefreshing())
                        showLoader();
                    loading = true;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, language, position + "", categoryId, page, countryCode);
        } else {
            hideLoader();
            // The cache is read only when nothing is shown yet; with a list already visible,
            // offline paging just shows a toast.
            if (recyclerView.getAdapter() == null) {
                NewsLiveModel newsLiveModel = loadNewsFromCache();
                if (newsLiveModel == null) {
                    // No network and no readable cache leave the failure layout as the only
                    // visible content.
                    failureLayout.setVisibility(View.VISIBLE);
                } else {
                    newsModel = newsLiveModel;
                    showNews(newsLiveModel);
                    // Updates paging the same way the online path does, so a cached page with next
                    // "1" lets scrolling request page 1 once a network is available.
                    if (newsLiveModel.getNext().equalsIgnoreCase("1"))
                        loadedCount++;
                    else
                        loadedCount = -1;
                }
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_your_internet), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows newsLiveModel's articles: it replaces or appends them when an adapter is already
     * attached, and otherwise builds the adapter and its animated wrapper. It always ends with
     * loading false and the spinner stopped.
     */
    private void showNews(NewsLiveModel newsLiveModel) {
        if (recyclerView.getAdapter() != null && adapter != null) {
            // A refresh clears the rows and listPosition numbering before adding the new page.
            if (refreshLayout.isRefreshing()) {
                adapter.clearItems();
                adapter.addArticles(newsLiveModel.getArticles());
                adapterWrapper.notifyDataSetChanged();
            } else {
                // Paging appends, so listPosition keeps counting from the end of the previous
                // page.
                adapter.addArticles(newsLiveModel.getArticles());
                adapter.notifyAdapter();
                hideLoader();
            }
        } else {
            // First display: the wrapper animates rows in over 400 ms.
            adapter = new NewsAdapter();
            adapter.addArticles(newsLiveModel.getArticles());
            adapterWrapper = new SlideInBottomAdapter(adapter);
            adapterWrapper.setDuration(400);
            // Pages other than the visible one attach their adapter after a delay
            if (position != visiblePosition) {
                // The 1200 ms delay applies only to slots other than visiblePosition; isAdded is
                // rechecked because the fragment may have been detached during the wait.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            recyclerView.setAdapter(adapterWrapper);
                            hideLoader();
                        }
                    }
                }, 1200);
            } else {
                if (isAdded()) {
                    recyclerView.setAdapter(adapterWrapper);
                    hideLoader();
                }
            }
        }
        // Reached on every route, including the preloaded-model route where no task ran.
        loading = false;
        refreshLayout.setRefreshing(false);
    }

    /**
     * Fades the list to full opacity and the loading overlay out, hiding the overlay when its fade
     * ends. getResources needs an attached fragment, so it does nothing after detach.
     */
    private void hideLoader() {
        if (isAdded()) {
            recyclerView.animate().alpha(1).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
            animateLayout.animate().alpha(0).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animateLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Works only after setViewPager has been called and the pager has a LiveCategoryPagerAdapter;
     * it stores the accumulated model and the current loadedCount under categoryId.
     */
    private void notifyPagerAdapter(NewsLiveModel newsModel) {
        if (viewPager != null) {
            LiveCategoryPagerAdapter mPagerAdapter = (LiveCategoryPagerAdapter) viewPager.getAdapter();
            if (mPagerAdapter != null)
                mPagerAdapter.putCategoryData(categoryId, newsModel, loadedCount);
        }
    }

    /**
     * Serializes the model with Java serialization to storagePath/news/<categoryId>, overwriting
     * any earlier file for that category. It returns "" when categoryId or the model is null;
     * otherwise it returns the path, even if the write threw and was only printed.
     */
    private String saveNewsToCache(NewsLiveModel newsModel) {
        if (categoryId != null && newsModel != null) {
            String path = EvrorexApp.storagePath + "/" + "news";
            ensureDirectory(path);
            String fullPath = path + "/" + categoryId;
            FileOutputStream fileOutputStream;
            try {
                fileOutputStream = new FileOutputStream(fullPath);
                ObjectOutputStream oos = new ObjectOutputStream(fileOutputStream);
                oos.writeObject(newsModel);
                oos.flush();
                oos.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fullPath;
        } else {
            return "";
        }
    }

    /**
     * Creates the directory tree if missing. If the path exists as a plain file, it deletes that
     * file and creates a directory in its place.
     */
    private void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
        }
    }

    /**
     * Hides the list completely when no adapter is attached yet and dims it to half opacity while
     * a further page loads. The overlay fades in, and its visibility is set when that fade ends.
     */
    private void showLoader() {
        if (recyclerView.getAdapter() == null) {
            recyclerView.animate().alpha(0).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
        } else {
            recyclerView.animate().alpha(.5f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
        }
        animateLayout.animate().alpha(1).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animateLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * tappedPosition is the item's index across all loaded pages, counted by listPosition.
     */
    private void openNewsDetail(final int tappedPosition) {
        PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", false);
        Intent newsDetailActivity = new Intent(getActivity(), DetailedNewsActivity.class);
        // Writes the full accumulated model, all pages, into the category cache file, replacing
        // the first-page copy, and passes only the file path to the detail activity. An empty path
        // means there is nothing to show, so nothing opens.
        String path = saveNewsToCache(newsModel);
        if (path != null && !path.isEmpty()) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("OS", "Android");
            map.put("Type", "News Reader Page");
            map.put("Action", "News Page" + " - " + categoryName + "" + "-News Click");
            map.put("Page", "News Page");
            AppUtils.trackAppClick(getActivity(), map);
            newsDetailActivity.putExtra("newsModelPath", path);
            newsDetailActivity.putExtra("categoryId", categoryId);
            newsDetailActivity.putExtra("tappedPosition", tappedPosition);
            newsDetailActivity.putExtra("language", language);
            newsDetailActivity.putExtra("loadedCount", loadedCount);
            newsDetailActivity.putExtra("fragmentPosition", position);
            getActivity().startActivity(newsDetailActivity);
        }
    }

    /**
     * Reads the file written by saveNewsToCache. Any failure, such as a missing file or an
     * incompatible class, returns null, which loadNews treats as no cache.
     */
    private NewsLiveModel loadNewsFromCache() {
        String fullPath = EvrorexApp.storagePath + "/" + "news" + "/" + categoryId;
        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(fullPath);
            ObjectInputStream ois = new ObjectInputStream(fileInputStream);
            return (NewsLiveModel) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Type "3" gets 50dp side padding and title scale 1.15, "2" gets 25dp and 1.1, and "1" gets
     * 10dp and 1.0. Any other value leaves the padding unchanged and textScale at its default.
     */
    private void applyScreenPadding() {
        if (screenType.equalsIgnoreCase("3")) {
            int tabPadding = (int) AppUtils.dpToPixels(50, getActivity());
            this.recyclerView.setPadding(tabPadding, 0, tabPadding, 0);
            textScale = 1.15f;
        } else if (screenType.equalsIgnoreCase("2")) {
            int tabPadding = (int) AppUtils.dpToPixels(25, getActivity());
            this.recyclerView.setPadding(tabPadding, 0, tabPadding, 0);
            textScale = 1.1f;
        } else if (screenType.equalsIgnoreCase("1")) {
            textScale = 1f;
            int mobilePadding = (int) AppUtils.dpToPixels(10, getActivity());
            this.recyclerView.setPadding(mobilePadding, 0, mobilePadding, 0);
        }
    }

    /**
     * Needed for notifyPagerAdapter to publish loaded data; without it loaded pages stay local to
     * this fragment.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Holds the rows for every loaded page. addArticles must run before the adapter is attached,
     * because items is created there and getItemCount reads it.
     */
    private class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<NewsListItem> items;
        /**
         * Running index given to each added item so a tap can report its position across pages.
         * Example: a first page of 10 articles numbers them 0 to 9, and the next page starts at
         * 10.
         */
        private int listPosition = 0;

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Only the first row gets a header type: 0 for screen type "1", 4 for "2", and 1
         * otherwise. Later rows use 3 for "1" and 5 for all others.
         */
        @Override
        public int getItemViewType(int position) {
            if (screenType.equals("1"))
                if (position == 0)
                    return 0;
                else
                    return 3;

            else if (screenType.equals("2")) {
                if (position == 0)
                    return 4;
                else
                    return 5;
            } else {
                if (position == 0)
                    return 1;
                else
                    return 5;
            }
        }

        /**
         * Notifies the wrapper rather than this adapter, because the wrapper is what the
         * RecyclerView observes.
         */
        public void notifyAdapter() {
            NewsListFragment.this.adapterWrapper.notifyDataSetChanged();
        }

        /**
         * Wraps each article in a NEWS row and appends it to items.
         */
        public void addArticles(List<NewsLiveModel.Article> articles) {
            if (items == null)
                items = new ArrayList<>();
            for (NewsLiveModel.Article article : articles) {
                NewsListItem newsListItem = new NewsListItem();
                newsListItem.setRowType("NEWS");
                newsListItem.setArticle(article);
                newsListItem.setListPosition(listPosition);
                items.add(newsListItem);
                listPosition++;
            }
        }

        /**
         * Resets the numbering so a refreshed list starts again at 0.
         */
        public void clearItems() {
            items.clear();
            listPosition = 0;
        }

        /**
         * Maps each view type from getItemViewType to a layout; types 1 and 4 share
         * TabTopViewHolder with different layouts. An unmapped type would return null, but
         * getItemViewType yields only the five mapped values.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder = null;

            if (viewType == 1) {
                View tabFirstNewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_tab_xlarge_zeroth_item, parent, false);
                viewHolder = new TabTopViewHolder(tabFirstNewItem);
            } else if (viewType == 0) {
                View mobileFirstNewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_mobile_zeroth_item, parent, false);
                viewHolder = new MobileTopViewHolder(mobileFirstNewItem);
            } else if (viewType == 4) {
                View tabFirstNewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_tab_large_zeroth_item, parent, false);
                viewHolder = new TabTopViewHolder(tabFirstNewItem);
            } else if (viewType == 5) {
                View tabNewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_tab_list_item, parent, false);
                viewHolder = new TabListViewHolder(tabNewItem);
            } else if (viewType == 3) {
                View mobileNewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_mobile_list_item, parent, false);
                viewHolder = new MobileListViewHolder(mobileNewItem);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 3) {
                MobileListViewHolder mobileHolder = (MobileListViewHolder) holder;

                // Visibility is restored first because holders are recycled and may have had the
                // date hidden by an earlier row.
                mobileHolder.date.setVisibility(View.VISIBLE);
                // aType "1" shows the editorial label, otherwise a relative time from the date;
                // rows with no date hide the field.
                if (this.items.get(position).getArticle().getaType().equals("1")) {
                    mobileHolder.date.setText(getActivity().getResources().getString(R.string.editorial_picks));
                } else if (this.items.get(position).getArticle().getDate() != null && !this.items.get(position).getArticle().getDate().isEmpty()) {
                    mobileHolder.date.setText(AppUtils.getTimeAgo(this.items.get(position).getArticle().getDate()));
                } else {
                    mobileHolder.date.setVisibility(View.GONE);
                }

                mobileHolder.title.setText(Html.fromHtml(this.items.get(position).getArticle().getTitle()));
                // Empty or missing thumbnails hide the image so a recycled holder does not keep
                // showing the previous row's picture.
                if (this.items.get(position).getArticle().getThumb() != null && !this.items.get(position).getArticle().getThumb().equalsIgnoreCase("")) {
                    imageLoader.loadThumbnail(this.items.get(position).getArticle().getThumb(), mobileHolder.thumbnail);
                    mobileHolder.thumbnail.setVisibility(View.VISIBLE);
                } else {
                    mobileHolder.thumbnail.setVisibility(View.GONE);
                }
                mobileHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the item's stored listPosition, its index across all loaded
                        // pages.
                        openNewsDetail(items.get(position).getListPosition());
                    }
                });
            } else if (getItemViewType(position) == 5) {
                TabListViewHolder tabHolder = (TabListViewHolder) holder;

                tabHolder.date.setVisibility(View.VISIBLE);
                if (this.items.get(position).getArticle().getaType().equals("1")) {
                    tabHolder.date.setText(getActivity().getResources().getString(R.string.editorial_picks));
                } else if (this.items.get(position).getArticle().getaType().equals("2")) {
                    tabHolder.date.setText(getActivity().getResources().getString(R.string.evrorex_trending));
                } else if (this.items.get(position).getArticle().getDate() != null && !this.items.get(position).getArticle().getDate().isEmpty()) {
                    tabHolder.date.setText(AppUtils.getTimeAgo(this.items.get(position).getArticle().getDate()));
                } else {
                    tabHolder.date.setVisibility(View.GONE);
                }

                // Title and short description share one TextView, styled by spans over their
                // ranges. Example: title "Rain" and description "Heavy" give "Rain\nHeavy", length
                // 10; title spans cover 0 to 4 and description spans cover 4 to 10, including the
                // newline. An empty description still leaves the newline.
                String tabViewTitle = String.valueOf(Html.fromHtml(this.items.get(position).getArticle().getTitle().trim()));
                String tabViewDesc = (this.items.get(position).getArticle().getShortDesc() != null && this.items.get(position).getArticle().getShortDesc().trim().length() > 0) ? String.valueOf(Html.fromHtml(this.items.get(position).getArticle().getShortDesc().trim())) : "";
                SpannableString spannableTabString = new SpannableString(tabViewTitle + "\n" + tabViewDesc);
                spannableTabString.setSpan(new ForegroundColorSpan(Color.parseColor("#111111")), 0, tabViewTitle.length(), 0);
                spannableTabString.setSpan(new RelativeSizeSpan(textScale), 0, tabViewTitle.length(), 0);
                Typeface typeface = Typeface.MONOSPACE;
                CustomTypefaceSpan fontSpan = new CustomTypefaceSpan("", typeface);
                // SPAN_EXCLUSIVE_INCLUSIVE lets the font span extend over text inserted at its
                // end; the color and size spans use flag 0.
                spannableTabString.setSpan(fontSpan, 0, tabViewTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableTabString.setSpan(new ForegroundColorSpan(Color.parseColor("#6E6E6E")), tabViewTitle.length(), spannableTabString.length(), 0);
                spannableTabString.setSpan(new RelativeSizeSpan(0.9f), tabViewTitle.length(), spannableTabString.length(), 0);
                Typeface typeface2 = Typeface.SANS_SERIF;
                CustomTypefaceSpan fontSpan2 = new CustomTypefaceSpan("", typeface2);
                spannableTabString.setSpan(fontSpan2, tabViewTitle.length(), spannableTabString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tabHolder.subTitle.setText(spannableTabString);

                if (this.items.get(position).getArticle().getThumb() != null && !this.items.get(position).getArticle().getThumb().equalsIgnoreCase("")) {
                    imageLoader.loadThumbnail(this.items.get(position).getArticle().getThumb(), tabHolder.thumbnail);
                    tabHolder.thumbnail.setVisibility(View.VISIBLE);
                } else {
                    tabHolder.thumbnail.setVisibility(View.GONE);
                }
                tabHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNewsDetail(items.get(position).getListPosition());
                    }
                });
            } else if (getItemViewType(position) == 1) {
                TabTopViewHolder topHolder = (TabTopViewHolder) holder;
                // Header rows always bind item 0 and open detail at index 0, which is the same
                // item, since only position 0 gets a header type.
                topHolder.content.setText(Html.fromHtml(this.items.get(0).getArticle().getTitle()));
                imageLoader.loadThumbnail(this.items.get(0).getArticle().getThumb(), topHolder.image);
                topHolder.categoryTitle.setText(getActivity().getResources().getString(R.string.editorial_picks));
                topHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNewsDetail(0);
                    }
                });
            } else if (getItemViewType(position) == 0) {
                MobileTopViewHolder topMobileHolder = (MobileTopViewHolder) holder;
                topMobileHolder.content.setText(Html.fromHtml(this.items.get(0).getArticle().getTitle()));
                imageLoader.loadThumbnail(this.items.get(0).getArticle().getThumb(), topMobileHolder.image);
                topMobileHolder.categoryTitle.setText(getActivity().getResources().getString(R.string.editorial_picks));
                topMobileHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNewsDetail(0);
                    }
                });
            } else if (getItemViewType(position) == 4) {
                TabTopViewHolder topLargeHolder = (TabTopViewHolder) holder;
                topLargeHolder.content.setText(Html.fromHtml(this.items.get(0).getArticle().getTitle()));
                imageLoader.loadThumbnail(this.items.get(0).getArticle().getThumb(), topLargeHolder.image);
                topLargeHolder.categoryTitle.setText(getActivity().getResources().getString(R.string.editorial_picks));
                topLargeHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNewsDetail(0);
                    }
                });
            }
        }

        /**
         * Used by both header layouts, types 1 and 4, which share the same view ids.
         */
        public class TabTopViewHolder extends RecyclerView.ViewHolder {
            public TextView content;
            public TextView categoryTitle;
            public ImageView image;
            public CardView container;

            public TabTopViewHolder(View itemView) {
                super(itemView);
                this.content = (TextView) itemView.findViewById(R.id.top_news_content_type_two);
                this.categoryTitle = (TextView) itemView.findViewById(R.id.top_news_category_title_type_two);
                this.image = (ImageView) itemView.findViewById(R.id.top_news_image_type_two);
                this.container = (CardView) itemView.findViewById(R.id.news_tab_zeroth_container);
            }
        }

        public class MobileTopViewHolder extends RecyclerView.ViewHolder {
            public TextView content;
            public TextView categoryTitle;
            public ImageView image;
            private CardView container;

            public MobileTopViewHolder(View itemView) {
                super(itemView);
                this.container = (CardView) itemView.findViewById(R.id.container);
                this.content = (TextView) itemView.findViewById(R.id.newsContent);
                this.categoryTitle = (TextView) itemView.findViewById(R.id.categoryTitle);
                this.image = (ImageView) itemView.findViewById(R.id.mainImg);
            }
        }

        /**
         * Row for type 5; subTitle holds the combined title and description text.
         */
        public class TabListViewHolder extends RecyclerView.ViewHolder {
            CardView container;
            private TextView subTitle;
            private TextView date;
            private ImageView thumbnail;

            public TabListViewHolder(View itemView) {
                super(itemView);
                this.thumbnail = (ImageView) itemView.findViewById(R.id.subImg_type_two);
                this.date = (TextView) itemView.findViewById(R.id.date_type_two);
                this.subTitle = (TextView) itemView.findViewById(R.id.subTitle_type_two);
                this.container = (CardView) itemView.findViewById(R.id.news_tab_list_container);
            }
        }

        public class MobileListViewHolder extends RecyclerView.ViewHolder {
            private ImageView thumbnail;
            private TextView date;
            private TextView title;
            private CardView container;

            public MobileListViewHolder(View itemView) {
                super(itemView);
                this.thumbnail = (ImageView) itemView.findViewById(R.id.subImg);
                this.date = (TextView) itemView.findViewById(R.id.date);
                this.title = (TextView) itemView.findViewById(R.id.subTitle);
                this.container = (CardView) itemView.findViewById(R.id.mobile_news_item_container);
            }
        }

    }

    /**
     * Gives the first row twice the spacing on top, and every row the spacing below; other rows
     * also get it on top. Example: if 3dp converts to 9px, the first row has 18px above it, and
     * two adjacent rows are 18px apart.
     */
    public class TopOffsetDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public TopOffsetDecoration(int space) {
            spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.bottom = outRect.top = spacing;
            }
        }
    }


    /**
     * Same offsets as TopOffsetDecoration; onCreateView uses it with 4dp spacing for screen types
     * other than "1".
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public ItemSpacingDecoration(int space) {
            spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.bottom = outRect.top = spacing;
            }
        }
    }

}
