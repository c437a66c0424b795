/*
 * Applies edited initialization-parameter grid rows to the database as ALTER SYSTEM SET
 * statements. updateRows takes the connection lock, asks whether the instance runs from an SPFILE
 * and shows a scope dialog, and the dialog's action listener sets the commit flag. If the user
 * committed, the checked boxes pick the scope. Under a second lock, each row becomes a statement
 * through getSQL and is logged, executed and counted if it fails. The checkbox fields and the
 * flags are instance state shared by the dialog and updateRows, so showDialog has to run before
 * the scope is read.
 */
package oracle.dbtools.raptor.dba.navigator.viewers.parameters;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.display.EditableGridInfo;
import oracle.dbtools.raptor.controls.grid.GridCellUpdateInfo;
import oracle.dbtools.raptor.controls.grid.IRaptorGridCellUpdated;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdate;
import oracle.dbtools.raptor.controls.grid.RaptorGridCell;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.util.IdeUtil;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

public class ParameterUpdateAction implements IRaptorGridUpdate, IRaptorGridCellUpdated {
	private JEWTDialog dlg;
	private JCheckBox mem;
	private JCheckBox spfile;
	private String scope;
	private boolean commit = false;
	private int numError = 0;

	public ParameterUpdateAction() {
		super();
	}

	
	/**
	 * Returns 1 when the dialog was not committed (including when the first lock fails and no
	 * dialog is shown), when no scope box is checked, or when the second lock fails. Otherwise it
	 * returns the number of failed statements, so 0 means every row applied.
	 */
	public int updateRows(String connection, List<RaptorGridRowModel> uiRows, IRaptorTaskProgressUpdater taskProgressUpdater, List<String> commandLog) throws SQLException, DBException, ExecutionException {
		// commit and numError are fields, so a value left from an earlier call would otherwise
		// leak into this one.
		resetState();
		Connection connectionImpl = Connections.getInstance().getConnection(connection);
		// DECODE yields 'PFILE' when the spfile parameter has no value and 'SPFILE' otherwise, and
		// showDialog offers the SPFILE box only for the latter.
		String type = "SELECT DECODE(value, NULL, 'PFILE', 'SPFILE') Type FROM sys.v_$parameter WHERE name = 'spfile'";
		if (Connections.getInstance().lock(connectionImpl)){
			try{
				DBUtil dbutil = DBUtil.getInstance(connectionImpl);
				showDialog(dbutil.executeReturnOneCol(type));
			}
			finally {
				Connections.getInstance().unlock(connectionImpl);
			}
		}
		if (commit) {
			// get scope
			if (mem.isSelected() && spfile.isSelected()) {
				scope = "BOTH";
			} else if (mem.isSelected()) {
				scope = "MEMORY";
			} else if (spfile.isSelected()) {
				scope = "SPFILE";
			} else {
				MessageDialog.error(Ide.getMainWindow(), 
						DbaNavigatorResources.getString("INVALID_SCOPE"),
						DbaNavigatorResources.getString("INVALID_SCOPE_TITLE"), 
						null);
				return 1;
			}
			// send alter statements
			HashMap binds = new HashMap();
			if (Connections.getInstance().lock(connectionImpl)){
				try{
					DBUtil dbUtil = DBUtil.getInstance(connectionImpl);
					dbUtil.setRaiseError(true);
					for (RaptorGridRowModel uiRow : uiRows) {
						String sql = getSQL(uiRow, scope);
						commandLog.add(sql);
						if (!dbUtil.execute(sql, binds)) {
							numError++;
							// After the first failure, raise-error is switched off for the
							// remaining rows. The loop keeps going, so later rows still run, and
							// each error text is logged right after its statement.
							dbUtil.setRaiseError(false);
							commandLog.add(dbUtil.getCurrentError());
						}
					}
				}
				finally {
					Connections.getInstance().unlock(connectionImpl);
				}
			}
			else{
				return 1;
			}
		}
		else{
			return 1;
		}

		return numError;
	}

	private void resetState() {
		commit = false;
		numError = 0;
	}


	public GridCellUpdateInfo cellUpdated(String connection, RaptorGridRowModel uiRow, int editingRow, int editingColumn, Object newValue) {
		return null;
	}
	

	@SuppressWarnings("serial")
	private void showDialog(String type) {
		JPanel p = new JPanel(new GridBagLayout());
		mem = new JCheckBox(DbaNavigatorResources.getString("PARAM_MEMORY"));
		mem.setSelected(true);
		spfile = new JCheckBox(DbaNavigatorResources.getString("PARAM_SPFILE"));
		p.add(mem, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(10, 10, 0, 0), 0, 0));
		if (type.equals("SPFILE")) {
			p.add(spfile, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
					new Insets(10, 10, 0, 0),0,0)  );
		}
		// An empty label with weightx 1.0 absorbs the extra width so the checkboxes stay at the
		// left.
		p.add(new JLabel(), new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 0), 0, 0));

		// 10: OK and Cancel buttons
		dlg = OnePageWizardDialogFactory.createJEWTDialog(p, null,
				DbaNavigatorResources.getString("PARAMETER_TITLE"),
				10);

		dlg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				commit = true;
				dlg.dispose();
			}
		});

		Dimension d = p.getPreferredSize();
		// Pads the preferred size by 200 pixels each way, so a 180x40 panel gives a 380x240
		// dialog.
		int height = (int) d.getHeight() + 200;
		int width = (int) d.getWidth() + 200;
		dlg.setSize(width, height);
		dlg.setMinimumSize(width, height);

		IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
		WizardLauncher.runDialog(dlg);
	}


	@Override
	public void setGridInfo(EditableGridInfo dataModel){
		
	}

	// columns: 0 name, 1 value, 2 comment, 3 type
	static String getSQL(RaptorGridRowModel row, String scope) {
		String value;
		List rowCells = row.getRow();
		{
			Object o = ((RaptorGridCell)rowCells.get(1)).getCellData();
			value = ((o!=null)?o.toString():"");
		}
		{
			Object o = ((RaptorGridCell)rowCells.get(3)).getCellData();
			// With no type cell the value goes in as typed, with no trimming and no quotes.
			if (o != null) {
				String type = o.toString().trim();
				if (type.equalsIgnoreCase("Boolean")
						|| type.equalsIgnoreCase("Integer") || type.equalsIgnoreCase("Big integer")) {
					value = value.trim();
				} else {
					String commandvalue=value.trim();
					// needed for String, to be surrounded by single quotes
					if (commandvalue.length()<1 || commandvalue.charAt(0)!='\'') {
						value = "'" + value;
					}
					// Because of the length check, a lone quote counts only as an opening quote,
					// so "'" becomes "''". An empty value also becomes "''".
					if (commandvalue.length()<2 || commandvalue.charAt(commandvalue.length() - 1)!='\'') {
						value += "'";
					}
				}
			}
		}
		String param = "ALTER SYSTEM SET " + ((RaptorGridCell)rowCells.get(0)).getCellData() + "=" + value;
		
		String sql;
		if (((RaptorGridCell)rowCells.get(2)).getCellData() != null) {
			// escape single quotes inside the comment literal
			sql = param + " COMMENT='" + ((RaptorGridCell)rowCells.get(2)).getCellData().toString().replace("'", "''") + "'";
		} else {
			sql = param + " COMMENT=''";
		}
		sql += " SCOPE=" + scope;
		return sql;
	}
}
