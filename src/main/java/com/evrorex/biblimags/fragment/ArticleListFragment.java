/*
 * Shows a vertically scrolling, paged list of text articles and video articles, in one of two
 * modes chosen by the fragment arguments. In magazine mode (a "magazineId" argument) rows come
 * from MagazineDao and are reloaded from the network when older than three hours. In category mode
 * (store, category and name arguments) rows come from the network, with a serialized file copy
 * used when offline. loadArticles fetches one page on a background thread, advances nextPage and
 * stores the result, then appends it to ArticlesAdapter. Scrolling to the end of the list requests
 * the next page. All video rows share one SinglePlayerController, which scroll-idle auto-play on
 * wifi drives and onPause/onStop stop.
 */
package com.evrorex.biblimags.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.ArticleVideoActivity;
import com.evrorex.biblimags.IssueActivityNew;
import com.evrorex.biblimags.MainActivity1;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.magztervideoplayer.MediaItem;
import com.evrorex.biblimags.magztervideoplayer.PlaybackTransition;
import com.evrorex.biblimags.magztervideoplayer.PlayerCallback;
import com.evrorex.biblimags.magztervideoplayer.SinglePlayerController;
import com.evrorex.biblimags.magztervideoplayer.VideoLog;
import com.evrorex.biblimags.magztervideoplayer.VideoPlayerListener;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.IssueArticleDetails;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.models.VideoViewHolder;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.DebugLog;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.EvrorexApp;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.HideOnScrollListener;
import com.evrorex.biblimags.views.MProgress;
import com.evrorex.biblimags.views.MyCustomLayoutManager;
import com.evrorex.biblimags.views.MyInterestPopUp;
import com.evrorex.biblimags.views.ViewCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class ArticleListFragment extends Fragment {

    /**
     * Category-mode identifiers, set in onCreate only when no "magazineId" argument is given.
     * storeId and catId are passed to the API as params[0] and params[2], and also form the cache
     * file path storagePath/articles/storeId/catId.
     */
    private String storeId;
    private String catId;
    private String catName;
    /**
     * Created from the first non-empty result and attached to recyclerView; later results go
     * through addArticles instead of a new adapter.
     */
    private ArticlesAdapter adapter;
    private RecyclerView recyclerView;
    private MyCustomLayoutManager layoutManager;
    private Typeface typeface;
    /**
     * Pixel height applied to each row's frame and thumbnail, and passed to VideoViewHolder.
     * updateImageHeight sets it in onCreate, before any view holder is created, so rows built
     * later read the final value.
     */
    private int imageHeight;
    /**
     * Host activity when it implements ViewCallback, otherwise null; the hide/show scroll
     * callbacks do nothing while it is null.
     */
    private ViewCallback scrollHost;
    /**
     * An empty value selects category mode; a non-empty value switches loading to the magazine
     * filter endpoint and to database storage instead of the file cache.
     */
    private String magazineId = "";
    private MagazineDao database;
    private UserDetails userDetails;
    /**
     * Page number requested next. It is incremented when the server reports next "1" and set to -1
     * when there are no more pages or when stored articles replace a failed first page; onScrolled
     * loads more only while it is above 0. Example: starting at 0, a page "0" response with next
     * "1" makes it 1, so reaching the list end requests page "1".
     */
    private int nextPage;
    private LinearLayout noInternetLayout;
    /**
     * Set in onPreExecute and cleared when a non-empty page is shown; onScrolled checks it so that
     * two page requests do not run at once.
     */
    private boolean loading;
    /**
     * Value of the screen_type string resource. "1" selects smaller text, a portrait lock and
     * 300dp rows, "2" selects 400dp rows, and any other value selects 500dp rows.
     */
    private String screenType;
    /**
     * Read from the arguments in category mode and left at 1 in magazine mode. It is the first
     * scroll target, and a value of 0 shows the interest bar and enables its slide animations.
     */
    private int position = 1;
    private FrameLayout animateLayout;
    private MProgress progressWheel;
    /**
     * Adapter position of the last video started by a tap or by auto-play, or -1 before any.
     * Auto-play skips that position, and onPause resets that row's player flags.
     */
    private int currentVideoPosition = -1;
    private Button scrollTopButton;
    private ImageLoader imageLoader;

    public ImageView addMemberButton;

    /**
     * Fragment-level list of every article shown. onPostExecute appends to it, and the startup
     * paths replace it. playVideoAt looks up a video URL in it by adapter position, so its order
     * must match the adapter rows.
     */
    ArrayList<GetDetailedArticles.Articles> articles = new ArrayList<>();

    /**
     * One controller shared by every video row. Each load is preceded by onStart, and onStop calls
     * onFinish. The item callback is empty.
     */
    private final PlaybackTransition<MediaItem> videoPlayer = new SinglePlayerController(new PlayerCallback() {
        @Override
        public void handleItem(MediaItem item) {

        }

    });

    /**
     * Scratch rectangle filled by getVisibilityPercent and then read by isTopClipped and
     * isBottomClipped. Those two must run only after it has been filled for the view being
     * measured.
     */
    private final Rect visibleRect = new Rect();
    RelativeLayout interestLayout;

    /**
     * Result of the magazine-mode startup task. Status "1" means the rows must be fetched again
     * (stale or missing), and "0" means the stored rows can be shown as they are.
     */
    private class ArticleData {
        private ArrayList<GetDetailedArticles.Articles> articles = new ArrayList<>();
        private String status = "0";

        public ArrayList<GetDetailedArticles.Articles> getArticles() {
            return articles;
        }
        public String getStatus() {
            return status;
        }
        public void setArticles(ArrayList<GetDetailedArticles.Articles> articles1) {
            articles = articles1;
        }
        public void setStatus(String status1) {
            status = status1;
        }
    }

    /**
     * Holds its own copy of the rows, so later changes to the list passed to the constructor do
     * not reach it. Rows are added only through addArticles, which appends and refreshes the whole
     * list.
     */
    private class ArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<GetDetailedArticles.Articles> articleList;
        private Context context;

        public ArticlesAdapter(Context context, ArrayList<GetDetailedArticles.Articles> articleList) {

            // The incoming list is copied into a new ArrayList instead of being kept, so the
            // fragment list and the adapter list are separate objects.
            this.articleList = new ArrayList<>();
            this.context = context;
            this.articleList.addAll(articleList);
        }

        public void addArticles(ArrayList<GetDetailedArticles.Articles> articles) {
            articleList.addAll(articles);
            // notifyDataSetChanged rebinds every visible row, including rows that did not change,
            // and not just the appended range.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return articleList.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        //The view type is the position, so onCreateViewHolder can pick the layout per item
        @Override
        public int getItemViewType(int position) {
            // RecyclerView pools holders by view type, so with one type per position a holder is
            // only reused at the position it was created for.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // viewType equals the position here, so this reads the row's own aType. "0" inflates
            // the text article row; any other value inflates the video row.
            if(articleList.get(viewType).getaType().equals("0")) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.article_row, viewGroup, false);
                ArticleViewHolder articleViewHolder = new ArticleViewHolder(view);
                // Any screenType except "1" gets the larger sizes, for example a 33sp title
                // instead of 23sp; the "read" text views get their own pair of sizes.
                if (!screenType.equals("1")) {
                    articleViewHolder.magNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    articleViewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 33);
                    articleViewHolder.readMagNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    articleViewHolder.readTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                } else {
                    articleViewHolder.magNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    articleViewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
                    articleViewHolder.readMagNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    articleViewHolder.readTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
                articleViewHolder.titleText.setTypeface(typeface);
                return articleViewHolder;
            } else {

                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.articlevideo, viewGroup, false);

                // The video holder is given imageHeight for its own sizing and stored as the view
                // tag, so it can be fetched from the view later.
                final VideoViewHolder holder = new VideoViewHolder(view, imageHeight);
                view.setTag(holder);
                if (!screenType.equals("1")) {
                    holder.mTxtArticleMagName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    holder.mTxtArticleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 33);
                } else {
                    holder.mTxtArticleMagName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    holder.mTxtArticleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
                }
                holder.mTxtArticleTitle.setTypeface(typeface);

                // Keeps the row's cover, video surface, progress spinner and play button in step
                // with player events. The button tag ("play" or "pause") mirrors the icon and is
                // what the button click handler reads to decide whether to pause or start.
                holder.videoView.setPlayerListener(new VideoPlayerListener() {
                    @Override
                    public void onPlaybackStarted() {
                        // Once playback starts, the cover is hidden, the video is shown, and the
                        // spinner shown during loading gives way to the pause button.
                        holder.mVideoCover.setVisibility(View.GONE);
                        holder.videoView.setVisibility(View.VISIBLE);
                        holder.btn_play_pause.setImageResource(R.drawable.pause);
                        holder.btn_play_pause.setTag("pause");
                        holder.progress.setVisibility(View.GONE);
                        holder.btn_play_pause.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onBufferingUpdate(int percent, int duration) {
                        holder.videoView.updateBufferingState();

                    }

                    @Override
                    public void onPlaybackCompleted() {
                        // Completion and stop reset the row the same way: the cover comes back,
                        // the button shows play, and the view's prepared flag is cleared.
                        holder.mVideoCover.setVisibility(View.VISIBLE);
                        holder.videoView.setVisibility(View.INVISIBLE);
                        holder.btn_play_pause.setImageResource(R.drawable.play);
                        holder.btn_play_pause.setTag("play");
                        holder.btn_play_pause.setVisibility(View.VISIBLE);
                        holder.videoView.setPrepared(false);
                    }

                    @Override
                    public void onPlaybackStopped() {
                        holder.mVideoCover.setVisibility(View.VISIBLE);
                        holder.videoView.setVisibility(View.INVISIBLE);
                        holder.btn_play_pause.setImageResource(R.drawable.play);
                        holder.btn_play_pause.setTag("play");
                        holder.btn_play_pause.setVisibility(View.VISIBLE);
                        holder.videoView.setPrepared(false);
                    }

                    @Override
                    public void onPlaybackError(int percent, int duration) {
                        // An error only clears the prepared flag; the cover, spinner and button
                        // keep whatever state they had.
                        holder.videoView.setPrepared(false);
                    }

                    @Override
                    public void onProgressChanged(int percents) {

                    }
                });

                return holder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            // Holders are created from aType, so an aType "0" row is always bound through this
            // ArticleViewHolder branch.
            if(viewHolder instanceof ArticleViewHolder) {

                if (articleList.get(position).getaType().equals("0")) {
                    final ArticleViewHolder articleViewHolder = (ArticleViewHolder) viewHolder;
                    // The row at position 0 hides its articleView; every other row shows it, and
                    // it is reset on each bind because holders are reused.
                    if (position == 0) {
                        articleViewHolder.articleView.setVisibility(View.GONE);
                    } else {
                        articleViewHolder.articleView.setVisibility(View.VISIBLE);
                    }
                    // Header text is the magazine name upper-cased with the English locale, then "
                    // | ", then the issue name. The same text goes into both the normal and the
                    // "read" variant.
                    articleViewHolder.magNameText.setText(articleList.get(position).getMagname().toUpperCase(Locale.ENGLISH)+" | "+articleList.get(position).getIssuename());
                    articleViewHolder.titleText.setText(articleList.get(position).getTitle());
                    articleViewHolder.timeText.setText(AppUtils.formatReadingTime(articleList.get(position).getTime_read(), getActivity()));
                    articleViewHolder.readMagNameText.setText(articleList.get(position).getMagname().toUpperCase(Locale.ENGLISH)+" | "+articleList.get(position).getIssuename());
                    articleViewHolder.readTitleText.setText(articleList.get(position).getTitle());
                    articleViewHolder.readTimeText.setText(AppUtils.formatReadingTime(articleList.get(position).getTime_read(), getActivity()));
                    // A thumbnail is requested only for a non-null, non-empty URL; onViewRecycled
                    // clears the image a recycled row had before.
                    if (articleList.get(position).getThumb() != null && !articleList.get(position).getThumb().equalsIgnoreCase("")) {
                        imageLoader.loadThumbnail(articleList.get(position).getThumb(), articleViewHolder.thumb);
                    }

                    // The click handler captures the bind-time position and reads articleList at
                    // click time.
                    articleViewHolder.parentFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // When the stored "isNewUser" flag is "1", the tap shows the
                            // auto-login dialog and does not open the reader.
                            if (PreferenceHelper.getInstance(context).getString("isNewUser", "0").equals("1")) {
                                AppUtils.showAutoLoginDialog(context);
                            } else {
                                if (articleList.get(position).getaType().equals("0")) {
                                    String articleId = articleList.get(position).getArtid();
                                    // The reader receives only the text articles, so the tapped
                                    // article's adapter position is translated into an index in
                                    // that filtered list.
                                    ArrayList<GetDetailedArticles.Articles> articles = new ArrayList<>();
                                    Integer index = 0;

                                    for (int i = 0; i < articleList.size(); i++
                                            ) {
                                        if (articleList.get(i).getaType().equals("0"))
                                            articles.add(articleList.get(i));
                                    }

                                    // Example: rows [text A, video V, text B] give the filtered
                                    // list [A, B]; tapping B (adapter position 2) yields index 1.
                                    // If the id matches more than once the last match wins, and
                                    // with no match the index stays 0.
                                    for (int i = 0; i < articles.size(); i++
                                            ) {
                                        if (articleId.equals(articles.get(i).getArtid())) {
                                            index = i;
                                        }
                                    }

                                    // Records an analytics click that includes the category name
                                    // before the reader opens.
                                    HashMap<String, Object> eventdata = new HashMap<>();
                                    eventdata.put("OS", "Android");
                                    eventdata.put("Type", "Article Reader Page");
                                    eventdata.put("Action", "AP - "+catName+" - Article Click");
                                    eventdata.put("Page", "Article Page");
                                    AppUtils.trackAppClick(getActivity(), eventdata);

                                    // "from" is "pdf" when the host is IssueActivityNew and
                                    // "articles" otherwise. Request code 600 routes the reader's
                                    // result back to this fragment.
                                    Intent intent = new Intent(context, MainActivity1.class);
                                    intent.putExtra("articlemodel",articles);
                                    intent.putExtra("position", index);
                                    if (getActivity() instanceof IssueActivityNew) {
                                        intent.putExtra("from", "pdf");
                                    } else {
                                        intent.putExtra("from", "articles");
                                    }

                                    startActivityForResult(intent, 600);
                                } else if(articleList.get(position).getaType().equals("1")) {
                                    Intent intent = new Intent(getActivity(),ArticleVideoActivity.class);
                                    intent.putExtra("articlemodel", articleList);
                                    intent.putExtra("position", position);
                                    intent.putExtra("from","articles");
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                }
            }

            else if(viewHolder instanceof VideoViewHolder) {

                // Video rows show the cover thumbnail, the header, the title and a duration
                // formatted from the time_read field.
                final VideoViewHolder holder = (VideoViewHolder) viewHolder;
                imageLoader.loadThumbnail(articleList.get(position).getThumb(), holder.mVideoCover);
                // " | issue" is appended only when the issue name is not an empty string, so a
                // video with no issue shows only the magazine name.
                holder.mTxtArticleMagName.setText(articleList.get(position)
                        .getMagname()
                        .toUpperCase(Locale.ENGLISH) + (!articleList.get(position).getIssuename().equals("") ? " | " + articleList.get(position).getIssuename() : ""));
                holder.mTxtArticleTitle.setText(articleList.get(position).getTitle());
                holder.mTxtArticleTime.setText(AppUtils.formatDuration(articleList.get(position).getTime_read()));

                // Tapping the frame opens the full, unfiltered list at the adapter position. A "0"
                // row goes to the reader, and a "1" row goes to ArticleVideoActivity, which starts
                // without a request code.
                holder.video_frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(articleList.get(position).getaType().equals("0")) {

                            trackVideoClick();
                            Intent intent = new Intent(context, MainActivity1.class);
                            intent.putExtra("articlemodel",articleList);
                            intent.putExtra("position",position);
                            if(getActivity() instanceof IssueActivityNew) {
                                intent.putExtra("from", "pdf");
                            } else {
                                intent.putExtra("from", "articles");
                            }
                            startActivityForResult(intent, 600);
                        }
                        else if(articleList.get(position).getaType().equals("1")) {
                            Intent intent = new Intent(getActivity(), ArticleVideoActivity.class);
                            intent.putExtra("articlemodel", articleList);
                            intent.putExtra("position", position);
                            intent.putExtra("from","articles");
                            startActivity(intent);
                        }
                    }
                });

                holder.btn_play_pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Tag "pause" means the row is playing, so the tap pauses it and switches
                        // the button to play.
                        if (holder.btn_play_pause.getTag().equals("pause")) {
                            holder.videoView.pause();
                            holder.btn_play_pause.setImageResource(R.drawable.play);
                            holder.btn_play_pause.setTag("play");

                        } else {

                            // A resumable view continues where it stopped. Otherwise the shared
                            // controller is restarted and loaded with this row's URL, and the
                            // spinner replaces the button until onPlaybackStarted swaps them back.
                            if (holder.videoView.canResume()) {
                                holder.videoView.resume();
                            } else {

                                videoPlayer.onStart();
                                videoPlayer.onLoad(null, holder.videoView, articleList.get(position).getUrl());
                                holder.progress.setVisibility(View.VISIBLE);
                                holder.btn_play_pause.setVisibility(View.GONE);
                            }

                            holder.btn_play_pause.setImageResource(R.drawable.pause);
                            holder.btn_play_pause.setTag("pause");
                        }
                        // Records the row so onPause can reset it and auto-play can skip it.
                        currentVideoPosition = position;
                    }
                });
            }
        }

        /**
         * Cancels any pending Glide load into the cover or thumbnail and drops its drawable, so a
         * reused holder does not show the previous row's image or receive a late load meant for
         * that row.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {

            if(holder != null) {
                if(holder instanceof ArticleViewHolder) {
                    ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
                    ImageView coverImage = articleViewHolder.thumb;
                    if (coverImage != null) {
                        com.bumptech.glide.Glide.with(context).clear(coverImage);
                        coverImage.setImageDrawable(null);
                        coverImage.setImageBitmap(null);
                    }
                } else if(holder instanceof VideoViewHolder) {
                    VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                    ImageView coverImage = videoViewHolder.mVideoCover;
                    if (coverImage != null) {
                        com.bumptech.glide.Glide.with(context).clear(coverImage);
                        coverImage.setImageDrawable(null);
                        coverImage.setImageBitmap(null);
                    }
                }

            }
            super.onViewRecycled(holder);
        }

    }

    /**
     * Holds two sets of text views, the normal layout and the "read" layout, which are bound with
     * the same data. The constructor forces both the frame and the thumbnail to imageHeight.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView magNameText;
        public TextView timeText;
        public ImageView thumb;
        public FrameLayout parentFrame;
        public View articleView;
        public TextView readTitleText;
        public TextView readMagNameText;
        public TextView readTimeText;

        public ArticleViewHolder(View v) {
            super(v);

            thumb = (ImageView) v.findViewById(R.id.mArticleImage);
            parentFrame = (FrameLayout) v.findViewById(R.id.mFrameParent);
            articleView = v.findViewById(R.id.mViewArticle);
            magNameText = (TextView) v.findViewById(R.id.mTxtArticleMagName);
            titleText = (TextView) v.findViewById(R.id.mTxtArticleTitle);
            timeText = (TextView) v.findViewById(R.id.mTxtArticleTime);
            LinearLayout normalLayout = (LinearLayout) v.findViewById(R.id.normal_layout);

            readMagNameText = (TextView) v.findViewById(R.id.read_mTxtArticleMagName);
            readTitleText = (TextView) v.findViewById(R.id.read_mTxtArticleTitle);
            readTimeText = (TextView) v.findViewById(R.id.read_mTxtArticleTime);
            LinearLayout readLayout = (LinearLayout) v.findViewById(R.id.read_layout);

            // New FrameLayout params replace those from the XML; the width matches the parent and
            // the height is imageHeight in pixels.
            FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,imageHeight);
            parentFrame.setLayoutParams(parentParams);

            FrameLayout.LayoutParams thumbParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,imageHeight);
            thumb.setLayoutParams(thumbParams);
        }
    }

    /**
     * Fetches one page on the thread pool. The executor arguments become params[0] = storeId,
     * params[1] = pageNo and params[2] = catId. pageNo "0" marks a first page, which resets stored
     * data in magazine mode.
     */
    private void loadArticles(final String pageNo) {

        new AsyncTask<String, ArrayList<GetDetailedArticles.Articles>, ArrayList<GetDetailedArticles.Articles>>() {

            @Override
            protected ArrayList<GetDetailedArticles.Articles> doInBackground(String... params) {
                // Stays null when there is no network, so onPostExecute shows the offline state
                // without attempting a call.
                ArrayList<GetDetailedArticles.Articles> articles = null;

                if (AppUtils.isNetworkConnected(getActivity())) {
                    ApiServices apiservice = ApiServiceFactory.createMagListsService();
                    Call<GetDetailedArticles> call = null;

                    // Magazine mode queries by magazine id, the user's store id (or "4" when the
                    // user has none) and the page number.
                    if (magazineId !=null && !magazineId.isEmpty()) {
                        HashMap<String, String> articlefilter = new HashMap<>();
                        articlefilter.put("magid", magazineId);
                        articlefilter.put("storeID", userDetails.getStoreID() != null && !userDetails.getStoreID().isEmpty() ? userDetails.getStoreID() : "4");
                        articlefilter.put("page", params[1]);
                        call = apiservice.getUserArticlesbyFilter(articlefilter);
                    } else {
                        // In category mode, catId "recom" (case-insensitive) uses the for-you
                        // endpoint with the stored "mag_orderid"; any other catId is sent to the
                        // plain articles call. Both calls use language "en" and the user's age
                        // rating.
                        if(params[2].equalsIgnoreCase("recom")) {
                            String orderId = PreferenceHelper.getInstance(getActivity()).getString("mag_orderid");
                            call = apiservice.getArticlesForYou(params[0], "en", orderId, params[1], userDetails.getAgeRating());
                        } else {
                            call = apiservice.getArticles(params[0], "en", params[2], params[1], userDetails.getAgeRating());
                        }
                    }

                    try {
                        // A synchronous call, allowed here because doInBackground runs off the UI
                        // thread. A failed call, a null body or a missing "next" field throws and
                        // lands in the catch below.
                        Response<GetDetailedArticles> response = call.execute();

                        // nextPage is changed on this background thread and read on the UI thread
                        // by onScrolled.
                        if (response.body().getNext().equalsIgnoreCase("1")) {
                            nextPage++;
                        } else {
                            nextPage = -1;
                        }

                        // In magazine mode, page "0" deletes the magazine's stored articles and
                        // records the current time, which onActivityCreated later compares against
                        // its three-hour limit. Later pages record "0" as the time. Each call also
                        // saves the new page count and next flag.
                        if (magazineId != null && !magazineId.isEmpty()) {

                            if (params[1].equalsIgnoreCase("0")) {
                                database.deleteIssueArticles(magazineId);
                                String time = "" + System.currentTimeMillis();
                                database.saveArticleTime(magazineId, time, "" + nextPage, response.body().getNext());
                            } else {
                                database.saveArticleTime(magazineId, "0", "" + nextPage, response.body().getNext());
                            }
                            database.saveArticles(response.body().getmArticlesList());
                        } else {
                            // In category mode the page is written to the file cache; each write
                            // replaces the file, so it holds the most recently fetched page.
                            cacheArticles(response.body().getmArticlesList());
                        }

                        articles = response.body().getmArticlesList();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // On a failed first page in magazine mode, stored articles are used
                        // instead; every other failure returns null.
                        if (magazineId != null && !magazineId.isEmpty() && params[1].equals("0")) {
                            // On a failed first page in magazine mode, stored articles are used
                            // instead and paging is stopped with nextPage = -1.
                            ArrayList<GetDetailedArticles.Articles> stored = loadArticlesFromDb(magazineId);
                            if (stored != null && stored.size() > 0) {
                                nextPage = -1;
                                return stored;
                            } else {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    }
                }
                return articles;
            }

            /**
             * Runs on the UI thread after {@link #doInBackground}. The
             * specified result is the value returned by {@link #doInBackground}.
             * <p>
             * This method won't be invoked if the task was cancelled.
             *
             * @param articles result
             * @see #onPreExecute
             * @see #doInBackground
             * @see #onCancelled(Object)
             */
            @Override
            protected void onPostExecute(ArrayList<GetDetailedArticles.Articles> articles) {
                super.onPostExecute(articles);
                // Skips all UI work when the fragment is no longer attached, because views and
                // resources are not safe to use after detaching.
                if (isAdded()) {
                    // A non-empty page is appended to both the fragment list and the adapter. The
                    // first page creates the adapter from that page alone.
                    if (articles != null && articles.size() > 0) {
                        if (ArticleListFragment.this.articles == null)
                            ArticleListFragment.this.articles = new ArrayList<>();
                        ArticleListFragment.this.articles.addAll(articles);

                        if (recyclerView.getAdapter() == null) {
                            adapter = new ArticlesAdapter(getActivity(), articles);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.addArticles(articles);
                        }
                        loading = false;
                        crossFadeToContent(recyclerView, animateLayout);
                    } else {
                        // An empty or null result hides the list's loading overlay either way. The
                        // no-internet panel appears only when the device is offline, so an empty
                        // page received online leaves it hidden.
                        if (!AppUtils.isNetworkConnected(getActivity())) {
                            noInternetLayout.setVisibility(View.VISIBLE);
                        } else {
                            noInternetLayout.setVisibility(View.GONE);
                        }
                        crossFadeToContent(recyclerView, animateLayout);
                    }
                }
            }

            /**
             * Runs on the UI thread after {@link #publishProgress} is invoked.
             * The specified values are the values passed to {@link #publishProgress}.
             *
             * @param values The values indicating progress.
             * @see #publishProgress
             * @see #doInBackground
             */
            @Override
            protected void onProgressUpdate(ArrayList<GetDetailedArticles.Articles>... values) {
                super.onProgressUpdate(values);
            }

            /**
             * Runs on the UI thread before {@link #doInBackground}.
             *
             * @see #onPostExecute
             * @see #doInBackground
             */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Dims the list to 0.3 alpha and shows the loading overlay before the request
                // starts.
                crossFadeToLoading(recyclerView, animateLayout);
                loading = true;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, storeId, pageNo, catId);
    }

    /**
     * Chooses the row height from screenType, converting dp to pixels for this activity. Screen
     * type "1" also locks the activity to portrait.
     */
    private void updateImageHeight() {
        if(screenType.equals("1")) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            imageHeight = (int) AppUtils.dpToPixels(300, getActivity());
        } else if(screenType.equals("2")) {
            imageHeight = (int) AppUtils.dpToPixels(400, getActivity());
        } else {
            imageHeight = (int) AppUtils.dpToPixels(500, getActivity());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Decides where the first rows come from. Magazine mode checks the stored copy off the UI
     * thread first. Category mode loads page "0" when online or reads the file cache when offline.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if(magazineId!=null && !magazineId.isEmpty()) {

            new AsyncTask<String, Void, ArticleData>() {
                @Override
                protected ArticleData doInBackground(String... params) {
                    // Reads the magazine's stored timing record and articles on a background
                    // thread. The articles are assigned straight to the fragment list, and shown
                    // in the fresh case below.
                    ArticleData articleData = new ArticleData();
                    IssueArticleDetails details = loadIssueDetails(params[0]);
                    articles = loadArticlesFromDb(params[0]);

                    if (details != null && details.getMagazineId() != null && !details.getMagazineId().isEmpty()) {

                        // The stored loaded count restores nextPage, so paging continues after the
                        // stored pages. parseInt and parseLong throw on a missing or non-numeric
                        // value.
                        nextPage = Integer.parseInt(details.getLoadedCount());
                        long updatedtime = Long.parseLong(details.getUpdatedTime());
                        DebugLog.logDebug("Evrorex", "" + (System.currentTimeMillis() - updatedtime));
                        // The limit is 1000 * 60 * 60 * 3 = 10,800,000 ms, or three hours.
                        // Example: a record written four hours ago is 14,400,000 ms old, which
                        // exceeds the limit, so the status is "1" and the rows are reloaded.
                        if ((System.currentTimeMillis() - updatedtime) > (1000 * 60 * 60 * 3)) {
                            articleData.setStatus("1");
                            articleData.setArticles(articles);
                        } else {
                            articleData.setStatus("0");
                            articleData.setArticles(articles);
                        }
                    } else {
                        // With no timing record the articles are null and the status is "1", which
                        // leads to a network load or a cache read in onPostExecute.
                        articleData.setArticles(null);
                        articleData.setStatus("1");
                    }
                    return articleData;
                }

                @Override
                protected void onPostExecute(ArticleData articleData) {
                    super.onPostExecute(articleData);
                    if (isAdded()) {
                        if (articleData != null) {
                            if (articleData.getArticles() != null) {
                                // For stale stored rows online, the fragment list is emptied and
                                // nextPage reset to 0 before page "0" is fetched, so the fresh
                                // page does not sit on top of the stored rows.
                                if (articleData.getStatus().equalsIgnoreCase("1")) {
                                    if (AppUtils.isNetworkConnected(getActivity())) {
                                        noInternetLayout.setVisibility(View.GONE);
                                        nextPage = 0;
                                        articles = new ArrayList<>();
                                        loadArticles("0");
                                    } else {
                                        articles = readArticlesFromCache();
                                        if (articles != null && articles.size() > 0) {
                                            noInternetLayout.setVisibility(View.GONE);
                                            if (recyclerView.getAdapter() == null) {
                                                adapter = new ArticlesAdapter(getActivity(), articles);
                                                recyclerView.setAdapter(adapter);
                                            } else {
                                                adapter.addArticles(articles);
                                            }
                                        } else {
                                            noInternetLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    // Fresh stored rows are shown straight from the database
                                    // without any network request.
                                    if (recyclerView.getAdapter() == null) {
                                        adapter = new ArticlesAdapter(getActivity(), articleData.getArticles());
                                        recyclerView.setAdapter(adapter);
                                    } else {
                                        adapter.addArticles(articleData.getArticles());
                                    }
                                }
                            } else {
                                if (AppUtils.isNetworkConnected(getActivity())) {
                                    noInternetLayout.setVisibility(View.GONE);
                                    loadArticles("0");
                                } else {
                                    articles = readArticlesFromCache();
                                    if (articles != null && articles.size() > 0) {
                                        noInternetLayout.setVisibility(View.GONE);
                                        if (recyclerView.getAdapter() == null) {
                                            adapter = new ArticlesAdapter(getActivity(), articles);
                                            recyclerView.setAdapter(adapter);
                                        } else {
                                            adapter.addArticles(articles);
                                        }
                                    } else {
                                        noInternetLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);
        } else {
            // Category mode has no stored record to check, so it goes to the network when online
            // or to the file cache when offline.
            if(AppUtils.isNetworkConnected(getActivity())) {
                noInternetLayout.setVisibility(View.GONE);
                loadArticles("0");
            } else {
                articles = readArticlesFromCache();
                if (articles != null && articles.size() > 0) {
                    noInternetLayout.setVisibility(View.GONE);
                    if (recyclerView.getAdapter() == null) {
                        adapter = new ArticlesAdapter(getActivity(), articles);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.addArticles(articles);
                    }
                } else {
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Deserializes the list stored at storagePath/articles/storeId/catId. It returns null when the
     * file is missing or cannot be read, and the result is cast without checking.
     */
    private ArrayList<GetDetailedArticles.Articles> readArticlesFromCache() {
        String path = EvrorexApp.storagePath + "/articles/" + storeId + "/" + catId;
        ArrayList<GetDetailedArticles.Articles> articles = null;
        try{
            ObjectInputStream oin = new ObjectInputStream(new FileInputStream(path));
            articles = (ArrayList<GetDetailedArticles.Articles>) oin.readObject();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return articles;
    }

    /**
     * Thin wrappers over MagazineDao queries; their callers run them inside background tasks.
     */
    private IssueArticleDetails loadIssueDetails(String magazineId) {
        return database.queryIssueArticleTimes(magazineId);
    }

    private ArrayList<GetDetailedArticles.Articles> loadArticlesFromDb(String magazineId) {
        return database.queryIssueArticles(magazineId);
    }

    /**
     * Expects fragment arguments. The presence of the "magazineId" key selects magazine mode;
     * otherwise position, store id, category id and category name are read. The height, host
     * callback, database and user details set here are all used later by onCreateView and
     * loadArticles.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        screenType = getActivity().getResources().getString(R.string.screen_type);
        imageLoader = new ImageLoader(getContext());

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "Hind-Regular.ttf");
        if(getArguments().containsKey("magazineId")) {
            magazineId = getArguments().getString("magazineId");
        } else {
            position = getArguments().getInt("position");
            storeId = getArguments().getString("storeid");
            catId = getArguments().getString("catid");
            catName = getArguments().getString("catName");
        }


        updateImageHeight();

        if (getActivity() instanceof ViewCallback) {
            scrollHost = (ViewCallback) getActivity();
        }

        database = new MagazineDao(getActivity());
        // Falls back to a writable open when the first open does not return an open database.
        if (!database.openDatabase().isOpen()) {
            database.openWritableDatabase();
        }
        // userDetails is read once here; loadArticles uses it for the store id and age rating.
        userDetails = database.getUserDetails();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.article_listview, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.mArticleListView);
        layoutManager = new MyCustomLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Requests a scroll to the argument position before any adapter has been attached.
        recyclerView.smoothScrollToPosition(position);
        noInternetLayout = (LinearLayout) view.findViewById(R.id.noInternet);
        animateLayout = (FrameLayout) view.findViewById(R.id.article_list_animate_layout);
        progressWheel = (MProgress) view.findViewById(R.id.progress_wheel);
        addMemberButton = (ImageView)view.findViewById(R.id.addmemberr);
        scrollTopButton = (Button) view.findViewById(R.id.btn_to_scroll_top);
        interestLayout = (RelativeLayout)view.findViewById(R.id.addinterest_layout);

        // The interest bar is shown only for position 0, which also makes it the only position
        // where scrolling slides the bar.
        if(position == 0) {
            interestLayout.setVisibility(View.VISIBLE);
        } else {
            interestLayout.setVisibility(View.GONE);
        }

        // Tapping the no-internet panel retries page "0" when online, or the file cache when
        // offline.
        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppUtils.isNetworkConnected(getActivity())) {
                    loadArticles("0");
                } else {
                    ArrayList<GetDetailedArticles.Articles> articles = readArticlesFromCache();
                    if(articles!=null && articles.size()>0) {
                        noInternetLayout.setVisibility(View.GONE);
                        if(recyclerView.getAdapter() == null) {
                            adapter = new ArticlesAdapter(getActivity(),articles);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.addArticles(articles);
                        }
                    } else {
                        noInternetLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        addMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tracking failure is caught, so the interest pop-up still opens.
                HashMap<String, Object> eventdata = new HashMap<>();
                eventdata.put("OS", "Android");
                eventdata.put("Action", "AP - My Interests Click");
                eventdata.put("Page", "Article Page");
                eventdata.put("Type", "My Interests Page");
                try {
                    AppUtils.trackAppClick(getActivity(), eventdata);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                openInterestPopUp();

            }
        });

        // setOnScrollListener keeps its own single listener alongside those added with
        // addOnScrollListener, so this hide/show listener and the paging listener below both
        // receive scroll events.
        recyclerView.setOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {

                // Hiding and showing call the host's onRefresh and onDetach2. When position is 0,
                // the interest bar slides out or back in as well.
                if (scrollHost != null) {
                    scrollHost.onRefresh();
                    if(position == 0) {
                        slideOutInterest();
                    }
                }
            }

            @Override
            public void onShow() {

                if (scrollHost != null) {
                    scrollHost.onDetach2();
                    if(position == 0) {
                        slideInInterest();
                    }
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // On wifi, auto-play the first fully visible video, or the most visible one above 50%
                if (AppUtils.isWifiConnected(getActivity())) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                        if (articles != null && !articles.isEmpty()) {

                            // highest and position hold the best partially visible candidate found
                            // so far; this local position hides the fragment field.
                            int highest = -1;
                            int position = -1;

                            for (int i = layoutManager.findFirstVisibleItemPosition(); i <= layoutManager.findLastVisibleItemPosition(); i++) {

                                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                                if (holder instanceof VideoViewHolder) {
                                    VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                                    int videoPercent = getVisibilityPercent(videoViewHolder.video_frame);

                                    // A fully visible video that is not the current one starts at
                                    // once, and the scan stops.
                                    if (videoPercent == 100 && currentVideoPosition != i) {
                                        playVideoAt(holder, i);
                                        currentVideoPosition = i;
                                        return;
                                    } else {
                                        // Example: visible videos at positions 3 (80%) and then 4
                                        // (60%). Position 3 is stored with highest 80; at position
                                        // 4, 80 > 60, so position 3 is played.
                                        if (videoPercent > 50 && currentVideoPosition != i) {
                                            if (highest > videoPercent) {
                                                playVideoAt(recyclerView.findViewHolderForAdapterPosition(position), position);
                                                currentVideoPosition = position;
                                            } else {
                                                highest = videoPercent;
                                                position = i;
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging fires when the first visible position plus the child count reaches the
                // item count. Example: 20 items, first visible 17 and 3 children give 20, so page
                // nextPage is requested if it is above 0, no load is running and the device is
                // online.
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // The scroll-to-top button appears once the first visible row is at position 10 or
                // beyond.
                if (firstVisibleItemPosition >= 10) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollTopButton.setVisibility(View.GONE);
                }

                if (firstVisibleItemPosition + visibleItemCount == totalItemCount && nextPage > 0 && !loading) {
                    if(AppUtils.isNetworkConnected(getActivity())) {
                        loadArticles("" + nextPage);
                    }
                }
            }
        });

        // SNAP_TO_START puts the target row at the top edge of the list when the smooth scroll
        // ends.
        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scroller.setTargetPosition(0);
                layoutManager.startSmoothScroll(scroller);
            }
        });
        return view;
    }

    /**
     * The holder must be a VideoViewHolder for the row at position, since it is cast without a
     * check. The URL comes from the fragment list, and the spinner replaces the button until
     * onPlaybackStarted.
     */
    private void playVideoAt(RecyclerView.ViewHolder holder, final int position) {

        final VideoViewHolder holder1 = (VideoViewHolder) holder;
        holder1.progress.setVisibility(View.VISIBLE);
        holder1.btn_play_pause.setVisibility(View.GONE);
        videoPlayer.onStart();
        videoPlayer.onLoad(null, holder1.videoView, articles.get(position).getUrl());
    }

    /**
     * Hides the layout when the slide-out ends.
     */
    private class HideInterestListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            interestLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Shows the layout when the slide-in ends.
     */
    private class ShowInterestListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            interestLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Sends the analytics click for opening an article from a video row, tagged with the category
     * name.
     */
    private void trackVideoClick() {
        HashMap<String, Object> eventdata = new HashMap<>();
        eventdata.put("OS", "Android");
        eventdata.put("Type", "Articles");
        eventdata.put("Section", catName);
        eventdata.put("Page", "Articles");
        AppUtils.trackAppClick(getActivity(), eventdata);
    }

    /**
     * Returns how much of the view is on screen as a 0 to 100 integer, from the rectangle
     * getLocalVisibleRect fills in the view's own coordinates. A null view gives 0.
     */
    public int getVisibilityPercent(View currentView) {

        int percent = 0;

        if (null != currentView) {

            VideoLog.e("@@@", ">> getVisibilityPercents currentView " + currentView);

            currentView.getLocalVisibleRect(visibleRect);
            VideoLog.e("@@@@", "getVisibilityPercents mCurrentViewRect top " + visibleRect.top
                    + ", left " + visibleRect.left + ", bottom " + visibleRect.bottom
                    + ", right " + visibleRect.right);

            int height = currentView.getHeight();
            VideoLog.e("@@@@", "getVisibilityPercents height " + height);

            // Example: a 600 px view with visible top at 150 gives 100 * (600 - 150) / 600 = 75. A
            // visible bottom at 300 gives 100 * 300 / 600 = 50. Multiplying before dividing keeps
            // integer precision.
            if (isTopClipped()) {
                // view is cut near top
                percent = 100 * (height - visibleRect.top) / height;
            } else if (isBottomClipped(height)) {
                // view is cut near bottom
                percent = 100 * visibleRect.bottom / height;
            } else {
                // view is fully visible
                percent = 100;
            }

            VideoLog.e("@@@@", "<< getVisibilityPercents, percents " + percent);

        } else {
            percent = 0;
        }

        return percent;
    }

    /**
     * The rectangle is clipped at the bottom when its bottom edge lies strictly between 0 and the
     * full height.
     */
    private boolean isBottomClipped(int height) {
        return visibleRect.bottom > 0 && visibleRect.bottom < height;
    }

    /**
     * Any positive top means rows above the view's top edge are off screen.
     */
    private boolean isTopClipped() {
        return visibleRect.top > 0;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Calls onStart on the shared controller, the same call made before every load. It then
        // clears the paused and prepared flags on the last started video row, if that row is still
        // bound.
        videoPlayer.onStart();
        if (currentVideoPosition != -1) {

            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(currentVideoPosition);
            if (holder instanceof VideoViewHolder) {
                VideoViewHolder viewHolder = (VideoViewHolder) holder;
                viewHolder.videoView.setPaused(false);
                viewHolder.videoView.setPrepared(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onFinish is the controller's end call, paired with the onStart calls made before loads.
        videoPlayer.onFinish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Writes only in category mode, with both ids set and a non-empty list. The serialized list
     * replaces the file at storagePath/articles/storeId/catId. Write errors are printed by the
     * inner catch; other failures are also sent to CrashReporter.
     */
    private void cacheArticles(ArrayList<GetDetailedArticles.Articles> articles) {

        if(catId!=null && storeId!=null && articles != null) {
            if(articles.size() > 0) {
                try {
                    String path = EvrorexApp.storagePath + "/articles/" + storeId;
                    ensureDirectory(path);
                    String filePath = path + "/" + catId;
                    try{
                        FileOutputStream outputStream = new FileOutputStream(filePath);
                        ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
                        objectOutputStream.writeObject(articles);
                        objectOutputStream.flush();
                        objectOutputStream.close();
                        outputStream.flush();
                        outputStream.close();
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }catch (Exception ex) {
                    ex.printStackTrace();
                    CrashReporter.recordException2(ex);
                }
            }
        }
    }

    /**
     * Creates the directory chain when missing. If something that is not a directory sits at the
     * path, it is deleted and the directories are created in its place.
     */
    private void ensureDirectory(String path) {

        File f = new File(path);
        if(!f.exists()) {
            f.mkdirs();
        }
        if(!f.isDirectory()) {
            f.delete();
            f.mkdirs();
        }
    }

    /**
     * Every delta is 0, so the layout does not move during the 300 ms. The listener makes the
     * layout visible when the animation ends.
     */
    private void slideInInterest() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        interestLayout.startAnimation(animation);
        animation.setAnimationListener(new ShowInterestListener());
    }

    private void slideOutInterest() {
        // A toYDelta of -5 relative to self moves the layout up by five times its own height over
        // 300 ms. Fill-after holds it there, and the listener hides it at the end.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-5);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        interestLayout.startAnimation(animation);
        animation.setAnimationListener(new HideInterestListener());
    }

    /**
     * When online, the "collection_store_instance" preference is set to false and the pop-up is
     * started through the activity with request code 190, so its result goes to the activity
     * rather than this fragment. When offline, a toast is shown instead.
     */
    private void openInterestPopUp() {

        if(AppUtils.isNetworkConnected(getActivity())) {
            PreferenceHelper.getInstance(getActivity()).putBoolean("collection_store_instance", false);
            Intent intent = new Intent(getActivity(), MyInterestPopUp.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivityForResult(intent, 190);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void crossFadeToContent(final View mContentView,final View mProgressView) {

        if(isAdded()) {
            // The list returns to full opacity while the overlay fades out over the long animation
            // time. The overlay and spinner are hidden when the fade ends. The isAdded guard
            // avoids reading resources after the fragment has detached.
            mContentView.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);

            mProgressView.animate().alpha(0.f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressWheel.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void crossFadeToLoading(final View mContentView,final View mProgressView) {

        // Dims the list to 0.3 and fades the overlay in over the short animation time, marking the
        // overlay and spinner visible when the fade ends.
        mContentView.animate().alpha(0.3f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
        mProgressView.animate().alpha(1.f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressWheel.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.VISIBLE);
            }
        });
    }
}
