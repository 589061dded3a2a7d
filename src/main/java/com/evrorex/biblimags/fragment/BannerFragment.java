/*
 * Inflates a ViewPager and fills it from a BannerLoader whose deliver callback installs a new
 * BannerPagerAdapter. refreshBanners is also public, so callers can reload the strip later. Each
 * call builds a fresh loader and replaces the adapter when results arrive.
 */
package com.evrorex.biblimags.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.adapters.BannerPagerAdapter;
import com.evrorex.biblimags.models.Banners;
import com.evrorex.biblimags.task.BannerLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner strip of the home tab, found by HomeActivity at R.id.bannerFragment. The banners come
 * from BannerLoader; refreshBanners loads them again, after a login changes the user.
 */
public class BannerFragment extends Fragment {

    private ViewPager bannerPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner, container, false);
        bannerPager = (ViewPager) view.findViewById(R.id.banner_pager);
        refreshBanners();
        return view;
    }

    public void refreshBanners() {
        // With no activity there is no context for the loader, so the call does nothing.
        if (getActivity() == null) {
            return;
        }
        // Only the loader is constructed here, and its results arrive in deliver.
        new BannerLoader(getActivity()) {
            @Override
            public void deliver(List<Banners> banners) {
                // The fragment may have been detached, or its view not yet created, by the time
                // results arrive. A null list leaves the current adapter and visibility as they
                // were.
                if (isAdded() && bannerPager != null && banners != null) {
                    bannerPager.setAdapter(new BannerPagerAdapter(getActivity(), new ArrayList<>(banners)));
                    // An empty list hides the pager, and a later non-empty delivery shows it
                    // again.
                    bannerPager.setVisibility(banners.size() > 0 ? View.VISIBLE : View.GONE);
                }
            }
        };
    }
}
