/*
 * Uploads one file over SFTP as a background task in the task viewer, reporting progress and
 * keeping the SFTP channel for the caller to fetch after the run.
 */
package oracle.dbtools.raptor.dba.navigator.actions.pdbs;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

import java.io.IOException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.jdeveloper.db.ConnectionException;

public class ProgressTask<T> extends RaptorTask<T> {
	private Session _session;
	private FileObject _fo ;
	private TransferProgress _tp;
	private ChannelSftp _sftp;
	
	public ProgressTask(String name, Session session, FileObject fo, String label) {
		super(name, false, IRaptorTaskRunMode.TASKVIEWER);
		// If creating the tracker with the label throws, a second try uses no label; if that
		// throws ConnectionException, _tp stays null.
		try {
			_tp = new TransferProgress(label, fo);
		} catch (Exception e) {
			try {
				_tp = new TransferProgress(null, fo);
			} catch (ConnectionException e1) {
			}
		}
		_session = session;
		_fo = fo;
	}
	
	@Override
	protected T doWork() throws TaskException {
		try {
	    //upload with progress indicator and keep the sftp channel
		_sftp = CloneUtils.upload(_session, _fo.getSourceName(), _fo.getDestPath(), _tp);	
		} 
	    catch (IOException e) {
		    // Upload I/O failures become a TaskException for the task framework.
		    throw new TaskException(e);
	    }
		// The result is always null; the useful output is the channel kept in _sftp.
		return null;	
	}
	protected TransferProgress getTransferProgress(){
		return _tp;
	}
	/**
	 * Returns null until doWork has finished an upload.
	 */
	protected ChannelSftp getSftpChannel(){
		return _sftp;
	}

}
