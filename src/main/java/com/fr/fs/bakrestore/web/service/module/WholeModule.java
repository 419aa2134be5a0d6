/*
 * Backs up and restores the whole environment folder, plus plugins exported through PluginManager,
 * under the all_bakup directory of the global backup path. Backups copy the environment
 * recursively through the overridden backup, which skips backup folders, plugins and a few other
 * names at every depth. The plugin controller then writes into WEB-INF/plugins of the new backup.
 * Restoring hands that plugins folder to the plugin controller and replaces the other top-level
 * entries of the backup's WEB-INF in the live environment. It passes lib, performance, logdb,
 * web.xml and finedb to FSBackupRestorePlate and FineXDB instead of moving them.
 */
package com.fr.fs.bakrestore.web.service.module;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.bakrestore.FSBackupRestorePlate;
import com.fr.fs.bakrestore.web.service.FSBackupDirectoryCapacity;
import com.fr.fs.bakrestore.web.service.FSBackupFileFilter;
import com.fr.fs.bakrestore.web.service.FSBackupRestoreConstants;
import com.fr.fs.bakrestore.web.service.FSBackupRestoreModule;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreBasicConfig;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreModuleConfig;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.general.IOUtils;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.manage.PluginManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.LogDBRecordProcessor;
import com.fr.web.core.db.FineXDB;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * 系统配置和模板备份恢复
 */

public class WholeModule extends FSBackupRestoreModule {

    /**
     * 5 * 1024 = 5120, used only as the capacity limit of the default module config that init
     * builds.
     */
    private static final int DEFAULT_MAX_CAPACITY = 5 * 1024;

    public WholeModule() {
    }

    public WholeModule(FSBakRestoreBasicConfig globalConfig) {
        super.setGlobalConfig(globalConfig);
        init(globalConfig);
    }

    private void init(FSBakRestoreBasicConfig globalConfig) {
        Calendar calendar = Calendar.getInstance();
        // Moves the date to the last day of the current month and keeps the time of day; in a
        // 30-day month this is day 30. The date becomes the last argument of the module config.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        super.setModuleConfig(new FSBakRestoreModuleConfig(globalConfig.getGlobalBackupPath(), FSBackupRestoreConstants.BackupFrequency.ONE_MONTH.getValue(), DEFAULT_MAX_CAPACITY, 5, 0, getModuleName(), false, true, calendar.getTime()));
    }

    public WholeModule(FSBakRestoreBasicConfig globalConfig,
                       FSBakRestoreModuleConfig moduleConfig) {
        super(globalConfig, moduleConfig);
    }

    @Override
    public String getModuleName() {
        return "WholeModule";
    }

