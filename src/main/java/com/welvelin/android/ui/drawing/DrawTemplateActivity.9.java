package com.welvelin.android.ui.drawing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.base.BaseEvent;
import com.welvelin.android.bean.FileInfo;
import com.welvelin.android.bean.FontInfo;
import com.welvelin.android.bean.Template;
import com.welvelin.android.bean.Token;
import com.welvelin.android.ui.drawing.callback.SelectCallback;
import com.welvelin.android.ui.drawing.callback.TextChangeCallback;
import com.welvelin.android.ui.drawing.callback.TypefaceCallback;
import com.welvelin.android.ui.other.ScanActivity;
import com.welvelin.android.ui.template.FileListActivity;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.utils.FileUtils;
import com.welvelin.android.utils.JsonCallback;
import com.welvelin.android.views.drawingsdk.stick.Sticker;
import com.welvelin.android.views.drawingsdk.stick.StickerView;
import com.welvelin.android.views.drawingsdk.stick.TableSticker;
import com.welvelin.android.views.drawingsdk.utils.ExcelSourceManager;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Template editor screen that hosts the sticker canvas, the bottom action tabs, the Excel binding
 * dialog, image upload and print output. Results from the screens it starts are routed back
 * through onActivityResult by request code.
 */
public class DrawTemplateActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    @BindView(R.id.ivStickerBg)
    ImageView ivStickerBg;

    @BindView(R.id.tvValue)
    TextView tvValue;

    @BindView(R.id.tvLabel)
    TextView tvLabel;

    @BindView(R.id.tvInsert)
    TextView tvInsert;

    @BindView(R.id.llLabelLayout)
    LinearLayout llLabelLayout;

    @BindView(R.id.llRectValueLayout)
    LinearLayout llRectValueLayout;

    @BindView(R.id.llLineValueLayout)
    LinearLayout llLineValueLayout;

    @BindView(R.id.llBarCodeValueLayout)
    LinearLayout llBarCodeValueLayout;

    @BindView(R.id.llQrCodeValueLayout)
    LinearLayout llQrCodeValueLayout;

    @BindView(R.id.llTimeValueLayout)
    LinearLayout llTimeValueLayout;

    @BindView(R.id.llStickersValueLayout)
    LinearLayout llStickersValueLayout;

    @BindView(R.id.llTextValueLayout)
    LinearLayout llTextValueLayout;

    @BindView(R.id.llLabelInsert)
    LinearLayout llLabelInsert;

    @BindView(R.id.llImageValueLayout)
    LinearLayout llImageValueLayout;

    @BindView(R.id.svViewValue)
    ScrollView svViewValue;

    @BindView(R.id.llLogoValueLayout)
    LinearLayout llLogoValueLayout;

    @BindView(R.id.llTableValueLayout)
    LinearLayout llTableValueLayout;

    @BindView(R.id.llTableTextValueLayout)
    LinearLayout llTableTextValueLayout;

    @BindView(R.id.stickerSeriesView)
    StickerView stickerView;

    Template.Canvas templateCanvas;

    TypefaceCallback typefaceCallback;

    /**
     * One manager per activity holds the bound workbook, the current sheet and the current row for
     * every sticker on this canvas.
     */
    private ExcelSourceManager excelSourceManager = new ExcelSourceManager();
    private AlertDialog mExcelDataDialog;

    /**
     * Builds the Excel binding dialog. Its three rows pick a workbook, a sheet and a column for
     * the selected sticker. The current values are shown, or the null placeholder when unset.
     */
    private void showExcelDataDialog() {
        mExcelDataDialog = getDefaultDialog(R.layout.dialog_excel_data_layout);
        LinearLayout llExcel = (LinearLayout) mExcelDataDialog.findViewById(R.id.llExcel);
        LinearLayout llSheet = (LinearLayout) mExcelDataDialog.findViewById(R.id.llSheet);
        LinearLayout llColumn = (LinearLayout) mExcelDataDialog.findViewById(R.id.llColumn);

        TextView tvExcel = (TextView) mExcelDataDialog.findViewById(R.id.tvExcel);
        TextView tvSheet = (TextView) mExcelDataDialog.findViewById(R.id.tvSheet);
        TextView tvColumn = (TextView) mExcelDataDialog.findViewById(R.id.tvColumn);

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

        Sticker sticker = StickerHelper.getInstance().getSelectSticker();
        // The column label is filled only when a workbook is bound and the selected sticker has a
        // column name; every other case shows the placeholder.
        tvColumn.setText(getResources().getString(R.string.null_string));
        if (sticker != null && excelSourceManager.isBindExcel()) {
            if (!TextUtils.isEmpty(sticker.getBindColumnName())) {
                tvColumn.setText(sticker.getBindColumnName());
            }
        }


        llExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DrawTemplateActivity.this, FileListActivity.class);
                // The chosen file comes back in onActivityResult under request code 257, which
                // clears the canvas sheet before the new workbook is loaded.
                startActivityForResult(intent, 257);
            }
        });

        llSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> sheetList = excelSourceManager.getSheetList();
                int curIndex = excelSourceManager.getCurSheetIndex();
                showListDialog(sheetList, curIndex, new SelectCallback<String>() {
                    @Override
                    public void onSelected(int index, String sheetName) {
                        tvSheet.setText(sheetName);
                        // Columns belong to the sheet, so the column label is reset whenever
                        // another sheet is picked.
                        tvColumn.setText(getResources().getString(R.string.null_string));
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
                // Row 0 holds the column titles. Blank titles are replaced by the "none" string
                // rather than dropped, so each list position stays equal to its column number and
                // the picked index can be stored directly as the bind column.
                ArrayList<String> labelList = excelSourceManager.getValueList(0);
                ArrayList<String> valueList = new ArrayList<>();
                for (String label : labelList) {
                    if (TextUtils.isEmpty(label)) {
                        valueList.add(getResources().getString(R.string.none));
                    } else {
                        valueList.add(label);
                    }
                }
                Sticker sticker = StickerHelper.getInstance().getSelectSticker();
                int curIndex = sticker.getBindColumnNum();
                showListDialog(valueList, curIndex, new SelectCallback<String>() {
                    @Override
                    public void onSelected(int index, String value) {
                        tvColumn.setText(value);
                        if (sticker != null) {
                            sticker.setBindColumnNum(index);
                            sticker.setBindColumnName(value);
                            // Rebinding a column restarts this sticker's increment count at 0.
                            sticker.getTag().incrementing = 0;
                            excelSourceManager.addExcelBean(sticker.getExcelBean());
                            if (sticker instanceof TableSticker) {
                                ((TableSticker) sticker).addExcelBean(excelSourceManager);
                            }
                            // Moves the data row to the canvas increase index plus one, because
                            // row 0 is the title row; for example, index 0 selects row 1. This
                            // runs only while a workbook is bound.
                            int bindTextIndex = stickerView.getIncreaseIndex();
                            if (excelSourceManager.isBindExcel()) {
                                excelSourceManager.moveIndex(bindTextIndex + 1);
                            }
                            // The binding change is saved to history so it can be undone like any
                            // other edit.
                            stickerView.saveStickersToHistory();
                        }
                    }
                });
            }
        });

        mExcelDataDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mExcelDataDialog.dismiss();
                stickerView.invalidate();
                updateBrowserNav();
            }
        });

        mExcelDataDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                stickerView.invalidate();
                // Cleared on every dismissal, including the one triggered by the confirm button,
                // so a later call always builds a fresh dialog.
                mExcelDataDialog = null;
            }
        });
    }

    /**
     * Single-choice list dialog. The callback fires only on confirm, and only after the user has
     * tapped a row.
     */
    private void showListDialog(List<String> list, int checkedIndex, SelectCallback<String> callback) {
        AlertDialog dialog = getDefaultDialog(R.layout.dialog_list_layout);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        SelectAdapter adapter = new SelectAdapter(R.layout.item_selector_layout, list);
        // A negative index leaves the adapter with no preselected row.
        if (checkedIndex >= 0) {
            adapter.setSelectIndex(checkedIndex);
        }
        recyclerView.setAdapter(adapter);

        // A one-element array lets the anonymous listeners share a writable position. It stays -1
        // until a row is tapped, so confirming a preselected row without tapping it closes the
        // dialog without calling back.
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
     * Asks whether the selected sticker's text is typed in or scanned.
     */
    private void showTextInputTypeDialog() {
        AlertDialog dialog = getDefaultDialog(R.layout.dialog_input_type_layout);
        View tvInputKey = dialog.findViewById(R.id.tvInput);
        tvInputKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Sticker sticker = StickerHelper.getInstance().getSelectSticker();
                final Template.Info info = StickerHelper.getInstance().getTag();
                String text = info.text;
                // For a table sticker the focused cell's text is edited instead of the sticker's
                // own text.
                if ("table".equals(info.type)) {
                    text = ((TableSticker) sticker).getFoucsText();
                }
                // A null text becomes an empty string so the edit dialog always receives a value.
                if (text == null) {
                    text = "";
                }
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

        View tvInputCode = dialog.findViewById(R.id.tvInputScan);
        tvInputCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startScan();
            }
        });
    }

    /**
     * Opens the scanner with a custom transition. Its result returns under request code 2441 and
     * replaces the selected sticker's text.
     */
    private void startScan() {
        ActivityOptionsCompat aoc = ActivityOptionsCompat.makeCustomAnimation(this,
                R.anim.in, R.anim.out);
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("extra_name", getResources().getString(R.string.scan_code));
        ActivityCompat.startActivityForResult(this, intent, 2441, aoc.toBundle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK and CANCELED results are handled. An OK result without data is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            if (requestCode == 2441) {
                String result = data.getStringExtra("SCAN_RESULT");
                changeTextInputValue(result);
            } else if (requestCode == 101 || requestCode == 102) {
                data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                ArrayList<String> resultPaths = data.getStringArrayListExtra("keyOfEasyPhotosResultPaths");
                data.getBooleanExtra("keyOfEasyPhotosResultSelectedOriginal", false);
                final Template.Info info = new Template.Info();
                info.type = "image";
                // Only the first picked path is used.
                info.iconSrc = resultPaths.get(0);
                KLog.d(info.iconSrc);
                showLoading();
                OkGo.<Token>get("https://backend.example/api/image/token").tag("API_IMAGE_TOKEN")
                        .execute(new JsonCallback<Token>() {
                            @Override
                            public void onSuccess(Response<Token> response) {
                                // The key is "preview_" plus an MD5 of the path, the current
                                // milliseconds and the extension. Uploading the same file twice
                                // therefore gives two distinct keys, and the key itself carries no
                                // extension.
                                String preViewKey = "preview_" + FileUtils.getMd5(info.iconSrc + System.currentTimeMillis() + "." + FileUtils.getFileExtension(info.iconSrc));
                                UploadManager uploadManager = new UploadManager();
                                uploadManager.put(info.iconSrc, preViewKey, response.body().token,
                                        new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key, ResponseInfo info0, JSONObject res) {
                                                KLog.e(info0.toString());
                                                // The loading indicator is dismissed whether the
                                                // upload succeeds or fails.
                                                dismissLoading();
                                                if (info0.isOK()) {
                                                    // Sticker changes and the history save are posted to
                                                    // the UI thread, whichever thread calls the
                                                    // completion handler.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            info.image = key;
                                                            // Request 101 adds a new image sticker; 102 replaces
                                                            // the image of the selected one.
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
                                                Log.i("qiniu", key + ",\r\n " + info0 + ",\r\n " + res);
                                            }
                                        }, null);
                            }
                        });
            } else if (requestCode == 110) {
                // This extra key must match, spelling included, the key the font screen writes.
                FontInfo fontInfo = (FontInfo) data.getSerializableExtra("extra_mdoel");
                if (typefaceCallback != null) {
                    typefaceCallback.onChange(fontInfo);
                }
            } else if (requestCode == 91) {
                ArrayList<String> resultPaths = data.getStringArrayListExtra("keyOfEasyPhotosResultPaths");
                // An empty result leaves the current background unchanged.
                if (resultPaths.size() > 0) {
                    templateCanvas.background = resultPaths.get(0);
                    KLog.d(templateCanvas.background);
                    ivStickerBg.setImageBitmap(BitmapFactory.decodeFile(resultPaths.get(0)));
                }
            }else if (requestCode == 256){
                // Hiding before showing rebuilds the print settings dialog after returning from
                // the screen it started. A cancel only hides it.
                hidePrintSettingDialog();
                showPrintSettingDialog();
            }else if (requestCode == 257) {
                // The old sheet name is cleared first so it is not carried over to the newly
                // chosen workbook. The two events are then posted in this order, and only the
                // second carries the file path.
                templateCanvas.excelSheet = null;
                FileInfo excelFile = (FileInfo) data.getSerializableExtra("extra_file");
                EventBus.getDefault().post(new BaseEvent(16389, 104));
                EventBus.getDefault().post(new BaseEvent(16389, 105, excelFile.path));
            }
        }else if (resultCode == Activity.RESULT_CANCELED){
            if (requestCode == 256) {
                hidePrintSettingDialog();
            }
        }
    }


    private void changeTimeSticker(Template.Info info) {
        // The offset is in days and is converted to milliseconds (24 × 60 × 60 × 1000 = 86,400,000
        // per day; an offset of 2 adds 172,800,000). It shifts only the date part; the time part
        // uses the unshifted time. The two parts are joined by two spaces.
        String text = CommonUtils.getTimeStr(info.dayFormatter, info.time + info.offset * 24 * 60 * 60 * 1000) + "  " + CommonUtils.getTimeStr(info.timeFormatter, info.time);
        info.text = text;
        StickerHelper.getInstance().editStickerText(text);
    }

    private void changeTextInputValue(String text) {
        StickerHelper.getInstance().editStickerText(text);
    }


    private void doPrint(PrintSetting printSetting) {
        // The single print image is written to the same file each time, replacing the previous
        // one.
        File file = new File(FileUtils.getFilePath("temp"), "print.jpg");
        stickerView.save(file);
        showMessage(getResources().getString(R.string.save_success));
        EventBus.getDefault().post(new BaseEvent(16385, 0, printSetting));
    }

    private void doMoreImagesPrint(PrintSetting printSetting) {
        // The cache directory is deleted and recreated so no page images from an earlier run
        // remain beside the new ones. mkdir creates only the last level, so the temp directory
        // must already exist.
        String savePath = FileUtils.getAppFilesPath() + "temp/print_cache" + File.separator;
        File printFile = new File(savePath);
        FileUtils.deleteFile(printFile);
        printFile.mkdir();
        stickerView.saveImages(savePath,printSetting.page);
        showMessage(getResources().getString(R.string.save_print_images_success));
        EventBus.getDefault().post(new BaseEvent(16388, 0, printSetting));
    }


    public void setBottomActionBar(int actionBarIndex) {
        // At most one tab ends up selected. An id matching none of the three deselects all of them
        // and hides both layouts.
        tvInsert.setSelected(actionBarIndex == R.id.tvInsert ? true : false);
        tvValue.setSelected(actionBarIndex == R.id.tvValue ? true : false);
        tvLabel.setSelected(actionBarIndex == R.id.tvLabel ? true : false);
        llLabelLayout.setVisibility(actionBarIndex == R.id.tvLabel ? View.VISIBLE : View.GONE);
        llLabelInsert.setVisibility(actionBarIndex == R.id.tvInsert ? View.VISIBLE : View.GONE);
        // Must follow the setSelected calls, because showTypeValueView reads tvValue's selected
        // state.
        showTypeValueView();
    }

    /**
     * Shows the value panel that matches the current selection; every panel is hidden when the
     * value tab is not selected.
     */
    private void showTypeValueView() {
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
        // With several stickers chosen, only the shared stickers panel is shown.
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
            // In choice mode 1 the first chosen sticker drives the panel; an empty list or a null
            // first entry shows the empty layout.
            if (StickerHelper.getInstance().getChoiceMode() == 1) {
                ArrayList<Sticker> stickers = stickerView.getChoiceStickers();
                if (stickers.isEmpty()) {
                    setValueLayout(null, null);
                } else {
                    Sticker sticker = stickers.get(0);
                    if (sticker == null) {
                        setValueLayout(null, null);
                    } else {
                        setValueLayout(sticker, sticker.getTag());
                    }
                }
            } else {
                Template.Info info = StickerHelper.getInstance().getTag();
                Sticker sticker = StickerHelper.getInstance().getSelectSticker();
                setValueLayout(sticker, info);
            }
        }
    }

}
