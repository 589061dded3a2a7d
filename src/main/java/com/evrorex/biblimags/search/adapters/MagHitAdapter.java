/*
 * Shows magazine search hits as RecyclerView cards, each with a rendered title and a thumbnail
 * loaded by Glide, and reports taps to the hosting Activity. The constructor reads the display
 * metrics and builds one FrameLayout.LayoutParams in updateLayoutParams before any holder exists.
 * Each MagHitViewHolder applies that instance to its thumbnail and shadow views when it is
 * constructed. onBindViewHolder fills a recycled holder from the hit at its position. It also
 * installs a click handler that sends a tracking map and then calls onMagazineSelected.
 */
package com.evrorex.biblimags.search.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.search.model.MagHit;
import com.evrorex.biblimags.utils.AppUtils;

import java.util.HashMap;
import java.util.List;

public class MagHitAdapter extends RecyclerView.Adapter<MagHitAdapter.MagHitViewHolder> {
    private List<MagHit> hits;
    private OnMagClickListener listener;
    private Context context;
    private DisplayMetrics metrics;
    /**
     * Every holder's thumbView and goldShadowView share this one instance. It is applied only in
     * the MagHitViewHolder constructor, so recomputing it later resizes only holders created
     * afterwards.
     */
    private FrameLayout.LayoutParams layoutParams;

    /**
     * The context must be an Activity that implements OnMagClickListener, because it is cast to
     * both; otherwise construction throws ClassCastException. The hits list is kept by reference,
     * not copied.
     */
    public MagHitAdapter(List<MagHit> hits, Context context) {
        this.hits = hits;
        this.context = context;
        metrics = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Must run before any holder is built, because MagHitViewHolder reads layoutParams in its
        // constructor.
        updateLayoutParams(context);
        listener = (OnMagClickListener) context;
    }

    @Override
    public MagHitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mag_hit_list, parent, false);


        return new MagHitViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MagHitViewHolder holder, int position) {
        final MagHit hit = hits.get(position);

        // Html.fromHtml turns markup and entities in the name into styled text, so a name like "A
        // &amp; B" shows as "A & B".
        holder.titleView.setText(Html.fromHtml(hit.getMagName()));
        String imageUrl = ApiServiceFactory.url("https://cdn.publisher.example/") + hit.getImgPath().replaceAll("\\/", "/");
        Log.v("MagHit Adapter", "Mag Image Path" + imageUrl);
        // ALL caches both the downloaded data and the decoded image, and the placeholder shows
        // until the image arrives. SIZE_ORIGINAL decodes at the image's own pixel size instead of
        // the view's size.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.thumb_horizontal_image)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(imageUrl);
        requestBuilder.apply(options);
        // into() cancels any earlier request on this recycled ImageView, so a late image for a
        // previous position cannot overwrite this one.
        requestBuilder.into(holder.thumbView);


        // Because hit is final, the anonymous listener captures this position's item. Each bind
        // replaces the previous listener on the reused card.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // A fresh map with fixed values is built on each tap and tracked before the
                    // selection callback runs.
                    HashMap<String, Object> actionMap = new HashMap<>();
                    actionMap.put("OS", "Android");
                    actionMap.put("Type", "Magazine");
                    actionMap.put("Section", "Search");
                    actionMap.put("Page", "Search");
                    AppUtils.trackAppClick(context, actionMap);
                    // Passes the raw magName, not the rendered text, with isFromMag always true.
                    listener.onMagazineSelected(hit.getObjectID(), hit.getMagName(), true);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return hits.size();
    }

    /**
     * Declared as an inner, non-static class so that it reads the adapter's metrics and
     * layoutParams fields directly.
     */
    public class MagHitViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView titleView;
        private ImageView thumbView;
        ImageView goldShadowView;
        ImageView goldIconView;

        private CardView cardView;

        public MagHitViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.search_magazineName);
            thumbView = itemView.findViewById(R.id.search_magazineImg);
            goldShadowView = itemView.findViewById(R.id.imageView_Mag_Gold_Shadow);
            goldIconView = itemView.findViewById(R.id.imageView_Mag_Gold_Icon);
            cardView = itemView.findViewById(R.id.magazines_cardView);
            // Both gold views are hidden for every hit in this adapter.
            goldShadowView.setVisibility(View.GONE);
            goldIconView.setVisibility(View.GONE);
            int fl = (metrics.widthPixels / 3);
            int ih = (metrics.heightPixels / 3);
            // When layoutParams is null the views keep the sizes from the XML layout.
            if (layoutParams != null) {
                thumbView.setLayoutParams(layoutParams);
                goldShadowView.setLayoutParams(layoutParams);
            }

        }
    }

    /**
     * id receives the hit's objectID and title its unrendered magName.
     */
    public interface OnMagClickListener {
        void onMagazineSelected(String id, String title, boolean isFromMag);
    }

    // Sizes the thumbnails from the screen metrics, orientation and screen type.
    public void updateLayoutParams(Context context) {
        metrics = new DisplayMetrics();
        float aspectRatio = 0;
        if (metrics != null) {
            aspectRatio = AppUtils.getScreenAspectRatio(context, metrics.heightPixels, metrics.widthPixels);
        }
        if (context != null) {
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // screen_type is a string resource, so its value can vary by resource configuration.
            // Only "2" and "3" select the first size pair; any other value selects the second.
            String screenType = activity.getResources().getString(R.string.screen_type);


            // The int casts truncate each division. For example, portrait with screen_type "2" at
            // 1200x1920 gives 266x369, from 1200/4.5=266.7 and 1920/5.2=369.2. Any orientation
            // other than portrait takes the else branch.
            if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                if (screenType.equals("2") || screenType.equals("3")) {
                    layoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 4.5), (int) (metrics.heightPixels / 5.2));
                } else {
                    // An aspectRatio above 1.7 selects a shorter height. At 1080x1920, /5.1 gives
                    // 376 where /4.5 would give 426; the width is 308 either way.
                    if (aspectRatio > 1.7) {
                        layoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 3.5), (int) (metrics.heightPixels / 5.1));

                    } else {
                        layoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 3.5), (int) (metrics.heightPixels / 4.5));

                    }
                }
            } else {
                if (screenType.equals("2") || screenType.equals("3")) {
                    // The height here uses integer division without a cast, so 1920x1200 gives
                    // 295x400, from 1920/6.5=295.4 and 1200/3=400.
                    layoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 6.5), (metrics.heightPixels / 3));
                } else {
                    layoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 3.5), (int) (metrics.heightPixels / 4.5));
                }

            }


        }
    }
}
