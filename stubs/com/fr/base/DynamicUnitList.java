// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.base;

import com.fr.stable.unit.FU;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the report engine's column-width / row-height list: a length per index, a default
 * length where none is set; setting past the end grows the list.
 */
public class DynamicUnitList {
    private final FU defaultValue;
    private final List<FU> values = new ArrayList<FU>();

    public DynamicUnitList(FU defaultValue) {
        this.defaultValue = defaultValue;
    }

    public FU get(int index) {
        FU value = index < values.size() ? values.get(index) : null;
        return value == null ? defaultValue : value;
    }

    public void set(int index, FU value) {
        while (values.size() <= index) {
            values.add(null);
        }
        values.set(index, value);
    }

    public int size() {
        return values.size();
    }
}
