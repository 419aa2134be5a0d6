// Stand-in for the outside licence facility: it holds the one licence, which grants nothing
// (see License), and the listeners of licence changes; the licence never changes here.
package com.fr.regist;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The licence in force and its listeners.
 */
public class FRCoreContext {

    private static final License LICENSE = new License();

    private static final List<LicenseListener> LISTENERS = new CopyOnWriteArrayList<LicenseListener>();

    public static License getLicense() {
        return LICENSE;
    }

    public static void listenLicense(LicenseListener listener) {
        // This stub only stores the listeners: it never calls onChange on them, because its
        // licence never changes, unlike the real facility, which tells its listeners when the
        // licence changes.
        LISTENERS.add(listener);
    }
}
