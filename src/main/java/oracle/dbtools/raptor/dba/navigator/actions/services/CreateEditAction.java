/*
 * Builds the dialog for three operations on a database service: creating one from scratch,
 * creating one modelled on an existing service, or editing one. It turns the dialog's values into
 * a PL/SQL block that calls DBMS_SERVICE. The operation comes from the dialog's argument string.
 * It decides the title, whether existing settings are read back, which fields can be edited, and
 * whether CREATE_SERVICE or MODIFY_SERVICE is emitted. Settings read from the database are mapped
 * to Keyword constants, whose labels fill the combo boxes. getScript maps each chosen label back
 * to its PL/SQL code through the shared label-to-code map. A checkbox gates the failover controls,
 * both in the UI and in the generated script.
 */
package oracle.dbtools.raptor.dba.navigator.actions.services;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SpinnerActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Each control name below is the key used both to build a control and to read its value back in
 * getScript, so the two must use the same name.
 */
public class CreateEditAction extends ActionDialog {
    // Control names.
    private static final String SERVICE_NAME = "ServiceName";
    private static final String NETWORK_NAME = "NetworkName";
    private static final String GOAL = "Goal";
    private static final String DTP = "Dtp";
    private static final String NOTIFICATIONS = "Notification";
    private static final String FAILOVER_SPECIFIED = "FailoverSpecified";
    private static final String FAILOVER_METHOD = "FailoverMethod";
    private static final String FAILOVER_TYPE = "FailoverType";
    private static final String FAILOVER_RETRIES = "FailoverRetries";
    private static final String FAILOVER_DELAY = "FailoverDeplay";
    
    /**
     * The operation type passed into the dialog
     */
    private enum Operation {
        /**
         * Constant names must match the dialog argument string exactly, because getOperation
         * resolves it with valueOf.
         */
        CREATE_NEW,
        CREATE_LIKE,
        EDIT };
        
    /**
     * Service parameter keywords
     */
    private enum Keyword {
        /**
         * Each constant pairs a localized display label with the PL/SQL text emitted for it.
         * Quoted values such as 'true' become string literals in the script; the rest name
         * DBMS_SERVICE package constants.
         */
        DTP_TRUE(DbaNavigatorResources.getString("BOOLEAN_TRUE"), "'true'"),
        DTP_FALSE(DbaNavigatorResources.getString("BOOLEAN_FALSE"), "'false'"),
        NOTIFICATIONS_TRUE(DbaNavigatorResources.getString("BOOLEAN_TRUE"), "'true'"),
        NOTIFICATIONS_FALSE(DbaNavigatorResources.getString("BOOLEAN_FALSE"), "'false'"),
        /**
         * The suffix after GOAL_ must match the GOAL column text, since createControls appends
         * that text to GOAL_ and resolves it with valueOf; for example SERVICE_TIME resolves to
         * GOAL_SERVICE_TIME.
         */
        GOAL_NONE(DbaNavigatorResources.getString("GOAL_NONE"), "DBMS_SERVICE.GOAL_NONE"),
        GOAL_SERVICE_TIME(DbaNavigatorResources.getString("GOAL_SERVICE_TIME"), "DBMS_SERVICE.GOAL_SERVICE_TIME"),
        GOAL_THROUGHPUT(DbaNavigatorResources.getString("GOAL_THROUGHPUT"), "DBMS_SERVICE.GOAL_THROUGHPUT"),
        FAILOVER_METHOD_NONE(DbaNavigatorResources.getString("FAILOVER_METHOD_NONE"), "DBMS_SERVICE.FAILOVER_METHOD_NONE"),
        FAILOVER_METHOD_BASIC(DbaNavigatorResources.getString("FAILOVER_METHOD_BASIC"), "DBMS_SERVICE.FAILOVER_METHOD_BASIC"),
        FAILOVER_TYPE_NONE(DbaNavigatorResources.getString("FAILOVER_TYPE_NONE"), "DBMS_SERVICE.FAILOVER_TYPE_NONE"),
        FAILOVER_TYPE_SESSION(DbaNavigatorResources.getString("FAILOVER_TYPE_SESSION"), "DBMS_SERVICE.FAILOVER_TYPE_SESSION"),
        FAILOVER_TYPE_SELECT(DbaNavigatorResources.getString("FAILOVER_TYPE_SELECT"), "DBMS_SERVICE.FAILOVER_TYPE_SELECT"),
        FAILOVER_TYPE_TRANSACTION(DbaNavigatorResources.getString("FAILOVER_TYPE_TRANSACTION"), "DBMS_SERVICE.FAILOVER_TYPE_TRANSACTION");
        
