/*
 * Shows the subcategories of one TemplateCate as a vertical list, and opens TemplateListActivity
 * for the tapped subcategory, passing it as the "extra_mdoel" extra. The category arrives as a
 * Serializable argument under TYPE, so getInstance must be given a bundle holding one before init
 * runs. The list starts empty and is filled only for categories other than the "my" category.
 */
package com.welvelin.android.ui.template;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseFragment;
import com.welvelin.android.bean.TemplateCate;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class TemplateFragment extends BaseFragment {
    public static final String TYPE = "TYPE";


    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    TemplateCategoryAdapter templateCategoryAdapter;
    /**
     * The adapter is built on this list; it stays empty unless init swaps in the category's own
     * sons.
     */
    List<TemplateCate.SonsBean> sons = new ArrayList<>();

    TemplateCate templateCate;

    public static TemplateFragment getInstance(Bundle bundle) {
        TemplateFragment fragment = new TemplateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int initLayoutId() {
        return R.layout.fragment_template;
    }

    @Override
    protected void init() {
        // Requires arguments with a TemplateCate under TYPE; without them this cast result is null
        // and the toString call below throws.
        templateCate = (TemplateCate) getArguments().getSerializable(TYPE);
        KLog.d(templateCate.toString());
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        templateCategoryAdapter = new TemplateCategoryAdapter(R.layout.item_template_bar, sons);
        recyclerView.setAdapter(templateCategoryAdapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row is read from the adapter's current data, so it matches what was tapped
                // even after setNewData replaced the list.
                TemplateCate.SonsBean sonsBean = templateCategoryAdapter.getItem(position);
                Intent intent = new Intent(mContext, TemplateListActivity.class);
                intent.putExtra("extra_mdoel", sonsBean);
                startActivity(intent);
            }
        });
        // The comparison is against the localized R.string.my text, so the "my" category is
        // recognised only when its name matches the current language's string.
        if (!templateCate.name.equals(getResources().getString(R.string.my))) {
            templateCategoryAdapter.setNewData(templateCate.sons);
        }
    }

    @Override
    protected void initPresenter() {

    }


    /**
     * Binds each subcategory's name into tvTitle of an item_template_bar row.
     */
    public class TemplateCategoryAdapter extends BaseQuickAdapter<TemplateCate.SonsBean, BaseViewHolder> {

        public TemplateCategoryAdapter(int layoutResId, @Nullable List<TemplateCate.SonsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TemplateCate.SonsBean item) {
            helper.setText(R.id.tvTitle, item.name);
        }
    }
}
