// Stand-in for the outside licence facility: the licensed features. It always refuses: the
// licence stand-in (FRCoreContext.getLicense()) supports no feature.
package com.fr.license.function;

import com.fr.regist.FRCoreContext;

/**
 * Features a licence may grant.
 */
public enum VT4FR {
    Schedule;

    public boolean support() {
        return FRCoreContext.getLicense().support(this);
    }
}
