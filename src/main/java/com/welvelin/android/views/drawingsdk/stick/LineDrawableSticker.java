/*
 * Draws a straight black line sticker, solid or dashed, described by a Template.Info tag. The
 * constructor fills in a default stroke width and converts "line" tags from the layout that stores
 * the stroke in height with y at its center. It then builds a drawable whose intrinsic size gives
 * the sticker's width and height. draw removes the rotation from the sticker matrix to work in an
 * axis-aligned box, then rotates the canvas back and strokes a horizontal line at the box's
 * vertical middle. updateTemplateInfoForSave reverses the conversion.
 */
package com.welvelin.android.views.drawingsdk.stick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.welvelin.android.bean.Template;
import com.welvelin.android.views.drawingsdk.utils.DrawableUtils;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;

public class LineDrawableSticker extends Sticker {
    private Context context;
    private Drawable drawable;

    public LineDrawableSticker(Context context, Template.Info tag) {
        this.context = context;
        super.setTag(tag);
        // For "line" tags, convertLineTemplateInfo overwrites this default with the height, so the
        // value 4 only lasts for other types.
        if (tag.borderWidth <= 0) {
            //普通连线默认高度为4px
            tag.borderWidth = 4;
        }
        convertLineTemplateInfo(tag);
        drawable = DrawableUtils.getDottedLineDrawable(context, tag.width, tag.height, tag.style, tag.dash, tag.borderWidth);
    }


    @Override
    public void draw(@NonNull Canvas canvas) {
        final RotationMatrix matrix = new RotationMatrix(getMatrix());

        float degrees = matrix.getRotationDegress();
        PointF mappedCenterPoint = getMappedCenterPoint();

        // 去除旋转角度后计算出的结果
        matrix.postRotate(-degrees, mappedCenterPoint.x, mappedCenterPoint.y);

        int lineWithPix = getTag().borderWidth;

        float[] boundPoints = new float[8];

        float[] preBoundPoints = new float[8];
        float[] unrotatedBoundPoints = new float[8];

        getBoundPoints(unrotatedBoundPoints);

        getMappedPoints(matrix, preBoundPoints, unrotatedBoundPoints);

        float scaleX = getMatrixScaleX(matrix);
        float scaleY = getMatrixScaleY(matrix);

        // The offset is in local units so that it maps to borderWidth pixels, e.g. width 4 at
        // scale 2 gives 2 local units, which map back to 4 pixels.
        float horizontalOffSet = lineWithPix / scaleX;
        float verticalOffSet = lineWithPix / scaleY;

        // 基于matrix计算出offset的增强边距
        getBoundPointsWithOffset(unrotatedBoundPoints, horizontalOffSet, verticalOffSet);

        getMappedPoints(matrix, boundPoints, unrotatedBoundPoints);

        /**
         *  0,1-----2,3
         *   |       |
         * 6,7-----4,5
         */
        float lt_share_x = boundPoints[0];
        float lt_share_y = boundPoints[1];

        float rt_share_x = boundPoints[2];
        float rt_share_y = boundPoints[3];

        float rb_share_x = boundPoints[4];
        float rb_share_y = boundPoints[5];

        float lb_share_x = boundPoints[6];
        float lb_share_y = boundPoints[7];

        canvas.save();

        // Rotating the canvas back around the same center draws the axis-aligned coordinates at
        // the sticker's real angle.
        canvas.rotate(degrees, mappedCenterPoint.x, mappedCenterPoint.y);


        int dash = getTag().dash;
        int style = getTag().style;

        int width = Math.round(rt_share_x - lt_share_x);
        // This is integer height, so height / 2 below truncates, e.g. 9 gives 4.
        int height = Math.round(lb_share_y - rt_share_y);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        if (style != 0) {
            // Equal on and off intervals, e.g. a dash of 5 gives 5 pixels drawn and 5 skipped; a
            // style of 0 stays solid.
            paint.setPathEffect(new DashPathEffect(new float[]{dash, dash, dash, dash}, 0));
        }
        // The canvas is only rotated, not scaled, so the stroke is borderWidth pixels at any zoom.
        paint.setStrokeWidth(Math.round(getTag().borderWidth));
        canvas.drawLine(lt_share_x, lt_share_y + height / 2, lb_share_x, rt_share_y + height / 2, paint);


        canvas.restore();
    }

    /**
     * 将老模版中的普通连线高度转换成borderWidth属性
     *
     * @param tag
     */
    public void convertLineTemplateInfo(Template.Info tag) {
        if (!tag.type.equals("line")) {
            return;
        }
        // 老模版中line高度用height来取值，新模版改用borderWidth
        tag.borderWidth = tag.height;
        // The minimum height is twice the conversion factor; with a conversion of 8 the threshold
        // is 16.
        int threshold = (int) (2.0f * StickerHelper.getInstance().getConversion());
        if (tag.height < threshold) {
            // 高度小于最小值时，按最小值处理
            tag.y -= threshold / 2;
            tag.height = threshold;
        } else {
            tag.y -= tag.height / 2;
        }

    }


    public void updateTemplateInfoForSave(Template.Info tag) {
        if (tag.type.equals("line")) {
            // Reverses the conversion: with the example above, y rises by 16/2 = 8 and height
            // returns to the stored 6.
            tag.y += Math.round(tag.height / 2);
            tag.height = tag.borderWidth;
        }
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
    public Sticker setDrawable(@NonNull Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    @Override
    @NonNull
    public Drawable getDrawable() {
        return drawable;
    }


    @Override
    @NonNull
    public Sticker setAlpha(int alpha) {
        return null;
    }

    @Override
    protected LineDrawableSticker clone() throws CloneNotSupportedException {
        LineDrawableSticker clone = (LineDrawableSticker) super.clone();
        clone.context = context;
        // The clone gets a new dotted-line drawable built from the current tag values.
        clone.drawable = DrawableUtils.getDottedLineDrawable(context, tag.width, tag.height, tag.style, tag.dash, tag.borderWidth);
        return clone;
    }
}
