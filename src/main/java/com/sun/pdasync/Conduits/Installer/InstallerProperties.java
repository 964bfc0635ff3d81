/*
 * Holds the installer conduit's single option, whether to overwrite files, and maps it to and from
 * the OVERWRITE_FILES key in the property set that UserProps manages. The constructor passes the
 * definitions file name and a title to UserProps, then calls the inherited getProperties.
 * setSettings copies the stored text into the field, and setProperties writes the field back as
 * text.
 */
package com.sun.pdasync.Conduits.Installer;

import com.sun.pdasync.Properties.UserProps;
import com.sun.pdasync.SyncUtils.ObjDump;
import com.sun.pdasync.SyncUtils.SyncUtils;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

public class InstallerProperties extends UserProps implements ObjDump
{
    private static Locale theLocale;
    private static ResourceBundle userPropsRes;

    public final static String OVERWRITE_FILES =
	"installerconduit.overwritefiles";

    // Install Conduit options
    public boolean overwriteFiles;

    /**
     * Loads the localized messages for the default locale. A missing bundle is only logged, which
     * leaves userPropsRes null.
     */
    static
    {
	try
	{
	    // ResourceBundle localization
	    theLocale = Locale.getDefault();
	    userPropsRes =
		ResourceBundle.getBundle(
			       "com.sun.pdasync.ListResourceBundle.SyncUIMessages",
						       theLocale);
	}
	catch (MissingResourceException e)
	{
	    System.err.println("PDASync: can't find properties");
	    System.err.println("PDASync:" + e.getMessage());
	}
    }

    public
    InstallerProperties()
    {
	super("InstallerConduit.def", "Installer Conduit Properties");
	getProperties();
    }

    public String dump() { return toString(); }

    public String dumpFormatted() { return dumpFormatted(0); }

    public String
    dumpFormatted(int numTabs)
    {
	String tabs = SyncUtils.makeTabsString(numTabs);
	return(
	    tabs + "InstallerProperties\n" +
	    tabs + "  {\n" +
	    tabs + "    overwriteFiles:   " + overwriteFiles + "\n" +
		   tabs + "  }\n");
    }

    public void
    printProps(String msg, Properties props)
    {
    }

    protected void
    savePropertiesError()
    {
    }

    // Set any settings not found in props file to default value.
    public void
    setDefaultSettings(Properties userSettings)
    {
	// The default is stored as the text "false", so setSettings parses it the same way as a saved
	// value.
	userSettings.put(OVERWRITE_FILES, Boolean.FALSE.toString());
    }

    protected void
    setProperties()
    {
	// Boolean.toString writes "true" or "false", the form that setSettings parses back.
	userProps.put(OVERWRITE_FILES, Boolean.toString(overwriteFiles));
    }

    protected void
    setSettings()
    {
	String s = userProps.getProperty(OVERWRITE_FILES);
	// A missing key leaves overwriteFiles unchanged. parseBoolean yields true only for "true" in
	// any letter case, and any other text yields false.
	if (s != null)
	    overwriteFiles = Boolean.parseBoolean(s);
    }
}
