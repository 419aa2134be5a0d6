package com.fr.stable.script;

/**
 * Names a formula can refer to (parameters, data sets); the formula engine reads them.
 */
public interface NameSpace {
}
