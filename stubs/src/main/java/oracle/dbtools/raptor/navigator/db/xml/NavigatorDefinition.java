/*
 * Stand-in for the host's XML-driven navigator: the definition of a navigator's tree for one connection type,
 * read from the files that manifests' <navigator registry="..." connection-type="..." file="..."/> name (the files
 * of one registry and type add up: a category or type named again gets more folders and actions). Categories and
 * their folders show sorted by label. Plain format:
 *   <navigator>
 *     <category type="T" label="L"> <folder type="T" label="L"/>... </category>   folders grouped under the connection
 *     <folder type="T" label="L"/>                                               a folder directly under the connection
 *     <type name="T">                                                            the objects of a type
 *       <query>SQL listing the objects: column NAME (and LABEL to show another text); every column becomes a
 *              property; under an object, the binds are :OBJECT_NAME and the object's properties</query>
 *       <folder type="T" label="L"/>                     folders under each object of the type
 *       <action label="L" class="C" args="A"/>           actions on each object
 *       <folder-action label="L" class="C" args="A"/>    actions on the folders of the type
 *       <viewer display="D">                             what opening an object shows (a type with a viewer and
 *         <ext name="K" value="V"/>                      no query: its folder is a leaf that opens it): display D
 *         <toolbar command="C"/>                         of DisplayRegistry, given the ext values and a toolbar
 *         <query>SQL</query>                             of the commands; with no display, a grid of the query
 *       </viewer>                                        (binds as for the query above, and :OBJECT_NAME)
 *       <viewer editor="E"/>                             or an editor of class E opened on the node
 *     </type>
 *   </navigator>
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NavigatorDefinition {
    private static final Map<String, NavigatorDefinition> s_definitions = new HashMap<>();

    /** A folder: the type of the objects it lists and its label. */
    public static class FolderDef {
        public final String type;
        public final String label;

        FolderDef(Element e) {
            type = e.getAttribute("type");
            label = e.getAttribute("label");
        }
    }

    /** An action: its menu label, its class and the args it is given. */
    public static class ActionDef {
        public final String label;
        public final String className;
        public final String args;

        ActionDef(Element e) {
            label = e.getAttribute("label");
            className = e.getAttribute("class");
            args = e.hasAttribute("args") ? e.getAttribute("args") : null;
        }
    }

    /** What opening an object of a type shows: a registered display with its settings, or a grid of a query. */
    public static class ViewerDef {
        public final String display;
        public final String editor;
        public final Map<String, Object> ext = new LinkedHashMap<>();
        public final List<String> toolbar = new ArrayList<>();
        public String query;

        ViewerDef(Element e) {
            display = e.hasAttribute("display") ? e.getAttribute("display") : null;
            editor = e.hasAttribute("editor") ? e.getAttribute("editor") : null;
            for (Element d : children(e)) {
                switch (d.getTagName()) {
                case "ext":
                    ext.put(d.getAttribute("name"), d.getAttribute("value"));
                    break;
                case "toolbar":
                    toolbar.add(d.getAttribute("command"));
                    break;
                case "query":
                    query = d.getTextContent().trim();
                    break;
                default:
                    break;
                }
            }
        }
    }

    /** The objects of a type: their query, the folders under each, the actions, the viewer. */
    public static class TypeDef {
        public final String name;
        public String query;
        public ViewerDef viewer;
        public final List<FolderDef> folders = new ArrayList<>();
        public final List<ActionDef> actions = new ArrayList<>();
        public final List<ActionDef> folderActions = new ArrayList<>();

        TypeDef(String name) {
            this.name = name;
        }
    }

    /** A category: a labelled group of folders. */
    public static class CategoryDef {
        public final String type;
        public final String label;
        public final List<FolderDef> folders = new ArrayList<>();

        CategoryDef(Element e) {
            type = e.getAttribute("type");
            label = e.getAttribute("label");
        }
    }

    private final List<CategoryDef> m_categories = new ArrayList<>();
    private final List<FolderDef> m_folders = new ArrayList<>();
    private final Map<String, TypeDef> m_types = new LinkedHashMap<>();

    private void read(URL url) throws Exception {
        Element root;
        try (InputStream in = url.openStream()) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        for (Element e : children(root)) {
            switch (e.getTagName()) {
            case "category":
                CategoryDef c = m_categories.stream().filter(x -> x.type.equals(e.getAttribute("type"))).findFirst()
                                            .orElse(null);
                if (c == null) {
                    c = new CategoryDef(e);
                    m_categories.add(c);
                }
                for (Element f : children(e)) {
                    c.folders.add(new FolderDef(f));
                }
                c.folders.sort(java.util.Comparator.comparing(f -> f.label));
                m_categories.sort(java.util.Comparator.comparing(x -> x.label));
                break;
            case "folder":
                m_folders.add(new FolderDef(e));
                break;
            case "type":
                TypeDef t = getType(e.getAttribute("name"));
                for (Element d : children(e)) {
                    switch (d.getTagName()) {
                    case "query":
                        t.query = d.getTextContent().trim();
                        break;
                    case "folder":
                        t.folders.add(new FolderDef(d));
                        break;
                    case "action":
                        t.actions.add(new ActionDef(d));
                        break;
                    case "folder-action":
                        t.folderActions.add(new ActionDef(d));
                        break;
                    case "viewer":
                        t.viewer = new ViewerDef(d);
                        break;
                    default:
                        break;
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** Reads the file into the definition of the registry and connection type. */
    public static synchronized void load(String registryId, String connectionType, URL url) throws Exception {
        s_definitions.computeIfAbsent(registryId + "|" + connectionType, k -> new NavigatorDefinition()).read(url);
    }

    /** The definition for the registry and connection type, or null. */
    public static synchronized NavigatorDefinition get(String registryId, String connectionType) {
        return s_definitions.get(registryId + "|" + connectionType);
    }

    public List<CategoryDef> getCategories() {
        return m_categories;
    }

    public List<FolderDef> getFolders() {
        return m_folders;
    }

    public synchronized TypeDef getType(String name) {
        return m_types.computeIfAbsent(name, TypeDef::new);
    }

    public Iterable<TypeDef> getTypes() {
        return m_types.values();
    }
}
