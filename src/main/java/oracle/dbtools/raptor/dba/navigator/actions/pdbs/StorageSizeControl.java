/*
 * Wraps a storage-size choice in one Swing panel: an "unlimited" checkbox, a non-negative
 * whole-number spinner and a unit combo from B to TB. The checkbox decides whether the spinner and
 * combo can be used. Toggling the checkbox, releasing a key on the spinner or picking a unit each
 * notify property change listeners. getValue reports the state under fixed keys, including the
 * size in bytes and a size clause with a K, M, G or T suffix.
 */
package oracle.dbtools.raptor.dba.navigator.actions.pdbs;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;

public class StorageSizeControl extends ActionControl {
    /**
     * These keys name the entries returned by getValue and also serve as suffixes for the child
     * component names.
     */
    public static final String UNLIMITED = "Unlimited";
    public static final String SIZE = "Size";
    public static final String UNIT = "Unit";
    public static final String BYTES = "Bytes";
    public static final String SIZE_CLAUSE = "SizeClause";
    private JCheckBox _unlimited = new JCheckBox(
    DbaNavigatorResources.getString("UNLIMITED_STORAGE"));
    private JSpinner _spinner;
    private JComboBox _units;
    private JPanel _panel;

    public StorageSizeControl(String id, String labelText) {
        super(id, labelText);
        _unlimited.setHorizontalTextPosition(SwingConstants.LEADING);
        // The model starts at 0 with minimum 0, maximum Integer.MAX_VALUE and step 1, so the
        // spinner cannot produce a negative size.
        _spinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
        _units = new JComboBox(new Object[] { "B", "KB", "MB", "GB", "TB" });
        // Defaults are set before enableControls so the spinner and units start disabled under the
        // checked box. The listeners are added afterwards, so this setup notifies no one.
        reset();
        enableControls();
        _unlimited.getModel().addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    enableControls();
                    firePropertyChangeListeners();
                }
            });
        // Only key releases notify here; no change listener is registered on the spinner's value
        // itself.
        _spinner.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    firePropertyChangeListeners();
                }
            });
        _units.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    firePropertyChangeListeners();
                }
            });
        // Child names join the control id and a key, e.g. id "MaxSize" gives "MaxSize_Unlimited",
        // "MaxSize_Size" and "MaxSize_Unit".
        _unlimited.setName(id + "_" + UNLIMITED);

        _spinner.setName(id + "_" + SIZE);

        _units.setName(id + "_" + UNIT);

        // Lays out one row: checkbox in column 0, spinner in column 1 taking all spare width
        // (weightx 1, horizontal fill), units in column 2, with 5-pixel gaps between them.
        _panel = new JPanel(new GridBagLayout());
        _panel.add(_unlimited, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                      new Insets(0, 0, 0, 5), 0, 0));
        _panel.add(_spinner, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
        _panel.add(_units, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                  new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    public ActionControl.Value getValue() {
        boolean unlimited = _unlimited.isSelected();
        // The spinner's Number is widened to long so the unit multiplications below run in 64-bit
        // arithmetic.
        Long size = ((Number)_spinner.getValue()).longValue();
        String sizeValue = size.toString();
        String unit = _units.getSelectedItem().toString();
        long bytes = 0;
        String sizeClause = null;
        // Each unit multiplies by 1024 per step and appends its letter, e.g. 5 with "MB" gives
        // bytes 5 * 1024 * 1024 = 5242880 and clause "5M"; plain bytes get no suffix.
        if (unit.equals("B")) {
            bytes = size;
            sizeClause = sizeValue;
        } else if (unit.equals("KB")) {
            bytes = size * 1024;
            sizeClause = sizeValue + "K";
        } else if (unit.equals("MB")) {
            bytes = size * 1024 * 1024;
            sizeClause = sizeValue + "M";
        } else if (unit.equals("GB")) {
            bytes = size * 1024 * 1024 * 1024;
            sizeClause = sizeValue + "G";
        } else {
            bytes = size * 1024 * 1024 * 1024 * 1024;
            sizeClause = sizeValue + "T";
        }

        // All five entries are added even when unlimited is selected, so callers must check
        // UNLIMITED before using the size.
        ActionControl.Value value = new ActionControl.Value();
        value.add(UNLIMITED, Boolean.toString(unlimited));
        value.add(SIZE, sizeValue);
        value.add(UNIT, unit);
        value.add(BYTES, Long.toString(bytes));
        value.add(SIZE_CLAUSE, sizeClause);
        return value;
    }

    private void enableControls() {
        boolean unlimited = _unlimited.isSelected();
        _spinner.setEnabled(!unlimited);
        _units.setEnabled(!unlimited);
    }

    @Override
    public Component getUI() {
        return _panel;
    }

    /**
     * Restores the checked box, 0 and KB; if the box was unchecked, its change listener
     * re-disables the spinner and units and notifies listeners.
     */
    public void reset() {
        _unlimited.setSelected(true);
        _spinner.setValue(0);
        _units.setSelectedItem("KB");
    }

    /**
     * The checkbox follows b, but the spinner and units are enabled only when b is true and
     * unlimited is unchecked, e.g. enableUI(true) with the box checked leaves them disabled.
     */
    @Override
    public void enableUI(boolean b) {
        _unlimited.setEnabled(b);
        boolean unlimited = _unlimited.isSelected();
        _spinner.setEnabled(!unlimited && b);
        _units.setEnabled(!unlimited && b);
    }

    /**
     * Making the control not editable also disables it, because both go through enableUI.
     */
    @Override
    public void setEditable(boolean b) {
        enableUI(b);
    }
}
