/*
 * Shows the undo tablespace settings and Undo Advisor results in a Swing panel that getUI builds
 * on first use. refresh fills the info section through loadInfo, whose handler then calls analyze,
 * so the advisor runs only after the current retention is on screen to compare with. The two
 * buttons rerun analyze or calculateRetentionSize. Every query goes through runQuery, which runs
 * it as a background task holding the connection lock and passes the first row back on the event
 * thread; setStatus posts messages the same way. close clears panel, and the handlers skip their
 * updates once it is null.
 */
package oracle.dbtools.raptor.dba.navigator.displays;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.display.DisplayAdapter;
import oracle.dbtools.raptor.controls.display.IDisplay;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.utils.Connections;

/**
 * The "Undo" display: the undo tablespace and its retention settings, and the Undo Advisor
 * (DBMS_UNDO_ADV) figures for a period and for a desired retention.
 */
public class UndoDisplay extends DisplayAdapter implements IDisplay {

    /**
     * One day is 86,400,000 ms; it is used to set the default start of the analysis period.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Null until getUI builds it and again after close; the query handlers check it to tell that
     * the display is still open.
     */
    private JPanel panel;
    private JLabel tablespaceValue;
    private JLabel currSizeValue;
    private JLabel autoextendValue;
    private JLabel maxSizeValue;
    private JLabel guaranteeValue;
    private JLabel retentionValue;
    private JLabel autotuneValue;
    private JSpinner fromSpinner;
    private JSpinner toSpinner;
    private JLabel longQueryValue;
    private JLabel reqRetValue;
    private JLabel bprValue;
    private JLabel reqUndoSizeValue;
    private JTextField retentionField;
    private JLabel retentionSizeValue;
    private JLabel statusLabel;

