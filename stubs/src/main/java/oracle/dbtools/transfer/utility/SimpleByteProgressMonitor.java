/* Stand-in for the host transfer library's progress monitor of a copy: it tells out() how many bytes went. */
package oracle.dbtools.transfer.utility;

public abstract class SimpleByteProgressMonitor {
    protected abstract void out(String message);

    /** Called as the copy goes on. */
    public void bytesDone(String name, long done) {
        out(name + ": " + done + " bytes copied");
    }
}
