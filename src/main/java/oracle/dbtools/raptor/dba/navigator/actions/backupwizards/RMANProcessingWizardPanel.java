/*
 * Builds the wizard page that shows instructions above the RMAN script processor's own controls.
 * It keeps the page's buttons in step with whether that processor currently reports a valid
 * script.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupwizards;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;

/**
 * The RMAN Scripts processing screen.
 * Lets user deal with processing an RMAN script. 
 */
public class RMANProcessingWizardPanel extends AbstractWizardPanel<BasicBackupModel>
{
   protected void initializeUI(BasicBackupModel model)
   {
      setLayout(new GridBagLayout());

      String instructionsText = DbaNavigatorResources.getString("BACKUP_WIZ_RMAN_LABEL");
      // When the processor cannot run through the scheduler, the restrictions text is appended
      // after a blank line so the instructions state the limit.
      if (!model.getRMANScriptProcessor().isSchedulerProcessingSupported())
      {
        instructionsText = instructionsText + "\n\n" + 
                           DbaNavigatorResources.getString("BACKUP_WIZ_RMAN_RESTRICTIONS_LABEL");
      }

      //SET THE UP THE LABEL
      add(createInstructionsLabel(instructionsText),
          new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
                                 GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
      //SET THE UP THE CONTROLS
      add(model.getRMANScriptProcessor().getUI(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, 
                                 GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));

   }

   protected void onEntry(BasicBackupModel model)
   {
      // A listener is set each time the page is entered; on every validity change the first button
      // flag stays true while the other two follow the processor's validity.
      model.getRMANScriptProcessor().setValidityListener(new RMANScriptProcessorActionControl.ValidityListener()
      {
         public void onChange(boolean valid)
         {
           enableButtons(true, valid, valid);
         }
      });
   }
}
