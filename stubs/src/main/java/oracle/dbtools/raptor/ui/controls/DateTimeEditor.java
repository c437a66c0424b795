/* Stand-in for the host's date-time field: a date spinner in a pattern and zone; a new date fires the property "date". */
package oracle.dbtools.raptor.ui.controls;

import java.util.Date;
import java.util.TimeZone;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class DateTimeEditor extends JSpinner {
    public static final String DATE_PROPERTY = "date";

    private final JSpinner.DateEditor m_editor;
    private Date m_date;

    public DateTimeEditor(String pattern, TimeZone timeZone) {
        super(new SpinnerDateModel());
        m_editor = new JSpinner.DateEditor(this, pattern);
        setEditor(m_editor);
        setTimeZone(timeZone);
        m_date = getDate();
        addChangeListener(e -> {
            Date old = m_date;
            m_date = getDate();
            firePropertyChange(DATE_PROPERTY, old, m_date);
        });
    }

    public Date getDate() {
        return (Date) getValue();
    }

    public void setDate(Date date) {
        setValue(date);
    }

    /** Shows the date as seen in the zone. */
    public void setTimeZone(TimeZone timeZone) {
        m_editor.getFormat().setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
        m_editor.getTextField().setValue(getValue());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        m_editor.getTextField().setEnabled(enabled);
    }
}
