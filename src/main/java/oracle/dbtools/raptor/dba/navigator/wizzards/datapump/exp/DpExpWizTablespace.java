/*
 * Lets the user pick tablespaces for a Data Pump export by moving names across a two-list
 * ShuttlePanel in a wizard page. onEntry loads the shared ExtractListModel from
 * "KEY_EXPORT_OBJECTS" and rebuilds the UI. buildUIPanel fills the source list from
 * EXP_ALL_TABLESPACES for privileged users, and from EXP_NO_TABLESPACES otherwise, then restores
 * any earlier selection. onExit needs a non-empty selection when moving in direction 1, then
 * records the DP_TABLESPACE branch and the selection. It also sets EXTRACT_LIST_UPDATED by
 * comparing the new selection with the model's current tablespaces.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizCommon;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizSchemaSelector;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.panels.ShuttlePanel;
import oracle.ide.controls.JWrappedLabel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.dialogs.MessageDialog;

public class DpExpWizTablespace extends ExtractWizSchemaSelector {
	private static final long serialVersionUID = 1L;

	protected ShuttlePanel _dp = null;

	protected DDLTypes _ddlType = null;

	protected ExtractListModel _eo = null;

	protected DpExpWizSource.MetadataEnum _storeMeta = DpExpWizSource.MetadataEnum.BOTH;

	/**
	 * Not read in the shown code; the summary checkbox text is set in buildUIPanel whatever this
	 * value is.
	 */
	private boolean _isShowGoToSummary = true;

	// Source Schemas
	protected JWrappedLabel _initialText = new JWrappedLabel();
	protected JLabel _sourceSchemaDesc = new JLabel(UiResources.getString("SOURCE_TABLESPACE_DESC"));
	protected JLabel _selectedSchemaDesc = new JLabel(UiResources.getString("SELECTED_TABLESPACE_DESC"));
	protected final JCheckBox _chkbxToSummary = new JCheckBox();
	/**
	 * Must be set before getSourceSelection runs, because that method picks its source list from
	 * this flag.
	 */
	protected boolean _isPrivileged;

	public DpExpWizTablespace() {
		setLayout(new GridBagLayout());
	}

	@Override
	public void onExit(TraversableContext context) throws TraversalException {
		// In direction 1, both a null selection and an empty selection are rejected.
		if (context.getDirection() == 1) {
			if (_dp.getSelected() == null || _dp.getSelected().size() == 0) {
				throw new TraversalException(DpWizardArb.getString("EXP_TABLESPACE_TEXT"),
						DpWizardArb.getString("EXP_TABLESPACE_TITLE"));
			}
		}

		_eo.setProperty("DP_KEY_BRANCH", "DP_TABLESPACE");
		// Saved so that buildUIPanel can restore it on return, and so DpExpWizTableDataWhere can
		// use it as its tablespace list.
		_eo.setProperty("DP_TABLESPACE_LIST", this._dp.getSelected());
		context.put("KEY_EXPORT_OBJECTS", _eo);

        // EXTRACT_LIST_UPDATED is true only when the model already holds tablespaces and
        // compareStringList finds them different from the new selection; for example, [USERS]
        // before and [USERS, DATA] now gives true.
        if (_eo.getTablespaces() != null) {
			String[] tablespaces = new String[0];
			List<String> listTablespaces = this._dp.getSelected();

			if (listTablespaces != null) {
				tablespaces = listTablespaces.toArray(new String[listTablespaces.size()]);
			}
            if (DpWizCommon.compareStringList(_eo.getTablespaces(), tablespaces)) {
                context.put("EXTRACT_LIST_UPDATED", false);
            }else
            {
                context.put("EXTRACT_LIST_UPDATED", true);
            }
        } else {
			context.put("EXTRACT_LIST_UPDATED", false);
		}

		remove(_dp);
		// Cached from the model when leaving; getExitTransition does not read it.
		_storeMeta = (DpExpWizSource.MetadataEnum) _eo.getPropertyValue("DP_KEY_STOREMETA");
	}

	@Override
	public void onEntry(TraversableContext context) {

		ExtractListModel eo = (ExtractListModel) DpExpWizMain
				.getOrInitializeContext(context, "KEY_EXPORT_OBJECTS", new ExtractListModel());

		if (context.getDirection() == 1) {
			boolean skipToOss = (Boolean) DpWizCommon.getOrInitializeList(eo, "SKIP_TO_OSS", Boolean.FALSE);
			if (skipToOss) {
				context.getWizardCallbacks().wizardSkipCurrentStep();
			}
		}
		// Reads the same model that getOrInitializeContext just made sure exists.
		_eo = (ExtractListModel) context.get("KEY_EXPORT_OBJECTS");
		_eo.setSourceConnName((String) _eo.getPropertyValue("KEY_CNAME"));
		_ddlType = doTables();

		// Make the context available to the class, the class will apply the state
		// context to the inner panels.
		_dataContext = context;

		if (_dataContext == null)
		{
			_dataContext = context;
			buildUIPanel();
		} else
			refreshPanel();// rebuilds the panel

		_dataContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
		_dataContext.getWizardCallbacks().wizardSetInitialFocus(this);
	}

	public Object getExitTransition() {
		// A checked summary box goes straight to "Fin"; otherwise the table data filter page comes
		// next.
		if (_chkbxToSummary.isSelected()) {
			return "Fin";
		}
		return "TRANSTableData";
	}

	protected ExtractListModel getListModel() {
		return (_eo);
	}

	protected DDLTypes getDDLTypes() {
		return doTables();
	}

	public DDLTypes doTables() {
		DDLTypes dDLTypes = new DDLTypes();
		int iObject = 1;
		dDLTypes.setEnable(false);
		int iStore = 0;
		dDLTypes.setEnable(false);
		dDLTypes.setTable(true);
		return dDLTypes;
	}

	/**
	 * Maps each tablespace row to its NAME value; a null list for the chosen key would fail at
	 * iterator().
	 */
	protected List<String> getSourceSelection() {
		ArrayList<String> chosen = new ArrayList<String>();
		ExtractListModel eo = (ExtractListModel) _dataContext.get("KEY_EXPORT_OBJECTS");
		List<Map<String, String>> tsc = (List<Map<String, String>>) eo.getPropertyValue("EXP_ALL_TABLESPACES");
		if (!_isPrivileged) {
			tsc = (List<Map<String, String>>) eo.getPropertyValue("EXP_NO_TABLESPACES");
		}
		Iterator<Map<String, String>> itr = tsc.iterator();
		while (itr.hasNext()) {
			Map<String, String> map = itr.next();
			chosen.add(map.get("NAME"));
		}
		return (chosen);
	}

	protected void buildUIPanel() {

		setLayout(new BorderLayout());
		// Read first, because getSourceSelection below depends on it.
		_isPrivileged = (Boolean) ((ExtractListModel) _dataContext.get("KEY_EXPORT_OBJECTS"))
				.getPropertyValue("DP_EXP_IS_PRIV");

		List<String> sourcelist = getSourceSelection();
		List<String> selectedList = new ArrayList<String>();
		// Non-privileged users get every available name already selected, with an empty source
		// list.
		if (!_isPrivileged) {
			selectedList = sourcelist;
			sourcelist = new ArrayList<String>();
		} else {
			// An empty list for a privileged user shows an error dialog, but the page is still
			// built.
			if (sourcelist.size() == 0) {
				MessageDialog.error(this, DpWizardArb.getString("EXP_TABLESPACE_NOT_GOT_TEXT"),
						DpWizardArb.getString("EXP_TABLESPACE_NOT_GOT_TITLE"), null);
			}

			// restore a previous selection when coming back to this page
			List<String> listSelected = (List<String>) _eo
					.getPropertyValue("DP_TABLESPACE_LIST");
			// Moves each earlier pick from source to selected, skipping duplicates; source [USERS,
			// SYSTEM] with earlier [USERS] becomes source [SYSTEM] and selected [USERS].
			if (null != listSelected) {
				for (String object : listSelected) {
						if (!selectedList.contains(object)) {
							selectedList.add(object);
							if (sourcelist.contains(object))
							{
							sourcelist.remove(object);
							}
						}
				}
			}
		}

		_ddlType = doTables();
		// A new ShuttlePanel is made on each build, so _dp always refers to the one now shown.
		this._dp = new ShuttlePanel(sourcelist, selectedList);

		// Initialise components
		_initialText.setText(StringUtils.stripMnemonic(UiResources.getString("SELECT_TABLESPACE_DESC")));
		_chkbxToSummary.setText(StringUtils.stripMnemonic(UiResources.getString("GOTO_SUMMARY")));

		// Build up UI Panels
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(_initialText, BorderLayout.NORTH);

		JPanel panelListPanel = new JPanel();
		panelListPanel.setLayout(new BorderLayout());

		JPanel emptyPanel = null;
		add(p, BorderLayout.NORTH);
		add(panelListPanel, BorderLayout.SOUTH);
		GridBagConstraints gridBagConstraints;

		JPanel panelPanel = new JPanel();
		panelPanel.setLayout(new GridBagLayout());
		// The two heading labels sit above the shuttle, which spans both columns in row 1.
		panelPanel.add(_sourceSchemaDesc, new GridBagConstraints(0, 0, 1, 1, 2.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 0), 0, 0));
		panelPanel.add(_selectedSchemaDesc, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_END,
				GridBagConstraints.HORIZONTAL, new Insets(6, 5, 0, 0), 0, 0));
		panelPanel.add(_dp.getPanel(), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.BOTH, new Insets(6, 0, 0, 0), 0, 0));
		emptyPanel = new JPanel();
		// An empty filler panel with Y spring shares row 1 to take up spare vertical space.
		gridBagConstraints = LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP, LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.Y);
		panelPanel.add(emptyPanel, gridBagConstraints);
		emptyPanel.setBorder(BorderFactory.createEmptyBorder());
		add(panelPanel, BorderLayout.CENTER);
		validate();

	}

	/**
	 * Clears every child first so the rebuild does not stack a second set of panels on the old
	 * ones.
	 */
	private void refreshPanel() {
		removeAll();
		buildUIPanel();

	}
}
