/*
 * Tracks the bytes moved in one file transfer and turns them into whole percentages. Each new
 * percentage goes to an optional background task and to a row of the SQLDEV_JOB_FILES monitoring
 * table over a connection opened for dest. Callers construct the object, optionally call setTask
 * and setJob, call init with the total size, call count for each chunk and finish with end. end
 * marks the row COMPLETE when the total was reached and closes the connection. Table updates are
 * skipped when there is no connection; failures with error code 942 are dropped silently.
 */
package oracle.dbtools.raptor.dba.navigator.actions.pdbs;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.utils.Connections;
import oracle.jdeveloper.db.ConnectionException;

public class TransferProgress {
    /**
     * Both are doubles so the percentage division keeps its fraction; a total of -1 means init has
     * not set it yet.
     */
    private double _count = 0;
    private int _percentage = 0;
    private double _totalSize = -1;
    /**
     * Holds the last reported percentage so that only a rise of at least one whole point triggers
     * an update.
     */
    private int _lastPercentage = 0;
    private RaptorTask<Boolean> _task;
    
    private String _dest;
    private Connection _con;
    private FileObject _fo;
    /**
     * -1 means no job, and updates then match on file name alone.
     */
    private int _jobid = -1;

    public TransferProgress(String dest, FileObject fo) throws ConnectionException {
        _dest = dest;
        _fo = fo;
        if (_dest != null) {
            // This connection is closed in end(); with a null dest none is opened and every
            // database update is skipped.
            _con = Connections.getInstance().getUniqueConnection(_dest);
        }
       
    }

    /**
     * Returns false without counting once the task is cancelled, so the caller can stop; otherwise
     * it returns true.
     */
    public boolean count(long l) {
        if (_task != null && _task.getDescriptor().isCancelled()) {
            return false;
        }
        _count = _count + l;
        // E.g. total 2000 and count 1030 give 51.5, truncated to 51. With the total still at -1
        // the result is negative and never triggers a report.
        _percentage = (int)((_count / _totalSize) * 100);
        // A jump from 3 to 7 reports 7 once; the steps in between are not reported.
        if (_percentage >= _lastPercentage + 1) {
            _lastPercentage = _percentage;
            if (_task != null) {
                _task.getDescriptor().setProgress(_percentage);
                _task.setMessage(String.valueOf(_percentage) + "% Complete");
            }
            updateFilePercent(_percentage);
        }
        return true;
    }


    /**
     * The connection is closed whether or not the count reached the total; only a complete
     * transfer updates the status.
     */
    public void end() {
        if (_con != null) {
            if (_count >= _totalSize) {
                updateFileStatus("COMPLETE");
            }
            try {
                _con.close();
            } catch (SQLException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    public void init(int op, String src, String dest, long totalSize) {
        // Only the first positive total is kept; later calls leave it unchanged.
        if (_totalSize <= 0) {
            _totalSize = totalSize;
        }
        // Each call resets the task's progress display to 0.
        if (_task != null) {
            _task.getDescriptor().setProgress(0);
            _task.setMessage("0% Complete");
        }
    }
    
    public void setTask(RaptorTask<Boolean> task) {
        _task = task;
    }

    public void setJob(int id) {
        _jobid = id;
    }

    private void updateFilePercent(int percent) {
        try {
            if (_con != null) {
                // Without a job id the update hits every row with this destination file name; with
                // one it is narrowed to that job.
                if (_jobid == -1) {
                        CallableStatement cs = _con.prepareCall("UPDATE \"C##DBAAS_MONITOR\".\"SQLDEV_JOB_FILES\" SET PERCENT_MOVED = ? WHERE FILE_NAME = ?");
                        cs.setInt(1, percent);
                        cs.setString(2, _fo.getDestName());
                        cs.executeUpdate();
                        // Committing each update makes the new percentage visible to other
                        // sessions at once.
                        _con.commit();
                       
                } else {
               
                        CallableStatement cs = _con.prepareCall("UPDATE \"C##DBAAS_MONITOR\".\"SQLDEV_JOB_FILES\" SET PERCENT_MOVED = ? WHERE FILE_NAME = ? AND JOB_ID = ?");
                        cs.setInt(1, percent);
                        cs.setString(2, _fo.getDestName());
                        cs.setInt(3, _jobid);
                        cs.executeUpdate();
                        _con.commit();
                }
            }
        } catch (Exception e) {
            // The rollback discards the failed update; any failure of the rollback itself is
            // ignored so the original error is still handled below.
            try {
                _con.rollback();
            } catch (SQLException ex) {
            } // ignore exceptions on a rollback
            if (e instanceof SQLSyntaxErrorException) {
                if (((SQLSyntaxErrorException)e).getErrorCode() == 942) {
                    // this is just a table missing error
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getMessage(), e);
                }
            } else {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * Follows the same pattern as updateFilePercent but sets the STATUS column.
     */
    private void updateFileStatus(String status) {
        try {
            if (_con != null) {
                if (_jobid == -1) {
                        CallableStatement cs = _con.prepareCall("UPDATE \"C##DBAAS_MONITOR\".\"SQLDEV_JOB_FILES\" SET STATUS = ? WHERE FILE_NAME = ?");
                        cs.setString(1, status);
                        cs.setString(2, _fo.getDestName());
                        cs.executeUpdate();
                        _con.commit();
                } else {
               
                        CallableStatement cs = _con.prepareCall("UPDATE \"C##DBAAS_MONITOR\".\"SQLDEV_JOB_FILES\" SET STATUS = ? WHERE FILE_NAME = ? AND JOB_ID = ?");
                        cs.setString(1, status);
                        cs.setString(2, _fo.getDestName());
                        cs.setInt(3, _jobid);
                        cs.executeUpdate();
                        _con.commit();
                }
            }
        } catch (Exception e) {
            try {
                _con.rollback();
            } catch (SQLException ex) {
            } // ignore exceptions on a rollback
            if (e instanceof SQLSyntaxErrorException) {
                if (((SQLSyntaxErrorException)e).getErrorCode() == 942) {
                    // this is just a table missing error
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getMessage(), e);
                }
            } else {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

}
