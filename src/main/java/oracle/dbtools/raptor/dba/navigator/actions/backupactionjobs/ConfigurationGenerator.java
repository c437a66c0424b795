/*
 * Reads the server's Oracle home and SID through a stored query, works out from the home path
 * whether the server is Unix, and builds the shell or batch wrapper scripts that run RMAN. It also
 * builds the server directory that will hold those scripts. All of this is stored in fields when
 * the object is constructed, and the setters may override any of it afterwards. The OS-specific
 * getters pick between the Unix and Windows values using m_isUnix. generateConfigurationScript
 * reads those values and the given OS credential to build one PL/SQL block. That block creates the
 * directory on the server, writes the scripts there and registers the scheduler programs that run
 * them.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupactionjobs;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;

/**
 * This class generates all of the necessary OS scripts for running scheduler jobs on the
 * server. The class creates scripts using the correct operating systems line breaks and also
 * creates any platform specific scheduler jobs depending on the operating system.
 */

public class ConfigurationGenerator
{
  /**
   * Oracle home path from the retrieveConfigValues query; stays null if the connection lock or the
   * query fails.
   */
  private String m_home;
  private String m_sid;

  /**
   * Chooses between the Unix and Windows values in getServerScriptDir, getChildScript,
   * getDetachedScript and generateConfigurationScript; setUnix can override the value detected in
   * the constructor.
   */
  private boolean m_isUnix;
  /**
   * Set to false on every path in the constructor, so isSchedulerSupported is true only when
   * m_isUnix is.
   */
  private boolean m_isWindowsSchedulerSupported = false;

  /**
   * The same directory in two spellings, forward slashes here and backslashes in the Windows
   * field, both derived from one dbaDir value.
   */
  private String m_unixServerScriptDir;
  private String m_windowsServerScriptDir;
  /**
   * Unix wrapper that is passed the RMAN command file as $1 and the log file as $2, matching the
   * two CHAR arguments of the SQLDEV$DBA_CHILD program.
   */
  private String m_unixChildScript;
  private String m_unixDetachedChildScript;
  private String m_windowsChildScript;
  private String m_windowsDetachedChildScript;