        private final String label;
        
        Keyword(String label, String code) {
            this.label = label;
            // Registration happens in the constructor, so the map is filled as soon as the enum
            // class initializes. The key is the label, not the constant. DTP_TRUE and
            // NOTIFICATIONS_TRUE share a label and also share the code 'true', so the second put
            // leaves the entry's value the same.
            keywordCodeMap.put(label, code);
        }
        
        String getLabel() {
            return label;
        }
        
        /**
         * Looks up by displayed label, as returned by a combo box; an empty or unknown label gives
         * null.
         */
        static String getCode(String keywordLabel) {
            return keywordCodeMap.get(keywordLabel);
        }
    }
    
    /**
     * Static, so it is shared by every dialog instance; it is filled by the Keyword constructors
     * and read through Keyword.getCode.
     */
    private static final HashMap<String, String> keywordCodeMap = new HashMap<String, String>();

    @Override
    protected String getTitle() {
        String title;
        if (getOperation() == Operation.EDIT) {
            title = DbaNavigatorResources.getString("EDIT_SERVICE_TITLE");
        }
        else {
            title = DbaNavigatorResources.getString("CREATE_SERVICE_TITLE");
        }
        return title;
    }
    
    @Override
    protected List<ActionControl> createControls(Connection conn) {
        Operation op = getOperation();
        
        // For EDIT the field shows the selected service's name. For both create operations it
        // starts with the enter-value prompt, so CREATE_LIKE copies settings but not the name.
        String serviceName;
        if (op == Operation.EDIT) {
            serviceName = getObjectName();
        }
        else {
            serviceName = DbaNavigatorResources.getString("ENTER_VALUE_PROMPT");
        }
        String networkName = DbaNavigatorResources.getString("ENTER_VALUE_PROMPT");
        // These null keywords and zero counts are the values shown when no service row is read; a
        // null keyword shows as the blank combo entry.
        Keyword goalKeyword = null;
        Keyword dtpKeyword = null;
        Keyword notificationsKeyword = null;
        Keyword failoverMethodKeyword = null;
        Keyword failoverTypeKeyword = null;
        int failoverRetries = 0;
        int failoverDeplay = 0;
        boolean failoverSpecified = false;
        
        // CREATE_NEW never queries. The query runs only if the connection lock is granted;
        // otherwise the defaults above are shown. Once taken, the lock is released in the finally
        // block.
        if (op != Operation.CREATE_NEW && Connections.getInstance().lock(conn)) {
            ResultSet rs = null;
            try {
                HashMap<String,String> bindVars = new HashMap<String,String>();
                bindVars.put("NAME", getObjectName());
                DBUtil dbUtil = DBUtil.getInstance(conn);
                dbUtil.setRaiseError(true);
                rs = dbUtil.executeOracleQuery(getQuery(conn, "getService"), bindVars);
                if (rs != null) {
                    // If several rows come back, each one overwrites the values, so the last row
                    // wins.
                    while (rs.next()) {
                        networkName = rs.getString("NETWORK_NAME");
                        
                        String goalStr = rs.getString("GOAL");
                        String dtpStr = rs.getString("DTP");
                        String notificationsStr = rs.getString("NOTIFICATIONS");
                        String failoverMethodStr = rs.getString("FAILOVER_METHOD");
                        String failoverTypeStr = rs.getString("FAILOVER_TYPE");
                        BigDecimal retries = rs.getBigDecimal("FAILOVER_RETRIES");
                        BigDecimal delay = rs.getBigDecimal("FAILOVER_DELAY");
                    
                        // The column text becomes part of a constant name, e.g. THROUGHPUT gives
                        // GOAL_THROUGHPUT. A value with no matching constant makes valueOf throw
                        // IllegalArgumentException.
                        if (goalStr != null) goalKeyword = Keyword.valueOf("GOAL_" + goalStr); 
                        // DTP is read as Y or not, notifications as YES or not; any other non-null
                        // text selects the false keyword.
                        if (dtpStr != null) dtpKeyword = (dtpStr.equals("Y") ? Keyword.DTP_TRUE : Keyword.DTP_FALSE);
                        if (notificationsStr != null) notificationsKeyword = (notificationsStr.equals("YES") ? Keyword.NOTIFICATIONS_TRUE : Keyword.NOTIFICATIONS_FALSE);
                        
                        if (failoverMethodStr != null) failoverMethodKeyword = Keyword.valueOf("FAILOVER_METHOD_" + failoverMethodStr); 
                        // The type is first checked against the constant names, so an unmatched
                        // value leaves the keyword null and the combo blank instead of throwing.
                        if (failoverTypeStr != null && java.util.Arrays.stream(Keyword.values()).anyMatch(k -> k.name().equals("FAILOVER_TYPE_" + failoverTypeStr))) failoverTypeKeyword = Keyword.valueOf("FAILOVER_TYPE_" + failoverTypeStr); 
                        // Any non-null failover column ticks the checkbox. For example, a row with
                        // only FAILOVER_RETRIES of 3 gives true and a retries value of 3, with
                        // method and type blank.
                        failoverSpecified =  (failoverMethodKeyword != null || failoverTypeKeyword != null || retries != null || delay != null);

                        if (failoverSpecified) {
                           if (retries != null) failoverRetries = retries.intValue();
                           if (delay != null) failoverDeplay = delay.intValue();
                        }                    
                    }                    
                }
            }
            catch (SQLException se) {
                // The failure is logged with the first stack frame as the message. The dialog is
                // still built from whatever values were set before the exception.
                Logger.getLogger(getClass().getName()).log(Level.WARNING, se.getStackTrace()[0].toString(), se);
            }
            finally {
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(conn);
            } 
        }
        
        ActionControl serviceNameControl = new TextBoxActionControl(SERVICE_NAME, DbaNavigatorResources.getString("SERVICE_NAME_LABEL"), serviceName);
        ActionControl networkNameControl = new TextBoxActionControl(NETWORK_NAME, DbaNavigatorResources.getString("NETWORK_NAME_LABEL"), networkName);
        // Each combo box starts with a blank entry meaning the parameter is left unset; getScript
        // skips any empty selection.
        ComboBoxActionControl goalControl = new ComboBoxActionControl(GOAL, DbaNavigatorResources.getString("GOAL_LABEL"), 
            new String[] {"", Keyword.GOAL_SERVICE_TIME.getLabel(), Keyword.GOAL_THROUGHPUT.getLabel(), Keyword.GOAL_NONE.getLabel()}, (goalKeyword != null ? goalKeyword.getLabel() : ""));
        ComboBoxActionControl dtpControl = new ComboBoxActionControl(DTP, DbaNavigatorResources.getString("DTP_LABEL"), 
            new String[] {"", Keyword.DTP_TRUE.getLabel(), Keyword.DTP_FALSE.getLabel()}, (dtpKeyword != null ? dtpKeyword.getLabel() : ""));
        ComboBoxActionControl notificationsControl = new ComboBoxActionControl(NOTIFICATIONS, DbaNavigatorResources.getString("NOTIFICATIONS_LABEL"), 
            new String[] {"", Keyword.NOTIFICATIONS_TRUE.getLabel(), Keyword.NOTIFICATIONS_FALSE.getLabel()}, (notificationsKeyword != null ? notificationsKeyword.getLabel() : ""));
        ActionControl failoverSpecifiedControl = new BooleanCheckBoxActionControl(FAILOVER_SPECIFIED, DbaNavigatorResources.getString("FAILOVER_SPECIFIED_LABEL"), failoverSpecified);
        ComboBoxActionControl failoverMethodControl = new ComboBoxActionControl(FAILOVER_METHOD, DbaNavigatorResources.getString("FAILOVER_METHOD_LABEL"), 
            new String[] {"", Keyword.FAILOVER_METHOD_NONE.getLabel(), Keyword.FAILOVER_METHOD_BASIC.getLabel()}, (failoverMethodKeyword != null ? failoverMethodKeyword.getLabel() : ""));
        ComboBoxActionControl failoverTypeControl = new ComboBoxActionControl(FAILOVER_TYPE, DbaNavigatorResources.getString("FAILOVER_TYPE_LABEL"), 
            new String[] {"", Keyword.FAILOVER_TYPE_NONE.getLabel(), Keyword.FAILOVER_TYPE_SESSION.getLabel(), Keyword.FAILOVER_TYPE_SELECT.getLabel(), Keyword.FAILOVER_TYPE_TRANSACTION.getLabel()}, (failoverTypeKeyword != null ? failoverTypeKeyword.getLabel() : ""));
        // Both spinners run from 0 to 100 in steps of 1, starting at the value read back or 0.
        SpinnerActionControl failoverRetriesControl = new SpinnerActionControl(FAILOVER_RETRIES, DbaNavigatorResources.getString("FAILOVER_RETRIES_LABEL"), failoverRetries, 0, 100, 1);
        SpinnerActionControl failoverDeplayControl = new SpinnerActionControl(FAILOVER_DELAY, DbaNavigatorResources.getString("FAILOVER_DELAY_LABEL"), failoverDeplay, 0, 100, 1);
        
        // When editing, the name and network name are fixed, because MODIFY_SERVICE is generated
        // with the name only and the network name is not passed.
        if (op == Operation.EDIT) {
            serviceNameControl.setEditable(false);
            networkNameControl.setEditable(false);
        }
        
        // Called once here so the initial enablement matches the loaded checkbox value, then again
        // from the listener on each change.
        setFailoverEnablement(failoverSpecifiedControl, failoverMethodControl, failoverTypeControl, failoverRetriesControl, failoverDeplayControl);
        
        failoverSpecifiedControl.addPropertyChangeListener(pe -> {
            setFailoverEnablement(failoverSpecifiedControl, failoverMethodControl, failoverTypeControl, failoverRetriesControl, failoverDeplayControl);
        });
        
        List<ActionControl> controls = new ArrayList<ActionControl>();
        controls.add(serviceNameControl);
        controls.add(networkNameControl);
        controls.add(goalControl);
        controls.add(dtpControl);
        controls.add(notificationsControl);
        controls.add(failoverSpecifiedControl);
        controls.add(failoverMethodControl);
        controls.add(failoverTypeControl);
        controls.add(failoverRetriesControl);
        controls.add(failoverDeplayControl);
        return controls;
    }
    
