/*
 * Registers itself as the pager's page-change listener and repaints only when a page is selected.
 * Scroll progress is ignored, so the filled dot jumps rather than slides. The dot count is read
 * from the adapter on every draw, so with no pager or no adapter nothing is drawn.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float mExtraSpacing;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Dot radius of 4 dp; the row spacing and the measured height both derive from it.
        radius = 4 * density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.GRAY);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.DKGRAY);
    }

    /**
     * Space added between two dots, besides their own width.
     */
    public void setmExtraSpacing(float extraSpacing) {
        this.mExtraSpacing = extraSpacing;
        invalidate();
    }

    /**
     * Detaches from any earlier pager first, so that pager stops moving this indicator. It then
     * moves the new pager to initialPosition and marks that dot at once, without waiting for a
     * callback.
     */
    public void setViewPager(ViewPager view, int initialPosition) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(initialPosition);
        currentPage = initialPosition;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // Centres sit 3 radii apart plus the extra spacing, so the gap between two dots is one
        // radius plus the extra. With radius 8 and no extra spacing, centres are 24 pixels apart.
        float step = 3 * radius + mExtraSpacing;
        // Centres the whole row. With a width of 200 and 3 dots the first centre is at (200 - 2 *
        // 24) / 2 = 76, then 100 and 124.
        float x = (getWidth() - (count - 1) * step) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * step, y, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is one diameter plus a stroke width plus vertical padding, while the width simply
        // follows the parent's spec.
        int height = (int) (2 * radius + strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
