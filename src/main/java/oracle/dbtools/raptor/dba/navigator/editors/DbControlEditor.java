/*
 * Provides an IDE editor tab that shows whether an Oracle instance is started, mounted or open,
 * and offers STARTUP, ALTER DATABASE and SHUTDOWN actions that fit that state. Each action or
 * status probe reads the connection's URL, user and password on the event thread, then runs as a
 * background RaptorTask over a SYSDBA connection. The task reports its result back through the
 * connect state and the status label. Every state change rebuilds the whole panel through refresh
 * and init, which reads _lastConnectState to choose which action rows to show. A shared
 * _closeCalled flag stops every handler and deferred update once the editor is closed.
 */
package oracle.dbtools.raptor.dba.navigator.editors;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.dba.navigator.DbaConnection;
import oracle.dbtools.raptor.dialogs.conn.ConnectionInfoPanel;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controls.WaitCursor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.Element;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.ClosureException;
import oracle.javatools.util.SwingClosure;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;

/**
 * Editor bound to one named connection; the panel is rebuilt from scratch on each state change
 * rather than updated in place, so shared widgets such as the Refresh button, the two labels and
 * the checkboxes are fields that get re-parented into each new layout.
 */
@SuppressWarnings("serial")
public class DbControlEditor extends Editor {
  /*
   * Passing SKIP as the status label leaves the previous message in place.
   * Used so that startup/shutdown/alter task messages are not overwritten.
   */
  private static String SKIP = "LEAVE_PREVIOUS_MESSAGE";

  /**
   * Help topic id, registered both on the Help button and on the outer panel each time the GUI is
   * handed out or cleared.
   */
  private String HELPTAG = "f1_dbanavmanagedatabase_html";
  private JPanel _jpOuter;

  /**
   * Starts as the empty text of both labels; the Shutdown button also resets it to "" before
   * starting a shutdown.
   */
  private String _status = "";
  /**
   * Set when the outer panel has been created or emptied, so the next getGUI call rebuilds its
   * contents; init clears it again.
   */
  private boolean _refreshGui = false;

  // password prompted for once, reset when the user refreshes
  private String _promptedPasswordThisImpression = null;

  /**
   * Command feedback line; text reaches it only through setStatusLabel, which trims it and honours
   * the SKIP sentinel.
   */
  private JLabel _statusLabel = new JLabel(_status);
  /**
   * Shows the overall instance state as the text of the current ConnectState, for example the
   * localized CONNECTING text or the bare constant name MOUNTED.
   */
  private JLabel _startedMountOpen = new JLabel(_status);

  /**
   * Kept as fields, not rebuilt per layout, so the Force and Restrict ticks survive each panel
   * rebuild until the user changes them.
   */
  private JCheckBox _forceCheckBox = new JCheckBox((String)DbaEditorArb.getString("FORCE_DATABASE_STARTUP"));
  private JCheckBox _restrictCheckBox = new JCheckBox((String)DbaEditorArb.getString("RESTRICT_ACCESS_TO_DATABASE"));
  private JTextField _pfileTextField = null;

  /**
   * Three-way answer to the OCI bequeath question: NOTSET means the user has not yet been asked
   * since the last Refresh, TRUE and FALSE record the answer.
   */
  enum Usedialog {
     NOTSET, TRUE, FALSE
  }

  private JButton _jbRefresh = new JButton((String)DbaEditorArb.getString("REFRESH"));
  /**
   * Offered alone in the action panel while a SHUTDOWN NORMAL is waiting; its handler cancels the
   * connection held in _shutdownNormalConn.
   */
  private JButton _jbCancel = new JButton((String)DbaEditorArb.getString("CANCEL_SHUTDOWN_NORMAL"));
  private JButton _jbHelp = new JButton((String)DbaEditorArb.getString("HELP"));

  /**
   * The connection blocked in a SHUTDOWN NORMAL, set and cleared only through the synchronized
   * helpers so the event thread can cancel it while the task thread waits.
   */
  OracleConnection _shutdownNormalConn = null;

  /**
   * Set once by close and never cleared; every listener, deferred runnable and rebuild checks it
   * first and does nothing afterwards.
   */
  private boolean _closeCalled = false;
  /**
   * Read and written through synchronized accessors because the task thread checks it while the
   * event thread may set it from the bequeath dialog.
   */
  Usedialog _tryBeqDialog = Usedialog.NOTSET;

  /**
   * State of the instance as last seen by this editor; the first six constants override toString
   * with localized text, while STARTED, MOUNTED and OPEN display their constant names.
   */
  private enum ConnectState {
     CONNECTING {
        public String toString() {
           return (String)DbaEditorArb.getString("CONNECTING");
        }
     },
     CANT_CONNECT {
        public String toString() {
           return (String)DbaEditorArb.getString("CANNOT_CONNECT");
        }
     },
     UNKNOWN {
        public String toString() {
           return (String)DbaEditorArb.getString("UNKNOWN");
        }
     },
     PROCESSING {
        public String toString() {
           return (String)DbaEditorArb.getString("PROCESSING");
        }
     },
     SHUTDOWNNORMAL {
        public String toString() {
           return (String)DbaEditorArb.getString("SHUTDOWN_NORMAL");
        }
     },
     INVALID_USERNAME_PASSWORD {
        public String toString() {
           return (String)DbaEditorArb.getString("INVALID_USERNAME_PASSWORD");
        }
     },
     /**
      * These three mirror the status values read from v$instance in getStatus.
      */
     STARTED, MOUNTED, OPEN
  };

  /**
   * Starts as UNKNOWN, for which getActionPanel shows every row: STARTUP, ALTER DATABASE with
   * MOUNT and OPEN, and SHUTDOWN.
   */
  private ConnectState _lastConnectState = ConnectState.UNKNOWN;

  /**
   * Qualified connection name used to look up connection properties and the tab and title text;
   * set by setContext and "" when no suitable node is selected.
   */
  String name = null;

