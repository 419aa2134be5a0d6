/*
 * Tests WholeModule end to end on a temporary WEB-INF folder that setUp makes the current
 * FRContext environment and fills with one small file per area. Each file holds its own relative
 * path as text, so a file that lands in the wrong place changes the maps that tree builds and
 * compared here. The tests cover a manual backup that is renamed and then restored, names that
 * would climb out of the backup folder, and an automatic backup that runs or not depending on its
 * module config. The rename and the restore both work on the backup made earlier in the same test.
 */
package com.fr.fs.bakrestore.web.service.module;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.fs.bakrestore.FSBackupRestorePlate;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreBasicConfig;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreModuleConfig;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Date;
import java.util.Map;

import static com.fr.fs.bakrestore.web.service.module.TemplateModuleTest.tree;
import static com.fr.fs.bakrestore.web.service.module.TemplateModuleTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class WholeModuleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File env;
    /**
     * Shared by every WholeModule built here; its first argument is the folder under env where the
     * assertions look for backups, as in "bakup/all_bakup/...".
     */
    private FSBakRestoreBasicConfig global = new FSBakRestoreBasicConfig("bakup", 100);

    @Before
    public void setUp() throws Exception {
        env = tmp.newFolder("WEB-INF");
        FRContext.setCurrentEnv(new Env(env.getPath()));
        // Both a top-level "assist" folder and a nested "reportlets/assist" are written, so the
        // later snapshots can show whether each one is kept in a backup.
        String[] files = {"reportlets/a.cpt", "resources/settings.xml", "lib/x.jar", "web.xml", "finedb/db.script",
                "logdb/log.txt", "performance/p.txt", "plugins/p/plugin.xml", "phantomjs/bin", "assist/y", "reportlets/assist/z"};
        for (String file : files) {
            write(new File(env, file), file);
        }
    }

    @Test
    public void manualBackupListRenameRestore() throws Exception {
        // Snapshot of the live tree taken with "bakup", "phantomjs" and "assist" passed to tree.
        // The backup copy must equal it exactly, and the restored tree must equal it again.
        Map<String, String> before = tree(env, "bakup", "phantomjs", "assist");
        WholeModule module = new WholeModule(global);
        assertTrue(module.manualBackup("first", 0));
        assertEquals(before, tree(new File(env, "bakup/all_bakup/manualbackup/first/WEB-INF")));
        // listBackup(true) lists manual backups and listBackup(false) lists automatic ones, so
        // only the renamed name may remain here.
        assertTrue(module.manualRename("first", "second"));
        assertArrayEquals(new String[]{"second"}, module.listBackup(true));

        // the live database folder: a new database (a text db.script is none)
        new File(env, "finedb/db.script").delete();
        // Mixes edits of backed-up files with new files (n.cpt, finedb/n, plugins/q), so the
        // restore must both revert the edits and drop the additions for the tree to match before.
        String[] changed = {"reportlets/a.cpt", "reportlets/n.cpt", "web.xml", "finedb/n", "plugins/p/plugin.xml", "plugins/q/plugin.xml"};
        for (String file : changed) {
            write(new File(env, file), "changed");
        }
        // restoreBackup only reports "success". The live tree changes only once
        // FSBackupRestorePlate.moveRestoringFiles runs, so the comparison must come after that
        // call.
        assertEquals("success", module.restoreBackup(true, "second"));
        FSBackupRestorePlate.moveRestoringFiles();
        assertEquals(before, tree(env, "bakup", "phantomjs", "assist"));
        // phantomjs was left out of the snapshot, yet its file must still be there after the
        // restore.
        assertTrue(new File(env, "phantomjs/bin").isFile());
    }

    @Test
    public void namesLeavingTheBackupFolderAreRefused() throws Exception {
        WholeModule module = new WholeModule(global);
        // A backup name with "../" is refused with false, while restoreBackup with ".." throws
        // IllegalArgumentException. The catch checks that a plugin file still exists, so the
        // refusal must come before anything is removed.
        assertFalse(module.manualBackup("../escape", 0));
        try {
            module.restoreBackup(true, "..");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(new File(env, "plugins/p/plugin.xml").isFile());
        }
    }

    @Test
    public void autoBackupUnlessOverCapacityListAndDelete() throws Exception {
        Date next = new Date(1500000000000L);
        // The expected folder name is the next-run date in this pattern, for example "2017.07.14
        // 10.40.00"-style text made from next.
        String name = new java.text.SimpleDateFormat("yyyy.MM.dd HH.mm.ss").format(next);
        // This config differs from the one at 85 only in its seventh argument. With false,
        // autoBackup leaves the automatic list empty. With true, it writes one backup named after
        // next.
        new WholeModule(global, new FSBakRestoreModuleConfig("bakup", 1, 0, 5, 0, "WholeModule", false, true, next)).autoBackup();
        WholeModule module = new WholeModule(global);
        assertArrayEquals(new String[0], module.listBackup(false));
        module.setModuleConfig(new FSBakRestoreModuleConfig("bakup", 1, 0, 5, 0, "WholeModule", true, true, next));
        module.autoBackup();
        assertArrayEquals(new String[]{name}, module.listBackup(false));
        assertEquals(tree(env, "bakup", "phantomjs", "assist"), tree(new File(env, "bakup/all_bakup/autobackup/" + name + "/WEB-INF")));
        // deleteBackup(false, ...) removes automatic backups by name, which leaves the list empty
        // again.
        module.deleteBackup(false, new String[]{name});
        assertArrayEquals(new String[0], module.listBackup(false));
    }
}
