/*
 * Holds one tablespace set's settings for the dialog. A new instance carries defaults: 100 MB
 * files, 10 MB increments, an unlimited maximum, and null for most string properties.
 * loadFromCatalog overwrites them from the first row of the getTablespaceSet query, whose SQL
 * comes from the queries function given at construction. The getters only return fields, so they
 * show the defaults until loadFromCatalog has run and found a row.
 */
package oracle.dbtools.raptor.dba.navigator.actions.tablespacesets;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;

/**
 * The values of a tablespace set that the dialog starts from: defaults for a new set, or the catalog's values of
 * an existing one (query getTablespaceSet, bind NAME), which the edit compares the dialog with.
 */
public class TablespaceSetValues {
    /**
     * One MB is 1,048,576 bytes, so 100 * MB is 104,857,600 bytes in the size fields below.
     */
    private static final long MB = 1024L * 1024L;

    private final Operation operation;
    /**
     * Turns a query id into its SQL; loadFromCatalog is its only caller here.
     */
    private final Function<String, String> queries;

    /**
     * Starts empty, not null, until a catalog row replaces it.
     */
    private String tablespaceSet = ""; //$NON-NLS-1$
    private String shardSpace;
    /**
     * False for a new set; becomes true only when a catalog row is read.
     */
    private boolean dataFileSpecified;
    private long fileSize = 100 * MB;
    private long initialSize = 100 * MB;
    private boolean autoExtend;
    private long nextSize = 10 * MB;
    private boolean unlimitedMaxSize = true;
    /**
     * 1024 * MB is 1,073,741,824 bytes; it starts next to unlimitedMaxSize set to true.
     */
    private long maxSize = 1024 * MB;

    /**
     * Block size is kept as the catalog's text, not as a number.
     */
    private String blockSize = ""; //$NON-NLS-1$
    private String logging;
    private String forceLogging;
    private String encryption;
    private String encryptionAlgorithm = ""; //$NON-NLS-1$
    private String onlineStatus;
    private String segmentSpaceManagement;
    private String extentManagement;
    private long minExtlen;
    private String flashback;

    /**
     * These hold the catalog text of the set's default compression and in-memory settings and stay
     * null for a new set.
     */
    private String defTabCompression;
    private String defIndexCompression;
    private boolean defInMemory;
    private String defInMemoryCompression;
    private String defInMemoryPriority;
    private String defInMemoryDistribute;
    private String defInMemoryService;
    private String defInMemoryDuplicate;

    /**
     * @param operation what the dialog does
     * @param queries gives the SQL of a query id
     */
    public TablespaceSetValues(Operation operation, Function<String, String> queries) {
        this.operation = operation;
        this.queries = queries;
    }

