/*
 * Builds the two pages of a pager: a purchases page at position 0 and a favourites page at
 * position 1, each given a "position" argument of 2. The most recently built favourites page is
 * kept so that download events from the host can be passed to it through the forward methods.
 */
package com.evrorex.biblimags.adapters;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evrorex.biblimags.fragment.FavouriteFragment;
import com.evrorex.biblimags.fragment.PurchasesFragment;

public class IssuePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    /**
     * Set only when getItem builds page 1. It stays null until then, so every forward method does
     * nothing before that page exists.
     */
    private FavouriteFragment issueFragment;

    public IssuePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", 2);
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new PurchasesFragment();
                fragment.setArguments(bundle);
                return fragment;
            case 1:
                fragment = new FavouriteFragment();
                issueFragment = (FavouriteFragment) fragment;
                fragment.setArguments(bundle);
                return fragment;
            default:
                fragment = new PurchasesFragment();
                fragment.setArguments(bundle);
                return fragment;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Runs each time the pager re-queries item positions, such as after notifyDataSetChanged,
        // so a purchases page is refreshed in place. The superclass result is then returned
        // unchanged.
        if(object instanceof PurchasesFragment){
            ((PurchasesFragment) object).refreshView();
        }
        return super.getItemPosition(object);
    }


    public void forwardEditionRemoval(String editionId) {
        if (issueFragment != null) {
            issueFragment.markDownloadComplete(editionId);
        }
    }

    public void forwardProcessUpdate(String downloadPercentage, Intent intent) {
        if (issueFragment != null) {
            issueFragment.updateDownloadProgress(downloadPercentage, intent);
        }
    }

    public void forwardEditionUpdate(String editionId, Intent intent) {
        if (issueFragment != null) {
            issueFragment.onDownloadReset(editionId, intent);
        }
    }

    public void forwardStatusUpdate(String downloadPercentage) {
        if (issueFragment != null) {
            issueFragment.markDownloadPaused(downloadPercentage);
        }
    }
}
