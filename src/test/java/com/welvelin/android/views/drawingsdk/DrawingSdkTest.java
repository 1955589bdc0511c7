/*
 * Robolectric tests that drive the label editor's drawing layer the way the editor does. setUp
 * inflates the editor layout, sizes its StickerView to a 300 px wide canvas of the default label
 * and binds it to StickerHelper. The helpers in the insert-buttons region each build a
 * Template.Info, add it through the helper and record one history step. Most tests then read the
 * result back as printed pixels, through print(), which saves the view as a JPEG, and ink(), which
 * boxes its dark pixels, or through sticker bounds and the undo history. The touch helpers share
 * one advancing clock so that each gesture arrives in order.
 */
package com.welvelin.android.views.drawingsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import com.welvelin.android.Backend;
import com.welvelin.android.R;
import com.welvelin.android.base.DefaultValueFactory;
import com.google.gson.Gson;
import com.welvelin.android.bean.Template;
import com.welvelin.android.bean.WebTemplate;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.views.TableConfigItemView;
import com.welvelin.android.views.drawingsdk.stick.BarCodeSticker;
import com.welvelin.android.views.drawingsdk.stick.BitmapStickerIcon;
import com.welvelin.android.views.drawingsdk.stick.DeleteIconEvent;
import com.welvelin.android.views.drawingsdk.stick.FlipHorizontallyEvent;
import com.welvelin.android.views.drawingsdk.stick.Sticker;
import com.welvelin.android.views.drawingsdk.stick.StickerView;
import com.welvelin.android.views.drawingsdk.stick.TableSticker;
import com.welvelin.android.views.drawingsdk.stick.TimeSticker;
import com.welvelin.android.views.drawingsdk.stick.ZoomIconEvent;
import com.welvelin.android.views.drawingsdk.utils.DrawableUtils;
import com.welvelin.android.views.drawingsdk.utils.ExcelSourceManager;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawing SDK as the editor joins it: the StickerView of the editor's layout, sized and
 * handed to StickerHelper as DrawTemplateActivity.createCanvas does, elements added through
 * StickerHelper with the infos the editor's insert buttons build, and the print images it writes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingSdkTest {
    // The default 40 x 30 mm label on a 300 px wide canvas: 7.5 px per mm; printed at 8 dots
    // per mm it is 320 x 240.
    private static final int CANVAS_W = 300;
    private static final float CONVERSION = 7.5f;
    /**
     * Factor from canvas px to printed dots, 8 / 7.5 ≈ 1.0667: a bound edge at 150 px maps to 160
     * dots, the middle of the 320-dot print.
     */
    private static final float PRINT_SCALE = 8 / CONVERSION;

    private Activity activity;
    private StickerView stickerView;
    private StickerHelper helper;
    /**
     * Event clock for synthetic touches. It starts on the uptime clock that MotionEvent times use,
     * and touch() moves it forward 50 ms per event.
     */
    private long time = SystemClock.uptimeMillis();

    @Before
    public void setUp() {
        // A plain Activity is enough here, because the editor's layout is set into it by hand.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_template_draw);
        stickerView = activity.findViewById(R.id.stickerSeriesView);
        Template.Canvas canvas = DefaultValueFactory.getDefaultLabelInfo();
        ViewGroup.LayoutParams params = stickerView.getLayoutParams();
        params.width = CANVAS_W;
        // Keeps the label's aspect ratio: 30 / 40 * 300 = 225 px for the default label.
        // Multiplying by 1d keeps the division in floating point, so the ratio is not cut to an
        // integer before the cast.
        params.height = (int) (canvas.height * 1d / canvas.width * CANVAS_W);
        stickerView.setLayoutParams(params);
        helper = StickerHelper.getInstance();
        // Binds the helper to this test's new view and label; the last argument is canvas px per
        // label mm, 300 / 40 = 7.5.
        helper.setStickerView(activity, stickerView, canvas, CANVAS_W * 1f / canvas.width);
        helper.setChoiceMode(StickerHelper.ChoiceMode.SINGLE);

        // The handles the editor puts on a selected sticker, each icon paired with its event; the
        // integer is passed as the editor passes it.
        BitmapStickerIcon delete = new BitmapStickerIcon(ContextCompat.getDrawable(activity, R.drawable.ic_sticker_del), 0);
        delete.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoom = new BitmapStickerIcon(ContextCompat.getDrawable(activity, R.drawable.ic_sticker_drag), 3);
        zoom.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flip = new BitmapStickerIcon(ContextCompat.getDrawable(activity, R.drawable.ic_sticker_angel), 1);
        flip.setIconEvent(new FlipHorizontallyEvent());
        stickerView.setIcons(Arrays.asList(delete, zoom, flip));
        stickerView.setScrollView((ScrollView) activity.findViewById(R.id.scroll_view));
        stickerView.setConstrained(true);
        // An opened label starts its history empty.
        stickerView.saveStickersToHistory();
    }

    //region the editor's insert buttons

    private Template.Info shape() {
        // Builds what the shape button builds: sizes in mm go through coverted into canvas px, and
        // both center flags ask the helper to place the element in the middle of the canvas.
        Template.Info info = new Template.Info();
        info.type = "shape";
        info.shape = 3;
        info.width = helper.coverted(20);
        info.height = helper.coverted(10);
        info.borderWidth = 6;
        info.centerVertical = true;
        info.centerHorizontal = true;
        helper.addShapeSticker(info);
        // Every insert helper ends with a history save, so each call is exactly one undo step; the
        // undo test counts steps on this basis.
        stickerView.saveStickersToHistory();
        return info;
    }

    private Template.Info line() {
        Template.Info info = new Template.Info();
        info.type = "line";
        info.width = helper.coverted(20);
        // Only the width is converted from mm; the height and dash are passed through raw.
        info.height = 4;
        info.dash = 5;
        info.centerVertical = true;
        info.centerHorizontal = true;
        helper.addLineSticker(info);
        stickerView.saveStickersToHistory();
        return info;
    }

    private Template.Info time() {
        Template.Info info = new Template.Info();
        info.type = "time";
        // The font size is already in canvas px: 2 times the conversion, which is 15 px at 7.5
        // px/mm.
        info.fontSize = 2f * helper.getConversion();
        info.width = helper.coverted(30);
        info.height = -1000;
        info.gravity = Gravity.CENTER;
        info.centerVertical = true;
        info.centerHorizontal = true;
        // Stamps the current time with the first day format and the first time format that the
        // editor offers.
        info.time = System.currentTimeMillis();
        info.dayFormatter = CommonUtils.dataFormat[0];
        info.timeFormatter = CommonUtils.timeFormat[0];
        helper.addTextSticker(info);
        stickerView.saveStickersToHistory();
        return info;
    }

    private Template.Info table(int rows, int columns) {
        Template.Info info = new Template.Info();
        info.type = "table";
        info.width = helper.coverted(16);
        info.height = helper.coverted(12);
        // The rows and columns come from the caller; the three-by-three test checks that the
        // helper sizes columnWidths and rowHeights to match.
        info.rows = rows;
        info.columns = columns;
        info.borderWidth = 6;
        info.centerVertical = true;
        info.centerHorizontal = true;
        helper.addTableSticker(info);
        stickerView.saveStickersToHistory();
        return info;
    }

    private Template.Info barcode() {
        // The default info holds its sizes in mm. Width, height, font size and the caption model's
        // own box are each converted. The caption font size is then copied from the converted
        // barcode font size, so the two agree.
        Template.Info info = DefaultValueFactory.getDefaultBarCodeStickerInfo();
        info.width = helper.coverted(info.width);
        info.height = helper.coverted(info.height);
        info.fontSize = helper.coverted(info.fontSize);
        info.textModel.width = helper.coverted(info.textModel.width);
        info.textModel.height = helper.coverted(info.textModel.height);
        info.textModel.fontSize = info.fontSize;
        helper.addBarCodeSticker(info);
        stickerView.saveStickersToHistory();
        return info;
    }

    private Template.Info qrcode() {
        Template.Info info = DefaultValueFactory.getDefaultQrCodeStickerInfo();
        info.width = helper.coverted(info.width);
        info.height = helper.coverted(info.height);
        helper.addQrCodeSticker(info);
        stickerView.saveStickersToHistory();
        return info;
    }

    private Template.Info text(String text) {
        Template.Info info = DefaultValueFactory.getDefaultTextStickerInfo();
        info.text = text;
        // Only the width and the font size are converted; the default height is left as the
        // factory gives it.
        info.width = helper.coverted(info.width);
        info.fontSize = helper.coverted(info.fontSize);
        helper.addTextSticker(info);
        stickerView.saveStickersToHistory();
        return info;
    }

    /** A picked picture: the helper loads it on its own thread and adds it on the main one. */
    private Template.Info image() throws Exception {
        // A solid black 60 x 30 picture, so the print checks have ink to find. It is written as
        // PNG to the files dir because addImageSticker takes a path.
        Bitmap picture = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        File file = new File(activity.getFilesDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Template.Info info = new Template.Info();
        info.type = "image";
        info.image = file.getAbsolutePath();
        // Sticker count before the add; the wait below ends once the asynchronous load has added
        // one more.
        final int count = stickerView.getStickers().size();
        helper.addImageSticker(info);
        // Blocks until the loaded image is on the view. Without this wait, the history save after
        // it could record a step that lacks the image.
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stickerView.getStickers().size() > count;
            }
        });
        stickerView.saveStickersToHistory();
        return info;
    }

    //endregion

    private Bitmap print() throws Exception {
        // Saves the canvas as it goes to the printer and decodes the file back; the tests expect
        // 320 x 240, which is 8 dots per mm.
        File file = new File(activity.getCacheDir(), "print.jpg");
        stickerView.save(file);
        return decode(file);
    }

    private static Bitmap decode(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The box around the dark pixels, or null when the image is blank. */
    private static Rect ink(Bitmap bitmap) {
        Rect box = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                // Dark means a channel sum below 3 * 128, a mid-grey cut-off, so light JPEG noise
                // on the white background is not counted as ink.
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 3 * 128) {
                    if (box == null) {
                        // The first dark pixel opens a 1 x 1 box; union(x, y) then stretches its
                        // edges out to reach each later dark pixel.
                        box = new Rect(x, y, x + 1, y + 1);
                    } else {
                        box.union(x, y);
                    }
                }
            }
        }
        return box;
    }

    private void touch(int action, float x, float y) {
        // Each event is 50 ms after the previous one, so down, move and up come in time order.
        time += 50;
        // Meta state is 0. The event comes from MotionEvent's pool, which is why it is recycled
        // after dispatch.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        // Goes through the view's full dispatch path, the same path a finger would take.
        stickerView.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(Sticker sticker, float dx, float dy) {
        // The drag starts at the sticker's mapped center so that the down lands on the sticker,
        // then moves by (dx, dy) and lifts at the target.
        PointF c = sticker.getMappedCenterPoint();
        touch(MotionEvent.ACTION_DOWN, c.x, c.y);
        touch(MotionEvent.ACTION_MOVE, c.x + dx, c.y + dy);
        touch(MotionEvent.ACTION_UP, c.x + dx, c.y + dy);
    }

    @Test
    public void everyElementTypePrintsInItsPlaceAtEightDotsPerMm() throws Exception {
        String[] types = {"text", "time", "barcode", "qrcode", "table", "line", "shape", "image"};
        for (String type : types) {
            // The canvas is cleared on each pass, so every label holds one element of the current
            // type.
            stickerView.removeAllStickers();
            // Picks the insert helper by name; image() is the final fallback.
            Template.Info info = type.equals("text") ? text("Label 1") : type.equals("time") ? time()
                    : type.equals("barcode") ? barcode() : type.equals("qrcode") ? qrcode()
                    : type.equals("table") ? table(2, 2) : type.equals("line") ? line()
                    : type.equals("shape") ? shape() : image();
            assertEquals(type, 1, stickerView.getStickers().size());
            // The sticker's tag must be the same info object that was inserted, not a copy of it.
            assertSame(type, info, stickerView.getStickers().get(0).getTag());

            Bitmap printed = print();
            // The 300 x 225 canvas scaled by 8 / 7.5 gives 320 x 240 dots.
            assertEquals(type, 320, printed.getWidth());
            assertEquals(type, 240, printed.getHeight());
            Rect ink = ink(printed);
            assertNotNull(type + " prints blank", ink);
            RectF bound = stickerView.getStickers().get(0).getMappedBound();
            // The sticker bound is scaled to dots and widened by 2 at the top-left and 3 at the
            // bottom-right to allow for rounding and blur. A left edge of 75 px becomes 80 dots,
            // so ink from 78 onward passes.
            Rect place = new Rect((int) (bound.left * PRINT_SCALE) - 2, (int) (bound.top * PRINT_SCALE) - 2,
                    (int) (bound.right * PRINT_SCALE) + 3, (int) (bound.bottom * PRINT_SCALE) + 3);
            assertTrue(type + " ink " + ink + " outside " + place, place.contains(ink));
        }
    }

    @Test
    public void printOffsetMirrorAndUnprintableElements() throws Exception {
        Template.Info info = shape();
        // With x 0 and centerHorizontal cleared, the shape goes to the left edge; changePosition
        // applies the edited info to the sticker.
        info.x = 0;
        info.centerHorizontal = false;
        stickerView.changePosition(stickerView.getStickers().get(0), info);
        Rect plain = ink(print());

        // The editor converts the offsets from mm into canvas px.
        stickerView.setPirintStartPoint(new PointF(helper.coverted(2), helper.coverted(1)));
        // 2 mm across and 1 mm down are 15 x 7.5 canvas px, which print as 16 x 8 dots; the delta
        // of 1 absorbs rounding.
        Rect shifted = ink(print());
        assertEquals(plain.left + 16, shifted.left, 1);
        assertEquals(plain.top + 8, shifted.top, 1);

        // The offset is reset first so that the mirror check compares against the unshifted print.
        stickerView.setPirintStartPoint(new PointF(0, 0));
        stickerView.setIsMirrorModel(true);
        Rect mirrored = ink(print());
        // A horizontal mirror moves the ink's right edge to 320 minus that edge on the left; the
        // top does not change.
        assertEquals(320 - plain.right, mirrored.left, 1);
        assertEquals(plain.top, mirrored.top, 1);

        // The info is the sticker's tag, so clearing the flag on it is enough to drop the shape
        // from the next print without re-adding it.
        info.printable = false;
        assertNull(ink(print()));
    }

    @Test
    public void undoAndRedoStepThroughInsertsAndDrags() throws Exception {
        // Right after setUp, the only step in the history is the empty canvas.
        assertTrue(stickerView.isFirstHistory());
        shape();
        Sticker shape = stickerView.getStickers().get(0);
        RectF placed = shape.getMappedBound();
        // A real touch drag of 30 x 20 px; the 0.5 delta allows for float mapping.
        drag(shape, 30, 20);
        RectF dragged = shape.getMappedBound();
        assertEquals(placed.left + 30, dragged.left, 0.5f);
        // Three steps now follow the empty start: shape placed, shape dragged, line added.
        line();
        assertTrue(stickerView.isLatestHistory());

        // Each undo restores one earlier step: first the dragged shape without the line, then the
        // shape where it was placed, then the empty canvas.
        stickerView.prevHistory();
        assertEquals(1, stickerView.getStickers().size());
        assertEquals(dragged, stickerView.getStickers().get(0).getMappedBound());
        stickerView.prevHistory();
        assertEquals(placed, stickerView.getStickers().get(0).getMappedBound());
        stickerView.prevHistory();
        assertTrue(stickerView.getStickers().isEmpty());
        assertTrue(stickerView.isFirstHistory());

        // Three redos lead back to the latest step, with both stickers present.
        stickerView.nextHistory();
        stickerView.nextHistory();
        stickerView.nextHistory();
        assertEquals(2, stickerView.getStickers().size());
        assertEquals(dragged, stickerView.getStickers().get(0).getMappedBound());
        assertTrue(stickerView.isLatestHistory());
        // What undo/redo shows is a copy: a drag now leaves the saved steps as they were.
        drag(stickerView.getStickers().get(0), -20, 0);
        // No history save follows this drag, so one undo reaches the step with only the shape, and
        // its bound must still be the saved dragged one.
        stickerView.prevHistory();
        assertEquals(dragged, stickerView.getStickers().get(0).getMappedBound());

        // A new edit after an undo drops the steps that could have been redone.
        stickerView.prevHistory();
        // Two undos left the canvas at the placed shape. The text added here saves a new step in
        // place of the later ones.
        text("Label 1");
        assertTrue(stickerView.isLatestHistory());
        // Redo has nothing left to move to, so the second sticker is still the text and not the
        // dropped line.
        stickerView.nextHistory();
        assertEquals("text", stickerView.getStickers().get(1).getTag().type);
    }

    @Test
    public void multiChoiceCollectsStickersAndDeletesThemAsOneStep() throws Exception {
        shape();
        line();
        text("Label 1");
        Sticker shape = stickerView.getStickers().get(0);
        Sticker line = stickerView.getStickers().get(1);
        Sticker text = stickerView.getStickers().get(2);
        // In single choice the toggle does not add the sticker and returns false.
        assertFalse(helper.toggleChoiceSticker(shape));

        // Multi choice starts from the selected element; taps then toggle others in and out.
        helper.setChoiceMode(StickerHelper.ChoiceMode.MULTI);
        // The text, inserted last, is the selected sticker when multi choice begins, so it is the
        // only one chosen.
        assertEquals(Arrays.asList(text), stickerView.getChoiceStickers());
        assertTrue(helper.toggleChoiceSticker(shape));
        assertTrue(helper.toggleChoiceSticker(line));
        // Toggling a chosen sticker takes it out and returns false, which leaves shape and line
        // chosen.
        assertFalse(helper.toggleChoiceSticker(text));
        assertTrue(stickerView.hasMultiChoiceStickers());
        // With several chosen and none current, no single element takes the edits.
        helper.setSelectorSticker(null);
        assertNull(helper.getSelectSticker());
        // With no current sticker, taking line out makes the one remaining choice, shape, the
        // selected sticker.
        helper.toggleChoiceSticker(line);
        assertSame(shape, helper.getSelectSticker());
        // Line goes back in, so the delete below removes both shape and line.
        helper.toggleChoiceSticker(line);

        // The editor's delete in multi choice.
        helper.removeChoiceStickers();
        // The two calls together leave only the text. A single undo brings all three back, so the
        // delete is one history step.
        helper.delSticker();
        assertEquals(Arrays.asList(text), stickerView.getStickers());
        stickerView.prevHistory();
        assertEquals(3, stickerView.getStickers().size());

        // Going back to single choice empties the list of chosen stickers.
        helper.setChoiceMode(StickerHelper.ChoiceMode.SINGLE);
        assertTrue(stickerView.getChoiceStickers().isEmpty());
    }

    @Test
    public void printPagesCountOnFromTheShownPageAndLeaveItShown() throws Exception {
        Template.Info info = text("No. 7");
        // Setting incrementing on the text is what makes hasIncrementPrint true; the shape is a
        // second element that does not count.
        info.incrementing = 2;
        shape();
        assertTrue(stickerView.hasIncrementPrint());
        // Moves one page ahead before printing, so the shown page is not the first one and the
        // print run has to start from it.
        stickerView.navNextIncrement();

        File dir = new File(activity.getCacheDir(), "print_cache");
        // Writes print_0 to print_2.jpg for three pages. Afterwards the index is back at 1, the
        // page shown before, and no fourth file exists.
        stickerView.saveImages(dir.getAbsolutePath() + File.separator, 3);
        assertEquals(1, stickerView.getIncreaseIndex());
        assertFalse(new File(dir, "print_3.jpg").exists());
        Bitmap[] pages = new Bitmap[3];
        for (int page = 0; page < 3; page++) {
            pages[page] = decode(new File(dir, "print_" + page + ".jpg"));
        }
        // Page 0 matches the current print, which is the shown page; page 1 differs from it
        // because the number moved on.
        assertTrue(pages[0].sameAs(print()));
        assertFalse(pages[0].sameAs(pages[1]));
        // Two steps from index 1 reach the page that was written as print_2.
        stickerView.navNextIncrement();
        stickerView.navNextIncrement();
        assertTrue(pages[2].sameAs(print()));
    }

    /** A row height cleared in the number dialog and confirmed: the dialog stays, the value too. */
    @Test
    public void emptyRowHeightIsNotTaken() {
        TableConfigItemView row = new TableConfigItemView(activity);
        // The row starts at 6 in both its shown value and its tag; the click opens the number
        // dialog, which ShadowDialog returns as the latest dialog.
        row.setValue(6, 1f, "mm");
        row.setTag(6);
        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtLabelValue)).setText("");
        // Confirming an empty field must neither close the dialog nor change the tag.
        dialog.findViewById(R.id.tvConfirm).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(6, row.getTag());
    }

    @Test
    public void barcodeWithoutCaptionModelTakesTheDefaultText() throws Exception {
        Template.Info info = DefaultValueFactory.getDefaultBarCodeStickerInfo();
        info.width = helper.coverted(info.width);
        info.height = helper.coverted(info.height);
        info.fontSize = helper.coverted(info.fontSize);
        // With the caption model removed, addBarCodeSticker must build one itself and fill it with
        // the default digits.
        info.textModel = null;
        helper.addBarCodeSticker(info);
        assertEquals("0123456789", info.textModel.text);
        assertNotNull(ink(print()));
    }

    @Test
    public void barcodeResetWithoutFontSizeKeepsItsCaption() throws Exception {
        Template.Info info = barcode();
        // Zero font sizes on both the barcode and its caption. The sticker is re-added, and its
        // print before and after reset must be identical.
        info.fontSize = 0;
        info.textModel.fontSize = 0;
        stickerView.removeAllStickers();
        helper.addBarCodeSticker(info);
        Bitmap before = print();
        ((BarCodeSticker) stickerView.getStickers().get(0)).reset();
        assertTrue(before.sameAs(print()));
    }

    @Test
    public void timeStickerDrawsBeforeItsTag() {
        // A new TimeSticker has no tag yet. The test only checks that drawing it does not throw.
        new TimeSticker(activity).draw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void qrCodeFromTheServerWithoutLevelTakesH() throws Exception {
        // The server's JSON mixes strings and numbers for the same kind of field and has no
        // correctionLevel; Gson's lenient parsing accepts the unquoted keys and values.
        WebTemplate.DataBean.ItemsBean item = new Gson().fromJson(
                "{type:qrcode, x:'1', y:'1', width:10, height:'10', text:'Label 1'}", WebTemplate.DataBean.ItemsBean.class);
        Template.Info info = helper.covert(item);
        assertEquals("H", info.correctionLevel);
        helper.addQrCodeSticker(info);
        assertNotNull(ink(print()));
    }

    @Test
    public void qrCodeTooLongToEncodePrintsABlackSquare() throws Exception {
        Template.Info info = DefaultValueFactory.getDefaultQrCodeStickerInfo();
        info.width = helper.coverted(info.width);
        info.height = helper.coverted(info.height);
        info.correctionLevel = "H";
        // 2000 'x' characters are more than a QR code holds at level H, so encoding cannot
        // succeed; the sticker must still leave ink on the print.
        info.text = new String(new char[2000]).replace('\0', 'x');
        helper.addQrCodeSticker(info);
        assertNotNull(ink(print()));
    }

    @Test
    public void tableOfThreeByThreeWithoutSizes() throws Exception {
        Template.Info info = table(3, 3);
        assertEquals(3, info.columnWidths.length);
        assertEquals(3, info.rowHeights.length);
        assertNotNull(ink(print()));
    }

    @Test
    public void focusedCellInARemovedRowIsDropped() throws Exception {
        table(2, 2);
        TableSticker table = (TableSticker) stickerView.getStickers().get(0);
        // The table is drawn once on an off-screen canvas before it is touched, as it would be on
        // screen.
        table.draw(new Canvas(Bitmap.createBitmap(CANVAS_W, CANVAS_W, Bitmap.Config.ARGB_8888)));
        RectF bound = table.getMappedBound();
        // A point in the left column of the lower row, a quarter of the way across and three
        // quarters of the way down.
        float x = bound.left + bound.width() / 4, y = bound.top + bound.height() * 3 / 4;
        // The first touch may not focus a cell; in that case a second touch at the same point is
        // made.
        if (!table.onTouch(x, y) || table.getFoucsText() == null) {
            table.onTouch(x, y);
        }
        assertNotNull(table.getFoucsText());
        // Shrinks the table to one row, keeping the first row's height. The focused cell was in
        // the removed row, so the focus must be cleared.
        table.changeRows(1, new int[]{table.getTag().rowHeights[0]});
        assertNull(table.getFoucsText());
        // Runs the main-looper tasks due within the next 300 ms, so work posted by the table also
        // runs inside this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void releasedWorkbookIsNoLongerRead() throws Exception {
        File book = new File(activity.getCacheDir(), "book.xlsx");
        XSSFWorkbook workbook = new XSSFWorkbook();
        // One sheet with one cell, written as a real .xlsx file so that bindExcel has something to
        // open.
        workbook.createSheet("Fruit").createRow(0).createCell(0).setCellValue("Apple");
        FileOutputStream out = new FileOutputStream(book);
        workbook.write(out);
        out.close();
        ExcelSourceManager excel = new ExcelSourceManager();
        assertTrue(excel.bindExcel(book.getAbsolutePath()));
        // After release, the manager keeps no path and no sheets.
        excel.release();
        assertEquals("", excel.getExcelFilePath());
        assertTrue(excel.getSheetList().isEmpty());
    }

    @Test
    public void pictureThatCannotBeDecoded() throws Exception {
        String missing = new File(activity.getCacheDir(), "missing.png").getAbsolutePath();
        // A file that cannot be decoded still gives a drawable of the requested width, 10, while
        // getDefaultShape gives null for it.
        assertEquals(10, DrawableUtils.getDrawableFromPath(missing, 10, 8, 0, 0).getIntrinsicWidth());
        assertNull(DrawableUtils.getDefaultShape(missing));
        image();
        Template.Info replacement = new Template.Info();
        replacement.iconSrc = missing;
        // Pointing the image element at the missing file leaves no dark pixels in the print.
        helper.changeImageSticker(replacement);
        assertNull(ink(print()));
    }
}
