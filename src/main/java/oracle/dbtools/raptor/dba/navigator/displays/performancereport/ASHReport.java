/*
 * Builds the configuration panel for an Active Session History report and writes the report text.
 * The panel offers a period chooser with preset windows or a custom from/to pair of TimePanel
 * editors, seven row-selection filters in a card panel, and a DbInstancePanel when the connection
 * has several instances or database ids. Changes to the combo, the time editors and the instance
 * panel all call calculateGenerateEnabled, which turns the inherited generate action on or off.
 * writeReport reads those controls, so createConfigurePanel must run first. It then runs a global
 * or single-instance query under a connection lock and copies each row's first column, trimmed, to
 * the writer.
 */
package oracle.dbtools.raptor.dba.navigator.displays.performancereport;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.controls.TemporalController;
import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMPLTZ;
import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.dbtools.raptor.dba.navigator.displays.DisplayArb;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.ui.controls.DateTimeEditor;
import oracle.dbtools.raptor.ui.panels.CardLayoutPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.NLSUtils;
import oracle.ide.controls.Toolbar;
import oracle.javatools.ui.calendar.CalendarPopupButton;

public class ASHReport extends PerformanceReport {

    /**
     * Only created when there are several instances or database ids. While it is null,
     * instanceNumber() returns "1" and dbId() returns defaultDbId().
     */
    private DbInstancePanel dbInstancePanel;
    
    /**
     * Indexes 0 to 3 are the 5, 10, 30 and 60 minute presets. The last index, 4, is the custom
     * range. writeReport tests for 4 while timeEditorsEnabled tests for getItemCount()-1, so both
     * agree only while the list has exactly five items.
     */
    private JComboBox timeCombo;
    
    /**
     * Titled panel that ties a date-time editor and a calendar popup button to one OraTIMESTAMPLTZ
     * datum through a TemporalController. writeReport reads the datum, and
     * calculateGenerateEnabled reads the editor's date.
     */
    class TimePanel extends JPanel {
        private OraTIMESTAMPLTZ datum;
        private TemporalController controller;
        private CalendarPopupButton button;
        private DateTimeEditor editor;
        