    @Override
    public boolean manualBackup(String description, int backupNum) throws Exception {
        // The copy lands in a subfolder of targetFile named after the environment folder; the
        // WEB-INF joins below and restoreBackup's sourcePath both rely on that name being WEB-INF.
        String[] sourceFile = {FRContext.getCurrentEnv().getPath()};
        String backupDir = StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(), this.getBackupFolderName(), "manualbackup"});
        String targetFile = StableUtils.pathJoin(new String[]{backupDir, description});
        if (!isInsideDirectory(backupDir, targetFile)) {
            FRLogger.getLogger().error("Invalid backup name: " + description);
            return false;
        }
        try {
            for (String file : sourceFile) {
                this.backup(new File(file), new File(targetFile));
            }
            // backupFileFilter keeps plugins out of the recursive copy, so they are written
            // separately by the plugin controller into a freshly made WEB-INF/plugins folder of
            // the backup.
            File plugins = new File(StableUtils.pathJoin(new String[]{targetFile, "WEB-INF", "plugins"}));
            StableUtils.mkdirs(plugins);
            PluginManager.getController().backup(plugins);
            return true;
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage());
            return false;
        }
    }

    @Override
    public void autoBackup() {
        String path = FRContext.getCurrentEnv().getPath();
        // The size check covers the whole environment folder, including entries the filtered copy
        // later skips. When the limit is exceeded, the run stops with only a log line.
        double originSize = FSBackupDirectoryCapacity.getFileSize(path);
        double maxCapacity = this.getModuleConfig().isUsingGlobal() ? this.getGlobalConfig().getBackupMaxCapacity() : this.getModuleConfig().getBackupMaxCapacity();
        if (originSize > maxCapacity) {
            FRLogger.getLogger().error("A single backup exceeds the maximum capacity limit.");
            return;
        }
        String recentDate = DateUtils.getDate2Str("yyyy.MM.dd HH.mm.ss", this.getModuleConfig().getNextStartDate());
        String targetFile = StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(), this.getBackupFolderName(), "autobackup", recentDate});
        try {
            this.backup(new File(path), new File(targetFile));
            File plugins = new File(StableUtils.pathJoin(new String[]{targetFile, "WEB-INF", "plugins"}));
            StableUtils.mkdirs(plugins);
            PluginManager.getController().backup(plugins);
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage());
        }
    }

    @Override
    protected int getModuleTimerTaskID() {
        return 900;
    }

    @Override
    public String[] listBackup(boolean isCustom) {
        String path = StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(), this.getBackupFolderName()});
        String fileName = isCustom ? "manualbackup" : "autobackup";

        File backupDir = new File(StableUtils.pathJoin(new String[]{path, fileName}));
        // listFiles yields null when the backup directory does not exist, which the null check
        // below allows for.
        File[] backupFolders = backupDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isDirectory();
            }
        });
        // 删除备份中空的WEB-INF文件夹
        if (backupFolders != null) {
            for (File backupFolder : backupFolders) {
                File WEB_INF = new File(StableUtils.pathJoin(new String[]{backupFolder.getAbsolutePath(), "WEB-INF"}));
                // WEB-INF is removed only when it exists, is a directory and lists no entries, and
                // this happens before the names are collected.
                if (WEB_INF.exists() && WEB_INF.isDirectory() && ArrayUtils.getLength(WEB_INF.listFiles()) == 0) {
                    WEB_INF.delete();
                }
            }
        }
        return FSBackupFileFilter.listFilteredFiles(path, fileName);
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
        // Only the backup's own folder is checked; the WEB-INF path below is then built from the
        // same name.
        if (!isInsideDirectory(backupDir, StableUtils.pathJoin(new String[]{backupDir, backup_name}))) {
            throw new IllegalArgumentException("Invalid backup name: " + backup_name);
        }
        String sourcePath = StableUtils.pathJoin(new String[]{backupDir, backup_name, "WEB-INF"});

        // Plugins go back through the plugin controller first, and the folder is then deleted so
        // that the loop below does not move it into the live environment.
        PluginManager.getController().restoreBackup(new File(StableUtils.pathJoin(new String[]{sourcePath, "plugins"})));
        // 删除plugins目录
        this.deleteDirectory(StableUtils.pathJoin(new String[]{sourcePath, "plugins"}));

        File sourceDir = new File(sourcePath);

        if (sourceDir.isDirectory()) {
            // Entries named in restoreFileFilter are skipped. Every other top-level entry of the
            // backup's WEB-INF replaces the live entry of the same name, which is deleted first.
            File[] files = this.restoreFileFilter(sourceDir);
            for (File file : files) {
                this.deleteDirectory(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), file.getName()}));
                FSBackupRestoreModule.moveDirectory(FRContext.getCurrentEnv().getPath(), file.getPath());
            }
        }

        // These entries are not moved here; they are recorded with FSBackupRestorePlate, and the
        // finedb path with FineXDB, for those classes to pick up.
        File[] restoringFiles = {
                new File(StableUtils.pathJoin(new String[]{sourcePath, "lib"})),
                new File(StableUtils.pathJoin(new String[]{sourcePath, "performance"})),
                new File(StableUtils.pathJoin(new String[]{sourcePath, "logdb"})),
                new File(StableUtils.pathJoin(new String[]{sourcePath, "web.xml"})),
        };
        FSBackupRestorePlate.setRestoringFiles(restoringFiles);
        FineXDB.setRestoringFineDBFilePath(StableUtils.pathJoin(new String[]{sourcePath, "finedb"}));
        // Schedules the backup's WEB-INF for deletion when the JVM exits; deleting a directory
        // succeeds only if it is empty by then.
        sourceDir.deleteOnExit();
        return "success";
    }

    @Override
    public String getBackupFolderName() {
        return "all_bakup";
    }

    /**
     * Canonical paths resolve ".." before the prefix test, and the trailing separator rejects
     * siblings with a longer name as well as the base itself. An IOException counts as outside.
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

    @Override
    protected void backup(File sourceFile, File targetFile) throws IOException {
        if (sourceFile.isFile()) {
            IOUtils.copy(new FileInputStream(sourceFile), sourceFile.getName(), targetFile);
        } else if (sourceFile.isDirectory()) {
            File copy = new File(targetFile, sourceFile.getName());
            boolean mkdirs = StableUtils.mkdirs(copy);
            // If the subfolder cannot be made, this directory and everything under it are skipped
            // without an exception.
            if (!mkdirs) {
                return;
            }
            File[] files = backupFileFilter(sourceFile);
            if (files != null) {
                for (File file : files) {
                    this.backup(file, copy);
                }
            }
        }
    }

    @Override
    protected void deleteDirectory(String direPath) {
        try {
            File delFile = new File(direPath);
            if (delFile.isDirectory()) {
                File[] files = delFile.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return !ComparatorUtils.equals(pathname.getName(), "phantomjs");
                    }
                });
                // listFiles returns null on an I/O error, which is treated here as an empty
                // folder.
                if (files == null) {
                    files = new File[0];
                }
                for (File file : files) {
                    this.deleteDirectory(file.toString());
                    file.delete();
                }
            } else {
                delFile.delete();
            }
            delFile.delete();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
    }

    /**
     * Exclusion is by name at every depth, because backup calls this for each directory; a nested
     * folder named assist or plugins is skipped just like a top-level one.
     */
    private File[] backupFileFilter(File sourceFile) {
        String[] filterArray = new String[]{"bakup", "frbak", "phantomjs", "plugins", "assist"};
        // finedb is left out only when the database adapter attribute reports adapted.
        if (FSConfig.getProviderInstance().getDatabaseAdapterAttr().isAdapted()) {
            filterArray = (String[]) ArrayUtils.add(filterArray, "finedb");
        }
        final LogDBRecordProcessor processor = (LogDBRecordProcessor) ExtraClassManager.getInstance().getSingle("LogDBRecordProcessor");
        // logdb is left out only when an enabled LogDBRecordProcessor is registered.
        if (processor != null && processor.isEnabled ()) {
            filterArray = (String[]) ArrayUtils.add(filterArray, "logdb");
        }
        final String[] finalFilterArray = filterArray;
        return sourceFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return !ArrayUtils.contains(finalFilterArray, pathname.getName());
            }
        });
    }

    private File[] restoreFileFilter(File sourceFile) {
        // All five names are handed over separately at the end of restoreBackup, so this list and
        // the restoringFiles list plus the finedb path there must stay in step.
        final String[] filterArray = new String[]{"finedb", "lib", "logdb", "performance", "web.xml"};
        return sourceFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return !ArrayUtils.contains(filterArray, pathname.getName());
            }
        });
    }
}
