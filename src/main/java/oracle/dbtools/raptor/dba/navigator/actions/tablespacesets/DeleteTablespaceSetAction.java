/*
 * Builds the dialog and the DROP TABLESPACE SET script for removing a tablespace set.
 * createControls offers the set name, prefilled with the selected object, and three unchecked
 * options. getScript reads them back by the same key constants and appends the matching clauses
 * between the inherited pre and post SQL.
 */
package oracle.dbtools.raptor.dba.navigator.actions.tablespacesets;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

/**
 * Delete tablespace set action.
 */
public class DeleteTablespaceSetAction extends AbstractTablespaceSetAction {
    /**
     * Keys shared by createControls and getScript; a key must be identical in both places for its
     * value to be found.
     */
    private static final String SET_NAME = "SetName"; //$NON-NLS-1$
    private static final String INCLUDE_CONTENTS = "IncludeContents"; //$NON-NLS-1$
    private static final String INCLUDE_DATAFILES = "IncludeDataFiles"; //$NON-NLS-1$
    private static final String CASCADE_CONSTRAINTS = "CascadeConstraints"; //$NON-NLS-1$

    /** {@inheritDoc} */
    @Override
    protected String getTitle() {
        return DbaNavigatorResources.getString("DELETE_TABLESPACE_TITLE"); //$NON-NLS-1$
    }

    /** {@inheritDoc} */
    @Override
    protected List<ActionControl> createControls(Connection conn) {
        loadShardedDDLStatus(conn);

        TextBoxActionControl setName = new TextBoxActionControl(SET_NAME, //
                DbaNavigatorResources.getString("TABLESPACE_SET_NAME_LABEL"), //$NON-NLS-1$
                getObjectName());

        BooleanCheckBoxActionControl includeContents = new BooleanCheckBoxActionControl(INCLUDE_CONTENTS, //
                DbaNavigatorResources.getString("INCLUDE_CONTENTS_LABEL"), //$NON-NLS-1$
                false);
        BooleanCheckBoxActionControl includeDataFiles = new BooleanCheckBoxActionControl(INCLUDE_DATAFILES, //
                DbaNavigatorResources.getString("INCLUDE_DATAFILES_LABEL"), //$NON-NLS-1$
                false);
        BooleanCheckBoxActionControl cascadeConstraints = new BooleanCheckBoxActionControl(CASCADE_CONSTRAINTS, //
                DbaNavigatorResources.getString("CASCADE_CONSTRAINTS_LABEL"), //$NON-NLS-1$
                false);

        List<ActionControl> controls = new ArrayList<>();
        controls.add(setName);
        controls.add(includeContents);
        controls.add(includeDataFiles);
        controls.add(cascadeConstraints);

        return controls;
    }

    /** {@inheritDoc} */
    @Override
    protected String getScript(ActionDialog.Values values) {
        StringBuilder sql = new StringBuilder();

        appendPreSql(sql);

        // The name is quoted, so its case is kept exactly as entered.
        sql.append("DROP TABLESPACE SET \""); //$NON-NLS-1$
        sql.append(values.get(SET_NAME));
        sql.append("\""); //$NON-NLS-1$

        boolean includeContents = Boolean.parseBoolean(values.get(INCLUDE_CONTENTS));
        boolean includeDataFiles = Boolean.parseBoolean(values.get(INCLUDE_DATAFILES));
        boolean cascadeConstraints = Boolean.parseBoolean(values.get(CASCADE_CONSTRAINTS));

        // Choosing data files alone still implies contents: with only IncludeDataFiles checked the
        // result is INCLUDING CONTENTS AND DATAFILES, with only IncludeContents it is INCLUDING
        // CONTENTS KEEP DATAFILES, and with neither the clause is left out.
        if (includeContents || includeDataFiles) {
            sql.append("\n  INCLUDING CONTENTS"); //$NON-NLS-1$
            if (includeDataFiles) {
                sql.append(" AND DATAFILES"); //$NON-NLS-1$
            } else {
                sql.append(" KEEP DATAFILES"); //$NON-NLS-1$
            }
        }

        // CASCADE CONSTRAINTS does not depend on the contents options and always follows them when
        // present.
        if (cascadeConstraints) {
            sql.append("\n  CASCADE CONSTRAINTS"); //$NON-NLS-1$
        }

        appendPostSql(sql);

        return sql.toString();
    }
}
