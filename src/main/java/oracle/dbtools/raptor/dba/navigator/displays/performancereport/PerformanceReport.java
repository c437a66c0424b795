package oracle.dbtools.raptor.dba.navigator.displays.performancereport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.layout.Region;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.javafx.scene.SceneFactory;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.dba.navigator.displays.DisplayArb;
import oracle.dbtools.raptor.dba.navigator.actions.dbagraphics.JFXPanelFactory;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.controls.Toolbar;
import oracle.ide.net.DefaultURLFilter;
import oracle.ide.view.View;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Base class for Performance Report features.
 *
 *
 */
public abstract class PerformanceReport {
	/**
	 * Read once when the class loads and never rechecked. Boolean.getBoolean is true only when the
	 * system property equals "true", so by default every ReportPane method uses the JEditorPane
	 * branch.
	 */
	public static boolean USE_FX_WEBVIEW = Boolean.getBoolean("use.fx.webview"); //if true uses FX WebView, else uses JEditorPane
	
    protected Connection      conn;

    /** Content toolbar. */
    private Toolbar           toolbar; 
    /** Panel hosting this component. */
    private JPanel            panel;
    /** Enabled state for Generate action. */
    private boolean           generateEnabled;
    /** Enabled state for SaveToFile action. */
    private boolean           saveToFileEnabled;
    /** Enabled state for OpenInBrowser action. */
    private boolean           openInBrowserEnabled;
    /** Pane displaying report. */
    private ReportPane        reportPane; 
    /** Temporary file storing report. */
    private File              tempReportFile; 
    /** Panel containing configuration inputs. */
    private JPanel            configurationPanel; 
    /** Hyperlink listener used for scrolling within report. */
    private HyperlinkListener hyperlinkListener; 
    /** Enabled state for the toggle inputs action. */
    private boolean           canToggleInputs; 
    /** Used to determine whether open in browser is supported. */
    private boolean           openInBrowserSupported; 
    /** Outer scroll pane component. */
    private JScrollPane       contentScrollPane;
    /** Instance information; True if multiple instances are present. */
    private boolean           multiInstance; 
    /** Instance information; The default instance. */
    private String            defaultInstance;
    /** DbId information; True if multiple ids are present. */
    private boolean           multiDbId;
    /** DbId information; The default Id. */
    private String            defaultDbId;
    /** True if Global is supported by db version. */
    private boolean 		  dbSupportsGlobal;

    
    /**
     * Panel component for displaying an HTML report.
     * 
     *
     */
    private class ReportPane extends JPanel{
		private static final long serialVersionUID = 1L;
        Browser browser;
    	JEditorPane reportPane;

		public ReportPane() {
			setLayout(new BorderLayout());
			// In WebView mode the scene is built on the JavaFX thread and then added to the Swing
			// tree on the EDT, so browser stays null until that runnable runs. Later
			// setText/setPage calls also go through Platform.runLater, which runs tasks in order,
			// so they see browser already set.
			if (USE_FX_WEBVIEW){
				final JFXPanel panel = JFXPanelFactory.createJFXPanel();
				
			    Platform.runLater(() -> {
			    	browser = new Browser();
					panel.setScene(SceneFactory.createScene(browser));
			        SwingUtilities.invokeLater(()->{
			        	this.add(panel, BorderLayout.CENTER);
			        });
			    });
			}else{
				reportPane = new JEditorPane("text/html", "");
				reportPane.setEditable(false);
				// The listener may not exist yet, because the constructor creates it in a later
				// EDT event. generateReport adds it again after each successful load.
				reportPane.addHyperlinkListener(hyperlinkListener);
				// Makes the pane read CSS lengths in W3C units instead of Swing's own scale.
				reportPane.putClientProperty("JEditorPane.w3cLengthUnits", true);
				add(reportPane, BorderLayout.CENTER);
			}
		}
		class Browser extends Region {
		    final WebView browser = new WebView();
		    final WebEngine webEngine = browser.getEngine();
		    public Browser() {
		        getStyleClass().add("browser");
		        getChildren().add(browser);
		    }
		    public void load(String url){
		    	webEngine.load(url);
		    }
		    public void loadContent(String content){
		    	webEngine.loadContent(content);
		    }
		    @Override
			protected void layoutChildren() {
		        double w = getWidth();
		        double h = getHeight();
		        layoutInArea(browser,0,0,w,h,0, HPos.CENTER, VPos.CENTER);		        
			}
		    @Override protected double computePrefWidth(double width) {
		        return 750;
		    }

