/*
 * Stand-in for the host's entry of an extract or copy list: a database object, known by its navigator URL, with the
 * columns ("c1,c2"; null for all) and the where clause that select the rows of its data.
 */
package oracle.dbtools.extract.models;

import java.net.URL;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;

public class ExtractObject {
    private final URL m_url;
    private String m_columns;
    private String m_where;

    public ExtractObject(URL url) {
        m_url = url;
    }

    public String getSchema() {
        return DBURLFormatHelper.getSchema(m_url);
    }

    public String getType() {
        return DBURLFormatHelper.getBaseType(m_url);
    }

    public String getName() {
        return DBURLFormatHelper.getName(m_url);
    }

    public String getColumns() {
        return m_columns;
    }

    public void setColumns(String columns) {
        m_columns = columns;
    }

    public String getWhere() {
        return m_where;
    }

    public void setWhere(String where) {
        m_where = where;
    }

    @Override
    public String toString() {
        return getType() + " " + getSchema() + "." + getName();
    }
}
