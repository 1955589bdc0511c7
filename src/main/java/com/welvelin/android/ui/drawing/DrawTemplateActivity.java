/*
 * Runs the label editor from the moment a template is opened until it is saved or printed.
 * initPresenter picks the canvas from one of three intent routes. init defers all sizing until
 * frameLayout has been measured, and drawing is delayed again so the new view sizes take effect.
 * Nearly every control ends up in onViewClicked, which opens a bottom-sheet dialog; the dialog's
 * confirm writes to the sticker that the StickerHelper singleton reports as selected. Excel
 * binding is split across EventBus handlers on a background thread and the main thread, and
 * onActivityResult routes scanner, album, font, file and printer results by request code.
 */
package com.welvelin.android.ui.drawing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvelin.android.GlobalConfig;
import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.base.BaseEvent;
import com.welvelin.android.base.DefaultValueFactory;
import com.welvelin.android.bean.BadModel;
import com.welvelin.android.bean.FileInfo;
import com.welvelin.android.bean.FontInfo;
import com.welvelin.android.bean.IconBean;
import com.welvelin.android.bean.IconCategory;
import com.welvelin.android.bean.PositionSetEntry;
import com.welvelin.android.bean.SuperTemplate;
import com.welvelin.android.bean.TableTextEntry;
import com.welvelin.android.bean.Template;
import com.welvelin.android.bean.TemplateInfo;
import com.welvelin.android.bean.TextFontEntry;
import com.welvelin.android.bean.TextSettingEntry;
import com.welvelin.android.bean.Token;
import com.welvelin.android.bean.WebTemplate;
import com.welvelin.android.ui.drawing.callback.AngleCallback;
import com.welvelin.android.ui.drawing.callback.CodeModeCallback;
import com.welvelin.android.ui.drawing.callback.CodeStyleCallback;
import com.welvelin.android.ui.drawing.callback.ColorCallback;
import com.welvelin.android.ui.drawing.callback.DottedLineCallback;
import com.welvelin.android.ui.drawing.callback.FillCallback;
import com.welvelin.android.ui.drawing.callback.FontCallback;
import com.welvelin.android.ui.drawing.callback.LogoSelectorCallback;
import com.welvelin.android.ui.drawing.callback.OtherSettingCallback;
import com.welvelin.android.ui.drawing.callback.PositionCallback;
import com.welvelin.android.ui.drawing.callback.QrCodeStyleCallback;
import com.welvelin.android.ui.drawing.callback.SaveCallback;
import com.welvelin.android.ui.drawing.callback.SelectCallback;
import com.welvelin.android.ui.drawing.callback.TableCellCallback;
import com.welvelin.android.ui.drawing.callback.TextChangeCallback;
import com.welvelin.android.ui.drawing.callback.TypefaceCallback;
import com.welvelin.android.ui.home.HomeActivity;
import com.welvelin.android.ui.other.ScanActivity;
import com.welvelin.android.ui.setting.FontManagerActivity;
import com.welvelin.android.ui.template.FileListActivity;
import com.welvelin.android.ui.template.TemplateActivity;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.utils.FileUtils;
import com.welvelin.android.utils.GlideEngine;
import com.welvelin.android.utils.ImageLoadUtils;
import com.welvelin.android.utils.JsonCallback;
import com.welvelin.android.utils.NoFastClickUtils;
import com.welvelin.android.utils.RESTFulCallback;
import com.welvelin.android.utils.StringUtil;
import com.welvelin.android.views.StickerContainer;
import com.welvelin.android.views.TableConfigCtlView;
import com.welvelin.android.views.TableConfigItemView;
import com.welvelin.android.views.drawingsdk.stick.BarCodeSticker;
import com.welvelin.android.views.drawingsdk.stick.BitmapStickerIcon;
import com.welvelin.android.views.drawingsdk.stick.DeleteIconEvent;
import com.welvelin.android.views.drawingsdk.stick.FlipHorizontallyEvent;
import com.welvelin.android.views.drawingsdk.stick.GraphDrawableSticker;
import com.welvelin.android.views.drawingsdk.stick.NewTextSticker;
import com.welvelin.android.views.drawingsdk.stick.Sticker;
import com.welvelin.android.views.drawingsdk.stick.StickerView;
import com.welvelin.android.views.drawingsdk.stick.TableSticker;
import com.welvelin.android.views.drawingsdk.stick.ZoomIconEvent;
import com.welvelin.android.views.drawingsdk.utils.DrawableUtils;
import com.welvelin.android.views.drawingsdk.utils.ExcelSourceManager;
import com.welvelin.android.views.drawingsdk.utils.Remember;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.zxing.BarcodeFormat;
import com.huantansheng.easyphotos.EasyPhotos;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.socks.library.KLog;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是编辑模版页面
 *
 * This screen scales a label canvas to the screen width, shows its print settings, then adds its
 * stickers.
 *
 * Editing screen for a label template. Stickers are edited in stickerView, and rlStickerBg is the
 * area rendered to an image when saving. A save first fetches an upload token, then uploads the
 * rendered JPEG with the Qiniu UploadManager, and finally creates or updates the template with the
 * uploaded key as its preview.
 *
 * Editor screen for one label template: taps on empty canvas clear the sticker selection, and
 * bottom-sheet dialogs edit the tag of the selected sticker in place.
 *
 * Screen for editing a template; these dialogs read and change the sticker that StickerHelper
 * holds as selected.
 *
 * Screen for editing a template's stickers. Each dialog here reads or writes the selected sticker
 * through the StickerHelper singleton, so a sticker must be selected before any of them opens.
 *
 * Template editor screen that hosts the sticker canvas, the bottom action tabs, the Excel binding
 * dialog, image upload and print output. Results from the screens it starts are routed back
 * through onActivityResult by request code.
 */
