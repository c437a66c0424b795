/*
 * Stand-in for the IDE that loads this extension: its main class. It opens the main window (a menu bar, the
 * dock on the left, the editor area on the right), reads every META-INF/extension.xml manifest on the class
 * path, creates and initializes what each names, and restores the dockable views (the DBA navigator).
 *
 * Manifest format, all elements optional and repeatable under <extension>:
 *   <addin class="..."/>                                  created and initialized
 *   <command id="..." label="..." menu="View" controller="..."/>  a command, in a main menu when menu is given
 *   <context-menu-listener class="..."/>                  asked to fill the navigators' context menus
 *   <dockable-factory class="..."/>                       its view is restored into the dock
 *   <tree-node element="..." class="..."/>                the navigator tree node class of an element class
 *   <service type="..." class="..."/>                     a service that SingletonProvider.find serves
 *   <navigator registry="..." connection-type="..." file="..."/>  a navigator definition (see NavigatorDefinition)
 *   <display name="..." class="..."/>                     a display type of DisplayRegistry, for the viewers
 *   <editor-addin class="..."/>                           an editor add-in of the editor manager
 *   <preferences-page label="..." class="..."/>           a page of Tools > Preferences (see PreferencesDialog)
 *   <url-handler protocol="..." factory="..."/>            the URL stream handler factory of a protocol
 *   <url-helper protocol="..." class="..."/>               the URL file system helper of a protocol
 *   <recognizer protocol="..." class="..."/>               the recognizer of a protocol's URLs
 */
package oracle.ide;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.net.URLStreamHandlerFactory;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.dbtools.raptor.controls.display.DisplayRegistry;
import oracle.dbtools.raptor.controls.display.IDisplay;
import oracle.dbtools.raptor.navigator.db.xml.NavigatorActionMenu;
import oracle.dbtools.raptor.navigator.db.xml.NavigatorDefinition;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.service.report.ReportServices;
import oracle.dbtools.raptor.service.report.ReportViewer;
import oracle.dbtools.raptor.service.report.SaveAsReport;
import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.config.PreferencesDialog;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockStation;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Recognizer;
import oracle.ide.model.SingletonProvider;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFileSystemHelper;

public final class IdeMain {
    private static final Map<String, Object> s_instances = new HashMap<>();
    private static final Map<String, JMenu> s_menus = new LinkedHashMap<>();
    private static JFrame s_frame;

    private IdeMain() {
    }

