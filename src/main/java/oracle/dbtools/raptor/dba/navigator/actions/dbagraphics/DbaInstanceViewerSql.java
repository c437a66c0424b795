/*
 * Holds the resource path of the query definition file and, for each query, its id and the result
 * keys the instance viewer binds to labels. Each nested interface covers one query: QRY_ID selects
 * it and the other constants name its values. Every key string equals the field name of the
 * controller label it feeds.
 */
package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

/**
 * Query ids and bind keys for
 * /oracle/dbtools/raptor/dba/navigator/actions/dbagraphics/DbaInstanceViewerSql.xml
*/
public class DbaInstanceViewerSql {

    /**
    * Query definition file: DbaInstanceViewerSql.xml
    */
    public static final String XML_FILE = "/oracle/dbtools/raptor/dba/navigator/actions/dbagraphics/DbaInstanceViewerSql.xml";

    /**
     * Interface fields are implicitly public static final, so these act as plain string constants.
     * The three storage groups share the same total, used and percent shape.
     */
    public interface DataFilesSize {
        String QRY_ID = "DataFilesSize";
        String TOTAL_MEMORY = "DataTotalMemory";
        String USED_MEMORY = "DataUsedMemory";
        String PERCENT_USED = "DataPercentageUsed";
    }
    public interface TempFilesSize {
        String QRY_ID = "TempFilesSize";
        String TOTAL_MEMORY = "TempTotalMemory";
        String USED_MEMORY = "TempUsedMemory";
        String PERCENT_USED = "TempPercentageUsed";
    }
    public interface UndoFilesSize {
        String QRY_ID = "UndoFilesSize";
        String TOTAL_MEMORY = "UndoTotalMemory";
        String USED_MEMORY = "UndoUsedMemory";
        String PERCENT_USED = "UndoPercentageUsed";
    }

    /**
     * Carries both keys in one query, unlike the session pair below.
     */
    public interface PgaSize {
        String QRY_ID = "PgaSize";
        String TOTAL_MEMORY = "PgaTotalMemory";
        String USED_MEMORY = "PgaUsedMemory";
    }

    /**
     * The session used and session total values are two queries with one key each.
     */
    public interface PgaSessionUsed {
        String QRY_ID = "PgaSessionUsed";
        String USED_MEMORY = "PgaSessionUsedMemory";
    }

    public interface PgaSessionTotal {
        String QRY_ID = "PgaSessionTotal";
        String TOTAL_MEMORY = "PgaSessionTotalMemory";
    }

    public interface PgaSqlWorkArea {
        String QRY_ID = "PgaSqlWorkArea";
        String TOTAL_MEMORY = "PgaSqlWorkAreaTotalMemory";
        String USED_MEMORY = "PgaSqlWorkAreaUsedMemory";
    }
    /**
     * SGA total and SGA used likewise come from separate queries.
     */
    public interface SgaTotalSize {
        String QRY_ID = "SgaTotalSize";
        String TOTAL_MEMORY = "SgaTotalMemory";
    }
    public interface SgaUsedSize {
        String QRY_ID = "SgaUsedSize";
        String USED_MEMORY = "SgaUsedMemory";
    }
    /**
     * Each SGA component query yields a single size key.
     */
    public interface SharedPool {
        String QRY_ID = "SharedPool";
        String SHARED_POOL_SIZE = "SharedPoolSize";
    }
    public interface RedoBuffers {
        String QRY_ID = "RedoBuffers";
        String REDO_BUFFER_SIZE = "RedoBufferSize";
    }
    public interface FixedSga {
        String QRY_ID = "FixedSga";
        String FIXED_SGA_SIZE = "FixedSgaSize";
    }
    public interface JavaPool {
        String QRY_ID = "JavaPool";
        String JAVA_POOL_SIZE = "JavaPoolSize";
    }
    public interface StreamsPool {
        String QRY_ID = "StreamsPool";
        String STREAMS_POOL_SIZE = "StreamsPoolSize";
    }
    public interface BufferCache {
        String QRY_ID = "BufferCache";
        String BUFFER_CACHE_SIZE = "BufferCacheSize";
    }
    public interface LargePool {
        String QRY_ID = "LargePool";
        String LARGE_POOL_SIZE = "LargePoolSize";
    }
    public interface DataDictionary {
        String QRY_ID = "DataDictionary";
        String DATA_DICTIONARY_SIZE = "DataDictionarySize";
    }
}
