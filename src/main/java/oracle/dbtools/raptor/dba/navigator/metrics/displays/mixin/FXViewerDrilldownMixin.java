/*
 * Adds double-click drilldown to a JavaFX node: install builds a mixin holding a panel class,
 * connection name, connection and panel attributes, then attaches it through the inherited
 * installMixin. A primary-button multi-click either brings forward an already open MetricsViewer
 * for the same panel class and connection name, or builds a new MetricsViewerNode and opens it as
 * an IDE editor. Matching of existing viewers goes through isViewerFor, and bringing a match
 * forward is deferred to the Swing event thread.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.dba.navigator.metrics.displays.ide.MetricsViewer;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.ide.MetricsViewerNode;
import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorInfo;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;

public class FXViewerDrilldownMixin extends NodeMonitorMixin {
    // -- private fields ---------------------------------------------------------------------------------------------

    private final Class<? extends Region> panelClass;
    /**
     * Together with panelClass, this name is the key used to find an already open viewer, so two
     * drilldowns on the same panel and connection share one editor.
     */
    private final String connectionName;
    private final Connection connection;
    /**
     * Applied only when a new viewer node is built; a reused viewer keeps whatever attributes it
     * was opened with.
     */
    private final Map<String, String> panelAttributes;

    // -- static public methods --------------------------------------------------------------------------------------

    public static void install(Node node, Class<? extends Region> panelClass, String connectionName, Connection connection, Map<String, String> panelAttributes) {
        new FXViewerDrilldownMixin(panelClass, connectionName, connection, panelAttributes).installMixin(node);
    }

    // -- protected constructor --------------------------------------------------------------------------------------

    protected FXViewerDrilldownMixin(Class<? extends Region> panelClass, String connectionName, Connection connection, Map<String, String> panelAttributes) {
        this.panelClass = panelClass;
        this.connectionName = connectionName;
        this.connection = connection;
        this.panelAttributes = panelAttributes;
    }

    // -- methods ----------------------------------------------------------------------------------------------------

    @Override
    protected boolean onClick(Node node, MouseEvent event) {
        boolean result = false;
        // Matches any primary click with a count above one, so a triple click also opens the
        // viewer; every other click returns false.
        if (event.getButton() == MouseButton.PRIMARY && event.getClickCount() > 1) {
            openViewer();
            result = true;
        }
        return result;
    }

    private void openViewer() {
        // A new editor is opened only when no existing viewer matched.
        if (!findAndRaiseEditor(panelClass, connectionName)) {
            MetricsViewerNode node = new MetricsViewerNode(panelClass, connectionName, connection);
            node.enablePanAndZoom();
            node.setPanelAttributes(panelAttributes);

            Context context = Context.newIdeContext(node);
            OpenEditorOptions options = new OpenEditorOptions(context);
            options.setFlags(1);
            MetricsViewer viewer = null;
            try {
                viewer = (MetricsViewer)EditorManager.getEditorManager().openEditor(options);
            } catch (Exception ex) {
                // On failure the viewer stays null, so the focus request below is skipped rather
                // than throwing.
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "unable to open viewer", ex);
            }
            if (viewer != null) {
                viewer.getDefaultFocusComponent().requestFocusInWindow();
            }
        }
    }

    private boolean findAndRaiseEditor(Class<? extends Region> panelClass, String connectionName) {
        boolean result = false;
        List<Editor> oracleEditors = EditorManager.getEditorManager().getAllEditors();
        for (Editor editor : oracleEditors) {
            if (editor instanceof MetricsViewer) {
                MetricsViewer viewer = (MetricsViewer)editor;
                if (viewer.isViewerFor(panelClass, connectionName)) {
                    // The loop does not stop at the first match, so if several viewers match, each
                    // one gets its own activation queued.
                    result = true;
                    // The method returns true before the editor is actually raised, because
                    // activation runs later on the Swing event dispatch thread.
                    SwingUtilities.invokeLater(
                            () -> {
                                EditorManager editorManager = EditorManager.getEditorManager();
                                List<EditorInfo> editors = editorManager.getEditorsInfo();
                                for (EditorInfo editorInfo : editors) {
                                    // Identity comparison finds the EditorInfo that wraps this
                                    // exact viewer instance, which activateEditor needs instead of
                                    // the editor itself.
                                    if (viewer == editorInfo._getEditor()) {
                                        editorManager.activateEditor(editorInfo);
                                        break;
                                    }
                                }
                            });
                }
            }
        }
        return result;
    }
}
