/*
 * Opens the Data Pump import wizard for the database object this action was started on.
 */
package oracle.dbtools.raptor.dba.navigator.actions.datapump;

import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.imp.DpImpWizMain;
import oracle.dbtools.raptor.ui.actions.AbstractWizardAction;

public class DpImportWizard extends AbstractWizardAction {

    public void launch() {
        DpImpWizMain.getInstance().launchWizard(getDBObject());
    }

}
