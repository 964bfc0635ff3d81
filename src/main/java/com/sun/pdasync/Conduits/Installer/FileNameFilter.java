package com.sun.pdasync.Conduits.Installer;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the subfolders of a folder and the files that the Installer
 * conduit installs.
 */
public class FileNameFilter implements FilenameFilter
{
    private final InstallerConduit conduit = new InstallerConduit();

    public FileNameFilter()
    {
	conduit.initializeFileTypes();
    }

    public boolean accept(File dir, String name)
    {
	return new File(dir, name).isDirectory() || conduit.isInstallConduitType(name);
    }
}
