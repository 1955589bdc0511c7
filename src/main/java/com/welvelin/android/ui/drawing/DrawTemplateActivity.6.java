package com.welvelin.android.ui.drawing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.bean.PositionSetEntry;
import com.welvelin.android.bean.Template;
import com.welvelin.android.bean.TextSettingEntry;
import com.welvelin.android.ui.drawing.callback.CodeModeCallback;
import com.welvelin.android.ui.drawing.callback.CodeStyleCallback;
import com.welvelin.android.ui.drawing.callback.DottedLineCallback;
import com.welvelin.android.ui.drawing.callback.PositionCallback;
import com.welvelin.android.ui.drawing.callback.TextChangeCallback;
import com.welvelin.android.views.drawingsdk.stick.NewTextSticker;
import com.welvelin.android.views.drawingsdk.stick.Sticker;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.zxing.BarcodeFormat;
import com.socks.library.KLog;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for editing a template; these dialogs read and change the sticker that StickerHelper
 * holds as selected.
 */
public class DrawTemplateActivity extends BaseActivity
        implements AdapterView.OnItemSelectedListener {


    /**
     * Its width and height are the upper bounds given to the width, height and margin editors.
     */
    Template.Canvas templateCanvas;

    /**
     * 设置文本布局参数
     */
    private void showTextSettingDialog(TextSettingEntry entry) {
        AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_text_setting_layout);
        TextView btnWordSpaceSub = (TextView) alertDialog.findViewById(R.id.tvWordSapceSub);
        TextView tvWordSapce = (TextView) alertDialog.findViewById(R.id.tvWordSapce);
        TextView btnWordSpaceAdd = (TextView) alertDialog.findViewById(R.id.tvWordSapceAdd);

        TextView btnLineSpaceSub = (TextView) alertDialog.findViewById(R.id.tvLineSapceSub);
        TextView tvLineSapce = (TextView) alertDialog.findViewById(R.id.tvLineSapce);
        TextView btnLineSpaceAdd = (TextView) alertDialog.findViewById(R.id.tvLineSapceAdd);
        ImageView ivAutoNextLine = (ImageView) alertDialog.findViewById(R.id.ivAutoNextLine);

        tvWordSapce.setText(entry.spacing);
        // The tag holds the current value as a String; the click handlers parse and update the
        // tag, and the text only mirrors it.
        tvWordSapce.setTag(entry.spacing);

        tvLineSapce.setText(entry.lineSpacing);
        tvLineSapce.setTag(entry.lineSpacing);

        // The wrap icon's selected state stands for the word-wrap flag.
        ivAutoNextLine.setSelected(entry.wordWrap);

        // 文本间距可精确到小数点后一位
        btnWordSpaceSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float wordSpace = Float.valueOf((String) tvWordSapce.getTag());
                // Decrement stops at zero: from 0.1 one tap gives 0.0, and further taps do
                // nothing.
                if (wordSpace <= 0) {
                    return;
                }

                // Rounding to tenths keeps float drift out of the stored text, e.g. 0.3 - 0.1
                // gives 0.2, not 0.19999999.
                float wordSpaceResult = Math.round((float) (wordSpace - 0.1) * 10) / 10f;
                tvWordSapce.setText(String.valueOf(wordSpaceResult));
                tvWordSapce.setTag(String.valueOf(wordSpaceResult));
            }
        });

        btnWordSpaceAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float wordSpace = Float.valueOf((String) tvWordSapce.getTag());
                float wordSpaceResult = Math.round((float) (wordSpace + 0.1) * 10) / 10f;
                tvWordSapce.setText(String.valueOf(wordSpaceResult));
                tvWordSapce.setTag(String.valueOf(wordSpaceResult));
            }
        });


        btnLineSpaceSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float lineSpaceInt = Float.valueOf((String) tvLineSapce.getTag());
                if (lineSpaceInt <= 0) {
                    return;
                }
                // Line spacing moves in whole steps; Math.round returns an int, so the stored text
                // reads like "2.0".
                float lineSpaceResult = Math.round(lineSpaceInt - 1);
                tvLineSapce.setText(String.valueOf(lineSpaceResult));
                tvLineSapce.setTag(String.valueOf(lineSpaceResult));
            }
        });

        btnLineSpaceAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float lineSpaceInt = Float.valueOf((String) tvLineSapce.getTag());
                float lineSpaceResult = Math.round(lineSpaceInt + 1);
                tvLineSapce.setText(String.valueOf(lineSpaceResult));
                tvLineSapce.setTag(String.valueOf(lineSpaceResult));
            }
        });

        // 自动换行切换
        alertDialog.findViewById(R.id.llAutoNextLine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = ivAutoNextLine.isSelected();
                // The toggle only changes the icon state; it is read back on confirm.
                ivAutoNextLine.setSelected(!selected);
            }
        });

        // 确定
        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first is harmless here; the tags and selection stay readable on the
                // views after the dialog closes.
                alertDialog.dismiss();
                String spacing = (String) tvWordSapce.getTag();
                String lineSpacing = (String) tvLineSapce.getTag();
                boolean wordWrap = ivAutoNextLine.isSelected();

                // The spacing values are passed on as the Strings kept in the tags.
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
        // The layout and size are set after show(), because show() builds the AlertDialog's own
        // content and would replace a view set before it.
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.dialog_style).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_dotted_line_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);


        final int width = value;
        final TextView tvDottedLineIntervalWidth = (TextView) window.findViewById(R.id.tvDottedLineIntervalWidth);
        tvDottedLineIntervalWidth.setText(String.valueOf(value));
        // A one-element array lets the inner callbacks overwrite the chosen width; it starts at
        // the passed value, so confirming without editing returns that value.
        final String[] newWidth = new String[]{String.valueOf(width)};

        window.findViewById(R.id.llDottedLineIntervalWidth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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

                // The text from the edit dialog is parsed here; Integer.valueOf throws
                // NumberFormatException if it is not a whole number.
                dottedLineCallback.onDottedLineInterval(Integer.valueOf(newWidth[0]));
            }
        });
    }

    /**
     * 设置条码风格
     */
    private void showCodeStyleDialog(final CodeStyleCallback codeStyleCallback) {
        final AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_code_style_layout);
        TextView tvCodeStyle = (TextView) alertDialog.findViewById(R.id.tvCodeStyle);

        Template.Info info = StickerHelper.getInstance().getTag();

        // One-element arrays let the click handlers change the mode and text position that confirm
        // later reports.
        final String[] modeString = new String[]{info.mode};
        final int[] textPositionG = new int[]{info.textPositionG};

        // Gravity 0 selects the first style, TOP the second, BOTTOM the third; any other value
        // leaves all three unselected.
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

        final CodeModeCallback codeModeCallback = new CodeModeCallback() {
            @Override
            public void onCodeFormat(String mode) {
                // The picked name is converted through getBarcodeFormatMode before it is shown and
                // later passed to onStyleChange.
                modeString[0] = StickerHelper.getInstance().getBarcodeFormatMode(mode);
                tvCodeStyle.setText(modeString[0]);
            }
        };

        // 确定
        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The chosen position and mode are reported only on confirm.
                codeStyleCallback.onStyleChange(textPositionG[0], modeString[0]);
            }
        });


        alertDialog.findViewById(R.id.tvCodeStyle1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        final AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_code_format_layout);


        // The order of this array fixes the list positions, and the selected index maps back to
        // it.
        BarcodeFormat barcodeFormats[] = new BarcodeFormat[]{
                BarcodeFormat.CODE_128,
                BarcodeFormat.CODE_39,
                BarcodeFormat.ITF,
                BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8,
                BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E,
                BarcodeFormat.CODE_93};

        List<String> codeFormatList = new ArrayList<>();
        for (int i = 0; i < barcodeFormats.length; i++) {
            codeFormatList.add(StickerHelper.getInstance().getBarcodeFormatToMode(barcodeFormats[i]));
        }

        RecyclerView recyclerView = (RecyclerView) alertDialog.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        final SelectAdapter selectAdapter = new SelectAdapter(R.layout.item_selector_layout, codeFormatList);

        recyclerView.setAdapter(selectAdapter);

        selectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectAdapter.setSelectIndex(position);
            }
        });

        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                List items = selectAdapter.getData();
                int selectIndex = selectAdapter.getSelectIndex();
                // Only an index below the list size reaches the callback.
                if (selectIndex < items.size()) {
                    codeModeCallback.onCodeFormat((String) items.get(selectIndex));
                }
            }
        });
    }


    /**
     * 显示位置选择框
     */
    private void showPositionDialog(final PositionCallback callback) {
        AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_text_position_layout);
        final TextView tvStickerWidth = (TextView) alertDialog.findViewById(R.id.tvStickerWidth);
        final LinearLayout llStickerWidth = (LinearLayout) alertDialog.findViewById(R.id.llStickerWidth);
        final LinearLayout llStickerHeight = (LinearLayout) alertDialog.findViewById(R.id.llStickerHeight);
        final TextView tvStickerHeight = (TextView) alertDialog.findViewById(R.id.tvStickerHeight);
        final TextView tvMarginLeft = (TextView) alertDialog.findViewById(R.id.tvMarginLeft);
        final TextView tvMarginTop = (TextView) alertDialog.findViewById(R.id.tvMarginTop);

        final ImageView ivCVSelector = (ImageView) alertDialog.findViewById(R.id.ivCVSelector);
        final ImageView ivCHSelector = (ImageView) alertDialog.findViewById(R.id.ivCHSelector);

        Template.Info info = StickerHelper.getInstance().getTag();
        // Without info, the method returns before any handler is attached.
        if (info == null) {
            return;
        }

        Sticker sticker = StickerHelper.getInstance().getSelectSticker();
        // Runs before info's width and margins are read below.
        StickerHelper.getInstance().updateStickerPosition(sticker);

        final PositionSetEntry positionSetEntry = new PositionSetEntry();


        // Table stickers hide both size rows.
        if ("table".equals(info.type)) {
            llStickerWidth.setVisibility(View.GONE);
            llStickerHeight.setVisibility(View.GONE);
        }

        ivCVSelector.setSelected(info.centerVertical);
        ivCHSelector.setSelected(info.centerHorizontal);

        // The shown width is the scaled width: scale 1.5 on info.width 200 gives 300, which is
        // rounded and passed to covert.
        float wScaleX = sticker.getMatrixScaleX(sticker.getMatrix());

        final String width = "" + (StickerHelper.getInstance().covert(Math.round(wScaleX * info.width)));
        tvStickerWidth.setText(getResources().getString(R.string.string_mm_tail, width));
        // The height row is hidden for every sticker type, on top of the table case above.
        llStickerHeight.setVisibility(View.GONE); // 隐藏高度

        final String marginLeft = "" + StickerHelper.getInstance().covert(info.marginLeft);
        tvMarginLeft.setText(getResources().getString(R.string.string_mm_tail, marginLeft));

        final String marginTop = "" + StickerHelper.getInstance().covert(info.marginTop);
        tvMarginTop.setText(getResources().getString(R.string.string_mm_tail, marginTop));

        // 垂直居中切换，未修改过时先取原值再取反
        alertDialog.findViewById(R.id.llCVSelector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields of the entry are null until touched, so the first toggle seeds from info
                // before flipping; the negation below relies on that value being non-null.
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

                showEditNumberDialog(getResources().getString(R.string.width), width,
                        getResources().getString(R.string.can_not_large_than_bg_width, templateCanvas.width),
                        0,
                        templateCanvas.width,
                        new TextChangeCallback() {
                            @Override
                            public void onChange(String txt) {
                                tvStickerWidth.setText(getResources().getString(R.string.string_mm_tail, txt));

                                // The typed text is parsed with Integer.parseInt and stored
                                // through coverted, while the labels are shown through covert.
                                positionSetEntry.setWidth(StickerHelper.getInstance().coverted(Integer.parseInt(txt)));
                            }
                        });
            }
        });

        // 调整高度
        alertDialog.findViewById(R.id.llStickerHeight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Height has no current value shown, so the editor opens empty.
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
            // The height row accepts clicks only for non-text stickers.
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
                                positionSetEntry.setMarginLeft(StickerHelper.getInstance().coverted(Integer.parseInt(txt)));
                                // An explicit left margin clears horizontal centring, and the
                                // centring checkbox is updated to match.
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
                                // An explicit top margin clears vertical centring, and the
                                // vertical checkbox is updated to match.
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
                // Nothing is sent when the entry reports no change, so closing an untouched dialog
                // leaves the sticker as it was.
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

}
