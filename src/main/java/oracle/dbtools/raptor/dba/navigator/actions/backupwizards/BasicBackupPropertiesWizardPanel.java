/*
 * Wizard step where the user picks the backup kind. It lays out an instructions label above the
 * model's backup-type card control. On entry it enables the first two wizard buttons and disables
 * the third.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupwizards;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;

/*
 * BasicBackupPropertiesWizardPanel
 * Discrete wizard step for setting the basic backup properties.
 */
public class BasicBackupPropertiesWizardPanel extends AbstractWizardPanel<BasicBackupModel> {

    @Override
    protected void initializeUI(BasicBackupModel model) {
        setLayout(new GridBagLayout());
        add(createInstructionsLabel(DbaNavigatorResources.getString("BACKUP_WIZ_PROPERTIES_LABEL")),
            new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // Weighty 1 gives the card area, not the label, all extra vertical space.
        add(model.getBackupOp().getUI(),
            new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    @Override
    protected void onEntry(BasicBackupModel model) {
        enableButtons(true, true, false);
    }
}
