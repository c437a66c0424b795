/* Stand-in for the host transfer library's monitor that shows the bytes sent on a task, every step bytes. */
package oracle.dbtools.transfer.task;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;

public class TransferTaskByteProgressMonitor {
    private final IRaptorTaskProgressUpdater m_updater;
    private final long m_step;
    private long m_shown = -1;

    public TransferTaskByteProgressMonitor(IRaptorTaskProgressUpdater updater, long step) {
        m_updater = updater;
        m_step = step;
    }

    synchronized void sent(long done, long total) {
        if (m_shown < 0 || done - m_shown >= m_step || done == total) {
            m_shown = done;
            m_updater.getDescriptor().setProgress(total == 0 ? 100 : (int) (done * 100 / total));
            m_updater.getDescriptor().setMessage(done + " of " + total + " bytes sent");
        }
    }
}
