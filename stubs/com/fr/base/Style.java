// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.base;

/**
 * Stand-in for the report engine's cell style; only the image layout is kept.
 */
public class Style {
    public static final Style DEFAULT_STYLE = new Style(0);

    private final int imageLayout;

    private Style(int imageLayout) {
        this.imageLayout = imageLayout;
    }

    public Style deriveImageLayout(int layout) {
        return new Style(layout);
    }

    public int getImageLayout() {
        return imageLayout;
    }
}
