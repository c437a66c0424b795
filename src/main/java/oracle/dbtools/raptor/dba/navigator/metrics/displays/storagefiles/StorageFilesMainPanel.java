/*
 * A grid panel, built from its FXML at construction, that follows the list of physical files for a
 * connection. Binding subscribes to the channel's file rows. Each added row calls a handler with
 * the row's FilePath and size values, and each removed row calls a handler keyed by FilePath.
 * Removal looks up a bound property in a map that bind creates.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.storagefiles;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.Property;
import javafx.beans.value.ObservableValue;
import javafx.collections.MapChangeListener;
import javafx.scene.layout.GridPane;

import oracle.dbtools.raptor.dba.navigator.metrics.displays.panel.PanelContext;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.panel.PanelObject;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.FXMLHelper;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.value.DXRow;
import oracle.dbtools.raptor.metrics.value.DXValues;

public class StorageFilesMainPanel extends GridPane implements PanelObject {
    private Map<String, Property> physicalFileBoundPropertyMap;
    private final int gridColumn = 0;
    private final int gridRow = 0;

    public StorageFilesMainPanel() {
        FXMLHelper.load(this);
    }

    @Override
    public void bind(PanelContext context) {
        final String connectionName = context.getConnectionName();
        final String userName = context.getUserName();
        
        // The map is recreated on every bind, so properties tracked under an earlier bind are no
        // longer reachable by removePhysicalFile.
        physicalFileBoundPropertyMap = new HashMap<>();
        
        // The map id combines "sql", the connection name and "Db/PhysicalFiles"; its values are
        // rows whose FilePath, MBytes and MaxMBytes columns are read below.
        DXValues.listenMap(context.getChannel(), DXIds.newId("sql", context.getConnectionName(), "Db/PhysicalFiles")).addListener(
            new MapChangeListener<String, DXRow<String>>() {
                @Override
                public void onChanged(MapChangeListener.Change<? extends String, ? extends DXRow<String>> change) {
                    // A replaced value reports both added and removed, so with this if/else it
                    // takes only the add branch.
                    if (change.wasAdded()) {
                        DXRow<String> valueAdded = change.getValueAdded();
                        addPhysicalFile(connectionName, userName, valueAdded.get("FilePath", String.class).getValue(), 
                            valueAdded.get("MBytes", Long.class), valueAdded.get("MaxMBytes", Long.class));
                    } else if (change.wasRemoved()) {
                        DXRow<String> valueRemoved = change.getValueRemoved();
                        removePhysicalFile(valueRemoved.get("FilePath", String.class).getValue());
                    }
                }
            }
        );
    }

    @Override
    public void close() {
    }

    private void addPhysicalFile(String connectionName, String userName, String filePath, ObservableValue<Long> mBytes, ObservableValue<Long> maxMBytes) {
        String fileName = new File(filePath).getName();
    }

    private void removePhysicalFile(String filePath) {
        // Unbinding must come first, because JavaFX rejects setValue on a bound property; the
        // value then drops to 0.0 instead of keeping the last bound number, and an unknown path is
        // ignored.
        Property property = physicalFileBoundPropertyMap.get(filePath);
        if (property != null) {
            property.unbind();
            property.setValue(0.0);
        }
    }
}
