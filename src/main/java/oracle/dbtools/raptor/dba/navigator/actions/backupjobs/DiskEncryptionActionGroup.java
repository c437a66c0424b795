/*
 * Groups four controls and keeps their enabled states consistent: an encryption check box, an
 * algorithm combo filled by the package's getEncryptionAlgorithms query, a password check box and
 * a password field. One listener, attached to both check boxes and to the processor's processing
 * type control, reruns enableControls. enableControls derives each state from the group's own
 * enabled flag downward: the algorithm and the password choice need encryption, and the password
 * field also needs the RUN_SCHEDULER_JOB processing type. The static helpers read the values back
 * from a dialog Lookup by key.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupjobs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.GroupActionControl;
import oracle.dbtools.raptor.ui.controls.PasswordActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;

/**
 * The controls of RMAN's encryption of a disk backup: whether to encrypt, the algorithm, and whether a password
 * protects the backup. The password itself is only asked for a script run as a scheduler job; a saved script holds
 * the placeholder %PASSWORD for the user to fill in.
 */
public class DiskEncryptionActionGroup extends GroupActionControl {
    public static final String USE_RMAN_ENCRYPTION = "USE_RMAN_ENCRYPTION";
    public static final String ENCRYPTION_ALGORITHM = "ENCRYPTION_ALGORITHM";
    public static final String ENCRYPTION_PASSWORDS = "ENCRYPTION_PASSWORDS";
    public static final String ENCRYPTION_PASSWORD = "ENCRYPTION_PASSWORD";

    private final ActionControl _useEncryptionCtl;
    private final ActionControl _algorithmCtl;
    private final ActionControl _usePasswordsCtl;
    private final ActionControl _passwordCtl;
    /**
     * Kept so enableControls can read the current processing type.
     */
    private final RMANScriptProcessorActionControl _processorCtl;
    /**
     * getChildControls returns this same list, in this order.
     */
    private final List<ActionControl> _controls = new ArrayList<ActionControl>();
    /**
     * Set by enableUI and true until then, so at first only the check boxes and the processing
     * type decide the states.
     */
    private boolean _enabled = true;

    public DiskEncryptionActionGroup(Connection connection, RMANScriptProcessorActionControl processorCtl) {
        _processorCtl = processorCtl;
        _useEncryptionCtl = new BooleanCheckBoxActionControl(USE_RMAN_ENCRYPTION,
                DbaNavigatorResources.getString("USE_RMAN_ENCRYPTION_LABEL"), false);
        _algorithmCtl = new SqlComboBoxActionControl(ENCRYPTION_ALGORITHM,
                DbaNavigatorResources.getString("ENCRYPTION_ALGORITHM_LABEL"), connection,
                getQuery(connection, "getEncryptionAlgorithms"));
        _usePasswordsCtl = new BooleanCheckBoxActionControl(ENCRYPTION_PASSWORDS,
                DbaNavigatorResources.getString("ENCRYPTION_PASSWORDS_LABEL"), false);
        _passwordCtl = new PasswordActionControl(ENCRYPTION_PASSWORD,
                DbaNavigatorResources.getString("ENCRYPTION_PASSWORD_LABEL"));

        _controls.add(_useEncryptionCtl);
        _controls.add(_algorithmCtl);
        _controls.add(_usePasswordsCtl);
        _controls.add(_passwordCtl);

        PropertyChangeListener listener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                enableControls();
            }
        };
        _useEncryptionCtl.addPropertyChangeListener(listener);
        _usePasswordsCtl.addPropertyChangeListener(listener);
        // Listening here too makes the password field follow a switch to or away from
        // RUN_SCHEDULER_JOB.
        processorCtl.getProcessingTypeCtl().addPropertyChangeListener(listener);
        // Applies the initial states. With both check boxes false by default, every control except
        // the encryption check box starts disabled.
        enableControls();
    }

    public List<ActionControl> getChildControls() {
        return _controls;
    }

    public ActionControl getUseEncryptionCtl() {
        return _useEncryptionCtl;
    }

    public ActionControl getAlgorithmCtl() {
        return _algorithmCtl;
    }

    public ActionControl getUsePasswordsCtl() {
        return _usePasswordsCtl;
    }

    @Override
    public void enableUI(boolean enabled) {
        // Stored so that later listener calls keep a disabled group disabled. Without it, a check
        // box change could re-enable the children of a disabled group.
        _enabled = enabled;
        enableControls();
    }

    private void enableControls() {
        // Worked cases: with the group enabled, both boxes ticked and RUN_SCHEDULER_JOB chosen,
        // all four controls are enabled. With any other processing type, only the password field
        // is disabled. With the group disabled, all four are disabled whatever the boxes hold.
        boolean encrypt = _enabled && Boolean.parseBoolean(_useEncryptionCtl.getValue().get());
        boolean passwords = encrypt && Boolean.parseBoolean(_usePasswordsCtl.getValue().get());
        _useEncryptionCtl.enableUI(_enabled);
        _algorithmCtl.enableUI(encrypt);
        _usePasswordsCtl.enableUI(encrypt);
        _passwordCtl.enableUI(passwords && RMANScriptProcessorActionControl.RUN_SCHEDULER_JOB.equals(
                _processorCtl.getProcessingTypeCtl().getValue().get()));
    }

    public static boolean isUseRMANEncryption(ActionDialog.Lookup lookup) {
        // Boolean.parseBoolean gives false for a null or non-"true" value, so a missing key reads
        // as no encryption.
        return Boolean.parseBoolean(lookup.get(USE_RMAN_ENCRYPTION));
    }

    public static String getEncryptionAlgorithm(ActionDialog.Lookup lookup) {
        return lookup.get(ENCRYPTION_ALGORITHM);
    }

    public static boolean isEncryptionPasswords(ActionDialog.Lookup lookup) {
        // Uses the same parsing, so a missing key reads as no passwords.
        return Boolean.parseBoolean(lookup.get(ENCRYPTION_PASSWORDS));
    }

    public static String getEncryptionPassword(ActionDialog.Lookup lookup) {
        return lookup.get(ENCRYPTION_PASSWORD);
    }
}
