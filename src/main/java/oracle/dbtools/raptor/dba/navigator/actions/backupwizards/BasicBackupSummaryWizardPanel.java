/*
 * Final wizard step that shows two read-only text areas: a word-wrapped summary of the chosen
 * settings and the unwrapped RMAN script. Both are filled from the model when the panel is built
 * and refilled on every entry, so changes made on earlier steps appear here. On entry all three
 * wizard buttons are enabled.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupwizards;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;

/*
 * BasicBackupSummaryWizardPanel
 * Discrete wizard step for displaying a summary of the selections dialog.
 */
public class BasicBackupSummaryWizardPanel extends AbstractWizardPanel<BasicBackupModel> {

    private JTextComponent summaryPane;
    private JTextComponent scriptPane;

    @Override
    protected void initializeUI(BasicBackupModel model) {
       
        setLayout(new GridBagLayout());
        summaryPane = createTextPane(true);
        scriptPane = createTextPane(false);        
        add(new JLabel(DbaNavigatorResources.getString("BACKUP_WIZ_SUMMARY_LABEL")),
            new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(new JScrollPane(summaryPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
            new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(new JLabel(DbaNavigatorResources.getString("BACKUP_WIZ_SCRIPT_LABEL")),
            new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(new JScrollPane(scriptPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
            new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // Fills both panes as soon as they exist, ahead of any onEntry call.
        refreshSummary(model);

    }

    @Override
    protected void onEntry(BasicBackupModel model) {
        // Refilled on every entry because the model builds the summary and script from the current
        // control values each time.
        refreshSummary(model);
        enableButtons(true, true, true);
    }

    private void refreshSummary(BasicBackupModel model) {
        summaryPane.setText(model.getBackupSummary());
        scriptPane.setText(model.getRMANScript());
    }


    /**
     * Only the summary pane wraps. The script pane stays unwrapped so each statement keeps its own
     * line, and its scroll pane scrolls horizontally for long lines.
     */
    private JTextComponent createTextPane (boolean wrap) {
        JTextArea textArea = new JTextArea();
        textArea.setLineWrap(wrap);
        textArea.setWrapStyleWord(wrap);
        textArea.setEditable(false);
        return textArea;
    }
}
