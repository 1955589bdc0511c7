package com.welvelin.android.views.drawingsdk.stick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Dimension;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;

import com.welvelin.android.R;
import com.welvelin.android.bean.Template;
import com.socks.library.KLog;

/**
 * Sticker drawable which draws text using {@link StaticLayout}.
 */
public class TimeSticker extends Sticker {
    /**
     * Appended to the text when it still does not fit at the minimum size.
     */
    private final static String mEllipsis = "\u2026";
    private final Context context;
    private final TextPaint textPaint;
    private final Rect realBounds;
    private final Rect textRect;
    private StaticLayout staticLayout;
    private Alignment alignment;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;

    // Custom text size related properties
    private float minTextSizePixels;
    private float maxTextSizePixels;
    private Drawable drawable;

    public float getMinTextSizePixels() {
        return minTextSizePixels;
    }


    public TimeSticker(@NonNull final Context context) {
        this(context, null);
    }

    public TimeSticker(@NonNull final Context context, @Nullable final Drawable drawable) {
        super();
        this.context = context;
        this.drawable = drawable;
        // Fall back to a transparent background when no drawable is given.
        if (this.drawable == null) {
            this.drawable = ContextCompat.getDrawable(context, R.drawable.sticker_transparent_background);
        }
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // getWidth and getHeight read the drawable, so the fallback above must run before this
        // line.
        realBounds = new Rect(0, 0, getWidth(), getHeight());


        KLog.d(realBounds.toString());
        textRect = new Rect(0, 0, getWidth(), getHeight());

        minTextSizePixels = convertSpToPx(6);
        maxTextSizePixels = convertSpToPx(32);
        alignment = Alignment.ALIGN_CENTER;
        // Text starts at the maximum size; resizeText shrinks it when needed.
        textPaint.setTextSize(maxTextSizePixels);
    }

