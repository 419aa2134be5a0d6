/*
 * Tests the template backup module over a temporary WEB-INF that holds reportlets and biReport
 * files. It covers manual backup, listing, renaming and restoring, and refusing names that would
 * step outside the backup folder. It also covers automatic backup controlled by its module config.
 * tree snapshots a folder as relative path to content, and snapshots are compared before and after
 * each operation. Backups live under bakup/reportlets_bakup, in manualbackup or autobackup, so
 * snapshots of the environment skip bakup.
 */
package com.fr.fs.bakrestore.web.service.module;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreBasicConfig;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreModuleConfig;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TemplateModuleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File env;
    private FSBakRestoreBasicConfig global = new FSBakRestoreBasicConfig("bakup", 100);

    @Before
    public void setUp() throws Exception {
        // Three files in two top folders, so a backup has to cover both reportlets and biReport.
        env = tmp.newFolder("WEB-INF");
        FRContext.setCurrentEnv(new Env(env.getPath()));
        write(new File(env, "reportlets/a.cpt"), "a");
        write(new File(env, "reportlets/sub/b.cpt"), "b");
        write(new File(env, "biReport/c.bi"), "c");
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Relative path to content of every file under dir, less the names skipped.
     */
    static Map<String, String> tree(File dir, String... skipped) throws Exception {
        // TreeMap sorts by path, so comparing two trees ignores the order in which files were
        // listed.
        Map<String, String> tree = new TreeMap<String, String>();
        collect(dir, "", tree, java.util.Arrays.asList(skipped));
        return tree;
    }

    private static void collect(File dir, String prefix, Map<String, String> tree, java.util.List<String> skipped) throws Exception {
        // listFiles returns null if dir is not a readable directory, so dir must exist.
        for (File file : dir.listFiles()) {
            // Skipping goes by simple name at any depth, not only at the top.
            if (skipped.contains(file.getName())) {
                continue;
            }
            if (file.isDirectory()) {
                // Folders are recorded as keys ending in "/" with empty content, so an empty
                // folder still counts in the comparison.
                tree.put(prefix + file.getName() + "/", "");
                collect(file, prefix + file.getName() + "/", tree, skipped);
            } else {
                tree.put(prefix + file.getName(), new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            }
        }
    }

    @Test
    public void manualBackupListRenameRestore() throws Exception {
        Map<String, String> before = tree(env, "bakup");
        TemplateModule module = new TemplateModule(global);
        assertTrue(module.manualBackup("first", 0));
        File backup = new File(env, "bakup/reportlets_bakup/manualbackup/first");
        // The backup mirrors the environment minus bakup: reportlets/a.cpt, reportlets/sub/b.cpt
        // and biReport/c.bi with their folders.
        assertEquals(before, tree(backup));
        assertArrayEquals(new String[]{"first"}, module.listBackup(true));
        assertTrue(module.manualRename("first", "second"));
        // The rename to "../second" is refused and the listing still shows "second".
        assertFalse(module.manualRename("second", "../second"));
        assertArrayEquals(new String[]{"second"}, module.listBackup(true));

        // One file is changed, one added and one deleted. The restored tree must equal the
        // snapshot, so restoring also removes new.cpt, which is absent from the backup.
        write(new File(env, "reportlets/a.cpt"), "changed");
        write(new File(env, "reportlets/new.cpt"), "new");
        new File(env, "biReport/c.bi").delete();
        assertEquals("success", module.restoreBackup(true, "second"));
        assertEquals(before, tree(env, "bakup"));
    }

    @Test
    public void namesLeavingTheBackupFolderAreRefused() throws Exception {
        TemplateModule module = new TemplateModule(global);
        // Names containing ".." are refused and create nothing outside the backup folder.
        assertFalse(module.manualBackup("../escape", 0));
        assertFalse(module.manualBackup("..", 0));
        assertFalse(new File(env, "bakup/reportlets_bakup/escape").exists());
        try {
            // An escaping restore name throws IllegalArgumentException, and reportlets/a.cpt is
            // still present afterwards.
            module.restoreBackup(true, "../../..");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(new File(env, "reportlets/a.cpt").isFile());
        }
        // An escaping delete name does not throw, but must leave the reportlets folder alone.
        module.deleteBackup(true, new String[]{"../../../reportlets"});
        assertTrue(new File(env, "reportlets/a.cpt").isFile());
    }

    @Test
    public void autoBackupUnlessOverCapacityAndDelete() throws Exception {
        Date next = new Date(1500000000000L);
        // The auto backup folder is named after the next-run date in this pattern; the text
        // depends on the default time zone, so the expected name is computed here rather than
        // written out.
        String name = new java.text.SimpleDateFormat("yyyy.MM.dd HH.mm.ss").format(next);
        // The two configs differ only in their first boolean. The first module's autoBackup leaves
        // the list empty, as the next assertion shows. The second writes one backup named after
        // the date.
        new TemplateModule(global, new FSBakRestoreModuleConfig("bakup", 1, 0, 5, 0, "TemplateModule", false, true, next)).autoBackup();
        TemplateModule module = new TemplateModule(global, new FSBakRestoreModuleConfig("bakup", 1, 0, 5, 0, "TemplateModule", true, true, next));
        assertArrayEquals(new String[0], module.listBackup(false));
        module.autoBackup();
        assertArrayEquals(new String[]{name}, module.listBackup(false));
        // The auto backup holds the same tree as the environment minus bakup.
        assertEquals(tree(env, "bakup"), tree(new File(env, "bakup/reportlets_bakup/autobackup/" + name)));
        module.deleteBackup(false, new String[]{name});
        assertArrayEquals(new String[0], module.listBackup(false));
    }
}