  /*
   * The Database Control editor implementation.
   */
  public DbControlEditor() {
     // Refresh forgets the password prompted for earlier, the feedback text and the bequeath
     // answer, so the next status probe may prompt again and may ask the OCI question again.
     _jbRefresh.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
           if (_closeCalled) {
              return;
           }

           // First reset the password, forcing a new prompt
           _promptedPasswordThisImpression = null;

           // clear the status line
           setStatusLabel("");

           // reset flag
           setTryBeqDialog(Usedialog.NOTSET);

           // FALSE means the rebuild also starts a new status probe through getStatus.
           refresh(Boolean.FALSE);
        }
     });

     _jbHelp.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
           if (_jpOuter != null) {
              if (_closeCalled) {
                 return;
              }
              HelpSystem.getHelpSystem().showHelp(_jpOuter);
           }
        }
     });
     // Registers the same topic on the button so context help from the button and from the panel
     // lead to the same page.
     HelpSystem.getHelpSystem().registerTopic(_jbHelp, HELPTAG);

     // The Cancel button does not check _closeCalled; cancelling is harmless after close because
     // close has already tried the same cancel.
     _jbCancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
           cancelShutdownNormalConn();
        }
     });

     _startedMountOpen.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
     _statusLabel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

  }

  public void open() {
  }

  /**
   * Cancel runs before the flag is set, so a SHUTDOWN NORMAL still waiting on the task thread is
   * interrupted when the tab closes.
   */
  public void close() {
     cancelShutdownNormalConn();
     _closeCalled = true;
  }

  /*
   * Set the context.
   */
  public synchronized void setContext(Context context) {
     // The connection name comes from either kind of node, read from the context node or from a
     // single selected element; anything else gives "", for which no connection info is found.
     Element selection  = getSelection(context);
     if (selection instanceof DatabaseConnection) {
        name = ((DatabaseConnection)selection).getQualifiedConnectionName();
     } else if (selection instanceof DbControlNode) {
        name = ((DbControlNode)selection).getQualifiedConnectionName();
     } else {
        name = "";
     }
     // The base class receives the context after name is set, so tab and title lookups already see
     // the new connection.
     super.setContext(context);
  }

  /**
   * Falls back to the selection only when the context has no node, and only when exactly one
   * element is selected; zero or several selected elements give null.
   */
  private Element getSelection(Context context) {
     Object node = context.getNode();
     if (node == null) {
        Element[] selection = context.getSelection();
        if (selection != null && selection.length == 1) {
           node = selection[0];
        }
     }
     return (Element)node;
  }

  /*
   * Get the GUI which shows the Edit panel for the editor.
   */
  public Component getGUI() {
     // The panel is created lazily on first request and marked for a build; later calls return the
     // same panel, rebuilding it only after clear has emptied it.
     if (_jpOuter == null) {
        _jpOuter = new JPanel();
        _refreshGui = true;
     }

     // FALSE makes the first build also query the instance status.
     if (_refreshGui) {
        init(Boolean.FALSE);
        _refreshGui = false;
     }
     HelpSystem.getHelpSystem().registerTopic(_jpOuter, HELPTAG);
     return _jpOuter;
  }

  public void update(Object o, UpdateMessage message) {
  }

  /*
   * Clears the gui from the editor pane
   */
  public void clear() {
     // Only empties the panel and flags it for rebuild; nothing happens before getGUI has created
     // it.
     if (_jpOuter != null) {
        _jpOuter.removeAll();
        _jpOuter.revalidate();
        _jpOuter.repaint();
        _refreshGui = true;
        HelpSystem.getHelpSystem().registerTopic(_jpOuter, HELPTAG);
     }
  }

  /**
   * Lets background task listeners ask for a rebuild: the work runs at once when already on the
   * event thread, otherwise it is posted there. Any exception from the rebuild is swallowed, so a
   * failed refresh leaves the previous panel in place.
   */
  public void refreshLater(final Boolean skipGetStatus) {
     Runnable runnable = new Runnable() {
        public void run() {
           if (_closeCalled) {
              return;
           }
           try {
              if (_closeCalled) {
                 return;
              }
              refresh(skipGetStatus);
           } catch (Exception e) {
           }
        }
     };
     // Swing components must only be touched on the event dispatch thread, hence the check before
     // running.
     if (SwingUtilities.isEventDispatchThread())
        runnable.run();
     else
        SwingUtilities.invokeLater(runnable);
  }

  // Sets the connect state and the status label; refreshes unless skipGetStatus is TRUE.
  public void setStartedMountOpenAndRefresh(final ConnectState state, final Boolean skipGetStatus, final String label) {
     Runnable runnable = new Runnable() {
        public void run() {
           try {
              if (_closeCalled) {
                 return;
              }
              _lastConnectState = state;
              setStartedMountOpen(state);
              // better to show no message, make it blank
              if (label==null) {
                 setStatusLabel("");
              } else {
                 setStatusLabel(label);
              }
              // With skipGetStatus TRUE no extra rebuild happens here, though setStartedMountOpen
              // above has already rebuilt the panel once without querying.
              if (skipGetStatus.equals(Boolean.FALSE)) {
                 refresh(skipGetStatus);
              }
           } catch (Exception e) {
           }
        }
     };
     if (SwingUtilities.isEventDispatchThread())
        runnable.run();
     else
        SwingUtilities.invokeLater(runnable);
  }

  // started, mount, etc or CONNECTING, PROCESSING, etc
  public void setStartedMountOpen(final ConnectState state) {
     // Records the state, shows its text and rebuilds the panel without a new status query; the
     // Refresh button is greyed out while the state is CONNECTING, PROCESSING or SHUTDOWNNORMAL so
     // a second probe cannot start during a pending operation.
     Runnable runnable = new Runnable() {
        public void run() {
           try {
              if (_closeCalled) {
                 return;
              }
              _lastConnectState = state;
              _startedMountOpen.setText(state.toString());
              // For example a state of OPEN enables Refresh, while PROCESSING disables it until
              // the task's completion brings a new state.
              if (state.equals(ConnectState.CONNECTING) || state.equals(ConnectState.PROCESSING) || state.equals(ConnectState.SHUTDOWNNORMAL)) {
                 _jbRefresh.setEnabled(false);
              } else {
                 _jbRefresh.setEnabled(true);
              }
              // TRUE keeps the rebuild from calling getStatus, which itself calls this method, so
              // the two do not recurse into each other.
              refresh(Boolean.TRUE);
           } catch (Exception e) {
              return;
           }
        }};
     // Must be called on the event dispatch thread; from any other thread the runnable is never
     // run and only a SEVERE log entry with the current stack is written. Background code
     // therefore goes through setStartedMountOpenAndRefresh, which posts to the event thread
     // first.
     if (SwingUtilities.isEventDispatchThread())
        runnable.run();
     else
       try {
          throw new Exception("Error");
      } catch (Exception e) {
          Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
      }
  }

  public ConnectState getLastConnectState() {
     return _lastConnectState;
  }

  /**
   * Null is shown as an empty label; the SKIP sentinel leaves the current text unchanged; any
   * other text is shown, cut down if long. Like the other setters it runs at once on the event
   * thread and is posted otherwise.
   */
  public void setStatusLabel(final String newValue) {
     Runnable runnable = new Runnable() {
        public void run() {
           try {
              if (_closeCalled) {
                 return;
              }
              String str1 = newValue;
              if (str1 == null) {
                 str1 = "";
              }
              // keeps startup/shutdown/alter task messages from being overwritten by status
              if (str1.equals(SKIP)) {
                 return;
              }

              // Keeps the label from widening the layout: for example a 120-character error
              // message is shown as its first 80 characters.
              if (str1.length() > 81) {
                 str1 = str1.substring(0, 80);
              }
              _statusLabel.setText(str1);
           } catch (Exception e) {
           }
        }
     };

     if (SwingUtilities.isEventDispatchThread())
        runnable.run();
     else
        SwingUtilities.invokeLater(runnable);

  }

  /**
   * Package-visible read of the feedback text as currently displayed.
   */
  String getStatusLabel() {
     return (_statusLabel.getText());
  }

  /**
   * Builds the information panel and, through statusOut, passes the connect state it displays to
   * the caller so the action panel is built from the same snapshot. When skipGetStatus is FALSE a
   * background status probe starts here, which sets CONNECTING at once, so the snapshot is
   * CONNECTING until the probe's result rebuilds the panel.
   */
  private JPanel getInfoPanel(Boolean skipGetStatus, ConnectState[] statusOut) {
     JPanel jpInfo = new JPanel(new GridBagLayout());
     JPanel jpRefreshAndLabel = new JPanel(new GridBagLayout());
     jpRefreshAndLabel.add(_jbRefresh, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
           GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
     jpRefreshAndLabel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 0, 1, 1, 1, 0,
           GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
     jpInfo.add(jpRefreshAndLabel, new GridBagConstraints(0, 0, 3, 1, 1, 0, GridBagConstraints.NORTHWEST,
           GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

     JLabel statusLabelText = new JLabel((String)DbaEditorArb.getString("DATABASE_OVERALL_STATE"));
     statusLabelText.setHorizontalAlignment(SwingConstants.LEFT);

     jpInfo.add(statusLabelText, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
           GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
     // The probe may itself rebuild the editor, moving _jbRefresh into another panel, so the
     // Refresh row is put back below after this call.
     if (!skipGetStatus.equals(Boolean.TRUE)) {
        getStatus();
     }

     // Replaces the first Refresh row with a fresh one because Swing lets a component have only
     // one parent and the probe may have moved _jbRefresh elsewhere.
     jpInfo.remove(jpRefreshAndLabel);
     JPanel jpDbLabelAndRefresh = new JPanel(new GridBagLayout());
     jpDbLabelAndRefresh.add(_jbRefresh, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
           GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
     jpDbLabelAndRefresh.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 0, 1, 1, 1, 0,
           GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

     jpInfo.add(jpDbLabelAndRefresh, new GridBagConstraints(0, 0, 3, 1, 1, 0, GridBagConstraints.NORTHWEST,
           GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

     // Read after the optional probe so it reflects the CONNECTING state the probe sets.
     statusOut[0] = getLastConnectState();

     _startedMountOpen.setText(statusOut[0].toString());
     jpInfo.add(_startedMountOpen, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.CENTER,
           GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

     JPanel jpStatusLabel = new JPanel(new GridBagLayout());
     statusLabelText = new JLabel((String)DbaEditorArb.getString("COMMAND_FEEDBACK"));
     statusLabelText.setHorizontalAlignment(SwingConstants.LEFT);
     
     jpStatusLabel.add(statusLabelText, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
           GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
     jpStatusLabel.add(_statusLabel, new GridBagConstraints(1, 0, 1, 1, 1, 0,
           GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));

     jpInfo.add(jpStatusLabel, new GridBagConstraints(0, 2, 2, 1, 1, 0,
           GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
     jpInfo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
     return jpInfo;
  }

  /**
   * Chooses action rows from status[0]. For example OPEN gives only the SHUTDOWN row; MOUNTED
   * gives ALTER DATABASE OPEN, a separator, then SHUTDOWN; CANT_CONNECT gives only STARTUP with
   * its options. CONNECTING, PROCESSING and INVALID_USERNAME_PASSWORD give only an explanatory
   * line, and SHUTDOWNNORMAL gives only the Cancel button. addedSep records that a row already
   * exists so later sections start with a separator.
   */
  private JPanel getActionPanel(ConnectState[] status) {
     JPanel jpDatabaseActions = new JPanel(new GridBagLayout());

     int row = 0;
     boolean addedSep = false;

     // The message rows advance row and set addedSep so any later section would be separated from
     // them.
     if (status[0].equals(ConnectState.CONNECTING)) {
        jpDatabaseActions.add(new JLabel((String)DbaEditorArb.getString("STATUS_CONNECTING")), new GridBagConstraints(0, row, 3, 1, 1, 0,
              GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        addedSep = true;
        row++;
     } else if (status[0].equals(ConnectState.PROCESSING)) {
        jpDatabaseActions.add(new JLabel((String)DbaEditorArb.getString("STATUS_PROCESSING")), new GridBagConstraints(0, row, 3, 1, 1, 0,
              GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        addedSep = true;
        row++;
     }

     // while shutdown normal is running only a cancel button is offered
     else if (status[0].equals(ConnectState.SHUTDOWNNORMAL)) {
        jpDatabaseActions.add(_jbCancel, new GridBagConstraints(0, row, 2, 1, 0, 0, GridBagConstraints.NORTHWEST,
              GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
        jpDatabaseActions.add(Box.createHorizontalGlue(), new GridBagConstraints(2, row, 1, 1, 1, 0,
              GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
     } else if (status[0].equals(ConnectState.INVALID_USERNAME_PASSWORD)) {
        jpDatabaseActions.add(new JLabel((String)DbaEditorArb.getString("INVALID_USERNAME_PASSWORD_LONG")), new GridBagConstraints(0, row, 3, 1, 1, 0,
              GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        addedSep = true;
        row++;
     }

     // Startup is offered when the instance could not be reached or its state is unknown.
     if (status[0].equals(ConnectState.CANT_CONNECT) || status[0].equals(ConnectState.UNKNOWN)) { // startup
        final JComboBox sucomboBox = new JComboBox(new Object[]{"NOMOUNT", "MOUNT", "OPEN"});
        // Index 2 preselects OPEN, the fullest startup.
        sucomboBox.setSelectedIndex(2);

        JLabel jlDatabaseAction = new JLabel("STARTUP");
        jlDatabaseAction.setHorizontalAlignment(SwingConstants.LEFT);

        jpDatabaseActions.add(jlDatabaseAction, new GridBagConstraints(0, row, 1, 1, 1, 0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        jpDatabaseActions.add(sucomboBox, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        JButton jbStartup = null;

        jbStartup = new JButton((String)DbaEditorArb.getString("GO"));
        // The shared checkboxes are captured so the Go handler reads their ticks at click time,
        // not at build time.
        final JCheckBox forceDbStartup = _forceCheckBox;
        final JCheckBox accessDb = _restrictCheckBox;
        jbStartup.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent event) {
              if (_closeCalled) {
                 return;
              }

              // Clears the old feedback before the startup task writes its own messages.
              setStatusLabel(null);
              startup((String)sucomboBox.getSelectedItem(), forceDbStartup.isSelected(), accessDb.isSelected());
           }
        });

        jpDatabaseActions.add(jbStartup, new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // Offset below the STARTUP row for the next sub-row; grows by one when the pfile row is
        // added.
        int rowShift = 1;

        if (_pfileTextField != null) {
           JPanel jpPfile = new JPanel(new GridBagLayout());
           JLabel jlPfileName = new JLabel((String)DbaEditorArb.getString("PFILE"));
           jlPfileName.setHorizontalAlignment(SwingConstants.LEFT);

           jpPfile.add(jlPfileName, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                 GridBagConstraints.NONE, new Insets(5, 5, 0, 10), 0, 0));
           jpPfile.add(_pfileTextField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                 GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

           jpDatabaseActions.add(jpPfile, new GridBagConstraints(0, row + rowShift, 3, 1, 1, 0, GridBagConstraints.NORTHWEST,
                 GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
           rowShift++;
        }

         JPanel jpForceAndRestrict = new JPanel(new GridBagLayout());
         jpForceAndRestrict.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 0, 1, 1, 1, 0,
               GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
         jpForceAndRestrict.add(accessDb, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
               GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
         jpForceAndRestrict.add(forceDbStartup, new GridBagConstraints(2, 0, 1, 1, 0, 0,
               GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

         jpDatabaseActions.add(jpForceAndRestrict, new GridBagConstraints(0, row + rowShift, 3, 1, 1, 0,
               GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

         addedSep = true;
         // Worked case with row 0: STARTUP on row 0, checkboxes on row 1, and the next section
         // starts at row 2; with a pfile row the checkboxes move to row 2 and the next section
         // starts at row 3.
         row = row + rowShift + 1;
      }

      // ALTER DATABASE is offered only for states where a further step up exists: STARTED can only
      // mount, MOUNTED can only open, and UNKNOWN offers both.
      if (status[0].equals(ConnectState.STARTED) || status[0].equals(ConnectState.MOUNTED) || status[0].equals(ConnectState.UNKNOWN)) { //afterstartup
         if (addedSep) {
            JSeparator line = new JSeparator(SwingConstants.HORIZONTAL);
            line.setPreferredSize(new Dimension(200, 5));
            line.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
            line.setVisible(true);

            jpDatabaseActions.add(line, new GridBagConstraints(0, row, 3, 1, 1, 0, GridBagConstraints.CENTER,
                  GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            row++;
         }
         // Index into the item list: 0 for the single-item cases, 1 for UNKNOWN so OPEN is
         // preselected.
         int selected = 0;
         Object []items = null;
         if (status[0].equals(ConnectState.STARTED)) {
            items = new Object[]{"MOUNT"};
         } else if (status[0].equals(ConnectState.MOUNTED)) {
            items = new Object[]{"OPEN"};
         } else {
            items = new Object[]{"MOUNT", "OPEN"};
            selected = 1;
         }
         final JComboBox alterdbComboBox = new JComboBox(items);
         alterdbComboBox.setSelectedIndex(selected); 

         JLabel lbAlterDatabase = new JLabel("ALTER DATABASE");
         lbAlterDatabase.setHorizontalAlignment(SwingConstants.LEFT);

         jpDatabaseActions.add(lbAlterDatabase, new GridBagConstraints(0, row, 1, 1, 1, 0, GridBagConstraints.WEST,
               GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

         jpDatabaseActions.add(alterdbComboBox, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
               GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        JButton jbAlterDatabase = new JButton((String)DbaEditorArb.getString("GO"));
         jbAlterDatabase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
               if (_closeCalled) {
                  return;
               }
               setStatusLabel(null);
               // The selected item is appended to form the statement, for example "ALTER DATABASE
               // MOUNT".
               alterdb("ALTER DATABASE " + (String)alterdbComboBox.getSelectedItem());
            }
         });
         jpDatabaseActions.add(jbAlterDatabase, new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.WEST,
               GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
         addedSep = true;
         row++;
      }

      // Shutdown is offered for every state where an instance may be running, including UNKNOWN.
      if (status[0].equals(ConnectState.STARTED) || status[0].equals(ConnectState.MOUNTED) || status[0].equals(ConnectState.OPEN) || status[0].equals(ConnectState.UNKNOWN)) {
         if (addedSep) {
            JSeparator line = new JSeparator(SwingConstants.HORIZONTAL);
            line.setPreferredSize(new Dimension(200, 5));
            line.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
            line.setVisible(true);

            jpDatabaseActions.add(line, new GridBagConstraints(0, row, 3, 1, 1, 0, GridBagConstraints.CENTER,
                  GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            row++;
         }

         final JComboBox shutdowncomboBox = new JComboBox(new Object[]{"ABORT", "IMMEDIATE", "NORMAL", "TRANSACTIONAL", "TRANSACTIONAL LOCAL"});

         // Index 1 preselects IMMEDIATE.
         shutdowncomboBox.setSelectedIndex(1);

         JLabel jlDatabaseAction = new JLabel("SHUTDOWN");
         jlDatabaseAction.setHorizontalAlignment(SwingConstants.LEFT);

         jpDatabaseActions.add(jlDatabaseAction, new GridBagConstraints(0, row, 1, 1, 1, 0, GridBagConstraints.WEST,
               GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

         jpDatabaseActions.add(shutdowncomboBox, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
               GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

         JButton jbShutdown = new JButton((String)DbaEditorArb.getString("GO"));
         jbShutdown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
               if (_closeCalled) {
                  return;
               }
               setStatusLabel(null);
               _status = "";
               shutdown((String) shutdowncomboBox.getSelectedItem());
            }
         });
         jpDatabaseActions.add(jbShutdown, new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.WEST,
               GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      }
      jpDatabaseActions.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
      return jpDatabaseActions;
  }

  // Builds the editor contents
  private void init(Boolean skipGetStatus) {
     // Builds the information and action panels into the outer panel; does nothing after close.
     if (_closeCalled) {
        return;
     }
     // One-element array used as an out parameter so getInfoPanel can return the state it
     // displayed alongside the panel.
     ConnectState[] connectState = new ConnectState[]{null};

     if (_jpOuter == null) {
        _jpOuter = new JPanel();
     }
     clear();
     _jpOuter.setLayout(new GridBagLayout());

     JPanel instanceActionsPanel = new JPanel();
     instanceActionsPanel.setLayout(new GridBagLayout());
     // Built before the outer panel is laid out because it may start a status probe that itself
     // rebuilds the editor.
     JPanel infoPanel = getInfoPanel(skipGetStatus, connectState);

     if (_jpOuter == null) {
        _jpOuter = new JPanel();
     }

     // Cleared again after getInfoPanel, because a status probe started there can rebuild and fill
     // the outer panel in a nested refresh; clearing here keeps only this build's content.
     clear();

     // outer Panel has layout manager set and that is it. shouldn't change
     _jpOuter.setLayout(new GridBagLayout());

     JPanel contentPanel = new JPanel();
     contentPanel.setLayout(new GridBagLayout());

     // Information label
     Label infoLabel = new Label((String)DbaEditorArb.getString("INFORMATION"));
     contentPanel.add(infoLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
           GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

     // Information text panel
     contentPanel.add(infoPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
           GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

     // "Wizards" description label
     Label wizardsLabel = new Label((String)DbaEditorArb.getString("ACTIONS"));

     contentPanel.add(wizardsLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
           GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

     // Wizards panel
     JPanel wizardsPanel = getActionPanel(connectState);
     contentPanel.add(wizardsPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
           GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

     // Panel for help button
     JPanel helpPanel = new JPanel();
     helpPanel.setLayout(new GridBagLayout());
     helpPanel.add(_jbHelp, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
           GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
     helpPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0,
           GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

     contentPanel.add(helpPanel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
           GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

     // Padding panel
     contentPanel.add(Box.createVerticalGlue(), new GridBagConstraints(0, 5, 1, 1, 0, 1.0, GridBagConstraints.NORTHWEST,
           GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
     contentPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(2, 0, 1, 1, 1.0, 0,
           GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

     _jpOuter.add(contentPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
           GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
     _jpOuter.add(Box.createVerticalGlue(), new GridBagConstraints(0, 1, 1, 1, 0, 1.0, GridBagConstraints.NORTHWEST,
           GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
     _jpOuter.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0,
           GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

     infoPanel.validate();
     wizardsPanel.validate();

     infoPanel.setVisible(true);
     wizardsPanel.setVisible(true);
     contentPanel.validate();
     _jpOuter.validate();
     contentPanel.setVisible(true);
     _jpOuter.setVisible(true);
     // Marks the panel as current, so the next getGUI call returns it without another build.
     _refreshGui = Boolean.FALSE;
  }

  /*
   * Refresh editor.
   */
  public void refresh(Boolean skipGetStatus) {
     if (_closeCalled) {
        return;
     }

     // Clearing first flags a rebuild; init then clears that flag when it finishes.
     clear();
     init(skipGetStatus);
     //use the editor manager to request the focus
     reqFocus();
  }

  /*
   * Get connection properties for connecting in the event thread
   */
  String[] getEventThreadProperties() {
     // Reads the URL, user and password stored for the connection; these reads happen on the
     // calling thread, and the array is then handed to a background task.
     Properties connInfo = Connections.getInstance().getConnectionInfo(name);

     String url = (String) connInfo.getProperty("customUrl");
     String user = (String) connInfo.getProperty("user");
     String pass = (String) connInfo.getProperty("password");

     // NO PASSWORD. NEED TO PROMPT
     if (pass == null) {
        // Prompts at most once between Refreshes: the answer, even if null, is reused by later
        // actions until the Refresh button resets it.
        if (_promptedPasswordThisImpression == null) {
           _promptedPasswordThisImpression = passwordGetPassword(user);
        }
        pass = _promptedPasswordThisImpression;
     }

     // A null password means the prompt was cancelled or failed; the state becomes CANT_CONNECT
     // and callers see null in slot 2 and stop.
     if (pass == null) {
        setStatusLabel((String)DbaEditorArb.getString("NO_PASSWORD"));
        setStartedMountOpen(ConnectState.CANT_CONNECT);
     }

     return new String[]{url, user, pass};
  }

  // returns null if the OCI bequeath connection is not to be tried
  private OracleConnection commonCodeGetConnectionImpl(String[] properties, boolean prelimPrivilegedConnection, boolean useJDBCOCIManagedConnection) throws SQLException {
     // Slots follow getEventThreadProperties: 0 is the URL, 1 the user, 2 the password.
     String url = properties[0];
     String user = properties[1];
     String pass = properties[2];

     OracleDataSource ds = new OracleDataSource();
     Properties cp = new Properties();
     // Every connection logs on with SYSDBA, the internal_logon role needed for startup, shutdown
     // and ALTER DATABASE.
     cp.setProperty("user", user);
     cp.setProperty("password", pass);
     //RAW CONTROL
     cp.setProperty("internal_logon", "sysdba");
     //ATTACH CONTROL
     if (prelimPrivilegedConnection) {
        // prelim_auth asks for a preliminary connection, which the startup path uses to reach an
        // instance that is not yet started.
        cp.setProperty("prelim_auth", "true");
     }
     ds.setConnectionProperties(cp);

     if (useJDBCOCIManagedConnection) {
        // When the stored URL is already the OCI bequeath URL there is nothing different to try,
        // so null tells the caller to give up on the fallback.
        if (url.equals("jdbc:oracle:oci8:@")) {
           return null;
        }

        final Runnable tryBeqRunnable = new Runnable() {
           public void run() {
              // The user is asked once; a response of 1 records TRUE, 0 records FALSE, and any
              // other response leaves NOTSET so the question is asked again next time.
              if (getTryBeqDialog().equals(Usedialog.NOTSET)) {
                 int responce = MessageDialog.confirmOrCancel(Ide.getMainWindow(), (String)DbaEditorArb.getString("USE_BEQ_MESSAGE"), (String)DbaEditorArb.getString("USE_BEQ_TITLE"), (String) null, true);

                 if (responce == 1) {
                    setTryBeqDialog(Usedialog.TRUE);
                 } else if (responce == 0) {
                    setTryBeqDialog(Usedialog.FALSE);
                 }
              }
           }
        };

        // RESOLVE DIALOG.
        if (SwingUtilities.isEventDispatchThread()) {
           tryBeqRunnable.run();
        } else {
           try {
              // Off the event thread the dialog is shown synchronously on that thread so the
              // answer is known before continuing; an interrupt or a failure in the dialog is
              // logged and leaves the answer as it was.
              if (getTryBeqDialog().equals(Usedialog.NOTSET))
                 SwingUtilities.invokeAndWait(tryBeqRunnable);

           } catch (InterruptedException e) {
              Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
           } catch (InvocationTargetException e) {
              Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
           }
        }

        // Anything other than an explicit TRUE answer, including NOTSET after a cancelled dialog,
        // returns null so the caller rethrows the original error.
        if (!getTryBeqDialog().equals(Usedialog.TRUE)) {
           return null;
        }
        // The bequeath URL replaces the stored URL but keeps the same user, password and logon
        // properties.
        ds.setURL("jdbc:oracle:oci8:@");
     } else {
        ds.setURL(url);
     }

     OracleConnection conn = null;
     try {
        conn = (OracleConnection)ds.getConnection();
        return conn;

     } catch (UnsatisfiedLinkError e) {
        // An OCI library that cannot be loaded surfaces as UnsatisfiedLinkError; wrapping it lets
        // callers handle it as an ordinary SQL failure.
        throw new SQLException(e);
     }
  }

  /**
   * Tries the stored URL first, and only on failure falls back to the OCI bequeath URL. Returns a
   * connection or throws; it does not return null.
   */
  private OracleConnection commonCodeGetConnection(String[] properties, boolean prelimPrivilegedConnection) throws SQLException {
     OracleConnection conn = null;
     try {
        boolean useJDBCOCIManagedConnection = false;
        conn = commonCodeGetConnectionImpl(properties, prelimPrivilegedConnection, useJDBCOCIManagedConnection);
     } catch (SQLException e) {

        // Messages starting with ora-01017 are rethrown at once, since the same credentials would
        // fail over OCI as well.
        if (e.getMessage().toLowerCase().startsWith("ora-01017")) {
           throw e;
        }

        // Any other failure leads to a second attempt over OCI, which may ask the user first; an
        // exception from that attempt propagates instead of the original one.
        boolean useJDBCOCIManagedConnection = true;
        conn = commonCodeGetConnectionImpl(properties, prelimPrivilegedConnection, useJDBCOCIManagedConnection);

        // Null means OCI was not tried, so the caller sees the first attempt's error.
        if (conn == null) {
           throw e;
        }
     }
     return conn;
  }

  /**
   * Runs on the event thread to gather credentials, then queues a background task that starts the
   * instance and moves it to the chosen level. NOMOUNT stops after the instance starts, MOUNT adds
   * ALTER DATABASE MOUNT, and OPEN adds both MOUNT and OPEN. The task's listener refreshes the
   * editor whether the task finishes or fails.
   */
  private void startup(final String option, final boolean isForce, final boolean isRestrict) {
     try {
        setStatusLabel((String)DbaEditorArb.format("BEGINNING", "STARTUP " + option));
        // get properties
        final String eventThreadProperties[] = getEventThreadProperties();

        // A null password ends the action here; getEventThreadProperties has already set
        // CANT_CONNECT and the feedback text.
        if (eventThreadProperties[2] == null) {
           return;
        }

        RaptorTask rt = null;
        // PROCESSING disables Refresh and replaces the actions with a processing message until the
        // task's refresh.
        setStartedMountOpen(ConnectState.PROCESSING);
        rt = new RaptorTask("STARTUP", true, IRaptorTaskRunMode.NO_GUI) {
           protected Object doWork() throws TaskException {
              OracleConnection conn = null;
              OracleConnection startupConn = null;

              Statement statement = null;
              try {
                 // With both Force and Restrict ticked the running instance is first aborted,
                 // because the restricted startup below would not force a restart on its own.
                 if (isForce && isRestrict) {
                    conn = commonCodeGetConnection(eventThreadProperties, true);
                    conn.shutdown(OracleConnection.DatabaseShutdownMode.ABORT);
                    conn.close();
                 }
                 // Startup needs the preliminary connection; the mode is FORCE when only Force is
                 // ticked, RESTRICT whenever Restrict is ticked, otherwise NO_RESTRICTION.
                 conn = commonCodeGetConnection(eventThreadProperties, true);
                 if (isForce && !isRestrict) {
                    conn.startup(OracleConnection.DatabaseStartupMode.FORCE);
                 } else if (isRestrict) {
                    conn.startup(OracleConnection.DatabaseStartupMode.RESTRICT);
                 } else {
                    conn.startup(OracleConnection.DatabaseStartupMode.NO_RESTRICTION);
                 }
                 conn.close();

                 // After startup a normal SYSDBA connection is opened to run the ALTER DATABASE
                 // steps.
                 startupConn = commonCodeGetConnection(eventThreadProperties, false);
                 statement = startupConn.createStatement();

                 // MOUNT is issued for both MOUNT and OPEN, since a database must be mounted
                 // before it can be opened.
                 if (option.equals("MOUNT") || option.equals("OPEN")) {
                    statement.executeUpdate("ALTER DATABASE MOUNT");
                 }
                 if (option.equals("OPEN")) {
                    statement.executeUpdate("ALTER DATABASE OPEN");
                 }

                 statement.close();
                 startupConn.close();
                 // Reaches the event thread through setStatusLabel, which posts the update when
                 // called from this task thread.
                 setStatusLabel((String)DbaEditorArb.format("SUCCEEDED", "STARTUP"));

              } catch (Exception e1) {
                 // The error text is shown and rethrown as a TaskException so the task manager
                 // treats the run as failed and calls taskFailed.
                 setStatusLabel("STARTUP: " + e1.getLocalizedMessage());
                 throw new TaskException(e1);
              } finally {
                 // Closing again here covers paths where an exception skipped the closes above;
                 // errors from closing are ignored.
                 if (statement != null) {
                    try {
                       statement.close();
                    } catch (SQLException e) {
                    }
                 }
                 if (conn != null) {
                    try {
                       conn.close();
                    } catch (SQLException e) {
                    }
                 }
                 if (startupConn != null) {
                    try {
                      startupConn.close();
                    } catch (SQLException e) {
                    }
                 }
              }
              return null;
           };
        };

        // Both outcomes request a full refresh with a status query, so the panel shows the
        // instance's new state.
        rt.getDescriptor().addListener(new RaptorTaskAdapter() {
           public void taskFinished(RaptorTaskEvent theEvent) {
              // request a refresh
              refreshLater(Boolean.FALSE);
           }

           public void taskFailed(RaptorTaskEvent theEvent) {
              // request a refresh
              refreshLater(Boolean.FALSE);
           }
        });

        // These tasks cannot be cancelled through the task manager; a SHUTDOWN NORMAL is cancelled
        // only through the editor's own Cancel button.
        rt.setCancellable(false);
        RaptorTaskManager.getInstance().addTask(rt);
     } catch (Exception e) {
        setStatusLabel("STARTUP: " + e.getLocalizedMessage());
        ExceptionHandler.handleException(e);
     }
  }

  /**
   * Runs one ALTER DATABASE statement, built by the action panel, as a background task over a
   * normal SYSDBA connection, then refreshes with a new status query on finish or failure.
   */
  private void alterdb(final String alterdb) {
     try {
        setStatusLabel((String)DbaEditorArb.format("BEGINNING", alterdb));
        // get properties
        final String eventThreadProperties[] = getEventThreadProperties();

        if (eventThreadProperties[2] == null) {
           return;
        }

        RaptorTask rt = null;
        // Set before queueing so the panel stops offering actions while the statement runs.
        setStartedMountOpen(ConnectState.PROCESSING);
        rt = new RaptorTask("ALTER DATABASE", true, IRaptorTaskRunMode.NO_GUI) {
           protected Object doWork() throws TaskException {
              OracleConnection alterDbConn = null;
              Statement statement = null;
              try {
                 // FALSE asks for a normal, not preliminary, connection since the instance is
                 // already started.
                 alterDbConn = commonCodeGetConnection(eventThreadProperties, false);
                 statement = alterDbConn.createStatement();
                 statement.executeUpdate(alterdb);
                 statement.close();
                 alterDbConn.close();

                 setStatusLabel((String)DbaEditorArb.format("SUCCEEDED", alterdb));
              } catch (Exception e1) {
                 setStatusLabel("ALTER DATABASE: " + e1.getLocalizedMessage());
                 throw new TaskException(e1);
              } finally {
                 if (statement != null) {
                    try {
                       statement.close();
                    } catch (SQLException e) {
                    }
                 }
                 if (alterDbConn != null) {
                    try {
                      alterDbConn.close();
                    } catch (SQLException e) {
                    }
                 }
              }
              return null;
           };
        };

        rt.getDescriptor().addListener(new RaptorTaskAdapter() {
           public void taskFinished(RaptorTaskEvent theEvent) {
              // request a refresh
              refreshLater(Boolean.FALSE);
           }

           public void taskFailed(RaptorTaskEvent theEvent) {
              // request a refresh
              refreshLater(Boolean.FALSE);
           }
        });

        rt.setCancellable(false);
        RaptorTaskManager.getInstance().addTask(rt);
     } catch (Exception e) {
        setStatusLabel(alterdb + ": " + e.getLocalizedMessage());
        ExceptionHandler.handleException(e);
     }
  }

  /**
   * Queues a background shutdown in the chosen mode, then, for a normal completion, closes and
   * dismounts the database as needed before the final shutdown call. SHUTDOWN NORMAL goes through
   * AllowkillMe so the user can cancel the wait. The editor refreshes with a status query
   * afterwards.
   */
  private void shutdown(final String option) {
     try {
        setStatusLabel((String)DbaEditorArb.format("BEGINNING", "SHUTDOWN " + option));
        // get properties
        final String eventThreadProperties[] = getEventThreadProperties();

        if (eventThreadProperties[2] == null) {
           return;
        }

        RaptorTask rt = null;
        setStartedMountOpen(ConnectState.PROCESSING);
        rt = new RaptorTask("SHUTDOWN", true, IRaptorTaskRunMode.NO_GUI) {
           protected Object doWork() throws TaskException {
              OracleConnection conn = null;
              Statement statement = null;
              try {
                 // A normal SYSDBA connection is used, because the shutdown sequence below also
                 // runs queries and ALTER DATABASE on it.
                 conn = commonCodeGetConnection(eventThreadProperties, false);

                 // SHUTDOWN NORMAL handled separately
                 HashMap<String, OracleConnection.DatabaseShutdownMode> dbTypeMap = new HashMap<String, OracleConnection.DatabaseShutdownMode>();
                 // Maps each combo box item to the driver's shutdown mode; NORMAL maps to CONNECT,
                 // which waits for users to disconnect.
                 dbTypeMap.put("ABORT", OracleConnection.DatabaseShutdownMode.ABORT);
                 dbTypeMap.put("IMMEDIATE", OracleConnection.DatabaseShutdownMode.IMMEDIATE);
                 dbTypeMap.put("NORMAL", OracleConnection.DatabaseShutdownMode.CONNECT);
                 dbTypeMap.put("TRANSACTIONAL", OracleConnection.DatabaseShutdownMode.TRANSACTIONAL);
                 dbTypeMap.put("TRANSACTIONAL LOCAL", OracleConnection.DatabaseShutdownMode.TRANSACTIONAL_LOCAL);

                 // Shows the waiting message before the possibly long NORMAL shutdown starts.
                 if (option.toUpperCase().equals("NORMAL")) {
                    setStatusLabel((String)DbaEditorArb.getString("SHUTDOWN_NORMAL"));
                 }

                 // NORMAL is routed through AllowkillMe so the blocking call can be cancelled;
                 // every other known mode calls shutdown directly.
                 if (dbTypeMap.get(option) != null) {
                    if (option.equals("NORMAL")) {
                       AllowkillMe(conn);
                    } else {
                       conn.shutdown(dbTypeMap.get(option));
                    }
                 } else {
                    // An option not in the map falls back to IMMEDIATE.
                    conn.shutdown(dbTypeMap.get("IMMEDIATE"));
                 }

                 if (option != "ABORT") {
                    statement = conn.createStatement();

                    ResultSet rs1 = null;
                    try {
                       rs1 = statement.executeQuery("select status from v$instance");

                       if (rs1.next()) {
                          String status = rs1.getString(1).toUpperCase();

                          // Worked cases: status OPEN leads to CLOSE NORMAL, then DISMOUNT, then
                          // the final shutdown; MOUNTED skips the close and only dismounts;
                          // STARTED goes straight to the final shutdown.
                          if (!status.equals("STARTED") && !status.equals("MOUNTED")) {
                             statement.close();
                             statement = conn.createStatement();
                             statement.executeUpdate("ALTER DATABASE CLOSE NORMAL");
                          }
                          // For OPEN this runs on the fresh statement created for the close, for
                          // MOUNTED on the original statement.
                          if (!status.equals("STARTED")) {
                             statement.executeUpdate("ALTER DATABASE DISMOUNT");
                          }
                       }

                    } finally {
                       if (rs1 != null) {
                          try {
                             rs1.close();
                          } catch (SQLException e) {
                          }
                       }
                    }
                    statement.close();
                    // FINAL completes the shutdown once the database is closed and dismounted.
                    conn.shutdown(OracleConnection.DatabaseShutdownMode.FINAL);
                 }
                 conn.close();

                 setStatusLabel((String)DbaEditorArb.format("SUCCEEDED", "SHUTDOWN"));
              } catch (Exception e1) {
                 setStatusLabel("SHUTDOWN: " + e1.getLocalizedMessage());
                 throw new TaskException(e1);
              } finally {
                 if (statement != null) {
                    try {
                       statement.close();
                    } catch (SQLException e) {
                    }
                 }
                 if (conn != null) {
                    try {
                       conn.close();
                    } catch (SQLException e) {
                    }
                 }
              }
              return null;
           };
        };

        // The refresh after shutdown re-probes, usually landing on CANT_CONNECT so STARTUP is
        // offered again.
        rt.getDescriptor().addListener(new RaptorTaskAdapter() {
           public void taskFinished(RaptorTaskEvent theEvent) {
              // request a refresh
              refreshLater(Boolean.FALSE);
           }

           public void taskFailed(RaptorTaskEvent theEvent) {
              // request a refresh
              refreshLater(Boolean.FALSE);
           }
        });

        rt.setCancellable(false);
        RaptorTaskManager.getInstance().addTask(rt);
     } catch (Exception e) {
        setStatusLabel("SHUTDOWN: " + e.getLocalizedMessage());
        ExceptionHandler.handleException(e);
     }
  }

  /**
   * Publishes the connection so Cancel or close can interrupt it, shows the cancel-only panel,
   * then blocks in the CONNECT shutdown until users have disconnected or the call is cancelled.
   * The finally block always clears the connection and returns the panel to PROCESSING, even when
   * a cancel ends the call with an SQLException that then reaches shutdown's error handling.
   */
  private void AllowkillMe(OracleConnection conn) throws SQLException {
     try {
        setShutdownNormalConn(conn);
        setStartedMountOpenAndRefresh(ConnectState.SHUTDOWNNORMAL, Boolean.TRUE, (String)DbaEditorArb.getString("SHUTDOWN_NORMAL"));
        // Runs on the task thread and blocks; the event thread stays free so the Cancel button can
        // respond.
        conn.shutdown(OracleConnection.DatabaseShutdownMode.CONNECT);
        tearDownShutdownNormalConn();

     } finally {
        // Cleared before showing PROCESSING so a late Cancel click finds no connection to cancel.
        tearDownShutdownNormalConn();
        setStartedMountOpenAndRefresh(ConnectState.PROCESSING, Boolean.TRUE, (String)DbaEditorArb.getString("SHUTDOWN_NORMAL"));
     }
  }

  /**
   * Starts a background probe of the instance status and reports the result only through
   * setStartedMountOpenAndRefresh, with SKIP so the feedback text of a preceding action is kept.
   * No task listener is added because the probe updates the state itself.
   */
  private void getStatus() {
     try {
        // A probe already in progress is not duplicated; the state stays CONNECTING until that
        // probe reports.
        if (getLastConnectState().equals(ConnectState.CONNECTING)) {
           return;
        }

        // Setting CONNECTING rebuilds the panel without querying, so this method is not entered
        // again through that rebuild.
        setStartedMountOpen(ConnectState.CONNECTING);
        final String eventThreadProperties[] = getEventThreadProperties();

        // Without a password the state was already set to CANT_CONNECT, so no task is queued.
        if (eventThreadProperties[2] == null) {
           return;
        }
        RaptorTask rt = null;
        rt = new RaptorTask("SHUTDOWN", true, IRaptorTaskRunMode.NO_GUI) {
           protected Object doWork() throws TaskException {
              OracleConnection conn = null;
              Statement statement = null;
              ResultSet rs1 = null;
              try {
                 conn = commonCodeGetConnection(eventThreadProperties, false);
                 statement = conn.createStatement();

                 rs1 = statement.executeQuery("select status from v$instance");

                 // A row with STARTED, MOUNTED or OPEN sets that state; any other status text
                 // leaves the state as it was.
                 if (rs1.next()) {
                    String status = rs1.getString(1).toUpperCase();

                    if (status.equals("STARTED")) {
                       setStartedMountOpenAndRefresh(ConnectState.STARTED, Boolean.TRUE, SKIP);
                    } else if (status.equals("MOUNTED")) {
                       setStartedMountOpenAndRefresh(ConnectState.MOUNTED, Boolean.TRUE, SKIP);
                    } else if (status.equals("OPEN")) {
                       setStartedMountOpenAndRefresh(ConnectState.OPEN, Boolean.TRUE, SKIP);
                    }
                 } else {
                    // No row from v$instance gives UNKNOWN, which offers every action.
                    setStartedMountOpenAndRefresh(ConnectState.UNKNOWN, Boolean.TRUE, SKIP);
                 }
              } catch (Exception e1) {
                 Exception passE = e1;

                 // try prelim privileged connection
                 if (passE.getMessage().toLowerCase().startsWith("ora-01034")) {
                    // When the message starts with ora-01034 a preliminary connection is tried as
                    // well; if that one also fails, its error replaces the first for the checks
                    // below, and a successful one is simply closed.
                    OracleConnection passConn = null;
                    try {
                       passConn = commonCodeGetConnection(eventThreadProperties, true);
                    } catch (Exception e) {
                       passE = e;
                    } finally {
                       if (passConn != null) {
                          try {
                             passConn.close();
                          } catch (Exception e) {
                          }
                       }
                    }
                 }

                 // couldn't do it either. invalid password check.
                 if (passE.getMessage().toLowerCase().startsWith("ora-01017")) {
                    // A message starting with ora-01017 shows the invalid username or password
                    // state; every other failure shows CANT_CONNECT, which offers STARTUP.
                    setStartedMountOpenAndRefresh(ConnectState.INVALID_USERNAME_PASSWORD, Boolean.TRUE, SKIP);
                 } else {
                    // punt
                    setStartedMountOpenAndRefresh(ConnectState.CANT_CONNECT, Boolean.TRUE, SKIP);
                 }
                 // Rethrown so the task is recorded as failed, after the state has already been
                 // set.
                 throw new TaskException(passE);
              } finally {
                 if (rs1 != null) {
                    try {
                       rs1.close();
                    } catch (SQLException e) {
                    }
                 }
                 if (statement != null) {
                    try {
                       statement.close();
                    } catch (SQLException e) {
                    }
                 }
                 if (conn != null) {
                    try {
                       conn.close();
                    } catch (SQLException e) {
                    }
                 }
              }
              return null;
           };
        };
        rt.setCancellable(false);
        RaptorTaskManager.getInstance().addTask(rt);
     } catch (Exception e) {
        setStatusLabel(e.getLocalizedMessage());
        ExceptionHandler.handleException(e);
     }
  }

  /*
   * Get the tab label for the editor.
   */
  public String getTabLabel() {
     // Display name derived from the qualified connection name set in setContext.
     return Connections.getDisplayName(name);
  }

  /*
   * Get the title label for the editor.
   */
  public String getTitleLabel() {
     return Connections.getDisplayName(name);
  }

  /**
   * Open a new instance of the database control editor.
   * @param _dbaConn the connection to control
   * @return the editor, or null if it could not be opened
   */
  public static DbControlEditor openNewEditor(DbaConnection _dbaConn) {
     // Builds a DbControlNode naming the connection and opens an editor on it through the editor
     // manager, showing the wait cursor meanwhile. Any exception is swallowed and gives null, and
     // the wait cursor is hidden in every case.
     DbControlEditor edPad = null;

     DbControlNode node = new DbControlNode();
     WaitCursor wc = Ide.getWaitCursor();
     String displayName = Connections.getDisplayName(_dbaConn.getConnectionName());
     try {
        node.setConnection(Connections.getInstance().getUniqueConnection(_dbaConn.getConnectionName()));
        node.setDisplayName(displayName);
        node.setConnName(_dbaConn.getConnectionName());
        node.setQualifiedConnectionName(_dbaConn.getQualifiedConnectionName());


        Context context = Context.newIdeContext(node);
        OpenEditorOptions openOptions = new OpenEditorOptions(context);
        // Flags for this open request are passed as 1; reqFocus reopens with 5.
        openOptions.setFlags(1);
        wc.show();
        edPad = (DbControlEditor)EditorManager.getEditorManager().openEditor(openOptions);
     } catch (Exception e) {
     } finally {
        // Hiding in finally keeps the wait cursor from staying on when the open fails.
        wc.hide();
     }
     return edPad;
  }

  // Prompt for a password
  private String passwordGetPassword(String user) {

     // Returns the entered password, or null when the prompt failed or was cancelled.
     GetPassword getPassword = new GetPassword(user);
     try {
        getPassword.run();
     } catch (ClosureException e) {
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        return null;
     }

     String[] results = getPassword.getResult();

     // "NO CLICK" is still the marker when the dialog was cancelled, so a cancel yields null and
     // not the "" stored in that case.
     if (results[1].equals("NO CLICK")) {
        return null;
     } else {
        return results[0];
     }
  }

  /**
   * Shows the connection prompt with the user filled in and keeps the entered password plus a
   * marker: "OK" after a confirmed prompt, otherwise the initial "NO CLICK".
   */
  private static class GetPassword extends SwingClosure {
     private String m_newPass1, m_user;
     /**
      * Initial marker; only a successful prompt changes it.
      */
     private String m_errorOut = "NO CLICK";

     GetPassword(String childeName) {
        m_user = childeName;
     }

     String[] getResult() {
        return new String[]{m_newPass1, m_errorOut};
     }

     /**
      * Only the user is preset; the password is read back from the same properties object after
      * the prompt returns.
      */
     public void runImpl() {
        Properties connectionProperties = new Properties();

        connectionProperties.setProperty("user", m_user);

        try {
           ConnectionInfoPanel.promptForConnection(connectionProperties);
           m_newPass1 = connectionProperties.getProperty("password");
           m_errorOut = "OK";

        } catch (ConnectionCanceledException e) {
           // A cancel leaves the marker unchanged, which is how the caller tells it apart from an
           // entered password.
           m_newPass1 = "";
        }
     }
  }

  /**
   * Synchronized with the setter so the task thread and the event thread see each other's answer.
   */
  private synchronized Usedialog getTryBeqDialog() {
     return _tryBeqDialog;
  }

  private synchronized void setTryBeqDialog(Usedialog b) {
     _tryBeqDialog = b;
  }

  /**
   * Dropping the reference only; the connection is closed by the shutdown task's finally block.
   */
  private synchronized void tearDownShutdownNormalConn() {
     _shutdownNormalConn = null;
  }

  /**
   * Cancels the statement blocked in a SHUTDOWN NORMAL, if one is registered; failures are logged,
   * not thrown, so close and the Cancel button never fail here.
   */
  private synchronized void cancelShutdownNormalConn() {
     try {
        if (_shutdownNormalConn != null) {
           _shutdownNormalConn.cancel();
        }
     } catch (Exception e) {
        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
     }
  }

  /**
   * Registered by AllowkillMe on the task thread just before the blocking shutdown call.
   */
  private synchronized void setShutdownNormalConn(OracleConnection _conn) {
     _shutdownNormalConn = _conn;
  }

  /*
   * Use the editor manager to request the focus
   */
  private void reqFocus() {
    //use the openEditor method call
    OpenEditorOptions openOptions = new OpenEditorOptions(getContext());
    // Asks the editor manager to reopen this editor's own context, which brings the existing tab
    // forward after a rebuild.
    openOptions.setFlags(5);
    EditorManager.getEditorManager().openEditor(openOptions);
    
  }
}
