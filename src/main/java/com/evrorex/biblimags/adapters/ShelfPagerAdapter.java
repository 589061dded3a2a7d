/*
 * Backs a one-page pager whose only page is a MyCollectionsFragment, created fresh whenever the
 * state adapter asks getItem for it.
 */
package com.evrorex.biblimags.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evrorex.biblimags.fragment.MyCollectionsFragment;

public class ShelfPagerAdapter extends FragmentStatePagerAdapter {

	public ShelfPagerAdapter(FragmentManager fm) {
		super(fm);
	}
    
	@Override    
	public Fragment getItem(int position) { 
			return new MyCollectionsFragment();
	}

	@Override
	public int getCount() {
		return 1;
	}
}
