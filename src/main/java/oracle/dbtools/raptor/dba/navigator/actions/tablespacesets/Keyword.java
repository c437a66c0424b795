package oracle.dbtools.raptor.dba.navigator.actions.tablespacesets;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;

/**
 * A value of a tablespace set property: the label the dialog shows for it and the text(s) the catalog gives
 * for it (its db representation).
 */
public enum Keyword {
    // table and index compression
    DISABLED("DISABLED_ITEM", "DISABLED"), //$NON-NLS-1$ //$NON-NLS-2$
    ENABLED_ADVANCED("ENABLED_ADVANCED_ITEM", "ENABLED ADVANCED", "ENABLED OLTP"), //$NON-NLS-1$
    ENABLED_QUERY_LOW("ENABLED_QUERY_LOW_ITEM", "ENABLED QUERY LOW"), //$NON-NLS-1$
    ENABLED_QUERY_HIGH("ENABLED_QUERY_HIGH_ITEM", "ENABLED QUERY HIGH"), //$NON-NLS-1$
    ENABLED_ARCHIVE_LOW("ENABLED_ARCHIVE_LOW_ITEM", "ENABLED ARCHIVE LOW"), //$NON-NLS-1$
    ENABLED_ARCHIVE_HIGH("ENABLED_ARCHIVE_HIGH_ITEM", "ENABLED ARCHIVE HIGH"), //$NON-NLS-1$
    ENABLED_ADVANCED_LOW("ENABLED_ADVANCED_LOW_ITEM", "ENABLED ADVANCED LOW"), //$NON-NLS-1$
    ENABLED_ADVANCED_HIGH("ENABLED_ADVANCED_HIGH_ITEM", "ENABLED ADVANCED HIGH"), //$NON-NLS-1$
    // in-memory compression
    NO_MEMCOMPRESS("NO_MEMCOMPRESS_ITEM", "NO MEMCOMPRESS"), //$NON-NLS-1$
    FOR_DML("FOR_DML_ITEM", "FOR DML"), //$NON-NLS-1$
    FOR_QUERY("FOR_QUERY_ITEM", "FOR QUERY"), //$NON-NLS-1$
    FOR_QUERY_LOW("FOR_QUERY_LOW_ITEM", "FOR QUERY LOW"), //$NON-NLS-1$
    FOR_QUERY_HIGH("FOR_QUERY_HIGH_ITEM", "FOR QUERY HIGH"), //$NON-NLS-1$
    FOR_CAPACITY("FOR_CAPACITY_ITEM", "FOR CAPACITY"), //$NON-NLS-1$
    FOR_CAPACITY_LOW("FOR_CAPACITY_LOW_ITEM", "FOR CAPACITY LOW"), //$NON-NLS-1$
    FOR_CAPACITY_HIGH("FOR_CAPACITY_HIGH_ITEM", "FOR CAPACITY HIGH"), //$NON-NLS-1$
    // in-memory priority (NONE is also the FOR SERVICE and DUPLICATE none)
    NONE("NONE_ITEM", "NONE", "NO DUPLICATE"), //$NON-NLS-1$
    LOW("LOW_ITEM", "LOW"), //$NON-NLS-1$
    MEDIUM("MEDIUM_ITEM", "MEDIUM"), //$NON-NLS-1$
    HIGH("HIGH_ITEM", "HIGH"), //$NON-NLS-1$
    CRITICAL("CRITICAL_ITEM", "CRITICAL"), //$NON-NLS-1$
    // in-memory distribute (AUTO is also automatic segment space management)
    AUTO("AUTO_ITEM", "AUTO"), //$NON-NLS-1$
    BY_ROWID_RANGE("BY_ROWID_RANGE_ITEM", "BY ROWID RANGE"), //$NON-NLS-1$
    BY_PARTITION("BY_PARTITION_ITEM", "BY PARTITION"), //$NON-NLS-1$
    // in-memory for service and duplicate
    DEFAULT("DEFAULT_SERVICE_ITEM", "DEFAULT"), //$NON-NLS-1$
    ALL("ALL_ITEM", "ALL", "DUPLICATE ALL"), //$NON-NLS-1$
    ONE_REPLICA("ONE_REPLICA_ITEM", "DUPLICATE"), //$NON-NLS-1$
    // logging, yes/no, status, segment and extent management
    LOGGING("LOGGING_ITEM", "LOGGING"), //$NON-NLS-1$
    NO_LOGGING("NO_LOGGING_ITEM", "NOLOGGING"), //$NON-NLS-1$
    YES("YES_LABEL", "YES"), //$NON-NLS-1$
    NO("NO_ITEM", "NO"), //$NON-NLS-1$
    ONLINE("ONLINE_ITEM", "ONLINE"), //$NON-NLS-1$
    OFFLINE("OFFLINE_ITEM", "OFFLINE"), //$NON-NLS-1$
    MANUAL("MANUAL_ITEM", "MANUAL"), //$NON-NLS-1$
    LOCAL_SYSTEM("LOCAL_SYSTEM_ITEM", "LOCAL SYSTEM"), //$NON-NLS-1$
    UNIFORM("UNIFORM_LABEL", "LOCAL UNIFORM"); //$NON-NLS-1$

    private static final Map<String, Keyword> BY_DB_REP = new HashMap<>();
    static {
        for (Keyword k : values()) {
            for (String rep : k.dbReps) {
                BY_DB_REP.put(rep, k);
            }
        }
    }

    private final String labelKey;
    private final String[] dbReps;

    Keyword(String labelKey, String... dbReps) {
        this.labelKey = labelKey;
        this.dbReps = dbReps;
    }

    /** The label the dialog shows for this value. */
    public String getLabel() {
        return DbaNavigatorResources.getString(labelKey);
    }

    /** The keyword of a catalog value, or null when there is none (or the value is unknown). */
    public static Keyword fromDbRep(String dbValue) {
        return dbValue == null ? null : BY_DB_REP.get(dbValue.trim().toUpperCase());
    }

    /** The label of a catalog value; "" (not specified) when there is none. */
    public static String dbRepToNls(String dbValue) {
        Keyword k = fromDbRep(dbValue);
        return k == null ? "" : k.getLabel(); //$NON-NLS-1$
    }
}
