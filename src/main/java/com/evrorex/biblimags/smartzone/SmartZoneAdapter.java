/*
 * Shows a list of magazines as cards, each with a name and a thumbnail. Thumbnails are loaded from
 * a CDN path plus the item's image path. When a card is tapped, a click event is logged and
 * IssueActivityNew opens with the item's object ID. The constructor works out one thumbnail size
 * from the screen size, the orientation and the screen_type resource. Each bind then applies that
 * size to the image. addMagazines appends items to the end of the list that the adapter is already
 * showing.
 */
package com.evrorex.biblimags.smartzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.IssueActivityNew;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.models.MagData;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmartZoneAdapter extends RecyclerView.Adapter<SmartZoneAdapter.SmartZoneViewHolder> {

    private Context context;
    private List<MagData> magazines = new ArrayList<MagData>();
    private ImageLoader imageLoader;
    private DisplayMetrics metrics;
    /**
     * Computed once in applyScreenLayout; null means no size override, and the same instance is
     * given to every thumbnail.
     */
    private FrameLayout.LayoutParams itemLayoutParams;

    public SmartZoneAdapter(Context context, List<MagData> magazines) {
        this.context=context;
        imageLoader=new ImageLoader(context);
        this.magazines.clear();
        // The caller's list is kept by reference, not copied, so addMagazines also changes the
        // caller's list.
        this.magazines=magazines;
        // Needs the context to be an Activity, because applyScreenLayout casts it to one.
        applyScreenLayout(this.context);
    }

    public class SmartZoneViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView magName;
        ImageView magImage, imageViewGoldShadow, imageViewGoldIcon;

        public SmartZoneViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.sm_cv);
            magName = (TextView)view.findViewById(R.id.sm_magazineName);
            magImage = (ImageView)view.findViewById(R.id.sm_magazineImg);
            imageViewGoldShadow = (ImageView)view.findViewById(R.id.sm_imageView_Mag_Gold_Shadow);
            imageViewGoldIcon = (ImageView)view.findViewById(R.id.sm_imageView_Mag_Gold_Icon);
        }
    }

    @Override
    public SmartZoneViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.smartzone_adapter, viewGroup, false);
        return new SmartZoneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SmartZoneViewHolder smartViewHolder, int i) {
        smartViewHolder.magName.setText(magazines.get(i).getMagName());
        // Items are re-read by position on every bind, so the list must not shrink without the
        // adapter being notified.
        imageLoader.loadThumbnail(ApiServiceFactory.url("https://cdn.example/")+magazines.get(i).getImgPath(), smartViewHolder.magImage);
        // A new listener is created on each bind, so a recycled card always opens the item now
        // bound to it.
        smartViewHolder.cardView.setOnClickListener(new MagazineClickListener(magazines.get(i).getObjectID()));
        if(itemLayoutParams!=null) {
            smartViewHolder.magImage.setLayoutParams(itemLayoutParams);
        }
    }


    public void applyScreenLayout(Context context1){
        metrics = new DisplayMetrics();
        float aspectRatio=0f;

        if(context1!=null) {

            if(metrics!=null){
                aspectRatio = AppUtils.getScreenAspectRatio(context1, metrics.heightPixels, metrics.widthPixels);
            }

            ((Activity) context1).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            String screenType = context1.getResources().getString(R.string.screen_type);

            // An orientation value of 1 selects the portrait sizes, and anything else selects the
            // landscape sizes.
            if (AppUtils.getOrientation(context1) == 1) {

                if (screenType.equals("2") || screenType.equals("3")) {
                    // screen_type "2" or "3" uses smaller fractions. For example, 1200x1920 gives
                    // 266x369.
                    itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 4.5), (int) (metrics.heightPixels / 5.2));
                } else {

                // For example, a portrait 1080x1920 screen gives 308 wide by 376 high when
                // aspectRatio exceeds 1.7, and 308x426 otherwise.
                if(aspectRatio>1.7) {
                    itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 3.5), (int) (metrics.heightPixels / 5.1));
                }
                else{
                    itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 3.5), (int) (metrics.heightPixels / 4.5));
                }
                }
            } else {
                if (screenType.equals("2") || screenType.equals("3")) {
                    // For example, a landscape 1920x1080 screen gives 295x360, with integer
                    // division for the height.
                    itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 6.5), metrics.heightPixels / 3);
                } else {
                    itemLayoutParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 3.5), (int) (metrics.heightPixels / 4.5));
                }
            }
        }
    }

    class MagazineClickListener implements View.OnClickListener {

        private String magazineId;

        public MagazineClickListener(String id) {
            this.magazineId = id;
        }

        @Override
        public void onClick(View view) {

            // Event attributes for the click; the keys and values are sent unchanged through
            // AppUtils.trackAppClick.
            HashMap<String,Object> m_flurry = new HashMap<>();
            m_flurry.put("OS", "Android");
            m_flurry.put("Type", "Magazine Page");
            m_flurry.put("Action", "SRZ - Magazine Click");
            m_flurry.put("Page", "SRZ Page");
            AppUtils.trackAppClick(context, m_flurry);

            Intent intent = new Intent(context, IssueActivityNew.class);
            // The receiving activity reads the ID under the "magazine_id" extra.
            intent.putExtra("magazine_id", magazineId);
            context.startActivity(intent);
        }
    }
    public void addMagazines(List<MagData> mag_data){
        magazines.addAll(mag_data);
        // Rebinds every visible row, not just the newly appended ones.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return magazines.size();
    }
}
