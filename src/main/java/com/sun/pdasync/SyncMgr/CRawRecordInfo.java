/*
 * Holds one record or resource's fields for writing to the handheld; dumpFormatted renders them as
 * indented debug text.
 */
package com.sun.pdasync.SyncMgr;

/**
 * A raw record or resource as it is written to the handheld.
 */
public class CRawRecordInfo
{
    public byte m_FileHandle_u;
    public int m_RecId;
    public int m_RecIndex_u;
    public byte m_Attribs_u;
    public short m_CatId;
    public int m_RecSize_u;
    public byte[] m_pBytes_u;
    public int m_TotalBytes;

    /**
     * Lists every field except m_pBytes_u, so the dump shows the record's sizes but never its byte
     * content.
     */
    public String dumpFormatted()
    {
	return "CRawRecordInfo\n" +
	    "  {\n" +
	    "    m_FileHandle_u: " + m_FileHandle_u + "\n" +
	    "    m_RecId:        " + m_RecId + "\n" +
	    "    m_RecIndex_u:   " + m_RecIndex_u + "\n" +
	    "    m_Attribs_u:    " + m_Attribs_u + "\n" +
	    "    m_CatId:        " + m_CatId + "\n" +
	    "    m_RecSize_u:    " + m_RecSize_u + "\n" +
	    "    m_TotalBytes:   " + m_TotalBytes + "\n" +
	    "  }\n";
    }
}
