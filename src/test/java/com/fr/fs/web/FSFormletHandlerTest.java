/*
 * Runs the formlet handler against form files written into a temporary environment. It checks four
 * things: the static snapshot that generateFRR writes, the parameter list, the executed result
 * workbook, and the position map that traversalWidget builds. Each test reads the written snapshot
 * back with a DOM parser and looks at its attributes and cells. setUp must run first, because it
 * points FRContext at the folder where the forms are read.
 */
package com.fr.fs.web;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.json.JSONArray;
import com.fr.main.workbook.ResultWorkBook;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FSFormletHandlerTest {

    /**
     * The form has one fit layout holding a parameter pane, a 400x200 element case at the origin,
     * and a 300x200 chart at x 400. That makes the content 700 wide and 200 high. The cells refer
     * to $region and to the paper size parameters that generateFRR sets. The chart values mix a
     * constant, $sales and the unset $n.
     */
    private static final String FORM = "<Form><Parameter name=\"region\" value=\"East\"/>"
            + "<Layout type=\"fit\" name=\"body\" interval=\"4\">"
            + "<Layout type=\"parameter\" name=\"para\"/>"
            + "<ElementCase name=\"report0\" x=\"0\" y=\"0\" width=\"400\" height=\"200\" columnWidths=\"80,100\" rowHeights=\"20,30\">"
            + "<Cell column=\"0\" row=\"0\" value=\"Region\"/><Cell column=\"1\" row=\"0\" value=\"=$region\"/>"
            + "<Cell column=\"0\" row=\"1\" value=\"=$_PAPERWIDTH\"/><Cell column=\"1\" row=\"1\" value=\"=$_PAPERHEIGHT\"/>"
            + "</ElementCase>"
            + "<Chart name=\"chart0\" x=\"400\" y=\"0\" width=\"300\" height=\"200\" background=\"#FF0000\" borderAlpha=\"0.5\" values=\"2,$sales,$n\"/>"
            + "</Layout></Form>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Forms are written under reportlets in this root, so a bare name such as demo.frm is
        // found there.
        FRContext.setCurrentEnv(new Env(tmp.getRoot().getPath()));
        writeForm("demo.frm", FORM);
    }

    @Test
    public void generateFRRWritesTheStaticSnapshot() throws Exception {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("region", "East");
        parameters.put("sales", 4);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Besides writing the snapshot, generateFRR adds the paper size and the fit flag to the
        // map it is given.
        FSFormletHandler.generateFRR(out, "demo.frm", parameters);

        // content 700x200 scaled to a width of 1800
        assertEquals(514, parameters.get("_PAPERHEIGHT"));
        assertEquals(Boolean.TRUE, parameters.get("__FIT__"));
        assertEquals(1800, parameters.get("_PAPERWIDTH"));

        Element form = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
        assertEquals("3", ((Element) form.getElementsByTagName("ReportFitAttr").item(0)).getAttribute("fitStateInPC"));
        // The snapshot is flattened into a single layout with no spacing, and it holds no Chart
        // elements, because each chart is written as an element case.
        NodeList layouts = form.getElementsByTagName("Layout");
        assertEquals(1, layouts.getLength());
        assertEquals("0", ((Element) layouts.item(0)).getAttribute("interval"));
        assertEquals(0, form.getElementsByTagName("Chart").getLength());

        Element report = elementCase(form, "report0");
        // The cells are evaluated with the parameters: $region gives East, and the paper size
        // entries give 1800 and 514.
        assertEquals("Region East 1800 514", cellValues(report));

        Element chart = elementCase(form, "chart0");
        assertEquals("400 0 300 200", chart.getAttribute("x") + " " + chart.getAttribute("y") + " "
                + chart.getAttribute("width") + " " + chart.getAttribute("height"));
        // 300 x 200 pixels at 96 dpi in the one cell, written at 72 dpi
        assertEquals("225", chart.getAttribute("columnWidths"));
        // 200 × 72 / 96 = 150, just as 300 × 72 / 96 = 225 above.
        assertEquals("150", chart.getAttribute("rowHeights"));
        Element cell = (Element) chart.getElementsByTagName("Cell").item(0);
        // The chart case holds a single cell whose image attribute is the rendered chart in
        // Base64, at the chart's pixel size.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(cell.getAttribute("image"))));
        assertEquals(300, image.getWidth());
        assertEquals(200, image.getHeight());
        // bars of 2, $sales = 4 and unset $n (none) over the half transparent red background
        int background = image.getRGB(10, 10);
        assertEquals(0xFF0000, background & 0xFFFFFF);
        // An alpha of 0.5 × 255 = 127.5, so 127 to 129 is accepted around 128.
        assertTrue(Math.abs((background >>> 24) - 128) <= 1);
        // Point (10,150) lies low in the first slot, so the bar of 2 covers it. Point (160,10)
        // lies near the top of the middle slot, which only the bar of 4 reaches. Point (250,150)
        // lies in the third slot, which stays background because $n has no value.
        assertEquals(ChartCollection.BAR_COLOR.getRGB(), image.getRGB(10, 150));
        assertEquals(ChartCollection.BAR_COLOR.getRGB(), image.getRGB(160, 10));
        assertEquals(background, image.getRGB(250, 150));
    }

    @Test
    public void generateFRRWritesNothingForAMissingForm() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Map<String, Object> parameters = new HashMap<String, Object>();
        FSFormletHandler.generateFRR(out, "missing.frm", parameters);
        // A form that can't be read yields no bytes, and the map is left untouched.
        assertEquals(0, out.size());
        assertTrue(parameters.isEmpty());
    }

    @Test
    public void pagesOfAnElementCaseAreStackedWithTheirRowHeights() throws Exception {
        // There are five rows of heights 10 to 50, with a row break at 3, so the report has two
        // pages.
        writeForm("pages.frm", "<Form><Layout type=\"fit\" name=\"body\">"
                + "<ElementCase name=\"report0\" x=\"0\" y=\"0\" width=\"100\" height=\"100\" rowHeights=\"10,20,30,40,50\" rowBreaks=\"3\">"
                + "<Cell column=\"0\" row=\"0\" value=\"a\"/><Cell column=\"0\" row=\"2\" value=\"c\"/><Cell column=\"0\" row=\"4\" value=\"e\"/>"
                + "</ElementCase></Layout></Form>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FSFormletHandler.generateFRR(out, "pages.frm", new HashMap<String, Object>());
        Element form = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
        Element report = elementCase(form, "report0");
        // pages of 3 and 2 rows: the second page's heights and cells both start at row 3
        assertEquals("10,20,30,40,50", report.getAttribute("rowHeights"));
        // Cells are joined with single spaces, so each double space is a row-1 or row-3 cell that
        // carries an empty value.
        assertEquals("a  c  e", cellValues(report));
    }

    @Test
    public void getFormParametersGivesTheFormsParametersAsJSON() throws Exception {
        // The Parameter elements of the form become JSON objects with name and value.
        JSONArray parameters = FSFormletHandler.getFormParameters("demo.frm");
        assertEquals(1, parameters.length());
        assertEquals("region", parameters.getJSONObject(0).optString("name"));
        assertEquals("East", parameters.getJSONObject(0).optString("value"));

        writeForm("plain.frm", "<Form><Layout type=\"fit\" name=\"body\"/></Form>");
        assertEquals(0, FSFormletHandler.getFormParameters("plain.frm").length());
        // A missing form gives an empty array rather than an error.
        assertEquals(0, FSFormletHandler.getFormParameters("missing.frm").length());
    }

    @Test
    public void executeFormRunsTheElementCasesIntoAResultWorkBook() {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("region", "West");
        // Only element cases become reports, so chart0 adds none. The West passed in overrides the
        // form's default East.
        ResultWorkBook book = FSFormletHandler.executeForm("demo.frm", parameters);
        assertEquals(1, book.getReportCount());
        assertEquals("report0", book.getResultReport(0).getName());
        assertEquals(Arrays.asList("Region", "West"), Arrays.asList(book.getResultReport(0).getRows().get(0)));
        // an unreadable form gives no book, which the scheduled form run takes as a failed run
        assertNull(FSFormletHandler.executeForm("missing.frm", parameters));
    }

    @Test
    public void traversalWidgetAddsNestedOffsetsAndKeepsTheFirstEntry() throws Exception {
        writeForm("nested.frm", "<Form><Layout type=\"absolute\" name=\"body\">"
                + "<Layout type=\"absolute\" name=\"inner\" x=\"10\" y=\"20\" width=\"500\" height=\"500\">"
                + "<Chart name=\"c\" x=\"5\" y=\"5\" width=\"100\" height=\"50\" values=\"1\"/></Layout>"
                + "<Chart name=\"c\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" values=\"1\"/></Layout></Form>");
        // The map is filled by widget name, with each rectangle offset by its enclosing
        // containers, starting from the empty rectangle passed in.
        Map<String, Rectangle> position = new HashMap<String, Rectangle>();
        FSFormletHandler.traversalWidget(com.fr.form.main.FormIO.readForm(FRContext.getCurrentEnv(), "nested.frm").getContainer(),
                position, new Rectangle());
        // inner at (10,20) plus the chart at (5,5) gives (15,25). The later body-level "c" at
        // (0,0) does not replace the first entry.
        assertEquals(new Rectangle(15, 25, 100, 50), position.get("c"));
        assertEquals(new Rectangle(10, 20, 500, 500), position.get("inner"));
        assertEquals(new Rectangle(), position.get("body"));
        // the snapshot keeps the chart's place in its own layout
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FSFormletHandler.generateFRR(out, "nested.frm", new HashMap<String, Object>());
        Element c = elementCase(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement(), "c");
        // The snapshot writes the chart's coordinates within its own layout, 5,5, not the summed
        // 15,25.
        assertEquals("5 5", c.getAttribute("x") + " " + c.getAttribute("y"));
    }

    private void writeForm(String name, String xml) throws Exception {
        // Creates the reportlets folder when it is missing and writes the XML as UTF-8.
        File file = new File(tmp.getRoot(), "reportlets/" + name);
        file.getParentFile().mkdirs();
        Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        w.write(xml);
        w.close();
    }

    /**
     * Returns the first ElementCase with that name anywhere in the document. The AssertionError
     * fails the test when there is none.
     */
    private static Element elementCase(Element form, String name) {
        NodeList cases = form.getElementsByTagName("ElementCase");
        for (int i = 0; i < cases.getLength(); i++) {
            if (name.equals(((Element) cases.item(i)).getAttribute("name"))) {
                return (Element) cases.item(i);
            }
        }
        throw new AssertionError("no element case " + name);
    }

    private static String cellValues(Element elementCase) {
        StringBuilder sb = new StringBuilder();
        NodeList cells = elementCase.getElementsByTagName("Cell");
        for (int i = 0; i < cells.getLength(); i++) {
            // A cell without a value attribute adds "", because DOM getAttribute returns an empty
            // string for an absent attribute.
            sb.append(i == 0 ? "" : " ").append(((Element) cells.item(i)).getAttribute("value"));
        }
        return sb.toString();
    }
}
