/*
 * Adapts the export wizard's schema shuttle for import. The available names are the
 * ORIGINAL_OBJECT_NAME values from the IMP_OBJ_LIST metadata, and the selected side comes from
 * DP_SCHEMA_LIST. refreshUIPanel moves each selected name out of the available list before giving
 * both lists to the shuttle panel dp.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.imp;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp.DpExpWizSchema;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.panels.ShuttlePanel;

/**
 * GUI for left hand pane of the IMPORT wizard. A modified version of the EXPORTWIZARD schema list (where there are no conditions)
 */
public class SchemaSelectShell extends DpExpWizSchema
{

  SchemaSelectShell()
  {
    // Turns off the inherited can-like option through the superclass setter.
    setDatabaseCanlike(false);
  }
  
  /**
   * Returns one name per map in IMP_OBJ_LIST, sorted alphabetically with duplicates kept. The
   * IMP_OBJ_LIST property must be present, because its list is iterated without a null check.
   */
  @Override
  protected List<String>  getSourceSelection()
  {
	@SuppressWarnings("unchecked")
	List<Map> list = (List<Map>)getListModel().getPropertyValue("IMP_OBJ_LIST");
	ArrayList<String> alist = new ArrayList<String>();
	for (Map map : list)
	{
	  String name = (String)map.get("ORIGINAL_OBJECT_NAME");
	  alist.add(name);
	}
	Collections.sort(alist);
	return alist;
  }

  @Override
  protected boolean showUserOnly()
  {
    return false;
  }


  
  public ShuttlePanel getShuttlePanel()
  {
    return dp;
  }
  
  /**
   * Example: available [A, B, C] and DP_SCHEMA_LIST [B, D, B] give selected [B, D] and available
   * [A, C]. D is selected even though it was never available, and the repeated B is skipped. When
   * DP_SCHEMA_LIST is null, every name stays available. dp must be non-null before this runs.
   */
  @SuppressWarnings("unchecked")
  public void refreshUIPanel(){
    
    this.setLayout(new BorderLayout());
    List<String> sourceList = getSourceSelection();
    List<String> selectedList = new ArrayList<String>();
    List<String> schemaNames;
    schemaNames = (List)_eo.getPropertyValue("DP_SCHEMA_LIST");
    
    // if the resume point is not null, overwrite the schema names
    if ( schemaNames != null)
    {
      List<String> localSelection = selectedList;
      List<String> extractList    = sourceList;
      
      for (String userName : schemaNames)
      {
        if (!localSelection.contains(userName))
        {
          localSelection.add(userName);
          
          if (extractList.contains(userName))
          {
            extractList.remove(userName);
          }
        }
      }
      
      selectedList = localSelection;
      sourceList   = extractList;
    }
  
    dp.setLists(sourceList, selectedList);
   
  }
  
  /**
   * Creates dp with an empty available side and DP_SCHEMA_LIST as the selection, and sets _ddlType
   * from doTables. refreshUIPanel later fills the available side from the import metadata.
   */
  private void buildUIPanel()
  {
    this.setLayout(new BorderLayout());
    List<String> sourceList = new ArrayList<>();
    List<String> schemaNames = (List<String>) _eo.getPropertyValue("DP_SCHEMA_LIST");
    
    _ddlType = doTables();
    
    dp = new ShuttlePanel(sourceList, schemaNames);
    
    _initialText.setText(StringUtils.stripMnemonic(UiResources.getString("SELECT_SCHEMA_DESC")));
    _chkbxToSummary.setText(StringUtils.stripMnemonic(UiResources.getString("GOTO_SUMMARY")));
    
    JPanel backPanel = new JPanel();
    backPanel.setLayout(new BorderLayout());
    backPanel.add(_initialText, BorderLayout.NORTH);
    
    JPanel backPanel1 = new JPanel();
    backPanel1.setLayout(new BorderLayout());
    this.add(backPanel, BorderLayout.NORTH);
    this.add(backPanel1, BorderLayout.SOUTH);

    JPanel main = new JPanel();
    main.setLayout(new GridBagLayout());
    main.add(_sourceSchemaDesc, new GridBagConstraints(0,0,1,1,2.0,0.0,GridBagConstraints.LINE_START,
                                                 GridBagConstraints.HORIZONTAL,new Insets(6,0,0,0),0,0));
    
    main.add(_selectedSchemaDesc, new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.LINE_END,
                                                   GridBagConstraints.HORIZONTAL, new Insets(6,5,0,0),0,0));
    // The shuttle panel spans both grid columns of row 1, under the two list captions on row 0.
    main.add(dp.getPanel(), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                                                    GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
                                                    new Insets(6, 0, 0, 0),0,0));
    JPanel panel = new JPanel();
    main.add(panel, LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP, LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.Y));
    panel.setBorder(BorderFactory.createEmptyBorder());
      
    
    this.add(main, BorderLayout.CENTER);
  }


      
  /**
   * Reads the inherited _isDatabaseCanLike flag, which the setter below writes.
   */
  public boolean isDatabaseCanLike() {
    return _isDatabaseCanLike;
  }


  public void setDatabaseCanLike(boolean databaseCanlike) {
    this._isDatabaseCanLike = databaseCanlike;
  }

  
}
