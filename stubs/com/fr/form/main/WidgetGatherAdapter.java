// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.form.main;

import com.fr.form.ui.Widget;

/**
 * Stand-in for the form engine's widget visitor, called by {@link Form#traversalWidget}.
 */
public abstract class WidgetGatherAdapter {
    public abstract void dealWith(Widget widget);

    /**
     * True to visit the hidden cards of card layouts too (the plain forms have none).
     */
    public abstract boolean dealWithAllCards();
}
