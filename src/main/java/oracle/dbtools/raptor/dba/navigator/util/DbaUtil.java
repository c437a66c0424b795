/*
 * Static helpers for DBA navigator code. They probe a database's state (Data Guard membership,
 * pluggable database, current user, archive log mode, server home, major version), show a dialog
 * that creates a credential, and build a multi-line read-only label. SQL text comes from
 * DbaUtilSql.xml by query id through getQuery. Each method that runs such a query first takes the
 * Connections lock on the connection, does nothing and returns its default when the lock is
 * refused, and releases the lock in finally. SQL errors in the probes end in that default value.
 */
package oracle.dbtools.raptor.dba.navigator.util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdbc.OracleConnection;

public class DbaUtil
{
    /**
     * Determine if this database is part of a data guard system.
     * @param conn  the connection to the database
     * @return true if the database is part of a data guard system
     */
    public static boolean isDataguard(Connection conn)
    {
        // Expects one row whose FLAG column is greater than zero for true. It returns false when
        // the lock is refused, the query id is missing, or any SQLException occurs; an empty
        // result makes getInt throw, which also lands in the false branch.
        boolean isDataguard = false;
        if (Connections.getInstance().lock(conn)) {
            try {
                String sql = getQuery(conn, "isDataguard");
                if (sql==null) {
                    // Returning inside the outer try still runs the finally block, so the lock is
                    // released.
                    return false;
                }
                try {
                     CallableStatement cstmt = conn.prepareCall(sql);
                     try {
                          ResultSet rs = cstmt.executeQuery();
                          rs.next();
                          isDataguard = rs.getInt("FLAG")>0;
                     } finally {
                         // Closing the statement also closes the ResultSet it produced, so rs
                         // needs no close of its own.
                         cstmt.close();
                     }
                } catch (SQLException se) {
                    isDataguard = false;
                }
            } finally {
                Connections.getInstance().unlock(conn);
            }
        }
        return isDataguard;
    }
    
    /**
     * Determine if the target database is a pluggable database or not.
     * @param conn  the connection to the database
     * @return true if the database is a pluggable database, false otherwise
     */
    public static boolean isPDB(Connection conn)
    {
        // Same pattern as isDataguard, but with the isPDB query: a FLAG above zero means the
        // target is a pluggable database.
        boolean isPDB = false;
        if (Connections.getInstance().lock(conn)) {
            try {
                String sql = getQuery(conn, "isPDB");
                if (sql==null) {
                    return false;
                }
                try {
                     CallableStatement cstmt = conn.prepareCall(sql);
                     try {
                          ResultSet rs = cstmt.executeQuery();
                          rs.next();
                          isPDB = rs.getInt("FLAG")>0;
                     } finally {
                         cstmt.close();
                     }
                } catch (SQLException se) {
                    isPDB = false;
                }
            } finally {
                Connections.getInstance().unlock(conn);
            }
        }
        return isPDB;
    }
    
    public static String getUserName(Connection conn)
    {
        // Reads the USER column of the first row. It gives null when the lock is refused, the
        // query id is missing, or the query fails.
        String username = null;
        if (Connections.getInstance().lock(conn)) {
            try {
                String sql = getQuery(conn, "getUserName");
                if (sql==null) {
                    return null;
                }
                try {
                     CallableStatement cstmt = conn.prepareCall(sql);
                     try {
                          ResultSet rs = cstmt.executeQuery();
                          rs.next();
                          username = rs.getString("USER");
                     } finally {
                         cstmt.close();
                     }
                } catch (SQLException se) {
                    username = null;
                }
            } finally {
                Connections.getInstance().unlock(conn);
            }
        }
        return username;
    }

    public static boolean isSysdbaRole(Connection conn) {
        // conn must be an OracleConnection. No SQL runs and no lock is taken; the result is true
        // only when the internal_logon property is exactly "SYSDBA".
        Properties properties = ((OracleConnection)conn).getProperties();
        if (null==properties) {
            return false;
        }
        String role = (String) properties.get("internal_logon");
        return ((null!=role) && role.equals("SYSDBA"));
    }
    
