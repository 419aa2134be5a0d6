// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.ResultReport;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the report engine's PDF exporter: one plain PDF page of text lines per sheet
 * (cells separated by " | ", Helvetica; characters outside Latin-1 become "?").
 */
public class PDFExporter extends AppExporter {
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        List<String> objects = new ArrayList<String>();
        int pageCount = book.getReportCount();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pageCount; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pageCount + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pageCount; i++) {
            ResultReport report = book.getResultReport(i);
            StringBuilder text = new StringBuilder("BT /F1 10 Tf 40 800 Td 14 TL");
            for (String[] row : report.getRows()) {
                StringBuilder line = new StringBuilder();
                for (int c = 0; c < row.length; c++) {
                    line.append(c > 0 ? " | " : "").append(cell(row[c]));
                }
                text.append(" (").append(pdfText(line.toString())).append(") Tj T*");
            }
            text.append(" ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        write(pdf, "%PDF-1.4\n");
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = pdf.size();
            write(pdf, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = pdf.size();
        write(pdf, "xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            write(pdf, String.format("%010d 00000 n \n", offset));
        }
        write(pdf, "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
        out.flush();
    }

    private static String pdfText(String s) {
        StringBuilder sb = new StringBuilder();
        for (char ch : s.toCharArray()) {
            sb.append(ch > 255 ? '?' : ch == '(' || ch == ')' || ch == '\\' ? "\\" + ch : String.valueOf(ch));
        }
        return sb.toString();
    }

    private static void write(ByteArrayOutputStream out, String s) throws Exception {
        out.write(s.getBytes("ISO-8859-1"));
    }
}
