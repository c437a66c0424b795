/* Stand-in for the host transfer library's set of files to send: paths on a location, with one FileInfo each. */
package oracle.dbtools.transfer.file;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.transfer.location.Location;

public class FileSet {
    private final List<String> m_paths = new ArrayList<>();
    private final List<FileInfo> m_infos = new ArrayList<>();
    private Location m_location = Location.getLocal();

    public void add(String path) {
        m_paths.add(path);
    }

    public void setLocation(Location location) {
        m_location = location;
    }

    public List<String> getPaths() {
        return m_paths;
    }

    /** The files with their sizes and targets (the same objects each time, so that listeners stay with them). */
    public synchronized List<FileInfo> getFileInfos(Location target, String targetDir) {
        for (int i = m_infos.size(); i < m_paths.size(); i++) {
            Path p = Path.of(m_paths.get(i));
            m_infos.add(new FileInfo(p, p.toFile().length(), targetDir + p.getFileName()));
        }
        return m_infos;
    }
}
