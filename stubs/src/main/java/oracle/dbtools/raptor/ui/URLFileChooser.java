/* Stand-in for the host's URL file chooser: a JFileChooser with URL filters, and a path field with a browse button. */
package oracle.dbtools.raptor.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import oracle.ide.net.DefaultURLFilter;
import oracle.ide.net.URLFilter;

/**
 * Wraps a Swing JFileChooser for URL-based callers. Each show builds a fresh chooser, lists the
 * URL filters through the Adapter, and opens in the folder last approved under the same path
 * context; that folder is kept in a static map that all instances share under its lock. An
 * approved save whose name has no dot gets the chosen filter's default extension, if it has one,
 * and the file and its parent folder are then remembered. URLFileChooserPanel pairs a path field
 * with a browse button: browse seeds the chooser from the field, refuses a missing file on open
 * while the existence check is on, drops a file its URL filter rejects, and otherwise writes the
 * path into the field. The field's text reads back as a URL when it starts with a scheme and ://,
 * and as a file path otherwise.
 */
public class URLFileChooser {
    public static final int APPROVE_OPTION = JFileChooser.APPROVE_OPTION;
    public static final int CANCEL_OPTION = JFileChooser.CANCEL_OPTION;

    /** The last folder used per path context, so a chooser opens where the user was before. */
    private static final Map<String, File> s_lastFolders = new HashMap<>();

    private final List<URLFilter> m_filters = new ArrayList<>();
    private int m_selectionMode = JFileChooser.FILES_ONLY;
    private String m_pathContext = "";
    private File m_selectedFile;

    public URLFileChooser() {
        m_filters.add(new DefaultURLFilter("All Files"));
    }

    public void clearChooseableURLFilters() {
        m_filters.clear();
    }

    public void addChooseableURLFilter(URLFilter filter) {
        m_filters.add(filter);
    }

    /** JFileChooser's modes: 0 files only, 1 directories only, 2 both. */
    public void setFileSelectionMode(int mode) {
        m_selectionMode = mode;
    }

    public void setPathContext(String context) {
        m_pathContext = context == null ? "" : context;
    }

    /** Shows a modal save dialog; APPROVE_OPTION (0) when the user chose a file. */
    public int showSaveDialog(Component parent, String title) {
        return show(parent, title, true);
    }

    /** Shows a modal open dialog; APPROVE_OPTION (0) when the user chose a file. */
    public int showOpenDialog(Component parent, String title) {
        return show(parent, title, false);
    }

    /** The file chosen in the last dialog, or null. */
    public File getSelectedFile() {
        return m_selectedFile;
    }

    public URL getSelectedURL() {
        return toURL(m_selectedFile);
    }

    public void setSelectedURL(URL url) {
        m_selectedFile = toFile(url);
    }

    private int show(Component parent, String title, boolean save) {
        JFileChooser chooser = new JFileChooser(lastFolder());
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(m_selectionMode);
        chooser.setAcceptAllFileFilterUsed(false);
        for (URLFilter f : m_filters) {
            chooser.addChoosableFileFilter(new Adapter(f));
        }
        if (m_selectedFile != null) {
            chooser.setSelectedFile(m_selectedFile);
        }
        int result = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
        if (result != JFileChooser.APPROVE_OPTION) {
            return CANCEL_OPTION;
        }
        File file = chooser.getSelectedFile();
        FileFilter used = chooser.getFileFilter();
        if (save && file.getName().indexOf('.') < 0 && used instanceof Adapter
            && ((Adapter) used).m_filter instanceof DefaultURLFilter) {
            String ext = ((DefaultURLFilter) ((Adapter) used).m_filter).getDefaultExtension();
            if (ext != null) {
                file = new File(file.getPath() + ext);
            }
        }
        m_selectedFile = file;
        synchronized (s_lastFolders) {
            s_lastFolders.put(m_pathContext, file.getParentFile());
        }
        return APPROVE_OPTION;
    }

    private File lastFolder() {
        synchronized (s_lastFolders) {
            return s_lastFolders.get(m_pathContext);
        }
    }