public class DrawTemplateActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    private class IconAdapter extends BaseQuickAdapter<IconBean, BaseViewHolder> {
        public IconAdapter(int layoutResId, @Nullable List<IconBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, IconBean item) {
            // The icon's key is turned into an asset URI for display. setIconImage later stores
            // the same bare key as info.image and the resolved local file as iconSrc.
            ImageLoadUtils.getInstance().loadDownloadImage(mContext, helper.getView(R.id.ivIcon),
                    CommonUtils.getAssetUri(item.key));
        }
    }

    /**
     * Caps the copies counter (tvFS) in the print dialog. The plus button stops at this value, so
     * 200 copies is the most that can be set.
     */
    private static final int MAX_PRINT_COUNT = 200;
    /**
     * Default cap for the pages counter (tvYS). When an Excel file with a positive row count is
     * bound, that row count replaces it as the cap.
     */
    private static final int MAX_PRINT_PAGE = 200;
    /**
     * Request code for the scanner started by startScan. Its RESULT_OK intent carries the scanned
     * text under "SCAN_RESULT", and that text becomes the selected sticker's text.
     */
    public static final int REQUEST_SCAN_ACTIVITY_CODE = 2441;
    /**
     * Request code (0x101, which is 257) for FileListActivity. The result carries a FileInfo under
     * "extra_file", and its path is posted for Excel binding.
     */
    private static final int REQUEST_GET_FILE_CODE = 0x101;
    /**
     * Request code for PrintManagerActivity. On RESULT_OK the print dialog is rebuilt; on
     * RESULT_CANCELED it is only closed.
     */
    private static final int REQUEST_MANAGE_PRINT_CODE = 256;
    /**
     * Code for the storage permission request, answered in onRequestPermissionsResult. The font
     * picker uses the literal 110 with startActivityForResult, and onActivityResult treats
     * requestCode 110 as a font result; permission answers do not pass through onActivityResult.
     */
    public static final int PERM_RQST_CODE = 110;

    @BindView(R.id.tvInsert)
    TextView tvInsert;
    @BindView(R.id.llLabelInsert)
    LinearLayout llLabelInsert;
    /**
     * Shows the speed label built by getPrintSpeedStr. Unlike tvLD it is never parsed back; the
     * speed itself lives in templateCanvas.printSpeed.
     */
    @BindView(R.id.tvSD)
    TextView tvSD;
    @BindView(R.id.tvPrintVOffset)
    TextView tvPrintVOffset;
    /**
     * Holds the print density as digits. It is the value that is read back: the ivLDLess and
     * ivLDAdd cases, the print buttons and showPrintSettingDialog all parse it with
     * Integer.parseInt, so it must always hold a plain integer.
     */
    @BindView(R.id.tvLD)
    TextView tvLD;
    @BindView(R.id.tvPrintHOffset)
    TextView tvPrintHOffset;
    @BindView(R.id.tvPageIntervalType1)
    TextView tvPageIntervalType1;
    @BindView(R.id.tvPageIntervalType2)
    TextView tvPageIntervalType2;
    @BindView(R.id.tvPageIntervalType3)
    TextView tvPageIntervalType3;
    @BindView(R.id.tvPageIntervalType4)
    TextView tvPageIntervalType4;
    @BindView(R.id.tvLabelTitle)
    TextView tvLabelTitle;
    @BindView(R.id.tvLabel)
    TextView tvLabel;
    /**
     * Its selected state is the switch for showTypeValueView. While it is unselected, every value
     * panel is hidden no matter what is selected.
     */
    @BindView(R.id.tvValue)
    TextView tvValue;
    @BindView(R.id.llPrintVOffset)
    LinearLayout llPrintVOffset;
    @BindView(R.id.llPrintHOffset)
    LinearLayout llPrintHOffset;
    @BindView(R.id.tvLabelWidth)
    TextView tvLabelWidth;
    @BindView(R.id.tvLabelHeight)
    TextView tvLabelHeight;
    @BindView(R.id.tvLabelAngel1)
    TextView tvLabelAngel1;
    @BindView(R.id.tvLabelAngel2)
    TextView tvLabelAngel2;
    @BindView(R.id.tvLabelAngel3)
    TextView tvLabelAngel3;
    @BindView(R.id.tvLabelAngel4)
    TextView tvLabelAngel4;
    @BindView(R.id.llLabelLayout)
    LinearLayout llLabelLayout;
    @BindView(R.id.llStickersValueLayout)
    LinearLayout llStickersValueLayout;

    @BindView(R.id.llTextValueLayout)
    LinearLayout llTextValueLayout;
    @BindView(R.id.llTimeValueLayout)
    LinearLayout llTimeValueLayout;
    @BindView(R.id.llLineValueLayout)
    LinearLayout llLineValueLayout;
    @BindView(R.id.llRectValueLayout)
    LinearLayout llRectValueLayout;
    @BindView(R.id.llTableValueLayout)
    LinearLayout llTableValueLayout;
    @BindView(R.id.llTableTextValueLayout)
    LinearLayout llTableTextValueLayout;
    @BindView(R.id.llBarCodeValueLayout)
    LinearLayout llBarCodeValueLayout;
    @BindView(R.id.llQrCodeValueLayout)
    LinearLayout llQrCodeValueLayout;
    @BindView(R.id.llLogoValueLayout)
    LinearLayout llLogoValueLayout;
    @BindView(R.id.llImageValueLayout)
    LinearLayout llImageValueLayout;

    /**
     * Panel that setValueLayout shows when no sticker type applies or the type is "Canvas". It
     * holds the label-wide settings.
     */
    @BindView(R.id.svViewValue)
    ScrollView svViewValue;
    @BindView(R.id.ivActionBack)
    ImageView ivActionBack;
    @BindView(R.id.ivActionNext)
    ImageView ivActionNext;
    @BindView(R.id.ivActionDel)
    ImageView ivActionDel;
    @BindView(R.id.ivActionPrint)
    ImageView ivActionPrint;
    /**
     * Bar for stepping through increment values or Excel rows. updateBrowserNav shows it only when
     * a workbook is bound or a sticker increments, and dispatchTouchEvent lets touches on it
     * through.
     */
    @BindView(R.id.rlBrowserNav)
    RelativeLayout rlBrowserNav;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.rlStickerBg)
    StickerContainer rlStickerBg;
    /**
     * Its measured width becomes maxW, which sets the canvas width. dispatchTouchEvent also uses
     * its bounds to tell taps beside the canvas from taps elsewhere.
     */
    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;
    @BindView(R.id.stickerSeriesView)
    StickerView stickerView;
    /**
     * Background image under the stickers. It gets exactly the same pixel size as stickerView in
     * createCanvas and changeCanvas, so the background and the stickers line up.
     */
    @BindView(R.id.ivStickerBg)
    ImageView ivStickerBg;
    @BindView(R.id.ivMirrorModel)
    ImageView ivMirrorModel;
    /**
     * Selection-mode switch. Position 0 sets StickerHelper choice mode 0 (single selection); any
     * other position sets mode 1, where taps add or remove stickers from a choice set.
     */
    @BindView(R.id.choiceSpinner)
    Spinner choiceSpinner;
    @BindView(R.id.tvFinish)
    TextView tvFinish;

    /**
     * Both adapters are recreated each time showIconDialog runs. CategoryAdapter.getIconList
     * writes into whatever iconAdapter holds at that moment.
     */
    CategoryAdapter categoryAdapter;
    IconAdapter iconAdapter;

    /**
     * Set only when the intent's "extra_key" flag is true. drawTemplate then builds the stickers
     * from its data.items, converting each item with StickerHelper.covert.
     */
    WebTemplate webTemplate;
    /**
     * Set only on the "extra_name" route. drawTemplate adds its infos directly, and its canvas is
     * the same object as templateCanvas.
     */
    SuperTemplate superTemplate;

    /**
     * Print options that travel with the print events. paperType and angel are updated by
     * selectPageType and selectAngel as the user picks them; density, number, page and speed are
     * filled in when Print is pressed.
     */
    PrintSetting printSetting = new PrintSetting();
    /**
     * These are the canvas settings of the template being edited: name, width and height in
     * millimetres, print offsets, speed, mirror flag and background.
     *
     * Its width and height are the upper bounds given to the width, height and margin editors.
     *
     * Its width and height cap the size and margin inputs, so it must be set before the position
     * dialog is used.
     */
    Template.Canvas templateCanvas;

    /**
     * screenW and screenH come from the display metrics in init. maxW is set once, in the
     * global-layout callback, and feeds the width sums in createCanvas and changeCanvas.
     */
    int screenW, screenH, maxW;
    //像素转换厘米，宽度和高度的换算
    float conversion;

    //region =========================================== 打印设置 ======================================================

    int sd = 1;
    /**
     * ld and sd cache the density and speed last read for printing. The ivLD buttons also use ld
     * as scratch, and the values shown in the views remain the ones actually printed.
     */
    int ld = 10;
    /**
     * Stored by saveTemplate because createTemplate does not take the callback as a parameter. Its
     * network callbacks reach this field instead, so only the most recent save's callback is ever
     * answered.
     */
    SaveCallback saveCallback;
    /**
     * Non-null only while a font dialog is open; both dismiss listeners clear it. A font chosen in
     * FontManagerActivity (request 110) reaches that dialog through this callback, and a result
     * arriving after dismissal is dropped.
     */
    TypefaceCallback typefaceCallback;

    /**
     * At most one print dialog is kept. It is cleared on dismiss, on cancel, after Print, and by
     * hidePrintSettingDialog, and showPrintSettingDialog dismisses any older one before building a
     * new one.
     */
    private AlertDialog mPrintSettingDialog;
    /**
     * Kept so the main-thread handler for key 106 can refresh the file and sheet names once
     * background binding ends. The dialog's dismiss listener resets it to null.
     */
    private AlertDialog mExcelDataDialog;
    /**
     * This tracks the bound Excel data and its current row for the previous and next navigation.
     *
     * Tracks the bound spreadsheet rows. It is moved forward when the incrementing counter is
     * reset, so the data row stays in step with the printed sequence.
     *
     * One manager per activity holds the bound workbook, the current sheet and the current row for
     * every sticker on this canvas.
     */
    private ExcelSourceManager excelSourceManager = new ExcelSourceManager();
    /**
     * Set to true each time showIconDialog opens. The categories response expands the first
     * category only while it is true.
     */
    boolean isFirstLoad = true;

    /**
     * Chooses the canvas source by intent extras. A boolean "extra_key" loads a WebTemplate saved
     * under "json" in Remember; otherwise an "extra_name" extra loads a SuperTemplate; otherwise a
     * serialized canvas is read, or a default label is created. The paper type is derived last
     * from whichever canvas was chosen.
     */
    @Override
    protected void initPresenter(Bundle savedInstanceState) {
        // Checked first, so an intent carrying both "extra_key" true and "extra_name" takes the
        // web-template route.
        if (getIntent().getBooleanExtra("extra_key", false)) {
            //修改在线模板
            webTemplate = Remember.getObject("json", WebTemplate.class);
            // Copies the web template's fields one by one into a new Canvas. The argument order
            // must match the Canvas constructor exactly, because most of these parameters share
            // primitive types and a swap would still compile.
            templateCanvas = new Template.Canvas(webTemplate.template_id, webTemplate.name, webTemplate.data.gap, webTemplate.data.flag,
                    webTemplate.data.angel, webTemplate.data.width, webTemplate.data.height, webTemplate.data.locked,
                    webTemplate.data.mirror, webTemplate.data.background,
                    webTemplate.data.printSpeed, webTemplate.data.tailLength, webTemplate.data.tailDirection, webTemplate.data.pageIntervalType, webTemplate.data.printConcentration,
                    webTemplate.data.printVericalOffset, webTemplate.data.printHorizontalOffset, webTemplate.data.excelPath, webTemplate.data.excelSheet);
        } else if (getIntent().hasExtra("extra_name")) {
            //superTemplate
            superTemplate = Remember.getObject("SuperTemplate", SuperTemplate.class);
            KLog.e(superTemplate.localImage);
            // templateCanvas and superTemplate.canvas are the same object, so every edit made
            // through templateCanvas also changes superTemplate.canvas.
            templateCanvas = superTemplate.canvas;
        } else {
            // The extra key is spelled "extra_mdoel" and must match the sender. onActivityResult
            // reads a FontInfo under the same key for request 110.
            templateCanvas = (Template.Canvas) getIntent().getSerializableExtra("extra_mdoel");
            if (templateCanvas == null) {
                //新建模板添加默认标签
                templateCanvas = DefaultValueFactory.getDefaultLabelInfo();
            }
        }
        // Here the paper type comes from StickerHelper's mapping of the interval type. Later picks
        // go through selectPageType, which assigns fixed numbers instead.
        printSetting.paperType = StickerHelper.getInstance().getPaperType(templateCanvas.pageIntervalType);
    }

    /**
     * Resets every value panel to hidden and disables undo and redo until a history exists. Canvas
     * creation is left to a layout listener, because frameLayout has no width yet at this point.
     */
    @Override
    protected void init() {

        svViewValue.setVisibility(View.GONE);
        llTextValueLayout.setVisibility(View.GONE);
        llTimeValueLayout.setVisibility(View.GONE);
        llLineValueLayout.setVisibility(View.GONE);
        llRectValueLayout.setVisibility(View.GONE);
        llBarCodeValueLayout.setVisibility(View.GONE);
        llQrCodeValueLayout.setVisibility(View.GONE);
        llLogoValueLayout.setVisibility(View.GONE);
        llImageValueLayout.setVisibility(View.GONE);
        llTableValueLayout.setVisibility(View.GONE);

        // Undo and redo start disabled. The onSaveStickersToHistory and onPreviewHistoryChanged
        // callbacks enable them once history entries exist.
        ivActionNext.setEnabled(false);
        ivActionBack.setEnabled(false);
        ivActionPrint.setImageResource(R.drawable.top_nav_print_selected);
        ivActionDel.setImageResource(R.drawable.top_nav_delet_selected);
        screenW = getResources().getDisplayMetrics().widthPixels;
        screenH = getResources().getDisplayMetrics().heightPixels;

        // Before layout the measured width is 0, which would make the canvas width negative.
        // Waiting for the first global layout gives a real width.
        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so createCanvas runs only once. Later size
                // changes go through changeCanvas.
                frameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // maxW is the measured frame width. The canvas is later inset by marginLeft on
                // both sides.
                maxW = frameLayout.getMeasuredWidth();
                createCanvas();
            }
        });
        // The manager is handed over before any sticker exists. Stickers added by drawTemplate can
        // then read row data from it.
        stickerView.setExcelSourceManager(excelSourceManager);
        initSticker();
        choiceSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Attaches the corner icons and the operation listener to stickerView, then asks for storage
     * permission if it is missing. The listener callbacks keep the StickerHelper selection, the
     * value panels and the undo and redo buttons in step with what happens on the canvas.
     */
    private void initSticker() {
        //设置删除控件
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticker_del), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        //缩放控件
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticker_drag), 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        //设置水平对称镜像控件
        BitmapStickerIcon flipHorizontallyIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticker_angel), 1);
        flipHorizontallyIcon.setIconEvent(new FlipHorizontallyEvent());
        BitmapStickerIcon betweenChoice = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticker_select), 2);
        betweenChoice.setIconEvent(new HelloIconEvent());
        // Only the delete, zoom and flip icons are attached to the stickers.
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipHorizontallyIcon));
        stickerView.setScrollView(scrollView);
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        // 设置控件可以编辑
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerAdded");
            }

            // In choice mode 1 the tap toggles the sticker's membership. A sticker that was just
            // added becomes the selected one; one that was just removed clears the selection. In
            // mode 0 the tap always selects, and the panels are refreshed either way.
            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                if (StickerHelper.getInstance().getChoiceMode() == 1) {
                    if (StickerHelper.getInstance().toggleChoiceSticker(sticker)) {
                        StickerHelper.getInstance().setSelectorSticker(sticker);
                    } else {
                        StickerHelper.getInstance().setSelectorSticker(null);
                    }
                    showTypeValueView();
                } else {
                    StickerHelper.getInstance().setSelectorSticker(sticker);
                    showTypeValueView();
                }
                Log.d(TAG, "onStickerClicked");
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerDeleted");
                showTypeValueView();
                updateBrowserNav();
            }

            // In choice mode 1 a dragged sticker joins the choice set, so dragging also picks it.
            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerDragFinished");
                if (StickerHelper.getInstance().getChoiceMode() == 1) {
                    stickerView.addChoiceSticker(sticker);
                    showTypeValueView();
                }
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerTouchedDown");
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerZoomFinished");
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerFlipped");
            }

            // Stickers that carry text open the text-or-scan chooser: text, barcode, tables, and
            // graph stickers whose tag type is "qrcode". Any other sticker only switches to the
            // Value tab.
            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerDoubleTapped: double tap will be with two click");
                if (sticker instanceof NewTextSticker || sticker instanceof BarCodeSticker || (sticker instanceof GraphDrawableSticker && "qrcode".equals(sticker.getTag().type)) || sticker instanceof TableSticker) {
                    showTextInputTypeDialog();
                } else {
                    setBottomActionBar(R.id.tvValue);
                }

            }

            // A tap that hits no sticker clears the selection and hides the sticker panels.
            @Override
            public void onStickerNotTapped() {
                StickerHelper.getInstance().setSelectorSticker(null);
                showTypeValueView();
            }

            // Redo is enabled only when the view is not at its latest history entry; undo only
            // when it is not at its first.
            @Override
            public void onSaveStickersToHistory() {
                if (stickerView.isLatestHistory()) {
                    ivActionNext.setEnabled(false);
                } else {
                    ivActionNext.setEnabled(true);
                }
                if (stickerView.isFirstHistory()) {
                    ivActionBack.setEnabled(false);
                } else {
                    ivActionBack.setEnabled(true);
                }
            }

            // Same button rule as above. The nav bar is refreshed too, since an older snapshot can
            // differ in its increment or Excel stickers.
            @Override
            public void onPreviewHistoryChanged(int history) {
                if (stickerView.isLatestHistory()) {
                    ivActionNext.setEnabled(false);
                } else {
                    ivActionNext.setEnabled(true);
                }
                if (stickerView.isFirstHistory()) {
                    ivActionBack.setEnabled(false);
                } else {
                    ivActionBack.setEnabled(true);
                }
                updateBrowserNav();
            }
        });

        // If either the write or the read storage permission is missing, one request goes out
        // under PERM_RQST_CODE, and the answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                ) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERM_RQST_CODE);
        }
    }

    /**
     * Passes the result to the base class. The first grant result is looked at only for
     * PERM_RQST_CODE.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers no results
        if (requestCode == PERM_RQST_CODE && grantResults.length > 0) {
            int r = grantResults[0];
        }
    }

    /**
     * Resizes the canvas to new millimetre dimensions and rebuilds every sticker from its tag. The
     * view size and conversion are worked out again, StickerHelper gets the new scale, the
     * background is redrawn, and after 100 ms the stickers are added back from their saved infos.
     */
    private void changeCanvas(int width, int height) {
        //模板参数
        templateCanvas.width = width;
        // distance is how far the passed height lies below the height stored in templateCanvas. It
        // is captured before the field is overwritten.
        int distance = 0;
        // Example: stored height 40, passed height 30 gives distance 10 mm. A larger or equal
        // passed height leaves distance at 0, and nothing is shifted.
        if (height < templateCanvas.height) {
            distance = templateCanvas.height - height;
        }
        templateCanvas.height = height;

        //设置画布大小
        int w = maxW - getResources().getDimensionPixelSize(R.dimen.marginLeft) * 2;
        // Height keeps the label's aspect ratio at the inset width. For a 50 × 30 mm label and w =
        // 1048 px, h = (int)(30 / 50 × 1048) = 628.
        int h = (int) (1.0 * templateCanvas.height / templateCanvas.width * w);

        // Pixels per millimetre. With w = 1048 and width 50, conversion is 20.96; every
        // millimetre-to-pixel step depends on this value.
        conversion = 1.0f * w / templateCanvas.width;
        KLog.d("width " + w + " height " + h + " conversion " + conversion);
        // StickerHelper is given the view, canvas and new conversion before the delayed re-add, so
        // stickers rebuilt from infos use the new scale.
        StickerHelper.getInstance().setStickerView(mContext, stickerView, templateCanvas, conversion);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivStickerBg.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        ivStickerBg.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        stickerView.setLayoutParams(layoutParams);
        // An empty background string means the plain grey fill. Any other string is rendered to a
        // file by DrawableUtils.
        if (!TextUtils.isEmpty(templateCanvas.background)) {
            DrawableUtils.getBgShape(mContext, templateCanvas.background, w, h, new DrawableUtils.BackgroundCallback() {

                @Override
                public void onSuccess(final String path) {
                    // The decoded bitmap is set inside runOnUiThread, so the image view is touched
                    // on the main thread whichever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KLog.d(path);
                            ivStickerBg.setImageBitmap(BitmapFactory.decodeFile(path));
                        }
                    });
                }
            });
        } else {
            ivStickerBg.setImageResource(R.color.grey_0);
        }

        // Snapshots every sticker's tag before the list is cleared. transformStickerEditInfo
        // writes the current on-screen transform into the tag, so the rebuilt sticker keeps its
        // position.
        List<Sticker> stickers = stickerView.getStickers();
        final List<Template.Info> infos = new ArrayList<>();
        for (int i = 0; i < stickers.size(); i++) {
            Sticker item = stickers.get(i);
            stickerView.transformStickerEditInfo(item);
            Template.Info info = item.getTag();
            //改变了y值，重设y值
            if (distance > 0) {
                // Moves the sticker up by the lost height in pixels and clamps at the top.
                // Example: distance 10 with conversion 20 lowers y by 200, so y 150 becomes 0 and
                // y 500 becomes 300.
                info.y -= distance * conversion;
                if (info.y < 0) {
                    info.y = 0;
                }
            }
            infos.add(info);
        }
        // The list is cleared in place and the selection dropped. Without this the re-add in the
        // runnable would draw every sticker twice, and the selection would point at a removed
        // object.
        stickerView.getStickers().clear();
        stickerView.setSelectSticker(null);
        // The 100 ms delay lets the new layout parameters apply, so the centring sum and the
        // re-added stickers use the new view height.
        stickerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Centres the canvas in the scroll view. With a 1600 px canvas in a 1000 px
                // viewport it scrolls to 300; when the canvas is shorter the value is negative and
                // ScrollView clamps it to 0.
                scrollView.scrollTo(0, (stickerView.getHeight() - scrollView.getHeight()) / 2);
                addStickerList(infos);
                stickerView.updateImageBitmapInfo();
                stickerView.invalidate();
            }
        }, 100);
    }

    /**
     * Sizes the canvas views for the first time, with the same sums as changeCanvas. It registers
     * the view with StickerHelper, selects the Insert tab, loads the background, and hands off to
     * initSetting, which starts drawing.
     */
    private void createCanvas() {
        KLog.d(templateCanvas.toString());
        // The drawable width is the frame width minus marginLeft on both sides. For a 1080 px
        // frame and a 16 px margin, w is 1048.
        int w = maxW - getResources().getDimensionPixelSize(R.dimen.marginLeft)*2;
        //高宽等比例缩放
        int h = (int) (templateCanvas.height*1d/templateCanvas.width*w);
        // conversion is w / width in millimetres. For w = 1048 and width 60 it is about 17.47 px
        // per mm; coverted and covert in StickerHelper are handed this value through
        // setStickerView.
        conversion = w*1f/templateCanvas.width;
        KLog.d("width "+w+" height "+h+" conversion "+conversion);
        RelativeLayout.LayoutParams ivStickerBgParams = (RelativeLayout.LayoutParams) ivStickerBg.getLayoutParams();
        ivStickerBgParams.width = w;
        ivStickerBgParams.height = h;
        ivStickerBg.setLayoutParams(ivStickerBgParams);

        RelativeLayout.LayoutParams stickerViewParams = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
        stickerViewParams.width = w;
        stickerViewParams.height = h;
        stickerView.setLayoutParams(stickerViewParams);
        // Registered before initSetting starts drawing, so the stickers that startDraw adds find
        // the view and the scale.
        StickerHelper.getInstance().setStickerView(mContext,stickerView,templateCanvas,conversion);

        // The editor opens on the Insert tab, which also hides the value panels through
        // showTypeValueView.
        setBottomActionBar(R.id.tvInsert);
        // Same background rule as changeCanvas. An empty string gives grey, anything else goes
        // through DrawableUtils.
        if (TextUtils.isEmpty(templateCanvas.background)) {
            ivStickerBg.setImageResource(R.color.grey_0);
        } else {
            DrawableUtils.getBgShape(mContext,templateCanvas.background,w,h,new DrawableUtils.BackgroundCallback() {
                @Override
                public void onSuccess(String path) {
                    DrawTemplateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KLog.d(path);
                            ivStickerBg.setImageBitmap(BitmapFactory.decodeFile(path));
                        }
                    });

                }
            });
        }

        // Fills the label tab, then starts the deferred draw.
        initSetting(templateCanvas);
    }


    /**
     * Copies the canvas values into the label tab and the view, then starts drawing.
     * selectPageType and selectAngel also update printSetting. Mirror mode and the print start
     * point are pushed to stickerView only when they differ from the defaults.
     */
    private void initSetting(Template.Canvas canvas) {
        tvLabelTitle.setText(canvas.name);
        tvLabelWidth.setText(getResources().getString(R.string.int_mm_tail,canvas.width));
        tvLabelHeight.setText(getResources().getString(R.string.int_mm_tail,canvas.height));
        selectPageType(canvas.pageIntervalType);
        selectAngel(canvas.angel);
        ivMirrorModel.setSelected(canvas.mirror);
        // Only a true mirror flag is pushed, so stickerView keeps its own default when the flag is
        // false.
        if(canvas.mirror){
            stickerView.setIsMirrorModel(canvas.mirror);
        }

        tvPrintHOffset.setText(getResources().getString(R.string.int_mm_tail,canvas.printHorizontalOffset));
        tvPrintVOffset.setText(getResources().getString(R.string.int_mm_tail,canvas.printVericalOffset));
        // Speed is shown as a word for 0 to 2; any other value falls back to its digits.
        tvSD.setText(getPrintSpeedStr(canvas.printSpeed));
        // The density written here becomes the value that later parses of tvLD read back.
        tvLD.setText(String.valueOf(canvas.printConcentration));


        // The start point is set only when some offset is positive. It is converted from
        // millimetres to pixels with the scale registered in createCanvas.
        if(canvas.printHorizontalOffset>0||canvas.printVericalOffset>0){
            //设置打印起始点
            stickerView.setPirintStartPoint(new PointF(
                    StickerHelper.getInstance().coverted(canvas.printHorizontalOffset),
                    StickerHelper.getInstance().coverted(canvas.printVericalOffset)));
        }

        startDraw();
    }

    /**
     * Maps printSpeed 0, 1 and 2 to the low, middle and high strings. Any other value, such as 3
     * or -1, is returned as its decimal text.
     */
    private String getPrintSpeedStr(int printSpeed) {
        if(printSpeed==0){
            return getResources().getString(R.string.low);
        }else if(printSpeed==1){
            return getResources().getString(R.string.middle);
        }else if(printSpeed==2){
            return getResources().getString(R.string.high);
        }
        return String.valueOf(printSpeed);
    }




    //开始绘制
    private void startDraw() {
        // Deferred by 100 ms for the same reason as in changeCanvas: the view must have its new
        // height before centring and adding stickers. finishDrawCallback runs only after every
        // sticker has been added.
        stickerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same centring sum as in changeCanvas.
                scrollView.scrollTo(0, (stickerView.getHeight()-scrollView.getHeight())/2);
                drawTemplate();
                finishDrawCallback();
            }
        },100);
    }


    //绘制完成回调
    private void finishDrawCallback() {

        // When the intent asks for the print dialog, the selection is cleared and the Value tab is
        // shown before the dialog opens.
        if(getIntent().getBooleanExtra("showPrintDialog",false)){
            //外部唤醒打印界面
            StickerHelper.getInstance().setSelectorSticker(null);
            setBottomActionBar(R.id.tvValue);
            showPrintSettingDialog();
            stickerView.invalidate();
        }
        // The canvas's own Excel path takes priority over StickerHelper's extra workbook. In both
        // branches 104 (show loading) is posted before 105 (bind), so the spinner is up before
        // background binding starts.
        if(!TextUtils.isEmpty(templateCanvas.excelPath)){
            if(new File(templateCanvas.excelPath).exists()){
                EventBus.getDefault().post(new BaseEvent(16389,104));

                EventBus.getDefault().post(new BaseEvent(16389,105,templateCanvas.excelPath));

            }
        }else if(StickerHelper.getInstance().hasExtraExcel()){
            // Fallback workbook from StickerHelper, used only when the canvas names none.
            File file = new File(StickerHelper.getInstance().getExtraExcelPath());
            if(file.exists()){
                EventBus.getDefault().post(new BaseEvent(16389,104));
                EventBus.getDefault().post(new BaseEvent(16389,105,file.getAbsolutePath()));
            }

        } else{
            // With no workbook, the first history snapshot is taken here. When a workbook is
            // bound, the main-thread handler for key 106 takes it instead, after binding.
            stickerView.saveStickersToHistory();
        }
    }

    /**
     * Builds the stickers for a web template by converting each item with StickerHelper.covert and
     * adding it by type. Without web data, only the SuperTemplate route adds stickers (its infos
     * are already converted); a canvas from "extra_mdoel" or the default label starts empty.
     */
    private void drawTemplate() {
        // All three levels are null-checked, so a web template without data or items simply draws
        // nothing.
        if(webTemplate!=null&&webTemplate.data!=null&&webTemplate.data.items!=null){
            for (int i = 0; i < webTemplate.data.items.size(); i++) {
                WebTemplate.DataBean.ItemsBean item = webTemplate.data.items.get(i);
                // "text" and "time" items both become text stickers. A type that matches none of
                // the eight strings is skipped.
                if(item.type.equals("text")){
                    //创建文本sticker
                    Template.Info info = StickerHelper.getInstance().covert(item);
                    StickerHelper.getInstance().addTextSticker(info);
                }
                if(item.type.equals("barcode")){
                    //创建barcode sticker
                    KLog.d(item.toString());
                    Template.Info info = StickerHelper.getInstance().covert(item);
                    KLog.d(info.toPositionString());
                    StickerHelper.getInstance().addBarCodeSticker(info);
                }
                if(item.type.equals("qrcode")){
                    //创建qrcode sticker
                    Template.Info info = StickerHelper.getInstance().covert(item);
                    StickerHelper.getInstance().addQrCodeSticker(info);
                }
                if(item.type.equals("time")){
                    //创建time sticker
                    Template.Info info = StickerHelper.getInstance().covert(item);
                    StickerHelper.getInstance().addTextSticker(info);
                }
                if(item.type.equals("image")){
                    //创建image sticker
                    Template.Info info = StickerHelper.getInstance().covert(item);
                    StickerHelper.getInstance().addImageSticker(info);
                }

                if(item.type.equals("shape")){
                    //创建shape sticker
                    Template.Info info = StickerHelper.getInstance().covert(item);
                    StickerHelper.getInstance().addShapeSticker(info);
                }
                if(item.type.equals("line")){
                    //创建line sticker
                    Template.Info info = StickerHelper.getInstance().covert(item);
                    StickerHelper.getInstance().addLineSticker(info);
                }

                if(item.type.equals("table")){
                    //创建表格
                    Template.Info info = StickerHelper.getInstance().covert(item);
                    StickerHelper.getInstance().addTableSticker(info);
                }
            }
        } else {
            // Only the "extra_name" route reaches here, so superTemplate is set whenever this
            // branch runs.
            if(this.getIntent().hasExtra("extra_name")){
                addStickerList(superTemplate.infos);
            }
        }
    }

    /**
     * Adds stickers from infos that are already in pixels, with no covert step. Both
     * drawTemplate's SuperTemplate route and changeCanvas's rebuild depend on this.
     */
    private void addStickerList(List<Template.Info> infos) {
        for (int j = 0; j < infos.size(); j++) {
            Template.Info info = infos.get(j);
            KLog.e(info.toString());
            // The checks are separate ifs, but the type strings differ, so each info adds at most
            // one sticker. Unknown types add none.
            if(info.type.equals("text")){
                //创建文本sticker
                StickerHelper.getInstance().addTextSticker(info);
            }
            if(info.type.equals("barcode")){
                //创建barcode sticker
                KLog.d(info.toPositionString());
                StickerHelper.getInstance().addBarCodeSticker(info);
            }
            if(info.type.equals("qrcode")){
                //创建qrcode sticker
                StickerHelper.getInstance().addQrCodeSticker(info);
            }
            if(info.type.equals("time")){
                //创建time sticker
                StickerHelper.getInstance().addTextSticker(info);
            }
            if(info.type.equals("image")){
                //创建image sticker
                StickerHelper.getInstance().addImageSticker(info);
            }

            if(info.type.equals("shape")){
                //创建shape sticker
                StickerHelper.getInstance().addShapeSticker(info);
            }
            if(info.type.equals("line")){
                //创建line sticker
                StickerHelper.getInstance().addLineSticker(info);
            }
            if(info.type.equals("table")){
                //创建表格
                StickerHelper.getInstance().addTableSticker(info);
            }
        }
    }

    //region =========================================== 事件监听 ======================================================

    @OnClick({R.id.tvLabel, R.id.tvInsert, R.id.tvValue, R.id.llStickersPosition,
            R.id.ivActionBack, R.id.ivActionPrint, R.id.ivActionNext, R.id.ivActionDel,
            R.id.typeText, R.id.typeQRCode, R.id.typeBarCode, R.id.typeScan, R.id.typeImage, R.id.typeLogo,
            R.id.typeTable, R.id.typeTime, R.id.typeLine, R.id.typeRect,  //插入
            R.id.llTextPosition, R.id.llQrCodePosition, R.id.llBarCodePosition, R.id.llTablePosition,R.id.llTimePosition, R.id.llRectPosition, R.id.llImagePosition, R.id.llLinePosition, R.id.llLogoPosition, //位置
            R.id.llTextAngle, R.id.llQrCodeAngle, R.id.llTableAngle,R.id.llTimeAngle, R.id.llLineAngle, R.id.llImageAngle, R.id.llLogoAngle, R.id.llBarCodeAngle,    //角度
            R.id.ivActionUp, R.id.ivActionDown, R.id.llTextOtherSetting, R.id.llTimeOtherSetting, R.id.llBarCodeOtherSetting, R.id.llQrCodeOtherSetting, R.id.llRectOtherSetting, R.id.llTableOtherSetting, R.id.llLineOtherSetting,//其他设置
            R.id.llTextSetting, R.id.llTableTextSetting, //文本设置
            R.id.llBarCodeValue, R.id.llQrCodeValue, R.id.llTableTextValue, R.id.llTextValue, //值
            R.id.llBarCodeIncrement, R.id.llQrCodeIncrement, R.id.llTableTextIncrement, R.id.llTextIncrement,  //递增
            R.id.llBarCodeExcelData, R.id.llQrCodeExcelData, R.id.llTableExcelData, R.id.llExcelData, //Excel 数据
            R.id.llBarCodeFont, R.id.llTextFont,R.id.llTimeFont ,R.id.llTableTextFont, //字体
            R.id.llLineWidth, R.id.llDottedLine, R.id.llRectWidth, R.id.llTableLineWidth,    //线宽
            R.id.llRectRect, R.id.llRectOval, R.id.llRectRound, R.id.llRectRoundRect, R.id.llRectFill, R.id.llSolidLine, //图形
            R.id.llTableRow, R.id.llTableColumn, //表格
            R.id.tvLabelHeight, R.id.llPrintVOffset, R.id.llPrintHOffset, R.id.tvLabelWidth, R.id.ivLDLess, R.id.ivLDAdd, R.id.ivSDLess, R.id.ivSDAdd, // 画布
            R.id.ivNavNext,R.id.ivNavPrev,    //递增
            R.id.llLabelPrint, R.id.llLabelOpen, R.id.llLabelCopy, R.id.llLabelLock, R.id.llLabelCreate, R.id.llLabelSaveAs, R.id.llLabelSave, //标签
            R.id.llImageColor, R.id.llImageReSelect, R.id.llImagePingPu, R.id.llImageOtherSetting, R.id.ivMirrorModel,  //位图
            R.id.tvPageIntervalType1,R.id.tvPageIntervalType2,R.id.tvPageIntervalType3,R.id.tvPageIntervalType4,//间距检测类型
            R.id.tvLabelTitle, R.id.tvFinish, R.id.tvLabelAngel1, R.id.tvLabelAngel2, R.id.tvLabelAngel3, R.id.tvLabelAngel4, //底部
            R.id.tvClearPicBg, R.id.tvSelectPicBg, R.id.llLogoPingPu, R.id.llLogoOtherSetting, R.id.llLogoReSelect, R.id.llLogoColor,  //图片
            R.id.llQrCodeStyle, R.id.llBarCodeStyle, R.id.llTimeFormat,    //样式
            })
    public void onViewClicked(View view) {
        // A tap that follows the previous one too quickly is dropped for every id below, which
        // also keeps dialogs from opening twice.
        if (NoFastClickUtils.isFastClick()) {
            return;
        }
        // A blank info that most insert cases replace. The other cases do not use it.
        Template.Info info = new Template.Info();
        switch (view.getId()) {
            // Started without a request code, so this scan returns nothing to the editor. Scanning
            // into a sticker goes through startScan.
            case R.id.typeScan:
                startActivity(new Intent(this, ScanActivity.class));
                break;
            // Inserts a 20 × 10 mm shape centred on both axes. StickerHelper.coverted turns
            // millimetres into pixels, while borderWidth is set as a raw 6.
            case R.id.typeRect:
                //region =========================================== 矩形 ======================================================

                info = new Template.Info();
                info.type = "shape";
                info.shape = 3;
                info.width = StickerHelper.getInstance().coverted(20);
                info.height = StickerHelper.getInstance().coverted(10);
                info.borderWidth = 6;
                info.centerVertical = true;
                info.centerHorizontal = true;
                KLog.d(" width " + info.width);
                StickerHelper.getInstance().addShapeSticker(info);
                // Each insert saves history at once, so one undo removes the new sticker.
                stickerView.saveStickersToHistory();
                //endregion
                break;
            // Only the width is converted from millimetres; height 4 and dash 5 are stored as
            // given.
            case R.id.typeLine:
                //region =========================================== 线条 ======================================================
                info = new Template.Info();
                info.type = "line";
                info.width = StickerHelper.getInstance().coverted(20);
                // Height and dash are raw numbers, unlike the converted width above.
                info.height = 4;
                info.dash = 5;
                info.centerVertical = true;
                info.centerHorizontal = true;
                StickerHelper.getInstance().addLineSticker(info);
                stickerView.saveStickersToHistory();
                //endregion
                break;
            // Index 0 tells setIconImage to build a new logo sticker instead of replacing the
            // selected one.
            case R.id.typeLogo:
                //region =========================================== 图标 ======================================================
                showIconDialog(0, new LogoSelectorCallback() {
                    @Override
                    public void onChange(int type, IconBean bean) {
                        setIconImage(type, bean);
                        stickerView.saveStickersToHistory();
                    }
                });
                //endregion
                break;
            // Album code 101 means a new image sticker. onActivityResult uploads the picked file
            // and adds the sticker only after the upload succeeds.
            case R.id.typeImage:
                //region =========================================== 图片 ======================================================
                EasyPhotos.createAlbum(mContext, true, GlideEngine.getInstance())
                        .setCount(1)
                        .setFileProviderAuthority(getApplication().getPackageName() + ".provider")
                        .setPuzzleMenu(false)
                        .start(101);
                //endregion
                break;
            // Inserts a time stamp 30 mm wide with a 2 mm font, converted by multiplying by the
            // current conversion. Its text is the first date format and the first time format of
            // the current moment, joined by two spaces.
            case R.id.typeTime:
                //region =========================================== 时间 ======================================================
                info = new Template.Info();
                info.type = "time";
                // 2 mm × conversion; at 20 px per mm this gives a 40 px font.
                info.fontSize = 2f * StickerHelper.getInstance().getConversion();
                info.width = StickerHelper.getInstance().coverted(30);
                info.height = StickerHelper.FIX_NUMERIC;
                info.incrementing = 0;
                info.gravity = Gravity.CENTER;
                info.centerVertical = true;
                info.centerHorizontal = true;
                // The capture instant is stored in the tag, so later format changes re-render this
                // same moment instead of the time of the edit.
                info.time = System.currentTimeMillis();
                info.dayFormatter = CommonUtils.dataFormat[0];
                info.timeFormatter = CommonUtils.timeFormat[0];
                // The same date-then-time joining that changeTimeSticker rebuilds later.
                info.text = CommonUtils.getTimeStr(info.dayFormatter, info.time) + "  " + CommonUtils.getTimeStr(info.timeFormatter, info.time);
                StickerHelper.getInstance().addTextSticker(info);
                stickerView.saveStickersToHistory();
                //endregion
                break;
            // A 16 × 12 mm, 2 × 2 table centred on the canvas, with a raw border width of 6.
            case R.id.typeTable:
                //region =========================================== 表格 ======================================================
                info = new Template.Info();
                info.type = "table";
                info.width = StickerHelper.getInstance().coverted(16);
                info.height = StickerHelper.getInstance().coverted(12);
                info.rows = 2;
                info.columns = 2;
                info.borderWidth = 6;
                info.centerVertical = true;
                info.centerHorizontal = true;
                StickerHelper.getInstance().addTableSticker(info);
                stickerView.saveStickersToHistory();
                //endregion
                break;
            // The default barcode info holds millimetres. Width, height, font size and the text
            // model's box are converted here; the text model reuses the converted font size.
            case R.id.typeBarCode:
                //region =========================================== 条码 ======================================================
                info = DefaultValueFactory.getDefaultBarCodeStickerInfo();
                info.type = "barcode";
                info.width = StickerHelper.getInstance().coverted(info.width);
                info.height = StickerHelper.getInstance().coverted(info.height);
                // fontSize is converted once and then copied into textModel, so the barcode and
                // its caption share one pixel size.
                info.fontSize = StickerHelper.getInstance().coverted(info.fontSize);
                info.textModel.width = StickerHelper.getInstance().coverted(info.textModel.width);
                info.textModel.height = StickerHelper.getInstance().coverted(info.textModel.height);
                // Copying avoids converting the same value twice.
                info.textModel.fontSize = info.fontSize;
                StickerHelper.getInstance().addBarCodeSticker(info);
                stickerView.saveStickersToHistory();
                //endregion
                break;

            // Default QR code in millimetres; only the box size needs converting.
            case R.id.typeQRCode:
                //region =========================================== 二维码 ======================================================
                info = DefaultValueFactory.getDefaultQrCodeStickerInfo();
                info.type = "qrcode";
                info.width = StickerHelper.getInstance().coverted(info.width);
                info.height = StickerHelper.getInstance().coverted(info.height);
                StickerHelper.getInstance().addQrCodeSticker(info);
                stickerView.saveStickersToHistory();
                //endregion
                break;
            // Default text sticker; width and font size are converted from millimetres.
            case R.id.typeText:
                //region =========================================== 文字 ======================================================
                info = DefaultValueFactory.getDefaultTextStickerInfo();
                info.type = "text";
                info.width = StickerHelper.getInstance().coverted(info.width);
                info.fontSize = StickerHelper.getInstance().coverted(info.fontSize);
                StickerHelper.getInstance().addTextSticker(info);
                stickerView.saveStickersToHistory();
                //endregion
                break;

            // Density steps down by one from the shown value and stops at 1. For example 10
            // becomes 9 and 1 stays 1; the canvas then takes the shown value.
            case R.id.ivLDLess:
                //region =========================================== 降低打印浓度 ======================================================
                ld = Integer.parseInt(tvLD.getText().toString());
                // Together with the ivLDAdd case, this keeps density within 1 to 16.
                if (ld <= 1) {
                    tvLD.setText("" + ld);
                } else {
                    tvLD.setText("" + (ld - 1));
                }
                templateCanvas.printConcentration = Integer.parseInt(tvLD.getText().toString());
                break;
            //endregion
            case R.id.ivLDAdd:
                //region =========================================== 提高打印浓度 ======================================================
                ld = Integer.parseInt(tvLD.getText().toString());
                // Upper bound 16: 15 becomes 16 and 16 stays.
                if (ld >= 16) {
                    tvLD.setText("" + ld);
                } else {
                    tvLD.setText("" + (ld + 1));
                }
                templateCanvas.printConcentration = Integer.parseInt(tvLD.getText().toString());
                break;
            //endregion
            case R.id.ivSDLess:
                //region =========================================== 减低打印速度 ======================================================
                if (templateCanvas.printSpeed <= 0) {
                    templateCanvas.printSpeed = 0;
                } else {
                    templateCanvas.printSpeed -= 1;
                }
                // The two speed buttons keep printSpeed within 0 to 2, and the label comes from
                // getPrintSpeedStr.
                tvSD.setText(getPrintSpeedStr(templateCanvas.printSpeed));
                break;
            //endregion
            case R.id.ivSDAdd:
                //region =========================================== 提高打印速度 ======================================================
                if (templateCanvas.printSpeed >= 2) {
                    templateCanvas.printSpeed = 2;
                } else {
                    templateCanvas.printSpeed += 1;
                }
                tvSD.setText(getPrintSpeedStr(templateCanvas.printSpeed));
                break;
            //endregion
            case R.id.ivMirrorModel:
                // Flips the canvas flag, the button state and the view's mirror mode together,
                // then redraws.
                templateCanvas.mirror=!templateCanvas.mirror;
                findViewById(R.id.ivMirrorModel).setSelected(templateCanvas.mirror);
                stickerView.setIsMirrorModel(templateCanvas.mirror);
                stickerView.invalidate();
                break;
            // All eight angle rows share one flow. StickerHelper first updates the selected
            // sticker's rotate angle, showAngleDialog then reads it through getTagAngle, and
            // confirm rotates by the chosen angle.
            case R.id.llTextAngle:
            case R.id.llTableAngle:
            case R.id.llQrCodeAngle:
            case R.id.llTimeAngle:
            case R.id.llBarCodeAngle:
            case R.id.llLogoAngle:
            case R.id.llLineAngle:
            case R.id.llImageAngle:
                //region =========================================== 角度 ======================================================
                StickerHelper.getInstance().updateSelectStickerRotateAngel();
                showAngleDialog(new AngleCallback() {
                    @Override
                    public void onAngleChange(int angle) {
                        StickerHelper.getInstance().rotateSticker(angle);
                    }
                });
                //endregion
                break;

            // The callback is empty. The dialog's own confirm applies the edits through
            // StickerHelper.editPosition.
            case R.id.llStickersPosition:
                //region =========================================== 多个贴纸位置 ======================================================
                showMultiChoicePositionDialog(new PositionCallback() {
                    @Override
                    public void onPositionChange(int left, int top, int right, int bottom, int halign) {
                    }
                });
                //endregion
                break;

            // Same as above for one sticker; the dialog writes its changes directly.
            case R.id.llTextPosition:
            case R.id.llTimePosition:
            case R.id.llQrCodePosition:
            case R.id.llTablePosition:
            case R.id.llBarCodePosition:
            case R.id.llImagePosition:
            case R.id.llLogoPosition:
            case R.id.llLinePosition:
            case R.id.llRectPosition:
                //region =========================================== 贴纸位置 ======================================================
                showPositionDialog(new PositionCallback() {
                    @Override
                    public void onPositionChange(int left, int top, int right, int bottom, int halign) {
                    }
                });
                //endregion
                break;
            // Moves the selected sticker one step up or down the drawing order.
            case R.id.ivActionUp:
                //region =========================================== 上移一层 ======================================================
                stickerView.upSelectedSticker();
                //endregion
                break;
            case R.id.ivActionDown:
                //region =========================================== 下移一层 ======================================================
                stickerView.downSelectedSticker();
                //endregion
                break;

            // The dialog has already toggled locked and printable on the tag itself, so only the
            // lock needs StickerHelper.setLock.
            case R.id.llTextOtherSetting:
            case R.id.llTimeOtherSetting:
            case R.id.llQrCodeOtherSetting:
            case R.id.llBarCodeOtherSetting:
            case R.id.llTableOtherSetting:
            case R.id.llRectOtherSetting:
            case R.id.llLineOtherSetting:
                //region =========================================== 其他设置 ======================================================
                showOtherSettingDialog(new OtherSettingCallback() {
                    @Override
                    public void onChange(boolean isLocked, boolean isPrintable) {
                        // Only the lock flag is applied here; the printable flag stays as the
                        // dialog left it in the tag.
                        StickerHelper.getInstance().setLock(isLocked);
                    }
                });
                //endregion
                break;

            // Spacing settings work on a TextSettingEntry. A table uses its focused cell's entry,
            // any other sticker the selected tag.
            case R.id.llTableTextSetting:
            case R.id.llTextSetting:
                //region =========================================== 文字设置 ======================================================
                Sticker sticker = StickerHelper.getInstance().getSelectSticker();
                if (sticker == null) {
                    return;
                }
                TextSettingEntry textSettingEntry;
                // The tag type decides the branch, and the cast relies on a "table" tag belonging
                // to a TableSticker.
                if ("table".equals(sticker.getTag().type)) {
                    TableSticker tableSticker = (TableSticker) sticker;
                    TableTextEntry tableTextEntry = tableSticker.getFoucsTextEntry();
                    textSettingEntry = new TextSettingEntry(tableTextEntry);
                } else {
                    Template.Info tag = StickerHelper.getInstance().getTag();
                    textSettingEntry = new TextSettingEntry(tag);
                }
                showTextSettingDialog(textSettingEntry);
                //endregion
                break;

            // Opens the time format menu for the selected time sticker.
            case R.id.llTimeFormat:
                //region =========================================== 时间格式 ======================================================
                showTimeFormatDialog();
                //endregion
                break;
            // Each value row opens the same chooser between typing and scanning.
            case R.id.llTextValue:
            case R.id.llBarCodeValue:
            case R.id.llQrCodeValue:
            case R.id.llTableTextValue:
                //region =========================================== 值 ======================================================
                showTextInputTypeDialog();
                //endregion
                break;
            // The callback forwards the level and the spacing string from the QR dialog.
            case R.id.llQrCodeStyle:
                //region =========================================== 二维码样式 ======================================================
                showQRStyleDialog(new QrCodeStyleCallback() {
                    @Override
                    public void onStyleChange(String eccLevel, String style) {
                        StickerHelper.getInstance().editQrcode(eccLevel, style);
                    }
                });
                //endregion
                break;
            // The callback forwards the caption position and barcode mode.
            case R.id.llBarCodeStyle:
                //region =========================================== 样式 ======================================================
                showCodeStyleDialog(new CodeStyleCallback() {
                    @Override
                    public void onStyleChange(int textPosition, String mode) {
                        StickerHelper.getInstance().editBarcode(textPosition, mode);
                    }
                });
                //endregion
                break;
            // Opens the step editor; it refuses text that has no number in it.
            case R.id.llTextIncrement:
            case R.id.llQrCodeIncrement:
            case R.id.llTableTextIncrement:
            case R.id.llBarCodeIncrement:
                //region =========================================== 递增 ======================================================
                showTextIncrementingInputDialog();
                //endregion
                break;
            // Opens the Excel dialog for file, sheet and column binding.
            case R.id.llBarCodeExcelData:
            case R.id.llQrCodeExcelData:
            case R.id.llTableExcelData:
            case R.id.llExcelData:
                //region =========================================== Excel 数据 ======================================================
                showExcelDataDialog();
                //endregion

                break;
            // Font edits use a TextFontEntry taken from the focused table cell or from the tag. No
            // FontCallback is passed, since the dialog's confirm applies the changes through
            // editStickerFont.
            case R.id.llBarCodeFont:
            case R.id.llTextFont:
            case R.id.llTimeFont: //字体
            case R.id.llTableTextFont:
                //region =========================================== 字体 ======================================================
                Sticker inputSticker = StickerHelper.getInstance().getSelectSticker();
                if (inputSticker == null) {
                    return;
                }
                TextFontEntry mEntry;
                // The same table-or-tag choice as in the spacing case.
                if ("table".equals(inputSticker.getTag().type)) {
                    TableSticker tableSticker = (TableSticker) inputSticker;
                    TableTextEntry tableTextEntry = tableSticker.getFoucsTextEntry();
                    mEntry = new TextFontEntry(tableTextEntry);
                } else {
                    Template.Info tag = StickerHelper.getInstance().getTag();
                    mEntry = new TextFontEntry(tag);

                }
                // The second argument is null, so everything flows through the dialog's own
                // confirm.
                showTextFontDialog(mEntry, null);
                //endregion
                break;

            // The editor opens with the current border width and is text-typed (inputType 1), with
            // hint "1-80". Confirm parses the text and passes it to changeLineWidth.
            case R.id.llLineWidth: //线宽度
            case R.id.llRectWidth: //线宽度
            case R.id.llTableLineWidth: //表格线宽
                //region =========================================== 线宽 ======================================================
                showEditDialog(getResources().getString(R.string.line_width), 1, StickerHelper.getInstance().getTag().borderWidth + "", "1-80", new TextChangeCallback() {
                    @Override
                    public void onChange(String text) {
                        // The text is parsed as an integer on confirm.
                        int width = Integer.parseInt(text);
                        StickerHelper.getInstance().changeLineWidth(width);
                    }
                });
                //endregion
                break;

            // inputType 2 gives a numeric field limited to 1 to 1000. An empty confirm sends "0",
            // which becomes dash 0 before changeStyle(1).
            case R.id.llDottedLine: //虚线间隔
                //region =========================================== 虚线间隔 ======================================================
                showEditDialog(getResources().getString(R.string.edit_dotted_line_interval), 2, StickerHelper.getInstance().getTag().dash + "", "", new TextChangeCallback() {
                    @Override
                    public void onChange(String text) {
                        // The dash value is written into the tag before changeStyle(1) runs.
                        int width = Integer.parseInt(text);
                        StickerHelper.getInstance().getTag().dash = width;
                        StickerHelper.getInstance().changeStyle(1);
                    }
                });
                //endregion
                break;

            // Style 0 is applied to the selected sticker.
            case R.id.llSolidLine: //实线
                //region =========================================== 实线 ======================================================
                StickerHelper.getInstance().changeStyle(0);
                //endregion
                break;

            // The dialog writes info.fill and passes the same value back, which setFill then
            // applies.
            case R.id.llRectFill: //填充
                //region =========================================== 图形 填充设置 ======================================================
                showFillDialog(new FillCallback() {
                    @Override
                    public void onChange(boolean isFill) {
                        StickerHelper.getInstance().setFill(isFill);
                    }
                });
                //endregion
                break;

            // Each shape button passes its own fixed number to changeStyle for the selected
            // sticker.
            case R.id.llRectRect: //矩形边框图形
                //region =========================================== 矩形边框图形 ======================================================
                StickerHelper.getInstance().changeStyle(3);
                //endregion
                break;
            case R.id.llRectOval: //椭圆
                //region =========================================== 椭圆 ======================================================
                StickerHelper.getInstance().changeStyle(5);
                //endregion
                break;
            case R.id.llRectRound: //圆
                //region =========================================== 圆 ======================================================
                StickerHelper.getInstance().changeStyle(4);
                //endregion
                break;
            case R.id.llRectRoundRect: //圆角矩形
                //region =========================================== 圆角矩形 ======================================================
                StickerHelper.getInstance().changeStyle(1);
                //endregion
                break;
            // Row heights come back from the dialog in pixels and replace the table's row heights.
            case R.id.llTableRow:
                //region =========================================== 行设置 ======================================================
                showTableRowSetDialog(new TableCellCallback() {
                    @Override
                    public void onChange(int[] cells) {
                        StickerHelper.getInstance().changeTableRows(cells);
                    }
                });
                //endregion
                break;
            // Column widths come back in pixels and replace the table's columns.
            case R.id.llTableColumn:
                //region =========================================== 列设置 ======================================================
                showTableColumnSetDialog(new TableCellCallback() {
                    @Override
                    public void onChange(int[] cells) {
                        StickerHelper.getInstance().changeTableColumns(cells);
                    }
                });
                //endregion
                break;
            // The name editor allows at most 20 characters. Confirm updates both the canvas name
            // and the title.
            case R.id.tvLabelTitle:
                //region =========================================== 标签名称 ======================================================
                showEditTextDialog(getResources().getString(R.string.edit_name), templateCanvas.name, "1-20", new TextChangeCallback() {
                    @Override
                    public void onChange(String name) {
                        templateCanvas.name = name;
                        tvLabelTitle.setText(templateCanvas.name);
                    }
                });
                //endregion
                break;
            // Each of the four buttons passes one of the four angle constants to selectAngel.
            case R.id.tvLabelAngel1:
                //region =========================================== 旋转0 ======================================================
                selectAngel(Template.ANGEL_0);
                //endregion
                break;
            case R.id.tvLabelAngel2:
                //region =========================================== 旋转90 ======================================================
                selectAngel(Template.ANGEL_90);
                //endregion
                break;
            case R.id.tvLabelAngel3:
                //region =========================================== 旋转180 ======================================================
                selectAngel(Template.ANGEL_180);
                //endregion
                break;
            case R.id.tvLabelAngel4:
                //region =========================================== 旋转270 ======================================================
                selectAngel(Template.ANGEL_270);
                //endregion
                break;
            // Each button passes its interval type string, which also sets printSetting.paperType.
            case R.id.tvPageIntervalType1:
                //region =========================================== 连续纸 ======================================================
                selectPageType("continuous");
                //endregion
                break;
            case R.id.tvPageIntervalType2:
                //region =========================================== 挂孔 ======================================================
                selectPageType("hole");
                //endregion
                break;
            case R.id.tvPageIntervalType3:
                //region =========================================== 间隙纸 ======================================================
                selectPageType("gap");
                //endregion
                break;
            case R.id.tvPageIntervalType4:
                //region =========================================== 定位纸（黑色线） ======================================================
                selectPageType("black_marker");
                //endregion
                break;
            // The filter allows 1 to 1000 and the callback then rejects anything under 10. A
            // filter minimum of 10 would block typing 50, because its first digit 5 would be
            // checked alone. An empty confirm sends "0" and is rejected too.
            case R.id.tvLabelHeight:
                //region =========================================== 模板高度 ======================================================
                showEditNumberDialog(getResources().getString(R.string.edit_height), templateCanvas.height + "", "10~1000mm", 1, 1000, new TextChangeCallback() {
                    @Override
                    public void onChange(String text) {
                        int value = Integer.parseInt(text);
                        // Example: 5 shows the minimum-size message and changes nothing; 120 sets
                        // a 120 mm height and rebuilds the canvas.
                        if (value < 10) {
                            showMessage(getResources().getString(R.string.dimension_leatest_tips,"10"));
                            return;
                        }
                        templateCanvas.height = value;
                        tvLabelHeight.setText(getResources().getString(R.string.int_mm_tail, templateCanvas.height));
                        changeCanvas(templateCanvas.width, templateCanvas.height);
                    }
                });
                //endregion
                break;
            // The vertical offset may range from 0 to the label height in millimetres. The view's
            // print start point is set again in pixels from both offsets.
            case R.id.llPrintVOffset:
                //region =========================================== 模板高偏 ======================================================
                showEditNumberDialog(getResources().getString(R.string.edit_vertical_offset), templateCanvas.printVericalOffset + "", getResources().getString(R.string.can_not_large_than_bg_height, templateCanvas.height), 0, templateCanvas.height, new TextChangeCallback() {
                    @Override
                    public void onChange(String text) {
                        int value = Integer.parseInt(text);
                        tvPrintVOffset.setText(getResources().getString(R.string.int_mm_tail, value));
                        templateCanvas.printVericalOffset = value;

                        // Both offsets are converted again, so changing one keeps the other.
                        stickerView.setPirintStartPoint(new PointF(
                                StickerHelper.getInstance().coverted(templateCanvas.printHorizontalOffset),
                                StickerHelper.getInstance().coverted(templateCanvas.printVericalOffset)));

                    }
                });
                //endregion
                break;
            // Same as the vertical case, bounded by the label width.
            case R.id.llPrintHOffset:
                //region =========================================== 模板宽偏 ======================================================
                showEditNumberDialog(getResources().getString(R.string.edit_horizontal_offset), templateCanvas.printHorizontalOffset + "", getResources().getString(R.string.can_not_large_than_bg_width, templateCanvas.width), 0, templateCanvas.width, new TextChangeCallback() {
                    @Override
                    public void onChange(String text) {
                        int value = Integer.parseInt(text);
                        tvPrintHOffset.setText(getResources().getString(R.string.int_mm_tail, value));
                        templateCanvas.printHorizontalOffset = value;
                        stickerView.setPirintStartPoint(new PointF(
                                StickerHelper.getInstance().coverted(templateCanvas.printHorizontalOffset),
                                StickerHelper.getInstance().coverted(templateCanvas.printVericalOffset)));
                    }
                });
                //endregion
                break;
            // Same rule as the height: 1 to 1000 in the filter and at least 10 in the callback.
            case R.id.tvLabelWidth:
                //region =========================================== 模板宽度 ======================================================

                showEditNumberDialog(getResources().getString(R.string.edit_width), templateCanvas.width + "", "10~1000mm", 1, 1000, new TextChangeCallback() {
                    @Override
                    public void onChange(String text) {
                        int value = Integer.parseInt(text);
                        if (value < 10) {
                            showMessage(getResources().getString(R.string.dimension_leatest_tips,"10"));
                            return;
                        }
                        templateCanvas.width = value;
                        tvLabelWidth.setText(getResources().getString(R.string.int_mm_tail, templateCanvas.width));
                        changeCanvas(templateCanvas.width, templateCanvas.height);
                    }
                });
                //endregion
                break;
            // Image and logo stickers are scaled to fill through StickerHelper.scaleFull.
            case R.id.llImagePingPu:
            case R.id.llLogoPingPu:
                //region =========================================== 贴纸位置 平铺 ======================================================
                StickerHelper.getInstance().scaleFull();
                //endregion
                break;
            // Same flow as the other-settings case above, for images and logos.
            case R.id.llImageOtherSetting:
            case R.id.llLogoOtherSetting:
                //region =========================================== 其他设置 ======================================================
                showOtherSettingDialog(new OtherSettingCallback() {
                    @Override
                    public void onChange(boolean isLocked, boolean isPrintable) {
                        StickerHelper.getInstance().setLock(isLocked);
                    }
                });
                //endregion
                break;
            // The dialog returns a grey level (0, 20, 50 or 100) and a threshold from 0 to 100 for
            // changeGrey.
            case R.id.llImageColor:
            case R.id.llLogoColor:
                //region =========================================== 位图颜色 ======================================================
                showImageColorDialog(new ColorCallback() {
                    @Override
                    public void onChange(int grey, int threshold) {
                        StickerHelper.getInstance().changeGrey(grey, threshold);
                    }
                });
                //endregion
                break;
            // Album code 102 swaps the selected image after upload, through changeImageSticker.
            case R.id.llImageReSelect:
                //region =========================================== 重新选择图片 ======================================================
                EasyPhotos.createAlbum(mContext, true, GlideEngine.getInstance())
                        .setCount(1)
                        .setFileProviderAuthority(getApplication().getPackageName() + ".provider")
                        .setPuzzleMenu(false)
                        .start(102);
                //endregion
                break;
            // Index 1 makes setIconImage reuse the selected sticker's tag.
            case R.id.llLogoReSelect:
                //region =========================================== 重新选择图标 ======================================================
                showIconDialog(1, new LogoSelectorCallback() {
                    @Override
                    public void onChange(int type, IconBean bean) {
                        setIconImage(type, bean);
                        stickerView.saveStickersToHistory();
                    }
                });
                //endregion
                break;
            // Locks or unlocks the whole sticker view and shows a message that matches the new
            // state.
            case R.id.llLabelLock:
                //region =========================================== 锁定 ======================================================
                if (stickerView.isLocked()) {
                    showMessage(getResources().getString(R.string.unlock_template));
                    stickerView.setLocked(false);
                } else {
                    showMessage(getResources().getString(R.string.lock_template));
                    stickerView.setLocked(true);
                }
                //endregion
                break;
            // Removes every sticker from the canvas.
            case R.id.llLabelCreate:
                //region =========================================== 创建 ======================================================
                stickerView.removeAllStickers();
                //endregion
                break;
            case R.id.llLabelCopy:
                //region =========================================== 复制 ======================================================
                showMessage(getResources().getString(R.string.copy));
                //endregion
                break;
            case R.id.llLabelOpen:
                //region =========================================== 打开 ======================================================
                startActivity(new Intent(this, TemplateActivity.class));
                //endregion
                break;
            case R.id.llLabelSaveAs:
                //region =========================================== 另存为 ======================================================
                showMessage(getResources().getString(R.string.save_as));
                //endregion
                break;
            // The callback here does nothing. createTemplate and saveFailed report the outcome
            // with toasts and close the loading view.
            case R.id.llLabelSave:
                //region =========================================== 保存 ======================================================
                showMessage(getResources().getString(R.string.saving));
                saveTemplate(new SaveCallback() {
                    @Override
                    public void onSuccess(int flag) {

                    }
                });
                //endregion
                break;
            // With a connected device, density and speed are read again and the print dialog
            // opens. Without one, the printer manager opens, and its RESULT_OK reopens the dialog.
            case R.id.llLabelPrint:
                //region =========================================== 打印 ======================================================
                if (HomeActivity.sCurDevice != null) { //已有连接设备
                    ld = Integer.parseInt(tvLD.getText().toString());
                    sd = templateCanvas.printSpeed;
                    showPrintSettingDialog();
                } else {
                    startActivityForResult(new Intent(this, PrintManagerActivity.class), REQUEST_MANAGE_PRINT_CODE);
                }
                //endregion
                break;
            // Tab buttons only switch the bottom bar; the panels follow through showTypeValueView.
            case R.id.tvLabel:
                //region =========================================== 标签 ======================================================
                setBottomActionBar(R.id.tvLabel);
                //endregion
                break;

            case R.id.tvInsert:
                //region =========================================== 插入 ======================================================
                setBottomActionBar(R.id.tvInsert);
                //endregion
                break;
            case R.id.tvValue:
                //region =========================================== 值 ======================================================
                setBottomActionBar(R.id.tvValue);
                //endregion
                break;
            // Finish asks whether to save, keep editing or leave.
            case R.id.tvFinish:
                //region =========================================== 完成 保存退出 ======================================================
                showBackTypeDialog();
                //endregion
                break;
            // Album code 91 sets the canvas background from the picked file.
            case R.id.tvSelectPicBg:
                //region =========================================== 选择背景 ======================================================
                EasyPhotos.createAlbum(mContext, true, GlideEngine.getInstance())
                        .setCount(1)
                        .setFileProviderAuthority(getApplication().getPackageName() + ".provider")
                        .setPuzzleMenu(false)
                        .start(91);
                //endregion
                break;

            // An empty string is what createCanvas and changeCanvas read as no background.
            case R.id.tvClearPicBg:
                //region =========================================== 背景 ======================================================
                ivStickerBg.setImageResource(R.color.grey_0);
                templateCanvas.background = "";
                //endregion
                break;

            // With a workbook bound, the view steps back only when the row index is at least 2 and
            // previous() succeeds, so it never goes past row 1, the first data row. For example
            // index 2 goes back to 1, while index 1 stays. Without a workbook it always steps
            // back, and it redraws in every case.
            case R.id.ivNavPrev: //上一项
                //region =========================================== 递增 上一个 ======================================================
                boolean hasPrevIncrement = false;
                // Both the row and the increment step are guarded by the workbook check.
                if (excelSourceManager.isBindExcel()) {
                    if (excelSourceManager.getIndex() >= 2) {
                        if (excelSourceManager.previous()) {
                            hasPrevIncrement = true;
                        }
                    }
                } else {
                    hasPrevIncrement = true;
                }
                if (hasPrevIncrement) {
                    stickerView.navPrevIncrement();
                }
                stickerView.invalidate();
                //endregion
                break;
            // With a workbook bound, the view steps forward only when next() succeeds, so it stops
            // at the last row. Without a workbook the increment always advances.
            case R.id.ivNavNext: //下一项
                //region =========================================== 递增 下一个 ======================================================
                boolean hasNextIncrement = false;
                if (excelSourceManager.isBindExcel()) {
                    if (excelSourceManager.next()) {
                        hasNextIncrement = true;
                    }
                } else {
                    hasNextIncrement = true;
                }
                if (hasNextIncrement) {
                    stickerView.navNextIncrement();
                }
                stickerView.invalidate();
                //endregion
                break;
            // Same flow as the label tab's Print button.
            case R.id.ivActionPrint:
                //region =========================================== 打印 ======================================================
                if (HomeActivity.sCurDevice != null) { //已有连接设备
                    ld = Integer.parseInt(tvLD.getText().toString());
                    sd = templateCanvas.printSpeed;
                    showPrintSettingDialog();
                } else {
                    startActivityForResult(new Intent(this, PrintManagerActivity.class), REQUEST_MANAGE_PRINT_CODE);
                }
                //endregion
                break;

            // The choice set and the selection are cleared before the history is rewound, so no
            // stale sticker stays selected.
            case R.id.ivActionBack:
                //region =========================================== 返回 ======================================================
                if (!stickerView.isFirstHistory()) {
                    stickerView.clearChoiceStickers();  //撤销需要 清除选中的
                    stickerView.setSelectSticker(null);  //撤销需要 清除选中的
                    stickerView.prevHistory();
                }
                //endregion
                break;

            // Redo clears the selection the same way before moving forward.
            case R.id.ivActionNext:
                //region =========================================== 下一步 ======================================================
                if (!stickerView.isLatestHistory()) {
                    stickerView.clearChoiceStickers();  //撤销需要 清除选中的
                    stickerView.setSelectSticker(null);  //撤销需要 清除选中的
                    stickerView.nextHistory();
                }
                //endregion
                break;

            // In choice mode 1 the chosen stickers are removed first, then delSticker removes the
            // selected one. The panels and the nav bar are refreshed afterwards.
            case R.id.ivActionDel:
                //region =========================================== 删除 ======================================================
                if (StickerHelper.getInstance().getChoiceMode() == 1) { //多选选中
                    StickerHelper.getInstance().removeChoiceStickers();
                    StickerHelper.getInstance().delSticker();
                } else {
                    StickerHelper.getInstance().delSticker();
                }
                stickerView.invalidate();
                showTypeValueView();
                updateBrowserNav();
                //endregion
                break;
            default:
                break;
        }
    }

    //endregion

    private void selectAngel(int angel) {
        // Stores the angle on both the canvas and printSetting. Exactly one button is selected
        // when the angle is one of the four constants; any other value leaves none selected.
        templateCanvas.angel = angel;
        printSetting.angel = angel;
        tvLabelAngel1.setSelected(angel == Template.ANGEL_0);
        tvLabelAngel2.setSelected(angel == Template.ANGEL_90);
        tvLabelAngel3.setSelected(angel == Template.ANGEL_180);
        tvLabelAngel4.setSelected(angel == Template.ANGEL_270);
    }

    private void selectPageType(String type) {
        // The type is stored even when it is none of the four known strings.
        templateCanvas.pageIntervalType = type;
        if ("continuous".equals(type)) {
            // "hole" and "black_marker" both give 48. An unknown type leaves paperType as it was
            // and selects no button.
            printSetting.paperType = 16;
        } else if ("hole".equals(type)) {
            printSetting.paperType = 48;
        } else if ("gap".equals(type)) {
            printSetting.paperType = 32;
        } else if ("black_marker".equals(type)) {
            printSetting.paperType = 48;
        }
        // type must not be null, because equals is called on it.
        tvPageIntervalType1.setSelected(type.equals("continuous"));
        tvPageIntervalType2.setSelected(type.equals("hole"));
        tvPageIntervalType3.setSelected(type.equals("gap"));
        tvPageIntervalType4.setSelected(type.equals("black_marker"));
    }

    /**
     * Starts a save in three network steps. It fetches an upload token, renders the canvas
     * container to a JPEG and uploads it, then calls createTemplate with the uploaded key. Every
     * failure path ends in saveFailed.
     */
    private void saveTemplate(final SaveCallback saveCallback) {

        // The selection and the choice set are cleared before rendering, so the preview is taken
        // with nothing selected.
        StickerHelper.getInstance().setSelectorSticker(null);
        stickerView.clearChoiceStickers();

        // createTemplate's network callbacks read the callback from this field.
        this.saveCallback = saveCallback;

        showLoading(getResources().getString(R.string.saving));

        // The tag lets this request be cancelled by its tag name.
        OkGo.<Token>get(GlobalConfig.BASE_URL + "/api/image/token")     // 请求方式和请求url
                .tag("API_IMAGE_TOKEN")                       // 请求的 tag, 主要用于取消对应的请求
                .execute(new JsonCallback<Token>() {

                    @Override
                    public void onSuccess(final Response<Token> response) {

                        // Without a token body nothing is rendered or uploaded, and the save
                        // ends as failed.
                        if (response == null || response.body() == null) {
                            Log.i("onSuccess", "API_IMAGE_TOKEN -> response == null || response.body() == null");
                            saveFailed(saveCallback);
                            return;
                        }

                        // The file name is the MD5 of the current millisecond count plus ".jpg",
                        // inside the app's "temp" folder.
                        final File file = new File(FileUtils.getFilePath("temp"), FileUtils.getMd5(System.currentTimeMillis() + "") + ".jpg");
                        // With a workbook bound, the preview is rendered at row 1 and the old row
                        // is restored afterwards. For example, a user on row 5 sees the preview
                        // taken at row 1 and is then back on row 5.
                        if (excelSourceManager != null && excelSourceManager.isBindExcel()) {
                            int index = excelSourceManager.getIndex();
                            excelSourceManager.moveIndex(1);
                            CommonUtils.saveAndBg(mContext, rlStickerBg, file);
                            excelSourceManager.moveIndex(index);
                        } else {
                            CommonUtils.saveAndBg(mContext, rlStickerBg, file);
                        }

                        // The storage key is "preview_" plus the MD5 of the file path and a
                        // second-precision timestamp, followed by the file's extension, for
                        // example "preview_<md5>.jpg".
                        String formatStr = "yyyyMMddHHmmss";
                        final SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
                        String absolutePath = file.getAbsolutePath();
                        // The timestamp keeps repeated saves of the same path from reusing one
                        // key.
                        String key = "preview_" + FileUtils.getMd5(absolutePath + sdf.format(new Date()))
                                + "." + FileUtils.getFileExtension(absolutePath);
                        UploadManager uploadManager = new UploadManager(GlobalConfig.uploadConfiguration());


                        // The token from the response authorises the upload, and the completion
                        // handler decides whether createTemplate runs.
                        uploadManager.put(absolutePath, key, response.body().token,
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject res) {
                                        KLog.e(info.toString());
                                        // Only a successful upload builds the template. Its infos
                                        // start empty because createTemplate fills them.
                                        if (info.isOK()) {
                                            // The SuperTemplate shares the live canvas object, so
                                            // every edit made so far is included.
                                            SuperTemplate template = new SuperTemplate();
                                            template.canvas = templateCanvas;
                                            template.infos = new ArrayList<>();
                                            template.localImage = file.getAbsolutePath();
                                            // The workbook path and sheet are recorded only while
                                            // a workbook is bound.
                                            if (excelSourceManager != null && excelSourceManager.isBindExcel()) {
                                                template.excelPath = excelSourceManager.getExcelFilePath();
                                                template.excelSheet = excelSourceManager.getSheet();
                                            }
                                            // The uploaded key becomes the preview. An empty
                                            // template_id leads to create, anything else to
                                            // update.
                                            createTemplate(key, template.canvas.template_id, template);
                                        } else {
                                            // On upload failure no template request is sent; the
                                            // save ends as failed, as a failed create does.
                                            Log.i("qiniu", "Upload Fail");
                                            saveFailed(saveCallback);
                                        }
                                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                                    }
                                }, null);

                    }

                    @Override
                    public void onError(Response<Token> response) {
                        // A token request that fails (network, server error) ends the save as
                        // failed, as the upload and the create do.
                        super.onError(response);
                        saveFailed(saveCallback);
                    }
                });


    }

    /**
     * Collects each sticker's tag with its current transform and Excel column into template.infos.
     * It builds a JSON body with the preview key, name, public 0 and the converted template, then
     * posts it to create or puts it to update. Both success paths report 1 through the
     * saveCallback field.
     */
    private void createTemplate(final String previewUrl, final String templateId, final SuperTemplate template) {

        // transformStickerEditInfo writes the on-screen transform into each tag before the tag is
        // collected.
        List<Sticker> stickers = stickerView.getStickers();
        List<Template.Info> infos = template.infos;
        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get(i);
            stickerView.transformStickerEditInfo(sticker);
            Template.Info info = sticker.getTag();
            // Column number and name are copied only for stickers that have Excel data.
            if (sticker.isExcelAvaliable()) {
                info.bindColumnNum = sticker.getBindColumnNum();
                info.bindColumnName = sticker.getBindColumnName();
            }
            infos.add(info);
        }

        try {
            // StickerHelper.convert turns the SuperTemplate into the "data" value.
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("preview", previewUrl);
            jsonParams.put("name", templateCanvas.name);
            // Public is always 0 for templates saved from this screen.
            jsonParams.put("public", 0);
            jsonParams.put("data", StickerHelper.getInstance().convert(template));

            // No id means a new template is created with POST; otherwise a PUT update sends
            // template_id in the query string.
            if (TextUtils.isEmpty(templateId)) {
                OkGo.<TemplateInfo>post(GlobalConfig.BASE_URL + "/api/template/create")     // 请求方式和请求url
                        .headers("Accept-Language", CommonUtils.getAppLanguageName())
                        .tag("API_TEMPLATE_CREATE")                       // 请求的 tag, 主要用于取消对应的请求
                        .isMultipart(true)           // 强制使用multipart/form-data表单传递文件
                        .isSpliceUrl(false)          // 是否强制将参数拼接到url上
                        .upJson(jsonParams)
                        .execute(new JsonCallback<TemplateInfo>() {
                            @Override
                            public void onSuccess(Response<TemplateInfo> response) {
                                if (saveCallback != null) {
                                    saveCallback.onSuccess(1);
                                }
                                dismissLoading();
                                showMessage(getResources().getString(R.string.save_success));
                            }

                            @Override
                            public void onError(Response<TemplateInfo> response) {
                                super.onError(response);
                                saveFailed(saveCallback);
                            }
                        });
            } else {
                // The update uses the same headers and body as the create.
                OkGo.<TemplateInfo>put(GlobalConfig.BASE_URL + "/api/template/update?template_id=" + templateId)     // 请求方式和请求url
                        .headers("Accept-Language", CommonUtils.getAppLanguageName())
                        .tag("API_TEMPLATE_UPDATE")                       // 请求的 tag, 主要用于取消对应的请求
                        .isMultipart(true)           // 强制使用multipart/form-data表单传递文件
                        .isSpliceUrl(false)          // 是否强制将参数拼接到url上
                        .upJson(jsonParams)
                        .execute(new JsonCallback<TemplateInfo>() {
                            @Override
                            public void onSuccess(Response<TemplateInfo> response) {
                                if (saveCallback != null) {
                                    saveCallback.onSuccess(1);
                                }
                                dismissLoading();
                                showMessage(getResources().getString(R.string.save_success));
                            }

                            @Override
                            public void onError(Response<TemplateInfo> response) {
                                super.onError(response);
                                saveFailed(saveCallback);
                            }
                        });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Ends a save as failed: the callback gets 0, the loading goes and "save failed" is shown.
     */
    private void saveFailed(SaveCallback saveCallback) {
        if (saveCallback != null) {
            saveCallback.onSuccess(0);
        }
        dismissLoading();
        showMessage(getResources().getString(R.string.sava_failed));
    }


    /**
     * Builds an image info for an icon and hands it to addGraphSticker. Index 0 makes a new logo
     * sized from the image file, or 60 dp square when the size is unknown. Index 1 points the
     * selected tag at the new icon, or builds a fresh logo info when nothing is selected.
     */
    private void setIconImage(int index, IconBean item) {
        Template.Info info;
        // The icon's asset URI is saved to a local image file, and that path becomes iconSrc.
        String saveImage = CommonUtils.getSaveImage(CommonUtils.getAssetUri(item.key));
        int[] wh = StickerHelper.getInstance().getImageWidthHeight(saveImage);
        // Example: a 120 × 80 image gives width 120 and height 80. A zero dimension keeps 60 dp,
        // which is 180 px at density 3.
        if (index == 0) {
            info = new Template.Info();
            info.type = "image";
            info.width = UIUtil.dip2px(mContext, 60);
            info.height = UIUtil.dip2px(mContext, 60);
            // Each measured dimension replaces the default only when it is positive.
            if (wh[0] > 0)
                info.width = wh[0];

            if (wh[1] > 0)
                info.height = wh[1];

            info.iconSrc = saveImage;
            info.isLogo = true;
            info.image = item.key;
        } else {
            // Reusing the tag keeps the sticker's position and size and changes only its source
            // and key.
            info = StickerHelper.getInstance().getTag();
            if (info == null) {
                info = new Template.Info();
                info.type = "image";
                info.isLogo = true;
                info.width = UIUtil.dip2px(mContext, 60);
                info.height = UIUtil.dip2px(mContext, 60);
                if (wh[0] > 0)
                    info.width = wh[0];

                if (wh[1] > 0)
                    info.height = wh[1];

                info.iconSrc = saveImage;
            } else {
                info.iconSrc = saveImage;
            }
            info.image = item.key;
        }
        // The same index tells addGraphSticker whether to add a sticker or replace the selected
        // one.
        StickerHelper.getInstance().addGraphSticker(index, info);

    }

    /**
     * Shows the time sticker's date format, time format and day offset. The offset buttons change
     * the selected tag and re-render at once, so Cancel and Confirm only close the dialog. Tapping
     * the date or time row closes this dialog and opens that format list.
     */
    private void showTimeFormatDialog() {
        final Template.Info timeTemplate = StickerHelper.getInstance().getTag();
        final Dialog alertDialog = new Dialog(mContext, R.style.dialog_style);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_time_format_layout);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        TextView tvTimeFormatData = window.findViewById(R.id.tvTimeFormatData);
        // An empty format shows the "null" string, so a missing date or time part is visible.
        if (!TextUtils.isEmpty(timeTemplate.dayFormatter)) {
            tvTimeFormatData.setText(timeTemplate.dayFormatter);
        } else {
            tvTimeFormatData.setText(getResources().getString(R.string.null_string));
        }
        TextView tvTimeFormatTime = window.findViewById(R.id.tvTimeFormatTime);
        if (!TextUtils.isEmpty(timeTemplate.timeFormatter)) {
            tvTimeFormatTime.setText(timeTemplate.timeFormatter);
        } else {
            tvTimeFormatTime.setText(getResources().getString(R.string.null_string));
        }

        // The offset counts in days, with no bounds.
        final TextView tvTimeOffset = window.findViewById(R.id.tvTimeOffset);
        tvTimeOffset.setText(getResources().getString(R.string.days_tail, timeTemplate.offset));

        // The menu closes before the date list opens, so only one bottom sheet is open.
        window.findViewById(R.id.tvTimeFormatData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showTimeFormatDateDialog();
            }
        });
        window.findViewById(R.id.tvTimeFormatTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showTimeFormatTimeDialog();
            }
        });

        window.findViewById(R.id.ivDataLess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap changes the offset by one day and re-renders the text. Negative values
                // move the date backwards.
                timeTemplate.offset--;
                tvTimeOffset.setText(getResources().getString(R.string.days_tail, timeTemplate.offset));
                changeTimeSticker(timeTemplate);
            }
        });
        window.findViewById(R.id.ivDataAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeTemplate.offset++;
                tvTimeOffset.setText(getResources().getString(R.string.days_tail, timeTemplate.offset));
                changeTimeSticker(timeTemplate);
            }
        });

        // Both buttons only dismiss, because each offset tap has already been applied to the tag.
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        window.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Lets the user pick one of eleven date formats or none. timeStr holds the pending pattern and
     * its preview; the tag is written only on Confirm.
     */
    private void showTimeFormatDateDialog() {
        final Dialog alertDialog = new Dialog(mContext, R.style.dialog_style);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_time_format_data_layout);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        final Template.Info timeTemplate = StickerHelper.getInstance().getTag();


        // timeStr[0] is the pattern and timeStr[1] its rendered text. They start from the tag's
        // current date format.
        final String[] timeStr = new String[2];
        timeStr[0] = timeTemplate.dayFormatter;
        timeStr[1] = CommonUtils.getTimeStr(timeTemplate.dayFormatter, timeTemplate.time);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the third child of every LinearLayout row in the list and then marks the
                // tapped row. Each row therefore needs at least three children, with its marker at
                // index 2.
                for (int position = 0; position < ((LinearLayout) v.getParent()).getChildCount(); position++) {
                    View linearLayout = ((LinearLayout) v.getParent()).getChildAt(position);
                    if ((linearLayout instanceof LinearLayout)) {
                        ((LinearLayout) linearLayout).getChildAt(2).setSelected(false);
                    }
                }
                ((LinearLayout) v).getChildAt(2).setSelected(true);
                switch (v.getId()) {
                    // "No date" keeps only the time part. If the time format is also empty, it is
                    // set to the first time format at once, so the text is never blank.
                    case R.id.llFormatData0:
                        // The preview is the time part alone.
                        if (!TextUtils.isEmpty(timeTemplate.timeFormatter)) {
                            timeStr[0] = "";
                            timeStr[1] = CommonUtils.getTimeStr(timeTemplate.timeFormatter, timeTemplate.time);
                        } else {
                            timeStr[0] = "";
                            timeTemplate.timeFormatter = CommonUtils.timeFormat[0];
                            timeStr[1] = CommonUtils.getTimeStr(timeTemplate.timeFormatter, timeTemplate.time);
                        }
                        break;
                    // Rows 1 to 11 map directly onto dataFormat[1] to dataFormat[11].
                    case R.id.llFormatData1:
                        timeStr[0] = CommonUtils.dataFormat[1];
                        timeStr[1] = CommonUtils.getTimeStr(CommonUtils.dataFormat[1], timeTemplate.time);
                        break;
                    case R.id.llFormatData2:
                        timeStr[0] = CommonUtils.dataFormat[2];
                        timeStr[1] = CommonUtils.getTimeStr(CommonUtils.dataFormat[2], timeTemplate.time);
                        break;
                    case R.id.llFormatData3:
                        timeStr[0] = CommonUtils.dataFormat[3];
                        timeStr[1] = CommonUtils.getTimeStr(CommonUtils.dataFormat[3], timeTemplate.time);
                        break;
                    case R.id.llFormatData4:
                        timeStr[0] = CommonUtils.dataFormat[4];
                        timeStr[1] = CommonUtils.getTimeStr(CommonUtils.dataFormat[4], timeTemplate.time);
                        break;
                    case R.id.llFormatData5:
                        timeStr[0] = CommonUtils.dataFormat[5];
                        timeStr[1] = CommonUtils.getTimeStr(CommonUtils.dataFormat[5], timeTemplate.time);
                        break;
                    case R.id.llFormatData6:
                        timeStr[0] = CommonUtils.dataFormat[6];
                        timeStr[1] = CommonUtils.getTimeStr(CommonUtils.dataFormat[6], timeTemplate.time);
                        break;
                    case R.id.llFormatData7:
                        timeStr[0] = CommonUtils.dataFormat[7];
                        timeStr[1] = CommonUtils.getTimeStr(CommonUtils.dataFormat[7], timeTemplate.time);
                        break;
                    case R.id.llFormatData8:
                        timeStr[0] = CommonUtils.dataFormat[8];
                        timeStr[1] = CommonUtils.getTimeStr(CommonUtils.dataFormat[8], timeTemplate.time);
                        break;
                    case R.id.llFormatData9:
                        timeStr[0] = CommonUtils.dataFormat[9];
                        timeStr[1] = CommonUtils.getTimeStr(CommonUtils.dataFormat[9], timeTemplate.time);
                        break;
                    case R.id.llFormatData10:
                        timeStr[0] = CommonUtils.dataFormat[10];
                        timeStr[1] = CommonUtils.getTimeStr(CommonUtils.dataFormat[10], timeTemplate.time);
                        break;
                    case R.id.llFormatData11:
                        timeStr[0] = CommonUtils.dataFormat[11];
                        timeStr[1] = CommonUtils.getTimeStr(CommonUtils.dataFormat[11], timeTemplate.time);
                        break;
                }
            }
        };

        window.findViewById(R.id.llFormatData0).setOnClickListener(listener);
        window.findViewById(R.id.llFormatData1).setOnClickListener(listener);
        window.findViewById(R.id.llFormatData2).setOnClickListener(listener);
        window.findViewById(R.id.llFormatData3).setOnClickListener(listener);
        window.findViewById(R.id.llFormatData4).setOnClickListener(listener);
        window.findViewById(R.id.llFormatData5).setOnClickListener(listener);
        window.findViewById(R.id.llFormatData6).setOnClickListener(listener);
        window.findViewById(R.id.llFormatData7).setOnClickListener(listener);
        window.findViewById(R.id.llFormatData8).setOnClickListener(listener);
        window.findViewById(R.id.llFormatData9).setOnClickListener(listener);
        window.findViewById(R.id.llFormatData10).setOnClickListener(listener);
        window.findViewById(R.id.llFormatData11).setOnClickListener(listener);

        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Confirm writes the chosen date pattern and preview, then changeTimeSticker rebuilds the
        // text from both formats and the offset.
        window.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The preview text is replaced by changeTimeSticker right away, so the pattern is
                // what matters.
                timeTemplate.dayFormatter = timeStr[0];
                timeTemplate.text = timeStr[1];
                changeTimeSticker(timeTemplate);
            }
        });
    }

    /**
     * On a finger-down inside frameLayout but outside the canvas, the selection is cleared and the
     * panels hidden. The event is consumed unless it lands on the nav bar. Touches elsewhere and
     * later events in a gesture pass through normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected, so drags that start on the canvas are untouched.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            float[] coords = new float[]{ev.getX(), ev.getY()};
            //判断当前的点是否属于stickerView的区域，如果在则放行
            if (CommonUtils.isPointInViewArea(coords, frameLayout)) {
                // Taps on the canvas itself go to stickerView as usual.
                if (!CommonUtils.isPointInViewArea(coords, stickerView)) {
                    //如果不在则取消贴纸的选择
                    StickerHelper.getInstance().setSelectorSticker(null);
                    showTypeValueView();
                    //判断是不是导航条
                    if (CommonUtils.isPointInViewArea(coords, rlBrowserNav)) {
                        // The nav bar's buttons still get their taps.
                        return super.dispatchTouchEvent(ev);
                    } else {
                        //最下面的点击取消
                        return true;
                    }
                }
            }
        }
        // Every case not handled above goes through the normal dispatch.
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 获取时间格式和时间
     */
    private void showTimeFormatTimeDialog() {
        // Time-format list with four rows, built like the date list. Row 0 drops the time part,
        // and the chosen pattern and preview reach the tag only on Confirm.
        final Dialog alertDialog = new Dialog(mContext, R.style.dialog_style);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        final Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_time_format_time_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        //1.获取当前的tag的信息
        final Template.Info timeTemplate = StickerHelper.getInstance().getTag();
        // Starts from the tag's current time format and its rendering of the stored instant.
        final String[] timeStr = {timeTemplate.timeFormatter, CommonUtils.getTimeStr(timeTemplate.timeFormatter, timeTemplate.time)};
        //2.获取当前的可选格式，和时间信息显示到dialog上面
        View.OnClickListener timeFormatClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //遍历清空所有的选中效果
                for (int i = 0; i < ((LinearLayout) v.getParent()).getChildCount(); i++) {
                    View childAt = ((LinearLayout) v.getParent()).getChildAt(i);
                    if (childAt instanceof LinearLayout) {
                        ((LinearLayout) childAt).getChildAt(2).setSelected(false);
                    }
                }
                ((LinearLayout) v).getChildAt(2).setSelected(true);
                switch (v.getId()) {
                    // "No time" keeps only the date part, and sets the first date format if the
                    // date is also empty.
                    case R.id.llFormatTime0:
                        // This mirrors date row 0, so at least one part of the stamp always stays.
                        if (!TextUtils.isEmpty(timeTemplate.dayFormatter)) {
                            timeStr[0] = "";
                            timeStr[1] = CommonUtils.getTimeStr(timeTemplate.dayFormatter, timeTemplate.time);
                        } else {
                            timeStr[0] = "";
                            timeTemplate.dayFormatter = CommonUtils.dataFormat[0];
                            timeStr[1] = CommonUtils.getTimeStr(timeTemplate.dayFormatter, timeTemplate.time);
                        }
                        break;
                    case R.id.llFormatTime1:
                        timeStr[0] = CommonUtils.timeFormat[1];
                        timeStr[1] = CommonUtils.getTimeStr(CommonUtils.timeFormat[1], timeTemplate.time);
                        break;
                    case R.id.llFormatTime2:
                        timeStr[0] = CommonUtils.timeFormat[2];
                        timeStr[1] = CommonUtils.getTimeStr(CommonUtils.timeFormat[2], timeTemplate.time);
                        break;
                    case R.id.llFormatTime3:
                        timeStr[0] = CommonUtils.timeFormat[3];
                        timeStr[1] = CommonUtils.getTimeStr(CommonUtils.timeFormat[3], timeTemplate.time);
                        break;
                }
            }
        };
        //时间格式
        window.findViewById(R.id.llFormatTime0).setOnClickListener(timeFormatClickListener);
        window.findViewById(R.id.llFormatTime1).setOnClickListener(timeFormatClickListener);
        window.findViewById(R.id.llFormatTime2).setOnClickListener(timeFormatClickListener);
        window.findViewById(R.id.llFormatTime3).setOnClickListener(timeFormatClickListener);
        //取消按钮
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        //确认按钮
        window.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm writes timeFormatter and text, then changeTimeSticker re-renders from
                // both formats.
                alertDialog.dismiss();
                timeTemplate.timeFormatter = timeStr[0];
                timeTemplate.text = timeStr[1];
                changeTimeSticker(timeTemplate);
            }
        });
    }

    /**
     * 二维码纠错等级和间距设置
     */
    private void showQRStyleDialog(final QrCodeStyleCallback qrCodeStyleCallback) {
        // Edits the QR code's spacing and error-correction level in the selected tag. Taps write
        // into the tag straight away. Confirm then passes the level and the spacing string to the
        // callback, which calls editQrcode.
        final AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_edit_qrcodelayout);
        final TextView tvLevelL = alertDialog.findViewById(R.id.tvLevelL);
        final TextView tvLevelM = alertDialog.findViewById(R.id.tvLevelM);
        final TextView tvLevelQ = alertDialog.findViewById(R.id.tvLevelQ);
        final TextView tvLevelH = alertDialog.findViewById(R.id.tvLevelH);
        final TextView tvSpace0 = alertDialog.findViewById(R.id.tvSpace0);
        final TextView tvSpace2 = alertDialog.findViewById(R.id.tvSpace2);
        final TextView tvSpace4 = alertDialog.findViewById(R.id.tvSpace4);

        // info is the live tag, so the taps below change it directly.
        final Template.Info info = StickerHelper.getInstance().getTag();
        //1.首先确定空格
        if (TextUtils.isEmpty(info.spacing)) {
            info.spacing = "0";
        }
        // An empty spacing is set to "0" first. The value is parsed and rounded: "2" or "2.4"
        // selects 2, while "3" selects none of the three options.
        switch (Math.round(Float.parseFloat(info.spacing))) {
            case 0:
                tvSpace0.setSelected(true);
                break;
            case 2:
                tvSpace2.setSelected(true);
                break;
            case 4:
                tvSpace4.setSelected(true);
                break;
        }
        //2.纠错
        switch (info.correctionLevel) {
            // Levels other than L, M, Q and H leave every level button unselected.
            case "L":
                tvLevelL.setSelected(true);
                break;
            case "M":
                tvLevelM.setSelected(true);
                break;
            case "Q":
                tvLevelQ.setSelected(true);
                break;
            case "H":
                tvLevelH.setSelected(true);
                break;
        }
        // Each spacing tap stores "0", "2" or "4" and selects only its own button.
        tvSpace0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.spacing = "0";
                tvSpace0.setSelected(true);
                tvSpace2.setSelected(false);
                tvSpace4.setSelected(false);
            }
        });
        tvSpace2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.spacing = "2";
                tvSpace0.setSelected(false);
                tvSpace2.setSelected(true);
                tvSpace4.setSelected(false);
            }
        });
        tvSpace4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.spacing = "4";
                tvSpace0.setSelected(false);
                tvSpace2.setSelected(false);
                tvSpace4.setSelected(true);
            }
        });

        // Each level tap stores its letter and selects only its own button.
        tvLevelL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.correctionLevel="L";
                tvLevelL.setSelected(true);
                tvLevelM.setSelected(false);
                tvLevelQ.setSelected(false);
                tvLevelH.setSelected(false);
            }
        });
        tvLevelM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.correctionLevel="M";
                tvLevelL.setSelected(false);
                tvLevelM.setSelected(true);
                tvLevelQ.setSelected(false);
                tvLevelH.setSelected(false);
            }
        });
        tvLevelQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.correctionLevel="Q";
                tvLevelL.setSelected(false);
                tvLevelM.setSelected(false);
                tvLevelQ.setSelected(true);
                tvLevelH.setSelected(false);
            }
        });
        tvLevelH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.correctionLevel="H";
                tvLevelL.setSelected(false);
                tvLevelM.setSelected(false);
                tvLevelQ.setSelected(false);
                tvLevelH.setSelected(true);
            }
        });

        //确定按钮
        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spacing string goes in the callback's second parameter, which editQrcode
                // receives as its style.
                alertDialog.dismiss();
                qrCodeStyleCallback.onStyleChange(info.correctionLevel, info.spacing);
            }
        });
    }


    /**
     * 填充是否
     */
    private void showFillDialog(final FillCallback fillCallback) {
        // Switches the shape's fill flag. Taps write info.fill at once, and Confirm passes the
        // final value to the callback.
        final AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_fill_setting_layout);
        final LinearLayout llFill = alertDialog.findViewById(R.id.llFill);
        final LinearLayout llNoFill = alertDialog.findViewById(R.id.llNoFill);
        final ImageView ivFill = alertDialog.findViewById(R.id.ivFill);
        final ImageView ivNoFill = alertDialog.findViewById(R.id.ivNoFill);
        // The live tag of the selected sticker.
        final Template.Info info = StickerHelper.getInstance().getTag();
        //当前的状态
        if (info.fill) {
            ivFill.setSelected(true);
            ivNoFill.setSelected(false);
        } else {
            ivFill.setSelected(false);
            ivNoFill.setSelected(true);
        }
        // The two rows are mutually exclusive; each sets fill and both markers.
        llFill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.fill = true;
                ivFill.setSelected(true);
                ivNoFill.setSelected(false);
            }
        });
        llNoFill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.fill = false;
                ivFill.setSelected(false);
                ivNoFill.setSelected(true);
            }
        });
        //确定按钮
        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                fillCallback.onChange(info.fill);
            }
        });

    }


    /**
     * 其他设置项目的弹出框
     */
    private void showOtherSettingDialog(final OtherSettingCallback otherSettingCallback) {
        // Toggles the selected sticker's locked and printable flags in its tag. Without a
        // selection it returns before any dialog is built.
        final Template.Info tag = StickerHelper.getInstance().getTag();
        if (tag == null) return;
        final AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_other_setting_layout);
        final ImageView ivLockSticker = alertDialog.findViewById(R.id.ivLockSticker);
        final ImageView ivJoinPrint = alertDialog.findViewById(R.id.ivJoinPrint);
        //当前的锁定和打印状态
        ivLockSticker.setSelected(tag.locked);
        ivJoinPrint.setSelected(tag.printable);

        alertDialog.findViewById(R.id.llLockSticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggles write the tag directly, so they stay even if the dialog is
                // dismissed.
                tag.locked = !tag.locked;
                ivLockSticker.setSelected(tag.locked);
            }
        });
        alertDialog.findViewById(R.id.llJoinPrint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // printable lives only in the tag; the callback receives it but does not apply it.
                tag.printable = !tag.printable;
                ivJoinPrint.setSelected(tag.printable);
            }
        });

        //取消按钮
        alertDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        //确定按钮
        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Confirm reports both flags. The caller applies the lock only.
                otherSettingCallback.onChange(tag.locked, tag.printable);
            }
        });
    }

    /**
     * 文字粗细、字体的设置
     */
    private void showTextFontDialog(final TextFontEntry textFontEntry, final FontCallback fontCallback) {
        // Edits font style, file, size and alignment on a TextFontEntry and applies it with
        // editStickerFont on Confirm. The size is shown in millimetres, undoing both the
        // conversion and the sticker's horizontal scale (barcodes skip the scale). The chosen size
        // is converted back the same way.
        final AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_text_font_layout);

        final TextView tvTextFontSize = alertDialog.findViewById(R.id.tvFontSize);
        final ImageView ivBoldLine = alertDialog.findViewById(R.id.ivBoldLine);
        final ImageView ivItalicLine = alertDialog.findViewById(R.id.ivItalicLine);
        final ImageView ivBottomLine = alertDialog.findViewById(R.id.ivBottomLine);
        final ImageView ivDelLine = alertDialog.findViewById(R.id.ivDelLine);
        final TextView tvGravityLeft = alertDialog.findViewById(R.id.tvGravityLeft);
        final TextView tvTextFontName = alertDialog.findViewById(R.id.tvTextFontName);
        final TextView tvGravityRight = alertDialog.findViewById(R.id.tvGravityRight);
        final TextView tvGravityCenter = alertDialog.findViewById(R.id.tvGravityCenter);
        // The toggles start from the entry's current style flags.
        ivBoldLine.setSelected(textFontEntry.bold);
        ivItalicLine.setSelected(textFontEntry.italic);
        ivBottomLine.setSelected(textFontEntry.underline);
        ivDelLine.setSelected(textFontEntry.strike);
        tvTextFontName.setText(TextUtils.isEmpty(textFontEntry.fontName) ? getResources().getString(R.string.default_font) : textFontEntry.fontName);

        //更改字体
        alertDialog.findViewById(R.id.llFont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //需要点击跳转到字体选择界面
                Intent intent = new Intent(mContext, FontManagerActivity.class);
                // The "extra_name" flag opens FontManagerActivity in picking mode. The result
                // comes back to onActivityResult as request 110.
                intent.putExtra("extra_name", true);
                startActivityForResult(intent, 110);
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                typefaceCallback = null;
            }
        });

        /**
         * 更新文字回调
         */
        typefaceCallback = new TypefaceCallback() {
            // The font file path is the "fonts" folder plus the font's hash; the display name and
            // English name are copied as well.
            @Override
            public void onChange(FontInfo fontInfo) {
                if (tvTextFontName != null) {
                    tvTextFontName.setText(fontInfo.name);
                    // The file name is the hash, with no extension added.
                    textFontEntry.font = FileUtils.getFilePath("fonts") + fontInfo.hash;
                    textFontEntry.fontName = fontInfo.name;
                    textFontEntry.fontNameEn = fontInfo.name_en;
                }
            }
        };
        /**
         * 更新字体大小
         */
        int fontsizeDisplay = 1;
        float scaleX = 1.0f;
        Sticker sticker = StickerHelper.getInstance().getSelectSticker();
        // Non-barcode stickers divide out their horizontal matrix scale. Example: fontSize 40 px,
        // scaleX 1.5 and conversion 20 gives round(60 / 20) = 3 mm.
        if (!(sticker instanceof BarCodeSticker)) {
            scaleX = sticker.getMatrixScaleX(sticker.getMatrix());
            // The size shown is what appears on paper after scaling.
            fontsizeDisplay = Math.round(textFontEntry.fontSize * scaleX / conversion);
            tvTextFontSize.setText(String.valueOf(fontsizeDisplay));
        } else {
            //缩放需要设置。比例换算
            fontsizeDisplay = Math.round(textFontEntry.fontSize / conversion);
            tvTextFontSize.setText(String.valueOf(fontsizeDisplay));
        }
        // Final copies so the inner listener can read them.
        final int finalFontsizeDisplay = fontsizeDisplay;
        final float finalScaleX = scaleX;
        alertDialog.findViewById(R.id.llFontSize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //需要更改xy的比例这个倍数比例是 原始文档的多少倍对应到当前的屏幕文档上面
                showEditNumberDialog(getResources().getString(R.string.font_size), String.valueOf(finalFontsizeDisplay), "1-10", 1, 10, new TextChangeCallback() {
                    @Override
                    public void onChange(String text) {
                        tvTextFontSize.setText(text);
                        // The input is limited to 1 to 10 mm and converted to pixels, for example
                        // 3 × 20 = 60.
                        int fontSizeChange = Math.round(Integer.parseInt(text)*conversion);
                        if (!(sticker instanceof BarCodeSticker)) {
                            // Dividing by the scale keeps the printed size at the typed value: 60
                            // / 1.5 gives a stored 40.
                            textFontEntry.fontSize=fontSizeChange/finalScaleX;
                        }else{
                            // Barcodes store the converted size as it is.
                            textFontEntry.fontSize=fontSizeChange;
                        }
                    }
                });
            }
        });
        //加粗状态
        alertDialog.findViewById(R.id.llBoldLine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each style toggle flips its flag and its marker.
                textFontEntry.bold = !textFontEntry.bold;
                ivBoldLine.setSelected(textFontEntry.bold);
            }
        });
        alertDialog.findViewById(R.id.llItalicLine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textFontEntry.italic = !textFontEntry.italic;
                ivItalicLine.setSelected(textFontEntry.italic);
            }
        });
        alertDialog.findViewById(R.id.llBottomLine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textFontEntry.underline = !textFontEntry.underline;
                ivBottomLine.setSelected(textFontEntry.underline);

            }
        });
        alertDialog.findViewById(R.id.llDelLine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textFontEntry.strike = !textFontEntry.strike;
                ivDelLine.setSelected(textFontEntry.strike);

            }
        });
        //当前居中方式
        if (textFontEntry.gravity == Gravity.LEFT)
            tvGravityLeft.setSelected(true);
        else if (textFontEntry.gravity == Gravity.RIGHT)
            tvGravityRight.setSelected(true);
        else if (textFontEntry.gravity == Gravity.CENTER)
            tvGravityCenter.setSelected(true);
        // The taps store the same Gravity values the checks above test. Any other stored gravity
        // leaves all three options unselected.
        alertDialog.findViewById(R.id.tvGravityLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textFontEntry.gravity = Gravity.LEFT;
                tvGravityLeft.setSelected(true);
                tvGravityRight.setSelected(false);
                tvGravityCenter.setSelected(false);
            }
        });
        alertDialog.findViewById(R.id.tvGravityRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textFontEntry.gravity = Gravity.RIGHT;
                tvGravityLeft.setSelected(false);
                tvGravityRight.setSelected(true);
                tvGravityCenter.setSelected(false);
            }
        });
        alertDialog.findViewById(R.id.tvGravityCenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textFontEntry.gravity = Gravity.CENTER;
                tvGravityLeft.setSelected(false);
                tvGravityRight.setSelected(false);
                tvGravityCenter.setSelected(true);
            }
        });
        //确定按钮

        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Only Confirm applies the entry, so Cancel discards every change made in this
                // dialog.
                StickerHelper.getInstance().editStickerFont(textFontEntry);
            }
        });
        // This replaces the dismiss listener set above, so it clears typefaceCallback too.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                typefaceCallback = null;
            }
        });
    }

    /**
     * 设置文本布局参数
     */
    private void showTextSettingDialog(TextSettingEntry entry) {
        // Edits word spacing in steps of 0.1, line spacing in whole steps, and word wrap. The
        // current values live in the two text views' tags as strings; Confirm reads those tags and
        // calls editTextSetting.
        AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_text_setting_layout);
        TextView btnWordSpaceSub = alertDialog.findViewById(R.id.tvWordSapceSub);
        TextView tvWordSapce = alertDialog.findViewById(R.id.tvWordSapce);
        TextView btnWordSpaceAdd = alertDialog.findViewById(R.id.tvWordSapceAdd);

        TextView btnLineSpaceSub = alertDialog.findViewById(R.id.tvLineSapceSub);
        TextView tvLineSapce = alertDialog.findViewById(R.id.tvLineSapce);
        TextView btnLineSpaceAdd = alertDialog.findViewById(R.id.tvLineSapceAdd);
        ImageView ivAutoNextLine = alertDialog.findViewById(R.id.ivAutoNextLine);

        // The tag mirrors the text and is the value that is read back.
        tvWordSapce.setText(entry.spacing);
        tvWordSapce.setTag(entry.spacing);

        tvLineSapce.setText(entry.lineSpacing);
        tvLineSapce.setTag(entry.lineSpacing);

        // Word wrap is held only in the marker's selected state.
        ivAutoNextLine.setSelected(entry.wordWrap);

        // 文本间距可精确到小数点后一位
        btnWordSpaceSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must be a numeric string.
                float wordSpace = Float.valueOf((String) tvWordSapce.getTag());
                // At 0 or below the minus button does nothing.
                if (wordSpace <= 0) {
                    return;
                }

                // Rounding through tenths removes float noise: 0.3 − 0.1 gives 0.2 rather than
                // 0.19999. Starting at 0.1, one tap reaches 0.0, and the check above then blocks
                // any further taps.
                float wordSpaceResult = Math.round((float) (wordSpace - 0.1) * 10) / 10f;
                tvWordSapce.setText(String.valueOf(wordSpaceResult));
                tvWordSapce.setTag(String.valueOf(wordSpaceResult));
            }
        });

        btnWordSpaceAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float wordSpace = Float.valueOf((String) tvWordSapce.getTag());
                // Plus has no upper limit: 0.2 becomes 0.3.
                float wordSpaceResult = Math.round((float) (wordSpace + 0.1) * 10) / 10f;
                tvWordSapce.setText(String.valueOf(wordSpaceResult));
                tvWordSapce.setTag(String.valueOf(wordSpaceResult));
            }
        });


        btnLineSpaceSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float lineSpace = Float.valueOf((String) tvLineSapce.getTag());
                if (lineSpace <= 0) {
                    return;
                }
                // Math.round returns a whole number that is stored as a float, so 3.0 becomes
                // "2.0" and 1.5 becomes "1.0".
                float lineSpaceResult = Math.round(lineSpace - 1);
                tvLineSapce.setText(String.valueOf(lineSpaceResult));
                tvLineSapce.setTag(String.valueOf(lineSpaceResult));
            }
        });

        btnLineSpaceAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float lineSpace = Float.valueOf((String) tvLineSapce.getTag());
                // 2.0 becomes "3.0", with no upper limit.
                float lineSpaceResult = Math.round(lineSpace + 1);
                tvLineSapce.setText(String.valueOf(lineSpaceResult));
                tvLineSapce.setTag(String.valueOf(lineSpaceResult));
            }
        });

        // 自动换行切换
        alertDialog.findViewById(R.id.llAutoNextLine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wrap is switched in the view only; the tag is not touched until Confirm.
                ivAutoNextLine.setSelected(!ivAutoNextLine.isSelected());
            }
        });

        // 确定
        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The settings are read from the tags and the marker, not from the entry.
                String spacing = (String) tvWordSapce.getTag();
                String lineSpacing = (String) tvLineSapce.getTag();
                boolean wordWrap = ivAutoNextLine.isSelected();

                // All three values reach the selected sticker together.
                StickerHelper.getInstance().editTextSetting(spacing, lineSpacing, wordWrap);
            }
        });

        // 取消
        alertDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 设置虚线对话框
     */
    private void showDottedLineDialog(final int value, final DottedLineCallback dottedLineCallback) {
        // Bottom sheet for a dash interval. newWidth is an array so the inner callback can update
        // it, and Confirm parses it and reports it as an integer.
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.dialog_style).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_dotted_line_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);


        final TextView tvDottedLineIntervalWidth = window.findViewById(R.id.tvDottedLineIntervalWidth);
        tvDottedLineIntervalWidth.setText(String.valueOf(value));
        // Starts at the passed value, so Confirm without an edit returns the original number.
        final String[] newWidth = new String[]{String.valueOf(value)};

        window.findViewById(R.id.llDottedLineIntervalWidth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The editor always opens with the original value, even after an earlier edit in
                // the same dialog.
                showEditDialog(getResources().getString(R.string.edit_dotted_line_interval),
                        1, value + "", "1-80", new TextChangeCallback() {
                            @Override
                            public void onChange(String txt) {
                                KLog.d(txt);
                                newWidth[0] = txt;
                                tvDottedLineIntervalWidth.setText(newWidth[0]);
                            }
                        }
                );
            }
        });

        // 取消
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // 确定
        window.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                // newWidth[0] must hold digits here for Integer.valueOf.
                dottedLineCallback.onDottedLineInterval(Integer.valueOf(newWidth[0]));
            }
        });
    }

    /**
     * 设置条码风格
     */
    private void showCodeStyleDialog(final CodeStyleCallback codeStyleCallback) {
        // Sets the barcode caption position and encoding mode. The position is 0, Gravity.TOP or
        // Gravity.BOTTOM, matching the three style buttons, and the mode comes from the format
        // list. Confirm passes both to editBarcode.
        final AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_code_style_layout);
        TextView tvCodeStyle = alertDialog.findViewById(R.id.tvCodeStyle);

        Template.Info info = StickerHelper.getInstance().getTag();

        // One-element arrays let the inner listeners change these values.
        final String[] modeString = new String[]{info.mode};
        final int[] textPositionG = new int[]{info.textPositionG};

        // A position other than the three known values leaves every style button unselected.
        switch (textPositionG[0]) {
            case Gravity.BOTTOM:
                alertDialog.findViewById(R.id.tvCodeStyle3).setSelected(true);
                break;
            case Gravity.TOP:
                alertDialog.findViewById(R.id.tvCodeStyle2).setSelected(true);
                break;
            case 0:
                alertDialog.findViewById(R.id.tvCodeStyle1).setSelected(true);
                break;
        }

        tvCodeStyle.setText(modeString[0]);

        // Converts the picked format string with getBarcodeFormatMode and shows the result.
        final CodeModeCallback codeModeCallback = new CodeModeCallback() {
            @Override
            public void onCodeFormat(String mode) {
                // What the tag stores is the converted mode.
                modeString[0] = StickerHelper.getInstance().getBarcodeFormatMode(mode);
                tvCodeStyle.setText(modeString[0]);
            }
        };

        // 确定
        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Confirm reports the position first, then the mode.
                codeStyleCallback.onStyleChange(textPositionG[0], modeString[0]);
            }
        });


        alertDialog.findViewById(R.id.tvCodeStyle1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the button used for a caption at neither top nor bottom.
                textPositionG[0] = 0;
                alertDialog.findViewById(R.id.tvCodeStyle1).setSelected(true);
                alertDialog.findViewById(R.id.tvCodeStyle2).setSelected(false);
                alertDialog.findViewById(R.id.tvCodeStyle3).setSelected(false);

            }
        });

        alertDialog.findViewById(R.id.tvCodeStyle2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textPositionG[0] = Gravity.TOP;
                alertDialog.findViewById(R.id.tvCodeStyle1).setSelected(false);
                alertDialog.findViewById(R.id.tvCodeStyle2).setSelected(true);
                alertDialog.findViewById(R.id.tvCodeStyle3).setSelected(false);
            }
        });

        alertDialog.findViewById(R.id.tvCodeStyle3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textPositionG[0] = Gravity.BOTTOM;
                alertDialog.findViewById(R.id.tvCodeStyle1).setSelected(false);
                alertDialog.findViewById(R.id.tvCodeStyle2).setSelected(false);
                alertDialog.findViewById(R.id.tvCodeStyle3).setSelected(true);
            }
        });

        // The mode row opens the format list for the same tag.
        alertDialog.findViewById(R.id.tvCodeStyle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCodeFormatDialog(info, codeModeCallback);
            }
        });
    }


    /**
     * 编码格式
     */
    private void showCodeFormatDialog(Template.Info info, CodeModeCallback codeModeCallback) {
        // Lists eight ZXing barcode formats, each turned into a mode string, as single-choice
        // rows.
        final AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_code_format_layout);


        // The order here is the order shown and the index the adapter reports.
        BarcodeFormat barcodeFormats[] = new BarcodeFormat[]{
                BarcodeFormat.CODE_128,
                BarcodeFormat.CODE_39,
                BarcodeFormat.ITF,
                BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8,
                BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E,
                BarcodeFormat.CODE_93};

        // The shown strings come from getBarcodeFormatToMode, which is the form that onCodeFormat
        // converts back.
        List<String> codeFormatList = new ArrayList<>();
        for (int i = 0; i < barcodeFormats.length; i++) {
            codeFormatList.add(StickerHelper.getInstance().getBarcodeFormatToMode(barcodeFormats[i]));
        }

        RecyclerView recyclerView = alertDialog.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        final SelectAdapter selectAdapter = new SelectAdapter(R.layout.item_selector_layout, codeFormatList);

        recyclerView.setAdapter(selectAdapter);

        selectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap only marks the row; nothing is reported until Confirm.
                selectAdapter.setSelectIndex(position);
            }
        });

        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                List items = selectAdapter.getData();
                int selectIndex = selectAdapter.getSelectIndex();
                // Only a picked row reaches the callback; -1 means none was picked.
                if (selectIndex >= 0 && selectIndex < items.size()) {
                    codeModeCallback.onCodeFormat((String) items.get(selectIndex));
                }
            }
        });
    }


    /**
     * 显示位置选择框
     */
    private void showPositionDialog(final PositionCallback callback) {
        // Shows the selected sticker's width and margins in millimetres and its centring flags.
        // Edits go into a PositionSetEntry that holds only the fields that changed; Confirm passes
        // it to editPosition when anything changed. Table stickers hide the size rows.
        AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_text_position_layout);
        final TextView tvStickerWidth = alertDialog.findViewById(R.id.tvStickerWidth);
        final LinearLayout llStickerWidth = alertDialog.findViewById(R.id.llStickerWidth);
        final LinearLayout llStickerHeight = alertDialog.findViewById(R.id.llStickerHeight);
        final TextView tvStickerHeight = alertDialog.findViewById(R.id.tvStickerHeight);
        final TextView tvMarginLeft = alertDialog.findViewById(R.id.tvMarginLeft);
        final TextView tvMarginTop = alertDialog.findViewById(R.id.tvMarginTop);

        final ImageView ivCVSelector = alertDialog.findViewById(R.id.ivCVSelector);
        final ImageView ivCHSelector = alertDialog.findViewById(R.id.ivCHSelector);

        // Without a tag it returns, leaving the empty dialog already shown by getDefaultDialog.
        Template.Info info = StickerHelper.getInstance().getTag();
        if (info == null) {
            return;
        }

        Sticker sticker = StickerHelper.getInstance().getSelectSticker();
        // The sticker's position is updated in its tag before the margins below are read.
        StickerHelper.getInstance().updateStickerPosition(sticker);

        // Every field starts unset, and hasChanged is true once any field is set.
        final PositionSetEntry positionSetEntry = new PositionSetEntry();


        // Tables hide width and height, since their size comes from the rows and columns.
        if ("table".equals(info.type)) {
            llStickerWidth.setVisibility(View.GONE);
            llStickerHeight.setVisibility(View.GONE);
        }

        ivCVSelector.setSelected(info.centerVertical);
        ivCHSelector.setSelected(info.centerHorizontal);

        // The width shown includes the sticker's horizontal scale. A 400 px tag width at scale 1.5
        // is 600 px, which covert turns into millimetres.
        float wScaleX = sticker.getMatrixScaleX(sticker.getMatrix());

        // The width is rounded to whole pixels before conversion.
        final String width = "" + (StickerHelper.getInstance().covert(Math.round(wScaleX * info.width)));
        tvStickerWidth.setText(getResources().getString(R.string.string_mm_tail, width));

        // The margins are converted without any scale factor.
        final String marginLeft = "" + StickerHelper.getInstance().covert(info.marginLeft);
        tvMarginLeft.setText(getResources().getString(R.string.string_mm_tail, marginLeft));

        final String marginTop = "" + StickerHelper.getInstance().covert(info.marginTop);
        tvMarginTop.setText(getResources().getString(R.string.string_mm_tail, marginTop));

        // 垂直居中切换，未修改过时先取原值再取反
        alertDialog.findViewById(R.id.llCVSelector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap reads the tag's flag, so a sticker centred vertically becomes
                // uncentred. Later taps flip the entry's own value.
                if (positionSetEntry.getCenterVertical() == null) {
                    positionSetEntry.setCenterVertical(info.centerVertical);
                }
                positionSetEntry.setCenterVertical(!positionSetEntry.getCenterVertical());
                ivCVSelector.setSelected(positionSetEntry.getCenterVertical());
            }
        });
        // 水平居中切换
        alertDialog.findViewById(R.id.llCHSelector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positionSetEntry.getCenterHorizontal() == null) {
                    positionSetEntry.setCenterHorizontal(info.centerHorizontal);
                }
                positionSetEntry.setCenterHorizontal(!positionSetEntry.getCenterHorizontal());
                ivCHSelector.setSelected(positionSetEntry.getCenterHorizontal());
            }
        });

        // 调整宽度
        alertDialog.findViewById(R.id.llStickerWidth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Width ranges from 0 to the label width in millimetres and is stored in pixels.
                showEditNumberDialog(getResources().getString(R.string.width), width,
                        getResources().getString(R.string.can_not_large_than_bg_width, templateCanvas.width),
                        0,
                        templateCanvas.width,
                        new TextChangeCallback() {
                            @Override
                            public void onChange(String txt) {
                                tvStickerWidth.setText(getResources().getString(R.string.string_mm_tail, txt));

                                // The text view shows millimetres, while the entry holds the
                                // converted pixels.
                                positionSetEntry.setWidth(StickerHelper.getInstance().coverted(Integer.parseInt(txt)));
                            }
                        });
            }
        });

        // 调整高度
        alertDialog.findViewById(R.id.llStickerHeight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The height editor opens empty, because the dialog shows no current height.
                showEditNumberDialog(getResources().getString(R.string.height), "",
                        getResources().getString(R.string.can_not_large_than_bg_height, templateCanvas.height),
                        0,
                        templateCanvas.height,
                        new TextChangeCallback() {
                            @Override
                            public void onChange(String txt) {
                                tvStickerHeight.setText(getResources().getString(R.string.string_mm_tail, txt));
                                positionSetEntry.setHeight(StickerHelper.getInstance().coverted(Integer.parseInt(txt)));
                            }
                        });
            }
        });

        // 判定是否是文本
        if (StickerHelper.getInstance().getSelectSticker() instanceof NewTextSticker) {
            // Must follow the setOnClickListener call above, because setting a listener makes a
            // view clickable again. For text stickers the height row stays inert.
            llStickerHeight.setClickable(false);
        } else {
            llStickerHeight.setClickable(true);
        }


        // 调整左间距
        alertDialog.findViewById(R.id.llMarginLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNumberDialog(getResources().getString(R.string.margin_left), marginLeft,
                        getResources().getString(R.string.can_not_large_than_bg_width, templateCanvas.width), 0,
                        templateCanvas.width, new TextChangeCallback() {
                            @Override
                            public void onChange(String txt) {
                                // Setting a left margin switches off horizontal centring, since a
                                // fixed margin and centring conflict.
                                positionSetEntry.setMarginLeft(StickerHelper.getInstance().coverted(Integer.parseInt(txt)));
                                // The centre marker is updated to match.
                                positionSetEntry.setCenterHorizontal(false);
                                tvMarginLeft.setText(getResources().getString(R.string.string_mm_tail,
                                        StickerHelper.getInstance().covert(positionSetEntry.getMarginLeft().intValue())));

                                ivCHSelector.setSelected(positionSetEntry.getCenterHorizontal());
                            }
                        });
            }
        });

        // 调整上间距
        alertDialog.findViewById(R.id.llMarginTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNumberDialog(getResources().getString(R.string.margin_top), marginTop,
                        getResources().getString(R.string.can_not_large_than_bg_height, templateCanvas.height), 0,
                        templateCanvas.height, new TextChangeCallback() {
                            @Override
                            public void onChange(String txt) {
                                positionSetEntry.setMarginTop(StickerHelper.getInstance().coverted(Integer.parseInt(txt)));
                                positionSetEntry.setCenterVertical(false);
                                tvMarginTop.setText(getResources().getString(R.string.string_mm_tail,
                                        StickerHelper.getInstance().covert(positionSetEntry.getMarginTop().intValue())));

                                ivCVSelector.setSelected(positionSetEntry.getCenterVertical());
                            }
                        });
            }
        });

        // 完成
        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // An untouched dialog applies nothing.
                if (positionSetEntry.hasChanged()) {
                    StickerHelper.getInstance().editPosition(positionSetEntry);
                }
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Position dialog for several stickers at once. It reuses the single layout with every field
     * blank, and the centring toggles start from false rather than from any sticker. Confirm
     * passes the changed fields to editPosition.
     */
    private void showMultiChoicePositionDialog(PositionCallback positionCallback) {

        AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_text_position_layout);
        TextView tvStickerWidth = alertDialog.findViewById(R.id.tvStickerWidth);
        LinearLayout llStickerWidth = alertDialog.findViewById(R.id.llStickerWidth);
        LinearLayout llStickerHeight = alertDialog.findViewById(R.id.llStickerHeight);
        TextView tvStickerHeight = alertDialog.findViewById(R.id.tvStickerHeight);
        TextView tvMarginLeft = alertDialog.findViewById(R.id.tvMarginLeft);
        TextView tvMarginTop = alertDialog.findViewById(R.id.tvMarginTop);
        ImageView ivCVSelector = alertDialog.findViewById(R.id.ivCVSelector);
        ImageView ivCHSelector = alertDialog.findViewById(R.id.ivCHSelector);

        // Every field starts unset, as in the single-sticker dialog.
        final PositionSetEntry positionSetEntry = new PositionSetEntry();

        // No current values are shown, because the chosen stickers can differ.
        ivCVSelector.setSelected(false);
        ivCHSelector.setSelected(false);
        tvStickerWidth.setText("");
        tvMarginLeft.setText("");
        tvMarginTop.setText("");

        alertDialog.findViewById(R.id.llCVSelector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap turns centring on, since it starts from false.
                if (positionSetEntry.getCenterVertical() == null) {
                    positionSetEntry.setCenterVertical(false);
                }

                positionSetEntry.setCenterVertical(!positionSetEntry.getCenterVertical());
                ivCVSelector.setSelected(positionSetEntry.getCenterVertical());

            }
        });

        alertDialog.findViewById(R.id.llCHSelector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positionSetEntry.getCenterHorizontal() == null) {
                    positionSetEntry.setCenterHorizontal(false);
                }

                positionSetEntry.setCenterHorizontal(!positionSetEntry.getCenterHorizontal());
                ivCHSelector.setSelected(positionSetEntry.getCenterHorizontal());

            }
        });

        alertDialog.findViewById(R.id.llStickerWidth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Width is limited to the label width, as in the single dialog.
                showEditNumberDialog(getResources().getString(R.string.width), "", getResources().getString(R.string.can_not_large_than_bg_width, templateCanvas.width), 0, templateCanvas.width, new TextChangeCallback() {
                    @Override
                    public void onChange(String s) {
                        tvStickerWidth.setText(getResources().getString(R.string.string_mm_tail, s));
                        positionSetEntry.setWidth(StickerHelper.getInstance().coverted(Integer.parseInt(s)));
                    }
                });
            }
        });

        alertDialog.findViewById(R.id.llStickerHeight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNumberDialog(getResources().getString(R.string.height), "", getResources().getString(R.string.can_not_large_than_bg_height, templateCanvas.height), 0, templateCanvas.height, new TextChangeCallback() {
                    @Override
                    public void onChange(String s) {
                        tvStickerHeight.setText(getResources().getString(R.string.string_mm_tail, s));
                        positionSetEntry.setHeight(StickerHelper.getInstance().coverted(Integer.parseInt(s)));
                    }
                });
            }
        });
        // The height row is made unclickable after its listener, for the same reason as in the
        // single dialog.
        if (StickerHelper.getInstance().getSelectSticker() instanceof NewTextSticker) {
            llStickerHeight.setClickable(false);
        } else {
            llStickerHeight.setClickable(true);
        }

        alertDialog.findViewById(R.id.llMarginLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNumberDialog(getResources().getString(R.string.margin_left), "", getResources().getString(R.string.can_not_large_than_bg_width, templateCanvas.width), 0, templateCanvas.width, new TextChangeCallback() {
                    @Override
                    public void onChange(String s) {
                        // A left margin clears horizontal centring, as in the single dialog.
                        positionSetEntry.setMarginLeft(StickerHelper.getInstance().coverted(Integer.parseInt(s)));
                        positionSetEntry.setCenterHorizontal(false);
                        tvMarginLeft.setText(getResources().getString(R.string.int_mm_tail, StickerHelper.getInstance().covert(positionSetEntry.getMarginLeft())));
                        ivCHSelector.setSelected(positionSetEntry.getCenterHorizontal());
                    }
                });
            }
        });
        alertDialog.findViewById(R.id.llMarginTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNumberDialog(getResources().getString(R.string.margin_top), "", getResources().getString(R.string.can_not_large_than_bg_height, templateCanvas.height), 0, templateCanvas.height, new TextChangeCallback() {
                    @Override
                    public void onChange(String s) {
                        positionSetEntry.setMarginTop(StickerHelper.getInstance().coverted(Integer.parseInt(s)));
                        positionSetEntry.setCenterVertical(false);
                        tvMarginTop.setText(getResources().getString(R.string.int_mm_tail, StickerHelper.getInstance().covert(positionSetEntry.getMarginTop())));
                        ivCVSelector.setSelected(positionSetEntry.getCenterVertical());
                    }
                });
            }
        });
        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Only changed fields are applied.
                if (positionSetEntry.hasChanged()) {
                    StickerHelper.getInstance().editPosition(positionSetEntry);
                }
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * Picks 0, 90, 180 or 270 degrees, or opens a number editor limited to 0 to 360. The starting
     * angle comes from getTagAngle, and any other value preselects "other". Confirm passes the
     * chosen angle to the callback.
     */
    private void showAngleDialog(AngleCallback angleCallback) {
        AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_text_angle_layout);

        TextView angel0 = alertDialog.findViewById(R.id.tvAngle0);
        TextView angel90 = alertDialog.findViewById(R.id.tvAngle90);
        TextView angel180 = alertDialog.findViewById(R.id.tvAngle180);
        TextView angel270 = alertDialog.findViewById(R.id.tvAngle270);
        TextView angelohter = alertDialog.findViewById(R.id.tvAngleOther);
        // A one-element array so the listeners can replace the value.
        final int[] angle = {StickerHelper.getInstance().getTagAngle()};
        switch (angle[0]) {
            case 0:
                angel0.setSelected(true);
                break;
            case 90:
                angel90.setSelected(true);
                break;
            case 180:
                angel180.setSelected(true);
                break;
            case 270:
                angel270.setSelected(true);
                break;
            // For example, 45 marks "other", and Confirm without a change keeps 45.
            default:
                angelohter.setSelected(true);
                break;

        }


        angel0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                angel0.setSelected(true);
                angel90.setSelected(false);
                angel180.setSelected(false);
                angel270.setSelected(false);
                angelohter.setSelected(false);
                angle[0] = 0;
            }
        });
        angel90.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                angel0.setSelected(false);
                angel90.setSelected(true);
                angel180.setSelected(false);
                angel270.setSelected(false);
                angelohter.setSelected(false);
                angle[0] = 90;
            }
        });
        angel180.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                angel0.setSelected(false);
                angel90.setSelected(false);
                angel180.setSelected(true);
                angel270.setSelected(false);
                angelohter.setSelected(false);
                angle[0] = 180;
            }
        });
        angel270.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                angel0.setSelected(false);
                angel90.setSelected(false);
                angel180.setSelected(false);
                angel270.setSelected(true);
                angelohter.setSelected(false);
                angle[0] = 270;
            }
        });
        angelohter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                angel0.setSelected(false);
                angel90.setSelected(false);
                angel180.setSelected(false);
                angel270.setSelected(false);
                angelohter.setSelected(true);

                // The editor starts at the current angle, so 360 and 0 can both be entered.
                showEditNumberDialog(getResources().getString(R.string.other_angel), angle[0] + "", "0~360", 0, 360, new TextChangeCallback() {
                    @Override
                    public void onChange(String s) {
                        angle[0] = Integer.parseInt(s);
                    }
                });
            }
        });

        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Without a new choice, Confirm passes the starting angle back.
                angleCallback.onAngleChange(angle[0]);
            }
        });
    }

    /**
     * Edits how much the number in the selected text changes per step. Tables use their focused
     * cell. Confirm stores the step, removes any Excel binding from the sticker, restarts the
     * increment at the current index and, with a workbook bound, moves to the matching data row.
     */
    private void showTextIncrementingInputDialog() {
        Template.Info tag = StickerHelper.getInstance().getTag();
        if (tag == null) return;

        // Both a tag and a sticker are required; either missing ends the method without a dialog.
        Sticker selectSticker = StickerHelper.getInstance().getSelectSticker();

        if (selectSticker == null) {
            return;
        }

        String text;
        int[] number;
        // A table keeps a step per cell, so the focused cell's value and text are used.
        if ("table".equals(tag.type)) {
            TableSticker tableSticker = (TableSticker) selectSticker;
            TableTextEntry tableTextEntry = tableSticker.getFoucsTextEntry();
            number = new int[]{tableTextEntry.getIncrementing()};
            text = tableTextEntry.text;
        } else {
            number = new int[]{tag.incrementing};
            text = tag.text;
        }

        // -1 means the text has no number, such as "ABC"; "A12" passes.
        long numberFromString = StringUtil.getNumberFromString(text);

        // Without a number the message is shown and no dialog opens.
        if (numberFromString == -1L) {
            showMessage(getResources().getString(R.string.no_number_string_tips));
            return;
        }

        // Built by hand instead of with getDefaultDialog, so this layout's Cancel button is wired
        // below.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.dialog_style).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_input_incrementing_type_layout);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        TextView textView = window.findViewById(R.id.tvTextNumber);
        textView.setText("" + number[0]);

        window.findViewById(R.id.tvReduce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step cannot go below 0: at 0 the minus tap is undone at once.
                number[0]--;
                if (number[0] < 0) {
                    number[0]++;
                }
                textView.setText("" + number[0]);
            }
        });
        window.findViewById(R.id.tvIncrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number[0]++;
                textView.setText("" + number[0]);
            }
        });
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        window.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A table stores the step on its focused cell through setIncrementing; other
                // stickers store it in the tag.
                if ("table".equals(tag.type)) {
                    ((TableSticker) selectSticker).setIncrementing(number[0]);
                } else {
                    tag.incrementing = number[0];
                }
                // Setting a step drops the sticker's Excel column, so a sticker is fed by either
                // the increment or Excel.
                Sticker selectSticker = StickerHelper.getInstance().getSelectSticker();
                if (selectSticker != null) {
                    selectSticker.clearExcel();
                }
                // The index is read before the reset, and the Excel row follows it.
                int increaseIndex = stickerView.getIncreaseIndex();
                stickerView.resetIncrement(stickerView.getIncreaseIndex());
                // Example: index 3 moves the workbook to row 4. Row 0 holds the headers, so index
                // 0 pairs with row 1.
                if (excelSourceManager.isBindExcel()) {
                    excelSourceManager.moveIndex(increaseIndex + 1);
                }

                // The nav bar may appear now that a sticker increments.
                updateBrowserNav();
                stickerView.invalidate();
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Back opens the save-or-leave dialog and is consumed, so the screen never closes without
     * asking.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showBackTypeDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Chooses how an image is turned to grey. The four buttons set 0, 20, 50 or 100; the threshold
     * slider appears only for 50 and 100. Both values are kept in arrays and reach changeGrey on
     * Confirm.
     */
    private void showImageColorDialog(ColorCallback colorCallback) {
        AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_color_layout);

        TextView grayAll = alertDialog.findViewById(R.id.tvGreyAll);
        TextView tvGrey0 = alertDialog.findViewById(R.id.tvGrey0);
        TextView tvGrey256 = alertDialog.findViewById(R.id.tvGrey256);
        TextView tvGrey50 = alertDialog.findViewById(R.id.tvGrey50);
        RelativeLayout seekBarLL = alertDialog.findViewById(R.id.sbLL);
        TextView tvSkNumber = alertDialog.findViewById(R.id.tvSkNumber);
        SeekBar seekBar = alertDialog.findViewById(R.id.sbGrey);
        Template.Info info = StickerHelper.getInstance().getTag();
        // The tag stores gray as a fraction. 0.5 becomes 50 and selects the 50 button; a value
        // like 0.3 selects none.
        final int[] gray = {(int) (info.gray * 100)};
        final int[] threshold = {info.threshold};
        // Only 50 and 100 show the slider.
        switch (gray[0]) {
            case 0:
                tvGrey0.setSelected(true);
                seekBarLL.setVisibility(View.GONE);
                break;
            case 20:
                tvGrey256.setSelected(true);
                seekBarLL.setVisibility(View.GONE);
                break;
            case 50:
                tvGrey50.setSelected(true);
                seekBarLL.setVisibility(View.VISIBLE);
                break;
            case 100:
                grayAll.setSelected(true);
                seekBarLL.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The slider and its percentage label start at the tag's threshold.
        seekBar.setProgress(threshold[0]);
        tvSkNumber.setText(seekBar.getProgress() + "%");
        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorCallback.onChange(gray[0], threshold[0]);
                alertDialog.dismiss();
            }
        });
        grayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing 100 or 50 resets the slider to the tag's saved threshold.
                gray[0] = 100;
                seekBarLL.setVisibility(View.VISIBLE);
                seekBar.setProgress(info.threshold);
                tvGrey0.setSelected(false);
                tvGrey256.setSelected(false);
                tvGrey50.setSelected(false);
                grayAll.setSelected(true);
            }
        });
        tvGrey0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gray[0] = 0;
                seekBarLL.setVisibility(View.GONE);
                tvGrey0.setSelected(true);
                tvGrey256.setSelected(false);
                tvGrey50.setSelected(false);
                grayAll.setSelected(false);
            }
        });
        tvGrey256.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gray[0] = 20;
                seekBarLL.setVisibility(View.GONE);
                tvGrey0.setSelected(false);
                tvGrey256.setSelected(true);
                tvGrey50.setSelected(false);
                grayAll.setSelected(false);
            }
        });
        tvGrey50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gray[0] = 50;
                seekBarLL.setVisibility(View.VISIBLE);
                seekBar.setProgress(info.threshold);
                tvGrey0.setSelected(false);
                tvGrey256.setSelected(false);
                tvGrey50.setSelected(true);
                grayAll.setSelected(false);
            }
        });


        // onProgressChanged updates both the label and the pending threshold, so Confirm sends the
        // last slider value.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvSkNumber.setText(progress + "%");
                threshold[0] = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Save exits only after a successful save (saveToMy finishes on flag 1). Continue just closes
     * the dialog. Give up leaves without saving.
     */
    private void showBackTypeDialog() {
        AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_back_type_layout);
        alertDialog.findViewById(R.id.tvSaveMy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // On a failed save the editor stays open.
                saveToMy();
            }
        });
        alertDialog.findViewById(R.id.tvContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
        alertDialog.findViewById(R.id.tvGiveUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The activity closes with every unsaved change dropped.
                finish();
            }
        });

    }

    /**
     * One row for the row or column editors, filled through setValue with a number, a float and
     * the millimetre unit.
     */
    private TableConfigItemView getTableConfItemView(int index, float value) {
        TableConfigItemView tableConfigItemView = new TableConfigItemView(this);
        tableConfigItemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tableConfigItemView.setValue(index, value, getResources().getString(R.string.mm_unit));
        return tableConfigItemView;
    }

    //编辑子类型：表格
    private void showTableRowSetDialog(final TableCellCallback callback) {
        // Edits a table's row count and row heights in millimetres. Container child 0 is the count
        // control and children 1 to n are the rows, whose tags hold whole millimetres. Confirm
        // converts each tag to pixels and passes the array.
        Sticker sticker = StickerHelper.getInstance().getSelectSticker();
        if (sticker == null || !(sticker instanceof TableSticker)) return;
        // Row heights are in pixels and are turned into millimetres below.
        int[] rowHeights = ((TableSticker) sticker).getTag().rowHeights;
        final AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_container_layout);
        final LinearLayout llContainer = alertDialog.findViewById(R.id.container);

        // The sticker's vertical scale is passed to every row view.
        final float scaleY = sticker.getMatrixScaleY(sticker.getMatrix());
        TableConfigCtlView tableConfigCtlView = new TableConfigCtlView(this);
        tableConfigCtlView.setTitle(getResources().getString(R.string.row_number));
        tableConfigCtlView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tableConfigCtlView.setValue(rowHeights.length);
        tableConfigCtlView.setOnValueChangeListener(new TableConfigCtlView.OnValueChangeListener() {
            @Override
            public void onValueAdd(int newValue) {
                //add
                int rowHeight = 6;
                // A new row starts at 6 mm.
                TableConfigItemView tableConfItemView = getTableConfItemView(rowHeight, scaleY);
                tableConfItemView.setTitle(getResources().getString(R.string.that_row_height, newValue));
                tableConfItemView.setTag(rowHeight);
                // Inserted at the new count, which is the end: with rows 1 and 2 present, a count
                // of 3 goes in at index 3.
                llContainer.addView(tableConfItemView, newValue);
            }

            @Override
            public void onValueSub(int newValue) {
                // Going from 3 rows to 2 removes index 3, the last row.
                llContainer.removeViewAt(newValue + 1);
            }
        });
        llContainer.addView(tableConfigCtlView);
        // Each row is stored in millimetres; for example 120 px at 20 px per mm is stored as 6.
        for (int i = 0; i < rowHeights.length; i++) {
            // covert turns pixels into millimetres before the value is shown.
            int item = StickerHelper.getInstance().covert(rowHeights[i]);
            TableConfigItemView tableConfItemView = getTableConfItemView(item, scaleY);
            tableConfItemView.setTitle(getResources().getString(R.string.that_row_height, (i + 1)));
            tableConfItemView.setTag(item);
            llContainer.addView(tableConfItemView, i + 1);
        }

        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One entry per row view, skipping the control at index 0.
                int[] rowHeights = new int[llContainer.getChildCount() - 1];
                for (int i = 1; i < llContainer.getChildCount(); i++) {
                    int tag = (int) llContainer.getChildAt(i).getTag();
                    // Each tag must be an Integer; it is converted back to pixels.
                    rowHeights[i - 1] = StickerHelper.getInstance().coverted(tag);
                }
                callback.onChange(rowHeights);
                alertDialog.dismiss();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Same as the row dialog for columns, using the horizontal scale. A new column starts at 8 mm.
     */
    private void showTableColumnSetDialog(final TableCellCallback callback) {
        Sticker sticker = StickerHelper.getInstance().getSelectSticker();
        if (sticker == null || !(sticker instanceof TableSticker)) return;
        int[] columnWidths = ((TableSticker) sticker).getTag().columnWidths;
        final AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_container_layout);
        final LinearLayout llContainer = alertDialog.findViewById(R.id.container);

        final float scaleX = sticker.getMatrixScaleX(sticker.getMatrix());
        TableConfigCtlView tableConfigCtlView = new TableConfigCtlView(this);
        tableConfigCtlView.setTitle(getResources().getString(R.string.cloumn_number));
        tableConfigCtlView.setValue(columnWidths.length);
        tableConfigCtlView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tableConfigCtlView.setOnValueChangeListener(new TableConfigCtlView.OnValueChangeListener() {
            @Override
            public void onValueAdd(int newValue) {
                //add
                int columnWidth = 8;
                // New columns default to 8 mm.
                TableConfigItemView tableConfItemView = getTableConfItemView(columnWidth, scaleX);
                tableConfItemView.setTitle(getResources().getString(R.string.that_cloumn_width, newValue));
                tableConfItemView.setTag(columnWidth);
                llContainer.addView(tableConfItemView, newValue);
            }

            @Override
            public void onValueSub(int newValue) {
                // The last column view is removed, as with rows.
                llContainer.removeViewAt(newValue + 1);
            }
        });
        llContainer.addView(tableConfigCtlView);
        for (int i = 0; i < columnWidths.length; i++) {
            int item = StickerHelper.getInstance().covert(columnWidths[i]);
            TableConfigItemView tableConfItemView = getTableConfItemView(item, scaleX);
            tableConfItemView.setTitle(getResources().getString(R.string.that_cloumn_width, (i + 1)));
            tableConfItemView.setTag(item);
            llContainer.addView(tableConfItemView, i + 1);
        }

        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] columnWidths = new int[llContainer.getChildCount() - 1];
                for (int i = 1; i < llContainer.getChildCount(); i++) {
                    int tag = (int) llContainer.getChildAt(i).getTag();
                    columnWidths[i - 1] = StickerHelper.getInstance().coverted(tag);
                }
                callback.onChange(columnWidths);
                alertDialog.dismiss();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * The base class handles the event first; type 16386 only shows the locked-object message.
     */
    @Override
    public void onEvent(BaseEvent event) {
        super.onEvent(event);
        // No other event type is handled here.
        if (event.type == 16386) {
            showMessage(getResources().getString(R.string.object_locked));
        }
    }


    /**
     * Binds a workbook off the main thread. Key 105 releases the old binding, binds the new path
     * and moves to row 1. It then posts 106 with the result, and the main-thread handler finishes
     * the job.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(BaseEvent event) {
        if (event.type == 16389) {
            if (event.key == 105) {
                String path = event.message;
                // The manager is created at field setup, so the old binding is always released
                // before a new bind.
                if (excelSourceManager != null) {
                    excelSourceManager.release();
                }
                // Opening and reading the file happens on this background thread.
                boolean isBindSuc = excelSourceManager.bindExcel(path);
                // Row 1 is the first data row.
                excelSourceManager.moveIndex(1);
                EventBus.getDefault().post(new BaseEvent(16389, 106, isBindSuc));
            }
        }
    }

    /**
     * Main-thread half of the Excel flow and of table taps. Key 104 shows loading and key 106
     * applies the bind result. Type 16391 switches to the Value tab when a table is selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseEvent event) {
        if (event.type == 16389) {
            // 104 is posted just before 105, so loading shows first.
            if (event.key == 104) {
                showLoading();
            } else if (event.key == 106) {
                dismissLoading();
                boolean isBindSuc = (boolean) event.object;
                if (isBindSuc) {
                    KLog.d(TAG, "bind excel success. Excel path:" + excelSourceManager.getExcelFilePath());
                    // Stickers reload their Excel data.
                    stickerView.updateStickerExcelBean();
                    // An open Excel dialog shows the new file and sheet.
                    if (mExcelDataDialog != null) {
                        TextView tvExcel = mExcelDataDialog.findViewById(R.id.tvExcel);
                        TextView tvSheet = mExcelDataDialog.findViewById(R.id.tvSheet);
                        tvExcel.setText(excelSourceManager.getExcelFileName());
                        tvSheet.setText(excelSourceManager.getSheet());
                    }

                    //预览曾选的Excel
                    if (!TextUtils.isEmpty(templateCanvas.excelSheet)) {
                        // A saved sheet is selected again and row 1 reloaded.
                        excelSourceManager.setSheet(templateCanvas.excelSheet);
                        excelSourceManager.moveIndex(1);
                    }

                    stickerView.invalidate();
                } else {
                    stickerView.clearStickerExcelBean();
                    stickerView.invalidate();
                }
                // History is saved whether binding worked or not; this is the snapshot that
                // finishDrawCallback waited for.
                stickerView.saveStickersToHistory();
                updateBrowserNav();
            }
        } else if (event.type == 16391) {
            // Only a table selection switches tabs.
            Sticker sticker = StickerHelper.getInstance().getSelectSticker();
            if (sticker != null && sticker instanceof TableSticker) {
                setBottomActionBar(R.id.tvValue);

                // In choice mode 1, this table is taken out of the choice set.
                if (StickerHelper.getInstance().getChoiceMode() == 1) {
                    stickerView.clearChoiceStickers(sticker);
                }
            }
        }
    }

    /**
     * The nav bar is shown when a workbook is bound or any sticker increments, and hidden
     * otherwise.
     */
    private void updateBrowserNav() {
        if (excelSourceManager.isBindExcel() || stickerView.hasIncrementPrint()) {
            rlBrowserNav.setVisibility(View.VISIBLE);
        } else {
            rlBrowserNav.setVisibility(View.GONE);
        }
    }

    /**
     * Safe to call when no dialog exists.
     */
    private void hidePrintSettingDialog() {
        if (mPrintSettingDialog == null) {
            return;
        }
        mPrintSettingDialog.dismiss();
        mPrintSettingDialog = null;
    }

    /**
     * Builds the single print dialog. Density starts from the label's tvLD and pages start from
     * the bound row count. Copies and pages have steppers, and Print checks the connection, fills
     * printSetting, and renders either one image or a series.
     */
    private void showPrintSettingDialog() {
        // Any open dialog is closed first, so only one exists.
        if (mPrintSettingDialog != null) {
            mPrintSettingDialog.dismiss();
            mPrintSettingDialog = null;
        }
        // The saved printer name is shown when the live device has no name.
        final String deviceName = Remember.getString("LINKPRINTNAME", "");

        mPrintSettingDialog = getDefaultDialog(R.layout.dialog_print_setting);
        LinearLayout llDeviceName = mPrintSettingDialog.findViewById(R.id.llDeviceName);
        final TextView tvDeviceName = mPrintSettingDialog.findViewById(R.id.tvDeviceName);
        final TextView tvYS = mPrintSettingDialog.findViewById(R.id.tvYS);
        final TextView tvFS = mPrintSettingDialog.findViewById(R.id.tvFS);
        // This local tvLD shadows the field, so the steppers below change only the dialog's count.
        // The activity's field is read just below through DrawTemplateActivity.this.
        final TextView tvLD = mPrintSettingDialog.findViewById(R.id.tvLD);

        ImageView ivLDLess = mPrintSettingDialog.findViewById(R.id.ivLDLess);
        ImageView ivYSLess = mPrintSettingDialog.findViewById(R.id.ivYSLess);
        ImageView ivFSLess = mPrintSettingDialog.findViewById(R.id.ivFSLess);

        ImageView ivLDAdd = mPrintSettingDialog.findViewById(R.id.ivLDAdd);
        ImageView ivYSAdd = mPrintSettingDialog.findViewById(R.id.ivYSAdd);
        ImageView ivFSAdd = mPrintSettingDialog.findViewById(R.id.ivFSAdd);

        final AlertDialog alertDialog = mPrintSettingDialog;
        // The label's density and speed, also when the dialog opens after a printer was linked or
        // at Home's request.
        ld = Integer.parseInt(DrawTemplateActivity.this.tvLD.getText().toString());
        sd = templateCanvas.printSpeed;
        tvLD.setText(ld + "");
        tvSD.setText(getPrintSpeedStr(sd));

        // With a bound workbook, pages start at its row count; 25 rows gives 25 pages.
        if (excelSourceManager.isBindExcel()) {
            int rowNum = excelSourceManager.getNumberOfRows();
            if (rowNum > 0) {
                tvYS.setText(String.valueOf(rowNum));
            }
        }

        // Picking another printer closes this dialog. The manager's RESULT_OK then builds a new
        // one.
        llDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(DrawTemplateActivity.this, PrintManagerActivity.class), REQUEST_MANAGE_PRINT_CODE);
                hidePrintSettingDialog();
            }
        });

        ivLDLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ldCur = Integer.parseInt(tvLD.getText().toString());
                // Dialog density is limited to 1 to 16, as on the label tab.
                if (ldCur <= 1) {
                    tvLD.setText(ldCur + "");
                } else {
                    tvLD.setText((ldCur - 1) + "");
                }
            }
        });
        ivLDAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ldCur = Integer.parseInt(tvLD.getText().toString());
                if (ldCur >= 16) {
                    tvLD.setText(ldCur + "");
                } else {
                    tvLD.setText((ldCur + 1) + "");
                }
            }
        });
        ivYSLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages cannot go below 1.
                int ysCur = Integer.parseInt(tvYS.getText().toString());
                if (ysCur <= 1) {
                    tvYS.setText(ysCur + "");
                } else {
                    tvYS.setText((ysCur - 1) + "");
                }
            }
        });
        ivYSAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ysCur = Integer.parseInt(tvYS.getText().toString());
                // The page cap is MAX_PRINT_PAGE or the bound row count. With 25 rows the plus
                // button stops at 25.
                int max = MAX_PRINT_PAGE;
                if (excelSourceManager.isBindExcel()) {
                    int rowNum = excelSourceManager.getNumberOfRows();
                    if (rowNum > 0) {
                        max = rowNum;
                    }
                }
                if (ysCur >= max) {
                    tvYS.setText(ysCur + "");
                } else {
                    tvYS.setText((ysCur + 1) + "");
                }
            }
        });
        ivFSLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int fs = Integer.parseInt(tvFS.getText().toString());
                if (fs <= 1) {
                    tvFS.setText(fs + "");
                } else {
                    tvFS.setText((fs - 1) + "");
                }
            }
        });
        ivFSAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int fs = Integer.parseInt(tvFS.getText().toString());
                // Copies are limited to MAX_PRINT_COUNT.
                if (fs >= MAX_PRINT_COUNT) {
                    tvFS.setText(fs + "");
                } else {
                    tvFS.setText((fs + 1) + "");
                }
            }
        });

        // The live device's name is preferred; otherwise the saved name is used.
        if (HomeActivity.sCurDevice != null && !TextUtils.isEmpty(HomeActivity.sCurDevice.getName())) {
            tvDeviceName.setText(HomeActivity.sCurDevice.getName());
        } else {
            tvDeviceName.setText(deviceName);
        }

        mPrintSettingDialog.findViewById(R.id.tvPrint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing needs both a saved printer name and a live device; without either, a
                // message is shown and nothing prints.
                if (TextUtils.isEmpty(Remember.getString("LINKPRINTNAME", ""))
                        || HomeActivity.sCurDevice == null) {
                    showMessage(getResources().getString(R.string.print_disconnected_tips));
                    return;
                }
                // The values are read from the dialog's own views, and speed from the canvas.
                int ldNum = Integer.parseInt(tvLD.getText().toString());
                int fsNum = Integer.parseInt(tvFS.getText().toString());
                int ysNum = Integer.parseInt(tvYS.getText().toString());
                int speed = templateCanvas.printSpeed;

                printSetting.density = ldNum;
                printSetting.number = fsNum;
                printSetting.page = ysNum;
                printSetting.speed = speed;

                // Incrementing stickers, or a bound workbook with Excel-fed stickers, need one
                // image per page. Anything else prints a single image.
                if (stickerView.hasIncrementPrint() ||
                        (excelSourceManager.isBindExcel() && stickerView.hasExcelDataPrint())) {
                    doMoreImagesPrint(printSetting);
                } else {
                    doPrint(printSetting);
                }
                // The dialog is closed and the field cleared straight after the render.
                alertDialog.dismiss();
                mPrintSettingDialog = null;
            }
        });

        // Both listeners clear the field, so a later call builds a new dialog.
        mPrintSettingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mPrintSettingDialog = null;
            }
        });
        mPrintSettingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPrintSettingDialog = null;
            }
        });
    }

    /**
     * Leaves the screen only when the save reports flag 1. A failure keeps the editor open.
     */
    private void saveToMy() {
        saveTemplate(new SaveCallback() {
            @Override
            public void onSuccess(int flag) {
                // 0 means failure, reported by saveFailed.
                if (flag == 1) {
                    finish();
                }
            }
        });
    }

    /**
     * Shows the bound file, sheet and the selected sticker's column. Each row opens a picker:
     * files through FileListActivity, sheets and columns through showListDialog. The dialog is
     * kept in mExcelDataDialog so background binding can update it.
     */
    private void showExcelDataDialog() {
        mExcelDataDialog = getDefaultDialog(R.layout.dialog_excel_data_layout);
        LinearLayout llExcel = mExcelDataDialog.findViewById(R.id.llExcel);
        LinearLayout llSheet = mExcelDataDialog.findViewById(R.id.llSheet);
        LinearLayout llColumn = mExcelDataDialog.findViewById(R.id.llColumn);

        TextView tvExcel = mExcelDataDialog.findViewById(R.id.tvExcel);
        TextView tvSheet = mExcelDataDialog.findViewById(R.id.tvSheet);
        TextView tvColumn = mExcelDataDialog.findViewById(R.id.tvColumn);

        // The "null" string stands in for an unbound file or sheet.
        if (TextUtils.isEmpty(excelSourceManager.getExcelFileName())) {
            tvExcel.setText(getResources().getString(R.string.null_string));
        } else {
            tvExcel.setText(excelSourceManager.getExcelFileName());
        }

        if (TextUtils.isEmpty(excelSourceManager.getSheet())) {
            tvSheet.setText(getResources().getString(R.string.null_string));
        } else {
            tvSheet.setText(excelSourceManager.getSheet());
        }

        // The column is shown only when a sticker is selected, a workbook is bound and a column is
        // set.
        Sticker sticker = StickerHelper.getInstance().getSelectSticker();
        tvColumn.setText(getResources().getString(R.string.null_string));
        if (sticker != null && excelSourceManager.isBindExcel()) {
            if (!TextUtils.isEmpty(sticker.getBindColumnName())) {
                tvColumn.setText(sticker.getBindColumnName());
            }
        }


        // The chosen file comes back through onActivityResult as REQUEST_GET_FILE_CODE.
        llExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DrawTemplateActivity.this, FileListActivity.class);
                startActivityForResult(intent, REQUEST_GET_FILE_CODE);
            }
        });

        llSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current sheet is preselected.
                ArrayList<String> sheetList = excelSourceManager.getSheetList();
                int curIndex = excelSourceManager.getCurSheetIndex();
                showListDialog(sheetList, curIndex, new SelectCallback<String>() {
                    @Override
                    public void onSelected(int index, String sheetName) {
                        tvSheet.setText(sheetName);
                        tvColumn.setText(getResources().getString(R.string.null_string));
                        // The sheet is stored on the canvas too, so the 106 handler can reselect
                        // it after binding again.
                        excelSourceManager.setSheet(sheetName);
                        templateCanvas.excelSheet = sheetName;
                        //表格默认第一项标题，从第二项开始数据
                        excelSourceManager.moveIndex(1);
                    }
                });
            }
        });

        llColumn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row 0 holds the column labels. The position in this list is the column number
                // stored on the sticker.
                ArrayList<String> labelList = excelSourceManager.getValueList(0);
                ArrayList<String> valueList = new ArrayList<>();
                for (String label : labelList) {
                    // A blank header is listed as "none" so its row can still be tapped.
                    if (TextUtils.isEmpty(label)) {
                        valueList.add(getResources().getString(R.string.none));
                    } else {
                        valueList.add(label);
                    }
                }
                Sticker sticker = StickerHelper.getInstance().getSelectSticker();
                // With no sticker selected (after an undo) no row is preselected.
                int curIndex = sticker == null ? -1 : sticker.getBindColumnNum();
                showListDialog(valueList, curIndex, new SelectCallback<String>() {
                    @Override
                    public void onSelected(int index, String value) {
                        tvColumn.setText(value);
                        if (sticker != null) {
                            // Binding a column resets the sticker's step to 0, so Excel and the
                            // increment do not both feed it.
                            sticker.setBindColumnNum(index);
                            sticker.setBindColumnName(value);
                            // Resetting the step is what keeps the increment from also changing
                            // the text.
                            sticker.getTag().incrementing = 0;
                            // The manager starts tracking this sticker's Excel data, and a table
                            // also registers its cells.
                            excelSourceManager.addExcelBean(sticker.getExcelBean());
                            if (sticker instanceof TableSticker) {
                                ((TableSticker) sticker).addExcelBean(excelSourceManager);
                            }
                            // The row follows the increment index: index 0 goes to row 1.
                            int bindTextIndex = stickerView.getIncreaseIndex();
                            if (excelSourceManager.isBindExcel()) {
                                excelSourceManager.moveIndex(bindTextIndex + 1);
                            }
                            stickerView.saveStickersToHistory();
                        }
                    }
                });
            }
        });

        // Confirm redraws and refreshes the nav bar.
        mExcelDataDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mExcelDataDialog.dismiss();
                stickerView.invalidate();
                updateBrowserNav();
            }
        });

        // Dismissal clears the field, so the 106 handler does not touch a closed dialog.
        mExcelDataDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                stickerView.invalidate();
                mExcelDataDialog = null;
            }
        });
    }

    /**
     * Single-choice list dialog. checkedIndex only marks the starting row. The callback runs only
     * after the user taps a row, so confirming with just the preselected row does nothing.
     */
    private void showListDialog(List<String> list, int checkedIndex, SelectCallback<String> callback) {
        AlertDialog dialog = getDefaultDialog(R.layout.dialog_list_layout);
        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        SelectAdapter adapter = new SelectAdapter(R.layout.item_selector_layout, list);
        // A negative index leaves every row unmarked.
        if (checkedIndex >= 0) {
            adapter.setSelectIndex(checkedIndex);
        }
        recyclerView.setAdapter(adapter);

        // Starts at -1, so a confirm without a tap reports nothing.
        int[] selectPosition = new int[]{-1};
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ((SelectAdapter) adapter).setSelectIndex(position);
                selectPosition[0] = position;
            }
        });

        View tvConfirm = dialog.findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The value is read from the list at the tapped position.
                if (selectPosition[0] >= 0) {
                    String value = list.get(selectPosition[0]);
                    if (callback != null) {
                        callback.onSelected(selectPosition[0], value);
                    }
                }
            }
        });
    }

    /**
     * Chooses between typing the selected sticker's text and scanning it. Typing edits the tag's
     * text or a table's focused cell through editStickerText; scanning returns through
     * onActivityResult.
     */
    private void showTextInputTypeDialog() {
        AlertDialog dialog = getDefaultDialog(R.layout.dialog_input_type_layout);
        View tvInputKey = dialog.findViewById(R.id.tvInput);
        tvInputKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Sticker sticker = StickerHelper.getInstance().getSelectSticker();
                // Both the sticker and its tag are read only when the typing row is tapped.
                final Template.Info info = StickerHelper.getInstance().getTag();
                String text = info.text;
                // A table shows its focused cell's text instead of the tag's text.
                if ("table".equals(info.type)) {
                    text = ((TableSticker) sticker).getFoucsText();
                }
                // A null text opens an empty editor.
                if (text == null) {
                    text = "";
                }
                // inputType 1 gives a text editor limited to 80 characters. The typed text is
                // written to the tag and then to the sticker.
                showEditDialog(getResources().getString(R.string.edit_name), 1, text,
                        "1-80", new TextChangeCallback() {
                            @Override
                            public void onChange(String text) {
                                info.text = text;
                                StickerHelper.getInstance().editStickerText(text);
                            }
                        });
            }
        });

        // Scanning starts with REQUEST_SCAN_ACTIVITY_CODE, so its result reaches this screen.
        View tvInputCode = dialog.findViewById(R.id.tvInputScan);
        tvInputCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startScan();
            }
        });
    }

    private void startScan() {
        // The scanner opens with custom in and out animations and a scan title in "extra_name".
        ActivityOptionsCompat aoc = ActivityOptionsCompat.makeCustomAnimation(this,
                R.anim.in, R.anim.out);
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("extra_name", getResources().getString(R.string.scan_code));
        ActivityCompat.startActivityForResult(this, intent, REQUEST_SCAN_ACTIVITY_CODE, aoc.toBundle());
    }

    /**
     * Routes every result by request code. RESULT_OK with no data is ignored. A cancelled print
     * manager only closes the print dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch below needs data, so a missing intent ends the method.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            // The scanned text replaces the selected sticker's text.
            if (requestCode == REQUEST_SCAN_ACTIVITY_CODE) {
                String result = data.getStringExtra("SCAN_RESULT");
                changeTextInputValue(result);
            } else if (requestCode == 101 || requestCode == 102) {
                data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                // EasyPhotos returns the picked file path. Only the first of the single allowed
                // pick is used.
                ArrayList<String> resultPaths = data.getStringArrayListExtra("keyOfEasyPhotosResultPaths");
                data.getBooleanExtra("keyOfEasyPhotosResultSelectedOriginal", false);
                final Template.Info info = new Template.Info();
                info.type = "image";
                // The local path is shown until the upload key is known.
                info.iconSrc = resultPaths.get(0);
                KLog.d(info.iconSrc);
                showLoading();
                // The image is uploaded before the sticker is added. Its key becomes info.image,
                // and on failure nothing is added.
                OkGo.<Token>get(GlobalConfig.BASE_URL + "/api/image/token").tag("API_IMAGE_TOKEN")
                        .execute(new JsonCallback<Token>() {
                            @Override
                            public void onSuccess(Response<Token> response) {
                                // Unlike the save preview key, the extension here is part of the
                                // MD5 input, so the key has no visible extension.
                                String preViewKey = "preview_" + FileUtils.getMd5(info.iconSrc + System.currentTimeMillis() + "." + FileUtils.getFileExtension(info.iconSrc));
                                UploadManager uploadManager = new UploadManager(GlobalConfig.uploadConfiguration());
                                uploadManager.put(info.iconSrc, preViewKey, response.body().token,
                                        new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key, ResponseInfo responseInfo, JSONObject res) {
                                                KLog.e(responseInfo.toString());
                                                dismissLoading();
                                                if (responseInfo.isOK()) {
                                                    // The sticker is changed on the main thread.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            info.image = key;
                                                            // 101 adds a new image sticker; 102 swaps the
                                                            // selected one. History is saved after either.
                                                            if (requestCode == 101) {
                                                                StickerHelper.getInstance().addImageSticker(info);
                                                            } else {
                                                                StickerHelper.getInstance().changeImageSticker(info);
                                                            }
                                                            stickerView.saveStickersToHistory();
                                                        }
                                                    });
                                                } else {
                                                    Log.i("qiniu", "Upload Fail");
                                                }
                                                Log.i("qiniu", key + ",\r\n " + responseInfo + ",\r\n " + res);
                                            }
                                        }, null);
                            }
                        });
            } else if (requestCode == 110) {
                // The font reaches the open font dialog only if it still exists.
                FontInfo fontInfo = (FontInfo) data.getSerializableExtra("extra_mdoel");
                if (typefaceCallback != null) {
                    typefaceCallback.onChange(fontInfo);
                }
            } else if (requestCode == 91) {
                // The first picked file becomes the canvas background and is drawn at once.
                ArrayList<String> resultPaths = data.getStringArrayListExtra("keyOfEasyPhotosResultPaths");
                if (resultPaths.size() > 0) {
                    templateCanvas.background = resultPaths.get(0);
                    KLog.d(templateCanvas.background);
                    ivStickerBg.setImageBitmap(BitmapFactory.decodeFile(resultPaths.get(0)));
                }
            }else if (requestCode == REQUEST_MANAGE_PRINT_CODE){
                hidePrintSettingDialog();
                showPrintSettingDialog();
            }else if (requestCode == REQUEST_GET_FILE_CODE) {
                // The old sheet is cleared, so the 106 handler does not pick a sheet that may not
                // exist in the new file.
                templateCanvas.excelSheet = null;
                FileInfo excelFile = (FileInfo) data.getSerializableExtra("extra_file");
                EventBus.getDefault().post(new BaseEvent(16389, 104));
                EventBus.getDefault().post(new BaseEvent(16389, 105, excelFile.path));
            }
        }else if (resultCode == Activity.RESULT_CANCELED){
            // A cancelled printer choice closes the print dialog.
            if (requestCode == REQUEST_MANAGE_PRINT_CODE) {
                hidePrintSettingDialog();
            }
        }
    }


    /**
     * Rebuilds the time stamp text. The date part is shifted by offset days; the time part uses
     * the unshifted stored instant.
     */
    private void changeTimeSticker(Template.Info info) {
        // Example: offset 2 adds 2 × 86,400,000 = 172,800,000 ms, so a stamp from the 10th shows
        // the 12th with the same clock time.
        String text = CommonUtils.getTimeStr(info.dayFormatter, info.time + info.offset * 24 * 60 * 60 * 1000) + "  " + CommonUtils.getTimeStr(info.timeFormatter, info.time);
        info.text = text;
        StickerHelper.getInstance().editStickerText(text);
    }

    /**
     * Sends the scanned text straight to the selected sticker.
     */
    private void changeTextInputValue(String text) {
        StickerHelper.getInstance().editStickerText(text);
    }


    /**
     * Renders the canvas to temp/print.jpg and posts 16385 with the print settings.
     */
    private void doPrint(PrintSetting printSetting) {
        File file = new File(FileUtils.getFilePath("temp"), "print.jpg");
        // The file name is fixed, so each single print overwrites the previous image.
        stickerView.save(file);
        showMessage(getResources().getString(R.string.save_success));
        EventBus.getDefault().post(new BaseEvent(16385, 0, printSetting));
    }

    /**
     * Renders one image per page into a fresh print_cache folder and posts 16388 with the
     * settings.
     */
    private void doMoreImagesPrint(PrintSetting printSetting) {
        String savePath = FileUtils.getAppFilesPath() + "temp/print_cache" + File.separator;
        File printFile = new File(savePath);
        // The old cache is deleted first, so no earlier page images are left behind.
        FileUtils.deleteFile(printFile);
        printFile.mkdir();
        // printSetting.page decides how many images are rendered.
        stickerView.saveImages(savePath,printSetting.page);
        showMessage(getResources().getString(R.string.save_print_images_success));
        EventBus.getDefault().post(new BaseEvent(16388, 0, printSetting));
    }


    /**
     * Marks one tab as selected. The Label and Insert tabs own a layout each; the Value tab's
     * panels are chosen by showTypeValueView.
     */
    public void setBottomActionBar(int actionBarId) {
        tvInsert.setSelected(actionBarId == R.id.tvInsert ? true : false);
        tvValue.setSelected(actionBarId == R.id.tvValue ? true : false);
        tvLabel.setSelected(actionBarId == R.id.tvLabel ? true : false);
        // Only one of the two layouts is visible at a time; on the Value tab both are hidden.
        llLabelLayout.setVisibility(actionBarId == R.id.tvLabel ? View.VISIBLE : View.GONE);
        llLabelInsert.setVisibility(actionBarId == R.id.tvInsert ? View.VISIBLE : View.GONE);
        showTypeValueView();
    }

    /**
     * Chooses the value panel. Nothing shows off the Value tab; the shared panel shows for several
     * chosen stickers; otherwise the panel matches the first chosen sticker in mode 1 or the
     * selected sticker in mode 0.
     */
    private void showTypeValueView() {
        // Off the Value tab every panel is hidden, the multi-sticker one included.
        if (!tvValue.isSelected()) {
            svViewValue.setVisibility(View.GONE);
            llTextValueLayout.setVisibility(View.GONE);
            llTimeValueLayout.setVisibility(View.GONE);
            llLineValueLayout.setVisibility(View.GONE);
            llRectValueLayout.setVisibility(View.GONE);
            llBarCodeValueLayout.setVisibility(View.GONE);
            llQrCodeValueLayout.setVisibility(View.GONE);
            llLogoValueLayout.setVisibility(View.GONE);
            llImageValueLayout.setVisibility(View.GONE);
            llTableValueLayout.setVisibility(View.GONE);
            llTableTextValueLayout.setVisibility(View.GONE);
            llStickersValueLayout.setVisibility(View.GONE);
            return;
        }
        // With several chosen stickers only the shared panel is shown.
        if (stickerView.hasMultiChoiceStickers()) {
            svViewValue.setVisibility(View.GONE);
            llTextValueLayout.setVisibility(View.GONE);
            llTimeValueLayout.setVisibility(View.GONE);
            llLineValueLayout.setVisibility(View.GONE);
            llRectValueLayout.setVisibility(View.GONE);
            llBarCodeValueLayout.setVisibility(View.GONE);
            llQrCodeValueLayout.setVisibility(View.GONE);
            llLogoValueLayout.setVisibility(View.GONE);
            llImageValueLayout.setVisibility(View.GONE);
            llTableValueLayout.setVisibility(View.GONE);
            llTableTextValueLayout.setVisibility(View.GONE);
            llStickersValueLayout.setVisibility(View.VISIBLE);
        } else {
            // In choice mode 1 the first chosen sticker decides the panel; an empty set shows the
            // label panel.
            if (StickerHelper.getInstance().getChoiceMode() == 1) {
                ArrayList<Sticker> stickers = stickerView.getChoiceStickers();
                if (stickers.isEmpty()) {
                    setValueLayout(null, null);
                } else {
                    // A null entry is treated like an empty set.
                    Sticker sticker = stickers.get(0);
                    if (sticker == null) {
                        setValueLayout(null, null);
                    } else {
                        setValueLayout(sticker, sticker.getTag());
                    }
                }
            } else {
                // In single mode the StickerHelper selection decides the panel.
                Template.Info info = StickerHelper.getInstance().getTag();
                Sticker sticker = StickerHelper.getInstance().getSelectSticker();
                setValueLayout(sticker, info);
            }
        }
    }

    /**
     * Shows the panel for a sticker type. A missing tag shows the label panel; "Canvas" also shows
     * it. A table defers to showTableValueLayout, and an image shows either the logo or the image
     * panel depending on isLogo.
     */
    private void setValueLayout(Sticker currentSticker, Template.Info bean) {
        String viewType = null;
        if (bean != null) {
            viewType = bean.type;
        }

        // A null type means nothing is selected, so only the label panel shows.
        if (viewType == null) {
            svViewValue.setVisibility(View.VISIBLE);
            llTextValueLayout.setVisibility(View.GONE);
            llTimeValueLayout.setVisibility(View.GONE);
            llLineValueLayout.setVisibility(View.GONE);
            llRectValueLayout.setVisibility(View.GONE);
            llBarCodeValueLayout.setVisibility(View.GONE);
            llQrCodeValueLayout.setVisibility(View.GONE);
            llLogoValueLayout.setVisibility(View.GONE);
            llImageValueLayout.setVisibility(View.GONE);
            llTableValueLayout.setVisibility(View.GONE);
            llTableTextValueLayout.setVisibility(View.GONE);
            llStickersValueLayout.setVisibility(View.GONE);
        } else {
            // The label panel stays visible only for the "Canvas" type.
            svViewValue.setVisibility(viewType.equals("Canvas") ? View.VISIBLE : View.GONE);
            llTextValueLayout.setVisibility(viewType.equals("text") ? View.VISIBLE : View.GONE);
            llTimeValueLayout.setVisibility(viewType.equals("time") ? View.VISIBLE : View.GONE);
            llLineValueLayout.setVisibility(viewType.equals("line") ? View.VISIBLE : View.GONE);
            llBarCodeValueLayout.setVisibility(viewType.equals("barcode") ? View.VISIBLE : View.GONE);
            llQrCodeValueLayout.setVisibility(viewType.equals("qrcode") ? View.VISIBLE : View.GONE);
            // A table picks between the table panel and the cell panel.
            if (viewType.equals("table")) {
                showTableValueLayout(currentSticker, bean);
            } else {
                llTableTextValueLayout.setVisibility(View.GONE);
                llTableValueLayout.setVisibility(View.GONE);
            }
            if (viewType.equals("shape")) {
                llRectValueLayout.setVisibility(View.VISIBLE);
            } else {
                llRectValueLayout.setVisibility(View.GONE);
            }


            // Hidden first; the image branch shows it again when needed.
            llLogoValueLayout.setVisibility(View.GONE);
            if (viewType.equals("image")) {
                // isLogo separates icon stickers from photos.
                if (bean.isLogo) {
                    llLogoValueLayout.setVisibility(viewType.equals("image") ? View.VISIBLE : View.GONE);
                    llImageValueLayout.setVisibility(View.GONE);
                } else {
                    llImageValueLayout.setVisibility(viewType.equals("image") ? View.VISIBLE : View.GONE);
                    llLogoValueLayout.setVisibility(View.GONE);
                }
            } else {
                llImageValueLayout.setVisibility(View.GONE);
                llLogoValueLayout.setVisibility(View.GONE);
            }


            llStickersValueLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the cell panel when a table cell is selected, and the table panel otherwise. A missing
     * or non-table sticker leaves both panels as they were.
     */
    private void showTableValueLayout(Sticker currentSticker, Template.Info bean) {
        if (currentSticker == null) {
            return;
        }
        // hasTableUnitSelected is true while a cell has focus.
        if (currentSticker instanceof TableSticker) {
            if (((TableSticker) currentSticker).hasTableUnitSelected()) {
                llTableTextValueLayout.setVisibility(View.VISIBLE);
                llTableValueLayout.setVisibility(View.GONE);
            } else {
                llTableTextValueLayout.setVisibility(View.GONE);
                llTableValueLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int initLayoutId() {
        return R.layout.activity_template_draw;
    }

    /**
     * Full-screen numeric editor that opens the keyboard after 200 ms. Input is limited to
     * minValue to maxValue. Confirm sends the parsed number as a string, and an empty field sends
     * "0", so callers must handle 0.
     */
    private void showEditNumberDialog(String title, String labelValue, String hint, int minValue, int maxValue, TextChangeCallback callback) {
        Dialog alertDialog = new Dialog(mContext, R.style.dialog_style);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_full_edit_layout);
        // The window fills the screen, unlike getDefaultDialog's wrap height.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        TextView tvDialogTitle = window.findViewById(R.id.tvDialogTitle);
        TextView tvLabelHint = window.findViewById(R.id.edtLabelHint);
        tvLabelHint.setText(hint);
        tvDialogTitle.setText(title);
        final EditText editText = window.findViewById(R.id.edtLabelValue);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // Focus is requested before the keyboard is shown.
        editText.requestFocus();
        editText.setText(labelValue);
        // The 200 ms delay lets the window gain focus before showSoftInput, and the caret is moved
        // to the end of the text.
        editText.postDelayed(new Runnable() {
            public void run() {
                editText.setSelection(editText.length());
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 200);
        // Digits only, so no minus sign can be typed.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter checks the whole text as it would be after each key. With 0 to 360, typing
        // "400" is blocked at the final "0".
        editText.setFilters(new InputFilter[]{new InputFilterMinMax(minValue, maxValue)});


        window.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field becomes 0 before the callback.
                int lastValue = 0;
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    lastValue = Integer.valueOf(editText.getText().toString());
                }
                callback.onChange(String.valueOf(lastValue));
                alertDialog.dismiss();
            }
        });
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Full-screen editor for text or numbers. inputType 2 gives a numeric field limited to 1 to
     * 1000; anything else gives text limited to 80 characters. A value equal to the "input text"
     * placeholder string opens empty.
     */
    private void showEditDialog(String title, int inputType, String labelValue, String hint, TextChangeCallback callback) {
        Dialog alertDialog = new Dialog(mContext, R.style.dialog_style);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_full_edit_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        TextView tvDialogTitle = window.findViewById(R.id.tvDialogTitle);
        TextView tvLabelHint = window.findViewById(R.id.edtLabelHint);
        tvLabelHint.setText(hint);
        tvDialogTitle.setText(title);
        final EditText editText = window.findViewById(R.id.edtLabelValue);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The placeholder text is cleared so the user does not type after it.
        if (!TextUtils.isEmpty(labelValue) && !labelValue.equals(getResources().getString(R.string.input_text))) {
            editText.setText(labelValue);
        } else {
            editText.setText("");
        }
        editText.postDelayed(new Runnable() {
            public void run() {
                editText.setSelection(editText.length());
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 200);
        // input type 2 means a numeric value
        if (inputType == 2) {
            // The bounds are given as strings and parsed by the second constructor.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            int min = 1;
            int max = 1000;
            editText.setFilters(new InputFilter[]{new InputFilterMinMax(String.valueOf(min), String.valueOf(max))});
        } else {

            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            // Text input is capped at 80 characters.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        window.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Numeric mode sends "0" for an empty field; text mode sends the raw text,
                // possibly empty.
                if (inputType == 2) {
                    int lastValue = 0;
                    if (!TextUtils.isEmpty(editText.getText().toString())) {
                        lastValue = Integer.valueOf(editText.getText().toString());
                    }
                    callback.onChange(String.valueOf(lastValue));
                } else {
                    callback.onChange(editText.getText().toString());
                }
                alertDialog.dismiss();
            }
        });
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Position 0 means single selection, and any other position means choice mode 1.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The panels are refreshed for the new mode.
        if (position == 0) {
            StickerHelper.getInstance().setChoiceMode(0);
        } else {
            StickerHelper.getInstance().setChoiceMode(1);
        }
        showTypeValueView();
    }

    /**
     * With nothing selected the spinner falls back to single selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        StickerHelper.getInstance().setChoiceMode(0);
        showTypeValueView();
    }

    /**
     * Full-screen text editor limited to 20 characters, used for the label name. Confirm sends the
     * text, even if empty.
     */
    private void showEditTextDialog(String title, String labelValue, String hint, TextChangeCallback changeCallback) {
        Dialog alertDialog = new Dialog(mContext, R.style.dialog_style);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_full_edit_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        TextView tvDialogTitle = window.findViewById(R.id.tvDialogTitle);
        TextView tvLabelHint = window.findViewById(R.id.edtLabelHint);
        tvLabelHint.setText(hint);
        tvDialogTitle.setText(title);
        final EditText editText = window.findViewById(R.id.edtLabelValue);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setText(labelValue);
        editText.postDelayed(new Runnable() {
            public void run() {
                editText.setSelection(editText.length());
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 200);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // The name is capped at 20 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        window.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCallback.onChange(editText.getText().toString());
                alertDialog.dismiss();
            }
        });
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Creates and shows a bottom sheet with the given layout and wires its Cancel button to
     * dismiss. Every layout passed here must contain R.id.tvCancel.
     */
    public AlertDialog getDefaultDialog(int layoutId) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.dialog_style)
                .create();
        alertDialog.setCanceledOnTouchOutside(true);
        // show() comes before setContentView. Once the AlertDialog has been created, its own
        // content is already in place, and the layout set here replaces it.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // Views can be looked up only after this call.
        window.setContentView(layoutId);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        // Cancel only dismisses the dialog; any changes the dialog has already made stay.
        alertDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        return alertDialog;
    }

    /**
     * Opens the icon picker. Categories load from "/api/logo/cates" and the first category's icons
     * load from its first sub-category. Tapping an icon passes the tag index and the icon to the
     * callback and closes the dialog.
     */
    public void showIconDialog(int tag, LogoSelectorCallback logoSelectorCallback) {
        // Set so that only the first response after opening expands a category.
        isFirstLoad = true;
        AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_select_icon);
        RecyclerView rvCategory = alertDialog.findViewById(R.id.rvCategory);
        rvCategory.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        RecyclerView rvIcons = alertDialog.findViewById(R.id.rvIcons);
        rvIcons.setLayoutManager(new GridLayoutManager(mContext, 1, GridLayoutManager.VERTICAL, false));
        // The adapters are built anew, so each dialog starts empty.
        categoryAdapter = new CategoryAdapter(null);
        rvCategory.setAdapter(categoryAdapter);
        iconAdapter = new IconAdapter(R.layout.item_icon_layout, null);
        rvIcons.setAdapter(iconAdapter);

        alertDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Tag 0 adds a new logo and tag 1 replaces the selected one.
        iconAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                IconBean bean = iconAdapter.getItem(position);
                logoSelectorCallback.onChange(tag, bean);
                alertDialog.dismiss();
            }
        });

        // The request carries the app's language in Accept-Language.
        OkGo.<List<IconCategory>>get(GlobalConfig.BASE_URL + "/api/logo/cates")
                .headers("Accept-Language", CommonUtils.getAppLanguageName())
                .tag("API_ICON_CATEGORY")
                .execute(new RESTFulCallback<List<IconCategory>>() {
                    @Override
                    public void onSuccess(List<IconCategory> categories) {
                        // Sub-categories become expandable children of their category.
                        for (int i = 0; i < categories.size(); i++) {
                            if (categories.get(i).sons != null) {
                                categories.get(i).setSubItems(categories.get(i).sons);
                            }
                        }
                        categoryAdapter.addData(categories);
                        // Only a first category with sub-categories is expanded and its first
                        // sub-category's icons loaded; an empty response leaves the list as it is.
                        if (isFirstLoad && !categories.isEmpty() && categories.get(0).sons != null && !categories.get(0).sons.isEmpty()) {
                            categoryAdapter.expand(0);
                            categoryAdapter.getIconList(categories.get(0).sons.get(0));
                        }
                    }

                    @Override
                    public void onFail(BadModel e) {

                    }
                });
    }


    /**
     * Two-level category list. Level 0 rows toggle expansion and level 1 rows load icons. Type 1
     * is a sub-category and type 0 a category, each with its own layout.
     */
    public class CategoryAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
        private final String TAG = CategoryAdapter.class.getSimpleName();

        /**
         * Type numbers chosen by the IconCategory items themselves.
         */
        public static final int TYPE_SUB_CATEGORY = 1;
        public static final int TYPE_CATEGORY = 0;

        public CategoryAdapter(List<MultiItemEntity> data) {
            super(data);
            addItemType(TYPE_SUB_CATEGORY, R.layout.item_category_sub_layout);
            addItemType(TYPE_CATEGORY, R.layout.item_category_layout);
        }

        @Override
        protected void convert(BaseViewHolder holder, MultiItemEntity item) {
            // The view type decides the prefix: "- " for sub-categories, "+ " for categories.
            switch (holder.getItemViewType()) {
                case TYPE_SUB_CATEGORY:
                    IconCategory lv1 = (IconCategory) item;
                    holder.setText(R.id.tvTitle, "- " + lv1.name);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Loads this sub-category's icons into the grid.
                            getIconList(lv1);
                        }
                    });
                    break;
                case TYPE_CATEGORY:
                    final IconCategory lv0 = (IconCategory) item;
                    holder.setText(R.id.tvTitle, "+ " + lv0.name);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The adapter position is read at tap time, so it stays right after
                            // rows above expand or collapse.
                            int pos = holder.getAdapterPosition();
                            Log.d(TAG, "Level 0 item pos: " + pos + "  " + lv0.isExpanded());
                            if (lv0.isExpanded()) {
                                collapse(pos);
                            } else {
                                expand(pos);
                            }
                        }
                    });
                    break;
            }
        }

        /**
         * Fetches one sub-category's icons by cate_id and replaces the grid's data. A failure
         * leaves the grid unchanged.
         */
        private void getIconList(IconCategory bean) {
            OkGo.<List<IconBean>>get(GlobalConfig.BASE_URL + "/api/logo/list")
                    .headers("Accept-Language", CommonUtils.getAppLanguageName())
                    .tag("API_ICON_LIST")
                    .params("cate_id", bean.cate_id)
                    .execute(new RESTFulCallback<List<IconBean>>() {
                        @Override
                        public void onSuccess(List<IconBean> icons) {
                            // The current icon list is replaced completely.
                            iconAdapter.setNewData(icons);
                        }

                        @Override
                        public void onFail(BadModel e) {

                        }
                    });
        }
    }

    /**
     * Input filter that accepts an edit only when the resulting text parses to a number within the
     * bounds. Bounds can be given as ints or as numeric strings.
     */
    public static class InputFilterMinMax implements InputFilter {

        private int min, max;

        /**
         * The bounds may be given in any order; isInRange sorts them out.
         */
        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * The strings must be numeric, or Integer.parseInt throws here.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The typed text takes the place of dest's dstart..dend and the whole is parsed,
                // so the caret position and any replaced range count. With bounds 1 and 1000, "10"
                // followed by "5" gives 105 and is accepted, while "1000" followed by "1" gives
                // 10001 and is rejected; "1000" wholly selected and replaced by "5" gives 5. Typing
                // "0" into an empty field gives 0, which is below 1, so it is rejected.
                int input = Integer.parseInt(dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend));
                if (isInRange(min, max, input))
                    return null;
            } catch (Exception nfe) {
            }
            // Returning "" drops the typed characters; returning null keeps them. Text that does
            // not parse, such as a lone "-", is dropped too.
            return "";
        }

        // the bounds may be given in either order
        private boolean isInRange(int a, int b, int c) {
            // With bounds 1 and 1000 in either order, 0 is rejected and 1 and 1000 are accepted.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
