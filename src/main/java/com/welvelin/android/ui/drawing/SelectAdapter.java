/*
 * Lists strings in a RecyclerView and marks at most one row as selected through the selected state
 * of its ivSelect image.
 */
package com.welvelin.android.ui.drawing;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.welvelin.android.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SelectAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Adapter position of the selected row; the starting value -1 matches no row, so nothing shows
     * as selected.
     */
    public int selectIndex = -1;

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        // Both the old and the new position are rebound: moving from 2 to 5 rebinds row 2 to clear
        // its mark and row 5 to show it.
        notifyItemChanged(this.selectIndex);
        this.selectIndex = selectIndex;
        notifyItemChanged(this.selectIndex);
    }

    public SelectAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tvTitle, item);
        ImageView imageView = helper.getView(R.id.ivSelect);
        // Compares the bound row's adapter position with selectIndex, so each rebind shows the
        // current choice.
        if (helper.getAdapterPosition() == selectIndex) {
            imageView.setSelected(true);
        } else {
            imageView.setSelected(false);
        }
    }
}
