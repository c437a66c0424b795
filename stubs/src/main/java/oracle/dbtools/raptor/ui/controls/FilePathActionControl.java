/*
 * Stand-in for the host's file path control: a text field with a Browse button that opens a file chooser in the
 * given JFileChooser selection mode. Its value is the path text.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class FilePathActionControl extends ActionControl<String> {
    private final JTextField m_field;
    private final JPanel m_panel = new JPanel(new BorderLayout(5, 0));

    public FilePathActionControl(String id, String label, String path, int selectionMode) {
        super(id, label);
        m_field = new JTextField(path, 30);
        m_field.setName(id);
        JButton browse = new JButton("Browse...");
        browse.setName(id + "_browse");
        browse.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(m_field.getText());
            chooser.setFileSelectionMode(selectionMode);
            if (chooser.showDialog(m_panel, "Select") == JFileChooser.APPROVE_OPTION) {
                m_field.setText(chooser.getSelectedFile().getPath());
            }
        });
        fireOnChange(m_field.getDocument());
        m_panel.add(m_field, BorderLayout.CENTER);
        m_panel.add(browse, BorderLayout.EAST);
    }

    @Override
    public Component getUI() {
        return m_panel;
    }

    @Override
    public Value getValue() {
        return new Value(m_field.getText());
    }
}
