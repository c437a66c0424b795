/*
 * Builds the dialog for creating, copying or altering a tablespace set and turns its values into a
 * DDL script. createControls reads the operation from the action arguments and creates the shared
 * TablespaceSetValues, loading it from the catalog for the copy and edit cases. It also picks a
 * create or alter generator. The two extra tabs and getScript reuse that state, so createControls
 * has to run before them. Checkbox listeners keep the storage size controls enabled only while the
 * options they depend on are set, and getScript wraps the generator's body in the inherited pre
 * and post SQL.
 */
package oracle.dbtools.raptor.dba.navigator.actions.tablespacesets;

import java.beans.PropertyChangeEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.FileSizeActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

/**
 * Action to create or edit a tablespace set.
 */
public class CreateEditTablespaceSetAction extends AbstractTablespaceSetAction {
    /**
     * Shared with both extra tabs and read by the generator; it is assigned only in
     * createControls, so getTitle and createAdditionalTabs depend on that method having run first.
     */
    private TablespaceSetValues tablespaceSetValues;

    /**
     * Chosen by operation in createControls: CreateTablespaceSetGenerator for both create cases
     * and AlterTablespaceSetGenerator otherwise.
     */
    private AbstractTablespaceSetGenerator generator;

    /** {@inheritDoc} */
    @Override
    protected String getTitle() {
        // EDIT : show "Edit Tablespace Set..."
        // else : show "Create Tablespace Set..."
        if (tablespaceSetValues.getOperation() == Operation.EDIT) {
            return DbaNavigatorResources.getString("EDIT_TABLESPACE_TITLE");
        }
        return DbaNavigatorResources.getString("CREATE_TABLESPACE_TITLE");
    }

    /** {@inheritDoc} */
    @Override
    protected List<ActionDialogTab> createAdditionalTabs() {
        List<ActionDialogTab> tabs = new ArrayList<>();

        // Both tabs get the same TablespaceSetValues instance, so their starting values are
        // whatever createControls loaded; the tags are the keys CreateTablespaceSetGenerator later
        // passes to getTabLookup.
        tabs.add(new AdvancedPropertiesTab("ADVANCED_PROPERTIES_TAB", tablespaceSetValues));
        tabs.add(new DefaultParametersTab("DEFAULT_PARAMETERS_TAB", tablespaceSetValues));

        return tabs;
    }

