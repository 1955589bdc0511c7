/*
 * Screen for editing the defaults that new labels, text items, barcodes and QR codes start from.
 * init reads the "setting_type" extra, shows only the matching panel, and loads either a
 * Template.Canvas (label mode) or a Template.Info (text, barcode and QR modes) from
 * DefaultValueFactory. Each edit made through onViewClicked, its number and format dialogs, or the
 * font result in onActivityResult changes that object and refreshes its controls. It then saves
 * the whole object at once through Remember.putObject under a key equal to the setting type, so
 * there is no separate save step. InputFilterMinMax limits what can be typed into the number
 * dialog.
 */
package com.welvelin.android.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.base.DefaultValueFactory;
import com.welvelin.android.bean.FontInfo;
import com.welvelin.android.bean.Template;
import com.welvelin.android.ui.drawing.SelectAdapter;
import com.welvelin.android.ui.drawing.callback.CodeModeCallback;
import com.welvelin.android.ui.drawing.callback.TextChangeCallback;
import com.welvelin.android.ui.drawing.callback.TypefaceCallback;
import com.welvelin.android.utils.FileUtils;
import com.welvelin.android.views.drawingsdk.utils.Remember;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds at most one object under edit: canvas in label mode, info in the other three modes. Which
 * one is live is fixed once by settingType in init, and each click case assumes its own panel's
 * object is the loaded one.
 */
public class DefaultValueSettingActivity extends BaseActivity {

    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;
    @BindView(R.id.tvLabelHeight)
    TextView tvLabelHeight;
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
    @BindView(R.id.tvLabelAngel1)
    TextView tvLabelAngel1;
    @BindView(R.id.tvLabelAngel2)
    TextView tvLabelAngel2;
    @BindView(R.id.tvLabelAngel3)
    TextView tvLabelAngel3;
    @BindView(R.id.tvLabelAngel4)
    TextView tvLabelAngel4;
    @BindView(R.id.tvSD)
    TextView tvSD;
    /**
     * Shows print concentration as a bare integer. The concentration buttons parse this text back
     * instead of reading canvas, so it must stay a plain number.
     */
    @BindView(R.id.tvLD)
    TextView tvLD;
    @BindView(R.id.svLabelDefault)
    ScrollView svLabelDefault;

    @BindView(R.id.tvTextFontName)
    TextView tvTextFontName;
    /**
     * Shared by text and barcode modes, which both load info and both show llTextBaseDefault.
     */
    @BindView(R.id.tvFontSize)
    TextView tvTextFontSize;
    @BindView(R.id.tvGravityCenter)
    TextView tvGravityCenter;
    @BindView(R.id.tvGravityLeft)
    TextView tvGravityLeft;
    @BindView(R.id.tvGravityRight)
    TextView tvGravityRight;
    @BindView(R.id.tvLevelL)
    TextView tvLevelL;
    @BindView(R.id.tvLevelM)
    TextView tvLevelM;
    @BindView(R.id.tvLevelQ)
    TextView tvLevelQ;
    @BindView(R.id.tvLevelH)
    TextView tvLevelH;
    /**
     * Label defaults under edit. Set only when settingType is "lable_setting", and written back
     * whole under that same key after each change.
     */
    private Template.Canvas canvas;
    /**
     * Sticker defaults under edit for text, barcode and QR modes. The spacing field means word
     * spacing as a decimal string in text mode, and one of "0", "2" or "4" in QR mode.
     */
    private Template.Info info;
    /**
     * Chooses the panel in init and doubles as the Remember key that the edited object is saved
     * under.
     */
    private String settingType;
    @BindView(R.id.svQrcodeDefault)
    ScrollView svQrcodeDefault;
    @BindView(R.id.llTextBaseDefault)
    LinearLayout llTextBaseDefault;
    @BindView(R.id.llTextDefault)
    LinearLayout llTextDefault;
    @BindView(R.id.tvWordSapce)
    TextView tvWordSapce;
    @BindView(R.id.tvLineSapce)
    TextView tvLineSapce;
    @BindView(R.id.tvSpace0)
    TextView tvSpace0;
    @BindView(R.id.tvSpace2)
    TextView tvSpace2;
    @BindView(R.id.tvSpace4)
    TextView tvSpace4;
    @BindView(R.id.llBarcodeDefault)
    LinearLayout llBarcodeDefault;
    @BindView(R.id.tvCodeStyle)
    TextView tvCodeStyle;
    @BindView(R.id.tvCodeStyle1)
    TextView tvCodeStyle1;
    @BindView(R.id.tvCodeStyle2)
    TextView tvCodeStyle2;
    @BindView(R.id.tvCodeStyle3)
    TextView tvCodeStyle3;

