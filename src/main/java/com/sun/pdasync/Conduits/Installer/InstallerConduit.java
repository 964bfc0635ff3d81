/*
 * Copies handheld databases from local .prc and .pdb files onto the handheld's card 0 during a
 * sync. open reads the handheld's system info, may install ROM-specific patches first, and then
 * walks the install path with processFiles. For each matching file, processLocalBinaryFile resets
 * the per-file fields and loads the bytes into fileBuffer. processDBHeader then parses the header,
 * decides whether to skip or rename a duplicate, creates the remote database, and reads the record
 * entry list into recordP. After that it skips any gap bytes and writes the app info and sort info
 * blocks, and processDataDBRecords or processResourceDBRecords streams the records. Every step
 * reads fileBuffer in sequence, so it must run in the file's own order. resetFlag builds up across
 * all files and makes open reboot the handheld once at the end.
 */
package com.sun.pdasync.Conduits.Installer;

import com.sun.pdasync.Conduits.Utils.DatabaseHdrType;
import com.sun.pdasync.Conduits.Utils.RecordEntryType;
import com.sun.pdasync.Conduits.Utils.RsrcEntryType;
import com.sun.pdasync.Logger.Logger;
import com.sun.pdasync.SyncMgr.CRawRecordInfo;
import com.sun.pdasync.SyncMgr.CSyncProperties;
import com.sun.pdasync.SyncMgr.SyncDefs;
import com.sun.pdasync.SyncUtils.SyncConstants;
import com.sun.pdasync.SyncUtils.SyncUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import palm.conduit.Conduit;
import palm.conduit.ConfigureConduitInfo;
import palm.conduit.Log;
import palm.conduit.SyncException;
import palm.conduit.SyncManager;
import palm.conduit.SyncProperties;
import palm.conduit.SystemInfo;

// 
// The Installer conduit installs databases/applications found in the
// directory given by the sync properties onto the handheld. The directory
// and its subdirectories are scanned for .prc and .pdb files.
//
// If a database is a graffiti macro database (creator graf, type macr) or
// has attribute 0x10 set and already exists on the handheld, a space is
// appended to its name so that it is not treated as a duplicate.
//
public class InstallerConduit implements Conduit, Serializable {
    
    //
    // Hard coded creator and types of databases.
    //
    private static final String DB_C_GRAFFITI = "graf";
    /**
     * Four-character type codes; they are turned into ints with SyncUtils.creatorStringToInt
     * before being compared with header fields.
     */
    private static final String DB_T_SYSPATCH = "ptch";
    private static final String DB_T_EXTENSION = "extn";
    private static final String DB_T_GRAFFITIMACROS = "macr";
    private static final String DB_T_APPLICATION = "appl";
    private static final int CARD_NO = 0;
    /**
     * Largest record length accepted; a computed record size above this, or below zero, aborts the
     * file with BAD_REC_SIZE.
     */
    private static final int MAX_RECORD_SIZE = 65520;
    /**
     * Data records sent to a handheld whose ROM major version is below this get record id 0
     * instead of their stored unique id.
     */
    private static final int ROM_VER_2 = 2;
    private static final int ROM_VER_3 = 3;
    /**
     * Locale of the JVM default, captured once when the class loads and used to pick the message
     * bundle.
     */
    private static Locale theLocale;

    /**
     * Localized message bundle; every user-visible log text and the conduit name are looked up
     * here by their English key.
     */
    private static ResourceBundle installerRes;
    
    /**
     * Searched as a plain substring by isInstallConduitType after the extension is lowercased, so
     * 'Game.PRC' becomes '.prc' and matches.
     */
    public static final String FILE_EXTENSION_LIST = ".prc|.pdb|.PRC|.PDB";
    
    /**
     * Path of the file being installed, set in processFiles before each install and used in
     * exceptions about local file problems.
     */
    private String localFileName;
	// list of file extensions that installer conduit is looking for.
    private String fileExtensionList;
    /**
     * Built on the first configure call and reused by later calls.
     */
    private InstallerPropsUI sharedUI = null;
	// sync properties that have been passed to open()
    CSyncProperties syncProps;
    /**
     * Read in open; processPatches and processDataDBRecords take the ROM version from it.
     */
    SystemInfo sysInfo;
    /**
     * Length of the current local file; bounds checks, the last record's size and some block sizes
     * are computed from it.
     */
    long fileSize;
    /**
     * Sequential reader over the current file; each read advances it, so header, entry list, gap
     * bytes, app info, sort info and records must be consumed in exactly that order.
     */
    BufferedInputStream fileBuffer;
	// holds the database header
    DatabaseHdrType dbHeader;
    /**
     * Name of the remote database created for the current file, null until createDB succeeds;
     * cleanUp deletes a remote database only when this is set.
     */
    String dbName;
    /**
     * 1 for a resource database, 0 for a data record database; picks the entry class in
     * readRecordHeaders and the record writer in processLocalBinaryFile.
     */
    int dbType;
    /**
     * Handle from SyncManager.createDB, 0 while no database is open; its low byte is put into
     * every raw record written.
     */
    int dbHandle;
    /**
     * Record count taken from the header; it bounds the entry list read and the record loops.
     */
    int numRecords;
    // card the databases are installed on
    int targetCardNo;
    /**
     * Set when any installed database needs a reboot and never cleared in this class, so one such
     * file makes open reboot after all files.
     */
    boolean resetFlag;
    // InstallerProperties setting: replace databases already on the handheld
    boolean overwriteFiles;

