// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.form.ui;

/**
 * Stand-in for the form engine's element case widget type.
 */
public interface ElementCaseEditorProvider {
    String getWidgetName();
}
