package oracle.dbtools.raptor.dba.navigator.metrics.common;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.panel.Action;

/**
 * Internal convenience superclass for Actions that take a connection category and connection key
 * specifying the data to operate on. 
 */
public abstract class AbstractConnectionAssocAction implements Action {
	/**
	 * Both properties carry this object as bean and a fixed name, so getBean and getName on a
	 * bound property report "connectionCategory" and "connectionKey".
	 */
	private final StringProperty connectionCategoryProperty = new SimpleStringProperty(this, "connectionCategory");
	private final StringProperty connectionKeyProperty = new SimpleStringProperty(this, "connectionKey");
	
	/**
	 * connectionCategory property
	 * 
	 * @return value of this AbstractConnectionAssocAction's connectionCategory property
	 */
	public String getConnectionCategory() {
		return connectionCategoryProperty.get();
	}

	/**
	 * set value of connectionCategory property
	 * 
	 * @param value set this AbstractConnectionAssocAction's connectionCategory property to value
	 */
	public void setConnectionCategory(String value) {
		connectionCategoryProperty.set(value);
	}

	/**
	 * connectionCategory property
	 * 
	 * @return this AbstractConnectionAssocAction's connectionCategory property for binding
	 */
	public StringProperty connectionCategoryProperty() {
		return connectionCategoryProperty;
	}

	/**
	 * connectionKey property
	 * 
	 * @return value of this AbstractConnectionAssocAction's connectionKey property
	 */
	public String getConnectionKey() {
		return connectionKeyProperty.get();
	}

	/**
	 * set value of connectionKey property
	 * 
	 * @param value set this AbstractConnectionAssocAction's connectionKey property to value
	 */
	public void setConnectionKey(String value) {
		connectionKeyProperty.set(value);
	}

	/**
	 * connectionKey property
	 * 
	 * @return this AbstractConnectionAssocAction's connectionKey property for binding
	 */
	public StringProperty connectionKeyProperty() {
		return connectionKeyProperty;
	}
	
	/**
	 * Always returns true once onAction finishes; an exception thrown by onAction leaves get
	 * without returning anything, so there is no false result.
	 */
	@Override
	public Boolean get() {
		onAction();
		return true;
	}
	
	/**
	 * @see Action#get()
	 */
	protected abstract void onAction();

}
