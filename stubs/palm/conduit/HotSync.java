// Stand-in for the sync host (not the real HotSync manager): runs one sync
// of the Installer conduit against the stand-in handheld of SyncManager,
// then lists the handheld's databases; or opens the conduit's configuration.
//
//   HotSync [-first] [-on NAME]... [FOLDER]   sync FOLDER (default: the install
//                                             folder); -first: first sync of the
//                                             device; -on: NAME is on the handheld
//   HotSync -configure                        show the configuration dialog
package palm.conduit;

import com.sun.pdasync.Conduits.Installer.InstallerConduit;
import com.sun.pdasync.SyncUtils.SyncConstants;

import java.util.Map;

public class HotSync
{
    public static void main(String[] args)
    {
	Conduit conduit = new InstallerConduit();
	SyncProperties props = new SyncProperties();
	props.pathName = SyncConstants.INSTALL_DIR_PATH;
	for (int i = 0; i < args.length; i++) {
	    if (args[i].equals("-configure")) {
		conduit.configure(new ConfigureConduitInfo());
		System.exit(0);
	    } else if (args[i].equals("-first")) {
		props.firstDevice = 2;
	    } else if (args[i].equals("-on") && i + 1 < args.length) {
		SyncManager.databases.put(args[++i], new SyncManager.Database());
	    } else {
		props.pathName = args[i];
	    }
	}
	props.remoteNames = SyncManager.databases.keySet().toArray(new String[0]);

	System.out.println("HotSync: " + conduit.name() + " conduit, folder " + props.pathName);
	conduit.open(props);

	System.out.println("Databases on the handheld:");
	for (Map.Entry<String, SyncManager.Database> e : SyncManager.databases.entrySet()) {
	    SyncManager.Database db = e.getValue();
	    System.out.println("  \"" + e.getKey() + "\" creator " + fourChars(db.creator) +
		" type " + fourChars(db.type) + ", " + db.records.size() + " records, " +
		db.resources.size() + " resources");
	}
	if (SyncManager.reboots > 0)
	    System.out.println("The handheld was reset.");
    }

    private static String fourChars(int value)
    {
	return new String(new byte[] {
	    (byte)(value >> 24), (byte)(value >> 16), (byte)(value >> 8), (byte)value });
    }
}
