package com.welvelin.android.ui.drawing.callback;

public interface TableCellCallback {
    /**
     * Receives the new row heights or column widths of a table.
     */
    void onChange(int[] cells);
}