    @Override
    protected int initLayoutId() {
        return R.layout.activity_default_value_setting;
    }

    @Override
    protected void init() {
        // A null or unrecognised extra matches no branch below, so every panel stays hidden and
        // neither canvas nor info is set.
        settingType = getIntent().getStringExtra("setting_type");
        // Everything starts hidden so only this mode's panels become visible. Text and barcode
        // modes both show llTextBaseDefault, plus llTextDefault or llBarcodeDefault respectively.
        svLabelDefault.setVisibility(View.GONE);
        llTextBaseDefault.setVisibility(View.GONE);
        llTextDefault.setVisibility(View.GONE);
        llBarcodeDefault.setVisibility(View.GONE);
        svQrcodeDefault.setVisibility(View.GONE);
        if ("lable_setting".equals(settingType)) {
            toolbarTitle.setText(R.string.label_default_value);
            svLabelDefault.setVisibility(View.VISIBLE);
            canvas = DefaultValueFactory.getDefaultLabelInfo();
            // Width and height are integers passed as the argument of the int_mm_tail string
            // resource.
            tvLabelHeight.setText(getResources().getString(R.string.int_mm_tail, canvas.height));
            tvLabelWidth.setText(getResources().getString(R.string.int_mm_tail, canvas.width));
            // These helpers also serve the tap handlers, so here they write the loaded values back
            // into canvas unchanged while setting the buttons.
            selectPageType(canvas.pageIntervalType);
            selectAngel(canvas.angel);
            // printSpeed 0, 1 or 2 shows as a low, middle or high label; any other value shows as
            // its digits.
            tvSD.setText(getPrintSpeedStr(canvas.printSpeed));
            tvLD.setText(String.valueOf(canvas.printConcentration));
        } else if ("text_setting".equals(settingType)) {
            toolbarTitle.setText(R.string.text_default_value);
            llTextBaseDefault.setVisibility(View.VISIBLE);
            llTextDefault.setVisibility(View.VISIBLE);
            info = DefaultValueFactory.getDefaultTextStickerInfo();
            // An empty or null fontName is shown as the default font label rather than as blank
            // text.
            tvTextFontName.setText(TextUtils.isEmpty(info.fontName) ? getResources().getString(R.string.default_font) : info.fontName);
            // The stored size may be fractional; the display rounds it, so 11.6 shows as 12.
            int fontSize = Math.round(info.fontSize);
            tvTextFontSize.setText(String.valueOf(fontSize));
            // Only LEFT, CENTER and RIGHT select a button. Any other gravity leaves all three
            // buttons as the layout set them.
            if (info.gravity == Gravity.LEFT) {
                tvGravityLeft.setSelected(true);
                tvGravityRight.setSelected(false);
                tvGravityCenter.setSelected(false);
            }
            if (info.gravity == Gravity.CENTER) {
                tvGravityLeft.setSelected(false);
                tvGravityRight.setSelected(false);
                tvGravityCenter.setSelected(true);
            }
            if (info.gravity == Gravity.RIGHT) {
                tvGravityLeft.setSelected(false);
                tvGravityRight.setSelected(true);
                tvGravityCenter.setSelected(false);
            }
            // Word spacing is a string shown to one decimal place: "1.26" gives 12.6, which rounds
            // to 13, and 13 / 10 displays as 1.3.
            float v = Math.round(Float.valueOf(info.spacing) * 10) / 10f;
            tvWordSapce.setText(String.valueOf(v));
            // Line spacing is shown rounded to a whole number but as a float, so "2.6" displays as
            // 3.0.
            float v1 = Math.round(Float.valueOf(info.lineSpacing));
            tvLineSapce.setText(String.valueOf(v1));
        } else if ("barcode_setting".equals(settingType)) {
            toolbarTitle.setText(R.string.barcode_default_value);
            llTextBaseDefault.setVisibility(View.VISIBLE);
            llBarcodeDefault.setVisibility(View.VISIBLE);
            info = DefaultValueFactory.getDefaultBarCodeStickerInfo();
            tvTextFontName.setText(TextUtils.isEmpty(info.fontName) ? getResources().getString(R.string.default_font) : info.fontName);
            int fontSize = Math.round(info.fontSize);
            tvTextFontSize.setText(String.valueOf(fontSize));
            if (info.gravity == Gravity.LEFT) {
                tvGravityLeft.setSelected(true);
                tvGravityRight.setSelected(false);
                tvGravityCenter.setSelected(false);
            }
            if (info.gravity == Gravity.CENTER) {
                tvGravityLeft.setSelected(false);
                tvGravityRight.setSelected(false);
                tvGravityCenter.setSelected(true);
            }
            if (info.gravity == Gravity.RIGHT) {
                tvGravityLeft.setSelected(false);
                tvGravityRight.setSelected(true);
                tvGravityCenter.setSelected(false);
            }
            // The barcode format is kept and shown as the mode string itself.
            tvCodeStyle.setText(info.mode);
            // textPositionG is recomputed from the stored textPosition string, so the checks below
            // use the saved string even if the stored gravity was stale.
            info.textPositionG = StickerHelper.getInstance().getTextPosition(info.textPosition);
            if (info.textPositionG == Gravity.NO_GRAVITY) {
                tvCodeStyle1.setSelected(true);
                tvCodeStyle2.setSelected(false);
                tvCodeStyle3.setSelected(false);
            }
            if (info.textPositionG == Gravity.TOP) {
                tvCodeStyle1.setSelected(false);
                tvCodeStyle2.setSelected(true);
                tvCodeStyle3.setSelected(false);
            }
            if (info.textPositionG == Gravity.BOTTOM) {
                tvCodeStyle1.setSelected(false);
                tvCodeStyle2.setSelected(false);
                tvCodeStyle3.setSelected(true);
            }
        } else if ("qrcode_setting".equals(settingType)) {
            toolbarTitle.setText(R.string.qrcode_default_value);
            svQrcodeDefault.setVisibility(View.VISIBLE);
            info = DefaultValueFactory.getDefaultQrCodeStickerInfo();
            // QR spacing is compared as a string. A value other than "0", "2" or "4" leaves the
            // three buttons untouched; correction levels other than L, M, Q or H do the same
            // below.
            if ("0".equals(info.spacing)) {
                tvSpace0.setSelected(true);
                tvSpace2.setSelected(false);
                tvSpace4.setSelected(false);
            }
            if ("2".equals(info.spacing)) {
                tvSpace0.setSelected(false);
                tvSpace2.setSelected(true);
                tvSpace4.setSelected(false);
            }
            if ("4".equals(info.spacing)) {
                tvSpace0.setSelected(false);
                tvSpace2.setSelected(false);
                tvSpace4.setSelected(true);
            }
            if ("L".equals(info.correctionLevel)) {
                tvLevelL.setSelected(true);
                tvLevelM.setSelected(false);
                tvLevelQ.setSelected(false);
                tvLevelH.setSelected(false);
            }
            if ("M".equals(info.correctionLevel)) {
                tvLevelL.setSelected(false);
                tvLevelM.setSelected(true);
                tvLevelQ.setSelected(false);
                tvLevelH.setSelected(false);
            }
            if ("Q".equals(info.correctionLevel)) {
                tvLevelL.setSelected(false);
                tvLevelM.setSelected(false);
                tvLevelQ.setSelected(true);
                tvLevelH.setSelected(false);
            }
            if ("H".equals(info.correctionLevel)) {
                tvLevelL.setSelected(false);
                tvLevelM.setSelected(false);
                tvLevelQ.setSelected(false);
                tvLevelH.setSelected(true);
            }
        }
    }

