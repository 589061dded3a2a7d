/*
 * Shows a list of articles as rows, each with a thumbnail, two text lines and a formatted reading
 * time, and reports taps on the thumbnail. The adapter keeps its own list, copied at construction.
 * Binding reads that list by position and loads the thumbnail through the given Glide
 * RequestManager. When a row is recycled, its pending image request is cleared. A tap logs an
 * analytics event through AppUtils and then, if a listener was set with setClickListener, passes
 * it the position and the whole list.
 */
package com.evrorex.biblimags.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticlesForYouAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RequestManager imageLoader;
    private OnArticleClickListener clickListener;
    /**
     * Filled only in the constructor; no method here adds or removes items afterwards, so the row
     * count stays fixed for the adapter's life.
     */
    private ArrayList<GetDetailedArticles.Articles> articles = new ArrayList<>();
    private Context context;

    public ArticlesForYouAdapter(Context context, RequestManager glide, ArrayList<GetDetailedArticles.Articles> arrayList) {
        imageLoader = glide;
        this.context = context;
        // Copies the elements into the adapter's own list, so later changes to the caller's list
        // are not seen here; a null list throws NullPointerException.
        this.articles.addAll(arrayList);
    }

    public void setClickListener(OnArticleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArticleViewHolder viewHolder = (ArticleViewHolder) holder;
        // The title view shows the short description and the content view shows the issue name.
        viewHolder.titleView.setText(articles.get(position).getShort_desc());
        viewHolder.contentView.setText(articles.get(position).getIssuename());
        viewHolder.durationView.setText(AppUtils.formatReadingTime(articles.get(position).getTime_read(), context));
        imageLoader.load(articles.get(position).getThumb()).into(viewHolder.imageView);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.articles_for_you_new, parent, false);
        return new ArticleViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder != null) {
            ArticleViewHolder viewHolder = (ArticleViewHolder) holder;
            ImageView imageView = viewHolder.imageView;
            if (imageView != null) {
                // Clearing the Glide request for this view stops an image still loading for the
                // old row from landing in the reused view.
                Glide.with(context).clear(viewHolder.imageView);
                imageView.setImageDrawable(null);
                imageView.setImageBitmap(null);
            }
        }
        super.onViewRecycled(holder);
    }

    private class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView titleView, contentView, durationView;

        public ArticleViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.article_image);
            titleView = (TextView) v.findViewById(R.id.article_title);
            contentView = (TextView) v.findViewById(R.id.article_content);
            durationView = (TextView) v.findViewById(R.id.article_duration);
            // Only the image is clickable; taps elsewhere on the row are not handled here.
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() can return NO_POSITION (-1) during layout changes; such a tap
            // is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            if (v.getId() == R.id.article_image) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Action", "MP - Recent Articles - Article Click");
                    map.put("Type", "Article Reader Page");
                    map.put("Page", "Magazine Page");
                    AppUtils.trackAppClick(context, map);
                    // With no listener set, the tap is only tracked.
                    if (clickListener != null)
                        clickListener.onArticleClick(position, articles);
            }
        }
    }

    /**
     * Receives the adapter's whole list together with the tapped index, e.g. 2 for the third row.
     */
    public interface OnArticleClickListener {
        void onArticleClick(int position, ArrayList<GetDetailedArticles.Articles> articles);
    }
}
