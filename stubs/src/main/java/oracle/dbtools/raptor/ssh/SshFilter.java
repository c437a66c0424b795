/* Stand-in for the host's connection filter that keeps the connections reached through an SSH host. */
package oracle.dbtools.raptor.ssh;

import java.util.Properties;
import java.util.function.Predicate;

import oracle.dbtools.raptor.utils.Connections;

public final class SshFilter implements Predicate<String> {
    public static final SshFilter INSTANCE = new SshFilter();

    private SshFilter() {
    }

    /** Whether the connection's definition names an SSH host (property SshHost.NAME). */
    @Override
    public boolean test(String connName) {
        Properties info = Connections.getInstance().getConnectionInfo(connName);
        return info != null && info.getProperty("SshHost.NAME") != null;
    }
}
