/* Stand-in for the host metrics engine's service: the channels it polls for their listeners. */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DXService {
    private static final List<DXChannel> s_channels = new CopyOnWriteArrayList<>();

    private DXService() {
    }

    public static DXChannel createChannel() {
        return new DXChannel();
    }

    /** Starts polling the channel's values. */
    public static void registerChannel(DXChannel channel) {
        s_channels.add(channel);
        channel.start();
    }

    public static void closeChannel(DXChannel channel) {
        s_channels.remove(channel);
        channel.stop();
    }

    /** Keeps the source of the id alive: its sessions are opened again at the next poll (after a restart, say). */
    public static void requestSourceKeepAlive(URI sourceId, Object owner) {
        for (DXChannel c : s_channels) {
            c.reconnect(DXIds.connectionName(sourceId));
        }
    }
}
