package com.sun.pdasync.SyncMgr;

/**
 * Decoding of the handheld's ROM version number.
 */
public class SyncDefs
{
    public static long SYNCROMVMAJOR(long romVersion)
    {
	return (romVersion >> 24) & 0xFF;
    }

    public static long SYNCROMVMINOR(long romVersion)
    {
	return (romVersion >> 20) & 0x0F;
    }
}
