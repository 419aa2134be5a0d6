/*
 * Wraps an environment folder path that is fixed at construction. Other locations are derived from
 * it: the web root above it, whether the environment is packed, and the resource files written
 * from XML providers.
 */
package com.fr.base;

import com.fr.file.XMLFileManagerProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The platform's environment: a folder (like a web application's WEB-INF) holding the templates,
 * the resources (settings files), the platform database and the schedule results.
 */
public class Env {

    private final String path;

    public Env(String path) {
        // The path is made absolute once, so getWebReportPath has a parent folder even when a
        // relative path such as "WEB-INF" is given.
        this.path = new File(path).getAbsolutePath();
    }

    /**
     * The absolute path of the environment folder.
     */
    public String getPath() {
        return path;
    }

    /**
     * The web root: the folder above the environment folder.
     */
    public String getWebReportPath() {
        return new File(path).getParent();
    }

    /**
     * True when the environment is not an unpacked folder.
     */
    public boolean isPackDeploy() {
        // This is also true when nothing exists at the path, because isDirectory is then false.
        return !new File(path).isDirectory();
    }

    /**
     * Writes the provider as XML into resources/&lt;fileName()&gt; of this environment.
     */
    public boolean writeResource(XMLFileManagerProvider provider) throws Exception {
        File file = new File(StableUtils.pathJoin(path, "resources", provider.fileName()));
        // The resources folder is created first, so the FileOutputStream can open its file even in
        // a fresh environment.
        StableUtils.mkdirs(file.getParentFile());
        XMLPrintWriter writer = XMLPrintWriter.create(new FileOutputStream(file));
        try {
            provider.writeXML(writer);
        } finally {
            writer.close();
        }
        return true;
    }
}
