/*
 * Pages through images with a ViewPager whose adapter builds one full-size ImageView per page and
 * loads its URL through ImageLoader. An "x / n" counter is refreshed from onPageSelected. The
 * share button always shares the first entry, whichever page is showing.
 */
package com.evrorex.biblimags;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.biblimags.models.PhotoGalleryValues;
import com.evrorex.biblimags.utils.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen gallery of an article's images. Extras: "images" (the article's PhotoGalleryValues;
 * the entry of the lead image also carries the article's share title, text and link) and
 * "tappedPosition" (the image to open at).
 */
public class PhotoGalleryActivity extends AppCompatActivity {

    /**
     * Starts as an empty list, so the adapter and counter still work when the "images" extra is
     * missing.
     */
    private ArrayList<PhotoGalleryValues> images = new ArrayList<>();
    private TextView counterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);

        // The extra is cast without a check. Any Serializable other than a list of
        // PhotoGalleryValues fails only later, where entries are used.
        if (getIntent().getSerializableExtra("images") != null)
            images = (ArrayList<PhotoGalleryValues>) getIntent().getSerializableExtra("images");
        // Defaults to the first image when no position is given.
        int tappedPosition = getIntent().getIntExtra("tappedPosition", 0);

        counterView = (TextView) findViewById(R.id.photo_gallery_counter);
        final ImageLoader imageLoader = new ImageLoader(getApplicationContext());
        ViewPager pager = (ViewPager) findViewById(R.id.photo_gallery_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoGalleryActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageLoader.loadImageNoAnimation(images.get(position).getmUrl(), imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are plain views added in instantiateItem, so the returned object is the
                // view itself. destroyItem and isViewFromObject rely on that identity.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCounter(position);
            }
        });
        // ViewPager clamps the requested item to the page range. For example, tappedPosition 9
        // with 4 images opens the last page.
        pager.setCurrentItem(tappedPosition);
        // Set explicitly because the listener is not guaranteed to fire for the initial page, for
        // example when position 0 is already current. The clamped getCurrentItem is read, so 9
        // with 4 images shows "4 / 4".
        showCounter(pager.getCurrentItem());

        findViewById(R.id.photo_gallery_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.photo_gallery_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entry 0 is used because the lead image's entry is the one that carries the
                // article's share title, text and link. With no images, the button does nothing.
                if (images.size() > 0) {
                    PhotoGalleryValues article = images.get(0);
                    new ShareHelper(PhotoGalleryActivity.this, article.getShareShortDesc(), article.getShareTitle(),
                            article.getShareUrl(), (LinearLayout) findViewById(R.id.photo_gallery_parent), "Article Sharing").shareGeneric();
                }
            }
        });
    }

    private void showCounter(int position) {
        // Positions are zero-based, so page 2 of 5 shows "3 / 5". An empty list shows nothing
        // rather than "1 / 0".
        counterView.setText(images.isEmpty() ? "" : (position + 1) + " / " + images.size());
    }
}
