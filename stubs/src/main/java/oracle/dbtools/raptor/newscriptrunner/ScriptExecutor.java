/*
 * Stand-in for the host's SQL*Plus script engine: runs a script's statements (ended by ';' or a '/' line) and
 * PL/SQL blocks (DECLARE, BEGIN or CREATE of a program unit, ended by a '/' line) on the connection, one by one.
 * SET SERVEROUTPUT ON|OFF, SET SCAN and SET ESCAPE set the context's options, and WHENEVER SQLERROR EXIT [n] | CONTINUE
 * what an error does. A statement's :NAME binds of the context's bind variables take their values. The output tells
 * how each statement ended, with what DBMS_OUTPUT printed while server output is on; an error is reported with the
 * statement, and when the script is to exit on errors it stops there and the context shows it exited.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.query.Bind;

public class ScriptExecutor implements Runnable {
    private static final Pattern BLOCK =
        Pattern.compile("(?is)(DECLARE|BEGIN|CREATE\\s+(OR\\s+REPLACE\\s+)?(PROCEDURE|FUNCTION|PACKAGE|TRIGGER|TYPE))\\b.*");
    private static final Pattern BIND = Pattern.compile("'(?:[^']|'')*'|:(\\w+)");
    private final Connection m_conn;
    private String m_script;
    private OutputStream m_out;
    private ScriptRunnerContext m_ctx = new ScriptRunnerContext();

    public ScriptExecutor(String script, Connection conn) {
        m_script = script;
        m_conn = conn;
    }

    public void setOut(OutputStream out) {
        m_out = out;
    }

    public void setScriptRunnerContext(ScriptRunnerContext ctx) {
        m_ctx = ctx;
    }

    public void setStmt(String script) {
        m_script = script;
    }

    @Override
    public void run() {
        String[] lines = m_script.split("\\R", -1);
        StringBuilder stmt = new StringBuilder();
        boolean block = false;
        int startLine = 0;
        for (int i = 0; i < lines.length && !m_ctx.getExited(); i++) {
            String line = lines[i];
            String t = line.trim();
            if (stmt.length() == 0) {
                if (t.isEmpty()) {
                    continue;
                }
                if (command(t)) {
                    continue;
                }
                block = BLOCK.matcher(t).matches();
                startLine = i + 1;
            }
            if (t.equals("/")) {
                execute(stmt.toString(), block, startLine);
                stmt.setLength(0);
            } else if (!block && t.endsWith(";")) {
                stmt.append(line, 0, line.lastIndexOf(';'));
                execute(stmt.toString(), false, startLine);
                stmt.setLength(0);
            } else {
                stmt.append(line).append('\n');
            }
        }
        if (stmt.toString().trim().length() > 0 && !m_ctx.getExited()) {
            execute(stmt.toString(), block, startLine);
        }
        flush();
    }

    /** Handles a SQL*Plus command line; false when the line begins a statement. */
    private boolean command(String line) {
        String[] w = line.replaceAll(";$", "").toUpperCase(Locale.ROOT).split("\\s+");
        if (w[0].equals("SET") && w.length > 2) {
            boolean on = !w[2].equals("OFF");
            if (w[1].startsWith("SERVEROUT")) {
                m_ctx.setServerOutput(on);
            } else if (w[1].equals("SCAN")) {
                m_ctx.setScanOn(on);
            } else if (w[1].equals("ESCAPE")) {
                m_ctx.setEscape(on);
            }
            return true;
        }
        if (w[0].equals("WHENEVER") && w.length > 2 && w[1].equals("SQLERROR")) {
            m_ctx.setSqlError(w[2].equals("EXIT") ? (w.length > 3 && w[3].matches("\\d+") ? Integer.parseInt(w[3]) : 1) : 0);
            return true;
        }
        return false;
    }

    private void execute(String sql, boolean block, int line) {
        String text = sql.trim();
        if (text.isEmpty()) {
            return;
        }
        try {
            Map<?, ?> vars = m_ctx.getVarMap();
            List<String> values = new ArrayList<>();
            StringBuffer b = new StringBuffer();
            Matcher m = BIND.matcher(text);
            while (m.find()) {
                Object bind = m.group(1) == null ? null : vars.get(m.group(1).toUpperCase(Locale.ROOT));
                if (bind instanceof Bind) {
                    values.add(((Bind) bind).getValue());
                    m.appendReplacement(b, "?");
                }
            }
            m.appendTail(b);
            if (values.isEmpty()) {
                try (Statement s = m_conn.createStatement()) {
                    s.execute(text);
                }
            } else {
                try (PreparedStatement ps = m_conn.prepareCall(b.toString())) {
                    for (int i = 0; i < values.size(); i++) {
                        ps.setString(i + 1, values.get(i));
                    }
                    ps.execute();
                }
            }
            print("\n" + (block ? "PL/SQL procedure successfully completed." : "Statement processed.") + "\n");
            serverOutput();
        } catch (SQLException e) {
            print("\nError starting at line : " + line + " in command -\n" + text + "\nError report -\n" + e.getMessage() + "\n");
            serverOutput();
            if (m_ctx.getSqlError() != 0) {
                m_ctx.setExited(true);
            }
        }
    }

    /** Prints what the statement put in DBMS_OUTPUT, while server output is on. */
    private void serverOutput() {
        if (!m_ctx.isServerOutput()) {
            return;
        }
        try (CallableStatement cs = m_conn.prepareCall("BEGIN DBMS_OUTPUT.GET_LINE(?, ?); END;")) {
            cs.registerOutParameter(1, Types.VARCHAR);
            cs.registerOutParameter(2, Types.INTEGER);
            for (cs.execute(); cs.getInt(2) == 0; cs.execute()) {
                String s = cs.getString(1);
                print((s == null ? "" : s) + "\n");
            }
        } catch (SQLException e) {
            print(e.getMessage() + "\n");
        }
    }

    private void print(String text) {
        if (m_out != null) {
            try {
                m_out.write(text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // the reader has gone
            }
        }
    }

    private void flush() {
        if (m_out != null) {
            try {
                m_out.flush();
            } catch (IOException e) {
                // the reader has gone
            }
        }
    }
}
