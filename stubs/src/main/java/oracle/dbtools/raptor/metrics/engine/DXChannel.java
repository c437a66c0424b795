/*
 * Stand-in for the host metrics engine's channel: the metrics its listeners asked for. Once registered it polls, on a
 * timer, the queries of each source (the connection its ids name) and hands each listener its value, with the time
 * of the poll, on the FX thread. The queries are those of DbSql.xml beside this class: one whose id is a metric path
 * gives a map of rows keyed by its first column; any other gives one row whose column labels are metric paths, and
 * runs only while one of them is listened to. A source runs its queries on sessions of its own, as many at once as
 * the preference "<type id, '/' as '+'>#connectionCount" of this package says (1 by default).
 */
package oracle.dbtools.raptor.metrics.engine;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import javax.xml.parsers.DocumentBuilderFactory;

import javafx.application.Platform;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.config.Preferences;

public final class DXChannel {
    private static final long POLL_MILLIS = 2000;
    private static final Map<String, String> QUERIES = read();

    private final Map<URI, List<BiConsumer<Object, Long>>> m_sinks = new LinkedHashMap<>();
    private final Map<String, Source> m_sources = new ConcurrentHashMap<>();
    private ScheduledExecutorService m_timer;

    DXChannel() {
    }

    /** Hands the sink each polled value of the metric (a number, a text or the rows of a map) and the poll's time. */
    public synchronized void listen(URI id, BiConsumer<Object, Long> sink) {
        m_sinks.computeIfAbsent(id, k -> new ArrayList<>()).add(sink);
    }

    synchronized void start() {
        int size = Preferences.getPreferences().getProperties()
            .getOrCreateHashStructure(DXService.class.getPackage().getName())
            .getInt(DXIds.newTypeId("sql", "DbSql").toString().replace('/', '+') + "#connectionCount", 1);
        for (URI id : m_sinks.keySet()) {
            m_sources.computeIfAbsent(DXIds.connectionName(id), c -> new Source(c, size));
        }
        m_timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "DXChannel"));
        m_timer.scheduleWithFixedDelay(this::poll, 0, POLL_MILLIS, TimeUnit.MILLISECONDS);
    }

    synchronized void stop() {
        if (m_timer != null) {
            m_timer.shutdownNow();
        }
        for (Source s : m_sources.values()) {
            s.m_workers.shutdownNow();
            s.m_stale = true;
            s.closeStale();
        }
    }

    void reconnect(String connectionName) {
        Source s = m_sources.get(connectionName);
        if (s != null) {
            s.m_stale = true;
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private void poll() {
        long now = System.currentTimeMillis();
        Map<URI, Object> values = new HashMap<>();
        for (Source s : m_sources.values()) {
            Set<String> wanted = new HashSet<>();
            synchronized (this) {
                for (URI id : m_sinks.keySet()) {
                    if (DXIds.connectionName(id).equals(s.m_connection)) {
                        wanted.add(id.getPath().substring(s.m_connection.length() + 2));
                    }
                }
            }
            s.poll(wanted).forEach((path, v) -> values.put(DXIds.newId("sql", s.m_connection, path), v));
        }
        Platform.runLater(() -> {
            synchronized (this) {
                m_sinks.forEach((id, sinks) -> {
                    if (values.containsKey(id)) {
                        sinks.forEach(sink -> sink.accept(values.get(id), now));
                    }
                });
            }
        });
    }

    /** A JDBC value as the listeners take it: whole numbers as Long, other numbers as Double. */
    private static Object value(Object o) {
        if (o instanceof BigDecimal && ((BigDecimal) o).stripTrailingZeros().scale() <= 0 || o instanceof Integer) {
            return ((Number) o).longValue();
        }
        return o instanceof BigDecimal || o instanceof Float ? (Object) ((Number) o).doubleValue() : o;
    }

    private static Map<String, String> read() {
        Map<String, String> queries = new LinkedHashMap<>();
        try (InputStream in = DXChannel.class.getResourceAsStream("DbSql.xml")) {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("query");
            for (int i = 0; i < list.getLength(); i++) {
                Element q = (Element) list.item(i);
                queries.put(q.getAttribute("id"), q.getElementsByTagName("sql").item(0).getTextContent().trim());
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the metric queries", e);
        }
        return queries;
    }

    /** The queries of one connection, run on up to size sessions at once. */
    private static final class Source {
        private final String m_connection;
        private final int m_size;
        private final BlockingQueue<Connection> m_idle = new LinkedBlockingQueue<>();
        private final ExecutorService m_workers;
        private final Map<String, Set<String>> m_gave = new ConcurrentHashMap<>();
        private volatile boolean m_stale;
        private int m_open;

        Source(String connection, int size) {
            m_connection = connection;
            m_size = size;
            m_workers = Executors.newFixedThreadPool(size, r -> daemon(r, "DXChannel " + connection));
        }

        /** Path to value of the metrics the queries that give wanted ones return; a failed query gives none. */
        Map<String, Object> poll(Set<String> wanted) {
            closeStale();
            List<Future<Map<String, Object>>> results = new ArrayList<>();
            QUERIES.forEach((id, sql) -> {
                Set<String> gave = m_gave.get(id);
                if (id.startsWith("Db/") ? wanted.contains(id) : gave == null || !Collections.disjoint(gave, wanted)) {
                    results.add(m_workers.submit(() -> run(id, sql)));
                }
            });
            Map<String, Object> values = new HashMap<>();
            for (Future<Map<String, Object>> f : results) {
                try {
                    values.putAll(f.get());
                } catch (Exception e) {
                    // the query failed (the database may be down): the metrics keep their last values
                }
            }
            return values;
        }

        private Map<String, Object> run(String id, String sql) throws Exception {
            Connection c = take();
            Map<String, Object> values = new HashMap<>();
            try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
                ResultSetMetaData md = rs.getMetaData();
                List<Map<String, Object>> rows = new ArrayList<>();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.put(md.getColumnLabel(i), value(rs.getObject(i)));
                    }
                    rows.add(row);
                }
                if (id.startsWith("Db/")) {
                    values.put(id, rows);
                } else if (!rows.isEmpty()) {
                    values.putAll(rows.get(0));
                }
            } catch (SQLException e) {
                close(c);
                throw e;
            }
            m_gave.put(id, values.keySet());
            m_idle.add(c);
            return values;
        }

        private Connection take() throws Exception {
            synchronized (this) {
                if (m_idle.isEmpty() && m_open < m_size) {
                    Connection c = Connections.getInstance().getUniqueConnection(m_connection);
                    m_open++;
                    return c;
                }
            }
            return m_idle.take();
        }

        private void close(Connection c) {
            synchronized (this) {
                m_open--;
            }
            try {
                c.close();
            } catch (SQLException e) {
                // the session is gone already
            }
        }

        /** Between polls every session is idle: after a restart they are closed, to be opened again. */
        void closeStale() {
            if (m_stale) {
                m_stale = false;
                for (Connection c = m_idle.poll(); c != null; c = m_idle.poll()) {
                    close(c);
                }
            }
        }
    }
}
