/*
 * Defines the message keys for the DBA navigator displays and static lookups into a resource
 * bundle whose base name is this class's fully qualified name. Every static method forwards to the
 * matching instance method of one private singleton, so callers never create an instance. The
 * singleton hands the bundle name and this class's loader to MessagesBase, which does the actual
 * lookups. As a result, all keys, strings, images, icons and integers for these displays come from
 * that one bundle.
 */
package oracle.dbtools.raptor.dba.navigator.displays;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Message keys for this package, with static access to the resource bundle and helpers for
 * strings, images, icons and integers.
 */
public class DisplayArb extends MessagesBase {
    // Not TRANSLATABLE
    // <NLSMESSAGES>
	public static final String PERF_GENERATING_REPORT = "PERF_GENERATING_REPORT";
	/**
	 * Each value is the bundle key it names and, except for one, equals the identifier itself.
	 * Lookups match the string exactly, so renaming a constant is harmless, but changing its value
	 * requires the same change in the bundle.
	 */
	public static final String PERF_FILTER_COL_WAIT_CLASS = "PERF_FILTER_COL_WAIT_CLASS";
	public static final String REC_LABEL = "REC_LABEL";
	public static final String PERF_SQL_ID = "PERF_SQL_ID";
	public static final String BAD_UNDO = "BAD_UNDO";
	public static final String PROBLEM_LABEL = "PROBLEM_LABEL";
	public static final String AUTO_NOINFO = "AUTO_NOINFO";
	public static final String PERF_LOADING = "PERF_LOADING";
	public static final String BAD_RETENTION = "BAD_RETENTION";
	public static final String PERF_FILTERS_LABEL = "PERF_FILTERS_LABEL";
	public static final String REQ_RET_LABEL = "REQ_RET_LABEL";
	public static final String PERF_PERIOD_VALUE_LAST_SPECIFIED = "PERF_PERIOD_VALUE_LAST_SPECIFIED";
	public static final String PERF_FILTER_NAME_WAIT_CLASS = "PERF_FILTER_NAME_WAIT_CLASS";
	/**
	 * This is the one key whose value differs from its identifier: the value contains a dot, which
	 * a Java identifier cannot, so the constant uses an underscore instead.
	 */
	public static final String DisplayType_undo = "DisplayType.undo";
	public static final String PERF_SESSION_ID = "PERF_SESSION_ID";
	public static final String PERF_FILTER_COL_SQL_ID = "PERF_FILTER_COL_SQL_ID";
	public static final String PERF_FILTER_NAME_ACTION = "PERF_FILTER_NAME_ACTION";
	public static final String AUTOTUNE_LABEL = "AUTOTUNE_LABEL";
	public static final String AUTO_DISABLED = "AUTO_DISABLED";
	public static final String RETEN_GO = "RETEN_GO";
	public static final String PERF_SERIAL_NO = "PERF_SERIAL_NO";
	public static final String BAD_DATE= "BAD_DATE";
	public static final String MAX_SIZE_LABEL = "MAX_SIZE_LABEL";
	public static final String PERF_START_INTERVAL_TIME = "PERF_START_INTERVAL_TIME";
	public static final String PERF_PERIOD_VALUE_LAST_30 = "PERF_PERIOD_VALUE_LAST_30";
	public static final String PERF_SQL = "PERF_SQL";
	public static final String PERF_SAVE_REPORT_TO_FILE = "PERF_SAVE_REPORT_TO_FILE";
	public static final String BAD_RET_VALUE = "BAD_RET_VALUE";
	public static final String UNDO_LABEL = "UNDO_LABEL";
	public static final String PERF_INSTANCE_LABEL = "PERF_INSTANCE_LABEL";
	public static final String PERF_END_SNAPSHOT_TIME = "PERF_END_SNAPSHOT_TIME";
	public static final String PERF_TO_LABEL = "PERF_TO_LABEL";
	public static final String PERF_FILTER_COL_ACTION = "PERF_FILTER_COL_ACTION";
	public static final String TASK_FAILED = "TASK_FAILED";
	public static final String BAD_VERSION = "BAD_VERSION";
	public static final String PERF_DB_NAME = "PERF_DB_NAME";
	public static final String PERF_SQL_ID_TITLE = "PERF_SQL_ID_TITLE";
	public static final String PERF_END_SNAPSHOT = "PERF_END_SNAPSHOT";
	public static final String PERF_FILTER_NAME_MODULE = "PERF_FILTER_NAME_MODULE";
	public static final String PERF_BY_SNAPSHOT = "PERF_BY_SNAPSHOT";
	public static final String PERF_PERIOD_LABEL = "PERF_PERIOD_LABEL";
	public static final String PERF_FILTER_COL_MODULE = "PERF_FILTER_COL_MODULE";
	public static final String PERF_INSTANCE_NAME = "PERF_INSTANCE_NAME";
	public static final String PERF_START_SNAPSHOT_TIME = "PERF_START_SNAPSHOT_TIME";
	public static final String PERF_BASELINE_NAME = "PERF_BASELINE_NAME";
	/**
	 * Keep this value exactly as it stands, because it must equal the key in the bundle character
	 * for character.
	 */
	public static final String PERF_UNABLE_TO_OPEN_IN_BROWER = "PERF_UNABLE_TO_OPEN_IN_BROWER";
	public static final String PERF_GENERATE_REPORT = "PERF_GENERATE_REPORT";
	public static final String PERF_PERIOD_VALUE_LAST_10 = "PERF_PERIOD_VALUE_LAST_10";
	public static final String UTB_LABEL = "UTB_LABEL";
	public static final String PERF_BASELINE = "PERF_BASELINE";
	public static final String TO = "TO";
	public static final String PERF_SNAPSHOT_RANGE = "PERF_SNAPSHOT_RANGE";
	public static final String PERF_END_INTERVAL_TIME = "PERF_END_INTERVAL_TIME";
	public static final String CURR_SIZE_LABEL = "CURR_SIZE_LABEL";
	public static final String GUARANTEE_LABEL = "GUARANTEE_LABEL";
	public static final String FROM = "FROM";
	public static final String RATIONALE_LABEL = "RATIONALE_LABEL";
	public static final String PERF_FILTER_NAME_SESSION = "PERF_FILTER_NAME_SESSION";
	public static final String PERF_FILTER_COL_SESSION_ID = "PERF_FILTER_COL_SESSION_ID";
	public static final String PERF_SAVE_TO_FILE = "PERF_SAVE_TO_FILE";
	public static final String LONG_QUERY_LABEL = "LONG_QUERY_LABEL";
	public static final String PERF_ERROR = "PERF_ERROR";
	public static final String PERF_HOST = "PERF_HOST";
	public static final String PERF_START_SNAPSHOT = "PERF_START_SNAPSHOT";
	public static final String PERF_FILTER_COL_CLIENT_ID = "PERF_FILTER_COL_CLIENT_ID";
	public static final String TABLESPACE_LABEL = "TABLESPACE_LABEL";
	public static final String PERF_DB_ID_LABEL = "PERF_DB_ID_LABEL";
	public static final String PERF_BY_BASELINE = "PERF_BY_BASELINE";
	public static final String PERF_FILTER_COL_SERVICE_HASH = "PERF_FILTER_COL_SERVICE_HASH";
	public static final String PERF_SECOND_SNAPSHOT_RANGE = "PERF_SECOND_SNAPSHOT_RANGE";
	public static final String BPR_LABEL = "BPR_LABEL";
	public static final String PERF_FILTER_NAME_SQL = "PERF_FILTER_NAME_SQL";
	public static final String PERF_ALL_FILES = "PERF_ALL_FILES";
	public static final String PERF_INSTANCE_NUMBER = "PERF_INSTANCE_NUMBER";
	public static final String RETENSION_LABEL1 = "RETENSION_LABEL1";
	public static final String PERF_FILTER_NAME_SERVICE = "PERF_FILTER_NAME_SERVICE";
	public static final String RETENSION_MIN_LABEL = "RETENSION_MIN_LABEL";
	public static final String RETENSION_LABEL = "RETENSION_LABEL";
	public static final String PERF_PERIOD_VALUE_LAST_60 = "PERF_PERIOD_VALUE_LAST_60";
	public static final String DATE_GO = "DATE_GO";
	public static final String AUTOEXTEND_LABEL = "AUTOEXTEND_LABEL";
	public static final String PERF_FILTER_NAME_CLIENT = "PERF_FILTER_NAME_CLIENT";
	public static final String INFO_LABEL = "INFO_LABEL";
	public static final String PERF_HTML_FILES = "PERF_HTML_FILES";
	public static final String PERF_DB_ID = "PERF_DB_ID";
	public static final String PERF_PERIOD_VALUE_LAST_5 = "PERF_PERIOD_VALUE_LAST_5";
	public static final String CANCELED = "CANCELED";
	public static final String REQ_UNDO_SIZE = "REQ_UNDO_SIZE";
	public static final String ADV_LABEL = "ADV_LABEL";
	public static final String PERF_BROWSE = "PERF_BROWSE";
	public static final String PERF_FIRST_SNAPSHOT_RANGE = "PERF_FIRST_SNAPSHOT_RANGE";
	public static final String GO = "GO";
	public static final String PERF_OPEN_IN_BROWSER = "PERF_OPEN_IN_BROWSER";
	public static final String PERF_SNAPSHOT_ID = "PERF_SNAPSHOT_ID";
	public static final String PERF_GENERATING = "PERF_GENERATING";
	public static final String AUTO_ENABLE = "AUTO_ENABLE";
	public static final String RBU_LABEL = "RBU_LABEL";
	public static final String LOAD_TASK_NAME = "LOAD_TASK_NAME";
	public static final String PERF_UNABLE_TO_SAVE_FILE = "PERF_UNABLE_TO_SAVE_FILE";
	public static final String PERF_FROM_LABEL = "PERF_FROM_LABEL";
	// </NLSMESSAGES>

    
    private static final String BUNDLE_NAME = DisplayArb.class.getName();
    /**
     * The singleton is created during static initialization, after BUNDLE_NAME above. The
     * initializers run in textual order, and BUNDLE_NAME comes from a method call rather than a
     * compile-time constant. If this line moved above BUNDLE_NAME, the constructor would receive
     * null as the bundle name.
     */
    private static final DisplayArb INSTANCE = new DisplayArb();
    
