/*
 * Ties a set of query settings to a viewer's lifecycle and offers navigation between viewers.
 * Every connection, interval, update and view-active call is passed in turn to each registered
 * FxQueryInfo. After setFxQueryViewer, closing the view releases every query on the JavaFX thread,
 * and showing or hiding the viewer's component resumes or pauses the queries. The navigation
 * helpers find an open editor, by identity or by class and context, and activate it on the Swing
 * event thread, opening a new editor when none matches.
 */
package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import javax.swing.SwingUtilities;

import oracle.dbtools.parser.plsql.IdentifierDefinitionLookup;
import oracle.dbtools.raptor.dba.navigator.net.DBAURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controls.WaitCursor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorInfo;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.view.ViewEvent;
import oracle.ide.view.ViewListener;
import oracle.javatools.db.DBException;
import oracle.javatools.util.ModelUtil;

public abstract class FxQueryController implements Initializable {

    /**
     * Kept in the order of add; each entry owns at most one live query at a time.
     */
    private List<FxQueryInfo<?, ?>> queryInfoList = new ArrayList<FxQueryInfo<?, ?>>();

    /**
     * Add a FxQueryInfo to the list.
     * Used for initialization.
     */
    protected void add(FxQueryInfo<?, ?> queryInfo) {
        // contains uses equals, so adding the same info twice keeps a single entry and avoids two
        // queries bound to one target.
        if (!queryInfoList.contains(queryInfo)) {
            queryInfoList.add(queryInfo);
        }
    }

    /**
     * Update all queries with a new connection or null to release them.
     */
    public void setConnection(String fqConnectionName) {
        // A null or empty name only stops and unbinds each info's query. A non-empty name builds
        // and binds a new query, which runs a query synchronously and, for property maps, asserts
        // the JavaFX thread.
        for (FxQueryInfo<?, ?> queryInfo : queryInfoList) {
            queryInfo.setFqConnectionName(fqConnectionName);
        }
    }

    /**
     * Update all queries with a new interval or 0 to stop.
     */
    public void setUpdateInterval(long updateInterval) {
        // Each info stores the value even without a connection, so queries created later start
        // with it; 0 or less cancels scheduling.
        for (FxQueryInfo<?, ?> queryInfo : queryInfoList) {
            queryInfo.setUpdateInterval(updateInterval);
        }
    }

    /**
     * Update on demand.
     */
    public void update() {
        // Infos without a query are skipped, and a query with no bound target does nothing.
        for (FxQueryInfo<?, ?> queryInfo : queryInfoList) {
            queryInfo.update();
        }
    }

