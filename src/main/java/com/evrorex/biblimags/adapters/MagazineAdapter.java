/*
 * Shows magazine cover cards in a RecyclerView and opens the issue screen for the tapped magazine.
 * The integer magazineType picks the data source: types 0, 3, 4, 5 and 11 read the MagData list
 * from the first constructor, type 1 reads the search list, and type 2 reads the Magazines list,
 * both from the second constructor. getItemCount, onBindViewHolder and the click listener all
 * branch on the type in the same way. computeCardSize runs once in each constructor, and its
 * result sizes every bound cover and title.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrorex.biblimags.IssueActivityNew;
import com.evrorex.biblimags.MagazineCategoryActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.models.MagData;
import com.evrorex.biblimags.models.Magazines;
import com.evrorex.biblimags.models.SearchMagazinesModel;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MagazineAdapter extends RecyclerView.Adapter<MagazineAdapter.MagazineViewHolder> {

    private Context context;
    /**
     * Filled only by the second constructor and read only for type 1; it is null when the first
     * constructor was used.
     */
    private ArrayList<SearchMagazinesModel.Magazines> searchMagazines;
    private List<Magazines> magazines;
    /**
     * The first constructor replaces this default with the caller's own list, so addMagazines also
     * appends to the caller's list.
     */
    private List<MagData> magDataList = new ArrayList<>();
    private com.evrorex.biblimags.utils.ImageLoader imageLoader;
    private DisplayMetrics displayMetrics;
    /**
     * Card width and height in pixels, set by computeCardSize. It stays null if the constructor's
     * context was null, and binding then keeps the layout's own sizes.
     */
    private FrameLayout.LayoutParams cardLayoutParams;
    private String categoryName;

    public class MagazineViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView nameText;
        ImageView coverImage, goldShadow, goldIcon;

        MagazineViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cv);
            nameText = (TextView) itemView.findViewById(R.id.magazineName);
            coverImage = (ImageView) itemView.findViewById(R.id.magazineImg);
            goldShadow = itemView.findViewById(R.id.imageView_Mag_Gold_Shadow);
            goldIcon = itemView.findViewById(R.id.imageView_Mag_Gold_Icon);
        }
    }

    /**
     * -1 matches no branch, so getItemCount returns 0 for it and for any other unlisted type.
     */
    private int magazineType = -1;

    public MagazineAdapter(Context context, List<MagData> magDataList, int magazineType, String categoryName) {
        this.context = context;
        this.magDataList = magDataList;
        this.magazineType = magazineType;
        // computeCardSize casts a non-null context to Activity, so passing any other kind of
        // context throws ClassCastException here.
        computeCardSize(context);
        this.imageLoader = new ImageLoader(context);
        this.categoryName = categoryName;
    }

    public void addMagazines(List<MagData> categoryList) {
        // Meant for the MagData types. The whole list is rebound after the append, not just the
        // new range.
        this.magDataList.addAll(categoryList);
        notifyDataSetChanged();
    }

    public MagazineAdapter(Context context, ArrayList<SearchMagazinesModel.Magazines> searchMagazines, ArrayList<Magazines> magazineSearchList, int magazineType, String categoryName) {
        this.context = context;
        this.searchMagazines = searchMagazines;
        this.magazines = magazineSearchList;
        this.magazineType = magazineType;
        computeCardSize(context);
        this.imageLoader = new ImageLoader(context);
        this.categoryName = categoryName;
    }

    @Override
    public MagazineAdapter.MagazineViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView;
        // Category screens inflate a different item layout from all other hosts.
        if (context instanceof MagazineCategoryActivity) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.magazine_content_itemnew, viewGroup, false);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.magazine_content_item, viewGroup, false);
        }
        return new MagazineViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MagazineViewHolder holder, int i) {
        // types 0, 3, 4, 11 and 5 list magDataList; 1 lists searchMagazines; 2 lists magazines
        if (magazineType == 0 || magazineType == 3
                || magazineType == 4 || magazineType == 11 ||
        magazineType == 5) {
            // The gold views are set both ways because a recycled holder may still show them from
            // an earlier row. getIsGold must not return null here.
            if(magDataList.get(i).getIsGold().equals("1")) {
                holder.goldShadow.setVisibility(View.VISIBLE);
                holder.goldIcon.setVisibility(View.VISIBLE);
            } else {
                holder.goldShadow.setVisibility(View.GONE);
                holder.goldIcon.setVisibility(View.GONE);
            }
            holder.nameText.setText(magDataList.get(i).getMagName());
            String coverUrl = ApiServiceFactory.url("https://cdn.covers.example/" + magDataList.get(i).getImgPath());
            imageLoader.loadThumbnail(coverUrl, holder.coverImage);
            holder.cardView.setOnClickListener(new MagazineClickListener(magDataList.get(i).getObjectID()));
        } else if (magazineType == 1) {
            holder.nameText.setText(searchMagazines.get(i).getMagname());
            // Search results already carry a complete thumbnail address, so it goes to the loader
            // without the CDN prefix.
            imageLoader.loadThumbnail(searchMagazines.get(i).getThumb(), holder.coverImage);
            holder.cardView.setOnClickListener(new MagazineClickListener(searchMagazines.get(i).getMagid()));
        } else if (magazineType == 2) {
            if(magazines.get(i).getMg().equals("1")) {
                holder.goldShadow.setVisibility(View.VISIBLE);
                holder.goldIcon.setVisibility(View.VISIBLE);
            } else {
                holder.goldShadow.setVisibility(View.GONE);
                holder.goldIcon.setVisibility(View.GONE);
            }
            holder.nameText.setText(magazines.get(i).getMn());
            String coverUrl = ApiServiceFactory.url("https://cdn.covers.example/" + magazines.get(i).getAn_lmi());
            imageLoader.loadThumbnail(coverUrl, holder.coverImage);
            holder.cardView.setOnClickListener(new MagazineClickListener(magazines.get(i).getMid()));
        }
        // Example with card params of 308 x 520: in a category screen the cover spans the card's
        // full width and is 520 tall, elsewhere it is exactly 308 x 520. In both cases the title
        // is 308 wide, so long names wrap under the cover.
        if (cardLayoutParams != null) {
            if (context instanceof MagazineCategoryActivity) {
                holder.coverImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, cardLayoutParams.height));
            } else {
                holder.coverImage.setLayoutParams(cardLayoutParams);
            }
            holder.nameText.setLayoutParams(new LinearLayout.LayoutParams(cardLayoutParams.width, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * A non-static inner class, so it reads magazineType, categoryName and context from the
     * adapter at click time.
     */
    public class MagazineClickListener implements View.OnClickListener {

        private String magazineId;

        public MagazineClickListener(String magId) {
            magazineId = magId;
        }

        @Override
        public void onClick(View v) {
            // Analytics is sent only for the MagData types and only when a category name was
            // given. The issue screen opens for every type.
            if (magazineType == 0 || magazineType == 3
                    || magazineType == 4
                    || magazineType == 11
                    || magazineType == 5) {
                if (categoryName != null) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("OS", "Android");
                    map.put("Action", "CP - " + categoryName + " - Magazine Click");
                    map.put("Page", "Category Page");
                    map.put("Type", "Magazine Page");
                    AppUtils.trackAppClick(context, map);
                }
            }
            Intent intent = new Intent(context, IssueActivityNew.class);
            // The id comes from getObjectID, getMagid or getMid depending on the type.
            intent.putExtra("magazine_id", magazineId);
            context.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        if (magazineType == 0 || magazineType == 3
                || magazineType == 4
                || magazineType == 11
                || magazineType == 5) {
            return magDataList.size();
        } else if (magazineType == 1) {
            return searchMagazines.size();
        } else if (magazineType == 2) {
            return magazines.size();
        }
        return 0;
    }

    @Override
    public void onViewRecycled(MagazineViewHolder holder) {
        // Clearing the Glide request stops a slow load for the old row from landing in the reused
        // cover. A failure here is printed and recycling goes on.
        if (holder != null && holder instanceof MagazineViewHolder) {
            ImageView imageView = holder.coverImage;
            if (imageView != null) {
                try {
                    Glide.with(context).clear(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onViewRecycled(holder);
    }

    /**
     * Sizes cards from the window size, the screen_type string resource and the orientation;
     * nothing is set when the context is null. Example: a portrait window of 1080 x 2340 with a
     * screen type other than 2 or 3 gives 1080 / 3.5 = 308 wide. The height is 2340 / 4.5 = 520,
     * or 2340 / 5.1 = 458 when the aspect ratio is above 1.70.
     */
    public void computeCardSize(Context view) {
        displayMetrics = new DisplayMetrics();
        float aspectRatio = 0;
        if (view != null) {
            if (displayMetrics != null) {
                aspectRatio = AppUtils.getScreenAspectRatio(view, displayMetrics.heightPixels, displayMetrics.widthPixels);
            }
            ((Activity) view).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            String screenType = view.getResources().getString(R.string.screen_type);
            if (AppUtils.getOrientation(view) == Configuration.ORIENTATION_PORTRAIT) {
                if (screenType.equals("2") || screenType.equals("3")) {
                    // Example for screen type 2 or 3 in portrait at 1600 x 2560: 1600 / 4.5 = 355
                    // wide and 2560 / 5.2 = 492 tall, since the int cast drops the fraction.
                    cardLayoutParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 4.5), (int) (displayMetrics.heightPixels / 5.2));
                } else {
                    if (aspectRatio > 1.70) {
                        cardLayoutParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 3.5), (int) (displayMetrics.heightPixels / 5.1));
                    } else {
                        cardLayoutParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 3.5), (int) (displayMetrics.heightPixels / 4.5));
                    }
                }
            } else {
                if (screenType.equals("2") || screenType.equals("3")) {
                    // Example for screen type 2 or 3 in landscape at 2560 x 1600: 2560 / 6.5 = 393
                    // wide and 1600 / 3 = 533 tall.
                    cardLayoutParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 6.5), (int) (displayMetrics.heightPixels / 3));
                } else {
                    cardLayoutParams = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 3.5), (int) (displayMetrics.heightPixels / 4.5));
                }
            }
        }
    }
}
