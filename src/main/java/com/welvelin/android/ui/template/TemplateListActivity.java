/*
 * Hosts a TemplateListFragment for one subcategory read from the "extra_mdoel" extra. The toolbar
 * shows its name, and the fragment receives its cate_id as "extra_key" and its name as
 * "extra_name". The left toolbar button closes the screen.
 */
package com.welvelin.android.ui.template;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.bean.TemplateCate;

public class TemplateListActivity extends BaseActivity {

    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;


    @Override
    protected int initLayoutId() {
        return R.layout.activity_template_list;
    }

    @Override
    protected void init() {
        // The extra must hold a SonsBean; a missing extra leaves this null and the next line
        // throws.
        TemplateCate.SonsBean sonsBean = (TemplateCate.SonsBean) getIntent().getSerializableExtra("extra_mdoel");
        toolbarTitle.setText(sonsBean.name);
        Bundle bundle = new Bundle();
        bundle.putString("extra_key", sonsBean.cate_id);
        bundle.putString("extra_name", sonsBean.name);
        TemplateListFragment fragment = TemplateListFragment.getInstance(bundle);

        // replace removes whatever fragment is already in frameLayout, so a second call does not
        // stack list fragments.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }


    @OnClick({R.id.toolbarLeft})
    public void onViewClicked(View view) {
        // Only toolbarLeft is handled; any other id falls through and does nothing.
        switch (view.getId()) {
            case R.id.toolbarLeft:
                finish();
                break;
        }
    }
}
