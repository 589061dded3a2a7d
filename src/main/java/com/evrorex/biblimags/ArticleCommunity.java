/*
 * Shows the ArticleOverlay guide screen using the mode and spot given in the intent, and stores
 * false under "toolkit_firstTime". A tap on the layout closes it.
 */
package com.evrorex.biblimags;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evrorex.biblimags.utils.PreferenceHelper;

public class ArticleCommunity extends Activity {
	private RelativeLayout layout;

	/**
	 * Closes the screen. It takes a View so it can serve as a click handler.
	 */
	public void onClicked(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Full screen is used only when "isFullScreen" is present and true.
		if (getIntent().hasExtra("isFullScreen") && getIntent().getBooleanExtra("isFullScreen", false))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.article_circle_draw);
		layout = (RelativeLayout) findViewById(R.id.articlecircleoverlayout);
		ArticleOverlay circleView = (ArticleOverlay) findViewById(R.id.circleView1);
		// Without extras the mode is 1 and the centre is (-1, -1), which places the circle at the
		// view's top-left edge.
		circleView.setCenter(getIntent().getIntExtra("i", 1), getIntent().getFloatExtra("x", -1), getIntent().getFloatExtra("y", -1));
		PreferenceHelper.getInstance(this).putBoolean("toolkit_firstTime", false);

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();

			}
		});

	}
}
