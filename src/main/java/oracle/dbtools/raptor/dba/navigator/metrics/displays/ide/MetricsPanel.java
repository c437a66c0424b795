/*
 * A Swing panel that hosts a JavaFX scene built from a Region subclass. It binds every PanelObject
 * in that scene to one shared context that gives out the connection, a data channel and the panel
 * attributes. open() must run first: it queues a modal task that adds a JFXPanel and schedules the
 * scene build on the FX thread, and close() schedules the teardown there and detaches the panel.
 * Pan and zoom state sits in fields shared by the public methods and the mouse handlers, and every
 * change ends in applyTransforms. Zoom is kept as a base-10 exponent, so scale is 10 to the power
 * currentZoom.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.ide;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Transform;
import javafx.scene.transform.Translate;
import javafx.stage.Screen;

import javax.swing.JPanel;

import oracle.dbtools.javafx.scene.SceneFactory;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.panel.PanelContext;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.panel.PanelObject;
import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.dbtools.raptor.metrics.engine.DXChannel;
import oracle.dbtools.raptor.metrics.engine.DXService;

public class MetricsPanel extends JPanel
{
    /**
     * The field is written inside the background task and read later on the FX thread in
     * createFXUI, so volatile makes that write visible across threads.
     */
    private volatile JFXPanel fxPanel;
    private Scene scene;
    /**
     * The panel context creates this on first request. It is registered after binding if any node
     * asked for it, and closed in closeFXUI.
     */
    private DXChannel channel;
    private boolean panning;
    private double panInitialX;
    private double panInitialY;
    private double translateX;
    private double translateY;
    private boolean zooming;
    /**
     * This is a log10 exponent: 0 gives scale 1, 1 gives 10x and -1 gives 0.1x.
     */
    private double currentZoom;
    private double dragZoomInitial;
    private int dragInitial;
    private int deltaDrag;
    /**
     * This is the number of pixels of horizontal drag that moves the zoom exponent by 1. It stays
     * 0 until the first zoom drag sets it.
     */
    private int deltaDragThreshold;
    private double scale = 1.0;
    /**
     * This guard lets open queue the build task only once per panel.
     */
    private boolean built = false;

    private final String connectionName;
    private final Connection connection;
    private final Class<? extends Region> panelClass;
    private boolean usePanAndZoom;
    private Map<String, String> attributes;

    public MetricsPanel(Class<? extends Region> panelClass, String connectionName, Connection connection)
    {
        super(new BorderLayout());
        this.panelClass = panelClass;
        this.connectionName = connectionName;
        this.connection = connection;
    }

    // ** Pan and Zoom methods

    public void enablePanAndZoom()
    {
        usePanAndZoom = true;
    }

    public void panLeft()
    {
        // Each step is a tenth of the root's preferred width (see getPanIncrement). The pan and
        // zoom methods need the scene to exist, because applyTransforms reads its root.
        translateX -= getPanIncrement();
        applyTransforms();
    }

    public void panRight()
    {
        translateX += getPanIncrement();
        applyTransforms();
    }

    public void panUp()
    {
        translateY -= getPanIncrement();
        applyTransforms();
    }

    public void panDown()
    {
        translateY += getPanIncrement();
        applyTransforms();
    }

    public void zoomIn()
    {
        // Each step adds 0.05 to the exponent, which makes the content about 12% larger (10^0.05
        // is about 1.122).
        currentZoom += getZoomIncrement();
        scale = Math.pow(10, currentZoom);
        applyTransforms();
    }

    public void zoomOut()
    {
        currentZoom -= getZoomIncrement();
        scale = Math.pow(10, currentZoom);
        applyTransforms();
    }

    public void zoomActual()
    {
        // Both the pan offset and the exponent are reset, and 10^0 gives scale 1.
        translateX = 0;
        translateY = 0;
        currentZoom = 0;
        scale = Math.pow(10, currentZoom);
        applyTransforms();
    }

    public void zoomToFit()
    {
        translateX = 0;
        translateY = 0;
        currentZoom = getZoomToFit();
        scale = Math.pow(10, currentZoom);
        applyTransforms();
    }

    // ** Other interface

    public void setPanelAttributes(Map<String, String> attributes)
    {
        // The panel context reads this field on each getAttribute call and does not copy it, so a
        // map set after open is still seen by later lookups.
        this.attributes = attributes;
    }

    public void open()
    {
        if (!built)
        {
            // The flag is set before the task is queued, so a second call made while the task is
            // still pending does not queue another.
            built = true;
            RaptorTask task = new RaptorTask<Void>(MetricsIdeArb.getString("LOAD_UI_TASK_NAME"), true, IRaptorTaskRunMode.MODAL)
            {
                @Override
                protected Void doWork() throws TaskException
                {
                    // The JFXPanel must exist before the FX work is queued, because createFXUI
                    // sets the scene on it.
                    fxPanel = new JFXPanel();
                    MetricsPanel.this.add(fxPanel, BorderLayout.CENTER);
                    // The scene is built on the FX application thread. Runtime errors are logged
                    // so they do not propagate out of the runLater call.
                    Platform.runLater(() -> {
                        try
                        {
                            createFXUI();
                        }
                        catch (RuntimeException e)
                        {
                            Logger.getLogger(MetricsPanel.class.getName()).log(Level.SEVERE, "error creating FX viewer UI", e);
                        }
                    } );
                    return null;
                }
            };
            RaptorTaskManager.getInstance().addTask(task);
        }
    }

    public void close()
    {
        // The node and channel teardown runs on the FX thread, while removal from the Swing parent
        // happens straight away.
        Platform.runLater(() -> closeFXUI());
        if (getParent() != null)
            getParent().remove(this);
    }

    // ** Private methods

    private void createFXUI()
    {
        try
        {
            // newInstance needs an accessible no-argument constructor; failures are caught below.
            final Region panel = panelClass.newInstance();
            // The listener copies the first fill of the panel's new background onto the scene fill
            // and then removes itself, so only the first background that has a fill is mirrored. A
            // background with no fills leaves the listener in place.
            panel.backgroundProperty().addListener(new ChangeListener<Background>()
            {
                @Override
                public void changed(ObservableValue<? extends Background> observable, Background oldValue, Background newValue)
                {
                    for (BackgroundFill fill : newValue.getFills())
                    {
                        scene.setFill(fill.getFill());
                        panel.backgroundProperty().removeListener(this);
                        break;
                    }
                }
            } );
            scene = SceneFactory.createScene(panel);

            // One context is shared by every PanelObject in the tree, and the channel and user
            // name it hands out are created on first request and cached.
            PanelContext context = new PanelContext()
            {
                private String userName;

                @Override
                public DXChannel getChannel()
                {
                    // A channel is made only if some node asks for one. To be registered by
                    // createFXUI it must be requested during binding.
                    if (channel == null)
                        channel = DXService.createChannel();
                    return channel;
                }

                @Override
                public String getConnectionName()
                {
                    return connectionName;
                }

                @Override
                public Connection getConnection()
                {
                    return connection;
                }

                @Override
                public String getUserName()
                {
                    // The user name is looked up once and cached. A null result is looked up again
                    // on the next call.
                    if (userName == null)
                        userName = DbaUtil.getUserName(getConnection());
                    return userName;
                }

                @Override
                public String getAttribute(String name)
                {
                    return attributes != null ? attributes.get(name) : null;
                }
            };

            // Every node is bound before the channel is registered, so any channel a node creates
            // while binding is registered.
            bindNode(scene.getRoot(), context);
            if (channel != null)
                DXService.registerChannel(channel);
            if (scene != null)
            {
                // The mouse handlers are installed only if pan and zoom were enabled before the
                // scene was built. The public pan and zoom methods work either way.
                if (usePanAndZoom)
                    setupPanAndZoomHandlers();
                fxPanel.setScene(scene);
            }
        }
        catch (InstantiationException | IllegalAccessException e)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "error creating panel class ", e);
        }
        // If the panel class could not be instantiated, an empty Pane scene is created so that
        // closeFXUI and the transforms still find a root.
        if (scene == null)
            scene = SceneFactory.createScene(new Pane());
    }

    /**
     * Binding is depth-first and pre-order, so a parent is bound before its children. Only
     * children present at this moment are visited.
     */
    private void bindNode(Node node, PanelContext context)
    {
        if (node instanceof PanelObject)
            ((PanelObject)node).bind(context);
        if (node instanceof Parent)
        {
            for (Node child : ((Parent)node).getChildrenUnmodifiable())
                bindNode(child, context);
        }
    }

    private void closeFXUI()
    {
        // Nodes are closed before the channel they may be using is closed.
        closeNode(scene.getRoot());
        if (channel != null)
            DXService.closeChannel(channel);
    }

    /**
     * Closing is post-order, so children close before their parent, the reverse of the binding
     * order.
     */
    private void closeNode(Node node)
    {
        if (node instanceof Parent)
        {
            for (Node child : ((Parent)node).getChildrenUnmodifiable())
                closeNode(child);
        }
        if (node instanceof PanelObject)
            ((PanelObject)node).close();
    }

    private void setupPanAndZoomHandlers()
    {
        // A drag started with Ctrl held zooms, and any other drag pans. The start position is
        // captured here and the event is consumed.
        scene.addEventHandler(MouseEvent.DRAG_DETECTED, new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                if (event.isControlDown())
                {
                    zooming = true;
                    MetricsPanel.this.beginZoom((int)event.getScreenX());
                }
                else
                {
                    panning = true;
                    MetricsPanel.this.beginPan((int)event.getScreenX(), (int)event.getScreenY());
                }
                event.consume();
            }
        } );
        // Each drag event moves whichever mode the drag started in.
        scene.addEventHandler(MouseEvent.MOUSE_DRAGGED, (event) -> {
                    if (zooming)
                        zoom((int)event.getScreenX());
                    else
                        if (panning)
                            pan((int)event.getScreenX(), (int)event.getScreenY());
                    event.consume();
                }
        );
        // Releasing the mouse ends the active mode, so the next drag decides its mode afresh.
        scene.addEventHandler(MouseEvent.MOUSE_RELEASED, (event) -> {
                    if (zooming)
                        zooming = false;
                    else
                        if (panning)
                            panning = false;
                    event.consume();
                } );
    }

    private void applyTransforms()
    {
        // The translate comes first in the list, so the scale applies first around the point (0,0)
        // and the translate is not scaled. A pan of N screen pixels therefore moves the content N
        // pixels at any zoom.
        Translate translate = Transform.translate(translateX, translateY);
        // The local variable shadows the field, which is why the field is read through this.
        Scale scale = Transform.scale(this.scale, this.scale, 0, 0);
        scene.getRoot().getTransforms().setAll(translate, scale);
    }

    private void beginPan(int x, int y)
    {
        panInitialX = x;
        panInitialY = y;
    }

    private void pan(int x, int y)
    {
        // The pan is incremental from the last event. For example, moving from x=100 to x=130 adds
        // 30 to translateX, and 130 becomes the new reference.
        translateX = translateX + x - panInitialX;
        translateY = translateY + y - panInitialY;
        panInitialX = x;
        panInitialY = y;
        applyTransforms();
    }

    private void beginZoom(int x)
    {
        // The threshold is set once to half the primary screen's visual width, for example 960 on
        // a 1920-pixel screen.
        if (deltaDragThreshold == 0)
            deltaDragThreshold = (int)Screen.getPrimary().getVisualBounds().getWidth() / 2;
        dragInitial = x;
        dragZoomInitial = currentZoom;
    }

    private void zoom(int x)
    {
        // With a threshold of 960 and a start exponent of 0, dragging 480 px right gives exponent
        // 0.5 (scale about 3.16), and dragging 960 px left gives -1 (scale 0.1). When the delta is
        // unchanged, the recompute is skipped.
        int delta = x - dragInitial;
        if (delta != deltaDrag)
        {
            deltaDrag = delta;
            currentZoom = dragZoomInitial + (double)deltaDrag / (double)deltaDragThreshold;
            scale = Math.pow(10, currentZoom);
            applyTransforms();
        }
    }

    private double getZoomToFit()
    {
        Parent root = scene.getRoot();
        double prefWidth = root.prefWidth(-1);
        double prefHeight = root.prefHeight(-1);
        double width = getWidth();
        double height = getHeight();
        // The aspect ratios decide which side limits the fit. For a panel of 800x600 and content
        // of 1600x800, 0.75 > 0.5, so the width limits and gives 800/1600 = 0.5, an exponent of
        // about -0.301.
        return Math.log10(height / width > prefHeight / prefWidth ? width / prefWidth : height / prefHeight);
    }

    private double getZoomIncrement()
    {
        // This is an exponent step, not a scale factor; see zoomIn.
        return 0.05;
    }

    private double getPanIncrement()
    {
        // For example, a root with a preferred width of 1200 pans 120 px per step, and vertical
        // pans use this same width-based step.
        return scene.getRoot().prefWidth(-1) / 10.0;
    }
}
