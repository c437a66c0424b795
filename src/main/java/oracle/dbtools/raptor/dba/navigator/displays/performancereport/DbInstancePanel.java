package oracle.dbtools.raptor.dba.navigator.displays.performancereport;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.Connection;

import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.dba.navigator.displays.DisplayArb;
import oracle.dbtools.raptor.ui.Utils;

/**
 * A display panel which pops up instance label and instance selection. When global option is 
 * available, multiple instance could be selected.
 */
public class DbInstancePanel extends JPanel {
    
    //The database connection
    private final Connection conn; 
    
    //Support for the event handling, currently firing the event when the instance
    //numbers or the database id are modified.
    private final PropertyChangeSupport changeSupport;
    
    //Default database and instance numbers
    private final String defaultDbId;
    private final String defaultInstance;
    
    //Whether global option is available
    private final boolean globalOption;
    
    //The instance number selection panel
    private RowSelectionPanel instanceSelectionPanel;
    
    //The database id selection panel
    private RowSelectionPanel dbIdSelectionPanel;
    
    /**
     * To construct the DbInstancePanel to domain the selection of instance and database
     * Id.
     * @param conn The database connection.
     * @param showInstance Whether to show the instance selection panel.
     * @param defaultInstance The default instance number.
     * @param showDbId Whether to show the dbId selection panel.
     * @param defaultDbId The default database Id
     * @param globalOption Whether global option is supported.
     */
    public DbInstancePanel(Connection conn, boolean showInstance, 
        String defaultInstance, boolean showDbId, String defaultDbId,
        boolean globalOption) {
        this.conn = conn;
        this.defaultInstance = defaultInstance;
        this.defaultDbId = defaultDbId;
        this.globalOption = globalOption;
        
        this.setLayout(new GridBagLayout());
        changeSupport = new PropertyChangeSupport (this);
        
        // Although named row, this value is the gridx, so each panel shown takes the next column
        // on the same grid row: the instance panel is column 0 and the dbId panel is column 0 or
        // 1.
        int row=0;
        
        if (showInstance) {
            this.add(createInstancePanel(globalOption), new GridBagConstraints(row++, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }
        
        if (showDbId) {
            this.add(createDbIdPanel(defaultDbId), new GridBagConstraints(row++, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }
    }
    
    /**
     * Add the property change listener
     * @param listener The property change listener.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
    
    /**
     * Remove the property change listener
     * @param listener The property change listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
    
    /**
     * Return the currently selected instance number.
     * @return The instance number.
     */
    public String instanceNumber(){
        // If no instance panel is shown, this always reports instance "1".
        return instanceSelectionPanel != null ? instanceSelectionPanel.getSelectedItemId() : "1";
    }
    
    /**
     * Query whether more than one instance numbers are selected.
     * @return <tt> true </tt> if more than one instance numbers are selected, or <tt> false </tt> 
     * if only one instance number is selected.
     */
    public boolean hasMultipleInstanceNumbers() {
        // Several instances show up as a comma-separated id such as "1,2". The comma is only taken
        // as multiple selection when the global option is on.
        return globalOption && instanceNumber().contains(",");
    }
    
    /**
     * Return the instance database identify.
     * @return The instance database identify.
     */
    public String dbId() {
        // If the dbId panel is hidden, the constructor's default is returned unchanged.
        return dbIdSelectionPanel != null ? dbIdSelectionPanel.getSelectedItemId() : defaultDbId;
    }

    private JPanel createInstancePanel(boolean multiple) {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        
        String query = Utils.getQuery(this.getClass(), conn, "getInstances");
        instanceSelectionPanel = new RowSelectionPanel(conn, query, null, 
            new String[] {DisplayArb.getString("PERF_INSTANCE_NUMBER"),
                DisplayArb.getString("PERF_INSTANCE_NAME"),
                DisplayArb.getString("PERF_HOST")}, 6, multiple);
        // The default is selected before the listener is attached, so a change event from this
        // call never reaches onInstanceNumberChanged.
        instanceSelectionPanel.setSelectedItemId(defaultInstance);
        instanceSelectionPanel.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                onInstanceNumberChanged(
                    (String) evt.getOldValue(), (String) evt.getNewValue());
            }
           
        });

        panel.add(new JLabel(DisplayArb.getString("PERF_INSTANCE_LABEL")), new GridBagConstraints(
                0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 5), 0, 0));
        panel.add(instanceSelectionPanel, new GridBagConstraints(
                1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 5), 0, 0));
        
        return panel;
    }
    
    private JPanel createDbIdPanel(String dbId) {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        
        String query = Utils.getQuery(this.getClass(), conn, "getDBIDs");
        dbIdSelectionPanel = new RowSelectionPanel(conn, query, null, 
            new String[] {DisplayArb.getString("PERF_DB_ID"),
                DisplayArb.getString("PERF_DB_NAME"),
                DisplayArb.getString("PERF_HOST")}, 6);
        dbIdSelectionPanel.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                onDbIdChanged(
                    (String) evt.getOldValue(), (String) evt.getNewValue());
            }
           
        });
        // Here the listener is attached first, so the default dbId goes through onDbIdChanged
        // validation. Any event it fires reaches no outside listener, because none can be
        // registered before the constructor returns.
        dbIdSelectionPanel.setSelectedItemId(dbId);
        panel.add(new JLabel(DisplayArb.getString("PERF_DB_ID_LABEL")), new GridBagConstraints(
                0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 5), 0, 0));
        panel.add(dbIdSelectionPanel, new GridBagConstraints(
                1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 5), 0, 0));
        
        return panel;
    }
    
    /**
     * Every comma-separated part must parse as an int after trimming. "1, 2" is accepted, while ""
     * or "1,a" puts back the old selection and fires nothing.
     */
    private void onInstanceNumberChanged(String oldValue, String newValue) {
        String[] ids = newValue.split(",");
        for (String id : ids) {
            try {
                Integer.parseInt(id.trim());
            }
            catch (NumberFormatException e) {
                instanceSelectionPanel.setSelectedItemId(oldValue);
                return;
            }
        }
        // The name and both values are null. PropertyChangeSupport still delivers an event whose
        // values are both null, so listeners must read the current state through instanceNumber()
        // and dbId().
        changeSupport.firePropertyChange(null, null, null);
    }
    
    private void onDbIdChanged(String oldValue, String newValue) {
        // A dbId must parse as a long after trimming. Otherwise the previous selection is put back
        // and no event fires.
        try {
            Long.parseLong(newValue.trim());
        }
        catch (NumberFormatException e) {
            dbIdSelectionPanel.setSelectedItemId(oldValue);
            return;
        }
        changeSupport.firePropertyChange(null, null, null);
    }
}
