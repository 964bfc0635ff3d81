/*
 * Installer conduit status and error texts, each mapped to itself. Keys must match exactly,
 * including the leading or trailing spaces that let callers join them with file or database names.
 */
package com.sun.pdasync.ListResourceBundle;

import java.util.ListResourceBundle;

public class InstallerConduitMessages extends ListResourceBundle
{
    protected Object[][] getContents()
    {
	return contents;
    }

    static final Object[][] contents = {
	{ "Installer Conduit: ", "Installer Conduit: " },
	{ "Installer", "Installer" },
	{ "Error: ", "Error: " },
	{ "Remote Device Full", "Remote Device Full" },
	{ "Local File Not Found: ", "Local File Not Found: " },
	{ "Local File Empty: ", "Local File Empty: " },
	{ " has been installed.", " has been installed." },
	{ "do not overwrite existing database ", "do not overwrite existing database " },
    };
}
