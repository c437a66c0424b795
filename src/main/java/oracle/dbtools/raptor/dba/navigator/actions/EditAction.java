/*
 * Menu action that resolves the selected object into a SystemObject by type, schema and name, then
 * opens its edit dialog. isEnabled performs the same database lookup on every call and enables the
 * action only when an edit factory exists for the resolved object. Lookup failures disable the
 * action in isEnabled and are only logged in launch.
 */
package oracle.dbtools.raptor.dba.navigator.actions;

import java.util.logging.Logger;

import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.db.dialogs.DBEditorConfig;
import oracle.ide.db.dialogs.DBEditorFactory;
import oracle.ide.db.dialogs.DBEditorFactoryRegistry;
import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObjectCriteria;
import oracle.javatools.db.Database;
import oracle.javatools.db.SystemObject;

public class EditAction extends AbstractMenuAction
{
    private static java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(DBObject.class.getName());

	@Override
	public void launch() {
        Database db = getDBObject().getDatabase();
        DBObject dbo = getDBObject();
        String ot = dbo.getObjectType();
        String on = dbo.getObjectName();
        SystemObject so = null;
        try {
           // The criteria take the object type, the schema object looked up by name, and the
           // object name.
           so = db.getObject(DBObjectCriteria.createCriteria(ot, db.getSchema(dbo.getSchemaName()),on));
           DBEditorFactory f = DBEditorFactoryRegistry.getEditFactory(so, db);
           DBEditorConfig config = DBEditorConfig.newEditConfig(db, so);
           f.launchDialog(config);
           // An unsuccessful or cancelled edit sets the block-refresh flag.
           if (config.getResult()!=DBEditorConfig.Result.SUCCESS) {
               setBlockOACRefresh(true);
           }
        } catch (DBException e) {
            // The error is only logged, so the user sees no dialog and no message.
            LOGGER.severe("Could not get create Editor:"+e.getMessage());//NOI18N
        }
	}

        @Override
        public boolean isEnabled(Context oContext)
        {
                boolean enabled = false;
                Database db = getDBObject().getDatabase();
                // Without a database no lookup is possible, so the action is disabled.
                if (db == null) {
                    return false;
                }
                DBObject dbo = getDBObject();
                String ot = dbo.getObjectType();
                String on = dbo.getObjectName();          
                SystemObject so = null;
                try {
                   so = db.getObject(DBObjectCriteria.createCriteria(ot, db.getSchema(dbo.getSchemaName()), on));
                } catch (DBException e) {
                    // A failed lookup disables the action instead of propagating the exception.
                    return false;
                }
                if (db != null) {
                    enabled = DBEditorFactoryRegistry.getEditFactory(so, db) != null;
                }
                return enabled;
        }
}
