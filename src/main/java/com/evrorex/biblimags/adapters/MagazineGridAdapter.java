/*
 * Shows a grid of magazine covers with their names. Tapping a cover records an analytics click and
 * opens the issue screen for that magazine. The cell size comes from the display metrics, the
 * orientation and the screen_type resource. It is computed in the constructor, or again whenever
 * computeGridSize is called, and kept as one shared LayoutParams. That LayoutParams is applied to
 * each holder's cover and badge views when the holder is created. Covers are loaded through
 * ImageLoader from a URL built from the magazine id.
 */
package com.evrorex.biblimags.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.biblimags.IssueActivityNew;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.models.Magazines;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.ImageLoader;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MagazineGridAdapter extends RecyclerView.Adapter<MagazineGridAdapter.MagazineViewHolder> {

    private List<Magazines> magazines = new ArrayList<>();
    private ImageLoader imageLoader;
    private Context context;
    LayoutInflater inflater;
    private String screenType;
    /**
     * One instance is shared by the cover and badge views of every holder. It stays null when no
     * branch of computeGridSize matches, and the layout's own sizes are then kept.
     */
    private FrameLayout.LayoutParams gridParams;
    private DisplayMetrics displayMetrics;


    /**
     * The context must be an Activity, because computeGridSize casts it to read the display.
     * screenType is read before computeGridSize runs because the size branches compare against it.
     * The magazines list is kept by reference, not copied.
     */
    public MagazineGridAdapter(Context context, List<Magazines> magazines, String magazineType) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        screenType = context.getResources().getString(R.string.screen_type);
        computeGridSize(context);
        imageLoader = new ImageLoader(context);
        this.magazines = magazines;
    }

    @NonNull
    @Override
    public MagazineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.purchasescreen, parent, false);
        return new MagazineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MagazineViewHolder holder, final int position) {

        holder.nameText.setText(magazines.get(position).getMn());
        // The cover URL is the fixed cover path followed by the magazine id, passed through
        // ApiServiceFactory.url.
        imageLoader.loadThumbnailSized(ApiServiceFactory.url("https://covers.example/static/mag/" + magazines.get(position).getMid()),
                holder.coverImage, 0);

        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These analytics values are fixed, so every cover tap is tagged as coming from
                // the My Favorites section.
                HashMap<String, Object> params = new HashMap<>();
                params.put("OS", "Android");
                params.put("Type", "Magazine");
                params.put("Section", "My Favorites");
                params.put("Page", "Favorites");

                AppUtils.trackAppClick(context, params);

                // Clears the collection_store_instance flag before the issue screen starts. The
                // magazine id from the bind-time position is sent as a string extra.
                PreferenceHelper.getInstance(context).putBoolean("collection_store_instance", false);
                Intent i = new Intent(context, IssueActivityNew.class);
                i.putExtra("magazine_id", "" + magazines.get(position).getMid());
                context.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return magazines.size();
    }

    // Sizes the grid cells from the screen metrics, orientation and screen type
    public void computeGridSize(Context context) {

        displayMetrics = new DisplayMetrics();

        float screenAspectRatio = 0.0f;
        if (context != null && displayMetrics != null) {
            screenAspectRatio = AppUtils.getScreenAspectRatio(context, displayMetrics.heightPixels, displayMetrics.widthPixels);
        }

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Portrait on screen types "2" and "3": a 1080x1920 display gives 1080/4.5 = 240 wide by
        // 1920/5.2 = 369 high, truncated to int.
        if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            if (screenType.equals("2") || screenType.equals("3")) {
                gridParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 4.5), (int) (displayMetrics.heightPixels / 5.2));
            } else {
                // Other portrait screens take 1080/3.5 = 308 wide. The height divisor is 4.8 when
                // the aspect ratio exceeds 1.7 (1920/4.8 = 400), else 4.2 (1920/4.2 = 457).
                if (screenAspectRatio > 1.7) {
                    gridParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 3.5), (int) (displayMetrics.heightPixels / 4.8));
                } else {
                    gridParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 3.5), (int) (displayMetrics.heightPixels / 4.2));
                }
            }
        } else {
            // Landscape resizes only screen types "2" and "3", e.g. 1920/6.5 = 295 by 1080/3 =
            // 360. Other types leave gridParams unchanged, which is null on the first call.
            if (screenType.equals("2") || screenType.equals("3")) {
                gridParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 6.5), displayMetrics.heightPixels / 3);
            }
        }
    }

    /**
     * An inner class so it can read the adapter's gridParams. The size is applied only when a
     * holder is created, so existing holders keep their size after a later computeGridSize call.
     */
    public class MagazineViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private ImageView goldBadge;
        private TextView nameText;

        public MagazineViewHolder(View holder) {
            super(holder);

            coverImage = holder.findViewById(R.id.img);
            coverImage.setAdjustViewBounds(true);
            coverImage.setScaleType(ImageView.ScaleType.FIT_XY);

            goldBadge = holder.findViewById(R.id.mag_Gold);
            goldBadge.setAdjustViewBounds(true);
            goldBadge.setScaleType(ImageView.ScaleType.FIT_CENTER);

            nameText = holder.findViewById(R.id.home_grid_mag_name);
            nameText.setSelected(true);

            if (gridParams != null) {
                coverImage.setLayoutParams(gridParams);
                goldBadge.setLayoutParams(gridParams);
            }
        }
    }
}
