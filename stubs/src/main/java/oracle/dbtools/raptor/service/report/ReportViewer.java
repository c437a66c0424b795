/* Stand-in for the host's report viewer service: opens a report of the reports tree, by id, with its binds. */
package oracle.dbtools.raptor.service.report;

import java.util.Map;

public interface ReportViewer {
    void show(String connectionName, String reportId, Map<String, Object> binds);
}