    public static int getDatabaseMajorVersion(Connection conn) {
        // A value of -1 means the metadata call failed; the failure is logged as a warning.
        int version = -1;
        try {
            version = conn.getMetaData().getDatabaseMajorVersion();
        }
        catch (SQLException e) {
            Logger.getLogger(DbaUtil.class.getName()).log(Level.WARNING, 
                    e.getStackTrace()[0].toString(), e);
        }
        return version;
    }
    
    public static boolean isArchiveLogMode(Connection conn) {
    
        boolean isArchive = false;
        if (Connections.getInstance().lock(conn)) {
            ResultSet ret = null;

            try {
                // The map is empty because the archive-log query takes no binds;
                // setRaiseError(true) makes DBUtil raise database errors, which are caught and
                // logged below.
                Map<String, Object> rowdata = new HashMap<String, Object>();
                DBUtil dbutil = DBUtil.getInstance(conn);

                dbutil.setRaiseError(true);
                ret = dbutil.executeOracleQuery(getQuery(conn, "getArchiveLogMode"), rowdata);
                
                if(ret!=null) {
                    // If several rows come back, the last one decides; the result is true only for
                    // a LOG_MODE of exactly "ARCHIVELOG".
                    while(ret.next())  {
                        isArchive=ret.getString("LOG_MODE").equals("ARCHIVELOG"); 
                    }
                }
            }
            catch (java.sql.SQLException se) {
                Logger.getLogger(DbaUtil.class.getName()).log(Level.WARNING, 
                        se.getStackTrace()[0].toString(), se);
            }
            finally {
                DBUtil.closeResultSet(ret);
                Connections.getInstance().unlock(conn);
            }
        }
        return isArchive;
    }
    
    public static String getServerHome(Connection conn) {
        String serverHome = null;
        if (Connections.getInstance().lock(conn)){
            // HOME is registered as a named VARCHAR out parameter and read back after execute.
            String sqlTxt = getQuery(conn, "retrieveServerHome");
            try {
                CallableStatement cstmt = conn.prepareCall(sqlTxt);
                cstmt.registerOutParameter("HOME", Types.VARCHAR);
                cstmt.execute();
                serverHome = cstmt.getString("HOME");
            }
            catch (SQLException se) {
                // On failure the error is logged, then passed to ExceptionHandler together with
                // the SQL text, and the method returns null.
                Logger.getLogger(DbaUtil.class.getName()).log(Level.WARNING, 
                        se.getStackTrace()[0].toString(), se);
                
                ExceptionHandler.handleException(se, sqlTxt, -1);
            }
            finally {
                Connections.getInstance().unlock(conn);
            }
        }
        return serverHome;
    }

