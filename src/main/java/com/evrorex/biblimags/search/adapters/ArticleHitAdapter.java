/*
 * Shows article search hits in a RecyclerView, each row with a magazine name, issue name and title
 * rendered from HTML, plus a thumbnail loaded through Glide. The constructor reads the screen_type
 * resource and the display metrics once. That screen type then picks the row layout in
 * onCreateViewHolder and decides whether the holder forces the image height to cardHeight. The
 * hosting context must be an Activity that implements OnArticleClickListener, because it is cast
 * to both. Tapping a row either shows the auto-login dialog for a new user or gives the listener a
 * copy of the whole list with the tapped article's index.
 */
package com.evrorex.biblimags.search.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class ArticleHitAdapter extends RecyclerView.Adapter<ArticleHitAdapter.ArticleViewHolder> {
    /**
     * Held by reference as passed to the constructor, not copied, so the caller's changes show
     * here once the adapter is notified.
     */
    private List<GetDetailedArticles.Articles> articles;
    private Context context;
    private String screenType;
    private DisplayMetrics displayMetrics;
    /**
     * Pixel height forced onto the thumbnail on screens whose type is not "1"; set by
     * updateCardHeight before any holder is created.
     */
    private int cardHeight;
    private OnArticleClickListener listener;

    /**
     * Receives a new ArrayList holding every current article, and the index of the tapped one
     * within it.
     */
    public interface OnArticleClickListener {
        void onArticleSelected(ArrayList<GetDetailedArticles.Articles> articles, int position);
    }

    public ArticleHitAdapter(List<GetDetailedArticles.Articles> articles, Context context) {
        this.articles = articles;
        this.context = context;
        screenType = context.getResources().getString(R.string.screen_type);
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        updateCardHeight(context);
        // Throws ClassCastException unless the context implements OnArticleClickListener, so once
        // construction succeeds the listener is set.
        listener = (OnArticleClickListener) context;
    }

    // Image height depends on the device class given by the screen_type resource
    private void updateCardHeight(Context context) {
        screenType = context.getResources().getString(R.string.screen_type);
        if (screenType.equals("1")) {
            // Type "1" gets 300 dp, "2" gets 400 dp and any other value 500 dp, each converted to
            // pixels and truncated to an int.
            cardHeight = (int) AppUtils.dpToPixels(300f, context);
        } else if (screenType.equals("2")) {
            cardHeight = (int) AppUtils.dpToPixels(400f, context);
        } else {
            cardHeight = (int) AppUtils.dpToPixels(500f, context);
        }
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        final GetDetailedArticles.Articles article = articles.get(position);
        Log.v("ArticleHit Adapter", "Current Object : " + new Gson().toJson(article));
        // The names and title are HTML fragments, so tags and entities are rendered rather than
        // shown as raw text.
        holder.magNameView.setText(Html.fromHtml(article.getMagname()));
        holder.issueNameView.setText(Html.fromHtml(article.getIssuename()));
        holder.titleView.setText(Html.fromHtml(article.getTitle()));

        int height = displayMetrics.heightPixels / 2;
        String path = article.getThumb().replaceAll("\\/", "/");
        Log.v("ArticleHit Adapter", "Article Image Path" + path);
        RequestOptions requestOptions = new RequestOptions();
        // Caches both the source and the transformed image on disk, and shows
        // thumb_horizontal_image until the load finishes.
        requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.thumb_horizontal_image);

        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(path);
        // Requests a half-resolution version to show first, while the full image loads.
        requestBuilder.thumbnail(0.5f);
        requestBuilder.apply(requestOptions);
        requestBuilder.into(holder.imageView);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored "1" blocks opening the article and shows the auto-login dialog instead;
                // a missing key defaults to "0".
                String isNewUser = PreferenceHelper.getInstance(context).getString("isNewUser", "0");
                if (isNewUser.equals("1")) {
                    AppUtils.showAutoLoginDialog(context);
                } else {

                    // position is the value captured when the row was bound, and the article id
                    // read here is searched for again in the copy below.
                    String articleId = articles.get(position).getArtid();
                    ArrayList<GetDetailedArticles.Articles> arrayList = new ArrayList<>();

                    // Copies every article so the listener gets its own ArrayList rather than the
                    // adapter's list.
                    Integer pos = 0;
                    for (int i = 0; i < articles.size(); i++) {
                        arrayList.add(articles.get(i));
                    }
                    // When ids repeat, the last match wins: with ids [a, b, a], tapping index 0
                    // gives pos 2. If no id matches, pos stays 0.
                    for (int i = 0; i < arrayList.size(); i++) {
                        if (articleId.equals(arrayList.get(i).getArtid())) {
                            pos = i;
                        }
                    }
                    if (listener != null) {
                        listener.onArticleSelected(arrayList, pos);
                    }
                }
            }
        });
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        // Type "1" inflates the mobile row layout; every other type uses the standard article_list
        // layout.
        if (screenType.equalsIgnoreCase("1")) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.article_list_mobile, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.article_list, parent, false);
        }
        return new ArticleViewHolder(view);
    }

    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView magNameView;
        private TextView issueNameView;
        private TextView titleView;
        private ImageView imageView;
        private FrameLayout layout;

        public ArticleViewHolder(View v) {
            super(v);
            magNameView = (TextView) v.findViewById(R.id.mTxtArticleMagName);
            issueNameView = (TextView) v.findViewById(R.id.mTxtArticleIssueName);
            titleView = (TextView) v.findViewById(R.id.mTxtArticleTitle);
            imageView = (ImageView) v.findViewById(R.id.mArticleImage);
            layout = (FrameLayout) v.findViewById(R.id.search_articles_layout);

            // cardHeight is read from the enclosing adapter, which the constructor has already
            // set; the mobile layout keeps its own image height.
            if (!screenType.equalsIgnoreCase("1")) {
                imageView.getLayoutParams().height = cardHeight;
            }
        }
    }
}
