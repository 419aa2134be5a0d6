/*
 * getContent returns the formula as text; nothing here evaluates it.
 */
package com.fr.stable;

/**
 * A formula value, evaluated by the formula engine.
 */
public interface FormulaProvider {

    String getContent();
}
