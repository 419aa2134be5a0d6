// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.form.ui;

/**
 * Stand-in for the form engine's widget border style: its transparency (0 = not set).
 */
public class BorderStyle {
    private final float alpha;

    public BorderStyle(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }
}
