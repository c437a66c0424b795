/*
 * Gives static access to the messages of the DbaEditorArb bundle through one shared instance,
 * loaded with this class's class loader.
 */
package oracle.dbtools.raptor.dba.navigator.editors;

import oracle.dbtools.raptor.utils.MessagesBase;

public class DbaEditorArb extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.dba.navigator.editors.DbaEditorArb";
    /**
     * Created once when the class loads. The private constructor keeps this the only instance.
     */
    private static final DbaEditorArb INSTANCE = new DbaEditorArb();

    private DbaEditorArb() {
        super(BUNDLE_NAME, DbaEditorArb.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }
}
