/* Stand-in for the host's connection texts. */
package oracle.dbtools.raptor;

import oracle.dbtools.raptor.utils.MessagesBase;

public final class ConnectionArb extends MessagesBase {
    private static final ConnectionArb INSTANCE = new ConnectionArb();

    private ConnectionArb() {
        super("oracle.dbtools.raptor.ConnectionArb", ConnectionArb.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
}
