// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.form.ui;

/**
 * Stand-in for the form engine's widget: a named part of a form (layout, element case, chart).
 */
public abstract class Widget {
    private String widgetName;

    public String getWidgetName() {
        return widgetName;
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    /**
     * True when this widget is an instance of one of the types.
     */
    public boolean acceptType(Class<?>... types) {
        for (Class<?> type : types) {
            if (type.isInstance(this)) {
                return true;
            }
        }
        return false;
    }
}
