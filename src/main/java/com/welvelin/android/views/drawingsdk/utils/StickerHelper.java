/*
 * Keeps one process-wide helper that sits between editing commands and a StickerView. It builds
 * stickers of each kind from Template.Info descriptions, applies edits to the selected sticker,
 * and converts items between the server's point-based JSON and on-screen pixels. setStickerView
 * must run first, since it supplies the Activity, the view, the canvas and the conversion factor
 * that most methods read. Most edit methods share one pattern: fetch the selection, return on
 * null, check the tag's locked flag, change the tag or sticker, then invalidate the view and save
 * a history snapshot. A locked sticker instead makes them post a BaseEvent on EventBus.
 * covert(ItemsBean) multiplies server values by conversion on load, and convert(SuperTemplate)
 * with getJsonObject divides by it on save.
 */
package com.welvelin.android.views.drawingsdk.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;

import com.welvelin.android.App;
import com.welvelin.android.R;
import com.welvelin.android.base.BaseEvent;
import com.welvelin.android.bean.PositionSetEntry;
import com.welvelin.android.bean.SuperTemplate;
import com.welvelin.android.bean.Template;
import com.welvelin.android.bean.TextFontEntry;
import com.welvelin.android.bean.WebTemplate;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.utils.StringUtil;
import com.welvelin.android.views.drawingsdk.stick.BarCodeSticker;
import com.welvelin.android.views.drawingsdk.stick.DrawableSticker;
import com.welvelin.android.views.drawingsdk.stick.GraphDrawableSticker;
import com.welvelin.android.views.drawingsdk.stick.LineDrawableSticker;
import com.welvelin.android.views.drawingsdk.stick.NewTextSticker;
import com.welvelin.android.views.drawingsdk.stick.ShapeDrawableSticker;
import com.welvelin.android.views.drawingsdk.stick.Sticker;
import com.welvelin.android.views.drawingsdk.stick.StickerView;
import com.welvelin.android.views.drawingsdk.stick.TableSticker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.socks.library.KLog;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; all state below is shared by every caller in the process.
 */
public class StickerHelper {
    /**
     * volatile is what makes the double-checked locking in getInstance correct, so another thread
     * cannot see a reference to a partly constructed helper.
     */
    private static volatile StickerHelper instance;//声明成 volatile
    /**
     * Read by getSelectSticker and toggleChoiceSticker; only setChoiceMode changes it.
     */
    private int choiceMode = ChoiceMode.SINGLE;
    /**
     * Pixels per template unit, assigned only by setStickerView and 0 until then; covert,
     * coverted, the JSON conversion and the canvas-size getters all scale by it.
     */
    public float conversion;
    /**
     * Set only by addTestRectSticker; it stays 1 until that calibration runs, so getRealSize and
     * getRealSizeB return their input rounded.
     */
    private float conversionG = 1;
    /**
     * Set only by addTestRectSticker as the measured text height divided by 14; it stays 1
     * otherwise.
     */
    private float conversionFont = 1;
    /**
     * Sentinel that covert stores when a position is "center", a width is 0 or a height is "auto";
     * getDefaultHeight swaps it for a real size.
     */
    public static final int FIX_NUMERIC = -1000;
    /**
     * Used only as a holder for the two int constants; interface-style fields in an annotation
     * type are implicitly static and final.
     */
    public @interface ChoiceMode {
        int MULTI = 1;
        int SINGLE = 0;
    }

    /**
     * These three references are package-private and assigned together by setStickerView; nearly
     * every method dereferences stickerView.
     */
    StickerView stickerView;
    Activity mContext;
    Template.Canvas templateCanvas;

    /**
     * Private so that the only way to get an instance is getInstance.
     */
    private StickerHelper() {
    }

    /**
     * Pixels back to template units, rounded half up: with conversion 8, a value of 100 gives
     * 12.5, which rounds to 13.
     */
    public int covert(float value) {
        return round(value / conversion);
    }

    /**
     * Template units to pixels: with conversion 8, a value of 12 gives 96.
     */
    public int coverted(int value) {
        return Math.round(value * conversion);
    }

    /**
     * Float overload of the same scaling: 12.4 times 8 is 99.2, which rounds to 99.
     */
    public int coverted(float value){
        return Math.round(value * conversion);
    }


    /**
     * The unsynchronized first check keeps later calls lock-free; the second check inside the lock
     * stops two threads that both saw null from creating two instances.
     */
    public static StickerHelper getInstance() {
        if (instance == null) {                         //Single Checked
            synchronized (StickerHelper.class) {
                if (instance == null) {                 //Double Checked
                    instance = new StickerHelper();
                }
            }
        }
        return instance ;
    }

    /**
     * Only stored and read here; hasExtraExcel treats a null or empty path as none.
     */
    private String mExtraExcelPath;

    public void setExtraExcelPath(String mExtraExcelPath) {
        this.mExtraExcelPath = mExtraExcelPath;
    }

    public String getExtraExcelPath() {
        return mExtraExcelPath;
    }

    public boolean hasExtraExcel(){
        return !TextUtils.isEmpty(mExtraExcelPath);
    }

    /**
     * Acts only when the selection is a NewTextSticker. getSelectSticker is called again on each
     * line, so the view's selection must not change during the call.
     */
    public void editStickerFont(String font) {
        if (getSelectSticker() instanceof NewTextSticker) {
            Sticker selectSticker = getSelectSticker();
            if (selectSticker == null) return;
            if (!selectSticker.getTag().locked) {
                getSelectSticker().getTag().font = font;
                KLog.d(getSelectSticker().getTag().font);
                // The tag is set back on the same sticker and then passed to replace, so the view
                // rebuilds it with the new font before the redraw and the history snapshot.
                getSelectSticker().setTag(getSelectSticker().getTag());
                stickerView.replace(getSelectSticker());
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            } else {
                // Every lock refusal in this class posts this same event with these arguments.
                EventBus.getDefault().post(new BaseEvent(16386, 0));
            }
        } else {
            KLog.d("not NewTextSticker");
        }
    }

    /**
     * Dispatches on four sticker classes; any other selected class is left untouched and nothing
     * is saved to history. Unlike most editors here, a locked sticker only produces a log line,
     * not an event.
     */
    public void editStickerText(String text) {
        Sticker selectSticker = getSelectSticker();
        if (selectSticker == null) return;
        if (!selectSticker.getTag().locked) {
            if (selectSticker instanceof NewTextSticker) {
                ((NewTextSticker) getSelectSticker()).setText(text);
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }else if (selectSticker instanceof BarCodeSticker){
                ((BarCodeSticker) getSelectSticker()).setText(text);
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }else if (selectSticker instanceof GraphDrawableSticker){
                ((GraphDrawableSticker) getSelectSticker()).setText(text);
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }else if (selectSticker instanceof TableSticker){
                ((TableSticker) getSelectSticker()).setText(text);
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }
        } else {
            KLog.d("not NewTextSticker");
        }
    }

