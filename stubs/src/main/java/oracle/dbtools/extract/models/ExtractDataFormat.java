/* Stand-in for the host's data format of an extract: a data format that also says whether data is exported. */
package oracle.dbtools.extract.models;

import oracle.dbtools.datatools.BaseDataFormat;

public class ExtractDataFormat extends BaseDataFormat {
    private boolean m_exportEnabled;

    public ExtractDataFormat(String tool) {
        super(tool);
    }

    /** Sets whether data is exported. */
    public void isExportEnabled(boolean enabled) {
        m_exportEnabled = enabled;
    }

    public boolean isExportEnabled() {
        return m_exportEnabled;
    }
}
