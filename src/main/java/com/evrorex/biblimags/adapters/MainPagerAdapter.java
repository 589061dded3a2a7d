/*
 * Maps seven pager positions to newly built collection fragments and relays download events from
 * the host into the fragments kept for tabs 0 and 3. Each event method null-checks both
 * references, since they are set only after getItem has built those tabs.
 */
package com.evrorex.biblimags.adapters;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evrorex.biblimags.fragment.BookmarksFragment;
import com.evrorex.biblimags.fragment.ClippingFragment;
import com.evrorex.biblimags.fragment.FavouriteFragment;
import com.evrorex.biblimags.fragment.MagazineFavouritesFragment;
import com.evrorex.biblimags.fragment.MyCollectionsFragment;
import com.evrorex.biblimags.fragment.PurchasesFragment;
import com.evrorex.biblimags.fragment.SavedArticlesFragment;

/**
 * Hosts the My Collections tabs; download events reach the tab-0 fragment held in pageFragment
 * and the purchases tab held in detailFragment.
 */
public class MainPagerAdapter extends FragmentStatePagerAdapter {
	private PurchasesFragment detailFragment;
	private FavouriteFragment pageFragment;

	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getItemPosition(Object object) {
		// Refreshes the fragment in place when it is one of these four types, then returns the
		// default POSITION_UNCHANGED, so notifyDataSetChanged updates live fragments without
		// recreating them.
		if (object instanceof MagazineFavouritesFragment) {
			((MagazineFavouritesFragment) object).refresh();
		} else if (object instanceof ClippingFragment) {
			((ClippingFragment) object).refresh();
		} else if (object instanceof BookmarksFragment) {
			((BookmarksFragment) object).refreshList();
		}
		else if (object instanceof FavouriteFragment) {
			((FavouriteFragment) object).reloadGrid();
		}
		return super.getItemPosition(object);
	}

	@Override
	public Fragment getItem(int position) {
		Bundle fragementargs = new Bundle();
		// Every page except SavedArticlesFragment gets this bundle, with position set to 1
		// regardless of the tab.
		fragementargs.putInt("position", 1);
		Fragment fragment = null;
		switch (position) {
		case 0:
			// Tabs 0 and 3 are remembered, so download callbacks go to those instances; a
			// recreated fragment replaces the reference here.
			pageFragment = new FavouriteFragment();
			fragment = pageFragment;
			fragment.setArguments(fragementargs);
			break;
		case 1:
			fragment = new BookmarksFragment();
			fragment.setArguments(fragementargs);
			break;
		case 2:
			fragment = new MagazineFavouritesFragment();
			fragment.setArguments(fragementargs);
			break;
		case 3:
			detailFragment = new PurchasesFragment();
			fragment = detailFragment;
			fragment.setArguments(fragementargs);
			break;
		case 4:
			fragment = new SavedArticlesFragment();
			break;
		case 5:
			fragment = new ClippingFragment();
			fragment.setArguments(fragementargs);
			break;
		case 6:
			fragment = new MyCollectionsFragment();
			fragment.setArguments(fragementargs);
			break;
		default:
			// Not reached: getCount reports the seven pages above.
			fragment = new FavouriteFragment();
			fragment.setArguments(fragementargs);
			break;
		}
		return fragment;
	}

	/**
	 * Resets the download state of the given path on tab 0 and redraws the purchases tab.
	 */
	public void deliverResult(String path, Intent intent) {
		if (pageFragment != null) {
			pageFragment.onDownloadReset(path, intent);
		}
		if (detailFragment != null) {
			detailFragment.refreshView();
		}

	}

	public void notifyUpdate(String path) {
		if (detailFragment != null) {
			detailFragment.markDownloadComplete(path);
		}
		if (pageFragment != null) {
			pageFragment.markDownloadComplete(path);
		}

	}

	/**
	 * Passes the progress intent for the path to both tracked fragments.
	 */
	public void dispatchEvent(String path, Intent intent) {
		if (detailFragment != null) {
			detailFragment.updateDownloadProgress(path, intent);
		}
		if (pageFragment != null) {
			pageFragment.updateDownloadProgress(path, intent);
		}

	}

	/**
	 * The purchases tab marks the path stopped while tab 0 marks it paused.
	 */
	public void dispatchMessage(String path) {
		if (detailFragment != null) {
			detailFragment.markDownloadStopped(path);
		}
		if (pageFragment != null) {
			pageFragment.markDownloadPaused(path);
		}
	}

	@Override
	public int getCount() {
		// One page per My Collections tab.
		return 7;
	}
}
