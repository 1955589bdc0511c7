/*
 * A compound control with a title, a number and add and subtract buttons, inflated from a layout
 * into this RelativeLayout. A button click changes the stored number, reports it to the listener
 * and then shows it. Until a listener is set, clicks change nothing. setValue sets the number and
 * its text without calling the listener.
 */
package com.welvelin.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvelin.android.R;

public class TableConfigCtlView extends RelativeLayout{
    private static final String TAG = "TableConfigCtlView";
    private TextView mTvValue;
    private TextView mTitleView;
    private TextView mAdd;
    private TextView mSub;
    /**
     * The current count. Subtract never takes it below 1, but setValue and add put no bound on it.
     */
    private int mValue;
    private OnValueChangeListener mOnValueChangeListener;

    public TableConfigCtlView(Context context) {
        this(context, null);
    }

    public TableConfigCtlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableConfigCtlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.table_config_ctl_layout,this);
        mTitleView = findViewById(R.id.tvTitle);
        mTvValue = findViewById(R.id.tvValue);
        mAdd = findViewById(R.id.tvAdd);
        mSub = findViewById(R.id.tvSub);

        mAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnValueChangeListener!=null){
                    mValue++;
                    // The listener receives the already incremented value before the text is
                    // refreshed.
                    mOnValueChangeListener.onValueAdd(mValue);
                    mTvValue.setText(String.valueOf(mValue));
                }
            }
        });

        mSub.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only decrements from 2 or more, so 1 stays 1. A value set below 1 through
                // setValue can't be decremented at all.
                if(mOnValueChangeListener!=null&&mValue>1){
                    mValue--;
                    mOnValueChangeListener.onValueSub(mValue);
                    mTvValue.setText(String.valueOf(mValue));
                }
            }
        });
    }

    public void setOnValueChangeListener(OnValueChangeListener l) {
        mOnValueChangeListener = l;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setValue(int value) {
        mValue = value;
        mTvValue.setText(String.valueOf(mValue));
    }
    public int getValue(){
        return mValue;
    }

    public interface OnValueChangeListener{
        void onValueAdd(int v);
        void onValueSub(int v);
    }
}
