package com.sun.pdasync.SyncUtils;

/**
 * An object that can describe its state as text.
 */
public interface ObjDump
{
    String dump();

    String dumpFormatted();

    String dumpFormatted(int numTabs);
}
