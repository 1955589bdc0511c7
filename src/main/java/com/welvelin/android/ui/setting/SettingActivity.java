package com.welvelin.android.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;

/**
 * Settings reached from Home: the default values of new labels, texts, barcodes and QR codes, the
 * fonts, and the printer management screen.
 */
public class SettingActivity extends BaseActivity {
    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;

    @Override
    protected int initLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        toolbarTitle.setText(R.string.ed_settings);
    }

    @OnClick({R.id.toolbarLeft, R.id.tvLabelDefault, R.id.tvTextDefault, R.id.tvBarcodeDefault,
            R.id.tvQrcodeDefault, R.id.tvFontManager, R.id.tvMachineManager})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbarLeft:
                finish();
                break;
            case R.id.tvLabelDefault:
                startDefaultValueSetting("lable_setting");
                break;
            case R.id.tvTextDefault:
                startDefaultValueSetting("text_setting");
                break;
            case R.id.tvBarcodeDefault:
                startDefaultValueSetting("barcode_setting");
                break;
            case R.id.tvQrcodeDefault:
                startDefaultValueSetting("qrcode_setting");
                break;
            case R.id.tvFontManager:
                // Without "extra_name" the font screen only downloads; it returns no pick.
                startActivity(new Intent(this, FontManagerActivity.class));
                break;
            case R.id.tvMachineManager:
                startActivity(new Intent(this, MachineManagerActivity.class));
                break;
        }
    }

    /**
     * The type names the section DefaultValueSettingActivity shows and the key its values are
     * stored under, which DefaultValueFactory reads back.
     */
    private void startDefaultValueSetting(String settingType) {
        Intent intent = new Intent(this, DefaultValueSettingActivity.class);
        intent.putExtra("setting_type", settingType);
        startActivity(intent);
    }
}
