/*
 * Builds a dialog that collects restore point settings and turns them into a CREATE RESTORE POINT
 * statement. createControls checks the database version first and records it in is11gOrLater. It
 * adds the preserve, when, time and SCN controls only when that flag is set, and hooks listeners
 * so that updateUIState re-enables fields after each change. getScript reads the same flag, so it
 * relies on createControls having run on this instance first.
 */
package oracle.dbtools.raptor.dba.navigator.actions.restorepoints;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.datatypes.objects.OraDATE;
import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TemporalActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public class CreateAction extends ActionDialog {
	private static final String RESTORE_POINT_NAME = "RestorePointName"; //$NON-NLS-1$
	private static final String RESTORE_POINT_TYPE = "RestorePointType"; //$NON-NLS-1$
	private static final String WHEN = "When"; //$NON-NLS-1$
	private static final String SPECIFIED_TIME = "Time";//$NON-NLS-1$
	private static final String SCN = "SCN";//$NON-NLS-1$
	private static final String PRESERVE = "Preserve";//$NON-NLS-1$


	/**
	 * Set in createControls and read in getScript. If the version lookup fails it keeps its
	 * previous value, which starts as false, and the 11g-only controls and clauses are left out.
	 */
	private boolean is11gOrLater = false;
	
	@Override
	protected String getTitle() {
		return DbaNavigatorResources.getString("CREATE_RESTORE_POINT_TITLE");
	}

	@Override
	protected List<ActionControl> createControls(Connection connection) {
           // For a pluggable database whose minor version is 1, the user sees an error and the
           // RuntimeException aborts building the controls.
           if (DbaUtil.isPDB(connection)) {
                try {
                    if (connection.getMetaData().getDatabaseMinorVersion() == 1) {
                        MessageDialog.error(Ide.getMainWindow(), DbaNavigatorResources.getString("NOT_SUPPORTED_FOR_PDB"), DbaNavigatorResources.getString("ERROR_TITLE"), null);
                        throw new RuntimeException("not supported for 12.1 pluggable database");
                    }
                } catch (SQLException e) {
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
           }

		try {
			is11gOrLater = connection.getMetaData().getDatabaseMajorVersion() >= 11;
		} catch (SQLException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}

		final TextBoxActionControl restorePointName = new TextBoxActionControl(RESTORE_POINT_NAME, DbaNavigatorResources.getString("RESTORE_POINT_NAME_LABEL"), DbaNavigatorResources.getString("ENTER_VALUE_PROMPT"));
		// Offers normal or guaranteed, with normal preselected, so the preserve box starts
		// enabled.
		final ActionControl restorePointType = new ComboBoxActionControl(RESTORE_POINT_TYPE, DbaNavigatorResources.getString("RESTORE_POINT_TYPE_LABEL"), new String[]{DbaNavigatorResources.getString("RP_NORMAL"),DbaNavigatorResources.getString("RP_GUARANTEED")}, DbaNavigatorResources.getString("RP_NORMAL"));

		// 11g Level Restore Points
        final BooleanCheckBoxActionControl preserve = is11gOrLater ? new BooleanCheckBoxActionControl(PRESERVE,  DbaNavigatorResources.getString("PRESERVE_LABEL"), false)   : null;
		final ActionControl when = is11gOrLater ? new ComboBoxActionControl(WHEN, DbaNavigatorResources.getString("WHEN_LABEL"), new String[]{DbaNavigatorResources.getString("RP_WHEN_CURRENT_TIME"), DbaNavigatorResources.getString("RP_WHEN_SPECIFIED_TIME"), DbaNavigatorResources.getString("RP_WHEN_SCN")}, DbaNavigatorResources.getString("RP_WHEN_CURRENT_TIME")) : null;
		// The default for the specified time is now minus 7 days, truncated to minutes, so the
		// picker opens on a past moment.
		OraDATE oneWeekAgo = OraDATE.getLocalInstance();
		oneWeekAgo.setTime(oneWeekAgo.toZonedDateTime().minusDays(7).toInstant());
		oneWeekAgo.setPrecision(OraTemporalDatum.Precision.MINUTE);  // report back to minute resolution
		final ActionControl speficiedTime = is11gOrLater? new TemporalActionControl(SPECIFIED_TIME, DbaNavigatorResources.getString("SPECIFIED_TIME_LABEL"), oneWeekAgo, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")) : null;
		final ActionControl scn = is11gOrLater ? new TextBoxActionControl(SCN, DbaNavigatorResources.getString("SCN_LABEL"), "", TextBoxActionControl.getIntegerFormat()) : null;


		// UI State management
		updateUIState(restorePointType, when, speficiedTime, scn, preserve);
 
		// A change of type toggles whether preserve is enabled.
		restorePointType.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				updateUIState(restorePointType, when, speficiedTime, scn, preserve);
			}
		});

		if (when != null) {
			// A change of the when choice switches which of the time and SCN inputs is enabled.
			when.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					updateUIState(restorePointType, when, speficiedTime, scn, preserve);
				}
			});
		}

		// Controls are listed as name, type, then preserve, when, time and SCN on 11g or later.
		ArrayList<ActionControl> controls = new ArrayList<ActionControl>();
		controls.add(restorePointName);
		controls.add(restorePointType);
		if (preserve!= null){
		    controls.add(preserve);
		}
		if (when != null) {  // 11g only
			controls.add(when);
			controls.add(speficiedTime);
			controls.add(scn);
		}

		return controls;
	}
	
	private void updateUIState(ActionControl restorePointType, ActionControl when, ActionControl speficiedTime, ActionControl scn, ActionControl preserve) {
		// Picks which inputs are enabled from the current selections. Current time disables both
		// time and SCN; specified time enables only time; SCN enables only SCN. A when value
		// matching none of these leaves the states as they were.
		String rpType = restorePointType.getValue().get();

		if (when != null) {  // only have when in 11g
			String whenStr = when.getValue().get();
			when.setEditable(true);
			if (whenStr.equals(DbaNavigatorResources.getString("RP_WHEN_CURRENT_TIME"))) {
				speficiedTime .enableUI(false);
				scn.enableUI(false);
			} else if (whenStr.equals(DbaNavigatorResources.getString("RP_WHEN_SPECIFIED_TIME"))) {
				speficiedTime.enableUI(true);
				scn.enableUI(false);
			} else if (whenStr.equals(DbaNavigatorResources.getString("RP_WHEN_SCN"))) {
				speficiedTime.enableUI(false);
				scn.enableUI(true);
			}
		}

		if (preserve != null) {   
    		// Preserve is enabled only for a normal restore point, which matches getScript
    		// ignoring PRESERVE for guaranteed ones.
    		if (rpType.equals(DbaNavigatorResources.getString("RP_NORMAL"))) {
    			preserve.enableUI(true);
    		} else {
    			preserve.enableUI(false);
    		}
		}
	}

	@Override
	protected String getScript(Values values) {
		StringBuffer sb = new StringBuffer();
		// The name is wrapped in double quotes, so Oracle keeps its exact case as a quoted
		// identifier.
		sb.append("CREATE RESTORE POINT \""); //$NON-NLS-1$
		sb.append(values.get(RESTORE_POINT_NAME));
		sb.append("\" "); //$NON-NLS-1$       

		if (is11gOrLater) {
		    // With current time selected, neither AS OF clause is added and the point is taken
		    // now.
		    if (values.get(WHEN).equals(DbaNavigatorResources.getString("RP_WHEN_SPECIFIED_TIME"))) { //$NON-NLS-1$
		        sb.append("AS OF TIMESTAMP TO_TIMESTAMP('"); //$NON-NLS-1$
		        sb.append(values.get(SPECIFIED_TIME));
		        // The TO_TIMESTAMP mask mirrors the control's yyyy-MM-dd HH:mm:ss format.
		        sb.append("', 'YYYY-MM-DD HH24:MI:SS')");
		    } else if (values.get(WHEN).equals(DbaNavigatorResources.getString("RP_WHEN_SCN"))) { //$NON-NLS-1$
		        sb.append("AS OF SCN "); //$NON-NLS-1$
		        sb.append(values.get(SCN));
		        sb.append(" "); //$NON-NLS-1$
		    }
		}

		// Guaranteed takes precedence, so PRESERVE is never added to a guaranteed point. Example:
		// name RP1, when SCN, SCN 12345, normal, preserve checked gives CREATE RESTORE POINT "RP1"
		// AS OF SCN 12345 PRESERVE.
		if (values.get(RESTORE_POINT_TYPE).equals(DbaNavigatorResources.getString("RP_GUARANTEED"))) {
		    sb.append("GUARANTEE FLASHBACK DATABASE");
		} else if (is11gOrLater && Boolean.parseBoolean(values.get(PRESERVE))) {
		    sb.append("PRESERVE"); //$NON-NLS-1$
		}

		return sb.toString();
	}
}
