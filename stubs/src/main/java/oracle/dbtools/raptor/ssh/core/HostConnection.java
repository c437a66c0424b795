/* Stand-in for the host's open connection to an SSH host: an authenticated Apache SSHD client session. */
package oracle.dbtools.raptor.ssh.core;

import org.apache.sshd.client.session.ClientSession;

public class HostConnection {
    private final ClientSession m_session;

    HostConnection(ClientSession session) {
        m_session = session;
    }

    public ClientSession getSession() {
        return m_session;
    }
}