    // Vector of records
    private Vector recordP = new Vector();

    static {
        // Runs once per class load; if the bundle is missing the error goes only to stderr.
        theLocale = Locale.getDefault();
        try {
            installerRes = ResourceBundle.getBundle("com.sun.pdasync.ListResourceBundle.InstallerConduitMessages", theLocale);
        }
        catch (MissingResourceException e) {
	    System.err.println("PDASync: can't find properties");	
            System.err.println("PDASync:" + e.getMessage());
        }
    } // static


    //----------------------------------------------------------------------
    private void cleanUp(int dbHandle, String dbName, BufferedInputStream fileIS)
    {
        // Each step stands alone and swallows its own IOException, so a failed close still lets
        // the partial remote database be deleted and the local stream be closed.
        if (dbHandle > 0) {
            try {
                SyncManager.closeDB(dbHandle);
            } catch (IOException ioe) {}
        }

        // dbName is non-null only after createRemoteDB succeeded, so failures before that point,
        // such as NOT_OVERWRITE, leave the handheld's databases untouched.
        if (dbName != null) {
            try {
                SyncManager.deleteDB(dbName, targetCardNo);
            } catch (IOException ioe) {}
        }

        if (fileIS != null) {
            try {
                fileIS.close();
            } catch (IOException ioe) {}
        }
    }

    //------------------------------------------------------------------------
    // Shows the installer configuration user interface.
    //------------------------------------------------------------------------
    public int configure(ConfigureConduitInfo info)
    {
        // Lazy creation means later configure calls show the same window instead of building a new
        // one.
        if (sharedUI == null) {
            sharedUI = new InstallerPropsUI(SyncUtils.getParentOfAllConduits());
        }

        sharedUI.show();
		
        return 0;
    }

    //------------------------------------------------------------------------
    public InstallerConduit()
    {
    }

    //------------------------------------------------------------------------
    // Reads the AppInfo block from the file and writes it to the open
    // remote database. Throws an InstallerException if it is corrupted.
    //------------------------------------------------------------------------
    void createRemoteAppInfoBlock(int appInfoSize)
    throws InstallerException
    {
        int len = 0;
        boolean corruptFlag = false;

        // Rejects a size larger than the whole file before the array is allocated, so a bad header
        // offset cannot request a huge buffer.
        if (appInfoSize > fileSize) {
            doDebugLog("Corrupted file. appInfoBlock: " + "size asked = " + 
                                appInfoSize + ", file size = " + fileSize);
            throw new InstallerException(localFileName, InstallerException.ERR_READ_APPINFO);
        }
        byte appInfoBytes[] = new byte[appInfoSize];
        try {
            // A count that differs from appInfoSize, including -1 at end of stream, is treated the
            // same as an IOException.
            len = fileBuffer.read(appInfoBytes);
            if (len != appInfoSize)
                corruptFlag = true;
        } catch (IOException e){
            corruptFlag = true;
        }

        if (corruptFlag) {
            doDebugLog("Error in reading AppInfoBlock");
            doDebugLog("Corrupted file. appInfoBlock: " + "size asked = " + 
                                appInfoSize + ", size read = " + len);
            throw new InstallerException(localFileName, InstallerException.ERR_READ_APPINFO);
        }

        try {
            // Needs dbHandle and dbName from createRemoteDB, so this runs only after the remote
            // database exists and after the entry list and gap bytes were consumed.
            SyncManager.writeDBAppInfoBlock(dbHandle, dbName, appInfoBytes);
        } catch (SyncException e) {
            throw new InstallerException(dbName, InstallerException.ERR_WRITE_APPINFO, e);
        }
    }

    //------------------------------------------------------------------------
    // Deletes a remote database with the same name, if there is one,
    // and creates the database anew.
    //------------------------------------------------------------------------
    void createRemoteDB(byte[] nameBytes,
                int creator,
                int type,
                short flags,
                short version)
    throws InstallerException
    {
        // Name built from the raw header bytes with the platform default charset; any space added
        // by processDBHeader is part of it.
        String name = new String(nameBytes);

        try {
            // delete a database with the same name; a missing one is fine.
            SyncManager.deleteDB(name, targetCardNo);
        } catch (SyncException e) {
            // Error 16387 from the delete is ignored; any other delete error aborts this file
            // before a new database is created.
            if (e.errorCode != 16387) {
                    throw new InstallerException(name, InstallerException.ERR_DELETE_OLD_DB, e);
            }
        }

        try {
            // Header attributes are passed as the creation flags; dbName is assigned only on
            // success, so cleanUp never deletes a database this call failed to create.
            dbHandle = SyncManager.createDB(creator, flags, targetCardNo, name, type);
            dbName = name;
        } catch (SyncException e) {
            throw new InstallerException(name, InstallerException.ERR_CREATE_DB, e);
        }
    }

