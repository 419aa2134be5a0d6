/*
 * Plain constants with no values of their own; their ordinal follows the declared order.
 */
package com.fr.schedule.plugin;

/**
 * A user-name plugin's verdict on a per-user run: check the execute formula as usual, drop the
 * run, or let it pass without the formula check.
 */
public enum ResultOfFormula {
    REGULAR, FASTNOPASS, FASTPASS
}
