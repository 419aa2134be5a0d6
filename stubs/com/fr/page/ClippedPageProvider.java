// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.FormElementCase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the report engine's clipped page: rows [startRow, endRow) of an executed element
 * case, all columns, cells moved to page rows, sizes in pixels at 72 dpi.
 */
public class ClippedPageProvider {
    private static final int DPI = 72;

    private final FormElementCase elementCase;
    private final int startRow;
    private final int endRow;

    public ClippedPageProvider(FormElementCase elementCase, int startRow, int endRow) {
        this.elementCase = elementCase;
        this.startRow = startRow;
        this.endRow = endRow;
    }

    public int getRowCount() {
        return endRow - startRow;
    }

    public int getColumnCount() {
        return elementCase.getColumnCount();
    }

    public Iterator cellIterator() {
        List<CellElement> cells = new ArrayList<CellElement>();
        for (DefaultTemplateCellElement c : elementCase.getCells()) {
            if (c.getRow() >= startRow && c.getRow() < endRow) {
                DefaultTemplateCellElement copy = new DefaultTemplateCellElement(c.getColumn(), c.getRow() - startRow,
                        c.getColumnSpan(), Math.min(c.getRowSpan(), endRow - c.getRow()), c.getShowValue());
                copy.setStyle(c.getStyle());
                copy.setCellGUIAttr(c.getCellGUIAttr());
                cells.add(copy);
            }
        }
        return cells.iterator();
    }

    public DynamicNumberList getColumnWidthDynamicPixList() {
        int[] pix = new int[getColumnCount()];
        for (int i = 0; i < pix.length; i++) {
            pix[i] = elementCase.getColumnWidthList_DEC().get(i).toPixI(DPI);
        }
        return new DynamicNumberList(pix);
    }

    public DynamicNumberList getRowHeightDynamicPixList() {
        int[] pix = new int[getRowCount()];
        for (int i = 0; i < pix.length; i++) {
            pix[i] = elementCase.getRowHeightList_DEC().get(startRow + i).toPixI(DPI);
        }
        return new DynamicNumberList(pix);
    }
}
