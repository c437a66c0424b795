/*
 * Hosts a SelectDataPanel that lets the user filter table data for a Data Pump export, inside a
 * wizard page. onEntry reads the shared ExtractListModel stored under "KEY_EXPORT_OBJECTS" and
 * rebuilds the inner panel. It then fills that panel with schema or tablespace names, chosen by
 * the DP_KEY_BRANCH value (DP_TABLE, DP_SCHEMA or DP_TABLESPACE). When leaving in direction 1 with
 * a DATA table export, onExit requires every selected object to sit in one schema, which it stores
 * for later visits. getExitTransition names the next page.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizCommon;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.extract.ui.panels.SelectDataPanel;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class DpExpWizTableDataWhere extends DefaultTraversablePanel  {
	
   
  private static final long serialVersionUID = 1L;

	/**
	 * Holds the current inner panel; refresh replaces it, and _panelSet keeps the component that
	 * was added so it can be removed again.
	 */
	private SelectDataPanel _dp = null;

    private DDLTypes _ddlType = null;

    private ExtractListModel _eo = null;

    private DpExpWizSource.MetadataEnum _storeMeta = DpExpWizSource.MetadataEnum.BOTH;

    protected final JCheckBox _cbGoToSummary = new JCheckBox();

    /**
     * Read only in the constructor, where it is still false, so the constructor does not add
     * _cbGoToSummary to the layout.
     */
    private boolean _isShowGoToSummary = false;
    private JPanel _panelSet;

	public DpExpWizTableDataWhere() {
	  setLayout(new GridBagLayout());	  
	  // Goes through the overridable factory so a subclass can supply its own SelectDataPanel.
	  _dp=getSelectDataPanel(); 
	  
	  _panelSet=_dp.getPanel(); 
	  add(_panelSet, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	  
	  if (_isShowGoToSummary) {
		  ResourceUtils.resButton(_cbGoToSummary,
	                StringUtils.stripMnemonic(UiResources.getString("GOTO_SUMMARY")));
	        add(_cbGoToSummary, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
	                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	  }
	}
	
	/**
	 * Swaps the old inner panel for a new one in the same grid cell (0,0), so each onEntry
	 * configures a panel that holds no earlier settings.
	 */
	void refresh(){
		  remove(_panelSet);
		  _dp=getSelectDataPanel();
		  
		  _panelSet=_dp.getPanel(); 
		  add(_panelSet, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
	                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	protected SelectDataPanel getSelectDataPanel(){
		return  new SelectDataPanel(); 
	}
 
    @Override
    public void onExit(TraversableContext context) throws TraversalException {
        // Lets the inner panel do its own exit work before the model is examined.
        _dp.onExit();
     
        ExtractListModel eo = (ExtractListModel) DpExpWizMain.getOrInitializeContext(context,
                "KEY_EXPORT_OBJECTS", new ExtractListModel());
     
        // Schema checks run only for direction 1, and only when the metadata setting is DATA on
        // the DP_TABLE branch.
        if (context.getDirection() == 1) {
            if (((DpExpWizSource.MetadataEnum) eo.getPropertyValue("DP_KEY_STOREMETA")).equals(DpExpWizSource.MetadataEnum.DATA) 
            	&&	((String) eo.getPropertyValue("DP_KEY_BRANCH")).equals(("DP_TABLE")) )	{
            	String schemaName = null;
	            // Remembers the first object's schema and throws on the first object in a
	            // different one; for example S1.T1 then S2.T2 fails on S2.T2.
	            List<ExtractObject> list = (List<ExtractObject>) (List) eo.getList(8);
	            for (ExtractObject eob : list) {
	                BasicDBObject dbo = eob.getDBObject();
	                if(schemaName==null){
	                	schemaName=dbo.getSchemaName();
	                }else{
	                	if(!schemaName.equals(dbo.getSchemaName())){
	                		throw new TraversalException(DpWizardArb.getString("EXP_TABLE_TEXT"),
	                                DpWizardArb.getString("EXP_TABLE_TITLE"));
	                	}
	                }
	            } 
	
	            for (Map<String, String> map : (List<Map<String, String>>) eo.getPropertyValue("EXP_THIS_USER")) {
	                String userName = map.get("USERNAME");
	            }
		      
	            // schemaName is still null when the list held no objects, so an empty selection is
	            // rejected here.
	            if(schemaName==null){
                   throw new TraversalException(DpWizardArb.getString("EXP_TABLE_TEXT2"),
	                    		DpWizardArb.getString("EXP_TABLE_TITLE2"));                	
	            }else{
	            	// Stored under DP_TABLE_SCHEMA so the non-DATA table branch of onEntry can
	            	// limit the panel to this one schema.
	            	eo.setProperty("DP_TABLE_SCHEMA", schemaName);
	                
	                // A schema that is on the no-export list blocks leaving the page even though
	                // all objects share it.
	                List<String> noExport = (List<String>) DpWizCommon.getOrInitializeList(eo, "DP_EXP_NO_EXPORT_LIST", new ArrayList<String>());
	                if(noExport.contains(schemaName)){
	                    throw new TraversalException(DpWizardArb.getString("EXP_SCHEMA_ON_NO_EXPORT_LIST"),
	                            DpWizardArb.getString("EXP_TABLE_TITLE"));
	                }
	            } 
        	}
        }
        // Puts back the _eo field set in onEntry, not the local eo fetched above.
        context.put("KEY_EXPORT_OBJECTS", _eo); 
    }
    
  @Override
    public void onEntry(TraversableContext context) {
        // Makes sure a model exists under the key before it is read back into _eo below.
        ExtractListModel eo = (ExtractListModel) DpExpWizMain.getOrInitializeContext(context,
                "KEY_EXPORT_OBJECTS", new ExtractListModel());

        if (context.getDirection() == 1) {
            // SKIP_TO_OSS defaults to false; when it is true the step is skipped, but the rest of
            // onEntry still runs.
            boolean skipToOss = (Boolean) DpWizCommon.getOrInitializeList(eo, "SKIP_TO_OSS", Boolean.FALSE);
            if (skipToOss) {
                context.getWizardCallbacks().wizardSkipCurrentStep();
            }
        }
        // Rebuild first so every setting below goes to the new panel.
        refresh();

        _eo = (ExtractListModel) context.get("KEY_EXPORT_OBJECTS");
        _eo.setSourceConnName((String) _eo
                .getPropertyValue("KEY_CNAME"));
        List<String> schemalist = new ArrayList<String>();
        if (((String) _eo.getPropertyValue("DP_KEY_BRANCH")).equals("DP_TABLE")) {
            if (((DpExpWizSource.MetadataEnum) _eo.getPropertyValue("DP_KEY_STOREMETA")).equals(DpExpWizSource.MetadataEnum.DATA)) {
                // Privileged users choose from EXP_ALL_USERS; only an explicit false for
                // DP_KEY_IS_PRIVILIGED narrows the list to EXP_THIS_USER.
                List<Map<String, String>> slist = (List<Map<String, String>>) _eo
                        .getPropertyValue("EXP_ALL_USERS");                
                if(_eo.getPropertyValue("DP_KEY_IS_PRIVILIGED").equals(false)){
                      slist = (List<Map<String, String>>) _eo
                        .getPropertyValue("EXP_THIS_USER");                   
                }
                // Collects each USERNAME into the schema array that is shared by the model and the
                // panel.
                for (Map<String, String> map : slist) {
                	schemalist.add(map.get("USERNAME"));
                }
                String[] asSchema = new String[schemalist.size()];
                schemalist.toArray(asSchema);
                _eo.setSchemas(asSchema);
                _dp.setAddMultipleSchemas(true);
                _eo.setSchemas(asSchema);
                _dp.setAddTableSpace(false);
                _dp.setMultipleSchemaNames(asSchema);
            }else{
                 _eo.getList(0, 101); 

                // The selected extract data is reset only when arriving in direction 1; otherwise
                // it is left as it was.
                if (context.getDirection()==1) {
                	_eo.setSelectExtractData( _eo.getList(0, 100));
                } 
                _dp.setAddMultipleSchemas(true);
                _dp.setAddTableSpace(false);
                // Limits both the model and the panel to the single schema that onExit recorded.
                _eo.setSchemas(new String[]{(String) _eo.getPropertyValue("DP_TABLE_SCHEMA")});
                _dp.setMultipleSchemaNames(new String[]{(String) _eo.getPropertyValue("DP_TABLE_SCHEMA")});
             }                       
        }else if (((String) _eo.getPropertyValue("DP_KEY_BRANCH")).equals("DP_SCHEMA")) {
            // On the schema branch, the schemas picked on an earlier page become the panel's
            // schema list.
            _dp.setAddMultipleSchemas(true);
            // what schemas did the user select
            schemalist = (List<String>) _eo.getPropertyValue("DP_SCHEMA_LIST");
            _eo.setSchemas(schemalist.toArray(new String[schemalist.size()]));
            _dp.setAddTableSpace(false);
            _dp.setMultipleSchemaNames(schemalist.toArray(new String[schemalist.size()]));
        } else if (((String) _eo.getPropertyValue("DP_KEY_BRANCH")).equals("DP_TABLESPACE")) {
            // Tablespace mode; DP_TABLESPACE_LIST is the selection written by
            // DpExpWizTablespace.onExit.
            _dp.setAddTableSpace(true);
            _dp.setAddMultipleSchemas(true);                 
           schemalist = (List<String>) _eo.getPropertyValue("DP_TABLESPACE_LIST");
            String[] asSchema = new String[schemalist.size()];
            schemalist.toArray(asSchema);
            _eo.setTablespaces(asSchema);
            _dp.setTablespaceNames(asSchema);
        }

        // set context model
        _dp.setDataObjects(_eo);
        // Only the table type is switched on, so the panel deals with tables alone.
        _ddlType=doTables();
        _dp.setDDLTypes(_ddlType);    
        // Both updatePanel overloads are called after every setting is in place.
        _dp.updatePanel();
        _dp.updatePanel(true);
        
        _cbGoToSummary.setSelected(false);
        // Resets the summary checkbox and the wizard buttons on each entry, then focuses the inner
        // panel.
        context.getWizardCallbacks().wizardEnableButtons(true, true, false);
        context.getWizardCallbacks().wizardSetInitialFocus(_dp);
        repaint();
    }

    @Override
    public Object getExitTransition() {
        // With DDL only, no row data is exported, so any data selection is dropped before the page
        // is left.
        if(((DpExpWizSource.MetadataEnum) _eo.getPropertyValue("DP_KEY_STOREMETA")).equals(DpExpWizSource.MetadataEnum.DDL)){
            _eo.clearSelectExtractData(); // anything we did select is lost
        }
        // A checked summary box jumps straight to "Fin".
        if (_cbGoToSummary.isSelected()) {
            return "Fin";
        }
        // The DDL case and the fall-through case both lead to TRANSFlashbackOptions.
        if (_storeMeta.equals(DpExpWizSource.MetadataEnum.DDL)) {
            return "TRANSFlashbackOptions";
        }
        return "TRANSFlashbackOptions";
    }
    
    /**
     * Builds a DDLTypes with enable set to false and the table type set to true.
     */
    public DDLTypes doTables(){
    	DDLTypes dDLTypes = new DDLTypes();
        int iObject = 1;
        dDLTypes.setEnable(false);
        int iStore = 0;
        dDLTypes.setEnable(false);
        dDLTypes.setTable(true);
        return dDLTypes;
    }
}
