package com.fr.stable.xml;

import java.io.Serializable;

/**
 * An object that reads and writes itself as XML.
 */
public interface XMLable extends XMLReadable, XMLWriter, Cloneable, Serializable {
}
