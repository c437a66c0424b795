/*
 * Stand-in for the host's list of the database object types that DDL is extracted for, each enabled or not.
 * A new list has every type enabled.
 */
package oracle.dbtools.common.ddl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DDLTypes {
    private final Map<String, Boolean> m_states = new LinkedHashMap<>();

    public DDLTypes() {
        for (String type : new String[] { "TABLE", "VIEW", "INDEX", "SEQUENCE", "SYNONYM", "PROCEDURE", "FUNCTION",
                                          "PACKAGE", "PACKAGE BODY", "TRIGGER", "TYPE", "MATERIALIZED VIEW" }) {
            m_states.put(type, true);
        }
    }

    /** The type names. */
    public List<String> getTypeList() {
        return new ArrayList<>(m_states.keySet());
    }

    /** Enables or disables every type. */
    public void setEnable(boolean enable) {
        m_states.replaceAll((type, state) -> enable);
    }

    public void setTypeState(String type, boolean enable) {
        m_states.put(type.toUpperCase(), enable);
    }

    public boolean getTypeState(String type) {
        return Boolean.TRUE.equals(m_states.get(type.toUpperCase()));
    }

    /** Whether any type is enabled. */
    public boolean isAnyEnabled() {
        return m_states.containsValue(true);
    }
}
