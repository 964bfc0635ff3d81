package com.sun.pdasync.Conduits.Installer;

import com.sun.pdasync.SyncUtils.SyncConstants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import palm.conduit.SyncManager;
import palm.conduit.SyncProperties;

// Test helpers: Palm database files, a clean PDASync folder and handheld,
// and a sync that returns the HotSync log.
class PalmFiles
{
    static final File INSTALL_DIR = new File(SyncConstants.INSTALL_DIR_PATH);

    // Deletes the PDASync folder and empties the stand-in handheld.
    static void reset()
    {
	// Every test starts here, because install files, patches and saved settings left by another
	// test would change its result.
	delete(new File(SyncConstants.HOME_DIR, ".pdasync"));
	SyncManager.databases.clear();
	// reboots counts resets across syncs, so it must start at 0.
	SyncManager.reboots = 0;
    }

    private static void delete(File f)
    {
	// listFiles gives null for a plain file or a missing path, which is where the recursion stops.
	File[] children = f.listFiles();
	if (children != null)
	    for (File c : children)
		delete(c);
	f.delete();
    }

    // Writes a database file; each record is {attributes|uniqueId, bytes}
    // for a record database, {type, id, bytes} for a resource database.
    static File write(File dir, String file, String name, String type, String creator,
	int attributes, byte[] appInfo, Object[]... records) throws IOException
    {
	// Bit 0 of the attributes picks the resource layout for the entries below.
	boolean resource = (attributes & 1) != 0;
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	DataOutputStream out = new DataOutputStream(bytes);
	// The name takes exactly 32 bytes: a shorter name is padded with zero bytes and a longer one
	// is cut.
	out.write(Arrays.copyOf(name.getBytes(), 32));
	out.writeShort(attributes);
	out.writeShort(1);
	out.writeInt(0x12345678);
	out.write(new byte[12]);
	// The layout is a 78-byte header, then 10-byte resource entries (type, id, offset) or 8-byte
	// record entries (offset, attributes|id), then 2 pad bytes. Two records give 78 + 16 + 2 = 96.
	int offset = 78 + records.length * (resource ? 10 : 8) + 2;
	// An offset of 0 means there is no app info block.
	out.writeInt(appInfo.length > 0 ? offset : 0);
	out.writeInt(0);
	// type and creator must be four single-byte characters each, or every later offset is off.
	out.write(type.getBytes());
	out.write(creator.getBytes());
	out.write(new byte[8]);
	out.writeShort(records.length);
	// With the 7-byte "APPINFO" at 96, the first record starts at 103.
	offset += appInfo.length;
	for (Object[] r : records) {
	    if (resource) {
		out.write(((String)r[0]).getBytes());
		out.writeShort((Integer)r[1]);
		out.writeInt(offset);
	    } else {
		out.writeInt(offset);
		out.writeInt((Integer)r[0]);
	    }
	    // The data is the last element in both layouts.
	    offset += ((byte[])r[r.length - 1]).length;
	}
	// These are the two pad bytes counted in offset above.
	out.writeShort(0);
	out.write(appInfo);
	for (Object[] r : records)
	    out.write((byte[])r[r.length - 1]);
	dir.mkdirs();
	File f = new File(dir, file);
	Files.write(f.toPath(), bytes.toByteArray());
	return f;
    }

    // A resource database with one code resource.
    static File app(File dir, String file, String name, String type, int attributes) throws IOException
    {
	// The "| 1" always makes a resource database, whatever attributes the caller gives.
	return write(dir, file, name, type, "test", attributes | 1, new byte[0],
	    new Object[] { "code", 1, new byte[] { 1, 2, 3 } });
    }

    // Runs a sync of folder with the handheld's databases, as HotSync does;
    // returns the HotSync log.
    static String sync(String folder, int firstDevice)
    {
	SyncProperties props = new SyncProperties();
	props.pathName = folder;
	props.firstDevice = firstDevice;
	// Databases the test put into SyncManager count as already on the handheld.
	props.remoteNames = SyncManager.databases.keySet().toArray(new String[0]);
	PrintStream stdout = System.out;
	ByteArrayOutputStream log = new ByteArrayOutputStream();
	// The HotSync log goes to standard output, so it is captured here, and autoflush leaves
	// nothing in a buffer.
	System.setOut(new PrintStream(log, true));
	try {
	    new InstallerConduit().open(props);
	} finally {
	    // Standard output is restored even when open throws, so later tests print normally.
	    System.setOut(stdout);
	}
	return log.toString();
    }
}
