/*
 * Lets the user set up a new label template (name, width and height in millimetres, one of four
 * rotation angles and one of four page interval types) and previews its shape on a sticker canvas.
 * Every edit writes into one shared Template.Canvas, which starts from factory defaults and is
 * named with a counter kept in Remember. The canvas can only be sized once the frame has been laid
 * out, so init waits for a global layout pass, records the frame width and then builds the canvas.
 * Later width or height edits rescale it. Confirming bumps the counter and hands the template to
 * DrawTemplateActivity.
 */
package com.welvelin.android.ui.drawing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvelin.android.GlobalConfig;
import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.base.DefaultValueFactory;
import com.welvelin.android.bean.Template;
import com.welvelin.android.ui.drawing.callback.TextChangeCallback;
import com.welvelin.android.views.drawingsdk.stick.StickerView;
import com.welvelin.android.views.drawingsdk.utils.Remember;
import com.socks.library.KLog;

public class AddTemplateActivity extends BaseActivity {

    @BindView(R.id.tvCancel)
    TextView tvCancel;
    @BindView(R.id.tvCreated)
    TextView tvCreated;
    @BindView(R.id.tvLabelTitle)
    TextView tvLabelTitle;
    @BindView(R.id.tvLabelWidth)
    TextView tvLabelWidth;
    @BindView(R.id.tvLabelHeight)
    TextView tvLabelHeight;
    @BindView(R.id.tvLabelAngel1)
    TextView tvLabelAngel1;
    @BindView(R.id.tvLabelAngel2)
    TextView tvLabelAngel2;
    @BindView(R.id.tvLabelAngel3)
    TextView tvLabelAngel3;
    @BindView(R.id.tvLabelAngel4)
    TextView tvLabelAngel4;
    @BindView(R.id.tvPageIntervalType1)
    TextView tvPageIntervalType1;
    @BindView(R.id.tvPageIntervalType2)
    TextView tvPageIntervalType2;
    @BindView(R.id.tvPageIntervalType3)
    TextView tvPageIntervalType3;
    @BindView(R.id.tvPageIntervalType4)
    TextView tvPageIntervalType4;
    @BindView(R.id.stickerSeriesView)
    StickerView stickerView;

    /**
     * Counter read in init and used in the default name. It is written back, as one more, only
     * when the template is created, so cancelling leaves the next default name unchanged.
     */
    int titleIndex;
    /**
     * The template being built. The click handlers, selection helpers and dialogs all write into
     * this one object, and it is the object passed on when the user confirms.
     */
    Template.Canvas templateCanvas;

    /**
     * Screen size in pixels, read once in init.
     */
    int screenW;
    int screenH;
    /**
     * Measured width of frameLayout in pixels. It stays 0 until the first global layout pass sets
     * it, and both canvas sizing methods derive the preview width from it.
     */
    int maxW;

    @BindView(R.id.tvTemplateTitle)
    TextView tvTemplateTitle;
    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;

    @Override
    protected int initLayoutId() {
        return R.layout.activity_template_add;
    }

    @Override
    protected void initPresenter(Bundle state) {

    }

