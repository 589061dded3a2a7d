/*
 * Each instance shows one reader position as a full-size image with a left and a right progress
 * indicator overlaid in two equal halves. The owner first calls bindPage to point the view at a
 * page and then setPageTempImage to load it in the background. The loader picks one of four
 * abstract producers, depending on whether spread mode is on and whether a cached image exists for
 * the page. The result is applied only if the view is still bound to the same page and position,
 * so a reused view never shows a late image from an earlier binding.
 */
package com.evrorex.biblimags.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorex.pdfium.PdfiumCore;

import java.io.File;

/**
 * Base view of one reader position: the page image with a progress bar and text per half. A
 * subclass supplies the bitmaps, either rendered live or read from the cached page images in the
 * "split" folder of the edition.
 */
public abstract class PageView extends FrameLayout {

	/** Receives the bitmap of a page or spread; null when it could not be made. */
	public interface BitmapLoadedCallback {
		void onBitmapLoaded(Bitmap bitmap);
	}

	/**
	 * Protected so subclasses can read which page they are producing; bindPage changes it while a
	 * load may still be running.
	 */
	protected int pageNumber;
	private int position;
	private final Point size;
	private final String downloadPath;
	private final ImageView pageImage;
	private final ProgressBar leftProgressBar, rightProgressBar;
	private final TextView txtProgressLeft, txtProgressRight;
	/**
	 * At most one load is tracked; starting a new one or rebinding cancels the previous task.
	 */
	private AsyncTask<Void, Void, Bitmap> loadTask;

