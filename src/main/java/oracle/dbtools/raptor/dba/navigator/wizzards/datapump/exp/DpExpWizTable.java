/*
 * Lets the user pick tables for a Data Pump export, using a shuttle tab and an include/exclude
 * filter tab. On entry it reads the shared model from KEY_EXPORT_OBJECTS and skips itself when
 * SKIP_TO_OSS is set and the direction is 1. It shows both tabs when DP_KEY_BRANCH is DP_TABLE and
 * otherwise shows the filter panel alone. On exit in tabbed mode with direction 1, it stores the
 * selected URLs, requires them to share one schema that is not on DP_EXP_NO_EXPORT_LIST, and
 * records that schema as DP_TABLE_SCHEMA. The next step depends on the summary check box and on
 * DP_KEY_STOREMETA.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.controls.search.SearchPanel;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizCommon;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.common.IncludeExcludeUI;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.panels.ByTypeSearchPanel;
import oracle.dbtools.raptor.ui.panels.SearchObjectsShuttlePanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class DpExpWizTable extends DefaultTraversablePanel {
	private static final long serialVersionUID = 1L;
	/**
	 * True while _myjtp, holding both tabs, is the panel content, and false while _ixUI is shown
	 * alone. onEntry switches it, and onExit validates the selection only when it is true.
	 */
	boolean _includeExcludeTab=true;
	private DDLTypes _ddlType = null;
	private ExtractListModel _listModel = null;
	/**
	 * Holds BOTH until onExit copies DP_KEY_STOREMETA from the model. getExitTransition uses the
	 * copied value.
	 */
	private DpExpWizSource.MetadataEnum _storeMeta = DpExpWizSource.MetadataEnum.BOTH;
	protected final JCheckBox _cbGoToSummary = new JCheckBox();
	private SearchObjectsShuttlePanel _oPanel = null;
	private boolean _isShowGoToSummary = true;
	private IncludeExcludeUI _ixUI=new IncludeExcludeUI();
	private JTabbedPane _myjtp=null;
	private boolean _isTabbed = true;

	public DpExpWizTable() {
		this(new ByTypeSearchPanel(), false);
	}

	public DpExpWizTable(boolean isShowGoToSummary) {
		this(new ByTypeSearchPanel(), isShowGoToSummary);
		
	}

	/**
	 * Constructs the panel
	 * @param isShowGoToSummary - if true the Go To Summary check box is shown
	 */
	public DpExpWizTable(SearchPanel searchPanel, boolean isShowGoToSummary) {
		// The no-argument constructor passes false, so no check box is added and the box stays
		// unselected.
		_isShowGoToSummary = isShowGoToSummary;
		_oPanel=new SearchObjectsShuttlePanel(searchPanel);
		setLayout(new GridBagLayout());
		
		_myjtp=new JTabbedPane();

		_myjtp.add(DpWizardArb.getString("EXP_TABLES_LABEL"), _oPanel.getPanel());
		_myjtp.add(DpWizardArb.getString("EXP_INCLUDE_EXCLUDE_FILTER"), _ixUI);
		add(_myjtp,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
		_isTabbed=true;

		if (_isShowGoToSummary) {
			ResourceUtils.resButton(_cbGoToSummary, StringUtils.stripMnemonic(UiResources.getString("GOTO_SUMMARY")));
			add(_cbGoToSummary,
					new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
		}
		

	}

	@Override
	public void onExit(TraversableContext tc) throws TraversalException {
	
		if(_isTabbed){
			if(tc.getDirection()==1){
				_listModel.setSelectExtractMetaData(_oPanel.getUrlList());
				String schemaName = null;
	
				// Example: URLs in schemas HR, HR and SCOTT. The first sets schemaName to HR, the
				// second matches, and the third differs, so EXP_TABLE_TEXT is thrown. An empty
				// selection leaves schemaName null and raises EXP_TABLE_TEXT2 below.
				for (URL url : (List<URL>) (List) _oPanel.getUrlList()) {
					BasicDBObject dbo = _listModel.getDBObject(url);
					if (schemaName == null) {
						schemaName = dbo.getSchemaName();
	
					} else if (!schemaName.equals(dbo.getSchemaName())) {
						throw new TraversalException(DpWizardArb.getString("EXP_TABLE_TEXT"), DpWizardArb.getString("EXP_TABLE_TITLE"));
	
					}
				}
				if (schemaName == null) {
					throw new TraversalException(DpWizardArb.getString("EXP_TABLE_TEXT2"), DpWizardArb.getString("EXP_TABLE_TITLE2"));
				}
	
				_listModel.setProperty("DP_TABLE_SCHEMA", schemaName);
				// The no-export list defaults to an empty ArrayList, so a missing list never
				// refuses a schema.
				List<String> str=(List<String>) DpWizCommon.getOrInitializeList(_listModel,"DP_EXP_NO_EXPORT_LIST",new ArrayList<String>());
				if(str.contains(schemaName)) {
					throw new TraversalException(DpWizardArb.getString("EXP_SCHEMA_ON_NO_EXPORT_LIST"),  DpWizardArb.getString("EXP_TABLE_TITLE"));	
				}
				
			}
			// The branch is recorded on every exit in tabbed mode, whatever the direction.
			_listModel.setProperty("DP_KEY_BRANCH", "DP_TABLE");
		}
		_storeMeta = (DpExpWizSource.MetadataEnum) _listModel.getPropertyValue("DP_KEY_STOREMETA");
		// The filter panel's own onExit runs last, after this panel's checks have passed.
		_ixUI.onExit(tc);

	}

	@Override
	public void onEntry(TraversableContext tc) {
		// The model must already be in the context and must have DP_KEY_BRANCH set, because the
		// string compare below dereferences it.
		_listModel = (ExtractListModel) tc.get("KEY_EXPORT_OBJECTS");
		if(tc.getDirection()==1){
			// SKIP_TO_OSS is set by DpExpWizSplash. Entry carries on after the skip request, so
			// the layout is still updated.
			if ((Boolean) DpWizCommon.getOrInitializeList(_listModel, "SKIP_TO_OSS",Boolean.FALSE)) {
				tc.getWizardCallbacks().wizardSkipCurrentStep();			
			}
		}
		boolean isTable=false;
		if(((String)_listModel.getPropertyValue("DP_KEY_BRANCH")).equals("DP_TABLE")){
			isTable=true;
		}
		// To leave table mode, the filter panel moves out of the tabs and fills the panel. To
		// return, it is appended after the tables tab, matching the constructor's order. validate
		// re-lays out the panel after either swap.
		if(_isTabbed && !isTable){
			//hide the tabbed pane
			_myjtp.remove(_ixUI);
			this.remove(_myjtp);
			add(_ixUI,
					new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
			_isTabbed=false;
			this.validate();
		}else if(!_isTabbed && isTable){
			//show the tabbed pane
			this.remove(_ixUI);
			_myjtp.add(DpWizardArb.getString("EXP_INCLUDE_EXCLUDE_FILTER"), _ixUI);
			_isTabbed=true;
			add(_myjtp,
					new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));			
			this.validate();
		}
		
		// In table mode the model is stored again and the shuttle is reloaded. Its types come from
		// doTables, the connection from KEY_CNAME, and the entries from getListURLs(0, {100}).
		if(isTable){
			_listModel.setProperty("DP_KEY_BRANCH", "DP_TABLE");
			_listModel.setSourceConnName((String) _listModel.getPropertyValue("KEY_CNAME"));
			_ddlType = doTables();
			tc.put("KEY_EXPORT_OBJECTS", _listModel);
			_listModel = getListModel();
			_oPanel.setDDLTypes(getDDLTypes());
			_oPanel.setConName(getConnectionName());
			
			_oPanel.setList(_listModel.getListURLs(0, new int[] {100}));
			_oPanel.updatePanel();
		}else{
			_listModel.setSourceConnName((String) _listModel.getPropertyValue("KEY_CNAME"));
		}

		// Reset on each entry, so a jump to the summary must be chosen again every time.
		_cbGoToSummary.setSelected(false);
		tc.getWizardCallbacks().wizardSetInitialFocus(_oPanel);
		_ixUI.onEntry(tc);
	}

  

	/**
	 * DDL-only metadata first clears the selected extract data, even when the result is Fin. Then
	 * a checked summary box gives Fin, DDL gives TRANSFlashbackOptions, passing over the
	 * table-data step, and anything else gives TRANSTableData.
	 */
	@Override
	public Object getExitTransition() {

		if (_storeMeta.equals(DpExpWizSource.MetadataEnum.DDL)) {
			_listModel.clearSelectExtractData();
		}
		if (_cbGoToSummary.isSelected()) {
			return "Fin";
		} else {
			if (_storeMeta.equals(DpExpWizSource.MetadataEnum.DDL)) {
				return "TRANSFlashbackOptions";
			}
			return "TRANSTableData";
		}

	}

	protected String getConnectionName() {
		return (String) _listModel.getPropertyValue("KEY_CNAME");
	}

	protected ExtractListModel getListModel() {
	
		return _listModel;
	}

	protected DDLTypes getDDLTypes() {
		return doTables();
	}

	/**
	 * Builds table DDL types. Enable is false because canExceedTimeStamps is true and is negated,
	 * and show is false because i is 0, not DICTIONARY_INFO 1. Table and showTable are both true.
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
