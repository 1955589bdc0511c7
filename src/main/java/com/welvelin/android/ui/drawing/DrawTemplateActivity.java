package com.welvelin.android.ui.drawing;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.base.DefaultValueFactory;
import com.welvelin.android.bean.IconBean;
import com.welvelin.android.bean.SuperTemplate;
import com.welvelin.android.bean.Template;
import com.welvelin.android.bean.WebTemplate;
import com.welvelin.android.ui.drawing.callback.SaveCallback;
import com.welvelin.android.ui.drawing.callback.TypefaceCallback;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.utils.ImageLoadUtils;
import com.welvelin.android.views.StickerContainer;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.socks.library.KLog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawTemplateActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Binds each icon cell by loading the image at the asset URI built from the item's key.
     */
    private class IconAdapter extends BaseQuickAdapter<IconBean, BaseViewHolder> {
        public IconAdapter(int layoutResId, @Nullable List<IconBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, IconBean item) {
            ImageLoadUtils.getInstance().loadDownloadImage(mContext, (ImageView) helper.getView(R.id.ivIcon),
                    CommonUtils.getAssetUri(item.key));
        }
    }

    /**
     * Request codes must stay distinct so results can be told apart; 0x101 is 257, next to 256.
     */
    private static final int MAX_PRINT_COUNT = 200;
    private static final int MAX_PRINT_PAGE = 200;
    public static final int REQUEST_SCAN_ACTIVITY_CODE = 2441;
    private static final int REQUEST_GET_FILE_CODE = 0x101;
    private static final int REQUEST_MANAGE_PRINT_CODE = 256;
    public static final int PERM_RQST_CODE = 110;

    @BindView(R.id.tvInsert)
    TextView tvInsert;
    @BindView(R.id.llLabelInsert)
    LinearLayout llLabelInsert;
    @BindView(R.id.tvSD)
    TextView tvSD;
    @BindView(R.id.tvPrintVOffset)
    TextView tvPrintVOffset;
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
    @BindView(R.id.rlBrowserNav)
    RelativeLayout rlBrowserNav;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.rlStickerBg)
    StickerContainer rlStickerBg;
    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;
    @BindView(R.id.stickerSeriesView)
    StickerView stickerView;
    @BindView(R.id.ivStickerBg)
    ImageView ivStickerBg;
    @BindView(R.id.ivMirrorModel)
    ImageView ivMirrorModel;
    @BindView(R.id.choiceSpinner)
    Spinner choiceSpinner;
    @BindView(R.id.tvFinish)
    TextView tvFinish;

    CategoryAdapter categoryAdapter;
    IconAdapter iconAdapter;

    WebTemplate webTemplate;
    SuperTemplate superTemplate;

    PrintSetting printSetting = new PrintSetting();
    Template.Canvas templateCanvas;

    /**
     * maxW is 0 until the first layout pass sets it from frameLayout, and changeCanvas sizes
     * everything from it.
     */
    int screenW, screenH, maxW;
    float conversion;
    int sd = 1;
    int ld = 10;
    SaveCallback saveCallback;
    TypefaceCallback typefaceCallback;

    private AlertDialog mPrintSettingDialog;
    private AlertDialog mExcelDataDialog;
    private ExcelSourceManager excelSourceManager = new ExcelSourceManager();
    boolean isFirstLoad = true;

    @Override
    protected void initPresenter(Bundle savedInstanceState) {
        // The template comes from one of three sources: an online template, a SuperTemplate, or a
        // serialized canvas. Every branch leaves templateCanvas non-null for the paper-type lookup
        // below.
        if (getIntent().getBooleanExtra("extra_key", false)) {
            //修改在线模板
            webTemplate = Remember.getObject("json", WebTemplate.class);
            templateCanvas = new Template.Canvas(webTemplate.template_id, webTemplate.name, webTemplate.data.gap, webTemplate.data.flag,
                    webTemplate.data.angel, webTemplate.data.width, webTemplate.data.height, webTemplate.data.locked,
                    webTemplate.data.mirror, webTemplate.data.background,
                    webTemplate.data.printSpeed, webTemplate.data.tailLength, webTemplate.data.tailDirection, webTemplate.data.pageIntervalType, webTemplate.data.printConcentration,
                    webTemplate.data.printVericalOffset, webTemplate.data.printHorizontalOffset, webTemplate.data.excelPath, webTemplate.data.excelSheet);
        } else if (getIntent().hasExtra("extra_name")) {
            //superTemplate
            superTemplate = Remember.getObject("SuperTemplate", SuperTemplate.class);
            KLog.e(superTemplate.localImage);
            templateCanvas = superTemplate.canvas;
        } else {
            // The extra is absent for a new template, which yields null and falls back to the
            // default label.
            templateCanvas = (Template.Canvas) getIntent().getSerializableExtra("extra_mdoel");
            if (templateCanvas == null) {
                //新建模板添加默认标签
                templateCanvas = DefaultValueFactory.getDefaultLabelInfo();
            }
        }
        // Runs after whichever branch above chose the canvas, so the paper type always follows the
        // canvas actually being edited.
        printSetting.paperType = StickerHelper.getInstance().getPaperType(templateCanvas.pageIntervalType);
    }

    @Override
    protected void init() {

        // All value panels start hidden; selecting a sticker decides which one is shown.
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

        // Undo and redo stay disabled until the sticker history reports a position.
        ivActionNext.setEnabled(false);
        ivActionBack.setEnabled(false);
        ivActionPrint.setImageResource(R.drawable.top_nav_print_selected);
        ivActionDel.setImageResource(R.drawable.top_nav_delet_selected);
        screenW = getResources().getDisplayMetrics().widthPixels;
        screenH = getResources().getDisplayMetrics().heightPixels;

        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the canvas is built once; otherwise every later layout pass
                // would call createCanvas again and rebuild the stickers.
                frameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The measured width is only valid once layout has run, which is why this waits
                // for the global layout callback.
                maxW = frameLayout.getMeasuredWidth();
                createCanvas();
            }
        });
        stickerView.setExcelSourceManager(excelSourceManager);
        initSticker();
        choiceSpinner.setOnItemSelectedListener(this);
    }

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

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // In choice mode 1 a click toggles membership: a sticker toggled in becomes the
                // selected one, one toggled out leaves nothing selected.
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

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerDragFinished");
                // Outside choice mode 1 a finished drag changes no selection.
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

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerDoubleTapped: double tap will be with two click");
                // getTag() is only read for a GraphDrawableSticker, after the instanceof check.
                // Text, barcode, "qrcode" graph and table stickers open text input; every other
                // type opens the value panel.
                if (sticker instanceof NewTextSticker || sticker instanceof BarCodeSticker || (sticker instanceof GraphDrawableSticker && "qrcode".equals(sticker.getTag().type)) || sticker instanceof TableSticker) {
                    showTextInputTypeDialog();
                } else {
                    setBottomActionBar(R.id.tvValue);
                }

            }

            @Override
            public void onStickerNotTapped() {
                // A tap outside every sticker clears the selection and hides its value panel.
                StickerHelper.getInstance().setSelectorSticker(null);
                showTypeValueView();
            }

            @Override
            public void onSaveStickersToHistory() {
                // Redo is enabled only when not at the latest history entry, undo only when not at
                // the first.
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

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                ) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERM_RQST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers no results
        if (requestCode == PERM_RQST_CODE && grantResults.length > 0) {
            int r = grantResults[0];
        }
    }

    /**
     * Coordinates are rescaled to the new size; width must not be 0, since both h and conversion
     * divide by it.
     */
    private void changeCanvas(int width, int height) {
        //模板参数
        templateCanvas.width = width;
        int distance = 0;
        // distance must be taken before height is overwritten; it is nonzero only when the label
        // gets shorter, and then stickers move up by that amount.
        if (height < templateCanvas.height) {
            distance = templateCanvas.height - height;
        }
        templateCanvas.height = height;

        //设置画布大小
        int w = maxW - getResources().getDimensionPixelSize(R.dimen.marginLeft) * 2;
        // 1.0 * forces floating-point division; integer division would give 0 for any label taller
        // than it is wide ratio below 1, e.g. 30 / 50.
        int h = (int) (1.0 * templateCanvas.height / templateCanvas.width * w);

        conversion = 1.0f * w / templateCanvas.width;
        KLog.d("width " + w + " height " + h + " conversion " + conversion);
        // The new conversion is set here, before the stickers are rebuilt from infos in the
        // delayed runnable below.
        StickerHelper.getInstance().setStickerView(mContext, stickerView, templateCanvas, conversion);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivStickerBg.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        ivStickerBg.setLayoutParams(layoutParams);

        // The sticker view gets the same w x h as the background so sticker positions line up with
        // the drawn label.
        layoutParams = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        stickerView.setLayoutParams(layoutParams);
        if (!TextUtils.isEmpty(templateCanvas.background)) {
            // The callback's thread is not assumed, so the decoded bitmap is set from the UI
            // thread.
            DrawableUtils.getBgShape(mContext, templateCanvas.background, w, h, new DrawableUtils.BackgroundCallback() {

                @Override
                public void onSuccess(final String path) {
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
            // A null or empty background falls back to a plain grey fill.
            ivStickerBg.setImageResource(R.color.grey_0);
        }

        List<Sticker> stickers = stickerView.getStickers();
        final List<Template.Info> infos = new ArrayList<>();
        for (int i = 0; i < stickers.size(); i++) {
            Sticker item = stickers.get(i);
            // Each sticker's edit state goes through transformStickerEditInfo before its tag is
            // read, so infos carry what is shown on screen.
            stickerView.transformStickerEditInfo(item);
            Template.Info info = item.getTag();
            //改变了y值，重设y值
            if (distance > 0) {
                // distance is in label units and y in pixels, hence the scale; e.g. shrinking by 5
                // with conversion 20 moves y up 100 px.
                info.y -= distance * conversion;
                // Clamped so a sticker never starts above the top edge of the shorter canvas.
                if (info.y < 0) {
                    info.y = 0;
                }
            }
            infos.add(info);
        }
        // The list and selection are emptied here; the stickers are re-created from infos at the
        // new scale in the runnable below.
        stickerView.getStickers().clear();
        stickerView.setSelectSticker(null);
        // The rebuild waits 100 ms after the new layout params are set, so getHeight below is read
        // after that delay rather than immediately.
        stickerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Centres the canvas vertically; when it is shorter than the scroll view the
                // offset is negative, and ScrollView clamps it to 0.
                scrollView.scrollTo(0, (stickerView.getHeight() - scrollView.getHeight()) / 2);
                addStickerList(infos);
                stickerView.updateImageBitmapInfo();
                stickerView.invalidate();
            }
        }, 100);
    }
}
