/*
 * Labels of the Installer settings dialog, each mapped to itself; the last entry is the file-type
 * description listing the .prc and .pdb patterns.
 */
package com.sun.pdasync.ListResourceBundle;

import java.util.ListResourceBundle;

public class InstallerPropsUIMessages extends ListResourceBundle
{
    protected Object[][] getContents()
    {
	return contents;
    }

    static final Object[][] contents = {
	{ "Configure Installer Conduit", "Configure Installer Conduit" },
	{ "Add", "Add" },
	{ "Add PalmPilot Applications", "Add PalmPilot Applications" },
	{ "PalmPilot applications to install:", "PalmPilot applications to install:" },
	{ "*.prc, *.pdb", "*.prc, *.pdb" },
    };
}
