// Stand-in for the outside licence facility: the licence in force. It grants nothing: no feature,
// zero user levels, on trial. There is no key and no way to make one.
package com.fr.regist;

import com.fr.license.function.VT4FR;

import java.util.Collections;
import java.util.Set;

/**
 * The licence in force.
 */
public class License {

    private final Set<VT4FR> features = Collections.emptySet();

    License() {
    }

    public boolean support(VT4FR feature) {
        return features.contains(feature);
    }

    public int maxDecisionUserLevel() {
        return 0;
    }

    public int maxMobileUserLevel() {
        return 0;
    }

    public boolean isOnTrial() {
        return true;
    }
}
