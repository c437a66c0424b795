/*
 * Hosts a JavaFX scene inside a Swing editor panel for an IDE viewer node. setContext records the
 * node's connection name. createViewerUI lazily builds a Swing panel holding a JFXPanel and blocks
 * until initFX has finished on the JavaFX thread, where createSceneImpl builds the scene from the
 * single registered FxmlInfo and hands it the connection name. Subclasses register FxmlInfo
 * objects through add, which wires each controller to this viewer and its parent. closeImpl clears
 * their connections and empties the list on the JavaFX thread.
 */
package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;

/**
 * An SQL Developer editor to supply the UI to render JavaFX nodes. At this time, rendering is done in a Swing
 * {@link JPanel} supplied by Swing to JavaFX.
 *
 */
public abstract class FxQueryViewer extends AsynchronousViewerEditor {
    
    private String fqConnectionName;
    /**
     * Set on the JavaFX thread by initFX and polled from the thread running createViewerUI; it is
     * volatile so that thread sees the change.
     */
    private volatile boolean initFxComplete;
    
    protected Scene createSceneImpl() {
        // Exactly one FxmlInfo must be added before the scene is built, and only the first is
        // used.
        assert fxmlInfoList.size() == 1;
        FxmlInfo fxmlInfo = fxmlInfoList.get(0);
        fxmlInfo.setConnection(getFqConnectionName());
        return new Scene(fxmlInfo.getFxmlUI());
    }
    
    protected String getFqConnectionName() {
        return fqConnectionName;
    }
    
    protected void setFqConnectionName(String connectionName) {
        this.fqConnectionName = connectionName;
    }
    
    @Override
    public synchronized void setContext(Context ctx) {
        if (ctx == null)
            return;
        
        try {
            Node node = ctx.getNode();
            // Only a ViewerNode carries the connection name. Any other node is logged as severe,
            // yet the context is still passed to super.
            if (node instanceof ViewerNode) {
                ViewerNode vn = (ViewerNode)node;
                fqConnectionName = vn.getDBObject().getConnectionName();
                vn.setPinned(true);
            } else
                throw new IllegalArgumentException("Context Node must be a ViewerNode");
        } catch (Exception e) {
            Logger.severe(getClass(), e);
        }
        
        super.setContext(ctx);
    }

    private JPanel gui;
    private JFXPanel fxPanel;
    
    @Override
    protected JComponent createViewerUI() {
        // The panel is built once, and later calls return the same panel.
        if (null == gui) {
            try {
                gui = new JPanel(new BorderLayout());
                fxPanel = JFXPanelFactory.createJFXPanel();
                if (fxPanel != null) {
                    gui.add(fxPanel, BorderLayout.CENTER);
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            initFX(fxPanel);
                        }
                    });
                    // Polls every 200 ms until initFX's finally block sets the flag, which happens
                    // even when scene creation failed. Called on the JavaFX thread, this loop
                    // would block the very thread that must run initFX.
                    while (!initFxComplete) {
                        Thread.sleep(200);
                    }
                } else {
                    // No JavaFX panel could be made, so the editor is closed later on the Swing
                    // thread and the empty panel is returned meanwhile.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override public void run() {
                          EditorManager.getEditorManager().closeEditors(Collections.singletonList(FxQueryViewer.this));
                        }
                    });
                }
            } catch (Exception e) {
                Logger.severe(getClass(), e);
            }
        }
        return gui;
    }
    
    @Override
    public void openImpl(boolean reuseDocument) {
        super.openImpl(reuseDocument);
    }
    
    public void update(Object observed, UpdateMessage message) {
    }
    
    @Override
    public void closeImpl(boolean reuseDocument) {
        // Connections are cleared and the list emptied on the JavaFX thread, and only when a
        // JFXPanel was created.
        if (fxPanel != null) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    for (FxmlInfo fxmlInfo : fxmlInfoList)
                        fxmlInfo.setConnection(null);
                    fxmlInfoList.clear();
                }
            });
        }
        
        super.closeImpl(reuseDocument);
    }
    
    protected void updateContent(boolean retval) {
        
    }

    protected void cleanUp() {
        
    }

    public Object getPrintable() {
        return null;
    }
    
    private List<FxmlInfo> fxmlInfoList = new ArrayList<FxmlInfo>();
    private FxQueryViewer parentFxQueryViewer;
    
    protected void add(FxmlInfo fxmlInfo) {
        // Duplicates by equals are ignored. The parent viewer is read at this moment, so
        // setParentFxQueryViewer must come before add for the controller to receive it.
        if (!fxmlInfoList.contains(fxmlInfo)) {
            fxmlInfoList.add(fxmlInfo);
            
            FxQueryController controller = fxmlInfo.getController();
            if (controller != null) {
                controller.setFxQueryViewer(this);
                controller.setParentFxQueryViewer(parentFxQueryViewer);
            }
        }
    }
    
    public void setParentFxQueryViewer(FxQueryViewer parentFxQueryViewer) {
        this.parentFxQueryViewer = parentFxQueryViewer;
    }
    
    /**
     * Init JavaFX on the JavaFX application thread.
     * 
     * @param fxPanel
     */
    private void initFX(JFXPanel fxPanel) {
        try {
            fxPanel.setScene(createScene());
        } catch (Exception e) {
            Logger.severe(getClass(), e);
        } finally {
            // Set in finally so the waiting createViewerUI loop ends even when createScene throws.
            initFxComplete = true;
        }
    }
    
    /**
     * Create the scene that constitutes the JavaFX UI.
     * 
     * @return the scene.
     */
    private Scene createScene() {
        return createSceneImpl();
    }
}
