// Stand-in for the sync host's Palm conduit API (not the real one): what
// the host tells a conduit about the sync it opens.
package palm.conduit;

import com.sun.pdasync.SyncMgr.CDbList;
import com.sun.pdasync.SyncMgr.CSyncProperties;

public class SyncProperties
{
    // the folder to sync
    public String pathName;
    // 2 on the first sync of a device
    public int firstDevice;
    // the names of the databases on the handheld
    public String[] remoteNames = new String[0];

    public void copyToCSyncProperties(CSyncProperties props)
    {
	props.m_PathName = pathName;
	props.m_FirstDevice = firstDevice;
	props.m_RemoteCount = remoteNames.length;
	props.m_RemoteDbList = new CDbList[remoteNames.length];
	for (int i = 0; i < remoteNames.length; i++) {
	    props.m_RemoteDbList[i] = new CDbList();
	    props.m_RemoteDbList[i].m_Name = remoteNames[i].getBytes();
	}
    }
}
