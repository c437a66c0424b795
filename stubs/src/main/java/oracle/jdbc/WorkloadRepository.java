/*
 * Stand-in for the database's DBMS_WORKLOAD_REPOSITORY report functions (the seed names them as H2 table
 * functions; the driver calls them for TABLE(DBMS_WORKLOAD_REPOSITORY.x_HTML(...))). Each returns its HTML report,
 * one OUTPUT row per line, computed from the AWR rows of the requested database, instance(s) (a comma list) and
 * snapshot range, or, for ASH, from the sessions sampled in the period that pass the filters. A database, instance
 * or snapshot that the repository does not hold fails as Oracle's ORA-20200.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.SimpleResultSet;

/**
 * Builds each DBMS_WORKLOAD_REPOSITORY HTML report from a few queries over the seed's AWR and ASH
 * tables: the database and instance table, the snapshot range and the top SQL and events by sample
 * count, with one OUTPUT row per HTML line. Oracle's reports hold many more sections, such as load
 * profile and wait statistics, that this stub never writes, so a test should only look for the
 * sections built here.
 */
public final class WorkloadRepository {
    private WorkloadRepository() {
    }

    /** The rows of the report's lines (none for H2's first call, on a column-list connection, that asks for the columns). */
    private static ResultSet lines(Report report) {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn("OUTPUT", Types.VARCHAR, 4000, 0);
        if (report != null) {
            for (String line : report.html()) {
                rs.addRow(line);
            }
        }
        return rs;
    }

    private static boolean columnsOnly(Connection c) throws SQLException {
        return c.getMetaData().getURL().startsWith("jdbc:columnlist:");
    }

    private static String escape(Object o) {
        return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The instance numbers of a comma list. */
    private static String instances(String list) throws SQLException {
        StringBuilder b = new StringBuilder();
        for (String s : list.split(",")) {
            try {
                b.append(b.length() == 0 ? "" : ", ").append(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                throw new SQLException("ORA-20200: Instance number " + s.trim() + " is not valid", "72000", 20200);
            }
        }
        return b.toString();
    }

    /** An HTML report under construction. */
    private static final class Report {
        private final Connection m_conn;
        private final List<String> m_html = new ArrayList<>();

        Report(Connection conn, String title) {
            m_conn = conn;
            m_html.add("<html><head><title>" + escape(title) + "</title></head><body>");
        }

        List<String> html() {
            m_html.add("</body></html>");
            return m_html;
        }

        void heading(String text) {
            m_html.add("<h3><a name=\"" + text.toLowerCase().replace(' ', '_') + "\"></a>" + escape(text) + "</h3>");
        }

        void line(String text) {
            m_html.add("<p>" + escape(text) + "</p>");
        }

        /** Runs the query and adds its rows as a table (headed by the column labels); answers the row count. */
        int table(String sql, Object... binds) throws SQLException {
            try (PreparedStatement ps = m_conn.prepareStatement(sql)) {
                for (int i = 0; i < binds.length; i++) {
                    ps.setObject(i + 1, binds[i]);
                }
                try (ResultSet rs = ps.executeQuery()) {
                    ResultSetMetaData md = rs.getMetaData();
                    m_html.add("<table border=\"1\">");
                    StringBuilder head = new StringBuilder("<tr>");
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        head.append("<th>").append(escape(md.getColumnLabel(i))).append("</th>");
                    }
                    m_html.add(head.append("</tr>").toString());
                    int rows = 0;
                    while (rs.next()) {
                        StringBuilder row = new StringBuilder("<tr>");
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            row.append("<td>").append(escape(rs.getString(i))).append("</td>");
                        }
                        m_html.add(row.append("</tr>").toString());
                        rows++;
                    }
                    m_html.add("</table>");
                    return rows;
                }
            }
        }

        /** The database and instance table; fails when the repository holds none of them. */
        void database(String dbid, String instances) throws SQLException {
            int rows = table("select db_name \"DB Name\", dbid \"DB Id\", instance_name \"Instance\", instance_number \"Inst num\","
                             + " version \"Release\", host_name \"Host\", to_char(startup_time, 'YYYY-MM-DD HH24:MI:SS')"
                             + " \"Startup Time\" from dba_hist_database_instance where dbid = ? and instance_number in ("
                             + instances + ") order by instance_number", dbid);
            if (rows == 0) {
                throw new SQLException("ORA-20200: Database/Instance " + dbid + "/" + instances
                                       + " does not exist in DBA_HIST_DATABASE_INSTANCE", "72000", 20200);
            }
        }

        /** The begin and end snapshots with the elapsed time, then the snapshots of the range. */
        void snapshots(String dbid, String instances, String begin, String end) throws SQLException {
            for (String[] s : new String[][] { { "Begin", begin }, { "End", end } }) {
                try (PreparedStatement ps = m_conn.prepareStatement("select count(*) from dba_hist_snapshot where dbid = ?"
                                                                    + " and snap_id = ? and instance_number in (" + instances + ")")) {
                    ps.setString(1, dbid);
                    ps.setString(2, s[1]);
                    try (ResultSet rs = ps.executeQuery()) {
                        rs.next();
                        if (rs.getInt(1) == 0) {
                            throw new SQLException("ORA-20200: " + s[0] + " Snapshot Id " + s[1]
                                                   + " does not exist for this database/instance", "72000", 20200);
                        }
                    }
                }
            }
            if (Long.parseLong(begin.trim()) >= Long.parseLong(end.trim())) {
                throw new SQLException("ORA-20200: End Snapshot Id " + end + " must be greater than Begin Snapshot Id "
                                       + begin, "72000", 20200);
            }
            table("select b.snap_id \"Begin Snap\", to_char(max(b.end_interval_time), 'YYYY-MM-DD HH24:MI:SS') \"Begin Snap Time\","
                  + " e.snap_id \"End Snap\", to_char(max(e.end_interval_time), 'YYYY-MM-DD HH24:MI:SS') \"End Snap Time\","
                  + " round(datediff('SECOND', max(b.end_interval_time), max(e.end_interval_time)) / 60.0, 2) \"Elapsed (mins)\""
                  + " from dba_hist_snapshot b, dba_hist_snapshot e where b.dbid = ? and e.dbid = b.dbid and b.snap_id = ?"
                  + " and e.snap_id = ? and b.instance_number in (" + instances + ") and e.instance_number = b.instance_number"
                  + " group by b.snap_id, e.snap_id", dbid, begin, end);
            heading("Snapshots");
            table("select snap_id \"Snap Id\", instance_number \"Inst num\","
                  + " to_char(begin_interval_time, 'YYYY-MM-DD HH24:MI:SS') \"Begin Interval Time\","
                  + " to_char(end_interval_time, 'YYYY-MM-DD HH24:MI:SS') \"End Interval Time\" from dba_hist_snapshot"
                  + " where dbid = ? and snap_id between ? and ? and instance_number in (" + instances + ")"
                  + " order by snap_id, instance_number", dbid, begin, end);
        }

        /** The SQL and the events sampled in the snapshot range, busiest first. */
        void activity(String dbid, String instances, String begin, String end) throws SQLException {
            String range = " from dba_hist_active_sess_history h where h.dbid = ? and h.snap_id > ? and h.snap_id <= ?"
                           + " and h.instance_number in (" + instances + ")";
            heading("Top SQL by Sampled Activity");
            table("select h.sql_id \"SQL Id\", count(*) \"Samples\", (select substr(t.sql_text, 1, 80) from dba_hist_sqltext t"
                  + " where t.dbid = h.dbid and t.sql_id = h.sql_id) \"SQL Text\"" + range
                  + " group by h.dbid, h.sql_id order by 2 desc, 1", dbid, begin, end);
            heading("Top Events");
            table("select nvl(h.event, 'CPU + Wait for CPU') \"Event\", nvl(h.wait_class, 'CPU') \"Wait Class\","
                  + " count(*) \"Samples\"" + range + " group by h.event, h.wait_class order by 3 desc, 1", dbid, begin, end);
        }
    }

