/*
 * One paint serves both the ring and the dot: each draw sets it to stroke for the ring, then to
 * fill for the dot. The checked flag changes only through setChecked, which also requests a
 * redraw.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round check mark: an outlined circle, filled when checked. It changes only through setChecked;
 * taps go to the click listener the screen sets, which decides the new state.
 */
public class CircleCheckBox extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public CircleCheckBox(Context context) {
        this(context, null);
    }

    public CircleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Insetting by the stroke width keeps the ring inside the view. For example, a 48-pixel
        // square at density 2 has a 4-pixel stroke and a radius of 24 - 4 = 20.
        float radius = Math.min(cx, cy) - paint.getStrokeWidth();
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, radius, paint);
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            // The dot is 60 percent of the ring radius, 12 pixels in that example, which leaves a
            // gap between dot and ring.
            canvas.drawCircle(cx, cy, radius * 0.6f, paint);
        }
    }
}
