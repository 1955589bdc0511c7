/*
 * Shows the backend's font list and lets the user download fonts one row at a time, or pick a
 * downloaded one. Whether a font is downloaded is never stored: it is worked out from the local
 * file each time the list arrives. Each row's state lives in its FontInfo (status and progress). A
 * worker thread changes that state while the adapter reads it on the UI thread, and every change
 * is followed by notifyItemChanged so the row redraws. The adapter must exist before the list
 * request is sent, because the reply fills it.
 */
package com.welvelin.android.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvelin.android.GlobalConfig;
import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.bean.BadModel;
import com.welvelin.android.bean.FontInfo;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.utils.FileUtils;
import com.welvelin.android.utils.RESTFulCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lists the server's fonts and downloads them to FileUtils.getFilePath("fonts") + hash, the path
 * the text elements load a font from. Started with "extra_name" set, a tap on a downloaded font
 * returns it under "extra_mdoel" as the result.
 */
public class FontManagerActivity extends BaseActivity {
    // Values of FontInfo.status.
    private static final int STATUS_NONE = 0;
    /**
     * Set on the UI thread before the worker starts, so a second tap on the same row matches
     * neither click branch and cannot start a second download.
     */
    private static final int STATUS_DOWNLOADING = 1;
    private static final int STATUS_DOWNLOADED = 2;

    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private FontAdapter fontAdapter;
    /**
     * True only when the intent carries boolean "extra_name" as true. It decides both the click
     * action and the label of downloaded rows.
     */
    private boolean isPick;

    @Override
    protected int initLayoutId() {
        return R.layout.activity_font_manager;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {
        isPick = getIntent().getBooleanExtra("extra_name", false);
    }

    @Override
    protected void init() {
        toolbarTitle.setText(R.string.ed_font_manager);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Starts empty (null data) and stays so until the list request succeeds.
        fontAdapter = new FontAdapter(R.layout.item_font_layout, null);
        recyclerView.setAdapter(fontAdapter);
        fontAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FontInfo font = fontAdapter.getItem(position);
                // A tap on a row that is downloading, or on a downloaded row outside pick mode,
                // does nothing.
                if (font.status == STATUS_NONE) {
                    download(font, position);
                } else if (font.status == STATUS_DOWNLOADED && isPick) {
                    Intent data = new Intent();
                    // The key is spelled "extra_mdoel", so a caller must read exactly that key.
                    data.putExtra("extra_mdoel", font);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });

        OkGo.<List<FontInfo>>get(GlobalConfig.BASE_URL + "/api/font/list")
                .headers("Accept-Language", CommonUtils.getAppLanguageName())
                .tag("API_FONT_LIST")
                .execute(new RESTFulCallback<List<FontInfo>>() {
                    @Override
                    public void onSuccess(List<FontInfo> fonts) {
                        // The server knows nothing of this device, so a font counts as downloaded
                        // when its file is there.
                        for (FontInfo font : fonts) {
                            font.status = getFontFile(font).exists() ? STATUS_DOWNLOADED : STATUS_NONE;
                        }
                        // Replaces the adapter's list; the positions later passed to download
                        // index into this list.
                        fontAdapter.setNewData(fonts);
                    }

                    @Override
                    public void onFail(BadModel e) {
                        showMessage(e.message);
                    }
                });
    }

    private File getFontFile(FontInfo font) {
        // The file name is only the hash, appended to the directory path as returned, so fonts
        // with the same hash share one file.
        return new File(FileUtils.getFilePath("fonts") + font.hash);
    }

    /**
     * Fetches the font file on a worker thread, showing its progress in the row. The file is
     * written under a temporary name and renamed at the end, so a broken download never counts
     * as downloaded.
     */
    private void download(final FontInfo font, final int position) {
        // The row shows 0% at once, before any bytes arrive.
        font.status = STATUS_DOWNLOADING;
        font.progress = 0;
        fontAdapter.notifyItemChanged(position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = getFontFile(font);
                // The part file sits beside the final file, so the rename at the end stays in the
                // same directory.
                File part = new File(file.getPath() + ".part");
                boolean success = false;
                try {
                    Request request = new Request.Builder().url(CommonUtils.getAssetUri(font.key)).build();
                    // The response and the file are closed on every path, so a failed part file can be deleted.
                    try (Response response = new OkHttpClient().newCall(request).execute()) {
                        if (response.isSuccessful()) {
                            // contentLength is -1 when the server sends no length; total > 0 then
                            // fails, and the row keeps 0% until the final refresh.
                            long total = response.body().contentLength();
                            long done = 0;
                            InputStream in = response.body().byteStream();
                            try (OutputStream out = new FileOutputStream(part)) {
                                byte[] buffer = new byte[8192];
                                int read;
                                while ((read = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, read);
                                    done += read;
                                    // The row refreshes only when the whole percent changes. For
                                    // example, with total 200000 and done 8192, 819200 / 200000
                                    // gives 4, so the row shows 4% and the next chunks post
                                    // nothing until 5% is reached.
                                    if (total > 0 && done * 100 / total != font.progress) {
                                        font.progress = (int) (done * 100 / total);
                                        showProgress(position);
                                    }
                                }
                            }
                            // A failed rename counts as a failed download, so the part file is
                            // deleted below.
                            success = part.renameTo(file);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "font download failed", e);
                }
                // Reached on success, on an HTTP error status and after an IOException alike, so
                // the row never stays in the downloading state.
                font.status = success ? STATUS_DOWNLOADED : STATUS_NONE;
                if (!success) {
                    // When the download failed before the part file was created, delete simply
                    // returns false.
                    part.delete();
                    // Allowed from this worker thread because BaseActivity.showMessage posts the
                    // toast to the UI thread.
                    showMessage(getResources().getString(R.string.ed_download_failed));
                }
                // The last refresh shows the final state: the use or downloaded label on success,
                // the download label again on failure.
                showProgress(position);
            }
        }).start();
    }

    /**
     * notifyItemChanged must run on the UI thread, and the worker calls this method for every
     * percent step.
     */
    private void showProgress(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fontAdapter.notifyItemChanged(position);
            }
        });
    }

    @OnClick({R.id.toolbarLeft})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbarLeft:
                finish();
                break;
        }
    }

    private class FontAdapter extends BaseQuickAdapter<FontInfo, BaseViewHolder> {

        public FontAdapter(int layoutResId, @Nullable List<FontInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FontInfo item) {
            helper.setText(R.id.tvTitle, item.name);
            if (item.status == STATUS_DOWNLOADING) {
                // The downloading label is a format string that takes the percentage as its
                // argument.
                helper.setText(R.id.tvStatus, getResources().getString(R.string.ed_downloading, item.progress));
            } else if (item.status == STATUS_DOWNLOADED) {
                helper.setText(R.id.tvStatus, getResources().getString(isPick ? R.string.ed_use : R.string.ed_downloaded));
            } else {
                helper.setText(R.id.tvStatus, getResources().getString(R.string.ed_download));
            }
        }
    }
}
