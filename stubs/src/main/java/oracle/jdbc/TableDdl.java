/*
 * Part of the database stand-in: the table DDL that takes effect on H2 (CREATE TABLE, DROP TABLE and TRUNCATE
 * TABLE, as a database copy sends them), with the TABLESPACE clause that H2 has no use for left out. Table DDL
 * that H2 cannot run, and all other DDL, is accepted with no effect as before.
 */
package oracle.jdbc;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

final class TableDdl {
    private static final Pattern TABLE_DDL = Pattern.compile("(?is)\\s*(CREATE|DROP|TRUNCATE)\\s+TABLE\\s.*");

    private TableDdl() {
    }

    static void run(Statement h2, String sql) {
        if (TABLE_DDL.matcher(sql).matches()) {
            try {
                h2.execute(sql.replaceAll("(?i)\\s+TABLESPACE\\s+(\"[^\"]*\"|\\w+)", ""));
            } catch (SQLException e) {
                // accepted with no effect
            }
        }
    }
}
