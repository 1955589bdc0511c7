/*
 * Renders an image or QR code sticker from a Template.Info tag, chosen by the tag's type. For
 * "image", the bitmap is loaded from the tag's icon path and may be grayscaled. For "qrcode", the
 * tag text is encoded with ZXing using the tag's correction level and spacing as margin. Each
 * build stores the result in drawBitmap and wraps it in a BitmapDrawable, whose intrinsic size
 * sets realBounds. draw applies the sticker matrix and may rebuild the QR bitmap on every frame
 * for incrementing numbers or Excel-bound text. Mutators such as setText, changeQrCode and setGrey
 * rebuild the bitmap from the updated tag.
 */
package com.welvelin.android.views.drawingsdk.stick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welvelin.android.R;
import com.welvelin.android.bean.Template;
import com.welvelin.android.views.drawingsdk.utils.DrawableUtils;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

public class GraphDrawableSticker extends Sticker {
    private Context context;
    private Drawable drawable;
    /**
     * Bitmap last built from the tag; draw paints it unless a per-frame QR code takes its place.
     */
    private Bitmap drawBitmap;
    /**
     * Destination rectangle in sticker-local coordinates, sized from the drawable's intrinsic
     * width and height at build time.
     */
    private Rect realBounds;

    public GraphDrawableSticker(Context context, Template.Info tag) {
        this.context = context;
        // The tag is handed to the parent first, because the branches below read it back through
        // the inherited tag field.
        super.setTag(tag);
        if (tag.type.equals("image")) {
            //图片
            drawBitmap = buildDrawableBitmap();
            drawable = new BitmapDrawable(context.getResources(), drawBitmap);
        } else if (tag.type.equals("qrcode")) {
            // An empty spacing is replaced by "0" so that Float.valueOf below does not throw
            // NumberFormatException.
            if (TextUtils.isEmpty(this.tag.spacing)){
                this.tag.spacing = "0";
            }
            // Spacing may be fractional and is rounded to whole modules, e.g. "1.6" becomes 2 and
            // "2.5" becomes 3.
            int margin = Math.round(Float.valueOf(this.tag.spacing));
            //二维码
            drawBitmap = createQRCode(this.tag.text, tag.width, margin,ErrorCorrectionLevel.valueOf(tag.correctionLevel),null);
            drawable = new BitmapDrawable(context.getResources(), drawBitmap);
        }
        realBounds = new Rect(0, 0, getWidth(), getHeight());
    }


