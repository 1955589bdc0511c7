package com.welvelin.android.ui.drawing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.base.BaseEvent;
import com.welvelin.android.bean.Template;
import com.welvelin.android.ui.drawing.callback.SaveCallback;
import com.welvelin.android.ui.drawing.callback.TableCellCallback;
import com.welvelin.android.ui.home.HomeActivity;
import com.welvelin.android.views.TableConfigCtlView;
import com.welvelin.android.views.TableConfigItemView;
import com.welvelin.android.views.drawingsdk.stick.Sticker;
import com.welvelin.android.views.drawingsdk.stick.StickerView;
import com.welvelin.android.views.drawingsdk.stick.TableSticker;
import com.welvelin.android.views.drawingsdk.utils.ExcelSourceManager;
import com.welvelin.android.views.drawingsdk.utils.Remember;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;
import com.socks.library.KLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DrawTemplateActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    private ExcelSourceManager excelSourceManager = new ExcelSourceManager();

    //编辑子类型：表格
    private void showTableRowSetDialog(final TableCellCallback callback) {
        Sticker sticker = StickerHelper.getInstance().getSelectSticker();
        // The dialog only opens when the selected sticker is a table; otherwise nothing happens.
        if (sticker == null || !(sticker instanceof TableSticker)) return;
        int[] rowHeights = ((TableSticker) sticker).getTag().rowHeights;
        final AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_container_layout);
        final LinearLayout llContainer = (LinearLayout) alertDialog.findViewById(R.id.container);

        // The vertical scale of the sticker is given to each row item; the column dialog uses the
        // horizontal scale instead.
        final float scaleY = sticker.getMatrixScaleY(sticker.getMatrix());
        TableConfigCtlView tableConfigCtlView = new TableConfigCtlView(this);
        tableConfigCtlView.setTitle(getResources().getString(R.string.row_number));
        tableConfigCtlView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tableConfigCtlView.setValue(rowHeights.length);
        tableConfigCtlView.setOnValueChangeListener(new TableConfigCtlView.OnValueChangeListener() {
            @Override
            public void onValueAdd(int newValue) {
                //add
                int text = 6;
                TableConfigItemView tableConfItemView = getTableConfItemView(text, scaleY);
                tableConfItemView.setTitle(getResources().getString(R.string.that_row_height, newValue));
                tableConfItemView.setTag(text);
                // The control sits at index 0, so row n is at index n and the new row goes in at
                // index newValue, after the existing rows.
                llContainer.addView(tableConfItemView, newValue);
            }

            @Override
            public void onValueSub(int newValue) {
                llContainer.removeViewAt(newValue);
            }
        });
        llContainer.addView(tableConfigCtlView);
        for (int i = 0; i < rowHeights.length; i++) {
            int item = StickerHelper.getInstance().covert(rowHeights[i]);
            TableConfigItemView tableConfItemView = getTableConfItemView(item, scaleY);
            tableConfItemView.setTitle(getResources().getString(R.string.that_row_height, (i + 1)));
            tableConfItemView.setTag(item);
            // Rows are placed at i + 1 to keep index 0 for the count control.
            llContainer.addView(tableConfItemView, i + 1);
        }

        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Child 0 of the container is the count control, so there is one value per child
                // after it. With 3 rows the container has 4 children and the array has length 3.
                int[] rowHeights = new int[llContainer.getChildCount() - 1];
                for (int i = 1; i < llContainer.getChildCount(); i++) {
                    int tag = (int) llContainer.getChildAt(i).getTag();
                    // Tags hold values in the units returned by covert, so each one is mapped back
                    // with coverted before reaching the callback.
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

    private void showTableColumnSetDialog(final TableCellCallback callback) {
        Sticker sticker = StickerHelper.getInstance().getSelectSticker();
        if (sticker == null || !(sticker instanceof TableSticker)) return;
        int[] columnWidths = ((TableSticker) sticker).getTag().columnWidths;
        final AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_container_layout);
        final LinearLayout llContainer = (LinearLayout) alertDialog.findViewById(R.id.container);

        final float scaleX = sticker.getMatrixScaleX(sticker.getMatrix());
        TableConfigCtlView tableConfigCtlView = new TableConfigCtlView(this);
        tableConfigCtlView.setTitle(getResources().getString(R.string.cloumn_number));
        tableConfigCtlView.setValue(columnWidths.length);
        tableConfigCtlView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tableConfigCtlView.setOnValueChangeListener(new TableConfigCtlView.OnValueChangeListener() {
            @Override
            public void onValueAdd(int newValue) {
                //add
                int text = 8;
                TableConfigItemView tableConfItemView = getTableConfItemView(text, scaleX);
                tableConfItemView.setTitle(getResources().getString(R.string.that_cloumn_width, newValue));
                tableConfItemView.setTag(text);
                llContainer.addView(tableConfItemView, newValue);
            }

            @Override
            public void onValueSub(int newValue) {
                llContainer.removeViewAt(newValue);
            }
        });
        llContainer.addView(tableConfigCtlView);
        for (int i = 0; i < columnWidths.length; i++) {
            // Each width is converted the same way as row heights and kept as the item's tag for
            // the confirm step.
            int item = StickerHelper.getInstance().covert(columnWidths[i]);
            TableConfigItemView tableConfItemView = getTableConfItemView(item, scaleX);
            tableConfItemView.setTitle(getResources().getString(R.string.that_cloumn_width, (i + 1)));
            tableConfItemView.setTag(item);
            llContainer.addView(tableConfItemView, i + 1);
        }

        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] dataA = new int[llContainer.getChildCount() - 1];
                for (int i = 1; i < llContainer.getChildCount(); i++) {
                    int tag = (int) llContainer.getChildAt(i).getTag();
                    dataA[i - 1] = StickerHelper.getInstance().coverted(tag);
                }
                callback.onChange(dataA);
                alertDialog.dismiss();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    @Override
    public void onEvent(BaseEvent event) {
        super.onEvent(event);
        if (event.type == 16386) {
            showMessage(getResources().getString(R.string.object_locked));
        }
    }


    /**
     * Runs on an EventBus background thread so that binding the workbook at the given path stays
     * off the main thread; the result is handed back as key 106 to the main-thread handler below.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(BaseEvent event) {
        if (event.type == 16389) {
            if (event.key == 105) {
                String path = event.message;
                if (excelSourceManager != null) {
                    // Any earlier binding is released before the new path is bound, so only one
                    // workbook is held at a time.
                    excelSourceManager.release();
                }
                boolean isBindSuc = excelSourceManager.bindExcel(path);
                // After a bind the data index is set to 1, and the outcome is posted as key 106
                // carrying the bind success flag.
                excelSourceManager.moveIndex(1);
                EventBus.getDefault().post(new BaseEvent(16389, 106, isBindSuc));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseEvent event) {
        if (event.type == 16389) {
            if (event.key == 104) {
                showLoading();
            } else if (event.key == 106) {
                dismissLoading();
                // The object is the Boolean posted with key 106 by the background handler; a key
                // 106 event without one would fail on unboxing.
                boolean isBindSuc = (boolean) event.object;
                if (isBindSuc) {
                    KLog.d(TAG, "bind excel success. Excel path:" + excelSourceManager.getExcelFilePath());
                    stickerView.updateStickerExcelBean();
                    if (mExcelDataDialog != null) {
                        TextView tvExcel = (TextView) mExcelDataDialog.findViewById(R.id.tvExcel);
                        TextView tvSheet = (TextView) mExcelDataDialog.findViewById(R.id.tvSheet);
                        tvExcel.setText(excelSourceManager.getExcelFileName());
                        tvSheet.setText(excelSourceManager.getSheet());
                    }

                    //预览曾选的Excel
                    if (!TextUtils.isEmpty(templateCanvas.excelSheet)) {
                        excelSourceManager.setSheet(templateCanvas.excelSheet);
                        excelSourceManager.moveIndex(1);
                    }

                    stickerView.invalidate();
                } else {
                    stickerView.clearStickerExcelBean();
                    stickerView.invalidate();
                }
                // History is saved and the nav bar refreshed whether the bind worked or not, so a
                // failed bind's cleared Excel data is also recorded.
                stickerView.saveStickersToHistory();
                updateBrowserNav();
            }
        } else if (event.type == 16391) {
            Sticker sticker = StickerHelper.getInstance().getSelectSticker();
            if (sticker != null && sticker instanceof TableSticker) {
                setBottomActionBar(R.id.tvValue);

                // With choice mode 1, the stickers chosen alongside this table are cleared when
                // its value bar opens.
                if (StickerHelper.getInstance().getChoiceMode() == 1) {
                    stickerView.clearChoiceStickers(sticker);
                }
            }
        }
    }

    private void updateBrowserNav() {
        // The browse bar is shown only when there is something to step through: a bound workbook
        // or increment printing.
        if (excelSourceManager.isBindExcel() || stickerView.hasIncrementPrint()) {
            rlBrowserNav.setVisibility(View.VISIBLE);
        } else {
            rlBrowserNav.setVisibility(View.GONE);
        }
    }

    private AlertDialog mPrintSettingDialog;

    private void hidePrintSettingDialog() {
        if (mPrintSettingDialog == null) {
            return;
        }
        mPrintSettingDialog.dismiss();
        mPrintSettingDialog = null;
    }

    private void showPrintSettingDialog() {
        // Any open print dialog is dismissed first so that only one is shown at a time.
        if (mPrintSettingDialog != null) {
            mPrintSettingDialog.dismiss();
            mPrintSettingDialog = null;
        }
        final String deviceName = Remember.getString("LINKPRINTNAME", "");

        mPrintSettingDialog = getDefaultDialog(R.layout.dialog_print_setting);
        LinearLayout llDeviceName = (LinearLayout) mPrintSettingDialog.findViewById(R.id.llDeviceName);
        final TextView tvDeviceName = (TextView) mPrintSettingDialog.findViewById(R.id.tvDeviceName);
        final TextView tvYS = (TextView) mPrintSettingDialog.findViewById(R.id.tvYS);
        final TextView tvFS = (TextView) mPrintSettingDialog.findViewById(R.id.tvFS);
        final TextView tvLD = (TextView) mPrintSettingDialog.findViewById(R.id.tvLD);

        ImageView ivLDLess = (ImageView) mPrintSettingDialog.findViewById(R.id.ivLDLess);
        ImageView ivYSLess = (ImageView) mPrintSettingDialog.findViewById(R.id.ivYSLess);
        ImageView ivFSLess = (ImageView) mPrintSettingDialog.findViewById(R.id.ivFSLess);

        ImageView ivLDAdd = (ImageView) mPrintSettingDialog.findViewById(R.id.ivLDAdd);
        ImageView ivYSAdd = (ImageView) mPrintSettingDialog.findViewById(R.id.ivYSAdd);
        ImageView ivFSAdd = (ImageView) mPrintSettingDialog.findViewById(R.id.ivFSAdd);

        final AlertDialog alertDialog = mPrintSettingDialog;
        tvLD.setText(ld + "");
        tvSD.setText(getPrintSpeedStr(sd));

        // With a workbook bound, the page count starts at its row count when that count is
        // positive.
        if (excelSourceManager.isBindExcel()) {
            int rowNum = excelSourceManager.getNumberOfRows();
            if (rowNum > 0) {
                tvYS.setText(String.valueOf(rowNum));
            }
        }

        llDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(DrawTemplateActivity.this, PrintManagerActivity.class), 0x100);
                // The dialog is closed when the printer list opens; it is built again the next
                // time it is needed.
                hidePrintSettingDialog();
            }
        });

        ivLDLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsing relies on the text being an integer; these handlers only ever write
                // integers back.
                int ldCur = Integer.parseInt(tvLD.getText().toString());
                // Density is kept between 1 and 16.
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
                // Pages are capped at 200, or at the bound workbook's row count when it has rows.
                // With 50 rows the limit is 50.
                int max = 200;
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
                // Copies are capped at 200 and, through the minus button, kept at 1 or more.
                int max = 200;

                if (fs >= max) {
                    tvFS.setText(fs + "");
                } else {
                    tvFS.setText((fs + 1) + "");
                }
            }
        });

        // The name of the current device wins; the stored name is shown only when there is no
        // current device or its name is empty.
        if (HomeActivity.sCurDevice != null && !TextUtils.isEmpty(HomeActivity.sCurDevice.getName())) {
            tvDeviceName.setText(HomeActivity.sCurDevice.getName());
        } else {
            tvDeviceName.setText(deviceName);
        }

        mPrintSettingDialog.findViewById(R.id.tvPrint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing needs both a stored printer name and a current device; if either is
                // absent a message is shown and the dialog stays open.
                if (TextUtils.isEmpty(Remember.getString("LINKPRINTNAME", ""))
                        || HomeActivity.sCurDevice == null) {
                    showMessage(getResources().getString(R.string.print_disconnected_tips));
                    return;
                }
                int ldNum = Integer.parseInt(tvLD.getText().toString());
                int fsNum = Integer.parseInt(tvFS.getText().toString());
                int ysNum = Integer.parseInt(tvYS.getText().toString());
                // Speed comes from the template canvas, not from the dialog.
                int speed = templateCanvas.printSpeed;

                printSetting.density = ldNum;
                printSetting.number = fsNum;
                printSetting.page = ysNum;
                printSetting.speed = speed;

                // Increment printing, or a bound workbook with stickers that print Excel data,
                // goes through the multi-image path; everything else prints once.
                if (stickerView.hasIncrementPrint() ||
                        (excelSourceManager.isBindExcel() && stickerView.hasExcelDataPrint())) {
                    doMoreImagesPrint(printSetting);
                } else {
                    doPrint(printSetting);
                }
                alertDialog.dismiss();
                mPrintSettingDialog = null;
            }
        });

        // Dismiss and cancel both clear the field, so hidePrintSettingDialog and
        // showPrintSettingDialog never act on a closed dialog.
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

    private void saveToMy() {
        saveTemplate(new SaveCallback() {
            @Override
            public void onSuccess(int flag) {
                // Only flag 1 closes the editor after saving.
                if (flag == 1) {
                    finish();
                }
            }
        });
    }

    int sd = 1;
    /**
     * Starting density shown in the print dialog, inside the 1 to 16 range.
     */
    int ld = 10;
    PrintSetting printSetting = new PrintSetting();

    @BindView(R.id.rlBrowserNav)
    RelativeLayout rlBrowserNav;

    @BindView(R.id.tvLD)
    TextView tvLD;
    @BindView(R.id.stickerSeriesView)
    StickerView stickerView;

    @BindView(R.id.tvSD)
    TextView tvSD;
    Template.Canvas templateCanvas;

    private AlertDialog mExcelDataDialog;
}
