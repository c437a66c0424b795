/*
 * Maps URL protocols to helpers that build and parse navigator URLs of the form
 * connection/catalog/schema/type/name, with an optional childType/childName fragment. The static
 * methods look up the helper registered for a protocol in a shared map and delegate to its Impl
 * methods; when none is registered they return null or fail an assertion. Building URL-encodes
 * each segment as UTF-8, and parsing splits the path on slashes, decodes each piece and caches the
 * result per URL. The static initializer registers the one built-in helper, NavigatorFormatHelper,
 * for the sqldev.dbanav protocol.
 */
package oracle.dbtools.raptor.dba.navigator.net;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.db.DBException;
import oracle.javatools.util.ModelUtil;

public abstract class DBAURLFormatHelper
{
  /**
   * Protocol-to-helper registry read by every static lookup, including isDBURL.
   */
  private static final Map<String, DBAURLFormatHelper> s_helpers = new HashMap();
  
  private String m_protocol;
  
  public static DBAURLFormatHelper getHelper(String protocol)
  {
    return s_helpers.get(protocol);
  }
  
  private static DBAURLFormatHelper getHelper(URL url)
  {
    assert (url != null);
    return getHelper(url.getProtocol());
  }
  
  public static void registerFormatHelper(String protocol, DBAURLFormatHelper formatHelper)
  {
    // Registering the same protocol again replaces the earlier helper.
    s_helpers.put(protocol, formatHelper);
  }
  
  public static URL getURL(String protocol, String viewName)
  {
    DBAURLFormatHelper formatHelper = getHelper(protocol);
    // Unlike the other builders, an unregistered protocol yields null here instead of failing an
    // assertion.
    return formatHelper != null ? formatHelper.getURLImpl(viewName) : null;
  }
  
  public static URL getURL(String protocol, String connName, String catalogName, String schemaName, String itemType)
  {
    DBAURLFormatHelper formatHelper = getHelper(protocol);
    assert (formatHelper != null);
    return formatHelper.getURLImpl(connName, catalogName, schemaName, itemType);
  }
  
  public static URL getURL(URL parent, String itemName)
  {
    DBAURLFormatHelper formatHelper = getHelper(parent);
    assert (formatHelper != null);
    return formatHelper.getURLImpl(parent, itemName);
  }
  
  public static URL getChildURL(URL parent, String itemType, String itemName)
  {
    DBAURLFormatHelper formatHelper = getHelper(parent);
    assert (formatHelper != null);
    return formatHelper.getChildURLImpl(parent, itemType, itemName);
  }
  
  public static boolean isDBURL(URL url)
  {
    // False for a null URL and for any unregistered protocol. This lets callers test a URL before
    // using the getters, whose helper lookup asserts a non-null URL.
    return (url != null) && (s_helpers.containsKey(url.getProtocol()));
  }
  
  public static String getConnectionName(URL url)
  {
    DBAURLFormatHelper formatHelper = getHelper(url);
    return formatHelper != null ? formatHelper.getConnectionNameImpl(url) : null;
  }
  
  public static String getCatalog(URL url)
  {
    DBAURLFormatHelper formatHelper = getHelper(url);
    return formatHelper != null ? formatHelper.getCatalogImpl(url) : null;
  }
  
  public static String getSchema(URL url)
  {
    DBAURLFormatHelper formatHelper = getHelper(url);
    return formatHelper != null ? formatHelper.getSchemaImpl(url) : null;
  }
  
  public static String getCatalogSchema(URL url)
  {
    DBAURLFormatHelper formatHelper = getHelper(url);
    if (formatHelper == null)
      return null;
    String schema = formatHelper.getSchemaImpl(url);
    String catalog = formatHelper.getCatalogImpl(url);
    // Joins schema and catalog as schema_catalog when a catalog is present, so HR and CDB1 give
    // HR_CDB1. An empty or null catalog returns the schema alone, which may itself be null.
    if (catalog == null || catalog.length() == 0)
      return schema;
    return schema + "_" + catalog;
  }
  
  public static String getBaseType(URL url)
  {
    DBAURLFormatHelper formatHelper = getHelper(url);
    return formatHelper != null ? formatHelper.getBaseTypeImpl(url) : null;
  }
  
  public static String getName(URL url)
  {
    DBAURLFormatHelper formatHelper = getHelper(url);
    return formatHelper != null ? formatHelper.getNameImpl(url) : null;
  }
  
