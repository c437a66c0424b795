/* Stand-in for the host's DDL extraction settings: whether DDL is extracted at all. */
package oracle.dbtools.common.ddl;

public class DDLFormat {
    private boolean m_extractEnabled = true;

    public void isExtractEnabled(boolean enabled) {
        m_extractEnabled = enabled;
    }
}
