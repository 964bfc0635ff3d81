package com.sun.pdasync.Properties;

import com.sun.pdasync.SyncUtils.SyncConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Settings kept in a file of the user's PDASync folder. A subclass gives
 * the defaults and moves the settings between its fields and userProps.
 */
public abstract class UserProps
{
    private final File propsFile;
    private final String header;

    protected Properties userProps = new Properties();

    public UserProps(String fileName, String header)
    {
	this.propsFile = new File(SyncConstants.HOME_DIR + SyncConstants.SEPARATOR + ".pdasync", fileName);
	this.header = header;
    }

    // Loads the defaults, then the file when there is one, into the fields.
    public void getProperties()
    {
	setDefaultSettings(userProps);
	if (propsFile.exists()) {
	    try (InputStream in = new FileInputStream(propsFile)) {
		userProps.load(in);
	    } catch (IOException e) {
		System.err.println("PDASync: can't read " + propsFile + ": " + e.getMessage());
	    }
	}
	setSettings();
    }

    // Stores the fields in the file.
    public void saveProperties()
    {
	setProperties();
	propsFile.getParentFile().mkdirs();
	try (OutputStream out = new FileOutputStream(propsFile)) {
	    userProps.store(out, header);
	} catch (IOException e) {
	    savePropertiesError();
	}
    }

    public abstract void printProps(String msg, Properties props);

    protected abstract void savePropertiesError();

    public abstract void setDefaultSettings(Properties userSettings);

    protected abstract void setProperties();

    protected abstract void setSettings();
}
