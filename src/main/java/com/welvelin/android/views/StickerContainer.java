package com.welvelin.android.views;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class StickerContainer extends RelativeLayout{
    private static final String TAG = "StickerContainer";
    private Paint mPaint;
    private int mShadowWidth;

    public StickerContainer(Context context) {
        this(context, null);
    }

    public StickerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint = new Paint();
        mPaint.setColor(Color.GRAY);
        mPaint.setStyle(Paint.Style.FILL);

        // OUTER blur paints only a fuzzy halo outside the shape and nothing inside it, so the gray
        // rect reads as a 10px edge shadow.
        BlurMaskFilter maskFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER);
        mPaint.setMaskFilter(maskFilter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rect is drawn after the children, but OUTER blur leaves its interior empty, so the
        // children stay visible. A hardware canvas before API 28 ignores the blur and would fill
        // the rect solid over them, so there it is not drawn.
        super.dispatchDraw(canvas);

        RectF rectF = new RectF(0,0,getWidth(),getHeight());
        if (!canvas.isHardwareAccelerated() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            canvas.drawRect(rectF, mPaint);
    }
}
