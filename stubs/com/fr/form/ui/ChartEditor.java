// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.form.ui;

import com.fr.chart.chartattr.ChartCollection;
import com.fr.general.Background;

/**
 * Stand-in for the form engine's chart widget: a chart with its background and border.
 */
public class ChartEditor extends Widget implements ChartEditorProvider {
    private final Background background;
    private final BorderStyle borderStyle;
    private final ChartCollection chartCollection;

    public ChartEditor(Background background, BorderStyle borderStyle, ChartCollection chartCollection) {
        this.background = background;
        this.borderStyle = borderStyle;
        this.chartCollection = chartCollection;
    }

    public Background getBackground() {
        return background;
    }

    public BorderStyle getBorderStyle() {
        return borderStyle;
    }

    public ChartCollection getChartCollection() {
        return chartCollection;
    }
}