    /**
     * For text and barcode stickers, fillTempInfo first writes the entry into the tag, then the
     * sticker is rebuilt from it: setText re-lays out the text and reset regenerates the barcode.
     * A table receives the entry itself.
     */
    public void editStickerFont(TextFontEntry textFontEntry) {
        Sticker selectSticker = getSelectSticker();
        if (selectSticker == null) return;
        if (!selectSticker.getTag().locked) {
            Template.Info tag = selectSticker.getTag();
            if (selectSticker instanceof NewTextSticker) {
                textFontEntry.fillTempInfo(tag);
                ((NewTextSticker) selectSticker).setText(tag.text);
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }else if (selectSticker instanceof BarCodeSticker){
                textFontEntry.fillTempInfo(tag);
                ((BarCodeSticker) selectSticker).reset();
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }else if (selectSticker instanceof TableSticker){
                ((TableSticker) getSelectSticker()).setTextFont(textFontEntry);
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }
        } else {
            EventBus.getDefault().post(new BaseEvent(16386, 0));
        }
    }

    /**
     * Only a NewTextSticker uses the info argument. Shape, graph, barcode and line stickers redraw
     * from their own tag, so the new width and height must already be stored in that tag before
     * this call.
     */
    public void editStickerWidthAndHeight(Sticker sticker,Template.Info info) {
        if (sticker == null) return;
        Template.Info tag = sticker.getTag();
        if (!tag.locked) {
            if (sticker instanceof NewTextSticker) {
                // 调整宽高
                ((NewTextSticker) sticker).reset(info);
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            } else if (sticker instanceof ShapeDrawableSticker) {
                // Builds a new shape drawable at the tag's size from its shape, fill flag and
                // border width, using the application context rather than the stored Activity.
                sticker.setDrawable(DrawableUtils.getShapeDrawable(App.getAppContext(), tag.width, tag.height, tag.shape, tag.fill, tag.borderWidth));
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }else if (sticker instanceof GraphDrawableSticker){
                ((GraphDrawableSticker) sticker).resetDrawable();
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }else if (sticker instanceof BarCodeSticker){
                ((BarCodeSticker) sticker).reset();
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }else if (sticker instanceof LineDrawableSticker){
                // A line is redrawn as a dotted-line drawable from the tag's size, style, dash and
                // border width.
                sticker.setDrawable(DrawableUtils.getDottedLineDrawable(App.getAppContext(), tag.width, tag.height,tag.style,tag.dash,tag.borderWidth));
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }

        } else {
            EventBus.getDefault().post(new BaseEvent(16386, 0));
        }
    }

    /**
     * The text and barcode branches write straight into the selected sticker's tag obtained
     * through getTag, which again resolves the selection. wordWrap is stored only for text. The
     * spacing values are kept as strings, exactly as passed.
     */
    public void editTextSetting(String spacing, String lineSpacing, boolean wordWrap) {
        Sticker selectSticker = getSelectSticker();
        if (selectSticker == null) return;
        Template.Info tag = null;
        if (!selectSticker.getTag().locked) {
            if (selectSticker instanceof NewTextSticker) {
                NewTextSticker textSticker = (NewTextSticker) selectSticker;
                tag = getTag();
                tag.spacing = spacing;
                tag.lineSpacing = lineSpacing;
                tag.wordWrap = wordWrap;
                textSticker.setText(tag.text);
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }else if (selectSticker instanceof BarCodeSticker){
                BarCodeSticker barCodeSticker = (BarCodeSticker) selectSticker;
                tag = getTag();
                tag.spacing = spacing;
                tag.lineSpacing = lineSpacing;
                barCodeSticker.reset();
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }else if (selectSticker instanceof TableSticker){
                ((TableSticker) selectSticker).setTextSetting(spacing,lineSpacing);
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }
        } else {
            EventBus.getDefault().post(new BaseEvent(16386, 0));
        }
    }

    /**
     * Null-safe redraw that can be called before setStickerView.
     */
    public void updateStickerView() {
        if (stickerView != null) {
            stickerView.invalidate();
        }
    }

    /**
     * Calibration pass: adds a 608 by 228 DrawableSticker, measures it, then removes it again,
     * leaving conversionG and conversionFont set. For example, a measured text height of 28 gives
     * conversionFont 28 / 14 = 2.0.
     */
    public void addTestRectSticker() {
        Template.Info info = new Template.Info();
        info.name = "Success";
        info.width = 608;
        info.height = 228;
        DrawableSticker sticker = new DrawableSticker(DrawableUtils.getDefaultShape(info.width,info.height));
        sticker.setTag(info);
        stickerView.addSticker(sticker);
        // Ratio of the requested width to the width the sticker reports once added; getRealSize
        // multiplies by it and getRealSizeB divides by it.
        conversionG = info.width / sticker.getWidth();
        //默认二号字体为实际的 14 px
        conversionFont = sticker.getTextHeight() * 1.0f / 14;
        KLog.d("画面比例 " + conversionG + "  文本宽度 : " + sticker.getTextWidth() + "  文本高度 : " + sticker.getTextHeight() + " 放大比例 : " + conversionFont);
        // The position is applied while the sticker is still in the view, and the sticker is
        // removed straight after.
        info.x = 0;
        info.y = 12;
        stickerView.setPosition(info);
        stickerView.remove(sticker);
    }

    /**
     * Each add method follows the same order: build the sticker from the info, make it the
     * selection, add it to the view, then let the view place it from the info's coordinates.
     */
    public void addBarCodeSticker(Template.Info info) {
        BarCodeSticker barCodeSticker = new BarCodeSticker(mContext, info);
        setSelectorSticker(barCodeSticker);
        stickerView.addSticker(barCodeSticker);
        stickerView.setPosition(info);
    }

    /**
     * For a "time" item, a time of 0 means now. The text becomes the day part and the time part
     * joined by two spaces, both formatted from the same instant.
     */
    public void addTextSticker(Template.Info info) {
        if ("time".equals(info.type)) {
            if(info.time == 0){
                info.time = System.currentTimeMillis();
            }
            info.text = CommonUtils.getTimeStr(info.dayFormatter,info.time) + "  " + CommonUtils.getTimeStr(info.timeFormatter,info.time);
        }
        // Every other type uses info.text exactly as given.
        NewTextSticker newTextSticker = new NewTextSticker(mContext, info);
        setSelectorSticker(newTextSticker);
        stickerView.addSticker(newTextSticker);
        stickerView.setPosition(info);
    }

    public void addGraphSticker(Template.Info info) {
        GraphDrawableSticker graphDrawableSticker = new GraphDrawableSticker(mContext, info);
        setSelectorSticker(graphDrawableSticker);
        stickerView.addSticker(graphDrawableSticker);
        stickerView.setPosition(info);
    }

