/*
 * Draws a black shape sticker from a Template.Info: rectangle, rounded rectangle, circle or oval,
 * filled or outlined with the tag's border width. The constructor fills in defaults for a missing
 * border width and placeholder sizes, then builds a DrawableUtils shape drawable whose intrinsic
 * size becomes getWidth and getHeight. draw works in canvas coordinates, mapping the corners
 * through the unrotated matrix and rotating the canvas. drawShape instead concatenates the full
 * matrix and draws in the sticker's own coordinates, shrinking the stroke to offset the scale.
 */
package com.welvelin.android.views.drawingsdk.stick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.welvelin.android.bean.Template;
import com.welvelin.android.views.drawingsdk.utils.DrawableUtils;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;
import com.socks.library.KLog;

public class ShapeDrawableSticker extends Sticker {


    private Drawable drawable;

    private Context context;


    public ShapeDrawableSticker(Context context, Template.Info info) {
        this.context = context;
        setTag(info);

        // A border width of zero or less becomes 4, so an outlined shape gets a visible stroke.
        if (info.borderWidth <=0){
            info.borderWidth = 4;
        }

        // Placeholder sizes are replaced by the helper's converted values for 20 and 10.
        if (info.width == StickerHelper.FIX_NUMERIC){

            info.width = StickerHelper.getInstance().coverted(20);
        }

        if (info.height == StickerHelper.FIX_NUMERIC){
            info.height = StickerHelper.getInstance().coverted(10);
        }

        drawable = DrawableUtils.getShapeDrawable(context,info.width,info.height,info.shape,info.fill,info.borderWidth);

    }

    @Override
    public void draw(@NonNull Canvas canvas) {

        // Removing the rotation gives upright mapped corners, and the canvas is rotated back
        // before drawing.
        RotationMatrix tempMatrix = new RotationMatrix(getMatrix());
        float rotateDegree = tempMatrix.getRotationDegress();
        //获取矩阵前的中心点
        PointF center = getMappedCenterPoint();
        tempMatrix.postRotate(-rotateDegree, center.x, center.y);

        int borderWidth = getTag().borderWidth;
        float[] mappedPoints = new float[8];
        float[] mappedPointsForBorderWidth = new float[8];
        float[] mappedDefaultPoints = new float[8];
        getBoundPoints(mappedDefaultPoints);
        getMappedPoints(tempMatrix,mappedPoints,mappedDefaultPoints);


        // The border offset is divided by the scale so that after mapping it equals borderWidth in
        // canvas pixels; a border of 4 at scale 2 becomes 2 units in sticker space.
        float sx = getMatrixScaleX(tempMatrix);
        float sy = getMatrixScaleY(tempMatrix);

        //边框半径的偏移量
        getBoundPointsWithOffset(mappedDefaultPoints,borderWidth/sx,borderWidth/sy);
        getMappedPoints(tempMatrix,mappedPointsForBorderWidth,mappedDefaultPoints);

        float left = mappedPointsForBorderWidth[0];
        float top = mappedPointsForBorderWidth[1];
        float topRightX = mappedPointsForBorderWidth[2];
        float topRightY = mappedPointsForBorderWidth[3];
        float bottomLeftX = mappedPointsForBorderWidth[4];
        float bottomLeftY = mappedPointsForBorderWidth[5];
        float right = mappedPointsForBorderWidth[6];
        float bottom = mappedPointsForBorderWidth[7];

        canvas.save();
        canvas.rotate(rotateDegree, center.x, center.y);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // The stroke uses the tag's width in canvas pixels and does not scale with the sticker.
        int strokeWidth = Math.round(getTag().borderWidth);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);

        if(getTag().fill){

            paint.setStyle(Paint.Style.FILL);

        }else{

            paint.setStyle(Paint.Style.STROKE);

        }