    /**
     * No presenter is used; all state lives in canvas, info and the bound views.
     */
    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    /**
     * One handler serves the controls of all four panels. Only the visible panel's cases can
     * normally fire, and each case reads canvas or info as its mode requires.
     */
    @OnClick({R.id.toolbarLeft, R.id.tvPageIntervalType1, R.id.tvPageIntervalType2, R.id.tvPageIntervalType3, R.id.tvPageIntervalType4, R.id.tvLabelAngel1, R.id.tvLabelAngel2, R.id.tvLabelAngel3, R.id.tvLabelAngel4, R.id.tvLabelHeight, R.id.tvLabelWidth, R.id.ivSDLess, R.id.ivSDAdd, R.id.ivLDLess, R.id.ivLDAdd, R.id.llFont, R.id.llFontSize, R.id.tvGravityLeft, R.id.tvGravityCenter, R.id.tvGravityRight, R.id.tvLevelH, R.id.tvLevelL, R.id.tvLevelM, R.id.tvLevelQ, R.id.tvSpace0, R.id.tvSpace2, R.id.tvSpace4, R.id.tvLineSapceSub, R.id.tvLineSapceAdd, R.id.tvWordSapceSub, R.id.tvWordSapceAdd, R.id.tvCodeStyle, R.id.tvCodeStyle1, R.id.tvCodeStyle2, R.id.tvCodeStyle3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbarLeft:
                finish();
                break;
            case R.id.llFont:
                // The picked font comes back through onActivityResult with request code 110, which
                // must match the code checked there.
                Intent intent = new Intent(mContext, FontManagerActivity.class);
                intent.putExtra("extra_name", true);
                startActivityForResult(intent, 110);
                break;
            case R.id.llFontSize:
                // The field is reset to the current rounded size before the dialog opens,
                // discarding any text shown earlier.
                int fontSize = Math.round(info.fontSize);
                tvTextFontSize.setText(String.valueOf(fontSize));
                // The filter keeps typed values within 1..10, and the callback also drops the 0
                // that an emptied field confirms as.
                showEditNumberDialog(getResources().getString(R.string.font_size), String.valueOf(fontSize), "1-10", 1, 10, new TextChangeCallback() {
                    @Override
                    public void onChange(String text) {
                        // 0 (an emptied field) leaves the size as it was.
                        if (Integer.parseInt(text) < 1) {
                            return;
                        }
                        tvTextFontSize.setText(text);
                        // Height follows font size at three times its value, so size 4 stores
                        // height 12.
                        info.fontSize = Math.round(Integer.parseInt(text));
                        info.height = Math.round(info.fontSize * 3);
                        // Font size is editable in both text and barcode modes, so the save key
                        // follows the current mode.
                        if ("text_setting".equals(settingType)) {
                            Remember.putObject("text_setting", info);
                        } else if ("barcode_setting".equals(settingType)) {
                            Remember.putObject("barcode_setting", info);
                        }
                    }
                });
                break;
            // Each alignment tap sets info.gravity, selects one of the three buttons and saves
            // under the current mode's key, mirroring the checks in init.
            case R.id.tvGravityLeft:
                info.gravity = Gravity.LEFT;
                tvGravityLeft.setSelected(true);
                tvGravityRight.setSelected(false);
                tvGravityCenter.setSelected(false);
                if ("text_setting".equals(settingType)) {
                    Remember.putObject("text_setting", info);
                } else if ("barcode_setting".equals(settingType)) {
                    Remember.putObject("barcode_setting", info);
                }
                break;
            case R.id.tvGravityCenter:
                info.gravity = Gravity.CENTER;
                tvGravityLeft.setSelected(false);
                tvGravityRight.setSelected(false);
                tvGravityCenter.setSelected(true);
                if ("text_setting".equals(settingType)) {
                    Remember.putObject("text_setting", info);
                } else if ("barcode_setting".equals(settingType)) {
                    Remember.putObject("barcode_setting", info);
                }
                break;
            case R.id.tvGravityRight:
                info.gravity = Gravity.RIGHT;
                tvGravityLeft.setSelected(false);
                tvGravityRight.setSelected(true);
                tvGravityCenter.setSelected(false);
                if ("text_setting".equals(settingType)) {
                    Remember.putObject("text_setting", info);
                } else if ("barcode_setting".equals(settingType)) {
                    Remember.putObject("barcode_setting", info);
                }
                break;
            // Each level tap stores the letter that init compares against, selects one of the four
            // buttons and saves under the QR key.
            case R.id.tvLevelL:
                info.correctionLevel = "L";
                tvLevelL.setSelected(true);
                tvLevelM.setSelected(false);
                tvLevelQ.setSelected(false);
                tvLevelH.setSelected(false);
                Remember.putObject("qrcode_setting", info);
                break;
            case R.id.tvLevelM:
                info.correctionLevel = "M";
                tvLevelL.setSelected(false);
                tvLevelM.setSelected(true);
                tvLevelQ.setSelected(false);
                tvLevelH.setSelected(false);
                Remember.putObject("qrcode_setting", info);
                break;
            case R.id.tvLevelQ:
                info.correctionLevel = "Q";
                tvLevelL.setSelected(false);
                tvLevelM.setSelected(false);
                tvLevelQ.setSelected(true);
                tvLevelH.setSelected(false);
                Remember.putObject("qrcode_setting", info);
                break;
            case R.id.tvLevelH:
                info.correctionLevel = "H";
                tvLevelL.setSelected(false);
                tvLevelM.setSelected(false);
                tvLevelQ.setSelected(false);
                tvLevelH.setSelected(true);
                Remember.putObject("qrcode_setting", info);
                break;
            // QR spacing is stored as the same string that init matches, "0", "2" or "4".
            case R.id.tvSpace0:
                info.spacing = "0";
                tvSpace0.setSelected(true);
                tvSpace2.setSelected(false);
                tvSpace4.setSelected(false);
                Remember.putObject("qrcode_setting", info);
                break;
            case R.id.tvSpace2:
                info.spacing = "2";
                tvSpace0.setSelected(false);
                tvSpace2.setSelected(true);
                tvSpace4.setSelected(false);
                Remember.putObject("qrcode_setting", info);
                break;
            case R.id.tvSpace4:
                info.spacing = "4";
                tvSpace0.setSelected(false);
                tvSpace2.setSelected(false);
                tvSpace4.setSelected(true);
                Remember.putObject("qrcode_setting", info);
                break;
            // Line spacing exists only in text mode, so these cases always save under
            // "text_setting". Values at or below 0 are not lowered.
            case R.id.tvLineSapceSub:
                float lineSpacing = Float.valueOf(info.lineSpacing);
                if (lineSpacing <= 0) {
                    return;
                }
                // The step is one whole unit and the result is rounded, so 3.0 becomes 2.0 and is
                // stored as the string "2.0".
                float v = Math.round(lineSpacing - 1);
                tvLineSapce.setText(String.valueOf(v));
                info.lineSpacing = String.valueOf(v);
                Remember.putObject("text_setting", info);
                break;
            // There is no upper bound on line spacing; 2.0 becomes 3.0.
            case R.id.tvLineSapceAdd:
                float lineSpacing2 = Float.valueOf(info.lineSpacing);
                float v2 = Math.round(lineSpacing2 + 1);
                tvLineSapce.setText(String.valueOf(v2));
                info.lineSpacing = String.valueOf(v2);
                Remember.putObject("text_setting", info);
                break;
            // Word spacing moves in steps of 0.1 and is not lowered once it is at or below 0.
            case R.id.tvWordSapceSub:
                float spacing = Float.valueOf(info.spacing);
                if (spacing <= 0) {
                    return;
                }

                // The result is rounded back to one decimal so float error does not build up; 1.0
                // becomes 0.9 and is stored as "0.9".
                float v3 = Math.round((float) (spacing - 0.1) * 10) / 10f;
                tvWordSapce.setText(String.valueOf(v3));
                info.spacing = String.valueOf(v3);
                Remember.putObject("text_setting", info);
                break;
            case R.id.tvWordSapceAdd:
                float spacing2 = Float.valueOf(info.spacing);

                // No upper bound; 0.3 becomes 0.4 after the same rounding.
                float v4 = Math.round((float) (spacing2 + 0.1) * 10) / 10f;
                tvWordSapce.setText(String.valueOf(v4));
                info.spacing = String.valueOf(v4);
                Remember.putObject("text_setting", info);
                break;
            case R.id.tvCodeStyle:
                // The dialog returns the picked list entry, which is then turned into the mode
                // string that is shown and saved.
                showCodeFormatDialog(info, new CodeModeCallback() {
                    @Override
                    public void onCodeFormat(String barcodeFormat) {
                        String mode = StickerHelper.getInstance().getBarcodeFormatMode(barcodeFormat);
                        tvCodeStyle.setText(mode);
                        info.mode = mode;
                        Remember.putObject("barcode_setting", info);
                    }
                });
                break;
            case R.id.tvCodeStyle1:
                // Each text position tap stores its string and recomputes textPositionG from it,
                // so the string and the gravity always match when saved.
                info.textPosition = "noText";
                info.textPositionG = StickerHelper.getInstance().getTextPosition(info.textPosition);
                tvCodeStyle1.setSelected(true);
                tvCodeStyle2.setSelected(false);
                tvCodeStyle3.setSelected(false);
                Remember.putObject("barcode_setting", info);
                break;
            case R.id.tvCodeStyle2:
                info.textPosition = "top";
                info.textPositionG = StickerHelper.getInstance().getTextPosition(info.textPosition);
                tvCodeStyle1.setSelected(false);
                tvCodeStyle2.setSelected(true);
                tvCodeStyle3.setSelected(false);
                Remember.putObject("barcode_setting", info);
                break;
            case R.id.tvCodeStyle3:
                info.textPosition = "below";
                info.textPositionG = StickerHelper.getInstance().getTextPosition(info.textPosition);
                tvCodeStyle1.setSelected(false);
                tvCodeStyle2.setSelected(false);
                tvCodeStyle3.setSelected(true);
                Remember.putObject("barcode_setting", info);
                break;
            case R.id.tvLabelHeight:
                // The filter allows 1..1000 while typing, but the callback requires at least 10.
                // For example, confirming 5 shows the minimum tip and leaves the height unchanged,
                // and an emptied field confirms as 0 and is rejected the same way.
                showEditNumberDialog(getResources().getString(R.string.edit_height), canvas.height + "", "10~1000mm", 1, 1000, new TextChangeCallback() {
                    @Override
                    public void onChange(String text) {
                        int value = Integer.parseInt(text);
                        if (value < 10) {
                            showMessage(getResources().getString(R.string.dimension_leatest_tips, "10"));
                            return;
                        }
                        tvLabelHeight.setText(getResources().getString(R.string.int_mm_tail, value));
                        canvas.height = value;
                        Remember.putObject("lable_setting", canvas);
                    }
                });
                break;
            case R.id.tvLabelWidth:
                // Same limits as height: 1..1000 while typing, at least 10 on confirm.
                showEditNumberDialog(getResources().getString(R.string.edit_width), canvas.width + "", "10~1000mm", 1, 1000, new TextChangeCallback() {
                    @Override
                    public void onChange(String text) {
                        int value = Integer.parseInt(text);
                        if (value < 10) {
                            showMessage(getResources().getString(R.string.dimension_leatest_tips, "10"));
                            return;
                        }
                        tvLabelWidth.setText(getResources().getString(R.string.int_mm_tail, value));
                        canvas.width = value;
                        Remember.putObject("lable_setting", canvas);
                    }
                });
                break;
            case R.id.tvPageIntervalType1:
                // The four page interval types are stored as these strings, which selectPageType
                // also matches to pick the button.
                selectPageType("continuous");
                Remember.putObject("lable_setting", canvas);
                break;
            case R.id.tvPageIntervalType2:
                selectPageType("hole");
                Remember.putObject("lable_setting", canvas);
                break;
            case R.id.tvPageIntervalType3:
                selectPageType("gap");
                Remember.putObject("lable_setting", canvas);
                break;
            case R.id.tvPageIntervalType4:
                selectPageType("black_marker");
                Remember.putObject("lable_setting", canvas);
                break;
            case R.id.tvLabelAngel1:
                // Angles use the Template constants, which selectAngel compares to pick the
                // button.
                selectAngel(Template.ANGEL_0);
                Remember.putObject("lable_setting", canvas);
                break;
            case R.id.tvLabelAngel2:
                selectAngel(Template.ANGEL_90);
                Remember.putObject("lable_setting", canvas);
                break;
            case R.id.tvLabelAngel3:
                selectAngel(Template.ANGEL_180);
                Remember.putObject("lable_setting", canvas);
                break;
            case R.id.tvLabelAngel4:
                selectAngel(Template.ANGEL_270);
                Remember.putObject("lable_setting", canvas);
                break;
            case R.id.ivSDLess:
                // Print speed is clamped to 0..2, the range getPrintSpeedStr names. Pressing less
                // at 0 stays at 0, but the object is still saved.
                if (canvas.printSpeed <= 0) {
                    canvas.printSpeed = 0;
                } else {
                    canvas.printSpeed = canvas.printSpeed - 1;
                }
                tvSD.setText(getPrintSpeedStr(canvas.printSpeed));
                Remember.putObject("lable_setting", canvas);
                break;
            case R.id.ivSDAdd:
                // Pressing more at 2 stays at 2.
                if (canvas.printSpeed >= 2) {
                    canvas.printSpeed = 2;
                } else {
                    canvas.printSpeed = canvas.printSpeed + 1;
                }
                tvSD.setText(getPrintSpeedStr(canvas.printSpeed));
                Remember.putObject("lable_setting", canvas);
                break;
            case R.id.ivLDAdd:
                // Concentration is read from tvLD and capped at 16: 15 becomes 16, and 16 stays
                // 16. canvas takes the value parsed back from the text.
                int value = Integer.parseInt(tvLD.getText().toString());
                if (value >= 16) {
                    tvLD.setText(value + "");
                } else {
                    tvLD.setText((value + 1) + "");
                }
                canvas.printConcentration = Integer.parseInt(tvLD.getText().toString());
                Remember.putObject("lable_setting", canvas);
                break;
            case R.id.ivLDLess:
                // The lower bound is 1: 2 becomes 1, and 1 stays 1.
                int value2 = Integer.parseInt(tvLD.getText().toString());
                if (value2 <= 1) {
                    tvLD.setText(value2 + "");
                } else {
                    tvLD.setText((value2 - 1) + "");
                }
                canvas.printConcentration = Integer.parseInt(tvLD.getText().toString());
                Remember.putObject("lable_setting", canvas);
                break;
        }
    }

