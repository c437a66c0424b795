/*
 * Tells the IDE's URL file system how to treat sqldev.dbanav URLs. Read access is always granted,
 * while write access, existence and timestamps depend on the object's base type and the live
 * connection. Stored-code types (packages, types, functions and procedures, plus triggers for
 * existence and timestamps) are checked against the database. Other types are writable but
 * reported as not existing, with no timestamp. createReader serves fetched source text from an
 * in-memory CharBufferReader and otherwise falls back to the superclass reader.
 */
package oracle.dbtools.raptor.dba.navigator.net;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.raptor.dba.navigator.Messages;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.dba.navigator.net.DBAURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.net.URLFileSystemHelper;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;

public class DBAURLFileSystemHelper extends URLFileSystemHelper
{
  /**
   * Same protocol string that NavigatorFormatHelper registers in DBAURLFormatHelper.
   */
  public static final String DBA_PROTOCOL = "sqldev.dbanav";
  

  @Override
public Icon getDefaultIcon(URL url) {
	return super.getDefaultIcon(url);
}


  @Override
public Icon getSystemIcon(URL url) {
	return super.getSystemIcon(url);
}



public boolean isReadOnly(URL url)
  {
    // Read-only is just the inverse of canWrite, so it inherits the privilege check and its
    // database lookup.
    return !canWrite(url);
  }
  
  public boolean canRead(URL url)
  {
    return true;
  }
  
  public boolean canWrite(URL url)
  {
    String baseType = DBAURLFormatHelper.getBaseType(url);
    if (("PACKAGE".equals(baseType)) || 
      ("PACKAGE BODY".equals(baseType)) || 
      ("TYPE".equals(baseType)) || 
      ("TYPE BODY".equals(baseType)) || 
      ("FUNCTION".equals(baseType)) || 
      ("PROCEDURE".equals(baseType)))
    {
      // Defaults to not writable when no Database is available or the privilege lookup throws.
      boolean canWrite = false;
      Database db = getDatabase(url);
      if (db != null) {
        try {
          // The privilege checked is MODIFY on the PROCEDURE object kind in the URL's schema,
          // whichever stored-code type the URL names.
          canWrite = db.hasPriviledge("PROCEDURE", db
            .getSchema(DBAURLFormatHelper.getSchema(url)), "MODIFY");
        }
        catch (DBException e)
        {
        }
      }
      return canWrite;
    }
    if ("XML SCHEMA".equals(baseType)) {
      return true;
    }
    return true;
  }
  
  /**
   * Looks up the Database for the URL's connection. A DBException gives null, which callers treat
   * as unknown and answer with their defaults.
   */
  private static Database getDatabase(URL url)
  {
    Database db = null;
    try {
      db = Connections.getInstance().getDatabase(
        DBAURLFormatHelper.getConnectionName(url), false);
    }
    catch (DBException e) {}
        
    return db;
  }
  
  public boolean exists(URL url)
  {
    String baseType = DBAURLFormatHelper.getBaseType(url);
    if (("PACKAGE".equals(baseType)) || 
      ("PACKAGE BODY".equals(baseType)) || 
      ("TYPE".equals(baseType)) || 
      ("TYPE BODY".equals(baseType)) || 
      ("FUNCTION".equals(baseType)) || 
      ("PROCEDURE".equals(baseType)) || 
      ("TRIGGER".equals(baseType)))
    {
      String connName = DBAURLFormatHelper.getConnectionName(url);
      try {
        // Existence here only means the named connection can be obtained. The object itself is not
        // looked up, so any stored-code URL on a reachable connection counts as existing.
        return Connections.getInstance().getConnection(connName, false) != null;
      } catch (DBException e) {
        return false;
      }
    }
    return false;
  }
  
  
  public Reader createReader(URL url, String encoding) throws IOException
  {
    CharBufferReader result = null;
    // Only source URLs recognised by DBAURLStreamHandlerFactory are served from memory. A null
    // fetch falls back to the superclass reader as well.
    if ((DBAURLStreamHandlerFactory.isOracleSource(url)) || (DBAURLStreamHandlerFactory.isOracleTimesTenSource(url)))
    {
      char[] buffer = DBAURLStreamHandlerFactory.fetchSource(url);
      if (buffer != null) {
        result = new CharBufferReader(buffer);
      }
    }
    return result != null ? result : super.createReader(url, encoding);
  }
  
  public String getPlatformPathName(URL url) {
    return ObjectNode.getDefaultLongDisplay(url, null);
  }
  
  public long lastModified(URL url)
  {
    String baseType = DBAURLFormatHelper.getBaseType(url);
    if (("PACKAGE".equals(baseType)) || 
      ("PACKAGE BODY".equals(baseType)) || 
      ("TYPE".equals(baseType)) || 
      ("TYPE BODY".equals(baseType)) || 
      ("FUNCTION".equals(baseType)) || 
      ("PROCEDURE".equals(baseType)) || 
      ("TRIGGER".equals(baseType)))
    {
      String schemaID = DBAURLFormatHelper.getSchema(url);
      String targetName = DBAURLFormatHelper.getName(url);
      Database db = getDatabase(url);
      if (db != null) {
        try {
          // A null timestamp, a missing database or a DBException all map to -1, the same value
          // returned for unsupported types.
          Long result = db.getTimestamp(baseType, db.getSchema(schemaID), targetName);
          if (result == null)
            return -1L;
          return result.longValue();
        } catch (DBException e) {
          return -1L;
        }
      }
    }
    return -1L;
  }
  
  /**
   * Single-use Reader over a fetched char array. m_pos starts at 0, and close() sets it to -1 so
   * that any later read throws IOException.
   */
  private static class CharBufferReader
    extends Reader
  {
    private int m_pos;
    private char[] m_buf;
    
    private CharBufferReader(char[] buf)
    {
      assert (buf != null);
      this.m_buf = buf;
    }
    
    public int read(char[] cbuf, int off, int len) throws IOException
    {
      if (this.m_pos == -1) {
        throw new IOException(Messages.getString("DBAURLFileSystemHelper.1"));
      }
      // Copies at most the remaining characters. For example, with a 10-char buffer, m_pos 8 and
      // len 5, available is 2, m_pos becomes 10, and the next call returns -1.
      int available = Math.min(len, this.m_buf.length - this.m_pos);
      if (available == 0) {
        return -1;
      }
      System.arraycopy(this.m_buf, this.m_pos, cbuf, off, available);
      this.m_pos += available;
      return available;
    }
    
    public void close() {
      this.m_pos = -1;
    }
  }
  
  public String toDisplayString(URL url)
  {
    return super.toDisplayString(url);
  }
}
