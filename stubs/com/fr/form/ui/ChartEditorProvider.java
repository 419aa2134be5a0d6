package com.fr.form.ui;

/**
 * Stand-in for the form engine's chart widget type.
 */
public interface ChartEditorProvider {
}