        // Shape values not listed draw nothing. Rectangle, rounded rectangle, circle and oval use
        // the offset corners, while case 0 uses the corners without the border offset.
        switch (getTag().shape){

            //矩形
            case 3:
                canvas.drawRect(new RectF(left,top,right,bottom),paint);
                break;

            //圆角矩形
            case 1:

                canvas.drawRoundRect(new RectF(left,top,right,bottom),10,10,paint);
                break;

            //长方形
            case 0:

                canvas.drawRect(mappedPoints[0]
                        ,mappedPoints[1]
                        ,mappedPoints[6]
                        ,mappedPoints[7]
                        ,paint);
                break;

            //圆形

            case 4:

                float width = right - left;
                float height = bottom - top;
                float mid = width>height?height:width;
                // The radius is half the shorter side minus half the stroke, so the stroke stays
                // inside the box: 100x60 with stroke 4 gives 28. strokeWidth/2 is integer
                // division, so a stroke of 5 subtracts 2.
                float radius = mid / 2-strokeWidth/2;
               KLog.d("画圆"+radius +" width "+width);
                canvas.drawCircle(left + width/2,top + height/2,radius,paint);
            break;
            //椭圆
            case 5:
            canvas.drawOval(new RectF(left,top,right,bottom),paint);
            break;

        }

        canvas.restore();


    }


    //  STROKE：描边
    //  FILL：填充
    //  FILL_AND_STROKE：描边并填充
    public void drawShape(@NonNull Canvas canvas) {

        // Concatenating the full matrix lets the shape be drawn in local coordinates from 0 to
        // getWidth and getHeight.
        canvas.save();
        canvas.concat(getMatrix());
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int width = getWidth();
        int height = getHeight();

        float scaleX = getMatrixScaleX(getMatrix());
        float scaleY = getMatrixScaleY(getMatrix());
        //解决因为缩放造成的边框大小宽度不一致
        float scale = scaleX+scaleY;
        // The border is divided by the mean of the x and y scales, so it stays near borderWidth
        // pixels on screen; a border of 4 at scales 2 and 2 gives 2 local units.
        int strokeWidth = Math.round(getTag().borderWidth*2/scale);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);

        if(getTag().fill){

            paint.setStyle(Paint.Style.FILL);

        }else{

            paint.setStyle(Paint.Style.STROKE);

        }

        switch (getTag().shape){

            //矩形
            case 3:
            // Every shape except case 0 is inset by the stroke width on each side.
            canvas.drawRect(strokeWidth,strokeWidth,width-strokeWidth,height-strokeWidth,paint);
            break;
            //圆角矩形
            case 1:

            canvas.drawRoundRect(new RectF(strokeWidth,strokeWidth,width-strokeWidth,height-strokeWidth),10,10,paint);
                break;
            //长方形
            case 0:

            canvas.drawRect(0,0,width,height,paint);
                break;
                //圆形

            case 4:

                // mid / 2 is integer division, so an odd shorter side loses half a pixel before
                // half the stroke is subtracted.
                int mid = width>height?height:width;
                float radius = mid / 2-strokeWidth/2;
            KLog.d("画圆"+radius +" width "+width);
            canvas.drawCircle(width/2,height / 2,radius,paint);
                break;
                //椭圆
            case 5:
canvas.drawOval(new RectF(strokeWidth,strokeWidth,width-strokeWidth,height-strokeWidth),paint);
                break;
        }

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
    public Sticker setDrawable(@NonNull Drawable drawable) {

        this.drawable = drawable;
        return this;
    }

    @Override
    @NonNull
    public Drawable getDrawable() {
        return drawable;
    }

    @NonNull
    @Override
    public Sticker setAlpha(int alpha) {
        return null;
    }


    @Override
    protected ShapeDrawableSticker clone() throws CloneNotSupportedException {
        ShapeDrawableSticker clone = (ShapeDrawableSticker) super.clone();
        clone.context = this.context;
        // The copy gets a new shape drawable built from the current tag, not the drawable that may
        // have been set through setDrawable.
        clone.drawable = DrawableUtils.getShapeDrawable(context,tag.width,tag.height,tag.shape,tag.fill,tag.borderWidth);
        return clone;
    }
}
