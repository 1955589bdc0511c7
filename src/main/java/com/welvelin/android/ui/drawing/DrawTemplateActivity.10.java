package com.welvelin.android.ui.drawing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.bean.BadModel;
import com.welvelin.android.bean.IconBean;
import com.welvelin.android.bean.IconCategory;
import com.welvelin.android.bean.Template;
import com.welvelin.android.ui.drawing.callback.LogoSelectorCallback;
import com.welvelin.android.ui.drawing.callback.TextChangeCallback;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.utils.ImageLoadUtils;
import com.welvelin.android.utils.RESTFulCallback;
import com.welvelin.android.views.drawingsdk.stick.Sticker;
import com.welvelin.android.views.drawingsdk.stick.TableSticker;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lzy.okgo.OkGo;
import java.util.List;

public class DrawTemplateActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    @BindView(R.id.svViewValue)
    ScrollView svViewValue;
    @BindView(R.id.llTextValueLayout)
    LinearLayout llTextValueLayout;
    @BindView(R.id.llTimeValueLayout)
    LinearLayout llTimeValueLayout;
    @BindView(R.id.llLineValueLayout)
    LinearLayout llLineValueLayout;
    @BindView(R.id.llRectValueLayout)
    LinearLayout llRectValueLayout;
    @BindView(R.id.llBarCodeValueLayout)
    LinearLayout llBarCodeValueLayout;
    @BindView(R.id.llQrCodeValueLayout)
    LinearLayout llQrCodeValueLayout;
    @BindView(R.id.llLogoValueLayout)
    LinearLayout llLogoValueLayout;
    @BindView(R.id.llImageValueLayout)
    LinearLayout llImageValueLayout;
    @BindView(R.id.llTableValueLayout)
    LinearLayout llTableValueLayout;
    @BindView(R.id.llTableTextValueLayout)
    LinearLayout llTableTextValueLayout;
    @BindView(R.id.llStickersValueLayout)
    LinearLayout llStickersValueLayout;
    boolean isFirstLoad = true;

    /**
     * With a null bean or a null type, only the canvas scroll view stays visible. Otherwise each
     * panel is shown only when the type string matches exactly, including the capital "C" in
     * "Canvas".
     */
    private void setValueLayout(Sticker currentSticker, Template.Info bean) {
        String viewType = null;
        if (bean != null) {
            viewType = bean.type;
        }

        if (viewType == null) {
            svViewValue.setVisibility(View.VISIBLE);
            llTextValueLayout.setVisibility(View.GONE);
            llTimeValueLayout.setVisibility(View.GONE);
            llLineValueLayout.setVisibility(View.GONE);
            llRectValueLayout.setVisibility(View.GONE);
            llBarCodeValueLayout.setVisibility(View.GONE);
            llQrCodeValueLayout.setVisibility(View.GONE);
            llLogoValueLayout.setVisibility(View.GONE);
            llImageValueLayout.setVisibility(View.GONE);
            llTableValueLayout.setVisibility(View.GONE);
            llTableTextValueLayout.setVisibility(View.GONE);
            llStickersValueLayout.setVisibility(View.GONE);
        } else {
            svViewValue.setVisibility(viewType.equals("Canvas") ? View.VISIBLE : View.GONE);
            llTextValueLayout.setVisibility(viewType.equals("text") ? View.VISIBLE : View.GONE);
            llTimeValueLayout.setVisibility(viewType.equals("time") ? View.VISIBLE : View.GONE);
            llLineValueLayout.setVisibility(viewType.equals("line") ? View.VISIBLE : View.GONE);
            llBarCodeValueLayout.setVisibility(viewType.equals("barcode") ? View.VISIBLE : View.GONE);
            llQrCodeValueLayout.setVisibility(viewType.equals("qrcode") ? View.VISIBLE : View.GONE);
            // A "table" type hands the two table panels to showTableValueLayout. Every other type
            // hides both of them.
            if (viewType.equals("table")) {
                showTableValueLayout(currentSticker, bean);
            } else {
                llTableTextValueLayout.setVisibility(View.GONE);
                llTableValueLayout.setVisibility(View.GONE);
            }
            if (viewType.equals("shape")) {
                llRectValueLayout.setVisibility(View.VISIBLE);
            } else {
                llRectValueLayout.setVisibility(View.GONE);
            }


            llLogoValueLayout.setVisibility(View.GONE);
            // An "image" type shows the logo panel when bean.isLogo is set and the plain image
            // panel otherwise, never both.
            if (viewType.equals("image")) {
                if (bean.isLogo) {
                    llLogoValueLayout.setVisibility(viewType.equals("image") ? View.VISIBLE : View.GONE);
                    llImageValueLayout.setVisibility(View.GONE);
                } else {
                    llImageValueLayout.setVisibility(viewType.equals("image") ? View.VISIBLE : View.GONE);
                    llLogoValueLayout.setVisibility(View.GONE);
                }
            } else {
                llImageValueLayout.setVisibility(View.GONE);
                llLogoValueLayout.setVisibility(View.GONE);
            }


            // For any non-null type, the stickers panel is always hidden.
            llStickersValueLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the cell text panel while a table cell is selected and the whole-table panel
     * otherwise. With no sticker, or one that is not a TableSticker, both panels keep the
     * visibility they already had.
     */
    private void showTableValueLayout(Sticker currentSticker, Template.Info bean) {
        if (currentSticker == null) {
            return;
        }
        if (currentSticker instanceof TableSticker) {
            if (((TableSticker) currentSticker).hasTableUnitSelected()) {
                llTableTextValueLayout.setVisibility(View.VISIBLE);
                llTableValueLayout.setVisibility(View.GONE);
            } else {
                llTableTextValueLayout.setVisibility(View.GONE);
                llTableValueLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int initLayoutId() {
        return R.layout.activity_template_draw;
    }

    /**
     * The caller supplies the numeric range. The callback only receives a value when the user
     * confirms, and cancelling reports nothing.
     */
    private void showEditNumberDialog(String whichData, String labelValue, String labelName, int minValue, int maxValue, TextChangeCallback callback) {
        Dialog alertDialog = new Dialog(mContext, R.style.dialog_style);
        // Touching outside does not close these edit dialogs. Only Confirm or Cancel do.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_full_edit_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        TextView tvDialogTitle = window.findViewById(R.id.tvDialogTitle);
        TextView tvLabelHint = window.findViewById(R.id.edtLabelHint);
        tvLabelHint.setText(labelName);
        tvDialogTitle.setText(whichData);
        final EditText editText = window.findViewById(R.id.edtLabelValue);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setText(labelValue);
        // The selection and keyboard request wait 200 ms so the dialog window and the EditText are
        // in place first. The caret ends up after the prefilled text.
        editText.postDelayed(new Runnable() {
            public void run() {
                editText.setSelection(editText.length());
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 200);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any filters the layout already declared.
        editText.setFilters(new InputFilter[]{new InputFilterMinMax(minValue, maxValue)});


        window.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is reported as "0". Any other text has already passed the range
                // filter.
                int lastValue = 0;
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    lastValue = Integer.valueOf(editText.getText().toString());
                }
                callback.onChange(String.valueOf(lastValue));
                alertDialog.dismiss();
            }
        });
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    private void showEditDialog(String whichData, int inputType, String labelValue, String labelName, TextChangeCallback callback) {
        Dialog alertDialog = new Dialog(mContext, R.style.dialog_style);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_full_edit_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        TextView tvDialogTitle = window.findViewById(R.id.tvDialogTitle);
        TextView tvLabelHint = window.findViewById(R.id.edtLabelHint);
        tvLabelHint.setText(labelName);
        tvDialogTitle.setText(whichData);
        final EditText editText = window.findViewById(R.id.edtLabelValue);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The placeholder text from R.string.input_text counts as no value, so the user starts
        // from an empty field instead of having to delete it.
        if (!TextUtils.isEmpty(labelValue) && !labelValue.equals(getResources().getString(R.string.input_text))) {
            editText.setText(labelValue);
        } else {
            editText.setText("");
        }
        editText.postDelayed(new Runnable() {
            public void run() {
                editText.setSelection(editText.length());
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 200);
        // input type 2 means a numeric value
        if (inputType == 2) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            int min = 1;
            int max = 1000;
            editText.setFilters(new InputFilter[]{new InputFilterMinMax(String.valueOf(min), String.valueOf(max))});
        } else {

            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        window.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputType == 2) {
                    int lastValue = 0;
                    if (!TextUtils.isEmpty(editText.getText().toString())) {
                        lastValue = Integer.valueOf(editText.getText().toString());
                    }
                    callback.onChange(String.valueOf(lastValue));
                } else {
                    // Text mode passes the text unchanged, and an empty string is passed as is.
                    String editTextString = editText.getText().toString();
                    callback.onChange(editTextString);
                }
                alertDialog.dismiss();
            }
        });
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 selects choice mode 0, and every other position selects mode 1.
        // onNothingSelected treats an empty selection like position 0.
        if (position == 0) {
            StickerHelper.getInstance().setChoiceMode(0);
        } else {
            StickerHelper.getInstance().setChoiceMode(1);
        }
        showTypeValueView();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        StickerHelper.getInstance().setChoiceMode(0);
        showTypeValueView();
    }

    private void showEditTextDialog(String whichData, String labelValue, String labelName, TextChangeCallback changeCallback) {
        Dialog alertDialog = new Dialog(mContext, R.style.dialog_style);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_full_edit_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        TextView tvDialogTitle = window.findViewById(R.id.tvDialogTitle);
        TextView tvLabelHint = window.findViewById(R.id.edtLabelHint);
        tvLabelHint.setText(labelName);
        tvDialogTitle.setText(whichData);
        final EditText editText = window.findViewById(R.id.edtLabelValue);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setText(labelValue);
        editText.postDelayed(new Runnable() {
            public void run() {
                editText.setSelection(editText.length());
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 200);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // Names typed in this dialog are capped at 20 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        window.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = editText.getText().toString();
                changeCallback.onChange(str);
                alertDialog.dismiss();
            }
        });
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    public AlertDialog getDefaultDialog(int layoutId) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.dialog_style)
                .create();
        alertDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before setContentView because AlertDialog installs its own layout
        // when it is first shown. Setting the content afterwards replaces that layout.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(layoutId);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        // The returned dialog already closes on tvCancel, so every layout passed in must contain a
        // view with that id.
        alertDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        return alertDialog;
    }

    IconAdapter iconAdapter;
    CategoryAdapter categoryAdapter;

    public void showIconDialog(int tag, LogoSelectorCallback shapeSelectorCallback) {
        // Set on every open, so the first category response for each dialog expands the first
        // category and loads its first sub-category's icons.
        isFirstLoad = true;
        AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_select_icon);
        // Each call creates new adapters and replaces the fields, so the category callbacks always
        // update the dialog opened last.
        RecyclerView rvCategory = alertDialog.findViewById(R.id.rvCategory);
        rvCategory.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        RecyclerView rvIcons = alertDialog.findViewById(R.id.rvIcons);
        // A grid with a span of 1 lays the icons out as a single column.
        rvIcons.setLayoutManager(new GridLayoutManager(mContext, 1, GridLayoutManager.VERTICAL, false));
        categoryAdapter = new CategoryAdapter(null);
        rvCategory.setAdapter(categoryAdapter);
        iconAdapter = new IconAdapter(R.layout.item_icon_layout, null);
        rvIcons.setAdapter(iconAdapter);

        // This replaces the tvCancel listener set in getDefaultDialog with one that does the same
        // thing.
        alertDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        iconAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                IconBean bean = iconAdapter.getItem(position);
                shapeSelectorCallback.onChange(tag, bean);
                alertDialog.dismiss();
            }
        });

        OkGo.<List<IconCategory>>get("https://backend.label-vendor.example/api/logo/cates")
                .headers("Accept-Language", CommonUtils.getAppLanguageName())
                .tag("API_ICON_CATEGORY")
                .execute(new RESTFulCallback<List<IconCategory>>() {
                    @Override
                    public void onSuccess(List<IconCategory> o) {
                        // A category is only expandable if its sons are attached as sub items
                        // before addData. Categories with null sons stay as plain rows.
                        for (int i = 0; i < o.size(); i++) {
                            if (o.get(i).sons != null) {
                                o.get(i).setSubItems(o.get(i).sons);
                            }
                        }
                        categoryAdapter.addData(o);
                        if (isFirstLoad) {
                            categoryAdapter.expand(0);
                            // This assumes the response has at least one category and that its
                            // first category has a non-null, non-empty sons list. An empty
                            // response throws here, after the rows have been added.
                            categoryAdapter.getIconList(o.get(0).sons.get(0));
                        }
                    }

                    // A failed request leaves the category list empty. No message is shown.
                    @Override
                    public void onFail(BadModel e) {

                    }
                });
    }


    public class CategoryAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
        private final String TAG = CategoryAdapter.class.getSimpleName();

        public static final int TYPE_LEVEL_0 = 1;
        public static final int TYPE_PERSON = 0;

        public CategoryAdapter(List<MultiItemEntity> data) {
            super(data);
            addItemType(TYPE_LEVEL_0, R.layout.item_category_sub_layout);
            addItemType(TYPE_PERSON, R.layout.item_category_layout);
        }

        @Override
        protected void convert(BaseViewHolder holder, MultiItemEntity item) {
            switch (holder.getItemViewType()) {
                // View type 1 is a sub-category row, marked "- ", and a tap loads that category's
                // icons. View type 0 is a top-level row, marked "+ ", and a tap toggles its
                // expansion.
                case TYPE_LEVEL_0:
                    IconCategory lv1 = (IconCategory) item;
                    holder.setText(R.id.tvTitle, "- " + lv1.name);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getIconList(lv1);
                        }
                    });
                    break;
                case TYPE_PERSON:
                    final IconCategory lv0 = (IconCategory) item;
                    holder.setText(R.id.tvTitle, "+ " + lv0.name);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time, not bind time, because expanding
                            // or collapsing another category shifts the rows below it.
                            int pos = holder.getAdapterPosition();
                            Log.d(TAG, "Level 0 item pos: " + pos + "  " + lv0.isExpanded());
                            if (lv0.isExpanded()) {
                                collapse(pos);
                            } else {
                                expand(pos);
                            }
                        }
                    });
                    break;
            }
        }

        private void getIconList(IconCategory bean) {
            OkGo.<List<IconBean>>get("https://backend.label-vendor.example/api/logo/list")
                    .headers("Accept-Language", CommonUtils.getAppLanguageName())
                    .tag("API_ICON_LIST")
                    .params("cate_id", bean.cate_id)
                    .execute(new RESTFulCallback<List<IconBean>>() {
                        @Override
                        public void onSuccess(List<IconBean> o) {
                            // The result goes into whatever iconAdapter the activity holds now.
                            // That is the one created by the most recent showIconDialog call.
                            iconAdapter.setNewData(o);
                        }

                        @Override
                        public void onFail(BadModel e) {

                        }
                    });
        }
    }

    private class IconAdapter extends BaseQuickAdapter<IconBean, BaseViewHolder> {

        public IconAdapter(int layoutResId, @Nullable List<IconBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, IconBean item) {
            // Each icon is loaded from the asset URI built from its key.
            ImageLoadUtils.getInstance().loadDownloadImage(mContext, (ImageView) helper.getView(R.id.ivIcon), CommonUtils.getAssetUri(item.key));
        }
    }

    public static class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The typed text is appended to the existing text and the whole is parsed, so the
                // caret position and any replaced range are not taken into account. With bounds 1
                // and 1000, "10" followed by "5" gives 105 and is accepted, while "1000" followed
                // by "1" gives 10001 and is rejected. Typing "0" into an empty field gives 0,
                // which is below 1, so it is rejected.
                int input = Integer.parseInt(dest.toString() + source.toString());
                if (isInRange(min, max, input))
                    return null;
            } catch (Exception nfe) {
            }
            // Returning an empty string drops the typed characters. This also happens when the
            // combined text does not parse as an int, such as a non-digit or a value past
            // Integer.MAX_VALUE.
            return "";
        }

        // the bounds may be given in either order
        private boolean isInRange(int a, int b, int c) {
            // Bounds are inclusive in both orders, so isInRange(10, 1, 5) and isInRange(1, 10, 5)
            // are both true.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

}
