/*
 * Stand-in for the host's report services. Showing a report opens it from the reports tree (RootNode). Saving a query
 * as a report asks for its name, adds it to the reports tree's cache under All Reports/User Defined Reports and says so.
 */
package oracle.dbtools.raptor.service.report;

import java.util.Map;
import java.util.UUID;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayModelCache;
import oracle.dbtools.raptor.report.navigatorV2.RootNode;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public class ReportServices implements ReportViewer, SaveAsReport {
    public static final String USER_REPORTS = "All Reports/User Defined Reports/";

    @Override
    public void show(String connectionName, String reportId, Map<String, Object> binds) {
        SwingUtilities.invokeLater(() -> {
            RootNode.getInstance().initialize();
            RootNode.getInstance().open(reportId, connectionName, binds);
        });
    }

    @Override
    public void save(String connectionName, String sql) {
        SwingUtilities.invokeLater(() -> {
            String name = JOptionPane.showInputDialog(Ide.getMainWindow(), "Report name:", "Save as Report",
                                                      JOptionPane.PLAIN_MESSAGE);
            if (name != null && !name.isBlank()) {
                DisplayModelCache.putDisplayModel(new DisplayModel(UUID.randomUUID().toString(), USER_REPORTS + name.trim(), sql));
                MessageDialog.information(Ide.getMainWindow(), "The report " + name.trim() + " was saved in User Defined Reports.",
                                          "Save as Report", null);
            }
        });
    }
}
