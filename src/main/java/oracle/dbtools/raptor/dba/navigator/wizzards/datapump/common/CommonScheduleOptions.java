/*
 * Builds and drives a wizard page that collects a Data Pump job's name, description and schedule:
 * a start (immediately or later), a repeat mode with a frequency, and a repeat-until (indefinite
 * or custom). The constructor lays out every Swing control once. onEntry then restores each
 * control from the ExtractListModel found in the traversal context, and onExit checks the name and
 * frequency before writing the values back under the same DP_EXP_ keys. Two
 * timestamp-with-time-zone datums, one for the start and one for the repeat-until, are edited
 * through TemporalControllers and linked by property-change listeners that move one when the other
 * crosses it. Choosing an immediate start, which onEntry forces for encrypted jobs, disables the
 * repeat and repeat-until controls through enableAll.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.controls.TemporalController;
import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMP;
import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMPTZ;
import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizCommon;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.ui.controls.DateTimeEditor;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.ui.calendar.CalendarPopupButton;

/**
 * Abstract only because subclasses must supply getExitTransition; all layout, restore and save
 * logic lives here and is shared.
 */
public abstract class CommonScheduleOptions extends DefaultTraversablePanel {

    /**
     * Shared wizard model read from the context in onEntry; it stays null until then, so onExit
     * and the calSetup...Set methods depend on onEntry having run first.
     */
    private ExtractListModel _listModel = null;
    /**
     * Start date/time edited by _fromController; its listener in getCalPanel keeps _fromDatumRU in
     * step with it.
     */
    private OraTIMESTAMPTZ _fromDatum;
    /**
     * Repeat-until date/time edited by _fromControllerRU; its listener in getCalPanelRU pulls the
     * start back if this value is set earlier.
     */
    private OraTIMESTAMPTZ _fromDatumRU;
    /**
     * Both controllers are created in buildUI and enabled or disabled together through enableAll.
     */
    private TemporalController _fromController;
    private TemporalController _fromControllerRU;
    private CalendarPopupButton _fromButton;
    private CalendarPopupButton _fromButtonRU;
    private DateTimeEditor _fromDe;
    private DateTimeEditor _fromDeRU;
    /**
     * Time-zone combo of the start controller only; the repeat-until panel shows no zone combo
     * because zone changes are copied from the start datum by the getCalPanel listener.
     */
    private JComboBox _fromTZe;

    private static final long serialVersionUID = 1L;
    private JTextField _jName = new JTextField(20);
    private JTextField _jDescription = new JTextField(20);
    /**
     * Repeat count typed by the user; onExit rejects the page unless the text parses as an int,
     * and it is stored as text, defaulting to "1".
     */
    private JTextField _frequency = new JTextField(2);
    /**
     * Start choice "immediately"; while it is selected enableAll(false) greys out the whole repeat
     * and repeat-until setup.
     */
    private JRadioButton _immediateButton_immediate =
        new JRadioButton();
    /**
     * Repeat-until choice "indefinite", paired in one ButtonGroup with _laterButton_indefinate;
     * its state is saved under DP_EXP_RBINDEFINATE.
     */
    private JRadioButton _immediateButton_indefinate =
        new JRadioButton();
    /**
     * Start choice "later"; onEntry disables it for encrypted jobs.
     */
    private JRadioButton _laterButton_immediate =
        new JRadioButton();
    /**
     * Repeat-until choice "custom"; when selected, the start listener only pushes the repeat-until
     * forward instead of overwriting it.
     */
    private JRadioButton _laterButton_indefinate =
        new JRadioButton();
    /**
     * Titled sub-panels built by buildUI and placed in the schedule panel: start at cell (0,0),
     * repeat at (1,0), repeat-until at (0,1).
     */
    private JPanel _start = null;
    private JPanel _repeat = null;
    private JPanel _repeatUntil = null;
    /**
     * Date label of the repeat-until panel, while _date_immediate labels the start panel; both are
     * created inside getTimePanelBuild, so enableAll needs buildUI to have finished.
     */
    private JLabel _date_start = null;
    private JLabel _date_immediate = null;
    private JLabel _freqLabel = null;
    /**
     * The four repeat modes map to the stored codes 1 one-time, 2 interval, 3 monthly, 4 yearly,
     * written by onExit and read by getRepeatPanelSet.
     */
    private JRadioButton _oneTimeButton = new JRadioButton();
    private JRadioButton _intervalButton = new JRadioButton();
    private JRadioButton _monthlyButton = new JRadioButton();
    private JRadioButton _yearlyButton = new JRadioButton();
    /**
     * Unit of the interval frequency; its selected index 0 to 3 (minutes, hours, days, weeks) is
     * what gets stored under DP_EXP_FREQCOMBO.
     */
    private JComboBox _freqCb =
        new JComboBox(new String[] { DpWizardArb.getString("EXP_MINUTES"),
                                     DpWizardArb.getString("EXP_HOURS"),
                                     DpWizardArb.getString("EXP_DAYS"),
                                     DpWizardArb.getString("EXP_WEEKS") });

