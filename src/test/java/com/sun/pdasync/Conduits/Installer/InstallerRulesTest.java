/*
 * Checks the rules a sync follows. Subfolders of the install folder are installed and removed once
 * they are emptied. Patches for the handheld's ROM version are installed only on the device's
 * first sync. A database already on the handheld is kept unless overwriteFiles is set. A macro
 * database is installed under a new name, and some installs trigger a reset. setUp calls reset
 * before each test, so the folder and the handheld start empty.
 */
package com.sun.pdasync.Conduits.Installer;

import static com.sun.pdasync.Conduits.Installer.PalmFiles.INSTALL_DIR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.pdasync.SyncUtils.SyncConstants;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import palm.conduit.SyncManager;

// The rules of a sync: subfolders, first-sync patches, databases already on
// the handheld, macro databases and the reset.
public class InstallerRulesTest
{
    @Before
    public void setUp() throws Exception
    {
	PalmFiles.reset();
    }

    @Test
    public void subfolderIsInstalledAndRemovedWhenEmptied() throws Exception
    {
	File sub = new File(INSTALL_DIR, "games");
	File prc = PalmFiles.app(sub, "Chess.prc", "Chess", "appl", 0);

	String log = PalmFiles.sync(SyncConstants.INSTALL_DIR_PATH, 0);

	assertTrue(log, log.contains(prc + " has been installed."));
	assertTrue(SyncManager.databases.containsKey("Chess"));
	// Once the subfolder's file is installed and deleted, the subfolder itself is removed.
	assertFalse(sub.exists());
    }

    @Test
    public void firstSyncInstallsAndKeepsThePatchesOfTheRomVersion() throws Exception
    {
	// the stand-in handheld runs Palm OS 3.5
	File updates = new File(SyncConstants.HOME_DIR, ".pdasync/UPDATE");
	// SyncManager reports ROM 0x03500000; SyncDefs gives it major (>>24) 3 and minor (>>20 & 0x0F)
	// 5. The test expects only the V3.05 folder to be used, so the V3.01 patch is not installed.
	File patch = PalmFiles.app(new File(updates, "V3.05"), "Fix.prc", "Fix", "appl", 0);
	PalmFiles.app(new File(updates, "V3.01"), "Old.prc", "Old", "appl", 0);

	// firstDevice 0: the sync is not a first sync, so no patch is installed.
	PalmFiles.sync(SyncConstants.INSTALL_DIR_PATH, 0);
	assertTrue(SyncManager.databases.isEmpty());

	// firstDevice 2 marks the device's first sync.
	PalmFiles.sync(SyncConstants.INSTALL_DIR_PATH, 2);
	assertEquals("[Fix]", SyncManager.databases.keySet().toString());
	// Patch files stay in the update folder after they are installed.
	assertTrue(patch.exists());
    }

    @Test
    public void existingDatabaseIsKeptUnlessOverwriteFilesIsSet() throws Exception
    {
	SyncManager.Database onHandheld = new SyncManager.Database();
	// sync passes the handheld's database names as remoteNames, so the conduit sees Chess as
	// already there.
	SyncManager.databases.put("Chess", onHandheld);
	File prc = PalmFiles.app(INSTALL_DIR, "Chess.prc", "Chess", "appl", 0);

	String log = PalmFiles.sync(SyncConstants.INSTALL_DIR_PATH, 0);
	assertTrue(log, log.contains("do not overwrite existing database " + prc));
	assertTrue(prc.exists());
	// The very same object is still there, so the database was not touched.
	assertTrue(SyncManager.databases.get("Chess") == onHandheld);

	InstallerProperties props = new InstallerProperties();
	props.overwriteFiles = true;
	props.saveProperties();
	PalmFiles.sync(SyncConstants.INSTALL_DIR_PATH, 0);
	// With overwriteFiles saved as true, the database is replaced by the file's version with one
	// code resource, and the file is deleted.
	assertEquals(1, SyncManager.databases.get("Chess").resources.size());
	assertFalse(prc.exists());
    }

    @Test
    public void existingMacroDatabaseIsInstalledUnderANewNameAndResets() throws Exception
    {
	SyncManager.databases.put("Macros", new SyncManager.Database());
	PalmFiles.write(INSTALL_DIR, "Macros.pdb", "Macros", "macr", "graf", 0, new byte[0]);

	PalmFiles.sync(SyncConstants.INSTALL_DIR_PATH, 0);

	// The copy is installed as "Macros " with a trailing space next to the existing one. databases
	// is a TreeMap, so keySet lists the names in sorted order.
	assertEquals("[Macros, Macros ]", SyncManager.databases.keySet().toString());
	assertEquals(1, SyncManager.reboots);
    }

    @Test
    public void handheldIsResetOnceAfterPatchesAndAttribute0x20() throws Exception
    {
	// Attributes 0 plus the bit 0 that app adds do not call for a reset.
	PalmFiles.app(INSTALL_DIR, "Normal.prc", "Normal", "appl", 0);
	PalmFiles.sync(SyncConstants.INSTALL_DIR_PATH, 0);
	assertEquals(0, SyncManager.reboots);

	// Header attribute 0x20 leads to one reset after the install.
	PalmFiles.app(INSTALL_DIR, "Reset.prc", "Reset", "appl", 0x20);
	PalmFiles.sync(SyncConstants.INSTALL_DIR_PATH, 0);
	assertEquals(1, SyncManager.reboots);

	PalmFiles.app(INSTALL_DIR, "Patch.prc", "Patch", "ptch", 0);
	PalmFiles.app(INSTALL_DIR, "Ext.prc", "Ext", "extn", 0);
	// A ptch and an extn installed in the same sync give only one more reset, so the count goes
	// from 1 to 2.
	PalmFiles.sync(SyncConstants.INSTALL_DIR_PATH, 0);
	assertEquals(2, SyncManager.reboots);
    }
}
