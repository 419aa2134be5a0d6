// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.report.report;

import java.util.List;

/**
 * Stand-in for the report engine's fill-in result sheet; its rows are what gets submitted.
 */
public class WriteECReport extends ResultReport {
    public WriteECReport(String name, List<String[]> rows) {
        super(name, rows);
    }
}