    // hide ctor
    private DisplayArb() {
        // Passing this class's own loader lets the bundle resolve alongside this class rather than
        // through whatever loader a caller happens to use.
        super(BUNDLE_NAME, DisplayArb.class.getClassLoader());
    }
    
    /**
     * Returns the singleton's bundle, for callers that need raw ResourceBundle access instead of
     * the typed helpers below.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }
    
    /**
     * Resolves a key, normally one of the constants above, through the singleton's string lookup.
     */
    public static String getString(final String key) {
        return INSTANCE.getStringImpl(key);
    }
    
    /**
     * This is a shorter alias with exactly the same result as getString, since it calls it
     * directly.
     */
    public static String get(final String key) {
        return getString(key);
    }
    
    /**
     * Looks up an image by bundle key through the singleton; the key names an image entry rather
     * than text.
     */
    public static Image getImage(final String key) {
        return INSTANCE.getImageImpl(key);
    }
    
    /**
     * Formats the string for a key with the given arguments. Called with only a key, the varargs
     * array arrives empty rather than null. For example, format(PERF_ERROR) passes a zero-length
     * array.
     */
    public static String format(final String key, final Object... params) {
        return INSTANCE.formatImpl(key, params);
    }    
    /**
     * Despite the parameter name, the argument is a bundle key, resolved to an icon through the
     * singleton.
     */
    public static Icon getIcon(final String string) {
        return INSTANCE.getIconImpl(string);
    }
    /**
     * Reads a bundle entry as an Integer by key. The parameter is a key, the same as for getIcon.
     */
    public static Integer getInteger(final String string) {
        return INSTANCE.getIntegerImpl(string);
    }    
}
