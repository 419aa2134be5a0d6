// Stand-in for the outside formula and data engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.base;

/**
 * Stand-in for the report engine's template parameter: a name and its value (plain, formula or
 * table column).
 */
public class Parameter implements java.io.Serializable {
    private String name;
    private Object value;

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
