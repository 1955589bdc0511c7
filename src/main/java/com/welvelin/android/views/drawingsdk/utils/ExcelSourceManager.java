/*
 * Keeps one open spreadsheet through ExcelReadHelper, along with a current sheet, a current data
 * row index and a list of StickerExcelBean objects that each show the value of their bound column.
 * bindExcel opens a file and starts at sheet 0 and row 0. setSheet, moveIndex, next and previous
 * change position and then push that row's cell values into every bean through
 * updateExcelBeanArrayList. release closes the helper and clears the state, after which the
 * getters return empty defaults. bindExcel, setSheet, moveIndex, next and previous are
 * synchronized, while addExcelBean, release and clearExcelBeanArrayList are not.
 */
package com.welvelin.android.views.drawingsdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.welvelin.android.bean.StickerExcelBean;
import com.welvelin.android.utils.ExcelReadHelper;

import java.io.File;
import java.util.ArrayList;

/*
 * Description Excel数据源管理（基于ExcelReadHelper）
 */
public class ExcelSourceManager {
    public final String TAG = ExcelSourceManager.class.getName();

    private ExcelReadHelper excelReadHelper;
    private String excelPath;   //文档路径
    private String excelName;   //Excel文件名
    private String curSheetLabel; //当前Excel sheet名
    private int index = -1;     //指定行（数据行）;-1:没有指定
    private ArrayList<StickerExcelBean> excelBeanArrayList = new ArrayList<>(); //excel列绑定 (sticker中excel数据)

    /**
     * Excel绑定
     *
     * @param path excel path
     * @return true: 绑定成功
     */
    public synchronized boolean bindExcel(String path) {
        // An earlier helper is closed before the new file is opened. A close failure is only
        // logged, and binding goes on.
        if (excelReadHelper != null) {
            try {
                excelReadHelper.close();
            } catch (ExcelReadHelper.ExcelException e) {
                e.printStackTrace();
                Log.e(TAG, "bindExcel:", e);
            }
        }

        try {
            File file = new File(path);

            excelReadHelper = new ExcelReadHelper(file);    //打开Excel文件
            index = 0;
            // Beans already in the list survive rebinding and are filled right away with row 0
            // values from the new file.
            updateExcelBeanArrayList();

            //  更新基础信息
            excelPath = path;
            excelReadHelper.setSheetAt(0);  //设置sheet初始化
            curSheetLabel = excelReadHelper.getSheetLabel();
            excelPath = path;
            excelName = file.getName();
            return true;
        } catch (ExcelReadHelper.ExcelException e) {
            e.printStackTrace();

            Log.e(TAG, "bindExcel:", e);

            // A failed open leaves no helper, so isBindExcel and the getters report the manager as
            // unbound.
            excelReadHelper = null;
            return false;
        }
    }

    public String getExcelFilePath() {
        if (excelReadHelper == null) {
            return "";
        }
        return excelPath;
    }

    public String getExcelFileName() {
        if (excelReadHelper == null) {
            return "";
        }

        return excelName;
    }

