/*
 * Stand-in for the host transfer library's file to send: its path, length and target path, the listeners told of
 * its progress, and, when split, its chunks (sent in parallel).
 */
package oracle.dbtools.transfer.file;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.dbtools.transfer.task.TransferTaskProgressListenerAdapter;

public class FileInfo {
    public static final long CHUNK_SIZE = 4L * 1024 * 1024;

    private final Path m_path;
    private final long m_length;
    private final String m_target;
    private final List<TransferTaskProgressListenerAdapter> m_listeners = new CopyOnWriteArrayList<>();
    private long m_chunkSize;

    FileInfo(Path path, long length, String target) {
        m_path = path;
        m_length = length;
        m_target = target;
    }

    public Path getPath() {
        return m_path;
    }

    public long getLength() {
        return m_length;
    }

    public String getTarget() {
        return m_target;
    }

    public void addListener(TransferTaskProgressListenerAdapter listener) {
        m_listeners.add(listener);
    }

    public List<TransferTaskProgressListenerAdapter> getListeners() {
        return m_listeners;
    }

    /** Splits the file into chunks of the size (CHUNK_SIZE when not positive) that are sent separately. */
    public void initFileChunks(long chunkSize) {
        m_chunkSize = chunkSize > 0 ? chunkSize : CHUNK_SIZE;
    }

    /** The size of its chunks, or the whole length when it is not split. */
    public long getChunkSize() {
        return m_chunkSize > 0 ? m_chunkSize : Math.max(m_length, 1);
    }
}
