// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.report.cell.cellattr;

/**
 * Stand-in for the report engine's cell display attributes; the plain forms set none, so it is
 * only carried from cell to cell.
 */
public class CellGUIAttr {
}
