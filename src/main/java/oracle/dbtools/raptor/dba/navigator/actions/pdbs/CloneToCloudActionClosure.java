/*
 * Moves a pluggable database from a source container database to a destination reached over SSH,
 * as a background task. It checks both sides, then closes the source PDB and unplugs it into an
 * XML manifest beside its datafiles. It drops the PDB while keeping those files, uploads the
 * manifest and datafiles with SFTP, then plugs and opens the PDB at the destination. The
 * connections, paths, file list, flags and job id are all kept on the owning CloneToCloudAction,
 * which this task reads and writes throughout. The byte copy runs as a separate transfer task that
 * this one polls, and the dialog's postAction value decides whether the source PDB is re-plugged
 * afterwards.
 */
package oracle.dbtools.raptor.dba.navigator.actions.pdbs;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.HostConnection;
import oracle.dbtools.raptor.ssh.core.HostDescriptor;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.transfer.TransferManager;
import oracle.dbtools.transfer.file.FileInfo;
import oracle.dbtools.transfer.file.FileSet;
import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.transfer.location.SshSessionLocation;
import oracle.dbtools.transfer.task.TransferTask;
import oracle.dbtools.transfer.task.TransferTaskByteProgressMonitor;
import oracle.ide.Ide;

class CloneToCloudActionClosure extends RaptorTask<Void> {
	/**
	 * Owning action: dialog values are read from it, and the DBUtil handles, derived paths, file
	 * list, SSH session and status flags are stored back on it for its other methods and
	 * listeners.
	 */
	final CloneToCloudAction action;

	/**
	 * Name, cancellable and run mode are passed straight to RaptorTask; the action is the only
	 * state this task keeps itself.
	 */
	CloneToCloudActionClosure (CloneToCloudAction action, String name, boolean cancellable, IRaptorTaskRunMode runMode) {
		super(name, cancellable, runMode);
		this.action = action;
	}


