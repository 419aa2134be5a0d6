// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.general;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * Stand-in for the report engine's plain colour background.
 */
public class ColorBackground extends Background {
    private final Color color;

    public ColorBackground(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void paint(Graphics g, Shape shape) {
        g.setColor(color);
        ((Graphics2D) g).fill(shape);
    }
}
