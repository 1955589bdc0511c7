/*
 * Renders an editable grid sticker by turning per-cell text entries and the column widths and row
 * heights held in the template tag into TableUnit cells with bounds, then drawing each cell as a
 * styled text view inside a TableLayout that becomes one bitmap. textEntryArray holds the cell
 * text in [row][column] order and shares its TableTextEntry objects with the cells. tableUnitArray
 * adds geometry and selection flags, and every draw rebuilds it through adjustTableUnitArray so
 * that selections survive. Touches follow an arm-then-select flow: a hit cell is pre-selected at
 * once, and 200 ms later a Handler changes its selection, refreshes the sticker view and posts an
 * event. The editing methods then act on the focused cell, or on every selected cell in
 * multi-choice mode, and updateTemplateInfoForSave writes the grid back into a template.
 */
package com.welvelin.android.views.drawingsdk.stick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseEvent;
import com.welvelin.android.bean.StickerExcelBean;
import com.welvelin.android.bean.TableTextEntry;
import com.welvelin.android.bean.Template;
import com.welvelin.android.bean.TextFontEntry;
import com.welvelin.android.views.drawingsdk.utils.DrawableUtils;
import com.welvelin.android.views.drawingsdk.utils.ExcelSourceManager;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * 表格贴纸：每个单元格用 textview 绘制，整体输出为 bitmap.
 * 内容为空时显示为空格字符串，文字颜色目前固定为黑色.
 */

public class TableSticker extends Sticker {
    /**
     * Shared stroke paint: draw uses it for the outer frame and every cell text view uses it to
     * stroke its own border, so its width sets both.
     */
    private Paint paint;
    private Context context;
    //被选中的格子
    private TableUnit foucsTableUnit;
    /**
     * Cells indexed [row][column]; xPosition is the row and yPosition the column. Each draw
     * rebuilds this array in the on-screen frame, so touch hit tests match what was last drawn.
     */
    private TableUnit[][] tableUnitArray;
    /**
     * Text source, sized tag.rows by tag.columns; buildTableUnitArray hands these same entry
     * objects to the cells, so an edit made through either is seen by both.
     */
    private TableTextEntry[][] textEntryArray;
    private boolean isMultiChoiceModel = false;
    /**
     * Bitmap built at the tag's width and height; getWidth and getHeight report its intrinsic
     * size. draw renders a bitmap of its own and does not replace this one.
     */
    private Drawable drawable;

    //表明拖动还是选择模式，先选中再编辑
    private boolean isInHandling = false;

    /**
     * setTag must run first because convertTableTemplateInfo reads tag and fills in its defaults,
     * including the width and height used for rect below.
     */
    public TableSticker(Context context, Template.Info info) {
        this.context = context;
        setTag(info);
        convertTableTemplateInfo();
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(tag.borderWidth);

        Rect rect = new Rect(0, 0, info.width, info.height);
        //建立单元格数组
        TableUnit[][] units = buildTableUnitArray(rect, info.rows, info.columns, textEntryArray, info.columnWidths, info.rowHeights);
        // tableUnitArray is still null here, so adjustTableUnitArray takes its fresh-array branch.
        tableUnitArray = adjustTableUnitArray(tableUnitArray, units);
        Bitmap bitmap = buildTableBitmap(rect, tableUnitArray);
        drawable = new BitmapDrawable(context.getResources(), bitmap);
        //不用二次确认
        isInHandling = true;
    }

    /**
     * rowHeights should hold one entry per row. Old text is kept over the overlapping rows and
     * added rows get empty entries. Example: heights [50,50] changed with (3, [50,50,40]) give a
     * table height of 140; rows 0 and 1 keep their text and row 2 starts empty.
     */
    public void changeRows(int rows, int[] rowHeights) {
        tag.rows = rows;
        tag.rowHeights = rowHeights;
        // A focused cell in a removed row is no longer focused.
        if (foucsTableUnit != null && foucsTableUnit.xPosition >= rows) foucsTableUnit = null;
        TableTextEntry[][] textEntryArray = newTextEntryArray(rows, tag.columns);
        copyTextEntryArray(this.textEntryArray, textEntryArray);
        this.textEntryArray = textEntryArray;
        // Must come before the rect below, which uses the recomputed tag.height.
        adjustWidhtAndHeight();
        Rect rect = new Rect(0, 0, tag.width, tag.height);
        TableUnit[][] units = buildTableUnitArray(rect, tag.rows, tag.columns, this.textEntryArray, tag.columnWidths, tag.rowHeights);
        tableUnitArray = adjustTableUnitArray(this.tableUnitArray, units);
        Bitmap bitmap = buildTableBitmap(rect, this.tableUnitArray);
        drawable = new BitmapDrawable(context.getResources(), bitmap);
    }


    /**
     * Same steps as changeRows, applied to columns; yPosition is the column index, so focus on a
     * removed column is dropped.
     */
    public void changeColumns(int columns, int[] columnWidths) {
        tag.columns = columns;
        tag.columnWidths = columnWidths;
        if (foucsTableUnit != null && foucsTableUnit.yPosition >= columns) foucsTableUnit = null;
        TableTextEntry[][] textEntryArray = newTextEntryArray(tag.rows, columns);
        copyTextEntryArray(this.textEntryArray, textEntryArray);
        this.textEntryArray = textEntryArray;
        adjustWidhtAndHeight();
        Rect rect = new Rect(0, 0, tag.width, tag.height);
        TableUnit[][] units = buildTableUnitArray(rect, tag.rows, tag.columns, this.textEntryArray, tag.columnWidths, tag.rowHeights);
        tableUnitArray = adjustTableUnitArray(this.tableUnitArray, units);
        Bitmap bitmap = buildTableBitmap(rect, this.tableUnitArray);
        drawable = new BitmapDrawable(context.getResources(), bitmap);
    }

    //把旧数组中与新数组重叠的部分拷贝到新数组
    private void copyTextEntryArray(TableTextEntry[][] from, TableTextEntry[][] to) {
        // Copies entry references over the overlapping region only, and cells outside it keep the
        // fresh entries the target was created with. Example: going from 2x2 to 3x2 copies rows 0
        // and 1, and row 2 keeps new entries.
        if (to.length == 0 || to[0].length == 0) {
            return;
        }
        for (int i = 0; i < to.length; i++) {
            for (int y = 0; y < to[i].length; y++) {
                if (i < from.length && y < from[i].length) {
                    to[i][y] = from[i][y];
                }
            }
        }
    }