	@Override
	protected Void doWork() throws TaskException {
		
		// Cleared at the start of each run; every failing step below sets it, and the summary at
		// the end reads it to choose the error or done dialog.
		action._error = false;
		List<Map> rows;
		
		HashMap<String, Object> binds = new HashMap<String, Object>();
		// Single bind map reused for every :NAME query against both source and destination.
		binds.put("NAME", action.getObjectName() );

		// Manifest file name, e.g. PDB SALES gives "SALES.XML", written on the source and uploaded
		// under the same name.
		String pdbXml = action.getObjectName() + ".XML";
				
		try {
						
			ActionDialog.Values values = action.getValues();
			// The chosen destination name is both a key into CloneToCloudAction._connMap and the
			// name looked up in Connections.
			action.destConName = values.get("destConn");
			
			try {
				// ensure both source and destination is 12c or beyond
				if (Connections.getInstance().getDatabase(action.destConName, true).getDatabaseVersion() < 12) {
					action._error = true;
					throw new Exception(DbaNavigatorResources.getString("PDB_FAIL2"));
				}
			} catch (Exception e) {
			}

			
			setMessage(DbaNavigatorResources.getString("PDB_CREATE_DEST_SCRIPT"));
			// The destination handle is built from the connection mapped to the chosen name, so
			// the map must already hold that entry.
			action.dest = DBUtil.getInstance(CloneToCloudAction._connMap.get(action.destConName));
			
			action.checkJobStatus();

			setMessage(DbaNavigatorResources.getString("PDB_CREATE_SOURCE_SCRIPT"));
			action.source = DBUtil.getInstance(action.getDBObject().getConnectionName());
			
			setMessage("Gathering source file information");
			
			// get dest path
			String destName = action.dest.executeReturnOneCol(
						"select name from v$datafile where con_id = (SELECT CON_ID FROM V$CONTAINERS WHERE name = 'CDB$ROOT') and rownum = 1", (HashMap<String, Object>) null);
			
			// Keeps the directory of the root container's first datafile and appends the PDB name,
			// e.g. "/u01/oradata/CDB1/system01.dbf" gives "/u01/oradata/CDB1/" and destPath
			// "/u01/oradata/CDB1/SALES/".
			destName = destName.substring(0, destName.lastIndexOf("/") + 1);
			action.destPath = destName + action.getObjectName() + "/";				
			
			rows = (List<Map>) (List) action.source.executeReturnList("select name from gv$datafile where con_id = (SELECT PDB_ID FROM DBA_PDBS WHERE PDB_NAME = :NAME)", binds);
			for (Map row : rows ) {
				String sourceName = (String)row.get("NAME");
				// Overwritten on each row, so sourcePath ends as the directory of the last
				// datafile; it later locates the manifest and is the prefix replaced in
				// SOURCE_FILE_NAME_CONVERT.
				action.sourcePath = new File(sourceName).getParent() + CloneToCloudAction.seperator;
				File srcFile = new File(sourceName);
				// Read from the local file system; File.length() returns 0 when the path is not
				// visible locally.
				long srcFileSize = srcFile.length();

				destName = action.destPath + srcFile.getName();
				
				FileObject moveFile = new FileObject(srcFile.getName(), sourceName, destName, action.getObjectName(), srcFileSize);
				action._files.add(moveFile);				

			}
			
			// verify
			setMessage(DbaNavigatorResources.getString("PDB_VERIFY1"));
			// Only the first datafile is checked; if the query returned no rows, get(0) throws
			// IndexOutOfBoundsException, which ends in the outer catch.
			boolean fileExists = new File(action._files.get(0).getSourceName()).exists();
			if (!fileExists) {
				action._error = true;
				throw new Exception(DbaNavigatorResources.getString("PDB_FAIL1"));
			}
			
			//  now set for xml path name
			action.sourceXmlFile = action.sourcePath + pdbXml;

			
			setMessage(DbaNavigatorResources.getString("PDB_VERIFY2"));
			boolean isNonCdbDest = action.dest.executeReturnOneCol("select cdb from v$database", binds).equals("NO");
			if (isNonCdbDest) {
				action._error = true;
				throw new Exception(DbaNavigatorResources.getString("PDB_FAIL2"));
			}
			
			setMessage(DbaNavigatorResources.getString("PDB_VERIFY3"));
			String temp = action.dest.executeReturnOneCol("select count(0) cnt from gv$pdbs where name = :NAME", binds);
			// Any count other than "0" means a PDB of that name already exists at the destination.
			if (!temp.equals("0")) {
				action._error = true;
				throw new Exception(DbaNavigatorResources.getString("PDB_FAIL3"));
			}
			
			setMessage(DbaNavigatorResources.getString("PDB_VERIFY4"));
			String openMode = action.source.executeReturnOneCol("select open_mode from gv$pdbs WHERE NAME = :NAME", binds);
			// Unplugging needs the PDB closed, so an open source PDB is closed first.
			if (!openMode.equals("MOUNTED")) {
				action.source.executeUpdate("ALTER PLUGGABLE DATABASE " + action.getObjectName() + " CLOSE IMMEDIATE", (List<String>)null);
				action._throwable = action.check_error(action.source, DbaNavigatorResources.getString("PDB_FAIL4"));
				// check_error returns a Throwable or null; a non-null result is replaced by a
				// generic exception that goes to the outer catch, skipping all later steps. The
				// same pattern follows each DDL below.
				if (action._throwable != null ) { action._error = true; try { throw action._throwable; } catch (Throwable th) { throw new Exception(DbaNavigatorResources.getString("PDB_MOVE_GENERIC_ERROR")); } }
			} 
			
			
			// step 1 - unplug pdb into an xml file in same dir as files
			setMessage(DbaNavigatorResources.getString("PDB_STEP1") + " " + action.getObjectName());
			// Writes the manifest into the datafile directory, e.g. "/u02/oradata/SRC/SALES.XML".
			action.source.executeUpdate("ALTER PLUGGABLE DATABASE " + action.getObjectName() + " UNPLUG INTO '" + action.sourceXmlFile + "'", (List<String>)null);
			action._throwable = action.check_error(action.source, DbaNavigatorResources.getString("PDB_STEP1_FAIL"));
			if (action._throwable != null ) { action._error = true; try { throw action._throwable; } catch (Throwable th) { throw new Exception(DbaNavigatorResources.getString("PDB_MOVE_GENERIC_ERROR")); } }

			// finally - drop pdb but keep files
			setMessage(DbaNavigatorResources.getString("PDB_STEP2"));
			// KEEP DATAFILES leaves the files on disk for the upload and for the optional re-plug
			// at the source.
			action.source.executeUpdate("DROP PLUGGABLE DATABASE " + action.getObjectName() + " KEEP DATAFILES", (List<String>)null);
			action._throwable = action.check_error(action.source, DbaNavigatorResources.getString("PDB_STEP2_FAIL"));
			if (action._throwable != null ) { action._error = true; try { throw action._throwable; } catch (Throwable th) { throw new Exception(DbaNavigatorResources.getString("PDB_MOVE_GENERIC_ERROR")); } }
			
			// copy dat and xml files to destination using ssh file transfer protocol
			String destConnName = (String) Connections.getInstance().getConnectionInfo(CloneToCloudAction._connMap.get(action.destConName)).get("SshHost.NAME");
			HostDescriptor hostDescriptor = Client.getInstance().getStore().getHostDescriptor(destConnName);
			HostConnection hostConnection = Client.getInstance().openConnection(hostDescriptor);
			
			action.session = hostConnection.getSession();

			action.destXmlFile = action.destPath + pdbXml;
			
			// Failures inside this block run cleanUp and are logged but do not stop the method, so
			// the postAction step below still runs.
			try {

				setMessage(DbaNavigatorResources.getString("PDB_STEP3"));
				try {
					// Creates the per-PDB destination directory only when it is missing.
					if (!CloneUtils.pathExists(action.session, action.destPath)) {
					// does not exist so it will create it
						CloneUtils.mkdir(action.session, action.destPath);
					}
				} catch (Exception e) {
					action._error = true;
					Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, DbaNavigatorResources.getString("PDB_STEP3_FAIL"));
					throw new Exception(e);
				}
					
				setMessage(DbaNavigatorResources.getString("PDB_STEP4"));
				try {
					//  remove an existing xml file at the destination first
					if (CloneUtils.pathExists(action.session, action.destXmlFile)) {
						CloneUtils.rmFile(action.session, action.destXmlFile);
					}
					
					CloneUtils.upload(action.session, action.sourceXmlFile , action.destXmlFile);
				} catch (Exception e) {
					action._error = true;
					Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, DbaNavigatorResources.getString("PDB_STEP4_FAIL"));
					throw new Exception(e);
				}
				
				action.createMoveRows(action._files);
				
				setMessage(DbaNavigatorResources.getString("PDB_STEP5"));
				// The network speed choice is matched against resource strings; only the two
				// extreme choices change transfer settings.
				boolean extremelyFast = action.getValues().get("networkType").equals(DbaNavigatorResources.getString("NETWORK_TYPE_EXTREMELY_FAST")); 
				boolean extremelySlow = action.getValues().get("networkType").equals(DbaNavigatorResources.getString("NETWORK_TYPE_EXTREMELY_SLOW")); 
				long startTime = System.nanoTime();

				SshSessionLocation location = new SshSessionLocation(action.session);
				Location local = Location.getLocal();
				FileSet fileSet = new FileSet();
				Map<String, FileObject> filesObjects = new HashMap<String, FileObject>();
				// filesObjects is keyed by full source path so each FileInfo below can find its
				// FileObject through getPath().
				for (FileObject srcFile2 : action._files) {
					String fileName = srcFile2.getSourceName();
					fileSet.add(fileName);
					filesObjects.put(fileName, srcFile2);
				}

				fileSet.setLocation(local);
				// attach a progress listener to each file
				List<FileInfo> fileInfos = (List<FileInfo>) (List) fileSet.getFileInfos(location, action.destPath);
				for (FileInfo fileInfo : fileInfos) {
				  // The progress tracker gets the destination connection only when
				  // action.tablesExist is true, otherwise null.
				  TransferProgress transferProgress = new TransferProgress(action.tablesExist ? CloneToCloudAction._connMap.get(action.destConName) : null, filesObjects.get(fileInfo.getPath().toString()));
				  transferProgress.setJob(action.jobId);
				  // Each tracker is sized to its file's length so its progress is reported per
				  // file.
				  transferProgress.init(0, null, null, fileInfo.getLength());
				  fileInfo.addListener(new CloneToCloudAction.TTProgressListener(transferProgress));
				  if (extremelyFast) {
				    fileInfo.initFileChunks(-1L);
				  }  
				}
				TransferTask transferTask = TransferManager.INSTANCE.createTransferTask("CloneToCloudTransferTask", 
						IRaptorTaskRunMode.NO_GUI, fileSet, location, action.destPath);
				transferTask.getDescriptor().addListener(new CloneToCloudTransferListener(this));
				// A byte progress monitor is attached to the transfer with a threshold of four
				// chunks.
				transferTask.getProgressMonitor().addListener(new TransferTaskByteProgressMonitor(this, 4L * FileInfo.CHUNK_SIZE));
				setMessage("Transfering " + fileSet.getPaths().size() + " files to the cloud." );

				// Reset before the transfer task is queued so the loop below waits for this
				// transfer and not an earlier one.
				action.transferTaskDone = false;
				if (extremelySlow) {
					// For a very slow network, parallelism is fixed at three streams and locked so
					// it cannot be changed.
					transferTask.setParallelism(3);
					transferTask.setParallelismLocked(true);
				}
				
				RaptorTaskManager.getInstance().addTask(transferTask);
				// Blocks this background thread, checking every five seconds; the loop ends only
				// when code outside this method sets transferTaskDone.
				while (!action.transferTaskDone) {
					Thread.sleep(5000);
				}

				long elapsedTime = System.nanoTime() - startTime;
				// Nanoseconds to seconds with four decimals, e.g. 12,345,678,900 ns gives
				// "12.3457".
				final String timingMsg = "PDB File transfer " + new DecimalFormat("#0.0000").format(elapsedTime / 1000000000.0) + " seconds";
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, timingMsg);
				setMessage(timingMsg);
				
