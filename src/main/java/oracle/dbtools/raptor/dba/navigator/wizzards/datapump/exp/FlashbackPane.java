/*
 * Swing wizard page for the Data Pump export flashback choice: a checkbox turns the options on,
 * and two mutually exclusive radio buttons pick SCN or date. onEntry reads the enabled flag and
 * the SCN flag from the ExtractListModel held under KEY_EXPORT_OBJECTS and sets the controls to
 * match. onExit writes both flags back to that same model, so onEntry must run before onExit. A
 * listener on the checkbox keeps the radio buttons and their labels enabled only while the
 * checkbox is checked.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.border.TitledPane;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizCommon;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class FlashbackPane extends JPanel {
    private static final long serialVersionUID = 1L;
    private JCheckBox _toEnable = new JCheckBox();
    private JLabel _byScnTextLabel = new JLabel(DpWizardArb.getString("EXP_BY_SCN"));
    private JLabel _byDateTextLabel = new JLabel(DpWizardArb.getString("EXP_BY_DATE"));
    private JRadioButton _byScn = new JRadioButton();
    private JRadioButton _byDate = new JRadioButton();
    /**
     * Set by onEntry and written to by onExit; it stays null until onEntry has run, so an earlier
     * onExit would throw NullPointerException.
     */
    private ExtractListModel _listModel = null;

    public FlashbackPane() {
        super();
        try {
            jbInit();
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Puts the label in column 0 and the field in column 1 of the given row, each with a 5-pixel
     * top inset. The caller chooses only how many cells the field spans and how it fills them.
     */
    private void addLabelandText(JPanel panel, int row, JLabel label, JComponent fieldComponent,
                                 int fieldGridWidth, int fill) {
        panel.add(label,
                  new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                         new Insets(5, 0, 0, 0), 0, 0));
        panel.add(fieldComponent,
                  new GridBagConstraints(1, row, fieldGridWidth, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, fill,
                                         new Insets(5, 0, 0, 0), 0, 0));
    }

    private void jbInit() {
        this.setLayout(new GridBagLayout());
        _toEnable = new JCheckBox();
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        _toEnable.setText(DpWizardArb.getString("EXP_ENABLE_FLASHBACK_OPTIONS"));
        // Grouping the two radio buttons means selecting one clears the other, so at most one of
        // SCN and date is chosen.
        ButtonGroup grouper = new ButtonGroup();
        grouper.add(_byScn);
        grouper.add(_byDate);
        _byScnTextLabel = new JLabel(DpWizardArb.getString("EXP_BY_SCN"));
        _byDateTextLabel = new JLabel(DpWizardArb.getString("EXP_BY_DATE"));

        panel.add(_byScnTextLabel,
                  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                         new Insets(5, 5, 0, 0), 0, 0));

        panel.add(_byScn,
                  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                         new Insets(5, 5, 0, 0), 0, 0));

        panel.add(_byDateTextLabel,
                  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                         new Insets(5, 5, 5, 0), 0, 0));

        panel.add(_byDate,
                  new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                         new Insets(5, 5, 5, 0), 0, 0));


        // The inner grid sits in column 0 with no fill. The glue in column 1 has the only
        // horizontal weight, so it takes all extra width and keeps the radio buttons packed at the
        // left.
        JPanel flashbackPanel = new JPanel(new GridBagLayout());
        flashbackPanel.add(panel,
                           new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                  new Insets(0, 0, 0, 0), 0, 0));


        flashbackPanel.add(Box.createHorizontalGlue(),
                           new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                  new Insets(0, 0, 0, 0), 0, 0));


        TitledPane contentPanel = new TitledPane(_toEnable, flashbackPanel);
        JPanel contentBasePanel = new JPanel();
        contentBasePanel.setLayout(new BorderLayout());
        contentBasePanel.add(contentPanel, BorderLayout.CENTER);

        this.add(contentBasePanel,
                 new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets(3, 5, 3, 3), 0, 0));
        // The horizontal glue in column 2 and the vertical glue in row 1 carry the only large
        // weights. Spare width and height go to them, so the titled section stays at the top left.
        this.add(Box.createHorizontalGlue(),
                 new GridBagConstraints(2, 0, 1, 1, 10.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets(0, 0, 0, 0), 0, 0));

        this.add(Box.createVerticalGlue(),
                 new GridBagConstraints(0, 1, 1, 1, 0.0, 10.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets(0, 0, 0, 0), 0, 0));

        // Keeps the radio buttons and labels enabled in step with the checkbox; the checkbox
        // itself is never disabled here.
        _toEnable.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setLocalEnabled(true);
                } else {
                    setLocalEnabled(false);
                }
            }
        });
    }


    /**
     * Changes only the enabled state of the two labels and two radio buttons. Their selection is
     * kept, so a choice made earlier survives disabling.
     */
    void setLocalEnabled(boolean isEnabled) {
        _byScnTextLabel.setEnabled(isEnabled);
        _byDateTextLabel.setEnabled(isEnabled);
        _byScn.setEnabled(isEnabled);
        _byDate.setEnabled(isEnabled);
    }


    /**
     * Reads the EXP_SCN_ON_ENTRY property of the given model; if the value there is not a String,
     * the cast throws ClassCastException.
     */
    public static String getScn(ExtractListModel listModel) {
        return (String) listModel.getPropertyValue("EXP_SCN_ON_ENTRY");
    }


    public void onEntry(TraversableContext context) {
        // The shared model is taken from the context under KEY_EXPORT_OBJECTS and kept for onExit.
        _listModel = (ExtractListModel) context.get("KEY_EXPORT_OBJECTS");

        Boolean enabled = (Boolean) DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_FLASHBACK_ENABLED", Boolean.FALSE);

        // setLocalEnabled is called directly because the item listener fires only when the
        // checkbox state changes. If the box is already in the stored state, nothing else would
        // sync the radio buttons.
        if (enabled == Boolean.TRUE) {
            _toEnable.setSelected(true);
            setLocalEnabled(true);
        } else {
            _toEnable.setSelected(false);
            setLocalEnabled(false);
        }
        // SCN is the default choice; any stored value other than TRUE selects the date button
        // instead.
        Object scn_bool = DpWizCommon.getOrInitializeList(_listModel, "DP_EXP_FLASHBACKSCNBOOL", Boolean.TRUE);
        if (Boolean.valueOf(scn_bool.equals(Boolean.TRUE))) {
            _byScn.setSelected(true);
        } else {
            _byDate.setSelected(true);
        }
    }


    public void onExit(TraversableContext context) throws TraversalException {
        Boolean back = Boolean.FALSE;
        if (_toEnable.isSelected() == true) {
            back = Boolean.TRUE;
        }
        _listModel.setProperty("DP_EXP_FLASHBACK_ENABLED", back);

        // The SCN flag is stored as TRUE only when SCN is chosen and flashback is enabled. If the
        // checkbox is cleared, FALSE is saved, so the next onEntry selects the date button even if
        // SCN had been chosen.
        Boolean scn_bool = Boolean.FALSE;
        if (_byScn.isSelected() == true && _toEnable.isSelected() == true) {
            scn_bool = Boolean.TRUE;
        }
        _listModel.setProperty("DP_EXP_FLASHBACKSCNBOOL", scn_bool);
    }
}
