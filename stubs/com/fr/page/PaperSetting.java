// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.page;

/**
 * Stand-in for the report engine's paper setting: the paper height in pixels at 72 dpi, at which
 * rows go onto the next page.
 */
public class PaperSetting {
    private final int height;

    public PaperSetting(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