    //------------------------------------------------------------------------
    // Sort Info block exists only for data record type dbs
    //------------------------------------------------------------------------
    void createRemoteSortInfoBlock(int sortInfoSize)
    throws InstallerException
    {
        int len = 0;
        boolean corruptFlag = false;
        // Same size and read checks as createRemoteAppInfoBlock, reported as ERR_READ_SORTINFO or
        // ERR_WRITE_SORTINFO.
        if (sortInfoSize > fileSize) {
            doDebugLog("Corrupted file. sortInfoBlock: " + "size asked = " + 
                                sortInfoSize + ", file size = " + fileSize);
            throw new InstallerException(localFileName, InstallerException.ERR_READ_SORTINFO);
        }
        byte sortInfoBytes[] = new byte[sortInfoSize];
        try {
            len = fileBuffer.read(sortInfoBytes);
            if (len != sortInfoSize)
                corruptFlag = true;
        } catch (IOException e) {
            corruptFlag = true;
        }

        if (corruptFlag) {
            doDebugLog("Error in reading SortInfoBlock");
            doDebugLog("Corrupted file. sortInfoBlock: " + "size asked = " + 
                                sortInfoSize + ", size read = " + len);
            throw new InstallerException(localFileName, InstallerException.ERR_READ_SORTINFO);
        }
	
        try {
            SyncManager.writeDBSortInfoBlock(dbHandle, dbName, sortInfoBytes);
        } catch (SyncException e) {
            throw new InstallerException(dbName, InstallerException.ERR_WRITE_SORTINFO, e);
        }
    }

    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    void doDebugLog(String s)
    {
   	// Used for internal traces only; results meant for the user go through doLog.
   	Logger.doDebugLogging(s, 5, true);
    }

    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    void doLog(String s)
    {
        // Prefixes the localized conduit label so entries in the sync log can be told apart from
        // other conduits.
        Log.sunwAddEntry(installerRes.getString("Installer Conduit: ") + s);
    }

    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    String getFileExtension(String f)
    {
        String fileExt = null;
        // Uses the last dot, so 'a.b.prc' gives 'prc'; a name with no dot or ending in a dot, like
        // 'readme' or 'file.', yields null.
        int indexOfDot = f.lastIndexOf('.');
        if ((indexOfDot >= 0) && (indexOfDot < f.length() - 1))
        fileExt = f.substring(indexOfDot + 1);
        return fileExt;
    }

    //------------------------------------------------------------------------
    // Sets the file extensions the conduit installs.
    //------------------------------------------------------------------------
    void initializeFileTypes()
    {
        // Must run before processFiles, because isInstallConduitType searches fileExtensionList;
        // open calls it first.
        fileExtensionList = FILE_EXTENSION_LIST;
    }

    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    boolean isInstallConduitType(String file)
    {
        String fileExtension, fname;
        
        // Files without a usable extension are never installed.
        if ((fileExtension = getFileExtension(file)) == null){
            return false;
        }
        
        fname = new StringBuffer(".").append(fileExtension).toString();
        fname = fname.toLowerCase();
        // Plain substring test against the '|'-separated list, e.g. 'Memo.PDB' gives '.pdb', which
        // is found in FILE_EXTENSION_LIST.
        if (fileExtensionList.indexOf(fname) != -1) return true;
        return false;
    }

