package com.evrorex.biblimags.adapters;

import android.graphics.Point;

import com.evrorex.biblimags.models.Images;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ImagePagerAdapter extends androidx.viewpager.widget.a_2 {

    // Not implemented: always fails.
    public void setPageData(List<Point> points, LinkedHashMap<String, Object> data,ArrayList<Images> imagesArrayList) {
        throw null;
    }
}
