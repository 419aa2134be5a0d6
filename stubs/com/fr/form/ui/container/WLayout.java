// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.form.ui.container;

import com.fr.form.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the form engine's layout: a widget holding child widgets in order.
 */
public abstract class WLayout extends Widget {
    private final List<Widget> widgets = new ArrayList<Widget>();

    public int getWidgetCount() {
        return widgets.size();
    }

    public Widget getWidget(int index) {
        return widgets.get(index);
    }

    public void addWidget(Widget widget) {
        widgets.add(widget);
    }

    public void setWidget(int index, Widget widget) {
        widgets.set(index, widget);
    }

    public void removeWidget(Widget widget) {
        widgets.remove(widget);
    }
}
