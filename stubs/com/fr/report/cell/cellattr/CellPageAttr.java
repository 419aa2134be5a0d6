// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.report.cell.cellattr;

/**
 * Stand-in for the report engine's cell paging attributes.
 */
public class CellPageAttr {
    private boolean canBreakOnPaginate;
    private boolean repeat;

    public boolean isCanBreakOnPaginate() {
        return canBreakOnPaginate;
    }

    public void setCanBreakOnPaginate(boolean canBreakOnPaginate) {
        this.canBreakOnPaginate = canBreakOnPaginate;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }
}
