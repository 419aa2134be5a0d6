// Stand-in for the outside formula and data engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.base;

import com.fr.stable.FormulaProvider;

/**
 * Stand-in for the formula engine's formula value: the formula text ("=..."), evaluated by the
 * Calculator stand-in.
 */
public class BaseFormula implements FormulaProvider, java.io.Serializable {

    private String content;

    public BaseFormula(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
