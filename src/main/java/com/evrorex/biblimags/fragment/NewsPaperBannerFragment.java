/*
 * Shows one newspaper banner image. onCreateView inflates the layout, keeps the ImageView and
 * starts an asynchronous banner load on BaseAsyncTask.executor. When the load returns at least one
 * banner while the fragment is still attached, Glide loads the first banner's image into that view
 * with full disk caching and a placeholder.
 */
package com.evrorex.biblimags.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.models.Banners;
import com.evrorex.biblimags.task.BannerLoadTask;
import com.evrorex.biblimags.utils.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class NewsPaperBannerFragment extends Fragment{

    private ImageView bannerImage;
    private Context context;
    ArrayList<Banners> banners = new ArrayList();

    public void loadBanners(){
        // An anonymous BannerLoadTask whose onBannersLoaded override receives the loaded list; it
        // is run with no parameters.
        new BannerLoadTask(getContext()){
            @Override
            public void onBannersLoaded(List<Banners> data){
                // A null or empty result, or a fragment no longer attached, leaves the placeholder
                // image as it was.
                if(data != null && data.size() > 0 && isAdded()){
                    banners.clear();
                    // DiskCacheStrategy.ALL caches both the source and the transformed image, and
                    // thumb_image shows until the load finishes.
                    RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.thumb_image);
                    // Only the first banner is shown, and Glide is bound to the context stored in
                    // onAttach.
                    RequestBuilder<Drawable> builder = Glide.with(NewsPaperBannerFragment.this.context).load(data.get(0).getImage());
                    builder.apply(options);
                    builder.into(bannerImage);
                }
            }
        }.executeOnExecutor(BaseAsyncTask.executor, new Void[0]);
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.newspaper_banner,container,false);
        bannerImage = (ImageView) v.findViewById(R.id.img_news_paper_banner);
        // Started after bannerImage is assigned, because the callback loads into that view.
        loadBanners();
        return v;
    }
}
