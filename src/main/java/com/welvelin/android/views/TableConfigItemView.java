/*
 * A row showing a title and a scaled value with its unit. Tapping the row opens a full-screen
 * dialog anchored to the bottom, where a number from 1 to 1000 is entered in displayed units. On
 * confirm, the number is shown as typed and converted back to unscaled units. The result is stored
 * as the view's Integer tag. mValue keeps what setValue gave, so the dialog always opens with
 * round(mValue × mScale).
 */
package com.welvelin.android.views;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvelin.android.R;
import com.welvelin.android.ui.drawing.DrawTemplateActivity;
import com.welvelin.android.ui.drawing.callback.TextChangeCallback;

public class TableConfigItemView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "TableConfigItemView";
    private TextView mTitleView;
    private TextView mTvValue;

    private int mValue;
    private float mScale;
    private String mUnit;

    public TableConfigItemView(Context context) {
        this(context, null);
    }

    public TableConfigItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableConfigItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.table_config_item_layout, this);
        mTitleView = findViewById(R.id.tvTitle);
        mTvValue = findViewById(R.id.tvValue);

        setOnClickListener(this);
    }

    public void setTitle(String title){
        mTitleView.setText(title);
    }

    /**
     * The value is stored unscaled and shown scaled; value 25 with scale 2.0 displays "50 " + unit.
     */
    public void setValue(int value, float scale, String unit) {
        // onClick needs mScale and mUnit to convert the edited number back to unscaled units and
        // to rebuild the text.
        mScale = scale;
        mUnit = unit;

        mTvValue.setText(Math.round(value * mScale) + " " + unit);
        mValue = value;
    }

    @Override
    public void onClick(View view) {
        // The dialog is prefilled with the displayed, scaled value, and its input is limited to
        // 1..1000 in those units.
        showEditNumberDialog(getResources().getString(R.string.number_value), "" + Math.round(mValue * mScale), "1-1000", 1, 1000, new TextChangeCallback() {
            @Override
            public void onChange(String string) {
                int v = Integer.valueOf(string);
                // Float division, then rounding. With scale 2.0, an entry of 75 becomes
                // round(37.5) = 38.
                v = Math.round(v / mScale);

                // The shown text is the typed number, not v × scale recomputed, so it can differ
                // from what the stored tag would display.
                mTvValue.setText(string + " " + mUnit);
                // Only the tag receives the edited value; mValue is left unchanged here.
                setTag(Integer.valueOf(v));
            }
        });
    }
    /**
     * Builds and shows the edit dialog. Touches outside it don't close it. Only Confirm with a
     * non-empty field calls the callback, and then the dialog is dismissed. Cancel dismisses it
     * without calling back.
     */
    private void showEditNumberDialog(String title, String value, String hint, final int min, final int max, final TextChangeCallback callback) {
        final Dialog alertDialog = new Dialog(getContext(), R.style.dialog_style);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // The content view is set on the window after show(), so the ids below are looked up in
        // that freshly set layout.
        window.setContentView(R.layout.dialog_full_edit_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);

        TextView tvTitle = window.findViewById(R.id.tvDialogTitle);
        TextView tvHint = window.findViewById(R.id.edtLabelHint);
        tvHint.setText(hint);
        tvTitle.setText(title);

        final EditText editText = window.findViewById(R.id.edtLabelValue);

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setText(value);
        // Moving the cursor to the end and showing the soft keyboard wait 200 ms, so they run
        // after the rest of this setup has finished.
        editText.postDelayed(new Runnable() {
            public void run() {
                editText.setSelection(editText.length());
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 200);

        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filters = new InputFilter[1];
        // Digits-only input plus a min/max filter keep the entry within the caller's bounds.
        filters[0] = new DrawTemplateActivity.InputFilterMinMax(min,  max);
        editText.setFilters(filters);

        //确定
        window.findViewById(R.id.tvConfirm).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // An empty field is not taken: the dialog stays open until a number or Cancel.
                if (editText.length() == 0) return;
                // The text is parsed and turned back into a string, so an entry like "007" reaches
                // the callback as "7".
                int value = Integer.valueOf(editText.getText().toString());
                callback.onChange(String.valueOf(value));

                alertDialog.dismiss();
            }
        });
        //取消
        window.findViewById(R.id.tvCancel).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
