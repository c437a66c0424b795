/*
 * Static SFTP helpers over an Apache MINA SSHD client session. Each helper opens its own
 * SftpClient from the session, performs one operation, and closes the client in a finally block.
 * When the session is null or not open, getChannelToSftpServer returns null and the helper
 * performs no remote operation.
 */
package oracle.dbtools.raptor.dba.navigator.actions.pdbs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.dbtools.util.StreamCopy;

import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.sftp.client.SftpClient;
import org.apache.sshd.sftp.client.SftpClientFactory;

public class CloneUtils {
	/**
	   *  Make directory
	   */
	  public static void mkdir(ClientSession session, String dir) throws IOException {
	        SftpClient ch = getChannelToSftpServer(session);
	        if (ch != null) {
	            try {
	                ch.mkdir(dir);
	            } catch (IOException e) {
	                // Rethrown with the original message and cause so callers see the server's
	                // error text.
	                throw new IOException(e.getMessage(), e);
	            } finally {
	                disconnectChanneltoSftpServer(ch);
	            }
	        }
	  }
	  
	  /**
	   *  Check path
	   */
	  public static boolean pathExists(ClientSession session, String dir) throws IOException {
	        SftpClient ch = getChannelToSftpServer(session);
	        if (ch != null) {
	            try {
	                ch.lstat(dir);
	            } catch (IOException e) {
	                return false;
	            } finally {
	                disconnectChanneltoSftpServer(ch);
	            }
	        }
	        return true;
	  }

	  /**
	   *  Delete file
	   */
	  public static boolean rmFile(ClientSession session, String file) throws IOException {
	        SftpClient ch = getChannelToSftpServer(session);
	        if (ch != null) {
	            try {
	                ch.remove(file);
	            } catch (IOException e) {
	                return false;
	            } finally {
	                disconnectChanneltoSftpServer(ch);
	            }
	        }
	        return true;
	  }

	  /**
	   *  Delete directory
	   */
	  public static boolean rmDir(ClientSession session, String dir) throws IOException {
	        SftpClient ch = getChannelToSftpServer(session);
	        if (ch != null) {
	            try {
	                ch.rmdir(dir);
	            } catch (IOException e) {
	                return false;
	            } finally {
	                disconnectChanneltoSftpServer(ch);
	            }
	        }
	        return true;
	  }
	  
    /**
     * Close the SFTP client if it is not null
     * @param channelSftp ChanneltoSftpServer
     */
    public static void disconnectChanneltoSftpServer(SftpClient channelSftp) {
        if (channelSftp != null) {
            try {
            	channelSftp.close();
            } catch (IOException e) {
            	// ignored
            }
        }
    }

    /**
     * A session counts as connected only when it is non-null and isOpen() reports true.
     */
    public static boolean isSessionConnected(ClientSession session) {
      if (session != null && session.isOpen()) {
          return true;
      }
      return false;
    }

    /**
     * Gets ChanneltoSftpServer object with Session object
     */
    public static SftpClient getChannelToSftpServer(ClientSession session) throws IOException {
  	  SftpClient sftp = null;
      if (isSessionConnected(session)) {
          try {
        	  sftp = SftpClientFactory.instance().createSftpClient(session);
          } catch (IOException e) {
        	  throw new IOException("Falied to create channel "+e.getMessage());
          }
      }
      
	  return sftp;
    }
	  
	  /**
	   *  Upload file
	   */
	  public static SftpClient upload(ClientSession session, String file, String dst) throws IOException {
	        SftpClient channelSftp = getChannelToSftpServer(session);
	        if (channelSftp != null) {
	            try (	OutputStream outstream = channelSftp.write(dst);
	            		InputStream instream = new FileInputStream(file);
	            	) {

  				StreamCopy.drain(instream, outstream);

	            } finally {
	                disconnectChanneltoSftpServer(channelSftp);
	            }
	        }
	      return channelSftp;

	  }
	  
}
