/*
 * Opens the Data Pump export wizard for the selected database object, passing null as the second
 * argument.
 */
package oracle.dbtools.raptor.dba.navigator.actions.datapump;

import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp.DpExpWizMain;
import oracle.dbtools.raptor.ui.actions.AbstractWizardAction;

public class DpExportWizard extends AbstractWizardAction {
    
    public void launch() {
        DpExpWizMain.getInstance().launchWizard(getDBObject(),null);
    }
    
}
