/*
 * Maps DBA navigator URLs to node classes and builds those nodes for the IDE. recognize() accepts
 * only URLs whose protocol has a registered DBAURLFormatHelper and whose connection is already
 * open. For those it picks the descriptor's implementation class for the URL's base type, or falls
 * back to ObjectNode. create() then attaches a node instance, taken from the same connection's
 * ObjectFactory, to any DatabaseNode it builds.
 */
package oracle.dbtools.raptor.dba.navigator.net;

import java.net.URL;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.dba.navigator.net.DBAURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.Node;
import oracle.ide.model.Recognizer;

public class DBARecognizer extends Recognizer
{
  public Class recognize(URL url)
  {
	  // Stays null for foreign protocols, for closed connections and on any exception, which
	  // leaves the URL unrecognized here.
	  Class implClass=null;
	  if (DBAURLFormatHelper.isDBURL(url))
	    {
	      try
	      {
	        ObjectFactory fact = getFactory(url);
	        if (fact != null)
	        {
	          String type = DBAURLFormatHelper.getBaseType(url);
	          String name = DBAURLFormatHelper.getName(url);
	          // Without both a type and a name, for example a URL naming only connection, catalog
	          // and schema, no descriptor is consulted and the ObjectNode fallback applies.
	          if ((type != null) && (name != null))
	          {
	            DatabaseObject obj = fact.getObjectDescriptor(type);
	            implClass = obj.getImplementationClass();
	          }
	          if (implClass == null) {
	        	  implClass= ObjectNode.class;
	          }
	        }
	      } catch (Exception e) {
	        // ignored: the URL is left unrecognized
	      }
	    }
	    return implClass;
  }
  
  @Override
  public Node create(URL url, Class implClass)
    throws IllegalAccessException, InstantiationException
  {
    Node node = super.create(url, implClass);
    if ((node instanceof DatabaseNode)) {
      DatabaseNode dnode = (DatabaseNode)node;
      dnode.setNodeInstance(getFactory(url).createNodeInstance(DBAURLFormatHelper.getBaseType(url)));
    }
    return node;
  }
  
  /**
   * Returns null unless the URL is a DBA URL whose named connection is already open. It never
   * opens a connection, and any lookup error also yields null.
   */
  private ObjectFactory getFactory(URL url) {
    ObjectFactory result = null;
    if (DBAURLFormatHelper.isDBURL(url)) {
      try {
        String cname = DBAURLFormatHelper.getConnectionName(url);
        Connections conns = Connections.getInstance();
        if (conns.isConnectionOpen(cname)) {
          result = ObjectFactory.getFactory(cname, conns.getConnection(cname));
        }
      }
      catch (Exception e) {}
    }
    return result;
  }
}
