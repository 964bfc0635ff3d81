package com.sun.pdasync.SyncMgr;

/**
 * An entry of the handheld's database list.
 */
public class CDbList
{
    /**
     * The name is held as raw bytes rather than a String.
     */
    public byte[] m_Name;
}
