/*
 * Stand-in for the host's temporal controller: ties a temporal datum to a date-time field, a calendar button
 * and a time-zone box, so that a change in one shows in the others.
 */
package oracle.dbtools.raptor.controls;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JComboBox;

import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.dbtools.raptor.ui.controls.DateTimeEditor;
import oracle.javatools.ui.calendar.CalendarPopupButton;

public class TemporalController {
    private final OraTemporalDatum m_datum;
    private final DateTimeEditor m_editor;
    private final CalendarPopupButton m_button = new CalendarPopupButton();
    private JComboBox<String> m_timeZones;
    private boolean m_updating;

    /**
     * @param datum the value edited
     * @param showTime whether the field shows the time of day as well as the date
     * @param pattern the field's SimpleDateFormat pattern; null for one that fits the datum's precision
     */
    public TemporalController(OraTemporalDatum datum, boolean showTime, String pattern) {
        m_datum = datum;
        if (pattern == null) {
            pattern = !showTime ? "yyyy-MM-dd"
                : datum.getPrecision() == OraTemporalDatum.Precision.MINUTE ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss";
        }
        m_editor = new DateTimeEditor(pattern, datum.getTimeZone());
        m_editor.setDate(datum.toDate());
        m_button.setTimeZone(datum.getTimeZone());
        m_button.setDate(datum.toDate());

        m_editor.addPropertyChangeListener(DateTimeEditor.DATE_PROPERTY, e -> {
            if (!m_updating) {
                m_datum.setDate((Date) e.getNewValue());
            }
        });
        m_button.addPropertyChangeListener(CalendarPopupButton.DATE_PROPERTY, e -> {
            if (!m_updating) {
                m_editor.setDate((Date) e.getNewValue());
            }
        });
        m_datum.addPropertyChangeListener(e -> {
            if (OraTemporalDatum.TIME.equals(e.getPropertyName())) {
                showDatum();
            } else if (OraTemporalDatum.TIMEZONE.equals(e.getPropertyName())) {
                TimeZone zone = (TimeZone) e.getNewValue();
                m_editor.setTimeZone(zone);
                m_button.setTimeZone(zone);
                if (m_timeZones != null && zone != null) {
                    m_timeZones.setSelectedItem(zone.getID());
                }
            }
        });
    }

    /** Shows the datum's time in the field and the calendar without handing it back. */
    private void showDatum() {
        Date date = m_datum.toDate();
        m_updating = true;
        try {
            if (!date.equals(m_editor.getDate())) {
                m_editor.setDate(date);
            }
            m_button.setDate(date);
        } finally {
            m_updating = false;
        }
    }

    public DateTimeEditor getDateTimeEditor() {
        return m_editor;
    }

    public CalendarPopupButton getCalendarPopupButton() {
        return m_button;
    }

    /** A box of the time-zone ids; choosing one sets the datum's zone. */
    public JComboBox<String> getTimeZoneComboBox() {
        if (m_timeZones == null) {
            String[] ids = TimeZone.getAvailableIDs();
            Arrays.sort(ids);
            m_timeZones = new JComboBox<>(ids);
            m_timeZones.setSelectedItem(m_datum.getTimeZone().getID());
            m_timeZones.setEnabled(m_editor.isEnabled());
            m_timeZones.addActionListener(e -> {
                String id = (String) m_timeZones.getSelectedItem();
                if (id != null && !id.equals(m_datum.getTimeZone().getID())) {
                    m_datum.setTimeZone(TimeZone.getTimeZone(id));
                }
            });
        }
        return m_timeZones;
    }

    /** Names the components after the controller (name, nameCalendar, nameTimeZone), so a run can find them. */
    public void setName(String name) {
        m_editor.setName(name);
        m_button.setName(name + "Calendar");
        if (m_timeZones != null) {
            m_timeZones.setName(name + "TimeZone");
        }
    }

    public void setEnabled(boolean enabled) {
        m_editor.setEnabled(enabled);
        m_button.setEnabled(enabled);
        if (m_timeZones != null) {
            m_timeZones.setEnabled(enabled);
        }
    }
}