    /**
     * 根据当前tag重新生成drawable及绘制区域
     */
    public void resetDrawable(){
        // Repeats the constructor's build so that edits to the tag's text, size, level, spacing or
        // icon take effect, and also refreshes realBounds.
        if (tag.type.equals("image")) {
            //图片
            drawBitmap = buildDrawableBitmap();
            drawable = new BitmapDrawable(context.getResources(), drawBitmap);
        } else if (tag.type.equals("qrcode")) {
            if (TextUtils.isEmpty(this.tag.spacing)){
                this.tag.spacing = "0";
            }
            int margin = Math.round(Float.valueOf(this.tag.spacing));

            //二维码
            drawBitmap = createQRCode(this.tag.text, tag.width, margin,ErrorCorrectionLevel.valueOf(tag.correctionLevel),null);
            drawable = new BitmapDrawable(context.getResources(), drawBitmap);
        }
        realBounds = new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public void resetIncrementIndex(int increaseIndex) {
        this.increaseIndex = increaseIndex;
    }

    @Override
    public boolean isFreeZoomEnable() {
        // createQRCode always renders a square of tag.width, so non-uniform zooming is turned off
        // for QR stickers.
        if (tag.type.equals("qrcode")) {
            return false;
        }
        return super.isFreeZoomEnable();
    }

    public GraphDrawableSticker changeQrCode(String correctionLevel, String spacing) {
        // The level is stored before spacing is parsed, so an unparsable spacing throws with the
        // new level already in the tag but the previous bitmap still in use.
        tag.correctionLevel = correctionLevel;
        // 校验边距格式，非法时抛出异常
        Float.valueOf(spacing);
        this.tag.spacing = spacing;
        drawBitmap = createQRCode(tag.text, tag.width,Math.round(Float.valueOf(this.tag.spacing)), ErrorCorrectionLevel.valueOf(tag.correctionLevel),null);
        drawable = new BitmapDrawable(context.getResources(), drawBitmap);
        return this;
    }

    /**
     * 创建二维码
     */
    public static Bitmap createQRCode(String text, int size,int margin, ErrorCorrectionLevel errorCorrectionLevel, Bitmap logo) {
        // These hints drive ZXing's encoder; MARGIN sets the quiet-zone width in modules around
        // the code.
        Map<EncodeHintType, Object> hints = new HashMap<>();
        //设置字符集编码
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        //设置纠错等级L,M,Q,H
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        //设置二维码四周白色区域大小
        hints.put(EncodeHintType.MARGIN, margin);
        return createQRCode(text, size, logo, hints);
    }

    public GraphDrawableSticker setText(String text) {
        // Always rebuilds the bitmap as a QR code, so this is meant for qrcode stickers and needs
        // a valid correctionLevel in the tag.
        super.tag.text = text;



        if (TextUtils.isEmpty(this.tag.spacing)){
            this.tag.spacing = "0";
        }
        int margin = Math.round(Float.valueOf(this.tag.spacing));

        //二维码
        drawBitmap = createQRCode(this.tag.text, tag.width, margin, ErrorCorrectionLevel.valueOf(tag.correctionLevel),null);
        drawable = new BitmapDrawable(context.getResources(), drawBitmap);
        return this;
    }

    @Override
    @NonNull
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public GraphDrawableSticker setDrawable(@NonNull Drawable drawable) {
        // The given drawable is held only until buildDrawableBitmap returns; the sticker then
        // draws a bitmap rebuilt from the tag's icon path.
        this.drawable = drawable;
        drawBitmap = buildDrawableBitmap();
        this.drawable = new BitmapDrawable(context.getResources(), drawBitmap);
        realBounds = new Rect(0, 0, getWidth(), getHeight());
        KLog.d(realBounds.toString());
        return this;
    }


    @Override
    public void draw(@NonNull Canvas canvas) {
        // save and restore keep the sticker matrix from leaking into later drawing on the shared
        // canvas.
        canvas.save();
        canvas.concat(getMatrix());
        // With gray set, the image is decoded and grayscaled again on every draw at the current
        // zoom, so sampling follows scaling; the result also replaces drawBitmap.
        if (tag.gray != 0) {
            drawBitmap = getGrayBitmap();
        }
        Bitmap newDrawBitmap = drawBitmap;
        // For incrementing QR codes, the text is advanced by increaseIndex steps of
        // tag.incrementing, and a fresh code is encoded for this draw only.
        if (tag.type.equals("qrcode") && tag.incrementing > 0) {
            String newText = DrawableUtils.getTextByIncrease(tag.text, increaseIndex, tag.incrementing);
          
            int margin = Math.round(Float.valueOf(this.tag.spacing));

            newDrawBitmap = createQRCode(newText, tag.width, margin,ErrorCorrectionLevel.valueOf(tag.correctionLevel),null);
        }
        // Excel-bound text is checked after incrementing, so it wins when both apply.
        if (isExcelAvaliable()) {
            String text = getExcelDisplay();
            if (TextUtils.isEmpty(text)) {
                //excel中没数据时，二维码显示“无”
                text = context.getResources().getString(R.string.none);
            }

            int margin = Math.round(Float.valueOf(this.tag.spacing));
            newDrawBitmap = createQRCode(text, tag.width, margin,ErrorCorrectionLevel.valueOf(tag.correctionLevel),null);
        }
        // A null source rectangle draws the whole bitmap, scaled to fill realBounds.
        canvas.drawBitmap(newDrawBitmap,null,realBounds,null);
        canvas.restore();
    }

    @Override
    public boolean hasIncrementPrint() {
        // Uses the same condition draw uses to pick per-frame incrementing codes.
        return tag.type.equals("qrcode") && tag.incrementing > 0;
    }

    @Override
    @NonNull
    public GraphDrawableSticker setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        drawable.setAlpha(alpha);
        return this;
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
        super.release();
        if (drawable != null) {
            drawable = null;
        }
    }


    /**
     * 根据内容、大小及编码参数生成二维码
     *
     * @param qrcodeString 二维码的内容
     * @param bitmapSize   需要生成的二维码的大小(Pix类型)
     */
    public static Bitmap createQRCode(String qrcodeString, int bitmapSize, Bitmap logoBitmap, Map<EncodeHintType, ?> hints) {
        // ZXing throws IllegalArgumentException for empty text, and that exception is not caught
        // here. bitmapSize must also be positive, since Bitmap.createBitmap rejects zero.
        try {
            //生成二维码矩阵(将字符串以二维码的规则转化为由true,false交织而成的二维数组)
            BitMatrix bitMatrix = new QRCodeWriter().encode(qrcodeString, BarcodeFormat.QR_CODE, bitmapSize, bitmapSize, hints);
            //给二维码矩阵涂色
            int[] pixels = new int[bitmapSize * bitmapSize];

            //矩阵是有true,false元素构成,需要转化为具体的颜色
            for (int y = 0; y < bitmapSize; y++) {
                // Pixels are stored row-major: with size 100, cell (3,2) goes to index 2*100+3 =
                // 203.
                for (int x = 0; x < bitmapSize; x++) {
                    //获取二维矩阵中对应的(x坐标,y坐标)是否需要填充颜色
                    if (bitMatrix.get(x, y)) {
                        //某个位置需要填充颜色
                        pixels[y * bitmapSize + x] = Color.BLACK;
                    } else {
                        //表示某个位置为空白(因为ARGB的A位决定透明和不透明,而RGB仅仅表示颜色,故此处设置空白位置时,必须把Alpha值设置为0)
                        pixels[y * bitmapSize + x] = 0x00ffffff;
                    }
                }
            }

            //将颜色数组生成为bitmap
            Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize,
                    Bitmap.Config.ARGB_8888);
            // A stride of bitmapSize matches the row-major layout of the pixel array.
            bitmap.setPixels(pixels, 0, bitmapSize, 0, 0, bitmapSize, bitmapSize);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // A failed encode (text too long for the size and level) yields a solid black square of the
        // requested size, as a failed barcode does.
        return BarCodeSticker.getRectBlackBitmap(bitmapSize, bitmapSize);
    }

