/*
 * Shows one performance report (ASH, AWR, SQL or a diff) inside a Swing panel and routes toolbar
 * commands to it. refresh starts init unless a load is already running. init clears the panel and
 * runs a modal background task that picks the report class from the TYPE value, or from
 * VIEWER_TYPE when TYPE is AWR. When the task finishes, the report lays itself out in the panel on
 * the event thread. The toolbar methods forward commands to the current report and enable or
 * disable actions according to what that report allows.
 */
package oracle.dbtools.raptor.dba.navigator.displays;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.display.DisplayAdapter;
import oracle.dbtools.raptor.controls.display.IDisplay;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.dba.navigator.displays.performancereport.ASHReport;
import oracle.dbtools.raptor.dba.navigator.displays.performancereport.AWRReport;
import oracle.dbtools.raptor.dba.navigator.displays.performancereport.DiffReport;
import oracle.dbtools.raptor.dba.navigator.displays.performancereport.PerformanceReport;
import oracle.dbtools.raptor.dba.navigator.displays.performancereport.SQLReport;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;

public class PerformanceReportDisplay extends DisplayAdapter implements IDisplay {

    /**
     * The panel is created lazily by getUI and set to null by close. init uses it without a null
     * check, so getUI must run before the first refresh.
     */
    private JPanel panel;

    /**
     * Constant names must exactly match the strings stored under TYPE and VIEWER_TYPE, because
     * Type.valueOf throws IllegalArgumentException for any other text, including a different
     * letter case.
     */
    public enum Type {
        ASH, AWR, SQL, DIFF
    }

    /**
     * Set in init and cleared by each of the finished, cancelled and failed listeners. This keeps
     * repeated refresh calls from starting a second load while one is pending.
     */
    private boolean isRefreshing = false;
    /**
     * The report stays null until the first task's doWork assigns it. The background task writes
     * this field and the event-thread code reads it.
     */
    private PerformanceReport report = null;

    private void init() {
        isRefreshing = true;
        panel.removeAll();

        // Build the report in a modal background task, then lay it out on the event thread
        RaptorTask task = new RaptorTask<Void>(DisplayArb.getString(DisplayArb.LOAD_TASK_NAME), true, IRaptorTaskRunMode.MODAL) {
            @Override
            protected Void doWork() throws TaskException {
                // TYPE AWR acts as a redirect. For example, TYPE "AWR" with VIEWER_TYPE "DIFF"
                // builds a DiffReport, while TYPE "SQL" builds a SQLReport directly.
                Type type = Type.valueOf((String)getExtValues().get("TYPE"));
                if (type==Type.AWR){
                    type = Type.valueOf(getBindMap().get("VIEWER_TYPE").toString());
                }
                switch (type) {
                    case ASH:
                        report = new ASHReport(getConnection(), getToolbar());
                        break;
                    case AWR:
                        report = new AWRReport(getConnection(), getToolbar());
                        break;
                    case SQL:
                        report = new SQLReport(getConnection(), getToolbar());
                        break;
                    case DIFF:
                        report = new DiffReport(getConnection(), getToolbar());
                        break;
                    default:
                        break;
                }
                
                return null;
            }
        };
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskFinished(RaptorTaskEvent event) {
                try {
                    // Layout is handed to the event thread because the panel and the report's
                    // components are Swing objects and must be changed there.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            report.initUI(panel);
                            panel.revalidate();
                            panel.repaint();
                            panel.requestFocus();
                            // The flag is cleared only after layout. A refresh that arrives while
                            // layout is still queued is therefore ignored, not run against a
                            // half-built panel.
                            isRefreshing = false;
                        }
                    });
                } catch (Exception e) {
                    // Logs the first stack frame as the message, with the full exception attached.
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
                }
            }

            @Override
            public void taskCancelled(RaptorTaskEvent event) {
                isRefreshing = false;
            }

            @Override
            public void taskFailed(RaptorTaskEvent event) {
                isRefreshing = false;
            }
        });

        // The listener above is attached before the task is submitted, so none of the finished,
        // cancelled or failed events can be missed.
        RaptorTaskManager.getInstance().addTask(task);

    }

    @Override
    public void clear() {
    }

    @Override
    public JComponent getUI() {
        // Repeated calls return the same panel until close clears it. After close, the next call
        // creates a fresh panel.
        if (panel == null) {
            panel = new JPanel();
        }

        return panel;
    }

    @Override
    public void close() {
        // The field is cleared before detaching the panel, so code running during removal already
        // sees no panel.
        JComponent msg = panel;
        panel = null;
        if (msg != null && msg.getParent() != null) {
            msg.getParent().remove(msg);
        }
        super.close();
    }

    @Override
    public void refresh(boolean impl) {
        // Calls made while a load is running are dropped, not queued. The boolean argument does
        // not affect this.
        if (!isRefreshing){
            init();
        }
    }

    @Override
    public void addActions(List<ObjectAction> list) {
    }

    public void handleToolbarEvent(IdeAction action) {
        // The action's command id is resolved to its registered name, and names other than the
        // four below are ignored.
        String commandName = Ide.findCmdName(action.getCommandId());
        if (commandName != null) {
            if (commandName.equals("DbaNavigator.TOGGLE_INPUT")) {
                report.toggleInputs();
            } else if (commandName.equals("DbaNavigator.GENERATE_REPORT")) {
                report.generateReport();
            } else if (commandName.equals("DbaNavigator.SAVE_TO_FILE")) {
                report.saveToFile();
            } else if (commandName.equals("DbaNavigator.OPEN_IN_BROWSER")) {
                report.openInBrowser();
            }
        }
    }

    public void updateToolbar(IdeAction action) {
        // Until a report exists, actions keep whatever enabled state they already have.
        if(null==report){
            return;
        }
        
        String commandName = Ide.findCmdName(action.getCommandId());
        if (commandName != null) {
            if (commandName != null && commandName.equals("DbaNavigator.TOGGLE_INPUT")) {
                action.setEnabled(report.canToggleInputs());
            } else if (commandName.equals("DbaNavigator.GENERATE_REPORT")) {
                action.setEnabled(report.canGenerateReport());
            } else if (commandName.equals("DbaNavigator.SAVE_TO_FILE")) {
                action.setEnabled(report.canSaveToFile());
            } else if (commandName.equals("DbaNavigator.OPEN_IN_BROWSER")) {
                action.setEnabled(report.canOpenInBrowser());
            }
        }
    }

    @Override
    public boolean isUseEditorScrollPane() {
        // Returning false for both scroll options leaves scrolling to the report's own components
        // inside the panel.
        return false;
    }

    @Override
    public boolean isUseScrollableUI() {
        return false;
    }
}
