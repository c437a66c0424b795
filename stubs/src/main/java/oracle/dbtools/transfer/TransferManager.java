/* Stand-in for the host transfer library's entry: it makes the tasks that send a set of files to a location. */
package oracle.dbtools.transfer;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.transfer.file.FileSet;
import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.transfer.task.TransferTask;

public final class TransferManager {
    public static final TransferManager INSTANCE = new TransferManager();

    private TransferManager() {
    }

    /** A task (not started) that sends the files into the directory of the target location. */
    public TransferTask createTransferTask(String name, IRaptorTaskRunMode mode, FileSet files, Location target,
                                           String targetDir) {
        return new TransferTask(name, mode, files, target, targetDir);
    }
}
