package com.sun.pdasync.Conduits.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The 78-byte header at the start of a Palm database file (.prc/.pdb),
 * stored big-endian.
 */
public class DatabaseHdrType
{
    private static final int NAME_LENGTH = 32;

    // the name bytes before the first NUL
    public byte[] name;
    public short attributes_u;
    public short version_u;
    public int creationDate_u;
    public int appInfoID_u;
    public int sortInfoID_u;
    public int type_u;
    public int creator_u;
    public int numRecords_u;

    public void readData(InputStream in) throws IOException
    {
	DataInputStream data = new DataInputStream(in);
	byte[] nameField = new byte[NAME_LENGTH];
	data.readFully(nameField);
	int len = 0;
	while (len < NAME_LENGTH && nameField[len] != 0)
	    len++;
	name = new byte[len];
	System.arraycopy(nameField, 0, name, 0, len);
	attributes_u = data.readShort();
	version_u = data.readShort();
	creationDate_u = data.readInt();
	// modification date, last backup date, modification number
	data.readFully(new byte[12]);
	appInfoID_u = data.readInt();
	sortInfoID_u = data.readInt();
	type_u = data.readInt();
	creator_u = data.readInt();
	// unique id seed, next record list id
	data.readFully(new byte[8]);
	numRecords_u = data.readUnsignedShort();
    }
}
