// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.report.cell.cellattr.CellGUIAttr;

/**
 * Stand-in for the report engine's cell: its place, span, shown value and style.
 */
public interface CellElement {
    int getColumn();

    int getRow();

    int getColumnSpan();

    int getRowSpan();

    Object getShowValue();

    Style getStyle();

    CellGUIAttr getCellGUIAttr();
}
