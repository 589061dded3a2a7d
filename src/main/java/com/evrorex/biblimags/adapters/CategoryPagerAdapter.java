/*
 * Feeds a one-page pager: getCount reports 1, and getItem returns a fresh SavedArticlesFragment
 * for any position, since both switch branches build the same type.
 */
package com.evrorex.biblimags.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evrorex.biblimags.fragment.SavedArticlesFragment;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

	public CategoryPagerAdapter(FragmentManager fm) {
		super(fm);
	}
    
	@Override    
	public Fragment getItem(int position) { 
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new SavedArticlesFragment();
			break;
		default:
			fragment = new SavedArticlesFragment();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 1;
	}
}
