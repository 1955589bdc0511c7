/*
 * Screen built on the shared activity_common layout that sets its toolbar title and closes when
 * the toolbar's left button is tapped.
 */
package com.welvelin.android.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;

public class MachineManagerActivity extends BaseActivity {
    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;

    @Override
    protected int initLayoutId() {

        return R.layout.activity_common;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        toolbarTitle.setText("打印机管理");
    }


    @OnClick({R.id.toolbarLeft, R.id.toolbarRight})
    public void onViewClicked(View view) {
        // Clicks from both toolbar buttons arrive here; only the left one has a case, and it
        // finishes the activity.
        switch (view.getId()) {
            case R.id.toolbarLeft:
                finish();
                break;
        }
    }
}
