// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.form.ui.container;

/**
 * Stand-in for the form engine's parameter pane: the layout holding the form's parameter widgets.
 */
public class WParameterLayout extends WAbsoluteLayout {
}
