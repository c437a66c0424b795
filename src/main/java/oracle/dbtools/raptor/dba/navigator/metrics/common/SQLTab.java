package oracle.dbtools.raptor.dba.navigator.metrics.common;

import java.util.Collections;
import java.util.function.Supplier;

import javafx.scene.control.Tab;
import javafx.scene.control.TextArea;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;
import oracle.dbtools.raptor.metrics.panel.TemplateObject;
import oracle.dbtools.raptor.ui.actions.SQLScriptProcessor;
import oracle.dbtools.raptor.ui.actions.ScriptProcessorContext;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * The SQL tab of a page: shows the script that the page builds each time the tab is selected, and applies it on the
 * page's connection.
 */
public class SQLTab extends Tab implements TemplateObject {
	private final TextArea sqlText = new TextArea();
	private Supplier<String> sqlSupplier = () -> "";
	private Context context;

	public SQLTab() {
		super("SQL");
		setClosable(false);
		sqlText.setEditable(false);
		sqlText.setId("sql");
		setContent(sqlText);
		setOnSelectionChanged(e -> {
			if (isSelected()) {
				sqlText.setText(sqlSupplier.get());
			}
		});
		init(new InstanceListener() {
			@Override
			public void onLoad(Context context) {
				SQLTab.this.context = context;
			}
		});
	}

	/**
	 * Set the supplier of the script that the tab shows and applies.
	 *
	 * @param sqlSupplier builds the page's script
	 */
	public void setSqlSupplier(Supplier<String> sqlSupplier) {
		this.sqlSupplier = sqlSupplier;
	}

	/**
	 * Run the page's script, statement by statement, on the page's connection, and tell how it ended.
	 */
	public void applySql() {
		final String sql = sqlSupplier.get();
		sqlText.setText(sql);
		final SQLScriptProcessor processor = new SQLScriptProcessor();
		final Exception[] failure = new Exception[1];
		final RaptorTask<Void> task = new RaptorTask<Void>(getText(), false, IRaptorTaskRunMode.NO_GUI) {
			@Override
			protected Void doWork() throws TaskException {
				try {
					processor.processScript(new ScriptProcessorContext(sql, context.getConnectionName(), null, Collections.emptyMap()));
				} catch (Exception e) {
					failure[0] = e;
					throw new TaskException(e);
				}
				return null;
			}
		};
		task.getDescriptor().addListener(new RaptorTaskAdapter() {
			@Override
			public void taskFinished(RaptorTaskEvent event) {
				SwingUtilities.invokeLater(() -> MessageDialog.information(Ide.getMainWindow(), processor.getSuccessMessage(), getText(), null));
			}

			@Override
			public void taskFailed(RaptorTaskEvent event) {
				SwingUtilities.invokeLater(() -> MessageDialog.error(Ide.getMainWindow(), processor.getFailureMessage(failure[0]), getText(), null));
			}
		});
		RaptorTaskManager.getInstance().addTask(task);
	}
}
