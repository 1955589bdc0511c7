package com.welvelin.android.ui.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.bean.FileInfo;
import com.welvelin.android.utils.FileUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the spreadsheets (.xls/.xlsx) the editor can bind: those copied into the app's Excel cache
 * (files opened from other apps) and those in external storage and its Download folder. The picked
 * one goes back to the caller as a FileInfo under "extra_file".
 */
public class FileListActivity extends BaseActivity {

    TextView toolbarTitle;
    RecyclerView recyclerView;
    TextView tvEmpty;
    FileListAdapter mAdapter;

    @Override
    protected int initLayoutId() {
        return R.layout.activity_file_list;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        // No ButterKnife binding is generated for this screen, so the views are looked up here.
        toolbarTitle = findViewById(R.id.toolbarTitle);
        recyclerView = findViewById(R.id.recyclerView);
        tvEmpty = findViewById(R.id.tvEmpty);
        toolbarTitle.setText(getResources().getString(R.string.tpl_pick_excel));
        findViewById(R.id.toolbarLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        List<FileInfo> files = new ArrayList<>();
        addExcelFiles(new File(FileUtils.getExcelCachePath()), files);
        File storage = Environment.getExternalStorageDirectory();
        addExcelFiles(storage, files);
        addExcelFiles(new File(storage, Environment.DIRECTORY_DOWNLOADS), files);
        tvEmpty.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mAdapter = new FileListAdapter(R.layout.item_file_list, files);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The editor reads the pick in onActivityResult (request 257) under "extra_file".
                Intent data = new Intent();
                data.putExtra("extra_file", mAdapter.getItem(position));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Adds the readable .xls/.xlsx files directly inside dir; an unreadable or missing dir adds none.
     */
    private void addExcelFiles(File dir, List<FileInfo> files) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File file : list) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && file.canRead() && (name.endsWith(".xls") || name.endsWith(".xlsx"))) {
                FileInfo info = new FileInfo();
                info.name = file.getName();
                info.path = file.getAbsolutePath();
                files.add(info);
            }
        }
    }

    public class FileListAdapter extends BaseQuickAdapter<FileInfo, BaseViewHolder> {

        public FileListAdapter(int layoutResId, @Nullable List<FileInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FileInfo item) {
            helper.setText(R.id.tvTitle, item.name)
                    .setText(R.id.tvPath, item.path);
        }
    }
}