    @Override
    protected String getScript(Values values) {
        // Get all control values.
        String serviceName = values.get(SERVICE_NAME);
        String networkName = values.get(NETWORK_NAME);
        String goal = values.get(GOAL);
        String dtp = values.get(DTP);
        String notifications = values.get(NOTIFICATIONS);
        String failoverMethod = values.get(FAILOVER_METHOD);
        String failoverType = values.get(FAILOVER_TYPE);
        String failoverRetries = values.get(FAILOVER_RETRIES);
        String failoverDeplay = values.get(FAILOVER_DELAY);
        // Only the text true, ignoring case, counts as checked.
        boolean failoverSpecified = Boolean.parseBoolean(values.get(FAILOVER_SPECIFIED));
        
        // If any parameters have values, we'll need the variable declaration and parameters map.
        boolean declare = (!goal.isEmpty() || !dtp.isEmpty() || !notifications.isEmpty() ||
            (failoverSpecified && (!failoverMethod.isEmpty() || !failoverType.isEmpty() || !failoverRetries.isEmpty() || !failoverDeplay.isEmpty())));
        
        // Example: the goal is set to the throughput label, everything else is blank and failover
        // is unchecked. This gives DECLARE with params('goal') := DBMS_SERVICE.GOAL_THROUGHPUT,
        // followed by CREATE_SERVICE('name', 'network', params) for a create or
        // MODIFY_SERVICE('name', params) for an edit.
        StringBuilder stringBuilder = new StringBuilder();
        
        if (declare) {
            stringBuilder.append("DECLARE\n");
            stringBuilder.append("    params dbms_service.svc_parameter_array;\n");
        }
        stringBuilder.append("BEGIN\n");
        if (declare) {
            if (!goal.isEmpty()) stringBuilder.append("    params('goal') := ").append(Keyword.getCode(goal)).append(";\n");
            if (!dtp.isEmpty()) stringBuilder.append("    params('dtp') := ").append(Keyword.getCode(dtp)).append(";\n");
            if (!notifications.isEmpty()) stringBuilder.append("    params('aq_ha_notifications') := ").append(Keyword.getCode(notifications)).append(";\n");
            // Failover values are written only while the checkbox is ticked, so values left in the
            // disabled controls are ignored.
            if (failoverSpecified) {
                if (!failoverMethod.isEmpty()) stringBuilder.append("    params('failover_method') := ").append(Keyword.getCode(failoverMethod)).append(";\n");
                if (!failoverType.isEmpty()) stringBuilder.append("    params('failover_type') := ").append(Keyword.getCode(failoverType)).append(";\n");
                // Retries and delay are written as their raw text, unlike the combo values, which
                // go through Keyword.getCode.
                if (!failoverRetries.isEmpty()) stringBuilder.append("    params('failover_retries') := ").append(failoverRetries).append(";\n");
                if (!failoverDeplay.isEmpty()) stringBuilder.append("    params('failover_delay') := ").append(failoverDeplay).append(";\n");
            }
            // CREATE_NEW and CREATE_LIKE both create; only EDIT modifies an existing service.
            if (getOperation() != Operation.EDIT) {
                stringBuilder.append("    DBMS_SERVICE.CREATE_SERVICE('").append(serviceName).append("', '").append(networkName).append("', params);\n");
            }
            else {
                stringBuilder.append("    DBMS_SERVICE.MODIFY_SERVICE('").append(serviceName).append("', params);\n");
            }
        }
        else {
            // With no parameters, the block calls the two-argument create or the one-argument
            // modify and declares no variable.
            if (getOperation() != Operation.EDIT) {
                stringBuilder.append("    DBMS_SERVICE.CREATE_SERVICE('").append(serviceName).append("', '").append(networkName).append("');\n");
            }
            else {
                stringBuilder.append("    DBMS_SERVICE.MODIFY_SERVICE('").append(serviceName).append("');\n");
            }
        }
        stringBuilder.append("END;\n");
        return stringBuilder.toString();
    }
    
    private Operation getOperation() {
        // Throws IllegalArgumentException if the argument is not exactly one of the Operation
        // constant names.
        return Operation.valueOf(getArgs());
    }
    
    private void setFailoverEnablement(ActionControl failoverSpecifiedControl, ActionControl... dependentControls) {
        // Any value other than true, ignoring case, disables every dependent control.
        boolean enable = Boolean.parseBoolean(failoverSpecifiedControl.getValue().get());
        for (ActionControl actionControl : dependentControls) {
            actionControl.enableUI(enable);
        }
    }
}