    //------------------------------------------------------------------------
    // Basic sanity checks on the database header.
    //------------------------------------------------------------------------
    boolean isValidDB()
    {
        boolean validFlag = true;
        // A header passes only with a nonzero creation date and creator, a name of 1 to 32 bytes,
        // and app info and sort info offsets no larger than the file; a 33-byte name rejects the
        // file.
        if ((dbHeader.creationDate_u == 0) || 
                (dbHeader.creator_u == 0) ||
                ((dbHeader.name.length == 0) || (dbHeader.name.length > 32)) || 
                (dbHeader.appInfoID_u > fileSize) ||
                (dbHeader.sortInfoID_u > fileSize)){
                validFlag = false;
        }
        return validFlag;
    }

    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    public String name()
    {
        // Localized display name, looked up from the bundle on every call.
        return installerRes.getString("Installer");
    }

    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    public void open(CSyncProperties props)
    {
        boolean deleteFile;
        // Kept so processDBHeader can compare each file against the handheld's database list.
        this.syncProps = props;
        // Databases always go to card 0.
        this.targetCardNo = CARD_NO;
        String path = syncProps.m_PathName.trim();
        // Installed files are deleted afterwards only when the path is the standard install
        // directory; files under any other path are kept.
        deleteFile = path.equals(SyncConstants.INSTALL_DIR_PATH);

        // A fresh InstallerProperties is read on every open; its overwriteFiles setting decides
        // whether databases already on the handheld may be replaced.
        overwriteFiles = new InstallerProperties().overwriteFiles;
        try {
            // Must be read before processPatches and any data record write, since both use its ROM
            // version.
            sysInfo = SyncManager.readSystemInfo();
            // Setup file extensions that we are interested in.
            initializeFileTypes();
            // Patches are installed only when m_FirstDevice is 2, and before the regular files.
            if (props.m_FirstDevice == 2) {
                processPatches();
            }

            doDebugLog("deleteFile = " + deleteFile);

            processFiles(path, deleteFile, false);
            // The reboot waits until every file is done, so one reboot covers all databases that
            // requested it.
            if (resetFlag) { 
                SyncManager.rebootSystem();
            }
        } catch (SyncException e) {
            // Errors 16403 and 16404, which processLocalBinaryFile rethrows to stop the whole run,
            // are logged as a full device; other SyncExceptions are logged with their message.
            if ((e.errorCode != 16403) &&
                (e.errorCode != 16404)) {
                String errMsg = installerRes.getString("Error: ") + e.getMessage();
                doLog(errMsg);
            } else {
                doLog(installerRes.getString("Remote Device Full"));
            }
        } catch (Throwable t) {
            // Any other failure only prints a stack trace and adds no sync log entry.
            t.printStackTrace();
        }
    }


