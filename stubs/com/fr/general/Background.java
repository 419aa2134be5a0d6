// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.general;

import java.awt.Graphics;
import java.awt.Shape;

/**
 * Stand-in for the report engine's background: something painted into a shape.
 */
public abstract class Background {
    public abstract void paint(Graphics g, Shape shape);
}
