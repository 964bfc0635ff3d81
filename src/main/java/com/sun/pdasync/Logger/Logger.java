package com.sun.pdasync.Logger;

/**
 * Debug logging to standard error, off unless the system property
 * pdasync.debug sets a level.
 */
public class Logger
{
    private static final int DEBUG_LEVEL = Integer.getInteger("pdasync.debug", 0);

    // Logs s when the debug level reaches level; newLine ends the line.
    public static void doDebugLogging(String s, int level, boolean newLine)
    {
	if (DEBUG_LEVEL < level)
	    return;
	if (newLine)
	    System.err.println(s);
	else
	    System.err.print(s);
    }
}
