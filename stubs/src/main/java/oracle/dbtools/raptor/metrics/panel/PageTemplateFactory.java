/*
 * Stand-in for the host metrics framework's page factory: it loads its FXML page (with the template bundle beside it,
 * if one is set) on a connection, with a new engine channel for the page's data objects; the stylesheets (beside the
 * FXML) go on the page's root, and the visitors visit the page's template objects of their type.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import oracle.dbtools.raptor.metrics.engine.DXService;

public class PageTemplateFactory<T> {
    private final String m_fxml;
    private String m_bundle;
    private final List<String> m_stylesheets = new ArrayList<>();
    private final List<TemplateObjectVisitor<?>> m_visitors = new ArrayList<>();

    public PageTemplateFactory(String fxml) {
        m_fxml = fxml;
    }

    public void addVisitors(TemplateObjectVisitor<?>... visitors) {
        m_visitors.addAll(Arrays.asList(visitors));
    }

    /** The bundle of the page's %keys, by its name in the FXML's package. */
    public void setTemplateBundle(String name) {
        m_bundle = name;
    }

    public void addStylesheets(String... names) {
        m_stylesheets.addAll(Arrays.asList(names));
    }

    ResourceBundle getBundle() {
        if (m_bundle == null) {
            return null;
        }
        String dir = m_fxml.substring(1, m_fxml.lastIndexOf('/') + 1).replace('/', '.');
        return ResourceBundle.getBundle(dir + m_bundle);
    }

    List<String> getStylesheets() {
        return m_stylesheets;
    }

    List<TemplateObjectVisitor<?>> getVisitors() {
        return m_visitors;
    }

    /** Loads a new page on the connection; call on the JavaFX thread. */
    public Panel<T> newPage(String connectionName) {
        Panel<T> page = new Panel<>(this, null, connectionName, DXService.createChannel());
        page.load(getClass().getResource(m_fxml), Collections.emptyMap());
        return page;
    }
}
