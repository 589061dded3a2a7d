/*
 * Builds one NewsListFragment page per live news category. Each page gets its category id and
 * name, the user language, the country code, and any cached news data and count as fragment
 * arguments. Callers fill the cache with putCategoryData and empty it with clearCache. Each
 * getItem call reads the cache as it is at that moment, so pages created later start from the
 * stored data. Every fragment is also handed the ViewPager, and the pager's current page is passed
 * as visiblePosition.
 */
package com.evrorex.biblimags.adapters;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.biblimags.fragment.NewsListFragment;
import com.evrorex.biblimags.models.LiveCategory;
import com.evrorex.biblimags.models.NewsLiveModel;

import java.util.List;

public class LiveCategoryPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private List<LiveCategory> categories;
    private ViewPager viewPager;
    private String userLanguage,countryCode;

    /**
     * Both maps are keyed by category id and are written together by putCategoryData.
     */
    private  androidx.collection.ArrayMap<String,NewsLiveModel> newsCache = new androidx.collection.ArrayMap<>();
    private  androidx.collection.ArrayMap<String,Integer> countCache = new androidx.collection.ArrayMap<>();

    public LiveCategoryPagerAdapter(FragmentManager fm, List<LiveCategory> categories, ViewPager vp,
                                    String userLanguage,String countryCode) {
        super(fm);
        this.categories = categories;
        viewPager = vp;
        this.userLanguage = userLanguage;
        this.countryCode = countryCode;
    }

    @Override
    public int getCount() {
        // A null category list gives an empty pager.
        if(categories != null) {
            return categories.size();
        } else {
            return 0;
        }
    }

    // Saved state is not restored.
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Fragment getItem(int position) {
        NewsListFragment fragment = new NewsListFragment();
        fragment.setViewPager(viewPager);
        String categoryId = this.categories.get(position).getCategory_id();
        Bundle args = new Bundle();
        args.putInt("position", position);
        // This is the pager's current item when the page is built, which need not be this page's
        // position.
        args.putInt("visiblePosition", viewPager.getCurrentItem());
        args.putString("categoryName", this.categories.get(position).getName());
        args.putString("categoryId", categoryId);
        args.putString("userLanguage",userLanguage);
        args.putString("countryCode",countryCode);
        // Stores null when the category has no cached news.
        args.putSerializable("newLiveModel",newsCache.get(categoryId));
        // A category without a cached count gets 0.
        if(countCache.containsKey(categoryId)) {
            args.putInt("count",countCache.get(this.categories.get(position).getCategory_id()));
        } else {
            args.putInt("count",0);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public void clearCache() {
        if(newsCache != null && newsCache.size()>0) {
            newsCache.clear();
        }
        if(countCache != null && countCache.size()>0) {
            countCache.clear();
        }
    }

    public void putCategoryData(String categoryId,NewsLiveModel data,int count) {
        // Replaces any earlier entry for the same category; fragments already built keep their old
        // arguments.
        newsCache.put(categoryId,data);
        countCache.put(categoryId,count);
    }
}