    /** {@inheritDoc} */
    @Override
    protected List<ActionControl> createControls(Connection conn) {
        loadShardedDDLStatus(conn);

        List<ActionControl> controls = new ArrayList<>();

        // Enum.valueOf throws IllegalArgumentException when the action arguments do not exactly
        // name an Operation constant.
        Operation op = Operation.valueOf(getArgs());

        // The lambda lets TablespaceSetValues run named queries against this same connection.
        tablespaceSetValues = new TablespaceSetValues(op, (s) -> getQuery(conn, s));

        String setName;
        switch (op) {
        case CREATE_NEW:
            setName = DbaNavigatorResources.getString("ENTER_VALUE_PROMPT");
            generator = new CreateTablespaceSetGenerator();
            break;
        case CREATE_LIKE:
            // CREATE_LIKE copies the selected set's stored settings but leaves the name as a
            // prompt, so the new set must be given its own name.
            setName = DbaNavigatorResources.getString("ENTER_VALUE_PROMPT");
            tablespaceSetValues.loadFromCatalog(conn, getObjectName());
            generator = new CreateTablespaceSetGenerator();
            break;
        // EDIT and any other operation: the name is fixed to the selected object and an ALTER
        // script is generated.
        default:
            setName = getObjectName();
            tablespaceSetValues.loadFromCatalog(conn, setName);
            generator = new AlterTablespaceSetGenerator();
            break;
        }

        controls.add(new TextBoxActionControl("SetName", //
                DbaNavigatorResources.getString("TABLESPACE_SET_NAME_LABEL"), //$NON-NLS-1$
                setName));

        ActionControl<?> shardSpaceCtrl;
        switch (op) {
        case CREATE_NEW:
            shardSpaceCtrl = new SqlComboBoxActionControl("ShardSpace", //
                    DbaNavigatorResources.getString("SHARD_SPACE_LABEL"), //$NON-NLS-1$
                    conn, getQuery(conn, "getShardspaceNames"));
            break;
        case CREATE_LIKE:
            shardSpaceCtrl = new SqlComboBoxActionControl("ShardSpace", //
                    DbaNavigatorResources.getString("SHARD_SPACE_LABEL"), //$NON-NLS-1$
                    conn, getQuery(conn, "getShardspaceNames"), tablespaceSetValues.getShardSpace()); //$NON-NLS-1$
            break;
        default:
            // When editing, the shard space is shown but disabled, because the alter path keeps
            // the catalog value.
            shardSpaceCtrl = new TextBoxActionControl("ShardSpace", //
                    DbaNavigatorResources.getString("SHARD_SPACE_LABEL"), //$NON-NLS-1$
                    tablespaceSetValues.getShardSpace());
            shardSpaceCtrl.enableUI(false);
            break;
        }
        controls.add(shardSpaceCtrl);

        ActionControl<?> dataFile;
        switch (op) {
        case CREATE_NEW:
        case CREATE_LIKE:
            dataFile = new BooleanCheckBoxActionControl("DataFile", //
                    DbaNavigatorResources.getString("DATA_FILE_LABEL"), //$NON-NLS-1$
                    tablespaceSetValues.isDataFileSpecified());
            controls.add(dataFile);
            break;
        default:
            // There is no DataFile checkbox when editing; resetControlEnablement treats a null
            // control as checked, so the size controls stay usable.
            dataFile = null;
        }

        FileSizeActionControl fileSize;
        switch (op) {
        case CREATE_LIKE:
            // A copy starts from the source set's initial size instead of getFileSize.
            fileSize = new FileSizeActionControl("FileSize", //
                    DbaNavigatorResources.getString("FILE_SIZE_LABEL"), //$NON-NLS-1$
                    tablespaceSetValues.getInitialSize());
            break;
        default:
            fileSize = new FileSizeActionControl("FileSize", //
                    DbaNavigatorResources.getString("FILE_SIZE_LABEL"), //$NON-NLS-1$
                    tablespaceSetValues.getFileSize());
            break;
        }
        controls.add(fileSize);

        ActionControl<?> autoExtend = new BooleanCheckBoxActionControl("AutoExtend", //
                DbaNavigatorResources.getString("AUTO_EXTEND_LABEL"), //$NON-NLS-1$
                tablespaceSetValues.isAutoExtend());
        controls.add(autoExtend);

        FileSizeActionControl size = new FileSizeActionControl("NextSize", //
                DbaNavigatorResources.getString("NEXT_SIZE_LABEL"), //$NON-NLS-1$
                tablespaceSetValues.getNextSize());
        controls.add(size);

        ActionControl<?> unlimitedMaxSize = new BooleanCheckBoxActionControl("UnlimitedMaxSize", //
                DbaNavigatorResources.getString("UNLIMITED_MAX_SIZE_LABEL"), //$NON-NLS-1$
                tablespaceSetValues.isUnlimitedMaxSize());
        controls.add(unlimitedMaxSize);

        FileSizeActionControl maxSize = new FileSizeActionControl("MaxSize", //
                DbaNavigatorResources.getString("MAX_SIZE_LABEL"), //$NON-NLS-1$
                tablespaceSetValues.getMaxSize());
        controls.add(maxSize);

        // Sets the starting enablement before any listener exists; afterwards each checkbox
        // present recomputes it on every property change.
        resetControlEnablement(dataFile, fileSize, autoExtend, size, unlimitedMaxSize, maxSize);
        if (dataFile != null) {
            dataFile.addPropertyChangeListener(
                    (PropertyChangeEvent propertyChangeEvent) -> resetControlEnablement(dataFile, fileSize, autoExtend, size, unlimitedMaxSize, maxSize));
        }
        autoExtend.addPropertyChangeListener((PropertyChangeEvent propertyChangeEvent) -> resetControlEnablement(dataFile, fileSize, autoExtend, size, unlimitedMaxSize, maxSize));
        unlimitedMaxSize
                .addPropertyChangeListener((PropertyChangeEvent propertyChangeEvent) -> resetControlEnablement(dataFile, fileSize, autoExtend, size, unlimitedMaxSize, maxSize));

        return controls;
    }

    /** {@inheritDoc} */
    @Override
    protected String getScript(ActionDialog.Values values) {
        StringBuilder sql = new StringBuilder();

        String body = generator.generate(tablespaceSetValues, values);
        // An empty body means there is nothing to run, so the script stays empty instead of
        // holding only the pre and post SQL.
        if (body.isEmpty()) {
            return "";
        }
        appendPreSql(sql);

        sql.append(body);

        appendPostSql(sql);

        return sql.toString();
    }

    /**
     * Enablement cascade: DataFile gates FileSize and AutoExtend, AutoExtend gates NextSize and
     * UnlimitedMaxSize, and a checked UnlimitedMaxSize disables MaxSize. For example, DataFile,
     * AutoExtend and UnlimitedMaxSize all checked give df=true, ae=true, unlim=true, so only
     * MaxSize is disabled; with AutoExtend unchecked, the three controls below it are disabled
     * whatever UnlimitedMaxSize holds.
     */
    private void resetControlEnablement( //
            ActionControl<?> dataFile, //
            ActionControl<?> fileSize, //
            ActionControl<?> autoExtend, //
            ActionControl<?> nextSize, //
            ActionControl<?> unlimitedMaxSize, //
            ActionControl<?> maxSize) {
        // Checkbox values arrive as text; Boolean.parseBoolean maps anything but a
        // case-insensitive "true" to false.
        boolean df = (dataFile == null) ? true : Boolean.parseBoolean(dataFile.getValue().get());
        boolean ae = Boolean.parseBoolean(autoExtend.getValue().get());
        boolean unlim = Boolean.parseBoolean(unlimitedMaxSize.getValue().get());
        fileSize.enableUI(df);
        autoExtend.enableUI(df);
        nextSize.enableUI(df && ae);
        unlimitedMaxSize.enableUI(df && ae);
        maxSize.enableUI(df && ae && !unlim);
    }
}
