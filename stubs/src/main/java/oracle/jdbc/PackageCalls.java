/*
 * Part of the database stand-in: a prepared PL/SQL block made only of calls of the package procedures below, with
 * arguments by position or by name (name => value) that are binds (? or :NAME), strings, numbers, NULL, TRUE or
 * FALSE, runs for real; any other block stays printed and accepted with no effect. Binds are set by position or by
 * name; an OUT argument is read back by its bind's position or name. The procedures keep their state in the seed's
 * tables (seed/rman.sql):
 *   DBMS_SYSTEM.GET_ENV(var, OUT val)                          the server's environment, SERVER_ENV
 *   DBMS_CREDENTIAL.CREATE_CREDENTIAL(credential_name, username, password)     DBA_SCHEDULER_CREDENTIALS
 *   DBMS_SCHEDULER.PUT_FILE(destination_file, destination_host, credential_name, file_contents)
 *   DBMS_SCHEDULER.GET_FILE(source_file, source_host, credential_name, IN OUT file_contents)
 *                                                              the server's files by path, SERVER_FILES; both need an
 *                                                              existing credential
 *   DBMS_SCHEDULER.CREATE_JOB(job_name, program_name =>, comments =>, credential_name =>, enabled =>)
 *   DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE(job_name, argument_position, argument_value)
 *   DBMS_SCHEDULER.ENABLE(name)                                DBA_SCHEDULER_JOBS and _JOB_ARGS
 * Enabling a job runs it at once and records the run in DBA_SCHEDULER_JOB_RUN_DETAILS. A job of the program
 * SQLDEV$DBA_CHILD runs rman on the script file of its argument 1, logging to the file of its argument 2: there is
 * no rman here, so the log holds the script, and the job SUCCEEDED when the script file exists. A job of any other
 * program FAILED.
 */
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.rowset.serial.SerialClob;

final class PackageCalls implements InvocationHandler {
    private static final List<String> PROCEDURES = Arrays.asList("DBMS_SYSTEM.GET_ENV", "DBMS_CREDENTIAL.CREATE_CREDENTIAL",
        "DBMS_SCHEDULER.PUT_FILE", "DBMS_SCHEDULER.GET_FILE", "DBMS_SCHEDULER.CREATE_JOB",
        "DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE", "DBMS_SCHEDULER.ENABLE");
    private static final Pattern BLOCK = Pattern.compile("(?is)\\s*BEGIN\\s(.*)\\bEND\\s*;?\\s*");
    private static final Pattern CALL = Pattern.compile("(?is)\\s*(\\w+\\.\\w+)\\s*(?:\\((.*)\\))?\\s*");
    private static final Pattern NAMED = Pattern.compile("(?s)\\s*(\\w+)\\s*=>(.*)");
    private static final Pattern VALUE = Pattern.compile("(?is)'(?:[^']|'')*'|\\?|:\\w+|-?\\d+(\\.\\d+)?|NULL|TRUE|FALSE");

    /** An argument: its name (null when by position), its text and, for a bind, its position among the binds. */
    private static final class Arg {
        String name;
        String text;
        int bind;
    }

    private final Connection m_h2;
    private final String m_sql;
    private final Object m_connection;
    private final List<String> m_procedures = new ArrayList<>();
    private final List<List<Arg>> m_args = new ArrayList<>();
    private final Map<Object, Object> m_in = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
    private final Map<Object, Object> m_out = new HashMap<>();
    private boolean m_wasNull;

    private PackageCalls(Connection h2, String sql, Object connection) {
        m_h2 = h2;
        m_sql = sql;
        m_connection = connection;
    }

    /** A statement for the block when it is made of the known calls only; null otherwise. */
    static CallableStatement prepare(Connection h2, String sql, Object connection) {
        Matcher block = BLOCK.matcher(sql);
        if (!block.matches()) {
            return null;
        }
        PackageCalls calls = new PackageCalls(h2, sql, connection);
        int binds = 0;
        for (String statement : split(block.group(1), ';')) {
            Matcher call = CALL.matcher(statement);
            if (statement.isBlank()) {
                continue;
            }
            if (!call.matches() || !PROCEDURES.contains(call.group(1).toUpperCase(Locale.ROOT))) {
                return null;
            }
            List<Arg> args = new ArrayList<>();
            for (String text : call.group(2) == null ? new ArrayList<String>() : split(call.group(2), ',')) {
                Arg a = new Arg();
                Matcher named = NAMED.matcher(text);
                a.name = named.matches() ? named.group(1).toUpperCase(Locale.ROOT) : null;
                a.text = (named.matches() ? named.group(2) : text).trim();
                if (!VALUE.matcher(a.text).matches()) {
                    return null;
                }
                a.bind = a.text.startsWith("?") || a.text.startsWith(":") ? ++binds : 0;
                args.add(a);
            }
            calls.m_procedures.add(call.group(1).toUpperCase(Locale.ROOT));
            calls.m_args.add(args);
        }
        return (CallableStatement) Proxy.newProxyInstance(PackageCalls.class.getClassLoader(),
                                                          new Class<?>[] { CallableStatement.class }, calls);
    }

