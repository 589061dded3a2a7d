/*
 * Animates by redrawing itself. Each draw paints a 270-degree arc at the current start angle,
 * advances the angle and, while the view is visible, asks for another frame, so no animator or
 * timer is involved. The arc bounds are set in onSizeChanged, so a draw before the first size
 * change uses an empty rectangle.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate progress wheel: an arc that turns while the view is shown. The bar colour is set
 * by the screens to match their section.
 */
public class MProgress extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float startAngle;

    public MProgress(Context context) {
        this(context, null);
    }

    public MProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        barPaint.setColor(Color.DKGRAY);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = barPaint.getStrokeWidth();
        // Insets by a full stroke on each side so the round caps stay inside. A 100x80 view with
        // an 8-pixel stroke gets a centred 64-pixel square.
        float size = Math.min(w, h) - 2 * inset;
        bounds.set((w - size) / 2f, (h - size) / 2f, (w + size) / 2f, (h + size) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(bounds, startAngle, 270, false, barPaint);
        // About one turn a second at 60 frames a second.
        startAngle = (startAngle + 6) % 360;
        // Frames stop being scheduled once the view is hidden; the next draw after it becomes
        // visible starts the loop again.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
