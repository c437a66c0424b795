/*
 * Stand-in for the host's runner that opens the viewer of a navigator object's URL in the background: show() hands
 * the URL to the navigators' go-to (IdentifierDefinitionLookup), which finds the node, selects it and opens it.
 */
package oracle.dbtools.raptor.oviewer.base;

import java.net.URL;

import oracle.dbtools.parser.plsql.IdentifierDefinitionLookup;
import oracle.dbtools.raptor.utils.IProcessMonitor;

public class AsynchronousViewerRunner implements IProcessMonitor {
    private final URL m_url;
    private final boolean m_edit;

    public AsynchronousViewerRunner(URL url, boolean edit) {
        m_url = url;
        m_edit = edit;
    }

    @Override
    public void show() {
        IdentifierDefinitionLookup.goTo(m_url, m_edit);
    }
}
