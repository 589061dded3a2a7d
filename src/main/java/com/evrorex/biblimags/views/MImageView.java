/*
 * Recomputes the image matrix both when the view gets a new frame and when a new drawable arrives,
 * because the scale depends on both sizes. With any other scale type, the superclass's own scaling
 * is left untouched.
 */
package com.evrorex.biblimags.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view for banners and covers. With the MATRIX scale type it scales the image to cover the
 * whole view and keeps its top left corner, so a banner is cut at the bottom or the right only.
 */
public class MImageView extends AppCompatImageView {

    public MImageView(Context context) {
        super(context);
    }

    public MImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        coverWithTopCrop();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        coverWithTopCrop();
    }

    private void coverWithTopCrop() {
        Drawable drawable = getDrawable();
        // Skips a view not yet laid out and drawables without an intrinsic size, such as plain
        // colours, where no ratio can be formed.
        if (getScaleType() != ScaleType.MATRIX || drawable == null || getWidth() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger ratio makes the image cover both sides. A 1000x500 image in a 400x400 view
        // scales by 0.8 to 800x400, and with no translation the right 400 pixels are cut.
        float scale = Math.max((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }
}
