/*
 * Stand-in for the host metrics framework's loaded page or panel: the root that its FXML built, and its context. The
 * template objects built while the FXML loads join it (TemplateObject.init): they are told when it has loaded, opened
 * and closed. A page owns the engine channel of its data objects: opening the page starts the channel, closing it
 * stops it. A panel made from a template works in its page's namespace, channel and data stream.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

import oracle.dbtools.raptor.metrics.engine.DXChannel;
import oracle.dbtools.raptor.metrics.engine.DXService;

public class Panel<T> implements Context {
    private static final ThreadLocal<Panel<?>> s_loading = new ThreadLocal<>();

    private final PageTemplateFactory<?> m_factory;
    private final Panel<?> m_page;
    private final String m_connectionName;
    private final DXChannel m_channel;
    private final Map<Object, InstanceListener> m_objects = new LinkedHashMap<>();
    private Map<String, Object> m_namespace;
    private URL m_location;
    private T m_root;
    private boolean m_open;

    Panel(PageTemplateFactory<?> factory, Panel<?> page, String connectionName, DXChannel channel) {
        m_factory = factory;
        m_page = page;
        m_connectionName = connectionName;
        m_channel = channel;
    }

    static void join(Object object, InstanceListener listener) {
        Panel<?> panel = s_loading.get();
        if (panel != null) {
            panel.m_objects.put(object, listener);
        }
    }

    /** Loads the FXML with the values (and, for a panel, its page's namespace) in its namespace. */
    void load(URL location, Map<String, Object> values) {
        m_location = location;
        FXMLLoader loader = new FXMLLoader(location, m_factory.getBundle());
        m_namespace = loader.getNamespace();
        if (m_page != null) {
            m_namespace.putAll(m_page.getNamespace());
        }
        m_namespace.putAll(values);
        Panel<?> outer = s_loading.get();
        s_loading.set(this);
        try {
            m_root = loader.load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            s_loading.set(outer);
        }
        if (m_page == null && m_root instanceof Parent) {
            for (String sheet : m_factory.getStylesheets()) {
                ((Parent) m_root).getStylesheets().add(url(sheet).toExternalForm());
            }
        }
        if (loader.getController() instanceof AbstractController) {
            ((AbstractController) loader.getController()).setContext(location, this);
        }
        for (InstanceListener l : new ArrayList<>(m_objects.values())) {
            l.onLoad(this);
        }
        Set<Object> objects = new LinkedHashSet<>(m_namespace.values());
        objects.addAll(m_objects.keySet());
        for (TemplateObjectVisitor<?> v : m_factory.getVisitors()) {
            for (Object o : objects) {
                visit(v, o);
            }
        }
    }

    private <V> void visit(TemplateObjectVisitor<V> visitor, Object object) {
        if (visitor.getType().isInstance(object)) {
            visitor.onVisit(this, visitor.getType().cast(object));
        }
    }

    /** The location relative to this panel's FXML. */
    URL url(String relative) {
        try {
            return new URL(m_location, relative);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A new panel of the FXML at the location, in this panel's page. */
    <P> Panel<P> newPanel(URL location, Map<String, Object> values) {
        Panel<?> page = m_page == null ? this : m_page;
        Panel<P> panel = new Panel<>(m_factory, page, m_connectionName, m_channel);
        panel.load(location, values);
        if (page.m_open) {
            panel.m_objects.values().forEach(l -> l.onOpen(panel));
        }
        return panel;
    }

    public T getRootObject() {
        return m_root;
    }

    /** Tells the objects the page is open and starts its data stream. */
    public void open() {
        m_open = true;
        for (InstanceListener l : new ArrayList<>(m_objects.values())) {
            l.onOpen(this);
        }
        DXService.registerChannel(m_channel);
    }

    /** Stops the page's data stream and tells its objects it closed. */
    public void close() {
        if (m_open) {
            m_open = false;
            DXService.closeChannel(m_channel);
            for (InstanceListener l : new ArrayList<>(m_objects.values())) {
                l.onClose(this);
            }
        }
    }

    @Override
    public String getConnectionName() {
        return m_connectionName;
    }

    @Override
    public Map<String, Object> getNamespace() {
        return m_namespace;
    }

    @Override
    public boolean isDataStreamEnabled() {
        return m_page == null ? m_open : m_page.m_open;
    }

    @Override
    public DXChannel getChannel() {
        return m_channel;
    }
}
