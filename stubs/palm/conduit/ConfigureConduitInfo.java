// Stand-in for the sync host's Palm conduit API (not the real one): what
// the host hands a conduit when the user configures it.
package palm.conduit;

public class ConfigureConduitInfo
{
}
