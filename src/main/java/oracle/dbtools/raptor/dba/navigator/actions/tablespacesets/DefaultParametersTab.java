/*
 * Builds the default parameters tab of the tablespace set dialog: two compression combo boxes, an
 * in-memory checkbox and five in-memory option combos. Each control starts from the matching
 * TablespaceSetValues field, converted to its display form by Keyword.dbRepToNls. It offers the
 * choices KeywordClause allows for the current operation. The control keys are the names
 * CreateTablespaceSetGenerator reads from this tab's lookup, so renaming a key here means renaming
 * it there too. A listener on the in-memory checkbox enables the five option combos only while it
 * is checked.
 */
package oracle.dbtools.raptor.dba.navigator.actions.tablespacesets;

import java.beans.PropertyChangeEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;

public class DefaultParametersTab extends ActionDialogTab {
    /**
     * The same instance the owning action fills; its operation and stored defaults seed every
     * control on this tab.
     */
    private final TablespaceSetValues tablespaceSetValues;

    public DefaultParametersTab(String tag, TablespaceSetValues tablespaceSetValues) {
        // The tag passed in is the key under which this tab's values are looked up, while the
        // title always comes from the DEFAULT_PARAMETERS_TAB resource.
        super(tag, DbaNavigatorResources.getString("DEFAULT_PARAMETERS_TAB")); //$NON-NLS-1$
        this.tablespaceSetValues = tablespaceSetValues;
    }

    /** {@inheritDoc} */
    @Override
    public List<ActionControl> createControls(Connection conn) {
        Operation op = tablespaceSetValues.getOperation();

        // Selectable choices depend on the operation, so create and edit dialogs can offer
        // different lists.
        ComboBoxActionControl tableCompressions = new ComboBoxActionControl("DefaultTableCompression", //
                DbaNavigatorResources.getString("DEF_TABLE_COMPRESSION_LABEL"), //$NON-NLS-1$
                KeywordClause.TABLE_COMPRESSION.getUserSelectables(op), //
                Keyword.dbRepToNls(tablespaceSetValues.getDefTabCompression()));

        ComboBoxActionControl indexCompression = new ComboBoxActionControl("DefaultIndexCompression", //
                DbaNavigatorResources.getString("DEF_INDEX_COMPRESSION_LABEL"), //$NON-NLS-1$
                KeywordClause.INDEX_COMPRESSION.getUserSelectables(op), //
                Keyword.dbRepToNls(tablespaceSetValues.getDefIndexCompression()));

        ActionControl<?> defInMemory = new BooleanCheckBoxActionControl("DefaultInmemory", //
                DbaNavigatorResources.getString("DEF_INMEMORY_LABEL"), //$NON-NLS-1$
                tablespaceSetValues.isDefInMemory());

        ComboBoxActionControl defInMemoryCompression = new ComboBoxActionControl("DefaultInmemoryCompression", //
                DbaNavigatorResources.getString("DEF_INMEMORY_COMPRESSION_LABEL"), //$NON-NLS-1$
                KeywordClause.INMEMORY_COMPRESSION.getUserSelectables(op), //
                Keyword.dbRepToNls(tablespaceSetValues.getDefInMemoryCompression()));

        ComboBoxActionControl defInMemoryPriority = new ComboBoxActionControl("DefaultInmemoryPriority", //
                DbaNavigatorResources.getString("DEF_INMEMORY_PRIORITY_LABEL"), //$NON-NLS-1$
                KeywordClause.INMEMORY_PRIORITY.getUserSelectables(op), //
                Keyword.dbRepToNls(tablespaceSetValues.getDefInMemoryPriority()));

        ComboBoxActionControl defInMemoryDistribute = new ComboBoxActionControl("DefaultInmemoryDistribute", //
                DbaNavigatorResources.getString("DEF_INMEMORY_DISTRIBUTE_LABEL"), //$NON-NLS-1$
                KeywordClause.INMEMORY_DISTRIBUTE.getUserSelectables(op), //
                Keyword.dbRepToNls(tablespaceSetValues.getDefInMemoryDistribute()));

        // This list alone is built with a null operation, so it does not vary between create and
        // edit.
        ComboBoxActionControl defInMemoryForService = new ComboBoxActionControl("DefaultInmemoryForService", //
                DbaNavigatorResources.getString("DEF_INMEMORY_FOR_SERVICE_LABEL"), //$NON-NLS-1$
                KeywordClause.INMEMORY_FORSERVICE.getUserSelectables(null), //
                Keyword.dbRepToNls(tablespaceSetValues.getDefInMemoryService()));

        ComboBoxActionControl defInMemoryDuplicate = new ComboBoxActionControl("DefaultInmemoryDuplicate", //
                DbaNavigatorResources.getString("DEF_INMEMORY_DUPLICATE_LABEL"), //$NON-NLS-1$
                KeywordClause.INMEMORY_DUPLICATE.getUserSelectables(op), //
                Keyword.dbRepToNls(tablespaceSetValues.getDefInMemoryDuplicate()));

        // Applies the starting enablement from the loaded value before the listener is attached;
        // afterwards every property change of the checkbox recomputes it.
        resetControlEnablement(defInMemory, defInMemoryCompression, defInMemoryPriority, defInMemoryDistribute, defInMemoryForService, defInMemoryDuplicate);
        defInMemory.addPropertyChangeListener((PropertyChangeEvent propertyChangeEvent) -> {
            resetControlEnablement(defInMemory, defInMemoryCompression, defInMemoryPriority, defInMemoryDistribute, defInMemoryForService, defInMemoryDuplicate);
        });

        List<ActionControl> controls = new ArrayList<>();

        controls.add(tableCompressions);
        controls.add(indexCompression);

        controls.add(defInMemory);
        controls.add(defInMemoryCompression);
        controls.add(defInMemoryPriority);
        controls.add(defInMemoryDistribute);
        controls.add(defInMemoryForService);
        controls.add(defInMemoryDuplicate);

        return controls;
    }

    /**
     * A checkbox value of "true" in any case enables all five in-memory combos and anything else
     * disables them; the generator likewise ignores their values when the box is unchecked.
     */
    private void resetControlEnablement(ActionControl<?> defInMemory, ActionControl<?> defInMemoryCompression,
            ActionControl<?> defInMemoryPriority, ActionControl<?> defInMemoryDistribute, ActionControl<?> defInMemoryForService, ActionControl<?> defInMemoryDuplicate) {
        boolean dim = Boolean.parseBoolean(defInMemory.getValue().get());
        defInMemoryCompression.enableUI(dim);
        defInMemoryPriority.enableUI(dim);
        defInMemoryDistribute.enableUI(dim);
        defInMemoryForService.enableUI(dim);
        defInMemoryDuplicate.enableUI(dim);
    }

}
