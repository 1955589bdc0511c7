/*
 * Shows the template library as a tabbed pager whose tabs come from the server's category list.
 * init links the tab strip and the pager in both directions, then requests the categories in the
 * app language. On success setPages rebuilds the shared fragments list, with the "my" tab first
 * and then one TemplateFragment per category, sets the matching titles and attaches a new
 * TemplatePagerAdapter. The adapter reads that same list, so the list is filled before the adapter
 * is set, and titles and fragments share positions.
 */
package com.welvelin.android.ui.template;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvelin.android.GlobalConfig;
import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.bean.BadModel;
import com.welvelin.android.bean.TemplateCate;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.utils.RESTFulCallback;
import com.lzy.okgo.OkGo;

import net.lucode.hackware.magicindicator.MagicIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The template library: one tab per template category from the server, each showing its
 * sub-categories (TemplateFragment). The first tab holds the user's own templates.
 */
public class TemplateActivity extends BaseActivity {

    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;
    @BindView(R.id.magicIndicator)
    MagicIndicator magicIndicator;
    @BindView(R.id.viewpager)
    ViewPager viewPager;

    /**
     * Shared with TemplatePagerAdapter; it is empty until setPages runs, and position 0 is then
     * the "my" tab.
     */
    List<Fragment> fragments = new ArrayList<>();

    @Override
    protected int initLayoutId() {
        return R.layout.activity_template;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        toolbarTitle.setText(getResources().getString(R.string.tpl_library));
        // A tab click only moves the pager; the page listener below then marks the tab, so swipes
        // and clicks end in the same state.
        magicIndicator.setOnTabClickListener(new MagicIndicator.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                viewPager.setCurrentItem(index);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });
        getTemplateCates();
    }

    private void getTemplateCates() {
        // The loading dialog is dismissed in both callbacks, so a failed request does not leave it
        // showing.
        showLoading();
        // The Accept-Language header asks the backend for category names in the app's language;
        // the tag names this request in OkGo.
        OkGo.<List<TemplateCate>>get(GlobalConfig.BASE_URL + "/api/template/cates")
                .headers("Accept-Language", CommonUtils.getAppLanguageName())
                .tag("API_TEMPLATE_CATES")
                .execute(new RESTFulCallback<List<TemplateCate>>() {
                    @Override
                    public void onSuccess(List<TemplateCate> templateCates) {
                        dismissLoading();
                        setPages(templateCates);
                    }

                    @Override
                    public void onFail(BadModel model) {
                        dismissLoading();
                        showMessage(model.message);
                    }
                });
    }

    /**
     * The "my" tab comes first and lists the user's templates: TemplateListFragment treats the
     * cate id "-1" as "mine" and gives those cards the edit and delete actions.
     */
    private void setPages(List<TemplateCate> templateCates) {
        List<String> titles = new ArrayList<>();
        // Cleared first so that a second successful load replaces the tabs instead of adding to
        // them.
        fragments.clear();

        Bundle myBundle = new Bundle();
        myBundle.putString("extra_key", "-1");
        myBundle.putString("extra_name", getResources().getString(R.string.my));
        titles.add(getResources().getString(R.string.my));
        fragments.add(TemplateListFragment.getInstance(myBundle));

        // With an empty category list only the "my" tab remains.
        for (TemplateCate templateCate : templateCates) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(TemplateFragment.TYPE, templateCate);
            titles.add(templateCate.name);
            fragments.add(TemplateFragment.getInstance(bundle));
        }
        magicIndicator.setTitles(titles);
        // A fresh adapter is set after the list is complete; getCount reads its size, so three
        // categories give four pages.
        viewPager.setAdapter(new TemplatePagerAdapter(getSupportFragmentManager()));
    }

    @OnClick({R.id.toolbarLeft, R.id.toolbarRight})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbarLeft:
                finish();
                break;
        }
    }

    class TemplatePagerAdapter extends FragmentPagerAdapter {

        TemplatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
