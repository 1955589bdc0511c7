package com.welvelin.android.ui.drawing;
import android.content.Intent;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.base.DefaultValueFactory;
import com.welvelin.android.bean.IconBean;
import com.welvelin.android.bean.TableTextEntry;
import com.welvelin.android.bean.Template;
import com.welvelin.android.bean.TextFontEntry;
import com.welvelin.android.bean.TextSettingEntry;
import com.welvelin.android.ui.drawing.callback.AngleCallback;
import com.welvelin.android.ui.drawing.callback.CodeStyleCallback;
import com.welvelin.android.ui.drawing.callback.ColorCallback;
import com.welvelin.android.ui.drawing.callback.FillCallback;
import com.welvelin.android.ui.drawing.callback.LogoSelectorCallback;
import com.welvelin.android.ui.drawing.callback.OtherSettingCallback;
import com.welvelin.android.ui.drawing.callback.PositionCallback;
import com.welvelin.android.ui.drawing.callback.QrCodeStyleCallback;
import com.welvelin.android.ui.drawing.callback.SaveCallback;
import com.welvelin.android.ui.drawing.callback.TableCellCallback;
import com.welvelin.android.ui.drawing.callback.TextChangeCallback;
import com.welvelin.android.ui.home.HomeActivity;
import com.welvelin.android.ui.other.ScanActivity;
import com.welvelin.android.ui.template.TemplateActivity;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.utils.GlideEngine;
import com.welvelin.android.utils.NoFastClickUtils;
import com.welvelin.android.views.drawingsdk.stick.Sticker;
import com.welvelin.android.views.drawingsdk.stick.StickerView;
import com.welvelin.android.views.drawingsdk.stick.TableSticker;
import com.welvelin.android.views.drawingsdk.utils.ExcelSourceManager;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;
import com.huantansheng.easyphotos.EasyPhotos;
import com.socks.library.KLog;

/**
 * 这是编辑模版页面
 */