    /**
     * Alternate entry point that converts the properties and runs the same install path.
     */
    public void open(SyncProperties props)
    {
        // Convert props to CSyncProperties.
        CSyncProperties temp = new CSyncProperties();
        // Copies the fields into the CSyncProperties form that the rest of the class reads.
        props.copyToCSyncProperties(temp);

        open(temp);
    }

    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    void processDBHeader()
    throws InstallerException
    {
        int appInfoSize = 0;
        int sortInfoSize = 0;

        // Read the Database Header - first 78 bytes
        dbHeader = new DatabaseHdrType();
        try {
            // The header has a fixed 78-byte layout, which is why later offset math subtracts 78.
            dbHeader.readData(fileBuffer);
        } catch (IOException e) {
                throw new InstallerException(localFileName, InstallerException.BAD_FILE_HEADER);
        }
        // Decoded once for the duplicate check against the remote names.
        String name = new String(dbHeader.name);

        // before processing this database, let us check to see if
        // the database exists on the remote side
        boolean exist = false;
        // Linear search over the first m_RemoteCount remote names; only an exact string match
        // counts as existing.
        for (int i = 0; i < syncProps.m_RemoteCount; i++) {
            String remoteName = new String(syncProps.m_RemoteDbList[i].m_Name);
            if (name.equals(remoteName)) 
            {
                exist = true;
                break;
            }
        }
        // If it is a macro db we want to physically install it on the handheld even it exists.
        if (exist && 
            ((dbHeader.creator_u == SyncUtils.creatorStringToInt(DB_C_GRAFFITI) &&
             dbHeader.type_u == SyncUtils.creatorStringToInt(DB_T_GRAFFITIMACROS)) || 
             ((dbHeader.attributes_u & 0x10) != 0)) &&
            (dbHeader.name.length < 32)) 
        {
            // If it is a macro database, modify the macro database name by adding a space to it
            // so the processing continues and not treated as a duplicate
            dbHeader.name = (name + " ").getBytes();
            // A renamed graffiti macro or 0x10 database also requests a reboot; the under-32 check
            // keeps the renamed name within isValidDB's bound, e.g. 31 bytes become 32.
            resetFlag = true;
            exist = false;
        }

        doDebugLog("database " + new String(dbHeader.name) + " exist = " + exist);
        // Thrown before createRemoteDB, so cleanUp finds no handle or name and deletes nothing on
        // the handheld.
        if (exist && !overwriteFiles)
            throw new InstallerException(localFileName, InstallerException.NOT_OVERWRITE);

        if (isValidDB()) 
        {
            // Attribute bit 1 selects the resource layout: 10-byte entries, with no app info or
            // sort info handling.
            if ((dbHeader.attributes_u & 1) != 0) {
                doDebugLog("Database " + new String(dbHeader.name) + " is a resource database");
                createRemoteDB(dbHeader.name,
					dbHeader.creator_u,
					dbHeader.type_u,
					dbHeader.attributes_u,
					dbHeader.version_u);
		// dbType must be set before readRecordHeaders, which picks the entry class from it.
		dbType = 1;
		numRecords = dbHeader.numRecords_u;
                doDebugLog("numRecords = " + numRecords);
		readRecordHeaders();
		RsrcEntryType firstRec = null;
		numRecords = dbHeader.numRecords_u;
		if (numRecords > 0){
                    firstRec = (RsrcEntryType)recordP.elementAt(0);
                }
                // Gap between the entry list and the first resource: 3 entries end at 78 + 3*10 =
                // 108, so a first resource at offset 110 leaves 2 bytes to read and discard,
                // putting fileBuffer at the data.
                int extra = (firstRec != null) ? firstRec.localChunkID_u - 78 - recordP.size() * 10 : 0;
		if (extra > 0) {
                    // A gap larger than the file means the header offsets are inconsistent.
                    if (extra > fileSize) {
                        throw new InstallerException(localFileName, InstallerException.BAD_FILE_HEADER);
                    }
                    byte[] extra_byte = new byte[extra];
                    try {
                        fileBuffer.read(extra_byte);
                    }
                    catch (Exception e) {
                            throw new InstallerException(localFileName, InstallerException.BAD_FILE_HEADER);
                    }
		}
            } else {
		// Data databases use 8-byte entries and may carry app info and sort info blocks before the
		// records.
		doDebugLog("Database " + new String(dbHeader.name) + " is a data record database");

                createRemoteDB(dbHeader.name,
					dbHeader.creator_u,
					dbHeader.type_u,
					dbHeader.attributes_u,
					dbHeader.version_u);
		dbType = 0;
		numRecords = dbHeader.numRecords_u;
                doDebugLog("numRecords = " + numRecords);
		readRecordHeaders();
		RecordEntryType firstRec = null;

		if (numRecords > 0){
                    firstRec = (RecordEntryType)recordP.elementAt(0);
                }
		// Gap is measured to whatever follows the entries first: app info, else sort info, else
		// the first record; 2 entries end at 78 + 16 = 94, so appInfoID 96 leaves 2 bytes.
		int extra_bytes = 0;
		if (dbHeader.appInfoID_u > 0){
                    extra_bytes = dbHeader.appInfoID_u - 78 - recordP.size() * 8;
		}
		else if (dbHeader.sortInfoID_u > 0){
                    extra_bytes = dbHeader.sortInfoID_u - 78 - recordP.size() * 8;
		}
		else if (numRecords > 0) {
                    extra_bytes = firstRec.localChunkID_u - 78 - recordP.size() * 8;
                }
		if (extra_bytes > 0) {
                    if (extra_bytes > fileSize) {
                        throw new InstallerException(localFileName, InstallerException.BAD_FILE_HEADER);
                    }
                    byte[] extra = new byte[extra_bytes];
                    try {
                        fileBuffer.read(extra);
                    } catch (Exception e) {
                            throw new InstallerException(localFileName, InstallerException.BAD_FILE_HEADER);
                    }
		}

		// See if the fileBuffer has appInfoBlock to read
		if (dbHeader.appInfoID_u > 0) {
                    // App info runs up to the sort info if there is one, else to the end of the
                    // file when there are no records, else to the first record; appInfoID 96 with
                    // sortInfoID 160 gives 64 bytes.
                    if (dbHeader.sortInfoID_u > 0) {
                        appInfoSize = dbHeader.sortInfoID_u - dbHeader.appInfoID_u;
                    }
                    else if (numRecords == 0) {
                        appInfoSize = (int)(fileSize -  dbHeader.appInfoID_u);
                    }
                    else if (firstRec != null) {
                        appInfoSize = firstRec.localChunkID_u - dbHeader.appInfoID_u;
                    }
                    if (appInfoSize > 0) {
                        createRemoteAppInfoBlock(appInfoSize);
                    }
		}
		// See if the fileBuffer has sortInfoBlock to read
		if (dbHeader.sortInfoID_u > 0) {
                    // Sort info runs to the end of the file when there are no records, else to the
                    // first record; sortInfoID 160 with the first record at 200 gives 40 bytes.
                    if (numRecords == 0) {
                        sortInfoSize = (int)(fileSize - dbHeader.sortInfoID_u);
                    }
                    else if (firstRec != null) {
                        sortInfoSize = firstRec.localChunkID_u - dbHeader.sortInfoID_u;
                    }
                    if (sortInfoSize > 0) {
                        createRemoteSortInfoBlock(sortInfoSize);
                    }
		}
            }
            // Reset after installation - applies both to Resource DB's and 
            // record db's
            if ((dbHeader.attributes_u & 0x20) != 0) {
                // Attribute bit 0x20, or a 'ptch' or 'extn' type, marks a database that needs the
                // reboot done at the end of open.
                resetFlag = true;
            }
            else if (dbHeader.type_u == SyncUtils.creatorStringToInt(DB_T_SYSPATCH) ||
                    dbHeader.type_u == SyncUtils.creatorStringToInt(DB_T_EXTENSION)) 
            {
                resetFlag = true;
            }
        }
        else {
            // Invalid headers are rejected only after the duplicate check, and before any remote
            // database is created.
            throw new InstallerException(localFileName, InstallerException.BAD_FILE_HEADER);
        }
    }

