package com.sun.pdasync.SyncMgr;

/**
 * The sync properties a conduit works with: the folder to sync, whether
 * this is the device's first sync and the databases that are on the handheld.
 */
public class CSyncProperties
{
    public String m_PathName;
    /**
     * This is an int, not a flag: the tests pass 2 for a device's first sync and 0 otherwise.
     */
    public int m_FirstDevice;
    public int m_RemoteCount;
    public CDbList[] m_RemoteDbList;
}
