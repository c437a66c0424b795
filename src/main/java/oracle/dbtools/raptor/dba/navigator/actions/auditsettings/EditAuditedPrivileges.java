/*
 * Builds a dialog for choosing a user or proxy client and editing which system privileges are
 * audited for it, then turns the edits into NOAUDIT and AUDIT statements. createControls fills
 * combo boxes and a two-list selection control from database queries, and its listeners reload the
 * client list and both privilege lists when the client type or client changes. getInitialItems
 * records the privileges currently audited for the chosen client in _initialValues, and getScript
 * compares that list with the final selection. Each query runs only while Connections holds a lock
 * on the connection, released in a finally block.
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

public class EditAuditedPrivileges
    extends ActionDialog {
  // Input values
  private static final String CLIENT_TYPES = "CLIENT_TYPES";
  /**
   * Each key identifies one control, and getScript reads that control's value back from
   * ActionDialog.Values under the same key.
   */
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
   * Holds the result of the most recent getInitialItems call and is replaced on every call;
   * getScript compares the final selection against it, and while it is null getScript returns an
   * empty script.
   */
  private ArrayList<String> _initialValues;

  public EditAuditedPrivileges() {
    super();
  }

  @Override
  protected String getTitle() {
    return(DbaNavigatorResources.getString("EDIT_AUDITED_PRIVILEGES_TITLE"));
  }
  
  @Override
  protected List<ActionControl> createControls(final Connection connection) {
    _clientTypesCtl = new ComboBoxActionControl(CLIENT_TYPES, DbaNavigatorResources.getString("CLIENT_TYPE_LABEL"),
                                                toStringArray(getClientTypes()));
    // The clients control is created after the client-type control because its list depends on the
    // current client type.
    _clientsCtl = new ComboBoxActionControl(CLIENTS, DbaNavigatorResources.getString("CLIENT_NAME_LABEL"),
                                            toStringArray(getClients(connection, _clientTypesCtl.getValue().get())));
    _execCondsCtl = new ComboBoxActionControl(EXEC_CONDS, DbaNavigatorResources.getString("EXEC_COND_LABEL"),
                                              toStringArray(getExecConditions()));
    _granularitiesCtl = new ComboBoxActionControl(GRANULARITIES, DbaNavigatorResources.getString("DML_AUDIT_GRANULARITY_LABEL"),
                                                  toStringArray(getGranularities()));
    // getInitialItems reads _clientTypesCtl and _clientsCtl, so both must exist before this line.
    _selectionCtl = new SelectionActionControl(SELECTIONS, DbaNavigatorResources.getString("PRIVILEGES_LABEL"),
                                               getInitialItems(connection), getSourceItems(connection));
    // Sets the initial enabled state: when the chosen type has no clients, the dependent controls
    // are disabled.
    enableControls();
    _clientTypesCtl.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        // The client list is reloaded first, because getInitialItems, called on the next line,
        // reads the newly selected client.
        _clientsCtl.reset(toStringArray(getClients(connection, _clientTypesCtl.getValue().get())));
        _selectionCtl.resetListContents(getInitialItems(connection), getSourceItems(connection));
        enableControls();
      }
    });
    _clientsCtl.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        // A proxy client pins granularity to the default entry and makes it non-editable, so
        // getScript appends no BY SESSION or BY ACCESS clause for proxies.
        if (_clientTypesCtl.getValue().get().equals(DbaNavigatorResources.getString("PROXY_ITEM"))) {
          _granularitiesCtl.reset(DbaNavigatorResources.getString("BY_DEFAULT_ITEM"));
          _granularitiesCtl.setEditable(false);
        }
        else {
          // A single entry means the list was pinned for a proxy, so the full list is restored;
          // otherwise the list is left alone and the user's choice is kept.
          if (_granularitiesCtl.getNumSelections() == 1) _granularitiesCtl.reset(toStringArray(getGranularities()));
          _granularitiesCtl.setEditable(true);
        }
        // Privilege lists are reloaded only when a client is selected, because getInitialItems
        // needs a client value to build its query.
        if (_clientsCtl.getNumSelections() > 0) {
          _selectionCtl.resetListContents(getInitialItems(connection), getSourceItems(connection));
        }
      }
    });
    ArrayList<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(_clientTypesCtl);
    controls.add(_clientsCtl);
    controls.add(_execCondsCtl);
    controls.add(_granularitiesCtl);
    controls.add(_selectionCtl);
    return(controls);
  }

  private String[] toStringArray(List<String> list) {
    String[] strings = new String[list.size()];
    list.toArray(strings);
    return(strings);
  }

  private List<String> getClientTypes() {
    ArrayList<String> clientTypes = new ArrayList<String>();
    clientTypes.add(DbaNavigatorResources.getString("USER_ITEM"));
    clientTypes.add(DbaNavigatorResources.getString("PROXY_ITEM"));
    return(clientTypes);
  }

  private List<String> getExecConditions() {
    ArrayList<String> execConds = new ArrayList<String>();
    execConds.add(DbaNavigatorResources.getString("SUCCESS_OR_FAILURE_ITEM"));
    execConds.add(DbaNavigatorResources.getString("SUCCESS_ITEM"));
    execConds.add(DbaNavigatorResources.getString("FAILURE_ITEM"));
    return(execConds);
  }

  private List<String> getGranularities() {
    ArrayList<String> execConds = new ArrayList<String>();
    execConds.add(DbaNavigatorResources.getString("BY_DEFAULT_ITEM"));
    execConds.add(DbaNavigatorResources.getString("BY_SESSION_ITEM"));
    execConds.add(DbaNavigatorResources.getString("BY_ACCESS_ITEM"));
    return(execConds);
  }

  /**
   * Runs the getUsers query when clientType is the user item and the getProxies query for any
   * other value, collecting the NAME column. Returns an empty list if the lock is not obtained or
   * the query raises SQLException.
   */
  private List<String> getClients(Connection connection, String clientType) {
    ArrayList<String> clients = new ArrayList<String>();
    if (Connections.getInstance().lock(connection)) {
      ResultSet resultSet = null;
      try {
        HashMap <String, Object> parameters = new HashMap<String, Object>();
        DBUtil dbUtil = DBUtil.getInstance(connection);
        // With raise-error set, query failures arrive as SQLException and are caught below.
        dbUtil.setRaiseError(true);
        if (clientType.equals(DbaNavigatorResources.getString("USER_ITEM"))) {
          resultSet = dbUtil.executeOracleQuery(getQuery(connection, "getUsers"), parameters);
        }
        else {
          resultSet = dbUtil.executeOracleQuery(getQuery(connection, "getProxies"), parameters);
        }
        if (resultSet != null) {
          while (resultSet.next()) {
            clients.add(resultSet.getString("NAME"));
          }
        }
      }
      catch (SQLException e) {
        // The top stack frame becomes the log message, and the full exception is attached.
        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
      finally {
        // Runs on success and failure alike, so the result set is closed and the connection lock
        // is always released once taken.
        DBUtil.closeResultSet(resultSet);
        Connections.getInstance().unlock(connection);
      }
    }
    return(clients);
  }

  /**
   * Returns every privilege from the getPrivileges query except those already audited for the
   * current client, so the two lists of the selection control never share an entry.
   */
  protected List<String> getSourceItems(Connection connection) {
    ArrayList<String> privs = new ArrayList<String>();
    if (Connections.getInstance().lock(connection)) {
      ResultSet resultSet = null;
      try {
        HashMap <String, Object> parameters = new HashMap<String, Object>();
        DBUtil dbUtil = DBUtil.getInstance(connection);
        dbUtil.setRaiseError(true);
        resultSet = dbUtil.executeOracleQuery(getQuery(connection, "getPrivileges"), parameters);
        if (resultSet != null) {
          while (resultSet.next()) {
            privs.add(resultSet.getString("NAME"));
          }
        }
      }
      catch (SQLException e) {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
      finally {
        DBUtil.closeResultSet(resultSet);
        Connections.getInstance().unlock(connection);
      }
    }
    // This runs a second getInitialItems query under its own lock, taken after the lock above has
    // been released. It also refreshes _initialValues as a side effect.
    privs.removeAll(getInitialItems(connection));
    return(privs);
  }

  /**
   * Picks a query from the current type and client. A user of "*" uses the system-wide query, and
   * a named user is passed as USERNAME. A proxy entry such as "APP(SCOTT)" is split into PROXYNAME
   * "APP" and USERNAME "SCOTT", while "APP(*)" sends USERNAME "ANY CLIENT". The PRIVILEGE column
   * is collected.
   */
  protected List<String> getInitialItems(Connection connection) {
    String clientType = _clientTypesCtl.getValue().get();
    String client = _clientsCtl.getValue().get();
    ArrayList<String> privs = new ArrayList<String>();
    if (Connections.getInstance().lock(connection)) {
      ResultSet resultSet = null;
      try {
        HashMap <String, Object> parameters = new HashMap<String, Object>();
        DBUtil dbUtil = DBUtil.getInstance(connection);
        dbUtil.setRaiseError(true);
        // Get the initial values.
        if (clientType.equals(DbaNavigatorResources.getString("USER_ITEM"))) {
          if (client.equals("*")) {
            resultSet = dbUtil.executeOracleQuery(getQuery(connection, "getPrivilegesForSystem"), parameters);
          }
          else {
            parameters.put("USERNAME", client);
            resultSet = dbUtil.executeOracleQuery(getQuery(connection, "getPrivilegesForUser"), parameters);
          }
        }
        else {
          // A null proxy entry, or one without '(', runs no query and yields an empty list.
          if (client != null) {
            int paren = client.indexOf('(');
            if (paren >= 0) {
              String proxyName = client.substring(0, paren);
              // This takes the text between '(' and the last character, which assumes the entry
              // ends with ')'.
              String userName = client.substring(paren + 1, client.length() - 1);
              if (userName.equals("*")) {
                userName = "ANY CLIENT";
              }
              parameters.put("USERNAME", userName);
              parameters.put("PROXYNAME", proxyName);
              resultSet = dbUtil.executeOracleQuery(getQuery(connection, "getPrivilegesForProxy"), parameters);
            }
          }
        }
        if (resultSet != null) {
          while (resultSet.next()) {
            privs.add(resultSet.getString("PRIVILEGE"));
          }
        }
      }
      catch (SQLException e) {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
      finally {
        DBUtil.closeResultSet(resultSet);
        Connections.getInstance().unlock(connection);
      }
    }
    // Stored so that getScript later compares against the list the user saw on screen.
    _initialValues = privs;
    return(privs);
  }
  
  private void enableControls() {
    // An empty client list disables every control except the client-type box, which stays usable
    // so another type can be picked.
    boolean enabled = (_clientsCtl.getNumSelections() != 0);
    _clientsCtl.enableUI(enabled);
    _execCondsCtl.enableUI(enabled);
    _granularitiesCtl.enableUI(enabled);
    _selectionCtl.enableUI(enabled);
  }
  
  @Override
  protected String getScript(ActionDialog.Values values) {
    StringBuffer script = new StringBuffer();
    List<String> selectedPrivs = values.getList(SELECTIONS, "SELECTED_ITEMS");
    if (_initialValues != null) {
      // newList marks the first entry of a statement, which gets the keyword; each later entry is
      // preceded by a comma instead.
      boolean newList = true;
      for (String priv : _initialValues) {
        if (!selectedPrivs.contains(priv)) {
          if (newList) {
            script.append("NOAUDIT\n    ");
            newList = false;
          }
          else {
            script.append(",\n    ");
          }
          script.append(priv);
        }
      }
      String clientType = values.get(CLIENT_TYPES);
      String client = values.get(CLIENTS);
      // The NOAUDIT statement gets only the client clause, never the granularity or condition
      // clauses.
      if (!newList) {
        addByUserOrProxy(script, clientType, client);
        script.append(";\n");
      }
      newList = true;
      for (String priv : selectedPrivs) {
        if (!_initialValues.contains(priv)) {
          if (newList) {
            script.append("AUDIT\n    ");
            newList = false;
          }
          else {
            script.append(",\n    ");
          }
          script.append(priv);
        }
      }
      if (!newList) {
        addByUserOrProxy(script, clientType, client);
        String granularity = values.get(GRANULARITIES);
        String execCond = values.get(EXEC_CONDS);
        // The default granularity and the success-or-failure condition append nothing.
        if (granularity.equals(DbaNavigatorResources.getString("BY_SESSION_ITEM"))) {
          script.append("\nBY SESSION");
        }
        else if (granularity.equals(DbaNavigatorResources.getString("BY_ACCESS_ITEM"))) {
          script.append("\nBY ACCESS");
        }
        if (execCond.equals(DbaNavigatorResources.getString("SUCCESS_ITEM"))) {
          script.append("\nWHENEVER SUCCESSFUL");
        }
        else if (execCond.equals(DbaNavigatorResources.getString("FAILURE_ITEM"))) {
          script.append("\nWHENEVER NOT SUCCESSFUL");
        }
        script.append(";\n");
      }
    }
    return(script.toString());
  }
  
  /**
   * Appends the client clause to the script. A user of "*" adds nothing, which keeps the statement
   * system-wide, and any other user adds BY "name". A proxy "APP(SCOTT)" adds BY "APP" ON BEHALF
   * OF "SCOTT", while "APP(*)" ends with ON BEHALF OF ANY.
   */
  private void addByUserOrProxy(StringBuffer script, String clientType, String client) {
    if (clientType.equals(DbaNavigatorResources.getString("USER_ITEM"))) {
      if (!client.equals("*")) {
        script.append("\nBY \"");
        script.append(client);
        script.append("\"");
      }
    }
    else {
      // Proxy entries are expected in the form proxy(user) here, matching the parsing in
      // getInitialItems.
      int paren = client.indexOf('(');
      String proxyName = client.substring(0, paren);
      String userName = client.substring(paren + 1, client.length() - 1);
      String onBehalfOf;
      if (userName.equals("*")) {
        onBehalfOf = "ANY";
      }
      else {
        onBehalfOf = "\"" + userName + "\"";
      }
      script.append("\nBY \"");
      script.append(proxyName);
      script.append("\" ON BEHALF OF ");
      script.append(onBehalfOf);
    }
  }
}