    //------------------------------------------------------------------------
    // The Data records follow the DB Header and the Record Headers.
    //------------------------------------------------------------------------
    void processDataDBRecords()
    throws InstallerException
    {
        // Read data record records.
        RecordEntryType curRec;
        int bytesAsked;
        int bytesRead;
        int recSize = 0;
        boolean readErr = false;
        // ROM major version decides below whether each record keeps its stored unique id.
        int vRomMajor = (int)SyncDefs.SYNCROMVMAJOR(sysInfo.romSoftVersion);
		
        CRawRecordInfo m_crawRecInfo = new CRawRecordInfo();
        // Only the low byte of the handle goes into the raw record.
        m_crawRecInfo.m_FileHandle_u = (byte)(dbHandle & 0xFF);

        // One CRawRecordInfo is reused for all records; each pass overwrites every field it uses.
        for (int i = 0; i < numRecords; i++) {
            curRec = (RecordEntryType)recordP.elementAt(i);
            if (i < (numRecords - 1)) {
                RecordEntryType nextRec = (RecordEntryType)recordP.elementAt(i + 1);
                // Sizes come from neighbouring offsets, e.g. records at 200 and 350 give 150
                // bytes; the last record runs to the end of the file, so with fileSize 500 it also
                // gets 150.
                recSize = nextRec.localChunkID_u - curRec.localChunkID_u;
            }
            else { 
                recSize = (int)(fileSize - curRec.localChunkID_u);
            }

            // Handhelds cant handle more than 65520 bytes
	    if (recSize > MAX_RECORD_SIZE || recSize < 0) {
                throw new InstallerException(localFileName, InstallerException.BAD_REC_SIZE);
            }

            if (vRomMajor < ROM_VER_2) {
                m_crawRecInfo.m_RecId = 0;
            }
            else {
                m_crawRecInfo.m_RecId = curRec.getUniqueID();
            }
	    
            // The upper nibble of the entry attributes becomes the record attributes and the lower
            // nibble the category, e.g. 0x43 gives attributes 0x40 and category 3.
            m_crawRecInfo.m_Attribs_u = (byte)(curRec.attributes_u & 0xF0);
            m_crawRecInfo.m_CatId = (short)(curRec.attributes_u & 0x0F);
            m_crawRecInfo.m_RecSize_u = recSize;
            m_crawRecInfo.m_pBytes_u = new byte[recSize];
            m_crawRecInfo.m_TotalBytes = recSize;
		
            // Read the record data, possibly in several reads.
	    bytesRead = 0;
            try {
		int n = 0;
		// Reads until the record is full, the stream ends, or recSize/100 + 1 reads were made,
		// e.g. at most 3 reads for 250 bytes; only an IOException sets readErr.
		while (bytesRead < recSize && n <= (recSize / 100)) {
                    bytesAsked = fileBuffer.read(m_crawRecInfo.m_pBytes_u, bytesRead, recSize - bytesRead);
		    if (bytesAsked == -1) 
                        break; 
                    bytesRead += bytesAsked; 
                    n++;
		}	
            } catch (IOException e) {
                readErr = true;
            }

	    if (readErr) {
		throw new InstallerException(localFileName, InstallerException.BAD_DATA_RECORD);
            }

            // Put the data record onto the handheld.
            try {
                // Writes into the open database named by the handle byte; the failure keeps its
                // SyncException so processLocalBinaryFile can check for errors that stop the run.
                SyncManager.sunwWriteRawRec(m_crawRecInfo);
	    } catch (IOException e) {
		doDebugLog("The raw datat record that causes write error.");
		doDebugLog(m_crawRecInfo.dumpFormatted());
		throw new InstallerException(dbName, InstallerException.ERR_WRITE_DATAREC, (SyncException)e);
            }
        }
    }

    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    void processFiles(String fDirPath, boolean deleteFile, boolean isSubDir)
    throws SyncException
    {
        // Same filter for this directory and for the listing used to decide whether a subdirectory
        // is empty.
        FileNameFilter filter = new FileNameFilter();

        File entry = new File(fDirPath);
        // A missing or non-directory path installs nothing and is not an error, so a
        // processPatches path with no matching folder just installs nothing.
        if (!entry.isDirectory())
            return;

        String[] fileList = entry.list(filter);
        for (int i = 0; i < fileList.length; i++) {

            File file = new File(fDirPath, fileList[i]);
	    if (file.isDirectory()) {
		// sub directory under the install directory contains 
                // installable files.
		processFiles(file.getPath(), deleteFile, isSubDir);
		// Listed again after its files were processed, because installed files may have been
		// deleted; the directory is removed once the filtered listing is empty.
		String[] list = file.list(filter);
		
		// delete the sub directory once it is empty
 		if (list.length == 0) {
		    file.delete();
		}
	    }
	    else if (isInstallConduitType(fileList[i])) 
            {
                // Set before each install so exceptions about the local file carry this path.
                localFileName = fDirPath + SyncConstants.SEPARATOR + fileList[i];
                processLocalBinaryFile(localFileName, deleteFile);
	    }
        }
    }

    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    void processLocalBinaryFile(String fileName, boolean deleteFile) throws SyncException
    {
        BufferedInputStream fileIS = null;
        File localFile = null;
        // Per-file state is reset so cleanUp and error reports never act on the previous file's
        // database.
        this.dbHandle = 0;
        this.dbName = null;
        this.fileSize = 0;

        if (recordP.size() > 0){
            recordP.removeAllElements();
        }
        fileBuffer = null;
			
        doDebugLog("processLocalBinaryFile, fileName = " + fileName + ", length = " + fileName.length());
        try {
            localFile = new File(fileName);
            if (localFile.exists() == false) {
                String errMsg = installerRes.getString("Local File Not Found: ") + fileName;
                doLog(errMsg);
                return;
            }
            fileSize = localFile.length();
            // Empty files are logged and skipped; they are neither installed nor deleted.
            if (fileSize <= 0) {
                String errMsg = installerRes.getString("Local File Empty: ") + fileName;
                doLog(errMsg);
                return;
            }
            fileIS = new BufferedInputStream(new FileInputStream(fileName));

            // Files under Integer.MAX_VALUE bytes are read fully into memory so later parsing
            // reads from a byte array; larger files are read straight from the file stream.
            if (fileSize < Integer.MAX_VALUE) {
                byte[] buffer = new byte[(int)fileSize];
                // One read call; the returned length also sizes the wrapping stream's buffer.
                int len = fileIS.read(buffer, 0, buffer.length);
                fileBuffer = new BufferedInputStream(new ByteArrayInputStream(buffer), len);
            } else {
                fileBuffer = fileIS;
            }
			
            // processDBHeader must come first: it leaves fileBuffer at the first record and sets
            // numRecords and dbType, which choose the record writer.
            processDBHeader();
            if (numRecords > 0){
                if (dbType == 0){
                    processDataDBRecords();
                }
                else if (dbType == 1){
                    processResourceDBRecords();
                }
            }
            // The remote database is closed before success is logged; a failure here goes to the
            // IOException handler.
            SyncManager.closeDB(dbHandle);
            fileIS.close();
            doLog(fileName + installerRes.getString(" has been installed."));
        } catch (InstallerException instException) {
            // A skipped duplicate is logged as such rather than as an error.
            if (instException.errorCode == InstallerException.NOT_OVERWRITE){
                doLog(installerRes.getString("do not overwrite existing database ") + fileName);
            }
            else {
                String errMsg = installerRes.getString("Error: ") + instException.getMessage();
                doLog(errMsg);
                doDebugLog(instException.getMessage());
            }
            // Closes and deletes the partly written remote database and closes the file; the local
            // file stays because deletion happens only after success.
            cleanUp(dbHandle, dbName, fileIS);
            // Errors 16403 and 16404 stop the whole directory walk by rethrowing to open; any
            // other error skips only this file.
            if (instException.syncErr != null && 
                (instException.syncErr.errorCode == 16403 ||
                 instException.syncErr.errorCode == 16404)) 
            {
                throw instException.syncErr;
            }
            return;
        } catch (IOException e) {
            cleanUp(dbHandle, dbName, fileIS);
            if ((e instanceof SyncException) && 
                ((((SyncException)e).errorCode == 16403) ||
                 (((SyncException)e).errorCode == 16404))) 
            {
                throw (SyncException)e;
            }
            return;
        }

        // Reached only when the install succeeded and deleteFile was requested.
        if (deleteFile){
            localFile.delete();
        }
    }

