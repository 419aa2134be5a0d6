// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.main.workbook;

import com.fr.report.report.WriteECReport;

/**
 * Stand-in for the report engine's fill-in (write) result workbook (the "write" actor's result).
 */
public class WriteWorkBook extends ResultWorkBook {
    public WriteECReport getWriteReport(int index) {
        return (WriteECReport) getResultReport(index);
    }
}
