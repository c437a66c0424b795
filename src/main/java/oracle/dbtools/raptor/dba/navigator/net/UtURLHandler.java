/*
 * The stream handler that DbControlUrlStreamHandler creates for sqldev.dbacontrol URLs; its
 * openConnection returns null.
 */
package oracle.dbtools.raptor.dba.navigator.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import oracle.ide.net.AbstractURLStreamHandler;

class UtURLHandler extends AbstractURLStreamHandler {
  @Override
  public URLConnection openConnection(URL url) throws IOException {
    
    return null;
  }
}