    //------------------------------------------------------------------------
    // Installs the files from the UPDATE directory that matches the
    // handheld's ROM version.
    //------------------------------------------------------------------------
    void processPatches()
    throws InstallerException
    {
        String palm_slash_update = SyncConstants.INSTALL_DIR_PATH;
        // Two trailing path components are cut from the install path, e.g. a/b/c becomes a, before
        // UPDATE and the version folder are appended.
        palm_slash_update = palm_slash_update.substring(0, palm_slash_update.lastIndexOf(SyncConstants.SEPARATOR));
        palm_slash_update = palm_slash_update.substring(0, palm_slash_update.lastIndexOf(SyncConstants.SEPARATOR));

        // If the minor ver of the handheld os is 1 digit add a 0 preceeding.
        long romMinor = SyncDefs.SYNCROMVMINOR(sysInfo.romSoftVersion);
        Integer minor = Integer.valueOf((int)romMinor);
        // The minor version is padded to two digits: major 3 minor 5 gives V3.05, minor 12 gives
        // V3.12; any other length throws BAD_PATCH_VERSION.
        if (minor.toString().length() == 1){
            palm_slash_update += SyncConstants.SEPARATOR +
                    "UPDATE" + SyncConstants.SEPARATOR + "V" +
                    SyncDefs.SYNCROMVMAJOR(sysInfo.romSoftVersion) +
                    ".0" + minor;
        }
        else if (minor.toString().length() == 2) {
            palm_slash_update += SyncConstants.SEPARATOR +
                    "UPDATE" + SyncConstants.SEPARATOR + "V" +
                    SyncDefs.SYNCROMVMAJOR(sysInfo.romSoftVersion) +
                    "." + minor;
        }
        else {
            throw new InstallerException(InstallerException.BAD_PATCH_VERSION);
        }

        doDebugLog("patchPath = " + palm_slash_update);
        try {
            // Patch files are never deleted after installation.
            processFiles(palm_slash_update, false, false);
        } catch (SyncException e) {
            // A SyncException during the patch walk is wrapped with the patch error code.
            throw new InstallerException(InstallerException.BAD_PATCH_FILES, e);
        }
    }

