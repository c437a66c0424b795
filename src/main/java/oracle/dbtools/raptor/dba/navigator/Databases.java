/*
 * Navigator folder that lists the connections added to the DBA navigator from the "IdeConnections"
 * store. The chosen names are kept per store in IDE preferences through Settings. openImpl
 * rebuilds the child nodes from those preferences and then starts listening for connection
 * changes, and closeImpl stops listening. addConnection and removeConnection update both the child
 * nodes and the preferences. The listener keeps them in step when a connection is renamed,
 * modified or removed.
 */
package oracle.dbtools.raptor.dba.navigator;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

import oracle.dbtools.raptor.connections.AbstractConnectionListener;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.navigator.DatabaseOverlayClient;
import oracle.dbtools.raptor.navigator.db.ConnectionFolderOwner;
import oracle.dbtools.raptor.dba.navigator.net.DBAURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorHashStructureAdapter;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.ide.controller.Command;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.db.model.ConnectionStoreNode;
import oracle.ide.explorer.IconOverlayTracker;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.ListStructure;
import oracle.javatools.util.ModelUtil;
import oracle.jdeveloper.db.DatabaseConnectionStores;

public class Databases extends DefaultContainer implements ConnectionStoreNode, ConnectionFolderOwner
{
    /**
     * Preference-backed list of connection names, one list per store ID, with IDs and names stored
     * encoded.
     */
    private static class Settings extends RaptorHashStructureAdapter
    {
        private static final String DATA_KEY = "DBA.Databases.Settings";
        
        static Settings getInstance ()
        {
            // Each call returns a new adapter, but all of them wrap the same preference hash,
            // found or created under DATA_KEY.
            return new Settings (findOrCreate (Preferences.getPreferences (), DATA_KEY));
        }

        private Settings (HashStructure root)
        {
            super (root);
        }
        
        protected String getRootKey ()
        {
            return "ACTIVE_CONNS";
        }
        
        /**
         * Returns qualified connection names built from the store ID and each decoded stored name.
         * A store with nothing saved yields an empty list, because a missing list is created on
         * demand.
         */
        List<String> getConnections (String storeId)
        {
            List<String> connections = new ArrayList<String> ();
            ListStructure connList = getRootHash ().getOrCreateListStructure (encode (storeId));
            synchronized (connList.iteratorLock ())
            {
                for (Iterator it = connList.iterator (); it.hasNext (); )
                {
                    String connName = (String) it.next ();
                    connections.add (Connections.ConnectionKey.createConnectionKey (storeId, decode (connName)).getQualifiedName ());
                }
            }
            return connections;
        }
        
        /**
         * Returns false without adding when the decoded name is already present, so the list holds
         * no duplicates added through this method.
         */
        boolean addConnection (String storeId, String connName)
        {
            ListStructure connList = getRootHash ().getOrCreateListStructure (encode (storeId));
            synchronized (connList.iteratorLock ())
            {
                for (Iterator it = connList.iterator(); it.hasNext(); )
                {
                    String name = (String) it.next ();
                    if (connName.equals (decode (name)))
                    {
                        return false;
                    }
                }
            }
            return connList.add (encode (connName));
        }
        
