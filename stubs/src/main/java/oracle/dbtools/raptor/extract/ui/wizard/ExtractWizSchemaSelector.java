/*
 * Stand-in for the host's extract wizard page that chooses schemas: a wizard page with a shuttle (dp) that its
 * subclass builds from getSourceSelection(); leaving it stores the chosen schemas (storeSchemaList) and hands the
 * subclass's DDL types to its list model.
 */
package oracle.dbtools.raptor.extract.ui.wizard;

import java.util.List;

import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.ui.panels.ShuttlePanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public abstract class ExtractWizSchemaSelector extends DefaultTraversablePanel {
    protected ShuttlePanel dp;
    protected TraversableContext _dataContext;

    /** The items offered. */
    protected abstract List<String> getSourceSelection();

    protected abstract ExtractListModel getListModel();

    protected abstract DDLTypes getDDLTypes();

    /** Whether only the connection's own user is offered. */
    protected boolean showUserOnly() {
        return false;
    }

    protected String getConnectionName() {
        return getListModel().getSourceConnName();
    }

    /** Keeps the chosen schemas where the page needs them. */
    public void storeSchemaList(List<String> schemas) {
    }

    @Override
    public void onExit(TraversableContext context) throws TraversalException {
        storeSchemaList(dp.getSelected());
        getListModel().setDDLTypes(getDDLTypes());
    }
}
