/*
 * Keeps the three module settings the code reads: the module's own capacity, whether the global
 * one overrides it, and the date that names the next automatic backup folder.
 */
package com.fr.fs.bakrestore.web.service.xml;

import java.util.Date;

/**
 * One module's backup settings.
 */
public class FSBakRestoreModuleConfig {

    private int backupMaxCapacity;
    private boolean usingGlobal;
    private Date nextStartDate;

    /**
     * backupPath, frequency, backupNum, existingNum, moduleName and autoBackup are taken as the callers give them;
     * nothing here reads them.
     *
     * @param usingGlobal   whether the global capacity applies instead of backupMaxCapacity (MB)
     * @param nextStartDate names the folder of the next automatic backup
     */
    public FSBakRestoreModuleConfig(String backupPath, int frequency, int backupMaxCapacity, int backupNum, int existingNum,
                                    String moduleName, boolean usingGlobal, boolean autoBackup, Date nextStartDate) {
        this.backupMaxCapacity = backupMaxCapacity;
        this.usingGlobal = usingGlobal;
        // The Date is stored by reference, so changing that object later changes what
        // getNextStartDate returns.
        this.nextStartDate = nextStartDate;
    }

    public int getBackupMaxCapacity() {
        return backupMaxCapacity;
    }

    public boolean isUsingGlobal() {
        return usingGlobal;
    }

    public Date getNextStartDate() {
        return nextStartDate;
    }
}
