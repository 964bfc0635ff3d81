package com.sun.pdasync.SyncUtils;

import java.io.File;

/**
 * Folders that PDASync keeps its files in.
 */
public class SyncConstants
{
    public static final String HOME_DIR = System.getProperty("user.home");
    public static final String SEPARATOR = File.separator;
    // the files waiting to be installed on the handheld at the next sync
    public static final String INSTALL_DIR_PATH =
	HOME_DIR + SEPARATOR + ".pdasync" + SEPARATOR + "palm" + SEPARATOR + "install";
}