    public void setGrey(int gray, int threshold) {
        // Percent becomes a fraction, e.g. 40 becomes 0.4f; the builders multiply it back, and
        // (int)(0.4f*100) gives 40.
        tag.gray = gray * 1.0f / 100;
        tag.threshold = threshold;

        drawBitmap = buildDrawableBitmap();
        drawable = new BitmapDrawable(context.getResources(), drawBitmap);
    }


    /**
     * 根据图片路径生成bitmap，置灰时按当前缩放重新计算采样尺寸并做灰度处理
     */
    private Bitmap buildDrawableBitmap() {
        // A gray value of 0 means no grayscale: the icon is loaded at tag size, using any sample
        // size stored earlier in bitmapWidth and bitmapHeight.
        if (tag.gray == 0) {
            if (tag.type.equals("image")) {
                return DrawableUtils.getDefaultBitmap(
                        tag.iconSrc,
                        tag.width,
                        tag.height,
                        tag.bitmapWidth,
                        tag.bitmapHeight);
            } else {
                return DrawableUtils.getDefaultBitmap(
                        tag.iconSrc,
                        tag.width,
                        tag.height,
                        tag.bitmapWidth,
                        tag.bitmapHeight);
            }
        } else {
            float scaleX = getMatrixScaleX(getMatrix());
            float scaleY = getMatrixScaleY(getMatrix());
            // The sample size follows the on-screen size. For example, width 100 at scale 1.5
            // rounds to 150, times 8 gives 1200, and divided by a conversion of 16 gives 75.
            int srcBitmapWidth = Math.round(Math.round(tag.width * scaleX) * 8 / StickerHelper.getInstance().getConversion());
            int srcBitmapHeight = Math.round(Math.round(tag.height * scaleY) * 8 / StickerHelper.getInstance().getConversion());
            // Stored in the tag so that later plain loads reuse this sampling size.
            tag.bitmapWidth = srcBitmapWidth;
            tag.bitmapHeight = srcBitmapHeight;
            return DrawableUtils.bitmap2GrayV(DrawableUtils.covertBitmap(DrawableUtils.decodeSampleBitmapFromPath(tag.iconSrc, srcBitmapWidth, srcBitmapHeight), tag.width, tag.height), (int) (tag.gray * 100), tag.threshold);
        }

    }


    private Bitmap getGrayBitmap() {
        if (tag.gray != 0) {
            float scaleX = getMatrixScaleX(getMatrix());
            float scaleY = getMatrixScaleY(getMatrix());
            // Same sizing as buildDrawableBitmap, but rounded once instead of twice. The decoded
            // bitmap is grayscaled directly, without the covertBitmap step to tag size.
            int srcBitmapWidth = Math.round(tag.width * 8 * scaleX / StickerHelper.getInstance().getConversion());
            int srcBitmapHeight = Math.round(tag.height * 8 * scaleY / StickerHelper.getInstance().getConversion());
            tag.bitmapWidth = srcBitmapWidth;
            tag.bitmapHeight = srcBitmapHeight;

            return DrawableUtils.bitmap2GrayV(DrawableUtils.decodeSampleBitmapFromPath(tag.iconSrc,srcBitmapWidth , srcBitmapHeight), (int) (tag.gray * 100), tag.threshold);

        } else {
            return buildDrawableBitmap();
        }
    }

    @Override
    protected GraphDrawableSticker clone() throws CloneNotSupportedException {
        GraphDrawableSticker clone = (GraphDrawableSticker) super.clone();
        clone.context = context;
        // super.clone is shallow, so realBounds gets its own copy; otherwise moving one sticker's
        // bounds would move the other's.
        clone.realBounds = new Rect(realBounds);
        clone.increaseIndex = increaseIndex;

        // The clone gets a drawable rebuilt from the current tag, so it does not share the
        // original's drawable object.
        BitmapDrawable newDrawable = null;
        if (tag.type.equals("image")) {
            // 图片克隆
            drawBitmap = buildDrawableBitmap();
            newDrawable = new BitmapDrawable(context.getResources(), drawBitmap);
        } else if (tag.type.equals("qrcode")) {
            // 二维码克隆
            if (TextUtils.isEmpty(this.tag.spacing)) {
                this.tag.spacing = "0";
            }
            int margin = Math.round(Float.valueOf(this.tag.spacing));

            // 二维码
            drawBitmap = createQRCode(this.tag.text, tag.width, margin, ErrorCorrectionLevel.valueOf(tag.correctionLevel), null);
            newDrawable = new BitmapDrawable(context.getResources(), drawBitmap);
        }

        clone.drawable = newDrawable;
        clone.drawBitmap = drawBitmap;
        return clone;
    }
}
