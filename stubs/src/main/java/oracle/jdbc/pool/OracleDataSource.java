/* Stand-in for the Oracle JDBC data source: connects to a URL with the given connection properties. */
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.OracleDriver;

public class OracleDataSource {
    private String m_url;
    private Properties m_properties = new Properties();

    public void setURL(String url) {
        m_url = url;
    }

    public void setConnectionProperties(Properties properties) {
        m_properties = properties;
    }

    public Connection getConnection() throws SQLException {
        Connection c = new OracleDriver().connect(m_url, m_properties);
        if (c == null) {
            throw new SQLException("Invalid Oracle URL specified: " + m_url);
        }
        return c;
    }
}
