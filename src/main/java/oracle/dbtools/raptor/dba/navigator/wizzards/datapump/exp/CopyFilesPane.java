/*
 * Builds and drives one Data Pump export wizard step that collects an optional directory path and
 * an export job name. onEntry fetches the ExtractListModel stored under "KEY_EXPORT_OBJECTS" in
 * the traversal context and fills the fields from its saved properties, using defaults where
 * needed. onExit writes the fields back to that model and, when moving forward, rejects a job name
 * whose expanded form is longer than 30 characters. The path field is editable only while its
 * checkbox is selected, and selecting the checkbox refills the path through dirToPath. onEntry
 * must run before the checkbox listener or onExit, since both use _listModel, which onEntry sets.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.ewt.border.TitledPane;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizCommon;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class CopyFilesPane extends JPanel {
    private static final long serialVersionUID = 1L;
    private JLabel _borderLabel = new JLabel(DpWizardArb.getString("EXP_OSS_TRANSFER_OPTIONS_STEP"));
    private JLabel _exportJName = new JLabel(DpWizardArb.getString("EXP_DP_EXP") + " " + DpWizardArb.getString("EXP_JOB_NAME"));
    private JTextField curDir = new JTextField(15);
    private JTextField jName = new JTextField(15);
    private JCheckBox _optDir = new JCheckBox(DpWizardArb.getString("EXP_DIRECTORY_PATH"));
    /**
     * Set by onEntry and read back by onExit and reset, so it carries the wizard's shared
     * properties for this step.
     */
    private ExtractListModel _listModel = null;
    /**
     * Supplies the output directory settings that dirToPath matches against stored directory
     * paths.
     */
    private OutputDirectoriesUI _oUI = null; 
    
    public CopyFilesPane(OutputDirectoriesUI oUI) {
        _oUI = oUI;
        try {
            jbInit();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }
    
    /**
     * Puts the label in column 0 and the component in column 1 of row i, with the component
     * spanning the given number of columns and using the given fill, each with a 5-pixel top
     * inset.
     */
    private void addLabelandText(JPanel jPanel, int i, JComponent jLabel, JComponent jText, 
    		                     int columns, int fill) {
    	jPanel.add(jLabel, new GridBagConstraints
                (  0, i, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));

        jPanel.add(jText, new GridBagConstraints
                (  1, i, columns, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, fill, new Insets(5, 0, 0, 0), 0, 0));
    }

    private void jbInit() {
        setLayout(new GridBagLayout());

        JPanel outFilePanel = new JPanel();
        outFilePanel.setLayout(new GridBagLayout());
        
        outFilePanel.add(_optDir, new GridBagConstraints
                         ( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,  5, 0, 0), 0, 0));

        outFilePanel.add(curDir, new GridBagConstraints
                         (  1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,  5, 0, 5), 0, 0));
        // GridBagLayout falls back to minimum sizes when preferred sizes do not fit, so this keeps
        // the field from shrinking to nothing in a narrow dialog.
        curDir.setMinimumSize(new Dimension(75,15));

        outFilePanel.add(_exportJName, new GridBagConstraints
                (  0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,  5, 5, 0), 0, 0));
       
        outFilePanel.add(jName, new GridBagConstraints
                (  1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,  5, 5, 5), 0, 0));
        jName.setMinimumSize(new Dimension(75,15));
        
        // Fill NONE keeps the form at its preferred width, and the glue with weightx 1.0 takes the
        // spare width so the fields stay at the left.
        JPanel outFilePanelInner = new JPanel(new GridBagLayout());
        outFilePanelInner.add(outFilePanel, new GridBagConstraints
                         (  0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        outFilePanelInner.add(Box.createHorizontalGlue(), new GridBagConstraints
                         (  1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
        TitledPane titledPane = new TitledPane(_borderLabel, outFilePanelInner);

        JPanel outFilePanelOut = new JPanel();
        outFilePanelOut.setLayout(new BorderLayout());
        outFilePanelOut.add(titledPane, BorderLayout.CENTER);
        add(outFilePanelOut, new GridBagConstraints
                            (  0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 5,  3, 3), 0, 0));
        
        // The glue with weightx 10.0 in column 2 takes the extra width, and the vertical glue with
        // weighty 10.0 below takes the extra height, so the titled pane stays at the top left.
        add(Box.createHorizontalGlue(), new GridBagConstraints
                            (  2, 0, 1, 1, 10.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0,  0, 0), 0, 0));
        
        add(Box.createVerticalGlue(), new GridBagConstraints
                            (  0, 1, 1, 1, 0.0, 10.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0,  0, 0), 0, 0));
    
        _optDir.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Selecting enables the path field and replaces any typed path with the derived
                // default. Clearing only disables the field and keeps its text, which onExit still
                // saves.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setOptDirEnabled(true);
                    reset(true);
                }
                else {
                    setOptDirEnabled(false);
                }
            }
        });
        
    }    
  
    /**
     * Enables or disables every control together, but after enabling, the path field stays
     * disabled unless the checkbox is selected, so the field stays tied to the checkbox.
     */
    protected void setLocalEnabled(boolean state) {
        _optDir.setEnabled(state);
        curDir.setEnabled(state);
        _exportJName.setEnabled(state);
        jName.setEnabled(state);
        if (state && !_optDir.isSelected()) {
            curDir.setEnabled(false);
        }
    }

    private void setOptDirEnabled(boolean state) {
        curDir.setEnabled(state);
    }

    /**
     * With doLoad false nothing changes. With true the field is overwritten from dirToPath using
     * the current _listModel.
     */
    private void reset(boolean doLoad) {
        if (doLoad) {
            curDir.setText(dirToPath(_oUI, _listModel));
        }
    }
   
    public void onEntry(TraversableContext tc) {
        // Load up the state from whatever was written previously
        _listModel = (ExtractListModel) tc.get("KEY_EXPORT_OBJECTS");
        // Boolean.FALSE is passed as the default, so a first visit starts with the checkbox
        // cleared and the path field disabled.
        Boolean _tOptDir = (Boolean) DpWizCommon.getOrInitializeList(_listModel, "EXP_OPT_DIR_SELECTED", Boolean.FALSE);
        if (_tOptDir.equals(Boolean.TRUE)) {
            _optDir.setSelected(true);
            setOptDirEnabled(true);
        }
        else {
            _optDir.setSelected(false);
            setOptDirEnabled(false);
        }

        // The default is computed from dirToPath, so a first visit shows the path of the first
        // configured output directory.
        String optDirName = (String) DpWizCommon.getOrInitializeList(_listModel, "EXP_OUT_7", dirToPath(_oUI, _listModel));
        curDir.setText(optDirName);
        
      
        String jNameStr = (String) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_JNAME", "");
        jName.setText(jNameStr);
    }
    
    public void onExit(TraversableContext tc) throws TraversalException {
        // The job name is stored before validation, so it is kept even when the forward move is
        // rejected below.
        _listModel.setProperty("DP_EXP_JNAME", 
                jName.getText());
        Boolean _tOptDir = Boolean.FALSE;
        ExtractListModel elm = null;
        
        elm = (ExtractListModel) tc.get("KEY_EXPORT_OBJECTS");
        
        // Only check the expanded job name length when moving forward
        if (tc.getDirection() == 1) {
            // The limit applies to the expanded string that superSysdate returns, not to the raw
            // text. A 25-character entry that expands to 35 characters still fails.
            String cpy = DpWizCommon.superSysdate(elm, jName.getText(), true);
            // 30 characters pass and 31 or more throw. The throw stops the traversal before the
            // checkbox and path properties are written.
            if (cpy.length() > 30) {
                throw new TraversalException(
                    DpWizardArb.getString("EXP_JNAME_TOO_LONG_NOT_SCHEDULED"),
                    DpWizardArb.getString("EXP_JNAME_TOO_LONG"));
            }
        }

        if (_optDir.isSelected()) {
            _tOptDir = Boolean.TRUE;
        }
        elm.setProperty("EXP_OPT_DIR_SELECTED", _tOptDir);
        // The path text is saved even when the checkbox is cleared, so onEntry restores it on the
        // next visit.
        elm.setProperty("EXP_OUT_7", curDir.getText());
    }
    
    // Looks up the path of the first configured output directory
    private static String dirToPath(OutputDirectoriesUI oUI, ExtractListModel elm) {
        String retval = "";

        ArrayList settings = null;
        settings = oUI.getSettings();
        if (settings != null) {
            if (settings.size() > 0) {
                // Only the first settings entry is used. Its element 0 is compared with element 1
                // of each stored triple in "DP_EXP_DIRECTORIES_PATH", and the first match returns
                // element 2. For example, a setting starting "DIR_A" and a stored
                // {"x","DIR_A","/data"} give "/data". No settings, an empty name, or no match
                // leave the empty string.
                String[] setting = (String[]) settings.get(0);
                if (setting[0] != null && !setting[0].equals("")) {
                    ArrayList dirPaths = (ArrayList) DpWizCommon.getOrInitializeList(elm, "DP_EXP_DIRECTORIES_PATH", new ArrayList());
                    Iterator it = null;
                    it = dirPaths.iterator();
                    while(it.hasNext()) {
                        String[] orig = (String[]) it.next();
                        if (orig[0] != null) {
                            if (orig[1].equals(setting[0])) {
                                retval = orig[2];
                                break;
                            }
                        }
                    }
                }
            }
        }

        return retval;
    }
}
