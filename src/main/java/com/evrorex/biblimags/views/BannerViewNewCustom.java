/*
 * Holds no state and only carries the nested listener, whose position argument is an index into
 * the list passed with it.
 */
package com.evrorex.biblimags.views;

import com.evrorex.biblimags.models.Banners;

import java.util.ArrayList;

/**
 * The banner carousel's contract with its host: the host activity implements BannerClickListener
 * and the banner pager adapters report taps to it.
 */
public class BannerViewNewCustom {

    public interface BannerClickListener {
        /**
         * Called with the whole banner list and the index of the tapped banner.
         */
        void onBannerClicked(ArrayList<Banners> banners, int position);
    }
}
