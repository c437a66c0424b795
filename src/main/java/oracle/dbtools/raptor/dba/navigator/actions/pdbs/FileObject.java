package oracle.dbtools.raptor.dba.navigator.actions.pdbs;

/**
 * A file of a pluggable database being moved: its name, its path on the source host, its path on the destination
 * host, the PDB it belongs to and its size in bytes.
 */
public class FileObject {
    private final String name;
    private final String sourceName;
    private final String destName;
    private final String pdb;
    private final long size;

    public FileObject(String name, String sourceName, String destName, String pdb, long size) {
        this.name = name;
        this.sourceName = sourceName;
        this.destName = destName;
        this.pdb = pdb;
        this.size = size;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getDestName() {
        return destName;
    }

    public long getSize() {
        return size;
    }
}