    /**
     * Copies to.length elements, so from must be at least as long; in draw both arrays have the
     * same length.
     */
    private void cloneIntArray(int[] from, int[] to) {
        if (from.length == 0 || to.length == 0) {
            return;
        }
        for (int i = 0; i < to.length; i++) {
            to[i] = from[i];
        }
    }


    @Override
    public void resetIncrementIndex(int increaseIndex) {
        // The stored index is read by setTableUnit when it builds incrementing text, so it takes
        // effect on the next bitmap build.
        this.increaseIndex = increaseIndex;
    }

    //是否有递增打印
    @Override
    public boolean hasIncrementPrint() {
        return hasIncrementing();
    }

    //切换多选模式，关闭时清除所有选择
    public void setMultiChoiceModel(boolean isMultiChoiceModel) {
        this.isMultiChoiceModel = isMultiChoiceModel;
        if (!isMultiChoiceModel) {
            clearTableArraySelectStatus();
        }
    }


    @Override
    public void draw(@NonNull final Canvas canvas) {
        //增加绘制边框
        RotationMatrix rotationMatrix = new RotationMatrix(getMatrix());
        // Works in an unrotated frame. The rotation is removed from the matrix around the mapped
        // center, the grid is laid out and drawn in that frame, and the canvas is rotated back so
        // the output appears rotated.
        float degress = rotationMatrix.getRotationDegress();
        PointF rotatePointF = getMappedCenterPoint();
        RotationMatrix matrix = new RotationMatrix(rotationMatrix);
        matrix.postRotate(-degress, rotatePointF.x, rotatePointF.y);
        int borderStrokeW = getTag().borderWidth;
        float[] src = new float[4 * 2];
        float[] dst = new float[4 * 2];
        float[] boundingVertices = new float[4 * 2];
        getBoundPoints(boundingVertices);
        getMappedPoints(matrix, dst, boundingVertices);

        //按边框宽度偏移边界点
        float rectOffsetV = borderStrokeW / getMatrixScaleY(matrix);
        float rectOffsetH = borderStrokeW / getMatrixScaleX(matrix);
        getBoundPointsWithOffset(boundingVertices, rectOffsetH, rectOffsetV);
        getMappedPoints(matrix, src, boundingVertices);
        // The first and fourth mapped vertices are used as opposite corners of the on-screen rect.
        int startX = Math.round(src[0]);
        int startY = Math.round(src[1]);
        int endX = Math.round(src[6]);
        int endY = Math.round(src[7]);

        //重建bitmap方法，文字随图片大小变化
        canvas.save();
        canvas.rotate(degress, rotatePointF.x, rotatePointF.y);
        //增加配置，粗细设置
        paint.setStrokeWidth(tag.borderWidth);
        Rect rect = new Rect(startX, startY, endX, endY);
        // Copies are passed because buildTableUnitArray rescales its width and height arrays in
        // place; this keeps tag's stored sizes unchanged from frame to frame.
        int[] columnWidths = new int[tag.columnWidths.length];
        cloneIntArray(tag.columnWidths,columnWidths);
        int[] rowHeights = new int[tag.rowHeights.length];
        cloneIntArray(tag.rowHeights,rowHeights);
        // Rebuilding at the on-screen rect each frame renders the text at display size and
        // refreshes the cell bounds that onTouch and onDoubleTapped test against.
        TableUnit[][] tableUnitArray = buildTableUnitArray(rect, tag.rows, tag.columns, this.textEntryArray, columnWidths, rowHeights);
        this.tableUnitArray = adjustTableUnitArray(this.tableUnitArray, tableUnitArray);
        Bitmap bitmap = buildTableBitmap(rect, this.tableUnitArray);
        // A local drawable for this frame only; the drawable field keeps the tag-size bitmap.
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        //drawable注意绘制区域
        drawable.setBounds(new Rect(startX, startY, endX, endY));
        drawable.draw(canvas);
        // The outer frame is stroked after the bitmap so it stays on top of the cell content.
        canvas.drawRect(new RectF(startX, startY, endX, endY), paint);
        canvas.restore();
    }

    //参考word，单元试形成 textview ，便于刻字使用
    private Bitmap buildTableBitmap(Rect rect, TableUnit[][] tableUnitArray) {
        // Each cell becomes a text view inside a LinearLayout inside a TableRow. Each text view
        // strokes its visible rect with the shared paint after drawing its text, and these strokes
        // form the grid lines. tag.rowHeights needs at least as many entries as there are rows.
        TableLayout tableLayout = new TableLayout(context);
        tableLayout.setLayoutParams(new TableLayout.LayoutParams(rect.width(), rect.height()));
        for (int x = 0; x < tableUnitArray.length; x++) {
            TableRow tbRow = new TableRow(context);
            int rowHeight = tag.rowHeights[x];
            for (int y = 0; y < tableUnitArray[x].length; y++) {
                LinearLayout linearLayout = new LinearLayout(context);
                AppCompatTextView textView = new AppCompatTextView(context) {
                    @Override
                    protected void onDraw(Canvas canvas) {
                        super.onDraw(canvas);
                        Rect rect = new Rect();
                        getLocalVisibleRect(rect);
                        canvas.drawRect(rect, paint);
                    }
                };
                TableUnit tableUnit = tableUnitArray[x][y];
                setTableUnit(textView, tableUnit);
                linearLayout.addView(textView);
                tbRow.addView(linearLayout);
                // Ends as the last cell's height, which equals every cell's height in the row
                // because buildTableUnitArray gives each row one shared height.
                rowHeight = tableUnit.height;
            }
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(rect.width(), rowHeight);
            tbRow.setLayoutParams(layoutParams);
            tableLayout.addView(tbRow);
        }
        // The layout is never attached to a window; convertViewToBitmap measures it, lays it out
        // and draws it directly.
        return convertViewToBitmap(tableLayout, rect.width(), rect.height());
    }

