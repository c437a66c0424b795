/*
 * Base for editors that show a JavaFX scene embedded in a Swing panel. getEditorContentImpl first
 * passes the context to the subclass through onSetContext and then runs the base loading.
 * createViewerUI builds the Swing panel and JFXPanel once, then queues createScene on the FX
 * application thread, where optional pan and zoom mouse handlers are attached. closeImpl queues
 * closeScene on the FX thread before the base close runs. The pan and zoom fields are changed only
 * by the scene's mouse handlers, and each change is rebuilt into one translate plus one scale on
 * the scene root.
 */
package oracle.dbtools.raptor.dba.navigator.displays.metrics;

import java.awt.BorderLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Transform;
import javafx.scene.transform.Translate;
import javafx.stage.Screen;

import javax.swing.JComponent;
import javax.swing.JPanel;

import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.ide.Context;

public abstract class MetricsViewer extends AsynchronousViewerEditor {
    /**
     * Volatile because both panels are created in createViewerUI and fxPanel is later read inside
     * a runnable on the FX application thread.
     */
    private volatile JPanel swingPanel;
    private volatile JFXPanel fxPanel;
    private Scene scene;
    private boolean panning;
    private double panInitialX;
    private double panInitialY;
    private double translateX;
    private double translateY;
    private boolean zooming;
    /**
     * A base-10 exponent, since scale is 10^currentZoom: 0 gives 1x, 1 gives 10x and -1 gives
     * 0.1x.
     */
    private double currentZoom;
    private double dragZoomInitial;
    private int dragInitial;
    private int deltaDrag;
    /**
     * The number of horizontal drag pixels that changes currentZoom by 1. It is computed on the
     * first zoom.
     */
    private int deltaDragThreshold;
    private double scale = 1;
    private boolean panAndZoom;

    protected MetricsViewer() {
        this(false);
    }
    
    protected MetricsViewer(boolean panAndZoom) {
        this.panAndZoom = panAndZoom;
        if (panAndZoom) {
            // With pan and zoom on, the editor's scrollable attribute is set false, and the scene
            // is moved by transforms instead.
            setEditorAttribute("scrollable", Boolean.FALSE);
        }
    }
    
    @Override
    protected void getEditorContentImpl(Context context, LoaderTaskManager loaderTaskManager) {
        // The subclass gets the context before the base loading runs, so state such as the
        // database object is already set when content loads.
        onSetContext(context);
        super.getEditorContentImpl(context, loaderTaskManager);
    }

    protected JComponent createViewerUI() {
        // Built only once, and later calls return the same panel. Creating the JFXPanel also
        // starts the JavaFX runtime if it is not yet running.
        if (swingPanel == null) {
            swingPanel = new JPanel(new BorderLayout());
            fxPanel = new JFXPanel();
            swingPanel.add(fxPanel, BorderLayout.CENTER);
            
            // The scene must be created on the FX application thread, so the work is queued, and
            // the Swing panel returns before the scene exists.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        createFXViewerUI();
                    } catch (RuntimeException r) {
                        // A runtime error is logged, and the JFXPanel is then left without a
                        // scene.
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, "error creating FX viewer UI", r);
                    }
                }
            });
        }
        
        return swingPanel;
    }

    private void createFXViewerUI() {
        // The scene field must be assigned before the handlers are attached, because
        // setupPanAndZoomHandlers registers them on it.
        scene = createScene();
        
        if (panAndZoom) {
            setupPanAndZoomHandlers();
        }
        
        fxPanel.setScene(scene);
    }
    
    protected abstract void onSetContext(Context context);
    
    protected abstract Scene createScene();

    protected abstract void closeScene();
    
    @Override
    public void closeImpl(boolean force) {
        // Queued on the FX thread, so closeScene may run after super.closeImpl has already
        // returned.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                closeScene();
            }
        });
        super.closeImpl(force);
    }
    
    public Object getPrintable() {
        return this.swingPanel;
    }

    protected void updateContent(boolean force) {
        ;
    }
    
    protected void cleanUp() {
        ;
    }

    private void setupPanAndZoomHandlers() {
        scene.addEventHandler(MouseEvent.DRAG_DETECTED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Holding Ctrl when the drag starts chooses zoom; otherwise the drag pans. The
                // mode stays fixed until the mouse is released.
                if (event.isControlDown()) {
                    zooming = true;
                    beginZoom((int) event.getScreenX());
                } else {
                    panning = true;
                    beginPan((int) event.getScreenX(), (int) event.getScreenY());
                }
                event.consume();
            }
        });
        
        scene.addEventHandler(MouseEvent.MOUSE_DRAGGED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (MetricsViewer.this.zooming) {
                    MetricsViewer.this.zoom((int) event.getScreenX());
                } else if (MetricsViewer.this.panning) {
                    MetricsViewer.this.pan((int) event.getScreenX(), (int) event.getScreenY());
                }
                event.consume();
            }
        });
        
        scene.addEventHandler(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (zooming) {
                    zooming = false;
                } else if (panning) {
                    panning = false;
                }
                event.consume();
            }
        });
    }

    private void applyTransforms() {
        Translate translate = javafx.scene.transform.Transform.translate(translateX, translateY);
        Scale scale = javafx.scene.transform.Transform.scale(this.scale, this.scale, 0, 0);
        // setAll replaces the previous pair of transforms. The translate comes first in the list,
        // so the pan offset stays in screen pixels and is not multiplied by the zoom.
        scene.getRoot().getTransforms().setAll(translate, scale);
    }

    private void beginPan(int screenX, int screenY) {
        this.panInitialX = screenX;
        this.panInitialY = screenY;
    }

    private void pan(int screenX, int screenY) {
        // Adds only the movement since the last event. For example, with a base of 100, a move to
        // 130 adds 30, and the base becomes 130.
        this.translateX = this.translateX + screenX - this.panInitialX;
        this.translateY = this.translateY + screenY - this.panInitialY;
        this.panInitialX = screenX;
        this.panInitialY = screenY;
        applyTransforms();
    }
    
    private void beginZoom(int screenX) {
        if (deltaDragThreshold == 0) {
            // Half the primary screen's visual width; on a 1920-pixel screen that is 960, so a
            // 960-pixel drag to the right raises currentZoom by 1, which is 10x.
            this.deltaDragThreshold = (int) Screen.getPrimary().getVisualBounds().getWidth() / 2;
        }
        this.dragInitial = screenX;
        // Each new gesture resumes from the current zoom level rather than from 1x.
        this.dragZoomInitial = currentZoom;
    }
    
    private void zoom(int screenX) {
        int delta = screenX - dragInitial;
        // Skips the recomputation when the horizontal offset has not changed since the last event.
        if (delta != deltaDrag) {
            deltaDrag = delta;
            // Example: with dragZoomInitial 0, a drag of -480 and a threshold of 960, currentZoom
            // is -0.5 and the scale is about 0.316.
            currentZoom = dragZoomInitial + (double) deltaDrag / (double) deltaDragThreshold;
            scale = Math.pow(10, currentZoom);
            applyTransforms();
        }
    }    
}
