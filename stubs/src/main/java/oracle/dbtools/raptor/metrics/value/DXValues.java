/* Stand-in for the host metrics engine's values: what a channel's listeners get for the metric ids they name. */
package oracle.dbtools.raptor.metrics.value;

import java.net.URI;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.metrics.engine.DXChannel;

public final class DXValues {
    private DXValues() {
    }

    public static DXLong listenLong(DXChannel channel, URI id) {
        DXLong v = new DXLong();
        channel.listen(id, (value, time) -> v.update(((Number) value).longValue()));
        return v;
    }

    public static DXDouble listenDouble(DXChannel channel, URI id) {
        DXDouble v = new DXDouble();
        channel.listen(id, (value, time) -> v.update(((Number) value).doubleValue()));
        return v;
    }

    public static DXString listenString(DXChannel channel, URI id) {
        DXString v = new DXString();
        channel.listen(id, (value, time) -> v.update(String.valueOf(value)));
        return v;
    }

    /** The change per second of the metric between its last two polls. */
    public static DXDouble listenDerivative(DXChannel channel, URI id) {
        DXDouble v = new DXDouble();
        double[] last = new double[2];
        boolean[] seen = new boolean[1];
        channel.listen(id, (value, time) -> {
            double x = ((Number) value).doubleValue();
            if (seen[0] && time > last[1]) {
                v.update((x - last[0]) * 1000.0 / (time - last[1]));
            }
            last[0] = x;
            last[1] = time;
            seen[0] = true;
        });
        return v;
    }

    /** The rows of the metric, keyed by their first column. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static DXMap listenMap(DXChannel channel, URI id) {
        DXMap v = new DXMap();
        channel.listen(id, (value, time) -> v.update((List<Map<String, Object>>) value));
        return v;
    }
}
