/*
 * Drives a three-page backup wizard over a BasicBackupModel: a properties page, an RMAN
 * script-processing page and a summary page. The model is built from the current connection and
 * shared by these pages. On commit, the model processes the generated script against the same
 * connection and records the outcome in the supplied TaskResult. The task is cancellable, and
 * cancelling asks the model to stop that processing.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupwizards;

import java.awt.Image;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.Step;

public class BasicBackupWizardAction extends AbstractWizardAction<BasicBackupModel>
{
  public String getTitle()
  {
    return DbaNavigatorResources.getString("BACKUP_WIZ_TITLE");
  }

  protected Image getImage()
  {
    return DpWizardArb.getImage("WIZ_IMAGE");
  }

  protected Image getLogoImage()
  {
    return DpWizardArb.getImage("WIZ_LOGO");
  }

  protected FSMBuilder createFSMBuilder()
  {
    FSMBuilder builder = new FSMBuilder();

    Step start = new Step(DbaNavigatorResources.getString("BACKUP_WIZ_PROPERTIES_PAGE_TITLE"),
                          BasicBackupPropertiesWizardPanel.class, "f1_rmanbackuprecovery_html");

    Step scriptProcessing = new Step(DbaNavigatorResources.getString("BACKUP_WIZ_RMAN_PROCESSING_PAGE_TITLE"),
                          RMANProcessingWizardPanel.class, "f1_rmanbackuprecovery_html");
    
    Step finish = new Step(DbaNavigatorResources.getString("BACKUP_WIZ_SUMMARY_PAGE_TITLE"),
                           BasicBackupSummaryWizardPanel.class, "f1_rmanbackuprecovery_html");

    // The state names chain the steps: the start step leads to "SCRIPT", which leads to the final
    // "SUMMARY" state. Renaming one string without its partner breaks the chain.
    builder.newStartState(start, "SCRIPT");
    builder.newState("SCRIPT", scriptProcessing, "SUMMARY");
    builder.newFinalState("SUMMARY", finish);

    return builder;
  }

  protected BasicBackupModel createModel()
  {
    BasicBackupModel model = new BasicBackupModel();
    model.initBasicBackupModel(getConnection());
    return model;
  }

  protected void commitActionTask(BasicBackupModel model, TaskResult result)
  {
    // The wizard title goes along with the connection, and success or failure comes back through
    // result rather than a return value.
    model.processScript(getConnection(), getTitle(), result);
  }
  
  protected void cancelActionTask(BasicBackupModel model)
  {
    model.cancelProcessScript();
  }

  protected boolean isActionTaskCancellable()
  {
    return true;
  }

}