    /**
     * Text is chosen in order: the stored text, replaced by the incremented text when the step is
     * positive, then replaced by the Excel value when one is bound, with R.string.none shown if
     * that value is empty.
     */
    private void setTableUnit(TextView textView, TableUnit tableUnit) {
        TableRow.LayoutParams params = new TableRow.LayoutParams(tableUnit.width, tableUnit.height);
        textView.setLayoutParams(params);
        String text = tableUnit.textEntry.text;
        if (tableUnit.textEntry.getIncrementing() > 0) {
            text = DrawableUtils.getTextByIncrease(tableUnit.textEntry.text, increaseIndex, tableUnit.textEntry.getIncrementing());
        }
        //Excel优先级高，为空时显示占位文字
        if (tableUnit.textEntry.isExcelAvaliable()) {
            text = tableUnit.textEntry.getExcelDisplay();
            if (TextUtils.isEmpty(text)) {
                text = context.getResources().getString(R.string.none);
            }
        }
        textView.setText(text);
        textView.setTextColor(Color.BLACK);
        // Selected cells get the selection background, so the highlight becomes part of the
        // bitmap.
        if (tableUnit.isSelected) {
            textView.setBackgroundColor(context.getResources().getColor(R.color.bg_selector));
        } else {
            textView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        //Gravity.CENTER=Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL; eg. Gravity.CENTER
        textView.setGravity(Gravity.CENTER_VERTICAL | tableUnit.textEntry.gravity);
        textView.setTextSize(tableUnit.textEntry.fontSize);

        // Style goes on the view's own paint, so it applies only to this cell.
        TextPaint textPaint = textView.getPaint();
        if (tableUnit.textEntry.italic) {
            textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        } else {
            textPaint.setTypeface(Typeface.DEFAULT);
        }
        if (!TextUtils.isEmpty(tableUnit.textEntry.font)) {
            // 字体是本地字体
            try {
                // A non-empty font is treated as a file path. When the file exists, its typeface
                // replaces the italic or default one chosen above, and any failure while loading
                // leaves that earlier typeface in place.
                File file = new File(tableUnit.textEntry.font);
                if (file.exists()) {
                    Typeface type = Typeface.createFromFile(tableUnit.textEntry.font);
                    textPaint.setTypeface(type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // setFlags replaces the whole flag set, so each later check overwrites the earlier ones.
        // The pair and triple checks restore the combinations, leaving the flags equal to the
        // union of the enabled styles; for example, strike plus bold ends as STRIKE_THRU_TEXT_FLAG
        // | FAKE_BOLD_TEXT_FLAG.
        textPaint.setFlags(0);
        if (tableUnit.textEntry.strike) {
            textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        if (tableUnit.textEntry.underline) {
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        if (tableUnit.textEntry.bold) {
            textPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        }
        if (tableUnit.textEntry.underline && tableUnit.textEntry.strike) {
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        if (tableUnit.textEntry.strike && tableUnit.textEntry.bold) {
            textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        }
        if (tableUnit.textEntry.underline && tableUnit.textEntry.bold) {
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        }
        if (tableUnit.textEntry.underline && tableUnit.textEntry.strike && tableUnit.textEntry.bold) {
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        }
        // A non-positive size is replaced and written back into the entry, so later rebuilds use
        // it for the view's text size as well.
        if (tableUnit.textEntry.fontSize <= 0) {
            tableUnit.textEntry.fontSize = StickerHelper.getInstance().coverted(3);
        }
        textPaint.setTextSize(tableUnit.textEntry.fontSize);
        // Missing spacing values are stored as "0" before parsing; a non-numeric value makes
        // Float.valueOf throw NumberFormatException out of this method.
        if (TextUtils.isEmpty(tableUnit.textEntry.spacing)) {
            tableUnit.textEntry.spacing = "0";
        }
        if (TextUtils.isEmpty(tableUnit.textEntry.lineSpacing)) {
            tableUnit.textEntry.lineSpacing = "0";
        }
        float spacing = Float.valueOf(tableUnit.textEntry.spacing);
        float lineSpacing = Float.valueOf(tableUnit.textEntry.lineSpacing);
        // Negative spacing is clamped to 0 both locally and in the entry.
        if (spacing < 0) {
            tableUnit.textEntry.spacing = "0";
            spacing = 0;
        }
        if (lineSpacing < 0) {
            tableUnit.textEntry.lineSpacing = "0";
            lineSpacing = 0;
        }
        //字间距 letterSpacing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setLetterSpacing exists from API 21, so older devices keep the default letter
            // spacing; the line spacing below adds lineSpacing pixels between lines with a
            // multiplier of 1.
            textPaint.setLetterSpacing(spacing);
        }
        //行间距 lineSpacingExtra
        textView.setLineSpacing(lineSpacing, 1.0f);
    }

    /**
     * Width is measured exactly and height as an upper bound. The view is then laid out at its
     * measured size and drawn into a new bitmap of the requested size, so content shorter than
     * height leaves the rest of the bitmap transparent.
     */
    public Bitmap convertViewToBitmap(View view, int width, int height) {
        view.layout(0, 0, width, height);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    //按行列和宽高比例建立单元格数组
    private TableUnit[][] buildTableUnitArray(Rect rect, int rows, int columns, TableTextEntry[][] tableTextEntry, int[] columnWidthS, int[] rowHeightS) {
        // Rows and columns are forced to at least 1 and empty size arrays become equal shares of
        // rect. Both arrays are then scaled in place to fill rect, and integer division can leave
        // a few pixels over. Example: rect width 600 with widths [100,200] gives [200,400]; a
        // 200-wide cell at x 0 gets a centerBound from 50 to 150.
        if (rows <= 0) {
            rows = 1;
        }
        if (columns <= 0) {
            columns = 1;
        }
        if (columnWidthS.length == 0) {
            columnWidthS = new int[columns];
            for (int i = 0; i < columns; i++) {
                columnWidthS[i] = rect.width() / columns;
            }
        }
        if (rowHeightS.length == 0) {
            rowHeightS = new int[rows];
            for (int i = 0; i < rows; i++) {
                rowHeightS[i] = rect.height() / rows;
            }
        }

        //按比例调整宽高以适配rect
        int width = getTotalValues(columnWidthS);
        for (int i = 0; i < columns; i++) {
            columnWidthS[i] = rect.width() * columnWidthS[i] / width;
        }

        int height = getTotalValues(rowHeightS);
        for (int i = 0; i < rows; i++) {
            rowHeightS[i] = rect.height() * rowHeightS[i] / height;
        }

        TableUnit[][] tableUnitArray = new TableUnit[rows][columns];
        float posY = rect.top;
        for (int i = 0; i < tableUnitArray.length; i++) {
            float posX = rect.left;
            for (int y = 0; y < tableUnitArray[i].length; y++) {
                TableUnit tableUnit = new TableUnit();
                tableUnit.xPosition = i;
                tableUnit.yPosition = y;
                tableUnit.width = columnWidthS[y];
                tableUnit.height = rowHeightS[i];
                tableUnit.textEntry = tableTextEntry[i][y];
                // Empty text becomes a single space, and that space is written into the shared
                // entry.
                if (tableUnit.textEntry != null && TextUtils.isEmpty(tableUnit.textEntry.text)) {
                    tableUnit.textEntry.text = " ";
                }
                tableUnit.bound = new RectF(posX, posY, posX + tableUnit.width, posY + tableUnit.height);
                // The inner rect is the middle half of the cell, which multi-choice hit testing
                // uses when nothing is selected yet; width / 4 is integer division.
                tableUnit.centerBound = new RectF(posX + tableUnit.width / 4, posY + tableUnit.height / 4,
                        posX + tableUnit.width * 3 / 4, posY + tableUnit.height * 3 / 4);
                tableUnitArray[i][y] = tableUnit;
                posX = posX + tableUnit.width;
            }
            posY = posY + rowHeightS[i];
        }
        return tableUnitArray;
    }


    /**
     * Merges freshly built geometry and text into the existing cells. With no previous cells it
     * returns new units. When the dimensions differ it returns new units and carries isSelected
     * over the overlap only, dropping pre-selection. When the dimensions match it updates the old
     * units in place and returns them, so selection flags and references such as foucsTableUnit
     * stay valid.
     */
    private TableUnit[][] adjustTableUnitArray(TableUnit[][] from, TableUnit[][] to) {
        if (to.length == 0 || to[0].length == 0) {
            return null;
        }
        if (from == null || from.length == 0 || from[0].length == 0) {
            TableUnit[][] newTable = newTableUnitArray(to.length, to[0].length);
            for (int i = 0; i < newTable.length; i++) {
                for (int y = 0; y < newTable[i].length; y++) {
                    copyTableUnit(newTable[i][y], to[i][y]);
                }
            }
            return newTable;
        }
        //行列不一样，生成新数组，全部取新的几何和文字，公共区域保留选择状态
        if (from.length != to.length || from[0].length != to[0].length) {
            TableUnit[][] newTable = newTableUnitArray(to.length, to[0].length);
            // yFrom is the shared row count and xFrom the shared column count.
            int yFrom = newTable.length < from.length ? newTable.length : from.length;
            int xFrom = newTable[0].length < from[0].length ? newTable[0].length : from[0].length;
            for (int i = 0; i < newTable.length; i++) {
                for (int y = 0; y < newTable[i].length; y++) {
                    copyTableUnit(newTable[i][y], to[i][y]);
                    if (i < yFrom && y < xFrom) {
                        newTable[i][y].isSelected = from[i][y].isSelected;
                    }
                }
            }
            return newTable;
        }
        //行列一致，直接赋值
        for (int i = 0; i < from.length; i++) {
            for (int y = 0; y < from[i].length; y++) {
                copyTableUnit(from[i][y], to[i][y]);
            }
        }
        return from;
    }

    /**
     * Every element is non-null and has its own empty entry, so copyTableUnit's null guard never
     * skips filling it.
     */
    private TableUnit[][] newTableUnitArray(int x, int y) {
        TableUnit[][] tableUnits = new TableUnit[x][y];
        for (int i = 0; i < tableUnits.length; i++) {
            for (int j = 0; j < tableUnits[i].length; j++) {
                tableUnits[i][j] = new TableUnit();
                tableUnits[i][j].textEntry = new TableTextEntry();
            }
        }
        return tableUnits;
    }

    private TableTextEntry[][] newTextEntryArray(int x, int y) {
        TableTextEntry[][] textEntrys = new TableTextEntry[x][y];
        for (int i = 0; i < textEntrys.length; i++) {
            for (int j = 0; j < textEntrys[i].length; j++) {
                textEntrys[i][j] = new TableTextEntry();
            }
        }
        return textEntrys;
    }


    /**
     * The first parameter is the target. Bounds and the text entry are copied by reference, and
     * the selection flags are left untouched, which is how adjustTableUnitArray keeps them.
     */
    private void copyTableUnit(TableUnit to, TableUnit from) {
        if (to == null || from == null) {
            return;
        }
        to.xPosition = from.xPosition;
        to.yPosition = from.yPosition;
        to.width = from.width;
        to.height = from.height;
        to.bound = from.bound;
        to.centerBound = from.centerBound;
        to.textEntry = from.textEntry;
    }


    //得到和
    private int getTotalValues(int[] values) {
        if (values.length == 0) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < values.length; i++) {
            count = count + values[i];
        }
        return count;
    }

    /**
     * Reads through textEntryArray at the focused row and column; after a build this is the same
     * entry the cell holds. Returns null when no cell is focused.
     */
    public String getFoucsText() {
        if (foucsTableUnit != null) {
            return textEntryArray[foucsTableUnit.xPosition][foucsTableUnit.yPosition].text;
        }
        return null;
    }

    public TableTextEntry getFoucsTextEntry() {
        if (foucsTableUnit != null) {
            return textEntryArray[foucsTableUnit.xPosition][foucsTableUnit.yPosition];
        }
        return null;

    }

    /**
     * Flattens texts and entries row-major, so cell [r][c] lands at index r * columns + c, the
     * order convertTableTemplateInfo reads them back in. Example: in a 2x3 grid, cell [1][2] goes
     * to index 5.
     */
    public void updateTemplateInfoForSave(Template.Info info) {
        if (textEntryArray.length == 0 || textEntryArray[0].length == 0) {
            info.texts = new String[0];
            return;
        }
        String[] textList = new String[textEntryArray.length * textEntryArray[0].length];
        TableTextEntry[] tableEntrys = new TableTextEntry[textEntryArray.length * textEntryArray[0].length];
        int k = 0;
        for (int i = 0; i < textEntryArray.length; i++) {
            for (int y = 0; y < textEntryArray[i].length; y++) {
                textList[k] = textEntryArray[i][y].text;
                tableEntrys[k] = textEntryArray[i][y];
                k++;
            }
        }
        info.texts = textList;
        info.tableEntrys = tableEntrys;

        //按当前缩放更新列宽和行高
        float scaleX = getMatrixScaleX(getMatrix());
        float scaleY = getMatrixScaleY(getMatrix());
        for (int i = 0; i < tag.columnWidths.length; i++) {
            tag.columnWidths[i] = Math.round(tag.columnWidths[i] * scaleX);
        }
        for (int i = 0; i < tag.rowHeights.length; i++) {
            tag.rowHeights[i] = Math.round(tag.rowHeights[i] * scaleY);
        }
    }

    /**
     * Fills defaults into tag: a border of 6, a size of coverted(30) by coverted(20) when the
     * stored size is 0 or FIX_NUMERIC, and 2 by 2 when rows or columns are not positive. Default
     * size arrays split the size evenly; for example, width 300 over 2 columns gives [150,150].
     */
    public void convertTableTemplateInfo() {
        if (tag.borderWidth <= 0) {
            tag.borderWidth = 6;
        }
        if (tag.width == StickerHelper.FIX_NUMERIC || tag.width == 0) {
            tag.width = StickerHelper.getInstance().coverted(30);
        }
        if (tag.height == StickerHelper.FIX_NUMERIC || tag.height == 0) {
            tag.height = StickerHelper.getInstance().coverted(20);
        }
        if (tag.rows <= 0) {
            tag.rows = 2;
        }
        if (tag.columns <= 0) {
            tag.columns = 2;
        }
        if (tag.columnWidths == null || tag.columnWidths.length == 0) {
            // The default arrays have one equal entry per column and per row.
            tag.columnWidths = new int[tag.columns];
            Arrays.fill(tag.columnWidths, tag.width / tag.columns);
        }
        if (tag.rowHeights == null || tag.rowHeights.length == 0) {
            tag.rowHeights = new int[tag.rows];
            Arrays.fill(tag.rowHeights, tag.height / tag.rows);
        }

        // Saved texts are placed row-major while k is in range, and cells past the end of texts
        // keep empty entries. tableEntrys is read at the same index, so it must be at least as
        // long as texts, and the saved text then overwrites that entry's text.
        textEntryArray = newTextEntryArray(tag.rows, tag.columns);
        //按顺序填入已保存的文字
        if (tag.texts != null && tag.texts.length > 0) {
            int k = 0;
            for (int i = 0; i < tag.rows; i++) {
                for (int y = 0; y < tag.columns; y++) {
                    if (k < tag.texts.length) {
                        if (tag.tableEntrys != null) {
                            textEntryArray[i][y] = tag.tableEntrys[k];
                        }
                        if (tag.texts != null) {
                            textEntryArray[i][y].text = tag.texts[k];
                            k++;
                        }
                    }
                }
            }
        }
        // tag's width and height become the sums of the arrays, which can differ from the stored
        // size; for example, width 301 over 2 default columns yields [150,150] and a width of 300.
        adjustWidhtAndHeight();
    }

    /**
     * 把绑定了EXCEL的单元格数据加入管理器.
     */
    public void addExcelBean(ExcelSourceManager excelSourceManager) {
        // Needs tableUnitArray to have been built, which the constructor ensures.
        if (tableUnitArray.length == 0 || tableUnitArray[0].length == 0) {
            return;
        }
        for (int x = 0; x < tableUnitArray.length; x++) {
            for (int y = 0; y < tableUnitArray[x].length; y++) {
                if (tableUnitArray[x][y].textEntry.isExcelAvaliable()) {
                    excelSourceManager.addExcelBean(tableUnitArray[x][y].textEntry.getExcelBean());
                }
            }
        }
    }

    /**
     * Makes tag's width and height the sums of the column widths and row heights, which the rects
     * built from tag depend on.
     */
    private void adjustWidhtAndHeight() {
        int width = getTotalValues(tag.columnWidths);
        int height = getTotalValues(tag.rowHeights);
        tag.width = width;
        tag.height = height;
    }

    /**
     * 单元格
     */
    public class TableUnit implements Serializable, Cloneable {
        //位置索引
        public int xPosition;
        public int yPosition;
        //宽高
        public int width;
        public int height;
        //缓存的矩形位置
        public RectF bound;
        //缓存的矩形(内部)
        public RectF centerBound;
        //文字内容
        public TableTextEntry textEntry = new TableTextEntry();
        //是否被选中
        public boolean isSelected = false;
        //是否预选中
        public boolean isPreSelected = false;

        /**
         * Deep-copies the bounds and text entry so the copy can be edited on its own, and clears
         * selection and pre-selection on the copy.
         */
        @Override
        protected TableUnit clone() throws CloneNotSupportedException {
            TableUnit tableUnit = (TableUnit) super.clone();
            tableUnit.bound = new RectF(bound);
            tableUnit.centerBound = new RectF(centerBound);
            tableUnit.width = width;
            tableUnit.height = height;
            tableUnit.textEntry = textEntry.clone();
            tableUnit.xPosition = xPosition;
            tableUnit.yPosition = yPosition;
            tableUnit.isSelected = false;
            tableUnit.isPreSelected = false;
            return tableUnit;
        }
    }

    /**
     * Losing focus drops the armed state and all selections, so the next touch only re-arms the
     * table.
     */
    @Override
    public void setFoucsSticker(boolean foucsSticker) {
        super.setFoucsSticker(foucsSticker);
        //清空选择区域
        if (!foucsSticker) {
            isInHandling = false;
            clearTableArraySelectStatus();
        }
    }

    @Override
    public boolean onTouch(float x, float y) {
        // The first touch after arming only sets isInHandling and clears selections; later touches
        // hit-test the cells. In multi-choice mode with nothing selected, only the middle half of
        // a cell counts as a hit.
        super.onTouch(x, y);
        //第一步确定已选中，第二部处理
        if (!isInHandling) {
            isInHandling = true;
            clearTableArraySelectStatus();
            return true;
        } else {
            //选中某个格子
            boolean inCenter = isMultiChoiceModel && !hasTableUnitSelected();
            boolean isInRect = false;
            for (int i = 0; i < tableUnitArray.length; i++) {
                for (int j = 0; j < tableUnitArray[i].length; j++) {
                    TableUnit tableUnit = tableUnitArray[i][j];
                    if (inCenter) {
                        isInRect = isInRect(new float[]{x, y}, tableUnit.centerBound);
                    } else {
                        isInRect = isInRect(new float[]{x, y}, tableUnit.bound);
                    }
                    if (isInRect) {
                        // Any pending select from an earlier tap is cancelled, this cell's
                        // pre-select flag toggles now, and 200 ms later its select flag toggles,
                        // the view refreshes and an event is posted. The runnable reads
                        // foucsTableUnit when it runs, so a later miss that clears focus makes it
                        // skip the toggle.
                        foucsTableUnit = tableUnit;
                        mHandler.removeCallbacksAndMessages(null);
                        if (foucsTableUnit != null) {
                            toggleTableUnitPreSelectStatus(foucsTableUnit);
                        }
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (foucsTableUnit != null) {
                                    toggleTableUnitSelectStatus(foucsTableUnit);
                                }
                                StickerHelper.getInstance().updateStickerView();
                                EventBus.getDefault().post(new BaseEvent(16391, 0));
                            }
                        }, 200);
                        return true;
                    }
                }
            }
            // A touch outside every cell clears focus and returns false.
            foucsTableUnit = null;
        }
        return false;
    }

    /**
     * Created with the Looper of the thread that constructs the sticker; field initializers run
     * before the constructor body, so it exists by the first touch.
     */
    private Handler mHandler = new Handler();

    /**
     * Same flow as onTouch, except that pre-select and select are set to true rather than toggled,
     * so a double tap always leaves the cell selected.
     */
    @Override
    public boolean onDoubleTapped(float x, float y) {
        super.onDoubleTapped(x, y);
        //未选择状态
        if (!isInHandling) {
            isInHandling = true;
            clearTableArraySelectStatus();
            return true;
        } else {
            //选中某个格子
            boolean inCenter = isMultiChoiceModel && !hasTableUnitSelected();
            boolean isInRect = false;
            for (int i = 0; i < tableUnitArray.length; i++) {
                for (int j = 0; j < tableUnitArray[i].length; j++) {
                    TableUnit tableUnit = tableUnitArray[i][j];
                    if (inCenter) {
                        isInRect = isInRect(new float[]{x, y}, tableUnit.centerBound);
                    } else {
                        isInRect = isInRect(new float[]{x, y}, tableUnit.bound);
                    }
                    if (isInRect) {
                        foucsTableUnit = tableUnit;
                        mHandler.removeCallbacksAndMessages(null);
                        if (foucsTableUnit != null) {
                            setTableUnitPreSelectStatus(foucsTableUnit, true);
                        }
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (foucsTableUnit != null) {
                                    setTableUnitSelectStatus(foucsTableUnit, true);
                                }
                                StickerHelper.getInstance().updateStickerView();
                                EventBus.getDefault().post(new BaseEvent(16391, 0));
                            }
                        }, 200);
                        return true;
                    }
                }
            }
            foucsTableUnit = null;
        }
        return false;
    }


    /**
     * In multi-choice mode only this cell flips. In single mode this cell flips and every other
     * cell is cleared, so at most one stays selected.
     */
    private void toggleTableUnitSelectStatus(TableUnit tableUnit) {
        if (isMultiChoiceModel) {
            tableUnitArray[tableUnit.xPosition][tableUnit.yPosition].isSelected = !tableUnitArray[tableUnit.xPosition][tableUnit.yPosition].isSelected;
        } else {
            for (int i = 0; i < tableUnitArray.length; i++) {
                for (int j = 0; j < tableUnitArray[i].length; j++) {
                    if (i == tableUnit.xPosition && j == tableUnit.yPosition) {
                        tableUnitArray[tableUnit.xPosition][tableUnit.yPosition].isSelected = !tableUnitArray[tableUnit.xPosition][tableUnit.yPosition].isSelected;
                    } else {
                        tableUnitArray[i][j].isSelected = false;
                    }
                }
            }
        }
    }

    /**
     * Same rules as the toggle version, but assigns a fixed value instead of flipping.
     */
    private void setTableUnitSelectStatus(TableUnit tableUnit, boolean isSelected) {
        if (isMultiChoiceModel) {
            tableUnitArray[tableUnit.xPosition][tableUnit.yPosition].isSelected = isSelected;
        } else {
            for (int i = 0; i < tableUnitArray.length; i++) {
                for (int j = 0; j < tableUnitArray[i].length; j++) {
                    if (i == tableUnit.xPosition && j == tableUnit.yPosition) {
                        tableUnitArray[tableUnit.xPosition][tableUnit.yPosition].isSelected = isSelected;
                    } else {
                        tableUnitArray[i][j].isSelected = false;
                    }
                }
            }
        }
    }

    //是否至少有一个选择
    public boolean hasTableUnitSelected() {
        if (tableUnitArray.length == 0 || tableUnitArray[0].length == 0) {
            return false;
        }
        for (int i = 0; i < tableUnitArray.length; i++) {
            for (int j = 0; j < tableUnitArray[i].length; j++) {
                if (tableUnitArray[i][j].isSelected) {
                    return true;
                }
            }
        }
        return false;
    }

    //预先选择
    private void toggleTableUnitPreSelectStatus(TableUnit tableUnit) {
        // Same single versus multi-choice rules as toggleTableUnitSelectStatus, applied to
        // isPreSelected.
        if (isMultiChoiceModel) {
            tableUnitArray[tableUnit.xPosition][tableUnit.yPosition].isPreSelected = !tableUnitArray[tableUnit.xPosition][tableUnit.yPosition].isPreSelected;
        } else {
            for (int i = 0; i < tableUnitArray.length; i++) {
                for (int j = 0; j < tableUnitArray[i].length; j++) {
                    if (i == tableUnit.xPosition && j == tableUnit.yPosition) {
                        tableUnitArray[tableUnit.xPosition][tableUnit.yPosition].isPreSelected = !tableUnitArray[tableUnit.xPosition][tableUnit.yPosition].isPreSelected;
                    } else {
                        tableUnitArray[i][j].isPreSelected = false;
                    }
                }
            }
        }
    }

    private void setTableUnitPreSelectStatus(TableUnit tableUnit, boolean isPreSelected) {
        if (isMultiChoiceModel) {
            tableUnitArray[tableUnit.xPosition][tableUnit.yPosition].isPreSelected = isPreSelected;
        } else {
            for (int i = 0; i < tableUnitArray.length; i++) {
                for (int j = 0; j < tableUnitArray[i].length; j++) {
                    if (i == tableUnit.xPosition && j == tableUnit.yPosition) {
                        tableUnitArray[tableUnit.xPosition][tableUnit.yPosition].isPreSelected = isPreSelected;
                    } else {
                        tableUnitArray[i][j].isPreSelected = false;
                    }
                }
            }
        }
    }

    //是否至少有一个预先选择
    public boolean hasTableUnitPreSelected() {
        for (int i = 0; i < tableUnitArray.length; i++) {
            for (int j = 0; j < tableUnitArray[i].length; j++) {
                if (tableUnitArray[i][j].isPreSelected) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Clears both flags on every cell and leaves foucsTableUnit as it is.
     */
    private void clearTableArraySelectStatus() {
        for (int i = 0; i < tableUnitArray.length; i++) {
            for (int j = 0; j < tableUnitArray[i].length; j++) {
                tableUnitArray[i][j].isSelected = false;
                tableUnitArray[i][j].isPreSelected = false;
            }
        }
    }

    /**
     * 整个二维是否至少有一个是递增的，用来对外显示标识.
     */
    public boolean hasIncrementing() {
        // A step above zero counts, the same test setTableUnit uses to choose incremented text.
        if (tableUnitArray.length == 0 || tableUnitArray[0].length == 0) {
            return false;
        }
        for (int i = 0; i < tableUnitArray.length; i++) {
            for (int j = 0; j < tableUnitArray[i].length; j++) {
                if (tableUnitArray[i][j].textEntry.getIncrementing() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any cell has an Excel binding, whereas the Excel getters below look only at the
     * focused cell.
     */
    @Override
    public boolean isExcelAvaliable() {
        if (tableUnitArray.length == 0 || tableUnitArray[0].length == 0) {
            return false;
        }
        for (int i = 0; i < tableUnitArray.length; i++) {
            for (int j = 0; j < tableUnitArray[i].length; j++) {
                if (tableUnitArray[i][j].textEntry.isExcelAvaliable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the focused cell only and returns an empty string when nothing is focused.
     */
    @Override
    public String getBindColumnName() {
        TableTextEntry textEntry = getFoucsTextEntry();
        if (textEntry == null) {
            return "";
        }
        return textEntry.getBindColumnName();
    }

    /**
     * Single mode writes the focused cell's entry; multi-choice mode writes every selected cell
     * and ignores focus. setBindColumnNum, setIncrementing, setTextFont and setTextSetting follow
     * the same rule.
     */
    @Override
    public void setBindColumnName(String bindColumnName) {
        if (!isMultiChoiceModel) {
            TableTextEntry textEntry = getFoucsTextEntry();
            if (textEntry == null) {
                return;
            }
            textEntry.setBindColumnName(bindColumnName);
            return;
        }
        for (int i = 0; i < tableUnitArray.length; i++) {
            for (int j = 0; j < tableUnitArray[i].length; j++) {
                if (tableUnitArray[i][j].isSelected) {
                    tableUnitArray[i][j].textEntry.setBindColumnName(bindColumnName);
                }
            }
        }
    }


    /**
     * Returns -1 when no cell is focused.
     */
    @Override
    public int getBindColumnNum() {
        TableTextEntry textEntry = getFoucsTextEntry();
        if (textEntry == null) {
            return -1;
        }
        return textEntry.getBindColumnNum();
    }

    @Override
    public void setBindColumnNum(int bindColumnNum) {
        if (!isMultiChoiceModel) {
            TableTextEntry textEntry = getFoucsTextEntry();
            if (textEntry == null) {
                return;
            }
            textEntry.setBindColumnNum(bindColumnNum);
            return;
        }
        for (int i = 0; i < tableUnitArray.length; i++) {
            for (int j = 0; j < tableUnitArray[i].length; j++) {
                if (tableUnitArray[i][j].isSelected) {
                    tableUnitArray[i][j].textEntry.setBindColumnNum(bindColumnNum);
                }
            }
        }

    }

    @Override
    public String getExcelDisplay() {
        TableTextEntry textEntry = getFoucsTextEntry();
        if (textEntry == null) {
            return "";
        }
        return textEntry.getExcelDisplay();
    }

    /**
     * Unlike the bind setters, this acts on the focused cell even in multi-choice mode, and
     * clearExcel does the same.
     */
    @Override
    public void setExcelDisplay(String excelDisplay) {
        TableTextEntry textEntry = getFoucsTextEntry();
        if (textEntry == null) {
            return;
        }
        textEntry.setExcelDisplay(excelDisplay);
    }


    @Override
    public void clearExcel() {
        TableTextEntry textEntry = getFoucsTextEntry();
        if (textEntry == null) {
            return;
        }
        textEntry.clearExcel();
    }

    @Override
    public StickerExcelBean getExcelBean() {
        TableTextEntry textEntry = getFoucsTextEntry();
        if (textEntry == null) {
            return null;
        }
        return textEntry.getExcelBean();
    }

    //设置递增步骤
    public void setIncrementing(int incrementing) {
        if (!isMultiChoiceModel) {
            TableTextEntry textEntry = getFoucsTextEntry();
            if (textEntry == null) {
                return;
            }
            textEntry.setIncrementing(incrementing);
            return;
        }
        for (int i = 0; i < tableUnitArray.length; i++) {
            for (int j = 0; j < tableUnitArray[i].length; j++) {
                if (tableUnitArray[i][j].isSelected) {
                    tableUnitArray[i][j].textEntry.setIncrementing(incrementing);
                }
            }
        }
    }

    //设置文字，焦点
    public void setText(String text) {
        // Single mode writes both the cell's entry and the textEntryArray entry, normally the same
        // object. Multi-choice mode writes through the cells, which share their entries with
        // textEntryArray, so updateTemplateInfoForSave sees the change.
        if (!isMultiChoiceModel) {
            if (foucsTableUnit != null) {
                foucsTableUnit.textEntry.text = text;
                textEntryArray[foucsTableUnit.xPosition][foucsTableUnit.yPosition].text = text;
            }
            return;
        }
        for (int i = 0; i < tableUnitArray.length; i++) {
            for (int j = 0; j < tableUnitArray[i].length; j++) {
                if (tableUnitArray[i][j].isSelected) {
                    tableUnitArray[i][j].textEntry.text = text;
                }
            }
        }
    }

    //设置文字类型支持，字体，大小，样式，位置，还有拓展entry里面的一些字体属性字段.
    public void setTextFont(TextFontEntry textEntry) {
        if (!isMultiChoiceModel) {
            if (foucsTableUnit != null) {
                setTableTextEntry(foucsTableUnit.textEntry, textEntry);
            }
            return;
        }
        for (int i = 0; i < tableUnitArray.length; i++) {
            for (int j = 0; j < tableUnitArray[i].length; j++) {
                if (tableUnitArray[i][j].isSelected) {
                    setTableTextEntry(tableUnitArray[i][j].textEntry, textEntry);
                }
            }
        }
    }

    //设置字间距和行间距
    public void setTextSetting(String originWordSpace, String originRowSpace) {
        // Raw strings are stored as given; setTableUnit fills empty values, parses them and clamps
        // negatives on the next build.
        if (!isMultiChoiceModel) {
            if (foucsTableUnit != null) {
                foucsTableUnit.textEntry.spacing = originWordSpace;
                foucsTableUnit.textEntry.lineSpacing = originRowSpace;
            }
            return;
        }
        for (int i = 0; i < tableUnitArray.length; i++) {
            for (int j = 0; j < tableUnitArray[i].length; j++) {
                if (tableUnitArray[i][j].isSelected) {
                    tableUnitArray[i][j].textEntry.spacing = originWordSpace;
                    tableUnitArray[i][j].textEntry.lineSpacing = originRowSpace;
                }
            }
        }
    }

    //设置字体属性
    private void setTableTextEntry(TableTextEntry table, TextFontEntry text) {
        // Copies style fields only, leaving text, spacing, incrementing and the Excel binding
        // alone.
        table.bold = text.bold;
        table.italic = text.italic;
        table.underline = text.underline;
        table.strike = text.strike; //strickthrough
        //字体，有中文字体，和英文字体
        table.fontName = text.fontName;
        table.fontNameEn = text.fontNameEn;
        table.fontSize = text.fontSize;
        //居左，居右，居中
        table.gravity = text.gravity;
        //本地字体的话，必须地址
        table.font = text.font;
    }

    /**
     * Turns the point back by the sticker's rotation about its mapped center, then tests it
     * against rect, which buildTableUnitArray produced in the same unrotated frame that draw uses.
     * Example: with a 90° rotation, the touch is rotated by -90° before the contains check.
     */
    public boolean isInRect(@NonNull float[] pointFs, @NonNull RectF rect) {
        RotationMatrix matrix = new RotationMatrix(getMatrix());
        //1.用最后的真实位置映射计算出当前旋转角度
        float degress = matrix.getRotationDegress();
        //中心点以最后中心点为中心
        PointF rotatePointF = getMappedCenterPoint();
        RotationMatrix tmpMatrix = new RotationMatrix();
        tmpMatrix.setRotate(-degress, rotatePointF.x, rotatePointF.y);
        float a[] = new float[2];
        tmpMatrix.mapPoints(a, pointFs);
        return rect.contains(a[0], a[1]);
    }


    /**
     * Both sizes come from the tag-size bitmap made by the constructor or by the last row or
     * column change.
     */
    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public Sticker setDrawable(@NonNull Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    @NonNull
    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @NonNull
    @Override
    public Sticker setAlpha(int alpha) {
        return null;
    }

    /**
     * Shares context and handler and deep-clones the cells, focus and entries. It then rebuilds
     * the clone's cells from the clone's own entries, so they no longer share TableTextEntry
     * objects with the original. The dimensions match, so adjustTableUnitArray updates the cloned
     * cells in place and their cleared selection flags stay cleared. Reading row 0 needs at least
     * one row.
     */
    @Override
    protected TableSticker clone() throws CloneNotSupportedException {
        TableSticker sticker = (TableSticker) super.clone();
        sticker.context = context;
        sticker.mHandler = mHandler;
        // The cloned focus is a separate object, not one of the clone's cells.
        sticker.foucsTableUnit = cloneTableUnit(foucsTableUnit);
        TableUnit[][] tableUnits = new TableUnit[tableUnitArray.length][tableUnitArray[0].length];
        for (int i = 0; i < tableUnitArray.length; i++) {
            for (int j = 0; j < tableUnitArray[i].length; j++) {
                tableUnits[i][j] = cloneTableUnit(tableUnitArray[i][j]);
            }
        }
        sticker.tableUnitArray = tableUnits;

        TableTextEntry[][] textEntrys = new TableTextEntry[textEntryArray.length][textEntryArray[0].length];
        for (int i = 0; i < textEntryArray.length; i++) {
            for (int j = 0; j < textEntryArray[i].length; j++) {
                textEntrys[i][j] = cloneTableTextEntry(textEntryArray[i][j]);
            }
        }
        sticker.textEntryArray = textEntrys;

        sticker.paint = new Paint(paint);
        sticker.isMultiChoiceModel = isMultiChoiceModel;
        sticker.increaseIndex = increaseIndex;


        Rect rect = new Rect(0, 0, tag.width, tag.height);
        //建立单元格数组
        TableUnit[][] tableUnitArray = buildTableUnitArray(rect, tag.rows, tag.columns, sticker.textEntryArray, tag.columnWidths, tag.rowHeights);
        sticker.tableUnitArray = adjustTableUnitArray(sticker.tableUnitArray, tableUnitArray);
        Bitmap bitmap = buildTableBitmap(rect, sticker.tableUnitArray);
        sticker.drawable = new BitmapDrawable(context.getResources(), bitmap);


        return sticker;
    }

    /**
     * Returns null for null input or when cloning fails.
     */
    private TableUnit cloneTableUnit(TableUnit unit) {
        if (unit == null) {
            return null;
        }
        TableUnit tableUnit = null;
        try {
            tableUnit = unit.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return tableUnit;
    }

    /**
     * Returns null for null input or when cloning fails; in clone a null result leaves that grid
     * slot empty.
     */
    private TableTextEntry cloneTableTextEntry(TableTextEntry entry) {
        if (entry == null) {
            return null;
        }
        TableTextEntry textEntry = null;
        try {
            textEntry = entry.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return textEntry;
    }


    @Override
    public boolean isFreeZoomEnable() {
        return false;
    }
}