  /**
   * Runs the query while holding the connection lock, then builds the scripts from whatever home
   * and SID were read. The script directories are set only if the query succeeded.
   */
  public ConfigurationGenerator(Connection conn)
  {
    String dbaDir = null;

    // If the lock is not obtained, the query is skipped; m_home, m_sid and both directory fields
    // stay null, and the scripts embed the text "null".
    if(Connections.getInstance().lock(conn))
    {
      try
      {
        String sql =
          Utils.getQuery(ConfigurationGenerator.class, conn, "retrieveConfigValues");
        try
        {
          CallableStatement stmt = conn.prepareCall(sql);
          // OUT parameters are bound by name, so the query text must declare HOME and SID.
          stmt.registerOutParameter("HOME", Types.VARCHAR);
          stmt.registerOutParameter("SID", Types.VARCHAR);
          stmt.execute();
          m_home = stmt.getString("HOME");
          m_sid = stmt.getString("SID");

          //Try and determine whether the server is unix.
          String pathSep = "/";
          // A backslash anywhere in the home marks it as a Windows path, e.g. "C:\app\db" gives
          // "\"; otherwise "/" is assumed.
          if(m_home.contains("\\"))
            pathSep = "\\";
          
          
          // Avoids a doubled separator: "/u01/db/" gives "/u01/db/sqldeveloper/dbascripts/", and
          // "/u01/db" gives the same result.
          if(m_home.endsWith(pathSep))
            dbaDir = m_home + "sqldeveloper" + pathSep + "dbascripts" + pathSep;
          else
            dbaDir = m_home + pathSep +"sqldeveloper" + pathSep + "dbascripts" + pathSep;

          //IsUnix can currently be determined using the file path separator
          m_isUnix = pathSep.equals("/");
          
          m_isWindowsSchedulerSupported = false;         
        }
        catch(SQLException sql_ex)
        {
          // Only the first stack frame is used as the log message; the exception is then passed to
          // the shared handler along with the query text.
          Logger.getLogger(getClass().getName()).
          log(Level.WARNING, sql_ex.getStackTrace()[0].toString(), sql_ex);
          ExceptionHandler.handleException(sql_ex, sql, -1);
        }
      }
      finally
      {
        // Runs on success and on SQLException alike, so the lock taken above is always released.
        Connections.getInstance().unlock(conn);
      }
    }

    // Exits -1 when RMAN returns a nonzero status, so the scheduler job that runs this wrapper
    // sees the failure.
    m_unixChildScript =
      "#!/bin/sh\n" + "export ORACLE_HOME=" + m_home + "\n" +
      "export ORACLE_SID=" + m_sid + "\n" +
      "export LD_LIBRARY_PATH=$LD_LIBRARY_PATH:$ORACLE_HOME/lib\n" +
      "$ORACLE_HOME/bin/rman TARGET / @$1 >& $2\n" + "if [ \"$?\" -ne \"0\" ]; then\n" +
      "   exit -1\n" + "fi\n" +
      "exit 0\n";
    
    // The RMAN run is wrapped in a background block, so the wrapper itself returns 0 at once. The
    // RMAN exit status is checked only inside that block, which runs dbstart on failure.
    m_unixDetachedChildScript =
      "#!/bin/sh\n" + "export ORACLE_HOME=" + m_home + "\n" +
      "export ORACLE_SID=" + m_sid + "\n" +
      "export LD_LIBRARY_PATH=$LD_LIBRARY_PATH:$ORACLE_HOME/lib\n" +
      "{\n" + 
      "   $ORACLE_HOME/bin/rman TARGET / @$1 >& $2;\n" +
      "   if [ \"$?\" -ne \"0\" ]; then\n" +
      "      $ORACLE_HOME/bin/dbstart $ORACLE_HOME;\n" +
      "      exit -1;\n" + 
      "   fi;\n" +
      "   exit 0;\n" + "} &\n" +      
      "exit 0\n";

    // False here, so the else branch always runs and each Windows script is just a comment line.
    if(m_isWindowsSchedulerSupported)
    {     
      m_windowsChildScript = 
        "set ORACLE_HOME=" + m_home + "\n" + 
        "set ORACLE_SID=" + m_sid + "\n" + 
        "set PATH=%PATH%;%ORACLE_HOME%\\lib\n" + 
        "%ORACLE_HOME%\\bin\\rman TARGET / @%1 > %2\n" + 
        "exit\n";  
      
      m_windowsDetachedChildScript = 
        "set ORACLE_HOME=" + m_home + "\n" + 
        "set ORACLE_SID=" + m_sid + "\n" + 
        "set PATH=%PATH%;%ORACLE_HOME%\\lib\n" + 
        "%ORACLE_HOME%\\bin\\rman TARGET / @%1 > %2\n" +
        "exit\n";
    }
    else
    {
      m_windowsChildScript = "# " + DbaNavigatorResources.getString("BACKUP_NO_WINDOWS_EXECUTION");
      m_windowsDetachedChildScript = "# " + DbaNavigatorResources.getString("BACKUP_NO_WINDOWS_EXECUTION");
    }
    
    // dbaDir is null if the lock or query failed, which leaves both directory fields null until a
    // setter fills them.
    if(dbaDir != null)
    {
      // Normalises the separator for each platform, e.g. "C:\app\db\sqldeveloper\dbascripts\"
      // becomes "C:/app/db/sqldeveloper/dbascripts/" here.
      m_unixServerScriptDir = dbaDir.replace('\\', '/');
      m_windowsServerScriptDir = dbaDir.replace('/', '\\');
    }
  }

  /**
   * Overrides the platform detected in the constructor; later calls to the OS-specific getters and
   * generateConfigurationScript follow this value.
   */
  public void setUnix(boolean isUnix)
  {
    m_isUnix = isUnix;
  }

  public boolean isUnix()
  {
    return m_isUnix;
  }
  
  /**
   * True only for Unix in practice, since the Windows flag is never set to true.
   */
  public boolean isSchedulerSupported()
  {
    return m_isUnix || m_isWindowsSchedulerSupported;
  }

  public void setUnixServerScriptDir(String unixDir)
  {
    m_unixServerScriptDir = unixDir;
  }

  public String getUnixServerScriptDir()
  {
    return m_unixServerScriptDir;
  }

  public void setWindowsServerScriptDir(String windowsDir)
  {
    m_windowsServerScriptDir = windowsDir;
  }

  public String getWindowsServerScriptDir()
  {
    return m_windowsServerScriptDir;
  }

  public void setUnixChildScript(String unixScript)
  {
    m_unixChildScript = unixScript;
  }

  public String getUnixChildScript()
  {
    return m_unixChildScript;
  }
  
