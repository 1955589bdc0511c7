/*
 * Builds Android bitmaps and drawables: solid or dashed lines, placeholder rectangles, black
 * shapes, a fixed grid, and images decoded from a file path and stretched to a requested size.
 * Several path-based builders call decodeSampleBitmapFromPath. It reads the image bounds first and
 * then decodes with a sample size from caculateSampleSize. Separate filters make a grayscale copy,
 * a thresholded black-and-white copy, or a dithered black-and-white bitmap, and bitmap2GrayV
 * chooses among them by mode. Other helpers download a file through Glide on a new thread, turn
 * drawables into bitmaps, measure text, and increment the last number inside a label.
 */
package com.welvelin.android.views.drawingsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.welvelin.android.App;
import com.welvelin.android.utils.StringUtil;
import com.bumptech.glide.Glide;
import com.socks.library.KLog;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrawableUtils {

    /**
     * Rotates by angle degrees through a Matrix. The filtered createBitmap returns a bitmap sized
     * to the rotated bounds, so a 100x50 source turned 90 gives 50x100. When a different bitmap
     * comes back, the source is recycled, so callers must not draw the bitmap they passed in
     * afterwards. An angle that leaves the matrix as identity can make createBitmap hand back the
     * source itself, and then nothing is recycled.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
            //旋转图片动作
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            //创建新的图片
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // 不是同一张图片，而且bitmap没被回收
            if (resizedBitmap != bitmap && (bitmap != null && !bitmap.isRecycled())) {
                bitmap.recycle();
            }

        return resizedBitmap;
    }

    /**
     * Draws one black horizontal line across a transparent width x eachHeight bitmap and wraps it
     * with the context's resources so it scales by that density.
     */
    public static Drawable getDottedLineDrawable(Context context, int width, int eachHeight, int style, int dashGap, int lineWidth) {
        Bitmap mBitmap = Bitmap.createBitmap(width, eachHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        // An odd dashGap is rounded up to the next even value, so 5 becomes 6 and each dash and
        // each gap is 6 pixels.
        if (dashGap % 2 != 0) {
            dashGap++;
        }
        // A zero style leaves a solid line. Any other value dashes it, with the on and off
        // segments both dashGap long.
        if (style == 0) {
        } else {
            mPaint.setPathEffect(new DashPathEffect(new float[]{dashGap, dashGap, dashGap, dashGap}, 0));
        }
        mPaint.setStrokeWidth(lineWidth);
        // The line runs along the vertical middle using integer division, e.g. eachHeight 5 puts
        // it at y = 2, with lineWidth as its thickness.
        mCanvas.drawLine(0, eachHeight / 2, width, eachHeight / 2, mPaint);
        mCanvas.save();
        mCanvas.restore();
        return new BitmapDrawable(context.getResources(), mBitmap);
    }

    /**
     * A non-positive width falls back to 60 pixels, while height is used as given. The fill colour
     * is Color.TRANSPARENT, so every pixel stays fully transparent.
     */
    public static Drawable getDefaultTranShape(Context context, int width, int height) {
        int w = width > 0 ? width : 60;
        Bitmap mBitmap = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mCanvas.drawRect(new Rect(0, 0, w, height), mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.RED);
        return new BitmapDrawable(context.getResources(), mBitmap);
    }

    /**
     * Fills the whole bitmap black, then strokes the same rect in red with the default hairline
     * stroke. Half of that stroke falls outside the bitmap edges. Resources come from
     * App.getAppResources rather than from a Context.
     */
    public static Drawable getDefaultShape(int width, int height, int shape) {
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        Rect rect = new Rect(0, 0, width, height);
        mCanvas.drawRect(rect, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        KLog.d(rect.toString());
        mPaint.setColor(Color.RED);
        mCanvas.drawRect(rect, mPaint);
        return new BitmapDrawable(App.getAppResources(), mBitmap);
    }

    /**
     * Gray filled placeholder of exactly width x height, wrapped with the application's resources.
     */
    public static Drawable getDefaultShape(int width, int height) {
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.GRAY);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mCanvas.drawRect(new Rect(0, 0, width, height), mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.RED);
        return new BitmapDrawable(App.getAppResources(), mBitmap);
    }


    /**
     * The file is decoded at full size and stretched to width x height, ignoring its aspect ratio.
     * A file that cannot be decoded leaves the drawable transparent.
     */
    public static Drawable getDefaultShape(String path, int width, int height) {
        // No inSampleSize is applied here, unlike getDrawableFromPath, so a large photo sits in
        // memory at full resolution before it is drawn down into rect.
        Bitmap bmp = BitmapFactory.decodeFile(path);
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        Rect rect = new Rect(0, 0, width, height);
        KLog.d(rect.toString());
        if (bmp != null) mCanvas.drawBitmap(bmp, null, rect, null);
        mPaint.setStyle(Paint.Style.STROKE);
        return new BitmapDrawable(App.getAppResources(), mBitmap);
    }

    /**
     * Positive imgWidth and imgHeight only steer the sampling target. The output is always width x
     * height, with the decoded image stretched to fill it, or transparent when the file cannot be
     * decoded.
     */
    public static Drawable getDrawableFromPath(String imagePath, int width, int height, int imgWidth, int imgHeight) {
        int w;
        int h;
        // Sampling target: imgWidth x imgHeight when both are positive, otherwise the output size.
        // For example, imgWidth 0 with width 300 and height 200 samples against 300x200.
        if (imgWidth <= 0 || imgHeight <= 0) {
            w = width;
            h = height;
        } else {
            w = imgWidth;
            h = imgHeight;
        }
        // The sample size only divides by a rounded ratio, so bmp can still be larger or smaller
        // than the output. drawBitmap with a null source rect then stretches the whole image into
        // rect.
        Bitmap bmp = decodeSampleBitmapFromPath(imagePath, w, h);
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        Rect rect = new Rect(0, 0, width, height);
        if (bmp != null) mCanvas.drawBitmap(bmp, null, rect, null);
        mPaint.setStyle(Paint.Style.STROKE);
        return new BitmapDrawable(App.getAppResources(), mBitmap);
    }

    /**
     * Same steps as getDrawableFromPath, but returns the ARGB_8888 width x height bitmap itself
     * instead of a drawable. A file that fails to decode leaves it transparent.
     */
    public static Bitmap getDefaultBitmap(String imagePath, int width, int height, int imgWidth, int imgHeight) {
        int w;
        int h;
        if (imgWidth <= 0 || imgHeight <= 0) {
            w = width;
            h = height;
        } else {
            w = imgWidth;
            h = imgHeight;
        }
        Bitmap bmp = decodeSampleBitmapFromPath(imagePath, w, h);
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        Rect rect = new Rect(0, 0, width, height);
        if (bmp != null) mCanvas.drawBitmap(bmp, null, rect, null);
        return mBitmap;
    }

    /**
     * When both sizes are positive, draws bmp stretched into a new width x height ARGB_8888
     * bitmap. Otherwise the very same bmp object is returned, unscaled and not copied.
     */
    public static Bitmap covertBitmap(Bitmap bmp, int width, int height) {
        if (width > 0 && height > 0) {
            Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(mBitmap);
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.RED);
            Rect rect = new Rect(0, 0, width, height);
            mCanvas.drawBitmap(bmp, null, rect, null);
            return mBitmap;
        } else
            return bmp;
    }

    /**
     * The output keeps the source image's own dimensions; null when the file cannot be decoded.
     */
    public static Drawable getDefaultShape(String path) {
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp == null) return null;
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        Rect rect = new Rect(0, 0, width, height);
        KLog.d(rect.toString());
        mCanvas.drawBitmap(bmp, null, rect, null);
        mPaint.setStyle(Paint.Style.STROKE);
        return new BitmapDrawable(App.getAppResources(), mBitmap);
    }

    /**
     * Draws a black shape chosen by type into a width x height bitmap. solid picks fill or
     * outline. thick sets the stroke width and, for types 1, 3 and 5, the inset from every edge.
     * Type 2 and any value not listed match no case and leave the bitmap transparent.
     */
    public static Drawable getShapeDrawable(Context context, int width, int height, int type, boolean solid, int thick) {
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        // A draw filter with clear bits 0 and these set bits turns anti-aliasing and bitmap
        // filtering on for everything drawn on this canvas.
        mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(thick);
        if (solid == true) {
            mPaint.setStyle(Paint.Style.FILL);
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
        }
        switch (type) {
            case 0: { // 整块矩形
                mCanvas.drawRect(0, 0, width, height, mPaint);
            }
            break;
            case 1: { // 圆角矩形
                // Corner radius is a fixed 10 pixels on both axes, whatever the bitmap size.
                mCanvas.drawRoundRect(new RectF(thick, thick, width - thick, height - thick), 10, 10, mPaint);
            }
            break;
            case 3: { // 按线宽内缩的矩形
                mCanvas.drawRect(thick, thick, width - thick, height - thick, mPaint);
            }
            break;
            case 4: { // 圆
                // The radius is half the shorter side minus half the stroke, so an outline stays
                // inside the bitmap. For example, width 100, height 80 and thick 6 give r = 40 - 3
                // = 37, centred at (50, 40).
                int r = (width > height ? height : width) / 2;
                r = r - thick / 2;
                KLog.d("画圆" + r + " width " + width);
                mCanvas.drawCircle(width / 2, height / 2, r, mPaint);
            }
            break;
            case 5: { // 椭圆
                // The oval is inset by thick on every side, e.g. a 100x60 bitmap with thick 4 gets
                // an oval in (4, 4, 96, 56).
                mCanvas.drawOval(new RectF(thick, thick, width - thick, height - thick), mPaint);
            }
            break;
        }
        KLog.d(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()).toString());
        return new BitmapDrawable(context.getResources(), mBitmap);
    }

    /**
     * Draws a white table with black 1-pixel lines. row (3) divides the width and column (2)
     * divides the height, giving three cells across and two down.
     */
    public static Drawable getTableBitmap(int width, int height) {
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.WHITE);/*设置表格背景颜色*/
        int row = 3;
        int column = 2;
        // Integer division can leave a strip uncovered on the right or bottom. For example, width
        // 100 gives col_width 33 and a table 99 pixels wide, so the last pixel column stays
        // transparent.
        int col_width = width / row;
        int col_height = height / column;
        int MARGIN = 0;
        mCanvas.drawRect(0 + MARGIN, 0 + MARGIN, col_width * row + MARGIN,
                col_height * column + MARGIN, p);
        p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);/*设置表格线颜色*/
        p.setStrokeWidth(1);/*设置表格宽度*/
        p.setStyle(Paint.Style.STROKE);
        mCanvas.drawRect(0 + MARGIN, 0 + MARGIN, col_width * row + MARGIN, col_height * column + MARGIN, p);

        p.setStrokeWidth(1);/*设置表格中横线宽度*/
        int temp_column = column;
        int column_i = 0;
        // Runs column - 1 times, drawing each inner horizontal line at a multiple of col_height;
        // for 2 that is one line at y = col_height.
        while (temp_column - 1 > 0) {
            column_i++;
            mCanvas.drawLine(0 + MARGIN, col_height * column_i + MARGIN, col_width * row + MARGIN, col_height
                    * column_i + MARGIN, p);
            temp_column--;
        }
        p.setStrokeWidth(1);/*设置表格中竖线宽度*/
        int temp_row = row;
        int row_j = 0;
        // Runs row - 1 times, drawing inner vertical lines at col_width and 2 * col_width.
        while (temp_row - 1 > 0) {
            row_j++;
            mCanvas.drawLine(col_width * row_j + MARGIN, 0 + MARGIN, col_width * row_j + MARGIN, col_height
                    * column + MARGIN, p);
            temp_row--;
        }
        return new BitmapDrawable(App.getAppResources(), mBitmap);

    }

    /**
     * Glide downloads url into its cache on a new thread, and get() blocks that thread until the
     * download ends. onSuccess receives the cached file's path on that background thread, not the
     * main thread, so UI work inside it must be posted. Interrupt and execution failures are only
     * printed, and the callback is then not invoked.
     */
    public static void getBgShape(Context context, String url, int width, int height, BackgroundCallback backgroundCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    file = Glide.with(context)
                            .downloadOnly()
                            .load(url)
                            .submit()
                            .get();
                    backgroundCallback.onSuccess(file.getAbsolutePath());

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public interface BackgroundCallback {
        //图片地址回调
        void onSuccess(String path);
    }

    /**
     * 20 gives grayscale, 50 gives grayscale then error-diffusion dithering, and 100 gives a
     * black-and-white threshold. Any mode above 100 is clamped to 100, and every other value
     * returns img unchanged. threshold is passed on as given, so the dithering step reads it as a
     * percent while bitmap2BlackWhite adds 50 to it.
     */
    public static Bitmap bitmap2GrayV(Bitmap img, int mode, int threshold) {
        int m = mode;
        if (m > 100) {
            m = 100;
        }
        if (m == 20) {
            // 灰色模式
            return bitmap2Gray(img);
        } else if (m == 50) {
            //抖动模式
            // Grayscale comes first because the dithering step reads only the red channel.
            img = convertGreyImgByFloyd(bitmap2Gray(img), threshold);
        } else if (m == 100) {
            // 黑白阈值
            return bitmap2BlackWhite(img, threshold);
        }
        return img;
    }


    /**
     * Works on a mutable ARGB_8888 copy, so bmp is untouched. Each pixel's luma, 0.3R + 0.59G +
     * 0.11B, becomes white when strictly above threshold + 50 and black otherwise, and alpha is
     * kept. For example, threshold 78 gives cutoff 128, and pixel (200, 100, 50) has luma 60 + 59
     * + 5.5 = 124.5, truncated to 124, so it turns black.
     */
    public static Bitmap bitmap2BlackWhite(Bitmap bmp, int threshold) {
        int threshold1 = threshold + 50;
        int width = bmp.getWidth();  // 获取位图的宽
        int height = bmp.getHeight(); // 获取位图的高
        Bitmap out = bmp.copy(Bitmap.Config.ARGB_8888, true);

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int alpha = 0xFF & (out.getPixel(i, j) >> 24);
                int red = 0xFF & (out.getPixel(i, j) >> 16);
                int green = 0xFF & (out.getPixel(i, j) >> 8);
                int blue = 0xFF & out.getPixel(i, j);
                red = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                green = red;
                blue = red;
                red = red > threshold1 ? 255 : 0;
                blue = blue > threshold1 ? 255 : 0;
                green = green > threshold1 ? 255 : 0;
                // Packs alpha, red, green and blue back into one int from the high byte down, the
                // same layout the channels were read from.
                int grey = alpha;
                grey = grey << 8;
                grey += red;
                grey = grey << 8;
                grey += green;
                grey = grey << 8;
                grey += blue;
                out.setPixel(i, j, grey);

            }
        }
        return out;
    }

    /**
     * grayperc is a percent of 255, so 50 gives threshold 127. Only the red channel is read as
     * gray, which is why callers grayscale first. Each pixel becomes white when at or above the
     * threshold and black otherwise. The error e, the gray value minus the chosen 255 or 0, is
     * passed on to pixels not yet visited. The result is RGB_565, so alpha is dropped.
     */
    public static Bitmap convertGreyImgByFloyd(Bitmap bmp, int grayperc) {

        int threshold = 255 * grayperc / 100;
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] gray = new int[height * width];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int grey = pixels[width * y + x];
                int red = ((grey & 0x00FF0000) >> 16);
                gray[width * y + x] = red;
            }
        }
        int e = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int g = gray[width * y + x];
                if (g >= threshold) {
                    pixels[width * y + x] = Color.WHITE;
                    e = g - 255;
                } else {
                    pixels[width * y + x] = Color.BLACK;
                    e = g - 0;
                }
                // Inner pixels send 3/8 of e right, 3/8 down and 1/4 down-right. The last column
                // sends 3/8 only down, the last row sends 1/4 only right, and the bottom-right
                // pixel sends nothing. For example, g 100 under threshold 127 turns black with e =
                // 100, adding 37, 37 and 25.
                if (x < width - 1 && y < height - 1) {
                    gray[width * y + x + 1] += 3 * e / 8;
                    gray[width * (y + 1) + x] += 3 * e / 8;
                    gray[width * (y + 1) + x + 1] += e / 4;
                } else if (x == width - 1 && y < height - 1) {
                    gray[width * (y + 1) + x] += 3 * e / 8;
                } else if (x < width - 1 && y == height - 1) {
                    gray[width * y + x + 1] += e / 4;
                }
            }
        }
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        mBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return mBitmap;
    }


    /**
     * Draws the source through a zero-saturation ColorMatrix onto a new ARGB_8888 bitmap of the
     * same size, leaving the source untouched. Red, green and blue come out equal, so later steps
     * can read any one channel as the gray level.
     */
    public static Bitmap bitmap2Gray(Bitmap bmpOriginal) {
        // 获取原图片的宽高
        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();

        // 创建目标灰度图像
        Bitmap bmpGrayScale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayScale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);

        return bmpGrayScale;
    }


    /**
     * A BitmapDrawable holding a bitmap returns that same bitmap, not a copy, so recycling the
     * result also affects the drawable. Any other drawable is rendered at its intrinsic size. When
     * either intrinsic dimension is not positive, as with a colour drawable reporting -1, it is
     * rendered into a 1x1 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        // 取 drawable 的长宽
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap;
        if (width > 0 && height > 0) {
            // 建立对应 bitmap
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            // 建立对应 bitmap
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's own bounds, and every other user of the same drawable
        // sees that change.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the result into size. x is the advance width from measureText. y is bounds.height()
     * plus bounds.bottom, measured relative to the baseline. For example, top -20 and bottom 5
     * give height 25 and y = 30. An empty string yields 0 for both.
     */
    public static void calculateTextSize(String stext, PointF size, TextPaint mPaint) {
        float tv = mPaint.measureText(stext);

        Rect bounds = new Rect();
        mPaint.getTextBounds(stext, 0, stext.length(), bounds);
        float y = bounds.height() + bounds.bottom;
        size.x = tv;
        size.y = y;
    }

    /**
     * Replaces the last run of ASCII digits in s with its value plus position * i and keeps the
     * text around it. For example, "A-09" with position 2 and i 3 becomes "A-15", losing the
     * leading zero because the value is reformatted. Empty or null s gives "". A string StringUtil
     * reports as number-free (-1) is returned unchanged, and so is one whose digit run is too long
     * for Long.valueOf.
     */
    public static String getTextByIncrease(String s, int position, int i) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        if (StringUtil.getNumberFromString(s) == -1L) {
            // 无数字
            return s;
        }
        //数字存在，可以递增：取最后一段数字
        Pattern pat = Pattern.compile("([0-9]+)");
        Matcher matcher = pat.matcher(s);
        String number_String = "";
        int start_pos = 0;
        int end_pos = 0;
        // Each match overwrites the previous one, so only the last digit run and its bounds
        // remain.
        while (matcher.find()) {
            number_String = matcher.group(1);
            start_pos = matcher.start(1);
            end_pos = matcher.end(1);
        }
        long final_number;
        try {
            final_number = Long.valueOf(number_String);
        } catch (Exception e) {
            return s;
        }
        String s_front = s.substring(0, start_pos);
        String s_final = s.substring(end_pos, s.length());

        final_number += (position * i);
        number_String = String.valueOf(final_number);
        return s_front + number_String + s_final;
    }

    /**
     * Accepts an optional leading + or - followed by zero or more digits. "", "+" and "-" also
     * match, and there is no range check.
     */
    public static boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * 根据图片路径按要求尺寸采样解码 Bitmap
     *
     * @param path 图片物理路径
     * @param rw   要求的宽
     * @param rh   要求的高
     * @return Bitmap
     */
    public static Bitmap decodeSampleBitmapFromPath(String path, int rw, int rh) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置为true，只解析图片尺寸，不加载像素到内存
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and allocates
        // no pixels. If the file cannot be decoded, outWidth stays -1, the sample size stays 1,
        // and the second decode returns null.
        BitmapFactory.decodeFile(path, options);
        // 设置缩放比例
        options.inSampleSize = caculateSampleSize(options, rw, rh);
        // 设置为false，解析Bitmap对象加入到内存中
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }


    /**
     * 计算图片应该缩放的倍数
     *
     * @param options 图片的信息
     * @param rw      要求的宽
     * @param rh      要求的高
     * @return 返回应该缩放的倍数
     */
    private static int caculateSampleSize(BitmapFactory.Options options, int rw, int rh) {
        // Returns 1 when the image already fits within rw x rh. Otherwise it returns the larger
        // axis ratio rounded to the nearest integer: 4000x3000 into 1000x1000 gives max(4, 3) = 4,
        // and 1500x1000 gives round(1.5) = 2. BitmapFactory rounds inSampleSize down to a power of
        // two, so a result of 3 acts as 2.
        int sampleSize = 1;
        // 原始的宽和高
        int rawWidth = options.outWidth;
        int rawHeight = options.outHeight;
        if (rawWidth > rw || rawHeight > rh) {
            float ratioX = rawWidth * 1.0f / rw;
            float ratioY = rawHeight * 1.0f / rh;
            sampleSize = Math.round(Math.max(ratioX, ratioY));
        }
        return sampleSize;
    }
}
