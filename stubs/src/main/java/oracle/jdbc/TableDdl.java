/*
 * Part of the database stand-in: the table DDL that takes effect on H2 (CREATE TABLE, DROP TABLE and TRUNCATE
 * TABLE, as a database copy sends them, or a block runs them alone through EXECUTE IMMEDIATE), with the TABLESPACE
 * and PURGE clauses that H2 has no use for left out. Table DDL that H2 cannot run, and all other DDL, is accepted with
 * no effect as before.
 */
package oracle.jdbc;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TableDdl {
    private static final Pattern TABLE_DDL = Pattern.compile("(?is)\\s*(CREATE|DROP|TRUNCATE)\\s+TABLE\\s.*");
    private static final Pattern IMMEDIATE =
        Pattern.compile("(?is)\\s*BEGIN\\s+EXECUTE\\s+IMMEDIATE\\s*\\(?\\s*'((?:[^']|'')*)'\\s*\\)?\\s*;\\s*(EXCEPTION\\b.*)?END\\s*;?\\s*");

    private TableDdl() {
    }

    static void run(Statement h2, String sql) {
        Matcher immediate = IMMEDIATE.matcher(sql);
        String ddl = immediate.matches() ? immediate.group(1).replace("''", "'") : sql;
        if (TABLE_DDL.matcher(ddl).matches()) {
            try {
                h2.execute(ddl.replaceAll("(?i)\\s+TABLESPACE\\s+(\"[^\"]*\"|\\w+)|\\s+PURGE\\s*$", ""));
            } catch (SQLException e) {
                // accepted with no effect
            }
        }
    }
}
