/*
 * Shows a saved label template read-only, lists its properties, and offers edit, delete and a
 * print button that only shows a message. The template comes through Remember under "json" when
 * the intent's extra_key is true. From it, initPresenter builds a Template.Canvas. init fills the
 * detail text and waits for the first layout to size the sticker view. createCanvas scales the
 * canvas to the screen width and passes the view to the StickerHelper singleton. startDraw then
 * adds one sticker for each template item. Edit passes the same object back through Remember, and
 * delete calls the server and closes the screen on success.
 */
package com.welvelin.android.ui.drawing;

import com.welvelin.android.GlobalConfig;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.base.BaseEvent;
import com.welvelin.android.bean.BadModel;
import com.welvelin.android.bean.Template;
import com.welvelin.android.bean.TemplateInfo;
import com.welvelin.android.bean.WebTemplate;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.utils.FileUtils;
import com.welvelin.android.utils.RESTFulCallback;
import com.welvelin.android.views.drawingsdk.stick.StickerView;
import com.welvelin.android.views.drawingsdk.utils.DrawableUtils;
import com.welvelin.android.views.drawingsdk.utils.Remember;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;
import com.lzy.okgo.OkGo;
import com.socks.library.KLog;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class TemplateDetailActivity extends BaseActivity {
    @BindView(R.id.toolbarLeft)
    ImageView toolbarLeft;
    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;
    @BindView(R.id.stickerSeriesView)
    StickerView stickerSeriesView;
    /**
     * Width available for the canvas; set to the screen width once the sticker view has been laid
     * out.
     */
    int maxW;
    int screenW;
    int screenH;
    /**
     * Set by initPresenter only when the intent flag is true. init and createCanvas read this
     * field and templateCanvas, so the screen depends on that flag being set.
     */
    WebTemplate webTemplate;
    Template.Canvas templateCanvas;
    @BindView(R.id.tvDetail)
    TextView tvDetail;
    @BindView(R.id.ivDel)
    ImageView ivDel;
    @BindView(R.id.ivPrint)
    ImageView ivPrint;
    @BindView(R.id.ivEdit)
    ImageView ivEdit;
    @BindView(R.id.llMyAction)
    LinearLayout llMyAction;
    int sd = 1;
    /**
     * Starting value shown in the density counter of the print dialog.
     */
    int ld = 10;
    /**
     * Reused for every print. The dialog overwrites density, number, page and speed, while angel
     * and paperType keep their defaults.
     */
    PrintSetting printSetting = new PrintSetting();
    @Override
    protected void initPresenter(Bundle savedInstanceState) {
        // The edit button sets this same key and flag before starting DrawTemplateActivity, so
        // both screens pass the template the same way.
        boolean isDetail = getIntent().getBooleanExtra("extra_key", false);
        if (isDetail) {
            webTemplate = Remember.getObject("json", WebTemplate.class);

            // Copies the id, the name and each drawing setting out of the template's data block
            // into the canvas object that createCanvas and StickerHelper use.
            templateCanvas = new Template.Canvas(webTemplate.template_id, webTemplate.name, webTemplate.data.gap, webTemplate.data.flag,
                    webTemplate.data.angel, webTemplate.data.width, webTemplate.data.height, webTemplate.data.locked, webTemplate.data.mirror,
                    webTemplate.data.background, webTemplate.data.printSpeed, webTemplate.data.tailLength, webTemplate.data.tailDirection,
                    webTemplate.data.pageIntervalType, webTemplate.data.printConcentration, webTemplate.data.printVericalOffset,
                    webTemplate.data.printHorizontalOffset, webTemplate.data.excelPath, webTemplate.data.excelSheet);
        }
    }

    /**
     * Pixels per template unit; set by createCanvas and passed to StickerHelper for placing
     * stickers.
     */
    float conversion;

    @Override
    protected void init() {
        screenW = getResources().getDisplayMetrics().widthPixels;
        screenH = getResources().getDisplayMetrics().heightPixels;
        // Sizing waits for the first global layout. The listener removes itself, so later layout
        // passes do not rebuild the canvas or draw again.
        stickerSeriesView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                stickerSeriesView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                maxW = screenW;
                createCanvas();
            }
        });

        // Runs on this same call before the layout callback can fire, so lock, constraint and
        // white background are in place before any sticker is drawn.
        initSticker();

        toolbarTitle.setText(getResources().getString(R.string.label_detail));
        String nameStr = getResources().getString(R.string.label_name_append, webTemplate.name);
        String widthStr = getResources().getString(R.string.label_width_append, templateCanvas.width);
        String heightStr = getResources().getString(R.string.label_height_append, templateCanvas.height);
        String angelStr = getResources().getString(R.string.label_angel_append, webTemplate.data.angel);
        String pModeStr = getResources().getString(R.string.label_interval_append, StickerHelper.getInstance().getType(webTemplate.data.pageIntervalType));
        // createdAt is widened to long and shifted by a fixed offset before it is scaled by 1000,
        // so the product is computed in long and cannot overflow int. For example, a createdAt of
        // 0 passes 978278400000 to getTimeStr.
        String createAtStr = getResources().getString(R.string.label_create_at_append, CommonUtils.getTimeStr(((long) webTemplate.data.createdAt + 978278400L) * 1000L));
        // Each property goes on its own line with CRLF between them, and a break also follows the
        // creation time.
        tvDetail.setText(nameStr + "\r\n" + widthStr + "\r\n" + heightStr + "\r\n" + angelStr + "\r\n" + pModeStr + "\r\n" + createAtStr + "\r\n");
    }

    @Override
    protected int initLayoutId() {
        return R.layout.activity_template_detail;
    }

    private void createCanvas() {
        KLog.d(templateCanvas.toString());
        //先算出宽度
        int width = maxW - getResources().getDimensionPixelSize(R.dimen.marginLeft) * 2;
        //再根据width比例算出height
        int height = (int) (templateCanvas.height * 1.0 / templateCanvas.width * width);

        // With maxW 1080, a 30 px margin and a 50 by 30 template, width is 1020, height is 30 / 50
        // * 1020 = 612 and conversion is 1020 / 50 = 20.4 pixels per template unit.
        conversion = width * 1.0f / templateCanvas.width;
        KLog.d("width " + width + " height " + height + " conversion " + conversion);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        //如果有背景图就显示出来
        if (!TextUtils.isEmpty(templateCanvas.background)) {
            // The background file comes back through a callback. Setting the drawable is posted
            // with runOnUiThread, so it reaches the view on the UI thread even if the callback
            // runs on another thread.
            DrawableUtils.getBgShape(mContext, templateCanvas.background, width, height, new DrawableUtils.BackgroundCallback() {
                @Override
                public void onSuccess(final String path) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KLog.d(path);
                            stickerSeriesView.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(path)));
                        }
                    });
                }
            });
        }
        stickerSeriesView.setLayoutParams(layoutParams);
        // The helper receives the sized view together with the scale for template units;
        // drawTemplate later adds stickers through this same singleton.
        StickerHelper.getInstance().setStickerView(mContext, stickerSeriesView, templateCanvas, conversion);

        startDraw();
    }

    private void initSticker() {
        stickerSeriesView.configDefaultIcons();
        stickerSeriesView.setScrollView(findViewById(R.id.scroll_view));
        stickerSeriesView.setBackgroundColor(Color.WHITE);
        stickerSeriesView.setLocked(true);
        stickerSeriesView.setConstrained(true);
        // Asks for write access when either storage permission is missing; 110 is the request code
        // passed back to the permission result callback.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    110);
        }
    }

    private void startDraw() {
        // Drawing is posted to the view's queue to run 100 ms later, not run inside the layout
        // callback.
        stickerSeriesView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first pass and the test rectangle are followed by removeAllStickers, and
                // only after that is the second and last pass drawn.
                drawTemplate();

                StickerHelper.getInstance().addTestRectSticker();
                stickerSeriesView.removeAllStickers();
                drawTemplate();
            }
        }, 100);
    }

    private void drawTemplate() {
        // Returns without drawing when the template, its data or its item list is null; an empty
        // list draws nothing.
        if (webTemplate == null || webTemplate.data == null || webTemplate.data.items == null) {
            return;
        }
        for (int i = 0; i < webTemplate.data.items.size(); i++) {
            WebTemplate.DataBean.ItemsBean itemsBean = webTemplate.data.items.get(i);
            // The type strings are all distinct, so at most one branch runs for each item. Text
            // and time both become text stickers, and any other type is skipped.
            if (itemsBean.type.equals("text")) {
                Template.Info infoS = StickerHelper.getInstance().covert(itemsBean);
                StickerHelper.getInstance().addTextSticker(infoS);
            }
            if (itemsBean.type.equals("barcode")) {
                KLog.d(itemsBean.toString());
                Template.Info infoS = StickerHelper.getInstance().covert(itemsBean);
                KLog.d(infoS.toPositionString());
                StickerHelper.getInstance().addBarCodeSticker(infoS);
            }
            if (itemsBean.type.equals("qrcode")) {
                Template.Info infoS = StickerHelper.getInstance().covert(itemsBean);
                StickerHelper.getInstance().addQrCodeSticker(infoS);
            }
            if (itemsBean.type.equals("time")) {
                Template.Info infoS = StickerHelper.getInstance().covert(itemsBean);
                StickerHelper.getInstance().addTextSticker(infoS);
            }
            if (itemsBean.type.equals("image")) {
                Template.Info infoS = StickerHelper.getInstance().covert(itemsBean);
                StickerHelper.getInstance().addImageSticker(infoS);
            }
            if (itemsBean.type.equals("shape")) {
                Template.Info infoS = StickerHelper.getInstance().covert(itemsBean);
                StickerHelper.getInstance().addShapeSticker(infoS);
            }
            if (itemsBean.type.equals("line")) {
                Template.Info infoS = StickerHelper.getInstance().covert(itemsBean);
                StickerHelper.getInstance().addLineSticker(infoS);
            }
            if (itemsBean.type.equals("table")) {
                Template.Info infoS = StickerHelper.getInstance().covert(itemsBean);
                StickerHelper.getInstance().addTableSticker(infoS);
            }
        }
    }

    @OnClick({R.id.toolbarLeft, R.id.ivEdit, R.id.ivDel, R.id.ivPrint})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbarLeft:
                finish();
                break;
            case R.id.ivEdit:
                // Stores the template under the key that initPresenter reads and sets the flag, so
                // DrawTemplateActivity receives the object this screen shows.
                Intent intent = new Intent(mContext, DrawTemplateActivity.class);
                Remember.putObject("json", webTemplate);
                intent.putExtra("extra_key", true);
                startActivity(intent);
                break;
            case R.id.ivDel:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setTitle(getResources().getString(R.string.delete_confirm));
                // Deletion runs only after confirmation; the negative button just dismisses the
                // dialog.
                alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delTemplate(webTemplate.template_id);
                    }
                });
                alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = alertDialog.create();
                dialog.show();
                break;
            case R.id.ivPrint:
                showMessage(getResources().getString(R.string.open_soon));
                break;
        }
    }

    private void delTemplate(String id) {
        KLog.d(id);
        // The id is sent both in the query string and as a parameter. The tag groups the request
        // so OkGo can cancel it by that tag.
        OkGo.<TemplateInfo>delete(GlobalConfig.BASE_URL + "/api/template/delete?template_id=" + id)
                .headers("Accept-Language", CommonUtils.getAppLanguageName())
                .tag("API_TEMPLATE_DELETE")
                .params("template_id", id)
                .execute(new RESTFulCallback<TemplateInfo>() {
                    @Override
                    public void onFail(BadModel badModel) {
                        // On failure the screen stays open and shows the server's message.
                        showMessage(badModel.message);
                    }

                    @Override
                    public void onSuccess(TemplateInfo allTemplate) {
                        // Records HAVE_FORKED as true in Remember, then shows the success text and
                        // closes this screen.
                        Remember.putBoolean("HAVE_FORKED", true);
                        showMessage(TemplateDetailActivity.this.getResources().getString(R.string.delete_success));
                        finish();
                    }
                });
    }

    public android.app.AlertDialog getDefaultDialog(@LayoutRes int layoutId) {
        // Uses the dialog_style theme; a tap outside the dialog cancels it.
        final android.app.AlertDialog defaultDialog = new android.app.AlertDialog.Builder(mContext, R.style.dialog_style).create();
        defaultDialog.setCanceledOnTouchOutside(true);
        // show is called before the window's setContentView, because AlertDialog installs its own
        // content when first shown and would replace a layout set earlier.
        defaultDialog.show();
        final Window window = defaultDialog.getWindow();
        window.setContentView(layoutId);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        // Each layout passed here must contain a tvCancel view; otherwise findViewById returns
        // null and this call throws.
        defaultDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultDialog.dismiss();
            }
        });

        return defaultDialog;
    }

    //弹框设置参数并且打印
    private void showPrintSettingDialog() {
        // Name of the linked printer to show; empty when none has been stored.
        String name = Remember.getString("LINKPRINTNAME", "");
        final android.app.AlertDialog dialog = getDefaultDialog(R.layout.dialog_print_setting);
        TextView tvDeviceName = dialog.findViewById(R.id.tvDeviceName);

        final TextView tvYS = dialog.findViewById(R.id.tvYS);
        final TextView tvFS = dialog.findViewById(R.id.tvFS);
        final TextView tvLD = dialog.findViewById(R.id.tvLD);
        ImageView ivLDLess = dialog.findViewById(R.id.ivLDLess);
        ImageView ivYSLess = dialog.findViewById(R.id.ivYSLess);
        ImageView ivFSLess = dialog.findViewById(R.id.ivFSLess);
        ImageView ivLDAdd = dialog.findViewById(R.id.ivLDAdd);
        ImageView ivYSAdd = dialog.findViewById(R.id.ivYSAdd);
        ImageView ivFSAdd = dialog.findViewById(R.id.ivFSAdd);


        // Only the density counter starts from a field; tvYS and tvFS start with whatever text the
        // layout gives them.
        tvLD.setText(ld + "");
        ivLDLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each minus button stops at 1; when the value is already 1, it writes 1 back
                // unchanged.
                int temp = Integer.parseInt(tvLD.getText().toString());
                if (temp <= 1) {
                    tvLD.setText(temp + "");
                } else {
                    tvLD.setText((temp - 1) + "");
                }
            }
        });
        ivLDAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int temp = Integer.parseInt(tvLD.getText().toString());
                // Density stops at 16, and the tvYS and tvFS plus buttons below stop at 10.
                // Density thus stays in 1 to 16 and the other two in 1 to 10 when they start
                // inside those ranges.
                if (temp >= 16) {
                    tvLD.setText(temp + "");
                } else {
                    tvLD.setText((temp + 1) + "");
                }
            }
        });
        ivYSLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int temp = Integer.parseInt(tvYS.getText().toString());
                if (temp <= 1) {
                    tvYS.setText(temp + "");
                } else {
                    tvYS.setText((temp - 1) + "");
                }
            }
        });
        ivYSAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int temp = Integer.parseInt(tvYS.getText().toString());
                if (temp >= 10) {
                    tvYS.setText(temp + "");
                } else {
                    tvYS.setText((temp + 1) + "");
                }
            }
        });
        ivFSLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int temp = Integer.parseInt(tvFS.getText().toString());
                if (temp <= 1) {
                    tvFS.setText(temp + "");
                } else {
                    tvFS.setText((temp - 1) + "");
                }
            }
        });
        ivFSAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int temp = Integer.parseInt(tvFS.getText().toString());
                if (temp >= 10) {
                    tvFS.setText(temp + "");
                } else {
                    tvFS.setText((temp + 1) + "");
                }
            }
        });


        tvDeviceName.setText(name);
        dialog.findViewById(R.id.tvPrint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the counters back as ints: tvLD goes into density, tvFS into number and
                // tvYS into page, and speed is always set to 1.
                printSetting.density = Integer.parseInt(tvLD.getText().toString());
                printSetting.number = Integer.parseInt(tvFS.getText().toString());
                printSetting.page = Integer.parseInt(tvYS.getText().toString());
                printSetting.speed = 1;
                doPrint(printSetting);
                dialog.dismiss();
            }
        });
    }


    /**
     * Saves the sticker canvas as print.jpg in the folder FileUtils gives for "temp", then posts
     * the settings on the default EventBus in a BaseEvent with code 16385.
     */
    private void doPrint(PrintSetting printInfo) {
        /**
         * 传递打印设置
         */
        File file = new File(FileUtils.getFilePath("temp"), "print.jpg");
        stickerSeriesView.save(file);

        showMessage(getResources().getString(R.string.save_success));
        EventBus.getDefault().post(new BaseEvent<PrintSetting>(16385, 0, printInfo));
    }
}
