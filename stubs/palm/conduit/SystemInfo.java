// Stand-in for the sync host's Palm conduit API (not the real one): what
// the handheld tells about itself.
package palm.conduit;

public class SystemInfo
{
    public long romSoftVersion;
}
