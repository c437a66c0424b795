/*
 * Gives static access to the strings, formatted messages and icons of one resource bundle through
 * a single private instance of MessagesBase. The bundle's base name is this class's fully
 * qualified name, and the public constants are keys that callers can pass to getString or format.
 */
package oracle.dbtools.raptor.dba;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class DbaNavigatorResources extends MessagesBase {
    public static final String SOURCE_CONNECTION_ERROR = "SOURCE_CONNECTION_ERROR";
    public static final String EXTRACTING_PDB_XML = "EXTRACTING_PDB_XML";
    public static final String CREATING_JOB_ROW = "CREATING_JOB_ROW";
    public static final String INITIALIZING_TRANSFER = "INITIALIZING_TRANSFER";
    public static final String STARTING_TRANSFER = "STARTING_TRANSFER";
    public static final String STARTING_PDB_CLONE = "STARTING_PDB_CLONE";
    public static final String CLONING_PDB = "CLONING_PDB";
    public static final String POST_CLONE_CLEANING = "POST_CLONE_CLEANING";
    public static final String POST_CLONE_DELETE = "POST_CLONE_DELETE";
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.dba.DbaNavigatorResources";
    /**
     * Created when the class initializes, so the bundle is set up before the first static call.
     * The constructor is private, so this is the only instance.
     */
    private static final DbaNavigatorResources INSTANCE = new DbaNavigatorResources();

    private DbaNavigatorResources() {
        super(BUNDLE_NAME, DbaNavigatorResources.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }

    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }
}
