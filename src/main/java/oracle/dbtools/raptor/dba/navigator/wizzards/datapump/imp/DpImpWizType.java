/*
 * A Swing wizard page that collects the settings for a Data Pump import: the connection, the job
 * name, whether to import data, metadata or both, an encryption password, the import type (full,
 * schema, table or tablespace) and the directories panel. onEntry restores these choices from the
 * shared ExtractListModel kept in the traversable context under "KEY_EXPORT_OBJECTS". A change of
 * connection runs a modal background task that sets the connection up; when it succeeds,
 * connectionChangedUI enables the radio buttons according to the SYS and privilege flags. onExit
 * checks the input and writes the choices back to the model and the context. connectionChanged
 * relies on onEntry having set _listModel and _dataContext first.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.imp;

import static oracle.dbtools.raptor.ui.LayoutControl.GBC.gbc;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.controls.OracleConnectionComboBox;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizCommon;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp.DpExpWizMain;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp.DpExpWizSource;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Anchor;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Fill;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Spring;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.LicenseUtils;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.db.DBException;

public class DpImpWizType extends DefaultTraversablePanel
{
	/**
	 * Panel for directory selection; this page forwards its onEntry and onExit calls to it.
	 */
	private ImportDirectoriesUI iOD = new ImportDirectoriesUI();
	/**
	 * Wizard state shared with the other pages through the context; connectionChanged swaps in a
	 * fresh model when the connection name differs from the stored one.
	 */
	private ExtractListModel _listModel = null;

	private JRadioButton _rbFull = new JRadioButton(DpWizardArb.getString("IMP_FULL"));
	private JRadioButton _rbTablespace = new JRadioButton(DpWizardArb.getString("EXP_TABLESPACE"));
	private JRadioButton _rbSchema = new JRadioButton(DpWizardArb.getString("EXP_SCHEMA"));
	private JRadioButton _rbTable = new JRadioButton(DpWizardArb.getString("EXP_TABLE"));
	/**
	 * The group keeps the four import types mutually exclusive.
	 */
	private ButtonGroup _bGroup = null;

	private DBConnectionComboBox _connSelector;
	private JComboBox _connCombo;

	/**
	 * Mirrors the _dataMeta combo: index 0 is BOTH, 1 is DATA and 2 is DDL, both in onEntry and in
	 * onExit.
	 */
	private DpExpWizSource.MetadataEnum _storeMeta = DpExpWizSource.MetadataEnum.BOTH;

	private JComboBox _dataMeta;

	private JPanel _jp = null;

	/**
	 * Both flags stay null until connectionChangedUI reads them from the model, and onExit reads
	 * _isSYS when moving forward.
	 */
	private Boolean _isSYS = null;
	private Boolean _isPrivileged = null;

	private String[] _gotDirectories;
	private TraversableContext _dataContext;

	// encryption
	private JPasswordField _jpass = new JPasswordField(20);
	private JLabel _passLabel = new JLabel(DpWizardArb.getString("EXP_ENCRYPTION_PASSWORD"));
	private JCheckBox _omitBox = new JCheckBox(DpWizardArb.getString("OMIT_ENCRYPTION_CLAUSE_SHORT"));

	//jname
	private JTextField jName = new JTextField(20);

	/**
	 * Builds only the components; the values are loaded later in onEntry.
	 */
	DpImpWizType()
	{
		buildUI();
	}

	void buildUI()
	{
		setLayout(new GridBagLayout());

		_omitBox.setToolTipText(DpWizardArb.getString("OMIT_ENCRYPTION_CLAUSE"));

		this.setLayout(new GridBagLayout());
		_rbTable.setSelected(false);
		_rbTablespace.setSelected(false);
		_rbSchema.setSelected(false);
		// Full is the initial selection, but onEntry replaces it with the branch stored in the
		// model.
		_rbFull.setSelected(true);
		_bGroup = new ButtonGroup();
		_bGroup.add(_rbFull);
		_bGroup.add(_rbSchema);
		_bGroup.add(_rbTable);
		_bGroup.add(_rbTablespace);


		// The item order must match the index-to-MetadataEnum mapping used in onEntry and onExit.
		_dataMeta = new JComboBox(new String[]{
				DpWizardArb.getString("EXP_DDL_COMBO_BOTH"),
				DpWizardArb.getString("EXP_DDL_COMBO_DATA"),
				DpWizardArb.getString("EXP_DDL_COMBO_DLL")});

		// All connection that are available
		_connSelector = new OracleConnectionComboBox();

		_connCombo = _connSelector.getJComboBox();

		// Every action event from the connection combo, including one caused by setSelectedItem in
		// onEntry, goes through connectionChanged.
		_connCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				connectionChanged(e);
			}
		});

		_jp = new JPanel();
		_jp.setLayout(new GridBagLayout());

		_jp.add(Box.createVerticalGlue(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.3, //weight must be >0 to enable shrink
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		_jp.add(_rbFull, LayoutControl.GBC.gbc(0, 0, 1, 1, Inset.PAGE_START_FULL_SUB));
		_jp.add(_rbSchema, LayoutControl.GBC.gbc(0, 1, 1, 1, Inset.LINE_FULL_SUB));
		_jp.add(_rbTable, LayoutControl.GBC.gbc(0, 2, 1, 1, Inset.LINE_FULL_SUB));
		_jp.add(_rbTablespace, LayoutControl.GBC.gbc(0, 3, 1, 1, Inset.PAGE_END_FULL_SUB));
		_jp.setBorder(BorderFactory.createTitledBorder(DpWizardArb.getString("IMP_TYPE_LABEL")));

		add(new JLabel(DpWizardArb.getString("EXP_CONNECTION")), gbc(0, 0, 1, 1, Inset.FIRST_LINE_START));
		add(_connCombo, LayoutControl.GBC.gbc(1, 0, 1, 1, Inset.FIRST_LINE_END_LABEL2CONTROL, Fill.X));

		JLabel label = new JLabel(DpWizardArb.getString("EXP_JOB_NAME_NO_COLON"));
		add(label, gbc(0, 1, 1, 1, Inset.LINE_START));
		add(jName, gbc(1, 1, 1, 1, Inset.LINE_END_LABEL2CONTROL, Fill.X));
		label.setLabelFor(jName);

		add(new JLabel(DpWizardArb.getString("EXP_DDL_LABEL")), LayoutControl.GBC.gbc(0, 2, 1, 1, Inset.LINE_START));
		add(_dataMeta, LayoutControl.GBC.gbc(1, 2, 1, 1, Inset.LINE_END_LABEL2CONTROL, Fill.X));

		_passLabel.setLabelFor(_jpass);
		add(_passLabel, LayoutControl.GBC.gbc(0, 3, 1, 1, Inset.LINE_START));
		JPanel jp =new JPanel();
		jp.setLayout(new GridBagLayout());
		// The fixed preferred and minimum sizes keep the password field narrow so the omit
		// checkbox fits beside it in the same row.
		_jpass.setPreferredSize(new Dimension(100, 20));
		_jpass.setMinimumSize(new Dimension(60, 15));
		jp.add(_jpass, gbc(0, 0, 1, 1, Inset.NONE));
		jp.add(_omitBox, gbc(1, 0, 1, 1,  Inset.LINE_FULL_SUB, Fill.NONE, Spring.X));
		add(jp, gbc(1, 3, 1, 1, Inset.LINE_END_LABEL2CONTROL, Fill.X));

		// The type panel sits on row 4, the directories panel on row 7, and the glue on row 11
		// takes the spare vertical space so the content stays at the top.
		add(_jp, LayoutControl.GBC.gbc(0, 4, 3, 1, Inset.LINE_FULL, Fill.Y, Spring.X));
		add(iOD, LayoutControl.GBC.gbc(0, 7, 3, 3, Inset.LINE_START, Fill.Y, Spring.X, Anchor.FIRST_LINE_START));
		add(Box.createVerticalGlue(), LayoutControl.GBC.gbc(0, 11, 3, 1, Inset.NONE, Fill.NONE, Spring.Y));
	}

	/**
	 * A blank name is ignored. If the name differs from the stored KEY_CNAME, say "A" to "B", a
	 * new model is published and the settings task runs. If it is the same ("A" to "A"), only the
	 * name is stored and no task runs. If there is no stored name yet, the existing model is kept
	 * and the task still runs.
	 */
	public void connectionChanged(ActionEvent e)
	{
		String s = _connSelector.getCurrentConnectionName();

		if (s==null || s.equals(""))
		{
			return;
		}

		// Check to see if the list model is still referring the same connection
		// the user might have used same connection as before (i.e. coming back
		// to this wizard from the other one)
		String oldConnName = (String)_listModel.getPropertyValue("KEY_CNAME");
		if (oldConnName != null && !oldConnName.equals(s))
		{
			_listModel = new ExtractListModel();
			_dataContext.put("KEY_EXPORT_OBJECTS", _listModel);
		}
		// a change of db connection can or cannot result in clearing content
		// of the list model, since the old connection has nothing in common
		// to the new one.
		boolean clearInformation = true;
		if (oldConnName != null && oldConnName.equals(s))
		{
			clearInformation = false;
		}
		_listModel.setProperty("KEY_CNAME", s);
		if (!clearInformation) return;
		// The task is modal, and doWork returns any TraversalException instead of throwing it, so
		// the listener shows it as an ordinary result.
		DatabaseQueryTask<TraversalException> dqt = new DatabaseQueryTask<TraversalException>
				(DpWizardArb.getString("EXP_GET_DATABASE_SETTINGS"), IRaptorTaskRunMode.MODAL, false, false)
		{

			public void canProceedTask() throws ExecutionException
			{
				checkCanProceed();
			}

			@Override
			protected TraversalException doWork() throws TaskException
			{

				TraversalException tex = null;

				try
				{
					// Runs the connection setup against the current list model; a failure is
					// captured as the task result.
					DpWizCommon.setupConnection(_listModel, false);
				} catch (TraversalException e)
				{
					tex = e;
				}

				return tex;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public String getQuery()
			{
				return DpWizardArb.getString("EXP_GET_DATABASE_SETTINGS");
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public String getConnectionName()
			{
				// KEY_CNAME was stored before the task was queued, so this returns the connection
				// that was just selected.
				return (String)_listModel.getPropertyValue("KEY_CNAME");
			}

		};

		RaptorTaskAdapter rta = new RaptorTaskAdapter()
		{
			@Override
			public void taskFinished(RaptorTaskEvent event)
			{

				// The work is moved onto the Swing event thread because the dialog and the
				// component updates must run there.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{

						// we know that the task has failed if it was an
						// exception
						// so might as well show its message

						TraversalException tex = null;
						try
						{
							// getResult yields the captured exception or null; interruption and
							// execution failures are wrapped in a TraversalException so that all
							// errors reach the same dialog.
							tex = dqt.getResult();
						}
						catch (InterruptedException e)
						{
							tex = new TraversalException(DpWizardArb.format("IMP_EXCEPTION", e.getLocalizedMessage()),
									DpWizardArb.getString("IMP_EXCEPTION_OCCURRED"));
						}
						catch (ExecutionException e)
						{
							tex = new TraversalException(DpWizardArb.format("IMP_EXCEPTION", e.getLocalizedMessage()),
									DpWizardArb.getString("IMP_EXCEPTION_OCCURRED"));
						}

						if (tex != null)
						{
							tex.showMessageDialog(DpImpWizType.this);
						}
						else
						{

							try
							{
								// On success the controls are refreshed and the wizard buttons are
								// re-enabled, with only the second flag true; this replaces the
								// all-false state set before the task was queued.
								connectionChangedUI();
								_dataContext.getWizardCallbacks().wizardEnableButtons(false, true, false);
							}
							catch (Exception e1)
							{
								// Don't handle it it has already been handled
							}
						}
					}
				});
			}

			@Override
			public void taskFailed(RaptorTaskEvent event)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						new TraversalException(
								DpWizardArb.getString("IMP_TASK_FAILED"),
								DpWizardArb.getString("IMP_TASK_FAILED")).showMessageDialog(DpImpWizType.this);

					}
				});
			}

			@Override
			public void taskCancelled(RaptorTaskEvent event)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						new TraversalException(
								DpWizardArb.getString("IMP_TASK_CANCELLED_CANCEL_WIZARD"),
								DpWizardArb.getString("IMP_TASK_CANCELLED")).showMessageDialog(DpImpWizType.this);

					}
				});
			}
		};

		dqt.getDescriptor().addListener(rta);

		// All wizard buttons are disabled while the task runs. Only the success path in
		// taskFinished turns them back on.
		_dataContext.getWizardCallbacks().wizardEnableButtons(false, false, false);

		// The task is queued only after the listener is registered, so its finish event cannot be
		// missed.
		RaptorTaskManager.getInstance().addTask(dqt);
	}

	/**
	 * The flags come from the model and default to FALSE. SYS disables all four types, a
	 * privileged user gets all four, and anyone else loses only tablespace.
	 */
	public void connectionChangedUI()
	{
		// Shows the generated name, which replaces the job name that onEntry set from
		// DP_EXP_JNAME.
		jName.setText((String)DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_GEN_NAME", ""));
		_isSYS = (Boolean)DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_IS_SYS", Boolean.FALSE);
		if (_isSYS.equals(Boolean.TRUE))
		{
			_rbTablespace.setEnabled(false);
			_rbFull.setEnabled(false);
			_rbTable.setEnabled(false);
			_rbSchema.setEnabled(false);
		}
		else
		{
			_isPrivileged = (Boolean)DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_IS_PRIV", Boolean.FALSE);
			if (_isPrivileged.equals(Boolean.TRUE))
			{
				_rbTablespace.setEnabled(true);
				_rbFull.setEnabled(true);
				_rbTable.setEnabled(true);
				_rbSchema.setEnabled(true);
			}
			else
			{
				_rbTablespace.setEnabled(false);
				_rbFull.setEnabled(true);
				// Tablespace has just been disabled, so a tablespace selection moves to table
				// rather than staying on a disabled choice.
				if (_rbTablespace.isSelected())
				{
					_rbTable.setSelected(true);
				}
				_rbTable.setEnabled(true);
				_rbSchema.setEnabled(true);
			}
		}
		// The directory list is set first so that the panel's onEntry works with the current list.
		iOD.setDirectories(DpWizCommon.getDirectories(_dataContext));
		iOD.onEntry(_dataContext);
	}

	@Override
	/**
	 *	 * {@inheritDoc}
	 */
	public void onEntry(TraversableContext context)
	{
		// Stored for connectionChanged, connectionChangedUI and the task callbacks, which all use
		// it.
		this._dataContext = context;
		// Reuses the model already in the context when there is one, so that settings survive
		// moving back and forth between pages.
		_listModel = (ExtractListModel)DpExpWizMain.getOrInitializeContext(context,"KEY_EXPORT_OBJECTS", new ExtractListModel());
		// set dataformat
		ExtractDataFormat dataFormat = new ExtractDataFormat(BaseDataFormat.EXPORT_WIZARD);
		// The data format is reset to Data Pump, with export enabled, on every entry.
		dataFormat.setFormat(BaseDataFormat.DATAPUMP);
		dataFormat.isExportEnabled(true);
		_listModel.setDataFormat(dataFormat);

		super.onEntry(context);
		_rbTable.setSelected(false);
		_rbTablespace.setSelected(false);
		_rbSchema.setSelected(false);
		_rbFull.setSelected(false);
		// A model without a stored branch falls back to DP_TABLE, and the value is matched against
		// the same strings that onExit writes.
		String oldBranch = (String)DpWizCommon.getOrInitializeList(_listModel, "DP_KEY_BRANCH","DP_TABLE");
		if (oldBranch.equals("IMP_FULL"))
		{
			_rbFull.setSelected(true);
		}
		else if (oldBranch.equals("DP_TABLESPACE"))
		{
			_rbTablespace.setSelected(true);
		}
		else if (oldBranch.equals("DP_SCHEMA"))
		{
			_rbSchema.setSelected(true);
		}
		else if (oldBranch.equals("DP_TABLE"))
		{
			_rbTable.setSelected(true);
		}
		// Maps the stored enum back to a combo index. DDL has no break, but the default case only
		// breaks, so DDL still gives index 2.
		_storeMeta = (DpExpWizSource.MetadataEnum)DpWizCommon.getOrInitializeList(_listModel, "DP_KEY_STOREMETA", DpExpWizSource.MetadataEnum.BOTH);
		int mState = 0;
		switch (_storeMeta)
		{
		case BOTH:
			mState = 0;
			break;
		case DATA:
			mState = 1;
			break;
		case DDL:
			mState = 2;
		default:
			break;
		}
		_dataMeta.setSelectedIndex(mState);
		// If the user has gone forwards and then backwards into this wizard
		// the connection combo will be already there, so only put the
		// default if we need to. The previous connection should be used as
		// the dataContext defalt

		_connCombo = _connSelector.getJComboBox();
		String oldConnection = (String)_listModel.getPropertyValue("KEY_CNAME");
		String jobName = (String)DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_JNAME", "");
		jName.setText(jobName);
		_omitBox.setSelected((Boolean)DpWizCommon.getOrInitializeList(_listModel, "IMP_OMIT_ENCRYPTION_CLAUSE", Boolean.FALSE));

		// On the first visit there is no stored connection, so the connection of the context's
		// DBOBJECT is selected. If that changes the selection, the combo listener starts
		// connectionChanged.
		if (oldConnection == null)
		{
			Connection conn = ((DBObject)context.get("DBOBJECT")).getConnection();
			try
			{
				String connName = Connections.getInstance().getConnectionName(conn);
				_connCombo.setSelectedItem(connName);
			}
			catch (Exception ex)
			{
				new TraversalException(
						DpWizardArb.getString("CONNECTION_NOT_AVAIL"),
						DpWizardArb.getString("IMP_TASK_FAILED")).showMessageDialog(this);
			}
		}
		// The password is kept as a char array with an empty default, and restoring it turns the
		// array back into text.
		_jpass.setText(String.valueOf((char [])DpWizCommon.getOrInitializeList(_listModel, "IMP_ENCRYPTION_PASSWORD",new char [] {})));
		// The connection is fixed for this page once it has been set.
		_connCombo.setEnabled(false);

	}

	@Override
	/**
	 *	 * {@inheritDoc}
	 */
	public void onExit(TraversableContext context) throws TraversalException
	{
		// The directories panel gets its exit call in both directions, before any check here can
		// throw.
		iOD.onExit(context);

		// 1 = moving forward
		if (context.getDirection() == 1)
		{

			// Moving forward is refused for SYS.
			if (_isSYS.equals(Boolean.TRUE))
			{
				String sTitle = DpWizardArb.getString("EXP_PRIV_ERROR");
				String sMsg = DpWizardArb.getString("EXP_SYS_WARNING");
				throw new TraversalException(sMsg, sTitle);
			}
			// Continues when there is no password or requiresLicense returns true. Otherwise the
			// password is cleared and the move is stopped.
			if ((_jpass.getPassword() == null || _jpass.getPassword().length == 0) || LicenseUtils.requiresLicense("AdvancedSecurity", (String)_listModel.getPropertyValue("KEY_CNAME"), false))
			{
				// this is OK since has either no value or valid license so skip the rest
			}
			else
			{

				// unlicensed use of password
				_jpass.setText("");
				throw new TraversalException(DpWizardArb.getString("IMP_LICENSE_RESET"), DpWizardArb.getString("IMP_LICENSE_ERROR"));
			}
			// A non-empty password also sets DP_EXP_RBIMMEDIATE to true in the model.
			if (_jpass.getPassword() != null && _jpass.getPassword().length != 0)
			{
				_listModel.setProperty("DP_EXP_RBIMMEDIATE", Boolean.TRUE);
			}
		}
		super.onExit(context);
		// From here on the code runs in both directions, and a blank connection name throws
		// EXP_NO_CONNECTION.
		String sConnName = _connSelector.getCurrentConnectionName();

		if (sConnName != null&&!sConnName.trim().equals(""))
		{
			Connection conn = null;
			try
			{
				// This lookup turns a DBException for the stored connection into a
				// TraversalException.
				conn = Connections.getInstance().getConnection
						((String)_listModel.getPropertyValue("KEY_CNAME"));
			}
			catch (DBException dbex)
			{
				throw new TraversalException(DpWizardArb.getString("EXP_NO_CONNECTION"));
			}
			context.put("KEY_CNAME", sConnName);
			_listModel.setProperty("KEY_CNAME", sConnName);
			_storeMeta = DpExpWizSource.MetadataEnum.BOTH;
			// An index outside 0 to 2, such as -1, leaves the BOTH set just above.
			switch (_dataMeta.getSelectedIndex())
			{
			case 0:
				_storeMeta = DpExpWizSource.MetadataEnum.BOTH;
				break;
			case 1:
				_storeMeta = DpExpWizSource.MetadataEnum.DATA;
				break;
			case 2:
				_storeMeta = DpExpWizSource.MetadataEnum.DDL;
				break;
			default:
				break;
			}

			_listModel.setProperty("DP_KEY_STOREMETA", _storeMeta);
			// These branch strings are the same ones onEntry matches when it restores the
			// selection.
			if (_rbFull.isSelected())
			{
				_listModel.setProperty("DP_KEY_BRANCH", "IMP_FULL");
			}
			else if (_rbTablespace.isSelected())
			{
				_listModel.setProperty("DP_KEY_BRANCH", "DP_TABLESPACE");
			}
			else if (_rbSchema.isSelected())
			{
				_listModel.setProperty("DP_KEY_BRANCH", "DP_SCHEMA");
			}
			else if (_rbTable.isSelected())
			{
				_listModel.setProperty("DP_KEY_BRANCH", "DP_TABLE");
			}

			_listModel.setProperty("DP_KEY_IS_PRIVILIGED", _isPrivileged);
			context.put("KEY_EXPORT_OBJECTS", _listModel);

			if (!jName.getText().equals(""))
			{
				if (context.getDirection() == 1)
				{
					// Checked only when moving forward with a non-empty name: "SCH_" plus the
					// superSysdate result must fit in 30 characters, so a 27-character result
					// gives 31 and throws.
					String sTemp = "SCH_" + DpWizCommon.superSysdate(_listModel,jName.getText(), true);
					if (sTemp.length() > 30)
					{
						throw new TraversalException(DpWizardArb.getString("EXP_JNAME_TOO_LONG_SCHEDULED"),
								DpWizardArb.getString("EXP_JNAME_TOO_LONG"));
					}
				}
			}

			// The job name falls back from the field to the stored DP_EXP_JNAME and then to
			// DP_EXP_GEN_NAME.
			String jobName = jName.getText();
			if (jobName.equals(""))
			{
				jobName = (String)_listModel.getPropertyValue("DP_EXP_JNAME");
				if (jobName.equals(""))
				{
					jobName = (String)_listModel.getPropertyValue("DP_EXP_GEN_NAME");
				}
			}
			_listModel.setProperty("DP_EXP_JNAME", jobName);
			// create blanks for IMP elements

			ArrayList<Object> blankObjs = new ArrayList<Object>();
			// The object and data lists start empty on every exit from this page.
			ArrayList<Object> blankdata = new ArrayList<Object>();
			_listModel.setProperty("IMP_OBJ_LIST", blankObjs);
			_listModel.setProperty("IMP_DATA_LIST", blankdata);

			// A null password is stored as an empty array, which onEntry can then restore as empty
			// text.
			char [] password = _jpass.getPassword();
			if (password == null)
			{
				password = new char [] {};
			}
			_listModel.setProperty("IMP_ENCRYPTION_PASSWORD", password);
			_listModel.setProperty("IMP_OMIT_ENCRYPTION_CLAUSE", _omitBox.isSelected());

		}
		else
		{
			throw new TraversalException(DpWizardArb.getString("EXP_NO_CONNECTION"));
		}

	}
}
