/*
 * Shows related magazines as thumbnail cards loaded with Glide. Tapping a card logs the click and
 * opens IssueActivityNew for that magazine's id. The constructor computes one item size from the
 * screen size, orientation and screen_type resource. Each holder applies that size to its
 * thumbnail and gold shadow when it is created. The context must be an Activity, because it is
 * cast to read display metrics and is also used to start the next screen.
 */
package com.evrorex.biblimags.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evrorex.biblimags.IssueActivityNew;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.models.Magazines;
import com.evrorex.biblimags.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RelatedMagazinesAdapter extends RecyclerView.Adapter<RelatedMagazinesAdapter.RelatedViewHolder> {

    /**
     * Replaced in the constructor by a reference to the caller's list, so changes to that list
     * appear after a notify call.
     */
    private ArrayList<Magazines> magazines = new ArrayList<>();
    private Context context;
    /**
     * Set by updateLayoutParams. Holders created after a later call get the new size, while
     * existing holders keep theirs.
     */
    private FrameLayout.LayoutParams itemParams;
    private DisplayMetrics metrics;


    public RelatedMagazinesAdapter(ArrayList<Magazines> data, Context context) {
        magazines = data;
        this.context = context;
        metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        updateLayoutParams(context);
    }

    @Override
    public RelatedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.related_magazines_list, viewGroup, false);
        return new RelatedViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RelatedViewHolder viewHolder, int i) {
        final Magazines magazine = magazines.get(i);
        String thumbUrl = ApiServiceFactory.url("https://cdn.magazines.example/" + magazine.getAn_lmi());

        // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the image loads at its original
        // size. DiskCacheStrategy.ALL keeps both the source and the decoded result on disk, and
        // the placeholder shows until the load ends.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.thumb_horizontal_image)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE);

        RequestBuilder<Drawable> thumbnailRequest = Glide.with(context).load(thumbUrl);
        thumbnailRequest.apply(options);
        thumbnailRequest.into(viewHolder.thumbnail);

        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is logged before the next screen starts.
                HashMap<String, Object> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Type", "Magazine Page");
                map.put("Action", "MP - Related Magazines - Magazine Click");
                map.put("Page", "Magazine Page");
                AppUtils.trackAppClick(context, map);

                Intent intent = new Intent(context, IssueActivityNew.class);
                // IssueActivityNew receives the magazine id under the "magazine_id" extra.
                intent.putExtra("magazine_id", magazine.getMid());
                context.startActivity(intent);
            }
        });

    }

    public void updateLayoutParams(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        float screenRatio = 0;
        if (context != null)
            screenRatio = AppUtils.getScreenAspectRatio(context, metrics.heightPixels, metrics.widthPixels);

        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        String screenType = context.getResources().getString(R.string.screen_type);

        // Portrait screens with screen_type "2" or "3" get width/3.8 by height/4.2. Other portrait
        // screens get width/2.8 by height/3.3, or height/3.8 when screenRatio is above 1.7.
        // Landscape gets width/6.5 by height/3. For a 1080x1920 portrait phone at the 3.3 divisor,
        // that is (int)385.7 = 385 by (int)581.8 = 581 pixels.
        if(AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            if (screenType.equals("2") || screenType.equals("3")) {
                itemParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 3.8), (int) (metrics.heightPixels / 4.2));
            } else {
                itemParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 2.8),(int)(metrics.heightPixels/3.3));
                if(screenRatio>1.7) {
                    itemParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 2.8),(int)(metrics.heightPixels/3.8));
                }
            }
        } else {
            itemParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels/6.5),metrics.heightPixels/3);
        }
    }

    @Override
    public int getItemCount() {
        return magazines.size();
    }

    public class RelatedViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private CardView cardView;
        ImageView goldShadow;
        ImageView goldIcon;


        public RelatedViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.img_related_mag);

            goldShadow = (ImageView)itemView.findViewById(R.id.imageView_Mag_Gold_Shadow);
            goldIcon = (ImageView)itemView.findViewById(R.id.imageView_Mag_Gold_Icon);
            cardView = (CardView)itemView.findViewById(R.id.magazines_cardView);

            // One LayoutParams object is given to the thumbnail and gold shadow of every holder.
            if(itemParams != null) {
                thumbnail.setLayoutParams(itemParams);
                goldShadow.setLayoutParams(itemParams);
            }

            // The gold overlays are hidden on every card and are not shown again in
            // onBindViewHolder.
            goldShadow.setVisibility(View.GONE);
            goldIcon.setVisibility(View.GONE);
        }
    }
}
