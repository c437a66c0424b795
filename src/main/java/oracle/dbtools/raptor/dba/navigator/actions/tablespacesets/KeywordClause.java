package oracle.dbtools.raptor.dba.navigator.actions.tablespacesets;

import java.util.ArrayList;
import java.util.List;

/**
 * A tablespace set property offered as a combo: the keywords it can take. When creating, the combo starts with
 * an empty item, "not specified"; when editing, the set has a value, so there is none.
 */
public enum KeywordClause {
    LOGGING(Keyword.LOGGING, Keyword.NO_LOGGING),
    FORCE_LOGGING(Keyword.YES, Keyword.NO),
    ENCRYPTION(Keyword.YES, Keyword.NO),
    ONLINE_STATUS(Keyword.ONLINE, Keyword.OFFLINE),
    SEGMENT_MANAGEMENT(Keyword.AUTO, Keyword.MANUAL),
    EXTENT_MANAGEMENT(Keyword.LOCAL_SYSTEM, Keyword.UNIFORM),
    FLASHBACK(Keyword.YES, Keyword.NO),
    TABLE_COMPRESSION(Keyword.DISABLED, Keyword.ENABLED_ADVANCED, Keyword.ENABLED_QUERY_LOW, Keyword.ENABLED_QUERY_HIGH,
            Keyword.ENABLED_ARCHIVE_LOW, Keyword.ENABLED_ARCHIVE_HIGH),
    INDEX_COMPRESSION(Keyword.DISABLED, Keyword.ENABLED_ADVANCED_LOW, Keyword.ENABLED_ADVANCED_HIGH),
    INMEMORY_COMPRESSION(Keyword.NO_MEMCOMPRESS, Keyword.FOR_DML, Keyword.FOR_QUERY, Keyword.FOR_QUERY_LOW,
            Keyword.FOR_QUERY_HIGH, Keyword.FOR_CAPACITY, Keyword.FOR_CAPACITY_LOW, Keyword.FOR_CAPACITY_HIGH),
    INMEMORY_PRIORITY(Keyword.NONE, Keyword.LOW, Keyword.MEDIUM, Keyword.HIGH, Keyword.CRITICAL),
    INMEMORY_DISTRIBUTE(Keyword.AUTO, Keyword.BY_ROWID_RANGE, Keyword.BY_PARTITION),
    INMEMORY_FORSERVICE(Keyword.DEFAULT, Keyword.ALL, Keyword.NONE),
    INMEMORY_DUPLICATE(Keyword.NONE, Keyword.ONE_REPLICA, Keyword.ALL);

    private final Keyword[] keywords;

    KeywordClause(Keyword... keywords) {
        this.keywords = keywords;
    }

    /** The combo items for the operation: the keywords' labels, after an empty item unless editing. */
    public String[] getUserSelectables(Operation operation) {
        List<String> items = new ArrayList<>();
        if (operation != Operation.EDIT) {
            items.add(""); //$NON-NLS-1$
        }
        for (Keyword k : keywords) {
            items.add(k.getLabel());
        }
        return items.toArray(new String[0]);
    }

    /** The keyword of a combo label; null for "" (not specified) or a label the clause does not offer. */
    public Keyword getKeyword(String label) {
        if (label == null || label.isEmpty()) {
            return null;
        }
        for (Keyword k : keywords) {
            if (k.getLabel().equals(label)) {
                return k;
            }
        }
        return null;
    }
}
