// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.chart.chartattr;

import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the chart engine's painter of already drawn charts: it draws its named images
 * stretched over the given size.
 */
public class ChartPainter extends BaseChartPainter {
    private final Map<String, BufferedImage> glyphs = new LinkedHashMap<String, BufferedImage>();

    public void addNamedGlyph(String name, BufferedImage image) {
        glyphs.put(name, image);
    }

    public void paint(Graphics2D g, int width, int height, int resolution, Style style) {
        for (BufferedImage image : glyphs.values()) {
            g.drawImage(image, 0, 0, width, height, null);
        }
    }
}
