/*
 * Serves the content of database objects named by URLs whose protocol starts with sqldev.dbanav.
 * The factory hands out a DBURLStreamHandler, which opens a DBURLConnection, and that connection
 * reads the connection name, schema, name and type out of the URL through DBAURLFormatHelper. On
 * Oracle or TimesTen connections, the stored-code kinds in SOURCE_TYPE are read with a query
 * loaded once from source.xml and cached in a static ObjectQueries shared by all connections.
 * Other objects are read through the Database API, which needs connect to have set m_db first;
 * getInputStream calls connect whenever the connected flag is unset.
 */
package oracle.dbtools.raptor.dba.navigator.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.ConnectionIdentifier;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.dba.navigator.net.DBAURLFormatHelper;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.ide.net.AbstractURLStreamHandler;
import oracle.ide.util.IdeUtil;
import oracle.javatools.db.BinaryObject;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SchemaObject;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Node;

/**
 * To use: call URL.setURLStreamHandlerFactory(new DBAURLStreamHandlerFactory());
 */
public class DBAURLStreamHandlerFactory 
implements URLStreamHandlerFactory {
    /** {@inheritDoc} */ 
    public URLStreamHandler createURLStreamHandler(String protocol) {
        // This is a prefix match, so any protocol beginning with sqldev.dbanav gets a handler;
        // returning null lets the JVM fall back to its default handler lookup for other protocols.
        if (protocol.startsWith("sqldev.dbanav")) {
            return new DBURLStreamHandler();
        }
        return null;
    }

    private static class DBURLStreamHandler extends AbstractURLStreamHandler {
        @Override
        public URLConnection openConnection(URL url)
            throws IOException {
            return new DBURLConnection(url);
        }
    }
    
    /**
     * Holds the Database that connect resolves from the URL's connection name; the Database branch
     * of getInputStream reads object text through it.
     */
    private static class DBURLConnection extends URLConnection {
        private Database m_db;
        
        private DBURLConnection(URL url) {
            super(url);
        }
        
        @Override
        public void connect() throws IOException {
            // The DBException is rethrown as an IOException that carries only its localized
            // message.
            if (!connected) {
                try {
                    m_db = Connections.getInstance().getDatabase(DBAURLFormatHelper.getConnectionName(url));
                } catch (DBException e) {
                    throw new IOException(e.getLocalizedMessage());
                }
            }
        }
        
        @Override
        public InputStream getInputStream() throws IOException {
            if (!connected) {
                connect();
            }
            
            InputStream stream = null;

            String schema = DBAURLFormatHelper.getSchema(url);
            String name = DBAURLFormatHelper.getName(url);
            String type = DBAURLFormatHelper.getBaseType(url);
            
            // Stored-code kinds on Oracle or TimesTen take the query path. Every other type, and
            // those same kinds on any other database, go through m_db.
            if (isOracleSource(url) || isOracleTimesTenSource(url)) {
                char[] source = fetchSource(url);
                if (source != null) {
                    /*
                     * See if a valid source object has been fetched.
                     */
                    stream = getInputStreamFromString(new String(source));
                }
            }
            else {
                // The suffix selects the spec or the body. For example, "TYPE BODY" becomes type
                // "TYPE" with suffix "Body", "PACKAGE" keeps its type and gets "Spec", and any
                // other type passes a null suffix.
                String suffix = null;
                /*
                 * Avoid calling db.getDatabaseSource("PACKAGE", schema, name, 
                 * null), since the JDBC query returns the package spec and package 
                 * body together.
                 */
                if ("PACKAGE".equals(type) || "TYPE".equals(type)) {
                    suffix = "Spec";
                }
                else if ("PACKAGE BODY".equals(type) || "TYPE BODY".equals(type)) {
                    type = "PACKAGE BODY".equals(type) ? "PACKAGE" : "TYPE";
                    suffix = "Body";
                }

                try {
                    String text = null;
                    Schema dbschema = m_db.getSchema(schema);
                    text = m_db.getDatabaseSource(type, dbschema, name, suffix);
                    if ( text != null) {
                        stream = getInputStreamFromString(text);
                    }
                    else {
                        // With no source text, the code falls back to the object itself. A
                        // BinaryObject streams its own content, while anything else, including a
                        // null result, yields an empty stream rather than null.
                        SchemaObject obj = m_db.getObject(type, dbschema, name);
                        if (obj instanceof BinaryObject) {
                            stream = ((BinaryObject)obj).getInputStream();
                        }
                        else {
                            stream = new ByteArrayInputStream(new byte[0]);
                        }
                    }
                }
                catch (DBException e) {
                    throw new IOException(e.getLocalizedMessage());
                }
            }
            return stream;
        }

        /**
         * The string is encoded with the IDE encoding; if that charset name is unsupported, it
         * falls back to the platform default charset.
         */
        private InputStream getInputStreamFromString(String str) {
            byte[] bytes;
            try {
                bytes = str.getBytes(IdeUtil.getIdeEncoding());
            }
            catch (UnsupportedEncodingException e) {
                bytes = str.getBytes();
            }
            return new ByteArrayInputStream(bytes);
        }
    }
    
    
    /**
     * Built lazily from source.xml on the first getQuery. It stays null if the resource is absent
     * or cannot be parsed, and each later getQuery call then runs initQueries again.
     */
    private static ObjectQueries s_queries;
    /**
     * Synchronized on the class together with initQueries, so only one thread can build s_queries.
     * The query is then picked for the given connection identifier.
     */
    private static synchronized Query getQuery(ConnectionIdentifier conid) {
        if (null == s_queries) {
            initQueries();
        }
        return s_queries.getQuery(conid);
    }
  
    private static synchronized void initQueries() {
        if (null == s_queries) {
            DOMParser parser;
            // The resource name is resolved relative to this class's package.
            URL src = DBAURLStreamHandlerFactory.class.getResource("source.xml");
            if (src!=null) {
                parser = new DOMParser();
                // Setting preserve-whitespace to false drops whitespace-only text nodes, so the
                // child lookups below see only elements.
                parser.setPreserveWhitespace(false);

                try {
                    parser.parse(src.openStream());
                    Node root, source;
                    // The XML must have a root element named source with a queries child; any
                    // parse or lookup exception is logged as a warning, and s_queries is left
                    // null.
                    root = XMLHelper.getChildNode(parser.getDocument(), "/source");
                    if (root!=null) {
                        source = XMLHelper.getChildNode(root, "queries");
                        s_queries = new ObjectQueries((XMLNode)source);
                    }
                } catch (Exception ex) {
                    // log a warning that we found a sql in xml that we could not proccess
                    Logger.getLogger(DBAURLStreamHandlerFactory.class.getClass()
                        .getName()).log( Level.WARNING, ex.getStackTrace()[0].toString(), ex);
                }
            }
        }
    }
    

    /**
     * These are the object kinds read through the source query. They are matched against the URL's
     * base type by exact, case-sensitive string.
     */
    private static Set<String> SOURCE_TYPE = new HashSet(Arrays.asList("PACKAGE", "PACKAGE BODY", "TYPE", "TYPE BODY", "PROCEDURE", "FUNCTION"));

    /**
     * Both checks require the connection kind and a base type found in SOURCE_TYPE.
     */
    static boolean isOracleSource(URL url) {
        return Connections.getInstance().isOracle(DBAURLFormatHelper.getConnectionName(url)) && SOURCE_TYPE.contains(DBAURLFormatHelper.getBaseType(url));
    }

    static boolean isOracleTimesTenSource(URL url) {
        return Connections.getInstance().isTimesTen(DBAURLFormatHelper.getConnectionName(url)) && SOURCE_TYPE.contains(DBAURLFormatHelper.getBaseType(url));
    }

    /**
     * Builds the text "create or replace\n" followed by column 1 of every result row, in row order
     * and with no separator added, so rows "A" and "B" give "create or replace\nAB". TYPE, OWNER
     * and NAME are bound from the URL.
     */
    static char[] fetchSource(URL url) {
        String conName = DBAURLFormatHelper.getConnectionName(url);
        String owner = DBAURLFormatHelper.getSchema(url);
        String name = DBAURLFormatHelper.getName(url);
       
       // The identifier is built from the connection name alone, with null as its second argument.
       Query query = getQuery(DefaultConnectionIdentifier.createIdentifier(conName, null));
       assert query != null;
       // With assertions disabled, a missing query yields an empty array instead of an error.
       if (query == null) {
          return new char[0];
       }
       String type = DBAURLFormatHelper.getBaseType(url);
       StringBuffer sText = new StringBuffer("create or replace\n");
       ResultSet rs = null;
       boolean locked = false;
       
       Map<String, Object> rowdata = new HashMap<String, Object>();
       rowdata.put("TYPE", type);
       rowdata.put("OWNER", owner);
       rowdata.put("NAME", name);

       try {
           // The query runs only while the connection lock is held. If the lock is refused, or a
           // SQLException is logged, only the "create or replace" prefix is returned.
           locked = Connections.getInstance().lock(conName);
           if (locked) {
              rs = DBUtil.getInstance(conName).executeQuery(query.getSql(), rowdata);
               while (rs.next()) {
                    sText.append(rs.getString(1));
               }
           }
       } catch (SQLException se) {
           Logger.getLogger(DBAURLStreamHandlerFactory.class.getClass()
                           .getName()).log( Level.WARNING, se.getStackTrace()[0].toString(), se);
       } finally {
           // The lock is released only if it was acquired. The result set is closed afterwards and
           // may still be null when the query never ran.
           if (locked) {
               Connections.getInstance().unlock(conName);
           }
           DBUtil.closeResultSet(rs);
       }
       return sText.toString().toCharArray();
   }
 }
