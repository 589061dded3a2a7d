/*
 * A horizontal fling steps one position forward or back, and a confirmed single tap is passed to
 * the listener together with the page view. The current position and zoom are static, so they are
 * shared with other code and reset whenever a ReaderView is constructed. Every position change
 * goes through showIndex, which replaces the single child view and notifies the listener. A size
 * change rebuilds the current position after the layout pass.
 */
package com.evrorex.biblimags.pdf;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows the reader's adapter one position at a time, filling the whole view. A horizontal fling
 * moves to the next or previous position and a tap is reported to the listener.
 */
public class ReaderView extends AdapterView<Adapter> {

	/** The position on screen; PageAdapter loads images only around it. */
	public static int currentIndex = 0;
	/** Zoom of the page on screen; the pages are shown unzoomed. */
	public static float scale = 1.0f;

	/** Told when the shown position changes and when the page is tapped. */
	public interface ReaderListener {
		void onPageShown(int index);

		void onPageTapped(View pageView, float x, float y);
	}

	private Adapter adapter;
	private View current;
	private ReaderListener listener;
	private final GestureDetector gestureDetector;

	public ReaderView(Context context) {
		super(context);
		currentIndex = 0;
		scale = 1.0f;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is what lets the detector go on to report flings and taps
				// for the same gesture.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only a mostly horizontal fling turns the page; a negative velocityX means a
				// right-to-left swipe, which moves to the next position.
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					if (velocityX < 0) {
						moveToNext();
					} else {
						moveToPrevious();
					}
					return true;
				}
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (listener != null && current != null) {
					listener.onPageTapped(current, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public void setReaderListener(ReaderListener listener) {
		this.listener = listener;
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		if (adapter.getCount() > 0) {
			// A stale index is clamped into range: with currentIndex 7 and 5 items, position 4 is
			// shown; an empty adapter shows nothing.
			showIndex(Math.max(0, Math.min(currentIndex, adapter.getCount() - 1)));
		}
	}

	@Override
	public View getSelectedView() {
		return current;
	}

	@Override
	public void setSelection(int position) {
		// Out-of-range positions are ignored, so moving past either end does nothing and fires no
		// onPageShown.
		if (adapter != null && position >= 0 && position < adapter.getCount()) {
			showIndex(position);
		}
	}

	public void moveToNext() {
		setSelection(currentIndex + 1);
	}

	public void moveToPrevious() {
		setSelection(currentIndex - 1);
	}

	/** Rebuilds the position on screen, for example after the adapter's data changed. */
	public void refresh() {
		if (adapter != null && adapter.getCount() > 0) {
			showIndex(Math.min(currentIndex, adapter.getCount() - 1));
		}
	}

	private void showIndex(int index) {
		currentIndex = index;
		// The outgoing view is passed to getView as the convert view, so the adapter may reuse it;
		// that is why PageView.bindPage cancels loads and clears images.
		View old = current;
		// The "InLayout" variants change the children without requesting a layout themselves;
		// requestLayout and invalidate below do that once.
		removeAllViewsInLayout();
		current = adapter.getView(index, old, this);
		LayoutParams params = current.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(current, 0, params, true);
		requestLayout();
		invalidate();
		if (listener != null) {
			listener.onPageShown(index);
		}
	}

	/** A new size (the first layout, too) rebuilds the position on screen at that size. */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Posting delays the rebuild until after the current layout pass, so the new child is not
		// swapped in while layout is still running.
		post(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch is taken from the child and handled only by the gesture detector, so the
		// page views never receive touch events.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (current != null) {
			// The single child is always measured at exactly this view's size.
			current.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (current != null) {
			// The child fills the view; left and top are subtracted because layout coordinates are
			// relative to this view.
			current.layout(0, 0, right - left, bottom - top);
		}
	}
}
