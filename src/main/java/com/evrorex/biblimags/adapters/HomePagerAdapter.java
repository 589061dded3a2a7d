package com.evrorex.biblimags.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evrorex.biblimags.fragment.IssueListFragment2;

/**
 * getCount() gives the page count and getItem() builds the page. Only 2 pages are reported.
 */
public class HomePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new IssueListFragment2();
            case 1:
                // Page 1 uses the same issue list page as the default.
                return new IssueListFragment2();
        }
        return new IssueListFragment2();
    }
}
