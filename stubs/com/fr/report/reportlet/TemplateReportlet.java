// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.report.reportlet;

import com.fr.base.FRContext;
import com.fr.main.TemplateWorkBook;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.web.WebletException;
import com.fr.web.request.ReportletRequest;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the report engine's template reportlet. It reads the plainest template file,
 * reportlets/&lt;path&gt; in the environment: XML whose Report elements hold C cells
 * (attributes c, r; the text is the cell), with an optional ReportWriteAttr table="...".
 */
public class TemplateReportlet {
    private String path;

    public TemplateReportlet(String path) {
        this.path = path;
    }

    public TemplateWorkBook createReport(ReportletRequest request) throws WebletException {
        File file = new File(new File(FRContext.getCurrentEnv().getPath(), "reportlets"), path);
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            TemplateWorkBook book = new TemplateWorkBook();
            NodeList reports = doc.getElementsByTagName("Report");
            if (reports.getLength() == 0) {
                book.addReport(readSheet(doc.getDocumentElement(), "sheet1"));
            }
            for (int i = 0; i < reports.getLength(); i++) {
                Element report = (Element) reports.item(i);
                book.addReport(readSheet(report, report.hasAttribute("name") ? report.getAttribute("name") : "sheet" + (i + 1)));
            }
            return book;
        } catch (Exception e) {
            throw new WebletException(path + ": " + e.getMessage());
        }
    }

    private static WorkSheet readSheet(Element report, String name) {
        NodeList cells = report.getElementsByTagName("C");
        List<String[]> rows = new ArrayList<String[]>();
        int columnCount = 0;
        for (int i = 0; i < cells.getLength(); i++) {
            columnCount = Math.max(columnCount, intAttr((Element) cells.item(i), "c") + 1);
        }
        for (int i = 0; i < cells.getLength(); i++) {
            Element cell = (Element) cells.item(i);
            int r = intAttr(cell, "r");
            while (rows.size() <= r) {
                rows.add(new String[columnCount]);
            }
            rows.get(r)[intAttr(cell, "c")] = cell.getTextContent().trim();
        }
        WorkSheet sheet = new WorkSheet(name, rows);
        NodeList writeAttrs = report.getElementsByTagName("ReportWriteAttr");
        if (writeAttrs.getLength() > 0) {
            sheet.addAttribute("ReportWriteAttr", new ReportWriteAttr(((Element) writeAttrs.item(0)).getAttribute("table")));
        }
        return sheet;
    }

    private static int intAttr(Element e, String name) {
        String value = e.getAttribute(name);
        return value.length() == 0 ? 0 : Integer.parseInt(value);
    }
}