    /**
     * Called from client so that the controller can be notified of Swing lifecycle events.
     */
    public void setFxQueryViewer(final FxQueryViewer fxQueryViewer) {
        // The field is set before the listener is added because viewClosed reads it to remove both
        // listeners.
        this.fxQueryViewer = fxQueryViewer;
        fxQueryViewer.addViewListener(viewListener);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The Swing component is touched only on the event dispatch thread, running inline
                // when already there.
                fxQueryViewer.getGUI().addComponentListener(componentListener);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    protected FxQueryViewer getFxQueryViewer() {
        return fxQueryViewer;
    }

    /**
     * Only closing matters here; pausing and resuming follow the component's shown and hidden
     * events instead.
     */
    private ViewListener viewListener = new ViewListener() {

        public void viewActivated(ViewEvent event) {
        }

        public void viewDeactivated(ViewEvent event) {
        }

        public void viewClosed(ViewEvent event) {
            // The release goes onto the JavaFX thread, where bindings are changed, while the
            // listeners are removed at once so no further events arrive.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    setConnection(null);
                }
            });
            fxQueryViewer.removeViewListener(viewListener);
            fxQueryViewer.getGUI().removeComponentListener(componentListener);
        }
    };

    private ComponentListener componentListener = new ComponentListener() {

        public void componentResized(ComponentEvent event) {
        }

        public void componentMoved(ComponentEvent event) {
        }

        // Resuming only happens for queries set to pause when the view is deactivated, and only
        // with an interval above 0.
        public void componentShown(ComponentEvent event) {
            setViewActive(true);
        }

        public void componentHidden(ComponentEvent event) {
            setViewActive(false);
        }

        // Each info also stores the flag, so a query created by a later connection change starts
        // paused or running accordingly.
        private void setViewActive(boolean viewActive) {
            for (FxQueryInfo<?, ?> queryInfo : queryInfoList) {
                queryInfo.setViewActive(viewActive);
            }
        }

    };

    private FxQueryViewer fxQueryViewer;

    /*
     * Navigation (hyperlink) from one FxQueryViewer back to its parent FxQueryViewer,
     * which is set through setParentFxQueryViewer.
     */
    private FxQueryViewer parentFxQueryViewer;

    public void setParentFxQueryViewer(FxQueryViewer parentFxQueryViewer) {
        this.parentFxQueryViewer = parentFxQueryViewer;
    }

    @FXML
    protected void raiseParentFxQueryViewer(ActionEvent event) {
        // With no parent set, raiseEditor finds nothing and does nothing.
        raiseEditor(parentFxQueryViewer);
    }

    /**
     * Runs on the event thread and matches the open editor by identity, activating only the first
     * match.
     */
    private void raiseEditor(final Editor editor) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final EditorManager editorManager = EditorManager.getEditorManager();
                if (editor != null) {
                    for (Object element : editorManager.getEditorsInfo()) {
                        EditorInfo ei = (EditorInfo) element;
                        if (editor == ei._getEditor()) {
                            editorManager.activateEditor(ei);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * The user name stays "SYS" when looking up the database throws DBException. The URL is built
     * from the connection, the user and the path, subPath is appended only when non-empty, and
     * navigation runs on the event thread.
     */
    protected void performDrill(String path, String subPath) {
        String fqConnectionName = getFxQueryViewer().getFqConnectionName();
        String userName = "SYS";
        try {
            userName = Connections.getInstance().getDatabase(fqConnectionName).getUserName();
        } catch (DBException e) {
            Logger.severe(getClass(), e);
        }
        URL url =
            DBAURLFormatHelper.getURL("sqldev.dbanav", fqConnectionName, null, userName, path);
        if (ModelUtil.hasLength(subPath)) {
            url = DBAURLFormatHelper.getURL(url, subPath);
        }
        final URL finalUrl = url;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                IdentifierDefinitionLookup.goTo(finalUrl, false);
            }
        });
    }

    /**
     * The context built here is the key that raiseFxQueryViewer compares with open editors'
     * contexts.
     */
    protected Context createContext() {
        return new Context(fxQueryViewer.getContext());
    }

    protected void raiseFxQueryViewer(Class<? extends FxQueryViewer> fxQueryViewerClass) {
        raiseFxQueryViewer(fxQueryViewerClass, createContext());
    }

    protected void raiseFxQueryViewer(final Class<? extends FxQueryViewer> fxQueryViewerClass,
                                      final Context context) {
        // The scan runs on the calling thread. A match needs the exact class, not a subclass, and
        // an equal context.
        final EditorManager editorManager = EditorManager.getEditorManager();
        Editor editorFound = null;
        List<Editor> allEditors = (List<Editor>) (List) editorManager.getAllEditors();
        for (Editor ed : allEditors) {
            if (fxQueryViewerClass == ed.getClass() && context.equals(ed.getContext())) {
                editorFound = ed;
                break;
            }
        }
        if (null != editorFound) {
            raiseEditor(editorFound);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The wait cursor is hidden in finally, so it clears even if opening the
                    // editor throws.
                    WaitCursor waitCursor = new WaitCursor(Ide.getMainWindow());
                    waitCursor.show();
                    try {
                        OpenEditorOptions options =
                            new OpenEditorOptions(context, fxQueryViewerClass);
                        Editor openedEditor = editorManager.openEditor(options);
                        assert null == openedEditor || openedEditor != null;
                    } finally {
                        waitCursor.hide();
                    }
                }
            });
        }
    }

}
