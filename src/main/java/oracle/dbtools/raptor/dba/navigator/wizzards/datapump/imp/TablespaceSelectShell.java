/*
 * Import-wizard page that reuses the export tablespace page to let the user choose tablespaces in
 * a shuttle panel and saves the choice into the export-objects model passed between pages.
 * buildUIPanel creates the shuttle and the layout once, and refreshUIPanel then fills both sides
 * of the shuttle from the import source and any earlier choice. onExit checks the selection,
 * writes it and a change flag into the traversal context, and reads back the metadata setting. The
 * privilege flag is read from the model in both build and refresh before the lists are computed.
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
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizCommon;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp.DpExpWizSource;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp.DpExpWizTablespace;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.panels.ShuttlePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.dialogs.MessageDialog;

public class TablespaceSelectShell extends DpExpWizTablespace {
    private static final long serialVersionUID = 1;

    public TablespaceSelectShell() {
        super();
    }

    /**
     * Returns the ORIGINAL_OBJECT_NAME of each entry in the model's IMP_OBJ_LIST, sorted, so the
     * shuttle's available side is in alphabetical order.
     */
    protected List<String> getSourceSelection() {
        // Non-privileged users get no source list.
        if (!_isPrivileged)
            return new ArrayList<String>();

        // The list model holds the objects found in the import source.
        List sourceInfoList = (List)getListModel().getPropertyValue("IMP_OBJ_LIST");
        ArrayList<String> result = new ArrayList<String>();

        for (Object obj : sourceInfoList) {
            Map mapItem = (Map)obj;
            result.add((String)mapItem.get("ORIGINAL_OBJECT_NAME"));
        }

        // Natural String order; duplicate names from the source stay in the list.
        Collections.sort(result);

        return result;
    }

    // For import always allow all users to be shown.
    protected boolean showUserOnly() {
        // Returning false makes the inherited page list every user's objects rather than only the
        // current user's.
        return false;
    }

    public void onExit(TraversableContext traversableContext) throws TraversalException {
        // Only when the traversal direction equals 1 does an empty or null selection stop the
        // page; other directions always pass through.
        if (traversableContext.getDirection() == 1
                && (_dp.getSelected() == null || _dp.getSelected().size() == 0)) {
            throw new TraversalException(DpWizardArb.getString("EXP_TABLESPACE_TEXT"),
                    DpWizardArb.getString("EXP_TABLESPACE_TITLE"));
        }

        // The branch key and list tell later pages which kind of selection was made.
        _eo.setProperty("DP_KEY_BRANCH", "DP_TABLESPACE");
        _eo.setProperty("DP_TABLESPACE_LIST", _dp.getSelected());
        traversableContext.put("KEY_EXPORT_OBJECTS", _eo);

        // Flag whether the selection differs from the tablespaces already stored.
        if (_eo.getTablespaces() != null) {
            // A null selection is compared as an empty array, so stored tablespaces against no
            // selection counts as changed.
            String[] submittedSelection = new String[0];
            List selected = _dp.getSelected();
            if (selected != null) {
                submittedSelection = (String[]) selected.toArray(new String[selected.size()]);
            }
            // When compareStringList reports a match the flag is false, so later pages can keep
            // what they built from the earlier list.
            if (DpWizCommon.compareStringList(_eo.getTablespaces(), submittedSelection)) {
                traversableContext.put("EXTRACT_LIST_UPDATED", false);
            } else {
                traversableContext.put("EXTRACT_LIST_UPDATED", true);
            }
        } else {
            // With no stored tablespaces there is nothing to compare, so the list is treated as
            // unchanged.
            traversableContext.put("EXTRACT_LIST_UPDATED", false);
        }

        remove(_dp);
        _storeMeta = (DpExpWizSource.MetadataEnum) _eo.getPropertyValue("DP_KEY_STOREMETA");
    }

    public ShuttlePanel getShuttlePanel() {
        return _dp;
    }

    public void refreshUIPanel() {
        setLayout(new BorderLayout());

        // Check if the current login user has DBA privilege.
        _isPrivileged = (Boolean)_eo.getPropertyValue("DP_EXP_IS_PRIV");

        List<String> sourceList = getSourceSelection();
        List<String> selectedList = new ArrayList<String>();

        // Here the selected side receives whatever getSourceSelection returned and the available
        // side is left empty.
        if (!_isPrivileged) {
            // All import items will be selected.
            selectedList = sourceList;
            sourceList = new ArrayList<String>();
        } else {
            // An empty source list only shows an error dialog; the page still fills with empty
            // lists.
            if (sourceList.size() == 0) {
                MessageDialog.error(this,
                        DpWizardArb.getString("IMP_TABLESPACE_NOT_GOT_TEXT"),
                        DpWizardArb.getString("EXP_TABLESPACE_NOT_GOT_TITLE"), null);
            }

            List impList = (List)_eo.getPropertyValue("DP_TABLESPACE_LIST");
            if (impList != null) {
                // Move previously chosen tablespaces from the available list to the selected list.
                List<String> availableList = sourceList;
                List<String> selected = selectedList;
                for (String obj : (List<String>)impList) {
                    // Skipping names already selected keeps duplicates in the stored list from
                    // appearing twice. Example: stored [USERS, USERS, DATA] with source [DATA,
                    // TEMP, USERS] gives selected [USERS, DATA] and available [TEMP].
                    if (!selected.contains(obj)) {
                        selected.add(obj);
                        if (availableList.contains(obj))
                            availableList.remove(obj);
                    }
                }
                selectedList = selected;
                sourceList = availableList;
            }
        }

        _ddlType = doTables();
        _dp.setLists(sourceList, selectedList);

    }

    protected void buildUIPanel() {
        setLayout(new BorderLayout());

        // Check if the current login user has DBA privilege.
        ExtractListModel eoList = (ExtractListModel)_dataContext.get("KEY_EXPORT_OBJECTS");
        _isPrivileged = (Boolean)eoList.getPropertyValue("DP_EXP_IS_PRIV");

        List<String> sourceList = new ArrayList<String>();
        // The shuttle starts with an empty available side and the stored choice as the selected
        // side; refreshUIPanel replaces both lists.
        List impList = (List)_eo.getPropertyValue("DP_TABLESPACE_LIST");

        _ddlType = doTables();
        _dp = new ShuttlePanel(sourceList, impList);

        // Initialize the text strings in the UI.
        _initialText.setText(StringUtils.stripMnemonic(UiResources
                .getString("SELECT_TABLESPACE_DESC")));

        _chkbxToSummary.setText(StringUtils.stripMnemonic(UiResources
                .getString("GOTO_SUMMARY")));

        JPanel northPnl = new JPanel();
        northPnl.setLayout(new BorderLayout());

        northPnl.add(_initialText, BorderLayout.NORTH);

        JPanel southPnl = new JPanel();
        southPnl.setLayout(new BorderLayout());
        add(northPnl, BorderLayout.NORTH);
        add(southPnl, BorderLayout.SOUTH);

        JPanel controlPnl = new JPanel();
        controlPnl.setLayout(new GridBagLayout());
        // Both column headers share row 0, the left one taking twice the spare width of the right
        // one.
        controlPnl.add(_sourceSchemaDesc, new GridBagConstraints(0, 0, 1, 1, 2.0, 0.0,
                GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 0), 0,
                0));
        controlPnl.add(_selectedSchemaDesc, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL, new Insets(6, 5, 0, 0),
                0, 0));

        // The shuttle spans both columns on row 1 and fills all the space in its cell.
        controlPnl.add(_dp.getPanel(), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                GridBagConstraints.LINE_START, GridBagConstraints.BOTH, new Insets(6, 0, 0, 0), 0, 0));
        JPanel buttonPanel = new JPanel();
        controlPnl.add(buttonPanel, LayoutControl.GBC.gbc(0, 1, 1, 1,
                LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP,
                LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.Y));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder());

        add(controlPnl, BorderLayout.CENTER);
        validate();
    }
}
