/*
 * Stand-in for the host transfer library's task that sends a set of local files into a directory of an SSH host over
 * SFTP. Each file is sent whole, or, when split into chunks, chunk by chunk; files and chunks go in parallel on as
 * many channels as the parallelism. A file's listeners hear of each block sent and of its end; a listener's false
 * answer stops the task.
 */
package oracle.dbtools.transfer.task;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.transfer.file.FileInfo;
import oracle.dbtools.transfer.file.FileSet;
import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.transfer.location.SshSessionLocation;

import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.sftp.client.SftpClient;
import org.apache.sshd.sftp.client.SftpClientFactory;

public class TransferTask extends RaptorTask<Void> {
    private final FileSet m_files;
    private final Location m_target;
    private final String m_targetDir;
    private final ProgressMonitor m_monitor = new ProgressMonitor();
    private final AtomicLong m_sent = new AtomicLong();
    private int m_parallelism = 4;
    private boolean m_parallelismLocked;

    public TransferTask(String name, IRaptorTaskRunMode mode, FileSet files, Location target, String targetDir) {
        super(name, true, mode);
        m_files = files;
        m_target = target;
        m_targetDir = targetDir;
    }

    /** The monitors of the bytes the whole task has sent. */
    public static final class ProgressMonitor {
        private final List<TransferTaskByteProgressMonitor> m_listeners = new CopyOnWriteArrayList<>();

        public void addListener(TransferTaskByteProgressMonitor listener) {
            m_listeners.add(listener);
        }
    }

    public ProgressMonitor getProgressMonitor() {
        return m_monitor;
    }

    public void setParallelism(int parallelism) {
        m_parallelism = parallelism;
    }

    /** Keeps the parallelism as set (the stand-in never tunes it). */
    public void setParallelismLocked(boolean locked) {
        m_parallelismLocked = locked;
    }

    @Override
    protected Void doWork() throws TaskException {
        if (!(m_target instanceof SshSessionLocation)) {
            throw new TaskException("Files can only be sent to an SSH host.");
        }
        ClientSession session = ((SshSessionLocation) m_target).getSession();
        List<FileInfo> files = m_files.getFileInfos(m_target, m_targetDir);
        long total = files.stream().mapToLong(FileInfo::getLength).sum();
        Map<FileInfo, AtomicInteger> chunksLeft = new ConcurrentHashMap<>();
        List<Callable<Void>> jobs = new ArrayList<>();
        try (SftpClient sftp = SftpClientFactory.instance().createSftpClient(session)) {
            for (FileInfo f : files) {
                // the target is created empty here; the chunks are then written at their offsets
                sftp.open(f.getTarget(), SftpClient.OpenMode.Write, SftpClient.OpenMode.Create, SftpClient.OpenMode.Truncate)
                    .close();
                f.getListeners().forEach(l -> l.init(0, f.getPath().toString(), f.getTarget(), f.getLength()));
                long chunk = f.getChunkSize();
                int count = (int) Math.max(1, (f.getLength() + chunk - 1) / chunk);
                chunksLeft.put(f, new AtomicInteger(count));
                for (int i = 0; i < count; i++) {
                    long offset = i * chunk;
                    long length = Math.min(chunk, f.getLength() - offset);
                    jobs.add(() -> send(session, f, offset, length, chunksLeft.get(f), total));
                }
            }
        } catch (IOException e) {
            throw new TaskException(e);
        }
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, m_parallelism));
        try {
            for (Future<Void> done : pool.invokeAll(jobs)) {
                done.get();
            }
        } catch (ExecutionException e) {
            throw new TaskException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new TaskException(e);
        } finally {
            pool.shutdownNow();
        }
        return null;
    }

    private Void send(ClientSession session, FileInfo f, long offset, long length, AtomicInteger chunksLeft, long total)
        throws IOException {
        byte[] buf = new byte[32 * 1024];
        try (SftpClient sftp = SftpClientFactory.instance().createSftpClient(session);
             SftpClient.CloseableHandle handle = sftp.open(f.getTarget(), SftpClient.OpenMode.Write);
             RandomAccessFile in = new RandomAccessFile(f.getPath().toFile(), "r")) {
            in.seek(offset);
            for (long pos = offset; pos < offset + length; ) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, offset + length - pos));
                if (n < 0) {
                    throw new IOException("The file " + f.getPath() + " is shorter than " + f.getLength() + " bytes.");
                }
                sftp.write(handle, pos, buf, 0, n);
                pos += n;
                synchronized (f) {
                    for (TransferTaskProgressListenerAdapter l : f.getListeners()) {
                        if (!l.count(n) || isCancelled()) {
                            throw new IOException("The transfer of " + f.getPath() + " was stopped.");
                        }
                    }
                }
                long sent = m_sent.addAndGet(n);
                m_monitor.m_listeners.forEach(m -> m.sent(sent, total));
            }
        }
        if (chunksLeft.decrementAndGet() == 0) {
            f.getListeners().forEach(TransferTaskProgressListenerAdapter::end);
        }
        return null;
    }
}
