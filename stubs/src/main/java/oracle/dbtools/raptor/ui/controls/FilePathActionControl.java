/* Stand-in for the host's file path control: a path field and a Browse... button that opens a file chooser. */
package oracle.dbtools.raptor.ui.controls;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class FilePathActionControl extends ActionControl<String> {
    private final TextBoxActionControl m_path;
    private final JPanel m_panel = new JPanel(new BorderLayout(5, 0));

    public FilePathActionControl(String id, String label, String path) {
        this(id, label, path, JFileChooser.FILES_ONLY);
    }

    /** @param selectionMode what the chooser picks: a JFileChooser file selection mode. */
    public FilePathActionControl(String id, String label, String path, int selectionMode) {
        super(id, label);
        m_path = new TextBoxActionControl(id, null, path);
        m_path.addPropertyChangeListener(e -> firePropertyChangeListeners());
        JButton browse = new JButton("Browse...");
        browse.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(m_path.getValue().get());
            chooser.setFileSelectionMode(selectionMode);
            if (chooser.showSaveDialog(m_panel) == JFileChooser.APPROVE_OPTION) {
                m_path.set(chooser.getSelectedFile().getAbsolutePath());
            }
        });
        m_panel.add(m_path.getUI(), BorderLayout.CENTER);
        m_panel.add(browse, BorderLayout.EAST);
    }

    @Override
    public Component getUI() {
        return m_panel;
    }

    @Override
    public Value getValue() {
        return m_path.getValue();
    }
}