    @Override
    public JComponent getUI() {
        // The components are made once; later calls return the same panel.
        if (panel == null) {
            panel = new JPanel(new GridBagLayout());
            int row = 0;
            panel.add(createInfoPanel(), new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            panel.add(createAdvisorPanel(), new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            // A single space gives the label a line of height while there is no message, and
            // setStatus(" ") returns it to that state.
            statusLabel = new JLabel(" ");
            panel.add(statusLabel, new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 5), 0, 0));
            // An empty label with weighty 1.0 takes the spare height so the sections stay at the
            // top.
            panel.add(new JLabel(), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }
        return panel;
    }

    @Override
    public void refresh(boolean impl) {
        // Building the UI first makes sure the value labels exist before the query handler writes
        // to them.
        getUI();
        loadInfo();
    }

    @Override
    public void clear() {
    }

    @Override
    public void close() {
        // panel is cleared before removal so any handler that runs afterwards sees null and does
        // nothing.
        JComponent ui = panel;
        panel = null;
        if (ui != null && ui.getParent() != null) {
            ui.getParent().remove(ui);
        }
        super.close();
    }

    @Override
    public void addActions(List<ObjectAction> list) {
    }

    @Override
    public boolean isUseEditorScrollPane() {
        return true;
    }

    @Override
    public boolean isUseScrollableUI() {
        return true;
    }

    private JPanel createInfoPanel() {
        JPanel info = new JPanel(new GridBagLayout());
        info.setBorder(BorderFactory.createTitledBorder(DisplayArb.getString(DisplayArb.INFO_LABEL)));
        tablespaceValue = new JLabel();
        currSizeValue = new JLabel();
        autoextendValue = new JLabel();
        maxSizeValue = new JLabel();
        guaranteeValue = new JLabel();
        retentionValue = new JLabel();
        autotuneValue = new JLabel();
        int row = 0;
        addField(info, row++, DisplayArb.TABLESPACE_LABEL, tablespaceValue);
        addField(info, row++, DisplayArb.CURR_SIZE_LABEL, currSizeValue);
        addField(info, row++, DisplayArb.AUTOEXTEND_LABEL, autoextendValue);
        addField(info, row++, DisplayArb.MAX_SIZE_LABEL, maxSizeValue);
        addField(info, row++, DisplayArb.GUARANTEE_LABEL, guaranteeValue);
        addField(info, row++, DisplayArb.RETENSION_LABEL, retentionValue);
        addField(info, row++, DisplayArb.AUTOTUNE_LABEL, autotuneValue);
        return info;
    }

    private JPanel createAdvisorPanel() {
        JPanel adv = new JPanel(new GridBagLayout());
        adv.setBorder(BorderFactory.createTitledBorder(DisplayArb.getString(DisplayArb.ADV_LABEL)));

        // Analysis period, by default the last seven days
        Date now = new Date();
        // The start is now minus 7 * 86,400,000 ms, exactly seven days before the end value.
        fromSpinner = createDateSpinner(new Date(now.getTime() - 7 * DAY_MILLIS));
        toSpinner = createDateSpinner(now);
        JButton dateGo = new JButton(DisplayArb.getString(DisplayArb.DATE_GO));
        // Reruns the advisor for whatever period the spinners show at the time of the click.
        dateGo.addActionListener(e -> analyze());
        JPanel period = new JPanel(new GridBagLayout());
        period.add(new JLabel(DisplayArb.getString(DisplayArb.FROM)), gbc(0, 0, 0.0));
        period.add(fromSpinner, gbc(1, 0, 0.0));
        period.add(new JLabel(DisplayArb.getString(DisplayArb.TO)), gbc(2, 0, 0.0));
        period.add(toSpinner, gbc(3, 0, 0.0));
        period.add(dateGo, gbc(4, 0, 0.0));
        // A weighted empty label in the last column absorbs the extra width.
        period.add(new JLabel(), gbc(5, 0, 1.0));

        longQueryValue = new JLabel();
        reqRetValue = new JLabel();
        bprValue = new JLabel();
        reqUndoSizeValue = new JLabel();

        // Undo size needed for a retention the user gives
        retentionField = new JTextField(8);
        retentionSizeValue = new JLabel();
        JButton retenGo = new JButton(DisplayArb.getString(DisplayArb.RETEN_GO));
        // Works out the undo size for the minutes typed into the field beside it, using the
        // current period.
        retenGo.addActionListener(e -> calculateRetentionSize());
        JPanel retention = new JPanel(new GridBagLayout());
        retention.add(retentionField, gbc(0, 0, 0.0));
        retention.add(new JLabel(DisplayArb.getString(DisplayArb.RETENSION_MIN_LABEL)), gbc(1, 0, 0.0));
        retention.add(retenGo, gbc(2, 0, 0.0));
        retention.add(retentionSizeValue, gbc(3, 0, 1.0));

        int row = 0;
        adv.add(period, new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        addField(adv, row++, DisplayArb.LONG_QUERY_LABEL, longQueryValue);
        addField(adv, row++, DisplayArb.REQ_RET_LABEL, reqRetValue);
        addField(adv, row++, DisplayArb.BPR_LABEL, bprValue);
        addField(adv, row++, DisplayArb.REQ_UNDO_SIZE, reqUndoSizeValue);
        addField(adv, row++, DisplayArb.RETENSION_LABEL1, retention);
        return adv;
    }

    private static JSpinner createDateSpinner(Date date) {
        JSpinner spinner = new JSpinner(new SpinnerDateModel());
        // The editor shows minutes only; the seconds of the model's Date are kept but not shown.
        spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd HH:mm"));
        spinner.setValue(date);
        return spinner;
    }

    /**
     * One cell, anchored west with no fill; a weightx of 1.0 gives that column the spare width.
     */
    private static GridBagConstraints gbc(int x, int y, double weightx) {
        return new GridBagConstraints(x, y, 1, 1, weightx, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(2, 5, 2, 5), 0, 0);
    }

    /**
     * Puts the localized label for key in column 0 and the value in column 1 of the given row.
     */
    private static void addField(JPanel p, int row, String key, JComponent value) {
        p.add(new JLabel(DisplayArb.getString(key)), gbc(0, row, 0.0));
        p.add(value, gbc(1, row, 1.0));
    }

    /**
     * Reads the undo tablespace and the retention settings, then runs the advisor (which compares its required
     * retention with the current one).
     */
    private void loadInfo() {
        runQuery(DisplayArb.getString(DisplayArb.LOAD_TASK_NAME), "getUndoInfo", new HashMap<String, Object>(),
            new RowHandler() {
                public void handle(String[] row) {
                    // No row shows the bad-undo message and skips the advisor.
                    if (row == null) {
                        setStatus(DisplayArb.getString(DisplayArb.BAD_UNDO));
                        return;
                    }
                    // Columns are read by position, 0 to 6: tablespace, current size, autoextend,
                    // maximum size, guarantee, retention, autotune flag, so the query must keep
                    // that order.
                    tablespaceValue.setText(text(row[0]));
                    currSizeValue.setText(text(row[1]));
                    autoextendValue.setText(text(row[2]));
                    maxSizeValue.setText(text(row[3]));
                    guaranteeValue.setText(text(row[4]));
                    retentionValue.setText(text(row[5]));
                    // The autotune flag gives no-info for null, disabled for "0", and enabled for
                    // any other text, e.g. "1".
                    if (row[6] == null) {
                        autotuneValue.setText(DisplayArb.getString(DisplayArb.AUTO_NOINFO));
                    } else if (!"0".equals(row[6])) {
                        autotuneValue.setText(DisplayArb.getString(DisplayArb.AUTO_ENABLE));
                    } else {
                        autotuneValue.setText(DisplayArb.getString(DisplayArb.AUTO_DISABLED));
                    }
                    // Called only after retentionValue is set, because the advisor's handler
                    // parses that label.
                    analyze();
                }
            });
    }

    /**
     * Runs the advisor over the chosen period.
     */
    private void analyze() {
        // The version check and the period check each show a status and stop before any query is
        // run.
        if (!checkVersion()) {
            return;
        }
        final Map<String, Object> binds = periodBinds();
        if (binds == null) {
            return;
        }
        runQuery(DisplayArb.getString(DisplayArb.ADV_LABEL), "getUndoAdvice", binds, new RowHandler() {
            public void handle(String[] row) {
                if (row == null) {
                    return;
                }
                // Columns by position: longest query, required retention, best possible retention,
                // required undo size.
                longQueryValue.setText(text(row[0]));
                reqRetValue.setText(text(row[1]));
                bprValue.setText(text(row[2]));
                reqUndoSizeValue.setText(text(row[3]));
                try {
                    String current = retentionValue.getText();
                    // Warns when the current retention is below the advised one, e.g. 900 against
                    // 1200; text that is not a whole number skips the comparison.
                    if (row[1] != null && current.length() > 0
                        && Long.parseLong(current.trim()) < Long.parseLong(row[1].trim())) {
                        setStatus(DisplayArb.getString(DisplayArb.BAD_RETENTION));
                    }
                } catch (NumberFormatException e) {
                    // not numbers: nothing to compare
                }
            }
        });
    }

    /**
     * Works out the undo size needed for the retention (in minutes) that the user typed.
     */
    private void calculateRetentionSize() {
        if (!checkVersion()) {
            return;
        }
        long minutes;
        try {
            // Non-numeric text becomes -1 so it meets the same check as zero or a negative number.
            minutes = Long.parseLong(retentionField.getText().trim());
        } catch (NumberFormatException e) {
            minutes = -1;
        }
        if (minutes <= 0) {
            setStatus(DisplayArb.getString(DisplayArb.BAD_RET_VALUE));
            return;
        }
        // periodBinds returns a new map on each call, so adding RETENTION here touches no other
        // query.
        Map<String, Object> binds = periodBinds();
        if (binds == null) {
            return;
        }
        // Minutes are passed as seconds, e.g. 15 minutes gives 900.
        binds.put("RETENTION", Long.valueOf(minutes * 60));
        runQuery(DisplayArb.getString(DisplayArb.ADV_LABEL), "getRequiredUndoSize", binds, new RowHandler() {
            public void handle(String[] row) {
                if (row != null) {
                    retentionSizeValue.setText(DisplayArb.getString(DisplayArb.REQ_UNDO_SIZE) + " " + text(row[0]));
                }
            }
        });
    }

    private boolean checkVersion() {
        try {
            // A major version below 10 is refused with a message; if the version cannot be read,
            // the query is still tried.
            if (getConnection().getMetaData().getDatabaseMajorVersion() < 10) {
                setStatus(DisplayArb.getString(DisplayArb.BAD_VERSION));
                return false;
            }
        } catch (SQLException e) {
            // unknown version: let the database answer
        }
        return true;
    }

    /**
     * @return The FROM_TIME and TO_TIME binds, or null (with a message) if the period is empty.
     */
    private Map<String, Object> periodBinds() {
        Date from = (Date) fromSpinner.getValue();
        Date to = (Date) toSpinner.getValue();
        // Equal or reversed dates are refused: the start must be strictly before the end.
        if (!from.before(to)) {
            setStatus(DisplayArb.getString(DisplayArb.BAD_DATE));
            return null;
        }
        Map<String, Object> binds = new HashMap<String, Object>();
        // The dates are bound as java.sql.Timestamp so the time of day is kept.
        binds.put("FROM_TIME", new Timestamp(from.getTime()));
        binds.put("TO_TIME", new Timestamp(to.getTime()));
        return binds;
    }

    private interface RowHandler {
        /** Called on the event thread with the first row's columns, or null if there is no row. */
        void handle(String[] row);
    }

    /**
     * Runs a query of this package's queries.xml in the background and hands its first row to the handler.
     */
    private void runQuery(String taskName, final String queryId, final Map<String, Object> binds, final RowHandler handler) {
        // The connection is taken here on the calling thread and used by the task.
        final Connection conn = getConnection();
        // Clears the previous message before each query.
        setStatus(" ");
        // The task's String[] result is the first row of the query, or null.
        RaptorTask<String[]> task = new RaptorTask<String[]>(taskName, true, IRaptorTaskRunMode.NO_GUI) {
            @Override
            protected String[] doWork() throws TaskException {
                String[] row = null;
                // If the lock is not obtained, doWork returns null, which the handler treats as no
                // row.
                if (Connections.getInstance().lock(conn)) {
                    ResultSet rs = null;
                    try {
                        DBUtil dbUtil = DBUtil.getInstance(conn);
                        rs = dbUtil.executeOracleQuery(Utils.getQuery(UndoDisplay.class, conn, queryId), binds);
                        // A null result set means the query failed; the task fails with DBUtil's
                        // last exception, or with a SQLException naming the query id.
                        if (rs == null) {
                            Exception e = dbUtil.getLastException();
                            throw new TaskException(e != null ? e : new SQLException(queryId));
                        }
                        if (rs.next()) {
                            // Each column is read as a string by its 1-based JDBC index into the
                            // 0-based array; rows after the first are ignored.
                            row = new String[rs.getMetaData().getColumnCount()];
                            for (int i = 0; i < row.length; i++) {
                                row[i] = rs.getString(i + 1);
                            }
                        }
                    } catch (SQLException e) {
                        throw new TaskException(e);
                    } finally {
                        // Closing and unlocking in finally releases the connection even when the
                        // query fails.
                        DBUtil.closeResultSet(rs);
                        Connections.getInstance().unlock(conn);
                    }
                }
                return row;
            }
        };
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskFinished(RaptorTaskEvent event) {
                String[] result = null;
                try {
                    // If fetching the result throws, row stays null and the handler takes the
                    // no-row path.
                    result = task.getResult();
                } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
                    // it has ended without failing
                }
                final String[] row = result;
                // The handler runs on the event thread, and only while panel is non-null, that is,
                // before close.
                SwingUtilities.invokeLater(() -> {
                    if (panel != null) {
                        handler.handle(row);
                    }
                });
            }

            @Override
            public void taskCancelled(RaptorTaskEvent event) {
                setStatus(DisplayArb.getString(DisplayArb.CANCELED));
            }

            @Override
            public void taskFailed(RaptorTaskEvent event) {
                Throwable t = task.getException();
                // Walks down the causes while the message is null to find one with text; only its
                // first line is shown.
                while (t != null && t.getCause() != null && t.getMessage() == null) {
                    t = t.getCause();
                }
                String message = t != null && t.getMessage() != null ? t.getMessage().split("\n")[0] : "";
                setStatus(DisplayArb.format(DisplayArb.TASK_FAILED, message));
            }
        });
        // The listener is already attached when the task is handed to the manager, so finishing,
        // cancelling and failing all reach it.
        RaptorTaskManager.getInstance().addTask(task);
    }

    private void setStatus(final String text) {
        // Posted to the event thread so task listeners can call it; nothing is shown before getUI
        // has made the label.
        SwingUtilities.invokeLater(() -> {
            if (statusLabel != null) {
                statusLabel.setText(text);
            }
        });
    }

    /**
     * Null column values show as empty text.
     */
    private static String text(String value) {
        return value != null ? value : "";
    }
}
