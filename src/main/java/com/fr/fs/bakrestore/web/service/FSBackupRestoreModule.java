/*
 * Base for one backed-up part of the system: subclasses make and restore backups, while this class
 * lists, renames and deletes them in the manual or auto folder under the global backup path, and
 * offers static copy and move helpers. Each path built from a caller's backup name is
 * canonicalized and must lie strictly inside its folder before a rename or delete. The global
 * settings must be set, by a constructor or by setGlobalConfig, before any path is built.
 */
package com.fr.fs.bakrestore.web.service;

import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreBasicConfig;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreModuleConfig;
import com.fr.general.FRLogger;
import com.fr.general.IOUtils;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * A part of the system that is backed up and restored. Backups lie in
 * &lt;global backup path&gt;/&lt;getBackupFolderName()&gt;/{manualbackup|autobackup}/&lt;name&gt;.
 */
public abstract class FSBackupRestoreModule {

    /**
     * 5120, in the MB unit that the backup capacities use.
     */
    private static final int DEFAULT_MAX_CAPACITY = 5 * 1024;

    private FSBakRestoreBasicConfig globalConfig;
    private FSBakRestoreModuleConfig moduleConfig;

    /**
     * Leaves both settings null; call setGlobalConfig before listBackup, manualRename,
     * deleteBackup or anything else that builds a path.
     */
    public FSBackupRestoreModule() {
    }

    /**
     * With the default module settings: monthly, first on the last day of this month.
     */
    public FSBackupRestoreModule(FSBakRestoreBasicConfig globalConfig) {
        this.globalConfig = globalConfig;
        Calendar calendar = Calendar.getInstance();
        // Moves the date to the last day of the current month and keeps the time of day; in a
        // 30-day month it becomes day 30.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        // getModuleName runs here, during construction, so a subclass must be able to answer it
        // before its own fields are set.
        this.moduleConfig = new FSBakRestoreModuleConfig(globalConfig.getGlobalBackupPath(), FSBackupRestoreConstants.BackupFrequency.ONE_MONTH.getValue(),
                DEFAULT_MAX_CAPACITY, 5, 0, getModuleName(), false, true, calendar.getTime());
    }

    public FSBackupRestoreModule(FSBakRestoreBasicConfig globalConfig, FSBakRestoreModuleConfig moduleConfig) {
        this.globalConfig = globalConfig;
        this.moduleConfig = moduleConfig;
    }

    public FSBakRestoreBasicConfig getGlobalConfig() {
        return globalConfig;
    }

    public void setGlobalConfig(FSBakRestoreBasicConfig globalConfig) {
        this.globalConfig = globalConfig;
    }

    public FSBakRestoreModuleConfig getModuleConfig() {
        return moduleConfig;
    }

    public void setModuleConfig(FSBakRestoreModuleConfig moduleConfig) {
        this.moduleConfig = moduleConfig;
    }

    public abstract String getModuleName();

    public abstract boolean manualBackup(String description, int backupNum) throws Exception;

    public abstract void autoBackup();

    protected abstract int getModuleTimerTaskID();

    public abstract String restoreBackup(boolean isCustom, String backupName);

    public abstract String getBackupFolderName();

    /**
     * Manual backups go in "manualbackup" and automatic ones in "autobackup", both under the
     * module's folder in the global backup path.
     */
    private String getBackupDir(boolean isCustom) {
        return StableUtils.pathJoin(new String[]{globalConfig.getParsedGlobalBackupPath(), getBackupFolderName(), isCustom ? "manualbackup" : "autobackup"});
    }

    public String[] listBackup(boolean isCustom) {
        String path = StableUtils.pathJoin(new String[]{globalConfig.getParsedGlobalBackupPath(), getBackupFolderName()});
        return FSBackupFileFilter.listFilteredFiles(path, isCustom ? "manualbackup" : "autobackup");
    }

    /**
     * Renames a manual backup; false when either name leaves the folder, the backup is missing or
     * the new name is taken.
     */
    public boolean manualRename(String oldName, String newName) {
        String backupDir = getBackupDir(true);
        File source = new File(StableUtils.pathJoin(new String[]{backupDir, oldName}));
        File target = new File(StableUtils.pathJoin(new String[]{backupDir, newName}));
        // For example, with folder /b/manualbackup the name "../autobackup/x" resolves to
        // /b/autobackup/x and is refused.
        if (!isInsideDirectory(backupDir, source.getPath()) || !isInsideDirectory(backupDir, target.getPath())) {
            FRLogger.getLogger().error("Invalid backup name: " + oldName + " / " + newName);
            return false;
        }
        // The checks stop at the first failure, so renameTo is tried only for an existing folder
        // and a free name, and its own false is returned too.
        return source.isDirectory() && !target.exists() && source.renameTo(target);
    }

    /**
     * Deletes the named backups; a name that leaves the folder is skipped.
     */
    public void deleteBackup(boolean isCustom, String[] backupNames) {
        String backupDir = getBackupDir(isCustom);
        // Each name is checked on its own: a bad name is logged and skipped while the rest are
        // still deleted; backupNames must not be null.
        for (String name : backupNames) {
            String path = StableUtils.pathJoin(new String[]{backupDir, name});
            if (isInsideDirectory(backupDir, path)) {
                this.deleteDirectory(path);
            } else {
                FRLogger.getLogger().error("Invalid backup name: " + name);
            }
        }
    }

    /**
     * Copies source (a file or a whole folder) into targetDir under its own name; nothing when missing.
     */
    protected void backup(File source, File targetDir) throws IOException {
        copy(source, targetDir);
    }

    protected void deleteDirectory(String path) {
        StableUtils.deleteFile(new File(path));
    }

    /**
     * Moves the file or folder at sourcePath into targetParentDir; copies and deletes it when it
     * can't be moved (another file system, or a folder of that name is there). Nothing when missing.
     */
    public static void moveDirectory(String targetParentDir, String sourcePath) {
        File source = new File(sourcePath);
        if (!source.exists()) {
            return;
        }
        try {
            // With no copy option, Files.move fails when the target exists, which also sends the
            // move to the copy-and-delete path.
            Files.move(source.toPath(), new File(targetParentDir, source.getName()).toPath());
        } catch (IOException e) {
            try {
                copy(source, new File(targetParentDir));
                // The source is deleted only after a copy that threw nothing; a failed copy leaves
                // the source and possibly a partial copy.
                StableUtils.deleteFile(source);
            } catch (IOException ex) {
                FRLogger.getLogger().error("Cannot move " + sourcePath + " to " + targetParentDir, ex);
            }
        }
    }

    private static void copy(File source, File targetDir) throws IOException {
        // Something that is neither a file nor a folder, such as a missing path, is skipped
        // without error.
        if (source.isFile()) {
            IOUtils.copy(new FileInputStream(source), source.getName(), targetDir);
        } else if (source.isDirectory()) {
            // A folder is recreated under targetDir with its own name and filled recursively, so
            // copying /a/x into /t yields /t/x.
            File copy = new File(targetDir, source.getName());
            if (!StableUtils.mkdirs(copy)) {
                throw new IOException("Cannot create " + copy);
            }
            for (File file : source.listFiles()) {
                copy(file, copy);
            }
        }
    }

    private static boolean isInsideDirectory(String baseDir, String target) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            // The added separator excludes the folder itself and siblings that share its prefix:
            // /b/manualbackup2 does not count as inside /b/manualbackup.
            return new File(target).getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as outside, so callers refuse it.
            return false;
        }
    }
}
