package oracle.dbtools.raptor.dba.navigator.wizzards.datapump;

import java.awt.Image;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Message keys of the Data Pump and backup wizards, with static access to the resource bundle's strings and images.
 */
public class DpWizardArb extends MessagesBase {
    private static final String BUNDLE_NAME = DpWizardArb.class.getName();
    private static final DpWizardArb INSTANCE = new DpWizardArb();

    // hide ctor
    private DpWizardArb() {
        super(BUNDLE_NAME, DpWizardArb.class.getClassLoader());
    }

    public static String getString(final String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static Image getImage(final String key) {
        return INSTANCE.getImageImpl(key);
    }

    public static String format(final String key, final Object... params) {
        return INSTANCE.formatImpl(key, params);
    }
}