	public PageView(Context context, PdfiumCore pdfCore, Point size, String qualityFlag, String downloadPath,
					String zipPath, String layoutOrder) {
		super(context);
		this.size = size;
		this.downloadPath = downloadPath;
		setBackgroundColor(Color.WHITE);

		pageImage = new ImageView(context);
		pageImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(pageImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The progress row is centred vertically over the image; it is added after the image, so
		// it draws on top.
		LinearLayout progressRow = new LinearLayout(context);
		progressRow.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rowParams.gravity = Gravity.CENTER_VERTICAL;
		addView(progressRow, rowParams);
		LinearLayout left = new LinearLayout(context);
		LinearLayout right = new LinearLayout(context);
		left.setOrientation(LinearLayout.VERTICAL);
		right.setOrientation(LinearLayout.VERTICAL);
		// A width of 0 with weight 1 on both halves splits the row exactly in half, whatever text
		// the halves hold.
		progressRow.addView(left, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		progressRow.addView(right, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		leftProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		rightProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		txtProgressLeft = new TextView(context);
		txtProgressRight = new TextView(context);
		txtProgressLeft.setGravity(Gravity.CENTER);
		txtProgressRight.setGravity(Gravity.CENTER);
		left.addView(txtProgressLeft);
		left.addView(leftProgressBar);
		right.addView(txtProgressRight);
		right.addView(rightProgressBar);
		// The indicators start hidden; updateProgress is expected to reveal them while a load
		// runs.
		hideProgress();
	}

	public TextView gettxtProgressLft() {
		return txtProgressLeft;
	}

	public TextView gettxtProgressRht() {
		return txtProgressRight;
	}

	public ProgressBar getLeftProgressBar() {
		return leftProgressBar;
	}

	public ProgressBar getRightProgressBar() {
		return rightProgressBar;
	}

	/**
	 * Points this view at a page (single mode) or at the spread whose left page is pageNumber. The
	 * old image is dropped; setPageTempImage loads the new one.
	 */
	public void bindPage(int pageNumber, int position, int pageIndex, int pageOffset) {
		// cancel(false) does not interrupt work already running, but a cancelled AsyncTask never
		// reaches onPostExecute, so its bitmap is discarded.
		if (loadTask != null) {
			loadTask.cancel(false);
			loadTask = null;
		}
		this.pageNumber = pageNumber;
		this.position = position;
		// Clearing the old bitmap stops a recycled view from briefly showing the previous page.
		pageImage.setImageBitmap(null);
		hideProgress();
	}

	/**
	 * Loads the image of the bound page in the background: the cached page image when the split
	 * folder has one, else a live render. Spread mode (viewMode 2 without autoAdvance) merges two
	 * pages, position 0 being the opening spread.
	 */
	public void setPageTempImage(final int pageNumber, final int position, int pageIndex) {
		// The context must be a PDFActivity, or this cast throws; its viewMode, autoAdvance and
		// screenWidth decide the size and mode.
		final PDFActivity activity = (PDFActivity) getContext();
		// The view's own size once laid out, else the size it was made for, else the screen's.
		final int width = getWidth() > 0 ? getWidth() : size.x > 0 ? size.x : activity.screenWidth;
		// For example, before the first layout getWidth() is 0, so a size of 800x0 gives width 800
		// and falls back to the display's height in pixels.
		final int height = getHeight() > 0 ? getHeight() : size.y > 0 ? size.y : getResources().getDisplayMetrics().heightPixels;
		final String split = downloadPath + "/split";
		final boolean spread = activity.viewMode == 2 && !activity.autoAdvance;
		// The cache check uses only the left page number, as a file name directly under the split
		// folder; it runs on the calling thread.
		final boolean cached = new File(split + "/" + pageNumber).exists();
		// Progress is reset to 0 of 1 and marked as the first update before the background work
		// begins.
		updateProgress(0, 1, true, 0);
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		loadTask = new AsyncTask<Void, Void, Bitmap>() {
			private Bitmap loaded;

			@Override
			protected Bitmap doInBackground(Void... voids) {
				// The subclass hands over its bitmap through this callback; doInBackground returns
				// whatever arrived before the producer returned, so a producer that delivers later
				// leaves the result null.
				BitmapLoadedCallback callback = new BitmapLoadedCallback() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap) {
						loaded = bitmap;
					}
				};
				// Position 0 gives phase 0 for the opening spread; any other position gives phase
				// 1.
				int phase = position == 0 ? 0 : 1;
				// Spread mode with a cache file reads from the split folder, spread mode without
				// one renders live, and single mode does the same choice for one page.
				if (spread && cached) {
					loadSpreadFromCache(callback, width, height, 0, 0, width, height, position, split, phase);
				} else if (spread) {
					renderSpreadPatch(callback, width, height, 0, 0, width, height, position, phase);
				} else if (cached) {
					loadPageFromCache(callback, width, height, width, height, width, height, split);
				} else {
					renderPage(callback, width, height, 0, 0, width, height);
				}
				return loaded;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// The values captured at launch are compared with the current binding, so a result
				// that arrives after bindPage moved the view elsewhere is dropped.
				if (PageView.this.pageNumber == pageNumber && PageView.this.position == position) {
					pageImage.setImageBitmap(bitmap);
					hideProgress();
				}
			}
		}.executeOnExecutor(new ThreadPerTaskExecutor());
	}

	private void hideProgress() {
		txtProgressLeft.setVisibility(View.GONE);
		txtProgressRight.setVisibility(View.GONE);
		leftProgressBar.setVisibility(View.GONE);
		rightProgressBar.setVisibility(View.GONE);
	}

	protected abstract void renderPage(BitmapLoadedCallback loadedCallback, int screenWidth, int screenHeight,
									   int offsetX, int offsetY, int screenSliceWidth, int screenSliceHeight);

	protected abstract void loadSpreadFromCache(BitmapLoadedCallback loadedCallback, int screenWidth, int screenheight,
												int offsetX, int offsetY, int mainWidth, int mainHeight, int pageCount,
												String split, int phase);

	protected abstract void renderSpreadPatch(BitmapLoadedCallback loadedCallback, int screenWidth, int screenHeight,
											  int offsetX, int offsetY, int mainWidth, int mainHeight, int pageCount,
											  int phase);

	protected abstract void loadPageFromCache(BitmapLoadedCallback loadedCallback, int maxScale, int defaultScale,
											  int mainWidth, int mainHeight, int screenWidth, int screenHeight,
											  String split);

	/**
	 * Called on the UI thread at load start with progress 0, progressFor 1, isFirstTime true and
	 * flag 0.
	 */
	protected abstract void updateProgress(int progress, int progressFor, boolean isFirstTime, int flag);
}
