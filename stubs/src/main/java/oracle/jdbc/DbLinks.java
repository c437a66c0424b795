/*
 * Part of the database stand-in: database links. A query that names objects as name@LINK runs, without the @LINK
 * parts, on the database that the link's HOST (in CDB_DB_LINKS of the database it is given to) names.
 */
package oracle.jdbc;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DbLinks {
    private static final Pattern LINK = Pattern.compile("([A-Za-z_][\\w$#]*)@([A-Za-z_][\\w$#.]*)");

    private DbLinks() {
    }

    /** Prepares the statement (m with its args) on the database it reaches. */
    static Statement prepare(Connection h2, Method m, Object[] args) throws Throwable {
        String sql = (String) args[0];
        Matcher link = LINK.matcher(sql);
        if (!link.find()) {
            return (Statement) OracleDriver.invoke(h2, m, args);
        }
        String host = null;
        try (PreparedStatement ps = h2.prepareStatement("select host from cdb_db_links where db_link = ?")) {
            ps.setString(1, link.group(2).toUpperCase(Locale.ROOT));
            try (ResultSet rs = ps.executeQuery()) {
                host = rs.next() ? rs.getString(1) : null;
            }
        }
        if (host == null) {
            throw new SQLException("ORA-02019: connection description for remote database not found", "42000", 2019);
        }
        Object[] remote = args.clone();
        remote[0] = LINK.matcher(sql).replaceAll("$1");
        return (Statement) OracleDriver.invoke(OracleDriver.database(OracleDriver.databaseName("@" + host)), m, remote);
    }
}
