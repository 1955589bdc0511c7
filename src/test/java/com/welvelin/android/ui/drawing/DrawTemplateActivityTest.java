/*
 * Robolectric tests of the label editor DrawTemplateActivity, with native graphics so stickers
 * really paint pixels. They drive the editor through its own views and through the HTTP backend
 * that Backend.start runs on a local port before each test. The helpers open the editor and idle
 * the main looper past its delayed canvas setup, tap buttons after reopening the tap guards, and
 * send touch sequences to the sticker canvas. They also fetch JSON and served files over HTTP. The
 * controller and editor fields hold the one open editor: open() replaces it and tearDown()
 * destroys it.
 */
package com.welvelin.android.ui.drawing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.welvelin.android.Backend;
import com.welvelin.android.GlobalConfig;
import com.welvelin.android.R;
import com.welvelin.android.bean.IconBean;
import com.welvelin.android.bean.SuperTemplate;
import com.welvelin.android.bean.Template;
import com.welvelin.android.bean.WebTemplate;
import com.welvelin.android.ui.template.TemplateActivity;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.views.drawingsdk.stick.Sticker;
import com.welvelin.android.views.drawingsdk.stick.StickerView;
import com.welvelin.android.views.drawingsdk.utils.Remember;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The label editor's jobs J19-J22, J32 and J34: opening, inserting, selecting and editing the
 * stickers, saving to the backend stand-in and leaving, through the screen's own views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawTemplateActivityTest {
    /**
     * Null until the first open(). Only one editor is live at a time, so activities and their
     * stickers do not carry over between tests.
     */
    private ActivityController<DrawTemplateActivity> controller;
    private DrawTemplateActivity editor;

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        // Null when a test failed before open() ran, such as in Backend.signIn.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    //region helpers

    /** Opens the editor and lets it lay out and draw (it builds the canvas 100 ms after layout). */
    private void open(Intent intent) {
        // Tests that open several times in a row, such as stored template, then new canvas, then
        // defaults, depend on the previous editor being destroyed here first.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(DrawTemplateActivity.class, intent).setup();
        editor = controller.get();
        // 200 ms of looper time is more than the 100 ms the editor waits after layout before
        // building the canvas.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * A tap; the editor drops taps within 500 ms (wall clock) of the one before, so that window
     * is closed first, and ButterKnife needs the main thread to run once after each tap.
     */
    private void tap(int id) throws Exception {
        Backend.openTaps();
        editor.findViewById(id).performClick();
        // The idle also runs any work the click posted, so the assertions that follow see its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StickerView canvas() {
        return editor.findViewById(R.id.stickerSeriesView);
    }

    private List<Sticker> stickers() {
        return canvas().getStickers();
    }

    /**
     * The list comes back in the canvas's sticker order, which the layer tests read as drawing
     * order from the bottom up.
     */
    private List<String> types() {
        List<String> types = new ArrayList<>();
        for (Sticker sticker : stickers()) {
            // getTag returns the Template.Info behind the sticker, whose type is a string such as
            // "text" or "shape".
            types.add(sticker.getTag().type);
        }
        return types;
    }

    private String text(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return editor.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Every sticker paints something (dark pixels) on its own on a white canvas. */
    private void assertEveryStickerDraws() {
        for (Sticker sticker : stickers()) {
            // Each sticker gets its own fresh canvas-sized bitmap, so ink from one sticker cannot
            // pass another's check.
            Bitmap bitmap = Bitmap.createBitmap(canvas().getWidth(), canvas().getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            sticker.draw(new Canvas(bitmap));
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            int ink = 0;
            for (int pixel : pixels) {
                // A pixel counts as ink when its red channel is below 128. White scores 0 because
                // its red is 255, and the blue gallery picture counts because its red is 0.
                ink += Color.red(pixel) < 128 ? 1 : 0;
            }
            assertTrue(sticker.getTag().type + " draws", ink > 0);
        }
    }

    /** A finger on the canvas from one point to another (a tap when they are the same). */
    private void touch(PointF from, PointF to) {
        // The MOVE event is stamped at t+50 and the UP event at t+100, so the three events stay in
        // time order from one down time.
        long t = SystemClock.uptimeMillis();
        canvas().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        // A tap sends no MOVE, so the canvas sees only DOWN and UP at one point.
        if (from.x != to.x || from.y != to.y) {
            canvas().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to.x, to.y, 0));
        }
        canvas().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to.x, to.y, 0));
        // Two taps on one sticker within the double-tap time would count as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void tapSticker(Sticker sticker) {
        // getMappedCenterPoint gives the centre in canvas coordinates after the sticker's matrix,
        // so the tap still lands on it after a drag.
        PointF center = sticker.getMappedCenterPoint();
        touch(center, center);
    }

    private void clickRow(RecyclerView list, int position) {
        // The first idle lets the list lay out its rows so that findViewHolderForAdapterPosition
        // finds one. The second idle runs what the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String get(String path) throws Exception {
        // When signed out the token header is sent empty.
        return new OkHttpClient().newCall(new Request.Builder().url(GlobalConfig.BASE_URL + path)
                .header("token", CommonUtils.isLogin() ? CommonUtils.getUserInfo().token : "")
                .build()).execute().body().string();
    }

    private static byte[] served(String key) throws Exception {
        // getAssetUri turns a relative key into the backend's files URL, so this returns the bytes
        // stored under that key.
        return new OkHttpClient().newCall(new Request.Builder().url(CommonUtils.getAssetUri(key)).build()).execute().body().bytes();
    }

    private static WebTemplate template(String id) throws Exception {
        return new Gson().fromJson(get("/api/template?template_id=" + id), WebTemplate.class);
    }

    /** Opens a server template as Home and the template screens hand it on. */
    private void openServerTemplate(WebTemplate template) throws Exception {
        // The template goes under the "json" key and the intent carries "extra_key" = true. That
        // is the pair this test uses to open a server template.
        Remember.putObject("json", template);
        open(new Intent().putExtra("extra_key", true));
        // Declared final so the anonymous Callable can read it. The wait ends once there is one
        // sticker per item, downloaded pictures included.
        final int count = template.data.items.size();
        // Pictures arrive from the backend on their own thread.
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stickers().size() == count;
            }
        });
    }

    //endregion

    //region J19 open

    @Test
    public void opensServerTemplatesAndDrawsEveryElementType() throws Exception {
        // Between them 1002, 1004 and 1005 hold every element type.
        List<String> seen = new ArrayList<>();
        // Each pass opens the editor again, and open() destroys the previous one.
        for (String id : Arrays.asList("1002", "1004", "1005")) {
            WebTemplate template = template(id);
            openServerTemplate(template);

            assertEquals(template.name, text(R.id.tvLabelTitle));
            // The width label is the template's width put through the int_mm_tail format.
            assertEquals(editor.getString(R.string.int_mm_tail, template.data.width), text(R.id.tvLabelWidth));
            // Pictures come last: they are added once downloaded.
            List<String> expected = new ArrayList<>();
            for (WebTemplate.DataBean.ItemsBean item : template.data.items) {
                expected.add(item.type);
            }
            List<String> types = types();
            // Sorting both lists compares the types as counts only, whatever order the stickers
            // arrived in.
            Collections.sort(expected);
            Collections.sort(types);
            assertEquals(expected, types);
            assertEveryStickerDraws();
            seen.addAll(types);
        }
        assertTrue(seen.containsAll(Arrays.asList("text", "time", "barcode", "qrcode", "image", "shape", "line", "table")));
    }

    @Test
    public void opensAStoredTemplateANewCanvasOrTheDefaults() throws Exception {
        SuperTemplate stored = new SuperTemplate();
        // The 50 and 25 here match the width/height ratio of 2.0 checked below (50 / 25 = 2.0).
        // The 60 and 40 of the new label match 1.5.
        stored.canvas = new Template.Canvas("Stored", 0, false, 0, 50, 25, false);
        stored.canvas.pageIntervalType = "gap";
        Template.Info shape = new Template.Info();
        shape.type = "shape";
        shape.shape = 3;
        shape.width = 100;
        shape.height = 40;
        shape.borderWidth = 6;
        // The shape is centred both ways, so it has a defined place on the canvas.
        shape.centerHorizontal = true;
        shape.centerVertical = true;
        stored.infos = new ArrayList<>(Arrays.asList(shape));
        // The "SuperTemplate" key together with the "extra_name" extra is this test's way in for a
        // stored template.
        Remember.putObject("SuperTemplate", stored);
        open(new Intent().putExtra("extra_name", true));
        assertEquals("Stored", text(R.id.tvLabelTitle));
        assertEquals(Arrays.asList("shape"), types());
        assertEveryStickerDraws();
        // The 0.02 tolerance absorbs rounding of the canvas size to whole pixels.
        assertEquals(2.0, canvas().getWidth() * 1.0 / canvas().getHeight(), 0.02);

        Template.Canvas label = new Template.Canvas("New label", 0, false, 0, 60, 40, false);
        label.pageIntervalType = "continuous";
        // The Canvas object itself travels as the extra, under the key spelled as shown.
        open(new Intent().putExtra("extra_mdoel", label));
        assertEquals("New label", text(R.id.tvLabelTitle));
        assertTrue(stickers().isEmpty());
        assertEquals(1.5, canvas().getWidth() * 1.0 / canvas().getHeight(), 0.02);
        // The test expects the "continuous" interval type to select the tvPageIntervalType1 view.
        assertTrue(editor.findViewById(R.id.tvPageIntervalType1).isSelected());

        // An intent with no extras falls back to the Template.Canvas defaults.
        open(new Intent());
        assertEquals(editor.getString(R.string.int_mm_tail, Template.Canvas.DEFAULTWIDTH), text(R.id.tvLabelWidth));
        assertEquals(editor.getString(R.string.int_mm_tail, Template.Canvas.DEFAULTHEIGHT), text(R.id.tvLabelHeight));
        assertTrue(stickers().isEmpty());
    }

    //endregion

    //region J20 / J21 insert

    @Test
    public void insertsEveryKindOfElement() throws Exception {
        open(new Intent());
        // A fresh editor has nothing to undo, so its undo button starts disabled.
        assertFalse(editor.findViewById(R.id.ivActionBack).isEnabled());
        // Seven buttons, one per insertable kind. typeRect yields type "shape".
        int[] buttons = {R.id.typeText, R.id.typeTime, R.id.typeBarCode, R.id.typeQRCode, R.id.typeTable, R.id.typeLine, R.id.typeRect};
        for (int button : buttons) {
            tap(button);
        }

        // Stickers come back in tap order: each insert is added on top.
        assertEquals(Arrays.asList("text", "time", "barcode", "qrcode", "table", "line", "shape"), types());
        assertEveryStickerDraws();
        // Each lands in the middle of the label.
        for (Sticker sticker : stickers()) {
            PointF center = sticker.getMappedCenterPoint();
            // The 2 px tolerance covers rounding of the centre.
            assertEquals(sticker.getTag().type, canvas().getWidth() / 2f, center.x, 2);
            assertEquals(sticker.getTag().type, canvas().getHeight() / 2f, center.y, 2);
        }
        // Each insertion is one undo step.
        assertTrue(editor.findViewById(R.id.ivActionBack).isEnabled());
        tap(R.id.ivActionBack);
        // One undo removes only the last insert, leaving 7 - 1 = 6 stickers.
        assertEquals(6, stickers().size());
    }

    @Test
    public void insertsALogoFromTheServersIconLibrary() throws Exception {
        open(new Intent());
        tap(R.id.typeLogo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        final RecyclerView icons = dialog.findViewById(R.id.rvIcons);
        RecyclerView categories = dialog.findViewById(R.id.rvCategory);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs both data and laid-out rows, because clickRow needs a view
                // holder.
                return icons.getAdapter().getItemCount() > 0 && icons.getChildCount() > 0;
            }
        });
        // The first category is opened on its first sub-category's icons; a tap on another
        // category opens it, and a tap on one of its sub-categories shows that one's icons.
        final BaseQuickAdapter<IconBean, ?> iconList = (BaseQuickAdapter<IconBean, ?>) icons.getAdapter();
        final String firstKey = iconList.getItem(0).key;
        final BaseQuickAdapter<?, ?> categoryList = (BaseQuickAdapter<?, ?>) categories.getAdapter();
        // count is the number of categories before the tap. After the last one expands, position
        // count is the first row after those, the sub-category tapped next.
        int count = categoryList.getItemCount();
        clickRow(categories, count - 1);
        assertTrue(categoryList.getItemCount() > count);
        clickRow(categories, count);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first icon's key changing shows that the list now holds the chosen
                // sub-category's icons.
                return !iconList.getItem(0).key.equals(firstKey);
            }
        });
        final String key = iconList.getItem(0).key;
        // The icon is kept on disk as it is shown; the sticker draws that copy.
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getSaveImage maps the asset URL to the local file the dialog saves. Tapping
                // before that file exists would leave the sticker nothing to draw.
                return new File(CommonUtils.getSaveImage(CommonUtils.getAssetUri(key))).exists();
            }
        });
        clickRow(icons, 0);

        // Picking an icon closes the dialog and adds exactly one sticker.
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("image"), types());
        Template.Info logo = stickers().get(0).getTag();
        assertTrue(logo.isLogo);
        assertEquals(key, logo.image);
        assertEveryStickerDraws();
    }

    @Test
    public void insertsAGalleryPictureAfterUploadingIt() throws Exception {
        open(new Intent());
        tap(R.id.typeImage);
        // The picker intent is kept so that the result can be delivered against it.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("com.huantansheng.easyphotos.PickerActivity", picker.getComponent().getClassName());

        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // A 60x40 solid blue PNG in the editor's files folder. Its red channel is 0, so it counts
        // as ink in assertEveryStickerDraws.
        File file = new File(editor.getFilesDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The result carries the picked path list under the extra name the editor reads it from.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("keyOfEasyPhotosResultPaths", new ArrayList<>(Arrays.asList(file.getAbsolutePath()))));
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The sticker appears only after the upload returns, on another thread, so the
                // test waits for it.
                return !stickers().isEmpty();
            }
        });

        Template.Info image = stickers().get(0).getTag();
        assertEquals("image", image.type);
        assertFalse(image.isLogo);
        // The sticker names the upload, which the backend now serves.
        assertArrayEquals(Files.readAllBytes(file.toPath()), served(image.image));
        assertEveryStickerDraws();
    }

    //endregion

    //region J22 select and edit

    @Test
    public void selectsDragsLayersDeletesAndUndoes() throws Exception {
        open(new Intent());
        tap(R.id.typeRect);
        tap(R.id.typeText);
        Sticker rect = stickers().get(0);
        Sticker text = stickers().get(1);
        tap(R.id.tvValue);

        // A tap selects the topmost sticker under it and shows its panel.
        tapSticker(text);
        assertSame(text, StickerHelper.getInstance().getSelectSticker());
        // Selecting a text sticker swaps in the text value panel.
        assertTrue(shown(R.id.llTextValueLayout));

        // A drag moves it.
        PointF before = text.getMappedCenterPoint();
        touch(before, new PointF(before.x - 30, before.y + 10));
        // The drag is 30 px left and 10 px down. Only x is checked, to within 1 px.
        assertEquals(before.x - 30, text.getMappedCenterPoint().x, 1);

        // One layer down: drawn below the rectangle; and back up.
        tap(R.id.ivActionDown);
        // After moving down, text is first in the list, so it is drawn before (under) the
        // rectangle.
        assertEquals(Arrays.asList(text, rect), stickers());
        tap(R.id.ivActionUp);
        assertEquals(Arrays.asList(rect, text), stickers());

        // A tap beside every sticker clears the selection; the label's own panel comes back.
        touch(new PointF(2, 2), new PointF(2, 2));
        assertNull(StickerHelper.getInstance().getSelectSticker());
        assertTrue(shown(R.id.svViewValue));
        // The text is selected again so that the delete button removes it.
        tapSticker(text);

        tap(R.id.ivActionDel);
        assertEquals(Arrays.asList("shape"), types());
        // Deleting the selected sticker also hides its panel.
        assertFalse(shown(R.id.llTextValueLayout));

        tap(R.id.ivActionBack);
        // Undo puts the deleted text back, and redo becomes available.
        assertEquals(Arrays.asList("shape", "text"), types());
        assertTrue(editor.findViewById(R.id.ivActionNext).isEnabled());
        tap(R.id.ivActionNext);
        assertEquals(Arrays.asList("shape"), types());
        // After the only undone step is redone there is nothing left to redo.
        assertFalse(editor.findViewById(R.id.ivActionNext).isEnabled());
    }

    @Test
    public void multiSelectChoosesSeveralAndDeletesThemTogether() throws Exception {
        open(new Intent());
        tap(R.id.typeLine);
        tap(R.id.typeText);
        tap(R.id.typeRect);
        Sticker line = stickers().get(0);
        Sticker text = stickers().get(1);
        Sticker rect = stickers().get(2);
        // The rectangle (on top) is dragged to the top edge, so the text can be tapped on its own.
        touch(rect.getMappedCenterPoint(), new PointF(canvas().getWidth() / 2f, 0));
        tap(R.id.tvValue);

        ((Spinner) editor.findViewById(R.id.choiceSpinner)).setSelection(1);
        // The spinner's selection callback is posted, so the looper must run before the choice is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The selected sticker starts the choice; taps add others or drop them again.
        assertEquals(Arrays.asList(rect), canvas().getChoiceStickers());
        tapSticker(text);
        assertEquals(Arrays.asList(rect, text), canvas().getChoiceStickers());
        assertTrue(shown(R.id.llStickersValueLayout));
        tapSticker(rect);
        // Tapping a chosen sticker drops it. With only the text left, the text panel shows instead
        // of the group panel.
        assertEquals(Arrays.asList(text), canvas().getChoiceStickers());
        assertTrue(shown(R.id.llTextValueLayout));
        // The second tap on the rectangle adds it back, so the delete removes both rectangle and
        // text and leaves the line.
        tapSticker(rect);

        tap(R.id.ivActionDel);
        assertEquals(Arrays.asList(line), stickers());
    }

    //endregion

    //region J32 save

    /** What a reopened label must show again: each sticker's kind, content, place and size. */
    private List<Object> layout() {
        List<Object> layout = new ArrayList<>();
        for (Sticker sticker : stickers()) {
            Template.Info tag = sticker.getTag();
            RectF bound = sticker.getMappedBound();
            // Time stickers are compared by type only. Every other sticker also adds its text.
            layout.add(tag.type + ("time".equals(tag.type) ? "" : " " + tag.text));
            // Bounds are in canvas pixels after each sticker's matrix.
            layout.add(new float[]{bound.left, bound.top, bound.right, bound.bottom});
        }
        return layout;
    }

    private void assertLayout(List<Object> expected) {
        List<Object> actual = layout();
        assertEquals(expected.size(), actual.size());
        // The list holds pairs of description and bounds, so the loop steps by two.
        for (int i = 0; i < expected.size(); i += 2) {
            assertEquals(expected.get(i), actual.get(i));
            // Sizes go to the server in mm with 3 decimals: a pixel may be lost on the way.
            assertArrayEquals((String) expected.get(i), (float[]) expected.get(i + 1), (float[]) actual.get(i + 1), 2);
        }
    }

    @Test
    public void savesANewLabelThenUpdatesItOnLeaving() throws Exception {
        // Signing in ties the save to this phone's user, so /api/template/mine lists only this
        // label.
        Backend.signIn("13900001001");
        Template.Canvas label = new Template.Canvas("Editor save", 0, false, 0, 50, 30, false);
        label.pageIntervalType = "gap";
        open(new Intent().putExtra("extra_mdoel", label));
        int[] buttons = {R.id.typeText, R.id.typeTime, R.id.typeBarCode, R.id.typeQRCode, R.id.typeTable, R.id.typeLine, R.id.typeRect};
        for (int i = 0; i < buttons.length; i++) {
            tap(buttons[i]);
            // Sticker i is dragged to (50 + 30i, 40 + 20i): (50, 40) for the first and (230, 160)
            // for the seventh. This spreads them, so a saved position that was wrong would show.
            touch(stickers().get(i).getMappedCenterPoint(), new PointF(50 + 30 * i, 40 + 20 * i));
        }
        // Recorded before saving, this layout is what the reopened label must match.
        List<Object> layout = layout();
        tap(R.id.llLabelSave);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends when the latest toast reads save_success.
                return editor.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        WebTemplate[] mine = new Gson().fromJson(get("/api/template/mine"), WebTemplate[].class);
        // One template means this first save created exactly one record.
        assertEquals(1, mine.length);
        WebTemplate saved = template(mine[0].template_id);
        assertEquals("Editor save", saved.name);
        // The preview was uploaded: a JPEG the backend serves.
        byte[] preview = served(saved.preview);
        // Every JPEG starts with the bytes FF D8.
        assertEquals((byte) 0xFF, preview[0]);
        assertEquals((byte) 0xD8, preview[1]);

        // Opened again it looks as it was saved; changed, then saved on leaving ("save and
        // quit"), it is updated in place and the editor closes.
        openServerTemplate(saved);
        // Reopening from the server round-trips every sticker's kind, text and bounds through the
        // saved data.
        assertLayout(layout);
        // One more rectangle makes the item count buttons.length + 1 = 8, which the server must
        // report after the update.
        tap(R.id.typeRect);
        tap(R.id.tvFinish);
        // tvSaveMy is the save-and-leave choice in the dialog that finishing opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSaveMy).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        mine = new Gson().fromJson(get("/api/template/mine"), WebTemplate[].class);
        assertEquals(1, mine.length);
        // The id is unchanged, so the save replaced the record rather than adding a second one.
        assertEquals(saved.template_id, mine[0].template_id);
        assertEquals(buttons.length + 1, template(saved.template_id).data.items.size());
    }

    //endregion

    //region J34 label menu and leaving

    @Test
    public void locksClearsOpensTheLibraryAndLeaves() throws Exception {
        open(new Intent());
        tap(R.id.typeText);
        tap(R.id.tvLabel);

        tap(R.id.llLabelLock);
        // The same button toggles the lock, with a toast for each state.
        assertTrue(canvas().isLocked());
        assertEquals(editor.getString(R.string.lock_template), ShadowToast.getTextOfLatestToast());
        // Locked, the label's elements stay where they are.
        PointF center = stickers().get(0).getMappedCenterPoint();
        touch(center, new PointF(center.x + 40, center.y));
        // A tolerance of 0: the drag must not move the sticker at all.
        assertEquals(center.x, stickers().get(0).getMappedCenterPoint().x, 0);
        tap(R.id.llLabelLock);
        assertFalse(canvas().isLocked());
        assertEquals(editor.getString(R.string.unlock_template), ShadowToast.getTextOfLatestToast());

        tap(R.id.llLabelCreate);
        // Creating a new label empties the canvas.
        assertTrue(stickers().isEmpty());

        tap(R.id.llLabelOpen);
        // Opening the library starts TemplateActivity.
        assertEquals(TemplateActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // Leaving asks first; "continue" stays.
        tap(R.id.tvFinish);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvContinue).performClick();
        // Continue closes the dialog and leaves the editor running.
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());

        // Back asks the same; "give up" leaves without saving.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Running the looper lets the back key's dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvGiveUp).performClick();
        // Giving up finishes the editor without a save.
        assertTrue(editor.isFinishing());
    }

    //endregion
}