    static URL toURL(File file) {
        try {
            return file == null ? null : file.toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    static File toFile(URL url) {
        if (url == null) {
            return null;
        }
        try {
            return new File(url.toURI());
        } catch (Exception e) {
            return new File(url.getPath());
        }
    }

    /** A panel with a path field and a browse button; the three flags choose a save dialog, a read-only field, several files. */
    public static URLFileChooserPanel createURLFileChooserPanel(int selectionMode, String dialogTitle, URL selectedURL,
                                                                boolean saveDialog, boolean readOnlyField,
                                                                boolean multiSelection) {
        URLFileChooserPanel panel = new URLFileChooserPanel(selectionMode, dialogTitle, saveDialog, readOnlyField,
                                                            multiSelection);
        panel.setSelectedURL(selectedURL);
        return panel;
    }

    /** JFileChooser filter over a URL filter. */
    private static class Adapter extends FileFilter {
        private final URLFilter m_filter;

        Adapter(URLFilter filter) {
            m_filter = filter;
        }

        @Override
        public boolean accept(File f) {
            return f.isDirectory() || m_filter.accept(toURL(f));
        }

        @Override
        public String getDescription() {
            return m_filter instanceof DefaultURLFilter ? ((DefaultURLFilter) m_filter).getDescription() : "Files";
        }
    }

    /** A path field with a browse button that opens a file chooser. */
    public static class URLFileChooserPanel extends JPanel {
        private final JTextField m_field = new JTextField(20);
        private final JButton m_browse = new JButton("Browse...");
        private final URLFileChooser m_chooser = new URLFileChooser();
        private final String m_title;
        private final boolean m_save;
        private final boolean m_multiSelection;
        private URLFilter m_urlFilter;
        private String m_encoding;
        private boolean m_checkIfFileExists = true;

        URLFileChooserPanel(int selectionMode, String title, boolean save, boolean readOnlyField, boolean multiSelection) {
            super(new BorderLayout(5, 0));
            m_title = title;
            m_save = save;
            m_multiSelection = multiSelection;
            m_chooser.setFileSelectionMode(selectionMode);
            m_field.setEditable(!readOnlyField);
            add(m_field, BorderLayout.CENTER);
            add(m_browse, BorderLayout.EAST);
            m_browse.addActionListener(e -> browse());
        }

        private void browse() {
            m_chooser.setSelectedURL(getSelectedURL());
            int result = m_save ? m_chooser.showSaveDialog(this, m_title) : m_chooser.showOpenDialog(this, m_title);
            if (result != APPROVE_OPTION) {
                return;
            }
            File file = m_chooser.getSelectedFile();
            if (m_checkIfFileExists && !m_save && !file.exists()) {
                JOptionPane.showMessageDialog(this, "The file " + file + " does not exist.", m_title,
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (m_urlFilter != null && !file.isDirectory() && !m_urlFilter.accept(toURL(file))) {
                return;
            }
            m_field.setText(file.getPath());
        }

        public void setEncoding(String encoding) {
            m_encoding = encoding;
        }

        public String getEncoding() {
            return m_encoding;
        }

        public void setCheckIfFileExists(boolean check) {
            m_checkIfFileExists = check;
        }

        public void setPathContext(String context) {
            m_chooser.setPathContext(context);
        }

        public boolean isMultiSelection() {
            return m_multiSelection;
        }

        public void clearChooseableURLFilters() {
            m_chooser.clearChooseableURLFilters();
        }

        /** The filter the chosen URL must pass; it is also the one the chooser lists. */
        public void setURLFilter(URLFilter filter) {
            m_urlFilter = filter;
            m_chooser.clearChooseableURLFilters();
            if (filter != null) {
                m_chooser.addChooseableURLFilter(filter);
            }
        }

        /** Shows the URL: a file's path, or a URL of another protocol as it is. */
        public void setSelectedURL(URL url) {
            File file = url == null || url.getProtocol().equals("file") ? toFile(url) : null;
            m_field.setText(file != null ? file.getPath() : url == null ? "" : url.toString());
        }

        /** The URL in the field (a path, or a URL such as https://...), or null when it is empty. */
        public URL getSelectedURL() {
            String text = m_field.getText().trim();
            try {
                return text.isEmpty() ? null : text.matches("\\w{2,}://.*") ? new URL(text) : toURL(new File(text));
            } catch (MalformedURLException e) {
                return null;
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            m_field.setEnabled(enabled);
            m_browse.setEnabled(enabled);
        }
    }
}
