package com.welvelin.android.ui.drawing;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.bean.IconBean;
import com.welvelin.android.bean.SuperTemplate;
import com.welvelin.android.bean.Template;
import com.welvelin.android.bean.TemplateInfo;
import com.welvelin.android.bean.Token;
import com.welvelin.android.ui.drawing.callback.SaveCallback;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.utils.FileUtils;
import com.welvelin.android.utils.JsonCallback;
import com.welvelin.android.views.StickerContainer;
import com.welvelin.android.views.drawingsdk.stick.Sticker;
import com.welvelin.android.views.drawingsdk.stick.StickerView;
import com.welvelin.android.views.drawingsdk.utils.ExcelSourceManager;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.socks.library.KLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editing screen for a label template. Stickers are edited in stickerView, and rlStickerBg is the
 * area rendered to an image when saving. A save first fetches an upload token, then uploads the
 * rendered JPEG with the Qiniu UploadManager, and finally creates or updates the template with the
 * uploaded key as its preview.
 */
public class DrawTemplateActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    @BindView(R.id.stickerSeriesView)
    StickerView stickerView;
    @BindView(R.id.rlStickerBg)
    StickerContainer rlStickerBg;
    @BindView(R.id.tvLabelAngel1)
    TextView tvLabelAngel1;
    @BindView(R.id.tvLabelAngel2)
    TextView tvLabelAngel2;
    @BindView(R.id.tvLabelAngel3)
    TextView tvLabelAngel3;
    @BindView(R.id.tvLabelAngel4)
    TextView tvLabelAngel4;
    @BindView(R.id.tvPageIntervalType1)
    TextView tvPageIntervalType1;
    @BindView(R.id.tvPageIntervalType2)
    TextView tvPageIntervalType2;
    @BindView(R.id.tvPageIntervalType3)
    TextView tvPageIntervalType3;
    @BindView(R.id.tvPageIntervalType4)
    TextView tvPageIntervalType4;

    Template.Canvas templateCanvas;
    PrintSetting printSetting = new PrintSetting();

    private ExcelSourceManager excelSourceManager = new ExcelSourceManager();

    /**
     * Keeps the canvas angle and the print angle equal. Only 0, 90, 180 and 270 highlight a
     * button. Any other value is still stored but leaves all four unselected.
     */
    private void selectAngel(int angel) {
        templateCanvas.angel = angel;
        printSetting.angel = angel;
        tvLabelAngel1.setSelected(angel == 0);
        tvLabelAngel2.setSelected(angel == 90);
        tvLabelAngel3.setSelected(angel == 180);
        tvLabelAngel4.setSelected(angel == 270);
    }

    /**
     * type must not be null, because the selection lines dereference it. An unknown type is stored
     * on the canvas but leaves paperType at its previous value. "hole" and "black_marker" map to
     * the same paperType.
     */
    private void selectPageType(String type) {
        templateCanvas.pageIntervalType = type;
        if ("continuous".equals(type)) {
            printSetting.paperType = 16;
        } else if ("hole".equals(type)) {
            printSetting.paperType = 48;
        } else if ("gap".equals(type)) {
            printSetting.paperType = 32;
        } else if ("black_marker".equals(type)) {
            printSetting.paperType = 48;
        }
        tvPageIntervalType1.setSelected(type.equals("continuous"));
        tvPageIntervalType2.setSelected(type.equals("hole"));
        tvPageIntervalType3.setSelected(type.equals("gap"));
        tvPageIntervalType4.setSelected(type.equals("black_marker"));
    }

    SaveCallback saveCallback;

    private void saveTemplate(final SaveCallback saveCallback) {

        // Clearing the selection comes before the snapshot in saveAndBg, so no sticker is in the
        // selected state when rlStickerBg is rendered to the file.
        StickerHelper.getInstance().setSelectorSticker(null);
        stickerView.clearChoiceStickers();

        // The create/update callbacks read this field, not the parameter. If a second save starts
        // before the first finishes, the newer callback is the one both responses report to.
        this.saveCallback = saveCallback;

        showLoading(getResources().getString(R.string.saving));

        OkGo.<Token>get("https://backend.labelprint.example/api/image/token")     // 请求方式和请求url
                .tag("API_IMAGE_TOKEN")                       // 请求的 tag, 主要用于取消对应的请求
                .execute(new JsonCallback<Token>() {

                    @Override
                    public void onSuccess(final Response<Token> response) {

                        // Without a token body nothing is rendered or uploaded.
                        if (response == null || response.body() == null) {
                            Log.i("onSuccess", "API_IMAGE_TOKEN -> response == null || response.body() == null");
                            showMessage(getResources().getString(R.string.sava_failed));
                            return;
                        }

                        // The file name is the MD5 of the current time in milliseconds plus
                        // ".jpg", placed in the "temp" directory. Two saves in the same
                        // millisecond would share a file.
                        final File file = new File(FileUtils.getFilePath("temp"), FileUtils.getMd5(System.currentTimeMillis() + "") + ".jpg");
                        if (excelSourceManager != null && excelSourceManager.isBindExcel()) {
                            // The current row index is read before rendering and passed back to
                            // moveIndex afterwards, so the editor returns to the row it showed.
                            // The preview is rendered while moveIndex(1) is in effect.
                            int index = excelSourceManager.getIndex();
                            excelSourceManager.moveIndex(1);
                            CommonUtils.saveAndBg(mContext, rlStickerBg, file);
                            excelSourceManager.moveIndex(index);
                        } else {
                            CommonUtils.saveAndBg(mContext, rlStickerBg, file);
                        }

                        String formatStr = "yyyyMMddHHmmss";
                        final SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
                        String absolutePath = file.getAbsolutePath();
                        // Example key: "preview_" + MD5(path + "20240101120000"-style timestamp) +
                        // ".jpg". The extension comes from the file built above. The timestamp
                        // uses the default locale and time zone.
                        String key = "preview_" + FileUtils.getMd5(absolutePath + sdf.format(new Date()))
                                + "." + FileUtils.getFileExtension(absolutePath);
                        UploadManager uploadManager = new UploadManager();


                        uploadManager.put(absolutePath, key, response.body().token,
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject res) {
                                        KLog.e(info.toString());
                                        if (info.isOK()) {
                                            SuperTemplate template = new SuperTemplate();
                                            template.canvas = templateCanvas;
                                            template.infos = new ArrayList<>();
                                            template.localImage = file.getAbsolutePath();
                                            if (excelSourceManager != null && excelSourceManager.isBindExcel()) {
                                                template.excelPath = excelSourceManager.getExcelFilePath();
                                                template.excelSheet = excelSourceManager.getSheet();
                                            }
                                            // An empty or null template_id leads to a create; any
                                            // other value leads to an update of that id.
                                            createTemplate(key, template.canvas.template_id, template);
                                        } else {
                                            // On upload failure no template request is sent and
                                            // saveCallback is not called.
                                            Log.i("qiniu", "Upload Fail");
                                        }
                                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                                    }
                                }, null);

                    }

                });


    }

    /**
     * Builds template.infos from every sticker in display order and sends the template. The list
     * is appended to, so it must start empty, as it does when created in saveTemplate.
     */
    private void createTemplate(final String previewUrl, final String templateId, final SuperTemplate template) {

        List<Sticker> stickers = stickerView.getStickers();
        List<Template.Info> infos = template.infos;
        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get(i);
            // This must run before getTag so the tag carries the sticker's current edited state.
            stickerView.transformStickerEditInfo(sticker);
            Template.Info info = sticker.getTag();
            // Column binding is copied only for stickers that report Excel data as available.
            // Other infos keep whatever binding fields they already hold.
            if (sticker.isExcelAvaliable()) {
                info.bindColumnNum = sticker.getBindColumnNum();
                info.bindColumnName = sticker.getBindColumnName();
            }
            infos.add(info);
        }

        try {
            // Body: preview key, template name, public flag 0 and the converted template data.
            // Create and update send the same body.
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("preview", previewUrl);
            jsonParams.put("name", templateCanvas.name);
            jsonParams.put("public", 0);
            jsonParams.put("data", StickerHelper.getInstance().convert(template));

            // TextUtils.isEmpty treats both null and "" as a new template (POST). Otherwise a PUT
            // goes out with the id in the query string.
            if (TextUtils.isEmpty(templateId)) {
                OkGo.<TemplateInfo>post("https://backend.labelprint.example/api/template/create")     // 请求方式和请求url
                        .headers("Accept-Language", CommonUtils.getAppLanguageName())
                        .tag("API_TEMPLATE_CREATE")                       // 请求的 tag, 主要用于取消对应的请求
                        .isMultipart(true)           // 强制使用multipart/form-data表单传递文件
                        .isSpliceUrl(false)          // 是否强制将参数拼接到url上
                        .upJson(jsonParams)
                        .execute(new JsonCallback<TemplateInfo>() {
                            @Override
                            public void onSuccess(Response<TemplateInfo> response) {
                                if (saveCallback != null) {
                                    // Success and failure both go through onSuccess, with 1 for
                                    // saved and 0 for failed.
                                    saveCallback.onSuccess(1);
                                }
                                dismissLoading();
                                showMessage(getResources().getString(R.string.save_success));
                            }

                            @Override
                            public void onError(Response<TemplateInfo> response) {
                                // The base error handling runs before the callback and the
                                // message.
                                super.onError(response);
                                if (saveCallback != null) {
                                    saveCallback.onSuccess(0);
                                }
                                dismissLoading();
                                showMessage(getResources().getString(R.string.sava_failed));
                            }
                        });
            } else {
                OkGo.<TemplateInfo>put("https://backend.labelprint.example/api/template/update?template_id=" + templateId)     // 请求方式和请求url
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
                                if (saveCallback != null) {
                                    saveCallback.onSuccess(0);
                                }
                                dismissLoading();
                                showMessage(getResources().getString(R.string.sava_failed));
                            }
                        });
            }
        } catch (JSONException e) {
            // If the body cannot be built, no request is sent and saveCallback is not called.
            e.printStackTrace();
        }
    }


    /**
     * Index 0 always builds a new image info. Any other index reuses the selected sticker's tag
     * when there is one, replacing only iconSrc and image and keeping its size and flags.
     */
    private void setIconImage(int index, IconBean item) {
        Template.Info info;
        String saveImage = CommonUtils.getSaveImage(CommonUtils.getAssetUri(item.key));
        int[] wh = StickerHelper.getInstance().getImageWidthHeight(saveImage);
        if (index == 0) {
            info = new Template.Info();
            info.type = "image";
            // Default size is 60dp per side, about 120 px at density 2.0. Each side is replaced by
            // the image's own dimension when that is positive.
            info.width = UIUtil.dip2px(mContext, 60);
            info.height = UIUtil.dip2px(mContext, 60);
            if (wh[0] > 0)
                info.width = wh[0];

            if (wh[1] > 0)
                info.height = wh[1];

            info.iconSrc = saveImage;
            info.isLogo = true;
            info.image = item.key;
        } else {
            info = StickerHelper.getInstance().getTag();
            // No selected tag: build a new logo info exactly as the index 0 path does.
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
        StickerHelper.getInstance().addGraphSticker(index, info);

    }

    /**
     * Works on the selected sticker's tag, which must be non-null. Offset changes apply to the
     * sticker at once through changeTimeSticker. Cancel and Confirm both only dismiss, so neither
     * undoes an offset change.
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

        final TextView tvTimeOffset = window.findViewById(R.id.tvTimeOffset);
        // The offset is unbounded in both directions and may go negative.
        tvTimeOffset.setText(getResources().getString(R.string.days_tail, timeTemplate.offset));

        // This dialog is closed before the sub-dialog opens. The sub-dialog reads the tag again
        // itself.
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
     * The choice is held in timeStr until Confirm. timeStr[0] is the new date format and
     * timeStr[1] the rendered text. Both start from the current format, so Confirm without a pick
     * re-renders the text with the current date format.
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


        final String[] timeStr = new String[2];
        timeStr[0] = timeTemplate.dayFormatter;
        timeStr[1] = CommonUtils.getTimeStr(timeTemplate.dayFormatter, timeTemplate.time);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row must be a LinearLayout whose third child shows the selection. The
                // tapped view must itself be such a row inside a LinearLayout. All rows are
                // cleared before the tapped one is marked.
                for (int position = 0; position < ((LinearLayout) v.getParent()).getChildCount(); position++) {
                    View linearLayout = ((LinearLayout) v.getParent()).getChildAt(position);
                    if ((linearLayout instanceof LinearLayout)) {
                        ((LinearLayout) linearLayout).getChildAt(2).setSelected(false);
                    }
                }
                ((LinearLayout) v).getChildAt(2).setSelected(true);
                switch (v.getId()) {
                    // Option 0 drops the date part, so the text comes from the time format alone.
                    case R.id.llFormatData0:
                        if (!TextUtils.isEmpty(timeTemplate.timeFormatter)) {
                            timeStr[0] = "";
                            timeStr[1] = CommonUtils.getTimeStr(timeTemplate.timeFormatter, timeTemplate.time);
                        } else {
                            timeStr[0] = "";
                            // This writes to the tag immediately, before Confirm, so it stays set
                            // even if the dialog is cancelled.
                            timeTemplate.timeFormatter = CommonUtils.timeFormat[0];
                            timeStr[1] = CommonUtils.getTimeStr(timeTemplate.timeFormatter, timeTemplate.time);
                        }
                        break;
                    // Options 1 to 11 use the dataFormat entry with the same index, so dataFormat
                    // needs at least 12 entries. Entry 0 is not used here.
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
        window.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Only Confirm writes the chosen format and text to the tag and applies them to
                // the sticker.
                timeTemplate.dayFormatter = timeStr[0];
                timeTemplate.text = timeStr[1];
                changeTimeSticker(timeTemplate);
            }
        });
    }

}
