package com.welvelin.android.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.welvelin.android.bean.BadModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of every screen: sets the layout from initLayoutId, binds its views with ButterKnife,
 * registers it with EventBus, then runs initPresenter (intent and data) and init (views).
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();
    protected Activity mContext;
    private Unbinder unbinder;
    private ProgressDialog loadingDialog;
    private boolean isResumed;

    protected abstract int initLayoutId();

    protected abstract void initPresenter(Bundle savedInstanceState);

    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(initLayoutId());
        unbinder = ButterKnife.bind(this);
        // Registered before init, because init may post events this screen handles itself.
        EventBus.getDefault().register(this);
        initPresenter(savedInstanceState);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        unbinder.unbind();
    }

    public boolean isIsResumed() {
        return isResumed;
    }

    /**
     * Subclasses override this (without @Subscribe) and call super. An HTTP error reaches every
     * live screen, so only the one in front shows its message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
        if (event.type == 20480 && isResumed && event.object instanceof BadModel) {
            showMessage(((BadModel) event.object).message);
        }
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(BaseActivity.this);
                    loadingDialog.setCanceledOnTouchOutside(false);
                }
                loadingDialog.setMessage(message);
                loadingDialog.show();
            }
        });
    }

    public void dismissLoading() {
        // Upload and Bluetooth callbacks call this from worker threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Safe from any thread: printing reports its progress from a worker thread.
     */
    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
