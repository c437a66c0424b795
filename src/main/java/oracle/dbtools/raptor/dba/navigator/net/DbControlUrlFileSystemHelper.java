/*
 * A URL file-system helper for the sqldev.dbacontrol protocol whose lastModified reports
 * Long.MAX_VALUE for every URL.
 */
package oracle.dbtools.raptor.dba.navigator.net;

import java.net.URL;

import oracle.ide.net.URLFileSystemHelper;

public class DbControlUrlFileSystemHelper extends URLFileSystemHelper
{
  public static final String PROTOCOL = "sqldev.dbacontrol";

  public DbControlUrlFileSystemHelper() {
    super();
  }

  public long lastModified(URL url)
  {
    return Long.MAX_VALUE;
  }
}
