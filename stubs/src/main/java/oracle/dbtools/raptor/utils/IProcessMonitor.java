/* Stand-in for the host's handle on work that shows its result when it is done. */
package oracle.dbtools.raptor.utils;

public interface IProcessMonitor {
    void show();
}
