/*
 * Restates readXMLFile so that XMLFileManager subclasses satisfy it, and adds cache clearing and
 * the authorization and database adapter settings.
 */
package com.fr.fs;

import com.fr.file.XMLFileManagerProvider;
import com.fr.fs.auth.AuthorizeAttr;
import com.fr.fs.basic.DatabaseAdapterAttr;

/**
 * The platform settings as other code reaches them (FSConfig.getProviderInstance()).
 */
public interface FSConfigProvider extends XMLFileManagerProvider {

    boolean readXMLFile();

    void clearCache();

    AuthorizeAttr getAuthorizeAttr();

    DatabaseAdapterAttr getDatabaseAdapterAttr();
}