    /**
     * Sets canvas.angel and selects at most one of the four angle buttons. A value equal to none
     * of the four constants clears all of them.
     */
    private void selectAngel(int angel) {
        canvas.angel = angel;
        tvLabelAngel1.setSelected(angel == Template.ANGEL_0);
        tvLabelAngel2.setSelected(angel == Template.ANGEL_90);
        tvLabelAngel3.setSelected(angel == Template.ANGEL_180);
        tvLabelAngel4.setSelected(angel == Template.ANGEL_270);
    }

    /**
     * Stores the type in canvas before the null check, so a null type is kept in canvas while the
     * buttons are left as they were. An unrecognised type clears all four buttons.
     */
    private void selectPageType(String pageType) {
        canvas.pageIntervalType = pageType;
        if (pageType == null) {
            return;
        }
        tvPageIntervalType1.setSelected(pageType.equals("continuous"));
        tvPageIntervalType2.setSelected(pageType.equals("hole"));
        tvPageIntervalType3.setSelected(pageType.equals("gap"));
        tvPageIntervalType4.setSelected(pageType.equals("black_marker"));
    }

    /**
     * Receives the font picked in FontManagerActivity. The null check on the bound view skips the
     * update when tvTextFontName is not bound.
     */
    TypefaceCallback typefaceCallback = new TypefaceCallback() {
        @Override
        public void onChange(FontInfo fontInfo) {
            if (tvTextFontName != null) {
                tvTextFontName.setText(fontInfo.name);
                // The stored font path is the app's "fonts" directory path followed by the font's
                // hash. The display name and English name are kept alongside it.
                String fontPath = FileUtils.getFilePath("fonts") + fontInfo.hash;
                info.font = fontPath;
                info.fontName = fontInfo.name;
                info.fontNameEn = fontInfo.name_en;
                // Only text and barcode modes save the font; in other modes info is changed but
                // not persisted.
                if ("text_setting".equals(settingType)) {
                    Remember.putObject("text_setting", info);
                } else if ("barcode_setting".equals(settingType)) {
                    Remember.putObject("barcode_setting", info);
                }

            }
        }
    };

