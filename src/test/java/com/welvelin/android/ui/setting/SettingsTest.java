/*
 * Robolectric tests for the settings screens and for how the saved defaults reach the screens that
 * use them. Activities are built through open(), which keeps each controller so tearDown can
 * destroy them all. Taps go through a helper that clears the backend's tap guards and idles the
 * main looper, and number dialogs are filled through the latest shown dialog. Values set on
 * DefaultValueSettingActivity are checked after AddTemplateActivity and the drawing editor open,
 * so each test depends on the order of its own steps. The font test downloads from the backend
 * started in setUp and waits on the list with Backend.waitFor.
 */
package com.welvelin.android.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvelin.android.Backend;
import com.welvelin.android.R;
import com.welvelin.android.bean.FontInfo;
import com.welvelin.android.bean.Template;
import com.welvelin.android.ui.drawing.AddTemplateActivity;
import com.welvelin.android.ui.drawing.DrawTemplateActivity;
import com.welvelin.android.utils.FileUtils;
import com.welvelin.android.utils.NoFastClickUtils;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Every activity a test opens, in the order opened, so tearDown can run each one down to
     * destroy.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        Backend.start();
    }

    /** EventBus outlives a test: a screen left alive would still answer its events. */
    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The intent is passed to buildActivity so the activity reads its extras during setup().
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * The setting_type extra chooses which defaults panel the screen shows.
     */
    private DefaultValueSettingActivity openDefaults(String settingType) {
        return open(DefaultValueSettingActivity.class, new Intent().putExtra("setting_type", settingType));
    }

    /**
     * A tap; ButterKnife drops taps until the main thread has run once after the last one, and the
     * editor drops taps within 500 ms of wall time (NoFastClickUtils), which is cleared first.
     */
    private static void tap(View view) {
        Backend.openTaps();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view with the given id must be present, or the tap fails on a null view.
     */
    private static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types a number into the screen's number dialog and confirms it. */
    private static void enterNumber(String value) {
        // The latest dialog is taken to be the one the preceding tap opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtLabelValue)).setText(value);
        tap(dialog.findViewById(R.id.tvConfirm));
    }

    /**
     * Each call consumes one started intent, so the calls must follow the taps in order.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsOpenTheDefaultValueFontAndPrinterScreens() {
        SettingActivity settings = open(SettingActivity.class, new Intent());
        assertEquals(settings.getString(R.string.ed_settings), text(settings, R.id.toolbarTitle));

        // Rows and type extras are paired by index; "lable_setting" is the extra value as the
        // screen expects it.
        int[] rows = {R.id.tvLabelDefault, R.id.tvTextDefault, R.id.tvBarcodeDefault, R.id.tvQrcodeDefault};
        String[] types = {"lable_setting", "text_setting", "barcode_setting", "qrcode_setting"};
        for (int i = 0; i < rows.length; i++) {
            tap(settings, rows[i]);
            Intent next = nextStarted(settings);
            assertEquals(DefaultValueSettingActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getStringExtra("setting_type"));
        }
        tap(settings, R.id.tvFontManager);
        Intent fonts = nextStarted(settings);
        assertEquals(FontManagerActivity.class.getName(), fonts.getComponent().getClassName());
        // Opened from the settings, the font screen gets no extra_name and so returns no pick.
        assertFalse(fonts.hasExtra("extra_name"));
        tap(settings, R.id.tvMachineManager);
        assertEquals(MachineManagerActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        // The toolbar's left control finishes the screen.
        tap(settings, R.id.toolbarLeft);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void printerManagementShowsItsTitleAndGoesBack() {
        MachineManagerActivity machines = open(MachineManagerActivity.class, new Intent());
        // The title is compared with the literal string rather than with a resource.
        assertEquals("打印机管理", text(machines, R.id.toolbarTitle));
        tap(machines, R.id.toolbarRight);
        // The right toolbar control does not finish the screen.
        assertFalse(machines.isFinishing());
        tap(machines, R.id.toolbarLeft);
        assertTrue(machines.isFinishing());
    }

    /** Label defaults reach a new label: AddTemplateActivity shows them and hands them to the editor. */
    @Test
    public void labelDefaultsReachANewLabel() {
        DefaultValueSettingActivity defaults = openDefaults("lable_setting");
        assertEquals(View.VISIBLE, defaults.findViewById(R.id.svLabelDefault).getVisibility());
        assertEquals(View.GONE, defaults.findViewById(R.id.llTextBaseDefault).getVisibility());
        assertEquals(View.GONE, defaults.findViewById(R.id.svQrcodeDefault).getVisibility());
        // The width is shown with an "mm" suffix, and the starting default is 40.
        assertEquals("40mm", text(defaults, R.id.tvLabelWidth));

        // Below 10 mm is refused with a tip and nothing changes.
        tap(defaults, R.id.tvLabelWidth);
        // 5 is below the 10 mm minimum named in the tip.
        enterNumber("5");
        assertEquals(defaults.getString(R.string.dimension_leatest_tips, "10"), ShadowToast.getTextOfLatestToast());
        assertEquals("40mm", text(defaults, R.id.tvLabelWidth));

        tap(defaults, R.id.tvLabelWidth);
        enterNumber("80");
        tap(defaults, R.id.tvLabelHeight);
        enterNumber("50");
        tap(defaults, R.id.tvLabelAngel2);
        tap(defaults, R.id.tvPageIntervalType4);
        // Speed stops at high (2); density steps down from 8.
        tap(defaults, R.id.ivSDAdd);
        tap(defaults, R.id.ivSDAdd);
        assertEquals(defaults.getString(R.string.high), text(defaults, R.id.tvSD));
        // One step down from 8 gives the printConcentration of 7 asserted below.
        tap(defaults, R.id.ivLDLess);
        assertEquals("80mm", text(defaults, R.id.tvLabelWidth));

        // Opened after the edits, so it reads the saved label defaults.
        AddTemplateActivity add = open(AddTemplateActivity.class, new Intent());
        assertEquals("80mm", text(add, R.id.tvLabelWidth));
        assertEquals("50mm", text(add, R.id.tvLabelHeight));
        assertTrue(add.findViewById(R.id.tvLabelAngel2).isSelected());
        assertTrue(add.findViewById(R.id.tvPageIntervalType4).isSelected());
        tap(add, R.id.tvCreated);
        // The editor is started with the canvas as a Serializable under extra_mdoel.
        Template.Canvas canvas = (Template.Canvas) nextStarted(add).getSerializableExtra("extra_mdoel");
        assertEquals(80, canvas.width);
        assertEquals(50, canvas.height);
        // The second angle choice gives 90 degrees, and the fourth page-interval choice gives
        // "black_marker".
        assertEquals(90, canvas.angel);
        assertEquals("black_marker", canvas.pageIntervalType);
        // Two taps on the speed add control leave it at high, saved as 2.
        assertEquals(2, canvas.printSpeed);
        assertEquals(7, canvas.printConcentration);
    }

    /** Text, barcode and QR code defaults reach the elements the editor inserts. */
    @Test
    public void elementDefaultsReachNewElementsInTheEditor() {
        DefaultValueSettingActivity text = openDefaults("text_setting");
        assertEquals(View.VISIBLE, text.findViewById(R.id.llTextDefault).getVisibility());
        assertEquals(View.GONE, text.findViewById(R.id.llBarcodeDefault).getVisibility());
        // Size 4 is later expected as helper.coverted(4f) on a new text element.
        tap(text, R.id.llFontSize);
        enterNumber("4");
        tap(text, R.id.tvGravityRight);
        // One add step each gives the spacing "0.1" and line spacing "1.0" expected in the editor.
        tap(text, R.id.tvWordSapceAdd);
        tap(text, R.id.tvLineSapceAdd);
        // The font comes from the font screen as a pick.
        tap(text, R.id.llFont);
        // The font row starts FontManagerActivity for a result, with extra_name set to true to ask
        // for a pick.
        ShadowActivity.IntentForResult pick = shadowOf(text).getNextStartedActivityForResult();
        assertEquals(FontManagerActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertTrue(pick.intent.getBooleanExtra("extra_name", false));
        FontInfo font = new FontInfo();
        font.name = "DejaVu Sans";
        font.hash = "abc";
        // The pick is delivered as a FontInfo under extra_mdoel, and the editor later builds the
        // font path from getFilePath("fonts") plus its hash.
        shadowOf(text).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("extra_mdoel", font));
        assertEquals("DejaVu Sans", text(text, R.id.tvTextFontName));

        DefaultValueSettingActivity barcode = openDefaults("barcode_setting");
        assertEquals(View.VISIBLE, barcode.findViewById(R.id.llBarcodeDefault).getVisibility());
        assertEquals(View.GONE, barcode.findViewById(R.id.llTextDefault).getVisibility());
        tap(barcode, R.id.tvCodeStyle);
        Dialog formats = ShadowDialog.getLatestDialog();
        RecyclerView list = formats.findViewById(R.id.recyclerView);
        // The fourth entry of the format list (position 3) is expected to be "ean13".
        tap(list.findViewHolderForAdapterPosition(3).itemView);
        tap(formats.findViewById(R.id.tvConfirm));
        assertEquals("ean13", text(barcode, R.id.tvCodeStyle));
        // This choice is expected to place the barcode's text at Gravity.TOP.
        tap(barcode, R.id.tvCodeStyle2);

        DefaultValueSettingActivity qrcode = openDefaults("qrcode_setting");
        // Level M is selected before any change.
        assertTrue(qrcode.findViewById(R.id.tvLevelM).isSelected());
        tap(qrcode, R.id.tvLevelH);
        tap(qrcode, R.id.tvSpace4);

        // Opened last, so every text, barcode and QR default set above is already saved.
        DrawTemplateActivity editor = open(DrawTemplateActivity.class, new Intent());
        StickerView stickers = editor.findViewById(R.id.stickerSeriesView);
        StickerHelper helper = StickerHelper.getInstance();
        // Each insert makes the new sticker current, and its tag holds the Template.Info carrying
        // the defaults.
        tap(editor, R.id.typeText);
        Template.Info info = stickers.getCurrentSticker().getTag();
        assertEquals(helper.coverted(4f), info.fontSize, 0.01);
        assertEquals(Gravity.RIGHT, info.gravity);
        assertEquals(FileUtils.getFilePath("fonts") + "abc", info.font);
        assertEquals("0.1", info.spacing);
        assertEquals("1.0", info.lineSpacing);
        tap(editor, R.id.typeBarCode);
        info = stickers.getCurrentSticker().getTag();
        assertEquals("ean13", info.mode);
        assertEquals(Gravity.TOP, info.textPositionG);
        tap(editor, R.id.typeQRCode);
        info = stickers.getCurrentSticker().getTag();
        assertEquals("H", info.correctionLevel);
        assertEquals("4", info.spacing);
    }

    /** J39: OK on the barcode-type list with nothing picked keeps the type. */
    @Test
    public void barcodeTypeConfirmedWithNothingPickedStays() {
        DefaultValueSettingActivity barcode = openDefaults("barcode_setting");
        String type = text(barcode, R.id.tvCodeStyle);
        tap(barcode, R.id.tvCodeStyle);
        // Confirming with no row picked must leave the shown type unchanged.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm));
        assertEquals(type, text(barcode, R.id.tvCodeStyle));
    }

    /** J39: the size dialog checks the number as edited (a digit typed over the selected one); an emptied field keeps the size. */
    @Test
    public void fontSizeTakesADigitTypedOverTheOldOneAndKeepsItWhenEmptied() {
        DefaultValueSettingActivity text = openDefaults("text_setting");
        tap(text, R.id.llFontSize);
        EditText size = ShadowDialog.getLatestDialog().findViewById(R.id.edtLabelValue);
        // Editable.replace changes the existing text in place, the way a digit typed over the
        // selected old one does.
        size.getText().replace(0, size.length(), "7");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm));
        assertEquals("7", text(text, R.id.tvFontSize));

        tap(text, R.id.llFontSize);
        // An empty entry leaves both the shown size and the saved text_setting defaults at 7.
        enterNumber("");
        assertEquals("7", text(text, R.id.tvFontSize));
        assertEquals(7f, Remember.getObject("text_setting", Template.Info.class).fontSize, 0.01);
    }

    /** The backend's font list, a download to getFilePath("fonts") + hash, then a pick returned under extra_mdoel. */
    @Test
    public void fontsAreListedDownloadedAndPicked() throws Exception {
        // extra_name true makes a tap on a downloaded font return it as the screen's result.
        final FontManagerActivity fonts = open(FontManagerActivity.class, new Intent().putExtra("extra_name", true));
        final RecyclerView list = fonts.findViewById(R.id.recyclerView);
        // The list fills once the backend's font list arrives, so rows are read only after it has
        // children.
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        final View row = list.getChildAt(0);
        assertEquals("DejaVu Sans", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(fonts.getString(R.string.ed_download), ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());

        // The first tap starts the download; the row's status turns to ed_use once the file is
        // stored.
        tap(row);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fonts.getString(R.string.ed_use).equals(
                        ((TextView) list.getChildAt(0).findViewById(R.id.tvStatus)).getText().toString());
            }
        });
        // The second tap returns the font and finishes the screen.
        tap(list.getChildAt(0));
        assertEquals(Activity.RESULT_OK, shadowOf(fonts).getResultCode());
        FontInfo picked = (FontInfo) shadowOf(fonts).getResultIntent().getSerializableExtra("extra_mdoel");
        File file = new File(FileUtils.getFilePath("fonts") + picked.hash);
        // The stored file has the same length as the DejaVu Sans font file on the test machine.
        assertEquals(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").length(), file.length());
        assertTrue(fonts.isFinishing());

        // Opened from the settings (no pick), a font already on the device shows as downloaded and returns nothing.
        final FontManagerActivity manager = open(FontManagerActivity.class, new Intent());
        final RecyclerView list2 = manager.findViewById(R.id.recyclerView);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list2.getChildCount() > 0;
            }
        });
        // The file downloaded above is still on disk, so the row starts as downloaded.
        assertEquals(manager.getString(R.string.ed_downloaded),
                ((TextView) list2.getChildAt(0).findViewById(R.id.tvStatus)).getText().toString());
        // Without extra_name, a tap neither finishes the screen nor sets a result.
        tap(list2.getChildAt(0));
        assertFalse(manager.isFinishing());
        assertNull(shadowOf(manager).getResultIntent());
    }
}
