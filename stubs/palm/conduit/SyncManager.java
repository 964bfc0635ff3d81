// Stand-in for the sync host's Palm conduit API (not the real one) and the
// handheld behind it: a Palm OS 3.5 handheld that keeps its databases in
// memory for as long as the program runs.
package palm.conduit;

import com.sun.pdasync.SyncMgr.CRawRecordInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SyncManager
{
    private static final int ERR_NOT_FOUND = 16387;
    /**
     * Fixed ROM version that readSystemInfo always reports. The real API reads the version from
     * the connected handheld.
     */
    private static final long ROM_VERSION = 0x03500000L;

    // A database on the handheld.
    public static class Database
    {
	public int creator;
	public int type;
	public short attributes;
	public byte[] appInfo;
	public byte[] sortInfo;
	public final List<CRawRecordInfo> records = new ArrayList<CRawRecordInfo>();
	public final List<CRawRecordInfo> resources = new ArrayList<CRawRecordInfo>();
    }

    // the handheld's databases by name
    public static final Map<String, Database> databases = new TreeMap<String, Database>();
    public static int reboots;
    private static final Map<Integer, Database> openDBs = new HashMap<Integer, Database>();

    public static SystemInfo readSystemInfo() throws SyncException
    {
	SystemInfo info = new SystemInfo();
	info.romSoftVersion = ROM_VERSION;
	return info;
    }

    public static int createDB(int creator, short flags, int cardNo, String name, int type)
	throws SyncException
    {
	Database db = new Database();
	db.creator = creator;
	db.type = type;
	db.attributes = flags;
	databases.put(name, db);
	int handle = 1;
	while (openDBs.containsKey(handle))
	    handle++;
	openDBs.put(handle, db);
	return handle;
    }

    public static void deleteDB(String name, int cardNo) throws SyncException
    {
	if (databases.remove(name) == null)
	    throw new SyncException("Database not found: " + name, ERR_NOT_FOUND);
    }

    public static void closeDB(int handle) throws SyncException
    {
	openDBs.remove(handle);
    }

    public static void writeDBAppInfoBlock(int handle, String name, byte[] block) throws SyncException
    {
	openDBs.get(handle).appInfo = block;
    }

    public static void writeDBSortInfoBlock(int handle, String name, byte[] block) throws SyncException
    {
	openDBs.get(handle).sortInfo = block;
    }

    public static void sunwWriteRawRec(CRawRecordInfo rec) throws SyncException
    {
	openDBs.get(rec.m_FileHandle_u & 0xFF).records.add(copy(rec));
    }

    public static void sunwWriteRawResourceRec(CRawRecordInfo rec) throws SyncException
    {
	openDBs.get(rec.m_FileHandle_u & 0xFF).resources.add(copy(rec));
    }

    public static void rebootSystem() throws SyncException
    {
	// Only counts the call; the real rebootSystem resets the handheld.
	reboots++;
    }

    // The conduit reuses one CRawRecordInfo for all the records it writes.
    private static CRawRecordInfo copy(CRawRecordInfo rec)
    {
	CRawRecordInfo stored = new CRawRecordInfo();
	stored.m_RecId = rec.m_RecId;
	stored.m_RecIndex_u = rec.m_RecIndex_u;
	stored.m_Attribs_u = rec.m_Attribs_u;
	stored.m_CatId = rec.m_CatId;
	stored.m_RecSize_u = rec.m_RecSize_u;
	stored.m_pBytes_u = rec.m_pBytes_u.clone();
	return stored;
    }
}
