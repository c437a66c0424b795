/* Stand-in for the host's description of an SSH host: its name, address, port, user and password. */
package oracle.dbtools.raptor.ssh.core;

public class HostDescriptor {
    private final String m_name;
    private final String m_host;
    private final int m_port;
    private final String m_user;
    private final String m_password;

    HostDescriptor(String name, String host, int port, String user, String password) {
        m_name = name;
        m_host = host;
        m_port = port;
        m_user = user;
        m_password = password;
    }

    public String getName() {
        return m_name;
    }

    String getHost() {
        return m_host;
    }

    int getPort() {
        return m_port;
    }

    String getUser() {
        return m_user;
    }

    String getPassword() {
        return m_password;
    }
}
