/* Stand-in for the host's bind variable of a script: its name, data type, declared type and value. */
package oracle.dbtools.raptor.query;

public class Bind {
    private final String m_name;
    private final String m_dataType;
    private final String m_declaredType;
    private final String m_value;

    public Bind(String name, String dataType, String declaredType, String prompt, String value, String label) {
        m_name = name;
        m_dataType = dataType;
        m_declaredType = declaredType;
        m_value = value;
    }

    public String getName() {
        return m_name;
    }

    public String getDataType() {
        return m_dataType;
    }

    public String getDeclaredType() {
        return m_declaredType;
    }

    public String getValue() {
        return m_value;
    }
}
