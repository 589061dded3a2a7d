/*
 * Pages through news articles. Each page gets a new NewsDetailFragment bound to the pager, with
 * its article and any details already cached under that article's URL. The cache is filled from
 * outside through putDetails or the map from getDetailsCache, so a page that is recreated can
 * reuse details that were already fetched.
 */
package com.evrorex.biblimags.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.biblimags.fragment.NewsDetailFragment;
import com.evrorex.biblimags.models.NewsDetails;
import com.evrorex.biblimags.models.NewsLiveModel;

import java.util.List;

public class NewsPagerAdapter extends FragmentStatePagerAdapter {

    private NewsLiveModel liveModel;
    private ViewPager pager;

    private androidx.collection.ArrayMap<String, NewsDetails> detailsCache = new androidx.collection.ArrayMap<>();

    public NewsPagerAdapter(FragmentManager fragmentManager, NewsLiveModel liveModel, ViewPager pager) {
        super(fragmentManager);
        this.liveModel = liveModel;
        this.pager = pager;
    }

    @Override
    public int getCount() {
        // Zero pages when the model, or its article list, is missing or empty.
        return (liveModel != null && liveModel.getArticles() != null && liveModel.getArticles().size() > 0) ? liveModel.getArticles().size() : 0;
    }

    @Override
    public Fragment getItem(int position) {

        NewsDetailFragment detailFragment = new NewsDetailFragment();
        detailFragment.bindPagerAdapter(pager);

        NewsLiveModel.Article article = liveModel.getArticles().get(position);

        Bundle bundle = new Bundle();
        bundle.putSerializable("article", article);

        // Details are attached only when the article's URL is a key in the cache; otherwise the
        // fragment receives the article alone.
        if (detailsCache.containsKey(article.getUrl())) {
            NewsDetails details = detailsCache.get(article.getUrl());
            bundle.putSerializable("newsDetails", details);
        }

        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    public void setArticles(List<NewsLiveModel.Article> articles) {
        // Needs a non-null model. notifyDataSetChanged makes the pager recount its pages after the
        // model's list changes.
        liveModel.setAddArticles(articles);
        notifyDataSetChanged();
    }

    /**
     * Returns the live map, so writes made through it reach later getItem calls.
     */
    public androidx.collection.ArrayMap<String, NewsDetails> getDetailsCache() {
        return detailsCache;
    }

    public void putDetails(String key, NewsDetails details) {
        detailsCache.put(key, details);
    }
}
