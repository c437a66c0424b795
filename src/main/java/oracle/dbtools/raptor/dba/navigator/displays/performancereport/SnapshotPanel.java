package oracle.dbtools.raptor.dba.navigator.displays.performancereport;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.navigator.displays.DisplayArb;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.utils.Connections;

/**
 * A panel choosing the AWR snapshot range of a report: the database and instance(s) when there is a choice,
 * then either a start and an end snapshot or a baseline. Fires a property change (null/null/null) whenever
 * an input changes.
 */
public class SnapshotPanel extends JPanel {

    //The database connection
    private final Connection conn;

    //Support for the event handling, firing an event when any input changes.
    private final PropertyChangeSupport changeSupport;

    //Default database and instance numbers, used when there is no choice
    private final String defaultInstance;
    private final String defaultDbId;
    private final boolean multiInstance;
    private final boolean multiDbId;

    //The instance and database id selection, present only if there is a choice
    private DbInstancePanel dbInstancePanel;

    private JRadioButton bySnapshotButton;
    private JRadioButton byBaselineButton;
    private JLabel startLabel;
    private JLabel endLabel;
    private JLabel baselineLabel;
    private RowSelectionPanel startSnapPanel;
    private RowSelectionPanel endSnapPanel;
    private RowSelectionPanel baselinePanel;

