package com.sun.pdasync.Conduits.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An 8-byte entry of a record database's record list: the record's offset
 * in the file, its attributes and category, and its 3-byte unique id.
 */
public class RecordEntryType
{
    public int localChunkID_u;
    public int attributes_u;
    private int uniqueID;

    public void readData(InputStream in) throws IOException
    {
	DataInputStream data = new DataInputStream(in);
	localChunkID_u = data.readInt();
	int attributesAndId = data.readInt();
	attributes_u = attributesAndId >>> 24;
	uniqueID = attributesAndId & 0xFFFFFF;
    }

    public int getUniqueID()
    {
	return uniqueID;
    }
}