    /*--------------------------------------------------------------------------
     * create a new credential
     *--------------------------------------------------------------------------
     */
    public static String createNewCredential(Connection conn) {
        // Returns the new credential's name only when the dialog is confirmed, both passwords
        // match, the lock is obtained, and execute returns true; otherwise it returns null.
        String credentialName = null;
    
        JPanel panel = new JPanel(new GridBagLayout());
        JLabel nameLabel = new JLabel(DbaNavigatorResources.getString("NEW_CREDENTIAL_NAME_LABEL"));
        JTextField nameField = new JTextField(30);
        JLabel osuserLabel = new JLabel(DbaNavigatorResources.getString("OS_USER_NAME_LABEL"));
        JTextField osuserField = new JTextField(30);
        JLabel passwordLabel = new JLabel(DbaNavigatorResources.getString("PASSWORD_TEXT_LABEL"));
        JPasswordField passwordField = new JPasswordField(30);
        JLabel repasswordLabel = new JLabel(DbaNavigatorResources.getString("CONFIRM_PASSWORD_TEXT_LABEL"));
        JPasswordField repasswordField = new JPasswordField(30);

        // Labels sit in column 0 with no stretching, and fields sit in column 1 with weightx 1, so
        // the fields take up any extra width.
        GridBagConstraints labelC = new GridBagConstraints(0,0,1,1,0,0,
                                                         GridBagConstraints.NORTHWEST,
                                                         GridBagConstraints.NONE,
                                                         new Insets(5,5,5,5),
                                                         0,0);
        GridBagConstraints fieldC = new GridBagConstraints(1,0,1,1,1,0,
                                                          GridBagConstraints.NORTHWEST,
                                                          GridBagConstraints.HORIZONTAL,
                                                          new Insets(5,5,5,5),
                                                          0,0);

        panel.add(nameLabel, labelC);
        panel.add(nameField, fieldC);
        // Both constraint objects move down one row. GridBagLayout copies the constraints on each
        // add, so each component keeps the row it was added with.
        labelC.gridy++;fieldC.gridy++;
        panel.add(osuserLabel, labelC);
        panel.add(osuserField, fieldC);
        labelC.gridy++;fieldC.gridy++;
        panel.add(passwordLabel, labelC);
        panel.add(passwordField, fieldC);   
        labelC.gridy++;fieldC.gridy++;
        panel.add(repasswordLabel, labelC);
        panel.add(repasswordField, fieldC);   
        
        HelpSystem.getHelpSystem().registerTopic(panel, "f1_createnewcredential_html");
        // runDialog returns true only when the user confirms the dialog.
        if (OnePageWizardDialogFactory.runDialog(panel,
                                                 panel,
                                                 DbaNavigatorResources.getString("NEW_CREDENTIAL_TITLE"))) {
            char[] pwd1=passwordField.getPassword();
            char[] pwd2=repasswordField.getPassword();
            // The passwords are compared character by character without building Strings. For
            // example, "ab" against "abc" fails on length, and "ab" against "ac" fails at i=1.
            boolean isSame = pwd1.length==pwd2.length;
            for (int i=0; isSame && i<pwd1.length; i++) {
                isSame = (pwd1[i] == pwd2[i]);
            }
            // On a mismatch, the error is shown and the method returns null without reopening the
            // dialog.
            if (!isSame) {
                MessageDialog.error(Ide.getMainWindow(),
                                    DbaNavigatorResources.getString("PASSWORDS_NOT_MATCH"), 
                                    DbaNavigatorResources.getString("ERROR_TITLE"), null);
            } else {
                if (Connections.getInstance().lock(conn)) {
                    try {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("CREDENTIAL_NAME", nameField.getText());
                        params.put("OS_USER_NAME", osuserField.getText());
                        // The password is turned into a String here because the params map passes
                        // bind values to the newCredential statement.
                        params.put("PASSWORD", new String(pwd1));
                
                        DBUtil dbutil = DBUtil.getInstance(conn);
                        dbutil.setRaiseError(true); // check error
                        if (dbutil.execute(getQuery(conn, "newCredential"), params)) {
                            credentialName = nameField.getText();
                        }
                    } finally {
                        Connections.getInstance().unlock(conn);
                    }
                }
            }
        }
        return credentialName;
    }

    /**
     * Create a read-only text area that contains potentially
     * multiple lines.  The purpose is to have a label with multiple lines.
     * @param panel  the containing panel
     * @param value  the text to be shown in the label.
     * @return  the formatted multi-line "label"
     */
    public static JTextComponent createMultiLineLabel(JPanel panel, String value) {
       // Text wraps at word boundaries and cannot be edited. With no border and the panel's
       // background, the area looks like a label. The panel is only read for its color; the area
       // is not added to it.
       JTextArea view = new JTextArea(value);
       view.setLineWrap(true);
       view.setWrapStyleWord(true);
       
       view.setEditable(false);
       view.setBorder(null);
       view.setBackground(panel.getBackground());
       return view;
    }
    
    private static String getQuery(Connection conn, String id) {
        // Loads the query set from DbaUtilSql.xml through this class's class loader and picks the
        // entry for id that suits conn; it returns null when there is none.
        Query query =
            QueryXMLSupport.getQueryXMLSupport(new MetaResource(
                            DbaUtil.class.getClassLoader(),
                            "oracle/dbtools/raptor/dba/navigator/util/DbaUtilSql.xml")).getQuery(id, conn);

        if (query != null) {
           return query.getSql();
        }
        return null;
    }
}
