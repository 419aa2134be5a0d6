// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.form.main;

import com.fr.base.Parameter;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.form.ui.Widget;
import com.fr.form.ui.container.WAbsoluteLayout;
import com.fr.form.ui.container.WLayout;
import com.fr.report.worksheet.FormElementCase;
import com.fr.stable.fun.impl.AbstractReportFitAttr;
import com.fr.web.core.FormSessionIDInfor;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the form engine's form (dashboard) template: a body layout of widgets, the form's
 * parameters and its fit setting. Read and written by {@link FormIO}.
 */
public class Form {
    private final WLayout container;
    private final Parameter[] parameters;
    private AbstractReportFitAttr fitAttr;

    public Form(WLayout container, Parameter[] parameters) {
        this.container = container;
        this.parameters = parameters;
    }

    public WLayout getContainer() {
        return container;
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    AbstractReportFitAttr getFitAttr() {
        return fitAttr;
    }

    public void setFitAttr(AbstractReportFitAttr fitAttr) {
        this.fitAttr = fitAttr;
    }

    /**
     * The first widget of that name, or null.
     */
    public Widget getWidgetByName(final String name) {
        final List<Widget> found = new ArrayList<Widget>();
        traversalWidget(container, new WidgetGatherAdapter() {
            public void dealWith(Widget widget) {
                if (name.equals(widget.getWidgetName())) {
                    found.add(widget);
                }
            }

            public boolean dealWithAllCards() {
                return true;
            }
        }, Widget.class);
        return found.isEmpty() ? null : found.get(0);
    }

    public FormElementCase getElementCaseByName(String name) {
        Widget widget = getWidgetByName(name);
        return widget instanceof ElementCaseEditor ? ((ElementCaseEditor) widget).getElementCase() : null;
    }

    /**
     * Runs every element case with the parameters and keeps the results in the session.
     */
    public void executeElementCases(final FormSessionIDInfor infor, final Map<String, Object> parameters) {
        traversalWidget(container, new WidgetGatherAdapter() {
            public void dealWith(Widget widget) {
                ElementCaseEditor editor = (ElementCaseEditor) widget;
                infor.putElementCaseResult(editor.getWidgetName(), editor.getElementCase().execute(parameters));
            }

            public boolean dealWithAllCards() {
                return true;
            }
        }, ElementCaseEditor.class);
    }

    public void export(OutputStream out) throws Exception {
        FormIO.writeForm(this, out);
    }

    /**
     * Visits each widget of the tree that is of the filter type (bounds wrappers are looked
     * through). The children are listed before they are visited, so the visitor may replace them.
     */
    public static void traversalWidget(Widget root, WidgetGatherAdapter visitor, Class<?> filter) {
        Widget widget = unwrap(root);
        if (filter.isInstance(widget)) {
            visitor.dealWith(widget);
        }
        if (widget instanceof WLayout) {
            WLayout layout = (WLayout) widget;
            List<Widget> children = new ArrayList<Widget>();
            for (int i = 0; i < layout.getWidgetCount(); i++) {
                children.add(layout.getWidget(i));
            }
            for (Widget child : children) {
                traversalWidget(child, visitor, filter);
            }
        }
    }

    /**
     * Puts the bounds widget in the place of the widget with the same name as its inner widget,
     * keeping that widget's bounds in its own layout if it had any.
     */
    public static void replaceBoundsWidget(WLayout container, WAbsoluteLayout.BoundsWidget bw) {
        String name = bw.getWidget().getWidgetName();
        for (int i = 0; i < container.getWidgetCount(); i++) {
            Widget child = unwrap(container.getWidget(i));
            if (name.equals(child.getWidgetName())) {
                Widget old = container.getWidget(i);
                container.setWidget(i, old instanceof WAbsoluteLayout.BoundsWidget
                        ? new WAbsoluteLayout.BoundsWidget(bw.getWidget(), ((WAbsoluteLayout.BoundsWidget) old).getBounds()) : bw);
                return;
            }
            if (child instanceof WLayout) {
                replaceBoundsWidget((WLayout) child, bw);
            }
        }
    }

    static Widget unwrap(Widget widget) {
        return widget instanceof WAbsoluteLayout.BoundsWidget ? ((WAbsoluteLayout.BoundsWidget) widget).getWidget() : widget;
    }
}
