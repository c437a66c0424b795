/*
 * Builds the ALTER SYSTEM script that switches the database between three memory management modes,
 * using the sizes typed into the dialog's editors. onSetContext gives the SQL tab a supplier that
 * calls getSQL, so the script reflects the controls' values at the time it is asked for.
 * dialogFinish hands the work to the SQL tab.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.tuningmemory;

import java.net.URL;
import java.util.Formatter;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;

import oracle.dbtools.raptor.dba.navigator.metrics.AbstractDBAController;
import oracle.dbtools.raptor.dba.navigator.metrics.common.SQLTab;
import oracle.dbtools.raptor.metrics.control.NumberEditor;
import oracle.dbtools.raptor.metrics.panel.Context;

public class ManageMemoryManagementController extends AbstractDBAController
{
  @FXML
  public ChoiceBox<String> modeChoiceBox;
  @FXML
  public NumberEditor memoryTargetEditor;
  @FXML
  public NumberEditor memoryMaxTargetEditor;
  @FXML
  public NumberEditor sgaTargetEditor;
  @FXML
  public NumberEditor sgaMaxSizeEditor;
  @FXML
  public NumberEditor pgaAggregateTargetEditor;
  @FXML
  public NumberEditor pgaAggregateLimitEditor;
  @FXML
  public SQLTab     sqlTab;

  @Override
  protected void onSetContext(URL location, Context context)
  {
    super.onSetContext(location, context);
    // The lambda defers the call, so each request rebuilds the script from the current controls
    // rather than the values at setup.
    sqlTab.setSqlSupplier(() -> getSQL());
  }
  
  @FXML
  public void dialogFinish(ActionEvent event)
  {
    sqlTab.applySql();
  }

  private String getSQL()
  {
    Formatter sb = new Formatter();

    // The choice box must hold a value here, since switching on a null String throws
    // NullPointerException.
    switch (modeChoiceBox.getValue())
    {
      case "AUTOMATIC":
        // %.0f prints the value rounded with no decimals, so 1073741824.6 becomes 1073741825.
        sb.format("ALTER SYSTEM SET MEMORY_MAX_TARGET = %.0f SCOPE = SPFILE;\n", memoryMaxTargetEditor.getValue());
        sb.format("ALTER SYSTEM SET MEMORY_TARGET = %.0f;\n", memoryTargetEditor.getValue());
        sb.format("ALTER SYSTEM SET SGA_TARGET = %.0f;\n", sgaTargetEditor.getValue());
        sb.format("ALTER SYSTEM SET PGA_AGGREGATE_TARGET=%.0f;\n", pgaAggregateTargetEditor.getValue());
        break;

      case "AUTOMATIC SHARED MEMORY":
        sb.format("ALTER SYSTEM SET SGA_TARGET = %.0f;\n", sgaTargetEditor.getValue());
        sb.format("ALTER SYSTEM SET SGA_MAX_SIZE=%.0f SCOPE=SPFILE;\n", sgaMaxSizeEditor.getValue());
        sb.format("ALTER SYSTEM SET PGA_AGGREGATE_TARGET=%.0f;\n", pgaAggregateTargetEditor.getValue());
        sb.format("ALTER SYSTEM SET PGA_AGGREGATE_LIMIT=%.0f SCOPE=SPFILE;\n", pgaAggregateLimitEditor.getValue());
        // Zeroing both memory targets turns off automatic memory management, leaving SGA and PGA
        // sized separately.
        sb.format("ALTER SYSTEM SET MEMORY_MAX_TARGET = 0 SCOPE = SPFILE;\n");
        sb.format("ALTER SYSTEM SET MEMORY_TARGET = 0;\n");
        break;

      case "MANUAL":
        // Manual mode ignores every editor and sets all four targets to zero.
        sb.format("ALTER SYSTEM SET MEMORY_MAX_TARGET = 0 SCOPE = SPFILE;\n");
        sb.format("ALTER SYSTEM SET MEMORY_TARGET = 0;\n");
        sb.format("ALTER SYSTEM SET SGA_TARGET = 0;\n");
        sb.format("ALTER SYSTEM SET PGA_AGGREGATE_TARGET = 0;\n");
        break;
    }

    // A mode matching no case yields an empty script.
    return sb.toString();
  }
}
