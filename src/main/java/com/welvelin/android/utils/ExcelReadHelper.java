package com.welvelin.android.utils;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads cell texts from an .xls or .xlsx file, one sheet and one current row at a time. Row 0
 * holds the column titles; the data rows follow.
 */
public class ExcelReadHelper {

    /**
     * Any failure to open, read or close the file.
     */
    public static class ExcelException extends Exception {
        public ExcelException(String message) {
            super(message);
        }

        public ExcelException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private Workbook workbook;
    private Sheet sheet;
    private int sheetIndex;
    private int row;
    // Cells are shown as the spreadsheet shows them, e.g. 12 rather than 12.0, with formulas
    // evaluated.
    private final DataFormatter formatter = new DataFormatter();
    private FormulaEvaluator evaluator;

    /**
     * Opens the file read-only (WorkbookFactory picks HSSF or XSSF from its content) and selects
     * the first sheet.
     */
    public ExcelReadHelper(File file) throws ExcelException {
        try {
            // Read-only, so closing never writes back into the user's file.
            workbook = WorkbookFactory.create(file, null, true);
        } catch (Exception e) {
            throw new ExcelException("Cannot open " + file, e);
        }
        evaluator = workbook.getCreationHelper().createFormulaEvaluator();
        setSheetAt(0);
    }

    public void close() throws ExcelException {
        try {
            workbook.close();
        } catch (IOException e) {
            throw new ExcelException("Cannot close the workbook", e);
        }
    }

    public void setSheetAt(int index) throws ExcelException {
        if (index < 0 || index >= workbook.getNumberOfSheets()) {
            throw new ExcelException("No sheet at " + index);
        }
        sheet = workbook.getSheetAt(index);
        sheetIndex = index;
        row = 0;
    }

    public void setSheetByLabel(String label) throws ExcelException {
        int index = label == null ? -1 : workbook.getSheetIndex(label);
        if (index < 0) {
            throw new ExcelException("No sheet named " + label);
        }
        setSheetAt(index);
    }

    public String getSheetLabel() {
        return sheet.getSheetName();
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public ArrayList<String> getSheetList() {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            names.add(workbook.getSheetName(i));
        }
        return names;
    }

    /**
     * The number of data rows. Row 0 is the title row, so this equals the last row's index and
     * rows 1 up to it hold data.
     */
    public int getNumberOfRows() {
        return Math.max(sheet.getLastRowNum(), 0);
    }

    /**
     * Sets the row that getValue reads.
     */
    public void setRow(int row) {
        this.row = row;
    }

    public String getValue(int column) {
        return getValueAt(row, column);
    }

    /**
     * A missing row or cell reads as "".
     */
    public String getValueAt(int row, int column) {
        Row sheetRow = row < 0 ? null : sheet.getRow(row);
        if (sheetRow == null || column < 0) {
            return "";
        }
        Cell cell = sheetRow.getCell(column);
        if (cell == null) {
            return "";
        }
        return formatter.formatCellValue(cell, evaluator);
    }

    /**
     * Every cell of one row, so that a list position is the cell's column number; blank cells
     * read as "".
     */
    public ArrayList<String> getValueList(int row) {
        ArrayList<String> values = new ArrayList<>();
        Row sheetRow = row < 0 ? null : sheet.getRow(row);
        if (sheetRow != null) {
            for (int i = 0; i < sheetRow.getLastCellNum(); i++) {
                values.add(getValueAt(row, i));
            }
        }
        return values;
    }
}
