package com.welvelin.android.ui.drawing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.bean.FontInfo;
import com.welvelin.android.bean.Template;
import com.welvelin.android.bean.TextFontEntry;
import com.welvelin.android.ui.drawing.callback.FillCallback;
import com.welvelin.android.ui.drawing.callback.FontCallback;
import com.welvelin.android.ui.drawing.callback.OtherSettingCallback;
import com.welvelin.android.ui.drawing.callback.QrCodeStyleCallback;
import com.welvelin.android.ui.drawing.callback.TextChangeCallback;
import com.welvelin.android.ui.drawing.callback.TypefaceCallback;
import com.welvelin.android.ui.setting.FontManagerActivity;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.utils.FileUtils;
import com.welvelin.android.views.drawingsdk.stick.BarCodeSticker;
import com.welvelin.android.views.drawingsdk.stick.Sticker;
import com.welvelin.android.views.drawingsdk.stick.StickerView;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;

/**
 * Editor screen for one label template: taps on empty canvas clear the sticker selection, and
 * bottom-sheet dialogs edit the tag of the selected sticker in place.
 */
public class DrawTemplateActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    @BindView(R.id.stickerSeriesView)
    StickerView stickerView;
    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;
    @BindView(R.id.rlBrowserNav)
    RelativeLayout rlBrowserNav;


    TypefaceCallback typefaceCallback;
    //像素转换厘米，宽度和高度的换算
    float conversion;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is checked, so a gesture that starts on a sticker and moves off
        // it keeps the selection.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            float[] coords = new float[]{ev.getX(), ev.getY()};
            //判断当前的点是否属于stickerView的区域，如果在则放行
            if (CommonUtils.isPointInViewArea(coords, frameLayout)) {
                // A press inside the canvas frame but outside the sticker area counts as "tap on
                // empty space": it clears the selection and switches the panel back to the default
                // value view.
                if (!CommonUtils.isPointInViewArea(coords, stickerView)) {
                    //如果不在则取消贴纸的选择
                    StickerHelper.getInstance().setSelectorSticker(null);
                    showTypeValueView();
                    //判断是不是导航条
                    if (CommonUtils.isPointInViewArea(coords, rlBrowserNav)) {
                        // The navigation bar lies inside the frame, so its presses are still
                        // passed on; any other press in that empty area is consumed here and the
                        // views below never see it.
                        return super.dispatchTouchEvent(ev);
                    } else {
                        //最下面的点击取消
                        return true;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 获取时间格式和时间
     */
    private void showTimeFormatTimeDialog() {
        final Dialog alertDialog = new Dialog(mContext, R.style.dialog_style);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        final Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_time_format_time_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        //1.获取当前的tag的信息
        final Template.Info timeTemplate = StickerHelper.getInstance().getTag();
        // Kept in an array so the click listeners can replace the values. Index 0 is the formatter
        // to save and index 1 is the text it renders; both start from the tag's current formatter.
        final String[] timeStr = {timeTemplate.timeFormatter, CommonUtils.getTimeStr(timeTemplate.timeFormatter, timeTemplate.time)};
        //2.获取当前的可选格式，和时间信息显示到dialog上面
        View.OnClickListener timeFormatClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //遍历清空所有的选中效果
                for (int i = 0; i < ((LinearLayout) v.getParent()).getChildCount(); i++) {
                    // Every sibling that is a LinearLayout is treated as an option row whose third
                    // child is the tick mark, so each row needs at least three children.
                    View childAt = ((LinearLayout) v.getParent()).getChildAt(i);
                    if (childAt instanceof LinearLayout) {
                        ((LinearLayout) childAt).getChildAt(2).setSelected(false);
                    }
                }
                ((LinearLayout) v).getChildAt(2).setSelected(true);
                // Nothing is written to the sticker until confirm, except the day formatter
                // default set for option 0.
                switch (v.getId()) {
                    case R.id.llFormatTime0:
                        // Option 0 shows the date only: the time formatter is cleared and the date
                        // part uses dayFormatter. If that is empty, dataFormat[0] is stored in the
                        // tag right away, so it stays even if the dialog is cancelled.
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
                alertDialog.dismiss();
                // An empty timeFormatter after confirm means the date-only option was chosen.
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
        final AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_edit_qrcodelayout);
        final TextView tvLevelL = (TextView) alertDialog.findViewById(R.id.tvLevelL);
        final TextView tvLevelM = (TextView) alertDialog.findViewById(R.id.tvLevelM);
        final TextView tvLevelQ = (TextView) alertDialog.findViewById(R.id.tvLevelQ);
        final TextView tvLevelH = (TextView) alertDialog.findViewById(R.id.tvLevelH);
        final TextView tvSpace0 = (TextView) alertDialog.findViewById(R.id.tvSpace0);
        final TextView tvSpace2 = (TextView) alertDialog.findViewById(R.id.tvSpace2);
        final TextView tvSpace4 = (TextView) alertDialog.findViewById(R.id.tvSpace4);

        final Template.Info info = StickerHelper.getInstance().getTag();
        //1.首先确定空格
        if (TextUtils.isEmpty(info.spacing)) {
            // An empty spacing is stored as "0" in the tag before the dialog shows, so it stays
            // even without confirm.
            info.spacing = "0";
        }
        // Spacing is kept as a string and may hold a decimal; it is rounded before matching. For
        // example, "2.4" highlights the 2 option, while "3" highlights none.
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
        // Each tap writes straight into the shared tag and keeps exactly one option highlighted;
        // confirm only dismisses and reports what the tag already holds.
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
                alertDialog.dismiss();
                // The level letters L, M, Q and H are the standard QR error correction levels.
                qrCodeStyleCallback.onStyleChange(info.correctionLevel, info.spacing);
            }
        });
    }


    /**
     * 填充是否
     */
    private void showFillDialog(final FillCallback fillCallback) {
        final AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_fill_setting_layout);
        final LinearLayout llFill = (LinearLayout) alertDialog.findViewById(R.id.llFill);
        final LinearLayout llNoFill = (LinearLayout) alertDialog.findViewById(R.id.llNoFill);
        final ImageView ivFill = (ImageView) alertDialog.findViewById(R.id.ivFill);
        final ImageView ivNoFill = (ImageView) alertDialog.findViewById(R.id.ivNoFill);
        final Template.Info info = StickerHelper.getInstance().getTag();
        //当前的状态
        if (info.fill) {
            // Exactly one of the two marks is selected, mirroring the boolean fill flag.
            ivFill.setSelected(true);
            ivNoFill.setSelected(false);
        } else {
            ivFill.setSelected(false);
            ivNoFill.setSelected(true);
        }
        // The flag changes on the tag at once; the callback runs only on confirm.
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
        final Template.Info templateText = StickerHelper.getInstance().getTag();
        // Without a selected sticker's tag there is nothing to edit, so no dialog is shown.
        if (templateText == null) return;
        final AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_other_setting_layout);
        final ImageView ivLockSticker = (ImageView) alertDialog.findViewById(R.id.ivLockSticker);
        final ImageView ivJoinPrint = (ImageView) alertDialog.findViewById(R.id.ivJoinPrint);
        //当前的锁定和打印状态
        ivLockSticker.setSelected(templateText.locked);
        ivJoinPrint.setSelected(templateText.printable);

        // The toggles flip the tag's fields directly, and cancel only dismisses, so a toggled
        // value stays on the tag even after cancel; only confirm reports it through the callback.
        alertDialog.findViewById(R.id.llLockSticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateText.locked = !templateText.locked;
                ivLockSticker.setSelected(templateText.locked);
            }
        });
        alertDialog.findViewById(R.id.llJoinPrint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateText.printable = !templateText.printable;
                ivJoinPrint.setSelected(templateText.printable);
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
                otherSettingCallback.onChange(templateText.locked, templateText.printable);
            }
        });
    }

    /**
     * 文字粗细、字体的设置
     */
    private void showTextFontDialog(final TextFontEntry textFontEntry, final FontCallback fontCallback) {
        final AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_text_font_layout);

        final TextView tvTextFontSize = (TextView) alertDialog.findViewById(R.id.tvFontSize);
        final ImageView ivBoldLine = (ImageView) alertDialog.findViewById(R.id.ivBoldLine);
        final ImageView ivItalicLine = (ImageView) alertDialog.findViewById(R.id.ivItalicLine);
        final ImageView ivBottomLine = (ImageView) alertDialog.findViewById(R.id.ivBottomLine);
        final ImageView ivDelLine = (ImageView) alertDialog.findViewById(R.id.ivDelLine);
        final TextView tvGravityLeft = (TextView) alertDialog.findViewById(R.id.tvGravityLeft);
        final TextView tvTextFontName = (TextView) alertDialog.findViewById(R.id.tvTextFontName);
        final TextView tvGravityRight = (TextView) alertDialog.findViewById(R.id.tvGravityRight);
        final TextView tvGravityCenter = (TextView) alertDialog.findViewById(R.id.tvGravityCenter);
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
                intent.putExtra("extra_name", true);
                // The picker's result comes back through onActivityResult with request code 110
                // and reaches this dialog through typefaceCallback.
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
            // Kept in a field, not a local, so code outside this method can pass in the chosen
            // font and update both the label and textFontEntry.
            @Override
            public void onChange(FontInfo fontInfo) {
                if (tvTextFontName != null) {
                    tvTextFontName.setText(fontInfo.name);
                    // The font file is looked up by its hash inside the app's fonts directory, so
                    // the picked font must already be stored there under that name.
                    final String font_path = FileUtils.getFilePath("fonts") + fontInfo.hash;
                    textFontEntry.font = font_path;
                    textFontEntry.fontName = fontInfo.name;
                    textFontEntry.fontNameEn = fontInfo.name_en;
                }
            }
        };
        /**
         * 更新字体大小
         */
        int fontsizeDisplay = 1;
        // Text stickers may be scaled on screen, so the shown size includes the matrix x-scale;
        // barcode stickers skip the scale. For example, fontSize 40, scaleX 1.5 and conversion 12
        // give round(40 * 1.5 / 12) = 5.
        float scaleX = 1.0f;
        Sticker sticker = StickerHelper.getInstance().getSelectSticker();
        if (!(sticker instanceof BarCodeSticker)) {
            scaleX = sticker.getMatrixScaleX(sticker.getMatrix());
            fontsizeDisplay = Math.round(textFontEntry.fontSize * scaleX / conversion);
            tvTextFontSize.setText(String.valueOf(fontsizeDisplay));
        } else {
            //缩放需要设置。比例换算
            fontsizeDisplay = Math.round(textFontEntry.fontSize / conversion);
            tvTextFontSize.setText(String.valueOf(fontsizeDisplay));
        }
        // Final copies for the listeners. The number dialog always opens with the size from when
        // this dialog opened, not the last value entered.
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
                        // This is the reverse of the display conversion: an entry of 5 with
                        // conversion 12 gives 60, and dividing by scaleX 1.5 stores 40 for a text
                        // sticker. The rounding to a whole value happens before the scale is
                        // divided out.
                        int fontSizeChange = Math.round(Integer.parseInt(text)*conversion);
                        if (!(sticker instanceof BarCodeSticker)) {
                            textFontEntry.fontSize=fontSizeChange/finalScaleX;
                        }else{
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
        // 3, 5 and 17 are the values of Gravity.LEFT, Gravity.RIGHT and Gravity.CENTER, so the
        // checks above match what these taps store. Any other stored gravity leaves all three
        // options unselected.
        alertDialog.findViewById(R.id.tvGravityLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //3 5 17
                textFontEntry.gravity = 3;
                tvGravityLeft.setSelected(true);
                tvGravityRight.setSelected(false);
                tvGravityCenter.setSelected(false);
            }
        });
        alertDialog.findViewById(R.id.tvGravityRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textFontEntry.gravity = 5;
                tvGravityLeft.setSelected(false);
                tvGravityRight.setSelected(true);
                tvGravityCenter.setSelected(false);
            }
        });
        alertDialog.findViewById(R.id.tvGravityCenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textFontEntry.gravity = 17;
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
                // Bold, italic, underline, strike, gravity, size and font are changed on
                // textFontEntry as the user taps; they reach the sticker only through this call.
                StickerHelper.getInstance().editStickerFont(textFontEntry);
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

}