    /** The parts of the text between the separators outside quotes and parentheses. */
    private static List<String> split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && (c == '(' || c == ')')) {
                depth += c == '(' ? 1 : -1;
            } else if (!quoted && depth == 0 && c == separator) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    private static Object key(Object parameter) {
        return parameter instanceof String ? ((String) parameter).toUpperCase(Locale.ROOT) : parameter;
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        String name = m.getName();
        if (name.startsWith("set") && args != null && args.length >= 2) {
            m_in.put(key(args[0]), name.equals("setNull") ? null : args[1]);
            return null;
        }
        if (name.startsWith("execute")) {
            OracleDriver.print(m_sql);
            if (!m_in.isEmpty()) {
                StringBuilder b = new StringBuilder("-- binds:");
                m_in.forEach((k, v) -> b.append(' ').append(k).append("=").append(v == null ? "NULL" : "'" + v + "'"));
                OracleDriver.print(b.toString());
            }
            for (int i = 0; i < m_procedures.size(); i++) {
                run(m_procedures.get(i), m_args.get(i));
            }
            return m.getReturnType() == boolean.class ? (Object) false : (Object) 0;
        }
        if (name.startsWith("get") && args != null && args.length == 1 && !name.equals("getMetaData")) {
            Object value = m_out.get(key(args[0]));
            m_wasNull = value == null;
            return value != null && name.equals("getClob") ? new SerialClob(value.toString().toCharArray()) : value;
        }
        switch (name) {
        case "wasNull":
            return m_wasNull;
        case "getConnection":
        case "unwrap":
            return name.equals("unwrap") ? proxy : m_connection;
        case "equals":
            return proxy == args[0];
        case "hashCode":
            return System.identityHashCode(proxy);
        case "toString":
            return m_sql;
        default:
            return m.getReturnType() == boolean.class ? (Object) false : m.getReturnType() == int.class ? (Object) (-1) : null;
        }
    }

    /** The argument at the position among those given by position, or the one of the name. */
    private static Arg arg(List<Arg> args, int position, String name) {
        List<Arg> byPosition = new ArrayList<>();
        for (Arg a : args) {
            if (name.equals(a.name)) {
                return a;
            }
            if (a.name == null) {
                byPosition.add(a);
            }
        }
        return position >= 0 && position < byPosition.size() ? byPosition.get(position) : null;
    }

    private String get(List<Arg> args, int position, String name) {
        Arg a = arg(args, position, name);
        if (a == null || a.text.equalsIgnoreCase("NULL")) {
            return null;
        }
        if (a.bind > 0) {
            Object value = a.text.startsWith(":") && m_in.containsKey(key(a.text.substring(1)))
                           ? m_in.get(key(a.text.substring(1))) : m_in.get(a.bind);
            return value == null ? null : value.toString();
        }
        if (a.text.startsWith("'")) {
            return a.text.substring(1, a.text.length() - 1).replace("''", "'");
        }
        return a.text.matches("-?\\d.*") ? new BigDecimal(a.text).toString() : a.text.toLowerCase(Locale.ROOT);
    }

    private void out(List<Arg> args, int position, String name, Object value) {
        Arg a = arg(args, position, name);
        if (a != null && a.bind > 0) {
            m_out.put(a.bind, value);
            if (a.text.startsWith(":")) {
                m_out.put(key(a.text.substring(1)), value);
            }
        }
    }

    /** A name as the database keeps it: upper case unless quoted. */
    private static String ident(String name) {
        return name == null ? null : name.startsWith("\"") ? name.replace("\"", "") : name.toUpperCase(Locale.ROOT);
    }

    private void run(String procedure, List<Arg> a) throws SQLException {
        switch (procedure) {
        case "DBMS_SYSTEM.GET_ENV":
            out(a, 1, "VAL", query("SELECT VALUE FROM SERVER_ENV WHERE NAME = ?", get(a, 0, "VAR")));
            break;
        case "DBMS_CREDENTIAL.CREATE_CREDENTIAL":
            String credential = ident(get(a, 0, "CREDENTIAL_NAME"));
            if (query("SELECT CREDENTIAL_NAME FROM DBA_SCHEDULER_CREDENTIALS WHERE CREDENTIAL_NAME = ?", credential) != null) {
                throw new SQLException("ORA-27477: \"SYS\".\"" + credential + "\" already exists", "99999", 27477);
            }
            update("INSERT INTO DBA_SCHEDULER_CREDENTIALS (OWNER, CREDENTIAL_NAME, USERNAME, ENABLED) VALUES (USER, ?, ?, 'TRUE')",
                   credential, get(a, 1, "USERNAME"));
            break;
        case "DBMS_SCHEDULER.PUT_FILE":
            checkCredential(get(a, 2, "CREDENTIAL_NAME"));
            putFile(get(a, 0, "DESTINATION_FILE"), get(a, 3, "FILE_CONTENTS"));
            break;
        case "DBMS_SCHEDULER.GET_FILE":
            checkCredential(get(a, 2, "CREDENTIAL_NAME"));
            String contents = query("SELECT CONTENTS FROM SERVER_FILES WHERE PATH = ?", get(a, 0, "SOURCE_FILE"));
            if (contents == null) {
                throw new SQLException("ORA-29283: invalid file operation", "99999", 29283);
            }
            out(a, 3, "FILE_CONTENTS", contents);
            break;
        case "DBMS_SCHEDULER.CREATE_JOB":
            String job = ident(get(a, 0, "JOB_NAME"));
            if (query("SELECT JOB_NAME FROM DBA_SCHEDULER_JOBS WHERE JOB_NAME = ?", job) != null) {
                throw new SQLException("ORA-27477: \"SYS\".\"" + job + "\" already exists", "99999", 27477);
            }
            update("INSERT INTO DBA_SCHEDULER_JOBS (OWNER, JOB_NAME, PROGRAM_NAME, COMMENTS, CREDENTIAL_NAME, ENABLED, STATE) "
                   + "VALUES (USER, ?, ?, ?, ?, 'FALSE', 'DISABLED')", job, ident(get(a, -1, "PROGRAM_NAME")),
                   get(a, -1, "COMMENTS"), ident(get(a, -1, "CREDENTIAL_NAME")));
            if ("true".equals(get(a, -1, "ENABLED"))) {
                runJob(job);
            }
            break;
        case "DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE":
            update("DELETE FROM DBA_SCHEDULER_JOB_ARGS WHERE JOB_NAME = ? AND ARGUMENT_POSITION = ?",
                   ident(get(a, 0, "JOB_NAME")), get(a, 1, "ARGUMENT_POSITION"));
            update("INSERT INTO DBA_SCHEDULER_JOB_ARGS (OWNER, JOB_NAME, ARGUMENT_POSITION, VALUE) VALUES (USER, ?, ?, ?)",
                   ident(get(a, 0, "JOB_NAME")), get(a, 1, "ARGUMENT_POSITION"), get(a, 2, "ARGUMENT_VALUE"));
            break;
        default:
            runJob(ident(get(a, 0, "NAME")));
            break;
        }
    }

    private void checkCredential(String name) throws SQLException {
        String credential = ident(name);
        if (credential == null
            || query("SELECT CREDENTIAL_NAME FROM DBA_SCHEDULER_CREDENTIALS WHERE CREDENTIAL_NAME = ?", credential) == null) {
            throw new SQLException("ORA-27476: \"SYS\".\"" + credential + "\" does not exist", "99999", 27476);
        }
    }

    private void putFile(String path, String contents) throws SQLException {
        update("DELETE FROM SERVER_FILES WHERE PATH = ?", path);
        update("INSERT INTO SERVER_FILES (PATH, CONTENTS) VALUES (?, ?)", path, contents);
    }

    private void runJob(String job) throws SQLException {
        String program = query("SELECT PROGRAM_NAME FROM DBA_SCHEDULER_JOBS WHERE JOB_NAME = ?", job);
        if (program == null) {
            throw new SQLException("ORA-27476: \"SYS\".\"" + job + "\" does not exist", "99999", 27476);
        }
        String argument = "SELECT VALUE FROM DBA_SCHEDULER_JOB_ARGS WHERE JOB_NAME = ? AND ARGUMENT_POSITION = ";
        String script = query("SELECT CONTENTS FROM SERVER_FILES WHERE PATH = (" + argument + "1)", job);
        String log = query(argument + "2", job);
        String status = "FAILED";
        if (program.equals("SQLDEV$DBA_CHILD") && script != null && log != null) {
            putFile(log, script);
            status = "SUCCEEDED";
        }
        update("UPDATE DBA_SCHEDULER_JOBS SET STATE = ?, ENABLED = 'FALSE', LAST_START_DATE = SYSTIMESTAMP WHERE JOB_NAME = ?",
               status, job);
        update("INSERT INTO DBA_SCHEDULER_JOB_RUN_DETAILS (LOG_DATE, OWNER, JOB_NAME, STATUS) VALUES (SYSTIMESTAMP, USER, ?, ?)",
               job, status);
    }

    private String query(String sql, String... binds) throws SQLException {
        try (PreparedStatement ps = prepare(sql, binds); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private void update(String sql, String... binds) throws SQLException {
        try (PreparedStatement ps = prepare(sql, binds)) {
            ps.executeUpdate();
        }
    }

    private PreparedStatement prepare(String sql, String... binds) throws SQLException {
        PreparedStatement ps = m_h2.prepareStatement(sql);
        for (int i = 0; i < binds.length; i++) {
            ps.setString(i + 1, binds[i]);
        }
        return ps;
    }
}
