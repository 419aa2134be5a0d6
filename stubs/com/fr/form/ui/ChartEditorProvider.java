// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.form.ui;

/**
 * Stand-in for the form engine's chart widget type.
 */
public interface ChartEditorProvider {
}
