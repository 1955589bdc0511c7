/*
 * Lists templates for the category id passed as "extra_key". The id "-1" loads the user's own
 * templates in one request and switches rows to the llMyAction controls; any other non-empty id
 * loads that category's list. Child clicks on a row open the editor or detail screen, fork the
 * template, or delete it after confirmation. A "HAVE_FORKED" flag in Remember is cleared in init
 * and set after a successful fork, and onResume reloads while it is set. Every request sends the
 * app language as Accept-Language and a tag, and every failure shows the server's message.
 */
package com.welvelin.android.ui.template;

import com.welvelin.android.GlobalConfig;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.welvelin.android.App;
import com.welvelin.android.R;
import com.welvelin.android.base.BaseFragment;
import com.welvelin.android.bean.BadModel;
import com.welvelin.android.bean.TemplateDetails;
import com.welvelin.android.bean.TemplateInfo;
import com.welvelin.android.bean.WebTemplate;
import com.welvelin.android.ui.drawing.DrawTemplateActivity;
import com.welvelin.android.ui.drawing.TemplateDetailActivity;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.utils.ImageLoadUtils;
import com.welvelin.android.utils.RESTFulCallback;
import com.welvelin.android.views.drawingsdk.utils.Remember;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.lzy.okgo.OkGo;
import com.socks.library.KLog;

import java.util.List;

public class TemplateListFragment extends BaseFragment {


    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    TemplateListAdapter mAdapter;
    String cateId;
    /**
     * Set to 1 before each list request and compared with the page total in the response.
     */
    int page;
    /**
     * Read by the adapter to pick which action row is visible; it is set true only for the "-1" id
     * and not reset here.
     */
    boolean isMyself=false;

    public static TemplateListFragment getInstance(Bundle bundle){
        TemplateListFragment fragment=new TemplateListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_template_list;
    }

