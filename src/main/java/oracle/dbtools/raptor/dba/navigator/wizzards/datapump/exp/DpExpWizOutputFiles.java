/*
 * Wizard page for a Data Pump export that gathers the output directories, dump-file actions
 * (overwrite, append date, compression, encryption) and whether to go on to an object-storage copy
 * step. onEntry binds _listModel to the ExtractListModel stored in the context under
 * KEY_EXPORT_OBJECTS and loads each widget from its keys. onExit writes the widget states back
 * under the same keys. The child panes _oUI and _cfp get the same onEntry and onExit calls.
 * getExitTransition then picks the next page from the copy and summary checkboxes.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import oracle.bali.ewt.border.TitledPane;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizCommon;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.utils.LicenseUtils;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

@SuppressWarnings("serial")
public class DpExpWizOutputFiles extends DefaultTraversablePanel {
	/**
	 * Caches the last array returned by getDirectories; onEntry nulls it before each fetch.
	 */
	private String[] _gotDirectories = null;

	private static final long serialVersionUID = 1L;


	/**
	 * Output-directory panel; _cfp is built around this same instance.
	 */
	private OutputDirectoriesUI _oUI = new OutputDirectoriesUI();
	/**
	 * Set only in onEntry, yet both checkbox listeners and onExit dereference it, so they depend
	 * on the page having been entered first.
	 */
	private ExtractListModel _listModel = null;


	/**
	 * When selected and the copy step is off, getExitTransition jumps straight to "Fin".
	 */
	protected final JCheckBox	_cbGoToSummary	= new JCheckBox();
	private JCheckBox 			_reuse          = null;
	private JCheckBox 			_appendSysdate  = null;
	private JCheckBox 			_ossTransfer	= null;
	private JCheckBox           _compressionAll = new JCheckBox(DpWizardArb.getString("COMPRESSION_ALL"));
	private JCheckBox           _transparent    = new JCheckBox(DpWizardArb.getString("EXP_TRANSPARENT"));
	private JCheckBox           _encryption     = new JCheckBox(DpWizardArb.getString("EXP_ENCRYPTION"));
	private JPasswordField      _encryptionPassword = new JPasswordField(20);
	private JLabel              _encryptionLabel	    = new JLabel(DpWizardArb.getString("EXP_PASSWORD"));
	
	/**
	 * Nothing in this class changes it, so the constructor always adds the summary checkbox.
	 */
	private boolean _isShowGoToSummary=true;
	
	/**
	 * Drives both the enabled state of _cfp, through the item listener, and the choice of exit
	 * transition.
	 */
	private JCheckBox _toEnable = new JCheckBox(DpWizardArb.getString("EXP_OSS_TRANSFER_OPTIONS"));
	private CopyFilesPane _cfp=new CopyFilesPane(_oUI);
	private JLabel _borderLabel = new JLabel(DpWizardArb.getString("EXP_FILE_ACTIONS"));
	private JPanel _addCheckboxes = new JPanel();
	/**
	 * Field initializers run in textual order, so this must stay below _addCheckboxes and
	 * _borderLabel, which createFileActions uses.
	 */
	private JPanel _fileActions = createFileActions();
	private JPanel _jpe = new JPanel();
	/**
	 * Wraps _addCheckboxes in a titled pane captioned by _borderLabel and places it in columns 0
	 * to 1. Glue in column 2 with weightx 10 takes the spare width, so the pane keeps its natural
	 * size.
	 */
	JPanel createFileActions() {
		JPanel result = new JPanel();
		result.setLayout(new GridBagLayout());
		JPanel add = new JPanel(new GridBagLayout());
		_addCheckboxes.setLayout(new GridBagLayout());
		add.add(_addCheckboxes, new GridBagConstraints(0,0, 1,1, 0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
		TitledPane _tp = new TitledPane(_borderLabel, add);
		JPanel box = new JPanel();
		box.setLayout(new BorderLayout());
		box.add(_tp, BorderLayout.CENTER);
		
		result.add(box, new GridBagConstraints(0,0, 2,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3,5,3,3), 0,0));
		result.add(Box.createHorizontalGlue(), new GridBagConstraints(2,0, 1,1, 10.0,0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0));

		return result;
	}


	/**
	 * Rows of the page grid: _oUI spans rows 0 to 2, file actions row 3, the copy checkbox row 8,
	 * _cfp row 9, vertical glue row 10 and the summary checkbox row 11.
	 */
	public DpExpWizOutputFiles() {
		setLayout(new GridBagLayout());
		
		add( _oUI, new GridBagConstraints(0, 0, 3, 3, 0.0d, 0.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
		
		_ossTransfer = new JCheckBox(DpWizardArb.getString("EXP_OSS_TRANSFER_OPTIONS"));
		_ossTransfer.setSelected(false);

		_reuse = new JCheckBox();
		_reuse.setSelected(false);
		_appendSysdate = new JCheckBox();
		_appendSysdate.setSelected(false);

		_reuse.setText(DpWizardArb.getString("EXP_OVERWRITE_EXISTING_FILE"));
		_addCheckboxes.add(_reuse, new GridBagConstraints(0, 0, 3, 1, 0.0d, 0.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
		_appendSysdate.setText(DpWizardArb.getString("EXP_APPEND_SYSDATE_LABEL"));
		_addCheckboxes.add(_appendSysdate, new GridBagConstraints(0, 1, 3, 1, 0.0d, 0.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
		_addCheckboxes.add(_compressionAll, new GridBagConstraints(0, 2, 3, 1, 0.0d, 0.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
		_compressionAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// the selection only sticks when the license check allows it
				if (_compressionAll.isSelected()) {
					// Needs KEY_CNAME from _listModel, so a click before onEntry has set the model
					// would fail.
					_compressionAll.setSelected(LicenseUtils.requiresLicense("AdvancedCompression", (String)_listModel.getPropertyValue("KEY_CNAME"), false));
				}
			}
		});
		
		// mneumonic
		_encryptionLabel.setLabelFor(_encryptionPassword);
		
		_jpe.removeAll();
		_jpe.setLayout(new GridBagLayout());
		_jpe.add( _encryption,         new GridBagConstraints( 0,0, 1,1, 0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,0,0,0), 0,0) );
		_jpe.add( _encryptionLabel,     new GridBagConstraints( 1,0, 1,1, 0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,5,0,5), 0,0) );
		_jpe.add( _encryptionPassword, new GridBagConstraints( 2,0, 1,1, 0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,0,0,0), 0,0) );
		// Pins the password field near 80 by 20 pixels instead of the width its 20 columns would
		// ask for.
		_encryptionPassword.setMaximumSize(new Dimension(80,20));
		_encryptionPassword.setPreferredSize(new Dimension(80,20));
		_encryptionPassword.setMinimumSize(new Dimension(50,15));
		_jpe.add( _transparent,     new GridBagConstraints( 3,0, 1,1, 0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,5,0,0), 10,0) );
		// Weighted glue in column 4 soaks up extra width so the encryption controls stay packed to
		// the left.
		_jpe.add(Box.createHorizontalGlue(), new GridBagConstraints(4,0, 1,1, 10.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0));
		_addCheckboxes.add( _jpe, new GridBagConstraints(0,3, 3,1, 0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,5,5,0), 0,0) );
		
		add(_fileActions, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,0,0,0), 0,0));


		// As with compression, a new selection is replaced by the license check's result. The
		// password label, field and transparent checkbox are then enabled to match the final
		// state.
		_encryption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (_encryption.isSelected()) {
					_encryption.setSelected(LicenseUtils.requiresLicense("AdvancedSecurity", (String)_listModel.getPropertyValue("KEY_CNAME"), false));
				}
				encryptionDo(_encryption.isSelected(),_encryptionLabel,_encryptionPassword, _transparent);
			}
		});

		add(_toEnable, new GridBagConstraints( 0,8, 3,1, 0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,0,0,0), 0,0) );
		
		add(_cfp, new GridBagConstraints( 0,9, 3,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,0,0,0), 0,0) );

		add(Box.createHorizontalGlue(), new GridBagConstraints(4,0, 1,1, 10.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0));
		// Weighty 10 on this glue pushes all rows up to the top of the page.
		add(Box.createVerticalGlue(), new GridBagConstraints(0,10, 1,1, 0.0,10.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0));

		if (_isShowGoToSummary) {
			ResourceUtils.resButton(_cbGoToSummary, StringUtils.stripMnemonic(UiResources.getString("GOTO_SUMMARY")));
			add(_cbGoToSummary, new GridBagConstraints( 0,11, 4,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0) );
		}
		// setSelected fires this listener only when the state really changes, which is why onEntry
		// also calls setLocalEnabled directly.
		_toEnable.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange()==ItemEvent.SELECTED) {
					_cfp.setLocalEnabled(true);
				} else {
					_cfp.setLocalEnabled(false);
				}
			}
		});
		validate();
	}
	/**
	 * Enables or disables the label, password field and transparent checkbox as one group; the
	 * encryption checkbox itself stays active either way.
	 */
	protected void encryptionDo(boolean b, JLabel encryptionLabel2, JPasswordField encryptionPassword2, JCheckBox transparent) {
		JComponent[] paramLS = {encryptionLabel2,encryptionPassword2,transparent};
		for (JComponent c : paramLS) {
			c.setEnabled(b);
		}
	}
	/**
	 * Reads DP_EXP_DIRECTORIES from _listModel with an empty array as the default and caches it in
	 * _gotDirectories.
	 */
	public String[] getDirectories(TraversableContext context) {
		_gotDirectories = (String[]) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_DIRECTORIES", new String[0]);
		return _gotDirectories;
	}

	@Override
	public void onEntry(TraversableContext context) {
		ExtractListModel extractObjects = (ExtractListModel) DpExpWizMain.getOrInitializeContext(context, "KEY_EXPORT_OBJECTS", new ExtractListModel());
		// When the traversal direction is 1 and the model flags SKIP_TO_OSS, the wizard is told to
		// skip this step.
		if (context.getDirection() ==  1 && (Boolean) DpWizCommon.getOrInitializeList(extractObjects, "SKIP_TO_OSS", Boolean.FALSE)) {
			context.getWizardCallbacks().wizardSkipCurrentStep();
		}
		// The same object under KEY_EXPORT_OBJECTS that was fetched just above; it is read again
		// here to bind the field.
		_listModel = (ExtractListModel) context.get("KEY_EXPORT_OBJECTS");

		super.onEntry(context);

		_gotDirectories = null; // strategy to get this reset

		_oUI.setDirectories(getDirectories(context));

		_oUI.onEntry(context);
		_cfp.onEntry(context);

		// A missing flag defaults to FALSE. The pane is enabled explicitly because setSelected
		// fires no item event if the box already had that state.
		if (((Boolean) DpWizCommon.getOrInitializeList(_listModel, "EXP_EXP_OSSTRANSFER_ENABLED", Boolean.FALSE)).equals(Boolean.TRUE)) {
			_toEnable.setSelected(true);
			_cfp.setLocalEnabled(true);
		} else {
			_toEnable.setSelected(false);
			_cfp.setLocalEnabled(false);
		}
		
		// Default compression to the result of the license check
		Boolean compressionAll = ((Boolean) DpWizCommon.getOrInitializeList(_listModel, "EXP_COMPRESSION_ALL", null));
		// Null means no choice is stored yet, so the license result becomes the default and is
		// saved. For example, a first visit stores TRUE, and later visits reuse whatever onExit
		// saved.
		if (compressionAll == null) {
			compressionAll = LicenseUtils.requiresLicense("AdvancedCompression", (String) _listModel.getPropertyValue("KEY_CNAME"), false);
			_listModel.setProperty("EXP_COMPRESSION_ALL", compressionAll);
		}
		_compressionAll.setSelected( compressionAll);
		
		_reuse.setSelected(((Boolean) DpWizCommon.getOrInitializeList(_listModel,
				"DP_REUSEDUMP_FILE", Boolean.FALSE)).equals(Boolean.TRUE));
		// Unlike overwrite, which defaults to FALSE, appending the date defaults to TRUE.
		_appendSysdate.setSelected(((Boolean) DpWizCommon.getOrInitializeList(_listModel,
				"DP_APPENDSYSDATEDUMPFILE", Boolean.TRUE)).equals(Boolean.TRUE));
		// Cleared on every entry, so the jump to the summary has to be chosen again on each visit.
		_cbGoToSummary.setSelected(false);

		Version CL_version = (Version)_listModel.getPropertyValue("EXP_VERSION");

		_reuse.setEnabled(true);

		Boolean transparent = ((Boolean) DpWizCommon.getOrInitializeList(_listModel, "EXP_ENCRYPTION_TRANSPARENT", Boolean.FALSE));
		// The password is kept as a char array and turned into text for the field; an empty array
		// gives an empty field.
		_encryptionPassword.setText(String.valueOf((char[]) DpWizCommon.getOrInitializeList(_listModel, "EXP_ENCRYPTION_PASSWORD", new char[0])));
		_transparent.setSelected(transparent);
		char[] password = _encryptionPassword.getPassword();
		if (password == null) {
			password = new char[0];
		}
		_encryption.setSelected(((Boolean) DpWizCommon.getOrInitializeList(_listModel, "EXP_ENCRYPT_ENABLE", Boolean.FALSE)));
		// Enablement follows the stored EXP_ENCRYPT_ENABLE flag directly, without going through
		// the license check the listener applies.
		encryptionDo(((Boolean) DpWizCommon.getOrInitializeList(_listModel, "EXP_ENCRYPT_ENABLE", Boolean.FALSE)),_encryptionLabel,_encryptionPassword, _transparent);
				
		context.getWizardCallbacks().wizardEnableButtons(true, true, false);
	}

	@Override
	public void onExit(TraversableContext context) throws TraversalException {
		super.onExit(context);
		
		if (_appendSysdate.isSelected()) {
			_listModel.setProperty("DP_APPENDSYSDATEDUMPFILE", Boolean.TRUE);
		} else {
			_listModel.setProperty("DP_APPENDSYSDATEDUMPFILE", Boolean.FALSE);
		}
		// Each child pane saves its own state into the shared context.
		_cfp.onExit(context);
		
		_oUI.onExit(context);
		
		Boolean _toOssEnabled = Boolean.FALSE;
		if (_toEnable.isSelected() ) {
			_toOssEnabled = Boolean.TRUE;
		}
    
		_listModel.setProperty("EXP_EXP_OSSTRANSFER_ENABLED", _toOssEnabled);
		
		if (_reuse.isSelected()) {
			_listModel.setProperty("DP_REUSEDUMP_FILE", Boolean.TRUE);
		} else {
			_listModel.setProperty("DP_REUSEDUMP_FILE", Boolean.FALSE);
		}

    _listModel.setProperty("EXP_COMPRESSION_ALL", _compressionAll.isSelected());

    Boolean transparent = Boolean.FALSE;
    if (_transparent.isSelected()) transparent = Boolean.TRUE;
    _listModel.setProperty("EXP_ENCRYPTION_TRANSPARENT", transparent);
    char[] password = _encryptionPassword.getPassword();
    if (password ==null) {
    	password = new char[0];
    }
    // Stored as a char array, the same type onEntry casts it back to.
    _listModel.setProperty("EXP_ENCRYPTION_PASSWORD", password);
    _listModel.setProperty("EXP_ENCRYPT_ENABLE", _encryption.isSelected());
    // Only when the direction is 1 and encryption is on, and only if transparent mode is chosen or
    // the password is non-empty, is DP_EXP_RBIMMEDIATE set to TRUE; otherwise it is left as it
    // was. For example, encryption with an empty password and no transparent mode sets nothing.
    if (context.getDirection() ==  1 && _encryption.isSelected()) {
    	if (transparent || password.length >0) {
    		_listModel.setProperty("DP_EXP_RBIMMEDIATE", Boolean.TRUE);
    	}
    }
	}
	private boolean isCopyScreen() {
	return _toEnable.isSelected();
	}

	/**
	 * The copy checkbox takes precedence: with both it and the summary checkbox selected, the
	 * result is "TRANSOSSTransfer".
	 */
	@Override
	public Object getExitTransition() {
		if (isCopyScreen()) {
			return "TRANSOSSTransfer";
		} else {
			if (_cbGoToSummary.isSelected()) {
				return "Fin";
			} else {
				return "TRANSScheduleOptions";
			}
		}
	}
}
