/* Stand-in for the host's service that saves a query as a user-defined report. */
package oracle.dbtools.raptor.service.report;

public interface SaveAsReport {
    void save(String connectionName, String sql);
}
