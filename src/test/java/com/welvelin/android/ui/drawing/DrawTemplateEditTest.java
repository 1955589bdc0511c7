/*
 * Drives the label editor activity under Robolectric with native graphics, one scenario per test.
 * Each test adds an element through the editor's buttons, opens that element's setting dialogs,
 * types or picks values in them, and checks the element's tag, its mapped bounds or the saved
 * print image. The helpers share a controller, an activity and a canvas view that setUp builds
 * fresh for every test. Each helper that clicks then idles the main looper, so posted work has run
 * before any assertion. Results from other screens are faked: the helper checks the started
 * intent's component and request code, then hands back a result for it.
 */
package com.welvelin.android.ui.drawing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.huantansheng.easyphotos.PickerActivity;
import com.welvelin.android.Backend;
import com.welvelin.android.R;
import com.welvelin.android.base.BaseEvent;
import com.welvelin.android.bean.FileInfo;
import com.welvelin.android.bean.FontInfo;
import com.welvelin.android.bean.IconBean;
import com.welvelin.android.bean.Template;
import com.welvelin.android.device.BTDevice;
import com.welvelin.android.ui.home.HomeActivity;
import com.welvelin.android.ui.other.ScanActivity;
import com.welvelin.android.ui.setting.FontManagerActivity;
import com.welvelin.android.ui.template.FileListActivity;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.utils.FileUtils;
import com.welvelin.android.views.drawingsdk.stick.GraphDrawableSticker;
import com.welvelin.android.views.drawingsdk.stick.NewTextSticker;
import com.welvelin.android.views.drawingsdk.stick.Sticker;
import com.welvelin.android.views.drawingsdk.stick.StickerView;
import com.welvelin.android.views.drawingsdk.stick.TableSticker;
import com.welvelin.android.views.drawingsdk.utils.Remember;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editing dialogs of the label editor (J23-J31, J33), opened on a new default label (40 x 30 mm)
 * and driven through the editor's own buttons and dialog views. What the printer would get is read
 * from the label's print image (8 dots per mm).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawTemplateEditTest {
    /**
     * Rebuilt in setUp and torn down in tearDown, so no test sees another test's editor or its
     * elements.
     */
    private ActivityController<DrawTemplateActivity> controller;
    private DrawTemplateActivity editor;
    private StickerView stickerView;

    @Before
    public void setUp() {
        // Started before the activity is built, since the tap gate and the polling waits below go
        // through Backend.
        Backend.start();
        // setup() runs the activity through create, start, resume and visible, so its views are
        // laid out before any lookup.
        controller = Robolectric.buildActivity(DrawTemplateActivity.class).setup();
        editor = controller.get();
        stickerView = editor.findViewById(R.id.stickerSeriesView);
        // Idles 300 ms of looper time so that work posted during start-up finishes before the
        // first tap.
        wait(300);
    }

    @After
    public void tearDown() {
        // Runs the lifecycle all the way down, so each test releases its activity.
        controller.pause().stop().destroy();
        // The current device is a static field, so clearing it keeps the device set by the print
        // test from making later tests look linked.
        HomeActivity.sCurDevice = null;
    }

    private static void wait(int ms) {
        // Advances the paused main looper's clock by ms and runs every task due by then; delayed
        // posts only fire this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps on the editor; its buttons drop taps within 500 ms of wall time, which is cleared first. */
    private void tap(int... ids) throws Exception {
        for (int id : ids) {
            // Clears the gate before every click, so two ids passed in one call are not dropped as
            // repeats of each other.
            Backend.openTaps();
            editor.findViewById(id).performClick();
            // Runs what the click posted, such as showing a dialog, before the next id is clicked
            // or a caller looks for that dialog.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Dialog dialog() {
        // Returns only the most recently shown dialog, so callers fetch it right after the tap
        // that opens it.
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(Dialog dialog, int... ids) {
        for (int id : ids) {
            // Clicks go straight to the dialog's own views, and no tap gate is cleared first as it
            // is for the editor's buttons.
            dialog.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types into the latest one-value dialog and confirms it. */
    private static void enter(String value) {
        Dialog d = dialog();
        EditText edit = d.findViewById(R.id.edtLabelValue);
        edit.setText("");
        edit.setText(value);
        // The typed value takes effect only through this confirm; setting the text alone changes
        // nothing in the element.
        tap(d, R.id.tvConfirm);
    }

    /** A tap on an editor button that asks for one value, and the value. */
    private void set(int id, String value) throws Exception {
        // The tapped button must open a one-value dialog, so that enter finds it as the latest
        // dialog.
        tap(id);
        enter(value);
    }

    private static void set(Dialog dialog, int id, String value) {
        // Same as the editor form, except that the row that asks for the value sits inside an
        // already open dialog, such as the position or font dialog.
        tap(dialog, id);
        enter(value);
    }

    /** New content typed for the selected element. */
    private void type(String content) throws Exception {
        // Opens the content dialog; its input row then opens a second, one-value dialog, which
        // enter fills and confirms.
        tap(R.id.llTextValue);
        set(dialog(), R.id.tvInput, content);
    }

    private static Sticker current() {
        // The selection lives in the StickerHelper singleton that the editor shares, so it
        // reflects the last tap or the last element added.
        return StickerHelper.getInstance().getSelectSticker();
    }

    private String shown(int id) {
        // Reads what a TextView on the editor screen shows, as the user would see it.
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return editor.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static float mm(float px) {
        // Divides view pixels by the helper's pixels-per-millimetre factor. For example, with a
        // factor of 10, a 300 px width reads as 30 mm.
        return px / StickerHelper.getInstance().getConversion();
    }

    private Intent started(Class<?> screen, int requestCode) {
        // Pops the next started-for-result intent, so successive calls check, in order, the
        // screens the editor opened.
        ShadowActivity.IntentForResult next = shadowOf(editor).getNextStartedActivityForResult();
        // Fails when the editor opened another screen or used a different request code; the intent
        // is returned so that a result can be handed back for it.
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    /** A finger tap on the canvas. */
    private void touch(float x, float y) {
        // The finger meets what the screen last drew (a table finds its cells there).
        stickerView.draw(new Canvas(Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888)));
        // Both events share one time stamp, so the view sees a tap with no movement and no long
        // press.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
            stickerView.dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs what the touch posted, such as switching the settings panel to the new selection.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of the list in the latest dialog and confirms. */
    private static void pick(int row) {
        Dialog d = dialog();
        ((RecyclerView) d.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(row).itemView.performClick();
        // The confirm applies the marked row to the dialog that opened this list.
        tap(d, R.id.tvConfirm);
    }

    /** Waits for the icon library in the latest dialog and picks an icon once it is shown. */
    private void pickIcon(final int index) throws Exception {
        final RecyclerView icons = dialog().findViewById(R.id.rvIcons);
        // Polls until the library has loaded past the index and the icon's image file is on disk,
        // since both arrive off the main thread.
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A list still too short for the index means the library is not loaded yet, so the
                // wait goes on.
                if (icons.getAdapter().getItemCount() <= index) {
                    return false;
                }
                IconBean icon = (IconBean) ((BaseQuickAdapter) icons.getAdapter()).getItem(index);
                // The icon's asset is saved to a local path; picking it before that file exists
                // would give an element with no image to draw.
                return new File(CommonUtils.getSaveImage(CommonUtils.getAssetUri(icon.key))).exists();
            }
        });
        icons.findViewHolderForAdapterPosition(index).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture picked in the gallery, handed back as the picker does. */
    private void pickPicture(int requestCode, int width, int height) throws Exception {
        // A solid dark grey bitmap of the asked size is what the gallery hands back.
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.DKGRAY);
        // The width is part of the name, so pictures of different widths land in different files
        // and an element's source shows which one it took.
        File file = new File(editor.getCacheDir(), "picked" + width + ".png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        // Checks that the editor opened the picker with this request code, then returns the path
        // in the picker's result list extra, the form the editor reads.
        shadowOf(editor).receiveResult(started(PickerActivity.class, requestCode), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("keyOfEasyPhotosResultPaths", paths));
    }

    /** The print image of the label. */
    private Bitmap printed() {
        File file = new File(editor.getCacheDir(), "label.jpg");
        // The canvas writes its print image to the file; decoding it back gives the bitmap the
        // printer would receive.
        stickerView.save(file);
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** The dark dots of the print image; their bounds go to box when one is given. */
    private int ink(Rect box) {
        Bitmap bitmap = printed();
        int dark = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // A dot counts as dark when its red channel is under 128, so on a black and white
                // label red alone decides.
                if (Color.red(bitmap.getPixel(x, y)) < 128) {
                    dark++;
                    if (box != null) {
                        // Rect.union(x, y) widens the box to take in the point. Callers start the
                        // box at 999 for left and top and 0 for right and bottom, so the first
                        // dark dot sets all four edges.
                        box.union(x, y);
                    }
                }
            }
        }
        return dark;
    }

    /** J23: content typed or scanned; the font dialog; letter and line spacing and wrap. */
    @Test
    public void textIsTypedScannedStyledAndSpaced() throws Exception {
        // tvValue opens the settings panel of the new text element, which is selected.
        tap(R.id.typeText, R.id.tvValue);
        assertTrue(visible(R.id.llTextValueLayout));
        NewTextSticker text = (NewTextSticker) current();
        // The tag holds the element's stored settings; dialogs write into it on confirm, so the
        // same object is read after each one.
        Template.Info tag = text.getTag();
        type("Lot 12");
        assertEquals("Lot 12", text.getText());

        tap(R.id.llTextFont);
        Dialog font = dialog();
        // Each style row switches its style on, and the gravity choice sets centre alignment.
        tap(font, R.id.llBoldLine, R.id.llItalicLine, R.id.llBottomLine, R.id.llDelLine, R.id.tvGravityCenter);
        set(font, R.id.llFontSize, "4");
        // The size is typed in millimetres but stored in pixels, which is why the tag's value is
        // read back through mm.
        assertEquals("4", text(font, R.id.tvFontSize));
        tap(font, R.id.llFont);
        // The font manager's pick comes back as a FontInfo; only its name and hash are needed
        // here.
        FontInfo dejaVu = new FontInfo();
        dejaVu.name = "DejaVu Sans";
        dejaVu.hash = "dejavu";
        // 110 is the request code the font row uses, and the extra key must match the editor's key
        // exactly.
        shadowOf(editor).receiveResult(started(FontManagerActivity.class, 110), Activity.RESULT_OK,
                new Intent().putExtra("extra_mdoel", dejaVu));
        assertEquals("DejaVu Sans", text(font, R.id.tvTextFontName));
        tap(font, R.id.tvConfirm);
        assertTrue(tag.bold && tag.italic && tag.underline && tag.strike);
        assertEquals(Gravity.CENTER, tag.gravity);
        assertEquals(4, mm(tag.fontSize), 0.1);
        // The stored font is the fonts folder followed by the hash, not the name the dialog shows.
        assertEquals(FileUtils.getFilePath("fonts") + "dejavu", tag.font);

        // The height before spacing and wrap are changed, to show that they change the element's
        // layout.
        float height = text.getHeight();
        tap(R.id.llTextSetting);
        // Two letter-spacing steps read "0.2", one line-spacing step reads "1.0", and the wrap row
        // switches wrapping on.
        tap(dialog(), R.id.tvWordSapceAdd, R.id.tvWordSapceAdd, R.id.tvLineSapceAdd, R.id.llAutoNextLine, R.id.tvConfirm);
        assertEquals("0.2", tag.spacing);
        assertEquals("1.0", tag.lineSpacing);
        assertTrue(tag.wordWrap);
        // Wrapping and wider spacing push the text onto more lines, so the element grows taller.
        assertTrue(text.getHeight() > height);

        tap(R.id.llTextValue);
        tap(dialog(), R.id.tvInputScan);
        // The scan result string replaces the element's content directly.
        shadowOf(editor).receiveResult(started(ScanActivity.class, DrawTemplateActivity.REQUEST_SCAN_ACTIVITY_CODE),
                Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "6901234567892"));
        assertEquals("6901234567892", text.getText());
    }

    /** J24: size, margins and centring of one element and of several; angle; lock and printing. */
    @Test
    public void positionRotationLockAndPrinting() throws Exception {
        tap(R.id.typeRect, R.id.tvValue, R.id.llRectPosition);
        Sticker shape = current();
        Dialog position = dialog();
        // A new rectangle is 20 mm wide. Width, left margin and top margin are then typed in
        // millimetres and read back from the mapped bound, with 0.2 mm of slack.
        assertEquals("20mm", text(position, R.id.tvStickerWidth));
        set(position, R.id.llStickerWidth, "30");
        set(position, R.id.llMarginLeft, "5");
        set(position, R.id.llMarginTop, "4");
        tap(position, R.id.tvConfirm);
        RectF bound = shape.getMappedBound();
        assertEquals(5, mm(bound.left), 0.2);
        assertEquals(4, mm(bound.top), 0.2);
        assertEquals(30, mm(bound.width()), 0.2);
        tap(R.id.llRectPosition);
        // The horizontal-centre choice moves the shape so that its centre sits at half the canvas
        // width, within a pixel.
        tap(dialog(), R.id.llCHSelector, R.id.tvConfirm);
        assertEquals(stickerView.getWidth() / 2f, shape.getMappedBound().centerX(), 1);

        // A new line is added and becomes the selection whose angle dialog opens.
        tap(R.id.typeLine, R.id.llLineAngle);
        Sticker line = current();
        tap(dialog(), R.id.tvAngle90, R.id.tvConfirm);
        // The 90 shortcut rotates the element's matrix; the typed 45 is then checked both in the
        // tag and in the matrix.
        assertEquals(90, line.getMatrix().getRotationDegress(), 0.5);
        tap(R.id.llLineAngle);
        Dialog angle = dialog();
        set(angle, R.id.tvAngleOther, "45");
        tap(angle, R.id.tvConfirm);
        assertEquals(45, line.getTag().angel);
        assertEquals(45, line.getMatrix().getRotationDegress(), 0.5);

        // Several: the line is chosen, a tap on the shape adds it.
        ((Spinner) editor.findViewById(R.id.choiceSpinner)).setSelection(1);
        // Spinner index 1 switches to choosing several elements: the line stays chosen and a tap
        // on the shape adds it.
        shadowOf(Looper.getMainLooper()).idle();
        touch(shape.getMappedCenterPoint().x, shape.getMappedCenterPoint().y);
        // The several-elements panel replaces the single one once two elements are chosen.
        assertTrue(visible(R.id.llStickersValueLayout));
        tap(R.id.llStickersPosition);
        tap(dialog(), R.id.llCVSelector, R.id.tvConfirm);
        // Vertical centring moves every chosen element, so the centres of both the shape and the
        // line lie at half the canvas height.
        assertEquals(stickerView.getHeight() / 2f, shape.getMappedBound().centerY(), 1);
        assertEquals(stickerView.getHeight() / 2f, line.getMappedBound().centerY(), 1);
        ((Spinner) editor.findViewById(R.id.choiceSpinner)).setSelection(0);
        // Back in single choice, a tap on the line selects it alone for its own settings panel.
        touch(line.getMappedCenterPoint().x, line.getMappedCenterPoint().y);

        // The dark dot count with both the shape and the line printed.
        int both = ink(null);
        tap(R.id.llLineOtherSetting);
        // The print-this-element switch starts on for a new element.
        assertTrue(dialog().findViewById(R.id.ivJoinPrint).isSelected());
        // The line is locked and its printing is switched off, so it drops out of the print image
        // and the dot count falls.
        tap(dialog(), R.id.llLockSticker, R.id.llJoinPrint, R.id.tvConfirm);
        assertTrue(line.getTag().locked);
        assertTrue(ink(null) < both);
        // A locked element keeps its look.
        set(R.id.llLineWidth, "9");
        // A locked element ignores the typed width and shows the locked toast instead.
        assertNotEquals(9, line.getTag().borderWidth);
        assertEquals(editor.getString(R.string.object_locked), ShadowToast.getTextOfLatestToast());
    }

    /** J24: a width or height of 0 leaves that side as it was. */
    @Test
    public void zeroSizeLeavesTheSideAsItWas() throws Exception {
        tap(R.id.typeRect, R.id.tvValue, R.id.llRectPosition);
        RectF before = current().getMappedBound();
        Dialog position = dialog();
        set(position, R.id.llStickerWidth, "0");
        set(position, R.id.llStickerHeight, "0");
        tap(position, R.id.tvConfirm);
        // A side typed as 0 keeps its earlier width or height, within a pixel.
        assertEquals(before.width(), current().getMappedBound().width(), 1);
        assertEquals(before.height(), current().getMappedBound().height(), 1);
    }

    /** J24: the position dialogs, of one element and of several, show the height row; it sets a shape's height. */
    @Test
    public void positionDialogsSetTheHeight() throws Exception {
        tap(R.id.typeRect, R.id.tvValue, R.id.llRectPosition);
        Sticker shape = current();
        Dialog position = dialog();
        // The height row is shown in the position dialog of one shape.
        assertEquals(View.VISIBLE, position.findViewById(R.id.llStickerHeight).getVisibility());
        set(position, R.id.llStickerHeight, "12");
        set(position, R.id.llMarginTop, "1");
        tap(position, R.id.tvConfirm);
        // The typed 12 mm height reads back as 12 mm within 0.2.
        assertEquals(12, mm(shape.getMappedBound().height()), 0.2);

        tap(R.id.typeLine);
        ((Spinner) editor.findViewById(R.id.choiceSpinner)).setSelection(1);
        // Several-choice mode with the new line chosen, then a tap on the shape, opens the
        // several-elements position dialog.
        shadowOf(Looper.getMainLooper()).idle();
        touch(shape.getMappedCenterPoint().x, shape.getMappedCenterPoint().y);
        tap(R.id.llStickersPosition);
        // The height row is shown in that dialog too.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.llStickerHeight).getVisibility());
    }

    /** J25: barcode type and caption, QR error level and margin, date/time format and day offset. */
    @Test
    public void barcodeQrCodeAndDateStyles() throws Exception {
        tap(R.id.typeBarCode, R.id.tvValue, R.id.llBarCodeStyle);
        Template.Info barcode = current().getTag();
        Dialog style = dialog();
        // A new barcode has the third type choice marked.
        assertTrue(style.findViewById(R.id.tvCodeStyle3).isSelected());
        // Confirmed with no type picked: the type stays.
        tap(style, R.id.tvCodeStyle);
        // Confirming the type list with no row picked leaves "code128" as the shown type.
        tap(dialog(), R.id.tvConfirm);
        assertEquals("code128", text(style, R.id.tvCodeStyle));
        tap(style, R.id.tvCodeStyle);
        // Row 4 of the type list is ean8.
        pick(4);
        assertEquals("ean8", text(style, R.id.tvCodeStyle));
        // The second caption choice puts the caption at the top of the code.
        tap(style, R.id.tvCodeStyle2, R.id.tvConfirm);
        assertEquals("ean8", barcode.mode);
        assertEquals(Gravity.TOP, barcode.textPositionG);

        tap(R.id.typeQRCode, R.id.llQrCodeStyle);
        GraphDrawableSticker qr = (GraphDrawableSticker) current();
        // The drawable before the change, kept to show the code gets redrawn.
        Drawable plain = qr.getDrawable();
        // A new QR code has margin 0 marked.
        assertTrue(dialog().findViewById(R.id.tvSpace0).isSelected());
        tap(dialog(), R.id.tvLevelH, R.id.tvSpace4, R.id.tvConfirm);
        assertEquals("H", qr.getTag().correctionLevel);
        assertEquals("4", qr.getTag().spacing);
        // A new drawable object shows that the code was redrawn with level H and margin 4.
        assertNotSame(plain, qr.getDrawable());

        tap(R.id.typeTime, R.id.llTimeFormat);
        Template.Info time = current().getTag();
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 24 * 60 * 60 * 1000L;
        Dialog format = dialog();
        // One tap on add moves the date part a day ahead and shows "1 day" in the offset text.
        tap(format, R.id.ivDataAdd);
        assertEquals(editor.getString(R.string.days_tail, 1), text(format, R.id.tvTimeOffset));
        // The text joins the date, with the offset added, and the time of day, taken from the
        // unshifted time.time, with two spaces between them.
        assertEquals(CommonUtils.getTimeStr(CommonUtils.dataFormat[0], time.time + day) + "  "
                + CommonUtils.getTimeStr(CommonUtils.timeFormat[0], time.time), time.text);
        tap(format, R.id.tvTimeFormatData);
        // Row 2 of the date list gives dataFormat[2].
        tap(dialog(), R.id.llFormatData2, R.id.tvConfirm);
        tap(R.id.llTimeFormat);
        tap(dialog(), R.id.tvTimeFormatTime);
        // Row 1 of the time list gives timeFormat[1], and the one-day offset survives the format
        // change.
        tap(dialog(), R.id.llFormatTime1, R.id.tvConfirm);
        assertEquals(CommonUtils.getTimeStr(CommonUtils.dataFormat[2], time.time + day) + "  "
                + CommonUtils.getTimeStr(CommonUtils.timeFormat[1], time.time), time.text);
        // The element on the canvas shows the tag's text.
        assertEquals(time.text, ((NewTextSticker) current()).getText());
    }

    /** J26: line width, dotted and solid; shape kind, border width and fill. */
    @Test
    public void lineAndShapeStyles() throws Exception {
        tap(R.id.typeLine, R.id.tvValue);
        Template.Info line = current().getTag();
        // The dark dot count of the line at its default width.
        int thin = ink(null);
        set(R.id.llLineWidth, "12");
        assertEquals(12, line.borderWidth);
        int thick = ink(null);
        // A width of 12 more than doubles the dark dots.
        assertTrue(thick > 2 * thin);
        set(R.id.llDottedLine, "8");
        // A dash of 8 leaves gaps that bring the dots below three quarters of the solid width-12
        // line.
        assertEquals(8, line.dash);
        assertTrue(ink(null) < thick * 3 / 4);
        tap(R.id.llSolidLine);
        // Solid brings the count back to the width-12 figure, within one twentieth of it.
        assertEquals(thick, ink(null), thick / 20);
        // Deletes the line so that only the rectangle prints from here on.
        tap(R.id.ivActionDel);

        tap(R.id.typeRect);
        Template.Info shape = current().getTag();
        int frame = ink(null);
        set(R.id.llRectWidth, "12");
        int wide = ink(null);
        // A border of 12 adds more than half again to the default frame's dots.
        assertTrue(wide > frame * 3 / 2);
        tap(R.id.llRectOval);
        // Each kind row stores its own code in shape, and the fill dialog needs the round
        // rectangle, code 1, before it opens.
        assertEquals(5, shape.shape);
        // An oval with the same border leaves fewer dots than the rectangle.
        assertTrue(ink(null) < wide);
        tap(R.id.llRectRound);
        assertEquals(4, shape.shape);
        tap(R.id.llRectRoundRect, R.id.llRectFill);
        assertEquals(1, shape.shape);
        // The fill dialog opens with no-fill marked.
        assertTrue(dialog().findViewById(R.id.ivNoFill).isSelected());
        tap(dialog(), R.id.llFill, R.id.tvConfirm);
        assertTrue(shape.fill);
        // Fill adds the shape's inside to the dots, taking them past four thirds of the unfilled
        // frame.
        assertTrue(ink(null) > wide * 4 / 3);
    }

    /** J27: rows and columns with their sizes; one cell's text, font and increment (its Excel column: J30). */
    @Test
    public void tableRowsColumnsAndCells() throws Exception {
        tap(R.id.typeTable, R.id.tvValue, R.id.llTableRow);
        TableSticker table = (TableSticker) current();
        assertTrue(visible(R.id.llTableValueLayout));
        Dialog rows = dialog();
        // tvAdd adds a row, which makes three rows once confirmed.
        tap(rows, R.id.tvAdd);
        ((ViewGroup) rows.findViewById(R.id.container)).getChildAt(1).performClick();
        // The container's second child opens a one-value dialog for a height, here 10 mm.
        enter("10");
        tap(rows, R.id.tvConfirm);
        assertEquals(3, table.getTag().rows);
        // Three rows total 22 mm with one of them at 10 mm, so the other two give 12 mm.
        assertEquals(22, mm(table.getMappedBound().height()), 0.5);
        tap(R.id.llTableColumn);
        // tvSub takes the column count down to 1, leaving a table 8 mm wide.
        tap(dialog(), R.id.tvSub, R.id.tvConfirm);
        assertEquals(1, table.getTag().columns);
        assertEquals(8, mm(table.getMappedBound().width()), 0.5);

        // The first row's cell, away from the corner handles.
        RectF bound = table.getMappedBound();
        // Centred and a sixth of the way down, the point lies in the first of three rows and clear
        // of the corner handles.
        touch(bound.centerX(), bound.top + bound.height() / 6);
        // Cell selection lands after a delay; 250 ms lets it run before the cell panel is checked.
        wait(250);
        assertTrue(visible(R.id.llTableTextValueLayout));
        tap(R.id.llTableTextValue);
        set(dialog(), R.id.tvInput, "A-1");
        // The typed value goes to the focused cell, not to the element's own text.
        assertEquals("A-1", table.getFoucsText());
        tap(R.id.llTableTextFont);
        tap(dialog(), R.id.llBoldLine, R.id.tvConfirm);
        assertTrue(table.getFoucsTextEntry().bold);
        tap(R.id.llTableTextIncrement);
        tap(dialog(), R.id.tvIncrease, R.id.tvConfirm);
        // One increase tap gives the cell an increment of 1, and the page navigation shows for it.
        assertEquals(1, table.getFoucsTextEntry().getIncrementing());
        assertTrue(visible(R.id.rlBrowserNav));
    }

    /** J27: "−" drops the last row and the last column. */
    @Test
    public void minusDropsTheLastRowAndColumn() throws Exception {
        tap(R.id.typeTable, R.id.tvValue, R.id.llTableRow);
        TableSticker table = (TableSticker) current();
        Dialog rows = dialog();
        ((ViewGroup) rows.findViewById(R.id.container)).getChildAt(1).performClick();
        enter("10");
        // Minus here drops the last row, and the height left is the 10 mm that was typed.
        tap(rows, R.id.tvSub, R.id.tvConfirm);
        assertEquals(10, mm(table.getMappedBound().height()), 0.5);
        tap(R.id.llTableColumn);
        Dialog columns = dialog();
        ((ViewGroup) columns.findViewById(R.id.container)).getChildAt(1).performClick();
        enter("12");
        tap(columns, R.id.tvSub, R.id.tvConfirm);
        // The same holds for columns: after the drop, the width is the 12 mm that was typed.
        assertEquals(12, mm(table.getMappedBound().width()), 0.5);
    }

    /** J28: a logo replaced from the library, greyed with a threshold, stretched; a picture replaced. */
    @Test
    public void logoAndPictureReplacedGreyedAndStretched() throws Exception {
        tap(R.id.typeLogo);
        // The first library icon is picked, and the logo element is made from it.
        pickIcon(0);
        tap(R.id.tvValue);
        assertTrue(visible(R.id.llLogoValueLayout));
        GraphDrawableSticker logo = (GraphDrawableSticker) current();
        Template.Info tag = logo.getTag();
        // The image key of the first icon, compared once the icon is replaced.
        String first = tag.image;
        int before = ink(null);
        tap(R.id.llLogoReSelect);
        // Reselect opens the library again, and picking the second icon changes the key.
        pickIcon(1);
        assertNotEquals(first, tag.image);
        // The library's square covers more than its circle.
        int replaced = ink(null);
        // The second icon covers more of the label, so the dot count rises.
        assertTrue(replaced > before);

        tap(R.id.llLogoColor);
        Dialog colour = dialog();
        assertTrue(colour.findViewById(R.id.tvGrey0).isSelected());
        // Grey 50 stores 0.5 in gray, and the seek bar's 70 goes to threshold.
        tap(colour, R.id.tvGrey50);
        ((SeekBar) colour.findViewById(R.id.sbGrey)).setProgress(70);
        assertEquals("70%", text(colour, R.id.tvSkNumber));
        tap(colour, R.id.tvConfirm);
        assertEquals(0.5f, tag.gray, 0.001);
        assertEquals(70, tag.threshold);
        // Greying and the threshold change the print image.
        assertNotEquals(replaced, ink(null));

        // The first tap stretches the logo over the whole canvas, and a second tap undoes it.
        tap(R.id.llLogoPingPu);
        assertEquals(new RectF(0, 0, stickerView.getWidth(), stickerView.getHeight()), logo.getMappedBound());
        tap(R.id.llLogoPingPu);
        assertTrue(logo.getMappedBound().width() < stickerView.getWidth());

        tap(R.id.typeImage);
        // A 60 × 30 picture comes back on request 101.
        pickPicture(101, 60, 30);
        // The picture loads off the main thread, so the test waits until the logo and the picture
        // are both on the canvas.
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stickerView.getStickers().size() == 2;
            }
        });
        // With the picture selected, tvValue opens its panel and the reselect row opens the picker
        // again.
        tap(R.id.tvValue, R.id.llImageReSelect);
        assertTrue(visible(R.id.llImageValueLayout));
        final Template.Info picture = current().getTag();
        final String key = picture.image;
        // The reselect uses request 102; a 40 × 40 picture lands in a different file.
        pickPicture(102, 40, 40);
        // Replacing the image also runs off the main thread, so the test waits until the key
        // changes.
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !key.equals(picture.image);
            }
        });
        // iconSrc keeps the path of the picked file, which ends with the 40-wide name.
        assertTrue(picture.iconSrc.endsWith("picked40.png"));
    }

    /** J29: a serial number counts up and down with the pages. */
    @Test
    public void serialNumberStepsWithThePages() throws Exception {
        tap(R.id.typeText, R.id.tvValue, R.id.llTextIncrement);
        // Without a number in the text, the increment row only shows a tip.
        assertEquals(editor.getString(R.string.no_number_string_tips), ShadowToast.getTextOfLatestToast());
        type("No. 7");
        // Page navigation stays hidden until an increment is set.
        assertFalse(visible(R.id.rlBrowserNav));
        tap(R.id.llTextIncrement);
        Dialog step = dialog();
        // Reduce gives a shown step of 0, and the two increase taps then make it 2.
        tap(step, R.id.tvReduce);
        assertEquals("0", text(step, R.id.tvTextNumber));
        tap(step, R.id.tvIncrease, R.id.tvIncrease, R.id.tvConfirm);
        assertEquals(2, current().getTag().incrementing);
        assertTrue(visible(R.id.rlBrowserNav));

        // The image of page 0, where the text reads "No. 7".
        Bitmap first = printed();
        // The next page adds the step once: 7 + 2 = 9.
        tap(R.id.ivNavNext);
        Bitmap second = printed();
        tap(R.id.ivNavPrev, R.id.ivNavPrev);
        // Two prev taps from page 1 stop at index 0, and page 0 prints the same image as before.
        assertEquals(0, stickerView.getIncreaseIndex());
        assertTrue(first.sameAs(printed()));
        // The second page shows what "No. 9" shows on the first.
        type("No. 9");
        // Page 1 of "No. 7" with step 2 prints the same image as page 0 of "No. 9".
        assertTrue(second.sameAs(printed()));
    }

    /** J30: a workbook picked from the files, a sheet and a column; its rows step with the pages. */
    @Test
    public void excelRowsStepWithThePages() throws Exception {
        File book = new File(editor.getCacheDir(), "stock.xlsx");
        XSSFWorkbook workbook = new XSSFWorkbook();
        // Both sheets have a Name, Code header; "Fruit" has one data row and "Veg" has three.
        String[][][] sheets = {{{"Name", "Code"}, {"Apple", "A1"}}, {{"Name", "Code"}, {"Leek", "L1"}, {"Kale", "K2"}, {"Okra", "O3"}}};
        for (int s = 0; s < sheets.length; s++) {
            Sheet sheet = workbook.createSheet(s == 0 ? "Fruit" : "Veg");
            for (int r = 0; r < sheets[s].length; r++) {
                Row row = sheet.createRow(r);
                row.createCell(0).setCellValue(sheets[s][r][0]);
                row.createCell(1).setCellValue(sheets[s][r][1]);
            }
        }
        FileOutputStream out = new FileOutputStream(book);
        workbook.write(out);
        out.close();

        tap(R.id.typeText, R.id.tvValue, R.id.llExcelData);
        Sticker text = current();
        final Dialog excel = dialog();
        // With no workbook chosen, the file row shows the empty-value string.
        assertEquals(editor.getString(R.string.null_string), text(excel, R.id.tvExcel));
        tap(excel, R.id.llExcel);
        FileInfo file = new FileInfo();
        file.path = book.getAbsolutePath();
        // The file list answers on request 257 with a FileInfo that carries only the path.
        shadowOf(editor).receiveResult(started(FileListActivity.class, 257), Activity.RESULT_OK,
                new Intent().putExtra("extra_file", file));
        // The workbook is read off the main thread, so the test waits until its file name shows.
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "stock.xlsx".equals(text(excel, R.id.tvExcel));
            }
        });
        // The first sheet is chosen by default.
        assertEquals("Fruit", text(excel, R.id.tvSheet));
        tap(excel, R.id.llSheet);
        // Row 1 of the sheet list is "Veg".
        pick(1);
        assertEquals("Veg", text(excel, R.id.tvSheet));
        tap(excel, R.id.llColumn);
        // Row 1 of the column list is "Code", the second header.
        pick(1);
        assertEquals("Code", text(excel, R.id.tvColumn));
        tap(excel, R.id.tvConfirm);
        // Page 0 shows the first data row, skipping the header: L1.
        assertEquals("L1", text.getExcelDisplay());
        assertTrue(visible(R.id.rlBrowserNav));

        tap(R.id.ivNavNext);
        assertEquals("K2", text.getExcelDisplay());
        // From K2, two next taps show O3, and the prev after them shows K2 again, so the second
        // tap did not move past the last row.
        tap(R.id.ivNavNext, R.id.ivNavNext);
        assertEquals("O3", text.getExcelDisplay());
        tap(R.id.ivNavPrev);
        assertEquals("K2", text.getExcelDisplay());

        // A table cell takes a column of the same row (J27).
        tap(R.id.typeTable);
        TableSticker table = (TableSticker) current();
        RectF bound = table.getMappedBound();
        // A quarter of the way in from the left and the top lands in the table's first column.
        touch(bound.left + bound.width() / 4, bound.top + bound.height() / 4);
        wait(250);
        tap(R.id.llTableExcelData);
        tap(dialog(), R.id.llColumn);
        // Column 0, "Name", on the current page's row gives Kale, the row that K2 came from.
        pick(0);
        assertEquals("Kale", table.getExcelDisplay());
    }

    /** J30: with nothing selected after an undo, the Excel dialog's column row still opens its list. */
    @Test
    public void excelColumnListOpensWithNothingSelected() throws Exception {
        // ivActionBack undoes the text just added, so nothing is selected when the Excel dialog
        // opens.
        tap(R.id.typeText, R.id.tvValue, R.id.ivActionBack, R.id.llExcelData);
        assertEquals(null, current());
        Dialog excel = dialog();
        tap(excel, R.id.llColumn);
        // A different latest dialog shows that the column list opened on top of the Excel dialog.
        assertNotSame(excel, dialog());
    }

    /** J31: the label's name, size, direction, paper, print offsets, speed, density, mirror, background. */
    @Test
    public void labelSettings() throws Exception {
        tap(R.id.typeRect);
        // A tap near the corner, clear of the rectangle, leaves tvValue to open the label's own
        // settings.
        touch(2, 2);
        tap(R.id.tvValue);
        assertTrue(visible(R.id.svViewValue));
        set(R.id.tvLabelTitle, "Shelf");
        assertEquals("Shelf", shown(R.id.tvLabelTitle));

        int height = stickerView.getLayoutParams().height;
        set(R.id.tvLabelHeight, "5");
        // A height of 5 is refused with a toast naming 10 mm, and the canvas height stays as it
        // was.
        assertEquals(editor.getString(R.string.dimension_leatest_tips, "10"), ShadowToast.getTextOfLatestToast());
        assertEquals(height, stickerView.getLayoutParams().height);
        set(R.id.tvLabelWidth, "60");
        // The width change is applied after a delay.
        wait(200);
        assertEquals("60mm", shown(R.id.tvLabelWidth));
        // At 60 by 30 mm, the canvas is half as tall as it is wide, within a pixel.
        assertEquals(stickerView.getLayoutParams().width / 2, stickerView.getLayoutParams().height, 1);
        // Resizing the label keeps the rectangle on it.
        assertEquals(1, stickerView.getStickers().size());

        // Direction and paper are each single-choice groups: the tapped choice is marked and the
        // others are cleared.
        tap(R.id.tvLabelAngel2, R.id.tvPageIntervalType1);
        assertTrue(editor.findViewById(R.id.tvLabelAngel2).isSelected());
        assertFalse(editor.findViewById(R.id.tvLabelAngel1).isSelected());
        assertTrue(editor.findViewById(R.id.tvPageIntervalType1).isSelected());
        assertFalse(editor.findViewById(R.id.tvPageIntervalType3).isSelected());
        // Two speed steps reach the "high" text, which is saved as printSpeed 2.
        tap(R.id.ivSDAdd, R.id.ivSDAdd);
        assertEquals(editor.getString(R.string.high), shown(R.id.tvSD));
        int density = Integer.parseInt(shown(R.id.tvLD));
        tap(R.id.ivLDAdd);
        assertEquals(String.valueOf(density + 1), shown(R.id.tvLD));
        // What the label is saved with.
        assertEquals(density + 1, editor.templateCanvas.printConcentration);
        assertEquals(2, editor.templateCanvas.printSpeed);

        // An inverted box, so that the first dark dot sets every edge.
        Rect plain = new Rect(999, 999, 0, 0);
        ink(plain);
        set(R.id.llPrintHOffset, "3");
        set(R.id.llPrintVOffset, "2");
        assertEquals("3mm", shown(R.id.tvPrintHOffset));
        Rect shifted = new Rect(999, 999, 0, 0);
        ink(shifted);
        // At 8 dots per mm, 3 mm moves the ink 24 dots right and 2 mm moves it 16 dots down.
        assertEquals(plain.left + 24, shifted.left, 1);
        assertEquals(plain.top + 16, shifted.top, 1);
        set(R.id.llPrintHOffset, "0");
        set(R.id.llPrintVOffset, "0");
        // The offsets are reset first, so that mirroring is measured on its own.
        tap(R.id.ivMirrorModel);
        Rect mirrored = new Rect(999, 999, 0, 0);
        ink(mirrored);
        // The label is now 60 mm, which is 480 = 320 × 3 / 2 dots wide, and mirroring sends the
        // right edge at x to 480 − x.
        assertEquals(320 * 3 / 2 - plain.right, mirrored.left, 1);

        ImageView background = editor.findViewById(R.id.ivStickerBg);
        tap(R.id.tvSelectPicBg);
        // The background comes back from the picker on request 91.
        pickPicture(91, 60, 30);
        assertEquals(60, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
        tap(R.id.tvClearPicBg);
        // Clearing the background leaves a plain colour drawable.
        assertTrue(background.getDrawable() instanceof ColorDrawable);
    }

    /** Catches what the editor hands to Home for printing. */
    public static class Printer {
        /**
         * Jobs are kept in the order they arrive, so the test reads them by index.
         */
        final List<BaseEvent> jobs = new ArrayList<>();

        @Subscribe
        public void onEvent(BaseEvent event) {
            // Only these two event types are kept; every other event on the bus passes by
            // unrecorded.
            if (event.type == 16385 || event.type == 16388) {
                jobs.add(event);
            }
        }
    }

    /** J33: the print dialog writes the print image(s) and posts them for Home to print. */
    @Test
    public void printWritesImagesAndPostsThemForHome() throws Exception {
        Printer printer = new Printer();
        // Registered so that posted events reach onEvent, and unregistered in finally so a failing
        // test does not leave it on the default bus.
        EventBus.getDefault().register(printer);
        try {
            tap(R.id.typeText, R.id.tvLabelAngel4, R.id.tvPageIntervalType2, R.id.ivActionPrint);
            // No printer linked: the printer manager first, then the dialog.
            Intent manager = started(PrintManagerActivity.class, 256);
            // The device the editor sees once the printer manager returns OK.
            HomeActivity.sCurDevice = new BTDevice("BY-Test", "00:11:22:33:44:55");
            shadowOf(editor).receiveResult(manager, Activity.RESULT_OK, new Intent());
            Dialog print = dialog();
            // The print dialog opens with the linked device's name.
            assertEquals("BY-Test", text(print, R.id.tvDeviceName));
            // The label's own density.
            int density = Integer.parseInt(shown(R.id.tvLD));
            // The dialog starts from the label's own density, as the label panel shows it.
            assertEquals(String.valueOf(density), text(print, R.id.tvLD));
            // Two copy steps give 3 copies, one density step takes away 1, then print is tapped.
            tap(print, R.id.ivFSAdd, R.id.ivFSAdd, R.id.ivLDLess, R.id.tvPrint);
            // Until the link stored the printer's name.
            assertEquals(editor.getString(R.string.print_disconnected_tips), ShadowToast.getTextOfLatestToast());
            // Without the stored link name, printing only shows the disconnected toast and the
            // dialog stays open.
            assertTrue(print.isShowing());
            Remember.putString("LINKPRINTNAME", "BY-Test");
            tap(print, R.id.tvPrint);
            // With the name stored, printing closes the dialog and posts the job.
            assertFalse(print.isShowing());
            assertEquals(16385, printer.jobs.get(0).type);
            PrintSetting one = (PrintSetting) printer.jobs.get(0).object;
            assertEquals(3, one.number);
            assertEquals(density - 1, one.density);
            // Direction choice 4 and paper choice 2 come through as 270 and 48.
            assertEquals(270, one.angel);
            assertEquals(48, one.paperType);
            Bitmap image = BitmapFactory.decodeFile(FileUtils.getFilePath("temp") + "print.jpg");
            assertEquals(320, image.getWidth());
            // 320 × 240 dots is the 40 × 30 mm label at 8 dots per mm.
            assertEquals(240, image.getHeight());

            // A serial number: one image per page.
            tap(R.id.tvValue);
            // The text element gets a number so that each page differs.
            type("No. 1");
            tap(R.id.llTextIncrement);
            tap(dialog(), R.id.tvIncrease, R.id.tvConfirm);
            // The print dialog is opened this time from the label panel's print row.
            tap(R.id.tvLabel, R.id.llLabelPrint);
            // Two page steps give 3 pages.
            tap(dialog(), R.id.ivYSAdd, R.id.ivYSAdd, R.id.tvPrint);
            assertEquals(16388, printer.jobs.get(1).type);
            // A multi-page print posts the other event type, carrying the page count.
            assertEquals(3, ((PrintSetting) printer.jobs.get(1).object).page);
            String pages = FileUtils.getFilePath("temp/print_cache");
            Bitmap first = BitmapFactory.decodeFile(pages + "print_0.jpg");
            // Pages 0 and 2 differ because the number steps, and there is no image for a fourth
            // page.
            assertFalse(first.sameAs(BitmapFactory.decodeFile(pages + "print_2.jpg")));
            assertFalse(new File(pages, "print_3.jpg").exists());
        } finally {
            EventBus.getDefault().unregister(printer);
        }
    }
}
