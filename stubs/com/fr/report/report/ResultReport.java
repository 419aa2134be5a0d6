// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.report.report;

import java.util.List;

/**
 * Stand-in for the report engine's result sheet: its name and the filled cell texts row by row.
 */
public class ResultReport {
    private String name;
    private List<String[]> rows;

    public ResultReport(String name, List<String[]> rows) {
        this.name = name;
        this.rows = rows;
    }

    public String getName() {
        return name;
    }

    public List<String[]> getRows() {
        return rows;
    }
}
