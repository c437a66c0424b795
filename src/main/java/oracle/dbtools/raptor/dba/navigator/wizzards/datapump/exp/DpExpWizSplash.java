/*
 * Shows the error from an earlier export attempt, and skips itself when there is none. On entry it
 * finds the shared export list model in the context, reads the EXP_LAST_EXCEPTION property, and
 * formats it into a read-only text area on a single error-report tab. It also copies flags from
 * that exception onto the model as SKIP_TO_OSS and EXP_CHECK_DO_IMPORT_ONLY, which later steps
 * such as DpExpWizTable read. The exit transition is always TRANSDest.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;

import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizCommon;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.TraversalExportException;
import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizSummaryPanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class DpExpWizSplash extends DefaultTraversablePanel {

	/**
	 * Read-only text area that onEntry fills with the formatted error message.
	 */
	private JTextArea _thePlsql = new JTextArea();
	private JTabbedPane _jtp = new JTabbedPane();
	
	
	private ExtractListModel _listModel = null;
	private JPanel _mainJp = null;
	private static final long serialVersionUID = 1L;
	protected JTree _summaryLocal = new JTree();

	private TraversableContext _dataContext;
	private TraversalException _scheduleException = null;

	/**
	 * Only the _jtp tab pane is added to this panel, and it holds the scrollable error text on one
	 * tab.
	 */
	public DpExpWizSplash() {
		JScrollPane jsp;
		setLayout(new GridBagLayout());
		_mainJp = new JPanel();
		JPanel mainJp2 = new JPanel();

		_mainJp.setLayout(new GridBagLayout());
		
		mainJp2.setLayout(new GridBagLayout());
		
		jsp = new JScrollPane();
		jsp.setViewportView(_thePlsql);
		
		JScrollPane sp2 = new JScrollPane();
		_summaryLocal.setCellRenderer(new ExtractWizSummaryPanel.NodeRenderer(new ExtractWizSummaryPanel()));
		sp2.setViewportView(_summaryLocal);
		
		_mainJp.add(sp2, new GridBagConstraints(0, 0, 1, 1, 10.0, 10.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		mainJp2.add(jsp, new GridBagConstraints(0, 0, 1, 1, 10.0, 10.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		_jtp.add(DpWizardArb.getString("EXP_ERROR_REPORT"), mainJp2);
		_thePlsql.setEditable(false);
		add(_jtp, new GridBagConstraints(0, 0, 1, 1, 10.0, 10.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	@Override
	public void onEntry(TraversableContext context) {
		_dataContext = context;
		// The model is looked up under KEY_EXPORT_OBJECTS first. If that is absent, a model under
		// MODELEXTRA is also stored under KEY_EXPORT_OBJECTS, so later steps find it by that key.
		// If both are absent, wipeListModel creates a new one.
		_listModel = (ExtractListModel) context.get("KEY_EXPORT_OBJECTS");
		if (_listModel == null) {
			_listModel = (ExtractListModel) context.get("MODELEXTRA");
			if (_listModel == null) {
				wipeListModel();
			} else {
				_dataContext.put("KEY_EXPORT_OBJECTS", _listModel);
			}
		}
		// Reads EXP_LAST_EXCEPTION from the model, with null as the default value.
		TraversalException e = (TraversalException) DpWizCommon.getOrInitializeList(_listModel, "EXP_LAST_EXCEPTION",
				null);
		String s2 = "";
		if (e == null) {
			// With no stored exception there is nothing to report, so the wizard is asked to skip
			// this step.
			_dataContext.getWizardCallbacks().wizardSkipCurrentStep();
		} else {
			// STAGE_TITLE_MESSAGE takes three values: stage name, title and message. An exception
			// that is not a TraversalExportException has no title, so both the stage and the title
			// read STAGE_UNKNOWN.
			if (!(e instanceof TraversalExportException)) {
				s2 = DpWizardArb.format("STAGE_TITLE_MESSAGE", DpWizardArb.getString("STAGE_UNKNOWN"),
						DpWizardArb.getString("STAGE_UNKNOWN"), e.getLocalizedMessage());
				
			} else {
				TraversalExportException e2 = (TraversalExportException) e;
				// isOSS picks the stage label: STAGE_DPEXPORT when true, STAGE_FILE_TRANSFER
				// otherwise. The title comes from the exception.
				if (e2.isOSS()) {
					String est=e2.getTitle();
					s2 = DpWizardArb.format("STAGE_TITLE_MESSAGE", DpWizardArb.getString("STAGE_DPEXPORT"),
							est ,
							e.getLocalizedMessage());
				} else {
					
					String est=e2.getTitle();
					s2 = DpWizardArb.format("STAGE_TITLE_MESSAGE", DpWizardArb.getString("STAGE_FILE_TRANSFER"),
							est, 
							e.getLocalizedMessage());
				}
			}
			// The flags are cleared on the stored exception after being copied into the model.
			// Entering again with the same exception object therefore shows the message but sets
			// no further properties.
			if (e instanceof TraversalExportException && ((TraversalExportException) e).isOSS()) {
				_listModel.setProperty("SKIP_TO_OSS", Boolean.TRUE);
				((TraversalExportException) e).setOSS(false);
				if (((TraversalExportException) e).isFullImport()) {
					_listModel.setProperty("EXP_CHECK_DO_IMPORT_ONLY", Boolean.TRUE);
					((TraversalExportException) e).setFullImport(false);
				}
			}
			_thePlsql.setText(s2);
		}
		// This runs whether or not a skip was requested above.
		super.onEntry(context);
		_dataContext.getWizardCallbacks().wizardEnableButtons(false, true, false);
	}

	@Override
	public void onExit(TraversableContext context) {
	}


	/**
	 * Creates an export-wizard model whose format is DATAPUMP with export enabled, and stores it
	 * under KEY_EXPORT_OBJECTS. _dataContext must already be set, as onEntry does first.
	 */
	private void wipeListModel() {

		_listModel = new ExtractListModel();
		_dataContext.put("KEY_EXPORT_OBJECTS", _listModel);
		ExtractDataFormat fmt = new ExtractDataFormat(BaseDataFormat.EXPORT_WIZARD);
		fmt.setFormat(BaseDataFormat.DATAPUMP);
		fmt.isExportEnabled(true);
		
		
		_listModel.setDataFormat(fmt);
	}

	public Object getExitTransition() {
		return "TRANSDest";
	}


	

}