    @Override
    protected void init() {
        if (getArguments() != null){
            cateId=getArguments().getString("extra_key");
        }
        // Clearing the flag means onResume reloads only after a fork made since this init.
        Remember.putBoolean("HAVE_FORKED",false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mAdapter = new TemplateListAdapter(R.layout.item_template_card, null);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row's TemplateInfo is taken from the adapter by position at click
                // time.
                TemplateInfo infoBean=mAdapter.getItem(position);
                switch (view.getId()){
                    case R.id.ivMore:  //编辑
                        // Only locked == 1 blocks editing; any other value opens the detail
                        // screen.
                        if (infoBean.locked == 1) {
                            showMessage(getResources().getString(R.string.can_not_edit));
                        } else {
                            getDetail(infoBean, false);
                        }
                        break;
                    case R.id.ivFork: //收藏
                        forkTemplate(position, infoBean.template_id);
                        break;
                    case R.id.ivDel:  //删除
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.delete_confirm));
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion runs only from the positive button, using the position
                                // captured when the dialog was built.
                                delTemplate(position, infoBean.template_id);
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        break;
                    case R.id.ivEdit:
                        getDetail(infoBean,true);
                        break;
                }
            }
        });
        // Marking load-more as ended up front keeps the adapter from showing a load-more footer
        // before data arrives.
        mAdapter.loadMoreEnd();
        // With a null or empty id nothing is requested and the list stays empty.
        if (!TextUtils.isEmpty(cateId)){
            loadMore();
        }
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, after a fork in this list the flag is true, so returning to the screen
        // refetches the list; the flag stays set, so each later resume also reloads until init
        // clears it.
        if (Remember.getBoolean("HAVE_FORKED",false)){
            loadMore();
        }
    }

    private void delTemplate(int positons,String template_id){
        KLog.d(template_id);
        // The template id goes both in the query string and as a request parameter.
        OkGo.<TemplateInfo>delete(GlobalConfig.BASE_URL + "/api/template/delete?template_id=" + template_id)
                .headers("Accept-Language", CommonUtils.getAppLanguageName())
                .tag("API_TEMPLATE_DELETE")
                .params("template_id",template_id)
                .execute(new RESTFulCallback<TemplateInfo>() {
                    @Override
                    public void onSuccess(TemplateInfo templateInfo) {
                        // The row is removed locally by its captured position rather than by
                        // refetching the list.
                        mAdapter.getData().remove(positons);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(BadModel model) {
                        showMessage(model.message);
                    }
                });

    }
    /**
     * Binds a TemplateInfo into an item_template_card row: name, size as "width × height" (800 and
     * 600 give "800 × 600"), lock and fork icons from locked == 1 and forked, and the preview
     * image from its asset URI. Registering the four icons for child clicks is what lets the
     * fragment's OnItemChildClickListener receive them.
     */
    public class TemplateListAdapter extends BaseQuickAdapter<TemplateInfo, BaseViewHolder> {

        public TemplateListAdapter(int layoutResId, @Nullable List<TemplateInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TemplateInfo item) {
            helper.setText(R.id.tvTitle, item.name)
                    .setText(R.id.tvSize, item.width + " × " + item.height)
                    .addOnClickListener(R.id.ivFork)
                    .addOnClickListener(R.id.ivDel)
                    .addOnClickListener(R.id.ivMore)
                    .addOnClickListener(R.id.ivEdit)
                    .setVisible(R.id.llAction,!isMyself)
                    .setVisible(R.id.llMyAction,isMyself);
            ImageView ivPreView = helper.getView(R.id.ivPreView);
            helper.setImageResource(R.id.ivLock, item.locked == 1 ? R.drawable.icon_lock_selected : R.drawable.icon_lock_unselected);
            helper.setImageResource(R.id.ivFork, item.forked ? R.drawable.icon_collection_selected : R.drawable.icon_collection_unselected);
            ImageLoadUtils.getInstance().loadImageFixCenter(mContext, ivPreView, CommonUtils.getAssetUri(item.preview));
        }
    }
    private void forkTemplate(int position, final String template_id) {

        OkGo.<TemplateInfo>get(GlobalConfig.BASE_URL + "/api/template/fork")
                .headers("Accept-Language", CommonUtils.getAppLanguageName())
                .tag("API_TEMPLATE_FORK")
                .params("template_id", template_id)
                .execute(new RESTFulCallback<TemplateInfo>() {
                    @Override
                    public void onSuccess(TemplateInfo templateInfo) {
                        // Only the local row is marked forked, and setting HAVE_FORKED makes the
                        // next onResume reload the list.
                        mAdapter.getData().get(position).forked = true;
                        Remember.putBoolean("HAVE_FORKED",true);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(BadModel model) {
                        showMessage(model.message);
                    }
                });

    }

    /**
     * Fetches the full template and stores it in Remember under "json" for the next screen to
     * read; go selects DrawTemplateActivity, otherwise TemplateDetailActivity, and both get
     * "extra_key" set to true.
     */
    private void getDetail(TemplateInfo templateInfo, final boolean go) {
        OkGo.<WebTemplate>get(GlobalConfig.BASE_URL + "/api/template")
                .headers("Accept-Language", CommonUtils.getAppLanguageName())
                .tag("API_TEMPLATE")
                .params("template_id", templateInfo.template_id)
                .execute(new RESTFulCallback<WebTemplate>() {
                    @Override
                    public void onSuccess(WebTemplate templateDetail) {
                        //关闭上次的详情
                        try {
                            // Any open drawing screen is closed first; an exception from this is
                            // printed and ignored so the new screen still opens.
                            App.finishActivity(DrawTemplateActivity.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent;
                        if (go) {
                            intent = new Intent(mContext, DrawTemplateActivity.class);
                        } else {
                            intent = new Intent(mContext, TemplateDetailActivity.class);
                        }
                        Remember.putObject("json", templateDetail);
                        intent.putExtra("extra_key", true);
                        startActivity(intent);
                    }

                    @Override
                    public void onFail(BadModel model) {
                        showMessage(model.message);
                    }
                });
    }

    private void  loadMore(){
        // Putting the constant first keeps a null cateId from throwing; null goes to the category
        // list.
        if ("-1".equals(cateId)){
          isMyself=true;
            getMyTemplateList();
        }else{
            getTemplateList();
        }
    }

    private void getMyTemplateList(){
        OkGo.<List<TemplateInfo>> get(GlobalConfig.BASE_URL + "/api/template/mine")
                .headers("Accept-Language", CommonUtils.getAppLanguageName())
                .tag("API_TEMPLATE_MINE")
                .execute(new RESTFulCallback<List<TemplateInfo>>() {
                    @Override
                    public void onSuccess(List<TemplateInfo> templateInfos) {
                        // The user's templates come back in one response, so no further page is
                        // expected.
                        mAdapter.loadMoreEnd();
                        mAdapter.setNewData(templateInfos);
                    }

                    @Override
                    public void onFail(BadModel model) {
                        showMessage(model.message);
                    }
                });
    }

    private void getTemplateList() {
        // With page fixed at 1, load-more ends when the total is at most 1; for example, a total
        // of 3 leaves it open while a total of 1 ends it.
        page = 1;
        OkGo.<TemplateDetails>get(GlobalConfig.BASE_URL + "/api/template/list")
                .headers("Accept-Language", CommonUtils.getAppLanguageName())
                .tag("API_TEMPLATE_LIST")
                .params("cate_id",cateId)
                .execute(new RESTFulCallback<TemplateDetails>() {
                    @Override
                    public void onSuccess(TemplateDetails templateDetails) {
                        if (page >= templateDetails._pageinfo.total) {
                            mAdapter.loadMoreEnd();
                        }
                        mAdapter.setNewData(templateDetails.templates);
                    }

                    @Override
                    public void onFail(BadModel model) {
                        showMessage(model.message);
                    }
                });
    }
    /**
     * Replaces all rows, so it needs the adapter that init creates.
     */
    public void setData(List<TemplateInfo> list){
        mAdapter.setNewData(list);
    }
}