    /** AWR_REPORT_HTML and AWR_GLOBAL_REPORT_HTML: the report of a snapshot range of one or more instances. */
    public static ResultSet awrReport(Connection c, String dbid, String instances, String begin, String end)
        throws SQLException {
        if (columnsOnly(c)) {
            return lines(null);
        }
        String inst = instances(instances);
        Report r = new Report(c, "AWR Report for DB Id " + dbid + ", Inst " + inst + ", Snaps " + begin + "-" + end);
        r.m_html.add("<h1>WORKLOAD REPOSITORY report for</h1>");
        r.database(dbid, inst);
        r.snapshots(dbid, inst, begin, end);
        r.activity(dbid, inst, begin, end);
        return lines(r);
    }

    /** AWR_SQL_REPORT_HTML: one statement's text and samples in a snapshot range. */
    public static ResultSet sqlReport(Connection c, String dbid, String instance, String begin, String end, String sqlId)
        throws SQLException {
        if (columnsOnly(c)) {
            return lines(null);
        }
        String inst = instances(instance);
        Report r = new Report(c, "AWR SQL Report for SQL Id " + sqlId + ", DB Id " + dbid + ", Snaps " + begin + "-" + end);
        r.m_html.add("<h1>WORKLOAD REPOSITORY SQL Report</h1>");
        r.database(dbid, inst);
        r.snapshots(dbid, inst, begin, end);
        r.heading("SQL Id " + sqlId);
        r.table("select sql_text \"SQL Text\" from dba_hist_sqltext where dbid = ? and sql_id = ?", dbid, sqlId);
        r.heading("Samples by Snapshot");
        if (r.table("select snap_id \"Snap Id\", session_id \"Session Id\", session_serial# \"Serial#\","
                    + " nvl(event, 'CPU + Wait for CPU') \"Event\", count(*) \"Samples\" from dba_hist_active_sess_history"
                    + " where dbid = ? and sql_id = ? and snap_id > ? and snap_id <= ? and instance_number in (" + inst + ")"
                    + " group by snap_id, session_id, session_serial#, event order by 1, 2", dbid, sqlId, begin, end) == 0) {
            r.line("SQL Id " + sqlId + " was not sampled in this snapshot range.");
        }
        return lines(r);
    }

