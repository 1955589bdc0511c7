/*
 * Renders a template text entry as a sticker: a transparent box that DrawableUtils builds to the
 * tag's size, with a StaticLayout of the text drawn inside it. reset turns the Template.Info style
 * flags, font path, gravity and spacing strings into a fresh TextPaint and alignment, and fills in
 * or grows tag.width and tag.height to fit the text. setText stores new text, calls reset, then
 * applies word-wrap limits taken from the canvas width. getWidth and getHeight read the drawable's
 * intrinsic size, so each step that changes the tag's size rebuilds the drawable. draw lays the
 * text out again on each call at the current matrix scale, and can swap in incremented or
 * Excel-display text first.
 */
package com.welvelin.android.views.drawingsdk.stick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Dimension;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;

import com.welvelin.android.R;
import com.welvelin.android.bean.Template;
import com.welvelin.android.views.drawingsdk.utils.DrawableUtils;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;
import com.socks.library.KLog;

import java.io.File;

public class NewTextSticker extends Sticker {

    private static final String mEllipsis = "\u2026";

    private Context context;

    private TextPaint textPaint;

    /**
     * Last laid-out height, kept in step with tag.height by setText and changeDrawableForExcelBean
     * and copied by clone.
     */
    private int textHeight;

    /**
     * Width used for layout in reset and changeDrawableForExcelBean; reset copies it from
     * tag.width, so widening tag.width afterwards leaves it unchanged until the next reset.
     */
    int textWidth;

    private int textStyle;

    private Drawable drawable;

    /**
     * Recomputed in draw from the mapped corners, so the values set elsewhere only hold until the
     * next draw and for clone.
     */
    private Rect drawableBounds;
    private float lineSpacingMultiplier = 1.0f;

    private float lineSpacingExtra = .0f;

    private Layout.Alignment alignment;

    StaticLayout textLayout;


    public NewTextSticker(Context context, Template.Info info) {
       this.context = context;
        this.setTag(info);
        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
     textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
         reset(info);

        // The text is widened to fit only when it overflows by 8 pixels or less: width 100 with a
        // measured 106.4 becomes 106, while a measured 120 keeps 100 and the text wraps.
        PointF pointF = new PointF();
        DrawableUtils.calculateTextSize(tag.text, pointF, textPaint);

        //自适应
        if (tag.width < pointF.x &&  (pointF.x - tag.width)<=8){

            tag.width = StickerHelper.round(pointF.x);

            drawable = DrawableUtils.getDefaultTranShape(context, tag.width, tag.height);
            drawableBounds = new Rect(0, 0, getWidth(), getHeight());
        }

    }

