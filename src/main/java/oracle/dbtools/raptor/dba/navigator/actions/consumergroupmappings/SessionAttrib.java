/*
 * Enumerates the session attributes a consumer group mapping can be keyed on, and
 * getValuesQueryName maps each one to the name of a query. The enum holds no state, so a caller
 * just picks a constant and passes the returned name on.
 */
package oracle.dbtools.raptor.dba.navigator.actions.consumergroupmappings;

public enum SessionAttrib {
    
    EXPLICIT,
    SERVICE_MODULE_ACTION,
    SERVICE_MODULE,
    MODULE_NAME_ACTION,
    MODULE_NAME,
    SERVICE_NAME,
    ORACLE_USER,
    CLIENT_PROGRAM,
    CLIENT_OS_USER,
    CLIENT_MACHINE,
    CLIENT_ID;
        
    /**
     * Each of the eleven constants has its own case, so the result is non-null for all of them. A
     * constant added later without a case would fall to default and return null.
     */
    public String getValuesQueryName() {
        String queryName = null;
        switch (this) {
        case EXPLICIT:
            queryName = "getExplicitValues";
            break;
        case SERVICE_MODULE_ACTION:
            queryName = "getServiceModuleActionValues";
            break;
        case SERVICE_MODULE:
            queryName = "getServiceModuleValues";
            break;
        case MODULE_NAME_ACTION:
            queryName = "getModuleNameActionValues";
            break;
        case MODULE_NAME:
            queryName = "getModuleNameValues";
            break;
        case SERVICE_NAME:
            queryName = "getServiceNameValues";
            break;
        case ORACLE_USER:
            queryName = "getOracleUserValues";
            break;
        case CLIENT_PROGRAM:
            queryName = "getClientProgramValues";
            break;
        case CLIENT_OS_USER:
            queryName = "getClientOSUserValues";
            break;
        case CLIENT_MACHINE:
            queryName = "getClientMachineValues";
            break;
        case CLIENT_ID:
            queryName = "getClientIdValues";
            break;
        default:
            // should not get here
            break;
        }
        return queryName;
    }
}