				// sftpError is set outside this method during the transfer; when it is set, the
				// PDB is not created at the destination.
				if (!action.sftpError) {
					action.updateAllFileStatus("COMPLETE");
					setMessage(DbaNavigatorResources.getString("PDB_STEP7"));
					// execute create pdb at destination
					boolean checks = action.checkCompatible(action.destXmlFile, action.getObjectName(), CloneToCloudAction._connMap.get(action.destConName));
					if (!checks) {
						action._error = true;
						JOptionPane.showMessageDialog(Ide.getMainWindow(), DbaNavigatorResources.getString("PDB_COMPAT_FAIL_MSG"), DbaNavigatorResources.getString("PDB_COMPAT_FAIL_TITLE"), JOptionPane.ERROR_MESSAGE);
					} else {
						setMessage(DbaNavigatorResources.getString("PDB_STEP8"));
						// NOCOPY uses the uploaded files in place, and the convert clause swaps
						// the path prefix, e.g. "/u02/oradata/SRC/sales01.dbf" becomes
						// "/u01/oradata/CDB1/SALES/sales01.dbf".
						action.dest.executeUpdate(
								"CREATE PLUGGABLE DATABASE " + action.getObjectName() + " USING '" + action.destXmlFile 
								+ "' SOURCE_FILE_NAME_CONVERT=('" + action.sourcePath + "','" + action.destPath + "') " 
								+ "NOCOPY STORAGE UNLIMITED TEMPFILE REUSE", (List<String>)null);
						action._throwable = action.check_error(action.dest, DbaNavigatorResources.getString("PDB_STEP8_FAIL"));
						if (action._throwable != null ) { action._error = true; try { throw action._throwable; } catch (Throwable th) { throw new Exception(DbaNavigatorResources.getString("PDB_MOVE_GENERIC_ERROR")); } }

						setMessage(DbaNavigatorResources.getString("PDB_STEP9"));
						action.dest.executeUpdate("ALTER PLUGGABLE DATABASE " + action.getObjectName() + " OPEN READ WRITE", (List<String>)null);
						action._throwable = action.check_error(action.dest, DbaNavigatorResources.getString("PDB_STEP9_FAIL"));
						if (action._throwable != null ) { action._error = true; try { throw action._throwable; } catch (Throwable th) { throw new Exception(DbaNavigatorResources.getString("PDB_MOVE_GENERIC_ERROR")); } }
						
					}

				} else {
					action.updateJobStatus("ERROR");
				}
			} catch (Exception e1) {
			  action.cleanUp();
				action._error = true;
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e1.getMessage(), e1);
			}


			// Runs whatever happened in the transfer block above, since that block's exceptions
			// are caught there.
			String postCloneStr = action.getValues().get("postAction");
			if (postCloneStr.equals(DbaNavigatorResources.getString("POST_CLONE_REPLUG"))) {
				
				// re-plug the moved pdb at source
				setMessage(DbaNavigatorResources.getString("PDB_STEP10"));
				// The datafiles were kept at their original paths, so no name conversion is needed
				// for the re-plug.
				action.source.executeUpdate(
						"CREATE PLUGGABLE DATABASE " + action.getObjectName() + " USING '" + action.sourceXmlFile 
						+ "' SOURCE_FILE_NAME_CONVERT=NONE " 
						+ "NOCOPY STORAGE UNLIMITED TEMPFILE REUSE", (List<String>)null);
				action._throwable = action.check_error(action.source, DbaNavigatorResources.getString("PDB_STEP10_FAIL"));
				if (action._throwable != null ) { action._error = true; try { throw action._throwable; } catch (Throwable th) { throw new Exception(DbaNavigatorResources.getString("PDB_MOVE_GENERIC_ERROR")); } }

				
				setMessage(DbaNavigatorResources.getString("PDB_STEP11"));
				// open source pdb
				action.source.executeUpdate("ALTER PLUGGABLE DATABASE " + action.getObjectName() + " OPEN READ WRITE", (List<String>)null);
				action._throwable = action.check_error(action.source, DbaNavigatorResources.getString("PDB_STEP11_FAIL"));
				if (action._throwable != null ) { action._error = true; try { throw action._throwable; } catch (Throwable th) { throw new Exception(DbaNavigatorResources.getString("PDB_MOVE_GENERIC_ERROR")); } }
				
			}
			
			
			setMessage(DbaNavigatorResources.getString("PDB_DONE"));
			// A recorded error takes precedence; a cancelled run without an error shows no dialog.
			if (action._error) {
				action.updateAllStatus("ERROR");
				JOptionPane.showMessageDialog(Ide.getMainWindow(), DbaNavigatorResources.getString("PDB_MOVE_ERROR_MSG"), DbaNavigatorResources.getString("PDB_MOVE_ERROR_TITLE"), JOptionPane.WARNING_MESSAGE);
			} else if (!action._canceled) {
				action.updateJobStatus("COMPLETE");
				JOptionPane.showMessageDialog(Ide.getMainWindow(), DbaNavigatorResources.getString("PDB_MOVE_DONE_MSG"), DbaNavigatorResources.getString("PDB_MOVE_DONE_TITLE"), JOptionPane.INFORMATION_MESSAGE);
			} 
			
		} catch (Exception ex) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage(), ex);
			// Marks every status row as ERROR for failures that escaped the inner blocks,
			// including the generic exceptions thrown after check_error.
			action.updateAllStatus("ERROR");
		}
		
		// The Void result carries nothing; the outcome is reported through the action's status
		// rows and dialogs.
		return null;		
	}


	
}