  public static Icon getIcon(URL url)
  {
    DBAURLFormatHelper formatHelper = getHelper(url);
    return formatHelper != null ? formatHelper.getIconImpl(url) : null;
  }
  
  public static String getChildType(URL url)
  {
    DBAURLFormatHelper formatHelper = getHelper(url);
    return formatHelper != null ? formatHelper.getChildTypeImpl(url) : null;
  }
  
  public static String getChildName(URL url)
  {
    DBAURLFormatHelper formatHelper = getHelper(url);
    return formatHelper != null ? formatHelper.getChildNameImpl(url) : null;
  }
  
  protected DBAURLFormatHelper(String protocol)
  {
    this.m_protocol = protocol;
  }
  
  protected abstract String getConnectionNameImpl(URL url);
  
  protected abstract String getCatalogImpl(URL url);
  
  protected abstract String getSchemaImpl(URL url);
  
  protected abstract String getBaseTypeImpl(URL url);
  
  protected abstract String getNameImpl(URL url);
  
  protected abstract Icon getIconImpl(URL url);
  
  protected abstract String getChildTypeImpl(URL url);
  
  protected abstract String getChildNameImpl(URL url);
  
  protected URL getURLImpl(String viewName)
  {
    // A view URL holds only the encoded view name as its whole path.
    return URLFactory.newURL(this.m_protocol, encode(viewName));
  }
  
  protected URL getURLImpl(String connName, String catalogName, String schemaName, String itemType)
  {
    // A null catalog or schema becomes an empty segment so that positions stay fixed: conn, null,
    // HR, TABLE gives conn//HR/TABLE. getPart later turns the empty segment back into null.
    String path = encode(connName) + "/" + 
      encode(catalogName != null ? catalogName : "") + "/" + 
      encode(schemaName != null ? schemaName : "");
    if (itemType != null) {
      // PACKAGE+BODY is appended unencoded. Encoding would turn the plus into %2B, while left as
      // it is, the decoder reads the plus back as a space and yields PACKAGE BODY.
      if (itemType.equals("PACKAGE+BODY")) {
        path = path + "/" + itemType;
      } else {
        path = path + "/" + encode(itemType);
      }
    }
    return URLFactory.newURL(this.m_protocol, path);
  }
  
  protected URL getURLImpl(URL parent, String itemName)
  {
    assert (parent != null);
    assert (parent.getPath() != null);
    
    String parentPath = parent.getPath();
    // Adds a separator only when it is missing, so a parent ending in a slash does not produce an
    // empty segment.
    if (!parentPath.endsWith("/")) {
      parentPath = parentPath + "/";
    }
    return URLFactory.replacePathPart(parent, parentPath + encode(itemName));
  }
  
  protected URL getChildURLImpl(URL parent, String itemType, String itemName)
  {
    assert (parent != null);
    assert (itemType != null);
    // Child type and name go into the fragment, not the path, so the parent's path parts are
    // unchanged. With no name, only the type is stored.
    return URLFactory.replaceRefPart(parent, 
      ModelUtil.hasLength(itemName) ? 
      encode(itemType) + "/" + encode(itemName) : 
      encode(itemType));
  }
  
  private static class NavigatorFormatHelper extends DBAURLFormatHelper
  {
    /**
     * Slot indexes into the parsed array. The child slots come after the name and can be filled
     * from extra path segments, but a fragment, when present, overrides them.
     */
    private static int CNAME_PART = 0;
    private static int CATALOG_PART = 1;
    private static int SCHEMA_PART = 2;
    private static int BASETYPE_PART = 3;
    private static int NAME_PART = 4;
    private static int CHILDTYPE_PART = NAME_PART + 1;
    private static int CHILDNAME_PART = CHILDTYPE_PART + 1;
    /**
     * Parse cache keyed by URL. Weak keys let an entry go once its URL is no longer referenced
     * elsewhere.
     */
    private static Map<URL, String[]> s_parsedURLs = new WeakHashMap();
    
    private NavigatorFormatHelper()
    {
      super("sqldev.dbanav");
    }
    
    protected String getConnectionNameImpl(URL url)
    {
      assert (url != null);
      assert ("sqldev.dbanav".equals(url.getProtocol()));
      return getPart(url, CNAME_PART);
    }
    
    protected String getCatalogImpl(URL url)
    {
      assert (url != null);
      assert ("sqldev.dbanav".equals(url.getProtocol()));
      return getPart(url, CATALOG_PART);
    }
    
