/*
 * Checks a whole sync by the Installer conduit. PalmFiles writes the database files, and
 * PalmFiles.sync calls the conduit's open and returns what it logged to standard output. The tests
 * then read the installed databases back from SyncManager. setUp calls reset before each test,
 * which empties the PDASync folder and the handheld, so no files or databases carry over from one
 * test to the next.
 */
package com.sun.pdasync.Conduits.Installer;

import static com.sun.pdasync.Conduits.Installer.PalmFiles.INSTALL_DIR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.pdasync.SyncMgr.CRawRecordInfo;
import com.sun.pdasync.SyncUtils.SyncConstants;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import palm.conduit.SyncManager;

public class InstallerConduitTest
{
    @Before
    public void setUp() throws Exception
    {
	PalmFiles.reset();
    }

    @Test
    public void syncInstallsResourceAndRecordDatabasesAndDeletesTheFiles() throws Exception
    {
	// Attributes 1 set bit 0, so write builds a resource database and each entry is {type, id,
	// bytes}.
	File prc = PalmFiles.write(INSTALL_DIR, "Hello.prc", "Hello", "appl", "HeLo", 1, new byte[0],
	    new Object[] { "code", 0, "code0".getBytes() },
	    new Object[] { "tAIN", 1000, "Hello".getBytes() });
	// Attributes 0 give a record database, whose entries are {attributes|uniqueId, bytes}, with an
	// app info block in front of the records.
	File pdb = PalmFiles.write(INSTALL_DIR, "Memos.pdb", "MemoDB", "DATA", "memo", 0, "APPINFO".getBytes(),
	    new Object[] { 0x43000101, "first".getBytes() },
	    new Object[] { 0x00000102, "second".getBytes() });

	// A firstDevice of 0 means this is not the device's first sync.
	String log = PalmFiles.sync(SyncConstants.INSTALL_DIR_PATH, 0);

	assertTrue(log, log.contains("Installer Conduit: " + prc + " has been installed."));
	assertTrue(log, log.contains("Installer Conduit: " + pdb + " has been installed."));
	// Files in the install folder are deleted once they are installed.
	assertFalse(prc.exists() || pdb.exists());

	SyncManager.Database app = SyncManager.databases.get("Hello");
	assertEquals(2, app.resources.size());
	CRawRecordInfo tain = app.resources.get(1);
	// The resource type "tAIN" packed big-endian into an int: 't' 0x74, 'A' 0x41, 'I' 0x49, 'N'
	// 0x4e.
	assertEquals(0x7441494e, tain.m_RecId);
	// The resource id, 1000, is written to m_RecIndex_u.
	assertEquals(1000, tain.m_RecIndex_u);
	assertArrayEquals("Hello".getBytes(), tain.m_pBytes_u);

	SyncManager.Database memos = SyncManager.databases.get("MemoDB");
	assertArrayEquals("APPINFO".getBytes(), memos.appInfo);
	assertEquals(2, memos.records.size());
	CRawRecordInfo first = memos.records.get(0);
	// RecordEntryType takes 0x43 as the top byte of 0x43000101; the conduit splits it into
	// attributes 0x40 (high nibble) and category 3 (low nibble).
	assertEquals(0x40, first.m_Attribs_u);
	assertEquals(3, first.m_CatId);
	// The low three bytes, 0x000101, become the record id.
	assertEquals(0x000101, first.m_RecId);
	assertArrayEquals("first".getBytes(), first.m_pBytes_u);
	assertArrayEquals("second".getBytes(), memos.records.get(1).m_pBytes_u);
	assertEquals("Installer", new InstallerConduit().name());
    }

    @Test
    public void badFilesAreLoggedAndTheSyncGoesOn() throws Exception
    {
	// A folder outside the install folder, so the files that install are not deleted afterwards.
	File dir = new File(SyncConstants.HOME_DIR, "other");
	File good = PalmFiles.app(dir, "Good.prc", "Good", "appl", 0);
	File bad = new File(dir, "Bad.pdb");
	// These 100 zero bytes are long enough for the 78-byte header, yet the conduit is expected to
	// reject them as a bad header.
	Files.write(bad.toPath(), new byte[100]);
	File empty = new File(dir, "Empty.prc");
	empty.createNewFile();
	// a header that promises more resources than the file holds
	File cut = PalmFiles.app(dir, "Cut.prc", "Cut", "appl", 0);
	byte[] cutBytes = Files.readAllBytes(cut.toPath());
	// Header bytes 76 and 77 hold numRecords in big-endian order. Setting byte 77 to 100 makes the
	// header promise 100 ten-byte entries, but the file has only one entry and 93 bytes in all.
	cutBytes[77] = 100;
	Files.write(cut.toPath(), cutBytes);

	String log = PalmFiles.sync(dir.getPath(), 0);

	assertTrue(log, log.contains("Installer Conduit: Error: Bad file header: " + bad));
	assertTrue(log, log.contains("Installer Conduit: Local File Empty: " + empty));
	assertTrue(log, log.contains("Installer Conduit: Error: Bad record headers: " + cut));
	assertTrue(log, log.contains(good + " has been installed."));
	// the half-made database is gone; outside the install folder files stay
	assertEquals("[Good]", SyncManager.databases.keySet().toString());
	assertTrue(good.exists());
    }
}