  public void setUnixDetachedScript(String unixScript)
  {
    m_unixDetachedChildScript = unixScript;
  }
  
  public String getUnixDetachedScript()
  {
    return m_unixDetachedChildScript;
  }

  public void setWindowsChildScript(String windowsScript)
  {
    m_windowsChildScript = windowsScript;
  }

  public String getWindowsChildScript()
  {
    return m_windowsChildScript;
  }
  
  public void setWindowsDetachedScript(String windowsScript)
  {
    m_windowsDetachedChildScript = windowsScript;
  }
  
  public String getWindowsDetachedScript()
  {
    return m_windowsDetachedChildScript;
  }

  //Return the server specific script directory for the server's operating system.
  public String getServerScriptDir()
  {
    // May return null if the constructor's query failed and no setter was called.
    return m_isUnix ? m_unixServerScriptDir : m_windowsServerScriptDir;
  }

  //Return the appropriate scheduler job execution script for the server's operating system.
  public String getChildScript()
  {
    return m_isUnix ? m_unixChildScript : m_windowsChildScript;
  }
  
  //Return the appropriate detached scheduler job execution script for the server's operating system.
  public String getDetachedScript()
  {
    return m_isUnix ? m_unixDetachedChildScript : m_windowsDetachedChildScript;
  }

