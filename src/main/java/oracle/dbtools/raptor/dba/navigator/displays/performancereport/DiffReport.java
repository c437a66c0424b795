/*
 * DiffReport builds a difference report that compares two snapshot ranges. createConfigurePanel
 * places two SnapshotPanels side by side, and each panel's listener re-checks both ranges to turn
 * report generation on or off. writeReport reads each panel's database id, instance number and
 * resolved start and end snapshot ids into named binds. It then locks the connection, runs either
 * the single-instance or the global diff query, and writes the first column of each row as one
 * line. writeReport depends on the panel fields that createConfigurePanel assigns, so the
 * configure panel has to be built first.
 */
package oracle.dbtools.raptor.dba.navigator.displays.performancereport;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.navigator.displays.DisplayArb;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.controls.Toolbar;

public class DiffReport extends PerformanceReport{

    //The panel for the first snapshot range options.
    private SnapshotPanel firstSnapPanel;
    
    //The panel for the second snapshot range options.
    private SnapshotPanel secondSnapPanel;
    
    /**
     * To construct the Difference Report utilities
     * @param conn The database connection
     * @param toolbar The toolbar.
     */
    public DiffReport(Connection conn, Toolbar toolbar) {
        super(conn, toolbar);
    }

    @Override
    protected JPanel createConfigurePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        
        firstSnapPanel = new SnapshotPanel(conn, 
            DisplayArb.getString("PERF_FIRST_SNAPSHOT_RANGE"), 
            this.isMultiInstance(), this.defaultInstance(), 
            this.isMultiDbId(), this.defaultDbId(), dbSupportsGlobal());
        // The same check runs for either panel's change, so generation is enabled only while both
        // ranges pass isSnapshotRangeValid.
        firstSnapPanel.addPropertyChangeListener(new PropertyChangeListener(){

            public void propertyChange(PropertyChangeEvent evt) {
                boolean enabled = isSnapshotRangeValid(firstSnapPanel) && isSnapshotRangeValid(secondSnapPanel);
                enableGenerate(enabled);
            }
            
        });
        
        secondSnapPanel = new SnapshotPanel(conn, 
            DisplayArb.getString("PERF_SECOND_SNAPSHOT_RANGE"), 
            this.isMultiInstance(), this.defaultInstance(), 
            this.isMultiDbId(), this.defaultDbId(), dbSupportsGlobal());
        secondSnapPanel.addPropertyChangeListener(new PropertyChangeListener(){

            public void propertyChange(PropertyChangeEvent evt) {
                boolean enabled = isSnapshotRangeValid(firstSnapPanel) && isSnapshotRangeValid(secondSnapPanel);
                enableGenerate(enabled);
            }
            
        });
        
        panel.add(firstSnapPanel, new GridBagConstraints(
            0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
            GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        
        panel.add(secondSnapPanel, new GridBagConstraints(
            1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
            GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
        
        // This empty label has the only non-zero weights, so it takes up the spare width and keeps
        // the two snapshot panels packed to the left.
        panel.add(new JLabel(), new GridBagConstraints(
            2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, 
            GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
                
        return panel;
    }
    
    @Override
    protected boolean writeReport(Writer writer) {
        boolean succeed = false;
        // Element 0 of each array is bound as the start id and element 1 as the end id.
        String[] firstSnapIds = firstSnapPanel.resolvedSnapshotIds();
        String[] secondSnapIds = secondSnapPanel.resolvedSnapshotIds();
        try {
            // If the lock is not obtained, no query runs and the method returns false.
            if (Connections.getInstance().lock(conn)) {
                ResultSet rs = null;
                try {
                    DBUtil util = DBUtil.getInstance(conn);
                    util.setRaiseError(true);
                    Map<String, String> binds = new HashMap<String, String>();
                    binds.put("FIRST_DB_ID", firstSnapPanel.dbId());
                    binds.put("FIRST_INSTANCE_NUMBER", firstSnapPanel.instanceNumber());
                    binds.put("FIRST_START_ID", firstSnapIds[0]);
                    binds.put("FIRST_END_ID", firstSnapIds[1]);
                    binds.put("SECOND_DB_ID", secondSnapPanel.dbId());
                    binds.put("SECOND_INSTANCE_NUMBER", secondSnapPanel.instanceNumber());
                    binds.put("SECOND_START_ID", secondSnapIds[0]);
                    binds.put("SECOND_END_ID", secondSnapIds[1]);
                    
                    // The global query is chosen when either panel has more than one instance
                    // selected. For example, "1" in the first panel and "1,2" in the second leads
                    // to getGlobalDiffReport.
                    if (!firstSnapPanel.hasMultipleInstanceNumbers() && !secondSnapPanel.hasMultipleInstanceNumbers()) {
                        rs = util.executeOracleQuery(Utils.getQuery(this.getClass(), conn, "getDiffReport"), binds);
                    }
                    else {
                        rs = util.executeOracleQuery(Utils.getQuery(this.getClass(), conn, "getGlobalDiffReport"), binds);
                    }
                    // A null result set leaves succeed false.
                    if (rs != null) {
                        while (rs.next()) {
                            String content = rs.getString(1);
                            // A null column value is written as an empty line, so the report keeps
                            // one output line per row.
                            if (content == null) {
                                content = "";
                            }
                            writer.write(content.trim() + "\n");
                        }
                        // succeed is set only after every row has been written. An IOException
                        // part-way through skips this line and is handled by the outer catch,
                        // while the finally block still releases the lock.
                        succeed = true;
                    }
                }
                catch (SQLException e) {
                    // The top stack frame is used as the log message, and the method then returns
                    // false.
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
                finally {
                    DBUtil.closeResultSet(rs);
                    // Unlocking in finally releases the connection even when the query or the
                    // writing fails.
                    Connections.getInstance().unlock(conn);
                }
            }
        } catch (IOException e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        
        return succeed;
    }
    
    /**
     * A range is valid when an instance number is present and, in baseline mode, a baseline name
     * is present. Otherwise both snapshot ids must parse as integers with end strictly greater
     * than start. For example, start 10 and end 10 gives false, start 10 and end 12 gives true,
     * and a non-numeric id gives false.
     */
    private boolean isSnapshotRangeValid(SnapshotPanel snapPanel) {
        boolean rc = false;
        
        String instNum = snapPanel.instanceNumber();
        rc = instNum != null && !instNum.equals("");
        if (rc) {
            if (snapPanel.baselineSelected()) {
                String baseline = snapPanel.baselineName();
                rc = baseline != null && !baseline.equals("");
            } 
            else {
                String startSnapId = snapPanel.startSnapId();
                String endSnapId = snapPanel.endSnapId();
                rc = startSnapId != null && !startSnapId.equals("")
                        && endSnapId != null && !endSnapId.equals("");
                if (rc) {
                    try {
                        int startId = Integer.parseInt(startSnapId);
                        int endId = Integer.parseInt(endSnapId);
                        rc = endId > startId;
                    } catch (Exception e) {
                        rc = false;
                    }
                }
            }
        }

        return rc;
    }
}
