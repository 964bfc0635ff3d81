package com.sun.pdasync.SyncUtils;

import java.io.File;

import javax.swing.JFrame;

/**
 * Helpers shared by the conduits.
 */
public class SyncUtils
{
    private static JFrame parentOfAllConduits;

    // The frame that the conduits' dialogs are shown over.
    public static synchronized JFrame getParentOfAllConduits()
    {
	if (parentOfAllConduits == null)
	    parentOfAllConduits = new JFrame();
	return parentOfAllConduits;
    }

    // A creator or type such as "graf" as the int the handheld uses.
    public static int creatorStringToInt(String creator)
    {
	int value = 0;
	for (int i = 0; i < 4; i++)
	    value = (value << 8) | (creator.charAt(i) & 0xFF);
	return value;
    }

    public static String getExtension(File f)
    {
	return getExtension(f.getName());
    }

    // The lower case text after the last dot, "" when there is none.
    public static String getExtension(String name)
    {
	int i = name.lastIndexOf('.');
	if (i < 0)
	    return "";
	return name.substring(i + 1).toLowerCase();
    }

    public static String makeTabsString(int numTabs)
    {
	return "\t".repeat(numTabs);
    }
}
