/* Stand-in for the host's menu action that launches a wizard on the node's object (launch() opens it). */
package oracle.dbtools.raptor.ui.actions;

import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;

public abstract class AbstractWizardAction extends AbstractMenuAction {
}
