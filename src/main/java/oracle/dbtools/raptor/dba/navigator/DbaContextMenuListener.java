/*
 * Adds DBA navigator actions to the context menu just before it shows. A connection node gets
 * Manage and Remove, and the Databases root gets Add Connection. The default action is never
 * handled here.
 */
package oracle.dbtools.raptor.dba.navigator;

import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;

public class DbaContextMenuListener implements ContextMenuListener {    
		
	public boolean handleDefaultAction(Context context) {
		return false;
	}

	public void menuWillHide(ContextMenu menu) {
	}

	public void menuWillShow(ContextMenu menu) {
		Element e = menu.getContext().getElement();

        Element[] selection = menu.getContext().getSelection();

		if (e instanceof DbaConnection) {
		    // Manage acts on one connection, so it is left out when several elements are selected.
		    if (selection.length <= 1) {
		        IdeAction action = IdeAction.find(DbaNavController.MANAGE_CONNECTION_ID);
		        menu.add(menu.createMenuItem(action), 1.0f);
		    }
	        IdeAction action = IdeAction.find(DbaNavController.REMOVE_CONNECTION_ID);
	        menu.add(menu.createMenuItem(action), 1.0f);
	    }
		else if (e instanceof Databases) {
		    IdeAction action = IdeAction.find(DbaNavController.ADD_CONNECTION_ID);
		    menu.add(menu.createMenuItem(action), 1.0f);
		}
	}

}
