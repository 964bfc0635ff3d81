package com.sun.pdasync.Conduits.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A 10-byte entry of a resource database's resource list: the resource
 * type, its id and its offset in the file.
 */
public class RsrcEntryType
{
    public int type_u;
    public int id_u;
    public int localChunkID_u;

    public void readData(InputStream in) throws IOException
    {
	DataInputStream data = new DataInputStream(in);
	type_u = data.readInt();
	id_u = data.readUnsignedShort();
	localChunkID_u = data.readInt();
    }
}
