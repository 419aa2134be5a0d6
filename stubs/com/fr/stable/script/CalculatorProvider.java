package com.fr.stable.script;

/**
 * Stand-in for the formula engine's calculator type, as the report engine's request context
 * hands it out.
 */
public interface CalculatorProvider {
}
