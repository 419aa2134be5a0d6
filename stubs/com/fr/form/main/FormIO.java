// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.form.main;

import com.fr.base.Env;
import com.fr.base.Parameter;
import com.fr.base.chart.BaseChartPainter;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.form.ui.BorderStyle;
import com.fr.form.ui.ChartEditor;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.form.ui.Widget;
import com.fr.form.ui.container.WAbsoluteLayout;
import com.fr.form.ui.container.WFitLayout;
import com.fr.form.ui.container.WLayout;
import com.fr.form.ui.container.WParameterLayout;
import com.fr.general.Background;
import com.fr.general.ColorBackground;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.FormElementCase;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.XMLPrintWriter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for the form engine's reader and writer of form files. The plain form file under
 * reportlets/ is XML:
 * <pre>
 * &lt;Form&gt;
 *   &lt;Parameter name="region" value="East"/&gt;
 *   &lt;Layout type="fit" name="body" interval="4"&gt;          (type fit, absolute or parameter)
 *     &lt;Layout type="parameter" name="para"/&gt;
 *     &lt;ElementCase name="report0" x="0" y="0" width="400" height="200" background="#FFFFFF"
 *         columnWidths="80,100" rowHeights="20,20" rowBreaks="5"&gt;        (pixels at 72 dpi)
 *       &lt;Cell column="0" row="0" columnSpan="1" rowSpan="1" value="=$region"/&gt;
 *     &lt;/ElementCase&gt;
 *     &lt;Chart name="chart0" x="400" y="0" width="300" height="200" background="#FFFFFF"
 *         borderAlpha="0.5" values="3,$sales,2"/&gt;       (numbers or $parameter)
 *   &lt;/Layout&gt;
 * &lt;/Form&gt;
 * </pre>
 * A widget with x, y, width and height sits in its layout at those bounds; the parameter layout
 * has none (it is held as it is, above the body's placed widgets). {@link Form#export}
 * writes the same format, with the fit setting, and images (and charts held in cells) as
 * base64 PNG in a cell's image attribute.
 */
public class FormIO {
    private static final int DPI = 72;

    /**
     * The form at reportlets/path of the environment, or null when there is no such file.
     */
    public static Form readForm(Env env, String path) throws Exception {
        File file = new File(new File(env.getPath(), "reportlets"), path);
        if (!file.isFile()) {
            return null;
        }
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        List<Parameter> parameters = new ArrayList<Parameter>();
        WLayout container = null;
        for (Element e : children(root)) {
            if ("Parameter".equals(e.getTagName())) {
                parameters.add(new Parameter(e.getAttribute("name"), e.getAttribute("value")));
            } else if ("Layout".equals(e.getTagName()) && container == null) {
                container = (WLayout) readWidget(e);
            }
        }
        if (container == null) {
            throw new IllegalArgumentException("no layout in form " + path);
        }
        return new Form(container, parameters.toArray(new Parameter[0]));
    }

    /**
     * The bounds of the body's placed widgets, in pixels.
     */
    public static Rectangle getContentRect(Form form) {
        Rectangle rect = null;
        WLayout container = form.getContainer();
        for (int i = 0; i < container.getWidgetCount(); i++) {
            if (container.getWidget(i) instanceof WAbsoluteLayout.BoundsWidget) {
                Rectangle b = ((WAbsoluteLayout.BoundsWidget) container.getWidget(i)).getBounds();
                rect = rect == null ? new Rectangle(b) : rect.union(b);
            }
        }
        return rect == null ? new Rectangle() : rect;
    }

    private static Widget readWidget(Element e) {
        Widget widget;
        Background background = e.hasAttribute("background") ? new ColorBackground(Color.decode(e.getAttribute("background"))) : null;
        if ("Layout".equals(e.getTagName())) {
            String type = e.getAttribute("type");
            WLayout layout = "fit".equals(type) ? new WFitLayout() : "parameter".equals(type) ? new WParameterLayout() : new WAbsoluteLayout();
            if (layout instanceof WFitLayout) {
                ((WFitLayout) layout).setCompInterval(intAttr(e, "interval"));
            }
            for (Element child : children(e)) {
                layout.addWidget(readWidget(child));
            }
            widget = layout;
        } else if ("ElementCase".equals(e.getTagName())) {
            ElementCaseEditor editor = new ElementCaseEditor();
            editor.setBackground(background);
            editor.setElementCase(readElementCase(e));
            widget = editor;
        } else if ("Chart".equals(e.getTagName())) {
            float alpha = e.hasAttribute("borderAlpha") ? Float.parseFloat(e.getAttribute("borderAlpha")) : 1;
            widget = new ChartEditor(background, new BorderStyle(alpha), new ChartCollection(e.getAttribute("values").split(",")));
        } else {
            throw new IllegalArgumentException("unknown widget " + e.getTagName());
        }
        widget.setWidgetName(e.getAttribute("name"));
        if (e.hasAttribute("x")) {
            return new WAbsoluteLayout.BoundsWidget(widget, new Rectangle(intAttr(e, "x"), intAttr(e, "y"), intAttr(e, "width"), intAttr(e, "height")));
        }
        return widget;
    }

    private static FormElementCase readElementCase(Element e) {
        FormElementCase ec = new FormElementCase();
        int[] widths = intList(e.getAttribute("columnWidths"));
        for (int i = 0; i < widths.length; i++) {
            ec.setColumnWidth(i, FU.valueOfPix(widths[i], DPI));
        }
        int[] heights = intList(e.getAttribute("rowHeights"));
        for (int i = 0; i < heights.length; i++) {
            ec.setRowHeight(i, FU.valueOfPix(heights[i], DPI));
        }
        for (int row : intList(e.getAttribute("rowBreaks"))) {
            ec.addRowBreak(row);
        }
        for (Element c : children(e)) {
            int columnSpan = c.hasAttribute("columnSpan") ? intAttr(c, "columnSpan") : 1;
            int rowSpan = c.hasAttribute("rowSpan") ? intAttr(c, "rowSpan") : 1;
            ec.addCellElement(new DefaultTemplateCellElement(intAttr(c, "column"), intAttr(c, "row"), columnSpan, rowSpan, c.getAttribute("value")));
        }
        return ec;
    }

    static void writeForm(Form form, OutputStream out) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Form");
        for (Parameter p : form.getParameters()) {
            writer.startTAG("Parameter").attr("name", p.getName()).attr("value", String.valueOf(p.getValue())).end();
        }
        if (form.getFitAttr() != null) {
            form.getFitAttr().writeXML(writer);
        }
        writeWidget(writer, form.getContainer());
        writer.end();
        writer.flush();
    }

    private static void writeWidget(XMLPrintWriter writer, Widget widget) throws Exception {
        Widget inner = Form.unwrap(widget);
        Background background = null;
        if (inner instanceof WLayout) {
            writer.startTAG("Layout").attr("type", inner instanceof WFitLayout ? "fit" : inner instanceof WParameterLayout ? "parameter" : "absolute");
            if (inner instanceof WFitLayout) {
                writer.attr("interval", ((WFitLayout) inner).getCompInterval());
            }
        } else if (inner instanceof ElementCaseEditor) {
            ElementCaseEditor editor = (ElementCaseEditor) inner;
            writer.startTAG("ElementCase");
            if (editor.getHorizontalAttr() != null) {
                writer.attr("horizontalAttr", editor.getHorizontalAttr().name()).attr("verticalAttr", editor.getVerticalAttr().name());
            }
            background = editor.getBackground();
        } else {
            ChartEditor chart = (ChartEditor) inner;
            StringBuilder values = new StringBuilder();
            for (String v : chart.getChartCollection().getValues()) {
                values.append(values.length() == 0 ? "" : ",").append(v);
            }
            writer.startTAG("Chart").attr("borderAlpha", String.valueOf(chart.getBorderStyle().getAlpha())).attr("values", values.toString());
            background = chart.getBackground();
        }
        writer.attr("name", inner.getWidgetName());
        if (widget instanceof WAbsoluteLayout.BoundsWidget) {
            Rectangle b = ((WAbsoluteLayout.BoundsWidget) widget).getBounds();
            writer.attr("x", b.x).attr("y", b.y).attr("width", b.width).attr("height", b.height);
        }
        if (background instanceof ColorBackground) {
            writer.attr("background", String.format("#%06X", ((ColorBackground) background).getColor().getRGB() & 0xFFFFFF));
        }
        if (inner instanceof WLayout) {
            for (int i = 0; i < ((WLayout) inner).getWidgetCount(); i++) {
                writeWidget(writer, ((WLayout) inner).getWidget(i));
            }
        } else if (inner instanceof ElementCaseEditor) {
            writeElementCase(writer, ((ElementCaseEditor) inner).getElementCase());
        }
        writer.end();
    }

    private static void writeElementCase(XMLPrintWriter writer, FormElementCase ec) throws Exception {
        StringBuilder widths = new StringBuilder();
        for (int i = 0; i < ec.getColumnWidthList_DEC().size(); i++) {
            widths.append(i == 0 ? "" : ",").append(ec.getColumnWidthList_DEC().get(i).toPixI(DPI));
        }
        StringBuilder heights = new StringBuilder();
        for (int i = 0; i < ec.getRowHeightList_DEC().size(); i++) {
            heights.append(i == 0 ? "" : ",").append(ec.getRowHeightList_DEC().get(i).toPixI(DPI));
        }
        writer.attr("columnWidths", widths.toString()).attr("rowHeights", heights.toString());
        for (DefaultTemplateCellElement c : ec.getCells()) {
            writer.startTAG("Cell").attr("column", c.getColumn()).attr("row", c.getRow())
                    .attr("columnSpan", c.getColumnSpan()).attr("rowSpan", c.getRowSpan());
            Object value = c.getShowValue();
            if (value instanceof BaseChartPainter) {
                BaseChartPainter painter = (BaseChartPainter) value;
                BufferedImage image = new BufferedImage(painter.getWidth(), painter.getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = image.createGraphics();
                painter.paint(g, painter.getWidth(), painter.getHeight(), 96, c.getStyle());
                g.dispose();
                value = image;
            }
            if (value instanceof BufferedImage) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write((BufferedImage) value, "png", png);
                writer.attr("image", Base64.getEncoder().encodeToString(png.toByteArray()));
            } else if (value != null) {
                writer.attr("value", String.valueOf(value));
            }
            if (c.getStyle() != null && c.getStyle().getImageLayout() != 0) {
                writer.attr("imageLayout", c.getStyle().getImageLayout());
            }
            if (c.getCellPageAttr() != null) {
                writer.attr("canBreakOnPaginate", c.getCellPageAttr().isCanBreakOnPaginate()).attr("repeat", c.getCellPageAttr().isRepeat());
            }
            writer.end();
        }
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static int intAttr(Element e, String name) {
        return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name).trim()) : 0;
    }

    private static int[] intList(String text) {
        if (text.trim().length() == 0) {
            return new int[0];
        }
        String[] items = text.split(",");
        int[] values = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            values[i] = Integer.parseInt(items[i].trim());
        }
        return values;
    }
}
