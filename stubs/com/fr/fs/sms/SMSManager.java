/*
 * Stand-in for the outside SMS service: it is set up when resources/sms.properties exists in the
 * environment folder.
 */
package com.fr.fs.sms;

import com.fr.base.FRContext;

import java.io.File;

public class SMSManager {

    public static boolean isSMSEnable() {
        return new File(FRContext.getCurrentEnv().getPath(), "resources/sms.properties").isFile();
    }
}
