package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

import oracle.javatools.util.ModelUtil;

public class ArchiveLogsController extends FxQueryController {

	
	@FXML private Label DataPercentageUsed;
    @FXML private Label DataUsedMemory;
    @FXML private Label DataTotalMemory;

    @FXML private ProgressBar DataProgressBar;

	
	public ArchiveLogsController() {
		super();
	}

	public void initialize(URL url, ResourceBundle resourceBundle) {

		// Each bind maps a result column of the DataFilesSize query onto a label's text.
		add(
			FxObservableValueMapQueryInfoBuilder.create()
				.xmlFile(DataFiles.XML_FILE)
				.queryId(DataFiles.DataFilesSize.QRY_ID)
				.classLoader(getClass().getClassLoader())
				.bind(DataFiles.DataFilesSize.TOTAL_MEMORY, DataTotalMemory.textProperty())
				.bind(DataFiles.DataFilesSize.USED_MEMORY, DataUsedMemory.textProperty())
	        	.bind(DataFiles.DataFilesSize.PERCENT_USED, DataPercentageUsed.textProperty())
				.build()
		);

		// Keeps the progress bar in step with the percentage label whenever the query updates it.
		DataPercentageUsed.textProperty().addListener(new ChangeListener<String>() {
		        @Override
		        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
		        	assert null == observable || null != observable;
		        	assert null == oldValue || null != oldValue;
		        	assert null == newValue || null != newValue;
		        	redrawUiComponents(newValue);
		        }
	    });
    }

    @FXML protected void updateArchiveLogsInfo(ActionEvent event) {
    }

    @FXML protected void updateUndoInfo(ActionEvent event) {
    }
    
    /**
     * This method is called when the percentage used is changed. It redraws the
     * progress bar to represent the percentage of data file space that is used.
     * The percentage parameter can be <code>null</code> or empty. That will
     * result in an empty progress bar.
     * 
     * @param percentage
     *            The percentage used, with a trailing percent sign.
     */
    private void redrawUiComponents(final String percentage){
    	if(ModelUtil.hasLength(percentage)) {
    		// Drops only the last character and parses the rest as an int, e.g. "45%" gives 45 /
    		// 100.0 = 0.45.
    		DataProgressBar.setProgress( (new Integer(percentage.substring(0, percentage.length()-1)))/100.0 );
    	}
    	else {
    		DataProgressBar.setProgress( 0.0 );
    	}
	}

	interface DataFiles {
    	/**
    	 * Absolute classpath path, resolved through the controller's class loader.
    	 */
    	final String XML_FILE = "/oracle/dbtools/raptor/dba/navigator/actions/dbagraphics/DataFiles.xml";
        interface DataFilesSize {
        	/**
        	 * These column keys match the label field names above.
        	 */
        	final String QRY_ID = "DataFilesSize";
        	final String TOTAL_MEMORY = "DataTotalMemory";
        	final String USED_MEMORY = "DataUsedMemory";
        	final String PERCENT_USED = "DataPercentageUsed";
        }
    }
}
