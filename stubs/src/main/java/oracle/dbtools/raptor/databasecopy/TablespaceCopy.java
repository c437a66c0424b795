/*
 * Stand-in for the host's copy of a tablespace: the engine of ObjectsCopy over the tables the model lists for the
 * tablespace, created in the destination tablespace.
 */
package oracle.dbtools.raptor.databasecopy;

import java.util.HashMap;

public class TablespaceCopy extends ObjectsCopy {
    public TablespaceCopy(HashMap<String, Boolean> selectedOption) {
        super(selectedOption);
    }
}
