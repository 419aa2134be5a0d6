/*
 * Tells whether the current environment has a licence file; with no environment set the answer is
 * false and the disk is never checked.
 */
package com.fr.base;

import com.fr.stable.StableUtils;

import java.io.File;

/**
 * Licence file lookup.
 */
public class BaseUtils {

    /**
     * True when the current environment holds a licence file (resources/license.lic).
     */
    public static boolean checkLicExist() {
        Env env = FRContext.getCurrentEnv();
        return env != null && new File(StableUtils.pathJoin(env.getPath(), "resources", "license.lic")).isFile();
    }
}
