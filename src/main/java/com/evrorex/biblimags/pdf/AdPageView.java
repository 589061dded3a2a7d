package com.evrorex.biblimags.pdf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

/**
 * Reader position showing an ad page as an image stored in the ads folder.
 */
public class AdPageView extends FrameLayout {

	private final ImageView adImage;

	public AdPageView(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		adImage = new ImageView(context);
		adImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(adImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Drops the image of the ad shown before. */
	public void resetAdPage() {
		adImage.setImageBitmap(null);
	}

	/** Shows adPath/imageName when that file exists. */
	public void setPageTempImage(String adPath, String imageName) {
		File image = new File(adPath + "/" + imageName);
		if (image.exists()) {
			adImage.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
		}
	}
}
