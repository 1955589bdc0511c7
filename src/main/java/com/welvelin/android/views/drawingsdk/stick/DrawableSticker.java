package com.welvelin.android.views.drawingsdk.stick;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.TextPaint;

/**
 * A sticker that only shows a drawable, drawn through its own matrix. StickerHelper uses one to
 * measure the canvas scale and the size of text at the default caption size.
 */
public class DrawableSticker extends Sticker {
    private Drawable drawable;
    private Rect realBounds;
    // Measures the tag's name at the default caption size, 14 sp.
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        realBounds = new Rect(0, 0, getWidth(), getHeight());
        textPaint.setTextSize(14 * Resources.getSystem().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setBounds(realBounds);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * @return width in px of the tag's name at the default size, 0 without a tag
     */
    public int getTextWidth() {
        return Math.round(textPaint.measureText(getText()));
    }

    /**
     * @return height in px of one line of text at the default size
     */
    public int getTextHeight() {
        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        return metrics.descent - metrics.ascent;
    }

    private String getText() {
        return tag == null || tag.name == null ? "" : tag.name;
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public DrawableSticker setDrawable(@NonNull Drawable drawable) {
        this.drawable = drawable;
        realBounds.set(0, 0, getWidth(), getHeight());
        return this;
    }

    @NonNull
    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @NonNull
    @Override
    public DrawableSticker setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        drawable.setAlpha(alpha);
        return this;
    }
}
