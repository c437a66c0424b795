/* Stand-in for the host transfer library's location on an SSH host, reached over SFTP through an open session. */
package oracle.dbtools.transfer.location;

import org.apache.sshd.client.session.ClientSession;

public class SshSessionLocation extends Location {
    private final ClientSession m_session;

    public SshSessionLocation(ClientSession session) {
        m_session = session;
    }

    public ClientSession getSession() {
        return m_session;
    }
}
