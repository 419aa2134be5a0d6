// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.form.ui.container;

/**
 * Stand-in for the form engine's fit layout (the form body): children fill the body, with a gap
 * between them.
 */
public class WFitLayout extends WLayout {
    private int compInterval;

    public int getCompInterval() {
        return compInterval;
    }

    public void setCompInterval(int compInterval) {
        this.compInterval = compInterval;
    }
}
