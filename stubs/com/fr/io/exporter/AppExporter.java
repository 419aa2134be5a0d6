// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;

/**
 * Stand-in for the report engine's exporters: each writes a result workbook in one file format.
 */
public abstract class AppExporter {
    public abstract void export(OutputStream out, ResultWorkBook book) throws Exception;

    protected static String cell(String text) {
        return text == null ? "" : text;
    }

    protected static String xml(String text) {
        return cell(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
