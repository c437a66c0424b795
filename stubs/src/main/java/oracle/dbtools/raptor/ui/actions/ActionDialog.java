/*
 * Stand-in for the host's action dialog: a modal dialog titled getTitle() with the controls of createControls()
 * in a form, the extra tabs of createAdditionalTabs(), and a SQL tab showing getScript(). Apply checks
 * checkAllowApplyScript(), hands the script to createScriptProcessor() (by default each statement runs on the
 * node's connection, which is given the controls' values as parameters), shows an error and stays open when that
 * fails, and closes otherwise (then onCommandComplete runs). A cancellable processor runs long (a job on the server):
 * the user is told how it ended with its success message. A dialog of type VIEW only shows its controls, with a Close
 * button. A RuntimeException from createControls() means the dialog is not to open.
 */
package oracle.dbtools.raptor.ui.actions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.ui.controls.GroupActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

public abstract class ActionDialog extends AbstractActionDialog {
    private DBObject m_dbObject;
    private String m_args;
    private List<ActionControl> m_controls = new ArrayList<>();
    private final Map<String, List<ActionControl>> m_tabControls = new LinkedHashMap<>();
    private final Map<String, ActionDialogTab> m_tabs = new HashMap<>();
    private JDialog m_dialog;
    private JTextArea m_sql;

    protected abstract String getTitle();

    protected List<ActionControl> createControls(Connection conn) {
        return new ArrayList<>();
    }

    protected abstract String getScript(Values values);

    protected List<ActionDialogTab> createAdditionalTabs() {
        return new ArrayList<>();
    }

    protected void checkAllowApplyScript() throws IllegalStateException {
    }

    /** The dialog's help topic (the stand-in shows no help). */
    protected String getHelpId() {
        return null;
    }

    /** Called with the dialog before it shows. */
    protected void initializeValues(JEWTDialog dialog) {
    }

    /** Called after Apply ran the script without error. */
    protected void onCommandComplete() {
    }

    protected ScriptProcessor createScriptProcessor() {
        return new SQLScriptProcessor();
    }

    public void setDBObject(DBObject dbObject) {
        m_dbObject = dbObject;
    }

    public DBObject getDBObject() {
        return m_dbObject;
    }

    public void setArgs(String args) {
        m_args = args;
    }

    protected String getArgs() {
        return m_args;
    }

    /** The name of the node the action runs on. */
    protected String getObjectName() {
        return m_dbObject == null ? null : m_dbObject.getLabel();
    }

    /** The name of the object of the node (for a child node, its parent object's). */
    protected String getDBObjectName() {
        return m_dbObject == null ? null : m_dbObject.getObjectName();
    }

    /** The name of a child node under its object, or null. */
    protected String getDBObjectChildName() {
        return m_dbObject == null ? null : m_dbObject.getChildName();
    }

    protected String getProperty(String key) {
        Object v = m_dbObject == null ? null : m_dbObject.getDictionary().get(key);
        return v == null ? null : v.toString();
    }

    protected String getQuery(Connection conn, String id) {
        return Utils.getQuery(getClass(), conn, id);
    }

    /** The extra tab with the id, or null. */
    public ActionDialogTab getAdditionalTab(String id) {
        return m_tabs.get(id);
    }

    protected Values getValues() {
        return new Values(m_controls, m_tabControls);
    }

    /** The dialog while it is open (for tests and the host). */
    public JDialog getDialog() {
        return m_dialog;
    }

