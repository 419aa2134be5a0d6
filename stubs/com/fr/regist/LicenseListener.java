// Stand-in for the outside licence facility: the listener of licence changes.
package com.fr.regist;

/**
 * Told when the licence changes.
 */
public interface LicenseListener {

    void onChange();
}
