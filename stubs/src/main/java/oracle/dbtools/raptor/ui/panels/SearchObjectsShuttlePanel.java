/*
 * Stand-in for the host's object search with a shuttle: the search panel's criteria list the connection's tables (of
 * DBA_TABLES; the types searched are those the DDL types enable, of which the stand-in knows tables) as
 * "OWNER.NAME" on the shuttle's left; the right holds the chosen ones, known by their navigator URLs.
 */
package oracle.dbtools.raptor.ui.panels;

import java.awt.BorderLayout;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.raptor.controls.search.SearchPanel;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;

public class SearchObjectsShuttlePanel extends JPanel {
    private final SearchPanel m_search;
    private final ShuttlePanel m_shuttle = new ShuttlePanel(new ArrayList<>(), new ArrayList<>());
    private final Map<String, URL> m_urls = new LinkedHashMap<>();
    private DDLTypes m_types = new DDLTypes();
    private String m_connName;

    public SearchObjectsShuttlePanel(SearchPanel search) {
        super(new BorderLayout());
        m_search = search;
        add(search, BorderLayout.NORTH);
        add(m_shuttle, BorderLayout.CENTER);
        search.setSearchAction(this::updatePanel);
    }

    public JPanel getPanel() {
        return this;
    }

    public void setDDLTypes(DDLTypes types) {
        m_types = types;
    }

    public void setConName(String connName) {
        m_connName = connName;
    }

    /** Chooses the objects of the URLs. */
    public void setList(List<URL> urls) {
        List<String> chosen = new ArrayList<>();
        for (URL url : urls) {
            String item = DBURLFormatHelper.getSchema(url) + "." + DBURLFormatHelper.getName(url);
            m_urls.put(item, url);
            chosen.add(item);
        }
        m_shuttle.setLists(new ArrayList<>(), chosen);
    }

    /** Searches again: the tables that the criteria select and that are not chosen yet. */
    public void updatePanel() {
        List<String> chosen = m_shuttle.getSelected();
        List<String> available = new ArrayList<>();
        List<String> owners = new ArrayList<>();
        if (m_connName != null && m_types.getTypeState("TABLE")) {
            try {
                Connection conn = Connections.getInstance().getConnection(m_connName);
                try (PreparedStatement ps = conn.prepareStatement("SELECT DISTINCT OWNER FROM DBA_TABLES ORDER BY OWNER");
                     ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        owners.add(rs.getString(1));
                    }
                }
                try (PreparedStatement ps = conn.prepareStatement("SELECT OWNER, TABLE_NAME FROM DBA_TABLES WHERE (? IS NULL"
                                                                  + " OR OWNER = ?) AND TABLE_NAME LIKE ? ORDER BY OWNER, TABLE_NAME")) {
                    ps.setString(1, m_search.getOwner());
                    ps.setString(2, m_search.getOwner());
                    ps.setString(3, m_search.getNamePattern());
                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            URL type = DBURLFormatHelper.getURL("sqldev.nav", m_connName, "", rs.getString(1), "TABLE");
                            String item = rs.getString(1) + "." + rs.getString(2);
                            m_urls.put(item, DBURLFormatHelper.getURL(type, rs.getString(2)));
                            if (!chosen.contains(item)) {
                                available.add(item);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
        m_search.setOwners(owners);
        m_shuttle.setLists(available, chosen);
    }

    /** The URLs of the chosen objects, in their order. */
    public List<URL> getUrlList() {
        List<URL> urls = new ArrayList<>();
        m_shuttle.getSelected().forEach(item -> urls.add(m_urls.get(item)));
        return urls;
    }
}
