/*
 * Dialog action for the AWR snapshot settings. It loads retention, snapshot interval and
 * statistics level, maps the stored minute values to dialog units and flag check boxes, and builds
 * a script that applies only the edits. createControls fills the instance fields that getScript
 * later compares against, so it must run first. On a pluggable database it shows an error and
 * throws, unless the major version exceeds 12 or the minor version exceeds 1. The retain-forever
 * and disable-snapshots check boxes enable or disable their matching spinners through property
 * change listeners.
 */
package oracle.dbtools.raptor.dba.navigator.actions.performance;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SpinnerActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public class EditAWRSettingsAction extends ActionDialog {
	/**
	 * Keys linking each control to its value in the Values given to getScript.
	 */
	private static final String RETAIN_FOREVER = "RetainForever";
	private static final String RETENTION_PERIOD = "RetentionPeriod";
	private static final String DISABLE_SNAPSHOTS = "DisableSnapshots";
	private static final String SNAPSHOT_INTERVAL = "SnapshotInterval";
	private static final String COLLECTION_LEVEL = "CollectionLevel";

	/**
	 * Loaded state in dialog units, with retention in days and interval in minutes. The two flags
	 * mark values above the 100-year threshold.
	 */
	private boolean retainForever;
	private int retentionPeriod;
	private boolean disableSnapshots;
	private int snapshotInterval;
	private String collectionLevel;

	@Override
	protected String getTitle() {
		return DbaNavigatorResources.getString("EDIT_AWR_SETTINGS_TITLE");
	}

	@Override
	protected List<ActionControl> createControls(Connection conn) {
		// 12.1 pluggable databases are not supported - bail out
		boolean oracle12DB12cPDB = DbaUtil.isPDB(conn);
		if (oracle12DB12cPDB) {
			try {
				// Only a database reporting major 12 (or lower) with minor 1 (or lower) keeps the
				// flag. If reading the metadata throws, the flag stays set and the dialog is
				// refused.
				if (conn.getMetaData().getDatabaseMajorVersion() > 12 || conn.getMetaData().getDatabaseMinorVersion() > 1) {
					oracle12DB12cPDB = false;
				}
			} catch (SQLException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "error determining db version", e);
			}
		}

		if (oracle12DB12cPDB) {
			MessageDialog.error(Ide.getMainWindow(), DbaNavigatorResources.getString("NOT_SUPPORTED_FOR_PDB"), DbaNavigatorResources.getString("ERROR_TITLE"), null);
			// Throwing aborts createControls after the error dialog, so no controls are built.
			throw new RuntimeException("not supported for 12.1 pluggable database");
		}

		if (Connections.getInstance().lock(conn)) {
			ResultSet res = null;
			try {
				DBUtil util = DBUtil.getInstance(conn);
				util.setRaiseError(true);
				Map<String, String> bindVariables = new HashMap<String, String>();
				res = util.executeOracleQuery(Utils.getQuery(this.getClass(), conn, "getAWRParameters"), bindVariables);
				if (res != null) {
					// With several rows the last one wins. If the lock fails or no row comes back,
					// the numbers stay 0 and collectionLevel stays null.
					while (res.next()) {
						retentionPeriod = res.getInt(1);
						snapshotInterval = res.getInt(2);
						collectionLevel = res.getString(3);
					}
				}
			} catch (SQLException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} finally {
				DBUtil.closeResultSet(res);
				Connections.getInstance().unlock(conn);
			}
		}

		// Retention is read in minutes, and anything above 100*366*24*60 = 52,704,000 minutes sets
		// retainForever with a placeholder of 8 for the spinner. Otherwise it becomes whole days
		// with the remainder dropped, e.g. 11520 / 1440 = 8.
		if (retentionPeriod > 100 * 366 * 24 * 60) {
			retainForever = true;
			retentionPeriod = 8;
		} else {
			retentionPeriod /= (60 * 24);
		}
		// The same threshold sets disableSnapshots. The interval stays in minutes and gets a
		// placeholder of 60 for the disabled spinner.
		if (snapshotInterval > 100 * 366 * 24 * 60) {
			disableSnapshots = true;
			snapshotInterval = 60;
		}

		final ActionControl retainForeverCtl = new BooleanCheckBoxActionControl(RETAIN_FOREVER, DbaNavigatorResources.getString("RETAIN_FOREVER_LABEL"), retainForever);
		final ActionControl retentionPeriodCtl = new SpinnerActionControl(RETENTION_PERIOD, DbaNavigatorResources.getString("RETENTION_PERIOD_LABEL"), retentionPeriod, 1, Integer.MAX_VALUE, 1);
		final ActionControl disableSnapshotsCtl = new BooleanCheckBoxActionControl(DISABLE_SNAPSHOTS, DbaNavigatorResources.getString("DISABLE_SNAPSHOTS_LABEL"), disableSnapshots);
		final ActionControl snapshotIntervalCtl = new SpinnerActionControl(SNAPSHOT_INTERVAL, DbaNavigatorResources.getString("SNAPSHOT_INTERVAL_LABEL"), snapshotInterval, 1, Integer.MAX_VALUE, 1);
		final ActionControl collectionLevelCtl = new ComboBoxActionControl(COLLECTION_LEVEL, DbaNavigatorResources.getString("COLLECTION_LEVEL_LABEL"), new String[] { "BASIC", "TYPICAL", "ALL" }, collectionLevel);
		
		// Initial enabled state is set here because the listeners only react to later changes of
		// the check box.
		retentionPeriodCtl.enableUI(!retainForever);
		retainForeverCtl.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				retentionPeriodCtl.enableUI(!Boolean.parseBoolean(retainForeverCtl.getValue().get()));
			}
		});

		snapshotIntervalCtl.enableUI(!disableSnapshots);
		disableSnapshotsCtl.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				snapshotIntervalCtl.enableUI(!Boolean.parseBoolean(disableSnapshotsCtl.getValue().get()));
			}
		});
		List<ActionControl> controls = new ArrayList<ActionControl>();
		controls.add(retainForeverCtl);
		controls.add(retentionPeriodCtl);
		controls.add(disableSnapshotsCtl);
		controls.add(snapshotIntervalCtl);
		controls.add(collectionLevelCtl);

		return controls;
	}

	@Override
	protected String getScript(Values values) {
		StringBuffer query = new StringBuffer();
		
		boolean newRetainForever = Boolean.parseBoolean(values.get(RETAIN_FOREVER));
		int newRetentionPeriod = Integer.parseInt(values.get(RETENTION_PERIOD));
		boolean newDisableSnapshots = Boolean.parseBoolean(values.get(DISABLE_SNAPSHOTS));
		int newSnapshotInterval = Integer.parseInt(values.get(SNAPSHOT_INTERVAL));
		String newCollectionLevel = values.get(COLLECTION_LEVEL);

		// Period or interval edits count only while their flag is off, since a disabled spinner's
		// value is not sent. For example, switching retain-forever on counts as a change whatever
		// the period shows.
		boolean snapshotSettingsChanged = newRetainForever != retainForever 
									   || !newRetainForever && newRetentionPeriod != retentionPeriod
									   || newDisableSnapshots != disableSnapshots
									   || !newDisableSnapshots && newSnapshotInterval != snapshotInterval;
		boolean collectionLevelChanged = !newCollectionLevel.equals(collectionLevel);

		// When snapshot settings change, a statistics level change runs in the same block through
		// EXECUTE IMMEDIATE, because an ALTER SYSTEM statement cannot appear directly inside
		// PL/SQL.
		if (snapshotSettingsChanged) {
			query.append("BEGIN\n");
			if (collectionLevelChanged) {
				query.append("   EXECUTE IMMEDIATE 'ALTER SYSTEM SET statistics_level=\"").append(newCollectionLevel).append("\" SCOPE=MEMORY';\n");
			}
			query.append("   DBMS_WORKLOAD_REPOSITORY.MODIFY_SNAPSHOT_SETTINGS(");

			// Both arguments are in minutes, and 0 is sent when the matching flag is set. For
			// example, 8 days becomes 8*60*24 = 11520.
			if (newRetainForever) {
				query.append(0);
			} else {
				query.append(newRetentionPeriod * 60 * 24);
			}
			query.append(", ");

			if (newDisableSnapshots) {
				query.append(0);
			} else {
				query.append(newSnapshotInterval);
			}
			query.append(");\n");
			query.append("END;\n");
		} else if (collectionLevelChanged) {
			query.append("ALTER SYSTEM SET statistics_level=\"").append(newCollectionLevel).append("\" SCOPE=MEMORY;\n");
		}
		return query.toString();
	}
}