    /**
     * Handles only successful results with data; a cancelled font picker leaves everything
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 110) {
                // The font is read as a Serializable from the "extra_mdoel" key, which must match
                // what FontManagerActivity puts in its result.
                FontInfo font = (FontInfo) data.getSerializableExtra("extra_mdoel");
                if (typefaceCallback != null)
                    typefaceCallback.onChange(font);
            }
        }
    }

    /**
     * Maps 0, 1 and 2 to localised low, middle and high labels. Anything outside that range falls
     * back to its digits, so an out-of-range value still shows something.
     */
    private String getPrintSpeedStr(int printSpeed) {
        if (printSpeed == 0) {
            return getResources().getString(R.string.low);
        } else if (printSpeed == 1) {
            return getResources().getString(R.string.middle);
        }else if (printSpeed == 2) {
            return getResources().getString(R.string.high);
        }else{
            return String.valueOf(printSpeed);
        }
    }
    /**
     * Shows a bottom list dialog of barcode formats and calls back with the picked entry only when
     * confirm is pressed. Cancel is wired by getDefaultDialog.
     */
    private void showCodeFormatDialog(Template.Info info, CodeModeCallback callback) {
        AlertDialog dialog = getDefaultDialog(R.layout.dialog_code_format_layout);
        // Eight formats are offered in this order, and each is shown as the mode string that
        // getBarcodeFormatToMode returns for it.
        BarcodeFormat[] format = new BarcodeFormat[]{BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.ITF,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_93};
        List<String> list = new ArrayList<>();
        for (int i = 0; i < format.length; i++) {
            list.add(StickerHelper.getInstance().getBarcodeFormatToMode(format[i]));
        }
        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        SelectAdapter adapter = new SelectAdapter(R.layout.item_selector_layout, list);
        recyclerView.setAdapter(adapter);
        // A tap only marks the row; nothing is reported until confirm.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                adapter.setSelectIndex(position);
            }
        });
        dialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the selection is read, whether or not a row was picked.
                dialog.dismiss();

                List data = adapter.getData();
                int selectIndex = adapter.getSelectIndex();
                // Only a picked row reaches the callback; -1 means none was picked.
                if (selectIndex >= 0 && selectIndex < data.size()) {
                    callback.onCodeFormat((String) data.get(selectIndex));
                }
            }
        });
    }

    /**
     * Opens a full-screen, bottom-aligned numeric dialog prefilled with defaultText. On confirm it
     * passes the entered integer as a string to callback; cancel and the back button close it
     * without a call. min and max go to InputFilterMinMax and only limit typing, so callers still
     * check their own limits.
     */
    private void showEditNumberDialog(String title, String defaultText, String labelHint, int min, int max, TextChangeCallback callback) {
        Dialog dialog = new Dialog(mContext, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its window content is set, and the views below are looked up
        // through that window.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_full_edit_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        TextView textView = window.findViewById(R.id.tvDialogTitle);
        TextView edtLabelHint = window.findViewById(R.id.edtLabelHint);
        edtLabelHint.setText(labelHint);
        textView.setText(title);
        EditText edt = window.findViewById(R.id.edtLabelValue);
        edt.setFocusable(true);
        edt.setFocusableInTouchMode(true);
        edt.requestFocus();
        // The prefill is set before the filter is installed, so defaultText is not checked against
        // min and max.
        edt.setText(defaultText);
        // After a 200 ms delay the cursor moves to the end of the text and the soft keyboard is
        // requested for the field.
        edt.postDelayed(new Runnable() {
            @Override
            public void run() {
                edt.setSelection(edt.length());
                InputMethodManager inputManager = (InputMethodManager) edt.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edt, 0);
            }
        }, 200);
        // Number input with the min/max filter; the filter replaces any filters the layout set on
        // the field.
        edt.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter filter = new InputFilterMinMax(min, max);
        edt.setFilters(new InputFilter[]{filter});
        window.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is confirmed as 0. Each caller decides whether 0 is acceptable:
                // the height, width and font size callbacks reject it.
                int value = 0;
                if (!TextUtils.isEmpty(edt.getText().toString())) {
                    value = Integer.valueOf(edt.getText().toString());
                }
                callback.onChange(String.valueOf(value));
                dialog.dismiss();
            }
        });
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds, shows and returns an AlertDialog filled with layoutRes, aligned to the bottom at
     * full width. Touching outside closes it. The layout must contain a tvCancel view, which is
     * wired here to dismiss.
     */
    public AlertDialog getDefaultDialog(int layoutRes) {
        AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.dialog_style).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(layoutRes);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        dialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Accepts an edit only if the whole field, read as an integer after the edit, lies between the
     * two bounds.
     */
    public static class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Bounds given as text are parsed immediately, so non-numeric text makes the constructor
         * throw NumberFormatException.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The text as it would read after the edit, which replaces dest's dstart..dend.
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length());
                int input = Integer.parseInt(result);
                if (isInRange(min, max, input))
                    return null;
            } catch (Exception nfe) {
            }
            // Returning an empty string drops only the typed characters; the dest range
            // dstart..dend is still removed. Deletions therefore go through even when they leave
            // an empty or out-of-range field, such as "100" becoming "00" when its first digit is
            // deleted. This is why the confirm handler copes with empty text.
            return "";
        }

        // Accepts the bounds in either order.
        private boolean isInRange(int a, int b, int c) {
            // For example, isInRange(10, 1, 5) and isInRange(1, 10, 5) are both true, and the
            // bounds themselves count as in range.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
