package com.fr.fs.bakrestore.web.service.xml;

import java.util.Date;

/**
 * One module's backup settings.
 */
public class FSBakRestoreModuleConfig {

    private int frequency;
    private int backupMaxCapacity;
    private boolean usingGlobal;
    private boolean autoBackup;
    private Date nextStartDate;

    /**
     * backupPath, backupNum, existingNum and moduleName are taken as the callers give them; nothing here reads them.
     *
     * @param frequency     months between two automatic backups (BackupFrequency's value)
     * @param usingGlobal   whether the global capacity applies instead of backupMaxCapacity (MB)
     * @param autoBackup    whether the module backs up by itself, first at nextStartDate
     */
    public FSBakRestoreModuleConfig(String backupPath, int frequency, int backupMaxCapacity, int backupNum, int existingNum,
                                    String moduleName, boolean usingGlobal, boolean autoBackup, Date nextStartDate) {
        this.frequency = frequency;
        this.backupMaxCapacity = backupMaxCapacity;
        this.usingGlobal = usingGlobal;
        this.autoBackup = autoBackup;
        this.nextStartDate = nextStartDate;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getBackupMaxCapacity() {
        return backupMaxCapacity;
    }

    public boolean isUsingGlobal() {
        return usingGlobal;
    }

    public boolean isAutoBackup() {
        return autoBackup;
    }

    public Date getNextStartDate() {
        return nextStartDate;
    }

    public void setNextStartDate(Date nextStartDate) {
        this.nextStartDate = nextStartDate;
    }
}
