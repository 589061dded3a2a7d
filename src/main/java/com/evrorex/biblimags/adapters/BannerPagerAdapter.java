/*
 * Builds the pages of a banner carousel: each page is a vertical LinearLayout holding one image,
 * loaded through ImageLoader and sized to a height computed once from the display in the
 * constructor. An empty list yields a single blue placeholder page. With infinite set and two or
 * more banners, the pager reports Integer.MAX_VALUE pages and maps each position back onto the
 * list by modulo. Taps are forwarded with the whole list and the banner index to the context when
 * it implements BannerClickListener. The context must be an Activity, because layout setup casts
 * it to read the display.
 */
package com.evrorex.biblimags.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.models.Banners;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.DebugLog;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.views.BannerViewNewCustom;
import com.evrorex.biblimags.views.MImageView;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {
	/**
	 * Page height in pixels: it starts as the full display height and is then scaled in
	 * configureLayout.
	 */
	private float bannerHeight;
    private BannerViewNewCustom.BannerClickListener clickListener;
    private String screenType;
	private boolean infinite;
	private ArrayList<Banners> banners=new ArrayList<Banners>();
	public Context context;
	private ImageLoader imageLoader;

	public BannerPagerAdapter(Context context, ArrayList<Banners> banners) {
		this.context = context;
		this.banners = banners;
		// Works on a shallow copy, so adding or removing items in the caller's list afterwards
		// does not change the pages, though the Banners objects themselves are shared.
		this.banners = (ArrayList<Banners>) banners.clone();
		configureLayout();
		imageLoader = new ImageLoader(context);
	}

	private void configureLayout() {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (android.os.Build.VERSION.SDK_INT >= 17) {
			Point realSize = new Point();
			try {
				((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(realSize);
				bannerHeight = realSize.y;
			} catch (NoSuchMethodError err) {
				DebugLog.logInfo("error", "it can't work");
			}
		} else {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			bannerHeight = displayMetrics.heightPixels;
		}
        screenType=context.getString(R.string.screen_type);

		int displayMode = context.getResources().getConfiguration().orientation;
		// Without this check the listener stays null and banner taps do nothing.
		if(context instanceof BannerViewNewCustom.BannerClickListener) {//Actually check if context implements BannerClickListener
			clickListener = (BannerViewNewCustom.BannerClickListener) context;//now cast the context, it's safe
		}
		// scale the screen height to the banner height of a 1024 / 768 reference screen
		if (1 == AppUtils.getOrientation(context)) {
            if(screenType.equalsIgnoreCase("1")){
                // Example: a real height of 2048 with screen_type "1" gives 2048 / 1024 * 190 =
                // 380 pixels. bannerHeight is a float, so the division does not truncate.
                bannerHeight = bannerHeight / 1024 * 190;
            }else if(screenType.equalsIgnoreCase("2")){
                bannerHeight = bannerHeight / 1024 * 210;
            }else{
                bannerHeight = bannerHeight / 1024 * 220;
            }
		} else {
			// Used whenever AppUtils.getOrientation is not 1, for every screen_type; a height of
			// 1536 gives 1536 / 768 * 240 = 480.
			bannerHeight = bannerHeight / 768 * 240;
		}

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Both branches of instantiateItem return a LinearLayout, so the cast holds for every page
		// object.
		container.removeView((LinearLayout) object);
	}

	@Override
	public void finishUpdate(View container) {
		super.finishUpdate(container);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public int getCount() {
		// One banner gives one page even when infinite is set, so a single image never scrolls.
		if (banners.size() == 1) {
			return banners.size();
		}
		if (banners.size() == 0) {
			return 1;
		}
		return infinite ? Integer.MAX_VALUE : banners.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The early return also keeps the modulo below from dividing by zero.
		if (banners.size() == 0) {
			ImageView imageView = new ImageView(context);
			imageView.setId(position);
			imageView.setBackgroundColor(Color.BLUE);
			imageView.setAdjustViewBounds(true);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) bannerHeight);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			imageView.setLayoutParams(params);

			final LinearLayout wrapper = new LinearLayout(context);
			wrapper.addView(imageView, params);
			container.addView(wrapper);
			return wrapper;
		}
		// Maps pager positions onto the list; with 5 banners and infinite paging, position 12
		// shows banner 12 % 5 = 2.
		final int dataPosition = position % getBannerCount();
		ImageView imagePager = new MImageView(context);
		imagePager.setScaleType(ScaleType.MATRIX);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) bannerHeight);
		params.gravity = Gravity.CENTER;
		imagePager.setLayoutParams(params);

		imageLoader.loadThumbnail(banners.get(dataPosition).getImage(), imagePager);

        imagePager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner index (the image view gets no id here).
                int id = dataPosition;
                if (clickListener != null)
                    clickListener.onBannerClicked(banners,id);
            }
        });
		final LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, (int) bannerHeight));

		// The id is the banner index, so in infinite mode different pages showing the same banner
		// carry the same id.
		linearLayout.setId(dataPosition);
		linearLayout.addView(imagePager);
		container.addView(linearLayout);

		return linearLayout;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	public int getBannerCount() {
		return banners.size();
	}

	/**
	 * getCount reads this flag on every call, and the flag only matters with two or more banners;
	 * returning this allows chaining after the constructor.
	 */
	public BannerPagerAdapter setInfinite(boolean infinite) {
		this.infinite = infinite;
		return this;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity
		// comparison is enough.
		return view == object;
	}
}
