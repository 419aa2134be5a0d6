// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.chart.chartattr;

import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.script.Calculator;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Stand-in for the chart engine's chart collection: a plain bar chart of the values given in the
 * form file, each a number or a formula such as $name worked out by the calculator; an unset or
 * non-numeric value is no value (no bar). No chart rendering engine: bars are filled rectangles.
 */
public class ChartCollection {
    public static final Color BAR_COLOR = new Color(0x33, 0x66, 0xCC);

    private final String[] values;

    public ChartCollection(String[] values) {
        this.values = values;
    }

    public String[] getValues() {
        return values;
    }

    public BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator calculator, int width, int height) {
        final double[] values = new double[this.values.length];
        for (int i = 0; i < values.length; i++) {
            try {
                values[i] = Double.parseDouble(String.valueOf(calculator.eval(this.values[i])));
            } catch (NumberFormatException e) {
                // no value: the bar stays 0
            }
        }
        BaseChartPainter painter = new BaseChartPainter() {
            public void paint(Graphics2D g, int w, int h, int resolution, Style style) {
                double max = 0;
                for (double v : values) {
                    max = Math.max(max, v);
                }
                g.setColor(BAR_COLOR);
                for (int i = 0; i < values.length && max > 0; i++) {
                    int barHeight = (int) (values[i] / max * h);
                    g.fillRect(i * w / values.length, h - barHeight, w / values.length - 1, barHeight);
                }
            }
        };
        painter.setWidth(width);
        painter.setHeight(height);
        return painter;
    }
}
