/* Stand-in for the host transfer library's listener of one file's progress; count returns false to stop. */
package oracle.dbtools.transfer.task;

public class TransferTaskProgressListenerAdapter {
    public void init(int units, String name, String meta, long total) {
    }

    public boolean count(long count) {
        return true;
    }

    public void end() {
    }
}
