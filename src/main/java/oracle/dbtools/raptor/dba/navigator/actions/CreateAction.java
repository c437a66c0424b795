/*
 * Menu action that opens the create dialog for its configured object type in the selected object's
 * schema. It is enabled only when the current database has a create factory for that type.
 */
package oracle.dbtools.raptor.dba.navigator.actions;

import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.ide.Context;
import oracle.ide.db.dialogs.DBEditorConfig;
import oracle.ide.db.dialogs.DBEditorFactory;
import oracle.ide.db.dialogs.DBEditorFactoryRegistry;
import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;

public class CreateAction extends AbstractMenuAction
{
    private String _objectType;
    
    public void launch()
    {
        Database db = getDBObject().getDatabase();
        Schema schema = new Schema(getDBObject().getSchemaName());
        assert db != null;
        DBEditorFactory f = DBEditorFactoryRegistry.getCreateFactory(db, _objectType);
        DBEditorConfig config = DBEditorConfig.newCreateConfig(db, _objectType, schema);
        f.launchDialog(config);
        // Any result other than SUCCESS, such as a cancel, sets the block-refresh flag.
        if (config.getResult()!=DBEditorConfig.Result.SUCCESS) {
            setBlockOACRefresh(true);
        }
    }

    /**
     * Must be called before launch or isEnabled, since both look up factories by this type.
     */
    public void setArgs(String objType)
    {
        _objectType = objType;
    }
    
    @Override
    public boolean isEnabled(Context oContext)
    {
        boolean enabled = false;
        Database db = getDBObject().getDatabase();
        // Without a database the action stays disabled.
        if (db != null) {
            enabled = DBEditorFactoryRegistry.getCreateFactory(db, _objectType) != null;
        }
        return enabled;
    }

	
}
