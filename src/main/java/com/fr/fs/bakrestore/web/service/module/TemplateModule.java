/*
 * Backs up and restores the two report folders, reportlets and biReport, that sit under the
 * current environment path. Manual and automatic backups copy both folders into one named folder.
 * That folder sits in the reportlets_bakup directory of the global backup path, split into
 * manualbackup and autobackup. Restoring deletes each live folder and moves the backed-up copy
 * into its place. Backup and restore names pass through isInsideDirectory before any file is
 * touched, while listing, renaming and deleting fall through to the base class.
 */
package com.fr.fs.bakrestore.web.service.module;

import com.fr.base.FRContext;
import com.fr.fs.bakrestore.web.service.FSBackupDirectoryCapacity;
import com.fr.fs.bakrestore.web.service.FSBackupRestoreModule;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreBasicConfig;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreModuleConfig;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.IOException;

/**
 * 模板备份恢复
 */

public class TemplateModule extends FSBackupRestoreModule {

    /**
     * Names relative to the environment path. Both backup methods copy each one into the same
     * backup folder, and restoreBackup looks for each under that backup by the same name, so a
     * name added here affects all three.
     */
    private static final String[] REPORT_FOLDERS = {"reportlets", "biReport"};

    public TemplateModule() {
    }

    public TemplateModule(FSBakRestoreBasicConfig globalConfig) {
        super(globalConfig);
    }

    public TemplateModule(FSBakRestoreBasicConfig globalConfig,
                          FSBakRestoreModuleConfig moduleConfig) {
        super(globalConfig, moduleConfig);
    }

    @Override
    public String getModuleName() {
        return "TemplateModule";
    }

    @Override
    public boolean manualBackup(String description, int backupNum) throws Exception {
        String backupDir = StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(), this.getBackupFolderName(), "manualbackup"});
        // The description becomes a folder name. For example, "../autobackup/x" canonicalizes to a
        // path outside manualbackup and is rejected with false before anything is written.
        String targetFile = StableUtils.pathJoin(new String[]{backupDir, description});
        if (!isInsideDirectory(backupDir, targetFile)) {
            FRLogger.getLogger().error("Invalid backup name: " + description);
            return false;
        }
        try {
            for (String dirName : REPORT_FOLDERS) {
                // An IOException from either folder ends the loop and yields false; other
                // exception types propagate, as the method declares throws Exception.
                this.backup(new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), dirName})), new File(targetFile));
            }
            return true;
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage());
            return false;
        }
    }

    @Override
    public void autoBackup() {
        double originSize = 0;
        for (String dirName : REPORT_FOLDERS) {
            originSize += FSBackupDirectoryCapacity.getFileSize(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), dirName}));
        }
        // The summed size of both folders is compared with the global limit when the module config
        // says to use it, and with the module's own limit otherwise; over the limit, nothing is
        // copied.
        double maxCapacity = this.getModuleConfig().isUsingGlobal() ? this.getGlobalConfig().getBackupMaxCapacity() : this.getModuleConfig().getBackupMaxCapacity();
        if (originSize > maxCapacity) {
            FRLogger.getLogger().error("A single backup exceeds the maximum capacity limit.");
            return;
        }
        // The folder is named after the module config's next start date, with dots rather than
        // colons in the time part.
        String recentDate = DateUtils.getDate2Str("yyyy.MM.dd HH.mm.ss", this.getModuleConfig().getNextStartDate());
        String targetFile = StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(), this.getBackupFolderName(), "autobackup", recentDate});
        try {
            for (String dirName : REPORT_FOLDERS) {
                this.backup(new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), dirName})), new File(targetFile));
            }
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage());
        }
    }

    @Override
    protected int getModuleTimerTaskID() {
        return 200;
    }

    @Override
    public String[] listBackup(boolean isCustom) {
        return super.listBackup(isCustom);
    }

    @Override
    public boolean manualRename(String oldName, String newName) {
        return super.manualRename(oldName, newName);
    }

    @Override
    public void deleteBackup(boolean isCustom, String[] backup_name) {
        super.deleteBackup(isCustom, backup_name);
    }

    @Override
    public String restoreBackup(boolean isCustom, String backup_name) {
        String fileName = isCustom ? "manualbackup" : "autobackup";
        String backupDir = StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(), this.getBackupFolderName(), fileName});
        String sourcePath = StableUtils.pathJoin(new String[]{backupDir, backup_name});
        // A bad name here throws rather than returning a status string.
        if (!isInsideDirectory(backupDir, sourcePath)) {
            throw new IllegalArgumentException("Invalid backup name: " + backup_name);
        }
        String path = FRContext.getCurrentEnv().getPath();
        for (String dirName : REPORT_FOLDERS) {
            // Each live folder is deleted before its backed-up copy is moved in, so the restore
            // replaces the folder rather than merging into it.
            this.deleteDirectory(StableUtils.pathJoin(new String[]{path, dirName}));
            FSBackupRestoreModule.moveDirectory(FRContext.getCurrentEnv().getPath(), StableUtils.pathJoin(new String[]{sourcePath, dirName}));
        }
        return "success";
    }

    @Override
    public String getBackupFolderName() {
        return "reportlets_bakup";
    }

    /**
     * Canonicalizing resolves ".." before comparing. The appended separator makes a sibling such
     * as "manualbackup2" fail, and a target equal to the base itself (an empty or "." name) fails
     * too. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(String baseDir, String target) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String child = new File(target).getCanonicalPath();
            return child.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
