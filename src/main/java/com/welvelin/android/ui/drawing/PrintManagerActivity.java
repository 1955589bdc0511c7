/*
 * Printer-selection screen that lists Bluetooth printers in three expandable sections: the current
 * printer, printers linked earlier (read from DbHelper), and discovered printers. It reacts to
 * type 2439 events on the EventBus. When Bluetooth is enabled on resume, it builds the list and
 * posts key 1. Discovered devices then arrive as key 100 events and are deduplicated by address
 * before the whole list is rebuilt. Tapping a device row other than the current one posts key 2
 * with that device. Keys 2, 101 and 102 drive the loading, success and failure states, and success
 * returns RESULT_OK and closes the screen. HomeActivity.sCurDevice is shared static state that
 * initAdapter sets and the tap handler reads.
 */
package com.welvelin.android.ui.drawing;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.base.BaseEvent;
import com.welvelin.android.bean.PrintCategory;
import com.welvelin.android.bean.RecordBean;
import com.welvelin.android.device.BTDevice;
import com.welvelin.android.ui.home.HomeActivity;
import com.welvelin.android.utils.DbHelper;
import com.welvelin.android.utils.NoFastClickUtils;
import com.welvelin.android.views.drawingsdk.utils.Remember;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrintManagerActivity extends BaseActivity {
    @BindView(R.id.toolbarLeft) ImageView toolbarLeft;
    @BindView(R.id.toolbarTitle) TextView toolbarTitle;
    @BindView(R.id.tvBluetooth) TextView tvBluetooth;
    @BindView(R.id.tvWiFi) TextView tvWiFi;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.tvEmpty) TextView tvEmpty;
    @BindView(R.id.frameLayout) FrameLayout frameLayout;
    @BindView(R.id.flBluetooth) FrameLayout flBluetooth;

    /**
     * Request code that onActivityResult matches for the enable-Bluetooth prompt.
     */
    private final static int REQUEST_ENABLE_BT = 1;
    /**
     * Replaced by a new adapter on every initAdapter call. The row tap handler walks this
     * adapter's data to update selection.
     */
    CategoryAdapter categoryAdapter;

    private Handler handler = new Handler();
    /**
     * The same list object that initAdapter was last given. Key 100 events append to it in place,
     * and keys 102 and 103 rebuild the screen from it.
     */
    List<BTDevice> searchResults;

    @Override
    protected int initLayoutId() {
        return R.layout.activity_print_manager;
    }

    @Override
    protected void init() {
        // Only the layout manager is set here; initAdapter attaches the adapter later.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
    }

    @Override
    protected void initPresenter(Bundle bundle) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // While Bluetooth is off, the list is not built here. It is built in onActivityResult once
        // the prompt returns with Bluetooth turned on.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            // The discovered section starts empty and grows as key 100 events arrive.
            initAdapter(new ArrayList<BTDevice>());
            EventBus.getDefault().post(new BaseEvent(2439, 1));
        }

    }

    @Override
    public void onEvent(BaseEvent event) {
        super.onEvent(event);
        if (event.type == 2439) {
            // Key 100 carries a BTDevice in event.object. The cast throws ClassCastException for
            // any other payload.
            if (event.key == 100) {
                dismissLoading();
                BTDevice btDevice = (BTDevice) event.object;
                appendSearchPrintData(btDevice);
            } else if (event.key == 103) {
                initAdapter(searchResults);
            }
        }
    }

    /**
     * Delivered on the main thread because it shows messages, changes the loading dialog and may
     * finish the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseEvent event) {
        super.onEvent(event);
        if (event.type == 2439) {
            if (event.key == 102) {
                showMessage(getResources().getString(R.string.connect_failed));
                // The rebuild and the repost of key 1 happen only while the screen is resumed. A
                // failure reported while paused only shows the message.
                if (isIsResumed()) {
                    dismissLoading();
                    initAdapter(searchResults);
                    EventBus.getDefault().post(new BaseEvent(2439, 1));
                }

            } else if (event.key == 2) {
                showLoading(getResources().getString(R.string.connectinng));
            } else if (event.key == 101) {
                showMessage(getResources().getString(R.string.connect_success));
                dismissLoading();
                // Hands RESULT_OK back to the caller before the screen closes.
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        }
    }

    /**
     * Rebuilds the whole adapter with the headers in a fixed order (current, linked, discovered),
     * attaches each header's device rows as sub items, then expands everything. Example: with
     * saved address A and discoverList [A, B], the discovered section gets rows A (isLink true)
     * and B, and sCurDevice becomes A, so the current section also shows A.
     */
    private void initAdapter(List<BTDevice> discoverList){
        searchResults = discoverList;
        String address = "";
        // The printer address saved under LINKPRINT decides which rows are marked as linked. The
        // address stays empty when nothing is saved there.
        BTDevice bTDevice = Remember.getObject("LINKPRINT", BTDevice.class);
        if (bTDevice != null) {
            address = bTDevice.getAddress();
        }

        List<PrintCategory> categoryList = new ArrayList<>();

        // The fifth constructor argument tags the section (0 current, 2 linked, 1 discovered). The
        // fourth argument is 0 for headers and 1 for device rows.
        PrintCategory printCurCategory = new PrintCategory(getResources().getString(R.string.current_linking_print), "", false, 0, 0);
        categoryList.add(printCurCategory);

        PrintCategory printConnetedCategory = new PrintCategory(getResources().getString(R.string.printers_linked), "", false, 0, 2);
        categoryList.add(printConnetedCategory);

        PrintCategory printDiscoverCategory = new PrintCategory(getResources().getString(R.string.printers_discovered), "", false, 0, 1);
        categoryList.add(printDiscoverCategory);
        List<PrintCategory> printSubList = new ArrayList<>();
        for (int i = 0; i < discoverList.size(); i++) {
            BTDevice btDevice = discoverList.get(i);
            // save is called again for every listed device on each rebuild, so each new key 100
            // event writes all discovered devices once more.
            DbHelper.getInstance().save(btDevice.getName(), btDevice.getAddress(), getResources().getString(R.string.no));

            PrintCategory printSubCategory = new PrintCategory(getResources().getString(R.string.device_name, btDevice.getName()), btDevice.getAddress(), btDevice.getAddress().equals(address), 1, 1);
            printSubCategory.setDevice(btDevice);
            printSubList.add(printSubCategory);
            // A discovered device whose address matches the saved one becomes
            // HomeActivity.sCurDevice, which the current section below and the tap handler both
            // read.
            if (btDevice.getAddress().equals(address)) {
                HomeActivity.sCurDevice = btDevice;
            }
        }
        printDiscoverCategory.setSubItems(printSubList);

        // 当前连接
        if (HomeActivity.sCurDevice != null) {
            BTDevice btDevice = HomeActivity.sCurDevice;
            List<PrintCategory> printCurSubList = new ArrayList<>();
            PrintCategory printCurSubCategory = new PrintCategory(getResources().getString(R.string.device_name, btDevice.getName()), btDevice.getAddress(),btDevice.getAddress().equals(address), 1, 0);
            printCurSubCategory.setDevice(btDevice);
            printCurSubList.add(printCurSubCategory);
            printCurCategory.setSubItems(printCurSubList);
        }


        // 已经连接
        List<PrintCategory> printConnetedSubList = new ArrayList<>();
        // Linked printers come from DbHelper.getAllLinked and are converted to BTDevice, so
        // tapping them follows the same path as a discovered row.
        List<RecordBean> allPrint = DbHelper.getInstance().getAllLinked();
        for (int i = 0; i < allPrint.size(); i++) {
            RecordBean recordBean = allPrint.get(i);
            PrintCategory printConnetedSubCategory = new PrintCategory(getResources().getString(R.string.device_name, recordBean.getName()), recordBean.getAddress(), recordBean.getAddress().equals(address), 1, 2);
            printConnetedSubCategory.setDevice(BTDevice.toBTDevice(recordBean));
            printConnetedSubList.add(printConnetedSubCategory);
        }
        printConnetedCategory.setSubItems(printConnetedSubList);

        // A fresh adapter discards the previous expansion state, so expandAll reopens every
        // section after the data is added.
        categoryAdapter = new CategoryAdapter(null);
        categoryAdapter.getData().clear();
        categoryAdapter.addData(categoryList);
        recyclerView.setAdapter(categoryAdapter);
        categoryAdapter.expandAll();
    }

    /**
     * Adds btDevice only when no entry shares its address and returns whether it was added.
     * Example: with [A, B], adding another B leaves the list unchanged and returns false.
     */
    private boolean addBTDevice(List<BTDevice> searchResults, BTDevice btDevice) {
        boolean isExist = false;
        for (int i = 0; i < searchResults.size(); i++) {
            if (searchResults.get(i).getAddress().equals(btDevice.getAddress())) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            searchResults.add(btDevice);
        }
        return !isExist;
    }

    /**
     * Runs for each key 100 event and rebuilds the whole list even when the device was already
     * present.
     */
    private void appendSearchPrintData(BTDevice device) {
        addBTDevice(searchResults, device);
        initAdapter(searchResults);
    }

    @OnClick({R.id.toolbarLeft, R.id.tvWiFi, R.id.tvEmpty, R.id.tvBluetooth})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbarLeft:
                finish();
                break;
            case R.id.tvBluetooth:
                flBluetooth.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.INVISIBLE);
                tvBluetooth.setBackgroundResource(R.drawable.all_tab_select_bg);
                tvWiFi.setBackgroundResource(R.color.transparent);
                break;
            case R.id.tvWiFi:
                tvWiFi.setBackgroundResource(R.drawable.all_tab_select_bg);
                tvBluetooth.setBackgroundResource(R.color.transparent);

                tvEmpty.setVisibility(View.VISIBLE);
                flBluetooth.setVisibility(View.INVISIBLE);
                break;

        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // A declined prompt closes the screen, which can list nothing with Bluetooth off;
                // staying would ask again on every resume. Once it is on, the list is rebuilt and
                // key 1 posted.
                if (resultCode != Activity.RESULT_OK) {
                    finish();
                    break;
                }
                initAdapter(new ArrayList<BTDevice>());
                EventBus.getDefault().post(new BaseEvent(2439, 1));
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Posts key 4 whenever the screen leaves the foreground, including when it opens the
        // enable-Bluetooth prompt or finishes.
        EventBus.getDefault().post(new BaseEvent(2439, 4));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Two-level adapter. TYPE_CATEGORY rows are section headers that toggle their expansion on
     * tap, and TYPE_DEVICE rows are printers whose tap may request a connection.
     */
    public class CategoryAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

        public final static int TYPE_CATEGORY = 0;
        public static final int TYPE_DEVICE = 1;

        /**
         * Read only by showProgress and hideProgress, which do nothing while it is null.
         */
        private ProgressBar progressBar;

        public CategoryAdapter(List<MultiItemEntity> data) {
            super(data);
            addItemType(TYPE_CATEGORY, R.layout.item_category_print_layout);
            addItemType(TYPE_DEVICE, R.layout.item_category_sub_print_layout);
        }
        public void showProgress() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        public void hideProgress() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        public void expand() {
            expand(TYPE_DEVICE);
        }

        @Override
        protected void convert(final BaseViewHolder holder, final MultiItemEntity item) {
            switch (holder.getItemViewType()) {
                case TYPE_CATEGORY:
                    final PrintCategory printCategory = (PrintCategory) item;
                    holder.setText(R.id.tvTitle, printCategory.name);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The position is read at click time, not at bind time, because
                            // expanding or collapsing an earlier section shifts the positions of
                            // later rows.
                            int pos = holder.getAdapterPosition();
                            Log.d(TAG, "Level 0 item pos: " + pos + "  " + printCategory.isExpanded());
                            if (printCategory.isExpanded()) {
                                collapse(pos);
                            } else {
                                expand(pos);
                            }

                        }
                    });
                    break;
                case TYPE_DEVICE:
                    final PrintCategory printCategorySub = (PrintCategory) item;

                    holder.setText(R.id.tvTitle, printCategorySub.name);
                    // 判断是否已选择
                    if (printCategorySub.type == 0) {
                        // 我们当前连接的opm，也就是当前连接的，总是true
                        holder.setGone(R.id.ivSelect, true);
                    } else if (printCategorySub.type == 1) {
                        // For linked and discovered rows the check mark follows isLink.
                        // BaseViewHolder.setGone shows the view when the flag is true and sets it
                        // to GONE otherwise.
                        holder.setGone(R.id.ivSelect, printCategorySub.isLink);
                    } else {
                        holder.setGone(R.id.ivSelect, printCategorySub.isLink);
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Taps that NoFastClickUtils reports as too soon after the previous
                            // one are ignored.
                            if (NoFastClickUtils.isFastClick()) return;
                            // Rows of the current section (type 0) only trigger the redraw at the
                            // end.
                            if (printCategorySub.type != 0) {
                                // Sets selected on the tapped row and clears it on every other
                                // non-current row across all sections, comparing rows with equals.
                                for (int i = 0; i < categoryAdapter.getData().size(); i++) {
                                    PrintCategory category = (PrintCategory) categoryAdapter.getData().get(i);
                                    if (category.getSubItems() != null) {
                                        for (int j = 0; j < category.getSubItems().size(); j++) {
                                            PrintCategory subCategory = (PrintCategory) category.getSubItems().get(j);
                                            if (subCategory.type != 0) {
                                                if (subCategory.equals(printCategorySub)) {
                                                    subCategory.selected = true;
                                                } else {
                                                    subCategory.selected = false;
                                                }
                                            }
                                        }

                                    }
                                }

                                // Posts key 2 with the tapped device when no device is current or
                                // the current address differs. Example: with current A, tapping B
                                // posts key 2 and the main-thread handler shows the connecting
                                // dialog, while tapping A only shows the print_connected message.
                                BTDevice curDevice = HomeActivity.sCurDevice;
                                BTDevice tappedDevice = printCategorySub.device;
                                if (tappedDevice != null) {
                                    if (curDevice == null) {
                                        EventBus.getDefault().post(new BaseEvent(2439, 2, tappedDevice));
                                    } else {
                                        if (curDevice.getAddress() != null && !curDevice.getAddress().equals(tappedDevice.getAddress())) {
                                            EventBus.getDefault().post(new BaseEvent(2439, 2, tappedDevice));
                                        } else {
                                            showMessage(getResources().getString(R.string.print_connected, curDevice.getName()));

                                        }
                                    }

                                }


                            }

                            // Redraws every row after any tap that passed the fast-click check.
                            notifyDataSetChanged();
                        }
                    });

                    break;
            }
        }
    }
}