    /**
     * 添加一个Shape形状控件
     *
     * @param info 形状控件描述信息
     */
    public void addShapeSticker(Template.Info info) {
        // A shape sticker built from the info, then selected, added and positioned like the
        // others.
        ShapeDrawableSticker shapeSticker = new ShapeDrawableSticker(mContext, info);
        setSelectorSticker(shapeSticker);
        stickerView.addSticker(shapeSticker);
        stickerView.setPosition(info);
    }

    /**
     * 添加一个表格控件
     *
     * @param info 表格
     */
    public void addTableSticker(Template.Info info) {
        // The table sticker is built from the info's rows, columns and sizes and positioned in the
        // same way.
        TableSticker tableSticker = new TableSticker(mContext, info);
        setSelectorSticker(tableSticker);
        stickerView.addSticker(tableSticker);
        stickerView.setPosition(info);
    }

    /**
     * 操作图标资源 参数 0 为新增 ， 其他为替换
     */
    public void addGraphSticker(int type, Template.Info info) {
        KLog.d(info.iconSrc);
        if (type == 0) {
            GraphDrawableSticker graphDrawableSticker = new GraphDrawableSticker(mContext, info);
            setSelectorSticker(graphDrawableSticker);
            stickerView.addSticker(graphDrawableSticker);
        } else {
            Sticker selectSticker = getSelectSticker();
            KLog.d("=====GraphDrawableSticker======");
            changeDrawable(selectSticker, DrawableUtils.getDefaultShape(info.iconSrc));
        }
    }

    public void addLineSticker(Template.Info info) {
        // Line stickers are added and positioned the same way.
        LineDrawableSticker lineDrawableSticker = new LineDrawableSticker(mContext, info);
        setSelectorSticker(lineDrawableSticker);
        stickerView.addSticker(lineDrawableSticker);
        stickerView.setPosition(info);
    }


    /**
     * 条码文字位置转换为 Gravity 值: below => 80 , noText => 0 , top => 48
     */
    public int getTextPosition(String position) {
        // Unknown and null positions fall back to Gravity.BOTTOM, the same value as "below";
        // getTextPositionC performs the reverse mapping.
        if ("below".equals(position)) {
            return Gravity.BOTTOM;
        } else if ("noText".equals(position)) {
            return Gravity.NO_GRAVITY;
        } else if ("top".equals(position)) {
            return Gravity.TOP;
        }
        return Gravity.BOTTOM;
    }

    /**
     * Supplies a placeholder digit string when the text is null or empty.
     */
    public String getDefaultText(String text) {
        return TextUtils.isEmpty(text) ? "1234567890" : text;
    }


    /**
     * app 端的mode 转变为打印机接收的模式
     */
    public String getBarcodeFormatToMode(BarcodeFormat barcodeFormat) {
        // Gives the enum constant's name, for example CODE_128.
        return barcodeFormat.name();
    }

    /**
     * 打印机接收的mode 转变为app 端的模式
     */
    public String getBarcodeFormatMode(String mode) {
        // Lower-cases the name and drops underscores, so "CODE_128" becomes "code128", which is
        // the form getBarcodeFormat matches.
        return mode.toLowerCase().replaceAll("_", "");
    }

    /**
     * Matching is exact and case-sensitive. An empty, null or unmatched mode yields CODE_128.
     */
    public static BarcodeFormat getBarcodeFormat(String mode) {
        if (TextUtils.isEmpty(mode)) return BarcodeFormat.CODE_128;
        if (mode.equals("code128")) {
            return BarcodeFormat.CODE_128;
        } else if (mode.equals("code93")) {
            return BarcodeFormat.CODE_93;
        } else if (mode.equals("code39")) {
            return BarcodeFormat.CODE_39;
        } else if (mode.equals("itf")) {
            return BarcodeFormat.ITF;
        } else if (mode.equals("ean13")) {
            return BarcodeFormat.EAN_13;
        } else if (mode.equals("ean8")) {
            return BarcodeFormat.EAN_8;
        } else if (mode.equals("upca")) {
            return BarcodeFormat.UPC_A;
        } else if (mode.equals("upce")) {
            return BarcodeFormat.UPC_E;
        }
        return BarcodeFormat.CODE_128;
    }

    /**
     * QR codes use the same GraphDrawableSticker class as graphics and images.
     */
    public void addQrCodeSticker(Template.Info info) {
        GraphDrawableSticker graphDrawableSticker = new GraphDrawableSticker(mContext, info);
        setSelectorSticker(graphDrawableSticker);
        stickerView.addSticker(graphDrawableSticker);
        stickerView.setPosition(info);
    }

