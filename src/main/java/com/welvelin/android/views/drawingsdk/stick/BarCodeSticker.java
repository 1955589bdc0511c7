/*
 * Sticker that draws a barcode, with an optional caption above or below it, over a transparent
 * background drawable whose intrinsic size sets the sticker's size. The constructor and reset
 * derive paint style, spacing and size from the template info set as tag, then build the barcode
 * bitmap through createBarCode. createBarCode filters the content for the chosen format, encodes
 * it with ZXing and trims the white margin, and falls back to a solid black rectangle on empty or
 * failing input. draw un-rotates the mapped corners to an axis-aligned box, rotates the canvas
 * back, and splits the height between caption and barcode by textPositionG, regenerating the
 * barcode on every draw when incrementing or isExcelAvaliable applies. getBarCodeHeight ties both
 * parts together as background height minus textHeight, so the background must exist before any
 * barcode is generated.
 */
package com.welvelin.android.views.drawingsdk.stick;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;

import com.welvelin.android.App;
import com.welvelin.android.bean.Template;
import com.welvelin.android.utils.StringUtil;
import com.welvelin.android.views.drawingsdk.utils.DrawableUtils;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.socks.library.KLog;

import java.util.Map;

/**
 * 带文本的
 * A {@link Sticker} implementation that handles {@link Drawable}, enable to zoom,
 * rotate, flip, and edit.
 *
 * 类似于 TextSticker
 *
 */
public class BarCodeSticker extends Sticker {

    /**
     * Transparent background shape; its intrinsic width and height are what getWidth and getHeight
     * report, so it fixes the sticker's size and the barcode's height.
     */
    private Drawable drawable;
    /**
     * Cached barcode image rebuilt by the constructor, setText, setStyle and reset; draw uses a
     * fresh local image instead when incrementing or replacement text applies.
     */
    Drawable barCodeDrawable;
    private Context context;
    private Rect barCodeBounds;
    private Rect drawableBounds;
    /**
     * Pixels reserved for the caption; set to 0 when no caption is shown so the barcode takes the
     * full height.
     */
    private int textHeight = 18;
    private int textPaddingHeight;

    /**
     * Fallback content taken from the text model, or a digit string when the info has none.
     */
    private String text;
    private TextPaint textPaint;

    /**
     * Caption layout; draw rebuilds it on each call with the current text and width.
     */
    StaticLayout textLayout;
    private Layout.Alignment alignment;

    /**
     * Order matters here: the paint size is set before checkTemplateInfo measures sample text with
     * it, and the background drawable is created before getBarCodeHeight reads its height for the
     * barcode.
     */
    public BarCodeSticker(@NonNull Context context,Template.Info info) {
        setTag(info);
        this.text = info.textModel!=null?info.textModel.text:"0123456789";
        this.context = context;

        tag.textPositionG = StickerHelper.getInstance().getTextPosition(info.textPosition);

        textPaddingHeight = dip2px(context, 2);
        // Caption height comes from the model's height unless the model is missing or its height
        // is the FIX_NUMERIC marker, in which case twice the helper's conversion factor is used.
        textHeight = StickerHelper.getInstance().getDefaultHeight(info.textModel!=null && info.textModel.height!=StickerHelper.FIX_NUMERIC?info.textModel.height:(int)(2*StickerHelper.getInstance().getConversion()));
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);

        // An explicit model font size wins; otherwise the caption is sized to textHeight.
        if(info.textModel != null && info.textModel.fontSize > 0)
            textPaint.setTextSize(info.textModel.fontSize);
        else {
            textPaint.setTextSize(textHeight);
        }

        // Zeroed after the text size is chosen, so the paint keeps a usable size while the barcode
        // gets the whole height.
        if(tag.textPositionG == Gravity.NO_GRAVITY){//不显示文本
            textHeight = 0;
        }

        if (tag.italic)
        {
            textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        }
        else
        {
            textPaint.setTypeface(Typeface.DEFAULT);
        }