    public static void main(String[] args) throws Exception {
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            JFrame frame = start();
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    exit();
                }
            });
        });
    }

    /** Runs the exit hooks and ends the program. */
    public static void exit() {
        Ide.setQuitting(true);
        if (ExitCommand.exit()) {
            System.exit(0);
        }
        Ide.setQuitting(false);
    }

    /** Opens the main window and loads the manifests (once); call on the event thread. */
    public static synchronized JFrame start() {
        if (s_frame != null) {
            return s_frame;
        }
        s_frame = new JFrame("Database IDE");
        Ide.setMainWindow(s_frame);
        JMenuBar bar = new JMenuBar();
        for (String name : new String[] { "File", "View", "Tools" }) {
            bar.add(menu(name));
        }
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(e -> exit());
        menu("File").add(exit);
        JMenuItem preferences = new JMenuItem("Preferences...");
        preferences.setName("Preferences");
        preferences.addActionListener(e -> PreferencesDialog.show());
        menu("Tools").add(preferences);
        s_frame.setJMenuBar(bar);
        IdeAction.get(Ide.REFRESH_CMD_ID, "Refresh", null);
        SingletonProvider.register(ReportViewer.class, ReportServices.class.getName());
        SingletonProvider.register(SaveAsReport.class, ReportServices.class.getName());
        ContextMenu.addContextMenuListener(new NavigatorActionMenu());
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, DockStation.getDockStation().getDockArea(),
                                          EditorManager.getEditorManager().getEditorArea());
        split.setDividerLocation(320);
        s_frame.getContentPane().add(split, BorderLayout.CENTER);
        s_frame.setSize(new Dimension(1100, 750));
        try {
            Enumeration<URL> manifests = IdeMain.class.getClassLoader().getResources("META-INF/extension.xml");
            while (manifests.hasMoreElements()) {
                load(manifests.nextElement());
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot load the extensions", e);
        }
        s_frame.setVisible(true);
        return s_frame;
    }

    private static JMenu menu(String name) {
        return s_menus.computeIfAbsent(name, n -> {
            JMenu m = new JMenu(n);
            m.setName(n);
            m.addMenuListener(new MenuListener() {
                @Override
                public void menuSelected(MenuEvent e) {
                    for (java.awt.Component c : m.getMenuComponents()) {
                        if (c instanceof JMenuItem && ((JMenuItem) c).getAction() instanceof IdeAction) {
                            ((IdeAction) ((JMenuItem) c).getAction()).updateAction(new Context(null, null));
                        }
                    }
                }

                @Override
                public void menuDeselected(MenuEvent e) {
                }

                @Override
                public void menuCanceled(MenuEvent e) {
                }
            });
            return m;
        });
    }

    private static Object instance(String className) throws ReflectiveOperationException {
        Object o = s_instances.get(className);
        if (o == null) {
            o = Class.forName(className).getDeclaredConstructor().newInstance();
            s_instances.put(className, o);
        }
        return o;
    }

    private static NodeList elements(Element root, String name) {
        return root.getElementsByTagName(name);
    }

    @SuppressWarnings("unchecked")
    private static void load(URL url) throws Exception {
        Element root;
        try (InputStream in = url.openStream()) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        NodeList list = elements(root, "url-handler");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            String protocol = e.getAttribute("protocol");
            URLFactory.registerStreamHandler(protocol, ((URLStreamHandlerFactory) instance(e.getAttribute("factory")))
                                                       .createURLStreamHandler(protocol));
        }
        list = elements(root, "url-helper");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            URLFileSystem.registerHelper(e.getAttribute("protocol"),
                                         (URLFileSystemHelper) instance(e.getAttribute("class")));
        }
        list = elements(root, "recognizer");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            Recognizer.registerRecognizer(e.getAttribute("protocol"), (Recognizer) instance(e.getAttribute("class")));
        }
        list = elements(root, "tree-node");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            NavigatorTreeNode.registerTreeNodeType(Class.forName(e.getAttribute("element")),
                                                   (Class<? extends NavigatorTreeNode>) Class.forName(e.getAttribute("class")));
        }
        list = elements(root, "navigator");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            NavigatorDefinition.load(e.getAttribute("registry"), e.getAttribute("connection-type"),
                                     IdeMain.class.getClassLoader().getResource(e.getAttribute("file")));
        }
        list = elements(root, "service");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            SingletonProvider.register(Class.forName(e.getAttribute("type")), e.getAttribute("class"));
        }
        list = elements(root, "display");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            DisplayRegistry.registerDisplay(e.getAttribute("name"),
                                            (Class<? extends IDisplay>) Class.forName(e.getAttribute("class")), null, false, true);
        }
        list = elements(root, "editor-addin");
        for (int i = 0; i < list.getLength(); i++) {
            EditorManager.getEditorManager().registerDynamic((EditorAddin) instance(((Element) list.item(i)).getAttribute("class")));
        }
        list = elements(root, "preferences-page");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            PreferencesDialog.addPage(e.getAttribute("label"), e.getAttribute("class"));
        }
        list = elements(root, "addin");
        for (int i = 0; i < list.getLength(); i++) {
            ((Addin) instance(((Element) list.item(i)).getAttribute("class"))).initialize();
        }
        list = elements(root, "command");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            String controller = e.getAttribute("controller");
            IdeAction action = IdeAction.get(Ide.findOrCreateCmdID(e.getAttribute("id")), e.getAttribute("label"),
                                             controller.isEmpty() ? null : (Controller) instance(controller));
            if (!e.getAttribute("menu").isEmpty()) {
                JMenuItem item = new JMenuItem(action);
                item.setName(e.getAttribute("id"));
                menu(e.getAttribute("menu")).add(item);
            }
        }
        list = elements(root, "context-menu-listener");
        for (int i = 0; i < list.getLength(); i++) {
            ContextMenu.addContextMenuListener((ContextMenuListener) instance(((Element) list.item(i)).getAttribute("class")));
        }
        list = elements(root, "dockable-factory");
        for (int i = 0; i < list.getLength(); i++) {
            ((AbstractDockableFactory) instance(((Element) list.item(i)).getAttribute("class"))).install();
        }
    }
}
