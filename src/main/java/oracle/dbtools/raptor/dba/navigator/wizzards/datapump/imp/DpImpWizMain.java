package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.imp;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.panels.TraversableContext;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;

/**
 * The Data Pump import wizard: the import type and input files, the objects of the files to import, their remapping
 * and the summary, as the states of the wizard. No options or schedule page: the summary takes their defaults. The
 * tables that the scans of the input files leave (primeDeleteTable) are dropped when the wizard closes.
 */
public class DpImpWizMain {
    /** What the import does with a table that exists; the names are TABLE_EXISTS_ACTION's values (NULL: not set). */
    public enum ActionOnTables {
        NULL, SKIP, APPEND, TRUNCATE, REPLACE
    }

    private static DpImpWizMain s_instance;
    private static final List<Object[]> s_tablesToDelete = new ArrayList<>();

    public static synchronized DpImpWizMain getInstance() {
        if (s_instance == null) {
            s_instance = new DpImpWizMain();
        }
        return s_instance;
    }

    /** Marks the table of the connection's user to be dropped when the wizard closes. */
    public static void primeDeleteTable(Connection conn, String tableName) {
        synchronized (s_tablesToDelete) {
            s_tablesToDelete.add(new Object[] { conn, tableName });
        }
    }

    protected FSMBuilder createFSMBuilder() {
        FSMBuilder builder = new FSMBuilder();
        builder.newStartState(step("IMP_TYPE_LABEL", DpImpWizType.class), "TRANSShuttle");
        builder.newState("TRANSShuttle", step("IMP_FILTER_STEP", DpImpWizShuttle.class), "TRANSRemap");
        builder.newState("TRANSRemap", step("IMP_REMAP_STEP", DpImpWizRemap.class), "Fin");
        builder.newFinalState("Fin", step("EXP_SUMMARY", DpImpWizSummary.class));
        return builder;
    }

    private static Step step(String titleKey, Class<?> page) {
        return new Step(DpWizardArb.getString(titleKey), page, "f1_dba_data_pump_import_html");
    }

    /** Shows the wizard for the database object, then drops the tables that its scans left. */
    public void launchWizard(DBObject dbObject) {
        TraversableContext context = new TraversableContext();
        context.put("DBOBJECT", dbObject);
        try {
            new FSMWizard(createFSMBuilder(), DpWizardArb.getString("IMP_DP_IMP"), DpWizardArb.getImage("WIZ_IMAGE"))
                .runWizard(Ide.getMainWindow(), context);
        } finally {
            List<Object[]> tables;
            synchronized (s_tablesToDelete) {
                tables = new ArrayList<>(s_tablesToDelete);
                s_tablesToDelete.clear();
            }
            for (Object[] table : tables) {
                new DpImpWizScan().deleteTable((Connection) table[0], (String) table[1]);
            }
        }
    }
}
