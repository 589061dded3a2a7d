/*
 * A LinearLayout that paints a translucent tinted layer over its children, with a clear circle at
 * a chosen point and explanatory text. The layer is cached in a bitmap. dispatchDraw draws the
 * children, recomputes sizes from the view's height and width, renders the bitmap only when the
 * cache is empty, and draws it on top. onLayout and setCenter empty the cache so the next draw
 * renders it again. Modes 1 to 3 draw a heading, a bar, a message and the hole. Mode 4 draws a
 * heading, a bar, an image and a tip, with no hole.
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

public class ArticleOverlay extends LinearLayout {
    /**
     * The current mode (what to display over the circle)
     */
    int mode = 1;
    /**
     * Contains the final rendered overlay
     */
    private Bitmap overlayBitmap;

    /**
     * Center coordinates
     */
    int centerX, centerY;
    /**
     * Dimensions
     */
    int unit, headerTextSize, subtitleTextSize, captionTextSize, iconPadding, contentWidth, textTop, textLeft;

    public ArticleOverlay(Context context) {
        super(context);
    }

    public ArticleOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    /**
     * Draws the text into the given box, cut to the lines that fit and ended with "..." when shortened
     */
    public static void drawFittedText(Canvas canvas, TextPaint textPaint, float x, float y, float width, float height, String text, Layout.Alignment align) {
        // y and height are both top-down coordinates, so the space available is height minus y.
        // For example, y=180 and height=240 leave 60 px. width is likewise a right edge measured
        // against x.
        float useableHeight = height - y;

        // Available width
        int useableWidth = (int) Math.abs(width - x);
        StaticLayout layout = new StaticLayout(text, textPaint, useableWidth, align, 1.0f, 0f, false);

        // Lines that are not too high
        int lineCount = layout.getLineCount();
        int lineMax = -1;
        // Keeps the last line whose bottom fits and stops at the first line that does not. If even
        // the first line is too tall, lineMax stays -1 and nothing is drawn.
        for (int i = 0; i < lineCount; i++) {
            if (layout.getLineBottom(i) <= useableHeight) {
                lineMax = i;
            } else {
                break;
            }
        }
        if (lineMax < 0) {
            return;
        }

        String toFit = text;

        int cutEnd;
        try {
            // getLineEnd gives the character offset just past the last line that fits. If it
            // throws, the full text is kept.
            cutEnd = layout.getLineEnd(lineMax);
        } catch (Throwable t) {
            // Fallback in case anything goes wrong
            cutEnd = text.length();
        }

        // Do not cause an exception on substring
        cutEnd = Math.max(0, cutEnd);

        // Get the reduced text
        toFit = toFit.substring(0, cutEnd);

        // Stop on minimum reduction
        if (toFit.length() < "XXX".length()) {
            return;
        }

        // Append "..." if not already at end
        if (toFit.length() < text.length()) {
            // When text was cut, its last three characters are replaced by "...", so the length is
            // unchanged. For example, a 40-character cut becomes 37 characters plus "...".
            toFit = toFit.substring(0, Math.max(0, toFit.length() - "XXX".length()));
            toFit = toFit + "...";
        }

        // Perform the actual drawing
        layout = new StaticLayout(toFit, textPaint, useableWidth, align, 1.0f, 0f, false);

        // Translating to (x, y) makes the layout, which draws from its own origin, land at the
        // box's corner. restore undoes the translation.
        canvas.save();
        canvas.translate(x, y);

        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Computes the dimensions for the current view
     */
    private void computeDimensions() {
        // Every size is derived from the current view size. For a 720x1320 view: unit 30, header
        // 30, subtitle 44, caption 29, textTop 188, contentWidth 240.
        unit = getHeight() / 44;
        headerTextSize = getHeight() / 44;
        subtitleTextSize = getHeight() / 30;
        captionTextSize = getHeight() / 45;
        iconPadding = unit;
        textTop = getHeight() / 7;
        contentWidth = getWidth() / 3;
        int contentCaptionWidth = getHeight() / 3;
        textLeft = unit;
        getHeight();
    }

    /**
     * Render the overlay bitmap
     */
    protected void drawOverlay() {
        // The cache covers the whole view. Bitmap.createBitmap throws if the width or height is
        // zero.
        overlayBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overlayBitmap);

        RectF rect = new RectF(0, 0, getWidth(), getHeight());

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        // The tint is drawn at alpha 210 of 255, about 82% opaque.
        paint.setAlpha(210);
        canvas.drawRect(rect, paint);

        Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setAntiAlias(false);
        barPaint.setColor(getResources().getColor(R.color.followingColor));
        // paint is reused as an eraser. With a transparent colour and SRC_OUT, any shape drawn
        // with it clears the pixels beneath it to transparent.
        paint.setColor(android.graphics.Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        int cy = getWidth() / 2;
        int cx = getHeight() / 2;
        TextPaint headerPaint = new TextPaint();
        headerPaint.setAntiAlias(true);
        headerPaint.setColor(Color.WHITE);
        headerPaint.setTextSize(headerTextSize);
        headerPaint.setFakeBoldText(true);
        headerPaint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        headerPaint.setDither(true);
        TextPaint subtitlePaint = new TextPaint();
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setColor(Color.WHITE);
        subtitlePaint.setTextSize(subtitleTextSize);
        subtitlePaint.setFakeBoldText(true);
        subtitlePaint.setDither(true);
        TextPaint captionPaint = new TextPaint();
        captionPaint.setAntiAlias(true);
        captionPaint.setColor(Color.WHITE);
        captionPaint.setTextSize(captionTextSize);
        captionPaint.setDither(true);
        TextPaint tipsHeader = new TextPaint();
        tipsHeader.setAntiAlias(true);
        tipsHeader.setColor(Color.WHITE);
        tipsHeader.setTextSize(headerTextSize);
        tipsHeader.setFakeBoldText(true);
        tipsHeader.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        tipsHeader.setDither(true);
        if (mode == 1) {
            // The hole's radius comes from the radius1 dimension resource.
            int i = getResources().getDimensionPixelSize(R.dimen.radius1);
            // The heading's band runs from unit*6 to unit*8. With unit 30 that is y=180 to 240.
            drawFittedText(canvas, subtitlePaint, unit, unit * 6, getWidth(), unit * 8, "PAGEFOLD COMMUNITY", Layout.Alignment.ALIGN_NORMAL);
            // The bar is 10 px tall, from unit*8+20 to unit*8+30. With unit 30, iconPadding 30 and
            // contentWidth 240, it spans x=30 to 270 and y=260 to 270.
            canvas.drawRect(unit, (unit * 8) + 20, contentWidth + iconPadding, (unit * 8) + 30, barPaint);
            // The message starts below textTop + width + unit, which is 188 + 720 + 30 = 938 for a
            // 720x1320 view. It runs to the bottom of the view and to one unit from the right
            // edge.
            drawFittedText(canvas, headerPaint, textLeft, textTop + getWidth() + unit, getWidth() - unit, getHeight(), "CLIP ANY PAGE AND SHARE WITH YOUR FRIENDS ON PAGEFOLD COMMUNITY", Layout.Alignment.ALIGN_NORMAL);
            // The circle is drawn after the text, so it clears the tint and any text inside it and
            // shows the children beneath.
            canvas.drawCircle(centerX, centerY, i, paint);
        } else if (mode == 2) {
            int i = getResources().getDimensionPixelSize(R.dimen.radius1);
            drawFittedText(canvas, subtitlePaint, unit, unit * 6, getWidth(), unit * 8, "PAGEFOLD COMMUNITY", Layout.Alignment.ALIGN_NORMAL);
            canvas.drawRect(unit, (unit * 8) + 20, contentWidth + iconPadding, (unit * 8) + 30, barPaint);
            drawFittedText(canvas, headerPaint, textLeft, textTop + getWidth() + unit, getWidth() - unit, getHeight(), "Share this article with your friends on Pagefold Community", Layout.Alignment.ALIGN_NORMAL);
            canvas.drawCircle(centerX, centerY, i, paint);
        } else if (mode == 3) {
            int i = getResources().getDimensionPixelSize(R.dimen.radius1);
            drawFittedText(canvas, subtitlePaint, unit, unit * 6, getWidth(), unit * 8, "PAGEFOLD COMMUNITY", Layout.Alignment.ALIGN_NORMAL);
            canvas.drawRect(unit, (unit * 8) + 20, contentWidth + iconPadding, (unit * 8) + 30, barPaint);
            drawFittedText(canvas, headerPaint, textLeft, textTop + getWidth() + unit, getWidth() - unit, getHeight(), "Clip any page and share it with your friends on Pagefold Community\n", Layout.Alignment.ALIGN_NORMAL);
            canvas.drawCircle(centerX, centerY, i, paint);
        } else if (mode == 4) {


            // The two heading lines use the bands unit to unit*3 and unit*3 to unit*5.
            drawFittedText(canvas, headerPaint, unit, unit, getWidth(), unit * 3, "HOW TO POST", Layout.Alignment.ALIGN_NORMAL);
            drawFittedText(canvas, subtitlePaint, unit, unit * 3, getWidth(), unit * 5, "IN COMMUNITY?", Layout.Alignment.ALIGN_NORMAL);
            canvas.drawRect(unit, (unit * 5) + 30, contentWidth + iconPadding, (unit * 7) - iconPadding - 10, barPaint);
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.post_tips);
            // The image spans from iconPadding to width minus iconPadding. Its height is scaled by
            // the image's aspect ratio. For example, a 600x300 image in a 720-wide view with
            // iconPadding 30 gets 690*300/600 = 345 px, from y=188 to 533.
            canvas.drawBitmap(bmp, null, new Rect(iconPadding, textTop, getWidth() - iconPadding, textTop + (getWidth() - iconPadding) * bmp.getHeight() / bmp.getWidth()), null);
            // The tip text starts one unit below the bottom of the image.
            drawFittedText(canvas, tipsHeader, textLeft, textTop + (getWidth() - iconPadding) * bmp.getHeight() / bmp.getWidth() + unit, getWidth(), getHeight(), "Tap on 'Community' icon from any magazine page or article to post the content to relevant groups.", Layout.Alignment.ALIGN_NORMAL);
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the overlay covers them.
        super.dispatchDraw(canvas);

        // Sizes are recomputed on every draw, before any render, so a fresh bitmap always uses the
        // current size.
        computeDimensions();

        if (overlayBitmap == null) {
            drawOverlay();
        }

        canvas.drawBitmap(overlayBitmap, 0, 0, null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Render the overlay again on the next draw
        overlayBitmap = null;
    }

    /**
     * i becomes the mode, and x and y are truncated to the pixel centre of the hole in view
     * coordinates. postInvalidate can be called from any thread.
     */
    public void setCenter(int i, float x, float y) {
        mode = i;
        centerX = (int) (x);
        centerY = (int) (y);

        // Drop the cached overlay and request a redraw
        overlayBitmap = null;
        postInvalidate();
    }

}
