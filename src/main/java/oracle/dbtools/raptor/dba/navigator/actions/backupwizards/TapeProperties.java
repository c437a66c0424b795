/*
 * Holds tape backup settings as UI controls. A recovery window spinner is built from fixed
 * arguments, while a parallelism spinner and a library-parameters text box take their initial
 * values from the "getTapeSettings" query run at construction. The getters return these same
 * controls for the wizard to show and read.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupwizards;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.controls.SpinnerActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

public class TapeProperties extends AbstractModelObject
{
  public static final String RECOVERY_WINDOW  = "RECOVERY_WINDOW";
  private SpinnerActionControl _recoveryWindow;
  
  public static final String TAPE_PARALLELISM = "TAPE_PARALLELISM";
  private SpinnerActionControl _tapeParallelism;
  
  public static final String LIBRARY_PARAMS   = "LIBRARY_PARAMS";
  private TextBoxActionControl _libraryParams;

  public TapeProperties(Connection conn)
  {
    super();
    // Unlike the other two controls, the recovery window does not come from the database; it is
    // built from the constants 31, 1, Integer.MAX_VALUE and 1.
    _recoveryWindow = new SpinnerActionControl(RECOVERY_WINDOW,
                                               DbaNavigatorResources.getString("RECOVERY_WINDOW_LABEL"),
                                               31, 1, Integer.MAX_VALUE, 1);

    // use query to set UI initial values
    query(conn, "getTapeSettings", new ResultSetSink()
    {
      public void process(ResultSet resultSet) throws SQLException
      {
        // Each row replaces both controls, so with several rows the last one wins; if the query
        // yields no rows, both fields stay null and their getters return null.
        while (resultSet.next())
        {
          // info from the query
          _tapeParallelism = new SpinnerActionControl(TAPE_PARALLELISM, 
                                                      DbaNavigatorResources.getString("TAPE_PARALLELISM_LABEL"), 
                                                      resultSet.getInt("TAPE_PARALLELISM"), 1, Integer.MAX_VALUE, 1);
          _libraryParams = new TextBoxActionControl(LIBRARY_PARAMS, 
                                                    DbaNavigatorResources.getString("TAPE_LIBRARY_PARAMS_LABEL"), 
                                                    resultSet.getString("TAPE_LIBRARY_PARAMS"));
        }
      }
    });
  }

  public SpinnerActionControl getRecoveryWindow()
  {
    return _recoveryWindow;
  }

  public SpinnerActionControl getTapeParallelism()
  {
    return _tapeParallelism;
  }

  public TextBoxActionControl getLibraryParams()
  {
    return _libraryParams;
  }

}
