package oracle.dbtools.raptor.dba.navigator.actions.tablespacesets;

/**
 * What a tablespace set dialog does; the action's args name one of these.
 */
public enum Operation {
    CREATE_NEW, CREATE_LIKE, EDIT
}