    //------------------------------------------------------------------------
    // The resource records follow the DB Header and the Record Headers.
    //------------------------------------------------------------------------
    void processResourceDBRecords()
    throws InstallerException
    {
        boolean readErr = false;
        RsrcEntryType curRec;
        int bytesAsked;
        int bytesRead;
        int recSize = 0;

        CRawRecordInfo m_crawRecInfo = new CRawRecordInfo();
        m_crawRecInfo.m_FileHandle_u = (byte)(dbHandle & 0xFF);

        for (int i = 0; i < numRecords; i++) {
            curRec = (RsrcEntryType)recordP.elementAt(i);
            if (i < (numRecords - 1)) {
                RsrcEntryType nextRec = (RsrcEntryType)recordP.elementAt(i + 1);
                recSize = nextRec.localChunkID_u - curRec.localChunkID_u;
            }
            else {
                recSize = (int)(fileSize - curRec.localChunkID_u);
            }
            // Handhelds cant handle more than 65520 bytes
            if (recSize > MAX_RECORD_SIZE || recSize < 0) {
                throw new InstallerException(localFileName, InstallerException.BAD_REC_SIZE);
            }

            // For resources the record id field carries the resource type and the index field
            // carries the resource id.
            m_crawRecInfo.m_RecId = curRec.type_u;
            m_crawRecInfo.m_RecIndex_u = curRec.id_u;
            m_crawRecInfo.m_RecSize_u = recSize;
            m_crawRecInfo.m_pBytes_u = new byte[recSize];
	    // Cleared for each record, and the same bounded read loop as for data records follows.
	    readErr = false;	
	
            bytesRead = 0;
            try {
		int n = 0;
		while (bytesRead < recSize && n <= (recSize / 100)) {
                    bytesAsked = fileBuffer.read(m_crawRecInfo.m_pBytes_u, bytesRead, recSize - bytesRead);
		    if (bytesAsked == -1) 
                        break; 
                    bytesRead += bytesAsked; 
                    n++;
		}
            } catch (IOException e) {
                readErr = true;
            }

            if (readErr) {
                doDebugLog("In processResourceDBRecord, data record is CORRUPTED");
		doDebugLog("bytes asked = " + recSize + ", bytes returned = " + bytesRead);
		throw new InstallerException(localFileName, InstallerException.BAD_RSC_RECORD);
            }

            // Put the record onto the handheld.
            try {
                // Resource writes use their own SyncManager call but the same handle-byte and
                // error handling as data records.
                SyncManager.sunwWriteRawResourceRec(m_crawRecInfo);
            } catch (IOException e) {
                doDebugLog("The raw resource record that causes write error.");
                doDebugLog(m_crawRecInfo.dumpFormatted());
                throw new InstallerException(dbName, InstallerException.ERR_WRITE_RSCREC, (SyncException)e);
            }
        }
    }

    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    void readRecordHeaders()
    throws InstallerException
    {
        // Clears entries left from an earlier file so indexes match this file's records.
        if (recordP.size() > 0){
            recordP.removeAllElements();
        }
        try {
            // Reads numRecords entries back to back right after the header; numRecords and dbType
            // must be set first, and with any dbType other than 0 or 1 nothing is added.
            for (int i = 0; i < numRecords; i++) {
            	if (dbType == 1){
                    RsrcEntryType rsrcEntry = new RsrcEntryType();
                    rsrcEntry.readData(fileBuffer);
                    recordP.addElement(rsrcEntry);
                }
                else if (dbType == 0) {
                    RecordEntryType recEntry = new RecordEntryType();
                    recEntry.readData(fileBuffer);
                    recordP.addElement(recEntry);
                }
            }
        } catch (IOException e) {
                throw new InstallerException(localFileName, InstallerException.ERR_READ_REC_HDR);
        }
    }
}
