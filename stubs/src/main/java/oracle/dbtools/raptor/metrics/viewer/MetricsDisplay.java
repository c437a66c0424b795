/*
 * Stand-in for the host's metrics viewer: a display of the object viewer that shows a page of the page-template
 * framework in a JavaFX panel, on the viewer's connection. Its ext values name the page's factory (FACTORY, a
 * PageTemplateFactory class) and, if it has one, the factory of the toolbar page shown above it (TOOLBAR_FACTORY).
 * The viewer's toolbar commands go to their controllers (AbstractMetricsPanelController) with this display.
 */
package oracle.dbtools.raptor.metrics.viewer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Node;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;

import oracle.dbtools.javafx.scene.SceneFactory;
import oracle.dbtools.raptor.controls.display.DisplayAdapter;
import oracle.dbtools.raptor.metrics.panel.PageTemplateFactory;
import oracle.dbtools.raptor.metrics.panel.Panel;
import oracle.dbtools.raptor.utils.ExceptionHandler;

public class MetricsDisplay extends DisplayAdapter {
    public static final String FACTORY = "FACTORY";
    public static final String PAGE = "PAGE";
    public static final String TOOLBAR_FACTORY = "TOOLBAR_FACTORY";

    private final List<Panel<Region>> m_pages = new ArrayList<>();
    private JFXPanel m_fx;
    private volatile Node m_panel;

    @Override
    public JComponent getUI() {
        if (m_fx == null) {
            Platform.setImplicitExit(false);
            m_fx = new JFXPanel();
            m_fx.setName("metrics");
        }
        return m_fx;
    }

    @Override
    public boolean isUseEditorScrollPane() {
        return false;
    }

    @SuppressWarnings("unchecked")
    private Panel<Region> newPage(String factory) throws ReflectiveOperationException {
        PageTemplateFactory<Region> f = factory != null
            ? (PageTemplateFactory<Region>) Class.forName(factory).getDeclaredConstructor().newInstance()
            : new PageTemplateFactory<>((String) getExtValues().get(PAGE));
        Panel<Region> page = f.newPage(getConnectionName());
        m_pages.add(page);
        return page;
    }

    /** Loads the pages (once) and opens them. */
    @Override
    public void refresh(boolean impl) {
        getUI();
        Platform.runLater(() -> {
            if (m_panel != null) {
                return;
            }
            try {
                Panel<Region> page = newPage((String) getExtValues().get(FACTORY));
                BorderPane root = new BorderPane(page.getRootObject());
                if (getExtValues().get(TOOLBAR_FACTORY) != null) {
                    root.setTop(newPage((String) getExtValues().get(TOOLBAR_FACTORY)).getRootObject());
                }
                m_fx.setScene(SceneFactory.createScene(root));
                m_pages.forEach(Panel::open);
                m_panel = page.getRootObject();
            } catch (ReflectiveOperationException | RuntimeException e) {
                ExceptionHandler.handleException(e);
            }
        });
    }

    @Override
    public void close() {
        Platform.runLater(() -> m_pages.forEach(Panel::close));
    }

    /** The page's root, once it has loaded. */
    public Node getPanel() {
        return m_panel;
    }

    /** Asks for a file and saves a picture of the page there as PNG; call on the JavaFX thread. */
    public void saveSnapshot() {
        WritableImage image = m_panel.snapshot(null, null);
        SwingUtilities.invokeLater(() -> {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("Save Image");
            if (chooser.showSaveDialog(m_fx) == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                try {
                    ImageIO.write(SwingFXUtils.fromFXImage(image, null), "png", file);
                } catch (IOException e) {
                    ExceptionHandler.handleException(e);
                }
            }
        });
    }
}
