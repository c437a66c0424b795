/* Stand-in for the host's DBA viewer service contract (implemented by the extension). */
package oracle.dbtools.raptor.service.dba;

public interface DBAViewer {
    void show(String connName, String objectName, String objectType);

    void show(String associatedConnName, String associatedConnType, String objectName, String objectType);
}
