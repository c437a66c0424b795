/*
 * Lays out one remapping panel per kind (schema, tablespace, data file) in a single column and
 * passes the wizard's page entry and exit on to each of them. Each panel loads its choices from
 * the shared context on entry and writes them back on exit.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.imp;

import java.awt.GridBagLayout;

import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Fill;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Spring;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * The remapping page of the IMPORT wizard: the schemas, tablespaces and data files of the dump files whose objects
 * go to another one (IMP_SCHEMAS_STORAGE, IMP_TABLESPACES_STORAGE, IMP_DATAFILES_STORAGE).
 */
public class DpImpWizRemap extends DefaultTraversablePanel {
    private static final long serialVersionUID = 1L;

    /**
     * The order of this array sets both the row order in the grid and the order in which the
     * panels load and store.
     */
    private final ImpRemapUI[] _remaps = {
        new ImpRemapUI(DpWizardArb.getString("IMP_REMAP_SCHEMA"), "IMP_SCHEMAS_STORAGE"),
        new ImpRemapUI(DpWizardArb.getString("IMP_REMAP_TABLESPACE"), "IMP_TABLESPACES_STORAGE"),
        new ImpRemapUI(DpWizardArb.getString("IMP_REMAP_DATAFILE"), "IMP_DATAFILES_STORAGE") };

    public DpImpWizRemap() {
        setLayout(new GridBagLayout());
        for (int i = 0; i < _remaps.length; i++) {
            // Row i of a single column, with each panel filling its cell.
            add(_remaps[i], GBC.gbc(0, i, 1, 1, Inset.LINE_FULL_SUB, Fill.XY, Spring.XY));
        }
    }

    @Override
    public void onEntry(TraversableContext context) {
        // The base class handles entry first, and then the panels read the context.
        super.onEntry(context);
        for (ImpRemapUI remap : _remaps) {
            remap.onEntry(context);
        }
    }

    @Override
    public void onExit(TraversableContext context) throws TraversalException {
        // The panels store their choices before the base class's exit runs. If a panel throws a
        // TraversalException, the loop stops, so the panels after it store nothing and
        // super.onExit is never reached.
        for (ImpRemapUI remap : _remaps) {
            remap.onExit(context);
        }
        super.onExit(context);
    }
}
