/*
 * Stand-in for the host's SSH client (over Apache SSHD). Its store holds the SSH hosts defined in
 * ssh-hosts.properties (or the file that the system property "ssh.hosts.file" names), read at each look-up, in the
 * form <name>.host, <name>.port, <name>.user, <name>.password. A connection definition names its SSH host in its
 * property SshHost.NAME. Host keys are accepted as they come.
 */
package oracle.dbtools.raptor.ssh.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Properties;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;

public final class Client {
    private static final Client INSTANCE = new Client();
    private static final Duration TIMEOUT = Duration.ofSeconds(30);
    private SshClient m_client;

    private Client() {
    }

    public static Client getInstance() {
        return INSTANCE;
    }

    public Store getStore() {
        return new Store();
    }

    /** Connects to the host and logs in with the descriptor's user and password. */
    public HostConnection openConnection(HostDescriptor host) throws IOException {
        ClientSession session = client().connect(host.getUser(), host.getHost(), host.getPort()).verify(TIMEOUT).getSession();
        session.addPasswordIdentity(host.getPassword());
        session.auth().verify(TIMEOUT);
        return new HostConnection(session);
    }

    private synchronized SshClient client() {
        if (m_client == null) {
            m_client = SshClient.setUpDefaultClient();
            m_client.setServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE);
            m_client.start();
        }
        return m_client;
    }

    /** The defined SSH hosts. */
    public static final class Store {
        private Store() {
        }

        /** The host of the name; null when none is defined. */
        public HostDescriptor getHostDescriptor(String name) throws IOException {
            Properties all = new Properties();
            String file = System.getProperty("ssh.hosts.file");
            try (InputStream in = file != null ? new FileInputStream(file)
                                               : Client.class.getResourceAsStream("/ssh-hosts.properties")) {
                if (in != null) {
                    all.load(in);
                }
            }
            String host = all.getProperty(name + ".host");
            return host == null ? null : new HostDescriptor(name, host, Integer.parseInt(all.getProperty(name + ".port", "22")),
                                                            all.getProperty(name + ".user"),
                                                            all.getProperty(name + ".password", ""));
        }
    }
}
