/*
 * Navigator tree node for a DBA connection whose child folders are built by a background task. The
 * task gets an object factory from the "sqldev.dbanav" registry, using the connection's qualified
 * name and its JDBC connection. It first adds a type folder for each folder of every object type
 * that needs no parent object, then a category folder for each category of the schema instance.
 * The tooltip is cached from the connection node's short label, and the loading task replaces it
 * with the label plus a suffix message. Colour is delegated to the element.
 */
package oracle.dbtools.raptor.dba.navigator;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.ColoredDisplayable;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.ObjectFactoryRegistry;
import oracle.dbtools.raptor.navigator.WrappedException;
import oracle.dbtools.raptor.navigator.db.AbstractConnectionNode;
import oracle.dbtools.raptor.navigator.db.impl.TypeContainerTreeNode;
import oracle.dbtools.raptor.navigator.db.model.CategoryInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;
import oracle.dbtools.raptor.navigator.impl.CategoryFolder;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.dba.navigator.net.DBAURLFormatHelper;
import oracle.ide.model.Element;
import oracle.javatools.db.DBException;

public class DbaTreeNode extends TypeContainerTreeNode implements
		ColoredDisplayable {
	protected ObjectFactory getFactory() throws IOException,
			DBException {
		ObjectFactoryRegistry registry = ObjectFactoryRegistry
				.getRegistry("sqldev.dbanav");
		// The element must be a DbaConnection; any other element type throws ClassCastException
		// here.
		DbaConnection conn = (DbaConnection) getElement();
		return registry.getFactory(conn.getQualifiedConnectionName(),
				(Connection) conn.getConnection());
	}
	



	/**
	 * Filled lazily by getToolTipText and overwritten by the loading task, so its text depends on
	 * whether loading has run.
	 */
	private String m_tooltip;
	
	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.navigator.ColoredDisplayable#getColor()
	 */
	public Color getColor() {
		Element _element = getElement();
		if (_element instanceof ColoredDisplayable)
		{
			return ((ColoredDisplayable)_element).getColor();
		} 
		// Null means the element supplies no colour of its own.
		return null;
	}
	
    @Override
    public String getToolTipText() {
        // Computed only while null; after that, the cached text is returned, including the
        // suffixed text set by the loading task.
        if (m_tooltip == null) {
        	AbstractConnectionNode node = (AbstractConnectionNode)this.getElement();
            m_tooltip = node.getShortLabel();
        }
        return m_tooltip;
    }
	protected RaptorTask<Collection<Element>> getLoadingTask() {
		final AbstractConnectionNode node = (AbstractConnectionNode)this.getElement();
		return new RaptorTask<Collection<Element>>(
				Messages.getString("DbaFilter.0"),
				true, IRaptorTaskRunMode.IDE_STATUSBAR) {
		
			// Turns the ExecutionException from checkCanProceed into an AbortException named after
			// the step, which doWork's handler rethrows as a TaskException.
			private void checkStatus(String message) throws AbortException {
				try {
					this.checkCanProceed();
				} catch (ExecutionException e) {
					throw new AbortException(message);
				}
			}

			@Override
			protected Collection<Element> doWork() throws TaskException {
				List<Element> contents = new ArrayList<Element>();
				try {
					ObjectFactory factory;
					try {
						// Checked before the factory is opened, so a task that cannot proceed
						// stops before touching the database.
						checkStatus("getFactory");
						factory = getFactory();
					} catch (DBException e) {
						// A DBException leaves the factory null, so the task returns an empty list
						// instead of failing.
						factory = null;
					}
					// Set before the null check, so the tooltip changes even when no folders are
					// produced.
					m_tooltip = node.getShortLabel() + Messages.getString("DbaFilter.2");
					
					if (factory != null) {
						String urlProtocol = getURLProtocol();
						String connName = factory.getConnectionName();
						String schemaName = factory.getSchema();
	
						oracle.dbtools.raptor.navigator.db.model.ObjectType[] types = factory
								.listTypes(null);
						for (oracle.dbtools.raptor.navigator.db.model.ObjectType type : types) {
							// Only types that can be listed without a parent object get top-level
							// folders here.
							if (!type.requiresParentObject()) {
								String typeName = type.getType();
								oracle.dbtools.raptor.navigator.db.model.DatabaseFolder[] folderTypes = type
										.getFolders();
								for (DatabaseFolder folderType : folderTypes) {
									DBFolderInstance folderInstance = factory
											.createFolderInstance(typeName,
													folderType);
									// A null folder instance is skipped rather than added.
									if (folderInstance != null) {
										folderInstance
												.setProperty(
														"ConnectionType",
														factory.getConnectionType());
										// The folder URL combines protocol, connection, schema and
										// the folder instance's type, with null for the third
										// argument.
										contents.add(DatabaseNavigatorElementFactory.getTypeFolder(DBAURLFormatHelper
												.getURL(urlProtocol, connName,
														null, schemaName,
														folderInstance.getType()),
												folderInstance));
									}
								}
							}
						}
						// The raw List cast is unchecked, so an element that is not a
						// CategoryInstance would fail with ClassCastException in the loop below.
						List<CategoryInstance> categoryInstances =
								(List<CategoryInstance>) (List) factory.
								createSchemaInstance(null).listCategories();
						for (CategoryInstance categoryInstance : categoryInstances) {
							URL urlLocation =
									DBAURLFormatHelper.getURL(urlProtocol, connName, null,
											schemaName, categoryInstance.getDescriptor().getType());
							contents.add(new CategoryFolder(urlLocation,categoryInstance));
						}
					}
				} catch (IOException e) {
					Throwable cause = e;
					// A WrappedException is unwrapped so the TaskException carries the underlying
					// cause.
					if ((Object) e instanceof WrappedException) {
						cause = e.getCause();
					}
					throw new TaskException(cause);
				} catch (AbortException e) {
					throw new TaskException(e);
				}
				// Type folders come first, followed by category folders.
				return contents;
			}
			public boolean cancel() {
				return true;
			}
		};
	}


}