        /**
         * Returns whether an entry matching the encoded name was removed.
         */
        boolean removeConnection (String storeId, String connName)
        {
            ListStructure connList = getRootHash ().getOrCreateListStructure (encode (storeId));
            return connList.remove (encode (connName));
        }
    }
    
    
    private static Databases INSTANCE;
    /**
     * Created lazily on first call; synchronized so concurrent first calls share one instance.
     */
    public static synchronized Databases getInstance ()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new Databases ();
        }
        return INSTANCE;
    }    
    
    /**
     * Returns null while the IDE is quitting. findOrCreate chooses between creating a missing node
     * and only looking it up.
     */
    public static DbaConnection getConnectionNode (String connectionName, boolean findOrCreate)
    {
        DbaConnection node = null;
        // no node lookup or creation while the IDE is shutting down
        if (!Ide.isQuitting())
        {
            URL connURL = DBAURLFormatHelper.getURL ("sqldev.dbanav", connectionName); //$NON-NLS-1$
            node = findOrCreate ? DbaConnection.findOrCreateConnectionNode (connURL) : DbaConnection.findConnectionNode (connURL);
        }
        return node;
    }

    /**
     * Reacts to changes in the connection store so stored names and navigator nodes follow them.
     */
    private ConnectionListener m_listener = new AbstractConnectionListener ()
    {

        @Override
        public void connectionRemoved (ConnectionEvent e)
        {
            String newName = e.getConnectionName ();
            // removeConnection ignores names from other stores.
            removeConnection (newName);
        }
        
        @Override
        public void connectionModified (ConnectionEvent e)
        {
            // Only changes in this folder's store are handled, judged by the store of the old
            // name.
            String oldName = e.getOldName ();
            
            //TODO should also use PersistentConnection.getUniVersalID
            if (ModelUtil.areEqual (Connections.getStoreName (oldName), m_id))
            {
                String newName = e.getConnectionName ();
                if (ModelUtil.areDifferent (oldName, newName))
                {
                    Settings settings = Settings.getInstance ();
                    // The new name is stored only if the old one was actually in the list, so a
                    // rename never adds a connection the user had not chosen.
                    if (settings.removeConnection (m_id, Connections.getConnectionName (oldName)))
                    {
                        settings.addConnection (m_id, Connections.getConnectionName (newName));
                    }
                    DbaConnection node = getConnectionNode (oldName, false);
                    if (node != null)
                    {
                        // The existing node is kept and re-pointed at the new name's URL before
                        // the rename is announced.
                        node.setURL (DBAURLFormatHelper.getURL ("sqldev.dbanav", newName)); //$NON-NLS-1$
                        UpdateMessage.fireObjectRenamed (node);
                    }
                }
                else
                {
                    DbaConnection node = getConnectionNode (newName, false);
                    if (node != null)
                    {
                    	// Same name: the node's properties are reported as changed with an empty
                    	// event array.
                    	UpdateMessage.firePropertiesChanged (node, new PropertyChangeEvent [0], null);
                    }
                }
            }
        }
    };

    /**
     * The same ID serves as both store ID and store name.
     */
    private String m_id = "IdeConnections";
    private String m_label;
    private String m_tooltip;
    
    
    Databases ()
    {
        m_label = Messages.getString ("Databases.0");
        m_tooltip = Messages.getString ("Databases.1");
    }

    @Override
    public String getStoreId ()
    {
        return m_id;
    }

    @Override
    public String getShortLabel ()
    {
        return m_label;
    }

    @Override
    public String getLongLabel ()
    {
        return getShortLabel ();
    }

    @Override
    public Icon getIcon ()
    {
        return DatabaseConnectionStores.getInstance ().getIcon (m_id);
    }

    
  @SuppressWarnings("javadoc")
  @Override
  protected void openImpl() throws IOException {
    Connections mgr = Connections.getInstance();
    // Children are added under the _children lock. Names whose node cannot be created (null, for
    // example while quitting) are skipped.
    synchronized (_children)
    {
    List<String> connNames = Settings.getInstance ().getConnections (m_id);
    for (String connName : connNames)
    {
        DbaConnection node = getConnectionNode (connName, true);
        if (node != null)
        {
            updateOverlaysForNode (node);
            _children.add (node);
        }
    }
    }
    // The listener is registered only after the saved connections are loaded.
    mgr.addConnectionListener (m_listener);
  }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void closeImpl() throws IOException 
    {
      Connections.getInstance ().removeConnectionListener (m_listener);
    }

    /**
     * Private connections and those from other stores are rejected with false. Otherwise the
     * result of adding the node is returned, and the name is saved to preferences regardless of
     * that result.
     */
    @Override
    public boolean addConnection (String connName)
    {
        boolean result = false;
        if (!Connections.isPrivateConnection (connName))
        {
            //TODO should use genericconnection.getUniversalID instead
            String storeId = Connections.getStoreName (connName);
            if (ModelUtil.areEqual (storeId, m_id))
            {
                DbaConnection node = getConnectionNode (connName, true);
                if (node != null)
                {
                    updateOverlaysForNode (node);
                    result = add (node, true);
                    Settings.getInstance ().addConnection (storeId, Connections.getConnectionName (connName));
                }
            }    
        }
        return result;
    }

    @Override
    public boolean removeConnection (String connName)
    {
        boolean result = false;
        //TODO should use genericconnection.getUniversalID instead
        String storeId = Connections.getStoreName (connName);
        if (ModelUtil.areEqual (storeId, m_id))
        {
            DbaConnection node = getConnectionNode (connName, false);
            if (node != null)
            {
                // An open connection is closed through the IDE's close-node command first. Any
                // exception from that command is ignored and removal goes on.
                if (node.isConnectionOpen ())
                {
                    Context ctx = Context.newIdeContext (node);
                    Command closeCmd = CommandProcessor.createCommand ("oracle.ide.cmd.CloseNodeCommand", ctx); //$NON-NLS-1$
                    try
                    {
                        CommandProcessor.getInstance ().invoke (closeCmd);
                    }
                    catch (Exception ex)
                    {}
                }
                // The preference entry is removed only when a node was found.
                result = remove (node, true);
                Settings.getInstance ().removeConnection (storeId, Connections.getConnectionName (connName));
            }
        }
        return result;
    }
    
    /**
     * When no overlay tracker exists, no overlay is validated or repainted.
     */
    private void updateOverlaysForNode (DbaConnection node)
    {
        IconOverlayTracker tracker = DatabaseOverlayClient.getTracker ();
        if (tracker != null)
        {
            tracker.validateOverlay (node);
            tracker.repaintOverlays ();
        }    
    }

    /**
     * Dirty marking has no effect here; the connection list is saved through Settings as it
     * changes.
     */
    @Override
    public void markDirty (boolean dirty)
    {
    }
    
    @Override
    public String getToolTipText ()
    {
        return m_tooltip;
    }

    @Override
    public String getStoreName ()
    {
        return m_id;
    }
}