    public CommonScheduleOptions() {
        super();
        // Building in the constructor creates every control and controller before the first
        // onEntry, which only fills in values and relies on these objects existing.
        buildUI();
    }

    /**
     * Lays the page out on a GridBagLayout: job parameters in row 1 and the schedule panel in row
     * 2, both spanning two columns, while row 0 stays empty. Glue with weight 10 in column 3 and
     * in row 3 takes up the spare width and height, so the content stays packed at the top left.
     */
    public void buildUI() {
        GridBagConstraints c;
        setLayout(new GridBagLayout());

        JPanel jobParamPanels = new JPanel();

        jobParamPanels.setLayout(new GridBagLayout());
        jobParamPanels.setBorder(new TitledBorder(null,
                                                  DpWizardArb.getString("EXP_JOB_PARAMETERS"),
                                                  TitledBorder.DEFAULT_JUSTIFICATION,
                                                  TitledBorder.DEFAULT_POSITION,
                                                  null, null));

        addLabelandText2(jobParamPanels, 0, new JLabel(DpWizardArb.getString("EXP_JOB_NAME")),
                         _jName);
        addLabelandText2(jobParamPanels, 1,
                         new JLabel(DpWizardArb.getString("EXP_JOB_DESCRIPTION")),
                         _jDescription);

        // Horizontal glue in column 3, past the two-column span of the text fields, absorbs extra
        // width so the fields do not stretch.
        c = new GridBagConstraints(3, 0, 1, 1, 10.0, 0.0,
                                   GridBagConstraints.NORTHWEST,
                                   GridBagConstraints.BOTH,
                                   new Insets(0, 0, 0, 0), 0, 0);
        jobParamPanels.add(Box.createHorizontalGlue(), c);

        c = new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                                   GridBagConstraints.NORTHWEST,
                                   GridBagConstraints.BOTH,
                                   new Insets(0, 0, 0, 0), 0, 0);
        add(jobParamPanels, c);

        JPanel jScheduleOptionsPanel = new JPanel();

