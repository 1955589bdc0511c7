package com.welvelin.android.ui.drawing;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.base.BaseEvent;
import com.welvelin.android.bean.SuperTemplate;
import com.welvelin.android.bean.Template;
import com.welvelin.android.bean.WebTemplate;
import com.welvelin.android.views.drawingsdk.stick.StickerView;
import com.welvelin.android.views.drawingsdk.utils.DrawableUtils;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;
import com.socks.library.KLog;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * This screen scales a label canvas to the screen width, shows its print settings, then adds its
 * stickers.
 */
public class DrawTemplateActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {


    @BindView(R.id.stickerSeriesView)
    StickerView stickerView;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;


    @BindView(R.id.ivStickerBg)
    ImageView ivStickerBg;


    @BindView(R.id.tvLabelTitle)
    TextView tvLabelTitle;
    @BindView(R.id.tvLabelWidth)
    TextView tvLabelWidth;
    @BindView(R.id.tvLabelHeight)
    TextView tvLabelHeight;

    @BindView(R.id.tvPrintHOffset)
    TextView tvPrintHOffset;

    @BindView(R.id.tvPrintVOffset)
    TextView tvPrintVOffset;
    @BindView(R.id.tvSD)
    TextView tvSD;

    @BindView(R.id.tvLD)
    TextView tvLD;


    @BindView(R.id.tvInsert)
    TextView tvInsert;


    @BindView(R.id.ivMirrorModel)
    ImageView ivMirrorModel;




    WebTemplate webTemplate;
    SuperTemplate superTemplate;

    int maxW;

    float conversion;

    Template.Canvas templateCanvas;