    /**
     * Rebuilds the paint and layout from the tag and writes back into it: empty or negative
     * spacing strings become "0", and width and height are filled in or grown to fit the text.
     * Returns this for chaining.
     */
    public  Sticker reset(Template.Info tag){
        this.tag = tag;

        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

        alignment = Layout.Alignment.ALIGN_NORMAL;

        // Italic is applied through the typeface, and a readable font file below replaces it, so
        // italic only holds when no custom font is loaded.
        if (this.tag.italic){

           textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));

        }else{

           textPaint.setTypeface(Typeface.DEFAULT);

        }


        //加载路径
        if (!TextUtils.isEmpty(this.tag.font)){

            // A missing file keeps the typeface chosen above; any exception while loading the font
            // is printed and ignored.
            try{

                File targetFile = new File(this.tag.font);

                if (targetFile.exists()) {

                    Typeface font = Typeface.createFromFile(this.tag.font);
                 textPaint.setTypeface(font);

                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }


       // setFlags replaces the whole flag set instead of adding to it, so each block below
       // overwrites the one before. The pair and triple checks come last, so the final flags hold
       // exactly the styles that are true; underline with bold, for example, ends as
       // UNDERLINE|FAKE_BOLD.
       textPaint.setFlags(0);


        if (this.tag.strike) {

           textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        if (this.tag.underline) {

           textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

        if (this.tag.bold) {
           textPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        }

        if (this.tag.underline && this.tag.strike) {
           textPaint.setFlags((Paint.STRIKE_THRU_TEXT_FLAG) | (Paint.UNDERLINE_TEXT_FLAG));
        }

        if (this.tag.strike && this.tag.bold) {
           textPaint.setFlags((Paint.STRIKE_THRU_TEXT_FLAG) | (Paint.FAKE_BOLD_TEXT_FLAG));
        }

        if (this.tag.underline && this.tag.bold) {
           textPaint.setFlags((Paint.UNDERLINE_TEXT_FLAG) | (Paint.FAKE_BOLD_TEXT_FLAG));
        }

        if (this.tag.underline && this.tag.strike && this.tag.bold) {
           textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        }

        //锁定绘制水平方向
        if (this.tag.gravity == Gravity.LEFT) {

            this.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        }

        if (this.tag.gravity == Gravity.RIGHT) {

            this.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
        }

        if (this.tag.gravity == Gravity.CENTER) {

            this.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        }


       textPaint.setTextSize(this.tag.fontSize);
        //tag配置转换

        if (TextUtils.isEmpty(tag.spacing)) {

            // Spacing values are strings in the tag. Empty ones are written back as "0" so the
            // parse below does not fail on them, but a non-numeric string still throws
            // NumberFormatException from Float.valueOf.
            tag.spacing = "0";
        }

        if (TextUtils.isEmpty(tag.lineSpacing)) {

            tag.lineSpacing = "0";
        }

        float spacing = Float.valueOf(tag.spacing);
        float lineSpacing = Float.valueOf(tag.lineSpacing);
        // Negative spacing is clamped to 0 both locally and in the tag, so the tag also keeps the
        // clamped value.
        if (spacing < 0) {
            spacing = 0;
            tag.spacing = "0";
        }

        if (lineSpacing < 0) {
            lineSpacing = 0;
            tag.lineSpacing = "0";
        }

        // Letter spacing, measured in ems, exists only from API 21; on older devices tag.spacing
        // has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

           textPaint.setLetterSpacing(spacing);
        }


        KLog.d("densityDpi "+context.getResources().getDisplayMetrics().densityDpi +
                "  density "+ +context.getResources().getDisplayMetrics().density + "  " +
                "scaledDensity "+ +context.getResources().getDisplayMetrics().scaledDensity);

        textStyle = StickerHelper.getInstance().getTextPosition(this.tag.textPosition);


        // A placeholder or zero width means "fit the text": the measured single-line width becomes
        // the box width, so the text is not wrapped by width.
        if (this.tag.width == StickerHelper.FIX_NUMERIC || this.tag.width == 0) {
            PointF pointF = new PointF();

            DrawableUtils.calculateTextSize(this.tag.text, pointF, textPaint);

            this.tag.width = StickerHelper.round(pointF.x);
        }
            textWidth = this.tag.width;

        // tag.lineSpacing is passed as extra pixels between lines, with a multiplier of 1.
        textLayout =  new StaticLayout(this.tag.text,  textPaint, textWidth,alignment, 1.0F, lineSpacing, false);



        // Height only grows here. A stored height taller than the text is kept, while a shorter
        // height or a placeholder is replaced by the layout height.
        if (this.tag.height == StickerHelper.FIX_NUMERIC || this.tag.height == 0 || this.tag.height < textLayout.getHeight()) {
            this.tag.height = textLayout.getHeight();
        }

        // The drawable defines getWidth and getHeight, so it must be rebuilt after the size
        // changes and before drawableBounds reads them.
        drawable = DrawableUtils.getDefaultTranShape(context, this.tag.width, this.tag.height);
        drawableBounds = new Rect(0, 0, getWidth(), getHeight());


        return this;
    }

    @Override
    public boolean isFreeZoomEnable() {
        return false;
    }


    @Override
    public void resetIncrementIndex(int increaseIndex) {

        this.increaseIndex = increaseIndex;
    }


    /**
     * Draws in canvas space: it strips the rotation from the matrix, lays out an upright box at
     * the scaled size, then rotates the canvas back so the box and text turn together.
     */
    @Override
    public void draw(@NonNull Canvas canvas) {

        String text = tag.text;

        // Incrementing text derives the shown value from increaseIndex, which resetIncrementIndex
        // sets.
        if (tag.incrementing >0){
           text = DrawableUtils.getTextByIncrease(tag.text,increaseIndex,tag.incrementing);

        }


        //显示excel数据
        if (isExcelAvaliable()) {

            text = getExcelDisplay();
            if (TextUtils.isEmpty(text)){

                text = context.getResources().getString(R.string.none);
            }

            // Only a change in length triggers setText, which reruns reset and resizes the box;
            // text of the same length is drawn into the existing size.
            if (tag.text !=null && tag.text.length() != text.length()){

                setText(text);

            }

        }


        // Rotating the matrix back by its own angle around the mapped center leaves only scale and
        // translation, so the mapped corners below form an upright rectangle.
        RotationMatrix tempMatrix = new RotationMatrix(getMatrix());
        float rotateDegree = tempMatrix.getRotationDegress();
        //获取矩阵前的中心点
        PointF center = getMappedCenterPoint();
        tempMatrix.postRotate(-rotateDegree, center.x, center.y);


        float[] mappedPoints = new float[8];
        float[] mappedDefaultPoints = new float[8];
        getBoundPoints(mappedDefaultPoints);
        getMappedPoints(tempMatrix,mappedPoints,mappedDefaultPoints);

                // Indices 0-1, 2-3 and 6-7 serve as the top-left, top-right and bottom-right
                // corners.
                int x1 = Math.round(mappedPoints[0]);
                int y1 = Math.round(mappedPoints[1]);
                int x2 = Math.round(mappedPoints[2]);
                int y2 = Math.round(mappedPoints[3]);
                int x3 = Math.round(mappedPoints[4]);
                int y3 = Math.round(mappedPoints[5]);
                int x4 = Math.round(mappedPoints[6]);
                int y4 = Math.round(mappedPoints[7]);

        canvas.save();
        canvas.rotate(rotateDegree, center.x, center.y);

        float lineSpace = Float.valueOf(getTag().lineSpacing);
        // The font scales with the sticker: fontSize 24 at matrix scale 1.5 draws at 36 px. The
        // layout width x2-x1 is the scaled box width, so line breaks stay close to the unscaled
        // layout.
        float fontSize = getTag().fontSize* getMatrixScale(getMatrix());
        textPaint.setTextSize(fontSize);
         textLayout = new StaticLayout(text, textPaint, x2-x1, alignment, 1.0F, lineSpace, false);
       //画边框和背景
        drawableBounds = new Rect(x1,y1,x4,y4);
        drawable.setBounds(drawableBounds);
        drawable.draw(canvas);

        // The inner save and translate put the layout origin at the box's top-left; the two
        // restores undo that and then the rotation.
        canvas.save();
        canvas.translate(drawableBounds.left, drawableBounds.top);

        textLayout.draw(canvas);
        canvas.restore();
        canvas.restore();

    }

    /**
     * 切换为excel数据显示
     */
    private void changeDrawableForExcelBean(String text) {

        // Lays the text out at textWidth and sets tag.height to the layout height, so the box can
        // shrink as well as grow, then rebuilds the drawable at that size.
        float lineSpacing = Float.valueOf(tag.lineSpacing);

        StaticLayout  staticLayout = new StaticLayout(text, textPaint, textWidth,alignment, 1.0F, lineSpacing, false);

        tag.height = staticLayout.getHeight();
        textHeight = tag.height;

        drawable = DrawableUtils.getDefaultTranShape(context, tag.width, tag.height);
        drawableBounds = new Rect(0, 0, getWidth(), getHeight());

    }

    @Override
    public boolean hasIncrementPrint() {
        return tag.incrementing > 0;
    }

    /**
     * Size comes from the drawable, which DrawableUtils builds from tag.width and tag.height.
     */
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
        super.release();
        if (drawable != null) {
            drawable = null;
        }
    }

    /**
     * Bakes the current x-scale into the saved font size; fontSize 20 at scale 1.26 is stored as
     * 25.
     */
    public void updateTemplateInfoForSave(Template.Info info) {

        float scale = getMatrixScaleX(getMatrix());

        info.fontSize = Math.round(info.fontSize * scale);
    }



    /**
     * Alpha, color and typeface set through these setters live on textPaint, which reset and
     * setText replace, so they last only until the next reset.
     */
    @Override
    @NonNull
    public NewTextSticker setAlpha(@IntRange(from = 0, to = 255) int alpha) {

        textPaint.setAlpha(alpha);
        return this;
    }

    @Override
    @NonNull
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public NewTextSticker setDrawable(@NonNull Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    @NonNull
    public NewTextSticker setTypeface(@Nullable Typeface typeface) {

        this.textPaint.setTypeface(typeface);
        return this;
    }

    @NonNull
    public NewTextSticker setTextColor(@ColorInt int color) {

        textPaint.setColor(color);
        return this;
    }

    @NonNull
    public NewTextSticker setTextAlign(@NonNull Layout.Alignment alignment) {

        this.alignment = alignment;
        return this;
    }

    /**
     * 此处设置的最大尺寸1代表1sp
     */

    @NonNull
    public NewTextSticker setMaxTextSize(@Dimension(unit = Dimension.SP) float size) {

        // Converts sp to pixels with scaledDensity, so 12 sp at 2.0 gives 24 px; draw later sets
        // the size from tag.fontSize and the matrix scale instead.
        textPaint.setTextSize(convertSpToPx(size));
        return this;
    }

    @NonNull
    public NewTextSticker setLineSpacing(float add, float mult) {
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
        return this;
    }

    /**
     * Stores the text, rebuilds through reset, then fits the box. With wordWrap the width is
     * capped to the canvas space right of the sticker; otherwise only the height grows.
     */
    @NonNull
    public NewTextSticker setText(@Nullable String text) {

        this.tag.text = text;

        reset(getTag());


        PointF pointF = new PointF();
        DrawableUtils.calculateTextSize(this.tag.text, pointF, textPaint);

        //自动换行（最大值为画布宽度）
        if (tag.wordWrap){

            // The free canvas space is measured from the matrix x-translation, floored at 0, and
            // divided by the x-scale to get an unscaled width. A canvas of 800 with offset 100 and
            // scale 2 gives 350.
            int offsetX = Math.round(getMatrixValue(getMatrix(),Matrix.MTRANS_X));
            //左间距不足
            if (offsetX <0){

                offsetX = 0;
            }


            float scaleX = getMatrixScaleX(getMatrix());
            int maxWidth = Math.round((StickerHelper.getInstance().getConvertCanvasWidth() - offsetX)/scaleX);

            //大于可打印范围
            if (tag.width > maxWidth){

                tag.width = maxWidth;
            }

             textLayout = new StaticLayout(this.tag.text, textPaint, tag.width,alignment,1.0F, Float.valueOf(getTag().lineSpacing), false);

            // With wrapping, the height follows the layout exactly, so it can also shrink.
            tag.height = textLayout.getHeight();



        }else{

            textLayout = new StaticLayout(this.tag.text, textPaint, tag.width,alignment,1.0F, Float.valueOf(getTag().lineSpacing), false);

            if (tag.height < textLayout.getHeight()) {
                tag.height = textLayout.getHeight();
            }

        }

        // When the box is narrower than the one-line text, the text wraps, and left alignment is
        // forced both in the layout and in the tag's gravity and align.
        if (tag.width < pointF.x){
            setTextAlign(Layout.Alignment.ALIGN_NORMAL);
            tag.gravity = Gravity.LEFT;
            tag.align = "left";
        }

        textHeight = tag.height;

        // draw recomputes drawableBounds from the mapped corners, so only the drawable needs
        // rebuilding here.
        drawable = DrawableUtils.getDefaultTranShape(context, tag.width, tag.height);



        return this;
    }

    @Nullable
    public String getText() {

        return this.tag.text;
    }

    private float convertSpToPx(float sp) {

        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Gives the copy its own paint, bounds and a new drawable sized from the tag, so changing one
     * sticker's paint or drawable leaves the other's alone.
     */
    @Override
    protected NewTextSticker clone() throws CloneNotSupportedException {
        NewTextSticker clone = (NewTextSticker) super.clone();
        clone.context = this.context;
        clone.textPaint = new TextPaint(textPaint);
        clone.drawable = DrawableUtils.getDefaultTranShape(context, tag.width, tag.height);


        clone.alignment = this.alignment;
        clone.textStyle = this.textStyle;
        clone.textHeight = this.textHeight;
        clone.drawableBounds = new Rect(this.drawableBounds);
        clone.textWidth = this.textWidth;
        clone.increaseIndex = this.increaseIndex;
        return clone;
    }
}
