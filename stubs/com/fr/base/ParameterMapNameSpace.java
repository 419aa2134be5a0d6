// Stand-in for the outside formula and data engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.base;

import com.fr.stable.script.NameSpace;

import java.util.Map;

/**
 * Stand-in for the formula engine's parameter name space: names looked up in a parameter map.
 */
public class ParameterMapNameSpace implements NameSpace {
    private Map map;

    private ParameterMapNameSpace(Map map) {
        this.map = map;
    }

    public static ParameterMapNameSpace create(Map map) {
        return new ParameterMapNameSpace(map);
    }

    public Object getVariable(String name) {
        return map == null ? null : map.get(name);
    }
}
