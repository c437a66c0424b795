/*
 * Stand-in for the host's menu action: the host hands it the node's object and the action's definition, sets
 * its args (through a setArgs(String) method when it has one), asks isEnabled, then calls launch(). Unless the
 * action blocks it, the navigator refreshes afterwards.
 */
package oracle.dbtools.raptor.dialogs.actions;

import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;

public abstract class AbstractMenuAction {
    private DBObject m_dbObject;
    private ObjectAction m_objectAction;
    private boolean m_blockRefresh;

    public void setDBObject(DBObject dbObject) {
        m_dbObject = dbObject;
    }

    public DBObject getDBObject() {
        return m_dbObject;
    }

    public void setObjectAction(ObjectAction action) {
        m_objectAction = action;
    }

    public ObjectAction getObjectAction() {
        return m_objectAction;
    }

    public void setBlockOACRefresh(boolean block) {
        m_blockRefresh = block;
    }

    public boolean isBlockOACRefresh() {
        return m_blockRefresh;
    }

    public boolean isEnabled(Context context) {
        return true;
    }

    public abstract void launch();

    protected void warn(Exception e) {
        ExceptionHandler.handleException(e);
    }
}
