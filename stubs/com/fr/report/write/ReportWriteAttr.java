// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.report.write;

import com.fr.main.TemplateWorkBook;
import com.fr.report.report.WriteECReport;
import com.fr.web.core.db.PlatformXDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the report engine's fill-in (write) settings of a sheet: the target table in the
 * platform database. Submitting inserts each filled row after the first (which names the columns).
 */
public class ReportWriteAttr {
    private String table;

    public ReportWriteAttr(String table) {
        this.table = table;
    }

    public void submit(WriteECReport report, TemplateWorkBook book, Map parameters) throws Exception {
        List<String[]> rows = report.getRows();
        if (rows.size() < 2) {
            return;
        }
        String[] columns = rows.get(0);
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            sql.append(i > 0 ? ", " : "").append(columns[i]);
            marks.append(i > 0 ? ", ?" : "?");
        }
        sql.append(") VALUES (").append(marks).append(")");
        Connection conn = PlatformXDB.getDB().createConnection();
        try {
            PreparedStatement ps = conn.prepareStatement(sql.toString());
            for (int r = 1; r < rows.size(); r++) {
                for (int i = 0; i < columns.length; i++) {
                    ps.setString(i + 1, i < rows.get(r).length ? rows.get(r)[i] : null);
                }
                ps.executeUpdate();
            }
            ps.close();
        } finally {
            conn.close();
        }
    }
}
