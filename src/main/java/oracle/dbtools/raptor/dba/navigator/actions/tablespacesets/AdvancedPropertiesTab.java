/*
 * Builds the advanced-properties tab of the tablespace set dialog. Logging, force logging and
 * online status are always shown; for any operation other than EDIT, the tab also adds block size,
 * encryption, algorithm, segment and extent management, extent size and flashback. Each control
 * starts from the matching value in the shared TablespaceSetValues, and each combo takes its
 * choices from the KeywordClause for the current operation. On create, listeners on encryption and
 * extent management keep the algorithm and extent size fields enabled only when they apply.
 */
package oracle.dbtools.raptor.dba.navigator.actions.tablespacesets;

import java.beans.PropertyChangeEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.FileSizeActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

/**
 * Advanced properties tab for tablespace sets
 *
 *
 */
public class AdvancedPropertiesTab extends ActionDialogTab {

	/**
	 * Holds the operation and the current settings that seed every control on this tab.
	 */
	private final TablespaceSetValues tablespaceSetValues;


	public AdvancedPropertiesTab(String tabId, TablespaceSetValues values) {
		super(tabId, DbaNavigatorResources.getString("ADVANCED_PROPERTIES_TAB"));
		this.tablespaceSetValues = values;
	}

	@Override
	public List<ActionControl> createControls(Connection conn) {
		Operation operation = tablespaceSetValues.getOperation();
		// Every operation except EDIT counts as create, so properties that can only be chosen when
		// the set is made appear only then.
		boolean isCreate = operation != Operation.EDIT;

		List<ActionControl> controls = new ArrayList<ActionControl>();

		if (isCreate) {
			TextBoxActionControl blockSizeControl = new TextBoxActionControl("BlockSize", DbaNavigatorResources.getString("BLOCK_SIZE_LABEL"), tablespaceSetValues.getBlockSize());
			controls.add(blockSizeControl);
		}

		// Stored values are in database form, and dbRepToNls converts them to the display text
		// that the combo lists.
		ComboBoxActionControl loggingControl = new ComboBoxActionControl("Logging", DbaNavigatorResources.getString("LOGGING_LABEL"),
				KeywordClause.LOGGING.getUserSelectables(operation), Keyword.dbRepToNls(tablespaceSetValues.getLogging()));
		controls.add(loggingControl);

		ComboBoxActionControl forceLoggingControl = new ComboBoxActionControl("ForceLogging", DbaNavigatorResources.getString("FORCE_LOGGING_LABEL"),
				KeywordClause.FORCE_LOGGING.getUserSelectables(operation), Keyword.dbRepToNls(tablespaceSetValues.getForceLogging()));
		controls.add(forceLoggingControl);


		// Declared final so the listener lambdas below can capture them; they stay null on edit,
		// where no listener is added.
		final ActionControl encryption;
		final ActionControl algorithm;
		if (isCreate) {
			encryption = new ComboBoxActionControl("Encryption", DbaNavigatorResources.getString("ENCRYPTION_LABEL"),
					KeywordClause.ENCRYPTION.getUserSelectables(operation), Keyword.dbRepToNls(tablespaceSetValues.getEncryption()));
			controls.add(encryption);
			algorithm = new TextBoxActionControl("Algorithm", DbaNavigatorResources.getString("ALGORITHM_LABEL"),
					tablespaceSetValues.getEncryptionAlgorith());
			controls.add(algorithm);
		} else {
			encryption = null;
			algorithm = null;
		}
		
		ComboBoxActionControl onlineStatus = new ComboBoxActionControl("OnlineStatus", DbaNavigatorResources.getString("ONLINE_STATUS_LABEL"),
				KeywordClause.ONLINE_STATUS.getUserSelectables(operation), Keyword.dbRepToNls(tablespaceSetValues.getOnlineStatus()));
		controls.add(onlineStatus);

		ComboBoxActionControl segmentManagement = null;
		ComboBoxActionControl flashback = null;
		if (isCreate) {
			segmentManagement = new ComboBoxActionControl("SegmentManagement", DbaNavigatorResources.getString("SEGMENT_MANAGEMENT_LABEL"),
					KeywordClause.SEGMENT_MANAGEMENT.getUserSelectables(operation), Keyword.dbRepToNls(tablespaceSetValues.getSegmentSpaceManagement()));
			controls.add(segmentManagement);

			ComboBoxActionControl extentManagement = new ComboBoxActionControl("ExtentManagement", DbaNavigatorResources.getString("EXTENT_MANAGEMENT_LABEL"),
					KeywordClause.EXTENT_MANAGEMENT.getUserSelectables(operation), Keyword.dbRepToNls(tablespaceSetValues.getExtentManagement()));
			controls.add(extentManagement);
			FileSizeActionControl extentSize = new FileSizeActionControl("ExtentSize", DbaNavigatorResources.getString("EXTENT_SIZE_LABEL"),
					tablespaceSetValues.getMinExtlen());
			controls.add(extentSize);

			flashback = new ComboBoxActionControl("Flashback", DbaNavigatorResources.getString("FLASHBACK_LABEL"),
					KeywordClause.FLASHBACK.getUserSelectables(operation), Keyword.dbRepToNls(tablespaceSetValues.getFlashback()));
			controls.add(flashback);


			// Run once so the starting enablement matches the starting values, since the listeners
			// only react to later changes.
			resetControlEnablement(encryption, algorithm, extentManagement, extentSize);
			
			assert(encryption != null);
			// Both listeners rerun the same check, because a change to either combo can change
			// which dependent field should be enabled.
			encryption.addPropertyChangeListener((PropertyChangeEvent evt) ->  {
				resetControlEnablement(encryption, algorithm, extentManagement, extentSize);
			});

			extentManagement.addPropertyChangeListener((PropertyChangeEvent evt) ->  {
				resetControlEnablement(encryption, algorithm, extentManagement, extentSize);
			});
			
		}

		return controls;
	}
	
	private void resetControlEnablement(ActionControl encryption, ActionControl algorithm, ActionControl extentManagement, ActionControl extentSize) {
		// Compares the shown text with localized labels, so this works only while the combos
		// display NLS text. For example, Encryption at the YES label enables Algorithm and any
		// other choice disables it. Extent size is editable only when extent management shows the
		// UNIFORM label.
		boolean encryptionEnabled = encryption.getValue().get().equals(DbaNavigatorResources.getString("YES_LABEL"));
		boolean uniformEnabled = extentManagement.getValue().get().equals(DbaNavigatorResources.getString("UNIFORM_LABEL"));
		
		algorithm.enableUI(encryptionEnabled);
		extentSize.enableUI(uniformEnabled);
	}
	
}