    /** Opens the dialog for the node; onSuccess runs after the script ran. */
    public void launch(Runnable onSuccess) {
        Connection conn;
        try {
            conn = Connections.getInstance().getConnection(m_dbObject.getConnectionName());
        } catch (DBException e) {
            MessageDialog.error(Ide.getMainWindow(), e.getMessage(), "Error", null);
            return;
        }
        List<ActionDialogTab> tabs;
        try {
            m_controls = createControls(conn);
            tabs = createAdditionalTabs();
            for (ActionDialogTab t : tabs) {
                m_tabs.put(t.getId(), t);
                t.m_controls = t.createControls(conn);
                m_tabControls.put(t.getId(), t.m_controls);
            }
        } catch (RuntimeException e) {
            Logger.getLogger(ActionDialog.class.getName()).log(Level.INFO, "the action did not open", e);
            return;
        }
        m_dialog = new JEWTDialog(Ide.getMainWindow(), getTitle());
        m_dialog.setName("actionDialog");
        JTabbedPane pane = new JTabbedPane();
        JPanel form = form(m_controls);
        pane.addTab("Properties", shouldScrollEditPane() ? new JScrollPane(form) : form);
        for (ActionDialogTab t : tabs) {
            pane.addTab(t.getTitle(), form(m_tabControls.get(t.getId())));
        }
        boolean view = getDialogType() == DialogType.VIEW;
        if (!view) {
            ScriptProcessor processor = createScriptProcessor();
            m_sql = processor.getEditorPane();
            m_sql.setName("sql");
            m_sql.setEditable(false);
            pane.addTab(processor.getScriptEditorTabName(), new JScrollPane(m_sql));
            pane.addChangeListener(e -> updateScript());
        }
        m_dialog.getContentPane().add(pane, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if (!view) {
            JButton apply = new JButton("Apply");
            apply.addActionListener(e -> apply(onSuccess));
            buttons.add(apply);
        }
        JButton cancel = new JButton(view ? "Close" : "Cancel");
        cancel.addActionListener(e -> m_dialog.dispose());
        buttons.add(cancel);
        m_dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        updateScript();
        m_dialog.pack();
        m_dialog.setMinimumSize(new Dimension(500, 300));
        m_dialog.setLocationRelativeTo(Ide.getMainWindow());
        initializeValues((JEWTDialog) m_dialog);
        m_dialog.setVisible(true);
    }

    private JPanel form(List<ActionControl> controls) {
        JPanel panel = new JPanel(new GridBagLayout());
        int row = 0;
        for (ActionControl c : controls) {
            Component ui = c.getUI();
            if (c.isLabelShown()) {
                panel.add(new JLabel(c.getLabel()), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                                            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            }
            panel.add(ui, new GridBagConstraints(c.isLabelShown() ? 1 : 0, row, c.isLabelShown() ? 1 : 2, 1, 1, 0,
                                                 GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                 new Insets(5, 5, 5, 5), 0, 0));
            c.addPropertyChangeListener(e -> updateScript());
            row++;
        }
        panel.add(new JPanel(), new GridBagConstraints(0, row, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        return panel;
    }

    private void updateScript() {
        if (m_sql != null) {
            try {
                String script = getScript(getValues());
                m_sql.setText(script == null ? "" : script);
            } catch (RuntimeException e) {
                m_sql.setText("-- " + e);
            }
        }
    }

    private void apply(Runnable onSuccess) {
        try {
            checkAllowApplyScript();
        } catch (IllegalStateException e) {
            MessageDialog.error(m_dialog, e.getMessage(), getTitle(), null);
            return;
        }
        String script = getScript(getValues());
        if (script == null || script.trim().isEmpty()) {
            m_dialog.dispose();
            return;
        }
        ScriptProcessor processor = createScriptProcessor();
        try {
            processor.processScript(new ScriptProcessorContext(script, m_dbObject.getConnectionName(), m_dialog,
                                                               getValues().getParameters()));
        } catch (Exception e) {
            MessageDialog.error(m_dialog, processor.getFailureMessage(e), getTitle(), null);
            return;
        }
        if (processor.isCancellable()) {
            MessageDialog.information(m_dialog, processor.getSuccessMessage(), getTitle(), null);
        }
        m_dialog.dispose();
        onCommandComplete();
        if (onSuccess != null) {
            onSuccess.run();
        }
    }

    /** Read access to the values of a set of controls. */
    public static class Lookup implements ActionValuesLookup {
        private final Map<String, ActionControl> m_byId = new HashMap<>();

        Lookup(List<ActionControl> controls) {
            if (controls != null) {
                for (ActionControl c : controls) {
                    add(c);
                }
            }
        }

        /** A group's children are looked up by their own ids. */
        private void add(ActionControl c) {
            m_byId.put(c.getId(), c);
            if (c instanceof GroupActionControl) {
                for (ActionControl child : ((GroupActionControl) c).getChildControls()) {
                    add(child);
                }
            }
        }

        private ActionControl.Value value(String id) {
            ActionControl c = m_byId.get(id);
            return c == null ? null : c.getValue();
        }

        /** The value of the control with the id; id/part names a part of a control's value. */
        @Override
        public String get(String id) {
            ActionControl.Value v = value(id);
            int slash = id.lastIndexOf('/');
            if (v == null && slash > 0) {
                return get(id.substring(0, slash), id.substring(slash + 1));
            }
            return v == null ? null : v.get();
        }

        @Override
        public String get(String id, String part) {
            ActionControl.Value v = value(id);
            return v == null ? null : v.get(part);
        }

        @Override
        public List<String> getList(String id, String part) {
            ActionControl.Value v = value(id);
            return v == null ? new ArrayList<>() : v.getList(part);
        }

        /** Each control's value by its id, and each part of it as id/part. */
        Map<String, Object> getParameters() {
            Map<String, Object> parameters = new HashMap<>();
            m_byId.forEach((id, c) -> {
                if (id != null) {
                    ActionControl.Value v = c.getValue();
                    parameters.put(id, v.get());
                    v.getParts().forEach((part, value) -> parameters.put(id + "/" + part, value));
                }
            });
            return parameters;
        }
    }

    /** The values of the dialog's controls, and of its extra tabs' controls by tab. */
    public static class Values extends Lookup {
        private final Map<String, List<ActionControl>> m_tabs;

        Values(List<ActionControl> controls, Map<String, List<ActionControl>> tabs) {
            super(controls);
            m_tabs = tabs;
        }

        public Lookup getTabLookup(String tabId) {
            return new Lookup(m_tabs.get(tabId));
        }
    }
}
