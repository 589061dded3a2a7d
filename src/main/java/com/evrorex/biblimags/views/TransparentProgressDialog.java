/*
 * Dialog showing a 30 dp spinner image rotating over a fixed background image on a transparent
 * window. The constructor builds the window and its views; show posts the rotation to the spinner,
 * then shows the dialog.
 */
package com.evrorex.biblimags.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.utils.AppUtils;

public class TransparentProgressDialog extends Dialog {

	private ImageView spinner;

	public TransparentProgressDialog(Context context) {
		// The one-argument form clears the dim behind the window.
		this(context, true);
	}

	@Override
	public void show() {
		try {

			// The rotation is queued on the spinner rather than run directly, so it starts after
			// super.show below.
			spinner.post(new Runnable() {
				@Override
				public void run() {
					// The pivot is at half the view's own width and height, so the image spins
					// about its centre at one turn per 1000 ms, repeating forever at constant
					// speed.
					RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF,
							0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					rotateAnimation.setInterpolator(new LinearInterpolator());
					rotateAnimation.setRepeatCount(Animation.INFINITE);
					rotateAnimation.setDuration(1000);
					spinner.setAnimation(rotateAnimation);
					spinner.startAnimation(rotateAnimation);
				}
			});
			super.show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public TransparentProgressDialog(Context context, boolean clearDim) {
		super(context, R.style.TransparentProgressDialog);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		getWindow().setAttributes(lp);
		if (clearDim) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setTitle(null);
		setCancelable(true);
		setOnCancelListener(null);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		// Both images share a 30 dp square frame and are added in order, so the spinner draws over
		// progressBack.
		int heightWidth = (int) AppUtils.dpToPixels(30, context);
		LayoutParams params = new LayoutParams(heightWidth, heightWidth);
		FrameLayout rootContainer = new FrameLayout(context);

		ImageView progressBack = new ImageView(context);
		progressBack.setImageResource(R.drawable.evrorex_progress_back);
		rootContainer.addView(progressBack);

		spinner = new ImageView(context);
		spinner.setImageResource(R.drawable.evrorex_progress_fore);
		rootContainer.addView(spinner);

		layout.addView(rootContainer, params);
		addContentView(layout, params);
	}
}
