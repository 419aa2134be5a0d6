// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.base.chart;

import com.fr.base.Style;

import java.awt.Graphics2D;

/**
 * Stand-in for the chart engine's painter: draws a chart at a size.
 */
public abstract class BaseChartPainter {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public abstract void paint(Graphics2D g, int width, int height, int resolution, Style style);
}