    protected String getSchemaImpl(URL url)
    {
      assert (url != null);
      assert ("sqldev.dbanav".equals(url.getProtocol()));
      return getPart(url, SCHEMA_PART);
    }
    
    protected String getBaseTypeImpl(URL url)
    {
      assert (url != null);
      assert ("sqldev.dbanav".equals(url.getProtocol()));
      return getPart(url, BASETYPE_PART);
    }
    
    protected String getNameImpl(URL url)
    {
      assert (url != null);
      assert ("sqldev.dbanav".equals(url.getProtocol()));
      return getPart(url, NAME_PART);
    }
    
    protected Icon getIconImpl(URL url)
    {
      Icon result = null;
      try
      {
        String cname = getConnectionNameImpl(url);
        // The connection is fetched directly, without first checking that it is open.
        ObjectFactory fact = ObjectFactory.getFactory(cname, Connections.getInstance()
          .getConnection(cname));
        
        // The descriptor for the base type supplies the icon; a null descriptor leaves the result
        // null.
        DatabaseObject descr = fact.getObjectDescriptor(getBaseTypeImpl(url));
        if (descr != null)
          result = descr.getIcon();
      } catch (DBException e) {
        // Failures are logged with the top stack frame as the message, and the icon stays null.
        Logger.getLogger(getClass().getName()).log(
          Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
      return result;
    }
    
    protected String getChildTypeImpl(URL url)
    {
      assert (url != null);
      assert ("sqldev.dbanav".equals(url.getProtocol()));
      return getPart(url, CHILDTYPE_PART);
    }
    
    protected String getChildNameImpl(URL url)
    {
      assert (url != null);
      assert ("sqldev.dbanav".equals(url.getProtocol()));
      return getPart(url, CHILDNAME_PART);
    }
    
    private String getPart(URL url, int part)
    {
      if ((url == null) || (!"sqldev.dbanav".equals(url.getProtocol())))
      {
        return null;
      }
      // Each URL is parsed once; later lookups of any part read the cached array.
      String[] parts = s_parsedURLs.get(url);
      if (parts == null)
      {
        parts = new String[CHILDNAME_PART + 1];
        String path = URLFileSystem.getPath(url);
        // Each slash-separated segment is decoded into the next slot, and the last segment is
        // taken whole before the loop stops. Beyond seven segments the rest is dropped. For
        // example, the path conn//HR/TABLE/EMP fills slots 0 to 4 with conn, empty, HR, TABLE and
        // EMP.
        for (int i = 0; i < parts.length; i++) {
          int index = path.indexOf('/');
          if (index < 0)
          {
            parts[i] = DBAURLFormatHelper.decode(path);
            break;
          }
          parts[i] = DBAURLFormatHelper.decode(path.substring(0, index));
          path = path.substring(index + 1);
        }
        String ref = url.getRef();
        if (ModelUtil.hasLength(ref))
        {
          // A fragment like COLUMN/SALARY sets child type COLUMN and child name SALARY. A fragment
          // without a slash sets only the child type.
          int index = ref.indexOf('/');
          if (index >= 0)
          {
            parts[CHILDTYPE_PART] = DBAURLFormatHelper.decode(ref.substring(0, index));
            parts[CHILDNAME_PART] = DBAURLFormatHelper.decode(ref.substring(index + 1));
          }
          else
          {
            parts[CHILDTYPE_PART] = DBAURLFormatHelper.decode(ref);
          }
        }
        s_parsedURLs.put(url, parts);
      }
      String item = parts[part];
      // Empty strings, such as a missing catalog segment, are reported as null, and slots that
      // were never filled stay null.
      return ModelUtil.hasLength(item) ? item : null;
    }
  }
  
  public static String encode(String str)
  {
    // Falls back to the raw string if the encoding were unsupported. URLEncoder turns spaces into
    // plus signs and slashes into %2F.
    String result = str;
    try {
      result = URLEncoder.encode(str, "utf-8");
    }
    catch (UnsupportedEncodingException e) {}
    
    return result;
  }
  
  protected static String decode(String str)
  {
    String result = str;
    try {
      // Reverses encode, turning plus signs back into spaces and %XX escapes into characters.
      result = URLDecoder.decode(str, "utf-8");
    }
    catch (UnsupportedEncodingException e) {}
    
    return result;
  }
  
  static {
    // sqldev.dbanav URLs count as DB URLs only after this class has been initialised and this
    // registration has run.
    registerFormatHelper("sqldev.dbanav", new NavigatorFormatHelper());
  }
}
