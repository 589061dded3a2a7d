/*
 * Wraps Glide requests that load a URL into an ImageView in several styles: blurred, with a
 * placeholder, with a half-size preview pass, without animation, disk-cached or circular. A
 * blocking bitmap fetch is also included. Each method builds a fresh request from the stored
 * context and starts it at once.
 */
package com.evrorex.biblimags.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.evrorex.biblimags.R;

import java.util.concurrent.ExecutionException;

public class ImageLoader {




    /**
     * Used for every Glide.with call and, in loadCircularImage, for resources. Glide ties each
     * request's lifecycle to this context.
     */
    Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Uses BlurTransformation with its no-argument defaults. Unlike the view loaders below, it
     * sets no placeholder.
     */
    public void loadBlurredImage(String url, ImageView view) {
        // the request loads with a blur transformation
        RequestOptions options = RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation());
        RequestBuilder<Drawable> builder = Glide.with(context).load(url);
        builder.apply(options);
        builder.into(view);
    }

    public void loadThumbnail(String url, ImageView view) {
        RequestOptions imageOptions = new RequestOptions()
                .placeholder(R.drawable.thumb_image);

        RequestBuilder<Drawable> builder = Glide.with(context).load(url);
        // thumbnail(0.5F) also loads a half-resolution copy and shows it until the full image
        // arrives.
        builder.thumbnail(0.5F);
        builder.apply(imageOptions);
        builder.into(view);
    }

    public void loadThumbnailSized(String url, ImageView view, int width) {
        RequestOptions imageOptions = new RequestOptions()
                .placeholder(R.drawable.thumb_image);

        RequestBuilder<Drawable> builder = Glide.with(context).load(url);
        builder.thumbnail(0.5F);
        builder.apply(imageOptions);
        builder.into(view);
    }

    public void loadImageNoAnimation(String url, ImageView view) {
        // dontAnimate drops the transition, so the image replaces the placeholder at once.
        RequestOptions options = new RequestOptions().dontAnimate().placeholder(R.drawable.thumb_image);
        RequestBuilder<Drawable> builder = Glide.with(context).load(url);
        builder.apply(options);
        builder.into(view);
    }

    public void loadImageWithFade(String url, ImageView view) {
        RequestOptions imageOptions = new RequestOptions()
                .placeholder(R.drawable.thumb_image);

        RequestBuilder<Drawable> builder = Glide.with(context).load(url);
        builder.thumbnail(0.5F);
        builder.apply(imageOptions);
        builder.into(view);
    }

    public void loadImageCached(String url, ImageView view) {
        RequestOptions imageOptions = new RequestOptions()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.thumb_image);

        RequestBuilder<Drawable> builder = Glide.with(context).load(url);
        builder.thumbnail(0.5F);
        builder.apply(imageOptions);
        builder.into(view);
    }

    public void loadCircularImage(String url, ImageView view) {
        // circleCrop crops the bitmap to a circle, and the target below shows it through a
        // circular drawable as well.
        RequestOptions imageOptions = new RequestOptions()
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.top_user_profile_circle);
        // asBitmap makes the target receive a Bitmap, which RoundedBitmapDrawableFactory needs.
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
        builder.load(url);
        builder.apply(imageOptions);
        builder.into(new BitmapImageViewTarget(view) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Overrides the default target behaviour of setting the bitmap directly,
                        // and shows it through a circular drawable instead.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        view.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * Blocks until the image is loaded, so it must not run on the main thread. The image is
     * requested at its original size.
     */
    public Bitmap fetchBitmap(String url) throws ExecutionException, InterruptedException {

        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
        builder.load(url);
        // get() waits for the result and wraps a load failure in ExecutionException. An interrupt
        // while waiting throws InterruptedException.
        return builder.submit().get();
    }


}
