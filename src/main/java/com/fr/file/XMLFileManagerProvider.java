/*
 * An XML-readable and writable settings object that names its own file.
 */
package com.fr.file;

import com.fr.stable.xml.XMLable;

/**
 * A settings object kept as an XML file in the environment's resources folder.
 */
public interface XMLFileManagerProvider extends XMLable {

    String fileName();
}
