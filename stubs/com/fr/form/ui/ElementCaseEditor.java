// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.form.ui;

import com.fr.base.mobile.MobileFitAttrState;
import com.fr.general.Background;
import com.fr.report.worksheet.FormElementCase;

import java.awt.Dimension;

/**
 * Stand-in for the form engine's element case widget: a grid of cells shown inside a form.
 */
public class ElementCaseEditor extends Widget implements ElementCaseEditorProvider {
    private Background background;
    private FormElementCase elementCase;
    private Dimension size;
    private MobileFitAttrState horizontalAttr;
    private MobileFitAttrState verticalAttr;

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public FormElementCase getElementCase() {
        return elementCase;
    }

    public void setElementCase(FormElementCase elementCase) {
        this.elementCase = elementCase;
    }

    public void resize(int width, int height) {
        size = new Dimension(width, height);
    }

    public MobileFitAttrState getHorizontalAttr() {
        return horizontalAttr;
    }

    public void setHorziontalAttr(MobileFitAttrState horizontalAttr) {
        this.horizontalAttr = horizontalAttr;
    }

    public MobileFitAttrState getVerticalAttr() {
        return verticalAttr;
    }

    public void setVerticalAttr(MobileFitAttrState verticalAttr) {
        this.verticalAttr = verticalAttr;
    }
}
