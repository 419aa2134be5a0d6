package com.fr.stable.script;

/**
 * Stand-in for the formula engine's name space: where a formula looks up a name.
 */
public interface NameSpace {
    Object getVariable(String name);
}
