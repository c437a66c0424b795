/*
 * Stand-in for the Oracle database and its JDBC driver (the database is a server that cannot be had here).
 * It takes jdbc:oracle:thin: and jdbc:oracle:oci8: URLs; the host part is ignored and the last part names the
 * database. Each database is an in-memory H2 database in Oracle mode, seeded on first connect from
 * oracle-seed.sql with the dictionary views the project reads. Every statement and block it is given is
 * printed to standard error on lines that begin "[db] ". Queries and DML run on H2 (a query H2 cannot run
 * fails as a database would); so does table DDL (TableDdl); other DDL, PL/SQL blocks, ALTER SYSTEM/DATABASE
 * and other commands, and DML that H2 cannot run, are printed and accepted with no effect. STARTUP and SHUTDOWN
 * calls are printed likewise; they and ALTER DATABASE change the instance's state (InstanceState), which logons
 * obey. PL/SQL blocks of some package calls (PackageCalls) are kept apart, and so are Data Pump's blocks (DataPump).
 * A name without a schema is looked up in the user's schema (when there is one), then among the dictionary's views.
 * Results show numbers as Oracle does. Queries over database links and the out values of other PL/SQL calls: see
 * DbLinks and PlsqlCalls.
 */
package oracle.jdbc;

import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver {
    private static final String ADMIN = "STANDIN_ADMIN";
    private static final Map<String, Connection> s_databases = new HashMap<>();

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    enum Kind {
        QUERY, DML, OTHER
    }

    @Override
    public boolean acceptsURL(String url) {
        // Only thin and oci8 URLs are taken here; the Oracle driver also takes others, such as
        // jdbc:oracle:oci: URLs.
        return url != null && (url.startsWith("jdbc:oracle:thin:") || url.startsWith("jdbc:oracle:oci8:"));
    }

    /** The database name of a URL: the part after the last '/' or ':' of the address (ORCL when none is given). */
    static String databaseName(String url) {
        String address = url.substring(url.indexOf('@') + 1);
        String name = address.substring(Math.max(address.lastIndexOf('/'), address.lastIndexOf(':')) + 1).trim();
        return name.isEmpty() ? "ORCL" : name.toUpperCase(Locale.ROOT);
    }

    private static String h2Url(String db) {
        return "jdbc:h2:mem:oracle_" + db + ";MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE,KEY,YEAR,MONTH,DAY";
    }

    static synchronized Connection database(String db) throws SQLException {
        Connection admin = s_databases.get(db);
        if (admin == null) {
            admin = DriverManager.getConnection(h2Url(db), ADMIN, "");
            try (Statement s = admin.createStatement()) {
                s.execute("RUNSCRIPT FROM 'classpath:/oracle-seed.sql'");
            } catch (SQLException e) {
                try (Statement s = admin.createStatement()) {
                    s.execute("DROP ALL OBJECTS");
                }
                admin.close();
                throw e;
            }
            s_databases.put(db, admin);
        }
        return admin;
    }

    /**
     * Unlike the Oracle driver, which reaches a database server over the network, this ignores the
     * URL's host and opens the in-memory H2 database that the URL's last part names. It creates
     * the user there on first logon, and checks the password only against a row of the seed's
     * USER$.
     */
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String user = info.getProperty("user", "").toUpperCase(Locale.ROOT);
        if (user.isEmpty() || user.contains("\"")) {
            throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017);
        }
        String db = databaseName(url);
        Connection admin = database(db);
        synchronized (admin) {
            try (Statement s = admin.createStatement()) {
                s.execute("CREATE USER IF NOT EXISTS \"" + user + "\" PASSWORD '' ADMIN");
            }
        }
        Connection h2 = DriverManager.getConnection(h2Url(db), user, "");
        try (Statement s = h2.createStatement()) {
            // names without a schema are the user's (when the user has a schema), then the dictionary's
            if (s.executeQuery("SELECT 1 FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = '" + user.replace("'", "''") + "'")
                 .next()) {
                s.execute("SET SCHEMA \"" + user + "\"");
                s.execute("SET SCHEMA_SEARCH_PATH \"" + user + "\", PUBLIC");
            }
        }
        InstanceState.Logon logon;
        try {
            logon = InstanceState.logon(db, user, info, h2);
        } catch (SQLException e) {
            h2.close();
            throw e;
        }
        Properties props = new Properties();
        props.putAll(info);
        props.remove("password");
        return (Connection) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
                                                   new Class<?>[] { OracleConnection.class },
                                                   new Session(h2, url, user, props, logon));
    }

    static Kind kind(String sql) {
        String s = sql.replaceAll("(?s)^(\\s|--[^\\n]*\\n|/\\*.*?\\*/|\\()*", "").toUpperCase(Locale.ROOT);
        if (s.startsWith("SELECT") || s.startsWith("WITH")) {
            return Kind.QUERY;
        }
        if (s.startsWith("INSERT") || s.startsWith("UPDATE") || s.startsWith("DELETE") || s.startsWith("MERGE")) {
            return Kind.DML;
        }
        return Kind.OTHER;
    }

    private static final java.util.regex.Pattern TABLE_CALL =
        java.util.regex.Pattern.compile("(?i)\\bTABLE\\s*\\((?=\\s*\\w+\\.\\w+\\s*\\()");

    /**
     * The SQL as H2 runs it: a table function called as TABLE(pkg.fn(...)) without the TABLE( ), and arguments
     * without their names (name => value).
     */
    static String h2Sql(String sql) {
        String s = sql;
        java.util.regex.Matcher m;
        while ((m = TABLE_CALL.matcher(s)).find()) {
            int depth = 1;
            int i = m.end();
            while (depth > 0 && i < s.length()) {
                char c = s.charAt(i++);
                depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            }
            s = s.substring(0, m.start()) + s.substring(m.end(), i - 1) + s.substring(i);
        }
        // TO_CHAR formats of Oracle with '_' between their elements: H2 takes it quoted
        Matcher f = Pattern.compile("(?i)(TO_CHAR\\s*\\([^,']*,\\s*')([^']*_[^']*)'").matcher(s);
        StringBuilder b = new StringBuilder();
        while (f.find()) {
            f.appendReplacement(b, Matcher.quoteReplacement(f.group(1) + f.group(2).replace("_", "\"_\"") + "'"));
        }
        s = f.appendTail(b).toString();
        return s.replaceAll("\\b\\w+\\s*=>\\s*", "");
    }

    static void print(String text) {
        PrintStream err = System.err;
        for (String line : text.strip().split("\\R")) {
            err.println("[db] " + line);
        }
    }

    static Object invoke(Object target, Method m, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class || type == long.class || type == short.class || type == byte.class) {
            return type == long.class ? (Object) 0L : (Object) 0;
        }
        if (type == double.class || type == float.class) {
            return type == float.class ? (Object) 0f : (Object) 0d;
        }
        return null;
    }

    /** One connection: H2 underneath, Oracle's face on top. */
    private static final class Session implements InvocationHandler {
        private final Connection m_h2;
        private final String m_url;
        private final String m_user;
        private final Properties m_props;
        private final InstanceState.Logon m_logon;
        private Object m_proxy;

        Session(Connection h2, String url, String user, Properties props, InstanceState.Logon logon) {
            m_h2 = h2;
            m_url = url;
            m_user = user;
            m_props = props;
            m_logon = logon;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            m_proxy = proxy;
            switch (m.getName()) {
            case "startup":
                print("STARTUP " + args[0]);
                m_logon.startup((OracleConnection.DatabaseStartupMode) args[0]);
                return null;
            case "shutdown":
                print("SHUTDOWN " + args[0]);
                m_logon.shutdown((OracleConnection.DatabaseShutdownMode) args[0]);
                return null;
            // Here CANCEL only stops a CONNECT (NORMAL) shutdown that this session waits in; the
            // Oracle driver's cancel stops the statement the connection is running.
            case "cancel":
                print("CANCEL");
                m_logon.cancel();
                return null;
            case "close":
                m_logon.close();
                return OracleDriver.invoke(m_h2, m, args);
            case "getProperties":
                Properties p = new Properties();
                p.putAll(m_props);
                return p;
            // Here this is always the logon user, even after the session changes its current
            // schema, where the Oracle driver reports the schema in effect.
            case "getCurrentSchema":
                return m_user;
            case "getMetaData":
                return metaData();
            case "createStatement":
                m_logon.check();
                return statement(Statement.class, (Statement) OracleDriver.invoke(m_h2, m, args), null);
            case "prepareStatement":
            case "prepareCall":
                m_logon.check();
                String sql = (String) args[0];
                CallableStatement calls = PackageCalls.prepare(m_h2, sql, proxy);
                if (calls != null) {
                    return calls;
                }
                Object[] h2Args = args.clone();
                h2Args[0] = h2Sql(sql);
                Statement target = kind(sql) == Kind.OTHER ? null : DbLinks.prepare(m_h2, m, h2Args);
                return statement(m.getName().equals("prepareCall") ? CallableStatement.class : PreparedStatement.class,
                                 target, sql);
            // Any interface asked for gives the connection itself. JDBC's unwrap throws an
            // SQLException when the object wraps no such interface, and this skips that check;
            // statements and result sets below do the same.
            case "unwrap":
                return proxy;
            case "isWrapperFor":
                return ((Class<?>) args[0]).isInstance(proxy);
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "OracleConnection[" + m_url + ", " + m_user + "]";
            default:
                return OracleDriver.invoke(m_h2, m, args);
            }
        }

        private Object statement(Class<?> type, Statement target, String sql) {
            return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { type },
                                          new StatementHandler(target, sql, m_proxy, m_h2, m_logon));
        }

        private Object metaData() throws SQLException {
            final DatabaseMetaData h2 = m_h2.getMetaData();
            String version;
            try (Statement s = m_h2.createStatement(); ResultSet rs = s.executeQuery("select version from v$instance")) {
                version = rs.next() ? rs.getString(1) : "19.0.0.0.0";
            }
            final String[] parts = version.split("\\.");
            final Object conn = m_proxy;
            return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { DatabaseMetaData.class },
                                          (proxy, m, args) -> {
                switch (m.getName()) {
                case "getDatabaseProductName":
                    return "Oracle";
                case "getDatabaseProductVersion":
                    return "Oracle Database " + parts[0] + "c Enterprise Edition Release " + version;
                case "getDatabaseMajorVersion":
                    return Integer.parseInt(parts[0]);
                case "getDatabaseMinorVersion":
                    return parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
                case "getDriverName":
                    return "Oracle JDBC driver";
                case "getUserName":
                    return m_user;
                case "getURL":
                    return m_url;
                case "getConnection":
                    return conn;
                default:
                    return OracleDriver.invoke(h2, m, args);
                }
            });
        }
    }

    /** Results whose texts show a number as Oracle does ("100", where H2 shows its DECFLOAT NUMBER as "1E+2"). */
    private static Object numbersAsOracle(Object result) {
        if (!(result instanceof ResultSet)) {
            return result;
        }
        ResultSet rs = (ResultSet) result;
        return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { ResultSet.class }, (proxy, m, args) -> {
            if (m.getName().equals("getString")) {
                Object v = args[0] instanceof Integer ? rs.getObject((Integer) args[0]) : rs.getObject((String) args[0]);
                if (v instanceof java.math.BigDecimal) {
                    return ((java.math.BigDecimal) v).stripTrailingZeros().toPlainString();
                }
            }
            return m.getName().equals("unwrap") ? proxy : OracleDriver.invoke(rs, m, args);
        });
    }

    /**
     * A statement: plain statements classify each SQL text; prepared ones were classified when prepared, and have
     * no H2 statement behind them when H2 is not to run them.
     */
    private static final class StatementHandler implements InvocationHandler {
        private final Statement m_target;
        private final String m_sql;
        private final Object m_connection;
        private final Connection m_h2;
        private final InstanceState.Logon m_logon;
        private final java.util.TreeSet<Integer> m_outs = new java.util.TreeSet<>();
        private Map<Integer, Object> m_answers;
        private final java.util.TreeMap<Integer, Object> m_binds = new java.util.TreeMap<>();
        private boolean m_accepted;

        StatementHandler(Statement target, String sql, Object connection, Connection h2,
                         InstanceState.Logon logon) {
            m_target = target;
            m_sql = sql;
            m_connection = connection;
            m_h2 = h2;
            m_logon = logon;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            String name = m.getName();
            if (name.equals("getConnection")) {
                return m_connection;
            }
            if (name.equals("unwrap")) {
                return proxy;
            }
            if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
                m_binds.put((Integer) args[0], args[1]);
            } else if (name.equals("registerOutParameter") && args[0] instanceof Integer) {
                m_outs.add((Integer) args[0]);
            } else if (name.equals("clearParameters")) {
                m_binds.clear();
            }
            // executeBatch is neither printed nor classified here. It goes to the H2 statement as
            // it is, or gives null when there is none, where the Oracle driver returns an array of
            // update counts.
            boolean run = name.startsWith("execute") && !name.equals("executeBatch");
            if (run) {
                String sql = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : m_sql;
                print(sql);
                if (sql == m_sql && !m_binds.isEmpty()) {
                    StringBuilder b = new StringBuilder("-- binds:");
                    m_binds.forEach((i, v) -> b.append(' ').append(i).append("=").append(v == null ? "NULL" : "'" + v + "'"));
                    print(b.toString());
                }
                Kind kind = kind(sql);
                Map<Integer, Object> pumped = null;
                if (kind == Kind.OTHER) {
                    m_logon.execute(sql);
                    pumped = DataPump.run(m_h2, sql, m_binds);
                }
                m_accepted = false;
                if (kind == Kind.OTHER && !m_outs.isEmpty()) {
                    m_answers = pumped != null ? pumped : PlsqlCalls.answer(m_h2, sql, m_binds, m_outs);
                }
                if (kind == Kind.QUERY && m_target != null) {
                    if (sql != m_sql) {
                        args = args.clone();
                        args[0] = h2Sql(sql);
                    }
                    return numbersAsOracle(OracleDriver.invoke(m_target, m, args));
                }
                if (kind == Kind.DML && m_target != null) {
                    try {
                        return OracleDriver.invoke(m_target, m, args);
                    } catch (SQLException e) {
                        // DML that H2 cannot run is accepted with no effect
                    }
                }
                if (name.equals("executeQuery")) {
                    throw new SQLException("ORA-00900: invalid SQL statement", "42000", 900);
                }
                if (kind == Kind.OTHER && m_target != null) {
                    TableDdl.run(m_target, sql);
                }
                // Statements that H2 does not run end here and return false, 0 or null. These are
                // other DDL, PL/SQL blocks and ALTER commands, apart from what TableDdl carries
                // out. The Oracle driver would have the server run them.
                m_accepted = true;
                return defaultValue(m.getReturnType());
            }
            if (name.equals("getUpdateCount") && m_accepted) {
                return 0;
            }
            if ((name.equals("getResultSet") || name.equals("getMoreResults")) && m_accepted) {
                return defaultValue(m.getReturnType());
            }
            if (m_answers != null && name.startsWith("get") && args != null && args.length == 1 && m_answers.containsKey(args[0])) {
                Object v = m_answers.get(args[0]);
                return v == null ? defaultValue(m.getReturnType()) : PlsqlCalls.as(v, m.getReturnType());
            }
            if (m_target == null) {
                if (name.equals("close") || name.startsWith("set") || name.startsWith("register") || name.equals("clearParameters")) {
                    return null;
                }
                return defaultValue(m.getReturnType());
            }
            return numbersAsOracle(OracleDriver.invoke(m_target, m, args));
        }
    }

    /**
     * SYS_CONTEXT of the database stand-in (an H2 function of the seed): the USERENV user, database and container
     * names. A database whose name contains PDB is a pluggable database; any other is the container root.
     */
    public static String sysContext(Connection h2, String namespace, String attribute) throws SQLException {
        String db;
        try (Statement s = h2.createStatement(); ResultSet rs = s.executeQuery("select database(), user from dual")) {
            rs.next();
            db = rs.getString(1).replaceFirst("^(?i)oracle_", "");
            switch (attribute.toUpperCase(Locale.ROOT)) {
            case "SESSION_USER":
            case "CURRENT_USER":
            case "CURRENT_SCHEMA":
                return rs.getString(2);
            default:
                break;
            }
        }
        boolean pdb = db.contains("PDB");
        switch (attribute.toUpperCase(Locale.ROOT)) {
        case "DB_NAME":
            return db;
        case "CON_NAME":
            return pdb ? db : "CDB$ROOT";
        case "CON_ID":
            return pdb ? "3" : "1";
        default:
            return null;
        }
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        // This is a fixed 19.0 here; the Oracle driver reports its own release.
        return 19;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // This throws here, where the Oracle driver returns its own logger.
        throw new SQLFeatureNotSupportedException();
    }
}
