/*
 * A File with the wrapped file's path that also carries a separate name, which mail sending shows
 * instead of the file name.
 */
package com.fr.base.attachtype;

import java.io.File;

/**
 * A file attached to a mail under another name.
 */
public class AttachFile extends File {
    private String localName;

    public AttachFile(File file, String localName) {
        super(file.getPath());
        this.localName = localName;
    }

    public String getLocalName() {
        return localName;
    }
}
