/*
 * Stand-in for the host's object viewer editor: opened on a navigator node whose definition names a viewer, it
 * creates the viewer's display (registered in DisplayRegistry, or a grid of the viewer's query), hands it the
 * node's connection, binds and ext values and a toolbar of the viewer's commands, shows its UI under the toolbar
 * and refreshes it. While the editor shows, its toolbar's commands are updated at idle times, as the IDE does.
 */
package oracle.dbtools.raptor.oviewer.xmleditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

import oracle.dbtools.raptor.controls.display.DisplayRegistry;
import oracle.dbtools.raptor.controls.display.GridDisplay;
import oracle.dbtools.raptor.controls.display.IDisplay;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.xml.NavigatorDefinition;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory.TypeFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;
import oracle.ide.model.Element;
import oracle.ide.view.View;

public class XMLBasedEditor extends Editor {
    private IDisplay m_display;
    private JPanel m_gui;
    private Timer m_updater;

    public void setMainUI(IDisplay display) {
        m_display = display;
        display.setView(this);
    }

    public IDisplay getMainUI() {
        return m_display;
    }

    @Override
    public void open() {
        Element e = getContext().getElement();
        NavigatorDefinition.ViewerDef viewer;
        Map<String, Object> binds;
        ObjectFactory factory;
        if (e instanceof ObjectNode) {
            viewer = ((ObjectNode) e).getViewer();
            binds = ((ObjectNode) e).getBinds();
            factory = ((ObjectNode) e).getFactory();
        } else {
            viewer = ((TypeFolder) e).getViewer();
            binds = ((TypeFolder) e).getBinds();
            factory = ((TypeFolder) e).getFolderInstance().getFactory();
        }
        Map<String, Object> ext = new HashMap<>(viewer.ext);
        IDisplay display;
        if (viewer.display != null) {
            display = DisplayRegistry.createDisplay(viewer.display);
        } else {
            display = new GridDisplay();
            ext.put(GridDisplay.SQL, viewer.query);
        }
        Toolbar toolbar = new Toolbar();
        for (String command : viewer.toolbar) {
            IdeAction action = IdeAction.find(Ide.findOrCreateCmdID(command));
            if (action != null) {
                JButton b = new JButton(action);
                b.setName(command);
                toolbar.add(b);
            }
        }
        display.init(factory.getConnection(), factory.getConnectionName(), binds, ext, toolbar);
        setMainUI(display);
        m_gui = new JPanel(new BorderLayout());
        m_gui.setName("viewer:" + e.getShortLabel());
        m_gui.add(toolbar, BorderLayout.NORTH);
        m_gui.add(display.isUseEditorScrollPane() ? new JScrollPane(display.getUI()) : display.getUI(), BorderLayout.CENTER);
        display.refresh(false);
        m_updater = new Timer(300, ev -> {
            if (m_gui.isShowing()) {
                View.updateToolbarActions(toolbar);
            }
        });
        m_updater.start();
    }

    @Override
    public Component getGUI() {
        return m_gui;
    }

    @Override
    public void close() {
        m_updater.stop();
        m_display.close();
    }
}