    /**
     * inJustDecodeBounds makes BitmapFactory read only the image header into outWidth and
     * outHeight, without allocating pixels.
     */
    public static int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[] { options.outWidth, options.outHeight };
    }

    /**
     * Glide's downloadOnly future blocks in get(), so the download runs on a new thread. All
     * changes to the info and the view are posted back with runOnUiThread. If the download fails,
     * the stack trace is printed and no sticker is added.
     */
    public void addImageSticker(final Template.Info info) {
        new Thread() {
            @Override
            public void run() {
                FutureTarget<File> future = Glide.with(mContext).load(CommonUtils.getAssetUri(info.image)).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                try{
                    final File cacheFile = future.get();
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The sticker draws from the cached local file path, not from the
                            // original asset reference.
                            info.iconSrc = cacheFile.getAbsolutePath();
                            // A width of 0 or less means the image has no size yet. It gets a
                            // default of one third of the canvas width in pixels, with the height
                            // following the file's aspect ratio, and is centered both ways.
                            if(info.width <= 0){
                                int[] size = getImageWidthHeight(info.iconSrc);
                                int stickerWidth = getInstance().getConvertCanvasWidth();
                                info.type = "image";
                                // Integer division: with a 40-unit canvas and conversion 8, the
                                // canvas is 320 px wide and the width becomes 106.
                                info.width = stickerWidth / 3;
                                // Keeps the aspect ratio, truncated by the cast: an 800 by 600
                                // image at width 106 gives 79.5, which becomes 79.
                                info.height = (int) (info.width * size[1] * 1.0f / size[0]);
                                // 新增初始化图片时,专门给予打印时的像素宽高
                                info.bitmapWidth = Math.round(info.width * 8 / getInstance().getConversion());
                                info.bitmapHeight = Math.round(info.height * 8 / getInstance().getConversion());
                                info.centerHorizontal = true;
                                info.centerVertical = true;
                            }
                            GraphDrawableSticker graphDrawableSticker = new GraphDrawableSticker(mContext, info);
                            setSelectorSticker(graphDrawableSticker);
                            stickerView.addSticker(graphDrawableSticker);
                            // setPosition is skipped only when the width is still exactly 0.
                            if (info.width != 0) {
                                //在此刷新
                                stickerView.setPosition(info);
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Must be called before almost every other method. The singleton keeps these references,
     * including the Activity, until the next call.
     */
    public void setStickerView(Activity activity, StickerView stickerView, Template.Canvas canvas, float conversion) {
        mContext = activity;
        templateCanvas = canvas;
        this.stickerView = stickerView;
        this.conversion = conversion;
    }


    /**
     * Returns 0 when nothing is selected.
     */
    public int getIncrementing() {
        if (getSelectSticker() == null) return 0;
        return getSelectSticker().getTag().incrementing;
    }

    /**
     * Copies the new image reference and path into the selected tag, then redraws at the tag's
     * current width and height; changeDrawable does the invalidate.
     */
    public void changeImageSticker(Template.Info info) {
        Sticker selectSticker = getSelectSticker();
        if (selectSticker == null) return;

        if (!selectSticker.getTag().locked) {
            selectSticker.getTag().image = info.image;
            selectSticker.getTag().iconSrc = info.iconSrc;
            changeDrawable(selectSticker, DrawableUtils.getDefaultShape(info.iconSrc, selectSticker.getTag().width, selectSticker.getTag().height));
            stickerView.saveStickersToHistory();
        } else {
            EventBus.getDefault().post(new BaseEvent(16386, 0));
        }
    }

    /**
     * Casts the selection to BarCodeSticker and sets its style, with no lock check and no history
     * save. The view is invalidated even when nothing is selected.
     */
    public void editBarcode(int textPositionG, String mode) {
        Sticker selectSticker = getSelectSticker();
        if (selectSticker != null) {
            ((BarCodeSticker) selectSticker).setStyle(textPositionG, mode);
        }
        stickerView.invalidate();
    }

    /**
     * Acts only on tags whose type is "image"; the selected sticker is then treated as a
     * GraphDrawableSticker.
     */
    public void changeGrey(int grey, int threshold) {
        Sticker selectSticker = getSelectSticker();
        if (selectSticker == null) return;
        if (!selectSticker.getTag().locked) {
            if (selectSticker.getTag().type.equals("image")) {
                ((GraphDrawableSticker) selectSticker).setGrey(grey, threshold);
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }
        } else {
            EventBus.getDefault().post(new BaseEvent(16386, 0));
        }
    }

    /**
     * Toggles: a full-screen image goes back to its original scale, otherwise it is scaled to
     * fill. Both cases save history.
     */
    public void scaleFull() {
        Sticker selectSticker = getSelectSticker();
        if (selectSticker == null) return;
        if (!selectSticker.getTag().locked) {
            if (selectSticker.getTag().type.equals("image")) {
                if (stickerView.isSelectStickerFullScreen()) {
                    stickerView.scaleSelectStickeOriginal();
                } else {
                    stickerView.scaleSelectStickerFull();
                }
                stickerView.saveStickersToHistory();
            }
        } else {
            EventBus.getDefault().post(new BaseEvent(16386, 0));
        }
    }

    /**
     * Acts only on "qrcode" tags, passing the level and spacing to the graph sticker that draws
     * the code.
     */
    public void editQrcode(String correctionLevel, String spacing) {
        Sticker selectSticker = getSelectSticker();
        if (selectSticker == null) return;
        if (!selectSticker.getTag().locked) {
            if (selectSticker.getTag().type.equals("qrcode")) {

                ((GraphDrawableSticker) selectSticker).changeQrCode(correctionLevel, spacing);
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }
        } else {
            EventBus.getDefault().post(new BaseEvent(16386, 0));
        }
    }

    /**
     * For a line, the fill argument is ignored and the dotted-line drawable is rebuilt from the
     * tag. For a shape, only the flag is stored before the redraw.
     */
    public void setFill(boolean fill) {
        Sticker selectSticker = getSelectSticker();
        if (selectSticker == null) return;
        if (!selectSticker.getTag().locked) {
            Template.Info tag = selectSticker.getTag();
            if (tag.type.equals("line")) {
                changeDrawable(selectSticker, DrawableUtils.getDottedLineDrawable(mContext, tag.width, tag.height,tag.style, tag.dash,tag.borderWidth));
                stickerView.saveStickersToHistory();
            }else if (tag.type.equals("shape")) {
                tag.fill = fill;
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }
        } else {
            EventBus.getDefault().post(new BaseEvent(16386, 0));
        }
    }

    /**
     * The width is stored in pixels on line, shape and table tags; getJsonObject divides it by
     * conversion when saving.
     */
    public void changeLineWidth(int borderWidth) {
        Sticker selectSticker = getSelectSticker();
        if (selectSticker == null) return;
        if (!selectSticker.getTag().locked) {
            Template.Info tag = selectSticker.getTag();
            if (tag.type.equals("line")) {
                tag.borderWidth = borderWidth;
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }else if (tag.type.equals("shape")){
                tag.borderWidth = borderWidth;
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }else if (tag.type.equals("table")){
                tag.borderWidth = borderWidth;
                stickerView.invalidate();
                stickerView.saveStickersToHistory();
            }
        } else {
            EventBus.getDefault().post(new BaseEvent(16386, 0));
        }
    }

    /**
     * The same int is stored as tag.shape for shapes and as tag.style for lines. Both the sticker
     * class and the tag type must agree, or nothing changes.
     */
    public void changeStyle(int style) {
        Sticker selectSticker = getSelectSticker();
        if (selectSticker == null) return;
        Template.Info tag = selectSticker.getTag();
        if (!tag.locked) {
            if (selectSticker instanceof ShapeDrawableSticker) {
                if (tag.type.equals("shape")) {
                    tag.shape = style;
                    stickerView.invalidate();
                    stickerView.saveStickersToHistory();
                }
            } else if (selectSticker instanceof LineDrawableSticker) {
                if (tag.type.equals("line")) {
                    tag.style = style;
                    stickerView.invalidate();
                    stickerView.saveStickersToHistory();
                }
            }
        } else {
            EventBus.getDefault().post(new BaseEvent(16386, 0));
        }
    }
    /**
     * 设置表格行数
     */
    public void changeTableRows(int[] sizes) {
        Sticker selectSticker = getSelectSticker();
        if (selectSticker == null) return;
        Template.Info tag = selectSticker.getTag();
        if (!tag.locked) {
            if (selectSticker instanceof TableSticker) {
                TableSticker tableSticker = (TableSticker) selectSticker;
                tableSticker.changeRows(sizes.length, sizes);
                stickerView.changePosition(tableSticker, tag);
                stickerView.saveStickersToHistory();
            }
        } else {
            EventBus.getDefault().post(new BaseEvent(16386, 0));
        }
    }
    /**
     * 设置表格列数
     */
    public void changeTableColumns(int[] sizes) {
        Sticker selectSticker = getSelectSticker();
        if (selectSticker == null) return;
        Template.Info tag = selectSticker.getTag();
        if (!tag.locked) {
            if (selectSticker instanceof TableSticker) {
                TableSticker tableSticker = (TableSticker) selectSticker;
                tableSticker.changeColumns(sizes.length, sizes);
                stickerView.changePosition(tableSticker, tag);
                stickerView.saveStickersToHistory();
            }
        } else {
            EventBus.getDefault().post(new BaseEvent(16386, 0));
        }
    }

    /**
     * Copies the sticker matrix's current rotation into the tag, rounded: 44.6 degrees becomes 45.
     * Nothing is saved to history.
     */
    public void updateSelectStickerRotateAngel(){
        Sticker selectSticker = getSelectSticker();
        if (selectSticker != null) {
            selectSticker.getTag().angel = Math.round(selectSticker.getMatrix().getRotationDegress());
        }
    }

    /**
     * The tag angle is written before the view rotates, so the tag already holds the value
     * afterwards.
     */
    public void rotateSticker(int angel) {
        Sticker selectSticker = getSelectSticker();
        if(selectSticker != null){
            selectSticker.getTag().angel = angel;
            stickerView.rotateSticker(selectSticker, angel);
        }
    }

    /**
     * Returns -1 when nothing is selected, which is distinct from a real angle of 0.
     */
    public int getTagAngle() {
        if (getSelectSticker() == null) return -1;
        return getSelectSticker().getTag().angel;
    }

    public Template.Info getTag() {
        if (getSelectSticker() == null) return null;
        return getSelectSticker().getTag();
    }

    public String getTagType() {
        if (getSelectSticker() == null) return null;
        return getSelectSticker().getTag().type;
    }

    public int getChoiceMode() {
        return choiceMode;
    }

    /**
     * The mode is stored even when there is no view. Entering MULTI clears the choices and then
     * seeds them with the current sticker; because the list was just cleared, getSelectSticker's
     * fallback cannot apply, so the value added is the view's current sticker or null.
     */
    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
        if (stickerView == null) return;
        stickerView.notifyChildChoiceModel(choiceMode);
        if(choiceMode == ChoiceMode.SINGLE){
            stickerView.clearChoiceStickers();
        }else if(choiceMode == ChoiceMode.MULTI){
            stickerView.clearChoiceStickers();
            stickerView.addChoiceSticker(getSelectSticker());
        }
    }

    /**
     * Returns false in single mode or before a view is set; otherwise it returns the view's
     * result.
     */
    public boolean toggleChoiceSticker(Sticker sticker){
        if(choiceMode == ChoiceMode.SINGLE) return false;
        if (stickerView == null) return false;
        return stickerView.toggleChoiceSticker(sticker);
    }

    public void removeChoiceStickers(){
        if (stickerView == null) return;
        stickerView.removeChoiceStickers();
    }

    /**
     * No null check here, unlike most accessors. delSticker passes null to clear the selection.
     */
    public void setSelectorSticker(Sticker sticker){
        stickerView.setSelectSticker(sticker);
       }

    /**
     * With several stickers chosen, each one first has its real position refreshed and then
     * receives the entry. A single selection gets the entry without that refresh.
     */
    public void editPosition(PositionSetEntry positionSetEntry) {
        if (stickerView == null) return;
        if(stickerView.hasMultiChoiceStickers()){
            for(Sticker sticker:stickerView.getChoiceStickers()){
                updateStickerPosition(sticker);
                changeStickerPosition(sticker,positionSetEntry);
            }
        }else{
            Sticker selectSticker = getSelectSticker();
            if (selectSticker != null) {
                changeStickerPosition(selectSticker,positionSetEntry);
            }
        }
    }

    /**
     * The entry is copied into the tag first. An entered width or height is a displayed size, so
     * it is divided by the matrix scale to get the unscaled tag size: 200 at scale 2 gives 100. A
     * null or non-positive value leaves what fillTempInfo wrote.
     */
    private void changeStickerPosition(Sticker sticker,PositionSetEntry positionSetEntry){
        Template.Info tag = sticker.getTag();
        positionSetEntry.fillTempInfo(tag);
        if (positionSetEntry.getWidth() != null && positionSetEntry.getWidth() > 0) {
            float scaleXReal = sticker.getMatrixScaleX(sticker.getMatrix());
            tag.width = Math.round(positionSetEntry.getWidth() / scaleXReal) ;
        }
        if (positionSetEntry.getHeight() != null && positionSetEntry.getHeight() > 0) {
            float scaleYReal = sticker.getMatrixScaleY(sticker.getMatrix());
            tag.height = Math.round(positionSetEntry.getHeight() / scaleYReal);
        }
        stickerView.changePosition(sticker, tag);
    }

    /**
     * Normally the view's current sticker. In MULTI mode with no current sticker, a choice list of
     * exactly one counts as the selection; zero or several choices give null.
     */
    public Sticker getSelectSticker() {
        if (stickerView == null) return null;
        Sticker currentSticker = stickerView.getCurrentSticker();
        if( currentSticker== null  && getChoiceMode() ==ChoiceMode.MULTI){
            ArrayList<Sticker> choiceStickers = stickerView.getChoiceStickers();
            if(choiceStickers.size() ==1){
                currentSticker = choiceStickers.get(0);
            }
        }
        return currentSticker;
    }

    /**
     * A null sticker is skipped, but the view is still redrawn.
     */
    public void changeDrawable(Sticker sticker, Drawable drawable) {
        if (sticker != null) {
            sticker.setDrawable(drawable);
        }
        stickerView.invalidate();
    }

    /**
     * Removes the view's current sticker and then clears the selection.
     */
    public void delSticker() {
        stickerView.removeCurrentSticker();
        setSelectorSticker(null);
    }

    /**
     * Changes only the flag, with no redraw and no history save. The edit methods check this flag
     * before each change.
     */
    public void setLock(boolean isLocked) {
        if (getSelectSticker() != null) {
            getSelectSticker().getTag().locked = isLocked;
        }
    }

    public void changeDrawable(BitmapDrawable bitmapDrawable) {
        changeDrawable(getSelectSticker(), bitmapDrawable);
    }

    /**
     * Multiplies by conversionG and rounds: at 2.0, a value of 15 gives 30.
     */
    public int getRealSize(int sizePx) {
        return round(sizePx * conversionG);
    }
    public float getConversionFont() {
        return conversionFont;
    }

    public float getConversionG() {
        return conversionG;
    }

    public float getConversion() {
        return conversion;
    }

    /**
     * The inverse of getRealSize: at 2.0, a value of 30 gives 15.
     */
    public int getRealSizeB(int realSize) {
        return round(realSize / conversionG);
    }

    /**
     * 数字的小数点四舍五入问题，防止外部代码写错调用，这里直接进行处理
     */
    public static int round(float d) {
        return Math.round(d);
    }

    /**
     * Delegates to the view so the tag's stored position matches the sticker's current matrix
     * before it is edited.
     */
    public void updateStickerPosition(Sticker sticker) {
        //更新真实坐标
        stickerView.updateStickerRealPosition(sticker);
    }


    /**
     * 数字的小数点四舍五入问题，防止外部代码写错调用，这里直接进行处理,用于精确shape 的 px 对应 pt 的坐标点换算
     */
    public static double round3(float v) {
        BigDecimal b = new BigDecimal(v);
        BigDecimal one = b.setScale(3, BigDecimal.ROUND_HALF_UP);
        return one.doubleValue();
    }


    /**
     * Builds a fresh Info from one server item. Lengths are multiplied by conversion and rounded,
     * the sentinel cases become FIX_NUMERIC, and type-specific fields are copied only for their
     * own type.
     */
    public Template.Info covert(WebTemplate.DataBean.ItemsBean itemsBean) {
        //服务器存储的数据是 pt 尺寸的位置，坐标系为 library 的 贴纸坐标系，所以这里需要将数据换算到 px
        Template.Info info = new Template.Info();
        // A numeric string is scaled: "12.5" with conversion 8 gives 100. "center" becomes
        // FIX_NUMERIC and also sets centerHorizontal below.
        info.x = itemsBean.x.equals("center") ? FIX_NUMERIC : round(Float.parseFloat(itemsBean.x) * conversion);
        info.y = itemsBean.y.equals("center") ? FIX_NUMERIC : round(Float.parseFloat(itemsBean.y) * conversion);
        String noInputText = App.getAppResources().getString(R.string.input_text);
        // name takes the raw text before the empty check, so an empty server text leaves name
        // empty while text gets the placeholder.
        if ("text".equals(itemsBean.type) || "qrcode".equals(itemsBean.type)) {
            info.text = itemsBean.text == null ? noInputText : itemsBean.text.getAsString();
            info.name = info.text;
            if (TextUtils.isEmpty(info.text)) {
                info.text = noInputText;
            }
        }
        info.type = itemsBean.type;
        info.bold = itemsBean.bold;
        info.centerHorizontal = "center".equals(itemsBean.x);
        info.centerVertical = "center".equals(itemsBean.y);
        info.alpha = itemsBean.alpha;
        info.angel = itemsBean.angel;
        //有些数据 width 为 0 ，返回 height  为字符串 auto ，这里强制换算
        info.width = itemsBean.width == 0 ? FIX_NUMERIC : round(((float) (itemsBean.width) * conversion));
        info.height = itemsBean.height.equals("auto") ? FIX_NUMERIC : round(Float.parseFloat(itemsBean.height) * conversion);
        info.bold = itemsBean.bold;
        info.italic = itemsBean.italic;
        info.strike = itemsBean.strike;
        info.underline = itemsBean.underline;
        info.font = itemsBean.font;
        info.fontName = itemsBean.fontName;
        info.fontNameEn = itemsBean.fontNameEn;
        // Font size is scaled like other lengths: 12 with conversion 8 gives 96.
        info.fontSize = round(itemsBean.fontSize * conversion);
        info.wordWrap = itemsBean.wordWrap;
        info.locked = itemsBean.locked;
        info.isLogo = itemsBean.isLogo;
        info.threshold = itemsBean.threshold;
        // The bitmap sizes are copied unscaled, and getJsonObject also writes them back unscaled.
        info.bitmapWidth = itemsBean.bitmapWidth;
        info.bitmapHeight = itemsBean.bitmapHeight;
        info.gray = itemsBean.gray;
        info.watermark = itemsBean.watermark;
        info.image = itemsBean.image;
        info.iconSrc = itemsBean.iconSrc;
        info.spacing = itemsBean.spacing;
        info.lineSpacing = itemsBean.lineSpacing;
        // Empty or null spacing values default to the string "0".
        if (TextUtils.isEmpty(info.spacing)) {
            info.spacing = "0";
        }
        if (TextUtils.isEmpty(info.lineSpacing)) {
            info.lineSpacing = "0";
        }
        info.dayFormatter = itemsBean.dayFormatter;
        info.timeFormatter = itemsBean.timeFormatter;
        if ("shape".equals(info.type)) {
            info.fill = itemsBean.fill;
            //shape 不是整数时使用默认值 3
            info.shape = DrawableUtils.isInteger(itemsBean.shape) ? Integer.valueOf(itemsBean.shape) : 3;
        }
        if ("line".equals(info.type)) {
            info.style = itemsBean.style;
            info.dash = itemsBean.dash;
        }
        if ("barcode".equals(itemsBean.type)) {
            info.mode = itemsBean.mode;
            info.textPosition = itemsBean.textPosition;
            // A barcode's nested text is another item encoded in JSON. Gson parses it and this
            // method converts it recursively. When there is none, a default model takes the
            // barcode's already converted width.
            info.textModel = itemsBean.text == null ? getDefaultTextModel("0123456789",info.width) : covert(new Gson().fromJson(itemsBean.text, WebTemplate.DataBean.ItemsBean.class));
            if(TextUtils.isEmpty(info.textModel.text)){
                info.textModel.text= "0123456789";
            }
            info.text = info.textModel.text;
        }
        if ("time".equals(itemsBean.type)) {
            info.dayFormatter = itemsBean.dayFormatter;
            info.timeFormatter = itemsBean.timeFormatter;
            info.offset = itemsBean.offset;
        }
        if ("qrcode".equals(itemsBean.type)) {
            info.correctionLevel = itemsBean.correctionLevel;
            // Only L, M, Q and H are accepted; anything else, including null, becomes H.
            if (!"L".equals(info.correctionLevel) && !"M".equals(info.correctionLevel)
                    && !"Q".equals(info.correctionLevel) && !"H".equals(info.correctionLevel)) {
                info.correctionLevel = "H";
            }
        }
        if("table".equals(itemsBean.type)){
            info.rows = itemsBean.rows;
            info.columns = itemsBean.columns;
            info.rowHeights = itemsBean.rowHeights;
            info.columnWidths = itemsBean.columnWidths;
            info.texts = itemsBean.texts;
            info.tableEntrys = itemsBean.units;
        }
        info.incrementing = itemsBean.incrementing;
        // Incrementing is turned off whenever the text yields -1 from getNumberFromString.
        if (StringUtil.getNumberFromString(info.text) == -1) {
            info.incrementing = 0;
        }
        info.locked = itemsBean.locked;
        // The barcode text position string is turned into a Gravity value for every item type,
        // using getTextPosition's default when the string is unknown.
        info.textPositionG = getTextPosition(itemsBean.textPosition);
        // Border width is scaled by conversion like the other lengths.
        info.borderWidth = Math.round(itemsBean.borderWidth * conversion);
        // A qrcode's level was already checked and defaulted above.
        if (info.correctionLevel == null) info.correctionLevel = itemsBean.correctionLevel;
        info.wordWrap = itemsBean.wordWrap;
        info.align = itemsBean.align;
        // "left" and "right" map to those gravities; anything else, including null, centers.
        if("left".equals(info.align)){
            info.gravity = Gravity.LEFT;
        }else if("right".equals(info.align)){
            info.gravity = Gravity.RIGHT;
        }else{
            info.gravity = Gravity.CENTER;
        }
        // A negative column binding is normalized to -1 with an empty name, the same form
        // getJsonObject writes back.
        if(itemsBean.bindColumnNum>=0){
            info.bindColumnNum = itemsBean.bindColumnNum;
            info.bindColumnName = itemsBean.bindColumnName;
        }else{
            info.bindColumnNum = -1;
            info.bindColumnName = "";
        }
        return info;
    }

    /**
     * FIX_NUMERIC becomes one template unit in pixels, which is 8 with conversion 8; any other
     * height is returned unchanged.
     */
    public int getDefaultHeight(int height) {
        return height == FIX_NUMERIC ? Math.round(conversion * 1) : height;
    }

    /**
     * Maps a paper type key to its localized label; an unknown key gives an empty string.
     */
    public String getType(String s) {
        switch (s) {
            case "continuous":
                return App.getAppContext().getResources().getString(R.string.paper_continuous);
            case "hole":
                return App.getAppContext().getResources().getString(R.string.paper_hole);
            case "gap":
                return App.getAppContext().getResources().getString(R.string.paper_gap);
            case "black_marker":
                return App.getAppContext().getResources().getString(R.string.paper_black_marker);
        }
        return "";
    }

    /**
     * Maps a paper type key to a fixed numeric code; an unknown key gets the same code as
     * "black_marker".
     */
    public int getPaperType(String s) {
        switch (s) {
            case "continuous":
                return 16;
            case "hole":
                return 64;
            case "gap":
                return 32;
            case "black_marker":
                return 48;
        }
        return 48;
    }


    /**
     * Serializes a whole template. The canvas fields are copied as stored, without scaling, while
     * each item goes through getJsonObject. On a JSONException the trace is printed and the partly
     * filled object is still returned.
     */
    public JSONObject convert(SuperTemplate superTemplate) {
        JSONObject canvas = new JSONObject();
        try {
            canvas.put("gap", superTemplate.canvas.gap);
            canvas.put("flag", superTemplate.canvas.flag);
            canvas.put("angel", superTemplate.canvas.angel);
            canvas.put("width", superTemplate.canvas.width);
            canvas.put("height", superTemplate.canvas.height);
            canvas.put("locked", superTemplate.canvas.locked);
            canvas.put("mirror", superTemplate.canvas.mirror);
            // Current Unix time in seconds minus a fixed offset.
            canvas.put("createdAt", System.currentTimeMillis() / 1000 - 978278400);
            canvas.put("background", superTemplate.canvas.background);
            canvas.put("printSpeed", superTemplate.canvas.printSpeed);
            canvas.put("tailLength", superTemplate.canvas.tailLength);
            canvas.put("tailDirection", superTemplate.canvas.tailDirection);
            canvas.put("pageIntervalType", superTemplate.canvas.pageIntervalType);
            canvas.put("printConcentration", superTemplate.canvas.printConcentration);
            canvas.put("printVericalOffset", superTemplate.canvas.printVericalOffset);
            canvas.put("printHorizontalOffset", superTemplate.canvas.printHorizontalOffset);
            canvas.put("excelPath", superTemplate.excelPath);
            canvas.put("excelSheet", superTemplate.excelSheet);
            JSONArray jsonElements = new JSONArray();
            // One JSON element per info, in list order.
            for (int i = 0; i < superTemplate.infos.size(); i++) {
                Template.Info info = superTemplate.infos.get(i);
                jsonElements.put(getJsonObject(info));
            }
            canvas.put("items", jsonElements);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return canvas;
    }

    /**
     * Writes the shared fields and then the fields for the tag's type. Lengths are divided by
     * conversion and rounded to three decimals: x 100 with conversion 8 gives "12.5". Centered
     * axes are written as "center". For text, barcode and time tags it also sets tag.align from
     * the gravity.
     */
    @NonNull
    private JSONObject getJsonObject(Template.Info tag) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", tag.type);
        jsonObject.put("x", tag.centerHorizontal ? "center" : "" + round3(tag.x * 1.0f / conversion));
        jsonObject.put("y", tag.centerVertical ? "center" : "" + round3(tag.y * 1.0f / conversion));
        jsonObject.put("alpha", (int) tag.alpha);
        jsonObject.put("width", round3(tag.width * 1.0f / conversion));
        // Height is written as a string because covert reads it as a string and checks it for
        // "auto"; width is written as a number.
        jsonObject.put("height", "" + round3(tag.height * 1.0f / conversion));
        jsonObject.put("locked", tag.locked);
        jsonObject.put("angel", tag.angel);
        if(tag.bindColumnNum >= 0){
            jsonObject.put("bindColumnNum",tag.bindColumnNum);
            jsonObject.put("bindColumnName",tag.bindColumnName);
        }else{
            jsonObject.put("bindColumnNum",-1);
            jsonObject.put("bindColumnName","");
        }
        if ("text".equals(tag.type)) {
            jsonObject.put("text", tag.text);
            jsonObject.put("bold", tag.bold);
            jsonObject.put("italic", tag.italic);
            jsonObject.put("strike", tag.strike);
            jsonObject.put("underline", tag.underline);
            jsonObject.put("font",TextUtils.isEmpty(tag.font)?"":tag.font);
            jsonObject.put("fontName", tag.fontName);
            jsonObject.put("fontNameEn", tag.fontNameEn);
            jsonObject.put("textStep",tag.textStep);
            // The inverse of covert's scaling: 96 with conversion 8 gives 12.0.
            jsonObject.put("fontSize", round3(tag.fontSize / conversion));
            jsonObject.put("wordWrap", tag.wordWrap);
            jsonObject.put("spacing", tag.spacing);
            jsonObject.put("lineSpacing", tag.lineSpacing);
            jsonObject.put("watermark", tag.watermark);
            jsonObject.put("incrementing", tag.incrementing);
            jsonObject.put("wordWrap", tag.wordWrap);
            // Sets tag.align on the live tag as a side effect, then writes it; LEFT and RIGHT map
            // to their names and any other gravity maps to "center".
            if(tag.gravity == Gravity.LEFT){
                tag.align = "left";
            }else if(tag.gravity == Gravity.RIGHT){
                tag.align = "right";
            }else{
                tag.align = "center";
            }
            jsonObject.put("align",tag.align);
        } else if ("shape".equals(tag.type)) {
            jsonObject.put("fill", tag.fill);
            jsonObject.put("shape", tag.shape);
            jsonObject.put("image", tag.image);
            jsonObject.put("borderWidth", round3(tag.borderWidth * 1.0f / conversion));
        } else if ("barcode".equals(tag.type)) {
            jsonObject.put("mode", formatString(tag.mode));
            jsonObject.put("incrementing", tag.incrementing);
            // The barcode's text model is serialized recursively with this same method, as its own
            // item.
            jsonObject.put("text",getJsonObject(tag.textModel));
            // Turns the stored Gravity back into the string form that covert reads.
            jsonObject.put("textPosition", getTextPositionC(tag.textPositionG));
            jsonObject.put("incrementing", tag.incrementing);
            jsonObject.put("bold", tag.bold);
            jsonObject.put("italic", tag.italic);
            jsonObject.put("strike", tag.strike);
            jsonObject.put("underline", tag.underline);
            jsonObject.put("font", TextUtils.isEmpty(tag.font)?"":tag.font);
            jsonObject.put("fontName", tag.fontName);
            jsonObject.put("fontNameEn", tag.fontNameEn);
            jsonObject.put("fontSize", round3(tag.fontSize / conversion));
            if(tag.gravity == Gravity.LEFT){
                tag.align = "left";
            }else if(tag.gravity == Gravity.RIGHT){
                tag.align = "right";
            }else{
                tag.align = "center";
            }
            jsonObject.put("align",tag.align);
        } else if ("qrcode".equals(tag.type)) {
            jsonObject.put("correctionLevel", formatString(tag.correctionLevel));
            jsonObject.put("spacing", tag.spacing);
            jsonObject.put("text", formatString(tag.text));
            jsonObject.put("incrementing", tag.incrementing);
        } else if ("image".equals(tag.type)) {
            jsonObject.put("image", formatString(tag.image));
            jsonObject.put("iconSrc", tag.iconSrc);
            jsonObject.put("isLogo", tag.isLogo);
            jsonObject.put("tile", tag.tile);
            jsonObject.put("threshold", tag.threshold);
            jsonObject.put("gray", round3(tag.gray));
            // Bitmap sizes are written only when both are positive.
            if(tag.bitmapWidth > 0 && tag.bitmapHeight > 0){
                jsonObject.put("bitmapWidth", tag.bitmapWidth);
                jsonObject.put("bitmapHeight", tag.bitmapHeight);
            }
        } else if ("line".equals(tag.type)) {
            jsonObject.put("dash", tag.dash);
            jsonObject.put("style", tag.style);
        } else if ("time".equals(tag.type)) {
            KLog.e(tag.toString());
             jsonObject.put("bold", tag.bold);
            jsonObject.put("italic", tag.italic);
            jsonObject.put("strike", tag.strike);
            jsonObject.put("underline", tag.underline);
            jsonObject.put("font", TextUtils.isEmpty(tag.font)?"":tag.font);
            jsonObject.put("fontName", tag.fontName);
            jsonObject.put("fontNameEn", tag.fontNameEn);
            jsonObject.put("dayFormatter", formatString(tag.dayFormatter));
            jsonObject.put("timeFormatter", formatString(tag.timeFormatter));
            jsonObject.put("fontSize", round3(tag.fontSize / conversion));
            jsonObject.put("offset", tag.offset);
            if(tag.gravity == Gravity.LEFT){
                tag.align = "left";
            }else if(tag.gravity == Gravity.RIGHT){
                tag.align = "right";
            }else{
                tag.align = "center";
            }
            jsonObject.put("align",tag.align);
        }else if("table".equals(tag.type)){
            // Table arrays are copied element by element into JSON arrays. Each unit is serialized
            // by Gson and parsed into a JSONObject so it nests as an object instead of a string.
            jsonObject.put("borderWidth",round3(tag.borderWidth * 1.0f / conversion));
            jsonObject.put("rows", tag.rows);
            jsonObject.put("columns", tag.columns);
            JSONArray tableRowHeights = new JSONArray();
            for (int i=0;i<tag.rowHeights.length;i++){
                tableRowHeights.put(tag.rowHeights[i]);
            }
            jsonObject.put("rowHeights", tableRowHeights);
            JSONArray tableColumnWidths = new JSONArray();
            for (int i=0;i<tag.columnWidths.length;i++){
                tableColumnWidths.put(tag.columnWidths[i]);
            }
            jsonObject.put("columnWidths", tableColumnWidths);
            JSONArray tableTexts = new JSONArray();
            for (int i=0;i<tag.texts.length;i++){
                tableTexts.put(tag.texts[i]);
            }
            jsonObject.put("texts",tableTexts);
            JSONArray tableUnits = new JSONArray();
            Gson gson = new Gson();
            for (int i=0;i<tag.tableEntrys.length;i++){
                tableUnits.put(new JSONObject(gson.toJson(tag.tableEntrys[i])));
            }
            jsonObject.put("units",tableUnits);
        }
        return jsonObject;
    }

    /**
     * org.json's put removes a key whose value is null, so null becomes "" to keep the key in the
     * output.
     */
    private String formatString(String value) {
        if (value == null) value = "";
        return value;
    }

    /**
     * The inverse of getTextPosition; an unknown gravity falls back to "below".
     */
    public String getTextPositionC(int textPositionG) {
        if (textPositionG == Gravity.BOTTOM) {
            return "below";
        } else if (textPositionG == Gravity.NO_GRAVITY) {
            return "noText";
        } else if (textPositionG == Gravity.TOP) {
            return "top";
        }
        return "below";
    }

    /**
     * Reads the display density from the Activity given to setStickerView.
     */
    public float getDensity() {
        return mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Default barcode text model: the height is conversion times 2 divided by density, so
     * conversion 8 at density 2 gives 8.
     */
    public Template.Info getDefaultTextModel(String text,int width) {
        Template.Info textModel = new Template.Info();
        textModel.text = text;
        textModel.width = width;
        textModel.height = round(conversion * 2 / getDensity());
        return textModel;
    }

    /**
     * Canvas width in template units, unscaled; getConvertCanvasWidth gives the pixel value.
     */
    public int getStickerWidth() {
        return templateCanvas.width;
    }

    public int getStickerHeight() {
        return templateCanvas.height;
    }

    /**
     * Canvas size in pixels: 40 units with conversion 8 gives 320.
     */
    public int getConvertCanvasWidth() {
        return round(conversion * templateCanvas.width);
    }

    public int getConvertCanvasHeight() {
        return round(conversion * templateCanvas.height);
    }
}
