package com.welvelin.android.ui.other;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;

/**
 * Stand-in for the camera barcode/QR scanner: there is no camera here, so the user types the code
 * and it is returned, like a scan, under "SCAN_RESULT" with RESULT_OK. The title comes from
 * "extra_name" when the caller gives one.
 */
public class ScanActivity extends BaseActivity {
    private EditText etScanCode;

    @Override
    protected int initLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {
    }

    @Override
    protected void init() {
        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        String title = getIntent().getStringExtra("extra_name");
        if (!TextUtils.isEmpty(title)) {
            toolbarTitle.setText(title);
        }
        etScanCode = findViewById(R.id.etScanCode);
        findViewById(R.id.toolbarLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etScanCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("SCAN_RESULT", code);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