    @Override
    public TimeSticker setTag(Template.Info info) {
        super.setTag(info);

        if (info.italic) {
            textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        } else {
            textPaint.setTypeface(Typeface.DEFAULT);
        }


        // A font file keeps the italic style asked for.
        if (!TextUtils.isEmpty(info.font)) {
            Typeface typeface = Typeface.create(Typeface.createFromFile(info.font), info.italic ? Typeface.ITALIC : Typeface.NORMAL);
            textPaint.setTypeface(typeface);
        }

        // Each setFlags call replaces the whole flag set, including the anti-alias flag, which is
        // set again after them. Later checks therefore overwrite earlier ones, so the combined
        // cases must follow the single ones, with the three-way case last.
        textPaint.setFlags(0);
        if (info.strike) {
            textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        if (info.underline) {
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        if (info.bold) {
            textPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        }
        if (info.underline && info.strike) {
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG + Paint.STRIKE_THRU_TEXT_FLAG);
        }
        if (info.strike && info.bold) {
            textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG + Paint.FAKE_BOLD_TEXT_FLAG);
        }
        if (info.underline && info.bold) {
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG + Paint.FAKE_BOLD_TEXT_FLAG);
        }
        if (info.underline && info.strike && info.bold) {
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG + Paint.STRIKE_THRU_TEXT_FLAG + Paint.FAKE_BOLD_TEXT_FLAG);
        }
        textPaint.setAntiAlias(true);

        // Gravity is compared for equality, so a combined value matches none of these and keeps
        // the current alignment.
        if (info.gravity == Gravity.LEFT) {
            setTextAlign(Alignment.ALIGN_NORMAL);
        }

        if (info.gravity == Gravity.RIGHT) {
            setTextAlign(Alignment.ALIGN_OPPOSITE);
        }

        if (info.gravity == Gravity.CENTER) {
            setTextAlign(Alignment.ALIGN_CENTER);
        }

        // The text is stored before resizing because resizeText reads it; an ellipsized copy is
        // only laid out, never stored.
        setText(info.text);

        resizeText();
        return this;
    }

    @Override
    public void draw(@NonNull final Canvas canvas) {
        final Matrix matrix = getMatrix();
        canvas.save();
        canvas.concat(matrix);
        if (drawable != null) {
            drawable.setBounds(realBounds);
            drawable.draw(canvas);
        }
        canvas.restore();
        canvas.save();
        canvas.concat(matrix);

        // staticLayout exists only after resizeText has passed its early return; until then only
        // the background is drawn. When the text region spans the full width, the text is centred
        // in the whole sticker. For example, a height of 100 and a layout height of 40 translate
        // by 30.
        if (staticLayout == null) {
            canvas.restore();
            return;
        }
        if (textRect.width() == getWidth()) {
            canvas.translate(0, getHeight() / 2 - staticLayout.getHeight() / 2);
        } else {
            canvas.translate(textRect.left, textRect.top + textRect.height() / 2 - staticLayout.getHeight() / 2);
        }

        staticLayout.draw(canvas);
        canvas.restore();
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
    public void release() {
        // After this, getWidth and getHeight need a new drawable from setDrawable.
        super.release();
        if (drawable != null) {
            drawable = null;
        }
    }

    @NonNull
    @Override
    public TimeSticker setAlpha(@IntRange(from = 0, to = 255) final int alpha) {
        // Only the text takes this alpha; the background drawable is unchanged.
        textPaint.setAlpha(alpha);
        return this;
    }

    @NonNull
    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public TimeSticker setDrawable(@NonNull final Drawable drawable) {
        this.drawable = drawable;
        // Both rectangles follow the new drawable size, but the layout keeps its old width until
        // resizeText runs again.
        realBounds.set(0, 0, getWidth(), getHeight());
        textRect.set(0, 0, getWidth(), getHeight());
        return this;
    }

    @NonNull
    public TimeSticker setDrawable(@NonNull final Drawable drawable, @Nullable final Rect region) {
        this.drawable = drawable;
        realBounds.set(0, 0, getWidth(), getHeight());
        if (region == null) {
            textRect.set(0, 0, getWidth(), getHeight());
        } else {
            // The region is copied in drawable pixel coordinates.
            textRect.set(region.left, region.top, region.right, region.bottom);
        }

        return this;
    }

    @NonNull
    public TimeSticker setTypeface(@Nullable final Typeface typeface) {
        textPaint.setTypeface(typeface);
        return this;
    }

    @NonNull
    public TimeSticker setTextColor(@ColorInt final int color) {
        textPaint.setColor(color);
        return this;
    }

    @NonNull
    public TimeSticker setTextAlign(@NonNull final Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    /**
     * Sets the maximum text size.
     *
     * @param textSize the max text size in sp unit.
     * @return current TextDrawable for chaining.
     */
    @NonNull
    public TimeSticker setMaxTextSize(@Dimension(unit = Dimension.SP) final float textSize) {
        textPaint.setTextSize(convertSpToPx(textSize));
        // Stored in pixels after conversion, for example 32 sp at a scaledDensity of 2 gives 64.
        maxTextSizePixels = textPaint.getTextSize();
        return this;
    }

    @NonNull
    public TimeSticker setMinTextSize(final float textSize) {
        minTextSizePixels = convertSpToPx(textSize);
        return this;
    }

    @NonNull
    public TimeSticker setLineSpacing(final float add, final float multiplier) {
        lineSpacingMultiplier = multiplier;
        lineSpacingExtra = add;
        return this;
    }

    @NonNull
    public TimeSticker setText(@Nullable final String text) {
        this.tag.text = text;
        return this;
    }

    @Nullable
    public String getText() {
        return this.tag.text;
    }

    @NonNull
    public TimeSticker resizeText() {
        final int availableHeightPixels = textRect.height();
        final int availableWidthPixels = textRect.width();

        final CharSequence text = getText();
        CharSequence shown = text;
        // Safety check
        // (Do not resize if the view does not have dimensions or if there is no text)
        if (text == null || text.length() <= 0 || availableHeightPixels <= 0 || availableWidthPixels <= 0 || maxTextSizePixels <= 0) {
            return this;
        }

        float targetTextSizePixels = maxTextSizePixels;
        int targetTextHeightPixels = getTextHeightPixels(text, availableWidthPixels, targetTextSizePixels);

        // Until we either fit within our text view or we had reached our min text size, incrementally try smaller sizes
        while (targetTextHeightPixels > availableHeightPixels && targetTextSizePixels > minTextSizePixels) {
            // Steps down 2 px and is clamped to the minimum. With a maximum of 64 and a minimum of
            // 12, at most 26 steps are taken.
            targetTextSizePixels = Math.max(targetTextSizePixels - 2, minTextSizePixels);
            targetTextHeightPixels = getTextHeightPixels(text, availableWidthPixels, targetTextSizePixels);
        }

        // If we had reached our minimum text size and still don't fit, append an ellipsis
        if (targetTextSizePixels == minTextSizePixels && targetTextHeightPixels > availableHeightPixels) {
            // Lay out the text at the minimum size
            final TextPaint paint = new TextPaint(textPaint);
            paint.setTextSize(targetTextSizePixels);
            final StaticLayout layout = new StaticLayout(text, paint, availableWidthPixels, Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
            if (layout.getLineCount() > 0) {
                // Dynamically detect the last shown character in order to ellipsize it
                final int lastLine = layout.getLineForVertical(availableHeightPixels) - 1;

                if (lastLine >= 0) {
                    final int start = layout.getLineStart(lastLine);
                    final int end = layout.getLineEnd(lastLine);
                    float lineWidth = layout.getLineWidth(lastLine);
                    final float ellipseWidth = paint.measureText(mEllipsis);

                    // Trim characters off until we have enough room to draw the ellipsis
                    int lastEnd = end;
                    while (availableWidthPixels < lineWidth + ellipseWidth) {
                        // The width is measured up to the old end before moving the end back one,
                        // so the kept text is one character shorter than the last width tested.
                        lineWidth = paint.measureText(text.subSequence(start, --lastEnd + 1).toString());
                    }
                    // Only the layout gets the shortened string; the stored text stays whole for
                    // later resizes and saving.
                    shown = text.subSequence(0, lastEnd) + mEllipsis;
                }
            }
        }

        // Apply the fitted size and rebuild the layout
        textPaint.setTextSize(targetTextSizePixels);
        staticLayout = new StaticLayout(shown, textPaint, textRect.width(), alignment, lineSpacingMultiplier, lineSpacingExtra, true);
        return this;
    }

    /**
     * Get the height as it would be displayed.
     *
     * @param source The text that should be tested.
     * @param width  Width available on the display.
     * @param size   The text size which should be tested.
     * @return measured height.
     */
    protected int getTextHeightPixels(@NonNull final CharSequence source, final int width, final float size) {
        // This changes the shared textPaint size as a side effect.
        textPaint.setTextSize(size);
        final StaticLayout staticLayout = new StaticLayout(source, textPaint, width, Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
        return staticLayout.getHeight();
    }

    private float convertSpToPx(final float sp) {
        // For example, 6 sp at a scaledDensity of 3 gives 18 px.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