public class DrawTemplateActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    @BindView(R.id.ivActionBack)
    ImageView ivActionBack;
    @BindView(R.id.ivActionDel)
    ImageView ivActionDel;
    @BindView(R.id.ivActionNext)
    ImageView ivActionNext;
    @BindView(R.id.ivActionPrint)
    ImageView ivActionPrint;
    @BindView(R.id.ivMirrorModel)
    ImageView ivMirrorModel;
    @BindView(R.id.ivStickerBg)
    ImageView ivStickerBg;
    @BindView(R.id.llPrintHOffset)
    LinearLayout llPrintHOffset;
    @BindView(R.id.llPrintVOffset)
    LinearLayout llPrintVOffset;
    @BindView(R.id.stickerSeriesView)
    StickerView stickerView;
    /**
     * These are the canvas settings of the template being edited: name, width and height in
     * millimetres, print offsets, speed, mirror flag and background.
     */
    Template.Canvas templateCanvas;
    @BindView(R.id.tvFinish)
    TextView tvFinish;
    @BindView(R.id.tvInsert)
    TextView tvInsert;
    @BindView(R.id.tvLD)
    TextView tvLD;
    @BindView(R.id.tvLabel)
    TextView tvLabel;
    @BindView(R.id.tvLabelAngel1)
    TextView tvLabelAngel1;
    @BindView(R.id.tvLabelAngel2)
    TextView tvLabelAngel2;
    @BindView(R.id.tvLabelAngel3)
    TextView tvLabelAngel3;
    @BindView(R.id.tvLabelAngel4)
    TextView tvLabelAngel4;
    @BindView(R.id.tvLabelHeight)
    TextView tvLabelHeight;
    @BindView(R.id.tvLabelTitle)
    TextView tvLabelTitle;
    @BindView(R.id.tvLabelWidth)
    TextView tvLabelWidth;
    @BindView(R.id.tvPageIntervalType1)
    TextView tvPageIntervalType1;
    @BindView(R.id.tvPageIntervalType2)
    TextView tvPageIntervalType2;
    @BindView(R.id.tvPageIntervalType3)
    TextView tvPageIntervalType3;
    @BindView(R.id.tvPageIntervalType4)
    TextView tvPageIntervalType4;
    @BindView(R.id.tvPrintHOffset)
    TextView tvPrintHOffset;
    @BindView(R.id.tvPrintVOffset)
    TextView tvPrintVOffset;
    @BindView(R.id.tvSD)
    TextView tvSD;
    @BindView(R.id.tvValue)
    TextView tvValue;
    /**
     * This tracks the bound Excel data and its current row for the previous and next navigation.
     */
    private ExcelSourceManager excelSourceManager = new ExcelSourceManager();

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
        // Repeated taps inside the NoFastClickUtils window are dropped before any action runs.
        if (NoFastClickUtils.isFastClick()) {
            return;
        }
        Template.Info info = new Template.Info();
        switch (view.getId()) {
            case R.id.typeScan:
                startActivity(new Intent(this, ScanActivity.class));
                break;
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
                // Every insertion is pushed to the history so that undo can remove it.
                stickerView.saveStickersToHistory();
                //endregion
                break;
            case R.id.typeLine:
                //region =========================================== 线条 ======================================================
                info = new Template.Info();
                info.type = "line";
                info.width = StickerHelper.getInstance().coverted(20);
                info.height = 4;
                info.dash = 5;
                info.centerVertical = true;
                info.centerHorizontal = true;
                StickerHelper.getInstance().addLineSticker(info);
                stickerView.saveStickersToHistory();
                //endregion
                break;
            case R.id.typeLogo:
                //region =========================================== 图标 ======================================================
                showIconDialog(0, new LogoSelectorCallback() {
                    @Override
                    public void onChange(int type, IconBean bean) {
                        setIconImage(type, bean);
                        // History is written when the callback reports a chosen icon, not when the
                        // dialog opens.
                        stickerView.saveStickersToHistory();
                    }
                });
                //endregion
                break;
            case R.id.typeImage:
                //region =========================================== 图片 ======================================================
                EasyPhotos.createAlbum(mContext, true, GlideEngine.getInstance())
                        .setCount(1)
                        .setFileProviderAuthority(getApplication().getPackageName() + ".provider")
                        .setPuzzleMenu(false)
                        .start(101);
                //endregion
                break;
            case R.id.typeTime:
                //region =========================================== 时间 ======================================================
                info = new Template.Info();
                info.type = "time";
                // The font size is twice the conversion factor from StickerHelper.
                info.fontSize = 2f * StickerHelper.getInstance().getConversion();
                info.width = StickerHelper.getInstance().coverted(30);
                info.height = -1000;
                info.incrementing = 0;
                info.gravity = Gravity.CENTER;
                info.centerVertical = true;
                info.centerHorizontal = true;
                info.time = System.currentTimeMillis();
                info.dayFormatter = CommonUtils.dataFormat[0];
                info.timeFormatter = CommonUtils.timeFormat[0];
                // The starting text is the current date and time in the first format of each list,
                // joined by two spaces.
                info.text = CommonUtils.getTimeStr(info.dayFormatter, info.time) + "  " + CommonUtils.getTimeStr(info.timeFormatter, info.time);
                StickerHelper.getInstance().addTextSticker(info);
                stickerView.saveStickersToHistory();
                //endregion
                break;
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
            case R.id.typeBarCode:
                //region =========================================== 条码 ======================================================
                info = DefaultValueFactory.getDefaultBarCodeStickerInfo();
                info.type = "barcode";
                // Each default dimension from DefaultValueFactory goes through coverted exactly
                // once before the sticker is added.
                info.width = StickerHelper.getInstance().coverted(info.width);
                info.height = StickerHelper.getInstance().coverted(info.height);
                info.fontSize = StickerHelper.getInstance().coverted(info.fontSize);
                info.textModel.width = StickerHelper.getInstance().coverted(info.textModel.width);
                info.textModel.height = StickerHelper.getInstance().coverted(info.textModel.height);
                info.textModel.fontSize = info.fontSize;
                StickerHelper.getInstance().addBarCodeSticker(info);
                stickerView.saveStickersToHistory();
                //endregion
                break;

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

            case R.id.ivLDLess:
                //region =========================================== 降低打印浓度 ======================================================
                ld = Integer.parseInt(tvLD.getText().toString());
                if (ld <= 1) {
                    tvLD.setText("" + ld);
                } else {
                    tvLD.setText("" + (ld - 1));
                }
                break;
            //endregion
            case R.id.ivLDAdd:
                //region =========================================== 提高打印浓度 ======================================================
                ld = Integer.parseInt(tvLD.getText().toString());
                // At 16 the density stays at 16. For example, 15 becomes 16 and a further click
                // leaves 16.
                if (ld >= 16) {
                    tvLD.setText("" + ld);
                } else {
                    tvLD.setText("" + (ld + 1));
                }
                break;
            //endregion
            case R.id.ivSDLess:
                //region =========================================== 减低打印速度 ======================================================
                if (templateCanvas.printSpeed <= 0) {
                    templateCanvas.printSpeed = 0;
                } else {
                    templateCanvas.printSpeed -= 1;
                }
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
                // The flag is toggled first, so the button state and the sticker view both take
                // the new value before the redraw.
                templateCanvas.mirror=!templateCanvas.mirror;
                findViewById(R.id.ivMirrorModel).setSelected(templateCanvas.mirror);
                stickerView.setIsMirrorModel(templateCanvas.mirror);
                stickerView.invalidate();
                break;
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

            case R.id.llStickersPosition:
                //region =========================================== 多个贴纸位置 ======================================================
                showMultiChoicePositionDialog(new PositionCallback() {
                    @Override
                    public void onPositionChange(int left, int top, int right, int bottom, int halign) {
                    }
                });
                //endregion
                break;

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
                    public void onChange(boolean isFillVertical, boolean isZoomHorizontal) {
                        // Only the first flag reaches setLock.
                        StickerHelper.getInstance().setLock(isFillVertical);
                    }
                });
                //endregion
                break;

            case R.id.llTableTextSetting:
            case R.id.llTextSetting:
                //region =========================================== 文字设置 ======================================================
                Sticker sticker = StickerHelper.getInstance().getSelectSticker();
                // With no sticker selected the click does nothing.
                if (sticker == null) {
                    return;
                }
                TextSettingEntry textSettingEntry;
                // A table sticker edits the text of its focused cell, and any other sticker edits
                // the selected sticker's tag. The cast relies on a sticker tagged "table" being a
                // TableSticker.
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

            case R.id.llTimeFormat:
                //region =========================================== 时间格式 ======================================================
                showTimeFormatDialog();
                //endregion
                break;
            case R.id.llTextValue:
            case R.id.llBarCodeValue:
            case R.id.llQrCodeValue:
            case R.id.llTableTextValue:
                //region =========================================== 值 ======================================================
                showTextInputTypeDialog();
                //endregion
                break;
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
            case R.id.llBarCodeStyle:
                //region =========================================== 样式 ======================================================
                showCodeStyleDialog(new CodeStyleCallback() {
                    @Override
                    public void onStyleChange(int codeType, String codeStyle) {
                        StickerHelper.getInstance().editBarcode(codeType, codeStyle);
                    }
                });
                //endregion
                break;
            case R.id.llTextIncrement:
            case R.id.llQrCodeIncrement:
            case R.id.llTableTextIncrement:
            case R.id.llBarCodeIncrement:
                //region =========================================== 递增 ======================================================
                showTextIncrementingInputDialog();
                //endregion
                break;
            case R.id.llBarCodeExcelData:
            case R.id.llQrCodeExcelData:
            case R.id.llTableExcelData:
            case R.id.llExcelData:
                //region =========================================== Excel 数据 ======================================================
                showExcelDataDialog();
                //endregion

                break;
            case R.id.llBarCodeFont:
            case R.id.llTextFont:
            case R.id.llTimeFont: //字体
            case R.id.llTableTextFont:
                //region =========================================== 字体 ======================================================
                Sticker inputSticker = StickerHelper.getInstance().getSelectSticker();
                // With no sticker selected no font dialog opens.
                if (inputSticker == null) {
                    return;
                }
                TextFontEntry mEntry;
                // Fonts follow the same split as text settings: a table uses its focused cell
                // entry, everything else uses the selected tag.
                if ("table".equals(inputSticker.getTag().type)) {
                    TableSticker tableSticker = (TableSticker) inputSticker;
                    TableTextEntry tableTextEntry = tableSticker.getFoucsTextEntry();
                    mEntry = new TextFontEntry(tableTextEntry);
                } else {
                    Template.Info tag = StickerHelper.getInstance().getTag();
                    mEntry = new TextFontEntry(tag);

                }
                showTextFontDialog(mEntry, null);
                //endregion
                break;

            case R.id.llLineWidth: //线宽度
            case R.id.llRectWidth: //线宽度
            case R.id.llTableLineWidth: //表格线宽
                //region =========================================== 线宽 ======================================================
                showEditDialog(getResources().getString(R.string.line_width), 1, StickerHelper.getInstance().getTag().borderWidth + "", "1-80", new TextChangeCallback() {
                    @Override
                    public void onChange(String text) {
                        // The hint allows 1-80, but the value is not checked here. Text that is
                        // not a whole number makes parseInt throw.
                        int width = Integer.parseInt(text);
                        StickerHelper.getInstance().changeLineWidth(width);
                    }
                });
                //endregion
                break;

            case R.id.llDottedLine: //虚线间隔
                //region =========================================== 虚线间隔 ======================================================
                showEditDialog(getResources().getString(R.string.edit_dotted_line_interval), 2, StickerHelper.getInstance().getTag().dash + "", "", new TextChangeCallback() {
                    @Override
                    public void onChange(String text) {
                        int width = Integer.parseInt(text);
                        // The new interval is stored on the tag before changeStyle(1) is applied.
                        StickerHelper.getInstance().getTag().dash = width;
                        StickerHelper.getInstance().changeStyle(1);
                    }
                });
                //endregion
                break;

            case R.id.llSolidLine: //实线
                //region =========================================== 实线 ======================================================
                StickerHelper.getInstance().changeStyle(0);
                //endregion
                break;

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
            case R.id.tvLabelAngel1:
                //region =========================================== 旋转0 ======================================================
                selectAngel(0);
                //endregion
                break;
            case R.id.tvLabelAngel2:
                //region =========================================== 旋转90 ======================================================
                selectAngel(90);
                //endregion
                break;
            case R.id.tvLabelAngel3:
                //region =========================================== 旋转180 ======================================================
                selectAngel(180);
                //endregion
                break;
            case R.id.tvLabelAngel4:
                //region =========================================== 旋转270 ======================================================
                selectAngel(270);
                //endregion
                break;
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
            case R.id.tvLabelHeight:
                //region =========================================== 模板高度 ======================================================
                showEditNumberDialog(getResources().getString(R.string.edit_height), templateCanvas.height + "", "10~1000mm", 1, 1000, new TextChangeCallback() {
                    @Override
                    public void onChange(String text) {
                        int value = Integer.parseInt(text);
                        // The dialog accepts 1 to 1000, but values below 10 are rejected here with
                        // a message and the canvas keeps its old height. Only accepted values
                        // reach changeCanvas.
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
            case R.id.llPrintVOffset:
                //region =========================================== 模板高偏 ======================================================
                showEditNumberDialog(getResources().getString(R.string.edit_vertical_offset), templateCanvas.printVericalOffset + "", getResources().getString(R.string.can_not_large_than_bg_height, templateCanvas.height), 0, templateCanvas.height, new TextChangeCallback() {
                    @Override
                    public void onChange(String text) {
                        int value = Integer.parseInt(text);
                        tvPrintVOffset.setText(getResources().getString(R.string.int_mm_tail, value));
                        templateCanvas.printVericalOffset = value;

                        // Both offsets are converted again from the stored millimetre values, so
                        // editing the vertical offset keeps the current horizontal one. The dialog
                        // caps the value at the canvas height.
                        stickerView.setPirintStartPoint(new PointF(
                                StickerHelper.getInstance().coverted(templateCanvas.printHorizontalOffset),
                                StickerHelper.getInstance().coverted(templateCanvas.printVericalOffset)));

                    }
                });
                //endregion
                break;
            case R.id.llPrintHOffset:
                //region =========================================== 模板宽偏 ======================================================
                showEditNumberDialog(getResources().getString(R.string.edit_horizontal_offset), templateCanvas.printHorizontalOffset + "", getResources().getString(R.string.can_not_large_than_bg_width, templateCanvas.width), 0, templateCanvas.width, new TextChangeCallback() {
                    @Override
                    public void onChange(String text) {
                        int value = Integer.parseInt(text);
                        tvPrintHOffset.setText(getResources().getString(R.string.int_mm_tail, value));
                        templateCanvas.printHorizontalOffset = value;
                        // This rebuilds the start point from both stored offsets, the mirror of
                        // the vertical case. The dialog caps the value at the canvas width.
                        stickerView.setPirintStartPoint(new PointF(
                                StickerHelper.getInstance().coverted(templateCanvas.printHorizontalOffset),
                                StickerHelper.getInstance().coverted(templateCanvas.printVericalOffset)));
                    }
                });
                //endregion
                break;
            case R.id.tvLabelWidth:
                //region =========================================== 模板宽度 ======================================================

                showEditNumberDialog(getResources().getString(R.string.edit_width), templateCanvas.width + "", "10~1000mm", 1, 1000, new TextChangeCallback() {
                    @Override
                    public void onChange(String text) {
                        int value = Integer.parseInt(text);
                        // The same rule as for height applies. Values from 1 to 9 pass the dialog,
                        // are rejected here, and leave the width unchanged.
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
            case R.id.llImagePingPu:
            case R.id.llLogoPingPu:
                //region =========================================== 贴纸位置 平铺 ======================================================
                StickerHelper.getInstance().scaleFull();
                //endregion
                break;
            case R.id.llImageOtherSetting:
            case R.id.llLogoOtherSetting:
                //region =========================================== 其他设置 ======================================================
                showOtherSettingDialog(new OtherSettingCallback() {
                    @Override
                    public void onChange(boolean isFillVertical, boolean isZoomHorizontal) {
                        StickerHelper.getInstance().setLock(isFillVertical);
                    }
                });
                //endregion
                break;
            case R.id.llImageColor:
            case R.id.llLogoColor:
                //region =========================================== 位图颜色 ======================================================
                showImageColorDialog(new ColorCallback() {
                    @Override
                    public void onChange(int value, int oldGrey) {
                        StickerHelper.getInstance().changeGrey(value, oldGrey);
                    }
                });
                //endregion
                break;
            case R.id.llImageReSelect:
                //region =========================================== 重新选择图片 ======================================================
                EasyPhotos.createAlbum(mContext, true, GlideEngine.getInstance())
                        .setCount(1)
                        .setFileProviderAuthority(getApplication().getPackageName() + "provider")
                        .setPuzzleMenu(false)
                        .start(102);
                //endregion
                break;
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
            case R.id.llLabelSave:
                //region =========================================== 保存 ======================================================
                showMessage(getResources().getString(R.string.saving));
                saveTemplate(new SaveCallback() {
                    @Override
                    public void onSuccess(int id) {

                    }
                });
                //endregion
                break;
            case R.id.llLabelPrint:
                //region =========================================== 打印 ======================================================
                if (HomeActivity.sCurDevice != null) { //已有连接设备
                    // The density from the label and the canvas speed are copied into ld and sd
                    // just before the print settings dialog opens. Without a connected device the
                    // printer manager opens instead with request code 256.
                    ld = Integer.parseInt(tvLD.getText().toString());
                    sd = templateCanvas.printSpeed;
                    showPrintSettingDialog();
                } else {
                    startActivityForResult(new Intent(this, PrintManagerActivity.class), 256);
                }
                //endregion
                break;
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
            case R.id.tvFinish:
                //region =========================================== 完成 保存退出 ======================================================
                showBackTypeDialog();
                //endregion
                break;
            case R.id.tvSelectPicBg:
                //region =========================================== 选择背景 ======================================================
                EasyPhotos.createAlbum(mContext, true, GlideEngine.getInstance())
                        .setCount(1)
                        .setFileProviderAuthority(getApplication().getPackageName() + "provider")
                        .setPuzzleMenu(false)
                        .start(91);
                //endregion
                break;

            case R.id.tvClearPicBg:
                //region =========================================== 背景 ======================================================
                ivStickerBg.setImageResource(R.color.grey_0);
                // An empty background string means no background image, and the preview falls back
                // to the grey colour.
                templateCanvas.background = "";
                //endregion
                break;

            case R.id.ivNavPrev: //上一项
                //region =========================================== 递增 上一个 ======================================================
                boolean hasPrevIncrement = false;
                // With an Excel source bound, the stickers step back only when the data source
                // itself moved back, and previous() is tried only from index 2 upward. Without
                // Excel every click steps the increment back. The view is redrawn either way.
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
            case R.id.ivNavNext: //下一项
                //region =========================================== 递增 下一个 ======================================================
                boolean hasNextIncrement = false;
                // With an Excel source bound, the stickers advance only when next() reports
                // another row, so stepping stops at the end of the data while the view is still
                // redrawn. Without Excel every click advances the increment.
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
            case R.id.ivActionPrint:
                //region =========================================== 打印 ======================================================
                if (HomeActivity.sCurDevice != null) { //已有连接设备
                    // This is the same flow as the label menu's print entry: ld and sd are
                    // refreshed first, otherwise the printer manager opens with request code 256.
                    ld = Integer.parseInt(tvLD.getText().toString());
                    sd = templateCanvas.printSpeed;
                    showPrintSettingDialog();
                } else {
                    startActivityForResult(new Intent(this, PrintManagerActivity.class), 256);
                }
                //endregion
                break;

            case R.id.ivActionBack:
                //region =========================================== 返回 ======================================================
                if (!stickerView.isFirstHistory()) {
                    stickerView.clearChoiceStickers();  //撤销需要 清除选中的
                    stickerView.setSelectSticker(null);  //撤销需要 清除选中的
                    stickerView.prevHistory();
                }
                //endregion
                break;

            case R.id.ivActionNext:
                //region =========================================== 下一步 ======================================================
                if (!stickerView.isLatestHistory()) {
                    stickerView.clearChoiceStickers();  //撤销需要 清除选中的
                    stickerView.setSelectSticker(null);  //撤销需要 清除选中的
                    stickerView.nextHistory();
                }
                //endregion
                break;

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

    //region =========================================== 打印设置 ======================================================

    int ld = 10;
    /**
     * ld holds the print density, 10 at start and kept at 1..16 by the buttons. sd holds the print
     * speed, 0..2. Both are refreshed from the screen before the print settings dialog opens.
     */
    int sd = 1;
}