    /** Reads the set's values from the catalog. */
    public void loadFromCatalog(Connection conn, String setName) {
        // Without the connection lock the method returns at once, every field keeps its default,
        // and nothing is logged.
        if (!Connections.getInstance().lock(conn)) {
            return;
        }
        ResultSet rs = null;
        try {
            Map<String, Object> binds = new HashMap<>();
            binds.put("NAME", setName); //$NON-NLS-1$
            // The set name goes in as the NAME bind rather than into the SQL text.
            rs = DBUtil.getInstance(conn).executeOracleQuery(queries.apply("getTablespaceSet"), binds); //$NON-NLS-1$
            // Only the first row is read; a null result set or no row leaves every default,
            // dataFileSpecified false included.
            if (rs != null && rs.next()) {
                tablespaceSet = rs.getString("TABLESPACE_SET_NAME"); //$NON-NLS-1$
                shardSpace = rs.getString("SHARDSPACE_NAME"); //$NON-NLS-1$
                dataFileSpecified = true;
                fileSize = rs.getLong("FILE_SIZE"); //$NON-NLS-1$
                initialSize = rs.getLong("INITIAL_SIZE"); //$NON-NLS-1$
                // Yes/no columns become booleans by exact match with "YES", so null or any other
                // text gives false.
                autoExtend = "YES".equals(rs.getString("AUTOEXTENSIBLE")); //$NON-NLS-1$ //$NON-NLS-2$
                nextSize = rs.getLong("NEXT_SIZE"); //$NON-NLS-1$
                unlimitedMaxSize = "YES".equals(rs.getString("UNLIMITED")); //$NON-NLS-1$ //$NON-NLS-2$
                maxSize = rs.getLong("MAX_SIZE"); //$NON-NLS-1$
                blockSize = rs.getString("BLOCK_SIZE"); //$NON-NLS-1$
                logging = rs.getString("LOGGING"); //$NON-NLS-1$
                forceLogging = rs.getString("FORCE_LOGGING"); //$NON-NLS-1$
                encryption = rs.getString("ENCRYPTED"); //$NON-NLS-1$
                String algorithm = rs.getString("ENCRYPTION_ALGORITHM"); //$NON-NLS-1$
                // A null algorithm is stored as "" so its getter never returns null.
                encryptionAlgorithm = algorithm == null ? "" : algorithm; //$NON-NLS-1$
                onlineStatus = rs.getString("STATUS"); //$NON-NLS-1$
                segmentSpaceManagement = rs.getString("SEGMENT_SPACE_MANAGEMENT"); //$NON-NLS-1$
                extentManagement = rs.getString("EXTENT_MANAGEMENT"); //$NON-NLS-1$
                minExtlen = rs.getLong("MIN_EXTLEN"); //$NON-NLS-1$
                flashback = rs.getString("FLASHBACK_ON"); //$NON-NLS-1$
                defTabCompression = rs.getString("DEF_TAB_COMPRESSION"); //$NON-NLS-1$
                defIndexCompression = rs.getString("DEF_INDEX_COMPRESSION"); //$NON-NLS-1$
                // In-memory is on only for the exact text "ENABLED".
                defInMemory = "ENABLED".equals(rs.getString("DEF_INMEMORY")); //$NON-NLS-1$ //$NON-NLS-2$
                defInMemoryCompression = rs.getString("DEF_INMEMORY_COMPRESSION"); //$NON-NLS-1$
                defInMemoryPriority = rs.getString("DEF_INMEMORY_PRIORITY"); //$NON-NLS-1$
                defInMemoryDistribute = rs.getString("DEF_INMEMORY_DISTRIBUTE"); //$NON-NLS-1$
                defInMemoryService = rs.getString("DEF_INMEMORY_SERVICE"); //$NON-NLS-1$
                defInMemoryDuplicate = rs.getString("DEF_INMEMORY_DUPLICATE"); //$NON-NLS-1$
            }
        } catch (SQLException e) {
            // A failed read is logged at WARNING with the top stack frame as the message; fields
            // set before the failure keep their new values and the rest keep their defaults.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        } finally {
            // Runs on every path past the lock, so the result set is closed and the lock released
            // even after a failure.
            DBUtil.closeResultSet(rs);
            Connections.getInstance().unlock(conn);
        }
    }

    public Operation getOperation() {
        return operation;
    }

    public String getTablespaceSet() {
        return tablespaceSet;
    }

    public String getShardSpace() {
        return shardSpace;
    }

    public boolean isDataFileSpecified() {
        return dataFileSpecified;
    }

    /** The size of the set's data files now, in bytes. */
    public long getFileSize() {
        return fileSize;
    }

    /** The size the set's data files were created with, in bytes. */
    public long getInitialSize() {
        return initialSize;
    }

    public boolean isAutoExtend() {
        return autoExtend;
    }

    public long getNextSize() {
        return nextSize;
    }

    public boolean isUnlimitedMaxSize() {
        return unlimitedMaxSize;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public String getBlockSize() {
        return blockSize;
    }

    public String getLogging() {
        return logging;
    }

    public String getForceLogging() {
        return forceLogging;
    }

    public String getEncryption() {
        return encryption;
    }

    public String getEncryptionAlgorith() {
        return encryptionAlgorithm;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public String getSegmentSpaceManagement() {
        return segmentSpaceManagement;
    }

    /** "LOCAL SYSTEM" or "LOCAL UNIFORM". */
    public String getExtentManagement() {
        return extentManagement;
    }

    public long getMinExtlen() {
        return minExtlen;
    }

    public String getFlashback() {
        return flashback;
    }

    /** "DISABLED" or "ENABLED " and the compression, e.g. "ENABLED ADVANCED". */
    public String getDefTabCompression() {
        return defTabCompression;
    }

    public String getDefIndexCompression() {
        return defIndexCompression;
    }

    public boolean isDefInMemory() {
        return defInMemory;
    }

    public String getDefInMemoryCompression() {
        return defInMemoryCompression;
    }

    public String getDefInMemoryPriority() {
        return defInMemoryPriority;
    }

    public String getDefInMemoryDistribute() {
        return defInMemoryDistribute;
    }

    public String getDefInMemoryService() {
        return defInMemoryService;
    }

    public String getDefInMemoryDuplicate() {
        return defInMemoryDuplicate;
    }
}
