/*
 * A dialog for choosing a user or a proxy pair, showing which statements are audited for it and
 * which could be, and turning the user's changes into an AUDIT/NOAUDIT script. createControls
 * builds five controls and wires listeners so that changing the client type or the client reloads
 * the lists from the database. getInitialItems stores the currently audited set in _initialValues,
 * and getScript later compares the chosen list against it, so the lists must be loaded before a
 * script is built. Each database read locks the shared connection through Connections and unlocks
 * it in a finally block.
 */
package oracle.dbtools.raptor.dba.navigator.actions.auditsettings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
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
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SelectionActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class EditAuditedStatements extends ActionDialog {
    /**
     * Keys that name each control; getScript reads the submitted values by these same keys, and
     * reads the chosen list from SELECTIONS under "SELECTED_ITEMS".
     */
    private static final String CLIENT_TYPES = "CLIENT_TYPES";
    private static final String CLIENTS = "CLIENTS";
    private static final String EXEC_CONDS = "EXEC_CONDS";
    private static final String GRANULARITIES = "GRANULARITIES";
    private static final String SELECTIONS = "SELECTIONS";

    private ComboBoxActionControl _clientTypesCtl;
    private ComboBoxActionControl _clientsCtl;
    private ComboBoxActionControl _execCondsCtl;
    private ComboBoxActionControl _granularitiesCtl;
    private SelectionActionControl _selectionCtl;
    /**
     * The statements audited for the client when the lists were last loaded, replaced by every
     * getInitialItems call; while it is null, getScript returns an empty string.
     */
    private ArrayList<String> _initialValues;

    protected String getTitle() {
        return DbaNavigatorResources.getString("EDIT_AUDITED_STATEMENTS_TITLE");
    }

    protected List<ActionControl> createControls(final Connection connection) {
        _clientTypesCtl =
                new ComboBoxActionControl(CLIENT_TYPES, DbaNavigatorResources.getString("CLIENT_TYPE_LABEL"),
                                          toStringArray(getClientTypes()));
        // The client list depends on the client type currently shown, so the client type control
        // has to exist before this query runs.
        String [] clients = toStringArray(getClients(connection, _clientTypesCtl.getValue().get()));
        _clientsCtl =
                new ComboBoxActionControl(CLIENTS, DbaNavigatorResources.getString("CLIENT_NAME_LABEL"), clients);
        _execCondsCtl =
                new ComboBoxActionControl(EXEC_CONDS, DbaNavigatorResources.getString("EXEC_COND_LABEL"),
                                          toStringArray(getExecConditions()));
        _granularitiesCtl =
                new ComboBoxActionControl(GRANULARITIES,
                                          DbaNavigatorResources.getString("DML_AUDIT_GRANULARITY_LABEL"),
                                          toStringArray(getGranularities()));
        // getInitialItems reads the client type and client controls, so both must already be set.
        // getSourceItems calls getInitialItems again, so the audited set is queried twice and
        // _initialValues holds the second result.
        _selectionCtl =
                new SelectionActionControl(SELECTIONS, DbaNavigatorResources.getString("STATEMENTS_LABEL"), getInitialItems(connection),
                                           getSourceItems(connection));
        // With no client selected, the client, condition, granularity and statement controls start
        // disabled.
        enableControls();
        // A new client type changes everything below it, so the client list, the granularity
        // choices and both statement lists are rebuilt, then enablement is worked out again.
        _clientTypesCtl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                String[] items =
                    toStringArray(getClients(connection, _clientTypesCtl.getValue().get()));
                _clientsCtl.reset(items);

                // For a proxy, the granularity list shrinks to the single default item and is
                // locked, so getScript appends neither BY SESSION nor BY ACCESS for proxies.
                if (_clientTypesCtl.getValue().get().equals(DbaNavigatorResources.getString("PROXY_ITEM"))) {
                    _granularitiesCtl.reset(DbaNavigatorResources.getString("BY_DEFAULT_ITEM"));
                    _granularitiesCtl.setEditable(false);
                }
                else {
                    _granularitiesCtl.reset(toStringArray(getGranularities()));
                    _granularitiesCtl.setEditable(true);
                }

                _selectionCtl.resetListContents(getInitialItems(connection),
                                                getSourceItems(connection));
                enableControls();
            }
        });
        // The lists reload only when a client is selected; with no selection they keep their old
        // contents.
        _clientsCtl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (_clientsCtl.getNumSelections() > 0) {
                    _selectionCtl.resetListContents(getInitialItems(connection), getSourceItems(connection));
                    enableControls();
                }
            }
        });
        ArrayList<ActionControl> controls = new ArrayList<>();
        controls.add(_clientTypesCtl);
        controls.add(_clientsCtl);
        controls.add(_execCondsCtl);
        controls.add(_granularitiesCtl);
        controls.add(_selectionCtl);
        return controls;
    }

    /**
     * Copies the list into a new array of exactly its size, which is the form the combo box
     * constructors and reset take.
     */
    private String[] toStringArray(List<String> items) {
        String[] array = new String[items.size()];
        items.toArray(array);
        return array;
    }

    private List<String> getClientTypes() {
        ArrayList<String> items = new ArrayList<>();
        
        items.add(DbaNavigatorResources.getString("USER_ITEM"));
        items.add(DbaNavigatorResources.getString("PROXY_ITEM"));
        return items;
    }

    private List<String> getExecConditions() {
        List<String> items = new ArrayList<>();
        items.add(DbaNavigatorResources.getString("SUCCESS_OR_FAILURE_ITEM"));
        items.add(DbaNavigatorResources.getString("SUCCESS_ITEM"));
        items.add(DbaNavigatorResources.getString("FAILURE_ITEM"));
        return items;
    }

    private List<String> getGranularities() {
        List<String> items = new ArrayList<>();
        items.add(DbaNavigatorResources.getString("BY_DEFAULT_ITEM"));
        items.add(DbaNavigatorResources.getString("BY_SESSION_ITEM"));
        items.add(DbaNavigatorResources.getString("BY_ACCESS_ITEM"));
        return items;
    }

    /**
     * Runs the getUsers query when the type equals the USER_ITEM label, and the getProxies query
     * for any other label, collecting the NAME column. If the lock is not obtained or the query
     * fails, the list comes back empty. The SQLException is logged at WARNING, with its top stack
     * frame as the message.
     */
    private List<String> getClients(Connection connection, String clientType) {
        ArrayList<String> items = new ArrayList<>();

        if (Connections.getInstance().lock(connection)) {
            ResultSet resultSet = null;

            try {
                HashMap params = new HashMap();
                DBUtil util = DBUtil.getInstance(connection);
                util.setRaiseError(true);
                    
                if (clientType.equals(DbaNavigatorResources.getString("USER_ITEM"))) {
                    resultSet = util.executeOracleQuery(getQuery(connection, "getUsers"),
                                                        params);
                }
                else {
                    resultSet = util.executeOracleQuery(getQuery(connection, "getProxies"),
                                                        params);
                }

                if (null != resultSet) {
                    while (resultSet.next()) {
                        items.add(resultSet.getString("NAME"));
                    }
                }
            }
            catch (SQLException e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                           e.getStackTrace()[0].toString(),
                                                           e);
            }
            finally {
                DBUtil.closeResultSet(resultSet);
                // This runs only after a successful lock, so every lock taken here is released,
                // including after an exception.
                Connections.getInstance().unlock(connection);
            }
        }
        return items;
    }

    /**
     * Returns every auditable statement that is not already audited for the current client. For
     * example, if all statements are {A, B, C} and B is audited, the result is {A, C}. The
     * subtraction calls getInitialItems, which queries the database again and overwrites
     * _initialValues.
     */
    protected List<String> getSourceItems(Connection connection) {
        // get all auditable statements
        ArrayList<String> allStatements = new ArrayList<>();

        if (Connections.getInstance().lock(connection)) {
            ResultSet resultSet = null;

            try {
                HashMap params = new HashMap();
                DBUtil util = DBUtil.getInstance(connection);
                util.setRaiseError(true);
                    
                resultSet = util.executeOracleQuery(getQuery(connection,
                                                             "getAuditableStatements"),
                                                    params);

                if (null != resultSet) {
                    while (resultSet.next()) {
                        allStatements.add(resultSet.getString("NAME"));
                    }
                }
            }
            catch (SQLException e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                           e.getStackTrace()[0].toString(),
                                                           e);
            }
            finally {
                DBUtil.closeResultSet(resultSet);
                Connections.getInstance().unlock(connection);
            }
        }

        // subtract the statements currently being audited.
        allStatements.removeAll(getInitialItems(connection));
        return allStatements;
    }

    /**
     * Picks one of three queries from the two combo values and collects the AUDIT_OPTION column.
     * Both controls must already exist. An empty list results when the lock fails, the query
     * fails, or a proxy entry cannot be parsed.
     */
    protected List<String> getInitialItems(Connection connection) {
        String clientType = _clientTypesCtl.getValue().get();
        String client = _clientsCtl.getValue().get();

        // get the statements currently being audited for the client/proxy
        ArrayList<String> thisSet = new ArrayList<>();

        if (Connections.getInstance().lock(connection)) {
            ResultSet resultSet = null;

            try {
                HashMap params = new HashMap();
                DBUtil util = DBUtil.getInstance(connection);
                util.setRaiseError(true);
                    
                    if (clientType.equals(DbaNavigatorResources.getString("USER_ITEM"))) {
                        // The "*" user entry selects the system-wide query, which is run without a
                        // USERNAME parameter.
                        if (client.equals("*")) {
                            resultSet =
                                    util.executeOracleQuery(getQuery(connection,
                                                                     "getStatementsForSystem"),
                                                            params);
                        }
                        else {
                            params.put("USERNAME", client);
                            resultSet =
                                    util.executeOracleQuery(getQuery(connection,
                                                                     "getStatementsForUser"),
                                                            params);
                        }
                    }
                    else {
                        // Proxy entries have the form proxy(user). For example, "APP(U1)" gives
                        // proxyName "APP" and userName "U1", because the last character is taken
                        // to be the closing parenthesis. A user of "*" is bound as "ANY CLIENT".
                        // An entry with no "(" runs no query.
                        if (null != client) {
                            int indexOfLeftParen = client.indexOf('(');
                            if (indexOfLeftParen >= 0) {
                                String proxyName = client.substring(0, indexOfLeftParen);
                                String userName =
                                    client.substring(indexOfLeftParen + 1, client.length() -
                                                     1);
                                
                                if (userName.equals("*")) {
                                    userName = "ANY CLIENT";
                                }
                                params.put("USERNAME", userName);
                                params.put("PROXYNAME", proxyName);
                                resultSet =
                                        util.executeOracleQuery(getQuery(connection,
                                                                         "getStatementsForProxy"),
                                                                params);
                            }
                        }
                    }

                if (null != resultSet) {
                    while (resultSet.next()) {
                        thisSet.add(resultSet.getString("AUDIT_OPTION"));
                    }
                }
            }
            catch (SQLException e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                           e.getStackTrace()[0].toString(),
                                                           e);
                
            }
            finally {
                DBUtil.closeResultSet(resultSet);
                Connections.getInstance().unlock(connection);
            }
        }

        // This is set even when nothing was read, so a failed load makes every chosen statement
        // count as new in getScript.
        _initialValues = thisSet;
        return thisSet;
    }

    /**
     * Whether any client is selected controls all four dependent controls, including the client
     * combo itself.
     */
    private void enableControls() {
        boolean found = (_clientsCtl.getNumSelections() != 0);

        _clientsCtl.enableUI(found);
        _execCondsCtl.enableUI(found);
        _granularitiesCtl.enableUI(found);
        _selectionCtl.enableUI(found);
    }

    /**
     * Builds up to two statements by comparing _initialValues with the chosen list. Statements
     * that were dropped form a NOAUDIT statement, and added ones form an AUDIT statement. For
     * example, initial {A, B} and chosen {B, C} give "NOAUDIT\n    A" plus the BY clause and ";",
     * then "AUDIT\n    C" with its clauses and ";". An unchanged selection gives an empty string.
     */
    protected String getScript(Values values) {
        StringBuffer buffer = new StringBuffer();
        List<String> auditedNow = values.getList(SELECTIONS, "SELECTED_ITEMS");
        boolean first = true;

        if (null != _initialValues) {
            // first, we add any existing statements that are no longer desired
            for (String auditedBefore : _initialValues) {
                // Is this before auditable set in the current set?
                if (!auditedNow.contains(auditedBefore)) {
                    // No
                    if (first) {
                        // The first flag writes the keyword once, before the first item, and puts
                        // a comma and newline before each later item.
                        buffer.append("NOAUDIT\n    ");
                        first = false;
                    }
                    else {
                        buffer.append(",\n    ");
                    }
                    buffer.append(auditedBefore);
                }
            }

            String clientType = values.get(CLIENT_TYPES);
            String clientName = values.get(CLIENTS);
            String execCond;
            String granularity;

            // The NOAUDIT statement gets only the BY clause; granularity and WHENEVER options are
            // added to the AUDIT statement alone.
            if (!first) {
                // There is a NOAUDIT list to add
                addByUserOrProxy(buffer, clientType, clientName);
                buffer.append(";\n");
            }

            // now add any ADD statements
            first = true;

            for (String auditedNowString : auditedNow) {
                if (!_initialValues.contains(auditedNowString)) {
                    if (first) {
                        buffer.append("AUDIT\n    ");
                        first = false;
                    }
                    else {
                        buffer.append(",\n    ");
                    }
                    buffer.append(auditedNowString);
                }
            }

            if (!first) {
                // There is a AUDIT list
                addByUserOrProxy(buffer, clientType, clientName);
                granularity = values.get(GRANULARITIES);
                execCond = values.get(EXEC_CONDS);

                // The default granularity appends nothing, and the success-or-failure condition
                // also appends nothing, so only the non-default choices add a clause.
                if (granularity.equals(DbaNavigatorResources.getString("BY_SESSION_ITEM"))) {
                    buffer.append("\nBY SESSION");
                } else if (granularity.equals(DbaNavigatorResources.getString("BY_ACCESS_ITEM"))) {
                    buffer.append("\nBY ACCESS");
                }

                if (execCond.equals(DbaNavigatorResources.getString("SUCCESS_ITEM"))) {
                    buffer.append("\nWHENEVER SUCCESSFUL");
                }
                else if (execCond.equals(DbaNavigatorResources.getString("FAILURE_ITEM"))) {
                    buffer.append("\nWHENEVER NOT SUCCESSFUL");
                }

                buffer.append(";\n");
            }
        }

        return buffer.toString();
    }

    /**
     * Appends the BY clause for the target. A user of "*" adds nothing, so the statement is left
     * without a user. A named user gives BY "NAME". A proxy entry "APP(U1)" gives BY "APP" ON
     * BEHALF OF "U1", and "APP(*)" gives BY "APP" ON BEHALF OF ANY. The proxy entry is parsed the
     * same way as in getInitialItems.
     */
    private void addByUserOrProxy(StringBuffer buffer, String clientType, String clientName) {
        if (clientType.equals(DbaNavigatorResources.getString("USER_ITEM"))) {
            if (!clientName.equals("*")) {
                buffer.append("\nBY \"");
                buffer.append(clientName);
                buffer.append("\"");
            }
        }
        else {
            int indexOfLeftParen = clientName.indexOf('(');
            String proxyName = clientName.substring(0, indexOfLeftParen);
            String userName =
                clientName.substring(indexOfLeftParen + 1, clientName.length() - 1);
            String userNameQuoted;
            
            if (userName.equals("*")) {
                userNameQuoted = "ANY";
            }
            else {
                userNameQuoted = "\"" + userName + "\"";
            }
                                
            buffer.append("\nBY \"");
            buffer.append(proxyName);
            buffer.append("\" ON BEHALF OF ");
            buffer.append(userNameQuoted);
        }
    }
}
