/*
 * Loads a settings object from the file that fileName() names under the current environment's
 * resources folder, filling it through its own readXML. A missing environment or file yields false
 * without a log entry; a read failure is logged and also yields false.
 */
package com.fr.file;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.FileInputStream;

/**
 * Base of settings objects kept in resources/&lt;fileName()&gt; of the current environment;
 * {@link Env#writeResource} writes them.
 */
public abstract class XMLFileManager implements XMLFileManagerProvider {

    /**
     * Reads the file into this object when it is present; false when it is missing or unreadable.
     */
    public boolean readXMLFile() {
        Env env = FRContext.getCurrentEnv();
        if (env == null) {
            return false;
        }
        File file = new File(StableUtils.pathJoin(env.getPath(), "resources", fileName()));
        // isFile is false for a folder as well as for a missing path, so a folder with that name
        // counts as absent.
        if (!file.isFile()) {
            return false;
        }
        try {
            XMLableReader.create(new FileInputStream(file)).readXMLObject(this);
            return true;
        } catch (Exception e) {
            FRContext.getLogger().error("Reading " + file + " failed: " + e.getMessage(), e);
            return false;
        }
    }
}
