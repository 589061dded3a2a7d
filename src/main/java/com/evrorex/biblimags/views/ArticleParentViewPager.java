/*
 * Adds no behaviour to ViewPager; its two constructors let it be built from code or inflated from
 * a layout.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager holding one page per article of an issue; the article pages reach it through their
 * adapter.
 */
public class ArticleParentViewPager extends ViewPager {

    public ArticleParentViewPager(Context context) {
        super(context);
    }

    public ArticleParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