		    @Override protected double computePrefHeight(double height) {
		        return 500;
		    }
		}
		/**
		 * Does nothing in WebView mode, so anchor scrolling through the listener only works with
		 * JEditorPane.
		 */
		public void scrollToReference(String ref) {
			if (!USE_FX_WEBVIEW){
				reportPane.scrollToReference(ref);
			}
		}
		public void removeHyperlinkListener(HyperlinkListener hyperlinkListenerP) {
			if (!USE_FX_WEBVIEW){
				reportPane.removeHyperlinkListener(hyperlinkListenerP);
			}
		}
		public void setText(final String string) {
			if (USE_FX_WEBVIEW){
				Platform.runLater(() -> {
		    		browser.loadContent(string);
		        });
			}else{
				reportPane.setText(string);
			}
		}
		public void setPage(final URL toURL) throws IOException {
			if (USE_FX_WEBVIEW){				
				Platform.runLater(() -> {
					browser.load(toURL.toExternalForm());
		        });
			}else{
				reportPane.setPage(toURL);
			}
		}
		public void addHyperlinkListener(HyperlinkListener hyperlinkListenerP) {
			if (!USE_FX_WEBVIEW){
				reportPane.addHyperlinkListener(hyperlinkListenerP);
			}
		}
    }
    
    /**
     * Creates and populates a PerformanceReport instance.  Subclasses must call this constructor.
     * @param conn Connection in use.
     * @param toolbar Toolbar housing report-related actions.
     */
    public PerformanceReport(final Connection conn, Toolbar toolbar) {
        this.conn = conn;
        this.toolbar = toolbar;
        // Both queries run on the caller's thread before any UI exists, so subclasses can read the
        // results from initUI onwards. On failure the flags stay false and the defaults stay null.
        querySupportsGlobal(conn);
        queryIdInfo(conn);
        // The listener and the browse check are set on the EDT later, so they are unset until that
        // event runs.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                hyperlinkListener = new HyperlinkListener() {
                    @Override
                    public void hyperlinkUpdate(HyperlinkEvent he) {
                        if (he.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                            // Only the #fragment is used, so link clicks scroll within the loaded
                            // report instead of loading a new page.
                            reportPane.scrollToReference(he.getURL().getRef());
                        }
                    }
                };
                // Open in browser is enabled only when the platform Desktop supports BROWSE.
                openInBrowserSupported = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE);
            }
        });
     }
     
    /**
     * Queries information about DbIds and instances that can be used to provide default behavior
     * @param conn Connection being used.
     */
    private void queryIdInfo(Connection conn){
        // If the lock is not acquired the query is skipped and unlock is never called. All ID
        // fields keep their defaults.
        if (Connections.getInstance().lock(conn)) {
        	ResultSet rs = null;
            try {
            	 DBUtil dbu = DBUtil.getInstance(conn);
                 dbu.setRaiseError(true);
                 Map<String, Object> binds = new HashMap<String, Object>(); 
                 rs = dbu.executeOracleQuery(Utils.getQuery(getClass(), conn, "getIDInfo"), binds);
                 if (rs != null) {
                	 // Columns 1 and 3 are counts, and "multiple" means more than one. If several
                	 // rows come back, the last row wins.
                	 while (rs.next()) {
                		 multiDbId = rs.getInt(1)>1;
                		 defaultDbId = rs.getString(2);
                		 multiInstance =  rs.getInt(3)>1;                	 
                		 defaultInstance = rs.getString(4);
                	 }
                 }
                 
            } catch (SQLException e) {
            	Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(conn);
            }
        }
     }
    /**
     * Queries whether or not global is supported by db version.
     * GLOBAL requires 11g R2 or later.
     * @param conn Connection being used.
     */
    private void querySupportsGlobal(Connection conn){
    	int major;
		try {
			major = conn.getMetaData().getDatabaseMajorVersion();
			int minor = conn.getMetaData().getDatabaseMinorVersion();
	    	// For example, 11.1 gives false, while 11.2 and 12.1 give true. If the metadata call
	    	// fails, the value stays false.
	    	dbSupportsGlobal = major >11 || (major==11 && minor>=2);
		} catch (SQLException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
    }
    
     /**
     * Initializes UI for this component. Subclasses must call this method.
     * @param panel UI hosting this component.
     */
     public void initUI(JPanel panel) {
        this.panel = panel;
        setupAccelerators(panel);
        
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new GridBagLayout());
        
        configurationPanel = createConfigurePanel();
        // Row 0 has zero weights, so the inputs keep their natural height. Row 1 below takes all
        // extra space for the report.
        contentPanel.add(configurationPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        
        // This assigns reportPane, so initUI must run before generateReport or any other report
        // action.
        JComponent contentComponent = createContentComponent();
        contentComponent.setBorder(new LineBorder(Color.LIGHT_GRAY));
        contentPanel.add(contentComponent, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        contentScrollPane = new JScrollPane();
        contentScrollPane.setViewportView(contentPanel);
     
        panel.setLayout(new GridBagLayout());
        panel.add(contentScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }
    
    /**
     * Returns true if toggling inputs is currently enabled.
     * @return true if toggling inputs is currently enabled.
     */
    public boolean canToggleInputs() {
        return canToggleInputs;
    }
    
    /**
     * Returns true if generating the report is currently enabled.
     * @return true if generating the report is currently enabled.
     */
    public boolean canGenerateReport() {
        return generateEnabled;
    }

    /**
     * Returns true if saving to file is currently enabled.
     * @return true if saving to file is currently enabled.
     */
    public boolean canSaveToFile() {
        return saveToFileEnabled;
    }
    
    /**
     * Returns true if opening in the browser is currently enabled.
     * @return true if opening in the browser is currently enabled.
     */
    public boolean canOpenInBrowser() {
        return openInBrowserEnabled;
    }
    
    /**
     * Toggle displaying inputs.  If canToggleInputs is false when this method is called, this action is ignored.
     */
    public void toggleInputs() {
        if (canToggleInputs) {
            if (configurationPanel.isVisible()) {
                configurationPanel.setVisible(false);
            } else {
                configurationPanel.setVisible(true);
                // After showing the inputs again, scrolls back to the top so they come into view.
                contentScrollPane.getViewport().setViewPosition(new Point(0, 0));
            }            
        }
    }

    /**
     * Generates the report.
     */
    public void generateReport() {
        // Save and Open are disabled while the report file is replaced. The listener is removed so
        // the placeholder text cannot trigger scrolling.
        saveToFileEnabled = false;
        openInBrowserEnabled = false;
        refreshToolbar();
        reportPane.removeHyperlinkListener(hyperlinkListener);
        reportPane.setText("<tt>" + DisplayArb.getString("PERF_GENERATING") + "</tt>");
        RaptorTask task = new RaptorTask<Void>(DisplayArb.getString("PERF_GENERATING_REPORT"), true, IRaptorTaskRunMode.MODAL_OPTIONAL) {
            @Override
            protected Void doWork() throws TaskException {
                try {
                    // Each run writes a new temp file. Save and Open always use the one from the
                    // latest run.
                    tempReportFile = File.createTempFile("SQLDEV_PERF_REPORT", ".html");
                    FileWriter fw = new FileWriter(tempReportFile);
                    final boolean showReport;
                    try {
                        // The writer is closed before the page is loaded so the pane reads a
                        // complete file. A subclass returning false means nothing is shown.
                        showReport = writeReport(fw);
                    } finally {
                        fw.close();
                    }
                    // doWork runs off the EDT, so all pane and flag updates are sent to the EDT.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (showReport) {
                                    reportPane.setPage(tempReportFile.toURI().toURL());                                    
                                    reportPane.addHyperlinkListener(hyperlinkListener);
                                    canToggleInputs = true;
                                    saveToFileEnabled = true;
                                    if (openInBrowserSupported) {
                                        openInBrowserEnabled = true;    
                                    }
                                    refreshToolbar();

                                    // Hiding the inputs is deferred to a later event so that it runs
                                    // after the current event has been processed.
                                    SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            setInputsVisible(false);
                                        }
                                    });
                                } else {
                                    // Clears the placeholder. Save and Open stay disabled and the
                                    // inputs stay visible.
                                    reportPane.setText("");
                                }
                            } catch (IOException ioe1) {
                                oracle.dbtools.util.Logger.warn(getClass(), ioe1);
                            }
                        }
                    });
                    try {
                        // Holds the task for 250 ms after queuing the display update. An interrupt
                        // is ignored and the task still returns normally.
                        Thread.sleep(250L);
                    } catch (InterruptedException ie) {
                        oracle.dbtools.util.Logger.ignore(getClass(), ie);
                    }
                } catch (IOException e) {
                    // On an I/O failure the placeholder text stays and Save/Open remain disabled.
                    throw new TaskException(e);
                }
                return null;
            }
        };
        // Once started, generation cannot be cancelled from the task UI.
        task.setCancellable(false);
        RaptorTaskManager.getInstance().addTask(task);
    }

    /**
     * Saves the report to a file.
     */
    public void saveToFile() {
        URLFileChooser ufc = new URLFileChooser();
        ufc.clearChooseableURLFilters();
        ufc.addChooseableURLFilter(new DefaultURLFilter(DisplayArb.getString("PERF_HTML_FILES"), ".html"));
        ufc.addChooseableURLFilter(new DefaultURLFilter(DisplayArb.getString("PERF_ALL_FILES")));
        ufc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int result = ufc.showSaveDialog(Ide.getMainWindow(), DisplayArb.getString("PERF_SAVE_REPORT_TO_FILE"));
        if (result == URLFileChooser.APPROVE_OPTION) {
            String sSelectedFile = ufc.getSelectedFile().toString();
            try {
                // Copies line by line, so every line ends with "\n" whatever the temp file used,
                // including the last one. Both files use FileWriter/FileReader with the platform
                // default charset.
                Writer writer = new FileWriter(sSelectedFile);
                try {
                    BufferedReader br = new BufferedReader(new FileReader(tempReportFile));
                    try {
                        String strLine = br.readLine();
                        while (strLine != null) {
                            writer.write(strLine + "\n");
                            strLine = br.readLine();
                        }
                    } finally {
                        br.close();
                    }
                } finally {
                    writer.close();
                }
            } catch (IOException ioe) {
                oracle.dbtools.util.Logger.warn(getClass(), ioe);
                MessageDialog.error(panel, DisplayArb.getString("PERF_UNABLE_TO_SAVE_FILE"), DisplayArb.getString("PERF_ERROR"), null);
            }
        }
    }

    

    /**
     * Opens the report in the default browser.
     */
    public void openInBrowser() {
        try {
            // Any failure, including no report generated yet, ends in the error dialog instead of
            // an exception.
            Desktop.getDesktop().browse(tempReportFile.toURI());
        } catch (Exception e) {
            oracle.dbtools.util.Logger.warn(getClass(), e);
            MessageDialog.error(panel, DisplayArb.getString("PERF_UNABLE_TO_OPEN_IN_BROWER"), DisplayArb.getString("PERF_ERROR"), null);
        }
    }

    protected boolean dbSupportsGlobal() {
        return dbSupportsGlobal;
    }
    
    protected boolean isMultiInstance() {
    	return multiInstance;
    }

    protected String defaultInstance() {
    	return defaultInstance;
    }

    protected boolean isMultiDbId() {
    	return multiDbId;
    }

    protected String defaultDbId() {
    	return defaultDbId;
    }
    
    /**
     * Enables or disables the generate action.  This method should be called by subclasses as needed when the
     * state of the configuration inputs changes.
     * @param enableGenerate Should be true to enable generate, or false to disable.
     */
    protected void enableGenerate(final boolean enableGenerate) {
        // Every change refreshes the toolbar so the Generate action picks up the new state at
        // once.
        generateEnabled = enableGenerate;
        refreshToolbar();
    }

    /**
     * @param fw Writer to use when writing the report.
     * @return True if report was successfully written, and false otherwise.
     */
    protected abstract boolean writeReport(Writer fw);

    /**
     * @return A panel containing configurations for the report.
     */
    protected abstract JPanel createConfigurePanel();

    /**
     * Sets the visible status of the inputs.
     * @param visible Should be true to display the inputs, and false to hide.
     */
    private void setInputsVisible(boolean visible) {
        configurationPanel.setVisible(visible);
    }

    /**
     * @return A component used for displaying the content.
     */
    private JComponent createContentComponent() {
        reportPane = new ReportPane();
        return reportPane;
    }

    /**
     * Refreshes the toolbar.
     */
    private void refreshToolbar() {
        // Has the IDE re-evaluate the toolbar's actions so their enabled state follows the current
        // can* flags.
        View.updateToolbarActions(toolbar);
    }

    /**
     * Sets up accelerators for the specified component.
     * @param component The component to which the accelerators should be set up.
     */
    private void setupAccelerators(JPanel component) {
        try {
            InputMap im = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, false);
            // Saves whatever Ctrl+Shift+P is already bound to on this panel (possibly null) and
            // passes it along with the IDE bindings.
            Object value = im.get(keyStroke);

            InputMap otherMap = new InputMap();
            otherMap.put(keyStroke, value);

            String resourceName = "oracle/dbtools/raptor/dba/navigator/accelerators.xml";
            UIUtils.addIdeKeyBindings(component, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, resourceName, otherMap);
            UIUtils.setupAccelerators(toolbar, resourceName);
        } catch (Exception ex) {
            oracle.dbtools.util.Logger.warn(getClass(), ex);
        }
    }
}
