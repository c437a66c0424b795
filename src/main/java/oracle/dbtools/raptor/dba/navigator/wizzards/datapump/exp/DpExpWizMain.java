package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp;

import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.ide.Ide;
import oracle.ide.panels.TraversableContext;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;

/**
 * The Data Pump export wizard: its pages as the states of the wizard, named as the pages' exit transitions name them.
 * A relaunch after a failure passes the old list model, which the first page (the error report) takes up.
 */
public class DpExpWizMain {
    private static DpExpWizMain s_instance;

    public static synchronized DpExpWizMain getInstance() {
        if (s_instance == null) {
            s_instance = new DpExpWizMain();
        }
        return s_instance;
    }

    /** The context's value of the key, which is first set to init when there is none. */
    public static Object getOrInitializeContext(TraversableContext context, String key, Object init) {
        if (context.get(key) == null) {
            context.put(key, init);
        }
        return context.get(key);
    }

    protected FSMBuilder createFSMBuilder() {
        FSMBuilder builder = new FSMBuilder();
        builder.newStartState(step("EXP_ERROR_REPORT", DpExpWizSplash.class), "TRANSDest");
        builder.newState("TRANSDest", step("EXP_TYPE_LABEL", DpExpWizSource.class), "TRANSTable");
        builder.newState("TRANSSchema", step("EXP_SCHEMA_STEP", DpExpWizSchema.class), "TRANSFilter");
        builder.newState("TRANSTablespace", step("EXP_TABLESPACE_STEP", DpExpWizTablespace.class), "TRANSTableData");
        builder.newState("TRANSFilterOptions", step("EXP_INCLUDE_EXCLUDE_FILTER", DpExpWizTable.class), "TRANSTableData");
        builder.newState("TRANSFilter", step("EXP_INCLUDE_EXCLUDE_FILTER", DpExpWizTable.class), "TRANSTableData");
        builder.newState("TRANSTable", step("EXP_TABLES_LABEL", DpExpWizTable.class), "TRANSTableData");
        builder.newState("TRANSTableData", step("EXP_TABLE_STEP", DpExpWizTableDataWhere.class), "TRANSFlashbackOptions");
        builder.newState("TRANSFlashbackOptions", step("EXP_CHOOSE_OUTPUT_FILES", DpExpWizOutputFiles.class),
                         "TRANSScheduleOptions");
        builder.newState("TRANSOSSTransfer", step("EXP_OSS_TRANSFER_OPTIONS_STEP", DpExpWizOSSTransfer.class), "Fin");
        builder.newState("TRANSScheduleOptions", step("EXP_JOB_SCHEDULE", DpExpWizScheduleOptions.class), "Fin");
        builder.newFinalState("Fin", step("EXP_SUMMARY", DpExpWizSummary.class));
        return builder;
    }

    private static Step step(String titleKey, Class<?> page) {
        return new Step(DpWizardArb.getString(titleKey), page, "f1_dba_data_pump_export_html");
    }

    /** Shows the wizard for the database object; a model from an earlier run is handed to its error report. */
    public void launchWizard(Object dbObject, ExtractListModel model) {
        TraversableContext context = new TraversableContext();
        context.put("DBOBJECT", dbObject);
        if (model != null) {
            context.put("MODELEXTRA", model);
        }
        new FSMWizard(createFSMBuilder(), DpWizardArb.getString("EXP_DP_EXP"), DpWizardArb.getImage("WIZ_IMAGE"))
            .runWizard(Ide.getMainWindow(), context);
    }
}
