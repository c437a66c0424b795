/* Stand-in for the host's default database URL format helper of a protocol. */
package oracle.dbtools.raptor.navigator.net;

public class DefaultFormatHelper extends DBURLFormatHelper {
    private final String m_protocol;

    protected DefaultFormatHelper(String protocol) {
        m_protocol = protocol;
    }

    public String getProtocol() {
        return m_protocol;
    }
}
