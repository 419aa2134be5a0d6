/*
 * Holds the backup frequency choices; ONE_MONTH carries 1, the month count that the default module
 * settings use.
 */
package com.fr.fs.bakrestore.web.service;

public class FSBackupRestoreConstants {

    /**
     * How often a module backs up by itself; the value is the number of months between two runs.
     */
    public enum BackupFrequency {
        ONE_MONTH(1);

        private final int value;

        BackupFrequency(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