        jScheduleOptionsPanel.setLayout(new GridBagLayout());
        jScheduleOptionsPanel.setBorder(new TitledBorder(null,
                                                         DpWizardArb.getString("EXP_JOB_SCHEDULE"),
                                                         TitledBorder.DEFAULT_JUSTIFICATION,
                                                         TitledBorder.DEFAULT_POSITION,
                                                         null, null));
        // The start panel must be built before the repeat-until panel, because getCalPanel's
        // listener on _fromDatum refers to _fromDatumRU, which the second getTimePanelBuild call
        // creates.
        _start =
                getTimePanelBuild(true);
        c = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.NORTHWEST,
                                   GridBagConstraints.BOTH,
                                   new Insets(0, 0, 0, 0), 0, 0);
        jScheduleOptionsPanel.add(_start, c);
        _repeat =
                getRepeatPanelBuild();
        c = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.NORTHWEST,
                                   GridBagConstraints.BOTH,
                                   new Insets(0, 0, 0, 0), 0, 0);
        jScheduleOptionsPanel.add(_repeat, c);
        _repeatUntil =
                getTimePanelBuild(false);
        c = new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.NORTHWEST,
                                   GridBagConstraints.BOTH,
                                   new Insets(0, 0, 0, 0), 0, 0);
        jScheduleOptionsPanel.add(_repeatUntil, c);

        c = new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
                                   GridBagConstraints.NORTHWEST,
                                   GridBagConstraints.BOTH,
                                   new Insets(0, 0, 0, 0), 0, 0);
        add(jScheduleOptionsPanel, c);

        c = new GridBagConstraints(3, 0, 1, 1, 10.0, 0.0,
                                   GridBagConstraints.NORTHWEST,
                                   GridBagConstraints.BOTH,
                                   new Insets(0, 0, 0, 0), 0, 0);
        add(Box.createHorizontalGlue(), c);
        // Vertical glue with weight 10 in the last row pushes both titled panels to the top when
        // the page is taller than needed.
        c = new GridBagConstraints(0, 3, 1, 1, 0.0, 10.0,
                                   GridBagConstraints.NORTHWEST,
                                   GridBagConstraints.BOTH,
                                   new Insets(0, 0, 0, 0), 0, 0);
        add(Box.createVerticalGlue(), c);

        // Both start radios react to clicks, and the state of the immediate button decides the
        // result: clicking "later" deselects "immediately" through the ButtonGroup, so that
        // handler ends in enableAll(true).
        _immediateButton_immediate.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (_immediateButton_immediate.isSelected()) {
                        enableAll(false);
                    } else {
                        enableAll(true);
                    }
                }
            });
        _laterButton_immediate.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (_immediateButton_immediate.isSelected()) {
                        enableAll(false);
                    } else {
                        enableAll(true);
                    }
                }
            });
    }

    ///////////////////
    // CALENDAR IMMEDIATE
    ///////////////////

    private void calSetupBuild() {

        // Creates the start datum at second precision and lets the TemporalController supply the
        // editor, popup button and time-zone combo that getTimePanelBuild places; this must run
        // before those fields are read.
        _fromDatum = OraTIMESTAMPTZ.getInstance();
        _fromDatum.setPrecision(OraTemporalDatum.Precision.SECOND);
        _fromController =
                new TemporalController(_fromDatum, true, null);
        _fromController.setName("fromController");
        _fromDe = _fromController.getDateTimeEditor();
        _fromButton = _fromController.getCalendarPopupButton();
        _fromTZe = _fromController.getTimeZoneComboBox();
    }

    /**
     * Loads the saved start from DP_EXP_CALFROM, falling back to the model's system timestamp; it
     * needs _listModel, so it is only called from onEntry.
     */
    private void calSetupSet() {

        // restore the start date/time, defaulting to the system timestamp
        _fromDatum.setValue((OraTIMESTAMPTZ)DpWizCommon.getOrInitializeList(this._listModel, "DP_EXP_CALFROM",
                                                                                     getSysTIMESTAMPTZ(this._listModel)));

    }

    /**
     * Returns the remembered system date of the model as a timestamp with time zone.
     */
    public static OraTIMESTAMPTZ getSysTIMESTAMPTZ(ExtractListModel model) {
        // Reads the Date kept under DP_EXP_SYSDATE, with the current time as the fallback, and
        // views its instant in the JVM's default zone, so the start and repeat-until defaults
        // share one reference moment.
        return OraTIMESTAMPTZ.getInstance(ZonedDateTime.ofInstant(((Date)DpWizCommon.getOrInitializeList(model, "DP_EXP_SYSDATE",
                                                                                                         new Date())).toInstant(),
                                                               ZoneId.systemDefault()));
    }

    /**
     * Same remembered DP_EXP_SYSDATE Date as getSysTIMESTAMPTZ, but wrapped as a timestamp without
     * a time zone.
     */
    public static OraTIMESTAMP getSysTIMESTAMP(ExtractListModel model) {
        return OraTIMESTAMP.getInstance(((Date)DpWizCommon.getOrInitializeList(model, "DP_EXP_SYSDATE",
                                                                               new Date())));
    }

    ///////////////////
    // CALENDAR RepeatUntil
    ///////////////////

    private void calSetupRepeatUntilBuild() {

        // Mirrors calSetupBuild for the repeat-until datum, except that no time-zone combo is
        // taken, because the zone follows the start datum.
        _fromDatumRU = OraTIMESTAMPTZ.getInstance();
        _fromDatumRU.setPrecision(OraTemporalDatum.Precision.SECOND);
        _fromControllerRU =
                new TemporalController(_fromDatumRU, true, null);
        _fromControllerRU.setName("fromControllerRU");
        _fromDeRU = _fromControllerRU.getDateTimeEditor();
        _fromButtonRU = _fromControllerRU.getCalendarPopupButton();
    }

    /**
     * Loads the saved repeat-until from DP_EXP_REPEAT_UNTIL, with the same system-timestamp
     * fallback as the start.
     */
    private void calSetupRepeatUntilSet() {

        // restore the repeat-until date/time, defaulting to the system timestamp
        _fromDatumRU.setValue((OraTIMESTAMPTZ)DpWizCommon.getOrInitializeList(this._listModel, "DP_EXP_REPEAT_UNTIL",
                                                                                      getSysTIMESTAMPTZ(this._listModel)));
    }

    /**
     * Places one component across columns 0 and 1 of row y, with a 5-pixel top inset, for rows
     * that have no partner control.
     */
    private void addLabelandTextOne(JPanel aPanel, int y,
                                    JComponent d_button) {

        GridBagConstraints c = null;
        c = new GridBagConstraints(0, y, 2, 1, 0.0, 0.0,
                                   GridBagConstraints.NORTHWEST,
                                   GridBagConstraints.BOTH,
                                   new Insets(5, 2, 0, 0), 0, 0);
        aPanel.add(d_button, c);
    }

    /**
     * Puts a radio button across columns 0 and 1, glue in column 2 with weight 1 that takes the
     * spare width, and a partner control in column 3, so the partner sits at the right edge of the
     * row.
     */
    private void addLabelandTextOnePlus(JPanel aPanel, int y,
                                        JComponent d_button,
                                        JComponent txtField) {

        GridBagConstraints c = null;
        c = new GridBagConstraints(0, y, 2, 1, 0.0, 0.0,
                                   GridBagConstraints.NORTHWEST,
                                   GridBagConstraints.BOTH,
                                   new Insets(5, 2, 0, 0), 0, 0);
        aPanel.add(d_button, c);
        c =
                new GridBagConstraints(2, y, 1, 1, 1.0, 0.0,
                                       GridBagConstraints.NORTH,
                                       GridBagConstraints.BOTH,
                                       new Insets(0, 0, 0, 0), 0, 0);
        aPanel.add(Box.createHorizontalGlue(), c);
        c =
                new GridBagConstraints(3, y, 1, 1, 0.0, 0.0,
                                       GridBagConstraints.NORTHEAST,
                                       GridBagConstraints.BOTH,
                                       new Insets(5, 2, 0, 0), 0, 0);
        aPanel.add(txtField, c);
    }
    /**
     * Puts a label in column 0 and its field across columns 1 and 2 of row y; used for the job
     * name (row 0) and the description (row 1).
     */
    private void addLabelandText2(JPanel aPanel, int y,

                                  JComponent txtLabel,
                                  JComponent txtField) {

        GridBagConstraints c = null;
        c = new GridBagConstraints(0, y, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.NORTHWEST,
                                   GridBagConstraints.BOTH,
                                   new Insets(5, 2, 0, 0), 0, 0);
        aPanel.add(txtLabel, c);
        c = new GridBagConstraints(1, y, 2, 1, 0.0, 0.0,
                                   GridBagConstraints.NORTHWEST,
                                   GridBagConstraints.BOTH,
                                   new Insets(5, 2, 0, 0), 0, 0);

        aPanel.add(txtField, c);

    }

    /* (non-Javadoc)
     * @see oracle.ide.panels.TraversablePanel#onEntry(oracle.ide.panels.TraversableContext)
     */

    @Override
    public void onEntry(TraversableContext context) {

        // The model is taken from the context on every entry, so values always come from the
        // wizard's current shared model rather than from an earlier visit.
        this._listModel =
                (ExtractListModel)context.get("KEY_EXPORT_OBJECTS");
        this._jName.setText((String)DpWizCommon.getOrInitializeList(this._listModel, "DP_EXP_JNAME",
                                                                   ""));
        this._jDescription.setText((String)DpWizCommon.getOrInitializeList(this._listModel, "DP_EXP_JDESCRIPTION",
                                                                           ""));

        // set up the start buttons
        this.getTimePanelSet(true);

        // set the repeat panel
        this.getRepeatPanelSet();

        // set up the repeat-until buttons
        this.getTimePanelSet(false);

        // Encryption settings from other wizard pages decide whether the job is secure: either
        // password being non-empty or the transparent flag being true counts.
        char[] pwd1 =
            (char[])DpWizCommon.getOrInitializeList(this._listModel, "EXP_ENCRYPTION_PASSWORD",
                                                    new char[0]);
        char[] pwd2 =
            (char[])DpWizCommon.getOrInitializeList(this._listModel, "IMP_ENCRYPTION_PASSWORD",
                                                    new char[0]);
        Boolean transparent =
            (Boolean)DpWizCommon.getOrInitializeList(this._listModel, "EXP_ENCRYPTION_TRANSPARENT",
                                                     Boolean.FALSE);

        // Example: an empty export password, a 5-character import password and transparent FALSE
        // give secure = true.
        boolean secure = pwd1.length != 0 || pwd2.length != 0 || transparent;

        if (secure) {
            // Encrypted jobs cannot be scheduled for later, so force immediate start.
            this._laterButton_immediate.setEnabled(false);
            this._immediateButton_immediate.setSelected(true);
        } else {
            this._laterButton_immediate.setEnabled(true);
        }
        // enable/disable fields depending on the selection
        if (_immediateButton_immediate.isSelected()) {
            enableAll(false);
        } else {
            enableAll(true);
        }

        // enable the wizard navigation buttons
        context.getWizardCallbacks().wizardEnableButtons(true, true, false);

    }


    /**
     * Builds either the start panel (immediate true) or the repeat-until panel (immediate false)
     * in the same grid: row 0 holds the first radio, plus the zone combo on the start panel; row 1
     * holds the second radio and the calendar button; row 2 holds the date label and editor; then
     * glue in column 4 and row 3. Each call makes its own ButtonGroup, so the start pair and the
     * repeat-until pair toggle on their own.
     */
    private JPanel getTimePanelBuild(boolean immediate) {

        String subTitle;
        String optionOne;
        String optionTwo;
        // The controller for the chosen panel is created first, because the radio rows below place
        // its combo or popup button.
        if (!immediate)
            calSetupRepeatUntilBuild();
        else
            calSetupBuild();
        subTitle = DpWizardArb.getString("EXP_START");
        if (!immediate)
            subTitle = DpWizardArb.getString("EXP_REPEAT_UNTIL");
        GridBagConstraints c;
        JPanel listPanel = new JPanel();
        listPanel.setLayout(new GridBagLayout());
        listPanel.setBorder(new TitledBorder(null, subTitle,
                                             TitledBorder.DEFAULT_JUSTIFICATION,
                                             TitledBorder.DEFAULT_POSITION,
                                             null, null));

        optionOne = DpWizardArb.getString("EXP_IMMEDIATELY");
        optionTwo = DpWizardArb.getString("EXP_LATER");

        if (!immediate) {
            optionOne = DpWizardArb.getString("EXP_INDEFINATE");
            optionTwo = DpWizardArb.getString("EXP_CUSTOM");
        }
        ButtonGroup group = new ButtonGroup();
        if (immediate) {
            _immediateButton_immediate.setText(optionOne);
            group.add(_immediateButton_immediate);
            addLabelandTextOnePlus(listPanel, 0, _immediateButton_immediate,
                                   _fromTZe);

            _laterButton_immediate.setText(optionTwo);
            group.add(_laterButton_immediate);

            addLabelandTextOnePlus(listPanel, 1, _laterButton_immediate, _fromButton);
            _date_immediate = new JLabel(DpWizardArb.getString("EXP_DATE"));
        } else {
            _immediateButton_indefinate.setText(optionOne);
            group.add(_immediateButton_indefinate);
            addLabelandTextOne(listPanel, 0, _immediateButton_indefinate);

            _laterButton_indefinate.setText(optionTwo);
            group.add(_laterButton_indefinate);
            addLabelandTextOnePlus(listPanel, 1, _laterButton_indefinate, _fromButtonRU);
            _date_start = new JLabel(DpWizardArb.getString("EXP_DATE"));
        }
        // The date row spans four columns from column 0, starting at row 2, under the two radio
        // rows.
        if (!immediate)
            this.getCalPanelRU(_date_start, listPanel, 0, 2);
        else
            this.getCalPanel(_date_immediate, listPanel, 0, 2);
        c = new GridBagConstraints(4, 0, 1, 1, 10.0, 0.0,
                                   GridBagConstraints.NORTHWEST,
                                   GridBagConstraints.BOTH,
                                   new Insets(0, 0, 0, 0), 0, 0);
        listPanel.add(Box.createHorizontalGlue(), c);
        c = new GridBagConstraints(0, 3, 1, 1, 0.0, 10.0,
                                   GridBagConstraints.NORTHWEST,
                                   GridBagConstraints.BOTH,
                                   new Insets(0, 0, 0, 0), 0, 0);
        listPanel.add(Box.createVerticalGlue(), c);
        return listPanel;
    }

    /**
     * Restores one panel's datum and its radio pair from the model; a missing DP_EXP_RBIMMEDIATE
     * or DP_EXP_RBINDEFINATE entry counts as TRUE, which selects the first option, immediate or
     * indefinite.
     */
    private void getTimePanelSet(boolean immediate) {

        Object val;

        if (!immediate)
            this.calSetupRepeatUntilSet();
        else
            this.calSetupSet();

        if (immediate) {
            val =
                DpWizCommon.getOrInitializeList(this._listModel, "DP_EXP_RBIMMEDIATE",
                                                Boolean.TRUE);
            // Both buttons are set explicitly, although the ButtonGroup would deselect the other
            // one, so the outcome does not depend on group behaviour.
            if (val.equals(Boolean.TRUE)) {
                _immediateButton_immediate.setSelected(true);
                _laterButton_immediate.setSelected(false);
            } else {
                _immediateButton_immediate.setSelected(false);
                _laterButton_immediate.setSelected(true);
            }
        }

        if (!immediate) {
            val =
                DpWizCommon.getOrInitializeList(this._listModel, "DP_EXP_RBINDEFINATE",
                                                Boolean.TRUE);
            if (val.equals(Boolean.TRUE)) {
                _immediateButton_indefinate.setSelected(true);
                _laterButton_indefinate.setSelected(false);
            } else {
                _immediateButton_indefinate.setSelected(false);
                _laterButton_indefinate.setSelected(true);
            }
        }
    }

    /**
     * Builds the repeat panel with one-time in row 0, interval in row 1, the frequency label, text
     * and unit combo in row 2, monthly in row 3 and yearly in row 4, so the frequency controls sit
     * directly under the interval choice.
     */
    private JPanel getRepeatPanelBuild() {
        String subTitle;

        subTitle = DpWizardArb.getString("EXP_REPEAT");
        GridBagConstraints c;
        JPanel listPanel = new JPanel();
        listPanel.setLayout(new GridBagLayout());
        listPanel.setBorder(new TitledBorder(null, subTitle,
                                             TitledBorder.DEFAULT_JUSTIFICATION,
                                             TitledBorder.DEFAULT_POSITION,
                                             null, null));
        ButtonGroup group = new ButtonGroup();
        // Group the repeat options.
        group.add(_oneTimeButton);
        group.add(_intervalButton);
        group.add(_monthlyButton);
        group.add(_yearlyButton);
        _oneTimeButton.setText(DpWizardArb.getString("EXP_ONE_TIME_ONLY"));
        _intervalButton.setText(DpWizardArb.getString("EXP_INTERVAL"));
        _monthlyButton.setText(DpWizardArb.getString("EXP_MONTHLY"));
        _yearlyButton.setText(DpWizardArb.getString("EXP_YEARLY"));
        addLabelandTextOne(listPanel, 0, _oneTimeButton);
        addLabelandTextOne(listPanel, 1, _intervalButton);
        addLabelandTextOne(listPanel, 3, _monthlyButton);
        addLabelandTextOne(listPanel, 4, _yearlyButton);
        _freqLabel = new JLabel(DpWizardArb.getString("EXP_FREQUENCY"));
        c =
                new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.BOTH,
                                       new Insets(0, 0, 0, 0), 0, 0);
        listPanel.add(threeComponentsIndented(_freqLabel, _frequency,
                                              _freqCb), c);
        return listPanel;
    }

    /**
     * Selects the radio matching the stored repeat code (1 to 4, default 1); a code outside that
     * range selects none, and onExit then saves 1 because no later mode is selected.
     */
    private void getRepeatPanelSet() {
        Integer mthYr =
            (Integer)DpWizCommon.getOrInitializeList(this._listModel, "DP_EXP_MONTHLY_YEARLY",
                                                     new Integer(1));
        if (mthYr.intValue() == 1)
            _oneTimeButton.setSelected(true);
        else if (mthYr.intValue() == 2)
            _intervalButton.setSelected(true);
        else if (mthYr.intValue() == 3)
            _monthlyButton.setSelected(true);
        else if (mthYr.intValue() == 4)
            _yearlyButton.setSelected(true);
        _frequency.setText((String)DpWizCommon.getOrInitializeList(this._listModel, "DP_EXP_FREQUENCY",
                                                                   new String("1")));
        // The stored index must be within 0 to 3 for the four units, or JComboBox.setSelectedIndex
        // throws IllegalArgumentException.
        _freqCb.setSelectedIndex((Integer)DpWizCommon.getOrInitializeList(this._listModel, "DP_EXP_FREQCOMBO",
                                                                          new Integer(0)));


    }

    /**
     * Adds the start date label and editor as one row and links the start datum to the
     * repeat-until datum. With "custom" selected, a new start later than the repeat-until pushes
     * the repeat-until forward: with the end at 11:00, a start moved from 10:00 to 12:00 makes the
     * end 12:00, but an end at 14:00 stays put. Otherwise the repeat-until simply copies the
     * start.
     */
    private void getCalPanel(JComponent lbl1, JPanel listPanel, int x, int y) {
        GridBagConstraints c;

        c =
                new GridBagConstraints(x, y, 4, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                       GridBagConstraints.BOTH, new Insets(0,
                                                                           0,
                                                                           0,
                                                                           0),
                                       0, 0);
        listPanel.add(twoComponentsIndented(lbl1, _fromDe), c);
        _fromDatum.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if (evt.getPropertyName().equals("TIME")||evt.getPropertyName().equals("NANOS")) {
                        // if selected
                        if (_laterButton_indefinate.isSelected()) {
                            // a start beyond the repeat-until date moves the repeat-until date along
                            if (_fromDatum.compareTo(_fromDatumRU)>0)
                                _fromDatumRU.setValue(_fromDatum);
                        } else {
                            // keep the repeat-until date in step with the start date
                            _fromDatumRU.setValue(_fromDatum);
                        }
                    } else if (evt.getPropertyName().equals("TIMEZONE")) {
                        // A zone change on the start is copied onto the repeat-until, since that
                        // panel has no zone combo of its own.
                        _fromDatumRU.setTimeZone((TimeZone)evt.getNewValue());
                    }
                }
            });
    }

    /**
     * Adds the repeat-until label and editor and pulls the start back when the repeat-until is set
     * earlier: with the start at 10:00, an end of 09:00 moves the start to 09:00. Only TIME and
     * NANOS changes are checked.
     */
    private void getCalPanelRU(JComponent lbl1, JPanel listPanel, int x,
                               int y) {
        GridBagConstraints c;
        c =
                new GridBagConstraints(x, y, 4, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                       GridBagConstraints.BOTH, new Insets(0,
                                                                           0,
                                                                           0,
                                                                           0),
                                       0, 0);
        listPanel.add(twoComponentsIndented(lbl1, _fromDeRU), c);

        _fromDatumRU.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // if we take end date before start date reset start date
                    if (evt.getPropertyName().equals("TIME")||evt.getPropertyName().equals("NANOS")) {
                        if (_fromDatumRU.compareTo(_fromDatum)<0) {
                            _fromDatum.setValue(_fromDatumRU);
                        }
                    }
                }
            });
    }

    /* (non-Javadoc)
     * @see oracle.ide.panels.DefaultTraversablePanel#onExit(oracle.ide.panels.TraversableContext)
     */

    @Override
    public void onExit(TraversableContext context) throws TraversalException {
        // The base class exit runs first; any check below that throws leaves the model unchanged,
        // because all setProperty calls come after both checks.
        super.onExit(context);

        // doublecheck job name
        if (context.getDirection() == 1) {
            if (!_jName.getText().equals("")) {
                String jobName =
                    _jName.getText();
               // The length limit applies to the name as returned by DpWizCommon.superSysdate, not
               // to the raw text.
               String tempLijobName =
                    DpWizCommon.superSysdate(_listModel, jobName, true);

                if (!_immediateButton_immediate.isSelected()) {
                    // account for the SCH_ prefix of scheduled jobs
                    if (("SCH_" + tempLijobName).length() > 30) {
                        throw new TraversalException(DpWizardArb.getString("EXP_JNAME_TOO_LONG_SCHEDULED"),
                                                     DpWizardArb.getString("EXP_JNAME_TOO_LONG"));
                    }

                } else {

                    if (tempLijobName.length() > 30)
                        throw new TraversalException(DpWizardArb.getString("EXP_JNAME_TOO_LONG_NOT_SCHEDULED"),
                                                     DpWizardArb.getString("EXP_JNAME_TOO_LONG"));

                }
            }

        }
        int freq = -1;
        try {
            // Non-numeric or empty text, or a value outside the int range, raises
            // NumberFormatException, which is turned into a localized TraversalException that
            // keeps the user on the page.
            freq = Integer.parseInt(_frequency.getText());
        } catch (NumberFormatException ex) {
            throw new TraversalException(DpWizardArb.format("IMP_EXCEPTION", ex.getLocalizedMessage()),
                                         DpWizardArb.getString("IMP_EXCEPTION_OCCURRED"));
        }

        // The datums are stored through clone() under the same keys that calSetupSet and
        // calSetupRepeatUntilSet read on the next entry.
        _listModel.setProperty("DP_EXP_CALFROM", _fromDatum.clone());
        _listModel.setProperty("DP_EXP_REPEAT_UNTIL", _fromDatumRU.clone());
        _listModel.setProperty("DP_EXP_FREQUENCY", _frequency.getText());
        _listModel.setProperty("DP_EXP_JNAME", _jName.getText());
        _listModel.setProperty("DP_EXP_JDESCRIPTION",
                               _jDescription.getText());
        _listModel.setProperty("DP_EXP_RBIMMEDIATE",
                               _immediateButton_immediate.isSelected());
        _listModel.setProperty("DP_EXP_RBINDEFINATE",
                               _immediateButton_indefinate.isSelected());
        _listModel.setProperty("DP_EXP_FREQCOMBO",
                               _freqCb.getSelectedIndex());
        
        // Turns the selected repeat radio back into its code; one-time, or no selection at all,
        // gives 1.
        Integer monthlyyearly = 1;
        if (_intervalButton.isSelected()) {
            monthlyyearly = 2;
        } else if (_monthlyButton.isSelected()) {
            monthlyyearly = 3;
        } else if (_yearlyButton.isSelected()) {
            monthlyyearly = 4;
        }
        _listModel.setProperty("DP_EXP_MONTHLY_YEARLY", monthlyyearly);
    }

    @Override
    public abstract Object getExitTransition();



    /**
     * Enables or disables every control of the repeat and repeat-until panels, both temporal
     * controllers, the frequency controls and both date labels. The start radios and the name and
     * description fields are left alone, so the user can always switch back to a later start.
     * Every field used here must be set, so this works only after buildUI.
     */
    public void enableAll(boolean val) {
        _immediateButton_indefinate.setEnabled(val);
        _laterButton_indefinate.setEnabled(val);
        _oneTimeButton.setEnabled(val);
        _intervalButton.setEnabled(val);
        _monthlyButton.setEnabled(val);
        _yearlyButton.setEnabled(val);
        _freqCb.setEnabled(val);
        _fromController.setEnabled(val);
        _fromControllerRU.setEnabled(val);
        _frequency.setEnabled(val);
        _date_start.setEnabled(val);
        _date_immediate.setEnabled(val);
        _freqLabel.setEnabled(val);
    }

    /**
     * Wraps a label and a component into one panel, label in column 0 aligned right and component
     * in column 2, so both stay together as one grid cell of the caller.
     */
    private JPanel twoComponentsIndented(JComponent t, JComponent t2) {
        GridBagConstraints c;
        JPanel listPanel = new JPanel();
        listPanel.setLayout(new GridBagLayout());
        c =
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                       GridBagConstraints.VERTICAL, new Insets(5,
                                                                               3,
                                                                               0,
                                                                               3),
                                       0, 0);
        listPanel.add(t, c);
        c =
                new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                       GridBagConstraints.BOTH, new Insets(5,
                                                                           5,
                                                                           0,
                                                                           3),
                                       0, 0);
        listPanel.add(t2, c);
        return listPanel;

    }

    /**
     * Same wrapper for three components in columns 0 to 2, used for the frequency label, text
     * field and unit combo.
     */
    private JPanel threeComponentsIndented(JComponent t, JComponent t2,
                                           JComponent t3) {
        GridBagConstraints c;
        JPanel listPanel = new JPanel();
        listPanel.setLayout(new GridBagLayout());
        c =
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                       GridBagConstraints.VERTICAL, new Insets(5,
                                                                               3,
                                                                               0,
                                                                               3),
                                       0, 0);
        listPanel.add(t, c);
        c =
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                       GridBagConstraints.BOTH,
                                       new Insets(5, 5, 0, 3), 0, 0);
        listPanel.add(t2, c);
        c =
                new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                       GridBagConstraints.BOTH, new Insets(5,
                                                                           5,
                                                                           0,
                                                                           3),
                                       0, 0);
        listPanel.add(t3, c);

        return listPanel;

    }


}
