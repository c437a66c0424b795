/*
 * Stand-in for the host metrics framework's panel template: makes panels of the FXML file (source, relative to the
 * page) in the page's namespace, each with the values it is given and its own context (and controller).
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Collections;
import java.util.Map;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class PanelTemplate<T> implements TemplateObject {
    private final StringProperty m_source = new SimpleStringProperty(this, "source");
    private Panel<?> m_page;

    public PanelTemplate() {
        init(new InstanceListener() {
            @Override
            public void onLoad(Context context) {
                m_page = (Panel<?>) context;
            }
        });
    }

    public String getSource() {
        return m_source.get();
    }

    public void setSource(String source) {
        m_source.set(source);
    }

    public StringProperty sourceProperty() {
        return m_source;
    }

    public Panel<T> newPanel() {
        return newPanel(Collections.emptyMap());
    }

    public Panel<T> newPanel(Map<String, Object> values) {
        return m_page.newPanel(m_page.url(getSource()), values);
    }
}
