package oracle.dbtools.raptor.dba.navigator.metrics.common;

import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.dba.navigator.metrics.DbaMetricsUtil;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;
import oracle.dbtools.raptor.metrics.panel.StringDataObject;

/**
 * Publishes the connection name associated with a category and key pair as its string value,
 * falling back to unassociatedText when there is none. It always reports itself connected and
 * available.
 */
public class ConnectionAssocDataObject implements StringDataObject {
	/**
	 * One shared always-true property, so every instance returns the same object from
	 * connectedProperty and availableProperty.
	 */
	private static final BooleanProperty trueProperty = new SimpleBooleanProperty(true);
	
	private final StringProperty connectionCategoryProperty = new SimpleStringProperty(this, "connectionCategory");
	private final StringProperty connectionKeyProperty = new SimpleStringProperty(this, "connectionKey");
	private final StringProperty unassociatedTextProperty = new SimpleStringProperty(this, "unassociatedText");
	private final StringProperty associatedConnectionProperty = new SimpleStringProperty();
	
	/**
	 * Kept as a single field because the same instance must be passed to both add and remove; a
	 * fresh lambda would not match on removal. The update is posted to the JavaFX application
	 * thread rather than set on the caller's thread.
	 */
	private final Consumer<String> associatedConnectionListener = (connectionName) -> Platform.runLater( () -> associatedConnectionProperty.set(getDisplayText(connectionName)) );
	
	protected class Listener implements InstanceListener {
		@Override
		public void onOpen(Context context) {
			// The current association is shown before the listener is added, so the value is
			// correct even if no change is ever reported.
			associatedConnectionProperty.set(getDisplayText(DbaMetricsUtil.getAssociatedConnectionName(getConnectionCategory(), getConnectionKey())));
			DbaMetricsUtil.addAssociatedConnectionNameListener(getConnectionCategory(), getConnectionKey(), associatedConnectionListener);
		}
		
		@Override
		public void onClose(Context context) {
			// After close, the value falls back to unassociatedText, as if no connection were
			// associated.
			DbaMetricsUtil.removeAssociatedConnectionNameListener(getConnectionCategory(), getConnectionKey(), associatedConnectionListener);
			associatedConnectionProperty.set(getDisplayText(null));
		}
	}
	
	public ConnectionAssocDataObject() {
		init(new Listener());
	}
	
	/**
	 * connectionCategory property
	 * 
	 * @return value of this ConnectionAssocDataObject's connectionCategory property
	 */
	public String getConnectionCategory() {
		return connectionCategoryProperty.get();
	}

	/**
	 * set value of connectionCategory property
	 * 
	 * @param value set this ConnectionAssocDataObject's connectionCategory property to value
	 */
	public void setConnectionCategory(String value) {
		connectionCategoryProperty.set(value);
	}

	/**
	 * connectionCategory property
	 * 
	 * @return this ConnectionAssocDataObject's connectionCategory property for binding
	 */
	public StringProperty connectionCategoryProperty() {
		return connectionCategoryProperty;
	}

	/**
	 * connectionKey property
	 * 
	 * @return value of this ConnectionAssocDataObject's connectionKey property
	 */
	public String getConnectionKey() {
		return connectionKeyProperty.get();
	}

	/**
	 * set value of connectionKey property
	 * 
	 * @param value set this ConnectionAssocDataObject's connectionKey property to value
	 */
	public void setConnectionKey(String value) {
		connectionKeyProperty.set(value);
	}

	/**
	 * connectionKey property
	 * 
	 * @return this ConnectionAssocDataObject's connectionKey property for binding
	 */
	public StringProperty connectionKeyProperty() {
		return connectionKeyProperty;
	}

	/**
	 * unassociatedText property
	 * 
	 * @return value of this ConnectionAssocDataObject's unassociatedText property
	 */
	public String getUnassociatedText() {
		return unassociatedTextProperty.get();
	}

	/**
	 * set value of unassociatedText property
	 * 
	 * @param value set this ConnectionAssocDataObject's unassociatedText property to value
	 */
	public void setUnassociatedText(String value) {
		unassociatedTextProperty.set(value);
	}

	/**
	 * unassociatedText property
	 * 
	 * @return this ConnectionAssocDataObject's unassociatedText property for binding
	 */
	public StringProperty unassociatedTextProperty() {
		return unassociatedTextProperty;
	}
	
	@Override
	public boolean isConnected() {
		return true;
	}

	@Override
	public BooleanExpression connectedProperty() {
		return trueProperty;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public BooleanExpression availableProperty() {
		return trueProperty;
	}

	@Override
	public String getValue() {
		return associatedConnectionProperty.get();
	}

	@Override
	public StringExpression valueProperty() {
		return associatedConnectionProperty;
	}
	
	/**
	 * A null name means no association. The result is then unassociatedText, which is itself null
	 * if it was never set.
	 */
	private String getDisplayText(String connectionName) {
		return connectionName != null ? connectionName : getUnassociatedText();
	}

}
