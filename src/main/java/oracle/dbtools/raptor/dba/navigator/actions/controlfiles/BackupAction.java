/*
 * Supplies the title and a fixed statement for a global dialog that backs up the control file to a
 * trace; getScript ignores the dialog values, so every call returns the same SQL text.
 */
package oracle.dbtools.raptor.dba.navigator.actions.controlfiles;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.GlobalOperationDialog;

public class BackupAction extends GlobalOperationDialog 
{
    @Override
    protected String getTitle() 
    {
        return DbaNavigatorResources.getString("BACKUP_CONTROLFILE_TITLE");
    }

    @Override
    protected String getScript(ActionDialog.Values values) 
    { 
        StringBuffer statement = new StringBuffer();
        statement.append("ALTER DATABASE\nBACKUP CONTROLFILE TO TRACE");
        return statement.toString();
    }
}
