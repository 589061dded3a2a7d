/*
 * Draws a translucent coloured overlay with intro text on top of the layout's children and cuts a
 * transparent circle through it at a chosen point. dispatchDraw draws the children, recomputes
 * sizes from the current height and width, then builds the overlay bitmap if none is cached and
 * draws it on top. onLayout and setCenter drop the cache, so the next draw rebuilds it at the new
 * size or centre. communityMode picks a centred header with two body lines, or a left-aligned
 * header with a bar, an image and a description.
 */
package com.evrorex.biblimags;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CircleOverlayView extends LinearLayout {

    /**
     * This is the cached overlay; null means the next draw rebuilds it.
     */
    private Bitmap overlayBitmap;
    /**
     * The circle centre is in view pixels, truncated from the floats given to setCenter.
     */
    int centerX;
    int centerY;
    int unit;
    boolean communityMode = false;
    int columnWidth;
    int rowHeight;

    int textLeft;
    int textTop;

    int imageTop;
    int largeTextSize;
    int smallTextSize;

    int bodyTextSize;
    int padding;

    /**
     * Fits text into the box from (x, y) to (maxX, maxY) and ends it with "..." when cut. It needs
     * at least one full line that fits and at least three characters. For example, a 100-char text
     * whose first two lines end at char 60 draws chars 0 to 56 plus "...".
     */
    public static void drawEllipsizedText(Canvas canvas, TextPaint textPaint, float x, float y,
                                          float maxX, float maxY, String text, Layout.Alignment alignment) {
        float width = Math.abs(maxX - x);
        float height = maxY - y;

        final StaticLayout staticLayout = new StaticLayout(text, textPaint, (int) width, alignment, 1.0f, 0.0f, false);

        int i = 0;
        // get line number where text starts to exceed available height
        for (i = 0; i < staticLayout.getLineCount(); i++) {
            int lineBaseline = staticLayout.getLineBottom(i);
            if (lineBaseline > height) {
                break;
            }
        }
        i -= 1;

        if (i < 0) {
            return;
        }

        int end;
        // If the line index is rejected, the whole text is used.
        try {
            end = staticLayout.getLineEnd(i);
        } catch (Throwable e) {
            end = text.length();
        }

        String truncated = text.substring(0, Math.max(0, end));
        // Strings shorter than three characters are never drawn.
        if (truncated.length() < 3) {
            return;
        }
        if (truncated.length() < text.length()) {
            truncated = truncated.substring(0, Math.max(0, truncated.length() - 3)) + "...";
        }

        StaticLayout layout = new StaticLayout(truncated, textPaint, (int)Math.abs(width), alignment, 1.0f, 0.0f, false);

        // Translating inside save/restore places the layout at (x, y) without shifting later
        // drawing on the shared canvas.
        canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restore();
    }

    public CircleOverlayView(Context context) {
        super(context);
    }

    public CircleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * All sizes scale with the view. Height 880 and width 600 give unit 20, small text 20, large
     * 29, body 19, imageTop 125, rowHeight 293, textTop 440 and columnWidth 200.
     */
    private void updateDimensions()
    {
        unit = getHeight() / 44;
        smallTextSize = getHeight() / 44;
        largeTextSize = getHeight() / 30;
        bodyTextSize = getHeight() / 45;
        padding = unit;
        imageTop = getHeight() / 7;
        columnWidth = getWidth() / 3;
        rowHeight = getHeight() / 3;
        textLeft = unit;
        textTop = getHeight() / 2;
    }

    protected void drawOverlay() {

        // The bitmap matches the view size; a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        overlayBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas overlayCanvas = new Canvas(overlayBitmap);

        RectF rectF = new RectF(0, 0, getWidth(), getHeight());

        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(getResources().getColor(R.color.colorPrimary));
        // An alpha of 210 out of 255 leaves the children faintly visible beneath.
        backgroundPaint.setAlpha(210);
        overlayCanvas.drawRect(rectF, backgroundPaint);

        Paint rect = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect.setAntiAlias(false);
        rect.setColor(getResources().getColor(R.color.followingColor));

        backgroundPaint.setColor(Color.TRANSPARENT);
        // With SRC_OUT and a transparent source colour, anything this paint draws clears the
        // destination to fully transparent; the circle at the end uses it to punch the hole.
        backgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        int halfWidth = getWidth() / 2;
        getHeight();
        // The radius is a fixed pixel dimension and does not scale with the view.
        float radius =  getResources().getDimensionPixelSize(R.dimen.radius);

        TextPaint smallPaint = new TextPaint();
        smallPaint.setAntiAlias(true);
        smallPaint.setColor(Color.WHITE);
        smallPaint.setTextSize(smallTextSize);
        smallPaint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        smallPaint.setDither(true);

        TextPaint headerpaint = new TextPaint();
        headerpaint.setAntiAlias(true);
        headerpaint.setColor(Color.WHITE);
        headerpaint.setTextSize(largeTextSize);
        headerpaint.setFakeBoldText(true);
        headerpaint.setDither(true);

        TextPaint bodypaint = new TextPaint();
        bodypaint.setAntiAlias(true);
        bodypaint.setColor(Color.WHITE);
        bodypaint.setTextSize(bodyTextSize);
        bodypaint.setDither(true);
        if (communityMode) {
            drawEllipsizedText(overlayCanvas, smallPaint, unit, unit, getWidth(), unit * 3, "INTRODUCING", Layout.Alignment.ALIGN_CENTER);
            drawEllipsizedText(overlayCanvas, headerpaint, unit, unit * 3, getWidth(), unit * 5, "READORA COMMUNITY", Layout.Alignment.ALIGN_CENTER);

            drawEllipsizedText(overlayCanvas, bodypaint, unit * 2 + columnWidth, imageTop + rowHeight/3, getWidth(), imageTop + rowHeight, "Welcome to Readora Community", null);
            drawEllipsizedText(overlayCanvas, bodypaint, unit * 2 + columnWidth, textTop + rowHeight/3, getWidth(), textTop + rowHeight, "Welcome to Readora Community", null);
        } else {
            drawEllipsizedText(overlayCanvas, smallPaint, unit, unit, getWidth(), unit * 3, "INTRODUCING", Layout.Alignment.ALIGN_NORMAL);
            drawEllipsizedText(overlayCanvas, headerpaint, unit, unit * 3, getWidth(), unit * 5, "READORA COMMUNITY", Layout.Alignment.ALIGN_NORMAL);

            overlayCanvas.drawRect(unit, unit * 5 + 3*10, columnWidth + padding, unit * 7 - padding - 10, rect);
            // The image is scaled into a box from (padding, imageTop) whose height equals the view
            // width.
            overlayCanvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.interest), null, new Rect(padding, imageTop, getWidth(), imageTop + getWidth()), null);

            // The description starts one unit below the image and is cut with "..." at the bottom
            // of the view.
            drawEllipsizedText(overlayCanvas, smallPaint, textLeft, imageTop + getWidth() + unit, getWidth(), getHeight(), "An all-new exciting destination to follow all your favorite groups, curate what you love, interact with your friends and stay updated about everything under the sun!",  Layout.Alignment.ALIGN_NORMAL);
        }
        // The hole is punched last, so any text or image under the circle is cleared as well.
        overlayCanvas.drawCircle(centerX, centerY, radius, backgroundPaint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first so the overlay bitmap covers them.
        super.dispatchDraw(canvas);
        // Sizes are refreshed on every draw but only take effect when the bitmap is rebuilt.
        updateDimensions();
        if (overlayBitmap == null) {
            drawOverlay();
        }
        canvas.drawBitmap(overlayBitmap, 0, 0, null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Every layout pass drops the cache so the overlay follows the new size.
        overlayBitmap = null;
    }

    public void setCenter(boolean community, float x, float y) {
        communityMode = community;
        centerX = (int)x;
        centerY = (int)y;
        overlayBitmap = null;
        // postInvalidate lets setCenter be called from a non-UI thread.
        postInvalidate();
    }

    @Override
    public boolean isInEditMode() {
        // This always reports edit mode to any code that checks it.
        return true;
    }
}
