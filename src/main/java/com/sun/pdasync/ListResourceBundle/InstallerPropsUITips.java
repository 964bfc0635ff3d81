/*
 * Tooltip texts of the Installer settings dialog, each key mapped to the same English text.
 */
package com.sun.pdasync.ListResourceBundle;

import java.util.ListResourceBundle;

public class InstallerPropsUITips extends ListResourceBundle
{
    protected Object[][] getContents()
    {
	return contents;
    }

    static final Object[][] contents = {
	{ "Add to List", "Add to List" },
	{ "Remove", "Remove" },
    };
}
