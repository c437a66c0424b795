/*
 * Builds a performance report configured by a snapshot range panel and an SQL id picker, and
 * writes the rows of a report query as text lines. A change in the snapshot panel rebinds the
 * picker, but only when instance or database id changed, and rechecks whether Generate may be
 * enabled; a change in the picker only rechecks. writeReport runs the report query under the
 * connection lock, binding database id, instance, snapshot range and the picked SQL id.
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
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.navigator.displays.DisplayArb;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.controls.Toolbar;

public class SQLReport extends PerformanceReport{
	
	private SnapshotPanel snapPanel;
	private RowSelectionPanel sqlIdPanel;
	/**
	 * Instance and database ids the picker's binds last used; resetSQLIDPanel compares against
	 * them to skip needless reloads.
	 */
	private String currentInstanceID;
	private String currentDbID;
	
	public SQLReport(Connection conn, Toolbar toolBar){
		super(conn, toolBar);	
	}
	
	@Override
	protected JPanel createConfigurePanel(){

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		snapPanel = new SnapshotPanel(conn,
				DisplayArb.getString("PERF_SNAPSHOT_RANGE"),
				isMultiInstance(),
				defaultInstance(),
				isMultiDbId(),
				defaultDbId(),
				false);
		snapPanel.addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				// The picker reset is deferred to a later event-thread pass, while the enablement
				// check runs at once.
				SwingUtilities.invokeLater(() -> resetSQLIDPanel());
				setEnableGenerate();
			}	
		});
		
		JPanel sqlPanel = new JPanel();
		sqlPanel.setLayout(new GridBagLayout());
    	sqlPanel.setBorder(new TitledBorder(DisplayArb.getString("PERF_SQL_ID_TITLE")));
    	Map<String, Object> b = new HashMap<String, Object>();
    	// The picker's first binds come from the snapshot panel's selection at build time.
    	currentInstanceID = snapPanel.instanceNumber();
    	currentDbID = snapPanel.dbId();
    	b.put("INSTANCE_ID", currentInstanceID);
    	b.put("DB_ID", currentDbID);
    	// The first column's values become the picked SQL id; the text field is 20 columns wide.
    	sqlIdPanel = new RowSelectionPanel(
    			conn, 
    			Utils.getQuery(this.getClass(), this.conn, "getSQLIDs"), 
    			b,
    			new String[]{
    					DisplayArb.getString("PERF_SQL_ID"),
    					DisplayArb.getString("PERF_SESSION_ID"),
    					DisplayArb.getString("PERF_SERIAL_NO"),
    					DisplayArb.getString("PERF_SQL")	
    			},
    			20);
    	sqlIdPanel.addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				setEnableGenerate();
			}
    	});
    	sqlPanel.add(sqlIdPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    	// Empty label with full weight takes the spare space so the picker stays at the top left;
    	// the label in column 2 below does the same horizontally.
    	sqlPanel.add(new JLabel(), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
    	
    	panel.add(snapPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    	panel.add(sqlPanel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 10, 5, 5), 0, 0));
    	panel.add(new JLabel(), new GridBagConstraints(2, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
	
    	return panel;
	}

	/**
	 * Returns true only when the lock was obtained and the query gave a result set whose rows were
	 * all written; SQL and IO errors are logged and leave it false.
	 */
	@Override
	protected boolean writeReport(Writer out){	
		boolean writeFlag = false;
		String[] snapIds = snapPanel.resolvedSnapshotIds();
		String sqlId = sqlIdPanel.getSelectedItemId();
		
		try{
			if(Connections.getInstance().lock(conn)){
				ResultSet rs = null;
				try{ 
					DBUtil dbUtil = DBUtil.getInstance(conn);
					dbUtil.setRaiseError(true);
					Map<String, Object> b = new HashMap<String, Object>();
					b.put("DB_ID", snapPanel.dbId());
					b.put("INSTANCE_NUMBER", snapPanel.instanceNumber());
					// Element 0 of the resolved ids is taken as the range start and element 1 as
					// its end.
					b.put("START_ID", snapIds[0]);
					b.put("END_ID", snapIds[1]);
					b.put("SQL_ID", sqlId);
					rs = dbUtil.executeOracleQuery(Utils.getQuery(this.getClass(), conn, "getSQLReport"), b);
					if(rs != null){
						while(rs.next()){
							String s = rs.getString(1);
							if(s == null)
								s = "";
							// Each row's first column is trimmed, null becomes an empty line, and
							// every line ends with a newline.
							out.write(s.trim() + "\n");
						}
						writeFlag = true;
					}
				}catch(SQLException e){
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}finally{	
					DBUtil.closeResultSet(rs);
					Connections.getInstance().unlock(conn);
				}
			}
		}catch(IOException e){
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		return writeFlag;
	}
	
	/**
	 * Requires an instance, then either a baseline name or numeric start and end snapshots with
	 * end greater than start, then a non-empty SQL id. Example: start "10", end "10" disables;
	 * "10" and "12" enables if an SQL id is picked; a non-numeric id fails to parse and disables.
	 */
	private void setEnableGenerate(){
		String instanceNum = snapPanel.instanceNumber();
		boolean snapFlag = (instanceNum != null) && !instanceNum.equals("");
		if(snapFlag){
			if(snapPanel.baselineSelected()){
				String baseline = snapPanel.baselineName();
				snapFlag = (baseline != null) && !baseline.equals("");
			}else{
				String startId = snapPanel.startSnapId();
				String endId = snapPanel.endSnapId();
				snapFlag = (startId != null) && !startId.equals("") && (endId != null) && !endId.equals("");
				if(snapFlag){
					try{
						int i = Integer.parseInt(startId);
						int j = Integer.parseInt(endId);
						snapFlag = j > i;
					}catch(Exception e){
						snapFlag = false;
					}
				}	
			}
		}
		if(snapFlag){
			String selectedSQLID = sqlIdPanel.getSelectedItemId();
			snapFlag = selectedSQLID != null && !selectedSQLID.equals("");
		}
		enableGenerate(snapFlag);
	}
	
	/**
	 * Reset clears the picker's text and marks its table for reload, so it runs only when instance
	 * or database id actually changed.
	 */
	private void resetSQLIDPanel(){
		String instanceId = snapPanel.instanceNumber();
		String dbId = snapPanel.dbId();
		Map<String, Object> b = new HashMap<String, Object>();
		b.put("INSTANCE_ID", instanceId);
	    b.put("DB_ID", dbId);
		if(!instanceId.equals(currentInstanceID) || !dbId.equals(currentDbID))
			if(sqlIdPanel != null)
				sqlIdPanel.reset(b);
		// Stored even without a reload so the next comparison uses the latest selection.
		currentInstanceID = instanceId;
		currentDbID = dbId;
	}
}