    /***
     * 是否绑定Excel
     * @return true: 已绑定  false:没 绑定
     */
    public boolean isBindExcel() {
        // True only when a helper is open and at least one bound bean reports isAvaliable. An open
        // file with an empty list, or with no available bean, counts as unbound.
        if (excelReadHelper != null) {
            if (excelBeanArrayList.isEmpty()) {     //没有元素
                return false;
            }
            for (StickerExcelBean bean : excelBeanArrayList) {
                if (bean.isAvaliable()) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }

    public synchronized boolean setSheet(String sheetName) {
        if (excelReadHelper == null) {
            return false;
        }

        try {
            excelReadHelper.setSheetByLabel(sheetName);
            // curSheetLabel changes only after setSheetByLabel succeeds. Switching sheets always
            // returns to row 0 and refreshes the beans.
            curSheetLabel = sheetName;

            index = 0;
            updateExcelBeanArrayList();
            return true;
        } catch (ExcelReadHelper.ExcelException e) {
            e.printStackTrace();
        }

        return false;
    }

    public int getCurSheetIndex() {
        if (excelReadHelper == null) return -1;
        return excelReadHelper.getSheetIndex();
    }

    public int getIndex() {
        return index;
    }

    public void release() {
        if (excelReadHelper != null) {
            try {
                excelReadHelper.close();
            } catch (ExcelReadHelper.ExcelException e) {
                Log.e(TAG, "release:", e);
                e.printStackTrace();
            }
        }

        // Without the closed helper every getter falls back to its empty default.
        excelReadHelper = null;
        excelPath = null;
        excelName = null;
        curSheetLabel = null;

        excelBeanArrayList.clear();
    }

    public void clearExcelBeanArrayList() {
        excelBeanArrayList.clear();
    }

    /**
     * An already bound bean, matched by equals, is removed and added again, so it moves to the end
     * instead of appearing twice. Its display is read with getValueAt for the current index,
     * without calling setRow.
     */
    public boolean addExcelBean(StickerExcelBean bean) {
        if (excelReadHelper == null) {
            Log.i(TAG, "addExcelBean failed: excelReadHelper null");
            return false;
        }
        if (excelBeanArrayList.contains(bean)) {
            excelBeanArrayList.remove(bean);
        }

        excelBeanArrayList.add(bean);

        String display = excelReadHelper.getValueAt(index, bean.getBindColumnNum());
        bean.setDisplay(TextUtils.isEmpty(display)?"":display);

        return true;
    }

    /**
     * pos is not range-checked. A negative pos makes the refresh return early, and next and
     * previous then refuse to move.
     */
    public synchronized void moveIndex(int pos) {
        if (excelReadHelper == null) return;

        index = pos;
        updateExcelBeanArrayList();
    }

    public synchronized boolean next() {
        if (index < 0 || excelReadHelper == null || excelBeanArrayList.isEmpty()) return false;

        // Refuses to advance once index has reached the helper's row count.
        if (index >= excelReadHelper.getNumberOfRows()) { // 到达文档尾, 拒绝递增
            return false;
        }

        ++index;

        updateExcelBeanArrayList();
        return true;
    }

    public synchronized boolean previous() {
        // Stops at row 0, and like next it also refuses when no bean is bound.
        if (index <= 0 || excelReadHelper == null || excelBeanArrayList.isEmpty()) return false;

        --index;

        updateExcelBeanArrayList();
        return true;
    }

    public int getNumberOfRows() {
        if (excelReadHelper == null) return 0;

        return excelReadHelper.getNumberOfRows();
    }

    // 按当前行刷新所有绑定元素的显示内容
    private void updateExcelBeanArrayList() {
        // Does nothing without a helper, with a negative index or with no beans. Otherwise it
        // selects row index, then gives each bean its bound column's value, with null or empty
        // mapped to "".
        if (excelReadHelper == null) return;
        if (index < 0 || excelBeanArrayList.isEmpty()) return;

        excelReadHelper.setRow(index);
        for (StickerExcelBean bean : excelBeanArrayList) {
            String display = excelReadHelper.getValue(bean.getBindColumnNum());
            bean.setDisplay(TextUtils.isEmpty(display) ? "" : display);
        }
    }

    public ArrayList<String> getSheetList() {
        if (excelReadHelper == null) return new ArrayList<>();
        return excelReadHelper.getSheetList();
    }

    public ArrayList<String> getValueList(int column) {
        if (excelReadHelper == null) return new ArrayList<>();
        return excelReadHelper.getValueList(column);
    }

    public String getSheet() {
        if (excelReadHelper == null) return "";
        return excelReadHelper.getSheetLabel();
    }

    /**
     * Returns -1 while unbound, the same as getCurSheetIndex.
     */
    public int getSheetIndex() {
        if (excelReadHelper == null) return -1;
        return excelReadHelper.getSheetIndex();
    }
}