    @Override
    protected void init() {
        screenW = getResources().getDisplayMetrics().widthPixels;
        screenH = getResources().getDisplayMetrics().heightPixels;


        // The stored counter defaults to 0 when nothing has been saved yet.
        titleIndex = Remember.getInt(GlobalConfig.TITLE_VALUE, 0);
        templateCanvas = DefaultValueFactory.getDefaultLabelInfo();
        templateCanvas.name = getResources().getString(R.string.create_label_append, titleIndex);
        tvLabelTitle.setText(templateCanvas.name);
        tvTemplateTitle.setText(templateCanvas.name);
        tvLabelWidth.setText(getResources().getString(R.string.int_mm_tail, templateCanvas.width));
        tvLabelHeight.setText(getResources().getString(R.string.int_mm_tail, templateCanvas.height));
        // Each selection helper both stores the value in templateCanvas and marks the matching
        // option, so calling them with the defaults brings the option views in line with the
        // model.
        selectAngel(templateCanvas.angel);
        selectPageType(templateCanvas.pageIntervalType);

        // Views have no measured size during init. The listener runs after layout and removes
        // itself first, so the canvas is built once and not again on every later layout pass.
        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                frameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                maxW = frameLayout.getMeasuredWidth();
                createCanvas();
            }
        });
    }

    /**
     * Resizes the preview to the template's aspect ratio. The width is the frame width less the
     * left margin taken twice, and the height scales by height/width. For example, a 1080 px frame
     * with a 40 px margin gives 1000 px, and a 50 by 30 mm template then gives 600 px.
     */
    private void changeCanvas() {
        int maxW = this.maxW - getResources().getDimensionPixelSize(R.dimen.marginLeft) * 2;
        // Multiplying by 1.0 forces floating-point division. With ints alone, 30 / 50 would be 0
        // and the canvas would have zero height.
        int maxH = (int) (1.0 * templateCanvas.height / templateCanvas.width * maxW);
        //设置画布大小
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
        lp.width = maxW;
        lp.height = maxH;
        stickerView.setLayoutParams(lp);
    }

    /**
     * Sizes the view the same way as changeCanvas and also sets it up: white background, unlocked,
     * stickers kept inside the canvas, and linked to the scroll view. Runs from the layout
     * listener and again when the number branch of showEditDialog is confirmed.
     */
    private void createCanvas() {
        KLog.d(templateCanvas.toString());
        int maxW = this.maxW - getResources().getDimensionPixelSize(R.dimen.marginLeft) * 2;
        int maxH = (int) (1.0 * templateCanvas.height / templateCanvas.width * maxW);
        KLog.d("width " + maxW + " height " + maxH);
        //设置画布大小
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
        lp.width = maxW;
        lp.height = maxH;
        stickerView.setLayoutParams(lp);
        //设置画布背景
        stickerView.setBackgroundColor(Color.WHITE);
        //设置状态
        stickerView.setLocked(false);
        stickerView.setConstrained(true);//限制控制在背景内
        ScrollView scrollView = findViewById(R.id.scroll_view);
        stickerView.setScrollView(scrollView);

        // Reapplies the stored page type so its option is marked after the canvas setup.
        selectPageType(templateCanvas.pageIntervalType);
    }

    /**
     * ButterKnife sends all of these ids to this one handler, which branches on the clicked view's
     * id.
     */
    @OnClick({R.id.tvLabelTitle, R.id.tvLabelWidth, R.id.tvLabelHeight,
            R.id.tvLabelAngel1, R.id.tvLabelAngel2, R.id.tvLabelAngel3, R.id.tvLabelAngel4,
            R.id.tvPageIntervalType1, R.id.tvPageIntervalType2, R.id.tvPageIntervalType3, R.id.tvPageIntervalType4,
            R.id.tvCancel, R.id.tvCreated})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvLabelAngel1:
                selectAngel(Template.ANGEL_0);
                break;
            case R.id.tvLabelAngel2:
                selectAngel(Template.ANGEL_90);
                break;
            case R.id.tvLabelAngel3:
                selectAngel(Template.ANGEL_180);
                break;
            case R.id.tvLabelAngel4:
                selectAngel(Template.ANGEL_270);
                break;
            case R.id.tvPageIntervalType1:
                // These four strings are the page type values stored in templateCanvas, and
                // selectPageType compares against the same literals.
                selectPageType("continuous");
                break;
            case R.id.tvPageIntervalType2:
                selectPageType("hole");
                break;
            case R.id.tvPageIntervalType3:
                selectPageType("gap");
                break;
            case R.id.tvPageIntervalType4:
                selectPageType("black_marker");
                break;
            case R.id.tvCancel:
                finish();
                break;
            case R.id.tvLabelTitle:
                // The name dialog uses text input, so showEditDialog's 20-character limit applies,
                // which matches the 1-20 hint.
                showEditDialog(getResources().getString(R.string.edit_name), EditorInfo.TYPE_CLASS_TEXT, tvLabelTitle, "1-20");
                break;
            case R.id.tvLabelWidth:
                // The filter lets 1 to 1000 through as the user types. Values under 10 are then
                // refused in this callback with a message, and the old width is kept.
                showEditNumberDialog(getResources().getString(R.string.edit_width), templateCanvas.width + "", "10~1000mm", 1, 1000,
                        new TextChangeCallback() {
                            @Override
                            public void onChange(String str) {
                                // str always comes from String.valueOf of an int, so parseInt
                                // cannot fail here.
                                int newW = Integer.parseInt(str);
                                if (newW < 10) {
                                    showMessage(getResources().getString(R.string.dimension_leatest_tips, "10"));
                                } else {
                                    templateCanvas.width = newW;
                                    changeCanvas();
                                    tvLabelWidth.setText(getResources().getString(R.string.int_mm_tail, templateCanvas.width));
                                }
                            }
                        });
                break;
            case R.id.tvLabelHeight:
                showEditNumberDialog(getResources().getString(R.string.edit_height), templateCanvas.height + "", "10~1000mm", 1, 1000,
                        new TextChangeCallback() {
                            @Override
                            public void onChange(String str) {
                                int newH = Integer.parseInt(str);
                                if (newH < 10) {
                                    showMessage(getResources().getString(R.string.dimension_leatest_tips, "10"));
                                } else {
                                    templateCanvas.height = newH;
                                    tvLabelHeight.setText(getResources().getString(R.string.int_mm_tail, templateCanvas.height));
                                    changeCanvas();
                                }
                            }
                        });
                break;
            case R.id.tvCreated:
                // The next index is stored only on create, so the next new template gets a higher
                // number in its default name.
                Remember.putInt(GlobalConfig.TITLE_VALUE, titleIndex + 1);
                Intent intent = new Intent(this, DrawTemplateActivity.class);
                // Hands over the edited template under the key "extra_mdoel". finish then closes
                // this screen, so Back does not return to it.
                intent.putExtra("extra_mdoel", templateCanvas);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the type and marks only the matching option. type must not be null, since equals is
     * called on it. An unknown string leaves all four options unmarked.
     */
    private void selectPageType(String type) {
        templateCanvas.pageIntervalType = type;
        tvPageIntervalType1.setSelected(type.equals("continuous"));
        tvPageIntervalType2.setSelected(type.equals("hole"));
        tvPageIntervalType3.setSelected(type.equals("gap"));
        tvPageIntervalType4.setSelected(type.equals("black_marker"));
    }

    /**
     * Stores the angle and marks only the matching one of the four options. Any other value leaves
     * all four unmarked.
     */
    private void selectAngel(int angel) {
        templateCanvas.angel = angel;
        tvLabelAngel1.setSelected(angel == Template.ANGEL_0);
        tvLabelAngel2.setSelected(angel == Template.ANGEL_90);
        tvLabelAngel3.setSelected(angel == Template.ANGEL_180);
        tvLabelAngel4.setSelected(angel == Template.ANGEL_270);
    }

    /**
     * 展示输入框
     */
    private void showEditDialog(String title, int type, TextView targetView,String hint) {

        //1.全屏dialog
        final Dialog alertDialog = new Dialog(mContext, R.style.dialog_style);
        // A full-screen dialog that edits targetView's text. In text mode it renames the template.
        // In number mode it sets the width or height, depending on which view was passed. Touching
        // outside does not close it; only the two buttons do.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        final Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_full_edit_layout);
        // Filling the window to match the parent, with bottom gravity, makes the dialog cover the
        // screen from the bottom.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        //标题
        TextView tvDialogTitle = window.findViewById(R.id.tvDialogTitle);

        TextView edtLabelHint = window.findViewById(R.id.edtLabelHint);
        edtLabelHint.setText(hint);

        tvDialogTitle.setText(title);
        //输入框
        final EditText editText = window.findViewById(R.id.edtLabelValue);
        //2.自动弹出键盘
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // The field is then prefilled from targetView, with the ".00毫米" suffix removed, so text
        // ending in that suffix is shown without it.
        editText.requestFocus();//获取焦点 光标出现
        //3.键盘回显
        editText.setText(targetView.getText().toString().replace(".00毫米",""));
        //延迟调出软键盘
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms after posting, once the dialog is on screen. It moves the cursor to
                // the end of the prefilled text and asks the input method to show the keyboard.
                editText.setSelection(editText.length());
                InputMethodManager imm = (InputMethodManager)(editText.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 200);
        // The type argument picks both the keyboard and the filter: numbers limited to 10..1000,
        // or text capped at 20 characters.
        if (type == EditorInfo.TYPE_CLASS_NUMBER) {
            editText.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
            InputFilter[] filters = {new InputFilterMinMax(10, 1000)};
            editText.setFilters(filters);
        } else {
            editText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
            InputFilter[] filters = {new InputFilter.LengthFilter(20)};
            editText.setFilters(filters);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //5.确定按钮
        window.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In number mode, the target view's id decides whether the value becomes the
                // height; any other view sets the width. createCanvas then rebuilds the preview.
                if (type == EditorInfo.TYPE_CLASS_NUMBER) {
                    int dimensionValue = Integer.valueOf(editText.getText().toString());
                    if(targetView.getId()==R.id.tvLabelHeight){
                        templateCanvas.height = dimensionValue;
                    }else{
                        templateCanvas.width = dimensionValue;
                    }
                    createCanvas();
                    targetView.setText(getResources().getString(R.string.string_mm_tail, editText.getText().toString()));
                } else {
                    // In text mode, the typed text becomes the model name and the text of both
                    // title views.
                    String str = editText.getText().toString();
                    tvTemplateTitle.setText(str);
                    templateCanvas.name = str;
                    targetView.setText(str);
                }
                alertDialog.dismiss();
            }
        });
        //6.取消按钮
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            // This button is found through the dialog's window, so it is the dialog's own cancel
            // button, not the activity's tvCancel.
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * The same full-screen dialog as showEditDialog, but for numbers only. It is prefilled with
     * oldVal and filtered to min..max while typing. On confirm it passes the value to
     * changeCallback and changes no view itself, leaving the callback to decide what to store.
     */
    private void showEditNumberDialog(String title, String oldVal, String hint, int min, int max, TextChangeCallback changeCallback) {
        //1.全屏dialog
        final Dialog alertDialog = new Dialog(mContext, R.style.dialog_style);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        final Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_full_edit_layout);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        //标题
        TextView tvDialogTitle = window.findViewById(R.id.tvDialogTitle);

        TextView edtLabelHint = window.findViewById(R.id.edtLabelHint);
        edtLabelHint.setText(hint);

        tvDialogTitle.setText(title);
        //输入框
        final EditText editText = window.findViewById(R.id.edtLabelValue);
        //2.自动弹出键盘
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();//获取焦点 光标出现
        //3.键盘回显
        editText.setText(oldVal);
        //延迟调出软键盘
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setSelection(editText.length());
                InputMethodManager imm = (InputMethodManager)(editText.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 200);
        // The number keyboard and the min..max filter are set after the prefill, so they govern
        // only the user's own edits.
        editText.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        InputFilter[] filters = {new InputFilterMinMax(min, max)};
        editText.setFilters(filters);
        //5.确定按钮
        window.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the text through Integer gives the callback a plain decimal string. An
                // empty field is reported as "0", which the callbacks turn down as below 10.
                changeCallback.onChange(String.valueOf(editText.length() == 0 ? 0 : Integer.valueOf(editText.getText().toString())));
                alertDialog.dismiss();
            }
        });
        //6.取消按钮
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * 输入类别设置最大值最小值的filter
     */
    public class InputFilterMinMax implements InputFilter {
        /**
         * Both bounds are inclusive and may be given in either order, since isInRange handles
         * both.
         */
        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Takes the bounds as decimal strings. parseInt throws NumberFormatException if either
         * string is not an int.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        /**
         * Example with min 1 and max 1000: with dest "10" and the cursor at the end, typing "5"
         * gives "105", which is in range, so null keeps it. Typing "0" into "100" gives "1000" and
         * is kept, while one more "0" would give "10000" and is dropped.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The check is made on the text as the edit would leave it: the new characters
                // in place of dest's dstart..dend. Returning null keeps the edit. Returning an
                // empty string drops it, and so does any text that does not parse as an int.
                int input = Integer.parseInt(dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend));
                if (isInRange(min, max, input))
                    return null;
            } catch (Exception nfe) {
            }
            // For a deletion, source is empty, so returning "" changes nothing and the deletion
            // still goes through. This is how the field can become empty, or drop below min, while
            // the user is editing.
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // Checks c against the inclusive range between a and b, whichever of the two is
            // larger. For example, (1000, 10, 500) is true and (10, 1000, 5) is false.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
