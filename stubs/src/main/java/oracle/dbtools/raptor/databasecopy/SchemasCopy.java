/* Stand-in for the host's copy of whole schemas: the engine of ObjectsCopy over the tables the model lists for them. */
package oracle.dbtools.raptor.databasecopy;

import java.util.HashMap;

public class SchemasCopy extends ObjectsCopy {
    public SchemasCopy(HashMap<String, Boolean> selectedOption) {
        super(selectedOption);
    }
}
