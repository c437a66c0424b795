/*
 * A factory that maps exactly the sqldev.dbacontrol protocol to a UtURLHandler, and every other
 * protocol to null; register installs it for the whole JVM.
 */
package oracle.dbtools.raptor.dba.navigator.net;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class DbControlUrlStreamHandler implements URLStreamHandlerFactory {
  public DbControlUrlStreamHandler() {
    super();
  }


  @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (protocol.equals("sqldev.dbacontrol")) {
            return new UtURLHandler();
        }
        return null;
  }

  public static void register() {
      // URL.setURLStreamHandlerFactory can be set only once per JVM, and a second call throws an
      // Error.
      URL.setURLStreamHandlerFactory(new DbControlUrlStreamHandler());
  }
  
  public static void main(String[] args) {
    register();
  }
}