    /**
     * To construct the SnapshotPanel.
     * @param conn The database connection.
     * @param title The title of the panel border.
     * @param multiInstance Whether there are several instances to choose from.
     * @param defaultInstance The default instance number.
     * @param multiDbId Whether there are several database ids to choose from.
     * @param defaultDbId The default database id.
     * @param globalOption Whether several instances may be chosen at once (global report).
     */
    public SnapshotPanel(Connection conn, String title, boolean multiInstance, String defaultInstance,
        boolean multiDbId, String defaultDbId, boolean globalOption) {
        this.conn = conn;
        this.multiInstance = multiInstance;
        this.defaultInstance = defaultInstance;
        this.multiDbId = multiDbId;
        this.defaultDbId = defaultDbId;
        changeSupport = new PropertyChangeSupport(this);

        this.setLayout(new GridBagLayout());
        this.setBorder(BorderFactory.createTitledBorder(title));

        int row = 0;
        if (multiInstance || multiDbId) {
            dbInstancePanel = new DbInstancePanel(conn, multiInstance, defaultInstance, multiDbId, defaultDbId, globalOption);
            dbInstancePanel.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    onDbInstanceChanged();
                }
            });
            this.add(dbInstancePanel, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
        }

        PropertyChangeListener inputListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                fireChanged();
            }
        };

        String snapQuery = Utils.getQuery(SnapshotPanel.class, conn, "getSnapshots");
        String[] snapColumns = new String[] {
            DisplayArb.getString("PERF_SNAPSHOT_ID"),
            DisplayArb.getString("PERF_START_INTERVAL_TIME"),
            DisplayArb.getString("PERF_END_INTERVAL_TIME") };
        startSnapPanel = new RowSelectionPanel(conn, snapQuery, rangeBinds(), snapColumns, 8);
        endSnapPanel = new RowSelectionPanel(conn, snapQuery, rangeBinds(), snapColumns, 8);
        baselinePanel = new RowSelectionPanel(conn, Utils.getQuery(SnapshotPanel.class, conn, "getBaselines"), rangeBinds(),
            new String[] {
                DisplayArb.getString("PERF_BASELINE_NAME"),
                DisplayArb.getString("PERF_START_SNAPSHOT"),
                DisplayArb.getString("PERF_START_SNAPSHOT_TIME"),
                DisplayArb.getString("PERF_END_SNAPSHOT"),
                DisplayArb.getString("PERF_END_SNAPSHOT_TIME") }, 16);
        startSnapPanel.addPropertyChangeListener(inputListener);
        endSnapPanel.addPropertyChangeListener(inputListener);
        baselinePanel.addPropertyChangeListener(inputListener);

        bySnapshotButton = new JRadioButton(DisplayArb.getString("PERF_BY_SNAPSHOT"), true);
        byBaselineButton = new JRadioButton(DisplayArb.getString("PERF_BY_BASELINE"), false);
        ButtonGroup group = new ButtonGroup();
        group.add(bySnapshotButton);
        group.add(byBaselineButton);
        ActionListener modeListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabledInputs();
                fireChanged();
            }
        };
        bySnapshotButton.addActionListener(modeListener);
        byBaselineButton.addActionListener(modeListener);

        startLabel = new JLabel(DisplayArb.getString("PERF_START_SNAPSHOT"));
        endLabel = new JLabel(DisplayArb.getString("PERF_END_SNAPSHOT"));
        baselineLabel = new JLabel(DisplayArb.getString("PERF_BASELINE"));

        this.add(bySnapshotButton, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        row = addRow(row, startLabel, startSnapPanel);
        row = addRow(row, endLabel, endSnapPanel);
        this.add(byBaselineButton, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        row = addRow(row, baselineLabel, baselinePanel);
        this.add(new JLabel(), new GridBagConstraints(0, row, 2, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        updateEnabledInputs();
    }

    /**
     * Add the property change listener
     * @param listener The property change listener.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport == null) { // called while the JPanel is being built
            super.addPropertyChangeListener(listener);
        } else {
            changeSupport.addPropertyChangeListener(listener);
        }
    }

    /**
     * Remove the property change listener
     * @param listener The property change listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport == null) {
            super.removePropertyChangeListener(listener);
        } else {
            changeSupport.removePropertyChangeListener(listener);
        }
    }

    /**
     * Return the selected instance number(s), comma separated.
     * @return The instance number(s).
     */
    public String instanceNumber() {
        return (dbInstancePanel != null && multiInstance) ? dbInstancePanel.instanceNumber() : defaultInstance;
    }

    /**
     * Return the selected database id.
     * @return The database id.
     */
    public String dbId() {
        return (dbInstancePanel != null && multiDbId) ? dbInstancePanel.dbId() : defaultDbId;
    }

    /**
     * Query whether more than one instance number is selected.
     * @return true if several instance numbers are selected.
     */
    public boolean hasMultipleInstanceNumbers() {
        return dbInstancePanel != null && multiInstance && dbInstancePanel.hasMultipleInstanceNumbers();
    }

    /**
     * @return true if the range is given by a baseline, false if by start and end snapshots.
     */
    public boolean baselineSelected() {
        return byBaselineButton.isSelected();
    }

    /**
     * @return The selected baseline name.
     */
    public String baselineName() {
        return baselinePanel.getSelectedItemId();
    }

    /**
     * @return The selected start snapshot id.
     */
    public String startSnapId() {
        return startSnapPanel.getSelectedItemId();
    }

    /**
     * @return The selected end snapshot id.
     */
    public String endSnapId() {
        return endSnapPanel.getSelectedItemId();
    }

    /**
     * The start and end snapshot ids of the range; for a baseline, its snapshot ids as the database has them.
     * @return An array {start, end}; the ids are null if the baseline cannot be read.
     */
    public String[] resolvedSnapshotIds() {
        String[] ids = new String[2];
        if (!baselineSelected()) {
            ids[0] = startSnapId();
            ids[1] = endSnapId();
            return ids;
        }
        if (Connections.getInstance().lock(conn)) {
            ResultSet rs = null;
            try {
                DBUtil dbUtil = DBUtil.getInstance(conn);
                dbUtil.setRaiseError(true);
                Map<String, Object> b = new HashMap<String, Object>();
                b.put("DB_ID", dbId());
                b.put("BASELINE_NAME", baselineName());
                rs = dbUtil.executeOracleQuery(Utils.getQuery(SnapshotPanel.class, conn, "getBaselineSnapshotIds"), b);
                if (rs != null && rs.next()) {
                    ids[0] = rs.getString(1);
                    ids[1] = rs.getString(2);
                }
            } catch (SQLException e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(conn);
            }
        }
        return ids;
    }

    private int addRow(int row, JLabel label, RowSelectionPanel panel) {
        this.add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 5), 0, 0));
        this.add(panel, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        return row + 1;
    }

    private Map<String, Object> rangeBinds() {
        Map<String, Object> b = new HashMap<String, Object>();
        b.put("DB_ID", dbId());
        b.put("INSTANCE_NUMBER", instanceNumber());
        return b;
    }

    private void onDbInstanceChanged() {
        // the lists depend on the database and instance: reload them when next opened
        startSnapPanel.reset(rangeBinds(), false);
        endSnapPanel.reset(rangeBinds(), false);
        baselinePanel.reset(rangeBinds(), false);
        fireChanged();
    }

    private void updateEnabledInputs() {
        boolean bySnapshot = bySnapshotButton.isSelected();
        startLabel.setEnabled(bySnapshot);
        endLabel.setEnabled(bySnapshot);
        setTreeEnabled(startSnapPanel, bySnapshot);
        setTreeEnabled(endSnapPanel, bySnapshot);
        baselineLabel.setEnabled(!bySnapshot);
        setTreeEnabled(baselinePanel, !bySnapshot);
    }

    private static void setTreeEnabled(Component c, boolean enabled) {
        c.setEnabled(enabled);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                setTreeEnabled(child, enabled);
            }
        }
    }

    private void fireChanged() {
        changeSupport.firePropertyChange(null, null, null);
    }
}
