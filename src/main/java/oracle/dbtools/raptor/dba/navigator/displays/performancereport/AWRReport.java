/*
 * Builds the configuration panel for an AWR report around a single SnapshotPanel and writes the
 * report text. Each property change from that panel re-decides whether the generate action is
 * enabled. It needs an instance number, then either a baseline name or a start and end snapshot id
 * whose start is numerically lower. writeReport binds the database id, instance number and the
 * resolved snapshot id pair, then runs a global or single-instance query under a connection lock.
 * It writes each row's first column, trimmed, as one line.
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

public class AWRReport extends PerformanceReport {

    /**
     * Holds every value writeReport binds, so createConfigurePanel must have run before a report
     * is written.
     */
    private SnapshotPanel snapPanel;
        
    public AWRReport(Connection conn, Toolbar toolbar) {
        super(conn, toolbar);
    }

    protected JPanel createConfigurePanel() {
        JPanel topPanel = new JPanel();

        topPanel.setLayout(new GridBagLayout());

        snapPanel = new SnapshotPanel(conn, DisplayArb.getString("PERF_SNAPSHOT_RANGE"), 
                                      isMultiInstance(), defaultInstance(),
                                      isMultiDbId(), defaultDbId(),
                                      dbSupportsGlobal());

        snapPanel.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                boolean generate = true;

                String value = snapPanel.instanceNumber();

                if (value == null || (value != null && value.equals("")))
                    generate = false;

                if (generate) {
                    // In baseline mode only the baseline name is checked; the snapshot id fields
                    // are ignored.
                    if (snapPanel.baselineSelected()) {
                        value = snapPanel.baselineName();

                        if (value == null || (value != null && value.equals("")))
                            generate = false;
                    }
                    else {
                        String start = snapPanel.startSnapId();                                                                   
                        String end = snapPanel.endSnapId();                                                                   
                        
                        if (start == null || (start != null && start.equals("")))
                            generate = false;
                        else if (end == null || (end != null && end.equals("")))
                            generate = false;
                        
                        // The ids are compared as integers, not strings. "120" to "118" disables
                        // generate, and any text that does not parse throws and also disables it.
                        if (generate) {
                            try {
                                generate = (Integer.parseInt(start) < Integer.parseInt(end));
                            }
                            catch (Exception ex) {
                                generate = false;
                            }                            
                        }
                    }
                }

                enableGenerate(generate);
            }
        });

        /**
         * Add everything to top level panel.
         */
        topPanel.add(snapPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // The empty label takes all spare weight, which keeps the snapshot panel packed to the
        // left.
        topPanel.add(new JLabel(), new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));

        /**
         * Return everything
         */
        return topPanel;
    }

    protected boolean writeReport(Writer w) {
        boolean ok = false;

        // Read before locking. The first element binds as START_ID and the second as END_ID,
        // whether the range came from a baseline or from typed ids.
        String[] snapIds = snapPanel.resolvedSnapshotIds();
        
        /**
         * Use the Connections class to lock the connection.
         */
        try {
            // If the connection cannot be locked, nothing runs and the method returns false.
            if (Connections.getInstance().lock(conn)) {
                ResultSet rs = null;
                try {
                    DBUtil util = DBUtil.getInstance(conn);
                    util.setRaiseError(true);

                    Map<String,Object> bindMap = new HashMap<String,Object>();

                    bindMap.put("DB_ID", snapPanel.dbId());
                    bindMap.put("INSTANCE_NUMBER", snapPanel.instanceNumber());

                    bindMap.put("START_ID", snapIds[0]);
                    bindMap.put("END_ID", snapIds[1]);

                    // The global query runs only when the snapshot panel reports several instance
                    // numbers.
                    if (snapPanel.hasMultipleInstanceNumbers()) 
                        rs = util.executeOracleQuery(Utils.getQuery(getClass(), conn, "getGlobalAWRReport"), bindMap);
                    else
                        rs = util.executeOracleQuery(Utils.getQuery(getClass(), conn, "getAWRReport"), bindMap);

                    // ok becomes true only after every row has been written. A null result set or
                    // any exception leaves it false.
                    if (rs != null) {
                        while (rs.next()) {
                            String line = rs.getString(1);
                            if (line == null)
                                line = "";
                            w.write(line.trim() + "\n");
                        }

                        ok = true;
                    }
                }
                catch (SQLException e) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
                finally {
                    // Closes the result set and releases the lock on success and on every caught
                    // failure, including a writer IOException handled by the outer catch.
                    DBUtil.closeResultSet(rs);

                    Connections.getInstance().unlock(conn);
                }
            }
        }
        catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }

        return ok;
    }    
}