        TimePanel(String label, Calendar cal) {
            super();
            this.setLayout(new GridBagLayout());
            this.setBorder(BorderFactory.createTitledBorder(label));
            datum = OraTIMESTAMPLTZ.getInstance(cal);
            // Uses the outer report's conn, so a TimePanel can only be built after the superclass
            // constructor has set the connection.
            datum.setDBTimeZone(NLSUtils.getDatabaseTimeZone(conn));
            datum.setSessionTimeZone(NLSUtils.getSessionTimeZone(conn));
            datum.setPrecision(OraTemporalDatum.Precision.SECOND);
            controller = new TemporalController(datum, true, null);
            editor = controller.getDateTimeEditor();
            button = controller.getCalendarPopupButton();
            // Every edit re-checks the from-before-to rule, so the generate action follows the
            // editor as the user types.
            editor.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    calculateGenerateEnabled();
                }
            });

            this.add(editor, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            this.add(button, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        }

        /**
         * Disabling a Swing container does not disable its children, so the controller, button and
         * editor are each switched explicitly.
         */
        public void setEnabled(boolean b) {
            super.setEnabled(b);
            controller.setEnabled(b);
            button.setEnabled(b);
            editor.setEnabled(b);
        }
    };
    
    private TimePanel fromPanel;
    private TimePanel toPanel;

    private CardLayoutPanel cardPanel;
    
    private RowSelectionPanel sessionPanel;
    private RowSelectionPanel sqlPanel;
    private RowSelectionPanel waitClassPanel;
    private RowSelectionPanel servicePanel;
    private RowSelectionPanel modulePanel;
    private RowSelectionPanel actionPanel;
    private RowSelectionPanel clientPanel;

    
    public ASHReport(Connection conn, Toolbar toolbar) {
        super(conn, toolbar);
    }

    protected JPanel createConfigurePanel() {

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new GridBagLayout());

        JPanel leftPanel = new JPanel();

        // These two flags decide whether dbInstancePanel exists at all; later code tests it for
        // null.
        boolean multiInstanceNumbers = isMultiInstance();
        boolean multiDbIds = isMultiDbId();
        if (multiInstanceNumbers || multiDbIds) {
            dbInstancePanel = new DbInstancePanel(conn, 
                                                  multiInstanceNumbers, defaultInstance(),
                                                  multiDbIds, defaultDbId(),
                                                  dbSupportsGlobal());
            dbInstancePanel.setBorder(new LineBorder(Color.LIGHT_GRAY));

            // Picking another instance or database id can make those values blank, so generate
            // enablement is recalculated.
            dbInstancePanel.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    calculateGenerateEnabled();
                }
            });
        }

        leftPanel.setBorder(BorderFactory.createTitledBorder(DisplayArb.getString("PERF_PERIOD_LABEL")));
        leftPanel.setLayout(new GridBagLayout());

        timeCombo = new JComboBox(new String[] {
            DisplayArb.getString("PERF_PERIOD_VALUE_LAST_5"),
            DisplayArb.getString("PERF_PERIOD_VALUE_LAST_10"),
            DisplayArb.getString("PERF_PERIOD_VALUE_LAST_30"),
            DisplayArb.getString("PERF_PERIOD_VALUE_LAST_60"),
            DisplayArb.getString("PERF_PERIOD_VALUE_LAST_SPECIFIED") });

        Calendar cal;

        cal = Calendar.getInstance();

        // The to panel is built from the current time first; only then is the shared Calendar
        // moved back five minutes for the from panel. Swapping these steps would give both panels
        // the earlier time.
        toPanel = new TimePanel(DisplayArb.getString("PERF_TO_LABEL"), cal);        

        cal.add(Calendar.MINUTE, -5);

        fromPanel = new TimePanel(DisplayArb.getString("PERF_FROM_LABEL"), cal);        

        // Both start disabled because the combo starts on its first preset, not the custom entry.
        fromPanel.setEnabled(false);
        toPanel.setEnabled(false);
        
        timeCombo.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               // True only when the last (custom) entry is selected.
               boolean enabled = timeEditorsEnabled();

               fromPanel.setEnabled(enabled);
               toPanel.setEnabled(enabled);
               
               // Leaving custom mode drops the from/to check, so enablement can change even with
               // no edit.
               calculateGenerateEnabled();
           }
        });

        leftPanel.add(timeCombo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 2, 5), 0, 0));
        leftPanel.add(fromPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 2, 2, 5), 0, 0));
        leftPanel.add(toPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(2, 5, 2, 2), 0, 0));
        
        /**
         * Add everything to top level panel.
         */
        int rowCount = 0;

        // Row 0 holds the period and filter panels. rowCount is bumped after the filters, so the
        // instance panel lands in row 1 under the period panel.
        topPanel.add(leftPanel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 5, 5, 5), 0, 0));

        topPanel.add(createFiltersPanel(), new GridBagConstraints(1, rowCount++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 5), 0, 0));

        if (multiInstanceNumbers || multiDbIds) 
            topPanel.add(dbInstancePanel, new GridBagConstraints(0, rowCount++, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 7, 0, 7), 0, 0));
                                       
        // The empty label in column 2 takes all spare weight, which keeps the real content packed
        // to the top-left.
        topPanel.add(new JLabel(), new GridBagConstraints(2, rowCount, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));

        /**
         * Return everything
         */
        return topPanel;
    }

    /**
     * Returns true only when the lock was taken, a result set came back and every line was
     * written. On a failed lock, a null result set, an SQLException or an IOException it returns
     * false.
     */
    protected boolean writeReport(Writer w) {
        boolean ok = false;

        int timeIndex = timeCombo.getSelectedIndex();
        
        Timestamp from = null;
        Timestamp to   = null;
        
        // The custom range takes the editors' timestamps as they are. The presets measure back
        // from the current clock, e.g. index 2 at time t gives from = t - 1,800,000 ms and to = t.
        if (timeIndex == 4) {
            from = fromPanel.datum.toTimestamp();
            to = toPanel.datum.toTimestamp();
        }
        else {
            long time = System.currentTimeMillis();

            to = new Timestamp(time);

            if (timeIndex == 0)
                from = new Timestamp(time-(5*60*1000));
            else if (timeIndex == 1)
                from = new Timestamp(time-(10*60*1000));
            else if (timeIndex == 2)
                from = new Timestamp(time-(30*60*1000));
            else if (timeIndex == 3)
                from = new Timestamp(time-(60*60*1000));            
        }


        // A filter with no selection or an empty id binds DBUtil.NULL_VALUE instead of a string.
        Object o_sid = bindValueFromSelectionPanelValue(sessionPanel.getSelectedItemId());
        Object o_sqlid = bindValueFromSelectionPanelValue(sqlPanel.getSelectedItemId());
        Object o_waitclass = bindValueFromSelectionPanelValue(waitClassPanel.getSelectedItemId());
        Object o_servicehash = bindValueFromSelectionPanelValue(servicePanel.getSelectedItemId());
        Object o_module = bindValueFromSelectionPanelValue(modulePanel.getSelectedItemId());
        Object o_action = bindValueFromSelectionPanelValue(actionPanel.getSelectedItemId());
        Object o_clientid = bindValueFromSelectionPanelValue(clientPanel.getSelectedItemId());
        
        /**
         * Use the Connections class to lock the connection.
         */
        try {
            // If the connection cannot be locked, nothing is queried or written.
            if (Connections.getInstance().lock(conn)) {
                ResultSet rs = null;
                try {
                    DBUtil util = DBUtil.getInstance(conn);
                    util.setRaiseError(true);

                    Map<String,Object> bindMap = new HashMap<String,Object>();

                    // These keys are the bind names the report queries use, so renaming one here
                    // breaks the binding.
                    bindMap.put("DB_ID", dbId());
                    bindMap.put("INSTANCE_NUMBER", instanceNumber());

                    bindMap.put("BEGIN_TIME", from);
                    bindMap.put("END_TIME", to);

                    bindMap.put("SID", o_sid);
                    bindMap.put("SQL_ID", o_sqlid);
                    bindMap.put("WAIT_CLASS", o_waitclass);
                    bindMap.put("SERVICE_HASH", o_servicehash);
                    bindMap.put("MODULE", o_module);
                    bindMap.put("ACTION", o_action);
                    bindMap.put("CLIENT_ID", o_clientid);

                    // The global query is used only when the instance panel reports several
                    // instance numbers. Without the panel the single-instance query always runs.
                    if (hasMultipleInstanceNumbers())
                        rs = util.executeOracleQuery(Utils.getQuery(getClass(), conn, "getGlobalASHReport"), bindMap);
                    else 
                        rs = util.executeOracleQuery(Utils.getQuery(getClass(), conn, "getASHReport"), bindMap);                    

                    if (rs != null) {
                        while (rs.next()) {
                            String line = rs.getString(1);
                            // A null row becomes an empty line, so the output keeps one line per
                            // row.
                            if (line == null)
                                line = "";
                            w.write(line.trim() + "\n");
                        }

                        ok = true;
                    }
                }
                catch (SQLException e) {
                    // The message logged is the top stack frame; the full exception is attached.
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                }finally {
                    // Runs on success, on an SQLException and on an IOException thrown while
                    // writing, so the result set is closed and the lock released in every case.
                    DBUtil.closeResultSet(rs);

                    Connections.getInstance().unlock(conn);
                }
            }
        }
        catch (IOException e) {
            // A writer failure reaches here after the finally block has unlocked, and ok stays
            // false.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }

        return ok;
    }

    private boolean timeEditorsEnabled() {
        return (timeCombo.getSelectedIndex() == (timeCombo.getItemCount()-1));
    }
    
    /**
     * Creates seven RowSelectionPanels, each with its own lookup query and one localized column
     * header. The TreeMap orders the entries by their localized names before CardLayoutPanel gets
     * them.
     */
    private JPanel createFiltersPanel() {
        JPanel filters = new JPanel();

        filters.setLayout(new GridBagLayout());

        Map components = new TreeMap();

        sessionPanel = new RowSelectionPanel(conn, Utils.getQuery(getClass(), conn, "getASHSessionIDs"), null, new String[] { DisplayArb.getString("PERF_FILTER_COL_SESSION_ID") }, 30);
        sqlPanel = new RowSelectionPanel(conn, Utils.getQuery(getClass(), conn, "getAshSQLIDs"), null, new String[] { DisplayArb.getString("PERF_FILTER_COL_SQL_ID") }, 30);
        waitClassPanel = new RowSelectionPanel(conn, Utils.getQuery(getClass(), conn, "getASHWaitClasses"), null, new String[] { DisplayArb.getString("PERF_FILTER_COL_WAIT_CLASS") }, 30);
        servicePanel = new RowSelectionPanel(conn, Utils.getQuery(getClass(), conn, "getASHServiceHashes"), null, new String[] { DisplayArb.getString("PERF_FILTER_COL_SERVICE_HASH") }, 30);
        modulePanel = new RowSelectionPanel(conn, Utils.getQuery(getClass(), conn, "getASHModules"), null, new String[] { DisplayArb.getString("PERF_FILTER_COL_MODULE") }, 30);
        actionPanel = new RowSelectionPanel(conn, Utils.getQuery(getClass(), conn, "getASHActions"), null, new String[] { DisplayArb.getString("PERF_FILTER_COL_ACTION") }, 30);
        clientPanel = new RowSelectionPanel(conn, Utils.getQuery(getClass(), conn, "getASHClientIDs"), null, new String[] { DisplayArb.getString("PERF_FILTER_COL_CLIENT_ID") }, 30);
        
        components.put(DisplayArb.getString("PERF_FILTER_NAME_SESSION"), sessionPanel);
        components.put(DisplayArb.getString("PERF_FILTER_NAME_SQL"), sqlPanel);
        components.put(DisplayArb.getString("PERF_FILTER_NAME_WAIT_CLASS"), waitClassPanel);
        components.put(DisplayArb.getString("PERF_FILTER_NAME_SERVICE"), servicePanel);
        components.put(DisplayArb.getString("PERF_FILTER_NAME_MODULE"), modulePanel);
        components.put(DisplayArb.getString("PERF_FILTER_NAME_ACTION"), actionPanel);
        components.put(DisplayArb.getString("PERF_FILTER_NAME_CLIENT"), clientPanel);        
                
        cardPanel = 
            new CardLayoutPanel(components, 
                                DisplayArb.getString("PERF_FILTERS_LABEL"),
                                CardLayoutPanel.Type.TITLE_BORDER);
                                 
        filters.add(cardPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        return filters;
    }

    
    /**
     * Generate is off when the instance number or database id is null or empty. In custom mode it
     * also needs the from date strictly before the to date. For example, 10:00 to 10:05 enables
     * it, while equal times or 10:05 to 10:00 disable it.
     */
    private void calculateGenerateEnabled() {
        boolean generate = true;

        String value = instanceNumber();

        if (value == null || (value != null && value.equals("")))
            generate = false;

        value = dbId();
        if (value == null || (value != null && value.equals("")))
            generate = false;
        
        if (generate && timeEditorsEnabled())
            generate = (fromPanel.editor.getDate().compareTo(toPanel.editor.getDate()) < 0);
            
        enableGenerate(generate);
    }

    private Object bindValueFromSelectionPanelValue(String value) {
        Object obj = null;

        if (value == null || (value != null && value.equals("")))
            obj = DBUtil.NULL_VALUE;
        else 
            obj = value;
        
        return obj;
    }

    /**
     * Falls back to "1" when no instance panel exists.
     */
    private String instanceNumber() {
        return (dbInstancePanel != null) ? dbInstancePanel.instanceNumber() : "1";
    }

    private boolean hasMultipleInstanceNumbers() {
        return (dbInstancePanel != null) ? dbInstancePanel.hasMultipleInstanceNumbers() : false;
    }

    /**
     * Falls back to the inherited default database id when no instance panel exists.
     */
    private String dbId() {
        return (dbInstancePanel != null) ? dbInstancePanel.dbId() : defaultDbId();
    }
}
