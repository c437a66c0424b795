package oracle.dbtools.raptor.dba.navigator.actions.backupwizards;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.utils.Connections;

/**
 * The base of a wizard's model parts: reads the queries of the package's query file.
 */
public abstract class AbstractModelObject {

    /**
     * Takes the rows of a query.
     */
    public interface ResultSetSink {
        void process(ResultSet resultSet) throws SQLException;
    }

    protected String getQuery(Connection connection, String id) {
        return Utils.getQuery(getClass(), connection, id);
    }

    /**
     * Runs the query (it has no binds) on the locked connection and hands its rows to the sink.
     */
    protected void query(Connection connection, String id, ResultSetSink sink) {
        if (Connections.getInstance().lock(connection)) {
            ResultSet rs = null;
            try {
                DBUtil dbutil = DBUtil.getInstance(connection);
                dbutil.setRaiseError(true);
                rs = dbutil.executeOracleQuery(getQuery(connection, id), new HashMap<String, String>());
                if (rs != null) {
                    sink.process(rs);
                }
            } catch (SQLException e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(connection);
            }
        }
    }
}
