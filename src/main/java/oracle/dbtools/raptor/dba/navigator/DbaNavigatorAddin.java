/*
 * Registers the DBA navigator's parts with the IDE when the add-in initialises. These are a drill
 * link class, the dynamic DB control editor, the Undo and PerformanceReport displays, a connection
 * recognizer under FACTORY_ID, and a URL format helper for the same id.
 */
package oracle.dbtools.raptor.dba.navigator;

import java.util.logging.Logger;

import oracle.dbtools.raptor.controls.celleditor.drilllinks.DrillLinkRegistry;
import oracle.dbtools.raptor.controls.display.DisplayRegistry;
import oracle.dbtools.raptor.dba.navigator.Drill.DBADrillLink;
import oracle.dbtools.raptor.dba.navigator.displays.PerformanceReportDisplay;
import oracle.dbtools.raptor.dba.navigator.displays.UndoDisplay;
import oracle.dbtools.raptor.dba.navigator.editors.DbControlEditorAddin;
import oracle.dbtools.raptor.navigator.ObjectFactoryRegistry;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.net.DefaultFormatHelper;
import oracle.ide.Addin;
import oracle.ide.editor.EditorManager;

public class DbaNavigatorAddin implements Addin {

    final static Logger LOGGER =
        Logger.getLogger(DbaNavigatorAddin.class.getName());

    /**
     * Id shared by the recognizer registry, the URL format helper, the tree updater and the URLs
     * that the disconnect listener builds for connection nodes.
     */
    public static final String FACTORY_ID = "sqldev.dbanav";

    public DbaNavigatorAddin() {
    }

    public void initialize() {
        DrillLinkRegistry.getInstance().registerDrillLink(DBADrillLink.class);
        EditorManager.getEditorManager().registerDynamic(new DbControlEditorAddin());
        DisplayRegistry.registerDisplay("Undo", UndoDisplay.class, null, false, true);
        DisplayRegistry.registerDisplay("PerformanceReport", PerformanceReportDisplay.class, null, false, true);
        ObjectFactoryRegistry.getRegistry(FACTORY_ID).registerRecognizer(new DbaConnectionRecognizer());
       
        // Register for viewers/editors
        DBURLFormatHelper.registerFormatHelper(DbaNavigatorAddin.FACTORY_ID, new NavigatorFormatHelper());
    }
    
    /**
     * Adds no behaviour of its own; it only fixes the id passed to the default helper.
     */
    private static class NavigatorFormatHelper extends DefaultFormatHelper {
        private NavigatorFormatHelper() {
            super(DbaNavigatorAddin.FACTORY_ID);
        }
    }
    

}
