/* Stand-in for the IDE's dock: the main window's tabbed area where dockable views are shown and closed. */
package oracle.ide.docking;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class DockStation {
    private static final DockStation INSTANCE = new DockStation();
    private final JTabbedPane m_dock = new JTabbedPane();

    public static DockStation getDockStation() {
        return INSTANCE;
    }

    public JTabbedPane getDockArea() {
        return m_dock;
    }

    public boolean isDocked(DockableView view) {
        return m_dock.indexOfComponent(view.getGUI()) >= 0;
    }

    /** Shows the view as a tab of the dock (adding it if it is not there) and selects it. */
    public void dock(final DockableView view) {
        Component gui = view.getGUI();
        if (m_dock.indexOfComponent(gui) < 0) {
            m_dock.addTab(view.getTabName(), gui);
            JPanel tab = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
            tab.setOpaque(false);
            tab.add(new JLabel(view.getTabName()));
            JButton close = new JButton("x");
            close.setName("close:" + view.getTabName());
            close.setMargin(new java.awt.Insets(0, 2, 0, 2));
            close.addActionListener(e -> undock(view));
            tab.add(close);
            m_dock.setTabComponentAt(m_dock.indexOfComponent(gui), tab);
        }
        m_dock.setSelectedComponent(gui);
    }

    public void undock(DockableView view) {
        m_dock.remove(view.getGUI());
    }
}
