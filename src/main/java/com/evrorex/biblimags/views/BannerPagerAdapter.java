/*
 * Supplies a ViewPager with one page per banner. Each page is a LinearLayout holding an image that
 * ImageLoader loads from the banner's getImage() value, sized to a height derived from the screen.
 * The constructor computes that height once and takes a click listener from the context.
 * instantiateItem builds the pages and sends taps to that listener with the banner list and the
 * tapped index. With no banners, a single blue placeholder page is shown instead.
 */
package com.evrorex.biblimags.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.models.Banners;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.DebugLog;
import com.evrorex.biblimags.utils.ImageLoader;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {
    private ArrayList<Banners> banners = new ArrayList<>();
    private BannerViewNewCustom.BannerClickListener listener;
    public Context context;
    /**
     * Pixel height of every page and image. If computeBannerHeight throws, this keeps whatever
     * value it had reached, which is 0 if nothing was assigned.
     */
    private float bannerHeight;
    private String screenType;
    private ImageLoader imageLoader;
    public BannerPagerAdapter(Context context, ArrayList<Banners> banners) {
        this.context = context;
        this.banners = banners;
        // clone makes a shallow copy, so adding or removing banners in the caller's list
        // afterwards does not change this adapter's pages. The Banners objects themselves are
        // shared.
        this.banners = (ArrayList<Banners>) banners.clone();
        computeBannerHeight();
        imageLoader=new ImageLoader(context);
    }

    /**
     * Takes the screen height in pixels and scales it by screen_type and orientation. On API 17
     * and later, getRealSize gives the full display height, including system bars; older versions
     * use heightPixels. The context must be an Activity, or the cast throws, the outer catch
     * prints the error, and bannerHeight stays 0.
     */
    private void computeBannerHeight(){
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int currentapiVersion = Build.VERSION.SDK_INT;
            if(currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                Point p = new Point();
                try {
                    ((Activity) this.context).getWindowManager().getDefaultDisplay().getRealSize(p);
                    bannerHeight = p.y;
                } catch (NoSuchMethodError e) {
                    DebugLog.logInfo("error","it can't work");
                }
            } else{
                DisplayMetrics dmetrics = new DisplayMetrics();
                ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(dmetrics);
                bannerHeight = dmetrics.heightPixels;
            }

            screenType = context.getString(R.string.screen_type);
            int orientation = context.getResources().getConfiguration().orientation;

            // This runs inside the same try after the display and resource lookups, so if any of
            // those throws, listener stays null and banner taps do nothing.
            if(context instanceof BannerViewNewCustom.BannerClickListener){
                listener = (BannerViewNewCustom.BannerClickListener)context;
            }

            // Portrait uses 190/1024, 210/1024 or 220/1024 depending on screen_type, and landscape
            // uses 240/768. For example, a 2048 px portrait height with screen_type "1" gives
            // 2048/1024*190 = 380 px, and a 1536 px landscape height gives 1536/768*240 = 480 px.
            if(Configuration.ORIENTATION_PORTRAIT == AppUtils.getOrientation(context)){
                if(screenType.equalsIgnoreCase("1")){
                    bannerHeight = bannerHeight/1024f*190;
                }else if(screenType.equalsIgnoreCase("2")){
                    bannerHeight = bannerHeight/1024f*210;
                }else{
                    bannerHeight = bannerHeight/1024f*220;
                }
            }else{
                bannerHeight = bannerHeight/768f*240;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The cast holds for both branches of instantiateItem, since each one returns the LinearLayout
     * it added.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout)object);
    }

    @Override
    public void finishUpdate(View container) {
        super.finishUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    /**
     * Reports one page for an empty list so the placeholder can show; otherwise reports one page
     * per banner.
     */
    @Override
    public int getCount() {
        return banners.size()==0?1:banners.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if(this.banners.size() == 0){
            Log.d(BannerPagerAdapter.class.getSimpleName(),"URL "+"0");
            ImageView imageView = new ImageView(context);
            imageView.setId(position);
            imageView.setBackgroundColor(Color.BLUE);
            imageView.setAdjustViewBounds(true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) bannerHeight);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            imageView.setLayoutParams(layoutParams);
            LinearLayout layout = new LinearLayout(context);
            layout.addView(imageView, layoutParams);
            container.addView(layout);
            return layout;
        }
        Log.d(BannerPagerAdapter.class.getSimpleName(),"URL "+banners.size());
        Log.d(BannerPagerAdapter.class.getSimpleName(),"URL "+banners.get(position));
        ImageView imageView = new MImageView(context);
        // The id holds the page position, and the click handler reads it back as the banner index.
        imageView.setId(position);
        imageView.setAdjustViewBounds(true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) bannerHeight);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);

        imageLoader.loadImageWithFade(this.banners.get(position).getImage(),imageView);


        imageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if(listener!= null){
                    // Passes the whole list with the index, so the receiver looks up the banner
                    // itself.
                    listener.onBannerClicked(banners,id);
                }
            }
        });

                    // This layout is both the page view and the key object given to the ViewPager,
                    // which isViewFromObject matches by identity.
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) bannerHeight);
                    layout.setLayoutParams(params);
                    layout.setId(position);
                    layout.addView(imageView);

                    container.addView(layout);

        return layout;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
