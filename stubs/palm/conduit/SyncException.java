// Stand-in for the sync host's Palm conduit API (not the real one): an
// error reported by the handheld.
package palm.conduit;

import java.io.IOException;

public class SyncException extends IOException
{
    public int errorCode;

    public SyncException(String message, int errorCode)
    {
	super(message);
	this.errorCode = errorCode;
    }
}
