/*
 * Carries an installer failure as a numeric code, an optional extra message and an optional
 * wrapped SyncException. The codes form a block that starts at FIRST. getMessage turns the code
 * into a detail string by its offset from FIRST, then appends the message and the sync error text
 * when they are present. Any code outside FIRST..LAST, NONE included, reports "Unknown".
 */
package com.sun.pdasync.Conduits.Installer;

import palm.conduit.SyncException;

/**
 * Exception for installer conduit errors, optionally wrapping a
 * <code>SyncException</code>.
 *
 * <p>See <code>SyncException</code> as well.</p>
 */
public class InstallerException extends Exception
{
    /**
     * Optional extra text. When null, getMessage leaves out the ": msg" part.
     */
    private String msg;
    public SyncException syncErr;

    /**
     * Chooses the details entry when it lies in FIRST..LAST.
     */
    public int errorCode;

    public final static int NONE			= 0;
    /**
     * Codes are offsets from this base, and FIRST itself maps to details[0].
     */
    public final static int FIRST			= 4096;
    public final static int NOT_OVERWRITE		= FIRST+1;
    public final static int BAD_FILE_HEADER		= FIRST+2;
    public final static int BAD_PATCH_VERSION		= FIRST+3;
    public final static int BAD_PATCH_FILES		= FIRST+4;

    public final static int ERR_DELETE_OLD_DB		= FIRST+5;
    public final static int ERR_CREATE_DB		= FIRST+6;
    public final static int ERR_READ_REC_HDR	= FIRST+7;

    public final static int ERR_READ_APPINFO	= FIRST+8;
    public final static int ERR_WRITE_APPINFO	= FIRST+9;
    public final static int ERR_READ_SORTINFO	= FIRST+10;
    public final static int ERR_WRITE_SORTINFO	= FIRST+11;

    public final static int BAD_REC_SIZE		= FIRST+12;
    public final static int BAD_DATA_RECORD		= FIRST+13;
    public final static int ERR_WRITE_DATAREC	= FIRST+14;
    public final static int BAD_RSC_RECORD		= FIRST+15;
    public final static int ERR_WRITE_RSCREC	= FIRST+16;

	/**
	 * Upper bound that getMessage checks. A new code needs LAST moved to it and a matching string
	 * appended to details.
	 */
	final static int LAST			            = ERR_WRITE_RSCREC;
	final static int NUM		= LAST-FIRST;

    /**
     * Indexed by errorCode - FIRST, so the order must follow the constants. For example,
     * BAD_FILE_HEADER is 4098, which gives index 2, "Bad file header".
     */
    final static String details[] = {
		                        "None",
                                        "Cannot overwrite",
                                        "Bad file header",
                                        "Bad patch minor version",
                                        "Bad patch files",
                                        "Cannot delete old database",
                                        "Cannot create database",
                                        "Bad record headers",
                                       	"Bad appInfo block",
                                       	"Error creating remote appInfo block",
                                       	"Bad sortInfo block",
                                       	"Error creating remote sortInfo block",
                                        "Bad record size",
                                        "Bad data record",
                                        "Error creating data record",
                                        "Bad resource record",
                                        "Error creating resource record"
                                   };

    /**
     *  Constructs an empty InstallerException
     */
    public InstallerException(){
		// NONE is 0, below FIRST, so an exception built this way reports "Unknown".
		msg		= null;
		syncErr	= null;
		errorCode	= NONE;
    }

    public InstallerException(int errorCode){
		this.msg		= null;
		this.syncErr	= null;
		this.errorCode	= errorCode;
    }

    public InstallerException(int errorCode, SyncException ex){
		this.msg		= null;
		this.syncErr	= ex;
		this.errorCode	= errorCode;
	}

    public InstallerException(String msg, int errorCode) {
	this.msg		= msg;
	this.syncErr	= null;
	this.errorCode	= errorCode;
    }

    public InstallerException(String msg, int errorCode, SyncException ex) {
	this.msg		= msg;
	this.syncErr	= ex;
	this.errorCode	= errorCode;
    }

    /**
     * Get exception message.
     */
    public String getMessage(){
		// The bounds check keeps the details index in 0..16. For example, ERR_WRITE_RSCREC is
		// 4112, which gives index 16.
		if(errorCode >= FIRST && errorCode <= LAST){
			if(syncErr != null){
		    	// With both parts present, the result is "detail: msg", a newline, then the sync
		    	// error's message.
		    	if(msg != null)
					return details[errorCode-FIRST] + ": " + msg + "\n" + syncErr.getMessage();
		    	return details[errorCode-FIRST] + "\n" + syncErr.getMessage();
			}
			if(msg != null)
		    return details[errorCode-FIRST] + ": " + msg;
	
			return details[errorCode-FIRST];
		}
	
		// Reached for NONE and for any code that falls outside the installer block.
		return "Unknown";
    }
}