        if (!TextUtils.isEmpty(tag.font)) {
            Typeface tf = Typeface.createFromFile(tag.font);
            textPaint.setTypeface(tf);
        }
        // The cascade below ends with the union of the chosen styles: later checks overwrite
        // earlier ones, e.g. underline plus bold first sets bold alone, then both at the pair
        // check.
        textPaint.setFlags(0);
        if (tag.strike)
            textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        if (tag.underline)
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        if (tag.bold)
            textPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);

        if (tag.underline && tag.strike) {
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        if (tag.strike && tag.bold) {
            textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        }
        if (tag.underline && tag.bold) {
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        }
        if (tag.underline && tag.strike && tag.bold) {
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        }
        // Only these three gravities set an alignment.
        if (tag.gravity == Gravity.LEFT)
            setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        if (tag.gravity == Gravity.RIGHT)
            setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
        if (tag.gravity == Gravity.CENTER)
            setTextAlign(Layout.Alignment.ALIGN_CENTER);

        checkTemplateInfo(info);

        // Blank spacing strings become "0" so Float.valueOf can parse them; a non-numeric string
        // would still throw NumberFormatException.
        if (TextUtils.isEmpty(info.spacing)) {
            info.spacing = "0";
        }
        if (TextUtils.isEmpty(info.lineSpacing)) {
            info.lineSpacing = "0";
        }
        float spacing = Float.valueOf(info.spacing);
        float lineSpacing = Float.valueOf(info.lineSpacing);

        // Negative spacing is clamped to 0 and written back into info, so later reads of info see
        // the clamped value too.
        if (spacing < 0) {
            info.spacing = "0";
            spacing = 0;
        }
        if (lineSpacing < 0) {
            info.lineSpacing = "0";
            lineSpacing = 0;
        }
        // Letter spacing, in ems, is applied only on API 21 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textPaint.setLetterSpacing(spacing);
        }

        // update to auto adjust width
        PointF textWH = new PointF();
        // Width grows to fit the measured tag text and height defaults to half the width; e.g.
        // text 150 px wide with width 100 and height 0 gives 150 by 75.
        DrawableUtils.calculateTextSize(tag.text, textWH, textPaint);
        int textWidth = StickerHelper.round(textWH.x);
        if (tag.width < textWidth) {
            tag.width = textWidth;
        }
        if (tag.height <= 0) {
            tag.height = tag.width/2;
        }
        // Later sizing reads this drawable, so it must exist before the bounds and the barcode
        // height are computed.
        drawable = DrawableUtils.getDefaultTranShape(context, info.width, info.height);

        int left = 0;
        int top = 0;
        int right = getWidth();
        int bottom = getHeight();
        drawableBounds = new Rect(left, top, right, bottom);
        // A missing text model gets the default text above, as StickerHelper gives a server item
        // without one, so drawing, editing and saving read it as well.
        if (info.textModel == null) {
            info.textModel = StickerHelper.getInstance().getDefaultTextModel(text, info.width);
        }
        //使用可伸缩的textLayout
        float lineSpacingMultiplier=1.0f;//行间距的倍数   
        // Initial caption layout wraps at tag.width; draw replaces it using the on-screen width.
        textLayout = new StaticLayout(info.textModel.text, textPaint, tag.width, alignment, lineSpacingMultiplier, lineSpacing, false);

        String str = info.textModel.text;
        // Content is stripped of characters the format can't encode, then passed through
        // getDefaultText before encoding.
        str = StringUtil.filterCodeString(str, StickerHelper.getInstance().getBarcodeFormat(tag.mode));
        Resources res = context.getResources();
        str = StickerHelper.getInstance().getDefaultText(str);
        // Barcode fills the background width and the height left after the caption; e.g. height
        // 120 with textHeight 30 gives a 90 px tall barcode area.
        Bitmap bmp = createBarCode(str, StickerHelper.getInstance().getBarcodeFormat(info.mode), info.width, getBarCodeHeight(), null);
        barCodeDrawable = new BitmapDrawable(res, bmp);

        left = 0;
        top = 0;
        right = getWidth();
        bottom = getBarCodeHeight();
        barCodeBounds = new Rect(left, top, right, bottom);
    }

    private float convertSpToPx(float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * 宽高为 -1000 时按默认文本补全
     */
    private void checkTemplateInfo(Template.Info info) {
        // update to auto adjust width
        // 预留2个位置(*)
        if(info.width == StickerHelper.FIX_NUMERIC) {
            PointF textWH = new PointF();
            DrawableUtils.calculateTextSize("0123456789**", textWH, textPaint);
            // E.g. a measured width of 300 with canvas width 400 and x 200 gives 200, keeping the
            // sticker inside the canvas.
            info.width = Math.min(StickerHelper.round(textWH.x), StickerHelper.getInstance().getConvertCanvasWidth()-info.x);
        }
        // 自适应高度
        if(info.height == StickerHelper.FIX_NUMERIC) {
            PointF textWH = new PointF();
            DrawableUtils.calculateTextSize("0123456789", textWH, textPaint);
            // Height is three times the measured height of the sample digits, clamped the same way
            // against y.
            info.height = Math.min(StickerHelper.round(textWH.y * 3.0f), StickerHelper.getInstance().getConvertCanvasHeight()-info.y);
        }
    }

    @Override
    public void resetIncrementIndex(int incrementIndex) {
        // Index that draw feeds to getTextByIncrease when incrementing is on.
        increaseIndex = incrementIndex;
    }

    @NonNull
    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public BarCodeSticker setDrawable(@NonNull Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Un-rotate the mapped corners about the center to get an axis-aligned box, then rotate
        // the canvas by the same angle so content drawn inside the box appears rotated.
        RotationMatrix matrix = getMatrix();
        RotationMatrix newMatrix = new RotationMatrix(matrix);
        float rotation = newMatrix.getRotationDegress();
        PointF centerPoint = getMappedCenterPoint();
        newMatrix.postRotate(-rotation, centerPoint.x, centerPoint.y);

        // Eight floats for four corners as x,y pairs; the names below read them as left-top,
        // right-top, left-bottom and right-bottom.
        float[] dst = new float[8];
        float[] src = new float[8];
        getBoundPoints(src);
        getMappedPoints(newMatrix, dst, src);

        int left = Math.round(dst[0]);
        int top = Math.round(dst[1]);
        int right = Math.round(dst[2]);
        int rightTopY = Math.round(dst[3]);
        int leftBottomX = Math.round(dst[4]);
        int leftBottomY = Math.round(dst[5]);
        int rightBottomX = Math.round(dst[6]);
        int bottom = Math.round(dst[7]);
        canvas.save();
        canvas.rotate(rotation, centerPoint.x, centerPoint.y);

        // Caption wrap width is the un-rotated box width, so scaling the sticker rewraps the text.
        int w = right - left;

        String str = tag.textModel.text;
        str = StringUtil.filterCodeString(str, StickerHelper.getInstance().getBarcodeFormat(tag.mode));
        Drawable bc = barCodeDrawable;

        // Incrementing builds a new barcode per draw from the stepped text; the cached
        // barCodeDrawable is left unchanged.
        if (tag.incrementing > 0) {
            str = DrawableUtils.getTextByIncrease(tag.textModel.text, increaseIndex, tag.incrementing);

            Resources res = context.getResources();
            String defaultText = StickerHelper.getInstance().getDefaultText(str);// 数据检测与处理
            Bitmap bmp = createBarCode(defaultText, StickerHelper.getInstance().getBarcodeFormat(tag.mode), tag.width, getBarCodeHeight(), null);
            bc = new BitmapDrawable(res, bmp);
        }

        // 数据替换
        if(isExcelAvaliable()) {
            str = getExcelDisplay();
            str = StringUtil.filterCodeString(str, StickerHelper.getInstance().getBarcodeFormat(tag.mode));
            Resources res = context.getResources();
            String defaultText = StickerHelper.getInstance().getDefaultText(str);// 数据检测与处理
            Bitmap bmp = createBarCode(defaultText, StickerHelper.getInstance().getBarcodeFormat(tag.mode), tag.width, getBarCodeHeight(), null);
            bc = new BitmapDrawable(res, bmp);
        }

        // 过长文本截取
        if(str.length()>80) {
            str = str.substring(0, 77)+"...";
        }

        // Line spacing is re-read from the tag on every draw and must still parse as a float here.
        float spacing = Float.valueOf(getTag().lineSpacing);

        float lineSpacingMultiplier=1.0f;//行间距的倍数   
        textLayout = new StaticLayout(str, textPaint, w, alignment, lineSpacingMultiplier, spacing, false);

        // Background always spans the full box, whatever the caption position.
        drawableBounds = new Rect(left, top, rightBottomX, bottom);
        drawable.setBounds(drawableBounds);
        drawable.draw(canvas);

        // Without a caption the barcode fills the whole box; a position other than the three
        // handled draws only the background.
        if (tag.textPositionG == Gravity.NO_GRAVITY) {//不显示文本
            barCodeBounds = new Rect(left, top, rightBottomX, bottom);
            bc.setBounds(barCodeBounds);
            bc.draw(canvas);
        } else if (tag.textPositionG == Gravity.TOP) {//上
            // Caption is drawn first at the box's top-left, then the barcode fills what remains
            // below the caption's laid-out height.
            canvas.save();
            canvas.translate(drawableBounds.left, drawableBounds.top);
            textLayout.draw(canvas);
            canvas.restore();

            int top2 = top + textLayout.getHeight();
            barCodeBounds = new Rect(left, top2, rightBottomX, bottom);
            bc.setBounds(barCodeBounds);
            bc.draw(canvas);
        } else if (tag.textPositionG == Gravity.BOTTOM) {//下
            // The split uses the laid-out caption height, not textHeight, so a multi-line caption
            // shrinks the barcode further; the caption is then drawn from the barcode's bottom
            // edge.
            int bottom2 = bottom-textLayout.getHeight();
            barCodeBounds = new Rect(left, top, rightBottomX, bottom2);
            bc.setBounds(barCodeBounds);
            bc.draw(canvas);

            canvas.save();
            canvas.translate(barCodeBounds.left, barCodeBounds.bottom);
            textLayout.draw(canvas);
            canvas.restore();
        }
        // Matches the save made before the canvas rotation.
        canvas.restore();
    }

    @Override
    public boolean hasIncrementPrint() {
        // True when incrementing is positive; zero or negative means a fixed value.
        return tag.incrementing > 0;
    }

    @NonNull
    @Override
    public BarCodeSticker setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // Only the background takes the alpha; the barcode and caption are drawn without it.
        drawable.setAlpha(alpha);
        return this;
    }

    @Override
    public int getWidth() {
        // Size comes from the background drawable, so it follows the info width and height used
        // when that drawable was created.
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void release() {
        // After this, getWidth, getHeight, setAlpha and draw need a drawable from setDrawable
        // again.
        super.release();
        if (drawable != null) {
            drawable = null;
        }
    }

    /**
     * Set typeface of the text in this {@link BarCodeSticker}.
     *
     * @param typeface {@link Typeface}
     * @return {@link BarCodeSticker}
     */
    @NonNull
    public BarCodeSticker setTypeface(@Nullable Typeface typeface) {
        // Affects the caption only; reset builds a new paint and drops this typeface.
        textPaint.setTypeface(typeface);
        return this;
    }

    /**
     * Set text color in this {@link BarCodeSticker}.
     *
     * @param color color value to use
     * @return {@link BarCodeSticker}
     */
    @NonNull
    public BarCodeSticker setTextColor(@ColorInt int color) {
        // reset builds a new black paint, so a color set here is lost on reset.
        textPaint.setColor(color);
        return this;
    }

    @NonNull public BarCodeSticker setTextAlign(@NonNull Layout.Alignment align) {
        // Stored for the next StaticLayout built in draw or reset.
        alignment = align;
        return this;
    }

    /**
     * Set the text to display in this {@link BarCodeSticker}.
     *
     * @param text {@link String}
     * @return {@link BarCodeSticker}
     */
    @NonNull
    public BarCodeSticker setText(@NonNull String text) {
        // Updates both text fields, so tag.textModel must be non-null, then rebuilds the barcode
        // at the current width and barcode height; on IllegalArgumentException the previous
        // barcode image stays.
        tag.text = text;
        tag.textModel.text = text;
        try {
            String str = StringUtil.filterCodeString(text, StickerHelper.getInstance().getBarcodeFormat(tag.mode));
            Bitmap bitmap = createBarCode(str, StickerHelper.getInstance().getBarcodeFormat(tag.mode), tag.width, getBarCodeHeight(), null);
            barCodeDrawable = new BitmapDrawable(context.getResources(), bitmap);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return this;
    }

    public void reset() {
        // Rebuilds the paint, background and barcode from the tag after its fields change; any
        // typeface or color set through the setters is replaced.
        Template.Info info = getTag();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        if (info.fontSize > 0)
            textPaint.setTextSize(info.fontSize);
        else
            textPaint.setTextSize(textHeight);

        // Checked after the size is set, so the paint size is chosen before textHeight is zeroed.
        if(tag.textPositionG == Gravity.NO_GRAVITY){//不显示文本
            textHeight = 0;
        }

        if (tag.italic)
        {
            textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        }
        else
        {
            textPaint.setTypeface(Typeface.DEFAULT);
        }
        if (!TextUtils.isEmpty(tag.font)) {
            Typeface tf = Typeface.createFromFile(tag.font);
            textPaint.setTypeface(tf);
        }
        textPaint.setFlags(0);
        if (tag.strike)
            textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        if (tag.underline)
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        if (tag.bold)
            textPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);

        if (tag.underline && tag.strike) {
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        if (tag.strike && tag.bold) {
            textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        }
        if (tag.underline && tag.bold) {
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        }
        if (tag.underline && tag.strike && tag.bold) {
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        }
        if (tag.gravity == Gravity.LEFT)
            setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        if (tag.gravity == Gravity.RIGHT)
            setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
        if (tag.gravity == Gravity.CENTER)
            setTextAlign(Layout.Alignment.ALIGN_CENTER);
        // A set tag.fontSize decides the final caption size; without one the size chosen above stays.
        if (tag.fontSize > 0)
            textPaint.setTextSize(tag.fontSize);
        if (TextUtils.isEmpty(info.spacing)) {
            info.spacing = "0";
        }
        if (TextUtils.isEmpty(info.lineSpacing)) {
            info.lineSpacing = "0";
        }
        float spacing = Float.valueOf(info.spacing);
        float lineSpacing = Float.valueOf(info.lineSpacing);
        if (spacing < 0) {
            info.spacing = "0";
            spacing = 0;
        }
        if (lineSpacing < 0) {
            info.lineSpacing = "0";
            lineSpacing = 0;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textPaint.setLetterSpacing(spacing);
        }

        // Grows the box when the font exceeds half its height; e.g. font 40 with height 60 gives
        // height 120.
        if (info.fontSize > info.height/2) {
            info.height = Math.round(info.fontSize * 3.0f);
        }
        // The new background must come before setText, which sizes the barcode from getHeight
        // through getBarCodeHeight.
        drawable = DrawableUtils.getDefaultTranShape(context, info.width, info.height);
        setText(info.textModel.text);

        int left = 0;
        int top = 0;
        int right = getWidth();
        int bottom = getHeight();
        drawableBounds = new Rect(left, top, right, bottom);

        // Caption wraps at the new background width.
        textLayout = new StaticLayout(info.textModel.text, textPaint, drawableBounds.width(), alignment, 1.0f, lineSpacing, false);

        // 设置条码
        left = 0;
        top = 0;
        right = getWidth();
        bottom = getBarCodeHeight();
        barCodeBounds = new Rect(left, top, right, bottom);
    }

    /**
     * 设置文字位置，编码模式改变时重新生成条码
     * @param textPositionG  {@link Gravity} 已转换
     */
    public void setStyle(int textPositionG,String mode) {
        // Position is stored every time; the barcode is rebuilt only when the mode string differs,
        // and tag.mode must be non-null for equals.
        tag.textPositionG = textPositionG;
        KLog.d("编码模式: " + tag.mode + " to  " + mode);
        if (!tag.mode.equals(mode)) {
            tag.mode = mode;
            try {
                BarcodeFormat format = StickerHelper.getBarcodeFormat(tag.mode);
                String str = tag.textModel.text;
                str = StringUtil.filterCodeString(str, StickerHelper.getInstance().getBarcodeFormat(tag.mode));
                // Encodes the model text at the current width; an IllegalArgumentException leaves
                // the old barcode in place.
                Bitmap bmp = createBarCode(str, format, tag.width, getBarCodeHeight(), null);
                barCodeDrawable = new BitmapDrawable(App.getAppResources(), bmp);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * E.g. background height 120 minus textHeight 30 leaves 90; with textHeight 0 the barcode gets
     * all 120.
     */
    public int getBarCodeHeight() {
        return getHeight() - textHeight;
    }

    /**
     * Returns a bitmap of the trimmed module matrix, which may be smaller than the requested size;
     * the BitmapDrawable wrapping it scales it to its bounds when drawn. Empty filtered content,
     * an encoding exception or a null matrix each yield a solid black rectangle of the requested
     * size.
     */
    public static Bitmap createBarCode(String content, BarcodeFormat barcodeFormat,
                                       int desiredWidth, int desiredHeight,
                                       Map<EncodeHintType, ?> hints) {
        content = StringUtil.filterCodeString(content, barcodeFormat);//过滤字符串
        if(TextUtils.isEmpty(content)){//内容为空
            return getRectBlackBitmap(desiredWidth, desiredHeight);
        }

        BitMatrix matrix = null;
        try {
            matrix = removeWhiteEdge(content, barcodeFormat, desiredWidth, desiredHeight, hints);
        } catch (Exception e) {
            e.printStackTrace();
            return getRectBlackBitmap(desiredWidth, desiredHeight);
        }

        if (matrix == null) {
            return getRectBlackBitmap(desiredWidth, desiredHeight);
        }

        int w = matrix.getWidth();
        int h = matrix.getHeight();
        // Pixels are row-major at index y times w plus x, matching setPixels with stride w.
        int[] rawData = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                // 空白处为透明白色
                int color = matrix.get(x, y) ? Color.BLACK : 0x00FFFFFF;
                rawData[offset + x] = color;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Fallback image: the requested size filled black; width and height must be positive or
     * Bitmap.createBitmap throws.
     */
    static Bitmap getRectBlackBitmap(int desiredWidth, int desiredHeight) {
        Bitmap bitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true); // 抗锯齿
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, desiredWidth, desiredHeight, paint);
        return bitmap;
    }

    /**
     * Encodes at the requested size, then copies only the box enclosing set modules into a new
     * matrix, dropping the white margin around the code.
     */
    private static BitMatrix removeWhiteEdge(String content, BarcodeFormat format, int desiredWidth, int desiredHeight,
                                             Map<EncodeHintType, ?> hints) {
        // createBarCode already returns early on empty content, so this guard matters only for
        // other callers.
        if(TextUtils.isEmpty(content)) {
            content = "0";
        }

        BitMatrix bitMatrix = null;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix src = writer.encode(content, format, desiredWidth, desiredHeight, hints);
            // Result is left, top, width, height of the set region; e.g. 10, 0, 180, 90 copies
            // columns 10 to 189 into a 180 by 90 matrix.
            int[] rec = src.getEnclosingRectangle();
            int resultW = rec[2];
            int resultH = rec[3];
            bitMatrix = new BitMatrix(resultW, resultH);
            bitMatrix.clear();
            for (int i = 0; i < resultW; i++) {
                for (int j = 0; j < resultH; j++) {
                    if (src.get(i + rec[0], j + rec[1]))
                        bitMatrix.set(i, j);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitMatrix;
    }

    @Override
    protected BarCodeSticker clone() throws CloneNotSupportedException {
        // Gives the copy its own background, bounds, paint and barcode bitmap so these objects
        // aren't shared with the original; textLayout isn't copied since draw rebuilds it.
        BarCodeSticker barCodeSticker = (BarCodeSticker) super.clone();
        barCodeSticker.context = context;
        barCodeSticker.drawable = DrawableUtils.getDefaultTranShape(context, tag.width, tag.height);
        barCodeSticker.drawableBounds = new Rect(drawableBounds);
        barCodeSticker.barCodeBounds = new Rect(barCodeBounds);
        if (text != null) {
            barCodeSticker.text = new String(text);
        }
        barCodeSticker.textPaint = new TextPaint(textPaint);
        barCodeSticker.textHeight = textHeight;
        barCodeSticker.textPaddingHeight = textPaddingHeight;

        String str = tag.textModel.text;
        str = StringUtil.filterCodeString(str, StickerHelper.getInstance().getBarcodeFormat(tag.mode));
        Resources res = context.getResources();
        str = StickerHelper.getInstance().getDefaultText(str);// 数据检测与处理
        // The barcode is regenerated from the tag rather than reused, sized by this sticker's
        // barcode height.
        Bitmap bitmap = createBarCode(str, StickerHelper.getInstance().getBarcodeFormat(tag.mode), tag.width, getBarCodeHeight(), null);

        barCodeSticker.barCodeDrawable = new BitmapDrawable(res, bitmap);

        barCodeSticker.alignment = alignment;

        barCodeSticker.increaseIndex = increaseIndex;

        return barCodeSticker;
    }

    @Override
    public boolean isFreeZoomEnable() {
        return true;
    }

    public void updateTemplateInfoForSave(Template.Info info) {
    }
}
