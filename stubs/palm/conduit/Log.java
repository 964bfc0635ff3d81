// Stand-in for the sync host's Palm conduit API (not the real one): the
// HotSync log, printed to standard output.
package palm.conduit;

public class Log
{
    public static void sunwAddEntry(String entry)
    {
	System.out.println(entry);
    }
}
