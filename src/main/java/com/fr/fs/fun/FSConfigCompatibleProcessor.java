/*
 * Plugin contract for migrating legacy configuration: one hook for the control set, and two that
 * an XMLableReader pass over fsconfig.xml calls for child nodes and for attributes.
 */
package com.fr.fs.fun;

import com.fr.fs.FSConfig;
import com.fr.stable.xml.XMLableReader;

/**
 * Plugin point (key "FSConfigCompatibleProcessor"): reads older fsconfig.xml layouts and saves
 * the settings in their place.
 */
public interface FSConfigCompatibleProcessor {

    void compatibleControlSet();

    void compatibleFSConfigChildNode(XMLableReader reader, String tagName, FSConfig config);

    void compatibleFSConfigAttr(XMLableReader reader, FSConfig config);
}
