// Stand-in for the sync host's Palm conduit API (not the real one): the
// interface the host calls a conduit through.
package palm.conduit;

public interface Conduit
{
    String name();

    void open(SyncProperties props);

    int configure(ConfigureConduitInfo info);
}