    /** AWR_DIFF_REPORT_HTML and AWR_GLOBAL_DIFF_REPORT_HTML: two snapshot ranges side by side. */
    public static ResultSet diffReport(Connection c, String dbid1, String instances1, String begin1, String end1,
                                       String dbid2, String instances2, String begin2, String end2) throws SQLException {
        if (columnsOnly(c)) {
            return lines(null);
        }
        String inst1 = instances(instances1);
        String inst2 = instances(instances2);
        Report r = new Report(c, "AWR Compare Periods Report: Snaps " + begin1 + "-" + end1 + " and " + begin2 + "-" + end2);
        r.m_html.add("<h1>WORKLOAD REPOSITORY COMPARE PERIOD REPORT</h1>");
        r.heading("First Period");
        r.database(dbid1, inst1);
        r.snapshots(dbid1, inst1, begin1, end1);
        r.heading("Second Period");
        r.database(dbid2, inst2);
        r.snapshots(dbid2, inst2, begin2, end2);
        r.heading("Top SQL Comparison");
        String samples = " from dba_hist_active_sess_history h where h.dbid = ? and h.sql_id = s.sql_id"
                         + " and h.snap_id > ? and h.snap_id <= ? and h.instance_number in (";
        r.table("select s.sql_id \"SQL Id\", (select count(*)" + samples + inst1 + ")) \"1st Samples\", (select count(*)"
                + samples + inst2 + ")) \"2nd Samples\" from (select distinct sql_id from dba_hist_active_sess_history"
                + " where dbid in (?, ?)) s order by 1", dbid1, begin1, end1, dbid2, begin2, end2, dbid1, dbid2);
        return lines(r);
    }

    /** ASH_REPORT_HTML and ASH_GLOBAL_REPORT_HTML: the sessions sampled in a period that pass the filters. */
    public static ResultSet ashReport(Connection c, String dbid, String instances, Timestamp begin, Timestamp end,
                                      String sid, String sqlId, String waitClass, String serviceHash, String module,
                                      String action, String clientId) throws SQLException {
        if (columnsOnly(c)) {
            return lines(null);
        }
        String inst = instances(instances);
        Report r = new Report(c, "ASH Report for DB Id " + dbid + ", Inst " + inst);
        r.m_html.add("<h1>ASH Report</h1>");
        r.database(dbid, inst);
        r.heading("Analysis Period");
        r.table("select to_char(cast(? as timestamp), 'YYYY-MM-DD HH24:MI:SS') \"Analysis Begin Time\","
                + " to_char(cast(? as timestamp), 'YYYY-MM-DD HH24:MI:SS') \"Analysis End Time\"", begin, end);
        String where = " from v$active_session_history a where ? = (select dbid from v$database)"
                       + " and (select instance_number from v$instance) in (" + inst + ")"
                       + " and a.sample_time >= ? and a.sample_time <= ? and (cast(? as varchar2(64)) is null or a.session_id = ?)"
                       + " and (cast(? as varchar2(64)) is null or a.sql_id = ?) and (cast(? as varchar2(64)) is null or a.wait_class = ?)"
                       + " and (cast(? as varchar2(64)) is null or a.service_hash = ?) and (cast(? as varchar2(64)) is null or a.module = ?)"
                       + " and (cast(? as varchar2(64)) is null or a.action = ?) and (cast(? as varchar2(64)) is null or a.client_id = ?)";
        Object[] binds = { dbid, begin, end, sid, sid, sqlId, sqlId, waitClass, waitClass, serviceHash, serviceHash,
                           module, module, action, action, clientId, clientId };
        r.heading("Filters");
        r.line("Session: " + (sid == null ? "all" : sid) + "; SQL Id: " + (sqlId == null ? "all" : sqlId)
               + "; Wait Class: " + (waitClass == null ? "all" : waitClass) + "; Service Hash: "
               + (serviceHash == null ? "all" : serviceHash) + "; Module: " + (module == null ? "all" : module)
               + "; Action: " + (action == null ? "all" : action) + "; Client Id: " + (clientId == null ? "all" : clientId));
        r.heading("Sample Count");
        r.table("select count(*) \"Samples\", count(distinct a.session_id) \"Sessions\"" + where, binds);
        r.heading("Top Events");
        r.table("select nvl(a.event, 'CPU + Wait for CPU') \"Event\", nvl(a.wait_class, 'CPU') \"Wait Class\","
                + " count(*) \"Samples\"" + where + " group by a.event, a.wait_class order by 3 desc, 1", binds);
        r.heading("Top SQL");
        r.table("select a.sql_id \"SQL Id\", count(*) \"Samples\"" + where + " group by a.sql_id order by 2 desc, 1", binds);
        r.heading("Top Sessions");
        r.table("select a.session_id \"Session Id\", a.session_serial# \"Serial#\", a.module \"Module\", a.action \"Action\","
                + " a.client_id \"Client Id\", count(*) \"Samples\"" + where
                + " group by a.session_id, a.session_serial#, a.module, a.action, a.client_id order by 6 desc, 1", binds);
        return lines(r);
    }
}
