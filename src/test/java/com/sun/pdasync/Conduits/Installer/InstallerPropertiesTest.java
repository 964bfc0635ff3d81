/*
 * Checks that overwriteFiles defaults to false and keeps a saved true value in a new instance.
 */
package com.sun.pdasync.Conduits.Installer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InstallerPropertiesTest
{
    @Test
    public void overwriteFilesIsFalseUntilSavedTrue() throws Exception
    {
	// Deletes any saved settings, so the first instance gets only the defaults.
	PalmFiles.reset();
	assertFalse(new InstallerProperties().overwriteFiles);

	InstallerProperties props = new InstallerProperties();
	props.overwriteFiles = true;
	// Writes the file that the next instance loads in getProperties.
	props.saveProperties();
	assertTrue(new InstallerProperties().overwriteFiles);
    }
}
