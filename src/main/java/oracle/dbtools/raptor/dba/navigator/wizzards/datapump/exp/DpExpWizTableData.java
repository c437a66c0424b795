/*
 * Sets the data and flashback options for the selected tables, using a MultiDataPanel tab and a
 * FlashbackPane tab. onEntry gets or creates the model under KEY_EXPORT_OBJECTS and skips when
 * SKIP_TO_OSS is set and the direction is 1. It selects the items in list 0 as extract data,
 * attaches table DDL types and publishes the model as EXTRACT_LIST_MODEL for the data panel.
 * onExit copies that model back to KEY_EXPORT_OBJECTS before the flashback pane exits.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizCommon;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.extract.ui.panels.MultiDataPanel;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class DpExpWizTableData extends DefaultTraversablePanel {

	private static final long serialVersionUID = 1L;

	private DDLTypes _ddlType = null;
	private ExtractListModel _eo = null;

	private MultiDataPanel _dp = null;
	private JTabbedPane _myjtp=null;
	private FlashbackPane _fbp=null;

	protected final JCheckBox _cbGoToSummary = new JCheckBox();

	/**
	 * No constructor or setter changes this field, so the constructor always adds the summary
	 * check box.
	 */
	private boolean _isShowGoToSummary = true;
	

	public DpExpWizTableData() {
		_dp = new MultiDataPanel();

		_myjtp=new JTabbedPane();
		
		_myjtp.add(DpWizardArb.getString("EXP_DATA_LABEL"), _dp.getPanel());
		_fbp=new FlashbackPane();
		
		_myjtp.add(DpWizardArb.getString("EXP_FLASHBACK_LABEL"), _fbp);
		
		setLayout(new GridBagLayout());

		add(_myjtp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		if (_isShowGoToSummary) {
			ResourceUtils.resButton(_cbGoToSummary, StringUtils.stripMnemonic(UiResources.getString("GOTO_SUMMARY")));
			add(_cbGoToSummary, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}
	}

	@Override
	public void onExit(TraversableContext tc) throws TraversalException {
		// Stores whatever EXTRACT_LIST_MODEL holds back under KEY_EXPORT_OBJECTS. _fbp.onExit can
		// still throw and stop the move.
		tc.put("KEY_EXPORT_OBJECTS", tc.get("EXTRACT_LIST_MODEL"));
		_fbp.onExit(tc);
	}

	@Override
	public void onEntry(TraversableContext tc) {

		ExtractListModel listModel = (ExtractListModel) DpExpWizMain.getOrInitializeContext(tc,
				"KEY_EXPORT_OBJECTS", new ExtractListModel());
		if(tc.getDirection()==1){
			// Entry carries on after the skip request, so the model is still prepared below.
			if ((Boolean) DpWizCommon.getOrInitializeList(listModel, "SKIP_TO_OSS",
					Boolean.FALSE)) {
				tc.getWizardCallbacks().wizardSkipCurrentStep();
			}
		}
		_eo = (ExtractListModel) tc.get("KEY_EXPORT_OBJECTS");

		// Whatever list 0 of the model holds becomes the selected extract data.
		_eo.setSelectExtractData(_eo.getList(0));
		_eo.setSourceConnName((String) _eo.getPropertyValue("KEY_CNAME"));
		_ddlType = doTables();
		_eo.setDDLTypes(_ddlType);
		tc.put("EXTRACT_LIST_MODEL", _eo);
		// The data panel reads the model that was stored under EXTRACT_LIST_MODEL just above.
		_dp.setDataObjects((ExtractListModel) tc.get("EXTRACT_LIST_MODEL"));
		tc.getWizardCallbacks().wizardEnableButtons(true, true, false);

		tc.getWizardCallbacks().wizardSetInitialFocus(_dp.getInitialFocus());
		_fbp.onEntry(tc);

		// Reset on each entry, so the summary jump is never carried over.
		_cbGoToSummary.setSelected(false);

	}



	/**
	 * Fin when the summary box is checked, otherwise TRANSFlashbackOptions.
	 */
	@Override
	public Object getExitTransition() {


		if (_cbGoToSummary.isSelected()) {
			return "Fin";
		} else {
			return "TRANSFlashbackOptions";

		}
	}

	/**
	 * Same values as DpExpWizTable.doTables: enable is false, show is false since i is 0 rather
	 * than 1, and table and showTable are true.
	 */
	public DDLTypes doTables() {

		DDLTypes ddlTypes = new DDLTypes();

		boolean canExceedTimeStamps = true;
		int DICTIONARY_INFO = 1;
		ddlTypes.setEnable(!canExceedTimeStamps);

		int i = 0;
		ddlTypes.setEnable(!canExceedTimeStamps);
		ddlTypes.setTable(true);
		ddlTypes.setShow(i == DICTIONARY_INFO);
		ddlTypes.setShowTable(true);

		return ddlTypes;
	}
}
