/*
 * Stand-in for the host's temporal datum: a point in time shown in a time zone, read back to a precision.
 * Changes fire the properties TIME and TIMEZONE.
 */
package oracle.dbtools.raptor.datatypes.objects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.TimeZone;

public abstract class OraTemporalDatum implements Cloneable, Comparable<OraTemporalDatum> {
    public static final String TIME = "TIME";
    public static final String TIMEZONE = "TIMEZONE";

    /** The finest unit the datum reports. */
    public enum Precision {
        MINUTE(ChronoUnit.MINUTES), SECOND(ChronoUnit.SECONDS);

        private final ChronoUnit m_unit;

        Precision(ChronoUnit unit) {
            m_unit = unit;
        }

        Instant truncate(Instant time) {
            return time.truncatedTo(m_unit);
        }
    }

    private Instant m_time;
    private TimeZone m_timeZone;
    private Precision m_precision = Precision.SECOND;
    private PropertyChangeSupport m_changes = new PropertyChangeSupport(this);

    protected OraTemporalDatum(Instant time, TimeZone timeZone) {
        m_time = time;
        m_timeZone = timeZone == null ? TimeZone.getDefault() : timeZone;
    }

    public Precision getPrecision() {
        return m_precision;
    }

    public void setPrecision(Precision precision) {
        m_precision = precision;
    }

    /** The time, cut to the precision. */
    public Instant toInstant() {
        return m_precision.truncate(m_time);
    }

    public void setTime(Instant time) {
        Instant old = m_time;
        m_time = time;
        m_changes.firePropertyChange(TIME, old, time);
    }

    public Date toDate() {
        return Date.from(toInstant());
    }

    public void setDate(Date date) {
        setTime(date.toInstant());
    }

    /** Takes the time of the other datum. */
    public void setValue(OraTemporalDatum other) {
        setTime(other.m_time);
    }

    /** The zone the datum is shown in. */
    public TimeZone getTimeZone() {
        return m_timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        TimeZone old = m_timeZone;
        m_timeZone = timeZone;
        m_changes.firePropertyChange(TIMEZONE, old, timeZone);
    }

    public ZonedDateTime toZonedDateTime() {
        return toInstant().atZone(m_timeZone.toZoneId());
    }

    /** The date and time as seen in the datum's zone, as a JDBC timestamp. */
    public Timestamp toTimestamp() {
        return Timestamp.valueOf(toZonedDateTime().toLocalDateTime());
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        m_changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        m_changes.removePropertyChangeListener(l);
    }

    @Override
    public int compareTo(OraTemporalDatum other) {
        return toInstant().compareTo(other.toInstant());
    }

    /** A copy without the listeners. */
    @Override
    public OraTemporalDatum clone() {
        try {
            OraTemporalDatum copy = (OraTemporalDatum) super.clone();
            copy.m_changes = new PropertyChangeSupport(copy);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return toZonedDateTime().toString();
    }
}
