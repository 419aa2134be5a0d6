// Stand-in for the outside formula and data engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.stable.script;

/**
 * Stand-in for the formula engine's calculator type, as the report engine's request context
 * hands it out.
 */
public interface CalculatorProvider {
}
