/* Stand-in for the host's data format of an export: the tool it is for and the format it writes. */
package oracle.dbtools.datatools;

public class BaseDataFormat {
    public static final String EXPORT_WIZARD = "EXPORT_WIZARD";
    public static final String DATAPUMP = "DATAPUMP";

    private final String m_tool;
    private String m_format;

    public BaseDataFormat(String tool) {
        m_tool = tool;
    }

    public String getTool() {
        return m_tool;
    }

    public void setFormat(String format) {
        m_format = format;
    }

    public String getFormat() {
        return m_format;
    }
}
