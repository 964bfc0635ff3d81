package com.sun.pdasync.SharedUI;

import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JButton;

/**
 * Context help from the PDASync help set.
 */
public class PDASyncHelp
{
    private static final String HELP_SET = "help/PDASync.hs";

    // Gives the button the help id; null when the help set can't be loaded.
    public static HelpBroker enableContextHelp(JButton button, String id)
    {
	try {
	    ClassLoader loader = PDASyncHelp.class.getClassLoader();
	    URL url = HelpSet.findHelpSet(loader, HELP_SET);
	    if (url == null)
		return null;
	    HelpBroker broker = new HelpSet(loader, url).createHelpBroker();
	    CSH.setHelpIDString(button, id);
	    return broker;
	} catch (Exception e) {
	    System.err.println("PDASync: can't load help: " + e.getMessage());
	    return null;
	}
    }
}
