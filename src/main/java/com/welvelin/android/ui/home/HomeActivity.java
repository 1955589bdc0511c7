/*
 * Home screen that lists the user's templates in a swipeable pager and drives a Bluetooth label
 * printer. The template list is fetched again on every resume; tapping a page, or the print action
 * while a printer is connected, fetches the full template and opens the drawing or detail screen
 * with it stored under "json". Bluetooth discovery results come in through a broadcast receiver,
 * are filtered by name and de-duplicated by address, then announced on EventBus. Connection
 * requests arrive as EventBus events and run link on a single-thread executor, which keeps the
 * static current device, the connected flag and the persisted "LINKPRINT" values in step. Print
 * events decode JPEG files from the temp folder and send them as one print job on a worker thread,
 * checking the printer's reply after each image. A background EventBus handler trims the cache
 * folders and copies a file opened through a VIEW intent into the spreadsheet cache.
 */
package com.welvelin.android.ui.home;

import com.welvelin.android.GlobalConfig;
import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvelin.android.App;
import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.base.BaseEvent;
import com.welvelin.android.bean.BadModel;
import com.welvelin.android.bean.BaseModel;
import com.welvelin.android.bean.DeviceModel;
import com.welvelin.android.bean.TemplateInfo;
import com.welvelin.android.bean.WebTemplate;
import com.welvelin.android.device.BTDevice;
import com.welvelin.android.device.BluetoothPort;
import com.welvelin.android.ui.drawing.AddTemplateActivity;
import com.welvelin.android.ui.drawing.DrawTemplateActivity;
import com.welvelin.android.ui.drawing.PrintManagerActivity;
import com.welvelin.android.ui.drawing.PrintSetting;
import com.welvelin.android.ui.drawing.TemplateDetailActivity;
import com.welvelin.android.ui.other.ScanActivity;
import com.welvelin.android.ui.setting.SettingActivity;
import com.welvelin.android.ui.template.TemplateActivity;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.utils.DbHelper;
import com.welvelin.android.utils.FileUtils;
import com.welvelin.android.utils.ImageLoadUtils;
import com.welvelin.android.utils.JsonCallback;
import com.welvelin.android.utils.NoFastClickUtils;
import com.welvelin.android.utils.RESTFulCallback;
import com.welvelin.android.views.MarqueTextView;
import com.welvelin.android.views.ViewPagerAllResponse;
import com.welvelin.android.views.ZoomOutPageTransformer;
import com.welvelin.android.views.drawingsdk.utils.DrawableUtils;
import com.welvelin.android.views.drawingsdk.utils.Remember;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;
import com.welvelin.sdk.PrinterPort;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lwj.widget.viewpagerindicator.ViewPagerIndicator;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Request code passed by startScan; onActivityResult does not compare it and reacts to any
     * RESULT_OK result that carries data.
     */
    public static final int REQUEST_CODE = 2441; // 扫码完成时需要返回码
    /**
     * 缓存文件夹大小上限10M，超过时自动删除
     */
    private static final int CACHE_FILE_SIZE_LIMIT = 1024 * 1024 * 10;
    /**
     * 相机权限请求码
     */
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 0x3e4;
    /**
     * 蓝牙连接任务使用的单线程执行器
     */
    private static volatile Executor sDefaultExecutor = Executors.newSingleThreadExecutor();
    @BindView(R.id.tvDeviceStatus)
    MarqueTextView tvDeviceStatus;
    @BindView(R.id.indicator_line)
    ViewPagerIndicator viewPagerIndicator;
    @BindView(R.id.centerViewPager)
    ViewPagerAllResponse viewPager;

    @BindView(R.id.emptyLayout)
    View emptyLayout;
    /**
     * Null until a non-empty template list has loaded, and set back to null when a load returns
     * nothing; the print action checks it before reading a page.
     */
    MyPagerAdapter myPagerAdapter;
    /**
     * Page currently shown; the print action uses it as the index into the adapter's list.
     */
    private int mViewPagePageIndex = 0;
    /**
     * Opened in link and closed in link or updateBTDisconnectStatus; every print write goes
     * through this port.
     */
    private BluetoothPort btPort;
    private BluetoothAdapter mBtAdapter;
    /**
     * Set only by a successful link; printeImage, printeDirImages and setPrintValue send nothing
     * while it is false.
     */
    private boolean mIsConnected = false;
    /**
     * Static, so it outlives this activity instance; init reads it to show either the connected
     * device name or the disconnected text.
     */
    public static BTDevice sCurDevice = null;
    /**
     * Created with the activity on the main thread, so posted runnables run there; onDestroy
     * removes every pending callback.
     */
    private Handler mHandler = new Handler();
    DevicesAdapter devicesAdapter;
    // 设备搜索结果列表
    List<BTDevice> deviceFoundList = new ArrayList<>();

    @Override
    protected int initLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {
        // The port must exist before any link call, because link calls open on it.
        btPort = new BluetoothPort();
        devicesAdapter = new DevicesAdapter(R.layout.item_device_bar, null);
        // 初始化
        BTDevice btDevice = new BTDevice();
        // Resets the persisted link to an empty device, so the disconnect handler has no stored
        // address to match until a link succeeds.
        Remember.putObject("LINKPRINT", btDevice);
    }

    @Override
    protected void init() {
        // Permission requests are asynchronous, so the write test inside checkPermission reflects
        // only permissions already granted at this moment.
        checkPermission();
        viewPager.addOnPageChangeListener(this);
        if (null == sCurDevice) {
            tvDeviceStatus.setText(getResources().getString(R.string.print_disconnected));
        } else {
            String deviceStatus = getResources().getString(R.string.print_connected, sCurDevice.getName());
            tvDeviceStatus.setText(deviceStatus);
        }

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        // The receiver handles found devices, end of discovery, adapter state and link loss; it is
        // unregistered in onDestroy.
        registerReceiver(mReceiver, filter);
        // getDefaultAdapter returns null on hardware without Bluetooth; doSearchDevices then shows
        // the open-Bluetooth message instead of scanning.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // Handled by onEventBackgroundThread, which checks the cache folder sizes off the main
        // thread.
        EventBus.getDefault().post(new BaseEvent(16390, 0));
        /* 接上intent传参功能 */
        if (getIntent() != null && "android.intent.action.VIEW".equals(getIntent().getAction())) {
            // Only for a VIEW launch: onEventBackgroundThread then copies the opened file into the
            // spreadsheet cache.
            EventBus.getDefault().post(new BaseEvent(16392, 0));
        }
    }

    private void doSearchDevices() {
        KLog.i(TAG, "doSearchDevices -> in");
        // A running scan is cancelled before startDiscovery so that a fresh scan begins; results
        // reach mReceiver, not this method.
        if (mBtAdapter != null) {
            if (mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
            }

            mBtAdapter.startDiscovery();
        } else {
            showMessage(getResources().getString(R.string.should_open_bluetooth_tips));
        }
    }

    private void stopSearchDevices() {
        KLog.i(TAG, "stopSearchDevices -> in");
        // cancelDiscovery is called only while a scan runs, so repeated calls from link and
        // onDestroy are harmless no-ops.
        if (null != mBtAdapter) {
            if (mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
                KLog.i(TAG, "cancelDiscovery");
            }
        }
    }

    // 添加到设备搜索列表，防重复添加
    private boolean addBTDevice(List<BTDevice> devices, BTDevice infoAdd) {
        // Linear search by address; returns true only when the device was added, which the
        // receiver uses to post each address once per scan.
        boolean contains = false;
        for (BTDevice info : devices) {
            if (info.getAddress().equals(infoAdd.getAddress())) {
                contains = true;
                break;
            }
        }

        if (!contains) {
            devices.add(infoAdd);

            return true;
        }
        return false;
    }

    /**
     * 过滤打印机设备：仅保留名称以BY开头且不以-LE结尾的设备
     *
     * @param bluetoothDevice 传入的设备
     * @return 符合条件的设备，否则返回null
     */
    private BluetoothDevice filterPrinterDevice(BluetoothDevice bluetoothDevice) {
        // Checks run in order: null device, null name, the literal name "NULL", a "-LE" suffix,
        // then the "BY" prefix. For example "BY-200" is kept, "BY-200-LE" is dropped by the suffix
        // test, and "XY-200" falls through to null.
        if (bluetoothDevice == null) {
            return null;
        }
        if (bluetoothDevice.getName() == null) {
            return null;
        }
        if (bluetoothDevice.getName().equals("NULL")) {
            return null;
        }
        if (bluetoothDevice.getName().endsWith("-LE")) {
            return null;
        }
        if (bluetoothDevice.getName().startsWith("BY")) {
            return bluetoothDevice;
        }
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only user swipes come through here; onResume reads the index back itself after replacing
        // the adapter.
        mViewPagePageIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * One card per TemplateInfo; tapping a card opens that template in the drawing screen.
     */
    private class MyPagerAdapter extends PagerAdapter {

        Context mContext;
        List<TemplateInfo> cards;

        public MyPagerAdapter(Activity context, List<TemplateInfo> card) {
            super();
            mContext = context;
            cards = card;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages, so the pager shows nothing instead of failing.
            return cards == null ? 0 : cards.size();
        }

        public TemplateInfo getItem(int position) {
            // No bounds check; the caller passes mViewPagePageIndex, which comes from the pager
            // itself.
            return cards.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // setData后需要先返回PagerAdapter.POSITION_NONE，这样才能刷新数据
            return POSITION_NONE;
        }

        @Override
        public float getPageWidth(int position) {
            return 1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is inflated for every page, and its preview image loads from the
            // template's asset URI.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_page_card, null);
            ImageView ivPreView = view.findViewById(R.id.ivPreView);
            ImageLoadUtils.getInstance().loadDownloadImage(mContext, ivPreView, CommonUtils.getAssetUri(cards.get(position).preview));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the drawing screen directly, with no extra bundle.
                    getDetail(cards.get(position), true, null);
                }
            });
            view.setTag(position);
            TemplateInfo data = cards.get(position);
            View preViewRl = view.findViewById(R.id.preView_rl);
            ViewGroup.LayoutParams layoutParams = preViewRl.getLayoutParams();
            // The card keeps the template's aspect ratio at the container's width: with a width of
            // 1080 and a template of 400 x 300, the height is 1080 * 300 / 400 = 810. Multiplying
            // before dividing keeps integer precision.
            layoutParams.width = container.getMeasuredWidth();
            if (data == null || data.width <= 0 || data.height <= 0) {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                layoutParams.height = layoutParams.width * data.height / data.width;
            }
            // If the scaled height exceeds the container, for example 2000 against 1800, the card
            // falls back to MATCH_PARENT so it is never clipped taller than the pager.
            if (layoutParams.height > container.getMeasuredHeight()) {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            container.addView(view);
            return view;
        }

        /**
         * 判断view是否与给定对象对应
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Only swaps the list; the pager redraws after notifyDataSetChanged, and getItemPosition's
         * POSITION_NONE then rebuilds every page.
         */
        public void setData(List<TemplateInfo> cards) {
            this.cards = cards;
        }

        /**
         * Fetches the full template by id and stores it under "json" for the next screen, which
         * reads it from there. Any open drawing screen is finished first so only one is on the
         * stack. isGo chooses drawing (true) or detail (false), and the optional bundle adds
         * extras such as showPrintDialog. A failed request does nothing.
         */
        private void getDetail(TemplateInfo data, boolean isGo, Bundle bundle) {
            OkGo.<WebTemplate>get(GlobalConfig.BASE_URL + "/api/template")
                    .headers("Accept-Language", CommonUtils.getAppLanguageName())
                    .tag("API_TEMPLATE")
                    .params("template_id", data.template_id)
                    .execute(new RESTFulCallback<WebTemplate>() {
                        @Override
                        public void onSuccess(WebTemplate template) {
                            try {
                                // Errors while finishing the old screen are only printed, so
                                // navigation still goes ahead.
                                App.finishActivity(DrawTemplateActivity.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent;
                            if (isGo) {
                                intent = new Intent(mContext, DrawTemplateActivity.class);
                            } else {
                                intent = new Intent(mContext, TemplateDetailActivity.class);
                            }
                            Remember.putObject("json", template);
                            // 标记是从主界面进入的画布
                            intent.putExtra("extra_key", true);
                            if (bundle != null) {
                                intent.putExtras(bundle);
                            }
                            startActivity(intent);
                        }

                        @Override
                        public void onFail(BadModel badModel) {
                        }
                    });
        }
    }

    /**
     * 通过扫码结果获取模板
     *
     * @param code 扫码结果
     */
    private void getTemplateByTag(String code) {
        // The loading dialog is closed on both paths. On success it closes at once; on failure it
        // closes after a 100 ms delay.
        showLoading();
        OkGo.<WebTemplate>get(GlobalConfig.BASE_URL + "/api/template/tag")
                .headers("Accept-Language", CommonUtils.getAppLanguageName())
                .tag("API_TEMPLATE_TAG")
                .params("tag", code)
                .execute(new RESTFulCallback<WebTemplate>() {
                    @Override
                    public void onSuccess(WebTemplate webTemplate) {
                        dismissLoading();
                        // A reply without a template id or data counts as "not found", and the
                        // current screen stays open.
                        if (webTemplate == null || TextUtils.isEmpty(webTemplate.template_id) || webTemplate.data == null) {
                            showMessage(getResources().getString(R.string.no_template_found));
                            return;
                        }

                        try {
                            App.finishActivity(DrawTemplateActivity.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(mContext, DrawTemplateActivity.class);
                        Remember.putObject("json", webTemplate);
                        // 标记是从主界面进入的画布
                        intent.putExtra("extra_key", true);
                        startActivity(intent);
                    }

                    @Override
                    public void onFail(BadModel error) {
                        if (error != null && !TextUtils.isEmpty(error.message)) {
                            KLog.i(TAG, "getTemplateByTag， onFail -> " + error.message);
                        }
                        // The message and dismiss are delayed by 100 ms on mHandler; onDestroy
                        // removes any still-pending runnable.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(getResources().getString(R.string.no_template_found));
                                dismissLoading();
                            }
                        }, 100);
                    }
                });
    }

    /**
     * 请求模板fork接口
     */
    private void getTemplateFork() {
        // Sends page 1 and template id 1. The reply body is ignored, and errors go to
        // JsonCallback's default handling.
        OkGo.<BaseModel<String>>get(GlobalConfig.BASE_URL + "/api/template/fork")
                .tag("API_TEMPLATE_FORK")
                .params("page", 1)
                .params("template_id", 1)
                .execute(new JsonCallback<BaseModel<String>>() {
                    @Override
                    public void onSuccess(Response<BaseModel<String>> response) {
                    }

                    @Override
                    public void onError(Response<BaseModel<String>> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * 删除模板
     */
    private void getTemplateDelete() {
        // Sends a DELETE with template id 1. The reply is ignored, and errors go to JsonCallback's
        // default handling.
        OkGo.<BaseModel<String>>delete(GlobalConfig.BASE_URL + "/api/template/delete")
                .tag("API_TEMPLATE_DELETE")
                .params("template_id", 1)
                .execute(new JsonCallback<BaseModel<String>>() {
                    @Override
                    public void onSuccess(Response<BaseModel<String>> response) {
                    }

                    @Override
                    public void onError(Response<BaseModel<String>> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * 检查并申请所需权限，读写正常时创建应用目录
     */
    private void checkPermission() {
        // Runtime permissions exist from API 23 on. Only permissions not yet granted are
        // collected, and they are asked for in one request with code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> list = new ArrayList<>();

            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!list.isEmpty()) {
                String[] permissions = new String[list.size()];
                list.toArray(permissions);
                this.requestPermissions(permissions, 1);
            }
        }

        // The app folders are created only when a real write to temp succeeds.
        if (checkReaderAndWrite()) {
            // 读写正常，创建文件夹结构
            String[] fileNames = new String[]{"temp", "images", "files"};
            FileUtils.createMustFolder(this, "BaseAppDir", fileNames);
        }
    }

    /**
     * SD卡文件读写测试
     *
     * @return 读写权限是否通过
     */
    private boolean checkReaderAndWrite() {
        // Writes "test" to test.txt in the temp folder; any exception, such as a missing folder or
        // a denied permission, returns false.
        try {
            File file = new File(FileUtils.getFilePath("temp"), "test.txt");
            FileOutputStream os = new FileOutputStream(file);
            byte[] data = "test".getBytes();
            os.write(data);
            os.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            KLog.e("REQUEST_CODE_PERMISSION_OTHER");

            return false;
        }
    }

    /**
     * 检查缓存的大小
     */
    private void checkCacheFiles() {
        // temp and images are measured and deleted separately, each as a whole folder once it
        // reaches the limit. Any exception is logged and both checks stop.
        KLog.i(TAG, "checkCacheFiles -> in");
        try {
            File tempDir = new File(FileUtils.getFilePath("temp"));
            // 大于10M时删除
            if (FileUtils.getFolderSize(tempDir) >= CACHE_FILE_SIZE_LIMIT) {
                FileUtils.deleteFile(tempDir);
                KLog.i(TAG, "checkCacheFiles -> delete temp dir");
            }

            // 检查图片缓存目录，超过10M时删除
            File imageDir = new File(FileUtils.getFilePath("images"));
            if (FileUtils.getFolderSize(imageDir) >= CACHE_FILE_SIZE_LIMIT) {
                FileUtils.deleteFile(imageDir);
                KLog.i(TAG, "checkCacheFiles -> delete images dir");
            }
        } catch (Exception e) {
            e.printStackTrace();
            KLog.e(TAG, "checkCacheFiles ->", e);
        }
    }

    /**
     * 扫码结果回调
     *
     * @param requestCode 扫码请求码
     * @param resultCode  扫码结果码
     * @param data        扫码回传数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SCAN_RESULT string is sent to the tag lookup; a cancelled scan or missing data is
        // ignored.
        if (resultCode == RESULT_OK && null != data) {
            String result = data.getStringExtra("SCAN_RESULT");
            KLog.i(TAG, "onActivityResult， scan result: " + result);
            getTemplateByTag(result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The scanner opens only once the camera is granted.
        if (requestCode == REQUEST_CODE_PERMISSION_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list on every resume, so templates added or deleted in other screens show up
        // when the user returns.
        OkGo.<List<TemplateInfo>>get(GlobalConfig.BASE_URL + "/api/template/mine")
                .headers("Accept-Language", CommonUtils.getAppLanguageName())
                .tag("API_TEMPLATE_MINE")
                .execute(new RESTFulCallback<List<TemplateInfo>>() {
                    @Override
                    public void onSuccess(List<TemplateInfo> templateInfos) {
                        if (templateInfos != null && templateInfos.size() > 0) {
                            findViewById(R.id.rootViewpager).setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);

                            // Old page views are removed before the new adapter is set, so no
                            // stale card stays in the pager.
                            viewPager.removeAllViews();
                            myPagerAdapter = new MyPagerAdapter(mContext, templateInfos);
                            viewPager.setAdapter(myPagerAdapter);
                            // setAdapter resets the pager's page without calling onPageSelected,
                            // so the index is read back from the pager.
                            mViewPagePageIndex = viewPager.getCurrentItem();

                            // Keeps every page alive: with 5 templates all 5 stay instantiated,
                            // and swiping does not reload previews.
                            viewPager.setOffscreenPageLimit(templateInfos.size());// 根据adapter.count确定

                            viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
                            // Touches on the surrounding root are passed to the pager, so swipes
                            // beside the centred card still turn the page.
                            findViewById(R.id.rootViewpager).setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent event) {
                                    return viewPager.dispatchTouchEvent(event);
                                }
                            });
                            viewPagerIndicator.setViewPager(viewPager);
                        } else {
                            // No template is left to print from the old pages.
                            myPagerAdapter = null;
                            emptyLayout.setVisibility(View.VISIBLE);
                            findViewById(R.id.rootViewpager).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFail(BadModel error) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops discovery, closes the port and clears the persisted link, so no printer stays
        // linked after the home screen is gone.
        stopSearchDevices();
        updateBTDisconnectStatus();
        KLog.i(TAG, "onDestroy -> close btPort");

        if (null != viewPager) {
            viewPager.removeOnPageChangeListener(this);
        }
        unregisterReceiver(mReceiver);
        // Drops the delayed not-found message so it cannot run after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }

    @OnClick({R.id.toolbarLeft, R.id.toolbarTitle, R.id.toolbarRight, R.id.tvActionAddTemplate, R.id.tvActionTemplate,
            R.id.actionMachine, R.id.actionTemplate, R.id.actionAdd, R.id.tvDeviceStatus})
    public void onViewClicked(View view) {
        // Taps that come too soon after the last one are dropped, which avoids opening the same
        // screen twice.
        if (NoFastClickUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.actionTemplate:
            case R.id.tvActionTemplate:
                Intent intent1 = new Intent(this, TemplateActivity.class);
                startActivity(intent1);
                break;
            case R.id.tvActionAddTemplate:
            case R.id.actionAdd:
                Intent intent2 = new Intent(this, AddTemplateActivity.class);
                startActivity(intent2);
                break;
            case R.id.actionMachine:
                // When connected, the shown template opens in the drawing screen with
                // showPrintDialog set; when not, the printer manager opens so a printer can be
                // linked.
                if (mIsConnected) {
                    if (myPagerAdapter != null) {
                        TemplateInfo curData = myPagerAdapter.getItem(mViewPagePageIndex);
                        if (curData != null) {
                            Bundle bundle = new Bundle();//创建Bundle对象
                            bundle.putBoolean("showPrintDialog", true);
                            myPagerAdapter.getDetail(curData, true, bundle);
                        } else {
                            showMessage(getResources().getString(R.string.data_error));
                            KLog.i(TAG, "click actionMachine -> TemplateInfo is null");
                        }
                    } else {
                        showMessage(getResources().getString(R.string.no_printable_template));
                    }
                } else {
                    Intent intent = new Intent(this, PrintManagerActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.toolbarLeft:
                // Without camera permission, the request is made and onRequestPermissionsResult
                // starts the scanner if it is granted.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION_CAMERA);
                } else {
                    startScan();
                }
                break;
            case R.id.toolbarRight:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.tvDeviceStatus:
                // Shows the device name in full, which the status line may only scroll through.
                if (null != sCurDevice) {
                    showMessage(sCurDevice.getName());
                }
                break;
            default:
                break;
        }
    }

    // 此广播接收器负责接收蓝牙扫描结果及蓝牙状态变化
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Runs on the main thread; it only filters, records and posts events, and leaves link
        // changes to onEvent.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {//找到设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // 处理后的设备
                device = filterPrinterDevice(device);
                if (device != null) {
                    // The found event is posted only when addBTDevice added a new address, so
                    // repeated broadcasts for one device post once.
                    BTDevice btDevice = BTDevice.toBTDevice(device);
                    if (addBTDevice(deviceFoundList, btDevice)) {
                        EventBus.getDefault().post(new BaseEvent(2439, 100, btDevice));
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) { // 扫描结束
                // "Prints" is replaced with the devices gathered in this scan; the list is then
                // cleared so the next scan starts empty.
                Remember.remove("Prints");
                DeviceModel deviceModel = new DeviceModel(deviceFoundList);
                Remember.putObject("Prints", deviceModel);
                deviceFoundList.clear();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                KLog.i(TAG, "BroadcastReceiver -> ACTION_STATE_CHANGED: " + state + ", intent:" + intent.toString());
                // Both the off and turning-off states post a disconnect carrying a fresh BTDevice;
                // onEvent treats a null or empty address as the current device.
                if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                    // 提交蓝牙断开事件
                    EventBus.getDefault().post(new BaseEvent(2439, 103, new BTDevice()));
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
                    || BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                // ACL events come for any remote device; onEvent resets the link only when this
                // address matches the stored "LINKPRINT" address.
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                KLog.i(TAG, "BroadcastReceiver -> ACTION: " + action + ", bluetooth address:" + bluetoothDevice.getAddress());
                // 提交蓝牙断开事件
                EventBus.getDefault().post(new BaseEvent(2439, 103, BTDevice.toBTDevice(bluetoothDevice)));
            }
        }
    };

    /**
     * 连接蓝牙打印机
     *
     * @param address 蓝牙MAC地址
     * @param device  蓝牙连接对象
     */
    public void link(final String address, final BTDevice device) {
        // Runs on the executor thread from BluetoothLinkTask. State is cleared before open, so a
        // failed attempt leaves no device marked as linked. On success the device is persisted,
        // marked as last linked in the database, shown, and announced with key 101. On failure the
        // persisted values are reset, an error shows, and key 102 is posted.
        KLog.i(TAG, "link -> in,");
        stopSearchDevices(); // 连接前停止搜索
        if (btPort != null) {
            btPort.close();
        }
        sCurDevice = null;
        mIsConnected = false;
        // The 2000 is the timeout argument of BluetoothPort.open; the call blocks this worker
        // thread until it returns.
        if (btPort.open(address, 2000)) {
            KLog.i(TAG, "link -> success, address: " + address);
            mIsConnected = true; // 连接成功
            sCurDevice = device;
            Remember.putObject("LINKPRINT", device);
            Remember.putString("LINKPRINTNAME", device.getName());
            // 更新该设备连接为最后一次成功连接设备
            DbHelper.getInstance().updateLinked(device.getAddress());

            // link runs off the main thread, so the label is changed through runOnUiThread;
            // sCurDevice is read when the runnable runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != tvDeviceStatus) {
                        String deviceStatus = getResources().getString(R.string.print_connected, sCurDevice.getName());
                        tvDeviceStatus.setText(deviceStatus);
                    }
                }
            });
            // 提交蓝牙已连接事件
            EventBus.getDefault().post(new BaseEvent(2439, 101, device));
        } else {
            KLog.i(TAG, "link -> failed, address: " + address);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != tvDeviceStatus) {
                        tvDeviceStatus.setText(getResources().getString(R.string.print_disconnected));
                    }
                    // 关闭加载框
                    dismissLoading();
                    showMessage(getResources().getString(R.string.connect_failed));
                }
            });
            mIsConnected = false;
            sCurDevice = null;
            Remember.putObject("LINKPRINT", new BTDevice());
            Remember.putString("LINKPRINTNAME", "");
            // 提交蓝牙连接失败事件
            EventBus.getDefault().post(new BaseEvent(2439, 102));
        }
    }

    /**
     * Binds name and address; appending "" turns a null name into the text "null" rather than
     * throwing.
     */
    private class DevicesAdapter extends BaseQuickAdapter<BluetoothDevice, BaseViewHolder> {
        public DevicesAdapter(int layoutResId, @Nullable List<BluetoothDevice> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BluetoothDevice bluetoothDevice) {
            helper.setText(R.id.tvDeviceName, bluetoothDevice.getName() + "")
                    .setText(R.id.tvDeviceAddress, bluetoothDevice.getAddress() + "");
        }
    }

    // EventBus订阅
    @Override
    public void onEvent(BaseEvent event) {
        // Dispatches on type and key: 16385 prints one image, 16388 prints the print_cache folder,
        // and 2439 carries Bluetooth actions whose keys 1, 2, 103 and 4 mean search, link,
        // disconnect and stop search.
        super.onEvent(event);
        // 打印交由独立线程进行处理
        if (event.type == 16385) {
            // The cast assumes the event object is a PrintSetting; printeImage returns early on
            // null.
            printeImage((PrintSetting) event.object);
        } else if (event.type == 16388) {
            // 批量打印缓存目录中的图片
            printeDirImages(FileUtils.getFilePath("temp/print_cache"), (PrintSetting) event.object);
            // 蓝牙设备事件
        } else if (event.type == 2439) {
            if (event.key == 1) {
                // 开始搜索蓝牙设备
                doSearchDevices();
            } else if (event.key == 2) {
                BTDevice bluetoothDevice = (BTDevice) event.object;
                // Linking blocks on the port, so it runs on the single-thread executor rather than
                // the posting thread.
                new BluetoothLinkTask().executeOnExecutor(sDefaultExecutor, bluetoothDevice);
            } else if (event.key == 103) {
                BTDevice bluetoothDevice = (BTDevice) event.object;
                // The stored "LINKPRINT" address decides whether the disconnect concerns the
                // linked printer; disconnects of other devices only get logged by the receiver.
                BTDevice btPrinter = Remember.getObject("LINKPRINT", BTDevice.class);
                String currentDevice = "";
                if (null != btPrinter) {
                    currentDevice = btPrinter.getAddress();
                }

                // 蓝牙对象为空，或者对象的MAC地址是当前地址时，说明是当前对象断开连接
                if (bluetoothDevice == null || TextUtils.isEmpty(bluetoothDevice.getAddress())
                        || bluetoothDevice.getAddress().equals(currentDevice)) {
                    if (null != tvDeviceStatus) {
                        tvDeviceStatus.setText(getResources().getString(R.string.print_disconnected));
                    }
                    updateBTDisconnectStatus();
                }
            } else if (event.key == 4) {
                // Key 4 stops a running discovery; without one it does nothing.
                stopSearchDevices();
            }
        }
    }

    /**
     * 后台事件处理
     *
     * @param event 事件对象
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(BaseEvent event) {
        // BACKGROUND mode delivers off the main thread for events posted from it, as init does, so
        // file work here does not block the UI.
        if (event.type == 16390) {
            checkCacheFiles();
        } else if (event.type == 16392) {
            /* 接上intent传参功能 */
            Intent intent = getIntent();
            KLog.d(TAG, "viewIntentData:" + intent.getData());
            if (intent != null && intent.getData() != null) {
                // A null path, an unsupported scheme or a file in the app's data folder ends
                // handling here.
                String intentFilePath = getPath(this, intent.getData());
                KLog.d(TAG, "viewIntentFilePath:" + intentFilePath);
                if (intentFilePath == null) {
                    return;
                }
                File intentFile = new File(intentFilePath);
                // The cache copy keeps the source file name. When the source already is that cache
                // file the copy is skipped, but the cache path is still saved below.
                String cachePath = FileUtils.getExcelCachePath() + intentFile.getName();
                // 避免重复拷贝填充进行处理
                if (intentFilePath != null && !intentFilePath.equals(cachePath)) {
                    FileUtils.copyFiles(intentFilePath, cachePath, true);
                    KLog.d(TAG, "copy to: " + cachePath);
                } else {
                    KLog.d(TAG, "intentFilePath is same as cachePath, skip copy");
                }
                // 保存数据表格缓存路径
                StickerHelper.getInstance().setExtraExcelPath(cachePath);
            }
        }
    }

    /**
     * 获取intent传参的文件绝对路径
     *
     * @param context 上下文
     * @param uri     文件uri
     * @return 路径字符串
     */
    public String getPath(final Context context, final Uri uri) {
        // For content URIs, each suffix of the URI path is tried as an absolute path and then
        // under external storage. For example "/external/storage/emulated/0/Download/a.xlsx" is
        // tried whole first, then as "/storage/emulated/0/Download/a.xlsx", and the first existing
        // regular file outside the app's data folder wins.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            // 按/拆分路径，依次尝试各级后缀是否对应存在的文件
            String[] paths = path.split("/");
            if (paths.length == 0) {
                return null;
            }

            for (int i = 0; i < paths.length; i++) {
                StringBuilder filePath = new StringBuilder();
                for (int j = i; j < paths.length; j++) {
                    // 跳过拆分结果中的空段
                    if (!TextUtils.isEmpty(paths[j])) {
                        filePath.append("/" + paths[j]);
                    }
                }
                File file = new File(filePath.toString());
                if (file.exists() && !file.isDirectory() && !isInAppDataDir(context, file)) {
                    return file.getPath();
                }
                File file2 = new File(Environment.getExternalStorageDirectory() + filePath.toString());
                if (file2.exists() && !file2.isDirectory() && !isInAppDataDir(context, file2)) {
                    return file2.getPath();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file URI is used as is, unless its path is null or inside the app's data folder.
            String path = uri.getPath();
            if (path == null || isInAppDataDir(context, new File(path))) {
                return null;
            }
            return path;
        }
        // Any other scheme, or a content path that matched no file, gives null.
        return null;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so a path that leads back into the data
     * folder is caught. It matches the folder itself or anything below it, and an IOException
     * counts as inside so the file is rejected.
     */
    private static boolean isInAppDataDir(Context context, File file) {
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * 重置蓝牙断开后的连接状态
     */
    private void updateBTDisconnectStatus() {
        // The port is closed only if open; the flag, the static device and the persisted values
        // are reset every time.
        KLog.i(TAG, "updateBTDisconnectStatus -> in, reset all linked data");
        if (btPort != null && btPort.isOpen) {
            btPort.close();
        }
        mIsConnected = false;
        sCurDevice = null;
        Remember.putObject("LINKPRINT", new BTDevice());
        Remember.putString("LINKPRINTNAME", "");
    }

    /**
     * 蓝牙连接异步任务
     */
    public class BluetoothLinkTask extends AsyncTask<BTDevice, Void, Void> {

        /**
         * The device arrives as params[0]; a null device posts the failure event with key 102
         * without trying a link.
         */
        @Override
        protected Void doInBackground(BTDevice... params) {
            BTDevice device = params[0];
            if (null != device) {
                link(device.getAddress(), device);
            } else {
                // 提交蓝牙连接失败事件
                EventBus.getDefault().post(new BaseEvent(2439, 102));
            }

            return null;
        }
    }

    /**
     * 设置打印机参数值
     *
     * @param density   打印机浓度
     * @param paperType 纸张类型
     * @param speed     打印速度
     */
    private void setPrintValue(int density, int paperType, int speed) {
        // Does nothing while unlinked; density, paper type and speed commands are written in that
        // order.
        if (mIsConnected) {
            PrinterPort printerPort = new PrinterPort();
            // 浓度
            byte[] dataDensity = printerPort.setDensity(2, density);
            btPort.write(dataDensity);
            // 纸张类型
            byte[] dataPaperType = printerPort.setPaperType(paperType, 0);
            btPort.write(dataPaperType);
            // 速度
            byte[] dataSpeed = printerPort.setSpeed(2, speed);
            btPort.write(dataSpeed);
        }
    }

    /**
     * 4位字节数组转int，高字节在前，低字节在后
     */
    public static int byteArrayToInt(byte[] bArr) {
        // Big-endian: {0x00, 0x00, 0x01, 0x02} gives 258, and {0xFF, 0, 0, 0} gives -16777216. The
        // & 0xff stops sign extension of negative bytes; fewer than 4 bytes throws
        // ArrayIndexOutOfBoundsException.
        int low = bArr[3] & 0xff | (bArr[2] & 0xff) << 8 | (bArr[1] & 0xff) << 16;
        return (bArr[0] & 0xff) << 24 | low;
    }

    /**
     * 将int转为高字节在前，低字节在后的byte数组
     */
    public static byte[] intToByteArray(int iSource) {
        // Inverse of byteArrayToInt: 258 gives {0, 0, 1, 2} and -1 gives four 0xFF bytes.
        byte[] bLocalArr = new byte[4];
        bLocalArr[0] = (byte) (iSource >> 24 & 0xff);
        bLocalArr[1] = (byte) (iSource >> 16 & 0xff);
        bLocalArr[2] = (byte) (iSource >> 8 & 0xff);
        bLocalArr[3] = (byte) (iSource & 0xff);
        return bLocalArr;
    }

    /**
     * 4位字节数组转int，高字节在前，低字节在后
     *
     * @param bytes 数组
     * @return int数值
     */
    public static int byteArrayToIntLow(byte[] bytes) {
        // Produces the same big-endian value as byteArrayToInt. The shifted bytes never overlap,
        // so adding them equals OR-ing them: {0, 0, 1, 2} gives 256 + 2 = 258.
        int result = 0;
        for (int i = 0; i < 4; i++) {
            result += (bytes[i] & 0xff) << ((3 - i) * 8);
        }
        return result;
    }

    private PrintSetting getDefaultPrintSetting() {
        // One page, one copy, density 10, speed 1, no rotation; paper type 32 sends printing down
        // the auto-location path.
        PrintSetting setting = new PrintSetting();

        setting.page = 1;
        setting.number = 1;
        setting.density = 10;
        setting.speed = 1;
        setting.angel = 0;
        setting.paperType = 32;

        return setting;
    }

    /**
     * 发送单张打印图片
     */
    private void printeImage(PrintSetting printSetting) {
        // Returns without output when unlinked or without a setting. Density is sent only when
        // positive, speed always, before the image is read.
        if (!mIsConnected) {
            return;
        }
        if (printSetting == null) {
            return;
        }
        if (printSetting.density > 0) {
            PrinterPort printerPort = new PrinterPort();
            byte[] dataDensity = printerPort.setDensity(2, printSetting.density);
            btPort.write(dataDensity);
        }
        byte[] dataSpeed = new PrinterPort().setSpeed(2, printSetting.speed);
        btPort.write(dataSpeed);
        InputStream inputStream = null; //读取图片数据流
        try {
            // 读取temp目录下的print.jpg
            inputStream = new FileInputStream(new File(FileUtils.getFilePath("temp"), "print.jpg"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // temp/print.jpg is decoded here, and a positive angel rotates it before sending.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

        if (printSetting.angel > 0) {
            bitmap = DrawableUtils.rotaingImageView(printSetting.angel, bitmap);
        }

        // Only starts the worker thread; the stream is closed right after, which is fine because
        // the bitmap is already decoded.
        printImageData(printSetting.number, printSetting.paperType, bitmap);

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打印图片，二次抽取
     *
     * @param numbers 打印份数
     * @param type    打印类型
     * @param bmp     图片
     */
    private void printImageData(final int numbers, final int type, final Bitmap bmp) {
        // 不阻塞UI线程去处理
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop prints numbers copies of one bitmap on this worker thread. Each image
                // waits for the printer's reply before the next is sent, and the first bad reply
                // shows its copy number and stops. A count of 0 sends nothing.
                PrinterPort printerPort = new PrinterPort();
                int i = 0;

                while (i < numbers) {
                    byte[] respond;

                    if (type != 32) {
                        // 非32类型纸张使用标线定位方式
                        respond = printImageDataByDefault(printerPort, i, numbers, type, bmp);
                    } else {
                        // 32类型纸张使用自动定位方式
                        respond = printImageDataByLocation(printerPort, i, numbers, type, bmp);
                    }

                    // 打印机返回"OK"表示成功
                    if (respond == null || respond.length != 4 || respond[0] != 79 || respond[1] != 75) {
                        // The reply must be exactly 4 bytes with 79 and 75 first; null covers a
                        // read that got nothing.
                        showMessage(getResources().getString(R.string.print_image_progress_failed, String.valueOf(i + 1)));
                        return;
                    } else {
                        showMessage(getResources().getString(R.string.print_image_progress_success, String.valueOf(i + 1)));
                    }

                    i++;
                }
            }
        }).start();
    }

    /**
     * 使用默认方法打印图片
     *
     * @param printerPort 打印端口
     * @param index       循环标记
     * @param numbers     循环最大值
     * @param type        纸张类型
     * @param bitmap      打印图片
     * @return 打印返回值
     */
    private byte[] printImageDataByDefault(PrinterPort printerPort, int index, int numbers, int type, Bitmap bitmap) {
        // Index 0 opens the job and sets the paper type, for types 16 and 48 only. Every image is
        // followed by adjustPosition(1, 10), and the last index closes the job. With numbers = 3,
        // index 0 starts and index 2 stops; with numbers = 1 both happen in one call. The reply
        // wait is 10 * 1000 = 10000 in the port's timeout unit.
        if (index == 0) {
            btPort.write(printerPort.startPrintjob());
            if (type == 16) {
                // 设置纸张类型
                btPort.write(printerPort.setPaperType(2, 16));
            } else if (type == 48) {
                // 设置纸张类型
                btPort.write(printerPort.setPaperType(2, 48));
            }
        }
        btPort.write(printerPort.printBitmap(bitmap));
        btPort.write(printerPort.adjustPosition(1, 10));
        if (index == (numbers - 1)) {
            btPort.write(printerPort.stopPrintjob());
        }
        return btPort.read(10 * 1000);
    }

    /**
     * 使用自动定位方式处理纸张的打印过程
     *
     * @param printerPort 打印端口
     * @param index       循环标记
     * @param numbers     循环最大值
     * @param type        纸张类型
     * @param bitmap      打印图片
     * @return 打印返回值
     */
    private byte[] printImageDataByLocation(PrinterPort printerPort, int index, int numbers, int type, Bitmap bitmap) {
        // 仅对第一张图片进行预处理
        if (index == 0) {
            // The first image opens the job, sets paper type 32 and sends adjustPositionAuto(81).
            // Each image is followed by printerLocation, and the last one sends
            // adjustPositionAuto(80) before closing the job.
            btPort.write(printerPort.startPrintjob());
            btPort.write(printerPort.setPaperType(2, 32));
            btPort.write(printerPort.adjustPositionAuto(81));
        }
        btPort.write(printerPort.printBitmap(bitmap));
        btPort.write(printerPort.printerLocation(type, 0));
        if (index == (numbers - 1)) {
            btPort.write(printerPort.adjustPositionAuto(80));
            btPort.write(printerPort.stopPrintjob());
        }
        return btPort.read(10 * 1000);
    }

    /**
     * Decodes one file and rotates it when angel is positive; the stream is closed after decoding.
     */
    private Bitmap getBitmapForPrint(PrintSetting printSetting, String filePath) {
        InputStream inputStream = null; //读取图片数据流
        try {
            inputStream = new FileInputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

        if (printSetting.angel > 0) {
            bitmap = DrawableUtils.rotaingImageView(printSetting.angel, bitmap);
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * 发送n个打印目录的图片，即批量打印图片
     */
    private void printeDirImages(String filePathPrefix, PrintSetting printSetting) {
        // Copies times pages images form one print job: for 2 copies of 3 pages the total is 6,
        // and copy 1, page 0 gets index 1 * 3 + 0 = 3. The job opens at index 0 and closes at
        // index 5.
        if (!mIsConnected) {
            return;
        }
        if (printSetting.density > 0) {
            PrinterPort printerPort = new PrinterPort();
            byte[] dataDensity = printerPort.setDensity(2, printSetting.density);
            btPort.write(dataDensity);
        }
        byte[] dataSpeed = new PrinterPort().setSpeed(2, printSetting.speed);
        btPort.write(dataSpeed);
        final int type = printSetting.paperType;
        final int numbers = printSetting.number;
        final int pages = printSetting.page;

        // 不阻塞UI线程去处理
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each page is decoded again for every copy, so rotation is applied again each
                // time instead of reusing a bitmap.
                PrinterPort printerPort = new PrinterPort();
                for (int count = 0; count < numbers; count++) {
                    byte[] respond;
                    for (int page = 0; page < pages; page++) {
                        // Pages are read as "print_0.jpg" up to "print_<pages-1>.jpg", appended to
                        // filePathPrefix as is, and decoded afresh for every copy. All copies make
                        // one job, so the image's place counts across them.
                        Bitmap bitmap = getBitmapForPrint(printSetting, filePathPrefix + "print_" + page + ".jpg");
                        // Paper type 32 selects auto-location, as in printImageData.
                        if (type != 32) {
                            // 非32类型纸张使用标线定位方式
                            respond = printImageDataByDefault(printerPort, count * pages + page, numbers * pages, type, bitmap);
                        } else {
                            // 32类型纸张使用自动定位方式
                            respond = printImageDataByLocation(printerPort, count * pages + page, numbers * pages, type, bitmap);
                        }

                        // 打印机返回"OK"表示成功
                        if (respond == null || respond.length != 4 || respond[0] != 79 || respond[1] != 75) {
                            // The failure message names the copy and the page, counting from 1;
                            // returning here skips the delete below, so the images stay.
                            showMessage(getResources().getString(R.string.print_images_progress_failed, String.valueOf(count + 1), String.valueOf(page + 1)));
                            return;
                        } else {
                            showMessage(getResources().getString(R.string.print_images_progress_success, String.valueOf(count + 1), String.valueOf(page + 1)));
                        }
                    }
                }

                // The cached print images are removed only after every copy and page got a good
                // reply.
                FileUtils.deleteFile(filePathPrefix);
            }
        }).start();
    }

    /**
     * Prints one copy of the raw test_bmp resource with paper type 16, which takes the default
     * path and sets paper type 16. The drawable decodes the stream when constructed, so the stream
     * can be closed right away.
     */
    public void printeData() {
        KLog.e("打印测试");
        InputStream inputStream = getResources().openRawResource(R.raw.test_bmp);
        Bitmap bitmap = new BitmapDrawable(inputStream).getBitmap();
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        printImageData(1, 16, bitmap);
    }

    /**
     * 开始扫码Activity：Activity直接跳转
     */
    private void startScan() {
        // Opens the scanner with custom enter and exit animations and its title in extra_name; the
        // result comes back to onActivityResult.
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.in, R.anim.out);
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("extra_name", getResources().getString(R.string.scan_code));
        ActivityCompat.startActivityForResult(this, intent, REQUEST_CODE, compat.toBundle());
    }
}
