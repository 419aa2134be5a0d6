// Stand-in for the outside printer (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.print;

import com.fr.base.FRContext;
import com.fr.io.exporter.CSVExporter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Stand-in for printing a result on a printer: the job (the result's rows) is appended to
 * &lt;env&gt;/print/&lt;printer name&gt;.txt instead of going to a device.
 */
public class ReportPrinter {
    public static synchronized void print(ResultWorkBook book, String printerName) throws Exception {
        File file = new File(StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), "print", printerName + ".txt"));
        StableUtils.mkdirs(file.getParentFile());
        OutputStream out = new FileOutputStream(file, true);
        try {
            new CSVExporter().export(out, book);
        } finally {
            out.close();
        }
    }
}
