/*
 * Stand-in for the host's default script processor: runs the script SQL*Plus style on the dialog's connection.
 * A statement ends at a ';' that ends a line (or at the end of the script); a PL/SQL block (BEGIN, DECLARE, or
 * CREATE of a stored unit) ends at a line holding only '/' or at the end of the script; "exec x" runs as
 * BEGIN x; END;. The first failing statement stops the run.
 */
package oracle.dbtools.raptor.ui.actions;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.raptor.utils.Connections;

public class SQLScriptProcessor implements ScriptProcessor {
    /** The statements of the script, in order. */
    public static List<String> split(String script) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean block = false;
        for (String line : script.split("\\R")) {
            String trimmed = line.trim();
            if (current.length() == 0) {
                if (trimmed.isEmpty()) {
                    continue;
                }
                String upper = trimmed.toUpperCase(Locale.ROOT);
                if (upper.startsWith("EXEC ") || upper.startsWith("EXECUTE ")) {
                    String call = trimmed.substring(trimmed.indexOf(' ') + 1).trim();
                    statements.add("BEGIN " + (call.endsWith(";") ? call : call + ";") + " END;");
                    continue;
                }
                block = upper.matches("(BEGIN|DECLARE)\\b.*")
                        || upper.matches("CREATE\\s+(OR\\s+REPLACE\\s+)?(PROCEDURE|FUNCTION|PACKAGE|TRIGGER|TYPE)\\b.*");
            }
            if (block) {
                if (trimmed.equals("/")) {
                    statements.add(current.toString().trim());
                    current.setLength(0);
                    block = false;
                } else {
                    current.append(line).append('\n');
                }
            } else if (trimmed.endsWith(";")) {
                current.append(line, 0, line.lastIndexOf(';'));
                statements.add(current.toString().trim());
                current.setLength(0);
            } else {
                current.append(line).append('\n');
            }
        }
        if (current.toString().trim().length() > 0) {
            statements.add(current.toString().trim());
        }
        return statements;
    }

    @Override
    public void processScript(ScriptProcessorContext context) throws Exception {
        Connection conn = context.getConnection();
        if (Connections.getInstance().lock(conn)) {
            try (Statement s = conn.createStatement()) {
                for (String sql : split(context.getScript())) {
                    try {
                        s.execute(sql);
                    } catch (SQLException e) {
                        throw new SQLException(e.getMessage() + "\n" + sql, e.getSQLState(), e.getErrorCode(), e);
                    }
                }
            } finally {
                Connections.getInstance().unlock(conn);
            }
        }
    }

    @Override
    public String getScriptEditorTabName() {
        return "SQL";
    }

    @Override
    public boolean isCancellable() {
        return false;
    }

    @Override
    public String getSuccessMessage() {
        return "The statements ran successfully.";
    }

    @Override
    public String getFailureMessage(Exception e) {
        return "The statements failed:\n" + e.getMessage();
    }
}
