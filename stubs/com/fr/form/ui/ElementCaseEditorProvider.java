package com.fr.form.ui;

/**
 * Stand-in for the form engine's element case widget type.
 */
public interface ElementCaseEditorProvider {
    String getWidgetName();
}
