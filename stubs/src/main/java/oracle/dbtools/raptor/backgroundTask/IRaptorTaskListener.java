/* Stand-in for the host's listener type of a task's end, as the host's helpers hand it out. */
package oracle.dbtools.raptor.backgroundTask;

public interface IRaptorTaskListener extends RaptorTaskListener {
}
