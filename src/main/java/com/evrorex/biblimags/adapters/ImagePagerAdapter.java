package com.evrorex.biblimags.adapters;

import android.graphics.Point;
import android.view.View;

import com.evrorex.biblimags.models.Images;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    // Not implemented: always fails.
    public void setPageData(List<Point> points, LinkedHashMap<String, Object> data,ArrayList<Images> imagesArrayList) {
        throw null;
    }

    /**
     * No page data is ever kept, so the pager has no pages.
     */
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