  /**
   * Generate the dbms_scheduler code to create all platform specific jobs.
   * This includes:
   * <br>
   * <ul>
   * <li>A mkdir job which makes all of the necessary directories on the server to contain
   *     the os scripts used by the scheduler jobs.</li>
   * <li>On unix a chmod job which makes the os scripts executable.</li>
   * <li>Copying over all of the necessary shell or batch script files depending on
   *     whether the server operating system is unix or windows (respectively).</li>
   * </ul>
   *
   * @param credential The OS user credential that will be used to run all of
   *                   the dbms_scheduler code. This will become the owner of all the directories
   *                   and scripts generated by this code.
   *
   */
  public String generateConfigurationScript(String credential)
  {
    //If scheduler is not supported then return only a comment.
    if(!isSchedulerSupported())
    {
      // Starts with a PL/SQL comment marker, so running the returned text executes nothing.
      return "-- " + DbaNavigatorResources.getString("BACKUP_NO_WINDOWS_EXECUTION");
    }
    
    // Also selects the file names of both wrappers and the paths used in the program_action values
    // below.
    String ext = m_isUnix ? ".sh" : ".bat";

    //Ensure the default credential is up to date.
    RMANScriptProcessorActionControl.updateDefaultCredential(credential);

    // These three values follow m_isUnix at the time of the call, so any setUnix or setter calls
    // must come before this method.
    String serverDir = getServerScriptDir();
    String childScript = getChildScript();
    String detachedChildScript = getDetachedScript();

    //Create all of the jobs and programs necessary to run this.
    StringBuffer strBuff = new StringBuffer();

    // Everything is emitted as one anonymous PL/SQL block; an unhandled error in any unguarded
    // step ends the whole block.
    strBuff.append("BEGIN \n");

    // Each drop sits in its own sub-block that ignores every error, so the script can be rerun
    // when the objects exist already and when they do not.
    strBuff.append("    BEGIN \n");
    strBuff.append("        DBMS_SCHEDULER.DROP_PROGRAM( \n");
    strBuff.append("          program_name => 'SQLDEV$DBA_CHILD', \n");
    strBuff.append("          force => TRUE); \n");
    strBuff.append("    EXCEPTION \n");
    strBuff.append("        WHEN OTHERS THEN \n");
    strBuff.append("          NULL; \n");
    strBuff.append("    END; \n");
    
    strBuff.append("    BEGIN \n");
    strBuff.append("        DBMS_SCHEDULER.DROP_PROGRAM(  \n");
    strBuff.append("          program_name => 'SQLDEV$DBA_DETACHED', \n");
    strBuff.append("          force => TRUE); \n");
    strBuff.append("    EXCEPTION \n");
    strBuff.append("        WHEN OTHERS THEN \n");
    strBuff.append("          NULL; \n");
    strBuff.append("    END; \n");
    
    strBuff.append("    BEGIN \n");
    strBuff.append("        DBMS_SCHEDULER.DROP_JOB(  \n");
    strBuff.append("          job_name => 'SQLDEV$DBA_MKDIR', \n");
    strBuff.append("          defer => FALSE, force => TRUE); \n");
    strBuff.append("    EXCEPTION \n");
    strBuff.append("        WHEN OTHERS THEN \n");
    strBuff.append("          NULL; \n");
    strBuff.append("    END; \n");

    // Unix calls /bin/mkdir with the directory as its only argument; Windows runs "cmd /c mkdir
    // dir" with three arguments.
    if(m_isUnix)
    {
      strBuff.append("    DBMS_SCHEDULER.CREATE_JOB( \n");
      strBuff.append("      job_name=>'SQLDEV$DBA_MKDIR', \n");
      strBuff.append("      job_type=>'EXECUTABLE', \n");
      strBuff.append("      job_action=>'/bin/mkdir', \n");
      strBuff.append("      number_of_arguments => 1, \n");
      strBuff.append("      enabled => false, \n");
      strBuff.append("      auto_drop =>true); \n");
      strBuff.append("    DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE('SQLDEV$DBA_MKDIR',1,'" + serverDir +
        "'); \n");
    }
    else
    {
      strBuff.append("    DBMS_SCHEDULER.CREATE_JOB( \n");
      strBuff.append("      job_name=>'SQLDEV$DBA_MKDIR', \n");
      strBuff.append("      job_type=>'EXECUTABLE', \n");
      strBuff.append("      job_action=>'cmd', \n");
      strBuff.append("      number_of_arguments => 3, \n");
      strBuff.append("      enabled => false, \n");
      strBuff.append("      auto_drop =>true); \n");
      strBuff.append("    DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE('SQLDEV$DBA_MKDIR',1,'/c');\n");
      strBuff.append("    DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE('SQLDEV$DBA_MKDIR',2,'mkdir');\n");
      strBuff.append("    DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE('SQLDEV$DBA_MKDIR',3,'" + serverDir +
        "'); \n");
    }
    // The credential name is double-quoted, so Oracle matches it case-sensitively as given.
    strBuff.append("    DBMS_SCHEDULER.SET_ATTRIBUTE('SQLDEV$DBA_MKDIR','credential_name','\"" +
      credential + "\"'); \n");
    strBuff.append("    DBMS_SCHEDULER.ENABLE('SQLDEV$DBA_MKDIR'); \n");

    //Wait for mkdir to be successful;
    strBuff.append("    FOR l IN 1..50\n");
    // Tries up to 50 times to write a marker file; each failure is swallowed and the next pass
    // tries again, so the loop waits until the mkdir job has created the directory.
    strBuff.append("    LOOP\n");
    strBuff.append("        BEGIN\n");
    // The Java "\n" puts a real newline inside the PL/SQL literal, so the marker file holds a
    // single line break.
    strBuff.append("            DBMS_SCHEDULER.PUT_FILE('" + serverDir + "marker'," +
      " NULL, '\"" + credential + "\"', '\n'); \n");
    strBuff.append("            EXIT;\n");
    strBuff.append("        EXCEPTION\n");
    strBuff.append("            WHEN OTHERS THEN\n");
    strBuff.append("              NULL;\n");
    strBuff.append("        END;\n");
    strBuff.append("END LOOP;\n");

    // Unguarded, unlike the write in the loop, so if the directory still does not exist after 50
    // tries the error ends the block.
    strBuff.append("    DBMS_SCHEDULER.PUT_FILE('" + serverDir + "marker'," +
      " NULL, '\"" + credential + "\"', '\n'); \n");

    // The script text is placed inside a single-quoted literal, so it must contain no single
    // quotes; the wrappers built in the constructor use only double quotes.
    strBuff.append("    DBMS_SCHEDULER.PUT_FILE('" + serverDir + "dba_child_job" + ext +
      "', NULL, '\"" + credential + "\"', '" + childScript + "'); \n");
    
    strBuff.append("    DBMS_SCHEDULER.PUT_FILE('" + serverDir + "dba_detached_job" + ext +
      "', NULL, '\"" + credential + "\"', '" + detachedChildScript + "'); \n");

    // Only Unix needs the execute bit set on both wrappers before the programs can run them.
    if(m_isUnix)
    {
      strBuff.append("    BEGIN \n");
      strBuff.append("        DBMS_SCHEDULER.DROP_JOB(  \n");
      strBuff.append("          job_name => 'SQLDEV$DBA_CHMOD', \n");
      strBuff.append("          defer => FALSE, force => TRUE); \n");
      strBuff.append("    EXCEPTION \n");
      strBuff.append("        WHEN OTHERS THEN \n");
      strBuff.append("          NULL; \n");
      strBuff.append("    END; \n");
      strBuff.append("    DBMS_SCHEDULER.CREATE_JOB( \n");
      strBuff.append("      job_name=>'SQLDEV$DBA_CHMOD', \n");
      strBuff.append("      job_type=>'EXECUTABLE', \n");
      strBuff.append("      job_action=>'/bin/chmod', \n");
      // One mode argument followed by the two wrapper paths, matching the three
      // SET_JOB_ARGUMENT_VALUE calls below.
      strBuff.append("      number_of_arguments => 3, \n");
      strBuff.append("      enabled => false, \n");
      strBuff.append("      auto_drop =>true); \n");
      strBuff.append("    DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE('SQLDEV$DBA_CHMOD',1,'+x'); \n");
      strBuff.append("    DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE('SQLDEV$DBA_CHMOD',2,'"
                     + serverDir + "dba_child_job" + ext +
        "'); \n");
      strBuff.append("    DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE('SQLDEV$DBA_CHMOD',3,'"
                     + serverDir + "dba_detached_job" + ext +
        "'); \n");
      strBuff.append("    DBMS_SCHEDULER.SET_ATTRIBUTE('SQLDEV$DBA_CHMOD','credential_name','\"" +
        credential + "\"'); \n");
      strBuff.append("    DBMS_SCHEDULER.ENABLE('SQLDEV$DBA_CHMOD'); \n");
    }

    // Each program is created disabled, its arguments are defined and then it is enabled; the
    // order matters because a program is enabled only after all its arguments are defined.
    strBuff.append("    DBMS_SCHEDULER.CREATE_PROGRAM( \n");
    strBuff.append("        program_name => 'SQLDEV$DBA_CHILD', \n");
    strBuff.append("        program_type => 'executable', \n");
    strBuff.append("        program_action => '" + serverDir + "dba_child_job" + ext + "', \n");
    // The two arguments arrive in the wrapper as $1 (the RMAN command file) and $2 (the log file).
    strBuff.append("        number_of_arguments => 2, \n");
    strBuff.append("        enabled => FALSE); \n");
    strBuff.append("    DBMS_SCHEDULER.DEFINE_PROGRAM_ARGUMENT( \n");
    strBuff.append("        program_name => 'SQLDEV$DBA_CHILD', \n");
    strBuff.append("        argument_position => 1, \n");
    strBuff.append("        argument_type => 'CHAR'); \n");
    strBuff.append("    DBMS_SCHEDULER.DEFINE_PROGRAM_ARGUMENT( \n");
    strBuff.append("        program_name => 'SQLDEV$DBA_CHILD', \n");
    strBuff.append("        argument_position => 2, \n");
    strBuff.append("        argument_type => 'CHAR'); \n");
    strBuff.append("    DBMS_SCHEDULER.ENABLE('SQLDEV$DBA_CHILD'); \n");
    
    strBuff.append("    DBMS_SCHEDULER.CREATE_PROGRAM( \n");
    strBuff.append("        program_name => 'SQLDEV$DBA_DETACHED', \n");
    strBuff.append("        program_type => 'executable', \n");
    strBuff.append("        program_action => '" + serverDir + "dba_detached_job" + ext + "', \n");
    strBuff.append("        number_of_arguments => 2, \n");
    strBuff.append("        enabled => FALSE); \n");
    strBuff.append("    DBMS_SCHEDULER.DEFINE_PROGRAM_ARGUMENT( \n");
    strBuff.append("        program_name => 'SQLDEV$DBA_DETACHED', \n");
    strBuff.append("        argument_position => 1, \n");
    strBuff.append("        argument_type => 'CHAR'); \n");
    strBuff.append("    DBMS_SCHEDULER.DEFINE_PROGRAM_ARGUMENT( \n");
    strBuff.append("        program_name => 'SQLDEV$DBA_DETACHED', \n");
    strBuff.append("        argument_position => 2, \n");
    strBuff.append("        argument_type => 'CHAR'); \n");
    // Only this program is marked detached; the child program runs attached.
    strBuff.append("    DBMS_SCHEDULER.SET_ATTRIBUTE('SQLDEV$DBA_DETACHED', 'detached', TRUE); \n");
    strBuff.append("    DBMS_SCHEDULER.ENABLE('SQLDEV$DBA_DETACHED'); \n");
    
    strBuff.append("END; \n");

    // The caller must run the returned block; this method itself executes nothing on the server,
    // apart from updating the default credential.
    return strBuff.toString();
  }
}
