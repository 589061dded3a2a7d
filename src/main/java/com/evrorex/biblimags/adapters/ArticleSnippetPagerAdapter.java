/*
 * Renders one page per entry of pageStarts. Each page is a ScrollView with a vertical column of
 * views rebuilt from the content map on every instantiateItem. Image blocks become whole
 * ImageViews. Text blocks are cut by word index into the page's slice and styled by key prefix.
 * Share and next-article blocks are never drawn. setPageData swaps all three inputs together, and
 * POSITION_NONE makes every existing page rebuild.
 */
package com.evrorex.biblimags.adapters;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.evrorex.biblimags.models.ImageModel;
import com.evrorex.biblimags.models.Images;
import com.evrorex.biblimags.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Pages of a natively laid out article. The content map holds the article's blocks in order
 * (keys "title_", "sub_title_", "author_", "image_", "paragraph_", "share_article_",
 * "next_article_"); each page start is a point (block index, word index), and a page runs up to
 * the next page's start.
 */
public class ArticleSnippetPagerAdapter extends PagerAdapter {

    /**
     * Each Point gives x as a block index into content's key order and y as a word index inside
     * that block. The points must be in reading order, with the first one (0, 0) if the article is
     * to start at its top.
     */
    private List<Point> pageStarts = new ArrayList<>();
    private LinkedHashMap<String, Object> content = new LinkedHashMap<>();
    private ArrayList<Images> images = new ArrayList<>();

    /**
     * Replaces boundaries, content and images at once, so pages are never built from boundaries
     * that belong to different content.
     */
    public void setPageData(List<Point> pageStarts, LinkedHashMap<String, Object> content, ArrayList<Images> images) {
        this.pageStarts = pageStarts;
        this.content = content;
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pageStarts == null ? 0 : pageStarts.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so notifyDataSetChanged rebuilds them all. Cached pages
        // would otherwise keep text cut at old boundaries.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        ScrollView page = new ScrollView(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        column.setPadding(padding, padding, padding, padding);
        page.addView(column);

        // Key order is the map's insertion order, which is the order the block indices in
        // pageStarts refer to.
        Object[] keys = content.keySet().toArray();
        Point start = pageStarts.get(position);
        // The last page ends at (keys.length, 0), that is, after every block.
        Point end = position + 1 < pageStarts.size() ? pageStarts.get(position + 1) : new Point(keys.length, 0);
        // The end block is included only when the next page starts partway into it. Example: start
        // (2, 30), end (4, 0) covers block 2 from word 30 and all of block 3. End (4, 15) also
        // adds words 0 to 14 of block 4.
        for (int i = start.x; i < keys.length && (i < end.x || (i == end.x && end.y > 0)); i++) {
            String key = keys[i].toString();
            Object value = content.get(key);
            if (value instanceof ImageModel) {
                String src = ((ImageModel) value).getSrc();
                // An image without a source adds no view and takes no space on the page.
                if (src == null || src.isEmpty())
                    continue;
                ImageView imageView = new ImageView(context);
                imageView.setAdjustViewBounds(true);
                column.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                new ImageLoader(context).loadImageNoAnimation(src, imageView);
            } else if (value != null && !key.startsWith("share_article") && !key.startsWith("next_article")) {
                // Word indices count pieces of a split on single spaces, so the stored boundaries
                // only line up if they were measured with the same split.
                String[] words = value.toString().split(" ");
                // Both ends are clamped to the block's length. An empty slice, such as a page
                // starting at a block's last word boundary, is skipped rather than drawn as an
                // empty view.
                int from = i == start.x ? Math.min(start.y, words.length) : 0;
                int to = i == end.x ? Math.min(end.y, words.length) : words.length;
                if (from >= to)
                    continue;
                TextView textView = new TextView(context);
                textView.setText(Html.fromHtml(TextUtils.join(" ", Arrays.copyOfRange(words, from, to))));
                // Titles are 24sp bold, subtitles 18sp, authors 14sp, and paragraphs and any other
                // key 16sp.
                if (key.startsWith("title_")) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (key.startsWith("sub_title_")) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else if (key.startsWith("author_")) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                textView.setPadding(0, padding / 2, 0, padding / 2);
                column.addView(textView);
            }
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
