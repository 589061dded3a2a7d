/*
 * Shows the articles of one news source, split into tabs by category. onCreate picks feedId and
 * fromWhere from saved state, the activity intent or the fragment arguments. If the device is
 * online, onCreateView requests the source's categories, and loadSourceFeeds fills the shared
 * categories list. populateTabs then builds one tab and one pager page per category. Each page
 * fetches its category's articles and binds them through NewsListAdapter; tapping an article opens
 * DetailedNewsActivity. The sizeRatio field is written while a page is created and read when
 * tablet rows are bound, so pages must exist before rows bind.
 */
package com.evrorex.biblimags.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evrorex.biblimags.DetailedNewsActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.animation.SlideInBottomAdapter;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.models.GetCategoriesFeeds;
import com.evrorex.biblimags.models.NewsLiveModel;
import com.evrorex.biblimags.models.NewsSourceFeedModel;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.CustomTypefaceSpan;
import com.evrorex.biblimags.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SourceArticleFragment extends Fragment {
    /**
     * A value of 1 selects the magazine colours for the tab bar; any other value selects the news
     * colours. The value is also forwarded to DetailedNewsActivity.
     */
    private int fromWhere = 0;
    private String screenType;
    /**
     * Scale applied to the title span in tablet rows. instantiateItem sets it to 1.15 for screen
     * type "3" and 1.1 for "2"; it is only read for screen types other than "1".
     */
    private float sizeRatio;
    /**
     * Filled by loadSourceFeeds and read by SourcePagerAdapter, both for getCount and to pick the
     * category id for each page. Page index i therefore always maps to categories.get(i).
     */
    private List<GetCategoriesFeeds> categories = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout animationLayout;
    private RelativeLayout internetFailureLayout;
    private ImageLoader imageLoader;
    /**
     * Used when neither saved state, the intent nor the arguments supply a feedId.
     */
    private String feedId="5";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; it later drives page padding, item spacing and the row layout.
        screenType = getActivity().getResources().getString(R.string.screen_type);
        // Saved state wins over the intent and the arguments, so a recreated fragment keeps the
        // feed it was showing.
        if (savedInstanceState != null) {
            feedId = savedInstanceState.getString("feedId");
            fromWhere = savedInstanceState.getInt("fromWhere");
        } else {
            // The activity intent is used only when it carries a feedId; its fromWhere defaults to
            // 0 when absent.
            if(getActivity().getIntent()!=null && getActivity().getIntent().hasExtra("feedId")){
                feedId = getActivity().getIntent().getStringExtra("feedId");
                fromWhere = getActivity().getIntent().getIntExtra("fromWhere",0 );
            }else if (getArguments() != null) {
                feedId = getArguments().getString("feedId");
                fromWhere = getArguments().getInt("fromWhere", 0);
            }
        }
        imageLoader = new ImageLoader(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.source_article, null);
        FrameLayout FrameSourceArticle=view.findViewById(R.id.mFrameSourceArticle);
        FrameSourceArticle.setVisibility(View.GONE);
        tabLayout = (TabLayout) view.findViewById(R.id.sourceTabLyout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_source);
        LinearLayout backButton=view.findViewById(R.id.mLinearSource_BackButton);
        animationLayout = (RelativeLayout) view.findViewById(R.id.source_article_animation_layout);
        internetFailureLayout = (RelativeLayout) view.findViewById(R.id.source_article_internet_failure);
        // fromWhere == 1 gives the magazine palette; every other value falls back to the news
        // palette.
        if (fromWhere == 1) {
            tabLayout.setBackgroundColor(getResources().getColor(R.color.magazineColor));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.magazineAscentColor));
        } else {
            tabLayout.setBackgroundColor(getResources().getColor(R.color.newsColor));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.newsAscentColor));
        }
        // When online, the loading animation stays visible until loadSourceFeeds hides it in its
        // callback. When offline, no request is made and only the failure layout is shown.
        if (AppUtils.isNetworkConnected(getActivity())) {
            animationLayout.setVisibility(View.VISIBLE);
            loadSourceFeeds();
        } else {
            internetFailureLayout.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Gives the first item twice the top gap of the others, so the list starts a little lower.
     * With spacing = 9 px, item 0 gets top 18 and bottom 9, and each later item gets 9 and 9, so
     * adjacent cards sit 18 px apart.
     */
    public class CompactSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public CompactSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.top = outRect.bottom = spacing;
            }
        }
    }

    /**
     * Applies the same offset rule as CompactSpacingDecoration; instantiateItem uses it with 4dp
     * for every screen type except "1".
     */
    public class RegularSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public RegularSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.top = outRect.bottom = spacing;
            }
        }
    }


    /**
     * Builds each page as a plain view rather than a fragment. Pages are indexed the same way as
     * the tabs added in populateTabs.
     */
    public class SourcePagerAdapter extends PagerAdapter {
        private List<GetCategoriesFeeds> categories;
        private LayoutInflater inflater;
        public SourcePagerAdapter(FragmentManager fm, List<GetCategoriesFeeds> categories) {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.categories = categories;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab labels are set directly in populateTabs, so pages need no title here.
            return "";
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View viewItem = inflater.inflate(R.layout.source_fragment, null);
            final RecyclerView recyclerView = (RecyclerView) viewItem.findViewById(R.id.mSourceRecycleView);
            // A GridLayoutManager with a span count of 1 lays items out as a single vertical
            // column.
            LinearLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.smoothScrollToPosition(position);
            // Side padding grows with screen type: "3" gets 50dp, "2" gets 25dp and "1" gets 10dp.
            // Types "3" and "2" also set the shared title scale.
            if(screenType.equalsIgnoreCase("3")){
                int px= (int) AppUtils.dpToPixels(50,getActivity());
                recyclerView.setPadding(px,0,px ,0);
                sizeRatio = 1.15f;
            }else if(screenType.equalsIgnoreCase("2")){
                int px= (int) AppUtils.dpToPixels(25,getActivity());
                recyclerView.setPadding(px,0,px ,0);
                sizeRatio = 1.1f;
            }else if(screenType.equalsIgnoreCase("1")){
                int px= (int) AppUtils.dpToPixels(10,getActivity());
                recyclerView.setPadding(px,0,px ,0);
            }
            // Screen type "1" gets 3dp spacing; every other type gets 4dp.
            if (screenType.equalsIgnoreCase("1")) {
                recyclerView.addItemDecoration(new CompactSpacingDecoration((int) AppUtils.dpToPixels(3, getActivity())));
            } else {
                recyclerView.addItemDecoration(new RegularSpacingDecoration((int) AppUtils.dpToPixels(4, getActivity())));
            }
            final FrameLayout animateLayout = (FrameLayout) viewItem.findViewById(R.id.source_list_animate_layout);
            // onPreExecute dims the list and shows the page's loader. The background step only
            // enqueues the Retrofit request for this page's category. onPostExecute restores the
            // list and fades the loader out.
            new AsyncTask<Integer, NewsLiveModel, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showWithFade(recyclerView, animateLayout);
                }

                @Override
                protected Void doInBackground(Integer... voids) {
                    // The isAdded check keeps getActivity from being used after the fragment has
                    // been detached.
                    if (isAdded()) {
                        if (AppUtils.isNetworkConnected(getActivity())) {
                            // The category id comes from the fragment's shared list at this page's
                            // index, and feedId identifies the source.
                            ApiServiceFactory.createNewsFeedsService().getLiveSource(feedId, SourceArticleFragment.this.categories.get(position).getId()).enqueue(new Callback<NewsLiveModel>() {
                                @Override
                                public void onFailure(Call<NewsLiveModel> call, Throwable t) {
                                    t.printStackTrace();
                                }

                                @Override
                                public void onResponse(Call<NewsLiveModel> call, Response<NewsLiveModel> response) {
                                    // Each article is stamped with the source feed id and a blank
                                    // source name before the model is handed to the list.
                                    if (isAdded() && response.body() != null) {
                                        for (int i = 0; i < response.body().getArticles().size(); i++) {
                                            response.body().getArticles().get(i).setSrc_id(feedId);
                                            response.body().getArticles().get(i).setSrcname("");
                                        }
                                        // publishProgress routes the model to onProgressUpdate,
                                        // which binds it to the list.
                                        publishProgress(response.body());
                                    }
                                }
                            });
                        }
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(NewsLiveModel... values) {
                    super.onProgressUpdate(values);
                    // Each delivered model replaces the adapter. It is wrapped in
                    // SlideInBottomAdapter so rows slide in as they appear.
                    NewsListAdapter adapter = new NewsListAdapter(getActivity(), values[0]);
                    recyclerView.setAdapter(new SlideInBottomAdapter(adapter));
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    hideWithFade(recyclerView, animateLayout);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
            // The page view itself is returned as the key object, and isViewFromObject compares it
            // by identity.
            container.addView(viewItem);
            return viewItem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The root of source_fragment must be a FrameLayout for this cast and the one in
            // isViewFromObject to hold.
            container.removeView((FrameLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((FrameLayout) object);
        }

        @Override
        public int getCount() {
            // Reads the fragment's list directly; populateTabs passes this same list to the
            // constructor.
            return SourceArticleFragment.this.categories.size();
        }
    }

    private void loadSourceFeeds() {
        if (AppUtils.isNetworkConnected(getActivity())) {
            // On failure, the failure layout replaces the tabs, the pager and the loading
            // animation.
            ApiServiceFactory.createNewsFeedsService().getSourceFeeds(feedId).enqueue(new Callback<NewsSourceFeedModel>() {
                @Override
                public void onFailure(Call<NewsSourceFeedModel> call, Throwable t) {
                    t.printStackTrace();
                    internetFailureLayout.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    animationLayout.setVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<NewsSourceFeedModel> call, Response<NewsSourceFeedModel> response) {
                    if (isAdded()) {
                        // An empty or missing category list is treated like a failure. Otherwise
                        // only categories with an empty sub list become tabs. For example, A (no
                        // subs), B (2 subs) and C (no subs) give the tabs A and C, in that order.
                        // getSub() must not return null.
                        if (response != null && response.body() != null && response.body().getCategory() != null && response.body().getCategory().size() > 0) {
                            // only categories without sub-categories become tabs
                            for (int i = 0; i < response.body().getCategory().size(); i++) {
                                if (response.body().getCategory().get(i).getSub().size() == 0)
                                    categories.add(response.body().getCategory().get(i));
                            }
                            populateTabs();
                            animationLayout.setVisibility(View.GONE);
                        } else {
                            internetFailureLayout.setVisibility(View.VISIBLE);
                            animationLayout.setVisibility(View.GONE);
                            tabLayout.setVisibility(View.GONE);
                            viewPager.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Passes the whole list model together with the tapped index, rather than a single article.
     * The language is fixed to "en" and categoryId is empty.
     */
    private void openDetailedNews(int position, NewsLiveModel newsModel) {
        Intent intent = new Intent(getActivity(), DetailedNewsActivity.class);
        intent.putExtra("newsModel", newsModel);
        intent.putExtra("language", "en");
        intent.putExtra("tappedPosition", position);
        intent.putExtra("fromWhere", fromWhere);
        intent.putExtra("categoryId", "");
        getActivity().startActivity(intent);
    }

    /**
     * Tab i and page i refer to categories.get(i). A swipe updates the selected tab through
     * TabLayoutOnPageChangeListener, and a tab tap moves the pager, so the two stay in step in
     * both directions.
     */
    public void populateTabs() {
        tabLayout.removeAllTabs();
        for (int i = 0; i < categories.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(categories.get(i).getName()));
        }
        internetFailureLayout.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setAdapter(new SourcePagerAdapter(getChildFragmentManager(), categories));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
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
     * Binds the articles of one NewsLiveModel. Every row uses the mobile or the tablet layout,
     * chosen by screenType rather than by position.
     */
    private class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private NewsLiveModel model;

        public NewsListAdapter(Context context, NewsLiveModel model) {
            this.model = model;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * Holds the views of news_mobile_list_item, used for screen type "1".
         */
        public class MobileNewsViewHolder extends RecyclerView.ViewHolder {
            private ImageView thumbnail;
            private TextView date;
            private TextView title;
            private CardView container;


            public MobileNewsViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.subImg);
                date = (TextView) itemView.findViewById(R.id.date);
                title = (TextView) itemView.findViewById(R.id.subTitle);
                container = (CardView) itemView.findViewById(R.id.mobile_news_item_container);

            }
        }

        /**
         * Holds the views of news_tab_list_item, whose ids end in _type_two, used for all other
         * screen types.
         */
        public class TabNewsViewHolder extends RecyclerView.ViewHolder {

            private ImageView thumbnail;
            private TextView date;
            private TextView title;
            CardView container;

            public TabNewsViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.subImg_type_two);
                date = (TextView) itemView.findViewById(R.id.date_type_two);
                title = (TextView) itemView.findViewById(R.id.subTitle_type_two);
                container = (CardView) itemView.findViewById(R.id.news_tab_list_container);

            }
        }

        // screen type "1" uses the mobile layout, every other screen type the tablet layout
        @Override
        public int getItemViewType(int position) {
            if (screenType.equalsIgnoreCase("1")) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // View type 2 inflates the tablet layout; any other value falls back to the mobile
            // layout.
            if (viewType == 2) {
                View newViewTwo = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.news_tab_list_item, parent, false);
                holder = new TabNewsViewHolder(newViewTwo);
            } else {
                View newViewOne = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.news_mobile_list_item, parent, false);
                holder = new MobileNewsViewHolder(newViewOne);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            if (getItemViewType(position) == 1) {
                MobileNewsViewHolder viewHolder = (MobileNewsViewHolder) holder;
                // A missing or empty added date hides the date view instead of showing an empty
                // time-ago label.
                if (model.getArticles().get(position).getAddeddate() != null && !model.getArticles().get(position).getAddeddate().isEmpty())
                    viewHolder.date.setText(AppUtils.getTimeAgo(model.getArticles().get(position).getAddeddate()));
                else
                    viewHolder.date.setVisibility(View.GONE);
                // The title arrives as HTML and is decoded before display.
                viewHolder.title.setText(Html.fromHtml(model.getArticles().get(position).getTitle()));
                // A thumbnail is loaded only for a non-null, non-empty URL; otherwise the image
                // view is removed from the layout.
                if (model.getArticles().get(position).getThumb() != null && !model.getArticles().get(position).getThumb().equalsIgnoreCase("")) {
                    imageLoader.loadThumbnail(model.getArticles().get(position).getThumb(), viewHolder.thumbnail);
                    viewHolder.thumbnail.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.thumbnail.setVisibility(View.GONE);
                }
                // The listener captures the bound position and the whole model, so the detail
                // screen receives the tapped index within this list.
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetailedNews(position, model);
                    }
                });
            } else {
                TabNewsViewHolder viewHolder = (TabNewsViewHolder) holder;
                if (model.getArticles().get(position).getAddeddate() != null && !model.getArticles().get(position).getAddeddate().isEmpty())
                    viewHolder.date.setText(AppUtils.getTimeAgo(model.getArticles().get(position).getAddeddate()));
                else
                    viewHolder.date.setVisibility(View.GONE);

                // title and short description share one text view, styled separately
                String title = String.valueOf(Html.fromHtml(model.getArticles().get(position).getTitle().trim()));
                // A null short description becomes an empty string, leaving the text as the title
                // followed by a newline.
                String desc = model.getArticles().get(position).getShortDesc() != null ? String.valueOf(Html.fromHtml(model.getArticles().get(position).getShortDesc().trim())) : "";
                // The decoded title and description are joined with a line break and are not
                // parsed as HTML again, so the title keeps its length in the combined text.
                SpannableString text = new SpannableString(title + "\n" + desc);
                // The title range [0, title.length) is dark, scaled by sizeRatio and monospace.
                // For a title "Hi" and a description "News", the text is "Hi\nNews" with length 7,
                // so these spans cover 0–2.
                text.setSpan(new ForegroundColorSpan(Color.parseColor("#111111")), 0, title.length(), 0);
                text.setSpan(new RelativeSizeSpan(sizeRatio), 0, title.length(), 0);
                Typeface typeface2 = Typeface.MONOSPACE;
                // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end of the title range take
                // the title typeface.
                text.setSpan(new CustomTypefaceSpan("", typeface2), 0, title.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // The description range starts at title.length, so it includes the newline. In the
                // "Hi\nNews" example it covers 2–7 and is grey, 0.9 size and sans serif.
                text.setSpan(new ForegroundColorSpan(Color.parseColor("#6E6E6E")), title.length(), text.length(), 0);
                text.setSpan(new RelativeSizeSpan(0.90f), title.length(), text.length(), 0);
                Typeface typeface = Typeface.SANS_SERIF;
                text.setSpan(new CustomTypefaceSpan("", typeface), title.length(), text.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                viewHolder.title.setText(text);
                if (model.getArticles().get(position).getThumb() != null && !model.getArticles().get(position).getThumb().equalsIgnoreCase("")) {
                    imageLoader.loadThumbnail(model.getArticles().get(position).getThumb(), viewHolder.thumbnail);
                    viewHolder.thumbnail.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.thumbnail.setVisibility(View.GONE);
                }
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetailedNews(position, model);
                    }
                });
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            // The article list of the bound model must be non-null, since it gives the row count.
            return model.getArticles().size();
        }
    }

    /**
     * Dims the list to 30% opacity and fades the loader to full opacity over the platform's short
     * animation time. The loader is set VISIBLE only once its fade ends.
     */
    private void showWithFade(final View fragment, final View loadingView) {
        fragment.animate()
                .alpha(0.3f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);
        loadingView.animate()
                .alpha(1.0f)
                .setDuration(getResources().getInteger(
                        android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        loadingView.setVisibility(View.VISIBLE);

                    }
                });
    }

    /**
     * The isAdded check is needed because getResources requires an attached fragment. The fade
     * back uses the longer platform duration, and the loader is set GONE once it has faded out.
     */
    private void hideWithFade(final View fragment, final View loadingView) {
        if (isAdded()) {
            fragment.animate()
                    .alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);
            loadingView.animate()
                    .alpha(0.0f)
                    .setDuration(getResources().getInteger(
                            android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loadingView.setVisibility(View.GONE);
                        }
                    });
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match those read in onCreate, so a recreated fragment reloads the same feed
        // with the same colours.
        outState.putString("feedId", feedId);
        outState.putInt("fromWhere", fromWhere);
    }

}
