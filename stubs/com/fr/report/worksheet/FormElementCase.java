// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.report.worksheet;

import com.fr.base.DynamicUnitList;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSetting;
import com.fr.page.ReportPage;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.stable.unit.FU;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for the report engine's element case of a form: cells on a grid, column widths, row
 * heights and row page breaks. Executing it fills in the parameters: a cell text "=$name" becomes
 * the value of parameter name. No other formulas.
 */
public class FormElementCase {
    private final DynamicUnitList columnWidths = new DynamicUnitList(FU.valueOfPix(72, 72));
    private final DynamicUnitList rowHeights = new DynamicUnitList(FU.valueOfPix(19, 72));
    /**
     * Keyed by row, then column.
     */
    private final Map<Long, DefaultTemplateCellElement> cells = new TreeMap<Long, DefaultTemplateCellElement>();
    private final Set<Integer> rowBreaks = new TreeSet<Integer>();

    public void setColumnWidth(int column, FU width) {
        columnWidths.set(column, width);
    }

    public void setRowHeight(int row, FU height) {
        rowHeights.set(row, height);
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return columnWidths;
    }

    public DynamicUnitList getRowHeightList_DEC() {
        return rowHeights;
    }

    /**
     * Replaces the cell at the same place.
     */
    public void addCellElement(DefaultTemplateCellElement cell) {
        cells.put(((long) cell.getRow() << 32) | cell.getColumn(), cell);
    }

    public Collection<DefaultTemplateCellElement> getCells() {
        return cells.values();
    }

    /**
     * A page starts at this row.
     */
    public void addRowBreak(int row) {
        rowBreaks.add(row);
    }

    public int getRowCount() {
        int count = 0;
        for (DefaultTemplateCellElement c : cells.values()) {
            count = Math.max(count, c.getRow() + c.getRowSpan());
        }
        return count;
    }

    public int getColumnCount() {
        int count = 0;
        for (DefaultTemplateCellElement c : cells.values()) {
            count = Math.max(count, c.getColumn() + c.getColumnSpan());
        }
        return count;
    }

    /**
     * A copy with the parameters filled in.
     */
    public FormElementCase execute(Map<String, Object> parameters) {
        FormElementCase result = new FormElementCase();
        for (int i = 0; i < columnWidths.size(); i++) {
            result.setColumnWidth(i, columnWidths.get(i));
        }
        for (int i = 0; i < rowHeights.size(); i++) {
            result.setRowHeight(i, rowHeights.get(i));
        }
        result.rowBreaks.addAll(rowBreaks);
        for (DefaultTemplateCellElement c : cells.values()) {
            Object value = c.getShowValue();
            if (value instanceof String && ((String) value).startsWith("=$")) {
                value = parameters.get(((String) value).substring(2));
            }
            DefaultTemplateCellElement filled = new DefaultTemplateCellElement(c.getColumn(), c.getRow(), c.getColumnSpan(), c.getRowSpan(), value);
            filled.setStyle(c.getStyle());
            filled.setCellGUIAttr(c.getCellGUIAttr());
            result.addCellElement(filled);
        }
        return result;
    }

    /**
     * The pages of this (executed) case: a new page starts at a row break, or at the row that
     * would pass the paper height.
     */
    public PageSetProvider generateReportPageSet(PaperSetting paper) {
        List<ReportPage> pages = new ArrayList<ReportPage>();
        int rowCount = getRowCount();
        int start = 0;
        long height = 0;
        for (int row = 0; row < rowCount; row++) {
            long rowHeight = rowHeights.get(row).toPixI(72);
            if (row > start && (rowBreaks.contains(row) || height + rowHeight > paper.getHeight())) {
                pages.add(new ReportPage(new ClippedPageProvider(this, start, row)));
                start = row;
                height = 0;
            }
            height += rowHeight;
        }
        if (rowCount > start) {
            pages.add(new ReportPage(new ClippedPageProvider(this, start, rowCount)));
        }
        return new PageSetProvider(pages);
    }
}
