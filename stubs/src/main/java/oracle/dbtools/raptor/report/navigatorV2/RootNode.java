/*
 * Stand-in for the host's reports tree. Initializing it loads the report definitions of reports.xml beside this
 * class (<reports><report id="..." path="All Reports/..."><sql>...</sql></report></reports>) into DisplayModelCache;
 * opening a report shows a plain window named after the report, with the rows of its query on the connection.
 */
package oracle.dbtools.raptor.report.navigatorV2;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayModelCache;
import oracle.dbtools.raptor.controls.display.GridDisplay;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Ide;

public final class RootNode {
    private static final RootNode INSTANCE = new RootNode();
    private boolean m_loaded;

    private RootNode() {
    }

    public static RootNode getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize() {
        if (m_loaded) {
            return;
        }
        try (InputStream in = RootNode.class.getResourceAsStream("reports.xml")) {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("report");
            for (int i = 0; i < list.getLength(); i++) {
                Element r = (Element) list.item(i);
                DisplayModelCache.putDisplayModel(new DisplayModel(r.getAttribute("id"), r.getAttribute("path"),
                                                                   r.getElementsByTagName("sql").item(0).getTextContent().trim()));
            }
            m_loaded = true;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the reports", e);
        }
    }

    /** Opens the report on the connection, its binds given. */
    public void open(String id, String connectionName, Map<String, Object> binds) {
        DisplayModel model = DisplayModelCache.getDisplayModel(id);
        String path = model.getPath();
        GridDisplay grid = new GridDisplay();
        Map<String, Object> ext = new HashMap<>();
        ext.put(GridDisplay.SQL, model.getSql());
        try {
            grid.init(Connections.getInstance().getConnection(connectionName), connectionName,
                      binds == null ? new HashMap<>() : binds, ext, null);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            return;
        }
        JFrame frame = new JFrame(path.substring(path.lastIndexOf('/') + 1));
        frame.setName("report:" + path);
        frame.getContentPane().add(new JScrollPane(grid.getUI()));
        frame.setSize(600, 300);
        frame.setLocationRelativeTo(Ide.getMainWindow());
        frame.setVisible(true);
        grid.refresh(false);
    }
}