    private void createCanvas() {
        KLog.d(templateCanvas.toString());
        // The drawing width is the available width minus the left margin on both sides.
        int w = maxW - getResources().getDimensionPixelSize(R.dimen.marginLeft)*2;
        //高宽等比例缩放
        int h = (int) (templateCanvas.height*1d/templateCanvas.width*w);
        // Pixels per canvas unit, shared with StickerHelper for all later unit-to-pixel
        // conversions. Example: w = 1000 px on a canvas 50 wide gives 20, so a 30-high canvas
        // becomes h = 600 px.
        conversion = w*1f/templateCanvas.width;
        KLog.d("width "+w+" height "+h+" conversion "+conversion);
        RelativeLayout.LayoutParams ivStickerBgParams = (RelativeLayout.LayoutParams) ivStickerBg.getLayoutParams();
        ivStickerBgParams.width = (int) (w);
        ivStickerBgParams.height = (int) (h);
        ivStickerBg.setLayoutParams(ivStickerBgParams);

        RelativeLayout.LayoutParams stickerViewParams = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
        stickerViewParams.width = (int) (w);
        stickerViewParams.height = (int) (h);
        stickerView.setLayoutParams(stickerViewParams);
        // This must run before initSetting and startDraw, because they convert offsets and add
        // stickers through this helper using the conversion set here.
        StickerHelper.getInstance().setStickerView(mContext,stickerView,templateCanvas,conversion);

        setBottomActionBar(R.id.tvInsert);
        if (TextUtils.isEmpty(templateCanvas.background)) {
            ivStickerBg.setImageResource(R.color.grey_0);
        } else {
            DrawableUtils.getBgShape(mContext,templateCanvas.background,w,h,new DrawableUtils.BackgroundCallback() {
                @Override
                public void onSuccess(String path) {
                    // The bitmap is decoded and set on the UI thread, whichever thread calls
                    // onSuccess.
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

        initSetting(templateCanvas);
    }


    private void initSetting(Template.Canvas canvas) {
        tvLabelTitle.setText(canvas.name);
        tvLabelWidth.setText(getResources().getString(R.string.int_mm_tail,canvas.width));
        tvLabelHeight.setText(getResources().getString(R.string.int_mm_tail,canvas.height));
        selectPageType(canvas.pageIntervalType);
        selectAngel(canvas.angel);
        ivMirrorModel.setSelected(canvas.mirror);
        // Only a true mirror flag is pushed to the view. A false flag never resets it.
        if(canvas.mirror){
            stickerView.setIsMirrorModel(canvas.mirror);
        }

        tvPrintHOffset.setText(getResources().getString(R.string.int_mm_tail,canvas.printHorizontalOffset));
        tvPrintVOffset.setText(getResources().getString(R.string.int_mm_tail,canvas.printVericalOffset));
        tvSD.setText(getPrintSpeedStr(canvas.printSpeed));
        tvLD.setText(String.valueOf(canvas.printConcentration));


        // The start point is set only when an offset is positive. Zero or negative offsets leave
        // the view's start point unchanged.
        if(canvas.printHorizontalOffset>0||canvas.printVericalOffset>0){
            //设置打印起始点
            stickerView.setPirintStartPoint(new PointF(
                    StickerHelper.getInstance().coverted(canvas.printHorizontalOffset),
                    StickerHelper.getInstance().coverted(canvas.printVericalOffset)));
        }

        startDraw();
    }

    private String getPrintSpeedStr(int printSpeed) {
        if(printSpeed==0){
            return getResources().getString(R.string.low);
        }else if(printSpeed==1){
            return getResources().getString(R.string.middle);
        }else if(printSpeed==2){
            return getResources().getString(R.string.high);
        }
        // Speeds 0 to 2 map to low, middle and high. Any other value is shown as its number.
        return String.valueOf(printSpeed);
    }




    //开始绘制
    private void startDraw() {
        // The 100 ms delay lets the new layout params be measured first. Otherwise the view
        // heights read for scrolling may still be the old ones.
        stickerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This centres the sticker view vertically. Example: a 2000 px view in a 1000 px
                // scroll view scrolls to 500. A shorter view gives a negative offset, which
                // ScrollView clamps to 0.
                scrollView.scrollTo(0, (stickerView.getHeight()-scrollView.getHeight())/2);
                drawTemplate();
                // Stickers are added before this callback, so the dialog, the Excel events and the
                // history snapshot all see the drawn template.
                finishDrawCallback();
            }
        },100);
    }


    //绘制完成回调
    private void finishDrawCallback() {

        if(getIntent().getBooleanExtra("showPrintDialog",false)){
            //外部唤醒打印界面
            StickerHelper.getInstance().setSelectorSticker(null);
            setBottomActionBar(R.id.tvValue);
            showPrintSettingDialog();
            stickerView.invalidate();
        }
        // The canvas's own Excel path takes precedence over the helper's extra Excel. History is
        // saved only when neither path is set. A path set to a missing file posts nothing and
        // saves no history.
        if(!TextUtils.isEmpty(templateCanvas.excelPath)){
            if(new File(templateCanvas.excelPath).exists()){
                // Code 104 is posted before 105, and only 105 carries the file path.
                EventBus.getDefault().post(new BaseEvent(16389,104));

                EventBus.getDefault().post(new BaseEvent(16389,105,templateCanvas.excelPath));

            }
        }else if(StickerHelper.getInstance().hasExtraExcel()){
            File file = new File(StickerHelper.getInstance().getExtraExcelPath());
            if(file.exists()){
                EventBus.getDefault().post(new BaseEvent(16389,104));
                EventBus.getDefault().post(new BaseEvent(16389,105,file.getAbsolutePath()));
            }

        } else{
            stickerView.saveStickersToHistory();
        }
    }

    private void drawTemplate() {
        // A web template with items wins. Otherwise stickers come from superTemplate, and only
        // when the intent has "extra_name".
        if(webTemplate!=null&&webTemplate.data!=null&&webTemplate.data.items!=null){
            for (int i = 0; i < webTemplate.data.items.size(); i++) {
                WebTemplate.DataBean.ItemsBean item = webTemplate.data.items.get(i);
                // Type names match exactly, so any other type is skipped. Items are added in list
                // order, and "time" is rendered as a text sticker.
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
            if(this.getIntent().hasExtra("extra_name")){
                addStickerList(superTemplate.infos);
            }
        }
    }

    /**
     * This uses the same type-to-sticker mapping as drawTemplate, but for infos that need no
     * conversion.
     */
    private void addStickerList(List<Template.Info> infos) {
        for (int j = 0; j < infos.size(); j++) {
            Template.Info info = infos.get(j);
            KLog.e(info.toString());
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

}
